/*
 * Shows the one-card application screen, where the back arrow closes the screen and the apply
 * button pops up ApplyCardSuccessFragment as a dialog.
 */
package com.dalviren.fzuxiaoyoutong.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;

import com.dalviren.fzuxiaoyoutong.R;
import com.dalviren.fzuxiaoyoutong.fragment.ApplyCardSuccessFragment;

public class OneCardSolutionApplyActivity extends AppCompatActivity {

    private Button mButton;
    private Toolbar mToolbar;
    /**
     * Tag under which the dialog fragment is added, so the fragment manager can look it up later.
     */
    private final String APPLY_SUCCESS = "apply_success";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_one_card_solution_apply);
        init();
    }

    private void init() {
        mToolbar = findViewById(R.id.one_card_solution_apply__title);
        mToolbar.setNavigationIcon(R.drawable.ic_navigate_before_white_24dp);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mButton = findViewById(R.id.one_card_solution_apply__button);
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog fragment is created on every tap and shown through the support
                // fragment manager under the APPLY_SUCCESS tag.
                FragmentManager fragmentManager = getSupportFragmentManager();
                ApplyCardSuccessFragment dialog = new ApplyCardSuccessFragment();
                dialog.show(fragmentManager, APPLY_SUCCESS);
            }
        });
    }
}
