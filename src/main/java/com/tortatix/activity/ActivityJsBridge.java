/*
 * Exposes one call(method, params, callbackId) entry point to page JavaScript and dispatches on
 * the method name. It handles act-id operations, log upload, survey completion and closing the
 * page. Results go through a JsCallback that moves to the main thread and evaluates
 * ActivitySDKCallback with the callback id and result text. Unknown methods get error -1, and
 * survey params that cannot be parsed get error -2.
 */
package com.tortatix.activity;

import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.tortatix.activity.manager.ActivityActIdUtil;
import com.tortatix.activity.manager.DebugLogManager;
import com.tortatix.activity.manager.ErrorMessageManager;
import com.tortatix.activity.models.ActIdInfo;
import com.tortatix.activity.models.LogUploadInfo;
import com.tortatix.activity.threading.ThreadUtils;
import com.tortatix.activity.utils.GsonUtils;
import com.tortatix.jsbridge.JsCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网页里的 ActivitySDK 对象. 结果以 ActivitySDKCallback(callbackId, result) 回到网页.
 */
class ActivityJsBridge {

    private final Activity activity;
    private final WebView webView;

    ActivityJsBridge(Activity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    /**
     * The annotation is what makes this method visible to page JavaScript. WebView runs such calls
     * on its own background thread, not the main thread, which is why every UI-touching step below
     * is posted with ThreadUtils.runOnMainThread.
     */
    @JavascriptInterface
    public void call(String method, String params, final String callbackId) {
        final JsCallback callback = new JsCallback() {
            @Override
            public void callback(final String result) {
                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // JSONObject.quote escapes both strings, so quotes or newlines in the
                        // result cannot break the script. For example, id abc with result
                        // {"code":0} becomes ActivitySDKCallback("abc", "{\"code\":0}").
                        webView.evaluateJavascript("ActivitySDKCallback(" + JSONObject.quote(callbackId)
                                + ", " + JSONObject.quote(result) + ")", null);
                    }
                });
            }
        };
        if ("handleActIdInfo".equals(method)) {
            // GsonUtils.fromJson returns null for invalid JSON, so handleActIdInfo can receive a
            // null ActIdInfo.
            ActivityActIdUtil.handleActIdInfo(activity, (ActIdInfo) GsonUtils.fromJson(params, ActIdInfo.class), callback);
        } else if ("uploadLogFile".equals(method)) {
            DebugLogManager.getInstance().uploadLogFile(activity,
                    (LogUploadInfo) GsonUtils.fromJson(params, LogUploadInfo.class), callback);
        } else if ("onSurveyFinish".equals(method)) {
            try {
                // new JSONObject(null) throws NullPointerException rather than JSONException,
                // which is why both are caught below.
                final JSONObject survey = new JSONObject(params);
                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // The listener is read inside the posted runnable, so it is the one
                        // registered at run time; release or showWebViewWithUrl may already have
                        // cleared it.
                        ActivitySDK.OnSurveyFinishListener listener = ActivitySDK.getInstance().surveyFinishListener;
                        if (listener != null) {
                            // optString yields an empty string when a key is absent, so a survey
                            // without surveyData still reports.
                            listener.onSurveyFinish(survey.optString("surveyId"), survey.optString("surveyData"));
                        }
                    }
                });
            } catch (JSONException | NullPointerException e) {
                callback.callback(ErrorMessageManager.getInstance().getErrorMessage(-2));
            }
        } else if ("close".equals(method)) {
            ThreadUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    activity.finish();
                }
            });
        } else {
            callback.callback(ErrorMessageManager.getInstance().getErrorMessage(-1));
        }
    }
}
