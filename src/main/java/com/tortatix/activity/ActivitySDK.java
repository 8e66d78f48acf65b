/*
 * Public entry point, reached through a lazily created singleton. Every public method first calls
 * setUp, which initializes error messages, domains, reporting and debug mode once per process.
 * Activity requests share the private request/deliver path: null parameter values are blanked, the
 * call is enqueued on ActivityApi, and the outcome is posted to the main thread as success with
 * the body or failure with error -3. The web and survey entry points store close and survey
 * listeners in package fields, which ActivityWebActivity and ActivityJsBridge read later.
 */
package com.tortatix.activity;

import android.app.Activity;
import android.content.Context;

import com.tortatix.activity.cos.CosAPI;
import com.tortatix.activity.dfga.DfgaManager;
import com.tortatix.activity.manager.DebugModeManager;
import com.tortatix.activity.manager.DomainManager;
import com.tortatix.activity.manager.ErrorMessageManager;
import com.tortatix.activity.manager.SdkConfigManager;
import com.tortatix.activity.models.GameUserInfo;
import com.tortatix.activity.models.GameUserInfoHolder;
import com.tortatix.activity.net.ActivityApi;
import com.tortatix.activity.threading.ThreadUtils;
import com.tortatix.activity.utils.Logger;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 活动 SDK 的入口. 监听都在主线程回调.
 */
public class ActivitySDK {

    public static final String SDK_VERSION = "1.42.1";

    /**
     * One upload client is shared by all callers through cosAPI().
     */
    private final CosAPI cosAPI = new CosAPI();
    private boolean initialized = false;
    /**
     * Package-private so ActivityWebActivity and ActivityJsBridge can read it. It is replaced on
     * every showWebViewWithUrl or showSurveyUrl call and cleared by release.
     */
    OnWebCloseListener webCloseListener;
    OnSurveyFinishListener surveyFinishListener;

    public interface OnActivityDataListener {
        void onActivityData(boolean isSuccess, String data);
    }

    public interface OnActivityListListener {
        void onActivityList(boolean isSuccess, String data);
    }

    public interface OnActivityDetailListener {
        void onActivityDetail(boolean isSuccess, String data);
    }

    public interface OnWebCloseListener {
        void onWebClose();
    }

    public interface OnSurveyFinishListener {
        void onSurveyFinish(String surveyId, String surveyData);
    }

    private ActivitySDK() {
    }

    public static ActivitySDK getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * 第一次拿到 Context 时初始化 SDK.
     */
    private synchronized void setUp(Context context) {
        // initialized is set before the managers run and the method is synchronized, so concurrent
        // first calls from different threads initialize only once.
        if (initialized) {
            return;
        }
        initialized = true;
        Context appContext = context.getApplicationContext();
        ErrorMessageManager.getInstance().init(appContext);
        DomainManager.getInstance().initDomain();
        DfgaManager.getInstance().init(null);
        DfgaManager.getInstance().initAppInfo(appContext, SDK_VERSION);
        DebugModeManager.getInstance().enableDebugIfAllowed(appContext);
    }

    /**
     * 设置游戏的用户信息.
     */
    public void setGameUserInfo(Context context, GameUserInfo gameUserInfo) {
        setUp(context);
        GameUserInfoHolder.getInstance().setGameUserInfoBean(context, gameUserInfo);
        // A non-numeric appId, such as "abc", is logged and leaves appId at 0 instead of throwing.
        int appId = 0;
        try {
            appId = Integer.parseInt(gameUserInfo.getAppId());
        } catch (NumberFormatException e) {
            Logger.e("setGameUserInfo appId is not a number: " + gameUserInfo.getAppId());
        }
        SdkConfigManager config = SdkConfigManager.getInstance();
        // The current environment is read back and passed in, so re-initializing with new user
        // data keeps the environment already chosen.
        config.init(context, gameUserInfo.getToken(), gameUserInfo.getUid(), appId, config.getEnvironment());
    }

    /**
     * 请求活动数据.
     *
     * @param isPost           true 为表单 POST, false 为 GET
     * @param withGameUserInfo 是否带上用户信息的 serverId 和 roleId
     */
    public void getActivityData(Context context, String url, String appId, HashMap<String, String> extendMap,
                                boolean isPost, boolean withGameUserInfo, OnActivityDataListener listener) {
        setUp(context);
        HashMap<String, String> params = new HashMap<>();
        params.put("appId", appId);
        if (extendMap != null) {
            // extendMap entries go in after appId, so a key "appId" in extendMap overrides the
            // argument.
            params.putAll(extendMap);
        }
        if (withGameUserInfo) {
            // getGameUserInfoBean never returns null. Before setGameUserInfo has been called,
            // serverId and roleId are null here and are blanked later by request.
            GameUserInfo info = GameUserInfoHolder.getInstance().getGameUserInfoBean(context);
            params.put("serverId", info.getServiceId());
            params.put("roleId", info.getRoleId());
        }
        request(url, params, isPost, listener);
    }

