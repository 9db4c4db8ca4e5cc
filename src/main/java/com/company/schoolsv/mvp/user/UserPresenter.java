/*
 * Sits between a view and UserBiz. Each public method passes its arguments unchanged to the
 * matching UserBiz method, together with a listener that turns success into IUserView.success and
 * failed into IUserView.error, keeping the tag. The presenter adds no checks, caching or thread
 * switching of its own, so the tag and data that UserBiz's callbacks give reach the view as they
 * are. It holds the view in a field for its whole life.
 */
package com.company.schoolsv.mvp.user;

import android.content.Context;

import com.company.schoolsv.mvp.base.BaseData;
import com.company.schoolsv.mvp.base.OnCallBackListener;

public class UserPresenter {
    /**
     * Set once in the constructor and never replaced; with a null view, each callback throws
     * NullPointerException when its reply arrives.
     */
    private IUserView iUserView;
    private IUserBiz iUserBiz;

    public UserPresenter( IUserView iUserView) {
        this.iUserView = iUserView;
        // Each presenter makes its own UserBiz; UserBiz has no fields, so one instance per
        // presenter holds no shared state.
        iUserBiz = new UserBiz();
    }

    /**
     * 根据用户id查询用户信息　view  1
     * */
    public void userInfo(Context context, String userId) {
        // Every method below uses the same listener, which only relays, so any change to tags or
        // failure handling has to be made in UserBiz.
        iUserBiz.userInfo( context,  userId, new OnCallBackListener() {
            @Override
            public void success(String tag, BaseData data) {
                iUserView.success(tag, data);
            }

            @Override
            public void failed(String tag, String err) {
                iUserView.error(tag, err);
            }
        });
    }

    /**
     * 查询我关注的用户列表
     * */
    public void followPage(Context context) {
        // No userId is taken here; the request carries only what UserBiz puts in its headers,
        // including the stored token.
        iUserBiz.followPage( context,  new OnCallBackListener() {
            @Override
            public void success(String tag, BaseData data) {
                iUserView.success(tag, data);
            }

            @Override
            public void failed(String tag, String err) {
                iUserView.error(tag, err);
            }
        });
    }

    /**
     * 查询粉丝列表
     * */
    public void fansPage(Context context, String userId) {
        // userId is passed to UserBiz as is.
        iUserBiz.fansPage( context,  userId,new OnCallBackListener() {
            @Override
            public void success(String tag, BaseData data) {
                iUserView.success(tag, data);
            }

            @Override
            public void failed(String tag, String err) {
                iUserView.error(tag, err);
            }
        });
    }

    /**
     * 查询点赞列表
     * */
    public void starPage(Context context,String userId,String targetId,String pageNum, String pageSize) {
        // The last argument is the page size passed to UserBiz. targetId is also used to derive the
        // xiao_yuan header.
        iUserBiz.starPage( context,   userId, targetId, pageNum, pageSize,new OnCallBackListener() {
            @Override
            public void success(String tag, BaseData data) {
                iUserView.success(tag, data);
            }

            @Override
            public void failed(String tag, String err) {
                iUserView.error(tag, err);
            }
        });
    }

    /**
     * 登陆
     * */
    public void login(Context context,String username, String code, String unionId,String userType) {
        // UserBiz.login reports failures with an empty tag, so the view's error handler cannot
        // match on "login".
        iUserBiz.login( context,  username, code, unionId,userType, new OnCallBackListener() {
            @Override
            public void success(String tag, BaseData data) {
                iUserView.success(tag, data);
            }

            @Override
            public void failed(String tag, String err) {
                iUserView.error(tag, err);
            }
        });
    }

    /**
     * 发送验证码
     * */
    public void send(Context context,String mobile) {
        // UserBiz.send never calls its listener, so neither method of this listener runs for send.
        iUserBiz.send( context,  mobile, new OnCallBackListener() {
            @Override
            public void success(String tag, BaseData data) {
                iUserView.success(tag, data);
            }

            @Override
            public void failed(String tag, String err) {
                iUserView.error(tag, err);
            }
        });
    }

    /**
     * 微信的用户信息
     * */
    public void wxUserInfo(Context context,String access_token, String openid) {
        // UserBiz checks no code for WeChat calls, so every parsed reply arrives here through
        // success.
        iUserBiz.wxUserInfo( context,  access_token, openid, new OnCallBackListener() {
            @Override
            public void success(String tag, BaseData data) {
                iUserView.success(tag, data);
            }

            @Override
            public void failed(String tag, String err) {
                iUserView.error(tag, err);
            }
        });
    }

    /**
     * 微信的用户token
     * */
    public void wxAccessToken(Context context,String appid, String secret, String code) {
        iUserBiz.wxAccessToken( context,  appid, secret, code, new OnCallBackListener() {
            @Override
            public void success(String tag, BaseData data) {
                iUserView.success(tag, data);
            }

            @Override
            public void failed(String tag, String err) {
                iUserView.error(tag, err);
            }
        });
    }

    /**
     * 我发布的动态
     * */
    public void myDynamicPage(Context context,String userId, String schoolCode, String pageNum, String pageSize) {
        // pageNum and pageSize stay strings from end to end, and nothing here checks them.
        iUserBiz.myDynamicPage( context,   userId, schoolCode, pageNum, pageSize, new OnCallBackListener() {
            @Override
            public void success(String tag, BaseData data) {
                iUserView.success(tag, data);
            }

            @Override
            public void failed(String tag, String err) {
                iUserView.error(tag, err);
            }
        });
    }

    /**
     * 查询用户2
     * */
    public void userPage(Context context,String keyword ) {
        // An empty or null keyword is forwarded as it is.
        iUserBiz.userPage( context,  keyword, new OnCallBackListener() {
            @Override
            public void success(String tag, BaseData data) {
                iUserView.success(tag, data);
            }

            @Override
            public void failed(String tag, String err) {
                iUserView.error(tag, err);
            }
        });
    }

    /**
     * 修改用户信息
     * */
    public void putUserInfo(Context context,String userName,String nickname,String sign,String background,String schoolCode,String avatar,String sex,String userId,String phone,String receiveFlag ) {
        // On success the view gets null data with the putUserInfo tag.
        iUserBiz.putUserInfo( context,  userName,nickname, sign, background, schoolCode,avatar, sex, userId, phone, receiveFlag,new OnCallBackListener() {
            @Override
            public void success(String tag, BaseData data) {
                iUserView.success(tag, data);
            }

            @Override
            public void failed(String tag, String err) {
                iUserView.error(tag, err);
            }
        });
    }

}
