// Stand-in for OpenMediation's OmAds (the ad SDK and its ad service can't be had here): no ad is
// ever served, so init reports on the main thread that ads are not available.
package com.openmediation.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.openmediation.sdk.utils.error.Error;

public class OmAds {
    public enum AD_TYPE { NONE, INTERSTITIAL }

    private static String userId;

    public static void init(InitConfiguration configuration, final InitCallback callback) {
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onError(Error.NOT_AVAILABLE);
                }
            });
        }
    }

    public static void setUserId(String id) {
        userId = id;
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }
}
