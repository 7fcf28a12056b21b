/*
 * Builds outgoing protocol packets and stored message records for one-to-one, group and
 * public-account chats, and hands packets to NxinMessageUtil for sending. A shared instance is
 * created lazily and serves as the entry point. The forwarder shows how the methods fit together:
 * it builds a group packet and a matching room record under the same id. The packet builders copy
 * their arguments field by field. The single and group packet builders also read the logged-in
 * user's configuration from LoginConfigStore on every call. All three record builders derive
 * msg_type from the message type enum by the same rule.
 */
package com.dorravex.OAConnect.manager.bll.group;

import com.dorravex.OAConnect.im.message.nxin.NxinChatMessageBodyStyle;
import com.dorravex.OAConnect.im.message.nxin.NxinChatMessagePacket;
import com.dorravex.OAConnect.im.message.nxin.NxinChatMessageTypeEnum;
import com.dorravex.OAConnect.im.message.nxin.NxinGroupMessagePacket;
import com.dorravex.OAConnect.im.message.nxin.NxinMessage;
import com.dorravex.OAConnect.im.message.nxin.NxinMessageUtil;
import com.dorravex.OAConnect.manager.cache.ContactsCache;
import com.dorravex.OAConnect.manager.dao.LoginConfigStore;
import com.dorravex.OAConnect.model.LoginConfig;
import com.dorravex.OAConnect.model.chat.ChatMessage;
import com.dorravex.OAConnect.model.chat.ChatRoomMessage;
import com.dorravex.OAConnect.model.chat.PublicAccount_ChatMessage;
import com.dorravex.OAConnect.model.contact.Contacts_Model;
import com.dorravex.OAConnect.util.StringUtil;

/**
 * 工厂生产不同的消息
 */
public class MessageFactory {
    /**
     * Shared instance, created on the first getInstance call and then returned on every later
     * call.
     */
    private static MessageFactory instance;

    public static MessageFactory getInstance() {
        if (instance == null) {
            instance = new MessageFactory();
        }
        return instance;
    }

    /**
     * Passes the packet straight to NxinMessageUtil. Any result it returns is dropped here, and
     * exceptions reach the caller.
     */
    public void sendMessage(NxinChatMessagePacket packet) throws Exception {
        NxinMessageUtil.sendMessage(packet);
    }

    /**
     * Group overload with the same pass-through behaviour as the one above.
     */
    public void sendMessage(NxinGroupMessagePacket packet) throws Exception {
        NxinMessageUtil.sendMessage(packet);
    }

    /**
     * Ids come from NxinMessageUtil.generatePacketId. createMsgId below only delegates here.
     */
    public String generateMessageId() {
        return NxinMessageUtil.generatePacketId();
    }

    public String createMsgId() {
        return generateMessageId();
    }

    /**
     * Builds a one-to-one packet. Besides copying the arguments, it looks up the recipient in
     * ContactsCache after passing `to` through StringUtil.Replace_Clent_Source. When the recipient
     * is not a joined contact, it marks the packet as not joined and attaches the logged-in user's
     * JSON config data as extra.
     */
    public NxinChatMessagePacket createSingleMessage(String msgId
            , String from
            , String to
            , NxinChatMessageTypeEnum messageTypeEnum
            , String content
            , String url
            , String property
            , String lng
            , String lat
            , String size
            , String height
            , String width) {
        NxinChatMessagePacket packet = new NxinChatMessagePacket();
        packet.setPacketID(msgId);
        packet.setFrom(from);
        packet.setTo(to);
        packet.setType(messageTypeEnum);
        packet.setContent(content);
        packet.setUrl(url);
        packet.setProperty(property);
        packet.setLng(lng);
        packet.setLat(lat);
        packet.setSize(size);
        //判断是否是好友及是否已加入
        LoginConfig config = LoginConfigStore.load();
        Contacts_Model model = ContactsCache.getInstance().getByJid(StringUtil.Replace_Clent_Source(to));
        // Unknown recipient: either no cached contact, or one without a nickname. In this case and
        // the next, isJoined becomes "0" and extra carries the config JSON. If both cases hold,
        // the same values are simply written twice.
        if (model == null || model.getNickName() == null) {//说明是陌生人
            packet.setIsJoined("0");
            packet.setExtra(config.getJsonData());
        }
        // Covers a cached contact whose isJoined is "0". For any other cached contact, isJoined
        // and extra are left as NxinChatMessagePacket sets them on construction.
        if (model != null && model.getIsJoined().equals("0")) {//联系人列表的人，但尚未加入
            packet.setIsJoined("0");
            packet.setExtra(config.getJsonData());
        }
        packet.setHeight(height);
        packet.setWidth(width);
        return packet;
    }

