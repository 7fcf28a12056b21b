/*
 * Group-chat message list built on the inherited getBaseView. The constructor hands over the
 * message list and room id. refreshChatRoomMember fills the inherited head icon map from the
 * room's members and redraws, and getView can replace the avatar click on each bound row.
 */
package com.dorravex.OAConnect.adapter.chat;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import com.dorravex.OAConnect.manager.dao.GroupMemberDao;
import com.dorravex.OAConnect.model.ChatRoomMemberModel;
import com.dorravex.OAConnect.model.ChatViewHolder;
import com.dorravex.OAConnect.model.chat.BaseChatMessage;

import java.util.List;
import java.util.Map;

/**
 * 群聊消息列表适配器，成员头像取自本群成员表
 */
public class GroupChatAdapter extends BaseChatAdapter {

    private String roomId;
    private GroupChatAdapterClick groupChatAdapterClick;

    /*群聊Item接口*/
    public interface GroupChatAdapterClick {
        /*点击头像的动作*/
        void UserInfoClick(String jid);
    }

    public GroupChatAdapter(Context context, List<BaseChatMessage> list, Handler mHandler, String roomId, Map<String, String> headIconMap) {
        super(context, mHandler, BaseChatEnumType.groupchat, headIconMap);
        // The caller's list is stored as the inherited list, so changes the caller makes to it
        // appear after the next redraw.
        this.list = list;
        this.roomId = roomId;
    }

    public void setGroupChatAdapterClick(GroupChatAdapterClick click) {
        this.groupChatAdapterClick = click;
    }

    /**
     * 刷新成员名称和头像：按本群成员重建头像表后重绘
     */
    public void refreshChatRoomMember() {
        List<ChatRoomMemberModel> members = GroupMemberDao.getInstance().listByRoomSorted(roomId);
        if (members != null) {
            for (ChatRoomMemberModel model : members) {
                // Entries are keyed by member JID and overwritten on each refresh. Nothing is
                // cleared first, so JIDs absent from this member list keep their earlier icons. A
                // null member list still triggers the redraw.
                headIconMap.put(model.getmember_JID(), model.getmember_headico());
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final BaseChatMessage chatMsg = list.get(position);
        convertView = getBaseView(convertView, chatMsg, getItemViewType(position), position);
        // Avatars of received messages go to the registered click instead of the row's default.
        if (groupChatAdapterClick != null && convertView != null && "1".equals(chatMsg.getmsg_source())
                && convertView.getTag() instanceof ChatViewHolder) {
            ChatViewHolder holder = (ChatViewHolder) convertView.getTag();
            if (holder.avatar != null) {
                // A new listener is set on every bind, replacing the one from the row's earlier
                // use, so a recycled avatar reports the sender of the row now shown.
                holder.avatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        groupChatAdapterClick.UserInfoClick(chatMsg.getmsg_from());
                    }
                });
            }
        }
        return convertView;
    }
}
