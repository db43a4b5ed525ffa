/*
 * Shows one image per row. Glide loads each string in the list, whether it is a web address or a
 * local path.
 */
package com.dalviren.fzuxiaoyoutong.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.dalviren.fzuxiaoyoutong.R;

import java.util.List;

//按顺序逐张显示图片（网络地址或本地路径）的adapter
public class PicAdapter extends RecyclerView.Adapter<PicAdapter.ViewHolder> {
    private List<String> picList;
    private Context context;

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView picView;

        private ViewHolder(View v) {
            super(v);
            picView = v.findViewById(R.id.pic_item_img);
        }
    }

    public PicAdapter(List<String> picList, Context context) {
        this.picList = picList;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row layout is inflated with the parent's context, while Glide uses the context given
        // to the constructor.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pic, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Glide.with(context).load(picList.get(position)).into(holder.picView);
    }

    @Override
    public int getItemCount() {
        return picList.size();
    }
}
