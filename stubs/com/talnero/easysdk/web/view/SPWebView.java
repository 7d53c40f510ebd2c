// Stand-in for the SP easy SDK's SPWebView (an outside SDK that no registry serves): a WebView
// that tells its listener when an image is long-pressed.
package com.talnero.easysdk.web.view;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;

public class SPWebView extends WebView {
    public interface WebClickListener {
        void onImageLongClick();
    }

    private WebClickListener webClickListener;

    public SPWebView(Context context) {
        super(context);
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                HitTestResult result = getHitTestResult();
                if (webClickListener != null && result != null && result.getType() == HitTestResult.IMAGE_TYPE) {
                    webClickListener.onImageLongClick();
                    return true;
                }
                return false;
            }
        });
    }

    public WebClickListener getWebClickListener() {
        return webClickListener;
    }

    public void setWebClickListener(WebClickListener listener) {
        webClickListener = listener;
    }
}
