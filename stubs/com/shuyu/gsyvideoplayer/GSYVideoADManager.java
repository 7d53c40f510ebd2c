// Stand-in for GSYVideoPlayer's GSYVideoADManager (the player library isn't served here): the
// separate media player for ad videos; see GSYVideoBaseManager.
package com.shuyu.gsyvideoplayer;

import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;

public class GSYVideoADManager extends GSYVideoBaseManager {
    private static GSYVideoADManager instance;

    private static synchronized GSYVideoADManager instance() {
        if (instance == null) {
            instance = new GSYVideoADManager();
        }
        return instance;
    }

    public static void releaseAllVideos() {
        GSYBaseVideoPlayer player = instance().listener();
        instance().releaseMediaPlayer();
        if (player != null) {
            player.onCompletion();
        }
    }
}
