/*
 * Shows a grid of selected images, with an add cell after them while fewer than maxCount are
 * shown. The adapter keeps the caller's own list without copying it, and it never changes that
 * list. Clicks are only passed on: add goes to onSelect, delete to onDelete, and a picture to
 * OnItemClickListener if one is set, otherwise to onPreview. The caller must change the list and
 * call notifyPicsChanged itself. Several setters share one field and differ only in name.
 */
package com.dalviren.fzuxiaoyoutong.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dalviren.fzuxiaoyoutong.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择图片的九宫格：每张图片一格（可删除，第一张有封面时标"封面"），未到最大数量时最后一格为添加按钮。
 * 图片列表由调用方持有，增删后调用方刷新
 */
public class PicSelectAdapter extends RecyclerView.Adapter<PicSelectAdapter.ViewHolder> {

    /**
     * 添加、删除、查看图片
     */
    public interface OnPictureActionListener {
        void onSelect();

        void onDelete(int position);

        void onPreview(int position);
    }

    /**
     * The same three callbacks as OnPictureActionListener, under another name.
     */
    public interface OnPicClickListener extends OnPictureActionListener {
    }

    /**
     * 点击图片；设置后代替 onPreview
     */
    public interface OnItemClickListener {
        void onItemClick(int position, View view);
    }

    private final Context context;
    private final OnPictureActionListener listener;
    private OnItemClickListener itemListener;
    private List<String> list = new ArrayList<>();
    /**
     * The default of 9 matches a three-by-three grid.
     */
    private int maxCount = 9;
    private boolean editable = true;
    private boolean hasCover = false;

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView picView;
        ImageView deleteView;
        TextView coverView;

        ViewHolder(View view) {
            super(view);
            picView = view.findViewById(R.id.pic_item_img);
            deleteView = view.findViewById(R.id.pic_item_delete);
            coverView = view.findViewById(R.id.pic_item_cover);
        }
    }

    public PicSelectAdapter(Context context, OnPictureActionListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void setList(List<String> list) {
        // The reference itself is kept, so later changes the caller makes to the list show up
        // after the next notify call.
        this.list = list;
    }

    public void setPicList(List<String> list) {
        setList(list);
    }

    public void setData(List<String> list) {
        setList(list);
    }

    public void setSelectMax(int maxCount) {
        this.maxCount = maxCount;
    }

    public void setMaxCount(int maxCount) {
        setSelectMax(maxCount);
    }

    /**
     * false 时不显示删除按钮
     */
    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public boolean hasCover() {
        return hasCover;
    }

    public boolean isCoverSelected() {
        return hasCover();
    }

    public void setHasCover(boolean hasCover) {
        this.hasCover = hasCover;
    }

    public void setCoverSelected(boolean hasCover) {
        setHasCover(hasCover);
    }

    public void setItemListener(OnItemClickListener itemListener) {
        this.itemListener = itemListener;
    }

    public void setOnItemClickListener(OnItemClickListener itemListener) {
        setItemListener(itemListener);
    }

    public void notifyPicsChanged() {
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_pic_grid, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // The add cell is the position just past the last image, and it exists only while
        // getItemCount adds one cell.
        if (position == list.size()) {
            //添加按钮
            holder.picView.setImageResource(R.drawable.ic_add_pic);
            // The add cell hides both overlays because holders are reused. An image holder shown
            // here earlier would otherwise keep its delete button or cover label.
            holder.deleteView.setVisibility(View.GONE);
            holder.coverView.setVisibility(View.GONE);
            holder.picView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onSelect();
                }
            });
            return;
        }
        Glide.with(context).load(list.get(position)).into(holder.picView);
        // Both overlays are set on every bind, whether shown or hidden, so reused holders carry
        // nothing over.
        holder.deleteView.setVisibility(editable ? View.VISIBLE : View.GONE);
        // The cover label only ever marks the first image, and only when hasCover is set.
        holder.coverView.setVisibility(position == 0 && hasCover ? View.VISIBLE : View.GONE);
        holder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the button is clicked, so it is correct even if the
                // list changed after binding.
                listener.onDelete(holder.getAdapterPosition());
            }
        });
        holder.picView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemListener != null) {
                    itemListener.onItemClick(holder.getAdapterPosition(), v);
                } else {
                    listener.onPreview(holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // With 3 images and a maximum of 9 there are 4 cells, and position 3 is the add cell. With
        // 9 images there are 9 cells and no add cell. A maximum of 0 with an empty list gives 0
        // cells.
        return list.size() < maxCount ? list.size() + 1 : list.size();
    }
}
