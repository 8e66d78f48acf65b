/*
 * String storage in the private "activity_sdk_prefs" SharedPreferences file; each getInstance call
 * builds a new wrapper over that same file.
 */
package com.tortatix.activity.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SDK 的本地存储.
 */
public class PrefsStore {

    private final SharedPreferences prefs;

    private PrefsStore(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("activity_sdk_prefs", Context.MODE_PRIVATE);
    }

    public static PrefsStore getInstance(Context context) {
        return new PrefsStore(context);
    }

    public String getString(String key) {
        // A missing key reads as an empty string.
        return prefs.getString(key, "");
    }

    public void putString(String key, String value) {
        // apply saves in the background.
        prefs.edit().putString(key, value).apply();
    }
}
