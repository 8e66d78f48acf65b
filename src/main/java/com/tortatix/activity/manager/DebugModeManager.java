/*
 * Tracks whether debug mode is on for the SDK and, once it is, enables verbose logging and marks
 * WebView configs as debug. The flag is set either at startup through enableDebugIfAllowed or
 * lazily by applyDebugConfig, and both paths depend on isDebugAllowed.
 */
package com.tortatix.activity.manager;

import android.content.Context;
import android.webkit.WebView;
import android.widget.Toast;

import com.tortatix.activity.ActivityConfig;
import com.tortatix.activity.debug.DebugSessionManager;
import com.tortatix.activity.utils.DebugUtils;
import com.tortatix.activity.utils.Logger;

/**
 * 调试模式管理类。
 */
public class DebugModeManager {

    /**
     * Only ever set to true in this class, never back to false.
     */
    private boolean debugEnabled = false;

    private DebugModeManager() {
    }

    public static DebugModeManager getInstance() {
        return SingletonHolder.instance;
    }

    public void enableDebugIfAllowed(Context context) {
        if (isDebugAllowed(context)) {
            debugEnabled = true;
            Logger.init(true);
        }
    }

    public void applyDebugConfig(WebView webView, ActivityConfig config) {
        if (webView == null || config == null) {
            return;
        }

        // When debug is already on, only the session is reset and the config marked. WebView
        // content debugging and the toast happen only on the path that turns debug on here.
        if (debugEnabled) {
            DebugSessionManager.getInstance().reset();
            config.mDebug = true;
        } else if (canEnableDebug(webView)) {
            enableDebug(webView, config);
        }
    }

    public boolean isDebugEnabled() {
        return this.debugEnabled;
    }

    private boolean canEnableDebug(WebView webView) {
        return isDebugAllowed(webView.getContext().getApplicationContext());
    }

    private void enableDebug(WebView webView, ActivityConfig config) {
        if (webView == null || config == null) {
            return;
        }
        debugEnabled = true;
        config.mDebug = true;
        WebView.setWebContentsDebuggingEnabled(true);
        Logger.init(true);
        Toast.makeText(webView.getContext(),
                StringResources.getString(webView.getContext(), "wp_log_start_success"),
                Toast.LENGTH_LONG).show();
    }

    public boolean isDebugAllowed(Context context) {
        // The context is not used; the answer comes from DebugUtils.isDebuggable alone.
        return DebugUtils.isDebuggable();
    }

    private static class SingletonHolder {
        private static final DebugModeManager instance = new DebugModeManager();
    }
}
