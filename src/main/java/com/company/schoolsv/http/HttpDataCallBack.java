package com.company.schoolsv.http;

import android.content.Context;
import android.util.Log;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Callback of every request in HttpUtils. Callers handle only onSuccess, on a JSON body with code
 * and msg; a failed request (no connection, non-2xx status, unreadable body) is handed to onSuccess
 * as {"code":<status or 500>,"msg":...}, so the caller reports it as an error instead of waiting.
 */
public abstract class HttpDataCallBack extends StringCallback {

    public HttpDataCallBack(Context context) {
    }

    @Override
    public void onError(Response<String> response) {
        int code = response.code();
        if (code < 300) code = 500;
        Log.e("HttpDataCallBack", "request failed: " + code, response.getException());
        JSONObject envelope = new JSONObject();
        try {
            envelope.put("code", code);
            envelope.put("msg", "网络异常，请稍后重试");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        onSuccess(Response.<String>success(envelope.toString(), null));
    }
}
