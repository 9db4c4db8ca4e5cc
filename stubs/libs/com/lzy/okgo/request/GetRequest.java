// Stand-in for OkGo 3's com.lzy.okgo.request.GetRequest, not served: an HTTP GET request.
package com.lzy.okgo.request;

@SuppressWarnings("rawtypes")
public class GetRequest<T> extends Request<T, GetRequest> {
    public GetRequest(String url) {
        super("GET", url);
    }
}
