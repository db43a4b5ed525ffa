/*
 * Shows one tab of the MyActivityActivity pager, listing the user's activities for the list chosen
 * by typeId. The view is built once and registered with the host activity by position. It is
 * filled only when the host calls setMyActivity, which reads AllMyActivityData and picks an
 * adapter by typeId. Results from screens started with the adapters' request codes come back to
 * onActivityResult, which either asks the host to reload a tab or updates one row in place.
 */
package com.dalviren.fzuxiaoyoutong.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.dalviren.fzuxiaoyoutong.R;
import com.dalviren.fzuxiaoyoutong.activity.MyActivityActivity;
import com.dalviren.fzuxiaoyoutong.adapter.HomeActivityAdapter;
import com.dalviren.fzuxiaoyoutong.adapter.SignedActivityAdapter;
import com.dalviren.fzuxiaoyoutong.bean.AllMyActivityData;
import com.dalviren.fzuxiaoyoutong.bean.HomeActivity;

import java.util.List;

/**
 * 实现三个tab的界面
 */

public class MyActivityFragment extends Fragment {
    ListAdapter adapter;
    /**
     * Read from the "typeId" argument and left at 0 when there are no arguments. It picks the
     * stored list and adapter, and is the position passed to the host.
     */
    int typeId = 0;
    private View view;
    private ImageView emptyImg;
    private ListView activityListView;
    private ProgressBar loadingBar;
    List<HomeActivity> myActivityList;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = this.getArguments();
        if (args != null) {
            typeId = args.getInt("typeId");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 如果为null, 就初始化
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_myactivity, container, false);
            emptyImg = view.findViewById(R.id.my_activity_emptyimg);
            activityListView = view.findViewById(R.id.my_activity_lv);
            loadingBar = view.findViewById(R.id.myactivity_loading);
            ((MyActivityActivity) getActivity()).setChildObjectForPosition(view, typeId);
        }
        // 已有父容器时先从容器移除
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        return view;
    }

    public void setMyActivity() {
        // Must run after onCreateView, because it uses the views found there. An empty list hides
        // the loading bar and the list and shows the empty image.
        myActivityList = AllMyActivityData.getActivity(typeId);

        if (myActivityList.size() == 0) {
            loadingBar.setVisibility(View.INVISIBLE);
            emptyImg.setVisibility(View.VISIBLE);
            activityListView.setVisibility(View.INVISIBLE);
        } else {
            loadingBar.setVisibility(View.INVISIBLE);
            emptyImg.setVisibility(View.INVISIBLE);
            activityListView.setVisibility(View.VISIBLE);

            // Tab 0 uses SignedActivityAdapter, and tabs 1 and 2 use HomeActivityAdapter, with an
            // extra true flag for tab 2.
            if (typeId == 0) {
                adapter = new SignedActivityAdapter(getActivity(), myActivityList, this);
            } else if (typeId == 1)
                adapter = new HomeActivityAdapter(getActivity(), myActivityList, this);
            else if (typeId == 2)
                adapter = new HomeActivityAdapter(getActivity(), myActivityList, this, true);
            // For a typeId outside 0 to 2, adapter keeps its earlier value, which may be null.
            activityListView.setAdapter(adapter);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The reFresh argument names the tab to reload: a modified activity reloads 2, a sign-up
        // reloads 0 and a collect reloads 1.
        switch (requestCode) {
            case HomeActivityAdapter.START_MODIFIEDACTIVITY: {
                if (resultCode == Activity.RESULT_OK) {
                    boolean hasModified = data.getBooleanExtra("hasModified", false);
                    if (hasModified)
                        ((MyActivityActivity) getActivity()).reFresh(2);
                }
                break;
            }
            case SignedActivityAdapter.START_SIGNEDACTIVITY: {
                if (resultCode == Activity.RESULT_OK) {
                    boolean hasSigned = data.getBooleanExtra("hasSigned", false);
                    if (hasSigned)
                        ((MyActivityActivity) getActivity()).reFresh(0);
                }
                break;
            }
            case HomeActivityAdapter.START_COLLECTEDACTIVITY: {
                if (resultCode == Activity.RESULT_OK) {
                    // The -1 defaults mark missing extras. The in-place update runs only when both
                    // extras are present and on tab 1, whose adapter is a HomeActivityAdapter, so
                    // the cast holds. For example, position 3 and signedNum 12 set item 3's count
                    // to "12" and redraw it without a reload.
                    int position = data.getIntExtra("position", -1);
                    int signedNumber = data.getIntExtra("signedNum", -1);
                    boolean hasCollected = data.getBooleanExtra("hasCollected", false);
                    if (hasCollected)
                        ((MyActivityActivity) getActivity()).reFresh(1);
                    else {
                        if (position >= 0 && signedNumber >= 0 && typeId == 1) {
                            myActivityList.get(position).setSignedUpNumber("" + signedNumber);
                            ((HomeActivityAdapter) adapter).notifyDataSetChanged();
                        }
                    }
                }
                break;
            }
        }
    }
}
