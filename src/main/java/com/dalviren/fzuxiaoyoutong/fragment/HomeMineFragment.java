/*
 * Builds the profile page: it shows the user's name, graduation year and head picture from the
 * user_info preferences, sends each row click to its screen, and refreshes the header when the
 * settings or certification screen returns OK. onActivityCreated loads the preferences before
 * inits, which reads them, so that order must be kept. Logging out wipes those preferences and
 * returns to the login screen.
 */
package com.dalviren.fzuxiaoyoutong.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.dalviren.fzuxiaoyoutong.R;
import com.dalviren.fzuxiaoyoutong.activity.FeedBackActivity;
import com.dalviren.fzuxiaoyoutong.activity.FirstLevelCertificationActivity;
import com.dalviren.fzuxiaoyoutong.activity.LoginActivity;
import com.dalviren.fzuxiaoyoutong.activity.MyActivityActivity;
import com.dalviren.fzuxiaoyoutong.ui.activity.AboutActivity;
import com.dalviren.fzuxiaoyoutong.ui.activity.MineSettingActivity;
import com.dalviren.fzuxiaoyoutong.util.HeadImgUtil;

import de.hdodenhof.circleimageview.CircleImageView;

public class HomeMineFragment extends Fragment implements View.OnClickListener {
    private View view;
    private CircleImageView headImg;
    /**
     * Set in onActivityCreated; every method below reads user data from it.
     */
    SharedPreferences sp = null;
    private TextView name_view, graduation_view;
    String access_token;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated only once; the same view and its widgets are reused on later calls.
        if (view == null) {
            view = inflater.inflate(R.layout.activity_mine, container, false);
        }
        return view;
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        sp = getActivity().getSharedPreferences("user_info", Context.MODE_PRIVATE);
        access_token = sp.getString("access_token", "aaa");
        inits();
    }

    private void inits() {
        // The name falls back from realname to nickName to 未认证用户: an empty realname and no stored
        // nickName show 未认证用户. A stored graduation year gets the suffix 年毕业, while an empty one
        // leaves the line blank.
        String name_str = "", graduation_str = "";
        name_str = sp.getString("realname", "");
        graduation_str = sp.getString("yearOfGraduation", "");
        if ("".equals(name_str)) {
            name_str = sp.getString("nickName", "未认证用户");
        }
        if (!"".equals(graduation_str)) {
            graduation_str = graduation_str + "年毕业";
        }

        name_view = view.findViewById(R.id.mine_name);
        name_view.setText(name_str);
        graduation_view = view.findViewById(R.id.mine_introduce);
        graduation_view.setText(graduation_str);

        /**
         * 初始化设置栏
         */
        RelativeLayout setting = view.findViewById(R.id.mine_layout_1);
        setting.setOnClickListener(this);
        /**
         * 初始化我参与的活动
         */
        RelativeLayout my_activity = view.findViewById(R.id.mine_layout_1_1);
        my_activity.setOnClickListener(this);
        /**
         * 初始化问题反馈
         */
        RelativeLayout feedback = view.findViewById(R.id.mine_layout_share);
        feedback.setOnClickListener(this);
        /**
         * 初始化登出
         */
        Button logout = view.findViewById(R.id.mine_login_out);
        logout.setOnClickListener(this);
        /**
         * 初始化关于
         */
        RelativeLayout about = view.findViewById(R.id.mine_layout_3_4);
        about.setOnClickListener(this);
        /**
         * 初始化一级认证
         */
        RelativeLayout first_certification = view.findViewById(R.id.mine_layout_3_1);
        first_certification.setOnClickListener(this);

        /**
         * 初始化图片
         */
        headImg = view.findViewById(R.id.mine_head);
        refreshHeadImg();
    }

    /**
     * 按性别取加载选项，用glide加载头像
     */
    private void refreshHeadImg() {
        // Gender defaults to 保密 when unset and is passed to HeadImgUtil to pick the load options;
        // a missing headPicUrl is loaded as an empty string.
        String gender = sp.getString("gender", "保密");
        RequestOptions options = HeadImgUtil.getHeadImgOptions(gender);
        Glide.with(this)
                .load(sp.getString("headPicUrl", ""))
                .apply(options)
                .into(headImg);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mine_layout_1:
                Intent intent = new Intent(getContext(), MineSettingActivity.class);
                // Request code 1 is matched in onActivityResult to rebuild the header.
                startActivityForResult(intent, 1);
                break;
            case R.id.mine_layout_1_1:
                intent = new Intent(getContext(), MyActivityActivity.class);
                startActivity(intent);
                break;
            case R.id.mine_layout_3_1:
                intent = new Intent(getContext(), FirstLevelCertificationActivity.class);
                // Request code 2 comes back with the name and graduation text from certification.
                startActivityForResult(intent, 2);
                break;
            case R.id.mine_login_out:
                logout();
                break;
            case R.id.mine_layout_3_4:
                startActivity(new Intent(getContext(), AboutActivity.class));
                break;
            case R.id.mine_layout_share:
                startActivity(new Intent(getContext(), FeedBackActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Re-reads the preferences with the same fallbacks as inits, since the header is built
            // from them.
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    refreshHeadImg();
                    String name_str = "", graduation_str = "";
                    name_str = sp.getString("realname", "");
                    graduation_str = sp.getString("yearOfGraduation", "");
                    if ("".equals(name_str)) {
                        name_str = sp.getString("nickName", "未认证用户");
                    }
                    if (!"".equals(graduation_str)) {
                        graduation_str = graduation_str + "年毕业";
                    }
                    name_view.setText(name_str);
                    graduation_view.setText(graduation_str);
                }
                break;
            case 2:
                if (resultCode == Activity.RESULT_OK) {
                    // Takes text from the result extras instead of preferences; an empty string
                    // keeps the current text, and the graduation text is shown as given, without
                    // the 年毕业 suffix.
                    String name = data.getStringExtra("name");
                    String graduation = data.getStringExtra("graduation");
                    refreshHeadImg();
                    if (!"".equals(name)) {
                        name_view.setText(name);
                    }
                    if (!"".equals(graduation)) {
                        graduation_view.setText(graduation);
                    }
                }
                break;
        }
    }

    private void logout() {
        // clear removes every key in user_info, including the level read by the activity list;
        // apply writes the change in the background.
        SharedPreferences.Editor editor = sp.edit();
        editor.clear();
        editor.apply();
        Intent intent = new Intent(getContext(), LoginActivity.class);
        startActivity(intent);
        // Finishing the host activity after starting login keeps back navigation from returning to
        // this page.
        getActivity().finish();
    }


}
