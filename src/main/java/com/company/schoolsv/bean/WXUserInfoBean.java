package com.company.schoolsv.bean;

import com.company.schoolsv.mvp.base.BaseData;

import java.util.List;

/**
 * Reply of WeChat's sns/userinfo, as WeChat names its fields.
 */
public class WXUserInfoBean extends BaseData {
    private String openid;
    private String nickname;
    private int sex;
    private String province;
    private String city;
    private String country;
    private String headimgurl;
    private List<String> privilege;
    private String unionid;
}
