/*
 * Shows blocked contacts as rows with a nickname and an avatar, reusing each row's view through a
 * holder stored in the view tag.
 */
package com.dorravex.OAConnect.adapter.me;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.model.BlackListModel;
import com.dorravex.OAConnect.util.Utils;
import com.dorravex.OAConnect.util.image.GlideUtils;

import java.util.List;

@SuppressWarnings("unused")
public class BlackListAdapter extends BaseAdapter {
    private Context context;
    private List<BlackListModel> blackList;
    private LayoutInflater inflater;

    public BlackListAdapter(Context ctx, List<BlackListModel> listdata) {
        // 实例化对象(LayoutInflater)
        inflater = LayoutInflater.from(ctx);
        context = ctx;
        blackList = listdata;
    }

    @Override
    public int getCount() {

        return blackList.size();
    }

    @Override
    public Object getItem(int position) {

        return blackList.get(position);
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BlackListViewHolder holder;
        if (convertView == null) {
            holder = new BlackListViewHolder();
            // 得到布局文件
            convertView = inflater.inflate(
                    R.layout.contacts_link_man_list_item2, null);
            // The lookups run inside a try, so a missing view is printed instead of thrown, and in
            // that case the tag is never set.
            try {
                holder.tagView = (TextView) convertView.
                        findViewById(R.id.contacts_list_item_second_tag);
                holder.titleView = (TextView) convertView.
                        findViewById(R.id.contacts_list_itemtitle);
                holder.iconView = (ImageView) convertView.
                        findViewById(R.id.contacts_list_itemico);
                convertView.setTag(holder);
            } catch (Exception ext) {
                ext.printStackTrace();
            }
        } else {
            holder = (BlackListViewHolder) convertView.getTag();
        }

        // Binding is skipped when the list is empty.
        if (!blackList.isEmpty()) {
            BlackListModel contactModel = blackList.get(position);

            holder.titleView.setText(contactModel.getBlacklist_nickName());
            // An empty head-icon path is replaced by the literal "test" before loading, so the
            // request still goes through the default-placeholder path.
            if (!TextUtils.isEmpty(contactModel.getBlacklist_headico())) {
                loadAvatar(contactModel.getBlacklist_headico(), holder.iconView);
            } else {
                loadAvatar("test", holder.iconView);
            }
        }
        return convertView;
    }

    /**
     * Loads into a 45dp square converted to pixels, with the default contact drawable as
     * placeholder.
     */
    private void loadAvatar(String imgUrl, ImageView RIV) {
        GlideUtils.loadImage(imgUrl, R.drawable.contacts_user_default, Utils.dip2px(context, 45), Utils.dip2px(context, 45), RIV);
    }

    class BlackListViewHolder {
        TextView tagView;
        TextView titleView;
        ImageView iconView;
    }
}
