// Stand-in for GSYVideoPlayer's com.shuyu.gsyvideoplayer.player.PlayerFactory (not served): which player manager makes the players.
package com.shuyu.gsyvideoplayer.player;

public class PlayerFactory {
    private static volatile Class<? extends IjkPlayerManager> playManager;

    /** Applies to every player started afterwards. */
    public static void setPlayManager(Class<? extends IjkPlayerManager> manager) {
        playManager = manager;
    }

    public static IjkPlayerManager getPlayManager() {
        Class<? extends IjkPlayerManager> c = playManager;
        if (c == null) return new IjkPlayerManager();
        try {
            return c.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create " + c.getName(), e);
        }
    }
}
