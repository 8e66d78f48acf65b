/*
 * Upload outcome callback: onSuccess gets the upload's uuid and file url, and onFail gets the uuid
 * with an error code and description.
 */
package com.tortatix.activity.cos.callback;

/**
 * COS 上传结果回调.
 */
public interface ICosUploadCallback {

    void onSuccess(String uuid, String url);

    void onFail(String uuid, int errorCode, String errorDesc);
}
