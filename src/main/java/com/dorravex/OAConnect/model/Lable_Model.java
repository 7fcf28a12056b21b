/*
 * Holds one label: its id, title, title initials, timestamp, operation code and member count. It
 * is Serializable so it can be stored or passed whole. Every string getter returns the stored
 * value when StringUtil.notEmpty accepts it and "" otherwise. The ID getter returns the int as is,
 * which is -1 until set. clickType is a public field with no accessor.
 */
package com.dorravex.OAConnect.model;

import com.dorravex.OAConnect.util.StringUtil;

import java.io.Serializable;

/**
 * 描述:标签操作Model
 */
public class Lable_Model implements Serializable {
    public int clickType;
    public int Lable_ID = -1;//标签主键ID
    public String Lable_Title = "";//标签名称
    public String Lable_Title_PY = "";//标签首拼音
    public String Lable_Title_DateTimer = "";//标签时间
    public String Lable_Code = "";//标签操作码 0添加,1修改,2删除
    /**
     * Starts as the text "0", but the getter returns "" rather than "0" whenever notEmpty rejects
     * the stored count.
     */
    public String Lable_UserCount = "0";//标签包含好友数量

    public void setLable_ID(int id) {
        this.Lable_ID = id;
    }

    public int getLable_ID() {
        return Lable_ID;
    }

    public void setLable_Title(String title) {
        this.Lable_Title = title;
    }

    public String getLable_Title() {
        return StringUtil.notEmpty(Lable_Title) ? Lable_Title : "";
    }

    public void setLable_Title_PY(String py) {
        this.Lable_Title_PY = py;
    }

    public String getLable_Title_PY() {
        return StringUtil.notEmpty(Lable_Title_PY) ? Lable_Title_PY : "";
    }

    public void setLable_Title_DateTimer(String dateimer) {
        this.Lable_Title_DateTimer = dateimer;
    }

    public String getLable_Title_DateTimer() {
        return StringUtil.notEmpty(Lable_Title_DateTimer) ? Lable_Title_DateTimer : "";
    }

    public void setLable_Code(String code) {
        this.Lable_Code = code;
    }

    public String getLable_Code() {
        return StringUtil.notEmpty(Lable_Code) ? Lable_Code : "";
    }

    public void setLable_UserCount(String count) {
        this.Lable_UserCount = count;
    }

    public String getLable_UserCount() {
        return StringUtil.notEmpty(Lable_UserCount) ? Lable_UserCount : "";
    }
}
