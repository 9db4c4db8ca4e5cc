package com.company.schoolsv.bean;

import com.company.schoolsv.mvp.base.BaseData;

import java.io.Serializable;

/**
 * A user looked up by user name: {code, msg, data}. position is set by the app.
 */
public class ChatUserInfoBean extends BaseData {
    private DataBean data;

    public DataBean getData() { return data; }

    public static class DataBean implements Serializable {
        private String userName;
        private String nickName;
        private String avatar;
        private int position;

        public String getUserName() { return userName; }
        public String getNickName() { return nickName; }
        public String getAvatar() { return avatar; }
        public void setPosition(int position) { this.position = position; }
    }
}
