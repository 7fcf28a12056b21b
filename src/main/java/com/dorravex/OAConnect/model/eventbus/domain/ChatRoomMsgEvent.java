/*
 * Chat room event that adds type codes 6 and 7, which share values with MsgEvent's TYPE_BACK and
 * TYPE_SHIELD; otherwise it is the same as MsgEvent.
 */
package com.dorravex.OAConnect.model.eventbus.domain;

import java.util.Date;

public class ChatRoomMsgEvent extends MsgEvent {
    public static final int TYPE_MESSAGE_REFRUSH = 6;
    public static final int TYPE_CHAT_ROOM_MEMBER = 7;
    public ChatRoomMsgEvent(String mid, String content, Date datetime, int type) {
        super(mid, content, datetime, type);
    }
}
