/*
 * Upload request: CosAPI.uploadFile reads filePath to find the file, and ActivityApi.upload sends
 * businessType, uuid and customFileName as form parts when they are non-null.
 */
package com.tortatix.activity.bean.open;

/**
 * 上传到 COS 的文件信息.
 */
public class CosUploadBean {

    public String businessType;
    public String filePath;
    public String customFileName;
    public String uuid;
    /**
     * startTime stays -1 until CosAPI.uploadFile stamps it with System.nanoTime.
     */
    public long startTime = -1;

    public static class Builder {

        /**
         * The builder fills one instance, and build returns that same object. Setters called after
         * build change the bean already handed out.
         */
        private final CosUploadBean bean = new CosUploadBean();

        public Builder setBusinessType(String businessType) {
            bean.businessType = businessType;
            return this;
        }

        public Builder setFilePath(String filePath) {
            bean.filePath = filePath;
            return this;
        }

        public Builder setCustomFileName(String customFileName) {
            bean.customFileName = customFileName;
            return this;
        }

        public Builder setUuid(String uuid) {
            bean.uuid = uuid;
            return this;
        }

        public CosUploadBean build() {
            return bean;
        }
    }
}
