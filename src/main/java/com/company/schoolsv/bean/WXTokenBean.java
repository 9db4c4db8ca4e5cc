package com.company.schoolsv.bean;

import com.company.schoolsv.mvp.base.BaseData;

/**
 * Reply of WeChat's sns/oauth2/access_token, as WeChat names its fields.
 */
public class WXTokenBean extends BaseData {
    private String access_token;
    private int expires_in;
    private String refresh_token;
    private String openid;
    private String scope;
    private String unionid;
}
