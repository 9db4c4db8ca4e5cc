/*
 * Models the parsed video list, held in data rather than rows. Each DataBean holds ids, a code,
 * text, play and cover URLs, publish time, the viewer's follow, favorite and star flags, an
 * app-set open flag, and nested author, school and count objects. Setters on the flags, counts,
 * ids and avatar let a screen change a video in place or build one itself instead of parsing it.
 */
package com.company.schoolsv.bean;

import com.company.schoolsv.mvp.base.BaseData;

import java.io.Serializable;
import java.util.List;

/**
 * 视频列表: {code, msg, data:[...]}. A row alone is the data of 视频详情, so it extends BaseData too;
 * open is set by the app.
 */
public class VideoBean extends BaseData {
    private List<DataBean> data;

    public List<DataBean> getData() { return data; }

    /**
     * Extends BaseData, unlike its nested types which implement Serializable, so serializing a
     * DataBean depends on BaseData.
     */
    public static class DataBean extends BaseData {
        private String id;
        private String userId;
        private String code;
        private String content;
        private String playUrl;
        private String coverUrl;
        private String publishTime;
        private boolean currentFollow;
        private boolean currentFavorite;
        private boolean currentStar;
        /**
         * A primitive boolean, so it is false until setOpen is called.
         */
        private boolean open;
        private SysUserBean sysUser;
        private XySchoolBean xySchool;
        private XyTargetCountBean xyTargetCount;

        public String getId() { return id; }
        /**
         * setId and setUserId let a DataBean be filled in by hand rather than only by parsing.
         */
        public void setId(String id) { this.id = id; }
        public String getUserId() { return userId; }
        public void setUserId(String userId) { this.userId = userId; }
        public String getCode() { return code; }
        public String getContent() { return content; }
        public String getPlayUrl() { return playUrl; }
        public String getCoverUrl() { return coverUrl; }
        public String getPublishTime() { return publishTime; }
        public boolean isCurrentFollow() { return currentFollow; }
        public void setCurrentFollow(boolean currentFollow) { this.currentFollow = currentFollow; }
        public boolean isCurrentFavorite() { return currentFavorite; }
        public void setCurrentFavorite(boolean currentFavorite) { this.currentFavorite = currentFavorite; }
        public boolean isCurrentStar() { return currentStar; }
        public void setCurrentStar(boolean currentStar) { this.currentStar = currentStar; }
        public boolean isOpen() { return open; }
        public void setOpen(boolean open) { this.open = open; }
        public SysUserBean getSysUser() { return sysUser; }
        public XySchoolBean getXySchool() { return xySchool; }
        public XyTargetCountBean getXyTargetCount() { return xyTargetCount; }

        public static class SysUserBean implements Serializable {
            private String avatar;
            private String nickName;

            public String getAvatar() { return avatar; }
            /**
             * The author's avatar is the one field here that can be replaced after parsing; the
             * nickname stays as received.
             */
            public void setAvatar(String avatar) { this.avatar = avatar; }
            public String getNickName() { return nickName; }
        }

        public static class XySchoolBean implements Serializable {
            private String name;

            public String getName() { return name; }
        }

        /**
         * All three counts are text with setters; changing one means parsing, adjusting and
         * reformatting, e.g. favoriteCount "7" to "8", and Integer.parseInt throws on non-numeric
         * text.
         */
        public static class XyTargetCountBean implements Serializable {
            private String starCount;
            private String commentCount;
            private String favoriteCount;

            public String getStarCount() { return starCount; }
            public void setStarCount(String starCount) { this.starCount = starCount; }
            public String getCommentCount() { return commentCount; }
            public void setCommentCount(String commentCount) { this.commentCount = commentCount; }
            public String getFavoriteCount() { return favoriteCount; }
            public void setFavoriteCount(String favoriteCount) { this.favoriteCount = favoriteCount; }
        }
    }
}
