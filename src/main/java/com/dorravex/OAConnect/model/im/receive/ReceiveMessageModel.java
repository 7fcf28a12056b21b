/*
 * Holds one incoming chat message after parsing, as a mutable bean with no logic of its own. The
 * parser fills fields through the setters, and later code reads them through the getters, which
 * return exactly what was set. The two ints start at -1 and every String field starts at null, so
 * a reader can tell an attribute that was never set from one that was. Numeric-looking values such
 * as size, ratio and the image height and width are kept as text, so a reader must parse them and
 * handle null or malformed strings itself. The delay flag and stamp are meant to be read together.
 */
package com.dorravex.OAConnect.model.im.receive;

/**
 * 收到的 XMPP 消息。body is the message body style from the body element, the rest comes
 * from the attributes of the nxin m element (NxinMessageUtil.parseMessage); delay and
 * stamp mark an offline message and its send time.
 */
public class ReceiveMessageModel {
    /**
     * Starts at -1, so a value still -1 after parsing shows that setBody was never called; code
     * that picks a layout from the body must handle -1 as not set.
     */
    private int body = -1;
    /**
     * Kept exactly as the parser passes it in; no JID splitting or normalising happens in this
     * class.
     */
    private String from;
    private String to;
    private String msgId;
    /**
     * Like body, this stays -1 until setType runs, so any switch on the type needs a branch or
     * default for -1.
     */
    private int type = -1;
    private String content;
    private String url;
    private String property;
    /**
     * False unless the parser explicitly calls setOwn(true).
     */
    private boolean own;
    private String lng;
    private String lat;
    private String toJID;
    private String roomtopic;
    private String roomIcon;
    private String roomfromJID;
    /**
     * Null when the message carried no room id, so code that handles group messages must check it
     * before use.
     */
    private String roomId;
    private String roommemberName;
    private String roommemberIcon;
    private String token;
    private String publicId;
    private String extra;
    private String deviceId;
    private String receivedId;
    /**
     * Kept as text rather than a boolean, so callers compare the string and must allow for null.
     */
    private String isJoined;
    private String code;
    /**
     * size, ratio, imgHeight and imgWidth stay as raw attribute text and are null when absent; a
     * caller that needs numbers must parse them and cope with null or a malformed value.
     */
    private String size;
    private String ratio;
    private String joinConfirm;
    private String descUpdateTime;
    private String description;
    private String authType;
    private String authStatus;
    private String data;
    private String imgHeight;
    private String imgWidth;
    /**
     * Defaults to false; stamp only carries meaning when this is true, since otherwise it normally
     * stays at its default 0.
     */
    private boolean delay;
    /**
     * Send time as a long; it is 0 until setStamp runs.
     */
    private long stamp;

    public int getBody() {
        return body;
    }

    public void setBody(int body) {
        this.body = body;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getProperty() {
        return property;
    }

    public void setProperty(String property) {
        this.property = property;
    }

    public boolean isOwn() {
        return own;
    }

    public void setOwn(boolean own) {
        this.own = own;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getToJID() {
        return toJID;
    }

    public void setToJID(String toJID) {
        this.toJID = toJID;
    }

    public String getRoomtopic() {
        return roomtopic;
    }

    public void setRoomtopic(String roomtopic) {
        this.roomtopic = roomtopic;
    }

    public String getRoomIcon() {
        return roomIcon;
    }

    public void setRoomIcon(String roomIcon) {
        this.roomIcon = roomIcon;
    }

    public String getRoomfromJID() {
        return roomfromJID;
    }

    public void setRoomfromJID(String roomfromJID) {
        this.roomfromJID = roomfromJID;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getRoommemberName() {
        return roommemberName;
    }

    public void setRoommemberName(String roommemberName) {
        this.roommemberName = roommemberName;
    }

    public String getRoommemberIcon() {
        return roommemberIcon;
    }

    public void setRoommemberIcon(String roommemberIcon) {
        this.roommemberIcon = roommemberIcon;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getPublicId() {
        return publicId;
    }

    public void setPublicId(String publicId) {
        this.publicId = publicId;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getReceivedId() {
        return receivedId;
    }

    public void setReceivedId(String receivedId) {
        this.receivedId = receivedId;
    }

    public String getIsJoined() {
        return isJoined;
    }

    public void setIsJoined(String isJoined) {
        this.isJoined = isJoined;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getRatio() {
        return ratio;
    }

    public void setRatio(String ratio) {
        this.ratio = ratio;
    }

    public String getJoinConfirm() {
        return joinConfirm;
    }

    public void setJoinConfirm(String joinConfirm) {
        this.joinConfirm = joinConfirm;
    }

    public String getDescUpdateTime() {
        return descUpdateTime;
    }

    public void setDescUpdateTime(String descUpdateTime) {
        this.descUpdateTime = descUpdateTime;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getAuthType() {
        return authType;
    }

    public void setAuthType(String authType) {
        this.authType = authType;
    }

    public String getAuthStatus() {
        return authStatus;
    }

    public void setAuthStatus(String authStatus) {
        this.authStatus = authStatus;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getImgHeight() {
        return imgHeight;
    }

    public void setImgHeight(String imgHeight) {
        this.imgHeight = imgHeight;
    }

    public String getImgWidth() {
        return imgWidth;
    }

    public void setImgWidth(String imgWidth) {
        this.imgWidth = imgWidth;
    }

    public boolean isDelay() {
        return delay;
    }

    public void setDelay(boolean delay) {
        this.delay = delay;
    }

    public long getStamp() {
        return stamp;
    }

    public void setStamp(long stamp) {
        this.stamp = stamp;
    }
}
