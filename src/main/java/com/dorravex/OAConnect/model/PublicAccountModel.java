/*
 * Holds one account record as public fields plus getter and setter pairs, and it can be
 * serialized. Most getters do not return the raw field: they test it with StringUtil.empty or
 * StringUtil.notEmpty and substitute a fixed fallback, such as an empty string, 0, 1, 2, "0",
 * "test" or AccountMarkEnum.isNull. Code that reads through getters can therefore see different
 * values than code that reads the public fields directly. Setters store their argument unchanged.
 * Equality and hashing depend on account_accountid alone, so two instances with the same account
 * id collide in sets and maps whatever their other fields hold.
 */
package com.dorravex.OAConnect.model;

import com.dorravex.OAConnect.data.AccountMarkEnum;
import com.dorravex.OAConnect.util.StringUtil;

import java.io.Serializable;

public class PublicAccountModel implements Serializable{

    /**
     * 类型
     * 推送:push
     * 聊天:chat
     * 功能:function
     */
    public enum Account_typeEnum {
        push,
        chat,
        function
    }

    /**
     * Fixed serialization version; serialized instances only deserialize into a class that
     * declares this same value.
     */
    private static final long serialVersionUID = -1356622561550248587L;
    /**
     * Starts at -1 until a setter or a direct write assigns it; getaccount_id returns 0 in its
     * place only when StringUtil.empty judges the int empty.
     */
    public int account_id = -1;
    
    /**
     * 圈子账号
     */
    public String account_accountid = "";
    
    /**
     * 账号名称
     */
    public String account_name = "";
    
    /**
     * 头像ICO
     */
    public String account_headICO = "";
    
    public String account_mainico = "";
    
    /**
     * 管理员  member_code
     */
    public String account_manager = "";
    
    /**
     * 联系方式
     */
    public String account_contact = "";
    
    /**
     * 类型 枚举类型，在类的内部
     */
    public String account_type = "";
    
    /**
     * 账号简介
     */
    public String account_intro = "";
    
    /**
     * 圈子账号加入状态
     * 1=已加入
     * 2=未加入（默认）
     */
    public int account_state = 2;
    
    /**
     * 客户备注名称
     */
    public String account_notes = "";
        
    /**
     * 是否置顶
     * 1=是,2=否
     */
    public String account_isforce = "0";
    
    /**
     * 聊天室JID
     */
    public String account_JID = "";
    
    /**
     * 是否可用
     * 1是 0 否
     */
    public int account_isEnable;
    
    /**
     * 创建时间
     */
    public long account_createDate = 0;
    
    /**
     * 置顶时间
     */
    public long account_forceTime = 0;

    /**
     * 标记类型（例如B2C，直播标记）
     */
    public AccountMarkEnum account_mark;
    
    /**
     * 账号排序
     */
    public int account_order;
    
    /**
     * 点击量
     */
    public int account_clickNumber;
    
    /**
     * 附带的菜单
     */
    public String account_attachMenu = "";
    
    /**
     * 消息免打扰 
     * 值为received 可免打扰，否则正常接收消息
     */
    public String account_adviseUrl = "";
    
    /**
     * 消息处理地址
     */
    public String account_messageUrl = "";
    
    /**
     * 单独展示列表不间隔显示
     * 值为true时单独显示
     */
    public String account_isHidden = "0";
    
    public String account_py = "";

    /**
     * No initializer, so this stays null until set, and getAccount_attentionCount returns it
     * unchanged, null included.
     */
    public String account_attentionCount;

    // 按钮显示 是否可以关注
    // 0：不可以关注（进入菜单，不显示关注按钮）
    // 1：可以关注（进入菜单，显示关注按钮）
    public String account_isCanFocus;

    public String getAccount_attentionCount() {
        return account_attentionCount;
    }

    public void setAccount_attentionCount(String account_attentionCount) {
        this.account_attentionCount = account_attentionCount;
    }

    /**
     * Returns the raw field, which has no initializer and so is null until set.
     */
    public String getAccount_isCanFocus() {
        return account_isCanFocus;
    }

