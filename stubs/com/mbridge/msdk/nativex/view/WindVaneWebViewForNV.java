// Stand-in for Mintegral's WindVaneWebViewForNV (the Mintegral ad SDK isn't served here): the web
// view that shows a campaign's page.
package com.mbridge.msdk.nativex.view;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;

import com.mbridge.msdk.foundation.entity.CampaignEx;

public class WindVaneWebViewForNV extends WebView {
    private int orientation;

    public WindVaneWebViewForNV(Context context) {
        super(context);
    }

    public void webViewShow(CampaignEx campaign, String unitId) {
        setVisibility(View.VISIBLE);
    }

    public void orientation(int orientation) {
        this.orientation = orientation;
    }
}
