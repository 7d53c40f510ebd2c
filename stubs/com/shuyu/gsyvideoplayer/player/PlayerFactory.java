// Stand-in for GSYVideoPlayer's PlayerFactory (the player library isn't served here): remembers
// which player engine the app chose; the stand-in players decode nothing whichever it is.
package com.shuyu.gsyvideoplayer.player;

public class PlayerFactory {
    private static Class<?> playerManager;

    public static void setPlayerManager(Class<?> manager) {
        playerManager = manager;
    }
}
