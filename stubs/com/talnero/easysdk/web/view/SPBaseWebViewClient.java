// Stand-in for the SP easy SDK's SPBaseWebViewClient (an outside SDK that no registry serves): a
// plain WebViewClient for the given activity and web view.
package com.talnero.easysdk.web.view;

import android.app.Activity;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class SPBaseWebViewClient extends WebViewClient {
    protected final Activity activity;
    protected final WebView webView;

    public SPBaseWebViewClient(Activity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    public void onH5Performance(String data) {
        Log.d("SPBaseWebViewClient", "H5 performance: " + data);
    }
}
