/*
 * Lists popup choices and marks one of them as chosen. Each choice is a map whose "title" entry
 * supplies the row text. The constructor decides whether rows are centered. setSelectedPosition
 * records the chosen index, and getView shows the subtitle view and a tinted background only on
 * that row. setSelectedPosition does not call notifyDataSetChanged, so callers refresh the list
 * themselves for the mark to appear.
 */
package com.dorravex.OAConnect.adapter.server;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorravex.OAConnect.R;

import java.util.List;
import java.util.Map;

public class ZntServerPopupAdapter extends BaseAdapter
{
    private List<Map<String,Object>> items;
    /**
     * -1 means nothing is chosen. getView treats every negative value the same way.
     */
    int selectedPosition = -1;
    /**
     * 1 centers row content, and any other value leaves default gravity. The constructor always
     * overwrites this default.
     */
    int alignCenter = 1;

    class PopupViewHolder{
        LinearLayout layout;
        TextView titleView;
        TextView subtitleView;
    }

    LayoutInflater inflater;

    public ZntServerPopupAdapter(Context mContext, List<Map<String, Object>> list, int index) {
        items = list;
        alignCenter = index;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    public void setItems(List<Map<String, Object>> list){
        items = list;
        notifyDataSetChanged();
    }
    public void setSelectedPosition(int position)
    {
        selectedPosition = position;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PopupViewHolder viewholder = null;
        if (convertView == null) {
            viewholder = new PopupViewHolder();
            convertView = inflater.inflate(R.layout.zntserver_znt_list_item_popup_item, null);
            viewholder.titleView = (TextView) convertView.findViewById(R.id.zntserver_popup_item_title_textView);
            viewholder.subtitleView = (TextView) convertView.findViewById(R.id.zntserver_popup_item_left_textView);
            viewholder.layout = (LinearLayout) convertView.findViewById(R.id.layout);
            convertView.setTag(viewholder);
        }else{
            viewholder =  (PopupViewHolder) convertView.getTag();
        }

        // Gravity is applied on every bind, so a recycled row always matches the adapter's
        // setting.
        if(alignCenter == 1){
            viewholder.layout.setGravity(Gravity.CENTER);
        }else {
            viewholder.layout.setGravity(Gravity.NO_GRAVITY);
        }


        Map<String,Object> mapObj = items.get(position);
        // Each map needs a non-null "title" entry, or toString throws NullPointerException. trim
        // drops leading and trailing spaces.
        viewholder.titleView.setText(mapObj.get("title").toString().trim());

        // Both branches set visibility and background because a recycled row may still carry the
        // chosen row's styling. Example: with selectedPosition 2, only row 2 shows its subtitle on
        // #f1f1f1, and every other row gets #ffffff.
        if(selectedPosition >= 0 && selectedPosition == position){
            viewholder.subtitleView.setVisibility(View.VISIBLE);
            convertView.setBackgroundColor(Color.parseColor("#f1f1f1"));
        }else{
            viewholder.subtitleView.setVisibility(View.GONE);
            convertView.setBackgroundColor(Color.parseColor("#ffffff"));
        }

        return convertView;
    }

}
