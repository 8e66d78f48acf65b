/*
 * Server path rule for log upload. Gson fills logPath as raw JSON text, and LogPath models an
 * object with an android entry.
 */
package com.tortatix.activity.bean.open;

/**
 * 日志上传的路径规则, logPath 为 JSON 文本.
 */
public class DebugLogUploadPathRule {

    private String logPath;

    public String getLogPath() {
        return logPath;
    }

    public static class LogPath {

        private String android;

        public String getAndroid() {
            return android;
        }
    }
}
