// Stand-in for GSYVideoPlayer's GSYVideoBaseManager (the player library isn't served here): a
// media player that decodes nothing but keeps the play state. Opening an empty URL or a missing
// local file fails; any other URL is prepared, and once started a non-looping video completes
// (it has no frames to show), while a looping one plays until paused or stopped. The view it
// plays for hears each step on the main thread.
package com.shuyu.gsyvideoplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.shuyu.gsyvideoplayer.model.VideoOptionModel;
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoViewBridge;

import java.io.File;
import java.util.List;

public class GSYVideoBaseManager implements GSYVideoViewBridge {
    /** The error reported for a URL that can't be opened. */
    public static final int ERROR_OPEN = -1004;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Runnable completion = new Runnable() {
        @Override
        public void run() {
            playing = false;
            GSYBaseVideoPlayer player = listener;
            if (player != null) {
                player.onAutoCompletion();
            }
        }
    };
    protected Context context;
    private GSYBaseVideoPlayer listener;
    private String url;
    private boolean looping;
    private boolean prepared;
    private boolean playing;
    private boolean needMute;
    private int timeOut;
    private List<VideoOptionModel> optionModelList;

    public void initContext(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    @Override
    public GSYBaseVideoPlayer listener() {
        return listener;
    }

    @Override
    public void setListener(GSYBaseVideoPlayer player) {
        listener = player;
    }

    @Override
    public void prepare(final String url, boolean looping) {
        stop();
        this.url = url;
        this.looping = looping;
        main.post(new Runnable() {
            @Override
            public void run() {
                GSYBaseVideoPlayer player = listener;
                if (url == null || !url.equals(GSYVideoBaseManager.this.url)) {
                    return;
                }
                if (canOpen(url)) {
                    prepared = true;
                    if (player != null) {
                        player.onPrepared();
                    }
                } else if (player != null) {
                    player.onError(ERROR_OPEN, ERROR_OPEN);
                }
            }
        });
    }

    private static boolean canOpen(String url) {
        if (url.isEmpty()) {
            return false;
        }
        if (url.startsWith("file://")) {
            return url.startsWith("file:///android_asset/") || new File(url.substring(7)).isFile();
        }
        return !url.startsWith("/") || new File(url).isFile();
    }

    @Override
    public void start() {
        if (prepared && !playing) {
            playing = true;
            if (!looping) {
                main.post(completion);
            }
        }
    }

    @Override
    public void pause() {
        playing = false;
        main.removeCallbacks(completion);
    }

    @Override
    public void stop() {
        pause();
        prepared = false;
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }

    @Override
    public void releaseMediaPlayer() {
        stop();
        url = null;
    }

    public void setNeedMute(boolean needMute) {
        this.needMute = needMute;
    }

    public void setOptionModelList(List<VideoOptionModel> optionModelList) {
        this.optionModelList = optionModelList;
    }

    /** No connection is made, so no time-out is ever reached. */
    public void setTimeOut(int timeOut, boolean needTimeOutOther) {
        this.timeOut = timeOut;
    }
}
