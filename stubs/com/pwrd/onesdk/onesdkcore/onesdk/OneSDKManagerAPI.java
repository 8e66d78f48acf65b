/*
 * Stand-in for the OneSDK manager (not available here). Lifecycle calls complete at once; the
 * account getters return the public fields below, signed out by default.
 */
package com.pwrd.onesdk.onesdkcore.onesdk;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.pwrd.onesdk.onesdkcore.onesdk.IOneSDKAPICallback.ICompleteCallback;

/**
 * Every lifecycle hook runs its callback at once on the calling thread, both getOneSDKAPI and
 * getOneSDKAPIAdvanced return this same instance, and the account getters read the public fields,
 * so a test can set userId or channelId before code reads them.
 */
public class OneSDKManagerAPI {

    public static final OneSDKManagerAPI INSTANCE = new OneSDKManagerAPI();

    public String userId = "";
    public String token = "";
    public int channelId = -1;
    public String channelName = "";

    public OneSDKManagerAPI getOneSDKAPI() {
        return this;
    }

    public OneSDKManagerAPI getOneSDKAPIAdvanced() {
        return this;
    }

    private static void done(ICompleteCallback cb) {
        cb.onComplete();
    }

    public void onCreate(Bundle savedInstanceState, ICompleteCallback cb) { done(cb); }

    public void onActivityResult(int requestCode, int resultCode, Intent data, ICompleteCallback cb) { done(cb); }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, ICompleteCallback cb) { done(cb); }

    public void onStart(ICompleteCallback cb) { done(cb); }

    public void onRestart(ICompleteCallback cb) { done(cb); }

    public void onDestroy(ICompleteCallback cb) { done(cb); }

    public void onPause(ICompleteCallback cb) { done(cb); }

    public void onResume(ICompleteCallback cb) { done(cb); }

    public void onStop(ICompleteCallback cb) { done(cb); }

    public void onConfigurationChanged(Configuration newConfig, ICompleteCallback cb) { done(cb); }

    public void onNewIntent(Intent intent, ICompleteCallback cb) { done(cb); }

    public void onAttachedToWindow(ICompleteCallback cb) { done(cb); }

    public void onDetachedFromWindow(ICompleteCallback cb) { done(cb); }

    public void onSaveInstanceState(Bundle outState, ICompleteCallback cb) { done(cb); }

    public void onRestoreInstanceState(Bundle savedInstanceState, ICompleteCallback cb) { done(cb); }

    public String onesdkGetUserId() {
        return userId;
    }

    public String onesdkGetToken() {
        return token;
    }

    public int onesdkGetChannelId() {
        return channelId;
    }

    public String onesdkGetChannelName() {
        return channelName;
    }

    /** 通用调用, 这里只打日志. */
    public void onesdkCommonCallFunction(String functionName, Object params) {
        Log.i("OneSDK", "onesdkCommonCallFunction " + functionName);
    }
}
