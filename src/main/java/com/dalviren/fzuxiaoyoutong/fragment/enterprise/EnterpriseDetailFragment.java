/*
 * Shows an enterprise's details. onCreateView inflates the layout, binds the text and image views,
 * and starts a GET for the store id that was passed through newInstance. infoHandler receives the
 * result, fills the views from the "data" object and loads the logo with Glide. If a Callback is
 * set by the time the response arrives, the handler also passes the share data to it.
 */
package com.dalviren.fzuxiaoyoutong.fragment.enterprise;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.dalviren.fzuxiaoyoutong.R;
import com.dalviren.fzuxiaoyoutong.macro.URLStr;
import com.dalviren.fzuxiaoyoutong.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

import es.dmoral.toasty.Toasty;

/**
 * 认证企业的主页：企业信息和 logo，加载后把分享图片所需的内容交给宿主
 */
public class EnterpriseDetailFragment extends Fragment {
    /**
     * Bundle key for the store id. onCreateView reads it back, so a fragment built without
     * newInstance has no arguments to read.
     */
    private static final String ARG_STORE_ID = "storeid";

    /**
     * 企业信息加载后，分享用的标题、图片地址、图片名和内容
     */
    public interface Callback {
        /**
         * Called at most once per successful load. The enterprise name serves as both the title
         * and the image name.
         */
        void onShareData(String shareTitle, String imagePath, String imageName, String shareContent);
    }

    private Callback callback;
    private ImageView logoImage;
    private TextView nameText;
    private TextView businessTypeText;
    private TextView addressText;
    private TextView foundingTimeText;
    private TextView contactPersonText;
    private TextView contactPhoneText;
    private TextView remarkText;

    public static EnterpriseDetailFragment newInstance(String storeId) {
        EnterpriseDetailFragment fragment = new EnterpriseDetailFragment();
        Bundle args = new Bundle();
        args.putString(ARG_STORE_ID, storeId);
        fragment.setArguments(args);
        return fragment;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_enterprise_detail, container, false);
        logoImage = view.findViewById(R.id.enterprise_logo);
        nameText = view.findViewById(R.id.enterprise_name);
        businessTypeText = view.findViewById(R.id.enterprise_business_type);
        addressText = view.findViewById(R.id.enterprise_address);
        foundingTimeText = view.findViewById(R.id.enterprise_founding_time);
        contactPersonText = view.findViewById(R.id.enterprise_contact_person);
        contactPhoneText = view.findViewById(R.id.enterprise_contact_phone);
        remarkText = view.findViewById(R.id.enterprise_remark);
        // The request runs on every onCreateView, so a recreated view fetches again. The views are
        // bound first because the handler writes into them.
        HttpUtil.get(URLStr.alumniInfo + getArguments().getString(ARG_STORE_ID), infoHandler);
        return view;
    }

    /**
     * Created with the no-argument constructor, so the handler runs on the looper of the thread
     * that creates the fragment.
     */
    @SuppressLint("HandlerLeak")
    private Handler infoHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Drops the result once the fragment is detached, when getContext would return null.
            if (!isAdded()) {
                return;
            }
            // A what of 0 is shown as a failed connection. Any other value is read as the response
            // text in obj.
            if (msg.what == 0) {
                Toasty.normal(getContext(), "无法连接至服务器", Toast.LENGTH_SHORT).show();
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject((String) msg.obj);
                // Any code other than 200 shows the server's "info" text and leaves the views
                // unchanged.
                if (jsonObject.getInt("code") != 200) {
                    Toasty.normal(getContext(), jsonObject.getString("info"), Toast.LENGTH_SHORT).show();
                    return;
                }
                JSONObject data = jsonObject.getJSONObject("data");
                // getString throws if a key is missing. The catch then takes over and leaves the
                // remaining views unfilled.
                String name = data.getString("name");
                String logoUrl = data.getString("topPicDiskName");
                String remark = data.getString("remark");
                nameText.setText(name);
                businessTypeText.setText(data.getString("businessType"));
                addressText.setText(data.getString("address"));
                foundingTimeText.setText(data.getString("foundingTime"));
                contactPersonText.setText(data.getString("contactPerson"));
                contactPhoneText.setText(data.getString("contactPhone"));
                remarkText.setText(remark);
                Glide.with(EnterpriseDetailFragment.this).load(logoUrl).into(logoImage);
                if (callback != null) {
                    // Example: name "A" and remark "B" give the content "A：B". The logo URL is
                    // passed as the image path.
                    callback.onShareData(name, logoUrl, name, name + "：" + remark);
                }
            } catch (JSONException e) {
                // JSON errors are only printed; the user sees no message.
                e.printStackTrace();
            }
        }
    };
}
