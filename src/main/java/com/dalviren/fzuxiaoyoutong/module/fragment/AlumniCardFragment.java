/*
 * Shows one alumni card from seven strings passed through newInstance. onCreateView fills the text
 * views and loads the head image with Glide, using options chosen by gender. A long press renders
 * the card view into a bitmap and hands it to the host's share dialog. The host must be an
 * AlumniCardActivity, because the long-click handler casts getActivity to that type.
 */
package com.dalviren.fzuxiaoyoutong.module.fragment;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dalviren.fzuxiaoyoutong.R;
import com.dalviren.fzuxiaoyoutong.ui.activity.AlumniCardActivity;
import com.dalviren.fzuxiaoyoutong.util.HeadImgUtil;

/**
 * 一张校友卡（一个已认证的身份）：姓名、学院、学号、头像、年级、身份、性别；
 * 长按卡片把卡片画成图片，交给 AlumniCardActivity 弹出保存/分享框
 */
public class AlumniCardFragment extends Fragment {
    /**
     * Bundle keys in the same order as newInstance's parameters. The loop pairs KEYS[i] with
     * values[i], so the two must be reordered together. onCreateView reads the keys back by their
     * literal strings.
     */
    private static final String[] KEYS = {"name", "collage", "stunum", "headUrl", "grade", "identityauth", "gender"};

    public static AlumniCardFragment newInstance(String name, String collage, String stunum, String headUrl,
                                                 String grade, String identityauth, String gender) {
        String[] values = {name, collage, stunum, headUrl, grade, identityauth, gender};
        Bundle args = new Bundle();
        for (int i = 0; i < KEYS.length; i++) {
            args.putString(KEYS[i], values[i]);
        }
        AlumniCardFragment fragment = new AlumniCardFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_alumni_card_page, container, false);
        Bundle args = getArguments();
        ((TextView) view.findViewById(R.id.alumni_card_page_name)).setText(args.getString("name"));
        ((TextView) view.findViewById(R.id.alumni_card_page_collage)).setText(args.getString("collage"));
        ((TextView) view.findViewById(R.id.alumni_card_page_stunum)).setText(args.getString("stunum"));
        ((TextView) view.findViewById(R.id.alumni_card_page_grade)).setText(args.getString("grade"));
        ((TextView) view.findViewById(R.id.alumni_card_page_identity)).setText(args.getString("identityauth"));
        ((TextView) view.findViewById(R.id.alumni_card_page_gender)).setText(args.getString("gender"));
        ImageView head = view.findViewById(R.id.alumni_card_page_head);
        Glide.with(this).load(args.getString("headUrl")).apply(HeadImgUtil.getHeadImgOptions(args.getString("gender"))).into(head);
        final View card = view.findViewById(R.id.alumni_card_page_card);
        card.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // ARGB_8888 uses 4 bytes per pixel, so a 1000×600 card takes 2,400,000 bytes.
                Bitmap bitmap = Bitmap.createBitmap(card.getWidth(), card.getHeight(), Bitmap.Config.ARGB_8888);
                // Draws the card as it currently looks, children included, into the bitmap.
                card.draw(new Canvas(bitmap));
                ((AlumniCardActivity) getActivity()).showShareDialog(bitmap);
                // Returning true consumes the long press, so no click fires afterwards.
                return true;
            }
        });
        return view;
    }
}
