/*
 * Reacts to redirection events for a campaign on behalf of an MBMediaView. Starting a redirection
 * runs access$11600, access$11800 and access$12300, in that order. Finishing and failing both run
 * access$11200 and access$12000 first, then branch to access$11400 or access$12200 with the
 * campaign and the string. Loading and download callbacks do nothing, and any exception in a
 * handler is logged by message only.
 */
package com.mbridge.msdk.nativex.view;

import com.mbridge.msdk.foundation.tools.SameLogTool;
import com.mbridge.msdk.out.Campaign;
import com.mbridge.msdk.out.NativeListener;

final class MBMediaView$13 implements NativeListener.NativeTrackingListener
{
    final /* synthetic */ MBMediaView mediaView;
    
    MBMediaView$13(final MBMediaView mediaView) {
        this.mediaView = mediaView;
    }
    
    @Override
    public final void onDismissLoading(final Campaign campaign) {
    }
    
    @Override
    public final void onDownloadFinish(final Campaign campaign) {
    }
    
    @Override
    public final void onDownloadProgress(final int n) {
    }
    
    @Override
    public final void onDownloadStart(final Campaign campaign) {
    }
    
    @Override
    public final void onFinishRedirection(final Campaign campaign, final String s) {
        try {
            MBMediaView.access$11200(this.mediaView);
            MBMediaView.access$12000(this.mediaView);
            MBMediaView.access$11400(this.mediaView, campaign, s);
        }
        catch (final Exception ex) {
            SameLogTool.logError("MBMediaView", ex.getMessage());
        }
    }
    
    /**
     * Always returns true, whatever the campaign or view state.
     */
    @Override
    public final boolean onInterceptDefaultLoadingDialog() {
        return true;
    }
    
    /**
     * The same two steps as a finished redirection run first, so success and failure share one
     * preparation path and differ only in the last call.
     */
    @Override
    public final void onRedirectionFailed(final Campaign campaign, final String s) {
        try {
            MBMediaView.access$11200(this.mediaView);
            MBMediaView.access$12000(this.mediaView);
            MBMediaView.access$12200(this.mediaView, campaign, s);
        }
        catch (final Exception ex) {
            SameLogTool.logError("MBMediaView", ex.getMessage());
        }
    }
    
    @Override
    public final void onShowLoading(final Campaign campaign) {
    }
    
    @Override
    public final void onStartRedirection(final Campaign campaign, final String s) {
        // The campaign and string are handed to access$12300 only after the two setup calls; an
        // exception in either skips it.
        try {
            MBMediaView.access$11600(this.mediaView);
            MBMediaView.access$11800(this.mediaView);
            MBMediaView.access$12300(this.mediaView, campaign, s);
        }
        catch (final Exception ex) {
            SameLogTool.logError("MBMediaView", ex.getMessage());
        }
    }
}
