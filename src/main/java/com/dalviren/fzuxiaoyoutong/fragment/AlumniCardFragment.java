/*
 * Sets up the alumni card screen from the "level" value in the "user_info" preferences. With level
 * 0 only the certification prompt is visible; otherwise only the mail-card panel is. The apply and
 * card panels stay invisible in both cases.
 */
package com.dalviren.fzuxiaoyoutong.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dalviren.fzuxiaoyoutong.R;

/**
 * 校友卡界面
 */
public class AlumniCardFragment extends Fragment {
    private View view;
    private LinearLayout mToCertificateLinearLayout;
    private LinearLayout mToApplyLinearLayout;
    private LinearLayout mMailCardLinearLayout;
    private LinearLayout mCardLinearLayout;
    private SharedPreferences sp;
    private int level;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_alumni_card, container, false);
        init();
        return view;
    }

    /**
     * 控件初始化
     */
    private void init() {
        mToCertificateLinearLayout = view.findViewById(R.id.alumni_card_to_certificate_ll);
        mToApplyLinearLayout = view.findViewById(R.id.alumni_card_to_apply_card_ll);
        mMailCardLinearLayout = view.findViewById(R.id.alumni_card_mail_card_ll);
        mCardLinearLayout = view.findViewById(R.id.alumni_card_card_ll);
        sp = view.getContext().getSharedPreferences("user_info", Context.MODE_PRIVATE);
        // A missing value defaults to 0, so a user with no stored level sees the certification
        // prompt. INVISIBLE rather than GONE keeps each hidden panel's space in the layout.
        level = sp.getInt("level", 0);
        if (0 == level) {
            mToCertificateLinearLayout.setVisibility(View.VISIBLE);
            mToApplyLinearLayout.setVisibility(View.INVISIBLE);
            mMailCardLinearLayout.setVisibility(View.INVISIBLE);
            mCardLinearLayout.setVisibility(View.INVISIBLE);
        } else {
            mToCertificateLinearLayout.setVisibility(View.INVISIBLE);
            mToApplyLinearLayout.setVisibility(View.INVISIBLE);
            mMailCardLinearLayout.setVisibility(View.VISIBLE);
            mCardLinearLayout.setVisibility(View.INVISIBLE);
        }
    }
}
