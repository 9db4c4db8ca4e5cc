/*
 * Holds the parsed user search results; each row carries the user id, avatar, nickname, follower
 * count and a follow flag the app can change.
 */
package com.company.schoolsv.bean;

import com.company.schoolsv.mvp.base.BaseData;

import java.io.Serializable;
import java.util.List;

/**
 * 搜索用户: {code, msg, total, rows}.
 */
public class SearchUserBean extends BaseData {
    private List<RowsBean> rows;

    public List<RowsBean> getRows() { return rows; }

    /**
     * Same fields as AttentionBean.RowsBean and FansBean.RowsBean yet a separate class, so the
     * three cannot be passed for one another.
     */
    public static class RowsBean implements Serializable {
        private String userId;
        private String avatar;
        private String nickName;
        private String fansCount;
        private boolean currentFollow;

        public String getUserId() { return userId; }
        public String getAvatar() { return avatar; }
        public String getNickName() { return nickName; }
        public String getFansCount() { return fansCount; }
        public boolean isCurrentFollow() { return currentFollow; }
        public void setCurrentFollow(boolean currentFollow) { this.currentFollow = currentFollow; }
    }
}
