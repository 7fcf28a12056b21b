/*
 * Broadcasts IM changes through the default greenrobot EventBus. Each static helper builds one
 * event, sets its type code and payload fields, logs, and posts it to whatever subscribers are
 * registered. Message and conversation changes go out as ChatMsgChangeEvent, with the type passed
 * to its constructor, while the last two helpers post a MessageListEvent carrying a
 * ChatMessageList entry. Subscribers tell events apart by the type code, so each helper's code and
 * the fields it fills must stay in step with the subscriber that reads them. Nothing is kept
 * between calls.
 */
package com.dorravex.OAConnect.im.cache;

import com.dorravex.OAConnect.manager.dao.BaseManager;
import com.dorravex.OAConnect.model.chat.ChatMessage;
import com.dorravex.OAConnect.model.chat.ChatMessageList;
import com.dorravex.OAConnect.model.chat.ChatRoomMessage;
import com.dorravex.OAConnect.model.chat.PublicAccount_ChatMessage;
import com.dorravex.OAConnect.model.eventbus.domain.im.ChatMsgChangeEvent;
import com.dorravex.OAConnect.model.eventbus.domain.im.MessageListEvent;
import com.dorravex.OAConnect.model.organize.OrganizeModel;
import com.dorravex.OAConnect.util.MyLogUtil;

import de.greenrobot.event.EventBus;

import java.util.List;

//im消息
public class EventIMManager extends BaseManager {
    /**
     * The only helper whose type code comes from the caller; no payload field is set, so
     * subscribers get the code alone.
     */
    public static void postChatMsgChanged(int type) {
        MyLogUtil.i("EventIMManager---sendEventAtReceiveMsg---");
        ChatMsgChangeEvent chatMsgChangeEvent = new ChatMsgChangeEvent(type);
        EventBus.getDefault().post(chatMsgChangeEvent);
    }

    public static void postDeleteChatMessageList() {
        MyLogUtil.i("EventIMManager---SendDeleteChatMessageListEvent---");
        ChatMsgChangeEvent event = new ChatMsgChangeEvent(22);
        EventBus.getDefault().post(event);
    }

    public static void postChatMessageListUpdate() {
        MyLogUtil.i("EventIMManager---SendChatMessageListUpdateEvent---");
        ChatMsgChangeEvent event = new ChatMsgChangeEvent(20);
        EventBus.getDefault().post(event);
    }

    /**
     * 同步数据后刷新会话列表
     */
    public static void onSyncData() {
        // Reuses the conversation-list update event (type 20), so a finished sync and a direct
        // list update look the same to subscribers.
        postChatMessageListUpdate();
    }

    public static void postChatMessageVerify(int position) {
        MyLogUtil.i("EventIMManager---SendChatMessageVerifyEvent---");
        ChatMsgChangeEvent event = new ChatMsgChangeEvent(23);
        // addPosition is the only payload, and the caller's position is passed through unchanged.
        event.addPosition = position;
        EventBus.getDefault().post(event);
    }

    public static void postChatReceive(ChatMessage chatMsg) {
        MyLogUtil.i("EventIMManager---SendChatReceiveEvent---");
        ChatMsgChangeEvent event = new ChatMsgChangeEvent(24);
        event.chatMsg = chatMsg;
        EventBus.getDefault().post(event);
    }

    public static void postPublicChatReceive(PublicAccount_ChatMessage publicChatMsg) {
        MyLogUtil.i("EventIMManager---sendEventAtReceivePublicChatMsg---");
        ChatMsgChangeEvent chatMsgChangeEvent = new ChatMsgChangeEvent(26);
        chatMsgChangeEvent.publicChatMsg = publicChatMsg;
        EventBus.getDefault().post(chatMsgChangeEvent);
    }

    public static void postGroupIcon(String roomId, String roomIcon) {
        MyLogUtil.i("EventIMManager---sendEventAtReceiveGroupIcon---");
        ChatMsgChangeEvent chatMsgChangeEvent = new ChatMsgChangeEvent(30);
        // The room id travels in ChatMsg_RoomId, the same field the group-auth event uses, so
        // subscribers can match either event to its room the same way.
        chatMsgChangeEvent.ChatMsg_RoomId = roomId;
        chatMsgChangeEvent.roomIcon = roomIcon;
        EventBus.getDefault().post(chatMsgChangeEvent);
    }

    public static void postGroupAuth(String roomId, String authStatus, String authType) {
        MyLogUtil.i("EventIMManager---sendEventAtReceiveGroupAuth---");
        ChatMsgChangeEvent chatMsgChangeEvent = new ChatMsgChangeEvent(29);
        chatMsgChangeEvent.ChatMsg_RoomId = roomId;
        chatMsgChangeEvent.authStatus = authStatus;
        chatMsgChangeEvent.authType = authType;
        EventBus.getDefault().post(chatMsgChangeEvent);
    }

    public static void postOrganizeMsg(OrganizeModel model, int oMsgType) {
        MyLogUtil.i("EventIMManager---sendEventAtReceiveOrganizeMsg---");
        ChatMsgChangeEvent chatMsgChangeEvent = new ChatMsgChangeEvent(31);
        chatMsgChangeEvent.organizeModel = model;
        chatMsgChangeEvent.oMsgType = oMsgType;
        EventBus.getDefault().post(chatMsgChangeEvent);
    }

    /**
     * GroupMessageBatcher calls this with a one-item list for undelayed messages and with its
     * accumulated pending list after a batch flush, and the list object itself is posted.
     */
    public static void postChatRoomMsgs(List<ChatRoomMessage> eventList) {
        MyLogUtil.i("EventIMManager---sendEventAtReceiveChatRoomMsg---");
        ChatMsgChangeEvent chatMsgChangeEvent = new ChatMsgChangeEvent(27);
        chatMsgChangeEvent.eventList = eventList;
        EventBus.getDefault().post(chatMsgChangeEvent);
    }

    public static void postDeleteLastMsg(ChatMessageList chatMessageList) {
        MyLogUtil.i("EventIMManager---sendEventDeleteLastMsg---");
        MessageListEvent event = new MessageListEvent();
        // The type comes from the event's own type_delete_last_msg member rather than a literal,
        // unlike postSettingMsgTop below.
        event.type = event.type_delete_last_msg;
        event.model = chatMessageList;
        EventBus.getDefault().post(event);
    }

    public static void postSettingMsgTop(ChatMessageList chatMessageList) {
        MyLogUtil.i("EventIMManager---sendEventAtSettingMsgTop---");
        MessageListEvent event = new MessageListEvent();
        // A literal code here, which must match what MessageListEvent subscribers check for this
        // setting.
        event.type = 31;
        event.model = chatMessageList;
        EventBus.getDefault().post(event);
    }
}
