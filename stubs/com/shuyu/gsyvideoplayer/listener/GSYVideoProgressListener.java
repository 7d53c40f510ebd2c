// Stand-in for GSYVideoPlayer's GSYVideoProgressListener (the player library isn't served here).
package com.shuyu.gsyvideoplayer.listener;

public interface GSYVideoProgressListener {
    void onProgress(long progress, long secProgress, long currentPosition, long duration);
}
