// Stand-in for OkGo 3's com.lzy.okgo.callback.Callback, not served: what a request reports to.
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Response;

public interface Callback<T> {
    /** Called on OkHttp's thread with a 2xx response; its result becomes the body. */
    T convertResponse(okhttp3.Response response) throws Throwable;

    void onSuccess(Response<T> response);

    void onError(Response<T> response);

    void onFinish();
}
