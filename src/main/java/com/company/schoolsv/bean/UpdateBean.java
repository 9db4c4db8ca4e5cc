/*
 * Parses the version-update reply into one read-only DataBean.
 */
package com.company.schoolsv.bean;

import com.company.schoolsv.mvp.base.BaseData;

import java.io.Serializable;

/**
 * 版本更新: {code, msg, data:{versionName, versionCode, type, apkUrl}}; type 2 = 强制更新.
 */
public class UpdateBean extends BaseData {
    private DataBean data;

    public DataBean getData() { return data; }

    public static class DataBean implements Serializable {
        private String versionName;
        /**
         * An int, so it compares numerically with the installed code, while versionName as text
         * would put "1.10" before "1.9"; likewise a missing type reads as 0, which is not 2.
         */
        private int versionCode;
        private int type;
        private String apkUrl;

        public String getVersionName() { return versionName; }
        public int getVersionCode() { return versionCode; }
        public int getType() { return type; }
        public String getApkUrl() { return apkUrl; }
    }
}
