/*
 * Fills a ListView with activity cards from a list of HomeActivity items, reusing row views
 * through a holder stored in the view's tag. Each row shows the publisher's name and picture, a
 * relative release time or an ended label, the title, a date range, the address, the sign-up count
 * and a cover image loaded with Glide. Tapping a row starts ActivityDetailActivity for a result
 * from the given fragment. The type flag set at construction picks the request code and is also
 * sent as the isModify extra.
 */
package com.dalviren.fzuxiaoyoutong.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.dalviren.fzuxiaoyoutong.R;
import com.dalviren.fzuxiaoyoutong.activity.ActivityDetailActivity;
import com.dalviren.fzuxiaoyoutong.bean.HomeActivity;
import com.dalviren.fzuxiaoyoutong.util.HeadImgUtil;
import com.dalviren.fzuxiaoyoutong.util.TimeUtil;

import java.util.List;

public class HomeActivityAdapter extends BaseAdapter {

    /**
     * These are the request codes passed to startActivityForResult; which one is used depends only
     * on the type flag.
     */
    public static final int START_COLLECTEDACTIVITY = 445;      //非更改型activity的请求码
    public static final int START_MODIFIEDACTIVITY = 447;       //用来区分是否是更改型activity
    private Context context;
    private List<HomeActivity> homeActivityList;

    /**
     * The detail screen is launched through this fragment, so its result is delivered to the
     * fragment rather than to the context.
     */
    private Fragment fragment; // 用来启动activity
    private boolean type = false; // 是否为更改型，默认不是

    public HomeActivityAdapter(Context context, List<HomeActivity> homeActivityList, Fragment fragment) {
        this.context = context;
        this.homeActivityList = homeActivityList;
        this.fragment = fragment;
    }

    /**
     * Same as the three-argument constructor, but it sets the flag that switches click launches to
     * START_MODIFIEDACTIVITY.
     */
    public HomeActivityAdapter(Context context, List<HomeActivity> homeActivityList, Fragment fragment, boolean type) {
        this.context = context;
        this.homeActivityList = homeActivityList;
        this.fragment = fragment;
        this.type = type;
    }

    @Override
    public int getCount() {
        return homeActivityList.size();
    }

    @Override
    public Object getItem(int position) {
        return homeActivityList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows the row's place in the list and not the
        // item itself.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHold viewHold;
        // A fresh row is inflated and its views are looked up once; a recycled row reuses the
        // holder stored in its tag, so every field is set again below.
        if (convertView == null) {
            viewHold = new ViewHold();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_home_activity, null);
            viewHold.headImg = convertView.findViewById(R.id.headimg);
            viewHold.name = convertView.findViewById(R.id.name);
            viewHold.time = convertView.findViewById(R.id.laterTime);
            viewHold.coverImg = convertView.findViewById(R.id.activity_body_img);
            viewHold.title = convertView.findViewById(R.id.activity_body_info_title);
            viewHold.activityTime = convertView.findViewById(R.id.activity_body_info_time);
            viewHold.address = convertView.findViewById(R.id.activity_body_info_location);
            viewHold.signedUpNum = convertView.findViewById(R.id.signedUpNum);
            convertView.setTag(viewHold);
        } else {
            viewHold = (ViewHold) convertView.getTag();
        }
        viewHold.name.setText(homeActivityList.get(position).getName());
        // Status 101 shows the fixed ended label; every other status shows the time since release
        // as computed by TimeUtil.diffTime.
        if(homeActivityList.get(position).getActivityStatus() != 101) {
            viewHold.time.setText(TimeUtil.diffTime(homeActivityList.get(position).getReleaseTime()));
        } else {
            viewHold.time.setText("已结束");
        }
        viewHold.title.setText(homeActivityList.get(position).getTitle());

        //设置活动日期文字，只保留日期部分
        String startDay = homeActivityList.get(position).getStartTime().split(" ")[0];
        String endDay = homeActivityList.get(position).getEndTime().split(" ")[0];
        String displayTime;
        // Both times are cut at the first space and their dates are split on hyphens, so they are
        // read as year-month-day followed by a time. A start of Y-M-D with the same end day shows
        // Y年M月D日 once; otherwise both dates are joined with 至.
        if(startDay.equals(endDay)) {
            String startDayT[] = startDay.split("-");
            displayTime = startDayT[0] + "年" + startDayT[1] +"月" +startDayT[2] + "日" ;
        } else {
            String startDayT[] = startDay.split("-");
            String endDayT[] = endDay.split("-");
            displayTime = startDayT[0] + "年" + startDayT[1] +"月" +startDayT[2] + "日至" + endDayT[0] + "年" + endDayT[1] +"月" +endDayT[2] + "日" ;
        }

        viewHold.activityTime.setText(displayTime);

        viewHold.address.setText(homeActivityList.get(position).getAddress());
        viewHold.signedUpNum.setText(homeActivityList.get(position).getSignedUpNumber());

        //显示活动动态的图片
        RequestOptions coverImgOption = new RequestOptions().error(R.drawable.default_activity_cover).placeholder(R.color.grey_1).centerCrop();
        String coverImgUrl = homeActivityList.get(position).getCoverImgUrl();
        //如果活动没有设置封面图片，就用这个提供的替代品
        if("".equals(coverImgUrl)) {
            // The bundled drawable is loaded directly when the URL is empty; a URL that fails to
            // load falls back to the same drawable through the error option.
            Glide.with(context).load(R.drawable.default_activity_cover).apply(coverImgOption).into(viewHold.coverImg);
        } else {
            Glide.with(context).load(coverImgUrl).apply(coverImgOption).into(viewHold.coverImg);
        }

        //显示发布的人的性别和个人头像
        String headImgUrl = homeActivityList.get(position).getHeadImgUrl();
        RequestOptions requestOptions = HeadImgUtil.getHeadImgOptions(headImgUrl);
        // When the head image field holds one of these three gender values instead of a URL, an
        // empty string is loaded, so the picture comes from the options built from that value.
        if("男".equals(headImgUrl) || "女".equals(headImgUrl) || "保密".equals(headImgUrl)) {
            Glide.with(context).load("").apply(requestOptions).into(viewHold.headImg);
        } else {
            Glide.with(context).load(headImgUrl).apply(requestOptions).into(viewHold.headImg);
        }

        //根据是否为更改型用不同的请求码启动activity
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, ActivityDetailActivity.class);
                // The position is captured when the row is bound; if the list has shrunk since
                // then, 0 is sent instead of an id, so the list is not indexed past its end.
                if (homeActivityList.size() > position) {
                    intent.putExtra("url", homeActivityList.get(position).getId());
                } else {
                    intent.putExtra("url",0);
                }
                intent.putExtra("position",position);
                intent.putExtra("isModify",type);
                if (type) {
                    fragment.startActivityForResult(intent,START_MODIFIEDACTIVITY);
                }else {
                    fragment.startActivityForResult(intent,START_COLLECTEDACTIVITY);
                }

            }
        });
        return convertView;
    }

    /**
     * Holds a row's views so that they are found once per inflated view and not on each getView
     * call.
     */
    private class ViewHold {
        private ImageView headImg;
        private TextView name;
        private TextView time;
        private ImageView coverImg;
        private TextView title;
        private TextView activityTime;
        private TextView address;
        private TextView signedUpNum;

    }

}
