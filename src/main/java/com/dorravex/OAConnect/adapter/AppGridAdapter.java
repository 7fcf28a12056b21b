/*
 * Turns a list of FuncBean entries into grid cells, each with an icon and a title. Each getView
 * call inflates a new cell, fills it, fixes its height at 96dp and gives it the pressed color when
 * its position equals the index set through setSelectedItem.
 */
package com.dorravex.OAConnect.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.model.FuncBean;
import com.dorravex.OAConnect.util.DeviceUtil;
import com.dorravex.OAConnect.util.image.GlideUtils;

import java.util.List;

public class AppGridAdapter extends BaseAdapter {

    private Context context;
    private List<FuncBean> items;
    /**
     * -1 matches no position, so no cell is highlighted until setSelectedItem is called.
     */
    private int selectedPosition = -1;// 选中的位置

    public AppGridAdapter(Context mContext, List<FuncBean> mList) {
        this.context = mContext;
        this.items = mList;
    }

    /**
     * notifyDataSetChanged makes the grid rebuild its visible cells, which reapplies the highlight
     * check in getView.
     */
    public void setSelectedItem(int selectItem) {
        this.selectedPosition = selectItem;
        notifyDataSetChanged();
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
        FuncBean bean = items.get(position);
        View ret = LayoutInflater.from(context).inflate(R.layout.grid_item_app, null);
        ImageView icon = (ImageView) ret.findViewById(R.id.icon);
        TextView txt = (TextView) ret.findViewById(R.id.textview);
        // An empty or null icon path shows the bundled ic_more drawable; otherwise Glide loads a
        // rounded 32dp by 32dp image with a placeholder.
        if (TextUtils.isEmpty(bean.iconPath)){
            icon.setImageResource(R.drawable.ic_more);
        }else {
            GlideUtils.loadRoundImage(bean.iconPath, R.drawable.public_account_test_ico, 5, DeviceUtil.dp2px(32), DeviceUtil.dp2px(32), icon);
        }

        txt.setText(bean.title);
        // Tagging the title view with its bean lets click code recover the FuncBean from the view.
        txt.setTag(bean);

        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DeviceUtil.dp2px(96));
        ret.setLayoutParams(params);
        if (position == selectedPosition) {
            ret.setBackgroundColor(context.getResources().getColor(R.color.cl_item_press));
        } else {
            ret.setBackgroundResource(R.drawable.bg_list_item);
        }
        return ret;

    }


}
