/*
 * Answers connectivity questions from the active network that ConnectivityManager reports, through
 * one lazily created shared instance, and opens the system wireless settings. It relies on the
 * application context held by GlobalApplication.
 */
package com.dorravex.OAConnect.util;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.dorravex.OAConnect.ui.GlobalApplication;

/**
 * 网络状态: whether a network is up, its type, and the system's network settings.
 */
public class NetworkManager {

    private static NetworkManager instance;

    /**
     * Synchronized so that threads calling it at the same time still get a single instance.
     */
    public static synchronized NetworkManager getInstance() {
        if (instance == null) {
            instance = new NetworkManager();
        }
        return instance;
    }

    /**
     * Returns null when the service or an active network is missing; every query treats null as
     * not connected.
     */
    private NetworkInfo activeNetwork() {
        ConnectivityManager cm = (ConnectivityManager) GlobalApplication.globalContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public boolean isNetworkAvailable() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected();
    }

    public boolean isWIFI() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * "wifi", "2g", "3g", "4g", "unknown" for another connected network, "none" without one.
     */
    public String getNetworkType() {
        NetworkInfo info = activeNetwork();
        if (info == null || !info.isConnected()) {
            return "none";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            // The mobile subtypes listed here count as 2g and LTE counts as 4g. Any other subtype,
            // including ones not named here, falls through to 3g.
            switch (info.getSubtype()) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    return "2g";
                case TelephonyManager.NETWORK_TYPE_LTE:
                    return "4g";
                default:
                    return "3g";
            }
        }
        // A connected network that is neither Wi-Fi nor mobile, such as Ethernet, reports unknown.
        return "unknown";
    }

    /**
     * 打开网络设置
     */
    public void toWirelessSet() {
        Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
        // NEW_TASK is required because the activity is started from the application context rather
        // than from an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        GlobalApplication.globalContext.startActivity(intent);
    }
}
