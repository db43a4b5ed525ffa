/*
 * Inflates the shop layout and looks up its banner and RecyclerView; nothing in this class gives
 * them data or an adapter.
 */
package com.dalviren.fzuxiaoyoutong.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalviren.fzuxiaoyoutong.R;
import com.youth.banner.Banner;

public class HomeShopFragment extends Fragment {
    View view;

    Banner banner;
    RecyclerView recyclerView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated anew on each onCreateView call, so the fields always point to the newest view.
        view = inflater.inflate(R.layout.fragment_shop, container, false);
        initWidgets();
        return view;
    }

    private void initWidgets(){
        banner = view.findViewById(R.id.shop_banner);
        recyclerView = view.findViewById(R.id.shop_recycler);
    }
}
