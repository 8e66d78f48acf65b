/*
 * Stand-in for the OneSDK callback types (not available here).
 */
package com.pwrd.onesdk.onesdkcore.onesdk;

public interface IOneSDKAPICallback {

    interface ICompleteCallback {
        void onComplete();
    }
}
