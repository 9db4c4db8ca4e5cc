// Stand-in for OkGo 3's com.lzy.okgo.request.PutRequest, not served: an HTTP PUT request.
package com.lzy.okgo.request;

@SuppressWarnings("rawtypes")
public class PutRequest<T> extends Request<T, PutRequest> {
    public PutRequest(String url) {
        super("PUT", url);
    }
}
