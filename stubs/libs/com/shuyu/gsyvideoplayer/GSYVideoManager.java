// Stand-in for GSYVideoPlayer's com.shuyu.gsyvideoplayer.GSYVideoManager (not served): one video plays at a time; keeps the playing view.
package com.shuyu.gsyvideoplayer;

import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

public class GSYVideoManager {
    private static final GSYVideoManager INSTANCE = new GSYVideoManager();

    private StandardGSYVideoPlayer current;

    public static GSYVideoManager instance() {
        return INSTANCE;
    }

    /** Pauses the playing view, if any. */
    public static void onPause() {
        StandardGSYVideoPlayer p = INSTANCE.current;
        if (p != null) p.onVideoPause();
    }

    /** Stops and releases the playing view's player. */
    public static void releaseAllVideos() {
        INSTANCE.releaseMediaPlayer();
    }

    public void releaseMediaPlayer() {
        StandardGSYVideoPlayer p = current;
        current = null;
        if (p != null) p.release();
    }

    /** Called by a view that starts playing: the one playing before is released. */
    public void setCurrentPlayer(StandardGSYVideoPlayer player) {
        StandardGSYVideoPlayer old = current;
        current = player;
        if (old != null && old != player) old.release();
    }

    /** Called by a view that released its player. */
    public void clearCurrentPlayer(StandardGSYVideoPlayer player) {
        if (current == player) current = null;
    }
}
