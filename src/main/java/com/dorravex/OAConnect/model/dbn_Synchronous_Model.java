/*
 * Records one local change for synchronisation: which local table and field it touches, the value,
 * and the operation code. Every string getter substitutes "" for values StringUtil.notEmpty
 * rejects, while the int id is returned as stored.
 */
package com.dorravex.OAConnect.model;

import com.dorravex.OAConnect.util.StringUtil;

public class dbn_Synchronous_Model {
    /**
     * Starts at -1, and getSynchronous_ID has no fallback, so -1 reads back for any instance
     * nothing has assigned.
     */
    public int Synchronous_ID = -1;
    public String Synchronous_TableName = "";    //本地表名
    public String Synchronous_TableFeild = "";    //本地表字段名
    public String Synchronous_FeildValue = "";    //字段值
    public String Synchronous_State = "";    //操作(上传时修改为创建：0 修改：1 删除：-1)


    public void setSynchronous_ID(int Synchronous_ID) {
        this.Synchronous_ID = Synchronous_ID;
    }

    public int getSynchronous_ID() {
        return this.Synchronous_ID;
    }

    public void setSynchronous_TableName(String Synchronous_TableName) {
        this.Synchronous_TableName = Synchronous_TableName;
    }

    public String getSynchronous_TableName() {
        return StringUtil.notEmpty(this.Synchronous_TableName) ? this.Synchronous_TableName : "";
    }

    public void setSynchronous_TableFeild(String Synchronous_TableFeild) {
        this.Synchronous_TableFeild = Synchronous_TableFeild;
    }

    public String getSynchronous_TableFeild() {
        return StringUtil.notEmpty(this.Synchronous_TableFeild) ? this.Synchronous_TableFeild : "";
    }

    public void setSynchronous_FeildValue(String Synchronous_FeildValue) {
        this.Synchronous_FeildValue = Synchronous_FeildValue;
    }

    public String getSynchronous_FeildValue() {
        return StringUtil.notEmpty(this.Synchronous_FeildValue) ? this.Synchronous_FeildValue : "";
    }

    public void setSynchronous_State(String Synchronous_State) {
        this.Synchronous_State = Synchronous_State;
    }

    public String getSynchronous_State() {
        // The state stays a string, so code checking the operation must compare text such as "-1"
        // or "0", not ints; an unset state reads as "", which matches none of the codes.
        return StringUtil.notEmpty(this.Synchronous_State) ? this.Synchronous_State : "";
    }


}
