/*
 * Backs an AdapterView list of events the user signed up for, one row per HomeActivity. Each row
 * shows the organizer avatar and name, the release age or an ended label, the title, the date
 * range, the address and a cover image. Tapping a row opens ActivityDetailActivity through the
 * owning fragment with request code START_SIGNEDACTIVITY, so the result returns to that fragment.
 * The row's button calls showPop, which opens a bottom PopupWindow, dims the host window and
 * offers two external map apps, checked by isHaveBaiduMap and isHaveGaodeMap, or the in-app
 * NavigationActivity. Every choice and the close button end in closePopupWindow, whose dismiss
 * restores the window's opacity.
 */
package com.dalviren.fzuxiaoyoutong.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.dalviren.fzuxiaoyoutong.R;
import com.dalviren.fzuxiaoyoutong.activity.ActivityDetailActivity;
import com.dalviren.fzuxiaoyoutong.activity.NavigationActivity;
import com.dalviren.fzuxiaoyoutong.bean.HomeActivity;
import com.dalviren.fzuxiaoyoutong.util.HeadImgUtil;
import com.dalviren.fzuxiaoyoutong.util.MapUtil;
import com.dalviren.fzuxiaoyoutong.util.TimeUtil;

import es.dmoral.toasty.Toasty;

import java.util.List;

public class SignedActivityAdapter extends BaseAdapter {
    /**
     * Request code passed to startActivityForResult; the fragment's onActivityResult gets it back
     * to tell this screen's result apart.
     */
    public static final int START_SIGNEDACTIVITY=444;
    private Context context;
    private List<HomeActivity> homeActivityList;
    /**
     * Only the latest popup is kept: showPop overwrites it, and closePopupWindow sets it to null
     * after dismissing.
     */
    private PopupWindow pop;    //底部地图选择弹窗
    /**
     * Detail screens are started from this fragment rather than the context, so the result is
     * delivered to the fragment.
     */
    private Fragment fragment;

    public SignedActivityAdapter(Context context, List<HomeActivity> homeActivityList,
                                 Fragment fragment) {
        this.context = context;
        this.fragment = fragment;
        this.homeActivityList = homeActivityList;
    }

    @Override
    public int getCount() {
        return homeActivityList.size();
    }

