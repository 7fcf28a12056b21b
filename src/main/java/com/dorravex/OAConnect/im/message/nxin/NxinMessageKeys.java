/*
 * Names the XML element, namespace and attribute keys of the nxin message extension.
 * NxinMessagePacket builds its XML from these constants. NxinMessageUtil.parseMessage and getStamp
 * match the same names as literal strings, so renaming a value here changes what is sent but not
 * what is read.
 */
package com.dorravex.OAConnect.im.message.nxin;

public class NxinMessageKeys {
    public static final String DEVICE_ID = "deviceId";
    public static final String ID = "id";
    public static final String CODE = "code";
    public static final String RATIO = "ratio";

    public static final String JOIN_CONFIRM = "joinConfirm";
    public static final String DESC_UPDATE_TIME = "descUpdateTime";
    public static final String DESCRIPTION = "description";

    public static final String AUTH_TYPE = "authType";
    public static final String AUTH_STATUS = "authStatus";
    public static final String DATA = "data";
    public static final String HEIGHT = "height";
    public static final String WIDTH = "width";

    /**
     * Same value as ELEMENT_MESSAGE_TAG; buildXml uses the TAG constant.
     */
    public static final String ELEMENT_MESSAGE = "m";
    public static final String EMPTY = "";
    public static final String ELEMENT_NXIN = "nxin";
    /**
     * Paired with ELEMENT_NXIN as the extension's name and namespace. Incoming packets are looked
     * up by these two values.
     */
    public static final String NAMESPACE = "www.nxin.com";
    public static final String ELEMENT_MESSAGE_TAG = "m";
    /**
     * Used with STAMP by getStamp as the delay element and its timestamp attribute.
     */
    public static final String DELAY = "delay";
    public static final String STAMP = "stamp";
    public static final String TYPE = "type";
    public static final String CONTENT = "content";
    public static final String URL = "url";
    public static final String PROPERTY = "property";
    public static final String LNG = "lng";
    public static final String LAT = "lat";
    public static final String IS_OWN = "isOwn";
    public static final String SIZE = "size";
    public static final String IS_JOINED = "isJoined";

    //nxinGroupAttr
    public static final String TO_JID = "toJID";

    /**
     * 群名
     */
    public static final String TOPIC = "topic";
    /**
     * The room icon travels Base64-encoded, while fromJID and roomId are sent raw.
     */
    public static final String ROOM_ICON = "roomIcon";
    public static final String FROM_JID = "fromJID";
    public static final String ROOM_ID = "roomId";
    public static final String MEMBER_NAME = "memberName";
    public static final String MEMBER_ICON = "memberIcon";

    //nxinChatAttr
    public static final String TOKEN = "token";
    /**
     * 公众号聊天
     */
    public static final String PUBLIC_ID = "publicId";
    /**
     * 扩展字段
     */
    public static final String EXTRA = "extra";

}
