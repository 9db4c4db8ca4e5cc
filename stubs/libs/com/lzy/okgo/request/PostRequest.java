// Stand-in for OkGo 3's com.lzy.okgo.request.PostRequest, not served: an HTTP POST request.
package com.lzy.okgo.request;

@SuppressWarnings("rawtypes")
public class PostRequest<T> extends Request<T, PostRequest> {
    public PostRequest(String url) {
        super("POST", url);
    }
}
