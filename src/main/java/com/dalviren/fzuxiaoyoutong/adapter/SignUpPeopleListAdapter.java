/*
 * Shows the people who signed up for an event as a RecyclerView list of avatar and name rows, and
 * opens a person's detail screen when a row is tapped. A tap only shows a toast until
 * setIsdeadline(true) has been called. After that, a row whose visual flag is 1 sends a GET
 * through HttpUtil, and the reply arrives at the handler field that all rows share. That handler
 * parses the reply, builds a SignUpPeopleDetailInfoBean and starts ContactDetailActivity, or shows
 * a toast chosen by the result code in msg.what.
 */
package com.dalviren.fzuxiaoyoutong.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.dalviren.fzuxiaoyoutong.R;
import com.dalviren.fzuxiaoyoutong.activity.ActivityCollector;
import com.dalviren.fzuxiaoyoutong.activity.ContactDetailActivity;
import com.dalviren.fzuxiaoyoutong.bean.SignUpPeopleDetailInfoBean;
import com.dalviren.fzuxiaoyoutong.bean.SignedUpPeople;
import com.dalviren.fzuxiaoyoutong.macro.URLStr;
import com.dalviren.fzuxiaoyoutong.util.HeadImgUtil;
import com.dalviren.fzuxiaoyoutong.util.HttpUtil;

import de.hdodenhof.circleimageview.CircleImageView;

import es.dmoral.toasty.Toasty;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

//报名联系人界面中用于显示联系人的adapter
public class SignUpPeopleListAdapter extends RecyclerView.Adapter<SignUpPeopleListAdapter.ViewHolder> {
    /**
     * Used for image loading, toasts and starting the detail screen; handleMessage calls
     * startActivity on it without a new-task flag, so it is expected to be an Activity.
     */
    private Context context;
    /**
     * Starts false, so every row tap only shows the sign-up-not-closed toast and sends no request
     * until the owner calls setIsdeadline(true).
     */
    private boolean isdeadline=false;

    public void setIsdeadline(boolean isdeadline) {
        this.isdeadline = isdeadline;
    }

    /**
     * Held by reference; getItemCount reads its current size, so the owner must notify the adapter
     * after changing it.
     */
    private List<SignedUpPeople> peopleList;

    /**
     * Only the avatar and name views are looked up here, and onBindViewHolder fills just those
     * two.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        SignedUpPeople people;
        TextView nameView;
        CircleImageView headImg;
        TextView timeView;

        private ViewHolder(View v) {
            super(v);
            headImg = v.findViewById(R.id.item_sign_up_people_list_head);
            nameView = v.findViewById(R.id.item_sign_up_people_list_name);
        }

    }

    public SignUpPeopleListAdapter(List<SignedUpPeople> peopleList, Context context) {
        this.peopleList = peopleList;
        this.context = context;
    }

    @Override
    @NonNull
    public SignUpPeopleListAdapter.ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType) {
        // Inflated against the parent so it gets the parent's layout params, but not attached,
        // since RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sign_up_people_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final SignUpPeopleListAdapter.ViewHolder holder, final int position) {
        final SignedUpPeople people = peopleList.get(position);
        String url = people.getHeadImgUrl();
        // Options are built from the raw value even when that value is one of the three marker
        // words tested below rather than an address.
        final RequestOptions options = HeadImgUtil.getHeadImgOptions(url);
        // The marker words are never handed to Glide as an address; an empty string is loaded
        // instead, and the image is left to the options.
        if("男".equals(url)||"女".equals(url)||"保密".equals(url)){
            Glide.with(context).load("").apply(options).into(holder.headImg);
        }else{
            Glide.with(context).load(url).apply(options).into(holder.headImg);
        }
        holder.nameView.setText(people.getName());
        // The listener captures this row's person, so a tap acts on the person bound at bind time,
        // while isdeadline is read at tap time.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!isdeadline){
                    Toasty.normal(context,"活动报名截止后才可查看个人信息").show();
                }
                else{
                    // Visual 1 sends the request, 0 shows the hidden-profile toast, and any other
                    // value makes the tap do nothing.
                    if(people.getVisual()==1){
                        String address = URLStr.getOtherInfo + people.getId();
                        // The result comes back through handler, identified by msg.what.
                        HttpUtil.getRequestWithokHttp(address, handler);
                    } else if(people.getVisual()==0){
                        Toasty.normal(context,"不好意思~~该用户设置信息不可见").show();
                    }
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return peopleList.size();
    }

    /**
     * One Handler shared by every row; the no-argument constructor binds it to the Looper of the
     * thread that builds the adapter, so handleMessage runs on that thread.
     */
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 0:  //成功
                    JSONObject jsonObject;
                    try{
                        // msg.obj must hold the response text; its data object supplies every
                        // field read below, and a missing key throws JSONException into the catch.
                        jsonObject=new JSONObject(msg.obj.toString());
                        jsonObject=jsonObject.getJSONObject("data");

                        String workVisual = jsonObject.getString("workvisual");
                        String workApartment = jsonObject.getString("workapartment");
                        String workInfo;
                        // Only the exact string 1 adds job and date: apartment X, job J and date D
                        // give X (J D), and any other value leaves just X.
                        if(workVisual.equals("1")){
                            //可见
                            workInfo = workApartment + " (" + jsonObject.getString("job") +
                                    " " + jsonObject.getString("workdate") + ")";
                        }else {
                            //不可见
                            workInfo = workApartment;
                        }

                        // Fields go to the bean in constructor order, uid first and headPicUrl
                        // last, with workInfo in the eleventh slot.
                        Intent intent=ContactDetailActivity.newPersonIntent(context,
                                new SignUpPeopleDetailInfoBean(jsonObject.getString("uid"),
                                        jsonObject.getString("realName"),
                                        jsonObject.getString("academy"),
                                        jsonObject.getString("major"),
                                        jsonObject.getString("yearOfAttendance"),
                                        jsonObject.getString("address"),
                                        jsonObject.getString("phone"),
                                        jsonObject.getString("email"),
                                        jsonObject.getString("qq"),
                                        jsonObject.getString("weixin"),
                                        workInfo,
                                        jsonObject.getString("headPicUrl")));
                        context.startActivity(intent);
                    }
                    catch (JSONException e){
                        // A parse failure is logged and answered with the same generic error toast
                        // that the default branch shows.
                        e.printStackTrace();
                        Toasty.normal(context.getApplicationContext(), "未知错误", Toast.LENGTH_SHORT).show();
                    }
                    break;
                // Expired or missing login: after the toast, the application context is passed to
                // ActivityCollector.logout.
                case 403: //未登录或登录过期
                    Toasty.normal(context.getApplicationContext(), "登录已过期，请重新登录", Toast.LENGTH_SHORT).show();
                    ActivityCollector.logout(context.getApplicationContext());
                    break;
                case -999:
                    Toasty.normal(context.getApplicationContext(), "连接超时,请稍候重试", Toast.LENGTH_SHORT).show();
                    break;
                case 500:   //内部错误
                    Toasty.normal(context.getApplicationContext(), "网络错误", Toast.LENGTH_SHORT).show();
                    break;
                // A user-not-found result is ignored and the user gets no feedback.
                case -1:    //用户不存在
                    break;
                case 1001:
                    Toasty.normal(context.getApplicationContext(), "网络错误", Toast.LENGTH_SHORT).show();
                    break;
                // Any code not listed above ends here with the generic error toast.
                default:
                    Toasty.normal(context.getApplicationContext(), "未知错误", Toast.LENGTH_SHORT).show();
            }
        }
    };
}
