/*
 * Keeps the game user info as JSON text in PrefsStore under one key, so it survives restarts.
 * getGameUserInfoBean never returns null.
 */
package com.tortatix.activity.models;

import android.content.Context;

import com.tortatix.activity.utils.GsonUtils;
import com.tortatix.activity.utils.PrefsStore;

/**
 * 保存游戏的用户信息, 重启后仍可读取.
 */
public class GameUserInfoHolder {

    private static final String KEY_GAME_USER_INFO = "KEY_GAME_USER_INFO";

    private GameUserInfoHolder() {
    }

    public static GameUserInfoHolder getInstance() {
        return SingletonHolder.instance;
    }

    public void setGameUserInfoBean(Context context, GameUserInfo info) {
        // Each call overwrites the whole stored JSON, and nothing is merged with earlier values.
        PrefsStore.getInstance(context).putString(KEY_GAME_USER_INFO, GsonUtils.toJson(info));
    }

    /**
     * 拿到用户信息, 从未设置过时为空的用户信息.
     */
    public GameUserInfo getGameUserInfoBean(Context context) {
        GameUserInfo gameUserInfo = (GameUserInfo) GsonUtils.fromJson(
                PrefsStore.getInstance(context).getString(KEY_GAME_USER_INFO), GameUserInfo.class);
        // Invalid stored text makes GsonUtils return null, and that case also gets an empty
        // builder-made instance with all fields null.
        return gameUserInfo == null ? new GameUserInfo.Builder().build() : gameUserInfo;
    }

    private static class SingletonHolder {
        private static final GameUserInfoHolder instance = new GameUserInfoHolder();
    }
}
