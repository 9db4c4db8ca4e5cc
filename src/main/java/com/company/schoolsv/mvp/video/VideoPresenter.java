/*
 * Sits between a view and VideoBiz. Each public method starts one request through the IVideoBiz it
 * creates itself, then relays the listener's success and failed calls to the IVideoView unchanged,
 * turning failed into error. Tags and data pass through as VideoBiz produced them, so the view
 * sees "myVideo", "getRecommendVideo" and the like on success, and mostly empty tags on failure.
 * Nothing is queued or cancelled, so overlapping calls each reach the view when their own reply
 * arrives.
 */
package com.company.schoolsv.mvp.video;

import android.content.Context;
import android.os.Handler;

import com.company.schoolsv.mvp.base.BaseData;
import com.company.schoolsv.mvp.base.OnCallBackListener;

public class VideoPresenter {
    private IVideoView iVideoView;
    private IVideoBiz iVideoBiz;
    private Handler mHandler = new Handler();

    public VideoPresenter(IVideoView iVideoView) {
        this.iVideoView = iVideoView;
        // The business layer is created here rather than passed in, so every presenter sends its
        // requests through a VideoBiz.
        this.iVideoBiz = new VideoBiz();
    }

    /**
     * 获取我的视频
     */
    public void myVideo(Context context, String user_id, int page, String pageSize) {
        iVideoBiz.myVideo(context, user_id, page, pageSize, new OnCallBackListener() {
            @Override
            public void success(final String tag, final BaseData data) {
                // Forwarded as-is on whatever thread the VideoBiz callback runs on; the presenter
                // does no thread switching of its own.
                iVideoView.success(tag, data);
            }

            @Override
            public void failed(String tag, final String errorMsg) {
                iVideoView.error(tag, errorMsg);
            }
        });
    }

    /**
     * 显示视频
     */
    public void getRecommendVideo(Context context, String appId, String userId, String content, String latitude, String longitude,
                                  String page, String pageSize) {
        // The page size sent is always "20", and the pageSize argument given to this method does
        // not reach VideoBiz.
        iVideoBiz.getRecommendVideo(context, appId, userId, content, latitude, longitude, page, "20", new OnCallBackListener() {
            @Override
            public void success(final String tag, final BaseData data) {
                iVideoView.success(tag, data);
            }

            @Override
            public void failed(String tag, final String errorMsg) {
                iVideoView.error(tag, errorMsg);
            }
        });
    }

    /**
     * 显示关注视频
     */
    public void getFollowVideo(Context context, String schoolCode, String latitude, String longitude, String page, String pageSize) {
        iVideoBiz.getFollowVideo(context, schoolCode, latitude, longitude, page, pageSize, new OnCallBackListener() {
            @Override
            public void success(final String tag, final BaseData data) {
                iVideoView.success(tag, data);
            }

            @Override
            public void failed(String tag, final String errorMsg) {
                iVideoView.error(tag, errorMsg);
            }
        });
    }


    /**
     * 删除发布的视频
     */
    public void removeVideo(Context context, String video_id) {
        iVideoBiz.removeVideo(context, video_id, new OnCallBackListener() {
            @Override
            public void success(final String tag, final BaseData data) {
                // For removeVideo the data arriving here is null.
                iVideoView.success(tag, data);
            }

            @Override
            public void failed(String tag, final String errorMsg) {
                iVideoView.error(tag, errorMsg);
            }
        });
    }

    /**
     * 我收藏的视频
     */
    public void favoriteVideo(Context context, String content, String page, String pageSize) {
        iVideoBiz.favoriteVideo(context, content, page, pageSize, new OnCallBackListener() {
            @Override
            public void success(final String tag, final BaseData data) {
                iVideoView.success(tag, data);
            }

            @Override
            public void failed(String tag, final String errorMsg) {
                iVideoView.error(tag, errorMsg);
            }
        });
    }

    /**
     * 视频信息
     */
    public void videoInfo(Context context, String video_id) {
        iVideoBiz.videoInfo(context, video_id, new OnCallBackListener() {
            @Override
            public void success(final String tag, final BaseData data) {
                // data here is a VideoBean.DataBean rather than a whole reply bean.
                iVideoView.success(tag, data);
            }

            // Unlike the other methods, failures here reach the view tagged "videoInfo".
            @Override
            public void failed(String tag, final String errorMsg) {
                iVideoView.error(tag, errorMsg);
            }
        });
    }
}
