/*
 * Keeps strings in the private SharedPreferences file sp_service, keyed by the caller.
 */
package com.dorravex.OAConnect.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorravex.OAConnect.ui.GlobalApplication;

/**
 * 服务页缓存 (SharedPreferences "sp_service"): the last services reply per product.
 */
public class ShareUtilService {

    private static final String NAME = "sp_service";

    private static SharedPreferences prefs() {
        return GlobalApplication.globalContext.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static String getString(String key, String defValue) {
        // Gives defValue when the key was never set.
        return prefs().getString(key, defValue);
    }

    public static void setString(String key, String value) {
        // commit blocks until the write reaches disk; a null value removes the key.
        prefs().edit().putString(key, value).commit();
    }
}
