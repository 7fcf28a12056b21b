/*
 * Stores ints and strings in the private SharedPreferences file sp_service_ad. Strings can be
 * written through this class but not read back through it.
 */
package com.dorravex.OAConnect.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorravex.OAConnect.ui.GlobalApplication;

/**
 * 服务广告缓存 (SharedPreferences "sp_service_ad"): service ads per user level and the ids already shown.
 */
public class ShareUtilServiceAd {

    private static final String NAME = "sp_service_ad";

    private static SharedPreferences prefs() {
        return GlobalApplication.globalContext.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static int getInt(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    public static void setInt(String key, int value) {
        // Each setter commits on its own, so related values written one after another are saved as
        // separate disk writes.
        prefs().edit().putInt(key, value).commit();
    }

    public static void setString(String key, String value) {
        prefs().edit().putString(key, value).commit();
    }
}
