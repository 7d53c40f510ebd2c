// Stand-in for VAP's AnimView (the VAP animation player isn't served here): takes the file to play
// and keeps the play state, telling its listener on the main thread. It decodes no frames, so a
// readable file starts and completes at once; a missing or unreadable one fails.
package com.tencent.qgame.animplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.tencent.qgame.animplayer.inter.IAnimListener;
import com.tencent.qgame.animplayer.inter.IFetchResource;
import com.tencent.qgame.animplayer.util.ScaleType;

import java.io.File;

public class AnimView extends FrameLayout {
    /** The error reported for a file that can't be read. */
    public static final int ERROR_FILE = 10001;

    private final Handler main = new Handler(Looper.getMainLooper());
    private IAnimListener animListener;
    private IFetchResource fetchResource;
    private ScaleType scaleType = ScaleType.FIT_XY;
    private int loop = 1;
    private boolean mute;
    private boolean version1;
    private volatile boolean running;
    private int playId;

    public AnimView(Context context) {
        super(context);
    }

    public AnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLoop(int loop) {
        this.loop = loop;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }

    public void enableVersion1(boolean enable) {
        version1 = enable;
    }

    public void setScaleType(ScaleType scaleType) {
        this.scaleType = scaleType;
    }

    public void setAnimListener(IAnimListener listener) {
        animListener = listener;
    }

    public void setFetchResource(IFetchResource resource) {
        fetchResource = resource;
    }

    public boolean isRunning() {
        return running;
    }

    /** May be called from any thread. */
    public void startPlay(final File file) {
        final int id;
        synchronized (this) {
            id = ++playId;
            running = file != null && file.canRead();
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                IAnimListener listener = animListener;
                if (id != playId) {
                    return;
                }
                if (file == null || !file.canRead()) {
                    if (listener != null) {
                        listener.onFailed(ERROR_FILE, "can't read " + file);
                    }
                    return;
                }
                if (listener != null) {
                    listener.onVideoStart();
                }
                synchronized (AnimView.this) {
                    if (id != playId || !running) {
                        return;
                    }
                    running = false;
                }
                if (listener != null) {
                    listener.onVideoComplete();
                }
            }
        });
    }

    public void stopPlay() {
        synchronized (this) {
            playId++;
            running = false;
        }
    }
}
