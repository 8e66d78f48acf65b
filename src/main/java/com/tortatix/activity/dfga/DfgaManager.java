/*
 * Builds flat string-to-string event maps for web page, COS file transfer, voice room, GME voice
 * and pre-download reports, and sends every one through uploadEvent to a single pluggable
 * delegate. The process-wide singleton keeps that delegate as its only state. Until init is called
 * the delegate stays null, so uploadEvent and initAppInfo return without doing anything and
 * earlier reports are dropped. Callers therefore need init first, then initAppInfo so the delegate
 * gets its context, then the report methods. Most reports add a fixed sdkVersion entry, and the
 * COS reports turn a nanoTime start stamp into elapsed milliseconds.
 */
package com.tortatix.activity.dfga;

import android.content.Context;

import com.tortatix.activity.bean.open.CosDownloadBean;
import com.tortatix.activity.bean.open.CosUploadBean;
import com.tortatix.activity.models.GameUserInfo;
import com.tortatix.activity.models.GameUserInfoHolder;
import com.tortatix.activity.utils.Logger;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * 数据上报入口
 */
public class DfgaManager implements IDfgaInterface {

    /**
     * Volatile so that a thread skipping the lock in getInstance never sees a partly constructed
     * instance.
     */
    private static volatile DfgaManager instance;
    /**
     * Receives every event; it is null until init, and while it is null all reporting does
     * nothing.
     */
    private IDfgaInterface delegate;

    /**
     * Private, so getInstance is the only way to obtain the manager.
     */
    private DfgaManager() {
    }

    /**
     * Double-checked locking: the unsynchronized check keeps later calls lock-free, and the second
     * check inside the lock stops two threads that both saw null from each creating an instance.
     */
    public static DfgaManager getInstance() {
        if (instance == null) {
            synchronized (DfgaManager.class) {
                if (instance == null) {
                    instance = new DfgaManager();
                }
            }
        }
        return instance;
    }


    /**
     * Reports the start of opening a web page and adds the current game user's uid, role id and
     * server id, read from GameUserInfoHolder, next to the url and type.
     */
    public void reportStartOpenWebUrl(Context context, String url, String type) {
        HashMap<String, String> hint = new HashMap<>();

        GameUserInfo gameUserInfo = GameUserInfoHolder.getInstance().getGameUserInfoBean(context.getApplicationContext());
        hint.put("url", url);
        hint.put("type", type);
        hint.put("uid", gameUserInfo.getUid());
        hint.put("roleid", gameUserInfo.getRoleId());
        hint.put("serverid", gameUserInfo.getServiceId());
        hint.put("sdkVersion", "1.42.1");

        uploadEvent("startOpenWebUrlASDK", hint);
    }

    /**
     * Sends the same event key as reportCosDownloadResult but fixes code to 0 and adds no msg
     * entry, so the two reports differ only in those entries.
     */
    public void reportCosDownload(CosDownloadBean record, int type, boolean isSignature) {
        HashMap<String, String> hint = new HashMap<>();
        hint.put("businessType", record.businessType);
        hint.put("url", record.url);
        hint.put("customFileName", record.customFileName);
        hint.put("uuid", record.uuid);
        hint.put("isSignature", String.valueOf(isSignature));
        hint.put("type", String.valueOf(type));
        hint.put("code", String.valueOf(0));
        // startTime is a System.nanoTime stamp, and -1 means it was never set, which is sent as
        // "-1". Otherwise the elapsed nanoseconds are truncated to milliseconds: a start of
        // 1000000000 and a now of 1250600000 give 250600000 / 1000000 = 250.
        hint.put("duration", record.startTime == -1 ? "-1" : String.valueOf((System.nanoTime() - record.startTime) / 1000000));
        uploadEvent("ActivityCosDownloadResource", hint);
    }

    public void reportCosDownloadResult(CosDownloadBean record, int type, boolean isSignature, int code, String msg) {
        HashMap<String, String> hint = new HashMap<>();
        hint.put("businessType", record.businessType);
        hint.put("url", record.url);
        hint.put("customFileName", record.customFileName);
        hint.put("uuid", record.uuid);
        hint.put("isSignature", String.valueOf(isSignature));
        hint.put("type", String.valueOf(type));
        hint.put("code", String.valueOf(code));
        hint.put("msg", msg);
        hint.put("duration", record.startTime == -1 ? "-1" : String.valueOf((System.nanoTime() - record.startTime) / 1000000));
        uploadEvent("ActivityCosDownloadResource", hint);
    }

