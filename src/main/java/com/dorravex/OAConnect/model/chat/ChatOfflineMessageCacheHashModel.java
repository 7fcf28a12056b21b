/*
 * Carries one cached offline chat message as a serializable bean. It records where the message
 * came from, its typed kind, the group room, the sender and receiver JIDs, the text content, an
 * arbitrary attached object and a counter. Accessors read and write the fields directly with no
 * checks, so unset string fields stay null. It has the same fields as ChatOfflineMessageCacheModel
 * plus the count.
 */
package com.dorravex.OAConnect.model.chat;

import com.dorravex.OAConnect.im.message.nxin.NxinChatMessageTypeEnum;

import java.io.Serializable;

public class ChatOfflineMessageCacheHashModel implements Serializable {
    /**
     * Changing this value makes instances serialized under the old value fail to deserialize with
     * InvalidClassException.
     */
    private static final long serialVersionUID = -2563988194388417191L;
    String MsgSource;
    NxinChatMessageTypeEnum msgType;
    // 组聊的房间号
    String roomid;
    String fromjid;
    String tojid;
    // 消息的内容
    String content;
    /**
     * Starts at 0 and changes only through setCount; nothing in this class increments it.
     */
    int count = 0;
    /**
     * Any payload; because the class is Serializable, writing an instance needs this object to be
     * serializable too, otherwise NotSerializableException is thrown.
     */
    Object obj;

    public void setCount(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }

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
