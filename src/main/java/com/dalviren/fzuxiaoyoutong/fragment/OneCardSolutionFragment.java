/*
 * Shows a card-application screen whose content depends on a stored user level. onCreateView
 * inflates the layout and then calls init, which reads the int "level" from the "user_info"
 * preferences and makes one of four panels visible: the certificate panel when the level is 0,
 * otherwise the mail-card panel plus a timeline. The timeline is a RecyclerView fed four fixed
 * stage rows, with an adapter and a time-axis decoration sharing the same list.
 */
package com.dalviren.fzuxiaoyoutong.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dalviren.fzuxiaoyoutong.Decoration.TimeAxisItemDecoration;
import com.dalviren.fzuxiaoyoutong.R;
import com.dalviren.fzuxiaoyoutong.adapter.OneCardSolutionAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class OneCardSolutionFragment extends Fragment {
    private static final String TAG = "OneCardSolutionFragment";
    private View view;
    private LinearLayout mToCertificateLinearLayout;
    private LinearLayout mToApplyLinearLayout;
    private LinearLayout mMailCardLinearLayout;
    private LinearLayout mCardLinearLayout;
    private RecyclerView mRecyclerView;
    private OneCardSolutionAdapter adapter;

    /**
     * Rows of the timeline, each a map with keys "ItemTitle" and "ItemText"; one list instance
     * lasts for the fragment's whole life.
     */
    ArrayList<HashMap<String, Object>> listItems = new ArrayList<HashMap<String, Object>>();
    private SharedPreferences sp;
    private int level;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Stored in the field before init runs, because init and showTimeAxis look up every child
        // view through it.
        view = inflater.inflate(R.layout.fragment_one_card_solution, container, false);
        init();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();


    }

    private void init(){
        mToCertificateLinearLayout = view.findViewById(R.id.one_card_solution_to_certificate_card_ll);
        mToApplyLinearLayout = view.findViewById(R.id.one_card_solution_to_apply_card_ll);
        mMailCardLinearLayout = view.findViewById(R.id.one_card_solution__mail_card_ll);
        mCardLinearLayout = view.findViewById(R.id.one_card_solution_card_ll);
        sp = view.getContext().getSharedPreferences("user_info", Context.MODE_PRIVATE);
        // A missing key gives the default 0, so a user who has never stored a level sees the
        // certificate panel; the value is read only when the view is created.
        level = sp.getInt("level",0);
        if (level == 0){
            mToCertificateLinearLayout.setVisibility(View.VISIBLE);
            // INVISIBLE hides a panel but keeps its layout space, unlike GONE.
            mToApplyLinearLayout.setVisibility(View.INVISIBLE);
            mMailCardLinearLayout.setVisibility(View.INVISIBLE);
            mCardLinearLayout.setVisibility(View.INVISIBLE);
        }else {
            mToCertificateLinearLayout.setVisibility(View.INVISIBLE);
            mToApplyLinearLayout.setVisibility(View.INVISIBLE);
            mMailCardLinearLayout.setVisibility(View.VISIBLE);
            mCardLinearLayout.setVisibility(View.INVISIBLE);
            // Only this branch builds the timeline; at level 0 the RecyclerView gets no adapter.
            showTimeAxis();
        }
    }

    private void showTimeAxis(){
        // Each stage gets its own map; reusing one map would make every row show the last title
        // and text put into it.
        HashMap<String, Object> map1 = new HashMap<String, Object>();
        HashMap<String, Object> map2 = new HashMap<String, Object>();
        HashMap<String, Object> map3 = new HashMap<String, Object>();
        HashMap<String, Object> map4 = new HashMap<String, Object>();
        map1.put("ItemTitle","已提交审核");
        map1.put("ItemText","");
        // listItems is a field, so it is cleared first; a recreated view shows the same four rows.
        listItems.clear();
        listItems.add(map1);
        map2.put("ItemTitle","审核已完成");
        map2.put("ItemText","等待中转");
        listItems.add(map2);
        map3.put("ItemTitle","制卡已完成");
        map3.put("ItemText","提示");
        listItems.add(map3);
        map4.put("ItemTitle","邮寄中");
        map4.put("ItemText","提示");
        listItems.add(map4);
        mRecyclerView = view.findViewById(R.id.one_card_solution_rv);
        adapter = new OneCardSolutionAdapter(getContext(), listItems);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The timeline decoration gets the same list as the adapter, so both must see the same item
        // count.
        mRecyclerView.addItemDecoration(new TimeAxisItemDecoration(getContext(),listItems));
        mRecyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // Tells RecyclerView that its size does not depend on the adapter's contents, which holds
        // here because the list stays at four rows.
        mRecyclerView.setHasFixedSize(true);

    }

}
