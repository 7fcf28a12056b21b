/*
 * Mutable event reporting the outcome of sending a chat message. The sender sets eventType to the
 * success, failure or progress code and attaches the message, its chat type and a text. The fields
 * are public and also have accessors, and both routes read the same value.
 */
package com.dorravex.OAConnect.model.eventbus.domain;

import com.dorravex.OAConnect.model.chat.BaseChatMessage;

public class SendChatMsgEvent extends BaseEvent {
    /**
     * Stays at -1, which matches no code, until setEventType is called.
     */
    private int eventType = -1;
    public static int sendSuccessType = 1;
    public static int sendFailureType = 2;
    public static int sendProgressType = 3;
    public String msg;
    public String chatType;
    public String getChatType() {
        return chatType;
    }

    public void setChatType(String chatType) {
        this.chatType = chatType;
    }



    public int getEventType() {
        return eventType;
    }

    public void setEventType(int eventType) {
        this.eventType = eventType;
    }


    public BaseChatMessage getBaseChatMessage() {
        return baseChatMessage;
    }

    public void setBaseChatMessage(BaseChatMessage baseChatMessage) {
        this.baseChatMessage = baseChatMessage;
    }

    public BaseChatMessage baseChatMessage;


    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }



}