    public void setAccount_isCanFocus(String account_isCanFocus) {
        this.account_isCanFocus = account_isCanFocus;
    }

    public String account_serviceUrl = "";
    public int account_isService = 0;

    /**
     * Returns an empty string whenever StringUtil.empty judges the stored URL empty, otherwise the
     * URL as stored.
     */
    public String getAccount_serviceUrl() {
        return StringUtil.empty(account_serviceUrl) ? "" : account_serviceUrl;
    }

    public void setAccount_serviceUrl(String account_serviceUrl) {
        this.account_serviceUrl = account_serviceUrl;
    }

    /**
     * Falls back to 0, which is also the field's initial value.
     */
    public int getAccount_isService() {
        return StringUtil.empty(account_isService) ? 0 : account_isService;
    }

    public void setAccount_isService(int account_isService) {
        this.account_isService = account_isService;
    }

    public void setaccount_id(int account_id) {
        this.account_id = account_id;
    }

    public int getaccount_id() {
        return StringUtil.empty(account_id) ? 0 : account_id;
    }
    
    public void setaccount_accountid(String account_accountid) {
        this.account_accountid = account_accountid;
    }

    public String getaccount_accountid() {
        return StringUtil.notEmpty(account_accountid) ? account_accountid : "";
    }
    
    public void setaccount_name(String account_name) {
        this.account_name = account_name;
    }

    public String getaccount_name() {
        return StringUtil.notEmpty(account_name) ? account_name : "";
    }

    public void setaccount_headICO(String account_headICO) {
        this.account_headICO = account_headICO;
    }

    public String getaccount_headICO() {
        return StringUtil.notEmpty(account_headICO) ? account_headICO : "";
    }

    public void setaccount_mainico(String account_mainico) {
        this.account_mainico = account_mainico;
    }

    /**
     * Falls back to the literal "test" rather than an empty string, so an unset main icon still
     * reads as non-empty.
     */
    public String getaccount_mainico() {
        return StringUtil.notEmpty(account_mainico) ? account_mainico : "test";
    }
    
    public void setaccount_manager(String account_manager) {
        this.account_manager = account_manager;
    }

    public String getaccount_manager() {
        return StringUtil.notEmpty(account_manager) ? account_manager : "";
    }
    
    public void setaccount_contact(String account_contact) {
        this.account_contact = account_contact;
    }

    public String getaccount_contact() {
        return StringUtil.notEmpty(account_contact) ? account_contact : "";
    }

    public void setaccount_type(String account_type) {
        this.account_type = account_type;
    }

    public String getaccount_type() {
        return StringUtil.notEmpty(account_type) ? account_type : "";
    }

    public void setaccount_intro(String account_intro) {
        this.account_intro = account_intro;
    }

    public String getaccount_intro() {
        return StringUtil.notEmpty(account_intro) ? account_intro : "";
    }
    
    
    public void setaccount_state(int account_state) {
        this.account_state = account_state;
    }

    /**
     * Two cases yield 2, the not-joined default: StringUtil.notEmpty rejects the value, or the
     * stored value is 0. For example, after setaccount_state(0) this returns 2, while a stored 1
     * returns 1.
     */
    public int getaccount_state() {
        return StringUtil.notEmpty(account_state)&&account_state!=0 ? account_state : 2;
    }
        
    public void setaccount_notes(String account_notes) {
        this.account_notes = account_notes;
    }

    public String getaccount_notes() {
        return StringUtil.notEmpty(account_notes) ? account_notes : "";
    }
    
    public void setaccount_isforce(String account_isforce) {
        this.account_isforce = account_isforce;
    }

    /**
     * Falls back to "0", which matches the field's initial value, rather than the empty string
     * used by the other text getters.
     */
    public String getaccount_isforce() {
        return StringUtil.notEmpty(account_isforce) ? account_isforce : "0";
    }

    public void setaccount_JID(String account_JID) {
        this.account_JID = account_JID;
    }

    /**
     * Returns the stored JID as rewritten by StringUtil.Replace_Clent_Source rather than the raw
     * field, and an empty string when StringUtil.notEmpty rejects it; code that reads account_JID
     * directly gets the unrewritten value.
     */
    public String getaccount_JID() {
        return StringUtil.notEmpty(account_JID) ? StringUtil.Replace_Clent_Source(account_JID) : "";
    }

