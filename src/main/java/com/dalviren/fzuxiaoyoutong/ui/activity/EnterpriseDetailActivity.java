/*
 * Hosts an EnterpriseDetailFragment for the store id passed in the intent and gives it a callback
 * bound to this activity. The toolbar gets a back listener and a share listener. When the storage
 * permission is granted, an image is saved from the imagePath, imageName and shareContent fields;
 * when it is refused, a toast is shown. createIntent builds the intent that starts this screen.
 */
package com.dalviren.fzuxiaoyoutong.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;
import android.support.v4.app.FragmentManager;

import com.dalviren.fzuxiaoyoutong.R;
import com.dalviren.fzuxiaoyoutong.activity.BaseActivity;
import com.dalviren.fzuxiaoyoutong.fragment.enterprise.EnterpriseDetailFragment;
import com.dalviren.fzuxiaoyoutong.util.ImageSaveUtil;

import es.dmoral.toasty.Toasty;

public class EnterpriseDetailActivity extends BaseActivity {

    String storeId;
    String shareTitle;
    String imagePath;
    String imageName;
    String shareContent;

    private TextView titleText;

    ImageView shareImage;
    EnterpriseDetailFragment detailFragment;

    public static final String EXTRA_STORE_ID = "storeid";
    public static final String EXTRA_NAME = "name";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enterprise_detail);

        // If the extra is absent, storeId is null and is passed to the fragment as is.
        storeId = getIntent().getStringExtra(EXTRA_STORE_ID);

        FragmentManager fragmentManager = getSupportFragmentManager();
        // After the activity is recreated, this returns the fragment the fragment manager restored
        // into the container.
        detailFragment = (EnterpriseDetailFragment) fragmentManager.findFragmentById(R.id.fragment_container);

        // After a configuration change the existing fragment is reused; it is a new instance
        // without a callback, so the callback is set on it as on a newly created one.
        if(detailFragment == null) {
            // A new fragment is added only when none was restored, so recreation does not put a
            // second copy into the container.
            detailFragment = EnterpriseDetailFragment.newInstance(storeId);
            fragmentManager.beginTransaction()
                    .add(R.id.fragment_container, detailFragment)
                    .commit();
        }
        detailFragment.setCallback(new DetailFragmentCallback(this));

        initToolbar();
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.enterprise_detail_title);
        toolbar.setNavigationIcon(R.drawable.ic_navigate_before_white_24dp);
        toolbar.setNavigationOnClickListener(new DetailBackListener(this));
        shareImage = findViewById(R.id.share_img);
        shareImage.setOnClickListener(new ShareClickListener(this));
    }

    // 读取SD卡权限申请回调
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Request code 1 is the storage permission request; results for any other code are
        // ignored.
        if(requestCode == 1) {
            // grantResults can be empty when the request is interrupted, so its length is checked
            // before the first entry is read.
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // The save uses imagePath, imageName and shareContent as they stand when the
                // answer arrives.
                ImageSaveUtil.saveImage(this, imagePath, imageName, " ", shareContent);
            } else {
                Toasty.normal(this, "您已拒绝读取SD卡权限，请前往设置授权该应用", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Builds the intent for this screen with the store id under EXTRA_STORE_ID and the name under
     * EXTRA_NAME.
     */
    public static Intent createIntent(Context context, String storeId, String name) {
        Intent intent = new Intent(context, EnterpriseDetailActivity.class);
        intent.putExtra(EXTRA_STORE_ID, storeId);
        intent.putExtra(EXTRA_NAME, name);
        return intent;
    }
}
