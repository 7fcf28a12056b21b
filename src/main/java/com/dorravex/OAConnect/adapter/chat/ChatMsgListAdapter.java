/*
 * Binds one conversation per row. Before binding, fillNameAndIcon fills a missing name and avatar
 * from the contacts cache, the room table or the public account table, writing them onto the model
 * so later binds skip the lookup. The default avatar, time, background and unread views are then
 * set from the model's fields. The list is never null: a null passed to the constructor or to
 * setList becomes an empty list.
 */
package com.dorravex.OAConnect.adapter.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.data.ChatAccountType;
import com.dorravex.OAConnect.manager.cache.ContactsCache;
import com.dorravex.OAConnect.manager.dao.ChatRoomDao;
import com.dorravex.OAConnect.manager.dao.PublicAccountDao;
import com.dorravex.OAConnect.model.ChatRoomModel;
import com.dorravex.OAConnect.model.PublicAccountModel;
import com.dorravex.OAConnect.model.contact.Contacts_Model;
import com.dorravex.OAConnect.model.chat.ChatMessageList;
import com.dorravex.OAConnect.util.DateUtil;
import com.dorravex.OAConnect.util.SmileyParser;
import com.dorravex.OAConnect.util.image.GlideUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 会话列表：头像、名称、最后一条消息、时间、未读数。A pinned conversation (msgList_top 0) gets the
 * pinned background; a muted one shows the mute icon and a dot instead of the unread count.
 */
public class ChatMsgListAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<ChatMessageList> list = new ArrayList<ChatMessageList>();

    public ChatMsgListAdapter(Context context, List<ChatMessageList> list) {
        this.inflater = LayoutInflater.from(context);
        if (list != null) {
            this.list = list;
        }
    }

    public void setList(List<ChatMessageList> list) {
        this.list = list == null ? new ArrayList<ChatMessageList>() : list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // An out-of-range position gives null instead of throwing, unlike getView, which indexes
        // the list directly.
        return position >= 0 && position < list.size() ? list.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.chat_msg_list_item, parent, false);
            holder = new ViewHolder();
            holder.headImage = (ImageView) convertView.findViewById(R.id.iv_chat_msg_list_head);
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_chat_msg_list_name);
            holder.contentText = (TextView) convertView.findViewById(R.id.tv_chat_msg_list_content);
            holder.timeText = (TextView) convertView.findViewById(R.id.tv_chat_msg_list_time);
            holder.unreadText = (TextView) convertView.findViewById(R.id.tv_chat_msg_list_unread);
            holder.unreadDot = convertView.findViewById(R.id.v_chat_msg_list_unread_dot);
            holder.muteImage = (ImageView) convertView.findViewById(R.id.iv_chat_msg_list_mute);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ChatMessageList model = list.get(position);
        fillNameAndIcon(model);
        // The account type picks the placeholder passed to GlideUtils: the group icon for group
        // chats, the public icon for public accounts and group sends, and the contact icon for
        // anything else.
        int defaultHead = R.drawable.contacts_user_default;
        if (ChatAccountType.GroupChat.toString().equals(model.getmsgList_account_type())) {
            defaultHead = R.drawable.group_default_icon;
        } else if (ChatAccountType.PublicAccount.toString().equals(model.getmsgList_account_type())
                || ChatAccountType.GroupSendChat.toString().equals(model.getmsgList_account_type())) {
            defaultHead = R.drawable.public_default_icon;
        }
        GlideUtils.loadImage(model.getmsgList_headico(), defaultHead, holder.headImage);
        holder.nameText.setText(model.getmsgList_UserName());
        holder.contentText.setText(SmileyParser.getInstance().addSmileySpans4(model.getmsgList_content(), 16));
        // A datetime of zero or less leaves the time blank instead of formatting it.
        holder.timeText.setText(model.getmsgList_datetime() > 0
                ? DateUtil.dateMsgShow(model.getmsgList_datetime(), System.currentTimeMillis()) : "");
        // 0 为置顶
        convertView.setBackgroundResource(model.getmsgList_top() == 0
                ? R.drawable.chat_msg_list_item_top_bg : R.drawable.chat_msg_list_item_bg);

        // When notice is true, alerts are on: the mute icon is hidden and the number is shown.
        // Example: notice true with 5 unread shows "5"; notice false with 5 unread shows the mute
        // icon and the dot; 0 unread hides both number and dot. Every visibility is set on every
        // bind because rows are recycled.
        boolean notice = model.getmsgList_isNotice();
        int unread = model.getmsgList_UnReadCount();
        holder.muteImage.setVisibility(notice ? View.GONE : View.VISIBLE);
        holder.unreadText.setVisibility(notice && unread > 0 ? View.VISIBLE : View.GONE);
        holder.unreadDot.setVisibility(!notice && unread > 0 ? View.VISIBLE : View.GONE);
        // Counts of 100 and above read 99+. The text is set even when the number view is hidden.
        holder.unreadText.setText(unread < 100 ? String.valueOf(unread) : "99+");
        return convertView;
    }

    /**
     * 会话行不存名称和头像时（单聊、群、公众号），从联系人、群、公众号的本地数据取。
     */
    private void fillNameAndIcon(ChatMessageList model) {
        // Any non-empty stored name is kept, along with its avatar. Only a null or empty name
        // triggers a lookup, and a lookup that finds nothing leaves both fields as they were.
        if (model.getmsgList_UserName() != null && !model.getmsgList_UserName().equals("")) {
            return;
        }
        String type = model.getmsgList_account_type();
        if (ChatAccountType.Chat.toString().equals(type)) {
            // Source "0" looks the contact up by msgList_to; any other source looks it up by
            // msgList_from.
            Contacts_Model contact = ContactsCache.getInstance().getByJid(
                    "0".equals(model.getmsgList_Source()) ? model.getmsgList_to() : model.getmsgList_from());
            if (contact != null) {
                model.setmsgList_UserName(contact.getContacts_showName());
                model.setmsgList_headico(contact.getHeadIcon());
            }
        } else if (ChatAccountType.GroupChat.toString().equals(type)) {
            // Group chats and public accounts are both keyed by msgList_publicid. A group send or
            // an unknown type gets no lookup.
            ChatRoomModel room = ChatRoomDao.getInstance().getByRoomId(model.getmsgList_publicid());
            if (room != null) {
                model.setmsgList_UserName(room.getroom_topic());
                model.setmsgList_headico(room.getroom_headico());
            }
        } else if (ChatAccountType.PublicAccount.toString().equals(type)) {
            PublicAccountModel account = PublicAccountDao.getInstance().findByAccountId(model.getmsgList_publicid());
            if (account != null) {
                model.setmsgList_UserName(account.getaccount_name());
                model.setmsgList_headico(account.getaccount_headICO());
            }
        }
    }

    /**
     * Holds the row's views so findViewById runs once per inflated row.
     */
    static class ViewHolder {
        ImageView headImage;
        TextView nameText;
        TextView contentText;
        TextView timeText;
        TextView unreadText;
        View unreadDot;
        ImageView muteImage;
    }
}
