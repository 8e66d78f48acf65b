package com.tortatix.activity.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * SDK 的配置. 集中管理 SDK 参数.
 *
 */
public class SdkConfigManager {
    private String sessionToken;
    private String userId;
    private Context appContext;
    private int appId = 0;  //默认值为0
    private Handler mainHandler;
    private int environment = 0;  //环境标识，决定 DomainManager 使用的域名，默认值为0

    /**
     * 单例模式.
     */
    private SdkConfigManager(){
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * 拿到SdkConfigManager的实例.
     *
     * @return 单例.
     */
    public static SdkConfigManager getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * 拿到 Context .
     *
     * @return Context
     */
    public Context getAppContext() {
        return appContext;
    }

    /**
     * 拿到 userId .
     *
     * @return userId
     */
    public String getUserId() {
        return userId;
    }

    public int getAppId() {
        return appId;
    }

    public Handler getMainHandler() {
        return mainHandler;
    }


    /**
     * 拿到 SessionToken .
     *
     * @return SessionToken
     */
    public String getSessionToken() {
        return sessionToken;
    }

    /**
     * 初始化 SdkConfigManager.
     *
     * @param context   context
     * @param token  token
     * @param userId userId
     * @param appId appId
     * @param env 环境标识
     */
    public void init(Context context, String token, String userId, int appId, int env) {
        this.sessionToken = token;
        this.userId = userId;
        this.appContext = context.getApplicationContext();
        this.appId = appId;
        this.environment = env;
    }

    /**
     * 在主线程执行.
     *
     * @param runnable 执行任务
     */
    public void runOnMainThread(Runnable runnable) {
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    /**
     * 延时执行.
     *
     * @param runnable 执行任务
     * @param delayMillis 延时时间 (ms).
     */
    public void postDelayed(Runnable runnable, int delayMillis) {
        mainHandler.postDelayed(runnable, delayMillis);
    }

    /**
     * 更新 SessionToken.
     *
     * @param sessionToken 最新的SessionToken
     */
    public void setSessionToken(String sessionToken) {
        this.sessionToken = sessionToken;
    }

    /**
     * 设置 userId.
     *
     * @param userId userId
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * 拿到环境标识.
     * @return 环境标识
     */
    public int getEnvironment() {
        return environment;
    }

    private static class SingletonHolder {
        private static final SdkConfigManager instance = new SdkConfigManager();
    }

}
