/*
 * Records one deep link, taken either from a launching intent or from a deferred Facebook app
 * link. handleIntent reads the intent's data URI directly. fetchDeferredDeepLink asks the Facebook
 * SDK for the link and gets the result later in onAppLinkData. Both routes are skipped when
 * SystemUtil reports deep links disabled, and both end in processDeepLink. That method keeps only
 * the first non-empty link: it persists the link under the deep-link preference key, hands it to
 * the API params interceptor and re-registers the analytics common properties.
 */
package com.example.config;

import app.network.ApiProvider;
import app.network.ParamsInterceptor;

import android.content.Intent;
import android.net.Uri;

import com.facebook.applinks.AppLinkData;

import app.constants.PrefKeys;

import app.analytics.SensorsTracker;

public final class FacebookDeepLinkHandler {
    private static final String TAG = "FBDeepLinkUtil";
    /**
     * Shared instance that the static SDK callback uses to reach the instance method
     * processDeepLink.
     */
    public static final FacebookDeepLinkHandler instance = new FacebookDeepLinkHandler();

    private FacebookDeepLinkHandler() {
    }

    private static final void onAppLinkData(AppLinkData appLinkData) {
        // A null result, or a result without a target URI, yields no link, so nothing is stored.
        Uri targetUri = appLinkData != null ? appLinkData.getTargetUri() : null;
        String deepLinkUrl = targetUri == null ? null : targetUri.toString();
        if (deepLinkUrl == null || deepLinkUrl.length() == 0) {
            return;
        }
        instance.processDeepLink(deepLinkUrl);
    }

    private final void processDeepLink(String link) {
        if (link == null || link.length() == 0) {
            return;
        }
        // A stored link that is not null or empty means a link was already recorded, so any later
        // link from either route is ignored.
        String cacheLink = MmkvPreferences.Companion.getDefault().getString(PrefKeys.AdKeysHolder.INSTANCE.getDeepLinkKey(), "");
        if (cacheLink == null || cacheLink.length() == 0) {
            MmkvPreferences.Companion.getDefault().putString(PrefKeys.AdKeysHolder.INSTANCE.getDeepLinkKey(), link, false);
            ParamsInterceptor paramsInterceptor = ApiProvider.INSTANCE.getParamsInterceptor();
            // The interceptor may be absent; the link is still persisted and logged without it.
            if (paramsInterceptor != null) {
                paramsInterceptor.setFbReferrer(link);
            }
            SensorsTracker.INSTANCE.registerCommonProperties();
            AppLogger.info(TAG, "DeepLink:" + link);
        }
    }

    public final void handleIntent(Intent intent) {
        if (!SystemUtil.INSTANCE.isDeepLinkEnabled()) {
            return;
        }
        Uri data = intent != null ? intent.getData() : null;
        // A null intent or an intent without data passes null, which processDeepLink drops.
        this.processDeepLink(data == null ? null : data.toString());
    }

    public final void fetchDeferredDeepLink() {
        if (!SystemUtil.INSTANCE.isDeepLinkEnabled()) {
            return;
        }
        AppLinkData.fetchDeferredAppLinkData(AppContextHolder.INSTANCE.getAppContext(), (it) -> FacebookDeepLinkHandler.onAppLinkData(it));
    }
}
