package com.tortatix.activity;

/**
 * 单个网页的配置.
 */
public class ActivityConfig {

    /** 是否为调试模式, 由 DebugModeManager 设置. */
    public boolean mDebug;
}
