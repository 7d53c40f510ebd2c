// Stand-in for OpenMediation's NativeAdListener (the ad SDK can't be had here).
package com.openmediation.sdk.nativead;

import com.openmediation.sdk.utils.error.Error;

public interface NativeAdListener {
    void onNativeAdLoaded(String placementId, AdInfo info);

    void onNativeAdLoadFailed(String placementId, Error error);

    void onNativeAdImpression(String placementId, AdInfo info);

    void onNativeAdClicked(String placementId, AdInfo info);
}
