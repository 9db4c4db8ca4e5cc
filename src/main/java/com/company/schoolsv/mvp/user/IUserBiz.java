/*
 * Declares the user requests: profile lookup, follow, fan and like lists, login with a
 * verification code, WeChat token and profile, own posts, user search and profile update. Each
 * method takes a Context and an OnCallBackListener and returns nothing, so every result comes back
 * later through the listener rather than as a return value. UserBiz implements it and
 * UserPresenter calls it.
 */
package com.company.schoolsv.mvp.user;

import android.content.Context;

import com.company.schoolsv.mvp.base.OnCallBackListener;

/**
 * Page numbers and page sizes are passed as strings, and every method gets its Context first and
 * its listener last.
 */
public interface IUserBiz {
    //根据用户id查询用户信息　view  1
    void userInfo( Context context, String userId, OnCallBackListener listener);
    //查询我关注的用户列表
    void followPage( Context context, OnCallBackListener listener);
    //查询粉丝列表
    void fansPage( Context context,String userId, OnCallBackListener listener);
    //查询点赞列表
    void starPage( Context context,String userId,String targetId,String pageNum, String pageSize, OnCallBackListener listener);

    //登陆
    void login( Context context,String username, String code, String unionId,String userType, OnCallBackListener listener);
    //发送验证码
    void send( Context context,String mobile, OnCallBackListener listener);

    //微信的用户信息
    void wxUserInfo( Context context,String access_token, String openid, OnCallBackListener listener);
    //微信的用户token
    void wxAccessToken( Context context,String appid, String secret, String code, OnCallBackListener listener);
    //我发布的动态
    void myDynamicPage( Context context,String userId, String schoolCode, String pageNum, String pageSize, OnCallBackListener listener);
    //查找用户2
    void userPage( Context context,String keyword, OnCallBackListener listener);
    //　修改用户信息
    void putUserInfo( Context context,String userName,String nickname,String sign,String background,String schoolCode,String avatar,String sex,String userId,String phone,String receiveFlag, OnCallBackListener listener);
}
