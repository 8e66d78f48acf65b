/*
 * Gson conversion helpers shared by the SDK.
 */
package com.tortatix.activity.utils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * JSON 转换.
 */
public class GsonUtils {

    private static final Gson gson = new Gson();

    public static String toJson(Object object) {
        return gson.toJson(object);
    }

    /**
     * @return 转换结果, JSON 不合法时为 null.
     */
    public static Object fromJson(String json, Type type) {
        try {
            // Gson returns null for null input, and callers cast the returned Object to the
            // requested type themselves.
            return gson.fromJson(json, type);
        } catch (JsonParseException e) {
            Logger.e("fromJson error: " + e.getMessage());
            return null;
        }
    }
}
