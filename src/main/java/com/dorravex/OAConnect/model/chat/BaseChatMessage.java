/*
 * Base for single-chat messages, holding every message attribute in public msg_* fields with
 * getters that substitute defaults for null or empty values. getType derives a display code from
 * the message's source and type. For json messages it also parses the content through
 * MsgDataJsonManager to look at its json type, child type or first data item. The result is stored
 * in the type field and returned. Send, receive and time-notice codes are all distinct ints.
 */
package com.dorravex.OAConnect.model.chat;

import android.text.TextUtils;

import com.dorravex.OAConnect.data.MsgDataJsonChildTypeEnum;
import com.dorravex.OAConnect.data.MsgDataJsonDataSystemFunctionEnum;
import com.dorravex.OAConnect.data.MsgDataJsonEnum;
import com.dorravex.OAConnect.im.message.nxin.NxinChatMessageTypeEnum;
import com.dorravex.OAConnect.manager.json.MsgDataJsonManager;
import com.dorravex.OAConnect.util.StringUtil;

import java.io.Serializable;

/**
 * 单聊信息基类
 */
public abstract class BaseChatMessage implements Serializable {

    /**
     * A fixed stream identifier; changing it makes instances serialized before the change fail to
     * deserialize.
     */
    private static final long serialVersionUID = 8983370559251899773L;

    /**
     * Equals the default value of the type field, so a message for which getType matches no
     * branch, and whose type was never set, reports this code.
     */
    public static final int RECEIVER_ERROR = 0;
    public static final int RECEIVER_MSG = 2;
    public static final int RECEIVER_IMG = 4;
    public static final int RECEIVER_AUDIO = 6;
    public static final int RECEIVER_VIDEO = 8;
    public static final int RECEIVER_FACE = 10;
    public static final int RECEIVER_LOCATION = 12;
    public static final int RECEIVER_FORWARDING = 14;
    public static final int RECEIVER_HTML = 16;
    public static final int RECEIVER_FILE = 18;
    public static final int RECEIVER_NOTIFY = 19;
    public static final int RECEIVER_PUSH = 21;
    public static final int RECEIVER_NOTICE = 22;
    public static final int RECEIVER_Card = 24;

    public static final int RECEIVER_SYSTEM_NOTICE = 25;
    public static final int RECEIVER_SYSTEM_PRAISES = 26;
    public static final int RECEIVER_SYSTEM_UPGRADE = 27;

    /**
     * Send-side codes; apart from SEND_ERROR they pair with a receive code one higher, such as
     * SEND_IMG 3 and RECEIVER_IMG 4.
     */
    public static final int SEND_ERROR = 15;
    public static final int SEND_MSG = 1;
    public static final int SEND_IMG = 3;
    public static final int SEND_AUDIO = 5;
    public static final int SEND_VIDEO = 7;
    public static final int SEND_FACE = 9;
    public static final int SEND_LOCATION = 11;
    public static final int SEND_FORWARDING = 13;
    public static final int SEND_FILE = 17;
    public static final int SEND_Card = 23;
    /**
     * Returned for messages whose source is "2", whatever their message type.
     */
    public static final int NOTIFY_TIME = 20;
    public String msg_isRead = "0";
    public String msg_body;
    public String msg_content;
    public String msg_size = "0";
    public String msg_gifPath = "";
    public String msg_path;
    public int msg_state = 0;// 0 读取 状态和1 发送状态,2 失败状态 发送和读取必须是0
    public String msg_property;
    public String msg_url;
    public String msg_from;
    public String msg_to;
    public String msg_source;
    public int msg_id;
    public String msg_msgid;
    public long msg_datetime;
    public int type;
    /**
     * Set through setIsOwn and read through getIsOwn; getType does not consult it and uses
     * msg_source instead.
     */
    public boolean isOwnbol = false;
    public String msg_type;
    public NxinChatMessageTypeEnum msg_msgtype;
    public String msg_videoRatio = "";
    public String msg_height = "0";
    public String msg_width = "0";


