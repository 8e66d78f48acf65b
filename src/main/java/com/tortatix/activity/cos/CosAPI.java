/*
 * Uploads a local file to COS and reports the outcome to an ICosUploadCallback. A missing file
 * fails at once; otherwise the multipart request is enqueued. Server failures, network failures
 * and success are each reported to DfgaManager and then delivered on the main thread.
 */
package com.tortatix.activity.cos;

import android.content.Context;

import com.tortatix.activity.bean.BaseHttpResponse;
import com.tortatix.activity.bean.open.CosUploadBean;
import com.tortatix.activity.cos.callback.ICosUploadCallback;
import com.tortatix.activity.dfga.DfgaManager;
import com.tortatix.activity.net.ActivityApi;
import com.tortatix.activity.threading.ThreadUtils;
import com.tortatix.activity.utils.Logger;

import java.io.File;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 文件上传到 COS. 结果在主线程回调.
 */
public class CosAPI {

    public void uploadFile(Context context, final CosUploadBean bean, final ICosUploadCallback callback) {
        final File file = bean.filePath == null ? null : new File(bean.filePath);
        // A null path, a missing path or a directory all fail here. This onFail runs directly on
        // the calling thread, before anything is enqueued.
        if (file == null || !file.isFile()) {
            Logger.e("uploadFile file is not exist: " + bean.filePath);
            callback.onFail(bean.uuid, -2, "file is not exist.");
            return;
        }
        // The start time is stamped just before enqueueing, so the bean passed to the reports
        // carries it.
        bean.startTime = System.nanoTime();
        ActivityApi.upload(bean, file).enqueue(new Callback<BaseHttpResponse<Map<String, String>>>() {
            @Override
            public void onResponse(Call<BaseHttpResponse<Map<String, String>>> call,
                                   Response<BaseHttpResponse<Map<String, String>>> response) {
                final BaseHttpResponse<Map<String, String>> body = response.body();
                // Retrofit's body() is null for non-2xx responses, so HTTP errors land here as
                // -502.
                if (body == null) {
                    fail(bean, callback, -502, "api/asset/upload interface response is null.");
                } else if (body.getCode() != 0) {
                    // A non-zero server code is passed through as the error code, together with
                    // the server's message.
                    fail(bean, callback, body.getCode(), body.getMessage());
                } else {
                    // The success url comes from the "url" key of the result map, and is null when
                    // result or the key is missing.
                    final String url = body.getResult() == null ? null : body.getResult().get("url");
                    DfgaManager.getInstance().reportCosUploadSuccess(bean, url, 0, false);
                    ThreadUtils.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(bean.uuid, url);
                        }
                    });
                }
            }

            @Override
            public void onFailure(Call<BaseHttpResponse<Map<String, String>>> call, Throwable t) {
                fail(bean, callback, -502, "throwable = " + t.getMessage());
            }
        });
    }

    /**
     * Every failure path after the file check goes through this method: it logs, reports the
     * result with code and message, then posts onFail to the main thread.
     */
    private void fail(final CosUploadBean bean, final ICosUploadCallback callback, final int code, final String message) {
        Logger.e("uploadFile fail code = " + code + ", message = " + message);
        DfgaManager.getInstance().reportCosUploadResult(bean, 0, false, code, message);
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                callback.onFail(bean.uuid, code, message);
            }
        });
    }
}
