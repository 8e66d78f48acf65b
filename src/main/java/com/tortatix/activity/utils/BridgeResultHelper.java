/*
 * Builds the result JSON sent back to the page through a JsCallback.
 */
package com.tortatix.activity.utils;

import com.tortatix.activity.models.ErrorResponse;
import com.tortatix.jsbridge.JsCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 回调给网页的结果 JSON.
 */
public class BridgeResultHelper {

    public static void callbackError(int code, String message, JsCallback callback) {
        // Errors share the code and message shape of successes but carry no result.
        callback.callback(new ErrorResponse(code, message).toJson());
    }

    public static void callbackSuccess(String key, Object value, JsCallback callback) {
        JSONObject json = new JSONObject();
        try {
            json.put("code", 0);
            json.put("message", "OK");
            // For key "actIds" and value 5 the output is
            // {"code":0,"message":"OK","result":{"actIds":5}}. A null value removes the key,
            // giving "result":{}.
            json.put("result", new JSONObject().put(key, value));
        } catch (JSONException e) {
            Logger.e("callbackSuccess error: " + e.getMessage());
        }
        callback.callback(json.toString());
    }
}
