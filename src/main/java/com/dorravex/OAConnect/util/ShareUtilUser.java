/*
 * Holds per-user strings, ints and booleans in the private SharedPreferences file sp_user.
 * clearAll empties the whole file, while remove drops one key.
 */
package com.dorravex.OAConnect.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorravex.OAConnect.ui.GlobalApplication;

/**
 * 登录用户的设置与数据 (SharedPreferences "sp_user"); cleared at logout.
 */
public class ShareUtilUser {

    private static final String NAME = "sp_user";

    private static SharedPreferences prefs() {
        return GlobalApplication.globalContext.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public static void setString(String key, String value) {
        // commit writes synchronously and blocks the calling thread until the file is saved.
        prefs().edit().putString(key, value).commit();
    }

    public static int getInt(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    public static void setInt(String key, int value) {
        prefs().edit().putInt(key, value).commit();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        // Reading a key that was stored as another type throws ClassCastException, so each key
        // must keep one type.
        return prefs().getBoolean(key, defValue);
    }

    public static void setBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).commit();
    }

    public static void remove(String key) {
        prefs().edit().remove(key).commit();
    }

    public static void clearAll() {
        // After clearAll, every getter returns the caller's default.
        prefs().edit().clear().commit();
    }
}
