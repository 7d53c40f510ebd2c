// Stand-in for the SP easy SDK's SPBaseChromeClient (an outside SDK that no registry serves): a
// WebChromeClient holding the file-chooser callbacks that the web helper answers.
package com.talnero.easysdk.web.view;

import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

public class SPBaseChromeClient extends WebChromeClient {
    public ValueCallback<Uri> mFileUploadMessage;
    public ValueCallback<Uri[]> mFileUploadMessageForAndroid5;
    protected final H5PerformanceListener performanceListener;

    public SPBaseChromeClient(H5PerformanceListener performanceListener) {
        this.performanceListener = performanceListener;
    }
}
