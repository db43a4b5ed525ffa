/*
 * Lets the user change their alumni association. onCreate loads the association list into a
 * ListView through listHandler. A tap sends the chosen id as xyhId in a PATCH to the user-info
 * endpoint, and saveHandler reports the result and closes the screen on success. The two lists
 * share indexes: ids.get(i) belongs to names.get(i), which is also row i of the list.
 */
package com.dalviren.fzuxiaoyoutong.ui.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.dalviren.fzuxiaoyoutong.R;
import com.dalviren.fzuxiaoyoutong.activity.ActivityCollector;
import com.dalviren.fzuxiaoyoutong.activity.BaseActivity;
import com.dalviren.fzuxiaoyoutong.macro.URLStr;
import com.dalviren.fzuxiaoyoutong.util.HttpUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import es.dmoral.toasty.Toasty;

/**
 * 修改所属校友会：列出校友会，选中的一个记入个人信息（xyhId）
 */
public class SelectAlumniActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    /**
     * Filled only by listHandler, in the same order as names.
     */
    private final List<String> ids = new ArrayList<>();
    private final List<String> names = new ArrayList<>();
    private ListView listView;
    private ProgressDialog progressDialog;

    /**
     * The Handler is created while the activity is built on the main thread, so its messages are
     * handled there and can touch views.
     */
    @SuppressLint("HandlerLeak")
    private Handler listHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Any non-zero code shows a network error and leaves the list empty.
            if (msg.what != 0) {
                Toasty.normal(getApplicationContext(), "网络错误", Toast.LENGTH_SHORT).show();
                return;
            }
            try {
                // Each entry needs "id" and "name"; a missing key throws, so entries after a bad
                // one are not added and no adapter is set.
                JSONArray data = new JSONObject(msg.obj.toString()).getJSONArray("data");
                // The lists are appended to, not cleared; they are filled once because the request
                // is sent only from onCreate.
                for (int i = 0; i < data.length(); i++) {
                    ids.add(data.getJSONObject(i).getString("id"));
                    names.add(data.getJSONObject(i).getString("name"));
                }
                // The adapter is set only after parsing, so no row can be tapped before ids is
                // filled.
                listView.setAdapter(new ArrayAdapter<>(SelectAlumniActivity.this, android.R.layout.simple_list_item_1, names));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    @SuppressLint("HandlerLeak")
    private Handler saveHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The dialog is closed first because onItemClick always shows it before sending the
            // request.
            progressDialog.cancel();
            switch (msg.what) {
                case 0:
                    Toasty.normal(getApplicationContext(), "修改成功", Toast.LENGTH_SHORT).show();
                    // Success finishes the screen.
                    finish();
                    break;
                case 403:
                    Toasty.normal(getApplicationContext(), "登录已过期,请重新登录", Toast.LENGTH_SHORT).show();
                    // 403 logs the user out, like the other profile screens.
                    ActivityCollector.logout(getApplicationContext());
                    break;
                // -999 is the timeout code, and any other code falls through to the generic
                // failure message.
                case -999:
                    Toasty.normal(getApplicationContext(), "连接超时,请稍候重试", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    Toasty.normal(getApplicationContext(), "修改失败，请稍后重试", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_alumni);
        Toolbar toolbar = findViewById(R.id.select_alumni_title);
        toolbar.setNavigationIcon(R.drawable.ic_navigate_before_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        listView = findViewById(R.id.select_alumni_list);
        listView.setOnItemClickListener(this);
        // The list is requested without an access token.
        HttpUtil.getRequestWithokHttp(URLStr.getXiaoYouHuiList, listHandler);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A new non-cancelable dialog per tap blocks further taps until saveHandler closes it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("正在修改信息...");
        progressDialog.show();
        try {
            JSONObject jsonObject = new JSONObject();
            // The position maps straight into ids because the adapter was built from names in the
            // same order; row 2 sends ids.get(2).
            jsonObject.put("xyhId", ids.get(position));
            // The token is read from the user_info preferences at tap time, with an empty string
            // when none is stored.
            HttpUtil.patchRequestWithokHttp(jsonObject.toString(), URLStr.updateUserInfo, saveHandler,
                    getSharedPreferences("user_info", MODE_PRIVATE).getString("access_token", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
