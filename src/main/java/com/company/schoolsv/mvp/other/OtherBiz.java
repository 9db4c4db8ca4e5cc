/*
 * Sends the app's social and account requests to the server and turns each JSON reply into calls
 * on an OnCallBackListener. Each method builds an HttpHeaders set. It usually adds the stored
 * token as Authorization, and for some calls a xiao_yuan value from HttpValueUtils.getCookieMD5
 * over request fields. It then hands the headers and the parameters or a JSON body to a matching
 * HttpUtils call. Most replies are checked in HttpDataCallBack.onSuccess: code 200 leads to
 * listener.success with a tag and an optional Gson-parsed bean, and other codes lead to
 * listener.failed with the server's msg. State is shared through SPUtil preferences (token,
 * userId, phone, code), EventBus follow and favorite events, BaseApplication.newIns.isLogin and
 * the ChatUtils user cache.
 */
package com.company.schoolsv.mvp.other;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.company.schoolsv.base.BaseApplication;
import com.company.schoolsv.bean.ChatUserInfoBean;
import com.company.schoolsv.bean.CommentBean;
import com.company.schoolsv.bean.CommentTotalBean;
import com.company.schoolsv.bean.PrivacyBean;
import com.company.schoolsv.bean.SchoolBean;
import com.company.schoolsv.bean.ShareBean;
import com.company.schoolsv.bean.UpdateBean;
import com.company.schoolsv.bean.event.favorite.FavoriteCancelEventBus;
import com.company.schoolsv.bean.event.favorite.FavoriteEventBus;
import com.company.schoolsv.bean.event.follow.FollowCancelEventBus;
import com.company.schoolsv.bean.event.follow.FollowEventBus;
import com.company.schoolsv.chat.ChatUtils;
import com.company.schoolsv.http.HttpDataCallBack;
import com.company.schoolsv.http.HttpUtils;
import com.company.schoolsv.mvp.base.OnCallBackListener;
import com.company.schoolsv.utils.HttpValueUtils;
import com.company.schoolsv.utils.SPUtil;
import com.company.schoolsv.utils.ToastUtils;
import com.company.schoolsv.utils.VersionUtils;
import com.google.gson.Gson;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.model.Response;

import java.util.List;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：活跃器或发布视频的逻辑层
 */
public class OtherBiz implements IOtherBiz {


