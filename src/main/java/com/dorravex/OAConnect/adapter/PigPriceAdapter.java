/*
 * Builds list rows for PigInfoModel entries, each showing a label, a value and a unit, with the
 * value drawn in the color named by the entry. Each getView call inflates a fresh row and fixes it
 * at full width and a height of 60dp.
 */
package com.dorravex.OAConnect.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.model.PigInfoModel;
import com.dorravex.OAConnect.util.DeviceUtil;

import java.util.List;

public class PigPriceAdapter extends BaseAdapter {

    private Context context;
    private List<PigInfoModel> items;
    /**
     * Converted from 60dp to pixels once, when the adapter is created, and reused for every row.
     */
    private int itemHeight = DeviceUtil.dp2px(60);//条目的高度

    public PigPriceAdapter(Context mContext, List<PigInfoModel> mList) {
        this.context = mContext;
        this.items = mList;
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

        View view = LayoutInflater.from(context).inflate(R.layout.zlw_info_item, null);
        TextView text1 = (TextView) view.findViewById(R.id.pig_name);
        TextView text2 = (TextView) view.findViewById(R.id.pig_price);
        TextView text3 = (TextView) view.findViewById(R.id.pig_price_tips);
        text1.setText(items.get(position).tips);
        text2.setText(items.get(position).data);
        text3.setText(items.get(position).unit);
        // Color.parseColor accepts strings such as "#RRGGBB" or color names; any other string
        // throws IllegalArgumentException out of getView.
        text2.setTextColor(Color.parseColor(items.get(position).color));

        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, itemHeight);
        view.setLayoutParams(params);

        return view;
    }

}
