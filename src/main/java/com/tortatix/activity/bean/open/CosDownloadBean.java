/*
 * File fields for a COS download. startTime starts at -1, as in CosUploadBean.
 */
package com.tortatix.activity.bean.open;

/**
 * 从 COS 下载的文件信息.
 */
public class CosDownloadBean {

    public String businessType;
    public String url;
    public String customFileName;
    public String uuid;
    public long startTime = -1;
}
