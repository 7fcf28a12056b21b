/*
 * Lists incoming friend requests, one row per request, with nickname, verify message, avatar and
 * an accept button whose look depends on the request state. The owner has to call setFriendList
 * before the list view queries the adapter, because getCount reads the list directly. When the
 * network is available, tapping the row's button opens a RemarkDialog built from that row's data
 * and sends a message with what 3003 and the row position to the owner's Handler. Otherwise a
 * network error toast is shown.
 */
package com.dorravex.OAConnect.adapter.contacts;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.model.dbn_AddFriends_Model;
import com.dorravex.OAConnect.util.NetworkManager;
import com.dorravex.OAConnect.util.ToastUtil;
import com.dorravex.OAConnect.util.Utils;
import com.dorravex.OAConnect.util.image.GlideUtils;
import com.dorravex.OAConnect.view.dialog.RemarkDialog;

import java.util.List;

/**
 * 文件描述：通讯录添加好友界面的adapter
 */
public class AddFriendsAdapter extends BaseAdapter {

    private Context context;
    /**
     * Backing data for the rows. setFriendList swaps it without calling notifyDataSetChanged, so
     * the caller must refresh the list view itself after a swap.
     */
    private List<dbn_AddFriends_Model> friendList;
    /**
     * Handler supplied by the owner. It is passed to each RemarkDialog and receives the 3003
     * message on each accepted click.
     */
    private Handler handler;

    public AddFriendsAdapter(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    public void setFriendList(List<dbn_AddFriends_Model> list) {
        this.friendList = list;
    }

    @Override
    public int getCount() {
        return friendList.size();
    }

    @Override
    public Object getItem(int position) {
        return friendList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The holder is created once per inflated row and kept in the view tag, so recycled rows
        // skip the findViewById lookups.
        AddFriendHolder holder = null;
        if (convertView == null) {
            holder = new AddFriendHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.contacts_add_fridens_list_item2, null);
            holder.addButton = (Button) convertView.findViewById(R.id.contacts_search_list_item_add_bt);
            holder.nameText = (TextView) convertView.findViewById(R.id.contacts_search_list_item_Name);
            holder.companyText = (TextView) convertView.findViewById(R.id.contacts_search_list_item_enterpriseName);
            holder.avatar = (ImageView) convertView.findViewById(R.id.contacts_search_list_item_ico);
            convertView.setTag(holder);
        } else {
            holder = (AddFriendHolder) convertView.getTag();
        }
        holder.nameText.setText(friendList.get(position).getaddfriends_nickname());
        holder.companyText.setText(friendList.get(position).getaddfriends_verifymessage());
        // A new listener is attached on every bind so a click uses the current position, not the
        // one from when the recycled view was first created.
        holder.addButton.setOnClickListener(new AddFriendClickListener(position, holder));

        // Only state "0" leaves the button enabled as "同意" in white; any other state shows a
        // disabled "已添加" in the forward_content colour. Both branches set enabled, text and
        // colour, so a recycled row never keeps the previous row's button state.
        if (friendList.get(position).getaddfriends_state().equals("0")) {
            holder.addButton.setEnabled(true);
            holder.addButton.setText("同意");
            holder.addButton.setTextColor(context.getResources().getColorStateList(R.color.white));
        } else {
            holder.addButton.setEnabled(false);
            holder.addButton.setText("已添加");
            holder.addButton.setTextColor(context.getResources().getColorStateList(R.color.forward_content));
        }

        // An empty or null icon URL falls back to the default avatar without calling Glide;
        // otherwise the image is requested at 45dp square, converted to pixels.
        if (!TextUtils.isEmpty(friendList.get(position).getaddfriends_heard_icon())) {
            GlideUtils.loadImage(friendList.get(position).getaddfriends_heard_icon(), R.drawable.contacts_user_default, Utils.dip2px(context, 45.0f), Utils.dip2px(context, 45.0f),
                    holder.avatar);
        } else {
            holder.avatar.setImageResource(R.drawable.contacts_user_default);
        }
        return convertView;
    }

    // 添加好友监听
    class AddFriendClickListener implements View.OnClickListener {

        private AddFriendHolder holder;
        private int position ;

        public AddFriendClickListener(int position, AddFriendHolder holder) {
            this.position = position;
            this.holder = holder;
        }

        public void onClick(View v1) {
            // Both conditions must hold: the clicked view is this row's button and the network is
            // available.
            if (v1.getId() == holder.addButton.getId() && NetworkManager.getInstance().isNetworkAvailable()) {
                Dialog dialog = new RemarkDialog(context, friendList.get(position).getaddfriends_heard_icon(), friendList.get(position).getaddfriends_nickname(),
                        friendList.get(position).getaddfriends_verifymessage(), handler);
                dialog.show();
                // Sent after the dialog is shown; the row position travels as the message obj,
                // boxed as an Integer.
                handler.obtainMessage(3003, position).sendToTarget();
            } else {
                ToastUtil.showToastShort(context.getResources().getString(R.string.net_error));
            }
        }
    }

    class AddFriendHolder {
        TextView nameText; // 昵称
        TextView companyText;
        ImageView avatar; // 头像
        Button addButton; // 添加好友
    }
}