    /**
     * Asks the server to stop following userId, passed as a plain parameter. The token is read
     * from preferences on every call, so a token saved by refreshToken is used from the next
     * request on. On code 200 the listener gets "followCancel" first, and then a
     * FollowCancelEventBus carrying the same userId is posted for any subscriber.
     */
    @Override
    public void followCancel(final Context mContext, final String userId, final OnCallBackListener listener) {
        HttpHeaders headers = new HttpHeaders();
        headers.put("header_device", "app");
        String token = SPUtil.getString(mContext, "token", "");
        // An empty or absent token means the Authorization header is left out entirely rather than
        // sent empty.
        if (!TextUtils.isEmpty(token)) {
            headers.put("Authorization", token);
        }
        HttpUtils.followCancel("OtherBiz", headers, userId, new HttpDataCallBack(mContext) {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    // response.body() is the raw reply text. If it is not a JSON object, or later
                    // lacks code, JSONException is thrown and the catch only prints it, so neither
                    // listener method runs.
                    JSONObject jsonObject = new JSONObject(response.body());
                    if (jsonObject.getInt("code") == 200) {
                        Log.e("取消关注", jsonObject.toString());
                        listener.success("followCancel", null);
                        EventBus.getDefault().post(new FollowCancelEventBus(userId));
                    } else {
                        // On failure the tag is always empty and the text is the server's msg
                        // field. A reply without msg throws here and ends in the catch.
                        listener.failed("", jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Mirrors followCancel for following: same headers and reply handling, with the success tag
     * "follow" and a FollowEventBus for userId.
     */
    @Override
    public void follow(final Context mContext, final String userId, final OnCallBackListener listener) {
        HttpHeaders headers = new HttpHeaders();
        headers.put("header_device", "app");
        String token = SPUtil.getString(mContext, "token", "");
        if (!TextUtils.isEmpty(token)) {
            headers.put("Authorization", token);
        }
        HttpUtils.follow("OtherBiz", headers, userId, new HttpDataCallBack(mContext) {
            @Override
            public void onSuccess(Response<String> response) {

                try {
                    JSONObject jsonObject = new JSONObject(response.body());
                    if (jsonObject.getInt("code") == 200) {
                        Log.e("关注", jsonObject.toString());
                        listener.success("follow", null);
                        // The event is posted only after listener.success returns, so the calling
                        // screen updates before other subscribers do.
                        EventBus.getDefault().post(new FollowEventBus(userId));
                    } else {
                        listener.failed("", jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Removes a favorite on targetId owned by targetUserId, sent as plain parameters with no
     * target type. On code 200 the listener gets "favoriteCancel" before the event is posted.
     */
    @Override
    public void favoriteCancel(final Context mContext, final String targetId, final String targetUserId, final OnCallBackListener listener) {
        HttpHeaders headers = new HttpHeaders();
        headers.put("header_device", "app");
        String token = SPUtil.getString(mContext, "token", "");
        if (!TextUtils.isEmpty(token)) {
            headers.put("Authorization", token);
        }
        HttpUtils.favoriteCancel("OtherBiz", headers, targetId, targetUserId, new HttpDataCallBack(mContext) {
            @Override
            public void onSuccess(Response<String> response) {

                try {
                    JSONObject jsonObject = new JSONObject(response.body());
                    if (jsonObject.getInt("code") == 200) {
                        listener.success("favoriteCancel", null);
                        // The event carries only targetId. No target type is known here, so
                        // subscribers cannot tell apart two targets of different types that share
                        // an id.
                        EventBus.getDefault().post(new FavoriteCancelEventBus(targetId));
                    } else {
                        listener.failed("", jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Adds a favorite by posting a JSON body with targetId, targetType, targetUserId and the
     * device's updateIp. For example, targetId "12", targetType "1" and targetUserId "5" give a
     * four-key body, and on code 200 the listener gets "favorite" and FavoriteEventBus("12") is
     * posted. On Android, JSONObject.put with a null value removes the key, so a null argument is
     * left out of the body.
     */
    @Override
    public void favorite(final Context mContext, final String targetId, final String targetType, final String targetUserId, final OnCallBackListener listener) {

        JSONObject jsonObject = new JSONObject();
        HttpHeaders headers = new HttpHeaders();
        headers.put("header_device", "app");
        String token = SPUtil.getString(mContext, "token", "");
        if (!TextUtils.isEmpty(token)) {
            headers.put("Authorization", token);
        }
        try {
            jsonObject.put("targetId", targetId);
            jsonObject.put("targetType", targetType);
            jsonObject.put("targetUserId", targetUserId);
            jsonObject.put("updateIp", HttpValueUtils.getHttpIP(mContext));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // FormBody.create with an application/json media type sends the JSON text as the raw
        // request body, not as form fields.
        HttpUtils.favorite("OtherBiz", headers, FormBody.create(MediaType.parse("application/json"), jsonObject.toString()), new HttpDataCallBack(mContext) {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject jsonObject = new JSONObject(response.body());
                    Log.e("收藏", jsonObject.toString());
                    if (jsonObject.getInt("code") == 200) {
                        Log.e("收藏", jsonObject.toString());
                        listener.success("favorite", null);
                        EventBus.getDefault().post(new FavoriteEventBus(targetId));
                    } else {
                        listener.failed("", jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Removes a like on targetId of targetUserId. phase is never sent to the server; it only
     * returns to the listener as the success tag.
     */
    @Override
    public void starCancel(final Context mContext, final String targetId, final String targetUserId, final String phase, final OnCallBackListener listener) {
        HttpHeaders headers = new HttpHeaders();
        headers.put("header_device", "app");
        String token = SPUtil.getString(mContext, "token", "");
        if (!TextUtils.isEmpty(token)) {
            headers.put("Authorization", token);
        }
        HttpUtils.starCancel("OtherBiz", headers, targetId, targetUserId, new HttpDataCallBack(mContext) {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject jsonObject = new JSONObject(response.body());
                    if (jsonObject.getInt("code") == 200) {
                        Log.e("取消点赞", jsonObject.toString());
                        // The success tag is the caller's phase, not a fixed name. Unlike follow
                        // and favorite, no event is posted when a like is removed.
                        listener.success(phase, null);
                    } else {
                        listener.failed("", jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Adds a like with the same JSON body shape as favorite: targetId, targetType, targetUserId
     * and updateIp.
     */
    @Override
    public void star(final Context mContext, final String targetId, final String targetType, final String targetUserId, final String phase, final OnCallBackListener listener) {
        JSONObject jsonObject = new JSONObject();
        HttpHeaders headers = new HttpHeaders();
        headers.put("header_device", "app");
        String token = SPUtil.getString(mContext, "token", "");
        if (!TextUtils.isEmpty(token)) {
            headers.put("Authorization", token);
        }
        try {
            jsonObject.put("targetId", targetId);
            // Joining with "" turns a null targetType into the text "null", so this key is always
            // present, unlike in favorite where a null value drops the key.
            jsonObject.put("targetType", "" + targetType);
            jsonObject.put("targetUserId", targetUserId);
            jsonObject.put("updateIp", HttpValueUtils.getHttpIP(mContext));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpUtils.star("OtherBiz", headers, FormBody.create(MediaType.parse("application/json"), jsonObject.toString()), new HttpDataCallBack(mContext) {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject jsonObject = new JSONObject(response.body());
                    Log.e("点赞", jsonObject.toString());
                    if (jsonObject.getInt("code") == 200) {
                        Log.e("点赞", jsonObject.toString());
                        // The success tag is the caller's phase. No event is posted, so only this
                        // listener learns of the change.
                        listener.success(phase, null);
                    } else {
                        listener.failed("", jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Publishes a short video from a JSONObject the caller builds; this method adds no fields and
     * sends its text unchanged. On code 200 it shows a long toast itself before calling the
     * listener with "upVideo", so the toast appears whatever the listener does.
     */
    @Override
    public void upVideo(final Context mContext, JSONObject jsonObject, final OnCallBackListener listener) {

        RequestBody body = FormBody.create(MediaType.parse("application/json"), jsonObject.toString());
        HttpHeaders headers = new HttpHeaders();
        headers.put("header_device", "app");
        String token = SPUtil.getString(mContext, "token", "");
        if (!TextUtils.isEmpty(token)) {
            headers.put("Authorization", token);
        }
        HttpUtils.putVideo("OtherBiz", headers, body, new HttpDataCallBack(mContext) {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject jsonObject = new JSONObject(response.body());
                    if (jsonObject.getInt("code") == 200) {
                        Log.e("发布短视频成功", jsonObject.toString());
                        ToastUtils.showLongToast("发布短视频成功");
                        listener.success("upVideo", null);
                    } else {
                        listener.failed("", jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Checks the app version with the server. The version code from VersionUtils is turned into a
     * string that serves both as the xiao_yuan input and as the request value; for code 12 both
     * use "12". The whole reply is mapped to UpdateBean and passed under "upgrade", and this
     * method does not compare versions itself.
     */
    @Override
    public void upgrade(final Context mContext, final OnCallBackListener listener) {
        HttpHeaders headers = new HttpHeaders();
        String versionCode = "" + VersionUtils.getVersionCode(mContext);
        headers.put("xiao_yuan", HttpValueUtils.getCookieMD5(mContext, versionCode));
        headers.put("header_device", "app");
        Log.e("版本号", "当前版本号是" + versionCode);
        String token = SPUtil.getString(mContext, "token", "");
        if (!TextUtils.isEmpty(token)) {
            headers.put("Authorization", token);
        }
        HttpUtils.upgrade("OtherBiz", headers, versionCode, new HttpDataCallBack(mContext) {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject jsonObject = new JSONObject(response.body());
                    Log.e("版本检验", jsonObject.toString());
                    if (jsonObject.getInt("code") == 200) {
                        UpdateBean updateBean = new Gson().fromJson(jsonObject.toString(), UpdateBean.class);
                        listener.success("upgrade", updateBean);
                    } else {
                        listener.failed("", jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Reports one view of a target with a JSON body of appId, targetId, targetType, targetUserId,
     * updateIp and the caller's userId. A reply with code 200 is only logged.
     */
    @Override
    public void browse(final Context mContext, String targetId, String targetType, String targetUserId, String userId, final OnCallBackListener listener) {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("appId", HttpValueUtils.getAppid(mContext));
            jsonObject.put("targetId", targetId);
            jsonObject.put("targetType", targetType);
            jsonObject.put("targetUserId", targetUserId);
            jsonObject.put("updateIp", HttpValueUtils.getHttpIP(mContext));
            jsonObject.put("userId", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = FormBody.create(MediaType.parse("application/json"), jsonObject.toString());
        HttpHeaders headers = new HttpHeaders();
        // The xiao_yuan input joins appId, the userId stored in preferences (not the userId
        // argument) and targetId with no separator, so appId "A", stored userId "7" and targetId
        // "99" give "A799".
        headers.put("xiao_yuan", HttpValueUtils.getCookieMD5(mContext, HttpValueUtils.getAppid(mContext) + SPUtil.getString(mContext, "userId", "") + targetId));
        headers.put("header_device", "app");
        String token = SPUtil.getString(mContext, "token", "");
        if (!TextUtils.isEmpty(token)) {
            headers.put("Authorization", token);
        }
        HttpUtils.browse("OtherBiz", headers, body, new HttpDataCallBack(mContext) {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject jsonObject = new JSONObject(response.body());
                    if (jsonObject.getInt("code") == 200) {
                        Log.e("浏览", "+1");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Posts a comment or a reply as a JSON body. Each text argument goes under a key of the same
     * name, plus updateIp, and a null argument drops its key. Success reports "commentSend" with
     * no data, so the new comment is not handed back to the listener.
     */
    @Override
    public void commentSend(final Context mContext, String content, String type, String parentId, String targetId, String userId, String targetUserId, String commentParentId, final OnCallBackListener listener) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("content", content);
            jsonObject.put("type", type);
            jsonObject.put("parentId", parentId);
            jsonObject.put("targetId", targetId);
            jsonObject.put("userId", userId);
            jsonObject.put("targetUserId", targetUserId);
            jsonObject.put("commentParentId", commentParentId);
            jsonObject.put("updateIp", HttpValueUtils.getHttpIP(mContext));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = FormBody.create(MediaType.parse("application/json"), jsonObject.toString());
        HttpHeaders headers = new HttpHeaders();
        headers.put("header_device", "app");
        String token = SPUtil.getString(mContext, "token", "");
        if (!TextUtils.isEmpty(token)) {
            headers.put("Authorization", token);
        }
        HttpUtils.commentSend("OtherBiz", headers, body, new HttpDataCallBack(mContext) {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject jsonObject = new JSONObject(response.body());
                    Log.e("发布评论", jsonObject.toString());
                    if (jsonObject.getInt("code") == 200) {
                        listener.success("commentSend", null);
                    } else {
                        listener.failed("", jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Loads one page of comments for targetId under parentId, passing type and pageNum as request
     * values. With targetId "30" and parentId "0" the xiao_yuan input is "300". The whole reply
     * becomes a CommentBean under the "commentPage" tag.
     */
    @Override
    public void commentPage(final Context mContext, String targetId, String type, String parentId, String pageNum, String pageSize, final OnCallBackListener listener) {
        HttpHeaders headers = new HttpHeaders();
        headers.put("header_device", "app");
        // The header input is targetId followed by parentId. type is not part of it.
        headers.put("xiao_yuan", HttpValueUtils.getCookieMD5(mContext, targetId + parentId));
        String token = SPUtil.getString(mContext, "token", "");
        if (!TextUtils.isEmpty(token)) {
            headers.put("Authorization", token);
        }
        HttpUtils.commentPage("OtherBiz", headers, targetId, type, parentId, pageNum, "20", new HttpDataCallBack(mContext) {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject jsonObject = new JSONObject(response.body());
                    Log.e("显示评论列表", jsonObject.toString());
                    if (jsonObject.getInt("code") == 200) {
                        CommentBean commentBean = new Gson().fromJson(jsonObject.toString(), CommentBean.class);
                        listener.success("commentPage", commentBean);
                    } else {
                        listener.failed("", jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Fetches the comment count for targetId. The xiao_yuan input is targetId alone, and the full
     * reply is parsed into CommentTotalBean under "commentTotal".
     */
    @Override
    public void commentTotal(final Context mContext, String targetId, final OnCallBackListener listener) {
        HttpHeaders headers = new HttpHeaders();
        headers.put("header_device", "app");
        headers.put("xiao_yuan", HttpValueUtils.getCookieMD5(mContext, targetId));
        String token = SPUtil.getString(mContext, "token", "");
        if (!TextUtils.isEmpty(token)) {
            headers.put("Authorization", token);
        }
        HttpUtils.commentTotal("OtherBiz", headers, targetId, new HttpDataCallBack(mContext) {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject jsonObject = new JSONObject(response.body());
                    Log.e("获取评论总数", jsonObject.toString());
                    if (jsonObject.getInt("code") == 200) {
                        CommentTotalBean commentTotalBean = new Gson().fromJson(jsonObject.toString(), CommentTotalBean.class);
                        listener.success("commentTotal", commentTotalBean);
                    } else {
                        listener.failed("", jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Searches schools by position and name with paging. pageNum is an int and pageSize a string,
     * and both go straight to HttpUtils.school. For longitude "116.3", latitude "39.9" and name
     * "A", the header input is "116.339.9A". The reply becomes a SchoolBean under "school".
     */
    @Override
    public void school(final Context mContext, String latitude, String longitude, String schoolName, int pageNum, String pageSize, final OnCallBackListener listener) {
        HttpHeaders headers = new HttpHeaders();
        // The string is concatenated as longitude, latitude, schoolName, which differs from the
        // parameter order; reordering changes the header value. This request sends no
        // Authorization header, even when a token is stored.
        headers.put("xiao_yuan", HttpValueUtils.getCookieMD5(mContext, longitude + latitude + schoolName));
        headers.put("header_device", "app");
        HttpUtils.school("OtherBiz", headers, latitude, longitude, schoolName, pageNum, pageSize, new HttpDataCallBack(mContext) {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject jsonObject = new JSONObject(response.body());
                    if (jsonObject.getInt("code") == 200) {
                        SchoolBean schoolBean = new Gson().fromJson(jsonObject.toString(), SchoolBean.class);
                        listener.success("school", schoolBean);
                    } else {
                        listener.failed("", jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 活跃器
     *
     * @param mContext
     * @param listener
     */
    @Override
    public void active(Context mContext, final OnCallBackListener listener) {
        // Reports app activity with the appId and the stored userId. updateIp and ipArea are sent
        // as empty strings, and unlike most requests here no header_device entry is added.
        JSONObject jsonObject = new JSONObject();
        String userId = SPUtil.getString(mContext, "userId", "");
        try {
            jsonObject.put("appId", HttpValueUtils.getAppid(mContext));
            jsonObject.put("updateIp", "");
            jsonObject.put("ipArea", "");
            jsonObject.put("userId", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = FormBody.create(MediaType.parse("application/json"), jsonObject.toString());
        HttpHeaders headers = new HttpHeaders();
        String appid = HttpValueUtils.getAppid(mContext);
        // With no stored userId the xiao_yuan input is the appId alone; otherwise it is the appId
        // followed by the userId, so "A" and "7" give "A7".
        headers.put("xiao_yuan", HttpValueUtils.getCookieMD5(mContext, TextUtils.isEmpty(userId) ? appid : appid + userId));
        String token = SPUtil.getString(mContext, "token", "");
        if (!TextUtils.isEmpty(token)) {
            headers.put("Authorization", token);
        }

        HttpUtils.active("OtherBiz", headers, body, new HttpDataCallBack(mContext) {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject jsonObject = new JSONObject(response.body());
                    jsonObject.getInt("code");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Gets a new token by logging in again with the phone and code saved in preferences, plus
     * userType. No Authorization header is sent, and the xiao_yuan input is the stored phone. On
     * code 200 the new token and userId replace the stored ones, and phone and code are written
     * back from the values read before the request. Any other code calls failed with two empty
     * strings, so there is no server message to show.
     */
    @Override
    public void refreshToken(final Context mContext, final OnCallBackListener listener) {
        JSONObject jsonObject = new JSONObject();
        final String phone = SPUtil.getString(mContext, "phone", "");
        final String code = SPUtil.getString(mContext, "code", "");
        String unionId = SPUtil.getString(mContext, "unionId", "");
        String userType = SPUtil.getString(mContext, "userType", "");
        try {
            jsonObject.put("username", phone);
            jsonObject.put("code", code);
            // An empty unionId is left out entirely, so the key is absent instead of holding an
            // empty string.
            if (!TextUtils.isEmpty(unionId)) {
                jsonObject.put("unionId", unionId);
            }
            jsonObject.put("userType", userType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = FormBody.create(MediaType.parse("application/json"), jsonObject.toString());
        HttpHeaders headers = new HttpHeaders();
        headers.put("xiao_yuan", HttpValueUtils.getCookieMD5(mContext, phone));
        headers.put("header_device", "app");
        HttpUtils.refreshToken("OtherBiz", headers, body, new HttpDataCallBack(mContext) {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject jsonObject = new JSONObject(response.body());
                    // only the result code is logged, the response carries the token
                    Log.e("刷新token", String.valueOf(jsonObject.optInt("code")));
                    if (jsonObject.getInt("code") == 200) {
                        // Both token and userId are read before anything is written. If either is
                        // missing, getString throws, nothing in preferences changes, and the
                        // listener gets no call.
                        String token = jsonObject.getString("token");
                        String userId = jsonObject.getString("userId");
                        SPUtil.setString(mContext, "token", token);
                        SPUtil.setString(mContext, "userId", userId);
                        SPUtil.setString(mContext, "phone", phone);
                        SPUtil.setString(mContext, "code", code);
                        listener.success("refreshToken", null);
                    } else {
                        listener.failed("", "");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Fetches the privacy text for this app. The appId is both the xiao_yuan input and the request
     * value, and the reply is mapped to PrivacyBean under "privacy".
     */
    @Override
    public void privacy(final Context mContext, final OnCallBackListener listener) {
        HttpHeaders headers = new HttpHeaders();
        String appid = HttpValueUtils.getAppid(mContext);
        headers.put("xiao_yuan", HttpValueUtils.getCookieMD5(mContext, appid));
        headers.put("header_device", "app");
        String token = SPUtil.getString(mContext, "token", "");
        if (!TextUtils.isEmpty(token)) {
            headers.put("Authorization", token);
        }
        HttpUtils.privacy("OtherBiz", headers, appid, new HttpDataCallBack(mContext) {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject jsonObject = new JSONObject(response.body());
                    Log.e("隐私协议", jsonObject.toString());
                    if (jsonObject.getInt("code") == 200) {
                        PrivacyBean privacyBean = new Gson().fromJson(jsonObject.toString(), PrivacyBean.class);
                        listener.success("privacy", privacyBean);
                    } else {
                        listener.failed("", jsonObject.getString("msg"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Files a report about a target as a JSON body of content, targetCode, targetId, targetType,
     * targetUserId and type. Unlike favorite and star, no updateIp is added. Success reports
     * "accusation" with no data.
     */
    @Override
    public void accusation(final Context mContext, String content, String targetCode, String targetId, String targetType, String targetUserId, String type, final OnCallBackListener listener) {
        JSONObject jsonObject = new JSONObject();
        HttpHeaders headers = new HttpHeaders();
        headers.put("header_device", "app");
        String token = SPUtil.getString(mContext, "token", "");
        if (!TextUtils.isEmpty(token)) {
            headers.put("Authorization", token);
        }
        try {
            jsonObject.put("content", content);
            jsonObject.put("targetCode", targetCode);
            jsonObject.put("targetId", targetId);
            jsonObject.put("targetType", targetType);
            jsonObject.put("targetUserId", targetUserId);
            jsonObject.put("type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpUtils.accusation("OtherBiz", headers, FormBody.create(MediaType.parse("application/json"), jsonObject.toString()), new HttpDataCallBack(mContext) {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject jsonObject = new JSONObject(response.body());
                    Log.e("反馈", jsonObject.toString());
                    if (jsonObject.getInt("code") == 200) {
                        listener.success("accusation", null);
                    } else {
                        listener.failed("", jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Logs out by posting an empty JSON object, "{}", as the body. Only code 200 changes the login
     * flag.
     */
    @Override
    public void logout(final Context mContext, final OnCallBackListener listener) {
        JSONObject jsonObject = new JSONObject();
        HttpHeaders headers = new HttpHeaders();
        headers.put("header_device", "app");
        String token = SPUtil.getString(mContext, "token", "");
        if (!TextUtils.isEmpty(token)) {
            headers.put("Authorization", token);
        }
        HttpUtils.logout("OtherBiz", headers, FormBody.create(MediaType.parse("application/json"), jsonObject.toString()), new HttpDataCallBack(mContext) {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject jsonObject = new JSONObject(response.body());
                    Log.e("退出登录", jsonObject.toString());
                    if (jsonObject.getInt("code") == 200) {
                        // isLogin is cleared before listener.success, so the listener already sees
                        // the logged-out state.
                        BaseApplication.newIns.isLogin = false;
                        listener.success("logout", null);
                    } else {
                        listener.failed("", jsonObject.getString("msg"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Fetches a privacy text with no extra request values and no xiao_yuan header. The reply
     * becomes a PrivacyBean reported under the same "privacy" tag that privacy uses.
     */
    @Override
    public void userPrivacy(final Context mContext, final OnCallBackListener listener) {
        HttpHeaders headers = new HttpHeaders();
        headers.put("header_device", "app");
        String token = SPUtil.getString(mContext, "token", "");
        if (!TextUtils.isEmpty(token)) {
            headers.put("Authorization", token);
        }
        HttpUtils.userPrivacy("OtherBiz", headers, new HttpDataCallBack(mContext) {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject jsonObject = new JSONObject(response.body());
                    Log.e("隐私协议", jsonObject.toString());
                    if (jsonObject.getInt("code") == 200) {
                        PrivacyBean privacyBean = new Gson().fromJson(jsonObject.toString(), PrivacyBean.class);
                        listener.success("privacy", privacyBean);
                    } else {
                        listener.failed("", jsonObject.getString("msg"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Works like userPrivacy but goes through HttpUtils.userServe. Its reply is also parsed into
     * PrivacyBean and reported as "privacy".
     */
    @Override
    public void userServe(final Context mContext, final OnCallBackListener listener) {
        HttpHeaders headers = new HttpHeaders();
        headers.put("header_device", "app");
        String token = SPUtil.getString(mContext, "token", "");
        if (!TextUtils.isEmpty(token)) {
            headers.put("Authorization", token);
        }
        HttpUtils.userServe("OtherBiz", headers, new HttpDataCallBack(mContext) {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject jsonObject = new JSONObject(response.body());
                    Log.e("隐私协议", jsonObject.toString());
                    if (jsonObject.getInt("code") == 200) {
                        PrivacyBean privacyBean = new Gson().fromJson(jsonObject.toString(), PrivacyBean.class);
                        listener.success("privacy", privacyBean);
                    } else {
                        listener.failed("", jsonObject.getString("msg"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Looks up each username with its own request, and all the requests share one headers object
     * and one ChatUtils. Each reply with code 200 appends to the caller's dataBeans and calls
     * listener.success("userInfoByUsername") once. With three names where one reply has another
     * code, the listener fires twice and failed is never called. An empty usernames list sends no
     * request.
     */
    @Override
    public void getChatUserInfo(final Context mContext, List<String> usernames, final List<ChatUserInfoBean.DataBean> dataBeans, final OnCallBackListener listener) {
        HttpHeaders headers = new HttpHeaders();
        headers.put("header_device", "app");
        String token = SPUtil.getString(mContext, "token", "");
        if (!TextUtils.isEmpty(token)) {
            headers.put("Authorization", token);
        }
        ChatUtils chatUtils = new ChatUtils(mContext);
        for (int i = 0; i < usernames.size(); i++) {
            // The loop index is copied into a final local because the anonymous callback can only
            // capture effectively final variables.
            final int finalI = i;
            HttpUtils.userInfoByUsername("userInfoBiz", headers, usernames.get(i), new HttpDataCallBack(mContext) {
                @Override
                public void onSuccess(Response<String> response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.body());
                        if (jsonObject.getInt("code") == 200) {
                            ChatUserInfoBean bean = new Gson().fromJson(jsonObject.toString(), ChatUserInfoBean.class);
                            dataBeans.add(bean.getData());
                            // dataBeans fills in the order responses arrive, not the order of
                            // usernames. Every user found is cached for the chat screens.
                            chatUtils.insertUser(bean.getData().getNickName(), bean.getData().getAvatar(), bean.getData().getUserName());
                            // Records which username the reply belongs to; for the third name in
                            // usernames the position is 2.
                            bean.getData().setPosition(finalI);
                            listener.success("userInfoByUsername", bean);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Asks the server for share data on a target, sending targetId, targetType and updateIp.
     * shareType never leaves the device; it is copied into the parsed bean, so the listener gets
     * back the value it passed.
     */
    @Override
    public void userShare(final Context mContext, String targetId, String targetType, final int shareType, final OnCallBackListener listener) {
        JSONObject jsonObject = new JSONObject();
        HttpHeaders headers = new HttpHeaders();
        headers.put("header_device", "app");
        String token = SPUtil.getString(mContext, "token", "");
        if (!TextUtils.isEmpty(token)) {
            headers.put("Authorization", token);
        }
        try {
            jsonObject.put("targetId", targetId);
            jsonObject.put("targetType", targetType);
            jsonObject.put("updateIp", HttpValueUtils.getHttpIP(mContext));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpUtils.userShare("OtherBiz", headers, FormBody.create(MediaType.parse("application/json"), jsonObject.toString()), new HttpDataCallBack(mContext) {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject jsonObject = new JSONObject(response.body());
                    if (jsonObject.getInt("code") == 200) {
                        Log.e("用户分享", jsonObject.toString());
                        // Only the data member is parsed. getString returns it as JSON text even
                        // when it is an object, and throws when it is missing, which ends in the
                        // catch with no listener call.
                        ShareBean shareBean = new Gson().fromJson(jsonObject.getString("data"), ShareBean.class);
                        shareBean.setShareType(shareType);
                        listener.success("userShare", shareBean);
                    } else {
                        listener.failed("", jsonObject.getString("msg"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

}
