/*
 * Keeps a set of integer act ids in PrefsStore as one JSON string under the key KEY_ACT_ID_LIST,
 * and serves bridge requests on that set. handleActIdInfo loads the set with getActIds, adds or
 * removes ids, and writes the whole set back with setActIds. It then answers the JsCallback with a
 * JSON string holding a code, a message and, for queries, the ids.
 */
package com.tortatix.activity.manager;

import android.content.Context;
import android.text.TextUtils;

import com.tortatix.activity.models.ActIdInfo;
import com.tortatix.activity.utils.GsonUtils;
import com.tortatix.activity.utils.Logger;
import com.tortatix.activity.utils.PrefsStore;
import com.tortatix.jsbridge.JsCallback;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 存储actId的工具类.
 */
public class ActivityActIdUtil {

    /**
     * Returns an empty set when nothing is stored yet, so a first add starts from scratch.
     * Otherwise it parses the stored JSON array back into a HashSet; for example, "[3,7]" gives
     * {3, 7}.
     */
    public static HashSet<Integer> getActIds(Context context) {
        String actIdsListString = PrefsStore.getInstance(context).getString("KEY_ACT_ID_LIST");
        Logger.d("ActivityActIdUtil getActIdsList actIdsListString = " + actIdsListString);
        if (TextUtils.isEmpty(actIdsListString)) {
            return new HashSet<>();
        } else {
            Type type = new TypeToken<HashSet<Integer>>() {
            }.getType();
            return (HashSet<Integer>) GsonUtils.fromJson(actIdsListString, type);
        }
    }

    /**
     * When resultCallback is null, nothing is read or written and no reply is sent. Replies use
     * code 0 with message OK on success. They use code -2 when actIdInfo is null or its type is
     * not add, query or remove.
     */
    public static void handleActIdInfo(Context context, ActIdInfo actIdInfo, JsCallback resultCallback) {
        if (resultCallback == null) {
            return;
        }
        String callback;
        JSONObject jsonObject;
        if (actIdInfo != null) {
            if (TextUtils.equals("add", actIdInfo.type)) {
                HashSet<Integer> hashSet = getActIds(context);
                // Set semantics drop duplicates: a stored {3} plus a request for [3, 5] saves {3,
                // 5}.
                hashSet.addAll(actIdInfo.actIds);
                setActIds(context, hashSet);
                jsonObject = new JSONObject();
                try {
                    jsonObject.put("code", 0);
                    jsonObject.put("message", "OK");
                } catch (Exception e) {
                }
                callback = jsonObject.toString();
            } else if (TextUtils.equals("query", actIdInfo.type)) {
                HashSet<Integer> hashSet = getActIds(context);

                JSONObject result = new JSONObject();
                try {
                    result.put("code", 0);
                    result.put("message", "OK");
                    JSONObject resultObj = new JSONObject();
                    // The reply looks like {"code":0,"message":"OK","result":{"actIds":[3,5]}},
                    // with the ids in HashSet iteration order, not insertion order.
                    resultObj.put("actIds", new JSONArray(hashSet));
                    result.put("result", resultObj);
                } catch (Exception e) {

                }
                callback = result.toString();

            } else if (TextUtils.equals("remove", actIdInfo.type)) {
                HashSet<Integer> hashSet = getActIds(context);
                Logger.d("ActivityActIdUtil remove hashSet = " + hashSet + ", actIdInfo.actIds = " + actIdInfo.actIds);
                // Ids that are not stored are ignored: removing [5, 9] from {3, 5} saves {3}.
                hashSet.removeAll(actIdInfo.actIds);
                Logger.d("ActivityActIdUtil remove1 hashSet = " + hashSet);
                setActIds(context, hashSet);
                jsonObject = new JSONObject();
                try {
                    jsonObject.put("code", 0);
                    jsonObject.put("message", "OK");
                } catch (Exception e) {
                }
                callback = jsonObject.toString();
            } else {
                jsonObject = new JSONObject();
                try {
                    jsonObject.put("code", -2);
                    jsonObject.put("message", "actIdInfo.type is illegal.");
                } catch (Exception e) {
                }
                callback = jsonObject.toString();
            }
        } else {
            jsonObject = new JSONObject();
            try {
                jsonObject.put("code", -2);
                jsonObject.put("message", "actIdInfo is null.");
            } catch (Exception e) {
            }
            callback = jsonObject.toString();
        }
        resultCallback.callback(callback);
    }

    /**
     * Overwrites the whole stored list with the given set, so callers must pass the full set and
     * not just the changes.
     */
    public static void setActIds(Context context, HashSet<Integer> set) {
        String result = GsonUtils.toJson(set);
        Logger.d("ActivityActIdUtil setActIds set = " + set + ", result = " + result);
        PrefsStore.getInstance(context).putString("KEY_ACT_ID_LIST", result);
    }

}
