/*
 * Stores int values in the private SharedPreferences file sp_advertisement, which clearAll empties
 * in one step.
 */
package com.dorravex.OAConnect.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorravex.OAConnect.ui.GlobalApplication;

/**
 * 广告位缓存 (SharedPreferences "sp_advertisement"): ad ids and sizes per user level; cleared at logout.
 */
public class ShareUtilAd {

    private static final String NAME = "sp_advertisement";

    private static SharedPreferences prefs() {
        return GlobalApplication.globalContext.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static int getInt(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    public static void setInt(String key, int value) {
        // commit writes synchronously, so the value is on disk when the call returns, but the
        // caller's thread waits for the write.
        prefs().edit().putInt(key, value).commit();
    }

    public static void clearAll() {
        prefs().edit().clear().commit();
    }
}
