/*
 * Uploads a debug log folder from the device. uploadLogFile first asks the server for a path rule,
 * takes its Android subfolder name and hands it to zipAndUploadLog. That method finds the folder
 * under app storage through getDebugLogDir and hasLogDir, zips it with selected attachments, and
 * uploads the zip through the SDK's COS API. After a successful upload, putAssetAndCheck reports
 * the uuid and URL to the asset endpoint, and only its success reaches the JsCallback as a uuid
 * result. Failures of the zip, the upload or either request report an error code to the same
 * callback instead, all asynchronously.
 */
package com.tortatix.activity.manager;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.tortatix.activity.ActivitySDK;
import com.tortatix.activity.bean.BaseHttpResponse;
import com.tortatix.activity.bean.open.CosUploadBean;
import com.tortatix.activity.bean.open.DebugLogUploadPathRule;
import com.tortatix.activity.cos.callback.ICosUploadCallback;
import com.tortatix.activity.models.LogUploadInfo;
import com.tortatix.activity.net.ActivityApi;
import com.tortatix.activity.utils.BridgeResultHelper;
import com.tortatix.activity.utils.FileUtils;
import com.tortatix.activity.utils.GsonUtils;
import com.tortatix.activity.utils.Logger;
import com.tortatix.activity.utils.ZipUtils;
import com.tortatix.jsbridge.JsCallback;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传日志管理.
 *
 */
public class DebugLogManager {

    /**
     * Private, so the only instance is the one held in SingletonHolder.
     */
    private DebugLogManager() {
    }

    /**
     * 拿到 DebugLogManager 的实例.
     *
     * @return DebugLogManager
     */
    public static DebugLogManager getInstance() {
        // The holder class loads on the first call, so the instance is created lazily and once,
        // guarded by the JVM's class initialization.
        return SingletonHolder.instance;
    }

