/*
 * Reads the LABEL_BUSINESS manifest meta-data as text, giving an empty string when it is missing
 * or the lookup throws.
 */
package com.dorravex.OAConnect.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * 默认用户标签业务 of this build: the manifest meta-data LABEL_BUSINESS, "" when absent.
 */
public class LabelBusinessUtil {

    public static String getLabelBusiness(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.get("LABEL_BUSINESS") != null) {
                // String.valueOf also turns a value the manifest stored as a number or boolean
                // into text.
                return String.valueOf(info.metaData.get("LABEL_BUSINESS"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
