/*
 * Debug-related checks.
 */
package com.tortatix.activity.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.tortatix.activity.manager.SdkConfigManager;

/**
 * 调试相关的判断.
 */
public class DebugUtils {

    /**
     * @return 应用是否可调试 (FLAG_DEBUGGABLE).
     */
    public static boolean isDebuggable() {
        Context context = SdkConfigManager.getInstance().getAppContext();
        // This returns false before SdkConfigManager has an app context, and otherwise tests the
        // FLAG_DEBUGGABLE bit.
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
