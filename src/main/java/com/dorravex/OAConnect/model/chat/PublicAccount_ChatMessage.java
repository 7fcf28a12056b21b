/*
 * Extends the base chat message for public-account messages, adding a public account id and a
 * type. It also exposes the string keys for the message's elements and fields. Both getters return
 * "" when the stored value is empty.
 */
package com.dorravex.OAConnect.model.chat;

import com.dorravex.OAConnect.util.StringUtil;

public class PublicAccount_ChatMessage extends BaseChatMessage {
    /**
     * Equal to NotifyChatMessage's value, which is harmless because serialVersionUID is checked
     * only against the same class.
     */
    private static final long serialVersionUID = -3534011924540651632L;
    public static final String ELEMENT_NAME = "dbnTalk";
    /**
     * Differs from NotifyChatMessage only in this element name; the other keys are the same.
     */
    public static final String ELEMENT_CHAT_NAME = "dbnPublic";
    public static final String ELEMENT_DELAY_NAME = "delay";
    public static final String MSG_TYPE = "msgType";
    public static final String PROPERTY = "property";
    public static final String URL = "url";
    public static final String STAMP = "stamp";
    public static final String CONTENT = "content";
    public static final String PUBLICID = "publicId";
    public static final String PUBLICTYPE = "type";

    public String msg_publicid;
    /**
     * Null until setPublicType is called; getPublicType still returns "" in that case.
     */
    public String PublicType;

    public void setmsg_publicid(String string) {
        msg_publicid = string;
    }

    public String getmsg_publicid() {
        return StringUtil.notEmpty(msg_publicid) ? msg_publicid : "";
    }

    public String getPublicType() {
        return StringUtil.notEmpty(PublicType) ? PublicType : "";
    }

    public void setPublicType(String string) {
        PublicType = string;
    }
}
