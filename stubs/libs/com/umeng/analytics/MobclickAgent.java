// Stand-in for UMeng analytics com.umeng.analytics.MobclickAgent (the served 6.x artifacts lack
// updateOnlineConfig, which the app calls). No analytics server: each call is written to the
// log (tag "MobclickAgent") and nothing is sent.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
    private static final String TAG = "MobclickAgent";
    private static boolean activityDurationTrack = true;

    public static void openActivityDurationTrack(boolean track) {
        activityDurationTrack = track;
    }

    /** Would fetch the online parameters; the stand-in has none to fetch. */
    public static void updateOnlineConfig(Context context) {
        Log.d(TAG, "updateOnlineConfig: no online parameters (stand-in)");
    }

    public static void onPageStart(String page) {
        Log.d(TAG, "onPageStart " + page);
    }

    public static void onPageEnd(String page) {
        Log.d(TAG, "onPageEnd " + page);
    }

    public static void onResume(Context context) {
        if (activityDurationTrack) Log.d(TAG, "onResume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        if (activityDurationTrack) Log.d(TAG, "onPause " + context.getClass().getSimpleName());
    }

    public static void onEvent(Context context, String eventId) {
        Log.d(TAG, "onEvent " + eventId);
    }

    public static void onEvent(Context context, String eventId, String label) {
        Log.d(TAG, "onEvent " + eventId + " " + label);
    }

    public static void reportError(Context context, String error) {
        Log.d(TAG, "reportError " + error);
    }
}
