/*
 * Keeps the user's business label in main preferences under one key, falling back to a default
 * read from LabelBusinessUtil. The constructor loads that default and, when no label is stored
 * yet, copies an older value from user preferences into the new key. getLabel, hasLabel and
 * setLabel then work only on the main-preferences key.
 */
package com.dorravex.OAConnect.manager.bll;

import com.dorravex.OAConnect.ui.GlobalApplication;
import com.dorravex.OAConnect.util.LabelBusinessUtil;
import com.dorravex.OAConnect.util.ShareUtilMain;
import com.dorravex.OAConnect.util.ShareUtilUser;
import com.dorravex.OAConnect.util.StringUtil;

/**
 * 用户标签业务的存取
 */

public class LabelBusinessManager {
    private final String labelKey = "UserInfoLabelBusiness";
    /**
     * Static, so each construction overwrites the default shared by getLabel and migrateLabel.
     */
    private static String labelBusiness = "";
    private String labelValue = "";

    private static LabelBusinessManager instance;

    public LabelBusinessManager() {
        labelBusiness = LabelBusinessUtil.getLabelBusiness(GlobalApplication.globalContext);
        if (!hasLabel()) {
            migrateLabel();//需要迁移
        }
    }

    public static synchronized LabelBusinessManager getInstance() {
        if (instance == null) {
            instance = new LabelBusinessManager();
        }

        return instance;
    }

    public synchronized String getLabel() {
        return ShareUtilMain.getString(labelKey, labelBusiness);
    }

    public synchronized boolean hasLabel() {
        String labelValue = ShareUtilMain.getString(labelKey, "");
        return StringUtil.notEmpty(labelValue);
    }

    public synchronized void setLabel(String newLabel) {
        ShareUtilMain.setString(labelKey, newLabel);
    }

    /**
     * Takes only the first character of a comma list and maps "1" to "3": "1,2" becomes "1", then
     * "3". An empty old value leaves nothing stored.
     */
    private void migrateLabel() {
        String oldLabel = ShareUtilUser.getString("labelBusiness", labelBusiness);
        if (StringUtil.notEmpty(oldLabel)) {
            if (oldLabel.contains(",") && oldLabel.length() > 1) {
                oldLabel = oldLabel.substring(0, 1);
            }
            if (oldLabel.equals("1")) {
                oldLabel = "3";
            }
            setLabel(oldLabel);
        }
    }

}
