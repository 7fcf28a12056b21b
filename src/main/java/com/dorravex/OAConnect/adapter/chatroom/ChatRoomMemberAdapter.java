/*
 * Lists chat-room members for selection, giving each row a name, an avatar and a checkbox, and
 * shows an alphabetical section letter above the first row of each initial. Checked state is read
 * from a JID-keyed map that the caller owns. A checkbox tap never writes that map; it reports the
 * toggled value to a CheckBoxClickListener, which has to update the map and refresh the adapter.
 * setMembers must run before the list is shown, because getCount reads members without a null
 * check.
 */
package com.dorravex.OAConnect.adapter.chatroom;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.model.ChatRoomMemberModel;
import com.dorravex.OAConnect.util.RegexUtil;
import com.dorravex.OAConnect.util.StringUtil;
import com.dorravex.OAConnect.util.Utils;
import com.dorravex.OAConnect.util.image.GlideUtils;

import java.util.List;
import java.util.Map;

public class ChatRoomMemberAdapter extends BaseAdapter {
    private Context context;
    private List<ChatRoomMemberModel> members;
    private LayoutInflater inflater;
    /**
     * Keyed by member JID; a missing key counts as unchecked.
     */
    private Map<String, Boolean> checkedMap;
    private CheckBoxClickListener checkListener;

    public ChatRoomMemberAdapter(Context mContext) {
        this.context = mContext;
        inflater = LayoutInflater.from(mContext);
    }

    public void setMembers(List<ChatRoomMemberModel> memberModelList) {
        this.members = memberModelList;
        notifyDataSetChanged();
    }

    /**
     * Does not notify, so the caller refreshes after swapping or changing the map.
     */
    public void setCheckedMap(Map<String, Boolean> checkboxCheckedMap) {
        this.checkedMap = checkboxCheckedMap;
    }

    @Override
    public int getCount() {
        return members.size();
    }

    @Override
    public Object getItem(int position) {
        return members.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the member's own id instead of the position, so each item id follows its member.
        return members.get(position).getmember_id();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MemberViewHolder viewHolder = null;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.delete_group_member_item,
                    null);
            viewHolder = new MemberViewHolder();
            viewHolder.letterView = convertView
                    .findViewById(R.id.tv_split_delete);
            viewHolder.iconView = convertView.findViewById(R.id.room_member_icon);
            viewHolder.nameView = convertView.findViewById(R.id.room_member_name);
            viewHolder.checkBox = convertView.findViewById(R.id.room_member_checkbox);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (MemberViewHolder) convertView.getTag();
        }

        // A row shows its letter only when its initial differs from the previous row's; e.g. if
        // the converted names begin "zhang" and "zhao", both give "Z" and the second row hides its
        // header.
        String currentStr = initialOf(StringUtil.getPinYin(members.get(position).getmember_name()));

        String previewStr;
        if ((position - 1) >= 0) {
            previewStr = initialOf(StringUtil.getPinYin(members.get(position - 1).getmember_name()));
        } else {
            // initialOf only ever returns "#" or one uppercase letter, so this " " never matches
            // and the first row always shows its header.
            previewStr = " ";
        }
        if (!previewStr.equals(currentStr)) {
            viewHolder.letterView.setVisibility(View.VISIBLE);
            viewHolder.letterView.setText(currentStr);
        } else {
            viewHolder.letterView.setVisibility(View.GONE);
        }

        viewHolder.nameView.setText(members.get(position).getmember_name());
        String headIcon = members.get(position).getmember_headico();
        // With no head icon the default drawable is set directly instead of being loaded.
        if (!TextUtils.isEmpty(headIcon)) {
            GlideUtils.loadImage(headIcon, R.drawable.contacts_user_default, Utils.dip2px(context, 60),
                    Utils.dip2px(context, 60), viewHolder.iconView);
        } else {
            viewHolder.iconView.setImageResource(R.drawable.contacts_user_default);
        }
        // The checkbox tag holds the current position, so the shared listener reads the row this
        // recycled view now shows.
        viewHolder.checkBox.setTag(position);

        // Checked state is set on every bind because a recycled checkbox keeps whatever its last
        // row had.
        if (checkedMap != null && checkedMap.containsKey(members.get(position).getmember_JID())) {
            boolean isChecked = checkedMap.get(members.get(position).getmember_JID());
            if (isChecked) {
                viewHolder.checkBox.setChecked(true);
            } else {
                viewHolder.checkBox.setChecked(false);
            }
        } else {
            viewHolder.checkBox.setChecked(false);
        }
        viewHolder.checkBox
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View buttonView) {
                        // The reported value is the opposite of the map entry, or true when the
                        // JID has no entry; checkListener is called without a null check, so
                        // setCheckListener must be called first.
                        int tag_position = (int) buttonView.getTag();

                        if (checkedMap != null && checkedMap.containsKey(members.get(tag_position).getmember_JID())) {
                            boolean isChecked = checkedMap.get(members.get(tag_position).getmember_JID());
                            checkListener.onCheckChanged(tag_position, members.get(tag_position).getmember_name(), !isChecked);
                        } else {
                            checkListener.onCheckChanged(tag_position, members.get(tag_position).getmember_name(), true);
                        }

                    }
                });
        return convertView;
    }

    public void setCheckListener(CheckBoxClickListener chBoxClickListener) {
        checkListener = chBoxClickListener;
    }

    /**
     * Maps a string to its uppercased first non-blank character when that character is a letter,
     * otherwise to "#"; e.g. "  li" gives "L", "3d" gives "#", and null or blank gives "#".
     */
    private String initialOf(String str) {
        String s;

        if (str == null) {
            s = "#";
        } else if (str.trim().length() == 0) {
            s = "#";
        } else {
            final char c = str.trim().substring(0, 1).charAt(0);

            if (RegexUtil.charIsLetter(c)) {
                s = ("" + c).toUpperCase();
            } else {
                s = "#";
            }

        }
        return s;
    }

    public class MemberViewHolder {
        public TextView letterView;
        public ImageView iconView;
        public TextView nameView;
        public CheckBox checkBox;
    }

    public interface CheckBoxClickListener {
        void onCheckChanged(int position, String userName, boolean result);
    }
}
