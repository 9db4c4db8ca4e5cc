// Stand-in for GSYVideoPlayer's com.shuyu.gsyvideoplayer.player.IjkPlayerManager (not served, nor its IJK decoder): makes the platform MediaPlayer.
package com.shuyu.gsyvideoplayer.player;

import android.media.MediaPlayer;

public class IjkPlayerManager {
    /** The platform player has no log of its own to set. */
    public static void setLogLevel(int level) {
    }

    /** The platform's MediaPlayer stands in for the IJK decoder. */
    public MediaPlayer createPlayer() {
        return new MediaPlayer();
    }
}