    public void setaccount_isEnable(int account_isEnable) {
        this.account_isEnable = account_isEnable;
    }

    /**
     * Falls back to 1, whereas the field itself has no initializer and starts at 0.
     */
    public int getaccount_isEnable() {
        return StringUtil.notEmpty(account_isEnable) ? account_isEnable : 1;
    }

    public void setaccount_createDate(long account_createDate) {
        this.account_createDate = account_createDate;
    }

    public long getaccount_createDate() {
        return StringUtil.notEmpty(account_createDate) ? account_createDate : 0;
    }

    public void setaccount_forceTime(long account_forceTime) {
        this.account_forceTime = account_forceTime;
    }

    public long getaccount_forceTime() {
        return StringUtil.notEmpty(account_forceTime) ? account_forceTime : 0;
    }
    
    public void setaccount_mark(AccountMarkEnum AccountMark) {
    	this.account_mark = AccountMark;
    }
    
    /**
     * Substitutes AccountMarkEnum.isNull for the stored mark whenever StringUtil.notEmpty rejects
     * it; the field has no initializer and starts as null.
     */
    public AccountMarkEnum getaccount_mark() {
        return StringUtil.notEmpty(account_mark) ? account_mark : AccountMarkEnum.isNull;
    }
    
    public void setaccount_order(int account_order) {
    	this.account_order = account_order;
    }
    
    /**
     * Order and click count both fall back to 1, not 0, when StringUtil.notEmpty rejects the
     * stored int.
     */
    public int getaccount_order() {
        return StringUtil.notEmpty(account_order) ? account_order : 1;
    }
    
    public void setaccount_clickNumber(int account_clickNumber) {
    	this.account_clickNumber = account_clickNumber;
    }
    
    public int getaccount_clickNumber() {
        return StringUtil.notEmpty(account_clickNumber) ? account_clickNumber : 1;
    }

    public void setaccount_attachMenu(String account_attachMenu) {
        this.account_attachMenu = account_attachMenu;
    }

    public String getaccount_attachMenu() {
        return StringUtil.notEmpty(account_attachMenu) ? account_attachMenu : "";
    }

    public void setaccount_adviseUrl(String account_adviseUrl) {
    	this.account_adviseUrl = account_adviseUrl;
    }

    public String getaccount_adviseUrl() {
        return StringUtil.notEmpty(account_adviseUrl) ? account_adviseUrl : "";
    }
    
    public void setaccount_messageUrl(String account_messageUrl) {
    	this.account_messageUrl = account_messageUrl;
    }

    public String getaccount_messageUrl() {
        return StringUtil.notEmpty(account_messageUrl) ? account_messageUrl : "";
    }
    
    public void setaccount_isHidden(String account_isHidden) {
    	this.account_isHidden = account_isHidden;
    }

    /**
     * Falls back to an empty string, whereas the field starts as "0".
     */
    public String getaccount_isHidden() {
        return StringUtil.notEmpty(account_isHidden) ? account_isHidden : "";
    }

    public void setaccount_py(String account_py) {
        this.account_py = account_py;
    }

    public String getaccount_py() {
        return StringUtil.notEmpty(account_py) ? account_py : "";
    }
    
    @Override 
    public int hashCode() {
    	// Hashes only account_accountid, which keeps it consistent with equals; the field must be
    	// non-null here, which holds unless a setter or a direct write stored null.
    	return account_accountid.hashCode();
    }
    
    @Override
    public boolean equals(Object o) {
    	if (this == o) {
    		return true;
    	}
    	
    	// Uses a getClass comparison, not instanceof, so a subclass instance never equals a
    	// PublicAccountModel even when the account id is the same.
    	if (o == null || getClass() != o.getClass()) {
    		return false;
    	}
    	
    	PublicAccountModel model = (PublicAccountModel) o;
    	// Two accounts are equal when their account_accountid strings match exactly, case
    	// included; all other fields are ignored.
    	return account_accountid.equals(model.account_accountid);
    }
}
