// Stand-in for OpenMediation's InterstitialAd (the ad SDK and its ad service can't be had here):
// never ready, and showing one fails with "not available".
package com.openmediation.sdk.interstitial;

import android.os.Handler;
import android.os.Looper;

import com.openmediation.sdk.utils.error.Error;

public class InterstitialAd {
    private static InterstitialAdListener listener;

    public static void setAdListener(InterstitialAdListener adListener) {
        listener = adListener;
    }

    public static boolean isReady() {
        return false;
    }

    public static void showAd() {
        final InterstitialAdListener l = listener;
        if (l != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    l.onInterstitialAdShowFailed(null, Error.NOT_AVAILABLE);
                }
            });
        }
    }
}
