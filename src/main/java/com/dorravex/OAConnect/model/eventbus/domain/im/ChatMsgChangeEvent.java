package com.dorravex.OAConnect.model.eventbus.domain.im;

import com.dorravex.OAConnect.model.chat.ChatMessage;
import com.dorravex.OAConnect.model.chat.ChatRoomMessage;
import com.dorravex.OAConnect.model.chat.PublicAccount_ChatMessage;
import com.dorravex.OAConnect.model.eventbus.domain.BaseEvent;
import com.dorravex.OAConnect.model.organize.OrganizeModel;

import java.util.List;

/**
 * IM 消息变化事件。The type code tells what changed (20 list update, 22 list delete, 23 friend
 * verify, 24 chat received, 26 public chat received, 27 group messages, 29 group auth, 30 group
 * icon, 31 organize message); each sender fills only the payload fields of its type, the rest
 * stay null or 0.
 */
public class ChatMsgChangeEvent extends BaseEvent {
    public ChatMessage chatMsg;
    public PublicAccount_ChatMessage publicChatMsg;
    public ChatRoomMessage chatRoomMsg;
    public List<ChatRoomMessage> eventList;
    public String ChatMsg_RoomId;
    public String roomIcon;
    public String authStatus;
    public String authType;
    public OrganizeModel organizeModel;
    public int oMsgType;
    public int addPosition;

    public ChatMsgChangeEvent(int type) {
        super(type);
    }
}
