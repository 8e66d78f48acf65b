/*
 * Full-screen WebView activity that loads the url extra and exposes ActivityJsBridge to the page
 * as ActivitySDK. The type extra, "web" or "survey", is passed through to each reporting call for
 * start, page shown, main-frame error and finish. When debug mode is on, as set in config by
 * DebugModeManager, console output is logged and collected in DebugSessionManager. finish reports
 * and notifies the SDK's close listener once, however often it is called.
 */
package com.tortatix.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tortatix.activity.debug.DebugSessionManager;
import com.tortatix.activity.dfga.DfgaManager;
import com.tortatix.activity.manager.DebugModeManager;
import com.tortatix.activity.utils.Logger;

/**
 * SDK 的网页, type 为 "web" 或 "survey". 网页通过名为 ActivitySDK 的 JS 对象调用 SDK.
 */
public class ActivityWebActivity extends Activity {

    /**
     * applyDebugConfig fills this config, and the console handler reads mDebug from it on each
     * message.
     */
    final ActivityConfig config = new ActivityConfig();
    private WebView webView;
    private String url;
    private String type;
    /**
     * closed guards finish. Calls can come from both the page's "close" method and the back key,
     * but the report and listener must fire once.
     */
    private boolean closed = false;

    static void start(Activity activity, String url, String type) {
        activity.startActivity(new Intent(activity, ActivityWebActivity.class)
                .putExtra("url", url).putExtra("type", type));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        url = getIntent().getStringExtra("url");
        type = getIntent().getStringExtra("type");
        webView = new WebView(this);
        setContentView(webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // Debug settings and the JavaScript object are installed before loadUrl, so the page sees
        // ActivitySDK from its first script.
        DebugModeManager.getInstance().applyDebugConfig(webView, config);
        webView.addJavascriptInterface(new ActivityJsBridge(this, webView), "ActivitySDK");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String pageUrl) {
                // The reports use the starting url field, not pageUrl, so redirects and in-page
                // navigation still report under the url that was opened.
                DfgaManager.getInstance().reportOpenWebUrlShow(url, type);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Only main-frame failures are reported. A broken image or script inside a loaded
                // page is ignored.
                if (request.isForMainFrame()) {
                    DfgaManager.getInstance().reportOpenWebUrlError(url, type, String.valueOf(error.getDescription()));
                }
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage message) {
                if (config.mDebug) {
                    String line = message.messageLevel() + " " + message.message()
                            + " (" + message.sourceId() + ":" + message.lineNumber() + ")";
                    Logger.d(line);
                    DebugSessionManager.getInstance().addConsoleLine(line);
                }
                // Returning the default keeps WebView's own console handling unchanged.
                return super.onConsoleMessage(message);
            }
        });
        DfgaManager.getInstance().reportStartOpenWebUrl(this, url, type);
        webView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        // The back key walks the WebView's history first and closes the activity only at the first
        // page.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * 关闭网页, 只通知一次.
     */
    @Override
    public void finish() {
        if (!closed) {
            closed = true;
            DfgaManager.getInstance().reportFinishOpenWebUrl(url, type);
            ActivitySDK.OnWebCloseListener listener = ActivitySDK.getInstance().webCloseListener;
            if (listener != null) {
                listener.onWebClose();
            }
        }
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed here because it was created with this activity as its context.
        webView.destroy();
        super.onDestroy();
    }
}
