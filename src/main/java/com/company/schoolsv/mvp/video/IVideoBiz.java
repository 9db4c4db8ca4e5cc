/*
 * Declares the video requests a presenter can make: list the user's own, recommended, followed and
 * favorited videos, delete one, and fetch one video's details. Each call returns nothing and
 * reports its outcome through the OnCallBackListener it is given. Page arguments are Strings
 * except in myVideo, where page is an int.
 */
package com.company.schoolsv.mvp.video;

import android.content.Context;

import com.company.schoolsv.mvp.base.OnCallBackListener;

public interface IVideoBiz {
    /**
     * 我的视频
     */
    void myVideo(Context context, String user_id, int page, String pageSize, OnCallBackListener onCallBackListener);

    /**
     * 展示视频
     */
    void getRecommendVideo(Context context, String appId, String userId, String content, String latitude, String longitude,
                           String page, String pageSize, OnCallBackListener onCallBackListener);

    /**
     * 删除发布的视频
     */
    void removeVideo(Context context, String video_id, OnCallBackListener onCallBackListener);

    /**
     * 我收藏的视频
     */
    void favoriteVideo(Context context, String content, String page, String pageSize, OnCallBackListener onCallBackListener);

    /**
     * 视频信息
     */
    void videoInfo(Context context, String video_id, OnCallBackListener onCallBackListener);

    /**
     * 显示关注视频
     */
    void getFollowVideo(Context context, String schoolCode, String latitude, String longitude, String page, String pageSize, OnCallBackListener onCallBackListener);
}
