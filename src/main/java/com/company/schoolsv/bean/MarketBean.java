/*
 * Models the parsed list of goods posts. Each row holds the item name, description, price, publish
 * time, location, school code, delivery and status codes, a follow flag, the seller, the school
 * and the pictures. Only status and the follow flag have setters, so those are the fields a screen
 * can change on a row it already holds.
 */
package com.company.schoolsv.bean;

import com.company.schoolsv.mvp.base.BaseData;

import java.io.Serializable;
import java.util.List;

/**
 * 好物/二手列表: {code, msg, total, rows}. A row alone is the data of 商品详情, so it extends
 * BaseData too. price is a string of cents; deliverFlag 1 = 送货上门, 2 = 自提; status 2 = 已下架.
 */
public class MarketBean extends BaseData {
    private List<RowsBean> rows;

    public List<RowsBean> getRows() { return rows; }

    public static class RowsBean extends BaseData {
        private String id;
        private String userId;
        private String goodsName;
        private String content;
        /**
         * Kept as text: to show it, parse it and divide by 100, e.g. "1250" gives 12.50; a
         * non-numeric string makes the parse throw NumberFormatException.
         */
        private String price;
        private String publishTime;
        private String address;
        private String cityCode;
        private String cityName;
        private String provinceName;
        private String schoolCode;
        /**
         * An int that stays 0 when the reply omits it; 0 matches neither listed value, so a test
         * for 1 and then 2 falls through both.
         */
        private int deliverFlag;
        private int status;
        private boolean currentFollow;
        private SysUserBean sysUser;
        private XySchoolBean xySchool;
        private List<SysAttachListBean> sysAttachList;

        public String getId() { return id; }
        public String getUserId() { return userId; }
        public String getGoodsName() { return goodsName; }
        public String getContent() { return content; }
        public String getPrice() { return price; }
        public String getPublishTime() { return publishTime; }
        public String getAddress() { return address; }
        public String getCityCode() { return cityCode; }
        public String getCityName() { return cityName; }
        public String getProvinceName() { return provinceName; }
        public String getSchoolCode() { return schoolCode; }
        public int getDeliverFlag() { return deliverFlag; }
        public int getStatus() { return status; }
        /**
         * Lets a held row take a new status locally, e.g. 2 after the item is taken down, without
         * refetching the list.
         */
        public void setStatus(int status) { this.status = status; }
        public boolean isCurrentFollow() { return currentFollow; }
        public void setCurrentFollow(boolean currentFollow) { this.currentFollow = currentFollow; }
        public SysUserBean getSysUser() { return sysUser; }
        public XySchoolBean getXySchool() { return xySchool; }
        public List<SysAttachListBean> getSysAttachList() { return sysAttachList; }

        public static class SysUserBean implements Serializable {
            private String avatar;
            private String nickName;
            private String userName;

            public String getAvatar() { return avatar; }
            public String getNickName() { return nickName; }
            public String getUserName() { return userName; }
        }

        public static class XySchoolBean implements Serializable {
            private String name;

            public String getName() { return name; }
        }

        public static class SysAttachListBean implements Serializable {
            private String url;

            public String getUrl() { return url; }
        }
    }
}
