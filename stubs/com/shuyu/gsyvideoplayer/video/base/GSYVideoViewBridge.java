// Stand-in for GSYVideoPlayer's GSYVideoViewBridge (the player library isn't served here): the
// media player a video view plays through, and the view it reports to.
package com.shuyu.gsyvideoplayer.video.base;

public interface GSYVideoViewBridge {
    GSYBaseVideoPlayer listener();

    void setListener(GSYBaseVideoPlayer player);

    /** Opens the URL; the listener hears onPrepared, or onError when it can't be opened. */
    void prepare(String url, boolean looping);

    void start();

    void pause();

    void stop();

    boolean isPlaying();

    void releaseMediaPlayer();
}
