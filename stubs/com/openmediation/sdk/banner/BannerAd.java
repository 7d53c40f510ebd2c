// Stand-in for OpenMediation's BannerAd (the ad SDK and its ad service can't be had here): a load
// always fails with "not available".
package com.openmediation.sdk.banner;

import android.os.Handler;
import android.os.Looper;

import com.openmediation.sdk.utils.error.Error;

public class BannerAd {
    private final String placementId;
    private BannerAdListener listener;
    private AdSize adSize = AdSize.BANNER;

    public BannerAd(String placementId, BannerAdListener listener) {
        this.placementId = placementId;
        this.listener = listener;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void loadAd() {
        final BannerAdListener l = listener;
        if (l != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    l.onBannerAdLoadFailed(placementId, Error.NOT_AVAILABLE);
                }
            });
        }
    }

    public void destroy() {
        listener = null;
    }
}
