/*
 * Fills a ListView with news notices from a list of HomeNew items. Each row shows the title, a
 * shortened sender, a reformatted send date and a cover image. Rows are reused through a holder
 * kept in the view's tag, and a tap opens NewsDetailActivity with the notice's URL as the url
 * extra.
 */
package com.dalviren.fzuxiaoyoutong.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.dalviren.fzuxiaoyoutong.R;
import com.dalviren.fzuxiaoyoutong.activity.NewsDetailActivity;
import com.dalviren.fzuxiaoyoutong.bean.HomeNew;

import java.util.List;

public class HomeNewsAdapter extends BaseAdapter {

    private Context context;
    private List<HomeNew> homeNewList;

    public HomeNewsAdapter(Context context, List<HomeNew> homeNewList) {
        this.context = context;
        this.homeNewList = homeNewList;
    }

    @Override
    public int getCount() {
        return homeNewList.size();
    }

    @Override
    public Object getItem(int position) {
        return homeNewList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 gets type 1 and all other positions get type 0, so the first row is recycled
        // only with itself, even though both types inflate the same layout.
        return position > 0 ? 0 : 1;
    }

    @Override
    public int getViewTypeCount() {
        // This must match the two values returned by getItemViewType.
        return 2;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        ViewHold viewHold;
        if (convertView == null) {
            viewHold = new ViewHold();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_home_newslvitem, null);
            viewHold.titletv = convertView.findViewById(R.id.news_title);
            viewHold.sendName = convertView.findViewById(R.id.news_subtitle);
            viewHold.img = convertView.findViewById(R.id.news_coverimg);
            viewHold.sendDate = convertView.findViewById(R.id.news_send_date);
            convertView.setTag(viewHold);
        }else {
            viewHold = (ViewHold) convertView.getTag();
        }
        viewHold.titletv.setText(homeNewList.get(position).getTitle());

        //把发布通知的院系简化一下, 选取首个院系显示
        String sendName = homeNewList.get(position).getSendName().split(" ")[0]
                .split("，")[0].split(",")[0].split("、")[0];
        // The split chain keeps the text before the first space, full-width comma, ASCII comma or
        // enumeration comma, so "X、Y" displays as "X".
        viewHold.sendName.setText(sendName);

        //简化时间显示
        String date[] = homeNewList.get(position).getSendDate().split(" ")[0].split("-");
        // The send date is cut at the first space and split on hyphens, so Y-M-D followed by a
        // time becomes Y年M月D日.
        String newSendDateS = date[0] + "年" + date[1] + "月" + date[2] + "日";
        viewHold.sendDate.setText(newSendDateS);

        //设置封面图片
        String url = homeNewList.get(position).getImageUrl();
        RequestOptions requestOptions = new RequestOptions().placeholder(R.color.grey_1).centerCrop().error(R.drawable.default_news_cover);

        // 如果通知没有图片，则使用默认封面
        if(url == null || url.equals("") ) {
            Glide.with(context).load(R.drawable.default_news_cover).apply(requestOptions).into(viewHold.img);
        } else {
            Glide.with(context).load(url).apply(requestOptions).into(viewHold.img);
        }

        // The listener is set again on every bind, so a recycled row opens the notice at its
        // current position.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, NewsDetailActivity.class);
                intent.putExtra("url",homeNewList.get(position).getUrl());
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    private class ViewHold{
        private TextView titletv;
        private TextView sendName;
        private ImageView img;
        private TextView sendDate;
    }

}
