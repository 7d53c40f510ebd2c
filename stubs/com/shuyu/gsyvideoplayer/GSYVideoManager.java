// Stand-in for GSYVideoPlayer's GSYVideoManager (the player library isn't served here): the shared
// media player that video views play through unless they choose another; see GSYVideoBaseManager.
package com.shuyu.gsyvideoplayer;

import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;

public class GSYVideoManager extends GSYVideoBaseManager {
    private static GSYVideoManager instance;

    public static synchronized GSYVideoManager instance() {
        if (instance == null) {
            instance = new GSYVideoManager();
        }
        return instance;
    }

    /** Stops the shared player and puts the view that was playing back to its start state. */
    public static void releaseAllVideos() {
        GSYBaseVideoPlayer player = instance().listener();
        instance().releaseMediaPlayer();
        if (player != null) {
            player.onCompletion();
        }
    }
}
