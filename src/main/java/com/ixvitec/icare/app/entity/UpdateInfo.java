/*
 * Unlike the Result subclasses, it carries only data, with no code or message. The nested Data
 * holds the fields; only versionCode is a number and the rest are text.
 */
package com.ixvitec.icare.app.entity;

import java.io.Serializable;

/**
 * The newest version on the update server, as /update/version answers it.
 */
public class UpdateInfo implements Serializable {
    /**
     * Null when the answer has no data object, so callers must check it before reading.
     */
    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data implements Serializable {
        /**
         * An int, unlike the other fields, so it can be compared as a number.
         */
        private int versionCode;
        /**
         * Address of the package to download.
         */
        private String apkUrl;
        private String appSize;
        private String updateDate;
        /**
         * Notes on what the new version changes.
         */
        private String updateContent;

        public int getVersionCode() {
            return versionCode;
        }

        public void setVersionCode(int versionCode) {
            this.versionCode = versionCode;
        }

        public String getApkUrl() {
            return apkUrl;
        }

        public void setApkUrl(String apkUrl) {
            this.apkUrl = apkUrl;
        }

        public String getAppSize() {
            return appSize;
        }

        public void setAppSize(String appSize) {
            this.appSize = appSize;
        }

        public String getUpdateDate() {
            return updateDate;
        }

        public void setUpdateDate(String updateDate) {
            this.updateDate = updateDate;
        }

        public String getUpdateContent() {
            return updateContent;
        }

        public void setUpdateContent(String updateContent) {
            this.updateContent = updateContent;
        }
    }
}
