/*
 * Parses one user's profile: ids, names, pictures, sex, signature, school, a receive flag and four
 * counts. Every field is a String with only a getter, so the object is read-only once parsed.
 */
package com.company.schoolsv.bean;

import com.company.schoolsv.mvp.base.BaseData;

/**
 * 用户信息: the data object of the reply. The counts are text, as they go straight to setText.
 */
public class MyUserBean extends BaseData {
    private String userId;
    private String userName;
    private String nickName;
    private String avatar;
    private String background;
    private String sex;
    private String signInfo;
    private String schoolName;
    private String schoolCode;
    private String receiveFlag;
    /**
     * Counts as text can go straight to a TextView, but comparing or adding them needs
     * Integer.parseInt first, since as text "9" sorts after "10".
     */
    private String followCount;
    private String fansCount;
    private String starCount;
    private String favoriteCount;

    public String getUserId() { return userId; }
    public String getUserName() { return userName; }
    public String getNickName() { return nickName; }
    public String getAvatar() { return avatar; }
    public String getBackground() { return background; }
    public String getSex() { return sex; }
    public String getSignInfo() { return signInfo; }
    public String getSchoolName() { return schoolName; }
    public String getSchoolCode() { return schoolCode; }
    public String getReceiveFlag() { return receiveFlag; }
    public String getFollowCount() { return followCount; }
    public String getFansCount() { return fansCount; }
    public String getStarCount() { return starCount; }
    public String getFavoriteCount() { return favoriteCount; }
}
