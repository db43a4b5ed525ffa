/*
 * Builds the bottom tab bar in code. Each RadioButton gets an id equal to the index of its
 * fragment, and every fragment is added hidden to one container. showTab then shows the one
 * fragment whose index matches the checked id and hides the others. A second back press within two
 * seconds closes every registered activity, and an intent extra can start an update check.
 */
package com.dalviren.fzuxiaoyoutong.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.dalviren.fzuxiaoyoutong.R;
import com.dalviren.fzuxiaoyoutong.fragment.HomeNewsFragment;
import com.dalviren.fzuxiaoyoutong.fragment.HomeContactFragment;
import com.dalviren.fzuxiaoyoutong.fragment.HomeShopFragment;
import com.dalviren.fzuxiaoyoutong.fragment.HomeActvitityFragment;
import com.dalviren.fzuxiaoyoutong.fragment.HomeMineFragment;
import com.dalviren.fzuxiaoyoutong.update.CheckUpdate;

import java.util.ArrayList;
import java.util.List;

import es.dmoral.toasty.Toasty;

/**
 * 主界面：底部标签切换首页的各个 Fragment
 */
public class MainActivity extends BaseActivity {
    /**
     * The index in this list equals the id of the matching tab button.
     */
    private final List<Fragment> fragments = new ArrayList<>();
    private RadioGroup tabs;
    /**
     * The time of the last back press that showed the exit hint. It starts at 0, so the first
     * press always shows the hint.
     */
    private long exitTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        tabs = findViewById(R.id.main_tabs);
        // The listener is attached before any tab is checked, so the call to check(0) below
        // already shows the first fragment.
        tabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                showTab(checkedId);
            }
        });
        addTab("新闻", new HomeNewsFragment());
        addTab("活动", new HomeActvitityFragment());
        addTab("通讯录", new HomeContactFragment());
        addTab("商城", new HomeShopFragment());
        addTab("我的", new HomeMineFragment());
        if (!fragments.isEmpty()) {
            tabs.check(0);
        }

        //供检查更新
        if (getIntent().getBooleanExtra("checkUp", false)) {
            // The false argument is passed to CheckUpdate as given; its meaning is set by that
            // class.
            CheckUpdate checkUpdate = new CheckUpdate(getApplicationContext(), this, false);
            checkUpdate.checkUpdate();
        }
    }

    private void addTab(String title, Fragment fragment) {
        RadioButton tab = new RadioButton(this);
        // The id is the next list index (0 for the news tab, 4 for the mine tab), which lets
        // showTab use the checked id as a fragment index.
        tab.setId(fragments.size());
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setButtonDrawable(null);
        tab.setBackgroundResource(R.drawable.main_tab_background);
        // A width of 0 with weight 1 makes all tabs share the bar equally.
        tabs.addView(tab, new RadioGroup.LayoutParams(0, RadioGroup.LayoutParams.MATCH_PARENT, 1));
        fragments.add(fragment);
        // Every fragment is added to the container once and kept. Switching tabs only toggles
        // visibility, so each fragment keeps its state.
        getSupportFragmentManager().beginTransaction().add(R.id.main_content, fragment).hide(fragment).commit();
    }

    private void showTab(int index) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < fragments.size(); i++) {
            if (i == index) transaction.show(fragments.get(i));
            else transaction.hide(fragments.get(i));
        }
        transaction.commit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // For example, presses at t = 10000 and t = 11500 are 1500 ms apart and exit the app.
            // A second press at t = 12500 instead would only show the hint again and reset the
            // timer.
            if (System.currentTimeMillis() - exitTime > 2000) {
                Toasty.normal(getApplicationContext(), "再按一次退出应用", Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                ActivityCollector.finishAll();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