    /**
     * Sets the type field and then returns it. When no branch matches, for example an unknown json
     * type or a source of "3", the value from the last call or setType is kept, so the result can
     * depend on earlier calls.
     */
    public int getType() {
        // getmsg_source turns a null or empty source into "0", so such messages take the send
        // branch; a non-numeric source makes Integer.parseInt throw NumberFormatException.
        if (Integer.parseInt(getmsg_source()) == 0) {
            // getmsg_msgtype never returns null because it defaults to text; each type is matched
            // by comparing getName() with the enum constant's toString().
            if (getmsg_msgtype().getName().equals(
                    NxinChatMessageTypeEnum.text.toString())) {
                type = BaseChatMessage.SEND_MSG;
            } else if (getmsg_msgtype().getName().equals(
                    NxinChatMessageTypeEnum.img.toString())) {
                type = BaseChatMessage.SEND_IMG;
            } else if (getmsg_msgtype().getName().equals(
                    NxinChatMessageTypeEnum.audio.toString())) {
                type = BaseChatMessage.SEND_AUDIO;
            } else if (getmsg_msgtype().getName().equals(
                    NxinChatMessageTypeEnum.location.toString())) {
                type = BaseChatMessage.SEND_LOCATION;
            } else if (getmsg_msgtype().getName().equals(
                    NxinChatMessageTypeEnum.video.toString())) {
                type = BaseChatMessage.SEND_VIDEO;
            } else if (getmsg_msgtype().getName().equals(
                    NxinChatMessageTypeEnum.json.toString())) {
                // getmsg_content gives "" rather than null for empty content; if parsing yields
                // null or a model without a type, type is left unchanged.
                MsgDataJsonModel jsonModel = MsgDataJsonManager.getInstance()
                        .parse(getmsg_content());
                if (jsonModel != null && null != jsonModel.getType()) {
                    if (jsonModel.getType().toString()
                            .equals(MsgDataJsonEnum.forwarding.toString())) {
                        // getChildType() must be non-null here; a file child type gives SEND_FILE
                        // (17), and any other gives SEND_FORWARDING (13).
                        if (jsonModel.getChildType().equals(
                                MsgDataJsonChildTypeEnum.file)) {
                            type = BaseChatMessage.SEND_FILE;
                        } else {
                            type = BaseChatMessage.SEND_FORWARDING;
                        }
                    } else if (jsonModel.getType().toString().equals(MsgDataJsonEnum.card.toString())) {//名片
                        // On the send side only forwarding and card json types are mapped; notice,
                        // push, system or html leave type unchanged.
                        type = BaseChatMessage.SEND_Card;
                    }

                }
            }

        } else if (Integer.parseInt(getmsg_source()) == 1) {
            if (getmsg_msgtype() != null) {
                if (getmsg_msgtype().getName().equals(
                        NxinChatMessageTypeEnum.text.toString())) {
                    type = BaseChatMessage.RECEIVER_MSG;
                } else if (getmsg_msgtype().getName().equals(
                        NxinChatMessageTypeEnum.img.toString())) {
                    type = BaseChatMessage.RECEIVER_IMG;
                } else if (getmsg_msgtype().getName().equals(
                        NxinChatMessageTypeEnum.audio.toString())) {
                    type = BaseChatMessage.RECEIVER_AUDIO;
                } else if (getmsg_msgtype().getName().equals(
                        NxinChatMessageTypeEnum.video.toString())) {
                    type = BaseChatMessage.RECEIVER_VIDEO;
                } else if (getmsg_msgtype().getName().equals(
                        NxinChatMessageTypeEnum.location.toString())) {
                    type = BaseChatMessage.RECEIVER_LOCATION;
                } else if (getmsg_msgtype().getName().equals(
                        NxinChatMessageTypeEnum.notify.toString())) {
                    type = BaseChatMessage.RECEIVER_NOTIFY;
                } else if (getmsg_msgtype().getName().equals(
                        NxinChatMessageTypeEnum.verified.toString())) {
                    type = BaseChatMessage.RECEIVER_NOTIFY;
                } else if (getmsg_msgtype().getName().equals(
                        NxinChatMessageTypeEnum.json.toString())) {
                    MsgDataJsonModel jsonModel = MsgDataJsonManager
                            .getInstance().parse(getmsg_content());
                    if (jsonModel != null && null != jsonModel.getType()) {
                        if (jsonModel.getType().toString()
                                .equals(MsgDataJsonEnum.notice.toString())) {
                            type = BaseChatMessage.RECEIVER_NOTICE;
                        } else if (jsonModel.getType().toString()
                                .equals(MsgDataJsonEnum.push.toString())) {
                            type = BaseChatMessage.RECEIVER_PUSH;
                        } else if (jsonModel.getType().toString().equals(MsgDataJsonEnum.card.toString())) {
                            type = BaseChatMessage.RECEIVER_Card;
                        } else if (jsonModel.getType().toString()
                                .equals(MsgDataJsonEnum.system.toString())) {
                            // The function of the first data item decides the code, and that item
                            // must be a MsgDataJsonItemSystemModel or the cast throws. praises
                            // gives 26, upgrade gives 27, and notice, jing, any other function, or
                            // an empty data list all give RECEIVER_SYSTEM_NOTICE (25).
                            if (jsonModel.getData().size() > 0) {
                                MsgDataJsonItemSystemModel system_model = (MsgDataJsonItemSystemModel) jsonModel.getData().get(0);
                                if (system_model.getFunction().toString().equals(MsgDataJsonDataSystemFunctionEnum.notice.toString())) {
                                    type = BaseChatMessage.RECEIVER_SYSTEM_NOTICE;
                                } else if (system_model.getFunction().toString().equals(MsgDataJsonDataSystemFunctionEnum.praises.toString())) {
                                    type = BaseChatMessage.RECEIVER_SYSTEM_PRAISES;
                                } else if (system_model.getFunction().toString().equals(MsgDataJsonDataSystemFunctionEnum.jing.toString())) {
                                    type = BaseChatMessage.RECEIVER_SYSTEM_NOTICE;
                                } else if (system_model.getFunction().toString().equals(MsgDataJsonDataSystemFunctionEnum.upgrade.toString())) {
                                    type = BaseChatMessage.RECEIVER_SYSTEM_UPGRADE;
                                } else {
                                    type = BaseChatMessage.RECEIVER_SYSTEM_NOTICE;
                                }
                            } else {
                                type = BaseChatMessage.RECEIVER_SYSTEM_NOTICE;
                            }
                        } else if (jsonModel.getType().toString()
                                .equals(MsgDataJsonEnum.forwarding.toString())) {
                            // As on the send side, the child type must be non-null; file maps to
                            // RECEIVER_FILE (18), anything else to RECEIVER_FORWARDING (14).
                            if (jsonModel.getChildType().equals(
                                    MsgDataJsonChildTypeEnum.file)) {
                                type = BaseChatMessage.RECEIVER_FILE;
                            } else {
                                type = BaseChatMessage.RECEIVER_FORWARDING;
                            }
                        } else if (jsonModel.getType().toString()
                                .equals(MsgDataJsonEnum.html.toString())) {
                            type = BaseChatMessage.RECEIVER_HTML;
                        }
                    }
                }

            }

        } else if (Integer.parseInt(getmsg_source()) == 2) {
            type = BaseChatMessage.NOTIFY_TIME;
        }
        return type;
    }

