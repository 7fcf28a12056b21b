/*
 * Represents one phone address-book entry with name, number, nickname, JID, archive id, sync,
 * visibility and ordering values. String getters return "", and most int getters return 0, when
 * StringUtil.notEmpty rejects the field. getPhoneContacts_State is not a plain getter: it queries
 * ContactsDao and overwrites PhoneContacts_State with a computed value.
 * getDefaultPhoneContacts_State returns whatever is stored, so calling the computing getter first
 * changes what the default getter reports afterwards.
 */
package com.dorravex.OAConnect.model;

import com.dorravex.OAConnect.manager.cachedb.ContactsDao;
import com.dorravex.OAConnect.util.MyLogUtil;
import com.dorravex.OAConnect.util.StringUtil;

/**
 * 描述:手机通讯录对象Model
 */
public class PhoneContacts_Model {

    public String getPhoneContacts_fullspell() {
        return PhoneContacts_fullspell;
    }

    public void setPhoneContacts_fullspell(String phoneContacts_fullspell) {
        PhoneContacts_fullspell = phoneContacts_fullspell;
    }

    //简拼首字母
    public String PhoneContacts_fullspell = "";
    public int PhoneContacts_ID = -1; //通讯录编号ID
    public String PhoneContacts_Name = ""; //通讯录好友昵称
    public String PhoneContacts_PhoneNumber = ""; //通讯录好友手机号码
    public int PhoneContacts_State = 0; //好友状态
    public int PhoneContacts_IsSync = 0; //是否同步
    public String PhoneContacts_NickName = ""; //手机好友昵称（OA本地录入）
    public String PhoneContacts_JID = ""; //手机好友JID
    public String PhoneContacts_ArchivesID = ""; //手机好友ArchivesID
    public int PhoneContacts_isVisible = 1; // 0为隐藏，1为显示
    public int PhoneContacts_Number = 0; //待通过好友排序

    public void setPhoneContacts_ID(int id) {
        this.PhoneContacts_ID = id;
    }

    public int getPhoneContacts_ID() {
        return PhoneContacts_ID;
    }

    public void setPhoneContacts_Name(String name) {
        this.PhoneContacts_Name = name;
    }

    public String getPhoneContacts_Name() {
        return StringUtil.notEmpty(PhoneContacts_Name)? PhoneContacts_Name:"";
    }

    public void setPhoneContacts_PhoneNumber(String number) {
        this.PhoneContacts_PhoneNumber = number;
    }

    public String getPhoneContacts_PhoneNumber() {
        return StringUtil.notEmpty(PhoneContacts_PhoneNumber)? PhoneContacts_PhoneNumber:"";
    }

    public void setPhoneContacts_State(int state) {
        this.PhoneContacts_State = state;
    }
    /**
     * Only logs and returns the stored state. After getPhoneContacts_State has run, this returns
     * the value that method computed.
     */
    public int getDefaultPhoneContacts_State() {
        MyLogUtil.i("PhoneContacts_State---" + "[" + PhoneContacts_State + "]=" + PhoneContacts_PhoneNumber);
        return PhoneContacts_State;
    }
    /**
     * 此属性适用于显示手机通讯录好友列表时候用（因为设计方案只有手机通讯状态一个字段可以用）
     *
     * @return
     */
    public int getPhoneContacts_State() {
        MyLogUtil.e("PhoneContacts_ArchivesID"+"---1="+PhoneContacts_ArchivesID);
        MyLogUtil.i("PhoneContacts_PhoneNumber"+"---2="+PhoneContacts_PhoneNumber);
        //如果已存在通讯录好友表中（判断ArchiveId已添加）
        if(StringUtil.notEmpty(PhoneContacts_ArchivesID)){
            // The lookup uses the trimmed archive id, while notEmpty tested the untrimmed one.
            // Example: for archive id "A1", a joined record in ContactsDao gives 3 and no record
            // gives 2, whatever was stored before.
            boolean islive = ContactsDao.getInstance().existsJoinedByArchiveId(getPhoneContacts_ArchivesID().trim());

            //已添加
            if(islive){
                PhoneContacts_State = 3;
            }else{
                //可添加
                PhoneContacts_State = 2;
            }

        }else{
            // With no archive id, a stored 1 is kept and every other value becomes 0, including a
            // 2 or 3 left by an earlier call. So if the archive id is later cleared, a former 3
            // turns into 0.
            if(PhoneContacts_State == 1){
                //已添加
                PhoneContacts_State = 1;
            }else{
                //可邀请
                PhoneContacts_State = 0;
            }
        }
        MyLogUtil.i("PhoneContacts_archivesID"+"-3-"+"PhoneContacts_State:"+PhoneContacts_State);
        return PhoneContacts_State;
    }

    public void setPhoneContacts_IsSync(int sync) {
        this.PhoneContacts_IsSync = sync;
    }

    public int getPhoneContacts_IsSync() {
        // Uses StringUtil.notEmpty's int overload and returns 0 whenever it rejects the stored
        // value.
        return StringUtil.notEmpty(PhoneContacts_IsSync)? PhoneContacts_IsSync:0;
    }

    public void setPhoneContacts_NickName(String nickname) {
        this.PhoneContacts_NickName = nickname;
    }

    public String getPhoneContacts_NickName() {
        return StringUtil.notEmpty(PhoneContacts_NickName)? PhoneContacts_NickName:"";
    }

    public void setPhoneContacts_JID(String jid) {
        this.PhoneContacts_JID = jid;
    }

    public String getPhoneContacts_JID() {
        return StringUtil.notEmpty(PhoneContacts_JID)? PhoneContacts_JID:"";
    }

    public void setPhoneContacts_ArchivesID(String archivesid) {
        this.PhoneContacts_ArchivesID = archivesid;
    }

    public String getPhoneContacts_ArchivesID() {
        return StringUtil.notEmpty(PhoneContacts_ArchivesID)? PhoneContacts_ArchivesID:"";
    }

    public void setPhoneContacts_isVisible(int isVisible) {
        this.PhoneContacts_isVisible = isVisible;
    }

    public int getPhoneContacts_isVisible() {
        // The field defaults to 1 (shown), but it reads back as 0 whenever notEmpty rejects the
        // stored int.
        return StringUtil.notEmpty(PhoneContacts_isVisible)? PhoneContacts_isVisible:0;
    }

    public void setPhoneContacts_Number(int Number) {
        this.PhoneContacts_Number = Number;
    }

    public int getPhoneContacts_Number() {
        return StringUtil.notEmpty(PhoneContacts_Number)? PhoneContacts_Number:0;
    }

}
