/*
 * Sends the post requests through HttpUtils, each with headers built by headers() and a callback
 * built by reply(), and turns every reply into one call on the OnCallBackListener. The three list
 * calls map the whole reply with Gson into DynamicStateBean, and dynamicNotice maps it into
 * DynamicStateBannerBean. dynamicInfo maps only the data object into RowsBean, while publish, edit
 * and delete pass null data. Only hotDynamic, dynamicNotice and dynamicInfo add the xiao_yuan
 * header. Success carries the method name as its tag, and network failures take the same path as
 * server refusals because HttpDataCallBack wraps them as a non-200 reply.
 */
package com.company.schoolsv.mvp.dynamicstate;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.company.schoolsv.bean.DynamicStateBannerBean;
import com.company.schoolsv.bean.DynamicStateBean;
import com.company.schoolsv.http.HttpDataCallBack;
import com.company.schoolsv.http.HttpUtils;
import com.company.schoolsv.mvp.base.BaseData;
import com.company.schoolsv.mvp.base.OnCallBackListener;
import com.company.schoolsv.utils.HttpValueUtils;
import com.company.schoolsv.utils.SPUtil;
import com.google.gson.Gson;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.model.Response;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 动态  接口实现层
 */

public class DynamicStateBiz implements IDynamicStateBiz {

    private static final String TAG = "DynamicStateBiz";

    @Override
    public void hotDynamic(Context context, String content, String latitude, String longitude, String pageNum, String pageSize, OnCallBackListener listener) {
        // The signed value joins longitude, then latitude, then content, with no separator. For
        // example, longitude "116.4", latitude "39.9" and content "" sign "116.439.9". A null part
        // joins as the text "null".
        HttpUtils.hotDynamic(TAG, headers(context, longitude + latitude + content), content, latitude, longitude, pageNum, pageSize,
                reply(context, "hotDynamic", DynamicStateBean.class, false, listener));
    }

    @Override
    public void dynamicPage(Context context, String content, String latitude, String longitude, String schoolCode, String pageNum, String pageSize, OnCallBackListener listener) {
        HttpUtils.dynamicPage(TAG, headers(context, null), content, latitude, longitude, schoolCode, pageNum, pageSize,
                reply(context, "dynamicPage", DynamicStateBean.class, false, listener));
    }

    @Override
    public void favoriteDynamic(Context context, String content, String latitude, String longitude, String schoolCode, String pageNum, String pageSize, OnCallBackListener listener) {
        HttpUtils.favoriteDynamic(TAG, headers(context, null), content, latitude, longitude, schoolCode, pageNum, pageSize,
                reply(context, "favoriteDynamic", DynamicStateBean.class, false, listener));
    }

    @Override
    public void dynamicNotice(Context context, OnCallBackListener listener) {
        String appid = HttpValueUtils.getAppid(context);
        // The same appid is both the signed value and a request parameter, so it is read once.
        HttpUtils.dynamicNotice(TAG, headers(context, appid), appid,
                reply(context, "dynamicNotice", DynamicStateBannerBean.class, false, listener));
    }

    @Override
    public void dynamic(Context context, JSONObject json, OnCallBackListener listener) {
        HttpUtils.dynamic(TAG, headers(context, null), jsonBody(json), reply(context, "dynamic", null, false, listener));
    }

    @Override
    public void updateDynamic(Context context, JSONObject json, OnCallBackListener listener) {
        HttpUtils.updateDynamic(TAG, headers(context, null), jsonBody(json), reply(context, "updateDynamic", null, false, listener));
    }

    @Override
    public void removeDynamic(Context context, String id, OnCallBackListener listener) {
        HttpUtils.removeDynamic(TAG, headers(context, null), id, reply(context, "removeDynamic", null, false, listener));
    }

    @Override
    public void dynamicInfo(Context context, String id, OnCallBackListener listener) {
        // The post id is signed as well as sent. fromData true maps only the reply's data object
        // onto RowsBean, unlike the list calls, which map the whole reply.
        HttpUtils.dynamicInfo(TAG, headers(context, id), id,
                reply(context, "dynamicInfo", DynamicStateBean.RowsBean.class, true, listener));
    }

    /**
     * header_device always; Authorization only when a token is stored; xiao_yuan (for the
     * /app/sign endpoints) over the given values when signValue is not null.
     */
    private static HttpHeaders headers(Context context, String signValue) {
        HttpHeaders headers = new HttpHeaders();
        headers.put("header_device", "app");
        if (signValue != null)
            headers.put("xiao_yuan", HttpValueUtils.getCookieMD5(context, signValue));
        // An empty stored token, which is also the default when none was saved, leaves
        // Authorization out instead of sending an empty value.
        String token = SPUtil.getString(context, "token", "");
        if (!TextUtils.isEmpty(token))
            headers.put("Authorization", token);
        return headers;
    }

    //JSON 请求体
    private static RequestBody jsonBody(JSONObject json) {
        // The JSONObject is sent as its compact text with content type application/json.
        // FormBody.create here is RequestBody's inherited static factory, so no form encoding
        // takes place.
        return FormBody.create(MediaType.parse("application/json"), json.toString());
    }

    /**
     * code 200: success(method, bean) with the whole reply mapped onto type (or only its data
     * object when fromData), or null data when type is null; any other code: failed("", msg).
     */
    private static HttpDataCallBack reply(Context context, final String method, final Class<? extends BaseData> type,
                                          final boolean fromData, final OnCallBackListener listener) {
        return new HttpDataCallBack(context) {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    // A body that is not JSON, has no int code, lacks msg on a non-200 code, or
                    // lacks a data object when fromData is set throws JSONException. That
                    // exception is only printed, and neither success nor failed is called.
                    JSONObject jsonObject = new JSONObject(response.body());
                    Log.e(method, jsonObject.toString());
                    if (jsonObject.getInt("code") == 200) {
                        BaseData data = null;
                        if (type != null) {
                            String json = fromData ? jsonObject.getJSONObject("data").toString() : jsonObject.toString();
                            // A new Gson is made for each reply. Fields of type that the JSON
                            // lacks keep their Java defaults.
                            data = new Gson().fromJson(json, type);
                        }
                        listener.success(method, data);
                    } else {
                        // Network failures arrive here too, wrapped by HttpDataCallBack with code
                        // 500 or the HTTP status and its own message, so they reach failed just
                        // like a server refusal.
                        listener.failed("", jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }
}
