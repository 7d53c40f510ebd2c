/*
 * Handles a click on the media view: it shows the player's sound indicator and progress view, then
 * either opens the fullscreen UI, runs access$11100 with a context, or runs access$9300 while the
 * video plays without loading. Each choice reads state on the shared MBMediaView and its
 * playerView. Any Throwable is logged rather than passed on to the click dispatch.
 */
package com.mbridge.msdk.nativex.view;

import android.view.View;

import com.mbridge.msdk.foundation.tools.SameLogTool;
import com.mbridge.msdk.widget.SafeClickListener;

final class MBMediaView$10 extends SafeClickListener {
    final /* synthetic */ MBMediaView mediaView;
    
    MBMediaView$10(final MBMediaView mediaView) {
        super();
        this.mediaView = mediaView;
    }
    
    @Override
    protected final void onSafeClick(final View view) {
        try {
            // Outside fullscreen, access$11900 runs before the indicators are turned on.
            if (!this.mediaView.isFullScreen) {
                MBMediaView.access$11900(this.mediaView);
            }
            this.mediaView.playerView.showSoundIndicator(true);
            this.mediaView.playerView.showProgressView(true);
            // The else-if branch is reached only when an end card may be shown, the view is not
            // fullscreen, and the end card is null or has no parent; every other case lands here.
            if (!this.mediaView.canShowEndCard || this.mediaView.isFullScreen || (this.mediaView.endCardView != null && this.mediaView.endCardView.getParent() != null)) {
                if (this.mediaView.isFullScreen) {
                    SameLogTool.logDebug("MBMediaView", "fullScreenShowUI");
                    MBMediaView.access$11700(this.mediaView);
                } else if (this.mediaView.cachedContext != null) {
                    MBMediaView.access$11100(this.mediaView, this.mediaView.cachedContext);
                } else {
                    MBMediaView.access$11100(this.mediaView, view.getContext());
                }
            } else if (!this.mediaView.playerView.halfLoadingViewisVisible() && this.mediaView.playerView.isPlaying()) {
                MBMediaView.access$9300(this.mediaView);
            } else {
                // A visible half-loading view or a stopped player turns the click into a log line
                // only.
                SameLogTool.logDebug("MBMediaView", "is loading or no playing return;");
            }
        } catch (final Throwable t) {
            SameLogTool.logException("MBMediaView", t.getMessage(), t);
        }
    }
}
