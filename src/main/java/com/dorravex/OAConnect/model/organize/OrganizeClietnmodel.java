/*
 * Holds an organization client's display data behind plain getter and setter pairs. Each field
 * starts as an empty string, so a fresh instance returns "" rather than null. A setter stores
 * whatever it is given, null included, and the matching getter returns that value unchanged.
 */
package com.dorravex.OAConnect.model.organize;

import com.dorravex.OAConnect.model.base.BaseModel;

/**
 * 组织客户端信息Model
 */
public class OrganizeClietnmodel extends BaseModel {

    private String name = "";
    private String headIcon = "";
    private String auth = "";
    private String fullSpell = "";
    private String cid= "";

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getCid() {
        return cid;
    }

    public String getFullSpell() {
        return fullSpell;
    }

    public void setFullSpell(String fullSpell) {
        this.fullSpell = fullSpell;
    }


    public String getName() {
        return name;
    }

    public String getHeadIcon() {
        return headIcon;
    }

    public String getAuth() {
        return auth;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setHeadIcon(String headIcon) {
        this.headIcon = headIcon;
    }

    public void setAuth(String auth) {
        this.auth = auth;
    }
}
