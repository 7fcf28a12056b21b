/*
 * Represents one friend-request record: the sender's ids and display data, the verification
 * message, the relationship state and a read flag. Fields are public, and their getters substitute
 * "" for any string that StringUtil.notEmpty rejects. getaddfriends_verifymessage also blanks a
 * message that is only the bare prefix, and getaddfriends_isread falls back to 1.
 */
package com.dorravex.OAConnect.model;

import com.dorravex.OAConnect.util.StringUtil;

import java.io.Serializable;

public class dbn_AddFriends_Model implements Serializable {
    /**
     * Set explicitly; changing it makes objects serialized under the old value fail to deserialize
     * with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;
    /**
     * Starts at -1, and getaddfriends_id returns it without any fallback.
     */
    public int addfriends_id = -1;
    public String addfriends_archiveId = "";	//用户id
    public String addfriends_jid = "";	//用户登录名
    public String addfriends_nickname = "";	//用户名称(姓名/昵称/群名/企业名/公众号名称)
    public String addfriends_heard_icon = "";	//用户头像
    public String addfriends_main_url = "";	//用户头像
    public String addfriends_verifymessage = "";	//验证消息
    /**
     * The getter returns this state as stored text, or "" when it is empty; nothing here parses
     * the numeric codes, so comparisons must be against strings such as "-1".
     */
    public String addfriends_state = "";	//好友关系状态 1-成为好友 0-发起好友请求 -1-拒绝好友请求
    public int addfriends_isread = 0;	//是否已经阅读
    public String datetimer = "";	//创建时间
    public String addfriends_verifyId = "";//验证id
    public String addfriends_fromArchiveId = ""; //邀请人ArchiveId

    public void setaddfriends_id(int addfriends_id) {
        this.addfriends_id = addfriends_id;
    }

    public int getaddfriends_id() {
        return this.addfriends_id;
    }

    public void setaddfriends_archiveId(String addfriends_archiveId) {
        this.addfriends_archiveId = addfriends_archiveId;
    }

    public String getaddfriends_archiveId() {
        return StringUtil.notEmpty(this.addfriends_archiveId) ? this.addfriends_archiveId : "";
    }

    public void setaddfriends_jid(String addfriends_jid) {
        this.addfriends_jid = addfriends_jid;
    }

    public String getaddfriends_jid() {
        return StringUtil.notEmpty(this.addfriends_jid) ? this.addfriends_jid : "";
    }

    public void setaddfriends_nickname(String addfriends_nickname) {
        this.addfriends_nickname = addfriends_nickname;
    }

    public String getaddfriends_nickname() {
        return StringUtil.notEmpty(this.addfriends_nickname) ? this.addfriends_nickname : "";
    }

    public void setaddfriends_heard_icon(String addfriends_heard_icon) {
        this.addfriends_heard_icon = addfriends_heard_icon;
    }

    public String getaddfriends_heard_icon() {
        return StringUtil.notEmpty(this.addfriends_heard_icon) ? this.addfriends_heard_icon : "";
    }

    public void setaddfriends_main_url(String addfriends_main_url) {
        this.addfriends_main_url = addfriends_main_url;
    }

    public String getaddfriends_main_url() {
        return StringUtil.notEmpty(this.addfriends_main_url) ? this.addfriends_main_url : "";
    }

    public void setaddfriends_verifymessage(String addfriends_verifymessage) {
        this.addfriends_verifymessage = addfriends_verifymessage;
    }

    public String getaddfriends_verifymessage() {
        // A message that trims to exactly "我是" becomes "", so " 我是 " returns "". Any longer
        // message is returned unchanged and untrimmed, even when it starts with that prefix.
        return StringUtil.notEmpty(this.addfriends_verifymessage) ? (this.addfriends_verifymessage.trim().equals("我是") ? "" : this.addfriends_verifymessage) : "";
    }

    public void setaddfriends_state(String addfriends_state) {
        this.addfriends_state = addfriends_state;
    }

    public String getaddfriends_state() {
        return StringUtil.notEmpty(this.addfriends_state) ? this.addfriends_state : "";
    }

    public void setaddfriends_isread(int addfriends_isread) {
        this.addfriends_isread = addfriends_isread;
    }

    public int getaddfriends_isread() {
        // Falls back to 1 rather than the field's initial 0 whenever StringUtil.notEmpty rejects
        // the int, so an unset flag can read back as 1 through the getter but 0 through the field.
        return StringUtil.notEmpty(this.addfriends_isread) ? this.addfriends_isread : 1;
    }

    public void setdatetimer(String datetimer) {
        this.datetimer = datetimer;
    }

    public String getdatetimer() {
        return StringUtil.notEmpty(this.datetimer) ? this.datetimer : "";
    }

    /**
     * The accessors spell the name with a lowercase "id", but they read and write
     * addfriends_verifyId.
     */
    public void setaddfriends_verifyid(String addfriends_verifyid) {
        this.addfriends_verifyId = addfriends_verifyid;
    }

    public String getaddfriends_verifyid() {
        return StringUtil.notEmpty(this.addfriends_verifyId) ? this.addfriends_verifyId : "";
    }

    public void setaddfriends_fromArchiveId(String addfriends_fromArchiveId) {
        this.addfriends_fromArchiveId = addfriends_fromArchiveId;
    }

    public String getaddfriends_fromArchiveId() {
        return StringUtil.notEmpty(this.addfriends_fromArchiveId) ? this.addfriends_fromArchiveId : "";
    }
}
