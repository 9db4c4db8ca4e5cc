/*
 * Sends each user request through HttpUtils and turns its JSON reply into a bean for the listener.
 * Most methods build HttpHeaders with header_device set to app, and add an Authorization header
 * when SPUtil holds a non-empty token. Some methods also add a xiao_yuan header from
 * HttpValueUtils. Replies arrive in an HttpDataCallBack's onSuccess. In most methods a code of 200
 * leads to listener.success, tagged with the method's name, and any other code leads to
 * listener.failed with an empty tag and the server's msg. A JSONException is only printed, so the
 * listener then hears nothing.
 */
package com.company.schoolsv.mvp.user;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.company.schoolsv.bean.AttentionBean;
import com.company.schoolsv.bean.DynamicStateBean;
import com.company.schoolsv.bean.FansBean;
import com.company.schoolsv.bean.LoginBean;
import com.company.schoolsv.bean.MyUserBean;
import com.company.schoolsv.bean.SearchUserBean;
import com.company.schoolsv.bean.WXTokenBean;
import com.company.schoolsv.bean.WXUserInfoBean;
import com.company.schoolsv.bean.event.LoginEventBus;
import com.company.schoolsv.bean.event.StarUserBean;
import com.company.schoolsv.http.HttpDataCallBack;
import com.company.schoolsv.http.HttpUtils;
import com.company.schoolsv.mvp.base.OnCallBackListener;
import com.company.schoolsv.utils.HttpValueUtils;
import com.company.schoolsv.utils.SPUtil;
import com.google.gson.Gson;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.model.Response;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps no fields; a new Gson is made for each reply.
 */
