// Stand-in for SVGAPlayer's SVGAImageView (the SVGA library isn't served here): holds the
// animation item, its loop count and callback, and keeps the play state. It draws no frames: a
// started animation with a loop count finishes at once (onRepeat for each loop after the first,
// then onFinished); with loops 0 it runs until it is paused or stopped.
package com.opensource.svgaplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SVGAImageView extends ImageView {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Runnable finish = new Runnable() {
        @Override
        public void run() {
            if (!animating) {
                return;
            }
            SVGACallback cb = callback;
            for (int i = 1; i < loops && cb != null; i++) {
                cb.onRepeat();
            }
            animating = false;
            if (cb != null) {
                cb.onFinished();
            }
        }
    };
    private SVGAVideoEntity videoItem;
    private SVGACallback callback;
    private int loops;
    private int frame;
    private boolean animating;

    public SVGAImageView(Context context) {
        super(context);
    }

    public SVGAImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SVGAImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SVGAVideoEntity getVideoItem() {
        return videoItem;
    }

    public void setVideoItem(SVGAVideoEntity videoItem) {
        this.videoItem = videoItem;
        frame = 0;
    }

    public SVGACallback getCallback() {
        return callback;
    }

    public void setCallback(SVGACallback callback) {
        this.callback = callback;
    }

    public int getLoops() {
        return loops;
    }

    public void setLoops(int loops) {
        this.loops = loops;
    }

    public boolean isAnimating() {
        return animating;
    }

    public void startAnimation() {
        if (videoItem == null || animating) {
            return;
        }
        animating = true;
        if (loops > 0) {
            main.post(finish);
        }
    }

    public void stepToFrame(int frame, boolean andPlay) {
        pause();
        this.frame = Math.max(0, frame);
        if (andPlay) {
            startAnimation();
        }
    }

    public void pauseAnimation() {
        pause();
        if (callback != null) {
            callback.onPause();
        }
    }

    public void stopAnimation() {
        pause();
    }

    public void stopAnimation(boolean clear) {
        pause();
        if (clear) {
            clear();
        }
    }

    /** Forgets the animation item, so nothing is left to show or start. */
    public void clear() {
        videoItem = null;
        frame = 0;
    }

    private void pause() {
        animating = false;
        main.removeCallbacks(finish);
    }
}