    public void getActivityList(Context context, String appId, final OnActivityListListener listener) {
        setUp(context);
        request(DomainManager.getInstance().getActivityHost() + "/api/activity/list",
                userParams(context, appId), true, new OnActivityDataListener() {
                    @Override
                    public void onActivityData(boolean isSuccess, String data) {
                        listener.onActivityList(isSuccess, data);
                    }
                });
    }

    public void getActivityDetail(Context context, String appId, String activityId,
                                  final OnActivityDetailListener listener) {
        setUp(context);
        HashMap<String, String> params = userParams(context, appId);
        params.put("activityId", activityId);
        request(DomainManager.getInstance().getActivityHost() + "/api/activity/detail",
                params, true, new OnActivityDataListener() {
                    @Override
                    public void onActivityData(boolean isSuccess, String data) {
                        listener.onActivityDetail(isSuccess, data);
                    }
                });
    }

    /**
     * 打开网页.
     */
    public void showWebViewWithUrl(Activity activity, String url) {
        setUp(activity);
        // Listeners from an earlier survey are cleared so a plain web page cannot trigger them.
        webCloseListener = null;
        surveyFinishListener = null;
        ActivityWebActivity.start(activity, url, "web");
    }

    /**
     * 打开调查问卷. 网页关闭时回调 closeListener, 提交问卷时回调 finishListener.
     */
    public void showSurveyUrl(Activity activity, String url, OnWebCloseListener closeListener,
                              OnSurveyFinishListener finishListener) {
        setUp(activity);
        webCloseListener = closeListener;
        surveyFinishListener = finishListener;
        ActivityWebActivity.start(activity, url, "survey");
    }

    /**
     * 上传接口.
     */
    public CosAPI cosAPI() {
        return cosAPI;
    }

    /**
     * 取消还在进行的请求, 不再回调网页的监听.
     */
    public void release() {
        // This cancels every call on the shared OkHttp client, uploads included. Retrofit reports
        // a cancelled call to onFailure, so pending activity listeners still receive a failure
        // through deliver.
        ActivityApi.cancelAll();
        webCloseListener = null;
        surveyFinishListener = null;
    }

    /**
     * userParams supplies the user fields list and detail need. Missing fields stay null until
     * request blanks them.
     */
    private HashMap<String, String> userParams(Context context, String appId) {
        GameUserInfo info = GameUserInfoHolder.getInstance().getGameUserInfoBean(context);
        HashMap<String, String> params = new HashMap<>();
        params.put("appId", appId);
        params.put("uid", info.getUid());
        params.put("token", info.getToken());
        params.put("serverId", info.getServiceId());
        params.put("roleId", info.getRoleId());
        return params;
    }

    private void request(final String url, Map<String, String> params, boolean isPost,
                         final OnActivityDataListener listener) {
        // Retrofit rejects null values in @FieldMap and @QueryMap, so each null is replaced with
        // "" in place. This also changes the caller's map.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (entry.getValue() == null) {
                entry.setValue("");
            }
        }
        ActivityApi.request(url, params, isPost).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String body = null;
                // A non-2xx status, a missing body or a read error all leave body null, which
                // deliver turns into a failure.
                if (response.isSuccessful() && response.body() != null) {
                    try {
                        body = response.body().string();
                    } catch (IOException e) {
                        Logger.e("request " + url + " read error: " + e.getMessage());
                    }
                }
                deliver(listener, body);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Logger.e("request " + url + " failure: " + t.getMessage());
                deliver(listener, null);
            }
        });
    }

    /**
     * An empty body "" still counts as success; only null selects the -3 error message.
     */
    private void deliver(final OnActivityDataListener listener, final String body) {
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (body != null) {
                    listener.onActivityData(true, body);
                } else {
                    listener.onActivityData(false, ErrorMessageManager.getInstance().getErrorMessage(-3));
                }
            }
        });
    }

    /**
     * The holder class defers creating the instance until getInstance first runs, and class
     * initialization makes that creation happen only once.
     */
    private static class SingletonHolder {
        private static final ActivitySDK instance = new ActivitySDK();
    }
}
