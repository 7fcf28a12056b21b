/*
 * Binds a list of group members, each a map with "user_name", "user_jid" and "user_ico", to rows
 * that show the name, the jid and an avatar. Up to two extra slots follow the member rows, one
 * showing the add-user icon and one the delete-user icon, when those are switched on. getCount
 * adds the extra slots, and getView tells member rows from extra slots by comparing the position
 * with the size of items. Tapping a member's avatar passes that member's jid to the
 * UserClickListener registered through setListener, if any.
 */
package com.dorravex.OAConnect.adapter.chatroom;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.util.Utils;
import com.dorravex.OAConnect.util.image.GlideUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Positions 0 to items.size()-1 are members. Any higher position is an add or delete slot and has
 * no backing map.
 */
public class ChatGroupMsgAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<Map<String, String>> items;
    private Context context;

    private boolean showDeleteUser = false;
    private int deleteUserIcon;
    private boolean showAddUser = false;
    private int addUserIcon;

    String fromJid;
    String roomId;
    String createGroupJid;

    UserClickListener listener;
    /**
     * One holder field is shared by every getView call and is overwritten on each bind, so it only
     * refers to the row being bound at that moment.
     */
    ChatGroupViewHolder holder;

    public ChatGroupMsgAdapter(Context ctx, List<Map<String, String>> listdata,
            String fromJID, String RoomID) {
        inflater = LayoutInflater.from(ctx);
        items = listdata;
        context = ctx;
        fromJid = fromJID;
        roomId = RoomID;

    }

    public ChatGroupMsgAdapter(Context ctx, List<Map<String, String>> listdata,
            String fromJID, String CreateGroupJID, String RoomID) {
        inflater = LayoutInflater.from(ctx);
        items = listdata;
        context = ctx;
        fromJid = fromJID;
        roomId = RoomID;
        createGroupJid = CreateGroupJID;

    }

    /**
     * Builds a new list in two passes: first every entry whose "user_jid" equals CreateJID, then
     * every other entry with a non-empty jid. Null entries are dropped. For example, [B, A, C]
     * with creator A gives [A, B, C]. Each entry is cast to HashMap, and the first pass calls
     * equals on its jid, so entries must be HashMaps with a non-null "user_jid".
     */
    private List<Map<String, String>> sortByCreator(
            List<Map<String, String>> listdata, String CreateJID) {
        List<Map<String, String>> sort_list = new ArrayList<Map<String, String>>();
        int i;
        for (i = 0; i < listdata.size(); i++) {
            HashMap<String, String> user = (HashMap<String, String>) listdata
                    .get(i);
            if (user != null && user.get("user_jid").equals(CreateJID)) {
                sort_list.add(user);
            }
        }
        for (i = 0; i < listdata.size(); i++) {
            HashMap<String, String> user = (HashMap<String, String>) listdata
                    .get(i);
            if (user != null
                    && !TextUtils.isEmpty(user.get("user_jid"))
                    && !user.get("user_jid").equals(CreateJID)) {
                sort_list.add(user);
            }
        }
        return sort_list;
    }

    public List<Map<String, String>> getItems() {
        return items;
    }

    public void setListener(UserClickListener iUserView) {
        this.listener = iUserView;
    }

    public void setShowAddUser(boolean isShowAddUser, int AddUser_ICO) {
        this.showAddUser = isShowAddUser;
        this.addUserIcon = AddUser_ICO;
        notifyDataSetChanged();
    }

    public void setShowDeleteUser(boolean isShowDeleteUser, int DeleteUser_ICO) {
        this.showDeleteUser = isShowDeleteUser;
        this.deleteUserIcon = DeleteUser_ICO;
        notifyDataSetChanged();
    }

    /**
     * Counts one row per member plus one for each enabled extra slot. For example, 5 members with
     * both add and delete shown gives 7.
     */
    @Override
    public int getCount() {
        /**加号和减号*/
        int size = items.size();
        if (showDeleteUser)
            size++;
        if (showAddUser)
            size++;
        return size;
    }

    /**
     * Only member positions are backed by items. An extra-slot position would be past the end of
     * the list.
     */
    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public List<Map<String, String>> getData() {
        return items;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        try {
            // Member row. The map values are read before the view is built, and a missing key
            // yields null, which the checks below skip.
            if (items != null && items.size() > position) {

                String user_name = items.get(position).get("user_name");
                final String user_jid = items.get(position).get("user_jid");
                String user_ico = items.get(position).get("user_ico");

                // A recycled view already carries its holder as its tag, so only a new view needs
                // inflating and its child views looking up.
                if (convertView == null) {
                    holder = new ChatGroupViewHolder();
                    convertView = inflater.inflate(
                            R.layout.chat_group_msg_send_item, null);
                    holder.nameText = (TextView) convertView
                            .findViewById(R.id.username_textView);
                    holder.jidText = (TextView) convertView
                            .findViewById(R.id.userjid_textView);
                    holder.avatar = (ImageView) convertView
                            .findViewById(R.id.userico_imageView);
                    convertView.setTag(holder);
                } else {
                    holder = (ChatGroupViewHolder) convertView.getTag();
                }

                // The holder can be null when the recycled view came from an extra slot, because
                // those views are never tagged. Each setter is therefore guarded.
                if (holder != null && user_name != null)
                    holder.nameText.setText(user_name);
                if (holder != null && user_jid != null)
                    holder.jidText.setText(user_jid);

                if (holder != null && holder.avatar != null) {
                    loadAvatar(user_ico, holder.avatar, user_jid);
                }
            } else {
                // Extra slot: a fresh view is always inflated and only its avatar is looked up.
                // The view is not tagged, so it is not reused as a member row.
                holder = new ChatGroupViewHolder();
                convertView = inflater.inflate(
                        R.layout.chat_group_msg_send_item, null);
                holder.avatar = (ImageView) convertView
                        .findViewById(R.id.userico_imageView);
                // The add slot is compared with position items.size() and the delete slot with
                // items.size()+1. For example, with 4 members the add icon goes at position 4 and
                // the delete icon at position 5.
                if (position == items.size() && showAddUser) {
                    holder.avatar.setImageResource(addUserIcon);
                } else if (position == items.size() + 1 && showDeleteUser) {
                    holder.avatar.setImageResource(deleteUserIcon);
                }
            }

        } catch (Exception ext) {
            // Any exception during binding is only printed, and whatever convertView holds at that
            // point is still returned to the list.
            ext.printStackTrace();
        }
        return convertView;
    }

    /**
     * Loads the avatar at 50dp square, falling back to the default contact drawable. It then
     * replaces the avatar's click listener on every bind, so a recycled view reports the jid of
     * the row it now shows.
     */
    private void loadAvatar(String imgUrl, ImageView avatar,
            final String user_jid) {
        // An empty or missing URL is passed as the literal "null"; avatars load at 50dp square.
        GlideUtils.loadImage(TextUtils.isEmpty(imgUrl) ? "null" : imgUrl,
                R.drawable.contacts_user_default,
                Utils.dip2px(context, 50f),
                Utils.dip2px(context, 50f), avatar);
        avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read when the tap happens rather than at bind time, so setting
                // it later still takes effect, and with none set a tap does nothing.
                if (listener != null)
                    listener.onUserClick(user_jid);
            }
        });
    }

    /**
     * Caches the child views of one row so they are looked up only when the row is first inflated.
     */
    private class ChatGroupViewHolder {
        TextView nameText;
        TextView jidText;
        ImageView avatar;
    }

    public interface UserClickListener {
        void onUserClick(String jid);
    }

}
