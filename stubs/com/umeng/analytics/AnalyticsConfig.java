// Stand-in for Umeng's AnalyticsConfig: analytics is not sent anywhere, so the settings are
// accepted and dropped.
package com.umeng.analytics;

public class AnalyticsConfig {

    public static void setAppkey(String appkey) {
    }

    public static void setChannel(String channel) {
    }
}
