/*
 * Binds option texts to item_pig_spinner rows and marks the row at the stored index through the
 * TextView's selected state, which the layout can style. The index lives in its own field, and
 * both setData and setSelected update it and redraw. The list is never null, because the
 * constructor replaces null with an empty list.
 */
package com.dorravex.OAConnect.adapter.pig;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.model.pig.PigMapJingJiaSpinerInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 竞价筛选下拉项，选中项高亮
 */
public class PigSpinnerAdapter extends BaseAdapter {

    private Context context;
    private List<PigMapJingJiaSpinerInfo> infoList;
    /**
     * Not range-checked: an index outside the list, such as -1, marks no row.
     */
    private int selected = 0;

    public PigSpinnerAdapter(Context context, List<PigMapJingJiaSpinerInfo> infoList) {
        this.context = context;
        this.infoList = infoList == null ? new ArrayList<PigMapJingJiaSpinerInfo>() : infoList;
    }

    public void setData(List<PigMapJingJiaSpinerInfo> list, int selected) {
        // A null list keeps the old rows, but the selected index is still updated and the view
        // still redraws.
        if (list != null) {
            infoList = list;
        }
        this.selected = selected;
        notifyDataSetChanged();
    }

    public void setSelected(int selected) {
        this.selected = selected;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return infoList.size();
    }

    @Override
    public Object getItem(int position) {
        return infoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_pig_spinner, parent, false);
        }
        TextView textView = (TextView) convertView.findViewById(R.id.tv_pig_spinner_text);
        textView.setText(infoList.get(position).text);
        // Set on every bind, so a recycled row loses the mark it had at its old position.
        textView.setSelected(position == selected);
        return convertView;
    }

    /**
     * 点选某一项
     */
    public interface OnPositionClickListener {
        void onPositionClick(int pos);
    }
}
