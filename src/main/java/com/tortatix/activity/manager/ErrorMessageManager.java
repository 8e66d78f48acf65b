/*
 * Maps SDK error codes -1 to -6 to localized texts and returns them as ErrorResponse JSON. init
 * must run before lookups return texts. It fills the map once, so later calls keep the strings
 * read with the first context.
 */
package com.tortatix.activity.manager;

import android.content.Context;
import android.util.SparseArray;

import com.tortatix.activity.models.ErrorResponse;
import com.tortatix.activity.utils.Logger;

/**
 * 错误码与错误描述的映射.
 *
 */
public class ErrorMessageManager {

    /**
     * Null until init runs.
     */
    private SparseArray<String> messages;

    private ErrorMessageManager() {}

    public static ErrorMessageManager getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * 拿到错误描述的Json.
     *
     * @param errorCode 错误码
     * @return 错误描述
     */
    public String getErrorMessage(int errorCode) {
        String message = null;

        try {
            // Before init, or for a code outside -1 to -6, the message is null, but a JSON
            // response carrying the code is still returned.
            message = messages == null ? null : messages.get(errorCode);
        } catch (NullPointerException e) {
            Logger.e(e.getMessage());
        } catch (Exception e) {
            Logger.e(e.getMessage());
        }

        return new ErrorResponse(errorCode, message).toJson();
    }

    /**
     * 初始化数据
     *
     * @param context 上下文.
     */
    public void init(Context context) {
        // The guard stops repeat calls from rebuilding the map.
        if (messages == null) {
            messages = new SparseArray<>();
            messages.put(-1, StringResources.getString(context, "wp_act_error_function_not_exist"));
            messages.put(-2, StringResources.getString(context, "wp_act_error_param"));
            messages.put(-3, StringResources.getString(context, "wp_act_error_net"));
            messages.put(-4, StringResources.getString(context, "wp_act_error_app_not_implement"));
            messages.put(-5, StringResources.getString(context, "wp_act_error_cancel"));
            messages.put(-6, StringResources.getString(context, "wp_act_error_no_permission"));
        }
    }

    private static class SingletonHolder {
        /**
         * Created once, on the first getInstance call.
         */
        private static final ErrorMessageManager instance = new ErrorMessageManager();
    }
}
