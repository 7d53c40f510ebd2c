// Stand-in for Mintegral's ClickTracker (the Mintegral ad SDK and its tracking service can't be
// had here): tracking URLs are only logged, nothing is sent.
package com.mbridge.msdk.click;

import android.content.Context;
import android.util.Log;

import com.mbridge.msdk.foundation.entity.CampaignEx;

public final class ClickTracker {
    public static void trackUrl(Context context, CampaignEx campaign, String unitId, String url,
            boolean isClick, boolean isVideoClick) {
        Log.d("ClickTracker", "not sent (unit " + unitId + "): " + url);
    }
}
