/*
 * Shows each menu entry's name in a recycled row, with a divider line under every entry except the
 * last. A null entry list shows no rows.
 */
package com.dorravex.OAConnect.adapter.chat;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.model.publicAccountMenuModel;

import java.util.List;

/**
 * 公众号底部菜单的二级弹出菜单列表
 */
public class PublicPopMenuListAdapter extends BaseAdapter {

    private Context context;
    private List<publicAccountMenuModel> menuItems;

    public PublicPopMenuListAdapter(Context context, List<publicAccountMenuModel> menuItems) {
        this.context = context;
        this.menuItems = menuItems;
    }

    @Override
    public int getCount() {
        return menuItems == null ? 0 : menuItems.size();
    }

    @Override
    public Object getItem(int position) {
        return menuItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MenuViewHolder holder;
        if (convertView == null) {
            holder = new MenuViewHolder();
            // Rows are inflated only when none is recycled. The holder keeps the name and divider
            // views so later binds skip findViewById.
            convertView = View.inflate(context, R.layout.public_popmenu_list_item, null);
            holder.nameText = (TextView) convertView.findViewById(R.id.popmenu_item_name);
            holder.lineView = convertView.findViewById(R.id.popmenu_item_line);
            convertView.setTag(holder);
        } else {
            holder = (MenuViewHolder) convertView.getTag();
        }
        // The divider's visibility is set on every bind, because a row that was last may be reused
        // in the middle. Example: with three entries, position 2 hides its line and positions 0
        // and 1 show it.
        holder.nameText.setText(menuItems.get(position).getmenu_name());
        // The last entry has no divider below it.
        holder.lineView.setVisibility(position == getCount() - 1 ? View.GONE : View.VISIBLE);
        return convertView;
    }

    private class MenuViewHolder {
        private TextView nameText;
        private View lineView;
    }
}
