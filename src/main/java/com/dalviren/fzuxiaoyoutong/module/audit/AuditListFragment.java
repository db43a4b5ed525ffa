/*
 * Lists pending audit requests in a RecyclerView. The type from newInstance picks the person or
 * enterprise list in AuditLab, and the adapter keeps that same list object. Changes made to the
 * list show up once refresh or removeItem sends a notification. Tapping a row starts the matching
 * detail activity for result from the host activity, passing the item id and the row's adapter
 * position.
 */
package com.dalviren.fzuxiaoyoutong.module.audit;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dalviren.fzuxiaoyoutong.R;
import com.dalviren.fzuxiaoyoutong.bean.AuditLab;
import com.dalviren.fzuxiaoyoutong.bean.AuditPersonBean;
import com.dalviren.fzuxiaoyoutong.bean.EnterpriseBean;
import com.dalviren.fzuxiaoyoutong.ui.activity.ManageEnterpriseDetailActivity;
import com.dalviren.fzuxiaoyoutong.ui.activity.ManagePersonDetailActivity;
import com.dalviren.fzuxiaoyoutong.ui.activity.ManagerActivity;

import java.util.List;

/**
 * 待审核列表：type 0 为校友认证申请，1 为校企认证申请，数据取自AuditLab
 */
public class AuditListFragment extends Fragment {
    private static final String ARG_TYPE = "type";
    /**
     * 0 selects people and any other value selects enterprises. The value also steers binding and
     * click handling, and it is read in onCreateView.
     */
    private int type;
    /**
     * Null until onCreateView, so refresh and removeItem do nothing before the view exists.
     */
    private AuditAdapter adapter;

    public static AuditListFragment newInstance(int type) {
        AuditListFragment fragment = new AuditListFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        type = getArguments().getInt(ARG_TYPE);
        View view = inflater.inflate(R.layout.fragment_audit_list, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.audit_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Binding casts each element, so the list must hold AuditPersonBean items for type 0 and
        // EnterpriseBean items otherwise, or a ClassCastException follows.
        adapter = new AuditAdapter(type == 0 ? AuditLab.get().personDataList : AuditLab.get().enterpriseDataList);
        recyclerView.setAdapter(adapter);
        return view;
    }

    /**
     * AuditLab中的数据载入后刷新列表
     */
    public void refresh() {
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    /**
     * 该项已从AuditLab中移除（审核完毕）
     */
    public void removeItem(int position) {
        // The element must already be gone from the AuditLab list, and position must be the index
        // it had.
        if (adapter != null) adapter.notifyItemRemoved(position);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView picView;
        TextView nameView;
        TextView typeView;
        TextView timeView;

        private ViewHolder(View v) {
            super(v);
            picView = v.findViewById(R.id.audit_item_img);
            nameView = v.findViewById(R.id.audit_item_name);
            typeView = v.findViewById(R.id.audit_item_type);
            timeView = v.findViewById(R.id.audit_item_time);
        }
    }

    private class AuditAdapter extends RecyclerView.Adapter<ViewHolder> {
        private List<Object> dataList;

        private AuditAdapter(List<Object> dataList) {
            this.dataList = dataList;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_audit, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
            // Holders are reused, so the image is made visible again for person rows after
            // enterprise rows hid it.
            if (type == 0) {
                AuditPersonBean person = (AuditPersonBean) dataList.get(position);
                holder.nameView.setText(person.getName());
                holder.typeView.setText(person.getIdentityauth());
                holder.timeView.setText(person.getApplyTime());
                holder.picView.setVisibility(View.VISIBLE);
                Glide.with(AuditListFragment.this).load(person.getFilePath()).into(holder.picView);
            } else {
                EnterpriseBean enterprise = (EnterpriseBean) dataList.get(position);
                holder.nameView.setText(enterprise.getName());
                holder.typeView.setText(enterprise.getBusinessType());
                holder.timeView.setText(enterprise.getApplyTime());
                holder.picView.setVisibility(View.GONE);
            }
            // The listener is replaced on every bind, so it always reads this holder's current
            // data.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the position at click time rather than at bind time, so it stays
                    // correct after rows above are removed without a rebind.
                    int position = holder.getAdapterPosition();
                    // 由activity发起，请求码原样回到ManagerActivity
                    if (type == 0) {
                        AuditPersonBean person = (AuditPersonBean) dataList.get(position);
                        getActivity().startActivityForResult(ManagePersonDetailActivity.createIntent(getActivity(),
                                person.getId(), position), ManagerActivity.REQUEST_CODE_PERSON);
                    } else {
                        EnterpriseBean enterprise = (EnterpriseBean) dataList.get(position);
                        // Enterprise ids are strings. parseInt throws NumberFormatException if the
                        // id is not numeric.
                        getActivity().startActivityForResult(ManageEnterpriseDetailActivity.createIntent(getActivity(),
                                Integer.parseInt(enterprise.getId()), position), ManagerActivity.REQUEST_CODE_ENTERPRISE);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return dataList.size();
        }
    }
}
