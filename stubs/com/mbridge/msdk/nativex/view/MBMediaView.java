// Stand-in for Mintegral's MBMediaView (the Mintegral ad SDK isn't served here), enough for the
// five vendored MBMediaView$N parts in the tree: the fields they read and the accessors they call.
// No ad is ever loaded into it, so the accessors have nothing to act on. (No anonymous classes
// here: their names would clash with the vendored MBMediaView$N files.)
package com.mbridge.msdk.nativex.view;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.mbridge.msdk.foundation.entity.CampaignEx;
import com.mbridge.msdk.out.Campaign;

public class MBMediaView extends FrameLayout {
    Context cachedContext;
    boolean isFullScreen;
    boolean canShowEndCard;
    boolean shouldHandleVideoClick;
    int orientation;
    View endCardView;
    MediaViewPlayerView playerView;
    CampaignEx campaign;
    FrameLayout container;
    WindVaneWebViewForNV webView;
    private String unitId;

    public MBMediaView(Context context) {
        super(context);
        cachedContext = context;
    }

    public String getUnitId() {
        return unitId;
    }

    public WindVaneWebViewForNV getWindVaneWebView() {
        return webView;
    }

    public View getCurrentView() {
        return null;
    }

    String getAddNVT2ToNoticeURL() {
        return campaign != null ? campaign.getClickURL() : null;
    }

    static void access$9300(MBMediaView view) {
    }

    static void access$11100(MBMediaView view, Context context) {
    }

    static void access$11200(MBMediaView view) {
    }

    static void access$11400(MBMediaView view, Campaign campaign, String url) {
    }

    static void access$11600(MBMediaView view) {
    }

    static void access$11700(MBMediaView view) {
    }

    static void access$11800(MBMediaView view) {
    }

    static void access$11900(MBMediaView view) {
    }

    static void access$12000(MBMediaView view) {
    }

    static void access$12200(MBMediaView view, Campaign campaign, String url) {
    }

    static void access$12300(MBMediaView view, Campaign campaign, String url) {
    }
}