    public String getMsg_videoRatio() {
        return msg_videoRatio;
    }

    public void setMsg_videoRatio(String msg_videoRatio) {
        this.msg_videoRatio = msg_videoRatio;
    }

    /**
     * A value set here stays only until the next getType call that matches a branch and overwrites
     * it.
     */
    public void setType(int type) {
        this.type = type;
    }

    public void setmsg_id(int msg_id) {
        this.msg_id = msg_id;
    }

    public int getmsg_id() {
        return msg_id;
    }

    public void setmsg_msgid(String msg_msgid) {
        this.msg_msgid = msg_msgid;
    }

    public String getmsg_msgid() {
        // Returns "" when StringUtil.notEmpty rejects the stored id, so callers get a string
        // rather than null.
        return StringUtil.notEmpty(msg_msgid) ? msg_msgid : "";
    }

    public void setmsg_content(String msg_content) {
        this.msg_content = msg_content;
    }

    public String getmsg_content() {
        // TextUtils.isEmpty is true for null or zero length, so both come back as "".
        return !TextUtils.isEmpty(msg_content) ? msg_content : "";
    }

    public void setmsg_url(String msg_url) {
        this.msg_url = msg_url;
    }

    public String getmsg_url() {
        return StringUtil.notEmpty(msg_url) ? msg_url : "";
    }

