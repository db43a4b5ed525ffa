/*
 * Binds each matching record to a row with a name, a two-line summary and a checkbox. Checking a
 * box reports the row's current adapter position to the caller's CallBack. Unchecking reports
 * nothing, and how many rows may stay checked is left to the caller.
 */
package com.dalviren.fzuxiaoyoutong.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.dalviren.fzuxiaoyoutong.R;
import com.dalviren.fzuxiaoyoutong.bean.MatchPersonBean;

import java.util.List;

//人工认证审核中显示学籍库匹配对象的adapter，勾选一项时通知调用者
public class MatchPersonAdapter extends RecyclerView.Adapter<MatchPersonAdapter.ViewHolder> {
    private Context context;
    private List<MatchPersonBean> matchList;
    private CallBack callBack;

    public interface CallBack {
        /**
         * Called with the position of the row just checked.
         */
        void onChecked(int position);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        CheckBox checkBox;
        TextView nameView;
        TextView infoView;

        private ViewHolder(View v) {
            super(v);
            checkBox = v.findViewById(R.id.match_checkBox);
            nameView = v.findViewById(R.id.match_name);
            infoView = v.findViewById(R.id.match_info);
        }
    }

    public MatchPersonAdapter(Context context, List<MatchPersonBean> matchList, CallBack callBack) {
        this.context = context;
        this.matchList = matchList;
        this.callBack = callBack;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_match_person, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        MatchPersonBean bean = matchList.get(position);
        holder.nameView.setText(bean.getName());
        // The first line shows the student number and birthday, the second the college, major and
        // grade.
        holder.infoView.setText("学号:" + bean.getStudentNumber() + "  生日:" + bean.getBirthday() + "\n学院:" + bean.getCollege()
                + "  专业:" + bean.getMajor() + "  年级:" + bean.getGrade());
        // A new listener replaces the old one on every bind, so a reused holder never reports for
        // its earlier row.
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The position is read when the box is clicked, not when the row is bound, so it
                // stays correct after items move. It can be RecyclerView.NO_POSITION if the row is
                // being removed.
                if (isChecked) callBack.onChecked(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return matchList.size();
    }
}
