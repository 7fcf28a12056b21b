/*
 * Builds grid cells for FuncBean service entries with a rounded icon and a title, sizing the icon
 * by the column count given to the constructor. Each getView call inflates a fresh cell whose
 * height is a fifth of the screen width, tags the title with its bean, and paints the pressed
 * color on the cell at selectedPosition.
 */
package com.dorravex.OAConnect.adapter;

import android.content.Context;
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

public class ServiceGridAdapter extends BaseAdapter {

    private Context context;
    private List<FuncBean> items;
    /**
     * -1 matches no position, so every cell gets the normal list background unless this value
     * changes.
     */
    private int selectedPosition = -1;// 选中的位置

    private int columns;// 列数
    /**
     * The constructor overwrites this with a fifth of the screen width, which is the value used
     * for cell height; integer division drops the remainder, e.g. 1080 px gives 216.
     */
    private int columnWidth = DeviceUtil.getScreenWidth() / 4;//GridView列宽

    public ServiceGridAdapter(Context mContext, List<FuncBean> mList, int col) {
        this.context = mContext;
        this.items = mList;
        this.columns = col;
        this.columnWidth = DeviceUtil.getScreenWidth() / 5;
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
        View ret = LayoutInflater.from(context).inflate(R.layout.fragment_home_service_gridview_item, null);
        ImageView icon = (ImageView) ret.findViewById(R.id.icon);
        TextView txt = (TextView) ret.findViewById(R.id.textview);

        // Only a column count of 4 gets the larger sizes (40dp and 30dp); zero, negative, 5 and
        // every other count use 32dp and 24dp.
        if (columns <= 0) {//判断列数
            GlideUtils.loadRoundImage(bean.iconPath, R.drawable.public_account_test_ico, DeviceUtil.dp2px(32), DeviceUtil.dp2px(24), icon);
        } else {
            if (columns == 5) {
                GlideUtils.loadRoundImage(bean.iconPath, R.drawable.public_account_test_ico, DeviceUtil.dp2px(32), DeviceUtil.dp2px(24), icon);
            } else if (columns == 4) {
                GlideUtils.loadRoundImage(bean.iconPath, R.drawable.public_account_test_ico, DeviceUtil.dp2px(40), DeviceUtil.dp2px(30), icon);
            } else {
                GlideUtils.loadRoundImage(bean.iconPath, R.drawable.public_account_test_ico, DeviceUtil.dp2px(32), DeviceUtil.dp2px(24), icon);
            }
        }

        txt.setText(bean.title);
        // The bean tag lets click code recover the FuncBean from the title view.
        txt.setTag(bean);

        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, columnWidth);
        ret.setLayoutParams(params);
        if (position == selectedPosition) {
            ret.setBackgroundColor(context.getResources().getColor(R.color.cl_item_press));
        } else {
            ret.setBackgroundResource(R.drawable.bg_list_item);
        }
        return ret;
    }

}
