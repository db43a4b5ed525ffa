/*
 * Shows the people signed up for an activity, with their count in the header. Callers build the
 * Intent through newIntent, which stores the list as a Serializable extra along with a deadline
 * flag. init reads both back, writes the count and hands the list and flag to
 * SignUpPeopleListAdapter inside a vertical RecyclerView.
 */
package com.dalviren.fzuxiaoyoutong.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.dalviren.fzuxiaoyoutong.R;
import com.dalviren.fzuxiaoyoutong.adapter.SignUpPeopleListAdapter;
import com.dalviren.fzuxiaoyoutong.bean.SignedUpPeople;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SignUpListActivity extends AppCompatActivity {
    /**
     * Extra keys shared by newIntent and init; both sides must use these same names.
     */
    public static String DATA = "data";
    public static String IS_DEADLINE = "isDeadline";
    boolean isDeadline;
    List<SignedUpPeople> peoples;
    TextView mSignUpNumber;
    RecyclerView mRecyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up_list);
        init();
    }

    private void init() {
        Intent intent = getIntent();
        // The extra is cast back to ArrayList, which matches a list that was passed to newIntent
        // as an ArrayList.
        peoples = (ArrayList<SignedUpPeople>) intent.getSerializableExtra(DATA);
        isDeadline=intent.getBooleanExtra(IS_DEADLINE,false);
        Toolbar toolbar = findViewById(R.id.sign_up_list_toolbar);
        mRecyclerView = findViewById(R.id.sign_up_list_rl);
        mSignUpNumber = findViewById(R.id.sign_people_number);
        toolbar.setNavigationIcon(R.drawable.ic_navigate_before_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SignUpListActivity.this.finish();
            }
        });

        // For three entries this renders 报名人数：3, with the 3 colored #ce3c3d by the font tag.
        mSignUpNumber.setText(Html.fromHtml("报名人数：" + "<font color='#ce3c3d'>" + peoples.size() + "</font>"));
        SignUpPeopleListAdapter adapter = new SignUpPeopleListAdapter(peoples, this);
        adapter.setIsdeadline(isDeadline);
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    public static Intent newIntent(Context context, List<SignedUpPeople> list, boolean isDeadline) {
        Intent intent = new Intent(context, SignUpListActivity.class);
        // The cast requires the runtime list to be Serializable, as ArrayList is.
        intent.putExtra(DATA, (Serializable) list);
        intent.putExtra(IS_DEADLINE,isDeadline);
        return intent;
    }
}
