// Stand-in for OkGo 3's request base (com.lzy.okgo.request.*), not served: builds an okhttp3 call and delivers its result.
package com.lzy.okgo.request;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.model.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.RequestBody;

/**
 * Shared part of the requests, holding every fluent method. R is the concrete request type, used raw so
 * that a chain started with {@code OkGo.get(url)} accepts any callback at {@code execute}.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public abstract class Request<T, R extends Request> {
    protected final String url;
    protected final String method;
    protected Object tag;
    protected final HttpHeaders headers = new HttpHeaders();
    protected final List<String[]> params = new ArrayList<>();
    protected RequestBody requestBody;

    protected Request(String method, String url) {
        this.method = method;
        this.url = url;
    }

    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    public R headers(HttpHeaders headers) {
        this.headers.headersMap.putAll(headers.headersMap);
        return (R) this;
    }

    public R params(String key, String value) {
        if (key != null && value != null) params.add(new String[]{key, value});
        return (R) this;
    }

    public R params(String key, int value) {
        return params(key, String.valueOf(value));
    }

    /** Sends this body as it is (not for GET); params are then not sent. */
    public R upRequestBody(RequestBody body) {
        this.requestBody = body;
        return (R) this;
    }

    /** GET puts params in the query string; the other methods send them as a form body when no body is set. */
    protected okhttp3.Request build() {
        HttpUrl.Builder urlBuilder = HttpUrl.get(url).newBuilder();
        RequestBody body = requestBody;
        if ("GET".equals(method)) {
            for (String[] p : params) urlBuilder.addQueryParameter(p[0], p[1]);
        } else if (body == null) {
            FormBody.Builder form = new FormBody.Builder();
            for (String[] p : params) form.add(p[0], p[1]);
            body = form.build();
        }
        okhttp3.Request.Builder b = new okhttp3.Request.Builder().url(urlBuilder.build()).tag(tag);
        for (Map.Entry<String, String> h : headers.headersMap.entrySet()) b.header(h.getKey(), h.getValue());
        return b.method(method, body).build();
    }

    /** Enqueues the call on OkHttp; the callback gets onSuccess or onError, then onFinish, on the main thread. */
    public void execute(final Callback<T> callback) {
        OkGo.getInstance().getOkHttpClient().newCall(build()).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                deliver(callback, Response.<T>error(e, null), c);
            }

            @Override
            public void onResponse(Call c, okhttp3.Response raw) {
                Response<T> result;
                if (!raw.isSuccessful()) {
                    raw.close();
                    result = Response.error(new IOException("HTTP " + raw.code() + " " + raw.message()), raw);
                } else {
                    try {
                        result = Response.success(callback.convertResponse(raw), raw);
                    } catch (Throwable t) {
                        result = Response.error(t, raw);
                    }
                }
                deliver(callback, result, c);
            }
        });
    }

    /** Results of cancelled calls are dropped: their screen is gone. */
    private void deliver(final Callback<T> callback, final Response<T> result, final Call call) {
        OkGo.getInstance().getDelivery().post(new Runnable() {
            @Override
            public void run() {
                if (call.isCanceled()) return;
                try {
                    if (result.isSuccessful()) callback.onSuccess(result);
                    else callback.onError(result);
                } finally {
                    callback.onFinish();
                }
            }
        });
    }
}
