/*
 * Models the parsed list of posts. Each row carries the post text, publish time, school and
 * location codes and names, the viewer's follow, favorite and star flags, and nested author,
 * school, count and attachment objects. The three flags and the star and comment counts have
 * setters, so a screen can update a row in place after the user acts instead of reloading the
 * list.
 */
package com.company.schoolsv.bean;

import com.company.schoolsv.mvp.base.BaseData;

import java.io.Serializable;
import java.util.List;

/**
 * 动态列表: {code, msg, total, rows}. A row alone is the data of 动态详情, so it extends BaseData too.
 */
public class DynamicStateBean extends BaseData {
    private List<RowsBean> rows;

    public List<RowsBean> getRows() { return rows; }

    /**
     * Extends BaseData instead of implementing Serializable like its nested types, so whether a
     * row can be serialized depends on BaseData.
     */
    public static class RowsBean extends BaseData {
        private String id;
        private String userId;
        private String title;
        private String content;
        private String publishTime;
        private String schoolCode;
        private String address;
        /**
         * Province, city and area each come as a code and a separate name; nothing in this class
         * ties a code to its name.
         */
        private String cityCode;
        private String cityName;
        private String provinceCode;
        private String provinceName;
        private String areaCode;
        private String areaName;
        /**
         * The three viewer flags are primitive booleans, so a reply that omits them reads as not
         * followed, not favorited and not starred.
         */
        private boolean currentFollow;
        private boolean currentFavorite;
        private boolean currentStar;
        private SysUserBean sysUser;
        private XySchoolBean xySchool;
        private XyTargetCountBean xyTargetCount;
        private List<SysAttachListBean> sysAttachList;

        public String getId() { return id; }
        public String getUserId() { return userId; }
        public String getTitle() { return title; }
        public String getContent() { return content; }
        public String getPublishTime() { return publishTime; }
        public String getSchoolCode() { return schoolCode; }
        public String getAddress() { return address; }
        public String getCityCode() { return cityCode; }
        public String getCityName() { return cityName; }
        public String getProvinceCode() { return provinceCode; }
        public String getProvinceName() { return provinceName; }
        public String getAreaCode() { return areaCode; }
        public String getAreaName() { return areaName; }
        public boolean isCurrentFollow() { return currentFollow; }
        public void setCurrentFollow(boolean currentFollow) { this.currentFollow = currentFollow; }
        public boolean isCurrentFavorite() { return currentFavorite; }
        public void setCurrentFavorite(boolean currentFavorite) { this.currentFavorite = currentFavorite; }
        public boolean isCurrentStar() { return currentStar; }
        public void setCurrentStar(boolean currentStar) { this.currentStar = currentStar; }
        public SysUserBean getSysUser() { return sysUser; }
        public XySchoolBean getXySchool() { return xySchool; }
        public XyTargetCountBean getXyTargetCount() { return xyTargetCount; }
        public List<SysAttachListBean> getSysAttachList() { return sysAttachList; }

        public static class SysUserBean implements Serializable {
            private String avatar;
            private String nickName;

            public String getAvatar() { return avatar; }
            public String getNickName() { return nickName; }
        }

        public static class XySchoolBean implements Serializable {
            private String name;

            public String getName() { return name; }
        }

        /**
         * Counts are Strings, so changing one means parsing, adjusting and reformatting, e.g. "12"
         * to 13 to "13"; non-numeric text makes Integer.parseInt throw NumberFormatException.
         */
        public static class XyTargetCountBean implements Serializable {
            private String starCount;
            private String commentCount;

            public String getStarCount() { return starCount; }
            public void setStarCount(String starCount) { this.starCount = starCount; }
            public String getCommentCount() { return commentCount; }
            public void setCommentCount(String commentCount) { this.commentCount = commentCount; }
        }

        /**
         * Each attachment carries its own url and type, so one post's list can mix kinds; nothing
         * here limits the values of type.
         */
        public static class SysAttachListBean implements Serializable {
            private String url;
            private String type;

            public String getUrl() { return url; }
            public String getType() { return type; }
        }
    }
}
