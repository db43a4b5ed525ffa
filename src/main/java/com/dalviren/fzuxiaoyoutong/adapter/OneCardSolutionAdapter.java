/*
 * Shows a list in a RecyclerView where each item is a map holding a title and a body text under
 * fixed keys. onBindViewHolder reads the "ItemTitle" and "ItemText" entries of the map at the
 * row's position and sets them on the holder's two TextViews. All rows share one view type and one
 * layout.
 */
package com.dalviren.fzuxiaoyoutong.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalviren.fzuxiaoyoutong.R;

import java.util.ArrayList;
import java.util.HashMap;

public class OneCardSolutionAdapter extends RecyclerView.Adapter {

    private static final String TAG = "OneCardSolutionAdapter";
    private Context context;
    /**
     * Both values are cast to String when bound, so each map needs String values under those two
     * keys.
     */
    private ArrayList<HashMap<String, Object>> listItem;


    public OneCardSolutionAdapter(Context context, ArrayList<HashMap<String, Object>> listItem) {
        this.context = context;
        this.listItem = listItem;
        // getItemCount already reads the list here, so the list must be non-null at construction.
        Log.d(TAG,  "" +getItemCount());
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Log.d(TAG, "onCreateViewHolder: ");
        return new OneCardSolutionHolder(LayoutInflater.from(context), null);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        OneCardSolutionHolder oneCardHolder = (OneCardSolutionHolder) holder;
        oneCardHolder.getTitle().setText((String) listItem.get(position).get("ItemTitle"));
        oneCardHolder.getText().setText((String) listItem.get(position).get("ItemText"));

    }

    @Override
    public int getItemCount() {
        return listItem.size();
    }





    /**
     * Looks up the title and text views once per inflated row and exposes them through getters for
     * binding.
     */
    class OneCardSolutionHolder extends RecyclerView.ViewHolder {
        private TextView title;
        private TextView text;
        public OneCardSolutionHolder(LayoutInflater inflater, ViewGroup parent) {
            super(inflater.inflate(R.layout.one_card_solution_time_axis_item, parent, false));
            title = itemView.findViewById(R.id.one_card_solution_item_title);
            text = itemView.findViewById(R.id.one_card_solution_item_text);
        }

        public TextView getTitle() {
            return title;
        }

        public TextView getText() {
            return text;
        }
    }


}
