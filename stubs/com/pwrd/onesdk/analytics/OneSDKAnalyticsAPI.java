/*
 * Stand-in for the OneSDK analytics entry point (not available here). It reports the device
 * from android.os.Build.
 */
package com.pwrd.onesdk.analytics;

import android.os.Build;

public class OneSDKAnalyticsAPI {

    private static final OneSDKAnalyticsAPI instance = new OneSDKAnalyticsAPI();

    public static OneSDKAnalyticsAPI getInstance() {
        return instance;
    }

    public String getDeviceSys() {
        return "Android " + Build.VERSION.RELEASE;
    }

    public String getDeviceModel() {
        return Build.MODEL;
    }
}
