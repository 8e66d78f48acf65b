/*
 * Holds the activity, COS and moment host strings that the SDK reads through getters. initDomain
 * assigns all three from StringDecoder. It takes one branch when SdkConfigManager's environment is
 * 0 and the other for any other value, so SdkConfigManager.init must run first for the environment
 * to apply. The setters replace a host only with a non-empty value starting with http, and the COS
 * setters also push the value into CosManager.
 */
package com.tortatix.activity.manager;

import android.text.TextUtils;

import com.tortatix.activity.utils.Logger;
import com.tortatix.activity.utils.StringDecoder;
import com.wpsdk.cos.api.CosManager;

/**
 * 域名管理.
 *
 */
public class DomainManager {

    private String activityHost = StringDecoder.decode("");
    private String cosHost = StringDecoder.decode("");
    private String momentHost = StringDecoder.decode("");

    private DomainManager() {
    }

    public static DomainManager getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * 初始化域名.
     */
    public void initDomain() {
        try {
            // An exception here leaves each host at whatever value it held before the failing
            // assignment.
            if (SdkConfigManager.getInstance().getEnvironment() == 0) {
                activityHost = StringDecoder.decode("");
                cosHost = StringDecoder.decode("");
                momentHost = StringDecoder.decode("");
            } else {
                activityHost = StringDecoder.decode("");
                cosHost = StringDecoder.decode("");
                momentHost = StringDecoder.decode("");
            }
        } catch (Exception e) {
            Logger.d("checkDomain  e = " + e.getMessage());
        }
        Logger.d("checkDomain activityHost = " + activityHost + ", cosHost = " + cosHost + ", momentHost = " + momentHost);
    }

    public String getActivityHost() {
        return activityHost;
    }

    public String getCosHost() {
        return cosHost;
    }

    public String getMomentHost() {
        return momentHost;
    }

    /**
     * 设置了活动 HOST
     *
     * @param activityHost 活动 HOST
     */
    public void setActivityHost(String activityHost) {
        if (!TextUtils.isEmpty(activityHost) && activityHost.startsWith("http")) {
            this.activityHost = activityHost;
        }
    }

    /**
     * 设置 COS 检查域名
     *
     * @param cosHost COS 检查域名
     */
    public void setCosAuditHost(String cosHost) {
        // Only CosManager's check domain is updated; the cosHost field stays unchanged.
        if (!TextUtils.isEmpty(cosHost) && cosHost.startsWith("http")) {
            try {
                CosManager.getInstance().setCheckDomain(cosHost);
            } catch (Exception e) {
                Logger.d("setCosHost CosManager e = " + e.getMessage());
            }
        }
    }

    /**
     * 设置 COS 域名
     *
     * @param cosHost COS 域名
     */
    public void setCosHost(String cosHost) {
        if (!TextUtils.isEmpty(cosHost) && cosHost.startsWith("http")) {
            this.cosHost = cosHost;
            try {
                if (!TextUtils.isEmpty(cosHost)) {
                    // CosManager failures are logged and swallowed, and the field keeps the new
                    // value either way.
                    CosManager.getInstance().setDomain(cosHost);
                }
            } catch (Exception e) {
                Logger.d("setCosHost CosManager e = " + e.getMessage());
            }
        }
    }

    /**
     * 设置了动态域名.
     * @param momentHost 动态 Host
     */
    public void setMomentHost(String momentHost) {
        if (!TextUtils.isEmpty(momentHost) && momentHost.startsWith("http")) {
            this.momentHost = momentHost;
        }
    }

    private static class SingletonHolder {
        /**
         * The single instance is created when the holder class first loads.
         */
        public static final DomainManager instance = new DomainManager();
    }

}
