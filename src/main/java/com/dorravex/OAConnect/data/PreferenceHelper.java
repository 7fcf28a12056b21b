/*
 * Reads boolean settings from the app's default SharedPreferences through the global application
 * context, and takes both the key and the default as resource ids. The three public flag methods
 * return fixed values without reading preferences, and the change callback has an empty body.
 */
package com.dorravex.OAConnect.data;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dorravex.OAConnect.ui.GlobalApplication;

/**
 * 简单的SharedPreference封装。
 */
public class PreferenceHelper implements SharedPreferences.OnSharedPreferenceChangeListener {

    public PreferenceHelper() {
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    }

    private static SharedPreferences getDefaultPrefs() {
        return PreferenceManager.getDefaultSharedPreferences(GlobalApplication.globalContext);
    }

    private static boolean getBooleanPref(int key, boolean defaultValue) {
        return getDefaultPrefs().getBoolean(GlobalApplication.globalContext.getString(key), defaultValue);
    }

    /**
     * The fallback is first read from a boolean resource, then passed to getBooleanPref as the
     * default for a key that was never stored.
     */
    private static boolean getBooleanResPref(int key, int defaultValueKey) {
        return getBooleanPref(key, GlobalApplication.globalContext.getResources().getBoolean(defaultValueKey));
    }

    public static boolean isAlwaysEnabled() {
        return true;
    }

    public static boolean isAlwaysAllowed() {
        return true;
    }

    public static boolean isDefaultDisabled() {
        return false;
    }
}
