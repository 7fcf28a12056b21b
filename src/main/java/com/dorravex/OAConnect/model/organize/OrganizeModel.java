/*
 * Holds one organization's profile as public string fields with matching getters and setters, so
 * code may read or write either way and reach the same field. Identity rests on oid alone: equals
 * and hashCode ignore every other field. A copy with changed fields therefore still matches the
 * original in contains, indexOf or a HashSet. fullSpell and folded carry list-display state and
 * start with defaults, while all other fields start null.
 */
package com.dorravex.OAConnect.model.organize;

import com.dorravex.OAConnect.model.base.BaseModel;

/**
 * 组织（企业）。Two models are equal when their oid is equal.
 */
public class OrganizeModel extends BaseModel {
    /**
     * Sole key for equality; two models whose oid is null count as equal to each other.
     */
    public String oid;
    public String title;
    public String headIcon;
    public String industry;
    public String province;
    public String city;
    public String country;
    public String address;
    /**
     * Kept as raw text like the other flags here; its values are not checked in this class.
     */
    public String auth;
    public String tel;
    public String site;
    public String adminJID;
    public String adminName;
    public String adminPhone;
    public String datetime;
    public String isJoin;
    /**
     * Starts as "" so getFullSpell returns non-null until it is set to null.
     */
    public String fullSpell = "";// 名称全拼，用于分组排序
    /**
     * Stored as the text "0" or "1", not a boolean, so compare strings.
     */
    public String folded = "0";// 列表中是否展开："1" 展开，"0" 折叠

    public String getFullSpell() {
        return fullSpell;
    }

    public void setFullSpell(String fullSpell) {
        this.fullSpell = fullSpell;
    }

    public String getFolded() {
        return folded;
    }

    public void setFolded(String folded) {
        this.folded = folded;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof OrganizeModel)) {
            return false;
        }
        // Subclass instances can also match, since instanceof accepts them.
        String other = ((OrganizeModel) o).oid;
        return oid == null ? other == null : oid.equals(other);
    }

    @Override
    public int hashCode() {
        // Uses the same single field as equals, keeping equal models in one hash bucket; a null
        // oid hashes to 0.
        return oid == null ? 0 : oid.hashCode();
    }

    public String getOid() {
        return oid;
    }

    public void setOid(String oid) {
        this.oid = oid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getHeadIcon() {
        return headIcon;
    }

    public void setHeadIcon(String headIcon) {
        this.headIcon = headIcon;
    }

    public String getIndustry() {
        return industry;
    }

    public void setIndustry(String industry) {
        this.industry = industry;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAuth() {
        return auth;
    }

    public void setAuth(String auth) {
        this.auth = auth;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getSite() {
        return site;
    }

    public void setSite(String site) {
        this.site = site;
    }

    public String getAdminJID() {
        return adminJID;
    }

    public void setAdminJID(String adminJID) {
        this.adminJID = adminJID;
    }

    public String getAdminName() {
        return adminName;
    }

    public void setAdminName(String adminName) {
        this.adminName = adminName;
    }

    public String getAdminPhone() {
        return adminPhone;
    }

    public void setAdminPhone(String adminPhone) {
        this.adminPhone = adminPhone;
    }

    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public void setIsJoin(String isJoin) {
        this.isJoin = isJoin;
    }
}