    /**
     * 获取日志存放的路径.
     *
     * @param context      上下文
     * @param subDirectory 上一级文件夹
     * @return 日志存放路径
     */
    private String getDebugLogDir(Context context, String subDirectory) {
        // Shared storage counts as unusable only when it is not mounted and is also removable. In
        // that case the internal files and cache dirs are searched; otherwise the external app
        // files and cache dirs are searched. Within each pair the files dir wins over the cache
        // dir when both hold the subfolder, and an empty string is returned when neither has it.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                && Environment.isExternalStorageRemovable()) {
            File filesDir = context.getFilesDir();
            Logger.d("getDebugLogDir filePath5=" + filesDir.getAbsolutePath());
            if (hasLogDir(filesDir, subDirectory)) {
                Logger.d("getDebugLogDir filePath6=" + filesDir.getAbsolutePath());
                return filesDir.getAbsolutePath();
            }
            File cacheDir = context.getCacheDir();
            Logger.d("getDebugLogDir filePath7=" + cacheDir.getAbsolutePath());
            if (hasLogDir(cacheDir, subDirectory)) {
                Logger.d("getDebugLogDir filePath8=" + cacheDir.getAbsolutePath());
                return cacheDir.getAbsolutePath();
            }
        } else {
            // getExternalFilesDir and getExternalCacheDir can return null, which hasLogDir treats
            // as no folder.
            File externalFilesDir = context.getExternalFilesDir("");
            Logger.d("getDebugLogDir filePath1=" + externalFilesDir);
            if (hasLogDir(externalFilesDir, subDirectory)) {
                Logger.d("getDebugLogDir filePath2=" + externalFilesDir.getAbsolutePath());
                return externalFilesDir.getAbsolutePath();
            }
            File externalCacheDir = context.getExternalCacheDir();
            Logger.d("getDebugLogDir filePath3=" + externalCacheDir);
            if (hasLogDir(externalCacheDir, subDirectory)) {
                Logger.d("getDebugLogDir filePath4=" + externalCacheDir.getAbsolutePath());
                return externalCacheDir.getAbsolutePath();
            }
        }
        return "";
    }

    /**
     * 压缩并上传日志.
     * @param context 上下文
     * @param logUploadInfo 日志相关信息
     * @param androidPath 存放日志上级路径
     * @param resultCallback 回调
     */
    private void zipAndUploadLog(Context context, LogUploadInfo logUploadInfo, String androidPath, JsCallback resultCallback) {
        Logger.d("zipLogAndUpload subPath=" + androidPath);
        if (context != null) {
            // getDebugLogDir returns the parent directory without the subfolder, so the subfolder
            // name is appended again to reach the log folder itself.
            String logPath = getDebugLogDir(context, androidPath) + File.separator + androidPath;
            File logFile = new File(logPath);
            // Only an existing directory is zipped; otherwise the bridge gets code -1.
            if (logFile.exists() && logFile.isDirectory()) {
                Logger.d("zipLogAndUpload logPath=" + logPath);
                // A single id names both the zip and the upload, in the form log_<millis>_<random
                // UUID>, so repeated uploads get distinct names.
                final String uuid = "log_" + System.currentTimeMillis() + "_" + UUID.randomUUID().toString();
                // The zip is written in the log folder's parent, beside the folder rather than
                // inside the folder being zipped.
                final String zipFilePath = logFile.getParent() + File.separator + uuid + ".zip";
                Logger.d("zipLogAndUpload zipFilePath=" + zipFilePath);
                try {
                    List<String> attachPathList = new ArrayList<>();
                    if (logUploadInfo != null && logUploadInfo.attachments != null && !logUploadInfo.attachments.isEmpty()) {
                        for (String str : logUploadInfo.attachments) {
                            if (!TextUtils.isEmpty(str)) {
                                if (str.startsWith("actcustomprotocol://")) {
                                    String newPath = str.replace("actcustomprotocol://", "");
                                    attachPathList.add(newPath);
                                }
                            }
                        }
                    }
                    Logger.d("zipLogAndUpload zip attachPathList=" + attachPathList.toString());
                    // An exception from zipping or from starting the upload lands in the catch
                    // below, which deletes any partial zip and reports -1.
                    ZipUtils.zipFiles(logPath, attachPathList, zipFilePath);
                    Logger.d("zipLogAndUpload zip succeed.");
                    CosUploadBean cosUploadBean = new CosUploadBean.Builder()
                            .setBusinessType("LaunchlogFile")
                            .setFilePath(zipFilePath)
                            .setUuid(uuid)
                            .build();
                    // Both upload outcomes delete the zip, so no archive stays on disk once the
                    // upload finishes.
                    ActivitySDK.getInstance().cosAPI().uploadFile(context, cosUploadBean, new ICosUploadCallback() {
                        @Override
                        public void onSuccess(String uuid, String url) {
                            FileUtils.deleteFile(new File(zipFilePath));
                            Logger.d("zipLogAndUpload uploadFile onSuccess uuid=" + uuid + ", url=" + url);
                            // The uuid passed on is the one the upload callback returns, which
                            // shadows the local uuid of the same name.
                            putAssetAndCheck(context, logUploadInfo, uuid, url, resultCallback);
                        }

                        @Override
                        public void onFail(String uuid, int errorCode, String errorDesc) {
                            FileUtils.deleteFile(new File(zipFilePath));
                            if (resultCallback != null) {
                                // Upload errors pass the COS error code and text straight to the
                                // bridge.
                                BridgeResultHelper.callbackError(errorCode, errorDesc, resultCallback);
                            }
                        }
                    });
                } catch (Exception e) {
                    Logger.e("zipLogAndUpload error:" + e.getMessage());
                    FileUtils.deleteFile(new File(zipFilePath));
                    if (resultCallback != null) {
                        BridgeResultHelper.callbackError(-1, "zipLogAndUpload error:" + e.getMessage(), resultCallback);
                    }
                }
            } else {
                Logger.e("zipLogAndUpload logPath is not exist.");
                if (resultCallback != null) {
                    BridgeResultHelper.callbackError(-1, "日志文件不存在", resultCallback);
                }
            }
        }
    }

    /**
     * 调用 asset putAnCheck 接口上报上传结果.
     * @param context 上下文
     * @param logUploadInfo 日志相关信息
     * @param uuid uuid
     * @param url 上传文件 cos 返回 URL
     * @param resultCallback 回调
     */
    private void putAssetAndCheck(Context context, LogUploadInfo logUploadInfo, String uuid, String url, JsCallback resultCallback) {
        JSONObject jsonObject = new JSONObject();
        try {
            // logUploadInfo must be non-null here. JSONObject.put with a null content removes the
            // key, so the body is then {}.
            jsonObject.put("content", logUploadInfo.content);
        } catch (JSONException e) {
            Logger.e("assetPutAndCheck content error:" + e.getMessage());
        }
        // The asset is reported with the current session token, under LaunchlogFile, the same
        // business type used for the path rule and the upload.
        Call<BaseHttpResponse<Object>> call = ActivityApi.putAsset(context, uuid, url, "LaunchlogFile",
                SdkConfigManager.getInstance().getSessionToken(), jsonObject.toString());
        call.enqueue(new Callback<BaseHttpResponse<Object>>() {
            @Override
            public void onFailure(Call<BaseHttpResponse<Object>> call, Throwable t) {
                Logger.e("assetPutAndCheck onFailure = " + t.getMessage());
                if (resultCallback != null) {
                    // -502 is used for network failures and empty responses, while server codes
                    // are passed on unchanged.
                    BridgeResultHelper.callbackError(-502, "throwable = " + t.getMessage(), resultCallback);
                }
            }

            @Override
            public void onResponse(Call<BaseHttpResponse<Object>> call, Response<BaseHttpResponse<Object>> response) {
                Logger.d("assetPutAndCheck getUploadHttpEngine onResponse = " + response);
                if (response != null && response.body() != null) {
                    Logger.d("assetPutAndCheck response.body() = " + GsonUtils.toJson(response.body()));
                    // Only server code 0 counts as success; the bridge then gets the uuid under
                    // the key uuid.
                    if (response.body().getCode() == 0) {
                        if (resultCallback != null) {
                            BridgeResultHelper.callbackSuccess("uuid", uuid, resultCallback);
                        }
                    } else {
                        if (resultCallback != null) {
                            BridgeResultHelper.callbackError(response.body().getCode(), response.body().getMessage(), resultCallback);
                        }
                    }
                } else {
                    if (resultCallback != null) {
                        BridgeResultHelper.callbackError(-502, "api/asset/putAnCheck interface response is null.", resultCallback);
                    }
                }
            }
        });
    }

    /**
     * 是否有日志文件夹
     *
     * @param targetFile    文件夹
     * @param debugLogName 日志文件夹名称
     * @return 是否存在这个文件夹
     */
    private boolean hasLogDir(File targetFile, String debugLogName) {
        // A null dir, as the external storage getters can return, counts as no folder.
        if (targetFile == null) {
            return false;
        }
        File logFile = new File(targetFile.getAbsolutePath() + File.separator + debugLogName);
        // A plain file with the same name does not count, because the entry must be a directory.
        return logFile.exists() && logFile.isDirectory();
    }

    /**
     * 上传日志.
     * @param context 上下文
     * @param logUploadInfo 日志相关信息
     * @param resultCallback 回调
     */
    public void uploadLogFile(Context context, LogUploadInfo logUploadInfo, JsCallback resultCallback) {
        Logger.d("uploadLogFile info=" + GsonUtils.toJson(logUploadInfo));
        // The path rule carries its log path as a JSON string, which is parsed below into a
        // LogPath whose Android entry names the log subfolder.
        Call<BaseHttpResponse<DebugLogUploadPathRule>> call = ActivityApi.getPathRule("LaunchlogFile", SdkConfigManager.getInstance().getSessionToken());
        call.enqueue(new Callback<BaseHttpResponse<DebugLogUploadPathRule>>() {
            @Override
            public void onResponse(Call<BaseHttpResponse<DebugLogUploadPathRule>> call, Response<BaseHttpResponse<DebugLogUploadPathRule>> response) {
                Logger.d("uploadLogFile onResponse = " + response);
                if (response != null && response.body() != null) {
                    Logger.d("uploadLogFile response.body() = " + GsonUtils.toJson(response.body()));
                    // A non-zero server code is passed through with the server's message.
                    if (response.body().getCode() == 0) {
                        if (response.body().getResult() != null) {
                            DebugLogUploadPathRule debugLogUploadPathRule = response.body().getResult();
                            if (debugLogUploadPathRule != null) {
                                // getLogPath holds JSON text rather than an object, hence this
                                // second parse.
                                DebugLogUploadPathRule.LogPath logPath = (DebugLogUploadPathRule.LogPath) GsonUtils.fromJson(debugLogUploadPathRule.getLogPath(), DebugLogUploadPathRule.LogPath.class);
                                if (logPath != null) {
                                    // The Android path is used both to find the storage root and
                                    // as the folder name under it.
                                    zipAndUploadLog(context, logUploadInfo, logPath.getAndroid(), resultCallback);
                                } else {
                                    Logger.e("DebugLogUploadPathRule.LogPath is null.");
                                    if (resultCallback != null) {
                                        // This error carries the response code, which is 0 on this
                                        // branch, along with a fixed message.
                                        BridgeResultHelper.callbackError(response.body().getCode(), "DebugLogUploadPathRule.LogPath is null." , resultCallback);
                                    }
                                }
                            } else {
                                Logger.e("DebugLogUploadPathRule is null.");
                                if (resultCallback != null) {
                                    BridgeResultHelper.callbackError(response.body().getCode(), "DebugLogUploadPathRule is null." , resultCallback);
                                }
                            }
                        }
                    } else {
                        if (resultCallback != null) {
                            BridgeResultHelper.callbackError(response.body().getCode(), response.body().getMessage(), resultCallback);
                        }
                    }
                } else {
                    Logger.d("uploadLogFile onResponse is wrong.");
                    if (resultCallback != null) {
                        BridgeResultHelper.callbackError(-502, "api/app/pathRule interface response is null.", resultCallback);
                    }
                }
            }

            @Override
            public void onFailure(Call<BaseHttpResponse<DebugLogUploadPathRule>> call, Throwable t) {
                // A failed request reports -502 with the throwable's message.
                Logger.d("uploadLogFile onResponse throwable = " + t.getMessage());
                if (resultCallback != null) {
                    BridgeResultHelper.callbackError(-502, "throwable = " + t.getMessage(), resultCallback);
                }
            }
        });
    }

    /**
     * Holds the lazily created single instance returned by getInstance.
     */
    private static class SingletonHolder {
        private static final DebugLogManager instance = new DebugLogManager();
    }
}
