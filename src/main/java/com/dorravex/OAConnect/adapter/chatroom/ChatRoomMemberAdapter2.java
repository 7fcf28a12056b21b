/*
 * Lists chat-room members by name with a 60dp avatar, taken from a list of ChatRoomMemberModel
 * that is supplied at construction or replaced through setMembers. Row ids come from each member's
 * id rather than the position.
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
import com.dorravex.OAConnect.model.ChatRoomMemberModel;
import com.dorravex.OAConnect.util.Utils;
import com.dorravex.OAConnect.util.image.GlideUtils;

import java.util.List;

public class ChatRoomMemberAdapter2 extends BaseAdapter {
    LayoutInflater inflater;
    List<ChatRoomMemberModel> members;
    Context context;

    public ChatRoomMemberAdapter2(Context mContext, List<ChatRoomMemberModel> memberModelList) {
        this.context = mContext;
        this.members = memberModelList;
        this.inflater = LayoutInflater.from(mContext);
    }

    /**
     * Swaps the list reference and redraws. The adapter keeps no copy, so later changes to the
     * list show only after another refresh.
     */
    public void setMembers(List<ChatRoomMemberModel> memberModelList) {
        members = memberModelList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return members.size();
    }

    @Override
    public Object getItem(int i) {
        return members.get(i);
    }

    @Override
    public long getItemId(final int i) {
        // The id is the member's own id, so it stays with the member if the list order changes.
        return members.get(i).getmember_id();
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        MemberViewHolder viewHolder;
        if (view == null) {
            view = inflater.inflate(R.layout.chat_room_member_list_item, null);
            viewHolder = new MemberViewHolder();
            viewHolder.icon = (ImageView) view.findViewById(R.id.chat_room_member_icon);
            viewHolder.nameText = (TextView) view.findViewById(R.id.chat_room_member_name);
            view.setTag(viewHolder);
        } else {
            viewHolder = (MemberViewHolder) view.getTag();
        }
        viewHolder.nameText.setText(members.get(i).getmember_name());

        // The default picture is set before any load starts, so a recycled row does not briefly
        // show the previous member's avatar.
        viewHolder.icon.setImageResource(R.drawable.contacts_user_default);

        String headIcon = members.get(i).getmember_headico();
        if (!TextUtils.isEmpty(headIcon)) {
            GlideUtils.loadImage(headIcon,R.drawable.contacts_user_default,Utils.dip2px(context,60f),Utils.dip2px(context,60f),viewHolder.icon);
         } else {
            viewHolder.icon.setImageResource(R.drawable.contacts_user_default);
        }
        return view;
    }

    class MemberViewHolder {
        public ImageView icon;
        public TextView nameText;
    }
}