public class UserBiz implements IUserBiz {
    @Override
    public void userInfo(Context context, String userId, final OnCallBackListener listener) {
        // A fresh HttpHeaders is built on each call, so headers from one request never carry into
        // the next.
        final HttpHeaders headers = new HttpHeaders();
        headers.put("header_device", "app");
        // SPUtil returns "" when no token is stored, and TextUtils.isEmpty also treats null as
        // empty, so a logged-out call goes without Authorization.
        String token = SPUtil.getString(context, "token", "");
        if (!TextUtils.isEmpty(token)) {
            headers.put("Authorization", token);
        }
        HttpUtils.userInfo("UserBiz", headers, userId, new HttpDataCallBack(context) {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject jsonObject = new JSONObject(response.body());
                    Log.e("获取用户信息", jsonObject.toString());
                    // Only this 200 branch calls the listener; any other code leaves both success
                    // and failed uncalled.
                    if (jsonObject.getInt("code") == 200) {
                        // Only the data object is mapped here, unlike the list methods: for
                        // {"code":200,"data":{...}}, MyUserBean is built from the inner {...}.
                        MyUserBean myUserBean = new Gson().fromJson(jsonObject.getJSONObject("data").toString(), MyUserBean.class);
                        listener.success("userInfo",myUserBean);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void followPage(Context context, final OnCallBackListener listener) {
        final HttpHeaders headers = new HttpHeaders();
        headers.put("header_device", "app");
        String token = SPUtil.getString(context, "token", "");
        if (!TextUtils.isEmpty(token)) {
            headers.put("Authorization", token);
        }
        HttpUtils.followPage("UserBiz", headers, new HttpDataCallBack(context) {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject jsonObject = new JSONObject(response.body());
                    Log.e("我的关注列表", jsonObject.toString());
                    if (jsonObject.getInt("code") == 200){
                        // The whole reply, not just one field of it, goes to Gson, so
                        // AttentionBean's fields are matched against the top-level keys.
                        AttentionBean attentionBean = new Gson().fromJson(jsonObject.toString(), AttentionBean.class);
                        listener.success("followPage", attentionBean);
                    }else {
                        // Failures carry an empty tag, unlike successes. If msg is absent,
                        // getString throws, the catch below swallows it, and no callback is made.
                        listener.failed("", jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }



    @Override
    public void fansPage(Context context, String userId, final OnCallBackListener listener) {
        final HttpHeaders headers = new HttpHeaders();
        headers.put("header_device", "app");
        String token = SPUtil.getString(context, "token", "");
        if (!TextUtils.isEmpty(token)) {
            headers.put("Authorization", token);
        }
        HttpUtils.fansPage("UserBiz", headers, userId, new HttpDataCallBack(context) {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject jsonObject = new JSONObject(response.body());
                    Log.e("我的粉丝列表", jsonObject.toString());
                    if (jsonObject.getInt("code") == 200){
                        // FansBean is mapped from the whole reply, the same way followPage maps
                        // its reply.
                        FansBean fansBean = new Gson().fromJson(jsonObject.toString(), FansBean.class);
                        listener.success("fansPage", fansBean);
                    }else {
                        listener.failed("", jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void starPage(Context context, String userId,String targetId, String pageNum, String pageSize, final OnCallBackListener listener) {
        final HttpHeaders headers = new HttpHeaders();
        headers.put("header_device", "app");
        // xiao_yuan is derived from the same targetId that is sent in the request, so the two
        // must change together.
        headers.put("xiao_yuan", HttpValueUtils.getCookieMD5(context,targetId));
        String token = SPUtil.getString(context, "token", "");
        if (!TextUtils.isEmpty(token)) {
            headers.put("Authorization", token);
        }
        // All four values go to HttpUtils unchanged; pageNum and pageSize stay strings, and no
        // range check happens here.
        HttpUtils.starPage("UserBiz", headers, userId, targetId, pageNum, pageSize, new HttpDataCallBack(context) {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject jsonObject = new JSONObject(response.body());
                    Log.e("显示点赞列表", jsonObject.toString());
                    if (jsonObject.getInt("code") == 200){
                        // StarUserBean comes from the bean.event package, but here it is only the
                        // reply type; nothing is posted on EventBus.
                        StarUserBean mListBean = new Gson().fromJson(jsonObject.toString(), StarUserBean.class);
                        listener.success("starPage",mListBean);
                    }else {
                        listener.failed("", jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void login(Context context, String username, String code, String unionId,String userType, final OnCallBackListener listener) {
        // Android's JSONObject.put removes the key when the value is null. A null unionId, for
        // example, is therefore left out of the body rather than sent as null.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("username", username);
            jsonObject.put("code", code);
            jsonObject.put("userType", userType);
            jsonObject.put("unionId", unionId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The JSON text is sent as the raw request body with an application/json type;
        // FormBody.create is RequestBody's static create, reached through the subclass.
        RequestBody body = FormBody.create(MediaType.parse("application/json"), jsonObject.toString());
        // No Authorization header is added here, even when a token is stored.
        final HttpHeaders headers = new HttpHeaders();
        headers.put("header_device", "app");
        HttpUtils.login("UserBiz", headers, body, new HttpDataCallBack(context) {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject jsonObject = new JSONObject(response.body());
                    Log.e("显示登陆返回数据", jsonObject.toString());
                    if (jsonObject.getInt("code") == 200){
                        // Nothing from the reply is written to SPUtil here; the LoginBean is
                        // passed on as it is.
                        LoginBean userBean = new Gson().fromJson(jsonObject.toString(), LoginBean.class);
                        listener.success("login",userBean);
                    }else {
                        listener.failed("", jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void send(Context context, String phone, final OnCallBackListener listener) {
        // Only xiao_yuan is set, derived from the phone number; this request carries no
        // header_device and no Authorization header.
        final HttpHeaders headers = new HttpHeaders();
        headers.put("xiao_yuan", HttpValueUtils.getCookieMD5(context,phone));
        HttpUtils.send("UserBiz", headers, phone, new HttpDataCallBack(context) {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    // The reply is only logged. Neither success nor failed is called, so callers
                    // get no notice of the outcome.
                    JSONObject jsonObject = new JSONObject(response.body());
                    Log.e("发送验证码", jsonObject.toString());

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void wxUserInfo(Context context, String access_token, String openid, final OnCallBackListener listener) {
        // Headers are empty and no code field is checked. Any JSON reply is mapped to
        // WXUserInfoBean and passed to success, and fields the reply lacks keep Gson's defaults.
        HttpUtils.wxUserInfo("UserBiz", new HttpHeaders(), access_token, openid, new HttpDataCallBack(context) {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject jsonObject = new JSONObject(response.body());
                    Log.e("微信用户信息", jsonObject.toString());
                    WXUserInfoBean wxUserInfoBean = new Gson().fromJson(jsonObject.toString(), WXUserInfoBean.class);
                    listener.success("wxUserInfo",wxUserInfoBean);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void wxAccessToken(Context context, String appid, String secret, String code, final OnCallBackListener listener) {
        // Like wxUserInfo, this sends empty headers and gives every parseable reply to success,
        // here as a WXTokenBean; appid, secret and code go to HttpUtils unchanged.
        HttpUtils.wxAccessToken("UserBiz", new HttpHeaders(), appid, secret, code, new HttpDataCallBack(context) {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject jsonObject = new JSONObject(response.body());
                    Log.e("微信AccessToken", jsonObject.toString());
                    WXTokenBean wxTokenBean = new Gson().fromJson(jsonObject.toString(), WXTokenBean.class);
                    listener.success("wxAccessToken",wxTokenBean);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void myDynamicPage(Context context, String userId, String schoolCode, String pageNum, String pageSize, final OnCallBackListener listener) {
        // HttpUtils gets "videoF" as its first argument below, where the other methods here pass
        // "UserBiz".
        final HttpHeaders headers = new HttpHeaders();
        headers.put("header_device", "app");
        String token = SPUtil.getString(context, "token", "");
        if (!TextUtils.isEmpty(token)) {
            headers.put("Authorization", token);
        }
        // Arguments reach HttpUtils in the order userId, schoolCode, pageNum, pageSize. A null pageNum
        // becomes the text "null" through pageNum + "".
        HttpUtils.myDynamicPage("videoF", headers, userId, schoolCode, pageNum + "", pageSize, new HttpDataCallBack(context) {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject jsonObject = new JSONObject(response.body());
                    Log.e("我发布的动态", jsonObject.toString());
                    if (jsonObject.getInt("code") == 200){
                        DynamicStateBean mStateBean = new Gson().fromJson(jsonObject.toString(), DynamicStateBean.class);
                        listener.success("myDynamicPage",mStateBean);
                    }else {
                        listener.failed("", jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void userPage(Context context, String keyword, final OnCallBackListener listener) {
        final HttpHeaders headers = new HttpHeaders();
        headers.put("header_device", "app");
        // The app id from HttpValueUtils.getAppid is used twice: once to derive xiao_yuan, and
        // once more as a request value alongside the keyword.
        headers.put("xiao_yuan", HttpValueUtils.getCookieMD5(context,HttpValueUtils.getAppid(context)));
        String token = SPUtil.getString(context, "token", "");
        if (!TextUtils.isEmpty(token)) {
            headers.put("Authorization", token);
        }
        HttpUtils.userPage("UserBiz", headers, keyword,HttpValueUtils.getAppid(context),new HttpDataCallBack(context) {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    // A keyword of any length, the empty one included, is sent without a check; on
                    // 200 the whole reply becomes a SearchUserBean.
                    JSONObject json = new JSONObject(response.body());
                    Log.e("用户列表", json.toString());
                    if (json.getInt("code") == 200){
                        SearchUserBean searchUserBean = new Gson().fromJson(json.toString(), SearchUserBean.class);
                        listener.success("userPage",searchUserBean);
                    }else {
                        listener.failed("", json.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void putUserInfo(Context context, String userName, String nickname, String sign, String background, String schoolCode, String avatar, String sex, String userId, String phone,String receiveFlag, final OnCallBackListener listener) {
        // Body keys differ from parameter names: nickname goes out as nickName and sign as
        // signInfo. Null arguments are dropped from the body by JSONObject.put.
        JSONObject json = new JSONObject();
        try {
            json.put("userName", userName);
            json.put("nickName", nickname);
            json.put("signInfo", sign);
            json.put("background", background);
            json.put("schoolCode", schoolCode);
            json.put("avatar", avatar);
            json.put("sex", sex);
            json.put("userId", userId);
            json.put("phone", phone);
            json.put("receiveFlag", receiveFlag);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Sent as a JSON body as in login, but here with the stored token when there is one.
        RequestBody body = FormBody.create(MediaType.parse("application/json"), json.toString());
        final HttpHeaders headers = new HttpHeaders();
        headers.put("header_device", "app");
        String token = SPUtil.getString(context, "token", "");
        if (!TextUtils.isEmpty(token)) {
            headers.put("Authorization", token);
        }
        HttpUtils.putUserInfo("UserBiz", headers, body, new HttpDataCallBack(context) {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject json = new JSONObject(response.body());
                    // The local writes below happen only after a 200 reply, so a failed update
                    // leaves the stored nickName and userContent as they were.
                    if (json.getInt("code") == 200) {
                        Log.e("修改用户信息", json.toString());
                        // Saves the values that were sent, not values read back from the reply:
                        // for a nickname of "Amy", "Amy" is stored under nickName whatever the
                        // server returns.
                        SPUtil.setString(context, "nickName", nickname);
                        SPUtil.setString(context, "userContent", sign);
                        // isLogin is set true on every successful update. The LoginEventBus post
                        // comes after the three writes above, so subscribers can read the new
                        // values.
                        SPUtil.setBoolean(context, "isLogin", true);
                        EventBus.getDefault().post(new LoginEventBus());
                        listener.success("putUserInfo",null);
                    }else {
                        listener.failed("", json.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
