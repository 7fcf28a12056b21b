/*
 * Backs an AdapterView of chat-room members, where each row is a map with "user_name", "user_jid"
 * and "user_ico" keys, and can add one trailing add-user cell. getView fills a per-view holder
 * with the name, JID and avatar. It shows the delete badge only when delete mode is on and the
 * row's JID differs from the local user's, and it wires that badge to deleteUser. deleteUser
 * either passes the JID to a DeleteClickListener and leaves the list alone, or removes the row
 * itself. Avatar taps go to a UserClickListener, and the mode setters call notifyDataSetChanged so
 * rows redraw with the new flags.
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
import com.dorravex.OAConnect.util.MyLogUtil;
import com.dorravex.OAConnect.util.Utils;
import com.dorravex.OAConnect.util.image.GlideUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unused")
public class ChatGroupAdapter extends BaseAdapter {

    /**
     * The caller's list, held by reference; deleteUser removes rows from this same list when no
     * delete listener is set.
     */
    private List<Map<String, String>> users;
    private Context context;
    private LayoutInflater inflater;

    /**
     * When true, member rows whose JID differs from fromJid show the delete badge; the local
     * user's row hides it either way.
     */
    private boolean showDelete;
    DeleteClickListener deleteListener;
    UserClickListener userClickListener;
    /**
     * Adds one extra position past the end of users, which getView renders with addUserIcon.
     */
    private boolean showAddUser;
    private int addUserIcon;

    private boolean showDeleteUser;
    private int deleteUserIcon;

    /**
     * One slot per row in the initial list, sized once in the constructor; its length stays the
     * same when rows are removed.
     */
    ChatGroupViewHolder[] holders;
    /**
     * fromJid is the local user's JID and is compared against each row to hide that row's delete
     * badge.
     */
    String fromJid, roomId;
    /**
     * A field rather than a local, so it holds the holder bound by the most recent getView call.
     */
    ChatGroupViewHolder currentHolder;

    /**
     * listdata must be non-null, because its size fixes the length of the holders array here.
     */
    public ChatGroupAdapter(Context ctx, List<Map<String, String>> listdata,
                            String fromJID, String RoomID) {
        inflater = LayoutInflater.from(ctx);
        this.users = listdata;
        context = ctx;
        fromJid = fromJID;
        roomId = RoomID;
        holders = new ChatGroupViewHolder[listdata.size()];
    }

    /**
     * Builds a new list with the rows whose "user_jid" equals CreateJID first, then every other
     * row with a non-empty JID, skipping null entries; e.g. JIDs [b, a, c] with CreateJID "a" give
     * [a, b, c]. Each element is cast to HashMap.
     */
    private List<Map<String, String>> sortUsers(List<Map<String, String>> listdata, String CreateJID) {
        List<Map<String, String>> sort_list = new ArrayList<>();
        for (int i = 0; i < listdata.size(); i++) {
            HashMap<String, String> user = (HashMap<String, String>) listdata.get(i);
            if (user != null) {
                if (user.get("user_jid").equals(CreateJID)) {
                    sort_list.add(user);
                }
            }
        }
        // The second pass appends the remaining members in their original order, leaving out rows
        // with an empty or missing JID.
        for (int i = 0; i < listdata.size(); i++) {
            HashMap<String, String> user = (HashMap<String, String>) listdata.get(i);
            if (user != null) {
                if (!TextUtils.isEmpty(user.get("user_jid")))
                    if (!user.get("user_jid").equals(CreateJID)) {
                        sort_list.add(user);
                    }
            }
        }
        return sort_list;
    }

    public void setDeleteListener(DeleteClickListener iDUView) {
        deleteListener = iDUView;
    }
    public void setUserClickListener(UserClickListener iUserView) {
        userClickListener = iUserView;
    }

    /**
     * Toggles delete mode and redraws so each visible row re-evaluates its badge visibility.
     */
    public void setShowDelete(boolean isShowDelete) {
        showDelete = isShowDelete;
        notifyDataSetChanged();
    }

    /**
     * Stores the flag and icon together and redraws, because getCount and the extra cell's icon
     * both depend on them.
     */
    public void setShowAddUser(boolean isShowAddUser, int AddUser_ICO) {
        showAddUser = isShowAddUser;
        addUserIcon = AddUser_ICO;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Add-user mode reserves one position past the list; e.g. 3 users give a count of 4, and
        // position 3 becomes the add-user cell in getView.
        return showAddUser ? users.size() + 1 : users.size();
    }

    @Override
    public Object getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public List<Map<String, String>> getUsers() {
        return this.users;
    }

    /**
     * Returns the location it was given, whatever happens; an out-of-range location throws inside
     * the try and is only printed. Rows whose name is "adduser" are not deleted.
     */
    public int deleteUser(int location) {
        try {

            String s = users.get(location).get("user_name");
            String user_jid = users.get(location).get("user_jid");
            if (!users.get(location).get("user_name").equals("adduser")) {

                MyLogUtil.i("chatRoomListAdapter:1");
                // With a listener set, only the JID is reported and the list is left unchanged, so
                // the listener's owner must update the data; without one, the row and its holder
                // slot are dropped here.
                if (deleteListener != null) {
                    deleteListener.onDeleteUser(user_jid);

                    MyLogUtil.i("chatRoomListAdapter:2");
                } else {
                    users.remove(location);
                    holders[location] = null;
                }
                notifyDataSetChanged();
            }
        } catch (Exception ext) {
            ext.printStackTrace();
        }
        return location;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A final copy of the position so the anonymous delete listener below can capture it.
        final int iposition = position;
        try {
            // Positions inside the list bind a member; any position past the end, which is the
            // add-user cell when showAddUser is set, falls through to the else branch.
            if (null != users && iposition < users.size()) {
                String user_name = users.get(position).get("user_name");
                final String user_jid = users.get(position).get("user_jid");
                String user_ico = users.get(position).get("user_ico");
                // A new view gets a fresh holder with cleared texts, and the holder is stored as
                // the tag so a recycled view can get it back.
                if (convertView == null) {
                    currentHolder = new ChatGroupViewHolder();
                    convertView = inflater.inflate(com.dorravex.OAConnect.R.layout.chat_group_msg_send_item, null);
                    currentHolder.deleteView = (ImageView) convertView.findViewById(com.dorravex.OAConnect.R.id.delete_imageView);
                    currentHolder.usernameView = (TextView) convertView.findViewById(com.dorravex.OAConnect.R.id.username_textView);
                    currentHolder.jidView = (TextView) convertView.findViewById(com.dorravex.OAConnect.R.id.userjid_textView);
                    currentHolder.iconView = (ImageView) convertView.findViewById(com.dorravex.OAConnect.R.id.userico_imageView);
                    currentHolder.usernameView.setText("");
                    currentHolder.jidView.setText("");
                    currentHolder.position = iposition;

                    convertView.setTag(currentHolder);
                } else {
                    currentHolder = (ChatGroupViewHolder) convertView.getTag();
                }
                // The add-user row shows the configured icon as both background and image, and
                // member text and avatar loading are skipped.
                if (null != user_name && showAddUser && user_name.equals("adduser")) {//增加聊天室用户
                    currentHolder.iconView.setBackgroundResource(addUserIcon);
                    currentHolder.iconView.setImageResource(addUserIcon);
                } else if (showDeleteUser && user_name.equals("deleteuser")) {
                    currentHolder.iconView.setBackgroundResource(deleteUserIcon);
                    currentHolder.iconView.setImageResource(deleteUserIcon);
                } else {
                    if (currentHolder != null && null != user_name) {
                        currentHolder.usernameView.setText(user_name);
                    }
                    if (currentHolder != null && null != user_jid) {
                        currentHolder.jidView.setText(user_jid);
                    }
                    // A row holding the local user's JID always hides the badge, so the user
                    // cannot delete themselves from the room.
                    if (currentHolder != null && !user_jid.equals(fromJid)) {
                        currentHolder.deleteView.setVisibility((showDelete ? View.VISIBLE : View.GONE));
                    } else {
                        if (currentHolder != null)
                            currentHolder.deleteView.setVisibility(View.GONE);
                    }
                    if (currentHolder != null && currentHolder.iconView != null) {
                        loadAvatar(user_ico, currentHolder.iconView, user_jid);
                    }
                }

                // The listener is rebound on every call, so a recycled view deletes the position
                // it now shows rather than the one it was first inflated for.
                if (currentHolder != null && currentHolder.deleteView != null) {
                    currentHolder.deleteView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            deleteUser(iposition);
                        }
                    });
                }
                try {
                    if (holders != null && holders.length > iposition && currentHolder != null) {
                        if (holders != null && holders[iposition] != null) {
                            holders[iposition] = currentHolder;
                        }
                    }
                } catch (Exception ext) {
                    ext.printStackTrace();
                }
            } else {
                // The cell past the list end is always inflated fresh, ignoring convertView, and
                // shows only the add-user icon with empty texts.
                currentHolder = new ChatGroupViewHolder();
                convertView = inflater.inflate(com.dorravex.OAConnect.R.layout.chat_group_msg_send_item, null);
                currentHolder.deleteView = (ImageView) convertView.findViewById(com.dorravex.OAConnect.R.id.delete_imageView);
                currentHolder.usernameView = (TextView) convertView.findViewById(com.dorravex.OAConnect.R.id.username_textView);
                currentHolder.jidView = (TextView) convertView.findViewById(com.dorravex.OAConnect.R.id.userjid_textView);
                currentHolder.iconView = (ImageView) convertView.findViewById(com.dorravex.OAConnect.R.id.userico_imageView);
                currentHolder.usernameView.setText("");
                currentHolder.jidView.setText("");
                currentHolder.position = iposition;

                currentHolder.iconView.setImageResource(addUserIcon);

                try {
                    if (holders != null && holders.length > iposition && holders[iposition] != null) {
                        if (currentHolder != null) {
                            holders[iposition] = currentHolder;
                        }
                    }
                } catch (Exception ext) {
                    ext.printStackTrace();
                }

            }
        } catch (Exception ext) {
            ext.printStackTrace();
        }
        return convertView;
    }


    /**
     * Loads the image into a 50dp square converted to pixels, with the default contact drawable as
     * placeholder; an empty URL is first replaced by the literal string "null". It also binds the
     * avatar tap to report this row's JID.
     */
    private void loadAvatar(String imgUrl, ImageView RIV, final String user_jid) {
        GlideUtils.loadImage(imgUrl.equals("") ? "null" : imgUrl, com.dorravex.OAConnect.R.drawable.contacts_user_default, Utils.dip2px(context, 50), Utils.dip2px(context, 50), RIV);
        RIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (userClickListener != null){
                    userClickListener.onAvatarClick(user_jid);
                }
            }
        });
    }

    /**
     * position is written only when the holder is created, so it keeps that first position after
     * the view is recycled.
     */
    private class ChatGroupViewHolder {
        ImageView deleteView;
        TextView usernameView;
        TextView jidView;
        ImageView iconView;
        int position;
    }

    /**
     * onDeleteUser receives the JID of the row whose delete badge was tapped.
     */
    public interface DeleteClickListener {
        void onDeleteUser(String msg);
    }
    public interface UserClickListener {
        void onAvatarClick(String userJid);
    }
}
