/*
 * Models a parsed page of comments, where each row can carry its replies in childList as further
 * rows of the same type, and a reply can point at the comment it answers through parentComment.
 * Rows are mostly read-only; only the parent id and pageIndex can be changed after parsing.
 */
package com.company.schoolsv.bean;

import com.company.schoolsv.mvp.base.BaseData;

import java.io.Serializable;
import java.util.List;

/**
 * 评论列表: {code, msg, total, rows}; a row holds its replies in childList. pageIndex is set by the
 * app (the page of replies shown).
 */
public class CommentBean extends BaseData {
    private List<RowsBean> rows;

    public List<RowsBean> getRows() { return rows; }

    public static class RowsBean implements Serializable {
        private String id;
        private String content;
        private String commentTime;
        private String commentParentId;
        private String commentTotal;
        private SysUserBean sysUser;
        private XySchoolBean xySchool;
        /**
         * Uses RowsBean itself as the element type, so replies can nest as deep as the reply
         * describes; the field is null unless the parser fills it.
         */
        private List<RowsBean> childList;
        private ParentCommentBean parentComment;
        /**
         * A primitive int, so it is 0 until setPageIndex is called.
         */
        private int pageIndex;

        public String getId() { return id; }
        public String getContent() { return content; }
        public String getCommentTime() { return commentTime; }
        public String getCommentParentId() { return commentParentId; }
        public void setCommentParentId(String commentParentId) { this.commentParentId = commentParentId; }
        public String getCommentTotal() { return commentTotal; }
        public SysUserBean getSysUser() { return sysUser; }
        public XySchoolBean getXySchool() { return xySchool; }
        public List<RowsBean> getChildList() { return childList; }
        public ParentCommentBean getParentComment() { return parentComment; }
        public void setPageIndex(int pageIndex) { this.pageIndex = pageIndex; }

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
         * Has its own SysUserBean, distinct from RowsBean.SysUserBean and holding only a nickname;
         * code reading the replied-to author must use ParentCommentBean.SysUserBean.
         */
        public static class ParentCommentBean implements Serializable {
            private String content;
            private SysUserBean sysUser;

            public String getContent() { return content; }
            public SysUserBean getSysUser() { return sysUser; }

            public static class SysUserBean implements Serializable {
                private String nickName;

                public String getNickName() { return nickName; }
            }
        }
    }
}
