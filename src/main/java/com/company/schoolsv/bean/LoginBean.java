/*
 * Parses the login reply into a flat, read-only set of fields: a session token, user ids, phone,
 * WeChat-related ids, profile basics and a first-login flag.
 */
package com.company.schoolsv.bean;

import com.company.schoolsv.mvp.base.BaseData;

/**
 * 登录: the fields sit at the top level of the reply, beside code and msg.
 */
public class LoginBean extends BaseData {
    private String token;
    private String userId;
    private String phone;
    private String unionId;
    private String wechatCode;
    private String lastVerificationCode;
    private String avatar;
    private String nickName;
    private String sex;
    /**
     * A primitive boolean, so a reply without firstLogin reads as false.
     */
    private boolean firstLogin;

    public String getToken() { return token; }
    public String getUserId() { return userId; }
    public String getPhone() { return phone; }
    public String getUnionId() { return unionId; }
    public String getWechatCode() { return wechatCode; }
    public String getLastVerificationCode() { return lastVerificationCode; }
    public String getAvatar() { return avatar; }
    public String getNickName() { return nickName; }
    public String getSex() { return sex; }
    public boolean isFirstLogin() { return firstLogin; }
}
