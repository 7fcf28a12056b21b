/*
 * The concrete single-chat message. It adds an extra string and a joined flag to BaseChatMessage.
 * It also defines string name constants for message elements and attributes.
 */
package com.dorravex.OAConnect.model.chat;

/**
 * 单聊信息MODEL
 */
public class ChatMessage extends BaseChatMessage {

    private static final long serialVersionUID = -3534011924540651632L;

    public static final String ELEMENT_NAME = "dbnTalk";
    public static final String ELEMENT_CHAT_NAME = "dbnChat";
    // 消息类型
    public static final String MSG_TYPE = "msgType";
    // 消息的URL地址
    public static final String URL = "url";
    // 消息的性质
    public static final String PROPERTY = "property";
    // 公共平台号
    public static final String PUBLICID = "publicId";
    // 自己发的消息，还是接收到的消息
    public static final String isOwn = "isOwn";
    // 是否加入群聊
    public static final String isJoined = "isJoined";

    public static final String extra = "extra";//额外的json

    public static final String ELEMENT_DELAY_NAME = "delay";
    // 时间戳
    public static final String STAMP = "stamp";

    public static final String Type = "type";

    public static final String CONTENT = "content";


    /**
     * Starts as "" and is returned without any fallback, so it is null only after
     * setmsg_extra(null).
     */
    public String msg_extra = "";// 扩展

    /**
     * Starts as "1"; the getter returns whatever was last set, with no fallback.
     */
    public String msg_isJoined = "1";// 是否加入群聊

    public void setmsg_extra(String msg_extra) {
        this.msg_extra = msg_extra;
    }

    public String getmsg_extra() {
        return msg_extra;
    }

    public void setmsg_isJoined(String msg_isJoined) {
        this.msg_isJoined = msg_isJoined;
    }

    public String getmsg_isJoined() {
        return msg_isJoined;
    }
}