    /**
     * Builds the record for one-to-one storage. messageTypeEnum must be non-null, because msg_type
     * is derived from it below.
     */
    public ChatMessage createChatMessage(String msgId
            , String from
            , String to
            , String content
            , NxinChatMessageTypeEnum messageTypeEnum
            , String url
            , String property
            , String url_path
            , int state
            , String source
            , long dateTime
            , String dataSize) {
        ChatMessage chatMessage = new ChatMessage();
        chatMessage.setmsg_msgid(msgId);
        chatMessage.setmsg_from(from);
        chatMessage.setmsg_to(to);
        chatMessage.setmsg_content(content);
        chatMessage.setmsg_msgtype(messageTypeEnum);
        chatMessage.setmsg_url(url);
        chatMessage.setmsg_property(property);
        chatMessage.setmsg_state(state);
        chatMessage.setmsg_source(source);
        chatMessage.setmsg_path(url_path);
        chatMessage.setmsg_size(dataSize);
        chatMessage.setmsg_datetime(dateTime);
        // Every type whose isMessage() is true is stored under the name of
        // NxinChatMessageTypeEnum.msg. Any other type is stored under its own getName().
        if (chatMessage.getmsg_msgtype().isMessage()) {
            chatMessage.setmsg_type(NxinChatMessageTypeEnum.msg.toString());
        } else
            chatMessage.setmsg_type(chatMessage.getmsg_msgtype().getName());
        return chatMessage;
    }

    /**
     * Group packet: the body style is fixed to nxGroup and fromJID repeats `from`. The member icon
     * and name come from the logged-in user's stored config, not from the `from` argument.
     */
    public NxinGroupMessagePacket createGroupMessage(String msgId, String from, String to
            , String roomId, NxinChatMessageTypeEnum messageTypeEnum
            , String content, String url, String property, String lng
            , String lat, String size, String height, String width) {
        NxinGroupMessagePacket packet = new NxinGroupMessagePacket();
        packet.setPacketID(msgId);
        packet.setFrom(from);
        packet.setTo(to);
        packet.setRoomId(roomId);
        packet.setBodyStyle(NxinChatMessageBodyStyle.nxGroup);
        packet.setType(messageTypeEnum);
        packet.setContent(content);
        packet.setUrl(url);
        packet.setProperty(property);
        packet.setFromJID(from);
        packet.setLng(lng);
        packet.setLat(lat);
        packet.setSize(size);
        // LoginConfigStore.load() is called separately for the icon and for the name.
        packet.setMemberIcon(LoginConfigStore.load().getLoginUserInfo().getheadIcon());
        packet.setMemberName(LoginConfigStore.load().getNickname());
        packet.setHeight(height);
        packet.setWidth(width);
        return packet;
    }

    /**
     * 群消息包（发往组件），同 createGroupMessage
     */
    public NxinGroupMessagePacket createRoomPacket(String msgId, String from, String to
            , String roomId, NxinChatMessageTypeEnum messageTypeEnum
            , String content, String url, String property, String lng
            , String lat, String size, String height, String width) {
        // Pure delegation, with the arguments passed on in the same order.
        return createGroupMessage(msgId, from, to, roomId, messageTypeEnum, content, url, property, lng, lat, size, height, width);
    }

