/*
 * Parses the banner list; each entry has a title, its own url and a list of attachments, each with
 * a url separate from the entry's url.
 */
package com.company.schoolsv.bean;

import com.company.schoolsv.mvp.base.BaseData;

import java.io.Serializable;
import java.util.List;

/**
 * 动态公告(轮播图): {code, msg, data:[...]}.
 */
public class DynamicStateBannerBean extends BaseData {
    private List<DataBean> data;

    public List<DataBean> getData() { return data; }

    public static class DataBean implements Serializable {
        private String title;
        private String url;
        private List<SysAttachListBean> sysAttachList;

        public String getTitle() { return title; }
        public String getUrl() { return url; }
        public List<SysAttachListBean> getSysAttachList() { return sysAttachList; }

        /**
         * This url is distinct from DataBean.url; reading the wrong one gives the entry's link
         * instead of the attachment's.
         */
        public static class SysAttachListBean implements Serializable {
            private String url;

            public String getUrl() { return url; }
        }
    }
}
