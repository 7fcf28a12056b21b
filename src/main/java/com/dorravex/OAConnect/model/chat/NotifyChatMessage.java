/*
 * Extends the base chat message for notification messages, adding a device id and a notify type.
 * It also exposes the string keys that name the message's elements and fields.
 */
package com.dorravex.OAConnect.model.chat;

public class NotifyChatMessage extends BaseChatMessage {
    private static final long serialVersionUID = -3534011924540651632L;
    /**
     * Shares "dbnTalk" with PublicAccount_ChatMessage; ELEMENT_CHAT_NAME is what tells a notify
     * message apart.
     */
    public static final String ELEMENT_NAME = "dbnTalk";
    public static final String ELEMENT_CHAT_NAME = "dbnNotify";
    public static final String ELEMENT_DELAY_NAME = "delay";
    public static final String MSG_TYPE = "msgType";
    public static final String PROPERTY = "property";
    public static final String URL = "url";
    public static final String STAMP = "stamp";
    public static final String CONTENT = "content";
    public static final String PUBLICID = "publicId";
    public static final String NotifyType = "type";
    public static final String deviceId = "deviceId";
    /**
     * Neither field has a default, so both are null until set.
     */
    public String msg_deviceId;
    public String msg_type;

    public void setmsg_deviceId(String string) {
        msg_deviceId = string;
    }

    public String getmsg_deviceId() {
        return msg_deviceId;
    }

    /**
     * There is no getter; msg_type is read through the public field.
     */
    public void setmsg_Type(String string) {
        msg_type = string;
    }
}
