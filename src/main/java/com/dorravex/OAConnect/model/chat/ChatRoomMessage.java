/*
 * Extends the base chat message with group-chat data: topic, room id, sender name and icon, join
 * confirmation and description update time. Most string getters turn a value that
 * StringUtil.notEmpty rejects into "", so callers get a non-null string. getType narrows the
 * inherited type for group-chat messages.
 */
package com.dorravex.OAConnect.model.chat;

import com.dorravex.OAConnect.im.message.nxin.NxinChatMessageTypeEnum;
import com.dorravex.OAConnect.util.MyLogUtil;
import com.dorravex.OAConnect.util.StringUtil;

public class ChatRoomMessage extends BaseChatMessage {
    public String msg_topic = "";
    public String msg_toJID = "";
    public String msg_fromJID = "";
    public String msg_fromName = "";
    public String msg_fromIcon = "";
    public String msg_roomid = "";
    public String msg_joinConfirm = "";
    public String msg_descUpdateTime = "";
    public String description = "";
    /**
     * Stored separately from the value getType computes; only its own setter changes it.
     */
    public int group_msgType = 0;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getMsg_joinConfirm() {
        return msg_joinConfirm;
    }

    public void setMsg_joinConfirm(String msg_joinConfirm) {
        this.msg_joinConfirm = msg_joinConfirm;
    }

    public String getMsg_descUpdateTime() {
        return msg_descUpdateTime;
    }

    public void setMsg_descUpdateTime(String msg_descUpdateTime) {
        this.msg_descUpdateTime = msg_descUpdateTime;
    }

    /**
     * Starts from the base type and, only when the source is "1", keeps it for real messages or
     * notify messages. Any other message type gets 19. For example, a source of "2" returns the
     * base value unchanged. A source of "1" whose message type is neither a message nor notify
     * returns 19.
     */
    @Override
    public int getType() {
        // Writes into the inherited type field, so after this call the field holds the result, not
        // just the return value.
        type = super.getType();
        if (getmsg_source().equals("1"))// 组聊
        {
            MyLogUtil.d("getmsg_msgtype():" + getmsg_msgtype());
            // 判断消息类型
            if (getmsg_msgtype().isMessage() || getmsg_msgtype().getName().equals(NxinChatMessageTypeEnum.notify.getName()))
            {
                type = super.getType();
            } else {
                type = 19;
            }
        }
        return type;
    }

    public void setmsg_topic(String string) {
        msg_topic = string;
    }

    public String getmsg_topic() {
        // The same fallback applies to each msg_ getter below: an empty or null field is returned
        // as "".
        return StringUtil.notEmpty(msg_topic) ? msg_topic : "";
    }

    public void setmsg_toJID(String string) {
        msg_toJID = string;
    }

    public String getmsg_toJID() {
        return StringUtil.notEmpty(msg_toJID) ? msg_toJID : "";
    }

    public void setmsg_fromJID(String string) {
        msg_fromJID = string;
    }

    public String getmsg_fromJID() {
        return StringUtil.notEmpty(msg_fromJID) ? msg_fromJID : "";
    }

    public void setmsg_roomid(String string) {
        msg_roomid = string;
    }

    public String getmsg_roomid() {
        return StringUtil.notEmpty(msg_roomid) ? msg_roomid : "";
    }

    public void setmsg_fromName(String string) {
        msg_fromName = string;
    }

    public String getmsg_fromName() {
        return StringUtil.notEmpty(msg_fromName) ? msg_fromName : "";
    }

    public void setmsg_fromIcon(String string) {
        msg_fromIcon = string;
    }

    public String getmsg_fromIcon() {
        return StringUtil.notEmpty(msg_fromIcon) ? msg_fromIcon : "";
    }

    public int getGroup_msgType() {
        return group_msgType;
    }

    public void setGroup_msgType(int group_msgType) {
        this.group_msgType = group_msgType;
    }
}
