// Stand-in for OkGo 3's com.lzy.okgo.request.DeleteRequest, not served: an HTTP DELETE request.
package com.lzy.okgo.request;

@SuppressWarnings("rawtypes")
public class DeleteRequest<T> extends Request<T, DeleteRequest> {
    public DeleteRequest(String url) {
        super("DELETE", url);
    }
}
