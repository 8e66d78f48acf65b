/*
 * Error code and message pair.
 */
package com.tortatix.activity.models;

import com.tortatix.activity.utils.GsonUtils;

/**
 * 错误码与错误描述.
 */
public class ErrorResponse {

    private final int code;
    private final String message;

    public ErrorResponse(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /**
     * Gson uses the field names, so this yields text like {"code":-1,"message":"..."}.
     */
    public String toJson() {
        return GsonUtils.toJson(this);
    }
}
