// Stand-in for Mintegral's MediaViewPlayerView (the Mintegral ad SDK isn't served here): the video
// part of an ad, which never has a video to play.
package com.mbridge.msdk.nativex.view;

import android.content.Context;
import android.widget.FrameLayout;

public class MediaViewPlayerView extends FrameLayout {
    private boolean soundIndicatorShown;
    private boolean progressViewShown;

    public MediaViewPlayerView(Context context) {
        super(context);
    }

    public void showSoundIndicator(boolean show) {
        soundIndicatorShown = show;
    }

    public void showProgressView(boolean show) {
        progressViewShown = show;
    }

    public boolean halfLoadingViewisVisible() {
        return false;
    }

    public boolean isPlaying() {
        return false;
    }

    /** The action a click on the player view runs. */
    public static class ActionListener {
        protected final MediaViewPlayerView playerView;

        public ActionListener(MediaViewPlayerView playerView) {
            this.playerView = playerView;
        }

        public void onAction() {
        }
    }
}
