/*
 * Chat list notification. Its extra type codes 6 and 7 reuse the values of MsgEvent's TYPE_BACK
 * and TYPE_SHIELD, so receivers must look at the event class before reading type.
 */
package com.dorravex.OAConnect.model.eventbus.domain;

import java.util.Date;

public class ChatMessageEvent extends MsgEvent{
    public static final int TYPE_RefreshChatRoomMember = 6;
    public static final int TYPE_ToUnreadChatMessage = 7;
    public static final int TYPE_ToChatMessageTop = 8;
    public static final int TYPE_RefreshPublicAccount = 9;
    public static final int TYPE_REFRESH_CONTACT = 10;
    /**
     * Uses an empty mid and content, and the current time.
     */
    public ChatMessageEvent(int type) {
        super("","",new Date(),type);
    }

    public ChatMessageEvent(String mid, String content, Date datetime, int type) {
        super(mid, content, datetime, type);
    }
}
