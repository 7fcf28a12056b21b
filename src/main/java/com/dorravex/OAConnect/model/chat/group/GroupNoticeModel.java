/*
 * Holds one group notice: its id, content, name, icon, reason, room id, type and status fields,
 * each with a plain getter and setter. Every string field starts non-null, so a notice whose
 * setters were never called returns "" or "0" rather than null, until a setter stores null. Read
 * state, confirmation and the receive time are kept as text, not as booleans or numbers, so any
 * check on them works on strings such as the default "0".
 */
package com.dorravex.OAConnect.model.chat.group;

import com.dorravex.OAConnect.model.base.BaseModel;

public class GroupNoticeModel extends BaseModel
{
    private String noticeId = "";//公告ID

    private String notice_content = "";//公告内容
    private String notice_name = "";//公告名
    private String notice_icon  = "";//公告ICON
    private String notice_reason = "";//邀请理由
    /**
     * The two status fields start at the string "0"; nothing in the class limits which other
     * strings they may hold.
     */
    private String notice_isRead = "0";//是否已读
    private String notice_confirm = "0";//是否已确认
    private String notice_time = "0";//接受公告时间
    private String notice_roomId = "";//roomId
    /**
     * The only numeric field; it defaults to 0, and no named type codes are defined in this class.
     */
    private int notice_type = 0;//公告类型

    public String getNotice_roomId() {
        return notice_roomId;
    }

    public void setNotice_roomId(String notice_roomId) {
        this.notice_roomId = notice_roomId;
    }

    public String getNoticeId() {
        return noticeId;
    }

    public void setNoticeId(String noticeId) {
        this.noticeId = noticeId;
    }

    public String getNotice_content() {
        return notice_content;
    }

    public void setNotice_content(String notice_content) {
        this.notice_content = notice_content;
    }

    public String getNotice_name() {
        return notice_name;
    }

    public void setNotice_name(String notice_name) {
        this.notice_name = notice_name;
    }

    public String getNotice_icon() {
        return notice_icon;
    }

    public void setNotice_icon(String notice_icon) {
        this.notice_icon = notice_icon;
    }

    public String getNotice_reason() {
        return notice_reason;
    }

    public void setNotice_reason(String notice_reason) {
        this.notice_reason = notice_reason;
    }

    public String getNotice_isRead() {
        return notice_isRead;
    }

    public void setNotice_isRead(String notice_isRead) {
        this.notice_isRead = notice_isRead;
    }

    public String getNotice_confirm() {
        return notice_confirm;
    }

    public void setNotice_confirm(String notice_confirm) {
        this.notice_confirm = notice_confirm;
    }

    public String getNotice_time() {
        return notice_time;
    }

    public void setNotice_time(String notice_time) {
        this.notice_time = notice_time;
    }

    public int getNotice_type() {
        return notice_type;
    }

    public void setNotice_type(int notice_type) {
        this.notice_type = notice_type;
    }
}
