/*
 * Stand-in for the customer-service SDK (not available here). It ignores activity results.
 */
package com.tortatix.vipimsdk;

import android.content.Intent;

public class WMKefuSDK {

    private static final WMKefuSDK instance = new WMKefuSDK();

    public static WMKefuSDK getInstance() {
        return instance;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
