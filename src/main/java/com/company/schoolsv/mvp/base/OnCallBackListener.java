package com.company.schoolsv.mvp.base;

/**
 * Reply of a Biz call: success with the request's tag and its data (null for write calls), or
 * failed with the server's or the network's message.
 */
public interface OnCallBackListener {

    void success(String tag, BaseData data);

    void failed(String tag, String msg);
}
