/*
 * Shows the chat-room list: each row has the room topic, an organisation-auth badge beside the
 * title, a 40dp room icon and a letter header. The header shows the first letter of the room's
 * pinyin and appears only when it differs from the previous row's letter, so rooms are expected to
 * be sorted by pinyin. The circles text on each row opens WebViewActivity on the forum URL for
 * that room. rooms is null until setRooms is called, so the list must not query the adapter before
 * then.
 */
package com.dorravex.OAConnect.adapter.chatroom;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.data.config.ApiConfig;
import com.dorravex.OAConnect.model.ChatRoomModel;
import com.dorravex.OAConnect.ui.WebViewActivity;
import com.dorravex.OAConnect.util.DeviceUtil;
import com.dorravex.OAConnect.util.MyLogUtil;
import com.dorravex.OAConnect.util.RegexUtil;
import com.dorravex.OAConnect.util.Utils;
import com.dorravex.OAConnect.util.image.GlideUtils;

import java.util.List;

public class ChatRoomListAdapter extends BaseAdapter {

    /**
     * Public and replaced wholesale by setRooms. Outside code that changes it must call
     * notifyDataSetChanged itself.
     */
    public List<ChatRoomModel> rooms;
    private LayoutInflater inflater;
    private Context context;

    public ChatRoomListAdapter(Context ctx) {
        inflater = LayoutInflater.from(ctx);
        context = ctx;
    }

    public void setRooms(List<ChatRoomModel> listdata) {
        rooms = listdata;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Assumes setRooms has already supplied a non-null list.
        return rooms.size();
    }

    @Override
    public Object getItem(int position) {
        return rooms.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChatRoomViewHolder holder = null;
        if (convertView == null) {
            holder = new ChatRoomViewHolder();
            convertView = inflater.inflate(R.layout.chat_room_list_item_v2, null);
            holder.icon = (ImageView) convertView.findViewById(R.id.chatroom_list_itemico);
            holder.titleText = (TextView) convertView.findViewById(R.id.chatroom_list_itemtitle);
            holder.circlesText=(TextView)convertView.findViewById(R.id.chatroom_list_circles_textview);
            holder.tagText = (TextView) convertView.findViewById(R.id.contacts_list_item_second_tag);
            convertView.setTag(holder);
        } else {
            holder = (ChatRoomViewHolder) convertView.getTag();
        }

        holder.titleText.setText(rooms.get(position).getroom_topic());

        // Called on every bind, including for recycled rows, so the badge is set or cleared for
        // the room now shown.
        setAuthIcon(holder.titleText, rooms.get(position));

        String currentStr = getInitial(rooms.get(position).getroom_pingyin());

        // Position 0 compares against " ", which never equals an initial (a letter or "#"), so the
        // first row always shows its header. For example, after "beta" the room "bravo" also gives
        // "B", so its header is hidden.
        String previewStr = (position - 1) >= 0 ? getInitial(rooms.get(
                position - 1).getroom_pingyin()) : " ";
        if (!previewStr.equals(currentStr)) {
            holder.tagText.setVisibility(View.VISIBLE);
            holder.tagText.setText(currentStr);
        } else {
            holder.tagText.setVisibility(View.GONE);
        }

        String headIcon = rooms.get(position).getroom_headico();
        if (!TextUtils.isEmpty(headIcon)) {
            // Loads the room icon at 40dp square, with the default room icon as placeholder. An
            // empty head-icon path skips loading and sets the default icon directly.
            GlideUtils.loadImage(headIcon,R.drawable.chatroom_ico,Utils.dip2px(context,40f),Utils.dip2px(context,40f),holder.icon);
        } else {
            holder.icon.setImageResource(R.drawable.chatroom_ico);
        }
        // The room id is captured per bind, and the click listener is replaced each time, so a
        // recycled row opens the forum page for its current room.
        final String roomid=rooms.get(position).getroom_roomid();
        holder.circlesText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent in = new Intent(context,WebViewActivity.class);
                // The room id is appended as the only query parameter to ApiConfig.forumUrl, and
                // the extra "from" is set to 1 for the web view.
                in.putExtra("url", ApiConfig.forumUrl+"?roomId="+roomid);
                in.putExtra("from",1);
                context.startActivity(in);
            }
        });

        return convertView;
    }

    class ChatRoomViewHolder {
        ImageView icon;
        TextView titleText;
        TextView circlesText;
        TextView tagText;
    }

    /**
     * 添加/删除组织认证标志
     */
    private void setAuthIcon( TextView textView, ChatRoomModel model) {
        if (model.getRoom_authStatus().equals("2")) {

            MyLogUtil.i("ChatRoomListAdapter_v2--authType:" + model.getRoom_authType());
            Drawable drawable;
            if(model.getRoom_authType().equals("1")){

                drawable = context.getResources().getDrawable(R.drawable.group_auth_normal);
                // setCompoundDrawables draws the drawable at its own bounds, so they are set to
                // its minimum size first. Without this, the badge would have empty bounds and not
                // show.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                        drawable.getMinimumHeight());
                textView.setCompoundDrawablePadding(DeviceUtil.dp2px(5f));
                textView.setCompoundDrawables(null, null, drawable, null);
            }else if(model.getRoom_authType().equals("2")){

                drawable = context.getResources().getDrawable(R.drawable.group_auth_official);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                        drawable.getMinimumHeight());
                textView.setCompoundDrawablePadding(DeviceUtil.dp2px(5f));
                textView.setCompoundDrawables(null, null, drawable, null);
            }
        } else {
            textView.setCompoundDrawables(null, null, null, null);
        }
    }

    /**
     * 获取首字母
     */
    private String getInitial(String str) {

        if (str == null) {
            return "#";
        } else if (str.trim().length() == 0) {
            return "#";
        } else {
            char c = str.trim().substring(0, 1).charAt(0);

            if (RegexUtil.charIsLetter(c)) {
                return (c + "").toUpperCase();
            } else {
                return "#";
            }
        }
    }
}
