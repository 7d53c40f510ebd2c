/*
 * Replaces the player's action for fullscreen campaigns whose nvT2 is 3 or 4 and defers to the
 * parent action in every other case. Both handled cases need a WindVaneWebViewForNV and a current
 * view, and both show the current view through FullViewManager in the container. Type 3 fires the
 * video click tracking URLs, while type 4 tracks the notice URL and loads the click URL into
 * webView. Each handled path ends by showing the web view and passing the media view's orientation
 * to it.
 */
package com.mbridge.msdk.nativex.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.mbridge.msdk.click.ClickTracker;
import com.mbridge.msdk.foundation.entity.CampaignEx;
import com.mbridge.msdk.nativex.view.mbfullview.FullViewManager;

final class MBMediaView$14 extends MediaViewPlayerView.ActionListener
{
    final /* synthetic */ MBMediaView mediaView;
    
    MBMediaView$14(final MBMediaView mediaView, final MediaViewPlayerView mediaViewPlayerView) {
        super(mediaViewPlayerView);
        this.mediaView = mediaView;
    }
    
    @Override
    public final void onAction() {
        // Example: fullscreen with nvT2 of 3 and shouldHandleVideoClick false falls to the else
        // branch, where nvT2 is not 4, so the parent action runs.
        final int nvT2 = this.mediaView.campaign.getNvT2();
        if (!this.mediaView.isFullScreen || (nvT2 != 3 && nvT2 != 4)) {
            super.onAction();
            return;
        }
        final WindVaneWebViewForNV windVaneWebView = this.mediaView.getWindVaneWebView();
        // With no web view to show, the parent action is the fallback.
        if (windVaneWebView == null) {
            super.onAction();
            return;
        }
        final View currentView = this.mediaView.getCurrentView();
        // A null current view also falls back, because FullViewManager needs a view to display.
        if (currentView == null) {
            super.onAction();
            return;
        }
        if (nvT2 == 3 && this.mediaView.shouldHandleVideoClick) {
            FullViewManager.getInstance(this.mediaView.getContext()).showFullView(currentView, this.mediaView.container);
            final Context context = this.mediaView.getContext();
            final CampaignEx campaignEx = this.mediaView.campaign;
            final String campaignUnitId = this.mediaView.campaign.getCampaignUnitId();
            if (campaignEx != null) {
                // Tracking errors are printed and swallowed, so the web view below is still shown.
                try {
                    if (campaignEx.getNativeVideoTracking() != null && campaignEx.getNativeVideoTracking().getVideoClickUrls() != null) {
                        for (final String s : campaignEx.getNativeVideoTracking().getVideoClickUrls()) {
                            // Empty entries in the click URL list are skipped and not tracked.
                            if (!TextUtils.isEmpty(s)) {
                                ClickTracker.trackUrl(context, campaignEx, campaignUnitId, s, false, true);
                            }
                        }
                    }
                }
                catch (final Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        else {
            if (nvT2 != 4) {
                super.onAction();
                return;
            }
            FullViewManager.getInstance(this.mediaView.getContext()).showFullView(currentView, this.mediaView.container);
            final String clickURL = this.mediaView.campaign.getClickURL();
            if (!TextUtils.isEmpty(clickURL)) {
                // The URL tracked here comes from getAddNVT2ToNoticeURL, while the click URL
                // itself is what webView loads.
                ClickTracker.trackUrl(this.mediaView.getContext(), this.mediaView.campaign, this.mediaView.getUnitId(), this.mediaView.getAddNVT2ToNoticeURL(), true, false);
                this.mediaView.webView.loadUrl(clickURL);
            }
        }
        // Reached only from the two handled branches, since every fallback returns earlier.
        windVaneWebView.webViewShow(this.mediaView.campaign, this.mediaView.getUnitId());
        windVaneWebView.orientation(this.mediaView.orientation);
    }
}
