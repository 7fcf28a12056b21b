/*
 * Holds one row that links a contact to a label, as public fields with a setter and getter for
 * each. Four of the five string getters pass their field through StringUtil.notEmpty and return ""
 * when it fails that test. The ID is an int that stays -1 until setContacts_Link_Lable_ID is
 * called, and its getter returns it unchanged.
 */
package com.dorravex.OAConnect.model;

import com.dorravex.OAConnect.util.StringUtil;

/**
 * 描述:好友标签关联表检索Model
 */
public class Contacts_Link_Lable_Model {
    public int Contacts_Link_Lable_ID = -1;//标签主键ID
    public String Contacts_Link_Lable_ContantArchiveId = "";//标签归档ID
    public String Contacts_Link_Lable_LableCode = "";
    public String Contacts_Link_Lable_DateTimer = "";//时间
    public String Contacts_Link_Lable_Code = "";//操作码
    public String Contacts_Link_Lable_Archive_id = "";//好友Id;

    public void setContacts_Link_Lable_ID(int id) {
        this.Contacts_Link_Lable_ID = id;
    }

    public int getContacts_Link_Lable_ID() {
        return Contacts_Link_Lable_ID;
    }

    public void setContacts_Link_Lable_ContantArchiveId(String ContantArchiveId) {
        this.Contacts_Link_Lable_ContantArchiveId = ContantArchiveId;
    }

    public String getContacts_Link_Lable_ContantArchiveId() {
        return StringUtil.notEmpty(Contacts_Link_Lable_ContantArchiveId) ? Contacts_Link_Lable_ContantArchiveId : "";
    }

    public void setContacts_Link_Lable_LableCode(String Lable) {
        this.Contacts_Link_Lable_LableCode = Lable;
    }

    public String getContacts_Link_Lable_LableCode() {
        return StringUtil.notEmpty(Contacts_Link_Lable_LableCode) ? Contacts_Link_Lable_LableCode : "";
    }

    public void setContacts_Link_Lable_DateTimer(String Dateimer) {
        this.Contacts_Link_Lable_DateTimer = Dateimer;
    }

    public String getContacts_Link_Lable_DateTimer() {
        return StringUtil.notEmpty(Contacts_Link_Lable_DateTimer) ? Contacts_Link_Lable_DateTimer : "";
    }

    public void setContacts_Link_Lable_Code(String code) {
        this.Contacts_Link_Lable_Code = code;
    }

    public String getContacts_Link_Lable_Code() {
        return StringUtil.notEmpty(Contacts_Link_Lable_Code) ? Contacts_Link_Lable_Code : "";
    }

    public void setContacts_Link_Lable_Archive_id(String Archive_id) {
        this.Contacts_Link_Lable_Archive_id = Archive_id;
    }

    /**
     * Unlike the other string getters, there is no notEmpty check here, so whatever the setter
     * stored comes back as is, including null.
     */
    public String getContacts_Link_Lable_Archive_id() {
        return Contacts_Link_Lable_Archive_id;
    }
}
