package com.company.schoolsv.mvp.video;

import com.company.schoolsv.mvp.base.BaseData;

/**
 * Success tags name the request that produced the data. Failures arrive with an empty tag, but
 * for videoInfo's, which is tagged "videoInfo".
 */
public interface IVideoView {
    /**
     * 成功回调
     *
     * @param data
     */
    void success(String tag, BaseData data);

    /**
     * 失败回调
     *
     * @param errorMsg
     */
    void error(String tag, String errorMsg);
}
