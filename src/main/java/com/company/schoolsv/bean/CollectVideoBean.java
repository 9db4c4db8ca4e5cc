/*
 * Models the parsed list of videos the user has collected. Each row holds the video text, play and
 * cover URLs, publish time, and three nested objects: the publisher's nickname, the school name
 * and the interaction counts. Every class here has only getters, so the data is read-only once
 * parsed.
 */
package com.company.schoolsv.bean;

import com.company.schoolsv.mvp.base.BaseData;

import java.io.Serializable;
import java.util.List;

/**
 * 收藏的视频列表: {code, msg, total, rows}.
 */
public class CollectVideoBean extends BaseData {
    private List<RowsBean> rows;

    public List<RowsBean> getRows() { return rows; }

    /**
     * Serializable, as is each nested type it holds; adding a field whose type is not Serializable
     * makes writing a row fail with NotSerializableException.
     */
    public static class RowsBean implements Serializable {
        private String id;
        private String userId;
        private String content;
        private String playUrl;
        private String coverUrl;
        private String publishTime;
        private SysUserBean sysUser;
        private XySchoolBean xySchool;
        private XyTargetCountBean xyTargetCount;

        public String getId() { return id; }
        public String getUserId() { return userId; }
        public String getContent() { return content; }
        public String getPlayUrl() { return playUrl; }
        public String getCoverUrl() { return coverUrl; }
        public String getPublishTime() { return publishTime; }
        public SysUserBean getSysUser() { return sysUser; }
        public XySchoolBean getXySchool() { return xySchool; }
        public XyTargetCountBean getXyTargetCount() { return xyTargetCount; }

        public static class SysUserBean implements Serializable {
            private String nickName;

            public String getNickName() { return nickName; }
        }

        public static class XySchoolBean implements Serializable {
            private String name;

            public String getName() { return name; }
        }

        /**
         * Counts arrive as text, so any arithmetic needs Integer.parseInt first, which throws
         * NumberFormatException on non-numeric text.
         */
        public static class XyTargetCountBean implements Serializable {
            private String starCount;
            private String commentCount;
            private String favoriteCount;

            public String getStarCount() { return starCount; }
            public String getCommentCount() { return commentCount; }
            public String getFavoriteCount() { return favoriteCount; }
        }
    }
}
