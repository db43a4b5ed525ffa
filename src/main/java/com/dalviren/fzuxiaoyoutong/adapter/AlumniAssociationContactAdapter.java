/*
 * Shows alumni association contacts in a RecyclerView, one row per bean in the list given to the
 * constructor. onCreateViewHolder inflates a row holder, and onBindViewHolder passes the bean at
 * the row's position to the holder's bind. bind fills the name, QQ group, address and picture, and
 * wires a click that opens ContactDetailActivity for that bean. The list is held by reference, so
 * the row count and contents follow whatever list is currently set.
 */
package com.dalviren.fzuxiaoyoutong.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.dalviren.fzuxiaoyoutong.R;
import com.dalviren.fzuxiaoyoutong.activity.ContactDetailActivity;
import com.dalviren.fzuxiaoyoutong.bean.AlumniAssociationContactBean;
import com.dalviren.fzuxiaoyoutong.util.HeadImgUtil;

import java.util.List;

public class AlumniAssociationContactAdapter extends RecyclerView.Adapter {

    private List<AlumniAssociationContactBean> contacts;
    private Context context;

    public AlumniAssociationContactAdapter(Context context, List<AlumniAssociationContactBean> contacts) {
        this.context = context;
        this.contacts = contacts;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // The inflater comes from the stored context, and the holder inflates with attachToRoot
        // false so that the RecyclerView attaches the row itself.
        return new AlumniAssociationContactHolder(LayoutInflater.from(context), parent);
    }

    /**
     * Every holder comes from onCreateViewHolder, so this cast always holds; position indexes the
     * current contacts list.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        ((AlumniAssociationContactHolder) holder).bind(contacts.get(position));
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    public List<AlumniAssociationContactBean> getContacts() {
        return contacts;
    }

    /**
     * This only swaps the reference; nothing here notifies the RecyclerView of the change.
     */
    public void setContacts(List<AlumniAssociationContactBean> contacts) {
        this.contacts = contacts;
    }

    private class AlumniAssociationContactHolder extends RecyclerView.ViewHolder {

        TextView name;      //联系人名字
        //联系方式，是一个可选的，因此是多变的
        TextView contactNumber;
        TextView addr;      //联系人地址

        ImageView headImg;      //联系人头像

        /**
         * This keeps the last bound bean; the click listener uses bind's own argument instead.
         */
        AlumniAssociationContactBean bean;

        public AlumniAssociationContactHolder(LayoutInflater inflater, ViewGroup parent) {
            super(inflater.inflate(R.layout.alumni_association_contact_item, parent, false));

            name = itemView.findViewById(R.id.alumni_association_contact_name);
            contactNumber = itemView.findViewById(R.id.alumni_association_contact_qq);
            addr = itemView.findViewById(R.id.alumni_association_contact_addr);
            headImg = itemView.findViewById(R.id.alumni_association_contact_head);
        }

        private void bind(AlumniAssociationContactBean bean) {
            this.bean = bean;
            name.setText(bean.getName());

            String contactNumtext;
            // A missing QQ group and the literal text "null" are treated alike, and only the label
            // is shown.
            if (bean.getQqGroup() == null || bean.getQqGroup().equals("null")) {
                contactNumtext = "官方qq群号:";
            } else {
                String conNumtext = bean.getQqGroup();
                // A value over 25 characters is cut to its first 25 and gets an ellipsis, so a
                // 30-character value shows 25 characters plus "...".
                if (conNumtext.length() > 25) {
                    //如果号码长度过长则选取前面一小部分
                    contactNumtext = "官方qq群号:" + bean.getQqGroup().substring(0, 25) + "...";
                } else {
                    contactNumtext = "官方qq群号:" + bean.getQqGroup();
                }
            }

            String addressText;
            if (bean.getAddress() == null || bean.getAddress().equals("null")) {
                addressText = "地址:";
            } else {
                addressText = "地址:"+bean.getAddress();
            }

            String headImgURl = bean.getXyhPicDiskName();

            contactNumber.setText(contactNumtext);
            addr.setText(addressText);
            RequestOptions requestOptions = HeadImgUtil.getAlumniAssociationHeadImgOptions();
            Glide.with(context).load(headImgURl).apply(requestOptions).into(headImg);

            // A new listener is set on each bind, so a recycled row opens the contact it shows now
            // and not an earlier one.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    context.startActivity(ContactDetailActivity.newSchoolIntent(context,bean));
                }
            });
        }
    }
}
