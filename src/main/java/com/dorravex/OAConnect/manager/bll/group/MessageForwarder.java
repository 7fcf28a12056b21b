/*
 * Forwards an existing message into a group room. It copies the message's fields from whichever
 * local store holds it, builds a new group packet, saves a group record and then sends. forward
 * chooses the source store from oldMsgType and passes the copied fields to
 * MessageFactory.createGroupMessage. It stores the record through saveMessage under the new id,
 * and only then calls NxinMessageUtil.sendMessage. As a result the stored record exists whether or
 * not the send succeeds.
 */
package com.dorravex.OAConnect.manager.bll.group;

import android.content.Context;

import com.dorravex.OAConnect.im.message.nxin.NxinChatMessageTypeEnum;
import com.dorravex.OAConnect.im.message.nxin.NxinGroupMessagePacket;
import com.dorravex.OAConnect.im.message.nxin.NxinMessageUtil;
import com.dorravex.OAConnect.manager.dao.ChatMessageTable;
import com.dorravex.OAConnect.manager.dao.GroupChatMessageDao;
import com.dorravex.OAConnect.manager.dao.PublicAccountMessageDao;
import com.dorravex.OAConnect.model.chat.BaseChatMessage;
import com.dorravex.OAConnect.model.chat.ChatRoomMessage;

/**
 * 消息转发
 */
public class MessageForwarder {
    private Context context;

    public MessageForwarder(Context context) {
        this.context = context;
    }

    public static MessageForwarder create(Context context) {
        return new MessageForwarder(context);
    }

    // 转发消息
    public void forward(String forwardFromJId, String forwardToJId, String forwardToRoomId, String newMsgId, String oldMsgId, String oldMsgType) throws Exception {
        // Fallbacks used when the public-account lookup finds nothing; an empty text message is
        // then forwarded.
        String forwardContent = "";
        NxinChatMessageTypeEnum forwardType = NxinChatMessageTypeEnum.text;
        String forwardUrl = "";
        String forwardProperty = "";
        String forwardPath = "";
        String forwardSize = "";

        // oldMsgType must be non-null and is trimmed before comparison. "entitySingle" reads from
        // ChatMessageTable and "entityGroup" from GroupChatMessageDao. Any other value falls
        // through to the public-account store.
        if (oldMsgType.trim().equals("entitySingle")) {//单人聊天
            BaseChatMessage chatMessage = ChatMessageTable.getInstance().getByMsgId(oldMsgId);
            forwardContent = chatMessage.getmsg_content();
            forwardUrl = chatMessage.getmsg_url();
            forwardProperty = chatMessage.getmsg_property();
            forwardPath = chatMessage.getmsg_path();
            forwardType = chatMessage.getmsg_msgtype();
            forwardSize = chatMessage.getmsg_size();
        } else if (oldMsgType.trim().equals("entityGroup")) {//群聊
            BaseChatMessage groupChatMsg = GroupChatMessageDao.getInstance().getByMsgId(oldMsgId);
            forwardContent = groupChatMsg.getmsg_content();
            forwardUrl = groupChatMsg.getmsg_url();
            forwardProperty = groupChatMsg.getmsg_property();
            forwardPath = groupChatMsg.getmsg_path();
            forwardType = groupChatMsg.getmsg_msgtype();
            forwardSize = groupChatMsg.getmsg_size();
        } else {//公众号消息
            BaseChatMessage publicMessage = PublicAccountMessageDao.getInstance().findByMsgId(oldMsgId);
            // Only this branch checks for a missing message; when it is absent, the defaults above
            // are forwarded.
            if (publicMessage != null) {
                forwardContent = publicMessage.getmsg_content();
                forwardUrl = publicMessage.getmsg_url();
                forwardProperty = publicMessage.getmsg_property();
                forwardPath = publicMessage.getmsg_path();
                forwardType = publicMessage.getmsg_msgtype();
                forwardSize = publicMessage.getmsg_size();
            }
        }

        // Location and size go out empty, and height and width as "0". The copied source size is
        // used only in the saved record.
        NxinGroupMessagePacket packet = MessageFactory.getInstance().createGroupMessage(
                newMsgId,
                forwardFromJId,
                forwardToJId,
                forwardToRoomId,
                forwardType,
                forwardContent,
                forwardUrl,
                forwardProperty,
                "",
                "",
                "",
                "0",
                "0");

        // Saving comes first, so the group record is written even when the send below fails.
        saveMessage(newMsgId
                , forwardFromJId
                , forwardToJId
                , forwardType
                , forwardToRoomId
                , forwardContent
                , forwardUrl
                , forwardProperty
                , forwardPath
                , forwardSize);
        // A send failure is printed and passed on, so the caller can mark the saved row as failed.
        try {
            // A false result becomes an exception carrying the new id, so both kinds of failure
            // reach the caller the same way.
            if (!NxinMessageUtil.sendMessage(packet)) {
                throw new Exception("forward not sent: " + newMsgId);
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    // 保存群聊消息
    public void saveMessage(String msgId
            , String from
            , String to
            , NxinChatMessageTypeEnum messageTypeEnum
            , String roomId
            , String content
            , String url
            , String property
            , String url_path
            , String dataSize) {
        ChatRoomMessage chatRoomMessage = MessageFactory.getInstance().createRoomMessage(msgId,
                from,
                to,
                roomId,
                content,
                messageTypeEnum,
                url,
                property,
                url_path,
                0,
                "0",
                System.currentTimeMillis(),
                dataSize);
        //保存群聊消息
        GroupChatMessageDao.getInstance().saveMessage(chatRoomMessage);
    }
}