    public void setmsg_from(String msg_from) {
        this.msg_from = msg_from;
    }

    public String getmsg_from() {
        // Unlike most string getters, from and to get no default here; the stored value is always
        // passed through StringUtil.Replace_Clent_Source.
        return StringUtil.Replace_Clent_Source(msg_from);
    }

    public void setmsg_to(String msg_to) {
        this.msg_to = msg_to;
    }

    public String getmsg_to() {
        return StringUtil.Replace_Clent_Source(msg_to);
    }

    public void setmsg_property(String msg_property) {
        this.msg_property = msg_property;
    }

    public String getmsg_property() {
        return StringUtil.notEmpty(msg_property) ? msg_property : "";
    }

    public void setmsg_isRead(String msg_isRead) {
        this.msg_isRead = msg_isRead;
    }

    public String getmsg_isRead() {
        // Falls back to "0", the same value as the field initializer.
        return StringUtil.notEmpty(msg_isRead) ? msg_isRead : "0";
    }

    public void setmsg_datetime(long msg_datetime) {
        this.msg_datetime = msg_datetime;
    }

    public long getmsg_datetime() {
        return msg_datetime;
    }

    public void setmsg_source(String msg_source) {
        this.msg_source = msg_source;
    }

    public String getmsg_source() {
        // The "0" fallback is what makes getType treat a message with no source as sent.
        return StringUtil.notEmpty(msg_source) ? msg_source : "0";
    }

    public void setmsg_path(String msg_path) {
        this.msg_path = msg_path;
    }

    public String getmsg_path() {
        return msg_path == null ? "" : msg_path;
    }

    public void setmsg_state(int msg_state) {
        this.msg_state = msg_state;
    }

    public int getmsg_state() {
        return msg_state;
    }

    public void setmsg_body(String msg_body) {
        this.msg_body = msg_body;
    }

    public String getmsg_body() {
        return msg_body == null ? "" : msg_body;
    }

    public void setmsg_msgtype(NxinChatMessageTypeEnum msg_msgtype) {

        this.msg_msgtype = msg_msgtype;
    }

    public NxinChatMessageTypeEnum getmsg_msgtype() {
        // A message with no type set is reported as text, so getType maps it to SEND_MSG or
        // RECEIVER_MSG.
        return msg_msgtype == null ? NxinChatMessageTypeEnum.text : msg_msgtype;
    }

    public void setIsOwn(boolean isOwn) {
        this.isOwnbol = isOwn;
    }

    public boolean getIsOwn() {
        return isOwnbol;
    }

    public void setmsg_type(String msg_type) {
        this.msg_type = msg_type;
    }

    public String getmsg_type() {
        // Falls back to "msg" when no type string was set.
        return StringUtil.notEmpty(msg_type) ? msg_type : "msg";
    }

    public String getmsg_size() {
        // The field starts as "0", which this getter returns as is; "0KB" appears only after the
        // size is set to an empty or null value.
        return StringUtil.notEmpty(msg_size) ? msg_size : "0KB";
    }

    public void setmsg_size(String msg_size) {
        this.msg_size = msg_size;
    }

    public String getmsg_gifPath() {
        // The gif path, width and height are returned without any fallback, so a setter call with
        // null makes these getters return null.
        return msg_gifPath;
    }

    public void setmsg_gifPath(String msg_gifPath) {
        this.msg_gifPath = msg_gifPath;
    }

    public String getMsg_height() {
        return msg_height;
    }

    public void setMsg_height(String msg_height) {
        this.msg_height = msg_height;
    }

    public String getMsg_width() {
        return msg_width;
    }

    public void setMsg_width(String msg_width) {
        this.msg_width = msg_width;
    }
}
