/*
 * Implements the video requests behind IVideoBiz. Each method builds OkGo headers, sends the call
 * through HttpUtils tagged "VideoBiz", and turns the JSON reply into a bean handed to the
 * OnCallBackListener. Every request carries header_device "app", plus an Authorization header
 * holding the saved token when one exists; the recommend and info calls also add a xiao_yuan
 * header from HttpValueUtils.getCookieMD5. A reply whose code is 200 goes to success with a tag
 * naming the method, and any other code goes to failed with the reply's msg. When the body cannot
 * be parsed or lacks code or msg, the JSONException is printed and the listener hears nothing.
 */
package com.company.schoolsv.mvp.video;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.company.schoolsv.bean.CollectVideoBean;
import com.company.schoolsv.bean.MyVideoBean;
import com.company.schoolsv.bean.VideoBean;
import com.company.schoolsv.http.HttpDataCallBack;
import com.company.schoolsv.http.HttpUtils;
import com.company.schoolsv.mvp.base.OnCallBackListener;
import com.company.schoolsv.utils.HttpValueUtils;
import com.company.schoolsv.utils.SPUtil;
import com.google.gson.Gson;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.model.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoBiz implements IVideoBiz {
    @Override
    public void myVideo(Context context, String user_id, int page, String pageSize, OnCallBackListener listener) {
        HttpHeaders headers = new HttpHeaders();
        headers.put("header_device", "app");
        // The token stored under "token" defaults to empty, so a user with no saved token sends
        // the request with no Authorization header at all rather than an empty one.
        String token = SPUtil.getString(context, "token", "");
        if (!TextUtils.isEmpty(token)) {
            headers.put("Authorization", token);
        }
        // page goes to HttpUtils as an int here, while the other list calls pass their page as a
        // String.
        HttpUtils.myVideo("VideoBiz", headers, user_id, page, pageSize, new HttpDataCallBack(context) {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject jsonObject = new JSONObject(response.body());
                    Log.e("获取我的视频", jsonObject.toString());
                    // code is read with getInt, so a reply without a numeric code throws
                    // JSONException and lands in the catch block below, leaving the caller with
                    // neither success nor failed.
                    if (jsonObject.getInt("code") == 200) {
                        // The whole reply, not only its data field, is mapped onto MyVideoBean.
                        MyVideoBean myVideoBean = new Gson().fromJson(jsonObject.toString(), MyVideoBean.class);
                        listener.success("myVideo", myVideoBean);
                    } else {
                        // Failures from this and most methods here carry an empty tag, so the view
                        // cannot tell from the tag alone which request failed.
                        listener.failed("", jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void getRecommendVideo(Context context, String appId, String userId, String content, String latitude, String longitude,
                                  String page, String pageSize, OnCallBackListener listener) {
        HttpHeaders headers = new HttpHeaders();
        headers.put("header_device", "app");
        // Parts are joined as longitude, latitude, then app id and user id only when non-empty. For
        // example longitude "2", latitude "3", app id "15" and an empty user id give "2315". A null
        // longitude or latitude adds the text "null". Reordering changes the header value.
        String xiao_yuan = longitude + latitude;
        if (!TextUtils.isEmpty(appId)) {
            xiao_yuan += appId;
        }
        if (!TextUtils.isEmpty(userId)) {
            xiao_yuan += userId;
        }
        // The joined string from above, not the raw parameters, is what getCookieMD5 receives, so
        // the header changes whenever any joined part changes.
        headers.put("xiao_yuan", HttpValueUtils.getCookieMD5(context, xiao_yuan));
        String token = SPUtil.getString(context, "token", "");
        if (!TextUtils.isEmpty(token)) {
            headers.put("Authorization", token);
        }
        // When called from VideoPresenter, pageSize here is always "20".
        HttpUtils.getRecommendVideo("VideoBiz", headers, appId, userId, content, latitude, longitude, page, pageSize, new HttpDataCallBack(context) {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject jsonObject = new JSONObject(response.body());
                    Log.e("显示视频", jsonObject.toString());
                    if (jsonObject.getInt("code") == 200) {
                        // The same VideoBean type serves the recommend and follow lists, so a view
                        // handling both can tell them apart only by the tag.
                        VideoBean videoBean = new Gson().fromJson(jsonObject.toString(), VideoBean.class);
                        listener.success("getRecommendVideo", videoBean);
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
     * 显示关注视频
     */
    @Override
    public void getFollowVideo(Context context, String schoolCode, String latitude, String longitude, String page, String pageSize, OnCallBackListener listener) {
        HttpHeaders headers = new HttpHeaders();
        headers.put("header_device", "app");
        // Like myVideo, removeVideo and favoriteVideo, this request sends no xiao_yuan header.
        String token = SPUtil.getString(context, "token", "");
        if (!TextUtils.isEmpty(token)) {
            headers.put("Authorization", token);
        }
        // HttpUtils takes latitude, longitude and schoolCode in that order, unlike this method's
        // parameters. page + "" turns a null page into the text "null".
        HttpUtils.getFollowVideo("VideoBiz", headers, latitude, longitude, schoolCode, page + "", pageSize, new HttpDataCallBack(context) {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject jsonObject = new JSONObject(response.body());
                    Log.e("显示关注视频", jsonObject.toString());
                    if (jsonObject.getInt("code") == 200) {
                        VideoBean videoBean = new Gson().fromJson(jsonObject.toString(), VideoBean.class);
                        listener.success("getFollowVideo", videoBean);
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
     * 删除视频
     */
    @Override
    public void removeVideo(Context context, String video_id, OnCallBackListener listener) {
        HttpHeaders headers = new HttpHeaders();
        headers.put("header_device", "app");
        String token = SPUtil.getString(context, "token", "");
        if (!TextUtils.isEmpty(token)) {
            headers.put("Authorization", token);
        }
        HttpUtils.removeVideo("VideoBiz", headers, video_id, new HttpDataCallBack(context) {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject jsonObject = new JSONObject(response.body());
                    Log.e("删除发布的视频", jsonObject.toString());
                    if (jsonObject.getInt("code") == 200) {
                        // Deletion returns no bean; success is called with null data, so a view
                        // must not read data for the "removeVideo" tag.
                        listener.success("removeVideo", null);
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
     * 我收藏的视频
     */
    @Override
    public void favoriteVideo(Context context, String content, String page, String pageSize, OnCallBackListener listener) {
        HttpHeaders headers = new HttpHeaders();
        headers.put("header_device", "app");
        String token = SPUtil.getString(context, "token", "");
        if (!TextUtils.isEmpty(token)) {
            headers.put("Authorization", token);
        }
        HttpUtils.favoriteVideo("VideoBiz", headers, content, page, pageSize, new HttpDataCallBack(context) {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject jsonObject = new JSONObject(response.body());
                    Log.e("我收藏的视频", jsonObject.toString());
                    if (jsonObject.getInt("code") == 200) {
                        // Favorites are mapped onto their own CollectVideoBean rather than
                        // VideoBean.
                        CollectVideoBean collectVideoBean = new Gson().fromJson(jsonObject.toString(), CollectVideoBean.class);
                        listener.success("favoriteVideo", collectVideoBean);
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
     * 视频信息
     */
    @Override
    public void videoInfo(Context context, String video_id, OnCallBackListener listener) {
        HttpHeaders headers = new HttpHeaders();
        headers.put("header_device", "app");
        // The xiao_yuan value here comes from the video id alone, unlike the recommend call, which
        // joins location and ids first.
        headers.put("xiao_yuan", HttpValueUtils.getCookieMD5(context, video_id));
        String token = SPUtil.getString(context, "token", "");
        if (!TextUtils.isEmpty(token)) {
            headers.put("Authorization", token);
        }
        HttpUtils.videoInfo("VideoBiz", headers, video_id, new HttpDataCallBack(context) {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject jsonObject = new JSONObject(response.body());
                    Log.e("视频信息", jsonObject.toString());
                    if (jsonObject.getInt("code") == 200) {
                        // Only the nested data object is mapped, so the listener gets a single
                        // VideoBean.DataBean; a reply with code 200 but no data object throws
                        // JSONException and no callback runs.
                        VideoBean.DataBean dataBean = new Gson().fromJson(jsonObject.getJSONObject("data").toString(), VideoBean.DataBean.class);
                        listener.success("videoInfo", dataBean);
                    } else {
                        // This is the one failure path with a non-empty tag, letting a view route
                        // videoInfo errors apart from the others.
                        listener.failed("videoInfo", jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