    public void reportCosUploadResult(CosUploadBean record, int type, boolean isSignature, int code, String msg) {
        HashMap<String, String> hint = new HashMap<>();
        hint.put("businessType", record.businessType);
        // The failure report receives no url, so the key is sent with an empty value;
        // reportCosUploadSuccess is the one that carries the real url.
        hint.put("url", "");
        hint.put("customFileName", record.customFileName);
        hint.put("uuid", record.uuid);
        hint.put("isSignature", String.valueOf(isSignature));
        hint.put("type", String.valueOf(type));
        hint.put("code", String.valueOf(code));
        hint.put("msg", msg);
        hint.put("duration", record.startTime == -1 ? "-1" : String.valueOf((System.nanoTime() - record.startTime) / 1000000));
        uploadEvent("ActivityCosUploadResource", hint);
    }

    public void reportCosUploadSuccess(CosUploadBean record, String url, int type, boolean isSignature) {
        HashMap<String, String> hint = new HashMap<>();
        hint.put("businessType", record.businessType);
        hint.put("url", url);
        hint.put("customFileName", record.customFileName);
        hint.put("uuid", record.uuid);
        hint.put("isSignature", String.valueOf(isSignature));
        hint.put("type", String.valueOf(type));
        hint.put("code", "0");
        // Unlike the other COS reports, an unset start time (-1) leaves the duration key out
        // entirely instead of sending "-1".
        if (record.startTime != -1) {
            hint.put("duration", String.valueOf((System.nanoTime() - record.startTime) / 1000000));
        }
        uploadEvent("ActivityCosUploadResource", hint);
    }

    /**
     * Each int is sent as its decimal string. reportCloseSpeaker, reportOpenMicrophone and
     * reportOpenSpeaker build this same nine-entry map and differ only in the event key.
     */
    public void reportCloseMicrophone(String roomId, int currInputState, int currOutputState,
                                      int oldInputState, int oldOutputState, int currInputVolume,
                                      int currOutputVolume, int connectCode, String connectMsg) {
        HashMap<String, String> hint = new HashMap<>();
        hint.put("roomId", roomId);
        hint.put("hasSpeaker", String.valueOf(currInputState));
        hint.put("hasMicrophone", String.valueOf(currOutputState));
        hint.put("speakerStatus", String.valueOf(oldInputState));
        hint.put("microphoneStatus", String.valueOf(oldOutputState));
        hint.put("speakerVolume", String.valueOf(currInputVolume));
        hint.put("microphoneVolume", String.valueOf(currOutputVolume));
        hint.put("errorCode", String.valueOf(connectCode));
        hint.put("", connectMsg);
        hint.put("sdkVersion", "1.42.1");
        uploadEvent("CloseMicrophone", hint);
    }

    /**
     * Builds the same five-entry map as reportQuitVoiceRoom; only the event key differs.
     */
    public void reportEnterVoiceRoom(String roomId, int code, int connectCode, int platform, String channel) {
        HashMap<String, String> hint = new HashMap<>();
        hint.put("roomId", roomId);
        hint.put("hasSpeaker", String.valueOf(code));
        hint.put("hasMicrophone", String.valueOf(connectCode));
        hint.put("errorCode", String.valueOf(platform));
        hint.put("", channel);
        hint.put("sdkVersion", "1.42.1");
        uploadEvent("EnterVoiceRoom", hint);
    }

    /**
     * duration is taken in nanoseconds and truncated to whole milliseconds, so 3500000 becomes 3.
     */
    public void reportPreDownloadResource(String url, long duration, int code, String msg) {
        HashMap<String, String> hint = new HashMap<>();
        hint.put("url", url);
        hint.put("duration", String.valueOf(duration / 1000000));
        hint.put("code", String.valueOf(code));
        hint.put("msg", msg);
        uploadEvent("ActivityPreDownloadResource", hint);
    }

    public void reportOpenWebUrlShow(String url, String type) {
        HashMap<String, String> hint = new HashMap<>();
        hint.put("url", url);
        hint.put("type", type);
        hint.put("sdkVersion", "1.42.1");

        uploadEvent("actWebShowUrlASDK", hint);
    }

