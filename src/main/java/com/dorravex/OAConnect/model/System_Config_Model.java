/*
 * Holds one system configuration entry as a name, type, value and enable flag. Each is a public
 * string with a setter and a getter that falls back to a default when StringUtil.notEmpty rejects
 * the stored text.
 */
package com.dorravex.OAConnect.model;

import com.dorravex.OAConnect.util.StringUtil;

import java.io.Serializable;

public class System_Config_Model implements Serializable {
	
    /**
     * 系统配置项名称；
     */
    public String System_Name = "";
    
    /**
     * 系统配置项类型；
     */
    public String System_Type = "";
    
    /**
     * 系统配置项配置信息；
     */
    public String System_Value = "0";
    
    /**
     * 表示配置项是否可用；
     */
    public String System_Enable = "";
    
    
    public void setSystem_Name(String System_Name) {
        this.System_Name = System_Name;
    }

    public String getSystem_Name() {
        return StringUtil.notEmpty(System_Name)?System_Name:"";
    }    

    public void setSystem_Type(String System_Type) {
        this.System_Type = System_Type;
    }

    public String getSystem_Type() {
        return StringUtil.notEmpty(System_Type)?System_Type:"";
    }
    
    public void setSystem_Value(String System_Value) {
        this.System_Value = System_Value;
    }

    /**
     * Falls back to "0", the field's initial value, whereas the other three getters fall back to
     * an empty string.
     */
    public String getSystem_Value() {
        return StringUtil.notEmpty(System_Value)?System_Value:"0";
    }
    
    public void setSystem_Enable(String System_Enable) {
        this.System_Enable = System_Enable;
    }

    public String getSystem_Enable() {
        return StringUtil.notEmpty(System_Enable)?System_Enable:"";
    }
}
