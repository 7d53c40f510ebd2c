package app.util;

import android.view.ViewGroup;
import android.webkit.WebView;

import app.connectivity.NetworkStatus;
import app.context.AppContextHolder;

/** WebView helpers of the config SDK. */
public final class WebViewUtil {
    private WebViewUtil() {
    }

    /** Whether any network is up; true while the SDK has no context to ask with. */
    public static boolean isNetworkAvailable() {
        if (AppContextHolder.getAppContext() == null) {
            return true;
        }
        return NetworkStatus.check(AppContextHolder.getAppContext()).second;
    }

    /** Detaches the view, stops it and frees it; a null view is ignored. */
    public static void destroy(WebView webView) {
        if (webView == null) {
            return;
        }
        if (webView.getParent() instanceof ViewGroup) {
            ((ViewGroup) webView.getParent()).removeView(webView);
        }
        webView.stopLoading();
        webView.loadUrl("about:blank");
        webView.clearHistory();
        webView.removeAllViews();
        webView.destroy();
    }
}
