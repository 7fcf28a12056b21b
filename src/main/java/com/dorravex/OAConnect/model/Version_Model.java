/*
 * Carries the result of a version check: the identifiers of the current build, whether a newer one
 * exists, where to get it, its description and whether the upgrade is forced. The fields are
 * public, so code that reads them directly skips the getters' fallbacks. The string getters turn
 * whatever StringUtil.notEmpty rejects into "", except getversion_desc, which turns it into a
 * fixed upgrade prompt.
 */
package com.dorravex.OAConnect.model;

import com.dorravex.OAConnect.util.StringUtil;

import java.io.Serializable;

public class Version_Model implements Serializable { //1-完整版 2-基于业务 5-工业园
    /**
     * Starts at -1, and getversion_id returns it unchanged, so -1 reads back until a setter or a
     * direct write replaces it.
     */
    public int version_id = -1;
    public String version_name = "";//版本类型
    public long version_number = 0;//当前版本
    public String version_isNew = "";//1表示有新版本 0 表示无新版
    public String versionUrl = "";//官网地址
    public String ApkUrl = "";//安卓下载地址
    public String newVersion = "";//最新版本号
    public String version_desc = "";//描述
    public int version_force = 0;//强制升级 0强制更新 1不强制


    public void setversion_id(int version_id) {
        this.version_id = version_id;
    }

    public int getversion_id() {
        return this.version_id;
    }

    public void setversion_name(String version_name) {
        this.version_name = version_name;
    }

    public String getversion_name() {
        return StringUtil.notEmpty(this.version_name) ? this.version_name : "";
    }

    public void setversion_number(long version_number) {
        this.version_number = version_number;
    }

    public long getversion_number() {
        // The long passes through StringUtil.notEmpty; whenever that check rejects it the getter
        // yields 0, the same as the initial value.
        return StringUtil.notEmpty(this.version_number) ? this.version_number : 0;
    }


    public void setversion_isNew(String version_isNew) {
        this.version_isNew = version_isNew;
    }

    public String getversion_isNew() {
        return StringUtil.notEmpty(this.version_isNew) ? this.version_isNew : "";
    }

    public void setversionUrl(String versionUrl) {
        this.versionUrl = versionUrl;
    }

    public String getversionUrl() {
        return StringUtil.notEmpty(this.versionUrl) ? this.versionUrl : "";
    }

    public void setApkUrl(String ApkUrl) {
        this.ApkUrl = ApkUrl;
    }

    public String getApkUrl() {
        return StringUtil.notEmpty(this.ApkUrl) ? this.ApkUrl : "";
    }

    public String getNewVersion() {
        // No fallback here: the raw field, null included, is returned.
        return newVersion;
    }

    public void setNewVersion(String newVersion) {
        this.newVersion = newVersion;
    }

    public void setversion_desc(String version_desc) {
        this.version_desc = version_desc;
    }

    public String getversion_desc() {
        // An empty description is replaced by the text "有新版本升级", so an unset description still
        // shows a prompt.
        return StringUtil.notEmpty(this.version_desc) ? this.version_desc : "有新版本升级";
    }

    public void setversion_force(int version_force) {
        this.version_force = version_force;
    }

    public int getversion_force() {
        return this.version_force;
    }

}
