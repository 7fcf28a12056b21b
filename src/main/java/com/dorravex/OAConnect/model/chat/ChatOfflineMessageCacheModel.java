/*
 * Carries one cached offline chat message as a serializable bean: source, typed kind, group room,
 * sender and receiver JIDs, text content and an arbitrary attached object. Accessors assign and
 * return fields directly, so any field never set stays null.
 */
package com.dorravex.OAConnect.model.chat;

import com.dorravex.OAConnect.im.message.nxin.NxinChatMessageTypeEnum;

import java.io.Serializable;

public class ChatOfflineMessageCacheModel implements Serializable {
    /**
     * Instances written under a different serialVersionUID will not deserialize into this class.
     */
    private static final long serialVersionUID = 1L;
    String MsgSource;
    NxinChatMessageTypeEnum msgType;
    // 组聊的房间号
    String roomid;
    String fromjid;
    String tojid;
    // 消息的内容
    String content;
    /**
     * Must itself be serializable when an instance is serialized, or writing fails.
     */
    Object obj;

    public void setObject(Object string) {
        obj = string;
    }

    public Object getObject() {
        return obj;
    }

    public void setMsgSource(String string) {
        MsgSource = string;
    }

    public String getMsgSource() {
        return MsgSource;
    }

    public void setMsgType(NxinChatMessageTypeEnum msgType) {
        this.msgType = msgType;
    }

    public NxinChatMessageTypeEnum getMsgType() {
        return msgType;
    }

    public void setRoomID(String string) {
        roomid = string;
    }

    public String getRoomID() {
        return roomid;
    }

    public void setFromJID(String string) {
        fromjid = string;
    }

    public String getFromJID() {
        return fromjid;
    }

    public void setToJID(String string) {
        tojid = string;
    }

    public String getToJID() {
        return tojid;
    }

    public void setContent(String string) {
        content = string;
    }

    public String getContent() {
        return content;
    }
}
