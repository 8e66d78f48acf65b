/*
 * Static SDK logging under one fixed tag: d, i and v write to android.util.Log only after
 * init(true) has set the shared flag, while e always writes.
 */
package com.tortatix.activity.utils;

import android.util.Log;

/**
 * SDK 日志. d / i / v 只在开启后输出, e 始终输出.
 */
public class Logger {

    private static final String TAG = "ActivitySDK";
    private static boolean enabled = false;

    public static void init(boolean enable) {
        enabled = enable;
    }

    public static void d(String msg) {
        if (enabled) {
            // String.valueOf logs a null message as the text "null".
            Log.d(TAG, String.valueOf(msg));
        }
    }

    public static void i(String msg) {
        if (enabled) {
            Log.i(TAG, String.valueOf(msg));
        }
    }

    public static void v(String msg) {
        if (enabled) {
            Log.v(TAG, String.valueOf(msg));
        }
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