    @Override
    public Object getItem(int i) {
        return homeActivityList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row id is just the position, so ids are not stable when the list changes.
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHold viewHold;
        // Holder pattern: a new row is inflated and its views are looked up once, then stored as
        // the tag; a recycled row reuses the tag instead of calling findViewById again.
        if (view == null) {
            viewHold = new ViewHold();
            view = LayoutInflater.from(context).inflate(R.layout.item_home_myactivity, null);
            viewHold.headImg = view.findViewById(R.id.my_activity_headimg);
            viewHold.name = view.findViewById(R.id.my_activity_name);
            viewHold.time = view.findViewById(R.id.my_activity_laterTime);
            viewHold.coverImg = view.findViewById(R.id.myactivity_body_img);
            viewHold.title = view.findViewById(R.id.myactivity_body_info_title);
            viewHold.activityTime = view.findViewById(R.id.myactivity_body_info_time);
            viewHold.address = view.findViewById(R.id.myactivity_body_info_location);
            viewHold.followMeBtn = view.findViewById(R.id.myactivity_fellowme);    //点击按钮出现底部弹窗
            view.setTag(viewHold);
        } else {
            viewHold = (ViewHold) view.getTag();
        }
        //初始化活动信息
        viewHold.name.setText(homeActivityList.get(position).getName());
        // Status 101 shows a fixed ended label; every other status shows the time since release as
        // formatted by TimeUtil.diffTime.
        if (homeActivityList.get(position).getActivityStatus() != 101) {
            viewHold.time.setText(TimeUtil.diffTime(homeActivityList.get(position).getReleaseTime()));
        } else {
            viewHold.time.setText("已结束");
        }
        viewHold.title.setText(homeActivityList.get(position).getTitle());
        // Only the date part before the first space is kept, so a yyyy-MM-dd HH:mm value becomes
        // yyyy-MM-dd; both values need at least three dash-separated parts or the indexing below
        // throws.
        String startTime = homeActivityList.get(position).getStartTime().split(" ")[0];
        String endTime = homeActivityList.get(position).getEndTime().split(" ")[0];
        String activityTime;
        // A same-day event shows one date in year, month, day form; otherwise the start and end
        // dates are joined into a range.
        if (startTime.equals(endTime)) {
            String[] startTimes = startTime.split("-");
            activityTime = startTimes[0] + "年" + startTimes[1] + "月" + startTimes[2]+"日";
        } else {
            String[] startTimes = startTime.split("-");
            String[] endTimes = endTime.split("-");
            activityTime = startTimes[0] + "年" + startTimes[1] + "月" + startTimes[2] +"日"+
                    "至" + endTimes[0]+"年" + endTimes[1]+"月" + endTimes[2] + "日";
        }
        viewHold.activityTime.setText(activityTime);
        viewHold.address.setText(homeActivityList.get(position).getAddress());

        // A new listener is set on every bind, replacing the one a recycled row carried; it reads
        // the list at tap time using the captured position.
        viewHold.followMeBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                showPop(homeActivityList.get(position).getLongitude(),
                        homeActivityList.get(position).getLatitude(),
                        homeActivityList.get(position).getAddress());
            }
        });

        // The cover URL is loaded with centerCrop, and the default cover drawable is used when the
        // load fails or the URL is empty.
        String url = homeActivityList.get(position).getCoverImgUrl();
        final RequestOptions coverOptions = new RequestOptions()
                .error(R.drawable.default_activity_cover)
                .centerCrop();
        if ("".equals(url)){
            Glide.with(context).load(R.drawable.default_activity_cover).apply(coverOptions).into(viewHold.coverImg);
        }else{
            Glide.with(context).load(url).apply(coverOptions).into(viewHold.coverImg);
        }
        Glide.with(context).load(url).apply(coverOptions).into(viewHold.coverImg);

        // Avatar options are built from the raw value, which may be one of three marker words
        // instead of an address; those words are not passed to Glide as a URL, and an empty string
        // is loaded instead.
        String headurl = homeActivityList.get(position).getHeadImgUrl();
        final RequestOptions headOptions = HeadImgUtil.getHeadImgOptions(headurl);
        if("男".equals(headurl)||"女".equals(headurl)||"保密".equals(headurl)){
            Glide.with(context).load("").apply(headOptions).into(viewHold.headImg);
        }else{
            Glide.with(context).load(headurl).apply(headOptions).into(viewHold.headImg);
        }

        //配置点击事件
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The event's id is sent under the extra key url.
                Intent intent=new Intent(context, ActivityDetailActivity.class);
                intent.putExtra("url",homeActivityList.get(position).getId());
                fragment.startActivityForResult(intent,START_SIGNEDACTIVITY);
            }
        });
        return view;
    }

    /**
     * Row view cache stored as the view's tag; its fields are filled once, when the row is first
     * inflated.
     */
    private class ViewHold {
        private ImageView headImg;
        private TextView name;
        private TextView time;
        private TextView title;
        private TextView activityTime;
        private TextView address;
        private ImageView coverImg;
        private Button followMeBtn;
    }

    /**
     * Each call builds a fresh popup from layout_bottom_mapdialog and replaces pop; coordinates
     * arrive as floats from HomeActivity and are widened to double for the map helpers.
     */
    private void showPop(float longitude, float latitude, String address){
        /*该函数用于显示底部弹窗*/
        View dialog = View.inflate(context, R.layout.layout_bottom_mapdialog, null);
        TextView baiduBtn = dialog.findViewById(R.id.baidumap_layout);
        TextView gaodeBtn = dialog.findViewById(R.id.gaodemap_layout);    //高德地图
        TextView myBtn = dialog.findViewById(R.id.othermap_layout);   //自带地图
        TextView closeBtn = dialog.findViewById(R.id.mapdialog_closebtn);

        // Full width and content height, shown at the bottom of the decor view further down.
        pop = new PopupWindow(dialog,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        // A transparent background together with outside touchable and focusable lets a tap
        // outside or the back key dismiss the popup, which also runs the dismiss listener.
        pop.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        pop.setOutsideTouchable(true); // 设置外部可点击
        pop.setFocusable(true); // 获取焦点

        //弹窗显示时使背景变暗，关闭时恢复
        final WindowManager.LayoutParams lp = ((Activity) context).getWindow().getAttributes();
        // The context is cast to Activity here and below, so the adapter must be created with an
        // Activity; the window stays at half opacity while the popup shows.
        lp.alpha=0.5f;
        ((Activity)context).getWindow().setAttributes(lp);
        // Every way of dismissing, whether a button or an outside tap, runs this and restores full
        // opacity.
        pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = ((Activity)context).getWindow().getAttributes();
                lp.alpha = 1.0f;
                ((Activity)context).getWindow().setAttributes(lp);
            }
        });
        pop.setAnimationStyle(R.style.main_menu_photo_anim);  // 设置显示动画
        pop.showAtLocation(((Activity) context).getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);

        //地图选项与关闭按钮的点击事件
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.baidumap_layout:
                        //实现跳转到百度地图
                        if (isHaveBaiduMap()) {
                            // The argument order flips here: showPop takes longitude first, while
                            // both map helpers take latitude first.
                            openBaiduMap(latitude, longitude, address);
                        }else{
                            Toasty.normal(context,"您未安装百度地图", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case R.id.gaodemap_layout:
                        //采用高德地图导航
                        if (isHaveGaodeMap()) {
                            openGaoDeMap(latitude, longitude, address);
                        }else{
                            Toasty.normal(context,"您未安装高德地图", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case R.id.othermap_layout:
                        //采用自带地图导航
                        Intent intent = new Intent(context, NavigationActivity.class);
                        // Coordinates go as float extras, so NavigationActivity has to read them
                        // as floats.
                        intent.putExtra("longitude",longitude);
                        intent.putExtra("latitude",latitude);
                        intent.putExtra("address",address);
                        context.startActivity(intent);
                        break;
                }
                // Runs after every branch, including the close button, so the popup goes away
                // whether or not a map app was found.
                closePopupWindow();
            }
        };
        baiduBtn.setOnClickListener(listener);
        gaodeBtn.setOnClickListener(listener);
        myBtn.setOnClickListener(listener);
        closeBtn.setOnClickListener(listener);
    }

    //关闭窗口
    private void closePopupWindow() {
        // The null and isShowing check makes a second call harmless; dismiss triggers the listener
        // that undoes the dimming.
        if (pop != null && pop.isShowing()) {
            pop.dismiss();
            pop = null;
        }
    }

    //跳转百度地图
    private void openBaiduMap(double latitude,double longitude,String address){
        try {
            // Intent.parseUri with flag 0 turns the URI from MapUtil into an intent; any
            // exception, such as a bad URI or no matching app, is only logged.
            Intent intent = Intent.parseUri(MapUtil.getBaiduMapUri(String.valueOf(latitude), String.valueOf(longitude), address,""), 0);
            context.startActivity(intent); //启动调用
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //跳转高德地图
    private void openGaoDeMap(double latitude,double longitude,String address){
        try {
            String url = MapUtil.getGdMapUri("福大校友通",String.valueOf(latitude), String.valueOf(longitude), address);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Setting the package sends the ACTION_VIEW intent only to the app checked by
            // isHaveGaodeMap; failures are only logged.
            intent.setPackage("com.autonavi.minimap");
            intent.setData(Uri.parse(url));
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //检测百度地图软件
    private boolean isHaveBaiduMap() {
        PackageInfo packageInfo = null;
        try {
            // getPackageInfo throws when the package is not installed; that exception, like any
            // other, is mapped to false.
            packageInfo = context.getPackageManager().getPackageInfo("com.baidu.BaiduMap", 0);
        } catch (Exception e) {
            packageInfo = null;
        }
        if (packageInfo == null) {
            return false;
        } else {
            return true;
        }
    }

    //检测高德地图软件
    private boolean isHaveGaodeMap() {
        PackageInfo packageInfo = null;
        try {
            // Same check, for the package that openGaoDeMap targets.
            packageInfo = context.getPackageManager().getPackageInfo("com.autonavi.minimap", 0);
        } catch (Exception e) {
            packageInfo = null;
        }
        if (packageInfo == null) {
            return false;
        } else {
            return true;
        }
    }

}
