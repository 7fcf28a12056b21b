/*
 * Holds one row of the conversation list: the latest message's content and source, the other
 * party's name and avatar, the unread count, and the pin state and pin time. Identity rests only
 * on msgList_id, which both equals and hashCode use. The mute check is not stored on the row; it
 * is worked out by ChatMessageListDao each time it is asked. The string fields start as "" and
 * their getters return them without any fallback.
 */
package com.dorravex.OAConnect.model.chat;

import com.dorravex.OAConnect.manager.dao.ChatMessageListDao;
import com.dorravex.OAConnect.util.StringUtil;

import java.io.Serializable;

public class ChatMessageList implements Serializable {


    private static final long serialVersionUID = 4416608671206427722L;

    /**
     * Starts at -1; because equals and hashCode use only this id, two rows that both still hold -1
     * compare equal and collide in a set.
     */
    public int msgList_id = -1;// 消息列表id
    public String msg_msgid = "";
    public String msgList_content = "";// 消息正文
    public String msgList_account_type = "";
    public String msgList_Source = "";// 消息性质 0 发送的消息 1 接收的消息 2 系统消息
    public String msgList_msgType = "";// 消息类型 msg 单聊
    public String msgList_from = "";
    public String msgList_to = "";
    public String msgList_publicid = "";
    public int msgList_top = 1;//置顶
    public String msgList_type = "";//是单聊还是群聊
    public String msgList_headico = "";//头像
    public String msgList_username = "";//名字
    public int msgList_UnReadCount = 0;
    public String msgList_property = "";
    public boolean msgList_isNotice = true;//是否开启免打扰。默认开启
    public String msgList_showName = "";
    public String msgList_Key = "";
    public int msgList_state;// 发送或读取状态
    public long msgList_datetime;// 时间

    /**
     * Kept apart from msgList_top; changing one does not change the other.
     */
    public long msgList_topTimer = 0;//置顶时间

    public void setmsgList_id(int msgList_id) {
        this.msgList_id = msgList_id;
    }

    public int getmsgList_id() {
        return msgList_id;
    }

    public void setmsg_msgid(String msg_msgid) {
        this.msg_msgid = msg_msgid;
    }

    public String getmsg_msgid() {
        return msg_msgid;
    }

    public void setmsgList_content(String msgList_content) {
        this.msgList_content = msgList_content;
    }

    public String getmsgList_content() {
        return msgList_content;
    }

    public void setmsgList_account_type(String msgList_account_type) {
        this.msgList_account_type = msgList_account_type;
    }

    public String getmsgList_account_type() {
        return msgList_account_type;
    }

    public void setmsgList_from(String msgList_from) {
        this.msgList_from = msgList_from;
    }

    public String getmsgList_from() {
        return msgList_from;
    }

    public void setmsgList_to(String msgList_to) {
        this.msgList_to = msgList_to;
    }

    public String getmsgList_to() {
        return msgList_to;
    }

    public void setmsgList_UnReadCount(int msgList_UnReadCount) {
        this.msgList_UnReadCount = msgList_UnReadCount;
    }

    public int getmsgList_UnReadCount() {
        // Negative counts are reported as 0, so a stored -3 reads as 0 and a stored 5 as 5,
        // provided StringUtil.notEmpty accepts the int.
        return StringUtil.notEmpty(msgList_UnReadCount) && msgList_UnReadCount > 0 ? msgList_UnReadCount : 0;
    }

    public void setmsgList_msgType(String msgList_msgType) {
        this.msgList_msgType = msgList_msgType;
    }

    public String getmsgList_msgType() {
        return msgList_msgType;
    }

    public void setmsgList_publicid(String msgList_publicid) {
        this.msgList_publicid = msgList_publicid;
    }

    public String getmsgList_publicid() {
        return msgList_publicid;
    }

    public void setmsgList_datetime(long msgList_datetime) {
        this.msgList_datetime = msgList_datetime;
    }

    public long getmsgList_datetime() {
        return msgList_datetime;
    }

    public void setmsgList_Source(String msgList_Source) {
        this.msgList_Source = msgList_Source;
    }

    public String getmsgList_Source() {
        return msgList_Source;
    }

    public void setmsgList_top(int msgList_top) {
        this.msgList_top = msgList_top;
    }

    public int getmsgList_top() {
        return msgList_top;
    }

    public void setmsgList_state(int msgList_state) {
        this.msgList_state = msgList_state;
    }

    public int getmsgList_state() {
        return msgList_state;
    }

    public void setmsgList_type(String msgList_type) {
        this.msgList_type = msgList_type;
    }

    public String getmsgList_type() {
        return msgList_type;
    }

    public String getmsgList_headico() {
        return msgList_headico;
    }

    /**
     * Returns the argument it was given, so the value can be set and used in one expression.
     */
    public String setmsgList_headico(String msglist_headico) {
        this.msgList_headico = msglist_headico;
        return msglist_headico;
    }

    public String getmsgList_UserName() {
        return msgList_username;
    }

    public void setmsgList_UserName(String msgList_username) {
        this.msgList_username = msgList_username;
    }

    public boolean getmsgList_isNotice() {
        // Each call asks ChatMessageListDao about this row, so the answer follows the DAO's state
        // at call time.
        return ChatMessageListDao.getInstance().shouldNotify(this);
    }

    public void setmsgList_property(String msgList_property) {
        this.msgList_property = msgList_property;
    }

    public String getmsgList_property() {
        return msgList_property;
    }

    public String getmsgList_Key() {
        return msgList_Key;
    }

    /**
     * Like setmsgList_headico, returns the value just stored.
     */
    public String setmsgList_Key(String msgList_Key) {
        this.msgList_Key = msgList_Key;
        return msgList_Key;
    }

    public long getMsgList_topTimer() {
        return msgList_topTimer;
    }

    public void setMsgList_topTimer(long msgList_topTimer) {
        this.msgList_topTimer = msgList_topTimer;
    }

    @Override
    public int hashCode() {
        // Gives 31 + msgList_id, so id 7 hashes to 38; rows with equal ids hash the same, matching
        // equals.
        final int prime = 31;
        int result = 1;
        result = prime * result + msgList_id;
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Requires the exact same class, so a subclass instance never equals a plain
        // ChatMessageList even when its id matches.
        if (getClass() != obj.getClass())
            return false;
        ChatMessageList other = (ChatMessageList) obj;
        if (msgList_id != other.msgList_id)
            return false;
        return true;
    }
}
