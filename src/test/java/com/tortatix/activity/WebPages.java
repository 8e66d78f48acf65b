package com.tortatix.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.robolectric.Robolectric;

/** Test support: the SDK's web page that an activity has just started, and its bridge. */
public final class WebPages {

    /** Creates the page from the activity that the last call started. */
    public static ActivityWebActivity open(Activity from) {
        return Robolectric.buildActivity(ActivityWebActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    public static WebView webView(Activity page) {
        return (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** Calls the bridge as the page's JavaScript does. */
    public static void call(Activity page, String method, String params, String callbackId) {
        ((ActivityJsBridge) shadowOf(webView(page)).getJavascriptInterface("ActivitySDK")).call(method, params, callbackId);
    }
}
