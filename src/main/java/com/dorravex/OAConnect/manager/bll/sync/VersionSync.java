/*
 * Stores and reads three sync version numbers through VersionDAO. dataVersion is kept under the
 * name VersionLoginInitData, and roomVersion and userVersion under their own names. saveVersions
 * writes only the fields that are present and pass StringUtil.notEmpty, and each getter turns the
 * DAO's -1 into an empty string.
 */
package com.dorravex.OAConnect.manager.bll.sync;

import com.dorravex.OAConnect.manager.dao.VersionDAO;
import com.dorravex.OAConnect.util.StringUtil;
import com.google.gson.JsonObject;

public class VersionSync {

    private static VersionSync instance;

    public static VersionSync getInstance() {
        if (instance == null) {
            instance = new VersionSync();
        }
        return instance;
    }

    public void saveVersions(JsonObject jsonAttrs){
        long version;
        // A missing or rejected field is skipped and its stored number stays as it was; a
        // non-numeric value makes getAsLong throw to the caller, since nothing here catches it.
        if (jsonAttrs.has("dataVersion") && StringUtil.notEmpty(jsonAttrs.get("dataVersion"))) {
            version = jsonAttrs.get("dataVersion").getAsLong();
            VersionDAO.getInstance().saveVersionNumber("VersionLoginInitData", version);
        }
        if (jsonAttrs.has("roomVersion") && StringUtil.notEmpty(jsonAttrs.get("roomVersion"))) {
            version = jsonAttrs.get("roomVersion").getAsLong();
            VersionDAO.getInstance().saveVersionNumber("roomVersion", version);
        }
        if (jsonAttrs.has("userVersion") && StringUtil.notEmpty(jsonAttrs.get("userVersion"))) {
            version = jsonAttrs.get("userVersion").getAsLong();
            VersionDAO.getInstance().saveVersionNumber("userVersion", version);
        }
    }

    public String getLoginInitVersion() {
        String version = VersionDAO.getInstance().getVersionNumber("VersionLoginInitData");
        // Only the exact text -1 is blanked, e.g. a stored 42 comes back as "42" and -1 comes back
        // as "".
        if (version.equals("-1")) {
            version = "";
        }
        return version;
    }

    public String getUserVersion() {
        String version = VersionDAO.getInstance().getVersionNumber("userVersion");
        if (version.equals("-1")) {
            version = "";
        }
        return version;
    }

    public String getRoomVersion() {
        String version = VersionDAO.getInstance().getVersionNumber("roomVersion");
        if (version.equals("-1")) {
            version = "";
        }
        return version;
    }
}
