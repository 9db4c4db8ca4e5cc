package com.company.schoolsv.view;

import android.content.Context;
import android.util.AttributeSet;

import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

/**
 * The app's player view (video_item, activity_video_play): the standard player with a cover image
 * set through setThumbImageView, shown until the video plays.
 */
public class SchoolSVCoverVideo extends StandardGSYVideoPlayer {

    public SchoolSVCoverVideo(Context context) {
        super(context);
    }

    public SchoolSVCoverVideo(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
