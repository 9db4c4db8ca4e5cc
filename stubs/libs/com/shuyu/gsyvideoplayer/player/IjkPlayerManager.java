// Stand-in for GSYVideoPlayer's com.shuyu.gsyvideoplayer.player.IjkPlayerManager (not served, nor its IJK decoder): makes the platform MediaPlayer.
package com.shuyu.gsyvideoplayer.player;

import android.media.MediaPlayer;

public class IjkPlayerManager {
    /** IJK's levels: 2 verbose .. 8 silent. The players log their events below 8. */
    private static volatile int logLevel = 4;

    public static void setLogLevel(int level) {
        logLevel = level;
    }

    public static boolean isLogging() {
        return logLevel < 8;
    }

    /** The platform's MediaPlayer stands in for the IJK decoder. */
    public MediaPlayer createPlayer() {
        return new MediaPlayer();
    }
}