    /**
     * Group record with the same fields as createChatMessage plus the room id. msg_type follows
     * the same isMessage() rule, so messageTypeEnum must be non-null.
     */
    public ChatRoomMessage createRoomMessage(String msgId
            , String from
            , String to
            , String roomId
            , String content
            , NxinChatMessageTypeEnum messageTypeEnum
            , String url
            , String property
            , String url_path
            , int state
            , String source
            , long dateTime
            , String dataSize) {
        ChatRoomMessage chatRoomMessage = new ChatRoomMessage();
        chatRoomMessage.setmsg_msgid(msgId);
        chatRoomMessage.setmsg_from(from);
        chatRoomMessage.setmsg_to(to);
        chatRoomMessage.setmsg_roomid(roomId);
        chatRoomMessage.setmsg_content(content);
        chatRoomMessage.setmsg_msgtype(messageTypeEnum);
        if (chatRoomMessage.getmsg_msgtype().isMessage()) {
            chatRoomMessage.setmsg_type(NxinChatMessageTypeEnum.msg.toString());
        } else
            chatRoomMessage.setmsg_type(chatRoomMessage.getmsg_msgtype().getName());
        chatRoomMessage.setmsg_url(url);
        chatRoomMessage.setmsg_property(property);
        chatRoomMessage.setmsg_state(state);
        chatRoomMessage.setmsg_source(source);
        chatRoomMessage.setmsg_path(url_path);
        chatRoomMessage.setmsg_datetime(dateTime);
        chatRoomMessage.setmsg_size(dataSize);
        return chatRoomMessage;
    }


    /**
     * Public-account packet built as a plain NxinMessage. Unlike the single and group builders, it
     * reads no contact or login state and sets no body style.
     */
    public NxinMessage createPublicMessage(String msgId, String from, String to
            , String publicid, String content, String url, String property
            , NxinChatMessageTypeEnum type, String lng, String lat
            , String size, String height, String width) {
        NxinMessage packet = new NxinMessage();
        packet.setPacketID(msgId);
        packet.setFrom(from);
        packet.setTo(to);
        packet.setPublicId(publicid);
        packet.setContent(content);
        packet.setUrl(url);
        packet.setProperty(property);
        packet.setType(type);
        packet.setLng(lng);
        packet.setLat(lat);
        packet.setSize(size);
        packet.setHeight(height);
        packet.setWidth(width);
        return packet;
    }

    /**
     * Stored record for a public-account message: the createChatMessage fields plus the public id.
     * messageTypeEnum must be non-null for the msg_type step.
     */
    public PublicAccount_ChatMessage createPublicAccountMessage(String msgId
            , String from
            , String to
            , String publicid
            , String content
            , NxinChatMessageTypeEnum messageTypeEnum
            , String url
            , String property
            , String url_path
            , int state
            , String source
            , long dateTime
            , String dataSize) {
        PublicAccount_ChatMessage publicAccount_chatMessage = new PublicAccount_ChatMessage();
        publicAccount_chatMessage.setmsg_msgid(msgId);
        publicAccount_chatMessage.setmsg_from(from);
        publicAccount_chatMessage.setmsg_to(to);
        publicAccount_chatMessage.setmsg_publicid(publicid);
        publicAccount_chatMessage.setmsg_content(content);
        publicAccount_chatMessage.setmsg_msgtype(messageTypeEnum);
        publicAccount_chatMessage.setmsg_url(url);
        publicAccount_chatMessage.setmsg_property(property);
        publicAccount_chatMessage.setmsg_state(state);
        publicAccount_chatMessage.setmsg_source(source);
        publicAccount_chatMessage.setmsg_path(url_path);
        publicAccount_chatMessage.setmsg_datetime(dateTime);
        publicAccount_chatMessage.setmsg_size(dataSize);
        if (publicAccount_chatMessage.getmsg_msgtype().isMessage()) {
            publicAccount_chatMessage.setmsg_type(NxinChatMessageTypeEnum.msg.toString());
        } else
            publicAccount_chatMessage.setmsg_type(publicAccount_chatMessage.getmsg_msgtype().getName());
        return publicAccount_chatMessage;
    }
}