    public void reportOpenWebUrlError(String url, String type, String error) {
        HashMap<String, String> hint = new HashMap<>();
        hint.put("url", url);
        hint.put("type", type);
        hint.put("error", error);
        hint.put("sdkVersion", "1.42.1");

        uploadEvent("errorOpenWebUrlASDK", hint);
    }

    /**
     * Builds the same map as reportUploadGmeVoice; only the event key differs.
     */
    public void reportDownloadGmeVoice(String openId, String accessToken, String platformCode,
                                       int isTodayNew, int uid, String serverId) {
        HashMap<String, String> hint = new HashMap<>();
        hint.put("openId", openId);
        hint.put("voiceFix", accessToken);
        hint.put("voiceURL", platformCode);
        hint.put("voiceTime", String.valueOf(isTodayNew));
        hint.put("errorCode", String.valueOf(uid));
        hint.put("", serverId);
        hint.put("sdkVersion", "1.42.1");
        uploadEvent("DownloadGMEVoice", hint);
    }

    /**
     * Flattens a JSON object into the string map that uploadEvent takes. The caller's object is
     * changed, because sdkVersion is added to it before copying. Nested objects are stored as
     * their JSON text and every other value as its optString form.
     */
    public void reportJsonEvent(String eventKey, JSONObject hint) {
        HashMap<String, String> hi = new HashMap<>();
        try {
            // A null hint throws here; the catch logs it and an empty map is still uploaded. A
            // failure partway through the loop uploads only the keys copied so far.
            hint.put("sdkVersion", "1.42.1");
            Iterator<String> it = hint.keys();
            while (it.hasNext()) {
                String key = it.next();
                if (hint.opt(key) instanceof JSONObject) {
                    hi.put(key, hint.optJSONObject(key).toString());
                } else {
                    hi.put(key, hint.optString(key));
                }
            }
        } catch (Exception e) {
            // The concatenation turns a null message into the text "null" instead of passing null
            // to the logger.
            Logger.d(e.getMessage() + "");
        }

        uploadEvent(eventKey, hi);
    }

    public void reportCloseSpeaker(String roomId, int currInputState, int currOutputState,
                                   int oldInputState, int oldOutputState, int currInputVolume,
                                   int currOutputVolume, int connectCode, String connectMsg) {
        HashMap<String, String> hint = new HashMap<>();
        hint.put("roomId", roomId);
        hint.put("hasSpeaker", String.valueOf(currInputState));
        hint.put("hasMicrophone", String.valueOf(currOutputState));
        hint.put("speakerStatus", String.valueOf(oldInputState));
        hint.put("microphoneStatus", String.valueOf(oldOutputState));
        hint.put("speakerVolume", String.valueOf(currInputVolume));
        hint.put("microphoneVolume", String.valueOf(currOutputVolume));
        hint.put("errorCode", String.valueOf(connectCode));
        hint.put("", connectMsg);
        hint.put("sdkVersion", "1.42.1");
        uploadEvent("CloseSpeaker", hint);
    }

    public void reportQuitVoiceRoom(String roomId, int code, int connectCode, int platform, String channel) {
        HashMap<String, String> hint = new HashMap<>();
        hint.put("roomId", roomId);
        hint.put("hasSpeaker", String.valueOf(code));
        hint.put("hasMicrophone", String.valueOf(connectCode));
        hint.put("errorCode", String.valueOf(platform));
        hint.put("", channel);
        hint.put("sdkVersion", "1.42.1");
        uploadEvent("QuitVoiceRoom", hint);
    }

    /**
     * Same millisecond conversion as reportPreDownloadResource, so a duration of 3500000
     * nanoseconds is sent as 3.
     */
    public void reportPreDownloadZip(String url, long duration, int code, String msg) {
        HashMap<String, String> hint = new HashMap<>();
        hint.put("url", url);
        hint.put("duration", String.valueOf(duration / 1000000));
        hint.put("code", String.valueOf(code));
        hint.put("msg", msg);
        uploadEvent("ActivityPreDownloadZip", hint);
    }

    public void reportFinishOpenWebUrl(String url, String type) {
        HashMap<String, String> hint = new HashMap<>();
        hint.put("url", url);
        hint.put("type", type);
        hint.put("sdkVersion", "1.42.1");

        uploadEvent("finishOpenWebUrlASDK", hint);
    }

