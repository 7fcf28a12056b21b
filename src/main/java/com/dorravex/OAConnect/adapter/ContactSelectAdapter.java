/*
 * Backs a pick list that shows either contacts or chat rooms, each row with a checkbox, a name, an
 * avatar and a letter header shown where the initial changes from the row above. setData chooses
 * the lists, the mode and whether search results are shown, and must run before display. The
 * checked state is not kept here: bindView reads it from maps in AppKeys keyed by row position,
 * picking one map per mode and per search flag, so those maps and this adapter's positions must
 * stay in step.
 */
package com.dorravex.OAConnect.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.data.config.AppKeys;
import com.dorravex.OAConnect.model.ChatRoomModel;
import com.dorravex.OAConnect.model.contact.Contacts_Model;
import com.dorravex.OAConnect.util.RegexUtil;
import com.dorravex.OAConnect.util.Utils;
import com.dorravex.OAConnect.util.image.GlideUtils;

import java.util.List;

public class ContactSelectAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<Contacts_Model> friends;
    private List<ChatRoomModel> rooms;
    /**
     * getCount returns 0 for any value other than 0 or 1, while bindView treats every non-zero
     * value as rooms.
     */
    private int mode = 0;// 0--联系人,1--聊天室
    /**
     * When true, selection is read from featureMapD for contacts or featureMapE for rooms instead
     * of featureMapA and featureMapC.
     */
    private boolean showSearch;

    public ContactSelectAdapter(Context context) {
        this.context = context;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Both lists are kept by reference; only the one matching type is read, but that one must be
     * non-null.
     */
    public void setData(List<Contacts_Model> listFriend, List<ChatRoomModel> listRoom, int type, boolean isShowSearchData) {
        this.friends = listFriend;
        this.rooms = listRoom;
        this.mode = type;
        this.showSearch = isShowSearchData;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        int count = 0;
        switch (mode) {
            case 0:
                count = friends.size();
                break;
            case 1:
                count = rooms.size();
                break;
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SelectHolder holder;
        // The holder is created once per inflated row and kept as its tag so recycled rows reuse
        // the looked-up views.
        if (convertView == null) {
            holder = new SelectHolder();
            convertView = inflater.inflate(R.layout.shift_send_list_item, null);
            holder.letterView = (TextView) convertView.findViewById(R.id.txtShowAlpha);
            holder.avatarView = (ImageView) convertView.findViewById(R.id.imvHeaderPortrait);
            holder.nameView = (TextView) convertView.findViewById(R.id.txtName);
            holder.deptView = (TextView) convertView.findViewById(R.id.txtDepartment);
            holder.checkView = (CheckBox) convertView.findViewById(R.id.cbEditSelected);
            convertView.setTag(holder);
        } else {
            holder = (SelectHolder) convertView.getTag();
        }
        bindView(holder, position);
        return convertView;
    }

    class SelectHolder {
        TextView letterView;
        ImageView avatarView;
        TextView nameView;
        TextView deptView;
        CheckBox checkView;
    }

    /**
     * Fills the holder for one position from whichever list the mode selects.
     */
    private void bindView(SelectHolder holder, int position) {
        if (mode == 0) {
            // --- show friends data ---
            Contacts_Model contactModel = friends.get(position);
            // The checkbox carries its row position as tag, the same key the selection maps use.
            holder.checkView.setTag(position);
            Boolean isSelected;
            if (showSearch) {
                isSelected = AppKeys.featureMapD.get(position);
            } else {
                isSelected = AppKeys.featureMapA.get(position);
            }
            // No entry for a position means unchecked; the explicit false also clears a checked
            // state left on a recycled row.
            if (isSelected != null) {
                holder.checkView.setChecked(isSelected);
            } else {
                holder.checkView.setChecked(false);
            }
            holder.nameView.setText(contactModel.getContacts_showName());
            String previewStr;// 上面联系人的title
            String currentStr = firstLetter(friends.get(position).getFullSpell());// 当前联系人的title
            // Row 0 compares against a single space, which firstLetter never returns, so it always
            // shows its header; spellings "an", "bo", "bai" give A, B, then none.
            if (position - 1 >= 0) {
                previewStr = firstLetter(friends.get(position - 1).getFullSpell());// 前面联系人的title
            } else {
                previewStr = " ";
            }
            if (!previewStr.equals(currentStr)) {
                holder.letterView.setVisibility(View.VISIBLE);
                holder.letterView.setText(currentStr);
            } else {
                holder.letterView.setVisibility(View.GONE);
            }
            // The icon URL goes straight to GlideUtils with the default contact drawable as
            // placeholder, at a 40 dp square.
            GlideUtils.loadImage(contactModel.getHeadIcon(),R.drawable.contacts_user_default,Utils.dip2px(context,40),Utils.dip2px(context,40),holder.avatarView);
        } else {
            // --- show chat room data ---
            ChatRoomModel roomModel = rooms.get(position);
            holder.checkView.setTag(position);
            Boolean isSelected;
            if (showSearch) {
                isSelected = AppKeys.featureMapE.get(position);
            } else {
                isSelected = AppKeys.featureMapC.get(position);
            }
            if (isSelected != null) {
                holder.checkView.setChecked(isSelected);
            } else {
                holder.checkView.setChecked(false);
            }
            // Rooms use the topic as name and their pinyin spelling for the headers, following the
            // same rule as contacts.
            holder.nameView.setText(roomModel.getroom_topic());
            String previewStr;// 上面聊天室的title
            String currentStr = firstLetter(rooms.get(position).getroom_pingyin());// 当前聊天室的title
            if (position - 1 >= 0) {
                previewStr = firstLetter(rooms.get(position - 1).room_pingyin);// 前面聊天室的title
            } else {
                previewStr = " ";
            }
            if (!previewStr.equals(currentStr)) {
                holder.letterView.setVisibility(View.VISIBLE);
                holder.letterView.setText(currentStr);
            } else {
                holder.letterView.setVisibility(View.GONE);
            }
            // Room avatars fall back to the chat room drawable instead of the contact one.
            GlideUtils.loadImage(roomModel.getroom_headico(),R.drawable.chatroom_ico,Utils.dip2px(context,40),Utils.dip2px(context,40),holder.avatarView);
        }
    }

    /**
     * Upper-cases the first non-blank character when RegexUtil accepts it as a letter, otherwise
     * "#"; null or blank text also gives "#", so " zhou" gives "Z".
     */
    private String firstLetter(String text) {
        String firstLetter;
        if (text == null) {
            firstLetter = "#";
        } else if (text.trim().length() == 0) {
            firstLetter = "#";
        } else {
            char firstChar = text.trim().substring(0, 1).charAt(0);

            firstLetter = RegexUtil.charIsLetter(firstChar) ? ("" + firstChar).toUpperCase() : "#";
        }
        return firstLetter;
    }
}
