// Stand-in for UMeng analytics com.umeng.analytics.AnalyticsConfig (the served 6.x artifacts lack
// setChannel, which the app calls): keeps the channel name the app reports under.
package com.umeng.analytics;

public class AnalyticsConfig {
    private static String channel = "";

    public static void setChannel(String name) {
        channel = name == null ? "" : name;
    }
}
