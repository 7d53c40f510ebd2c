// Stand-in for OpenMediation's NativeAd (the ad SDK and its ad service can't be had here): each
// load fails with "not available" for the listeners of that placement.
package com.openmediation.sdk.nativead;

import android.os.Handler;
import android.os.Looper;

import com.openmediation.sdk.utils.error.Error;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NativeAd {
    private static final Map<String, List<NativeAdListener>> listeners = new HashMap<>();

    public static synchronized void addAdListener(String placementId, NativeAdListener listener) {
        List<NativeAdListener> list = listeners.get(placementId);
        if (list == null) {
            list = new ArrayList<>();
            listeners.put(placementId, list);
        }
        if (listener != null && !list.contains(listener)) {
            list.add(listener);
        }
    }

    public static synchronized void removeAdListener(String placementId, NativeAdListener listener) {
        List<NativeAdListener> list = listeners.get(placementId);
        if (list != null) {
            list.remove(listener);
        }
    }

    public static synchronized void loadAd(final String placementId) {
        List<NativeAdListener> list = listeners.get(placementId);
        if (list == null) {
            return;
        }
        for (final NativeAdListener listener : new ArrayList<>(list)) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onNativeAdLoadFailed(placementId, Error.NOT_AVAILABLE);
                }
            });
        }
    }

    /** No ad is ever loaded, so there is no ad to bind the view to. */
    public static void registerNativeAdView(String placementId, NativeAdView view, AdInfo info) {
    }

    public static void destroy(String placementId, AdInfo info) {
    }
}
