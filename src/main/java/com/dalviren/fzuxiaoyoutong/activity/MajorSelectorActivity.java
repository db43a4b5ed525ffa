/*
 * Shows college names, or the majors of one college, in a ListView. Both come from GetMajorBean,
 * which is given the handler. Nothing is listed until message 666 arrives. The first list of the
 * bean holds the colleges; the second holds one major list per college, at the same index.
 * collegeIndex switches each click between picking a college and picking a major, and the result
 * goes back through setResult.
 */
package com.dalviren.fzuxiaoyoutong.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dalviren.fzuxiaoyoutong.R;
import com.dalviren.fzuxiaoyoutong.bean.GetMajorBean;
import com.dalviren.fzuxiaoyoutong.bean.MajorBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择学院和专业。
 * 不带 type：先选学院再选专业，返回 collegeName、collegeId、majorName、majorId；
 * type 1：只选学院，返回 collegeName、collegeId、collegeIndex；
 * type 2：在第 collegeIndex 个学院中选专业，返回 majorName、majorId。
 */
public class MajorSelectorActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private GetMajorBean majorData;
    private ListView listView;
    private Toolbar toolbar;
    /**
     * Read from the intent extra "type", with 0 as the default. 0 picks a college and then a
     * major, 1 picks only a college, and 2 picks only a major.
     */
    private int type;
    /**
     * 已选的学院，-1 表示正在选学院
     */
    private int collegeIndex = -1;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // For type 2 the college comes from the caller's extra (default 0) and the college
            // list is never shown.
            if (msg.what == 666) {
                if (type == 2) {
                    showMajors(getIntent().getIntExtra("collegeIndex", 0));
                } else {
                    show(majorData.getOptions1Items());
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_major_selector);
        type = getIntent().getIntExtra("type", 0);
        toolbar = findViewById(R.id.major_selector_title);
        toolbar.setNavigationIcon(R.drawable.ic_navigate_before_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        toolbar.setTitle(type == 2 ? "选择专业" : "选择学院");
        listView = findViewById(R.id.major_selector_list);
        listView.setOnItemClickListener(this);
        majorData = new GetMajorBean(handler);
    }

    /**
     * Sets collegeIndex first, so the next click is handled as a major choice.
     */
    private void showMajors(int index) {
        collegeIndex = index;
        toolbar.setTitle("选择专业");
        show(majorData.getOptions2Items().get(index));
    }

    private void show(List<MajorBean> items) {
        List<String> names = new ArrayList<>();
        for (MajorBean item : items) {
            names.add(item.getName());
        }
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        // Worked example for type 0: a click at position 3 opens that college's majors and returns
        // nothing yet. A later click at position 5 returns college 3 and major 5.
        if (collegeIndex == -1) {
            MajorBean college = majorData.getOptions1Items().get(position);
            // Types 0 and 2 stay on the screen and list the majors. Only type 1 returns here.
            if (type != 1) {
                showMajors(position);
                return;
            }
            intent.putExtra("collegeName", college.getName());
            intent.putExtra("collegeId", college.getCode());
            // The index is returned so that a later call with type 2 can pass it back as the extra
            // "collegeIndex".
            intent.putExtra("collegeIndex", position);
        } else {
            MajorBean major = majorData.getOptions2Items().get(collegeIndex).get(position);
            // Type 2 already knows its college, so only the major is returned.
            if (type != 2) {
                MajorBean college = majorData.getOptions1Items().get(collegeIndex);
                intent.putExtra("collegeName", college.getName());
                intent.putExtra("collegeId", college.getCode());
            }
            intent.putExtra("majorName", major.getName());
            intent.putExtra("majorId", major.getCode());
        }
        setResult(RESULT_OK, intent);
        finish();
    }
}
