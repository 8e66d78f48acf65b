/*
 * Log upload data that ActivityJsBridge parses from page JSON with Gson.
 */
package com.tortatix.activity.models;

import java.util.List;

/**
 * 网页传来的日志上传信息.
 */
public class LogUploadInfo {

    public String content;
    public List<String> attachments;
}