    public void reportUploadGmeVoice(String openId, String accessToken, String platformCode,
                                     int isTodayNew, int uid, String serverId) {
        HashMap<String, String> hint = new HashMap<>();
        hint.put("openId", openId);
        hint.put("voiceFix", accessToken);
        hint.put("voiceURL", platformCode);
        hint.put("voiceTime", String.valueOf(isTodayNew));
        hint.put("errorCode", String.valueOf(uid));
        hint.put("", serverId);
        hint.put("sdkVersion", "1.42.1");
        uploadEvent("UploadGMEVoice", hint);
    }

    /**
     * The url is stored under the "event" key, and "value" is added only when jsonObject is
     * non-null, holding its JSON text.
     */
    public void reportCustomizeWebUrl(String url, JSONObject jsonObject) {
        HashMap<String, String> hint = new HashMap<>();
        hint.put("event", url);
        hint.put("sdkVersion", "1.42.1");
        if (jsonObject != null) {
            hint.put("value", jsonObject.toString());
        }
        uploadEvent("customizeWebUrlASDK", hint);
    }

    public void reportOpenMicrophone(String roomId, int currInputState, int currOutputState,
                                     int oldInputState, int oldOutputState, int currInputVolume,
                                     int currOutputVolume, int connectCode, String connectMsg) {
        HashMap<String, String> hint = new HashMap<>();
        hint.put("roomId", roomId);
        hint.put("hasSpeaker", String.valueOf(currInputState));
        hint.put("hasMicrophone", String.valueOf(currOutputState));
        hint.put("speakerStatus", String.valueOf(oldInputState));
        hint.put("microphoneStatus", String.valueOf(oldOutputState));
        hint.put("speakerVolume", String.valueOf(currInputVolume));
        hint.put("microphoneVolume", String.valueOf(currOutputVolume));
        hint.put("errorCode", String.valueOf(connectCode));
        hint.put("", connectMsg);
        hint.put("sdkVersion", "1.42.1");
        uploadEvent("OpenMicrophone", hint);
    }

    public void reportOpenSpeaker(String roomId, int currInputState, int currOutputState,
                                  int oldInputState, int oldOutputState, int currInputVolume,
                                  int currOutputVolume, int connectCode, String connectMsg) {
        HashMap<String, String> hint = new HashMap<>();
        hint.put("roomId", roomId);
        hint.put("hasSpeaker", String.valueOf(currInputState));
        hint.put("hasMicrophone", String.valueOf(currOutputState));
        hint.put("speakerStatus", String.valueOf(oldInputState));
        hint.put("microphoneStatus", String.valueOf(oldOutputState));
        hint.put("speakerVolume", String.valueOf(currInputVolume));
        hint.put("microphoneVolume", String.valueOf(currOutputVolume));
        hint.put("errorCode", String.valueOf(connectCode));
        hint.put("", connectMsg);
        hint.put("sdkVersion", "1.42.1");
        uploadEvent("OpenSpeaker", hint);
    }

    /**
     * Passing null installs ReflectiveDfgaInterface; a later call replaces whatever delegate is
     * current.
     */
    public void init(IDfgaInterface dfgaInterface) {
        delegate = dfgaInterface == null ? new ReflectiveDfgaInterface() : dfgaInterface;
    }

    /**
     * Forwards the application context and version string to the delegate, and logs only after
     * forwarding; before init it does nothing.
     */
    @Override
    public void initAppInfo(Context applicationContext, String string) {
        if (delegate == null) {
            return;
        }
        delegate.initAppInfo(applicationContext, string);
        Logger.i("dfga taskVersion = " + string);

    }

    /**
     * Forwards first, then logs the event key at debug level and each entry at verbose level. hint
     * must be non-null because the logging loop reads its key set, and each key must be non-null
     * for toString.
     */
    @SuppressWarnings("rawtypes")
    @Override
    public void uploadEvent(String eventId, HashMap hint) {
        if (delegate == null) {
            return;
        }
        delegate.uploadEvent(eventId, hint);

        Logger.d("dfga eventKey = " + eventId);
        for (Object key : hint.keySet()) {
            Logger.v("key = " + key.toString() + ", value = " + hint.get(key));
        }
    }
}
