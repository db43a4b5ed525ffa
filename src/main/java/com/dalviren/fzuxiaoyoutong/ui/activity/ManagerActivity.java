/*
 * Hosts two audit lists, alumni and enterprise, as AuditListFragment pages in a ViewPager with a
 * sliding tab strip. initViews shows a blocking progress dialog, builds the pages and calls
 * loadData, which clears the shared AuditLab store and requests both lists at once. Each handler
 * refills its half of AuditLab and calls onDataLoaded. That call refreshes every page and cancels
 * the dialog once both replies have succeeded. When a detail screen reports a completed decision,
 * onActivityResult removes that row by position from AuditLab and from the matching page.
 */
package com.dalviren.fzuxiaoyoutong.ui.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.dalviren.fzuxiaoyoutong.R;
import com.dalviren.fzuxiaoyoutong.ui.activity.AlumniCardActivity.TabPagerAdapter;
import com.dalviren.fzuxiaoyoutong.bean.AuditLab;
import com.dalviren.fzuxiaoyoutong.customview.SlidingTabView;
import com.dalviren.fzuxiaoyoutong.macro.URLStr;
import com.dalviren.fzuxiaoyoutong.module.audit.AuditListFragment;
import com.dalviren.fzuxiaoyoutong.util.HttpUtil;
import com.youth.banner.transformer.DepthPageTransformer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ManagerActivity extends AppCompatActivity {

    /**
     * Request codes that select which list onActivityResult updates: person results touch page 0,
     * and enterprise results touch page 1.
     */
    public static final int REQUEST_CODE_PERSON = 200;
    public static final int REQUEST_CODE_ENTERPRISE = 300;
    /**
     * Index 0 holds the alumni page and index 1 the enterprise page; onActivityResult relies on
     * this order.
     */
    List<Fragment> fragments = new ArrayList<>();
    private Toolbar toolbar;
    private SlidingTabView slidingTab;
    private ViewPager viewPager;
    private TabPagerAdapter pagerAdapter;
    private SharedPreferences preferences;
    private String accessToken;
    private ProgressDialog progressDialog;
    /**
     * Counts the list replies handled successfully since the last loadData; the loading dialog
     * closes when it reaches 2.
     */
    private int loadedCount = 0;

    /**
     * Called from each successful list handler. Every page is refreshed each time, so the first
     * list to arrive is shown without waiting for the second. For example, a person reply first
     * gives a count of 1 and no cancel; the enterprise reply next gives 2 and cancels the dialog.
     * Failed replies never call this and dismiss the dialog themselves.
     */
    final void onDataLoaded() {
        loadedCount += 1;
        for (Fragment fragment : fragments) ((AuditListFragment) fragment).refresh();
        if (loadedCount == 2) progressDialog.cancel();
    }

    private void initViews() {
        preferences = getSharedPreferences("user_info", MODE_PRIVATE);
        accessToken = preferences.getString("access_token", "");
        toolbar = findViewById(R.id.card_manage_title);
        toolbar.setNavigationIcon(R.drawable.ic_navigate_before_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("正在加载数据...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        slidingTab = findViewById(R.id.card_manage_slidingtab);
        List<String> titles = new ArrayList<>();
        titles.add("校友管理");
        titles.add("校企管理");
        // The argument 0 or 1 selects which list each page shows, and the titles above are added
        // in the same order.
        AuditListFragment studentListFragment = AuditListFragment.newInstance(0);
        fragments.add(studentListFragment);
        AuditListFragment enterpriseListFragment = AuditListFragment.newInstance(1);
        fragments.add(enterpriseListFragment);
        viewPager = findViewById(R.id.card_manage_slidingtab_pager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Re-lays out the pager whenever the scroll state changes.
                viewPager.requestLayout();
            }
        });
        // Keeps up to two pages on each side of the current one, which with two pages means
        // neither is torn down.
        viewPager.setOffscreenPageLimit(2);
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), fragments, titles);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setPageTransformer(true, new DepthPageTransformer());
        slidingTab.setViewPager(viewPager);
        // Loading starts only after both pages exist, because onDataLoaded casts and refreshes
        // every entry of fragments.
        loadData();
    }

    /**
     * Handles the alumni list reply: a what of 0 is a connection failure, and a what of 1 carries
     * the body string. A non-zero code or bad JSON dismisses the dialog at once, even while the
     * other list is still loading.
     */
    @SuppressLint("HandlerLeak")
    Handler personListHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    progressDialog.dismiss();
                    Toast.makeText(getApplicationContext(), "无法连接至服务器", Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    String responseData = (String) msg.obj;
                    try {
                        JSONObject jsonObject = new JSONObject(responseData);
                        if (jsonObject.getInt("code") == 0) {
                            JSONArray data = jsonObject.getJSONArray("data");
                            JSONObject itemObject;
                            // The person list is cleared before refilling, so a repeated reply
                            // replaces its rows rather than duplicating them.
                            AuditLab.get().clearPersonList();
                            for (int i = 0; i < data.length(); i++) {
                                itemObject = data.getJSONObject(i);
                                String name = itemObject.getString("name");
                                String filePath = itemObject.getString("auditFilePath");
                                String applyTime = itemObject.getString("applyTime");
                                // The "id" is read as a string and stored as the row's record id.
                                String recordId = itemObject.getString("id");
                                String identity = itemObject.getString("displayName");
                                AuditLab.get().addPerson(name, filePath, applyTime, recordId, identity);
                            }
                            onDataLoaded();

                        } else {
                            progressDialog.dismiss();
                            Toast.makeText(getApplicationContext(), "校友请求数据失败", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        progressDialog.dismiss();
                        Toast.makeText(getApplicationContext(), "校友请求数据失败", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Same flow for the enterprise list, which fills only the enterprise half of AuditLab.
     */
    @SuppressLint("HandlerLeak")
    Handler enterpriseListHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    progressDialog.dismiss();
                    Toast.makeText(getApplicationContext(), "无法连接至服务器", Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    String responseData = (String) msg.obj;
                    try {
                        JSONObject jsonObject = new JSONObject(responseData);
                        if (jsonObject.getInt("code") == 0) {
                            JSONArray data = jsonObject.getJSONArray("data");
                            JSONObject itemObject;

                            AuditLab.get().clearEnterpriseList();
                            for (int i = 0; i < data.length(); i++) {
                                itemObject = data.getJSONObject(i);
                                String enterpriseName = itemObject.getString("name");
                                String businessType = itemObject.getString("businessType");
                                String time = itemObject.getString("applyTime");
                                String recordId = itemObject.getString("id");
                                AuditLab.get().addEnterprise(enterpriseName, businessType, time, recordId);
                            }
                            onDataLoaded();
                        } else {
                            progressDialog.dismiss();
                            Toast.makeText(getApplicationContext(), "校企请求数据失败", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        progressDialog.dismiss();
                        Toast.makeText(getApplicationContext(), "校企请求数据失败", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Resets the counter and the store before firing both requests, so counts and rows from an
     * earlier load do not carry over. The alumni list is a POST with an empty body and the access
     * token; the enterprise list is a plain GET without it.
     */
    private void loadData() {
        loadedCount = 0;
        AuditLab.get().clearAll();
        HttpUtil.post("", URLStr.auditPersonList, personListHandler, accessToken);
        HttpUtil.get(URLStr.auditEnterpriseList, enterpriseListHandler);
    }

    /**
     * Runs when a detail screen finishes. On RESULT_OK, the returned position is the row index the
     * screen was opened with. That row is removed from both the AuditLab list and the page so the
     * two stay in step. Other result codes leave the lists untouched.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_PERSON: {
                if (resultCode == RESULT_OK) {
                  int position = data.getIntExtra(ManagePersonDetailActivity.EXTRA_POSITION, -1);
                  AuditLab.get().personDataList.remove(position);
                  AuditListFragment fragment = (AuditListFragment) fragments.get(0);
                  fragment.removeItem(position);
                }
                break;
            }
            case REQUEST_CODE_ENTERPRISE: {
                if (resultCode == RESULT_OK) {
                    int position = data.getIntExtra(ManageEnterpriseDetailActivity.EXTRA_POSITION, -1);
                    AuditLab.get().enterpriseDataList.remove(position);
                    AuditListFragment fragment = (AuditListFragment) fragments.get(1);
                    fragment.removeItem(position);
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_manage);
        initViews();
    }
}
