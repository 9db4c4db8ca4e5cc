/*
 * Parses a policy text reply; the text sits one level down in data.content, so getData() must be
 * checked for null before reading it.
 */
package com.company.schoolsv.bean;

import com.company.schoolsv.mvp.base.BaseData;

import java.io.Serializable;

/**
 * 隐私政策/服务条款: {code, msg, data:{content}}.
 */
public class PrivacyBean extends BaseData {
    private DataBean data;

    public DataBean getData() { return data; }

    public static class DataBean implements Serializable {
        private String content;

        public String getContent() { return content; }
    }
}
