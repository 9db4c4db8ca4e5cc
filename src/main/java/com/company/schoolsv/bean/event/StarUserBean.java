/*
 * Holds the list of users who liked a target, mapped by Gson from the reply: total is the server's
 * count and rows the users on this page. Each row holds the user's id, avatar and nickname, and
 * whether the current user follows them.
 */
package com.company.schoolsv.bean.event;

import com.company.schoolsv.mvp.base.BaseData;

import java.io.Serializable;
import java.util.List;

/**
 * 点赞用户列表: {code, msg, total, rows}.
 */
public class StarUserBean extends BaseData {
    private int total;
    private List<RowsBean> rows;

    public int getTotal() { return total; }
    public List<RowsBean> getRows() { return rows; }

    /**
     * Serializable, so a row can be passed on as an Intent extra.
     */
    public static class RowsBean implements Serializable {
        private String userId;
        private String avatar;
        private String nickName;
        private boolean currentFollow;

        public String getUserId() { return userId; }
        public String getAvatar() { return avatar; }
        public String getNickName() { return nickName; }
        public boolean isCurrentFollow() { return currentFollow; }
        /**
         * The only setter, so a follow toggle can flip this flag on the row in place.
         */
        public void setCurrentFollow(boolean currentFollow) { this.currentFollow = currentFollow; }
    }
}
