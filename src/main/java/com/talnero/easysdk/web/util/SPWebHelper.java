/*
 * Connects one or more WebViews hosted by an Activity to shared native pieces: chrome and page
 * clients, a JavaScript object named "SPBridge" that passes strings to NativeBridgeHandler, an
 * extended user agent, and application-wide lifecycle callbacks that resume and destroy the views
 * along with their activity. Views are kept in a list used as a stack, and the last entry is
 * treated as current. A back press first walks the current page's history, then closes a stacked
 * page through window.close(). The host activity must forward onActivityResult and
 * onRequestPermissionsResult so that pending file-chooser callbacks and image saves can finish.
 * Long-pressing an image in an SPWebView opens a dialog that saves the image through
 * DownloadManager or, for non-URL strings, by decoding base64 on a background thread.
 */
package com.talnero.easysdk.web.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.talnero.easysdk.entry.SPEasySDK;
import com.talnero.easysdk.web.view.H5PerformanceListener;
import com.talnero.easysdk.web.view.SPBaseChromeClient;
import com.talnero.easysdk.web.view.SPBaseWebViewClient;
import com.talnero.easysdk.web.view.SPWebView;

import app.util.ActivityLauncher;
import app.util.WebViewUtil;

import bridge.NativeBridgeHandler;

import app.spconfig.SpConfigManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import stats.CounterTracker;
import stats.EventParams;

import app.log.Logger;

public class SPWebHelper implements Application.ActivityLifecycleCallbacks, H5PerformanceListener {
    /**
     * Request codes that onActivityResult and onRequestPermissionsResult compare against, so each
     * picks out only its own replies.
     */
    public static final int RESULT_FILE_CHOOSER = 241;
    public static final int RESULT_SAVE_IMAGE = 242;
    /**
     * View used for back navigation, image hit tests and lifecycle resume: the view most recently
     * passed to initWebView, or the top of the stack after another view is unregistered.
     */
    private WebView webView;
    private Activity activity;
    private Application application;
    private NativeBridgeHandler nativeBridge;
    /**
     * Parent captured at init time; it is the fallback for views that have no parent yet, such as
     * those built by createWebView.
     */
    private ViewGroup container;
    /**
     * Stack of managed views without duplicates (registerWebView checks contains); the last
     * element is the current page.
     */
    private List<WebView> webViews = new ArrayList<>();
    private SPBaseChromeClient chromeClient;
    private SPBaseWebViewClient webViewClient;
    private AlertDialog saveDialog;

    /**
     * Initialises at once; after the no-arg constructor, initWebView must be called before
     * anything else, because application and activity are still null.
     */
    public SPWebHelper(Application application, Activity activity, WebView webView) {
        initWebView(application, activity, webView);
    }

    public SPWebHelper() {
    }

    /**
     * Prefers the view's own parent and otherwise the remembered container; a null result makes
     * addWebView and removeWebView do nothing.
     */
    private ViewGroup getWebViewContainer(WebView webView) {
        ViewGroup currentContainer = container;
        if (webView != null && webView.getParent() != null
                && webView.getParent() instanceof ViewGroup) {
            currentContainer = (ViewGroup) webView.getParent();
        }
        return currentContainer;
    }

    /**
     * Falls back to the field only while the stack is empty.
     */
    private WebView getCurrentWebView() {
        if (webViews.size() > 0) {
            return webViews.get(webViews.size() - 1);
        }
        return webView;
    }

    // multi webviews are managed as a stack, the last one is the current
    private void registerWebView(WebView webView) {
        if (webView != null && !webViews.contains(webView)) {
            webViews.add(webView);
        }
    }

    /**
     * After removal the field points at the new top; if the stack becomes empty, the field still
     * refers to the removed view.
     */
    private void unregisterWebView(WebView webView) {
        if (webView != null && webViews.contains(webView)) {
            webViews.remove(webView);
            if (webViews.size() > 0) {
                //start setting current active webview - change reference of previous view
                this.webView = webViews.get(webViews.size() - 1);
            }
        }
    }

    /**
     * Appends at the last child index so the new view draws above earlier ones; the scan stops a
     * view that already sits in this container from being added twice, and the view joins the
     * stack only when a container was found.
     */
    public void addWebView(WebView webView) {
        ViewGroup currentContainer = getWebViewContainer(webView);
        if (currentContainer != null) {
            boolean isContained = false;
            for (int index = 0; index < currentContainer.getChildCount(); index++) {
                if (currentContainer.getChildAt(index) == webView) {
                    isContained = true;
                    break;
                }
            }

            if (!isContained) {
                currentContainer.addView(webView, currentContainer.getChildCount());
            }

            registerWebView(webView);
        }
    }

    /**
     * Unregistering first lets the field move to the next view down before this one leaves the
     * layout.
     */
    public void removeWebView(WebView webView) {
        ViewGroup currentContainer = getWebViewContainer(webView);
        if (currentContainer != null) {
            unregisterWebView(webView);
            currentContainer.removeView(webView);
        }
    }

    /**
     * The new view has no parent, so addWebView (reached through initWebView) places it in the
     * container remembered from an earlier init, and it becomes the current view with fresh
     * clients.
     */
    public WebView createWebView() {
        SPWebView webView = new SPWebView(getActivity());
        initWebView(application, activity, webView);
        return webView;
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * Returns false only when the current view has no history and it is the only stacked view,
     * which leaves the back press to the host; the counter event is sent on every call, including
     * that one.
     */
    public boolean goBack() {
        reportBackPress();

        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        } else if (webViews.size() > 1 && getCurrentWebView() != null) {
            getCurrentWebView()
                    .loadUrl("javascript:window.close()");
            return true;
        }
        return false;
    }

    private void reportBackPress() {
        if (activity != null) {

            EventParams params = new EventParams();
            // An empty url is reported when no view is set.
            Map<String, String> attr = params.put("url", webView != null ? webView.getUrl() : "")
                    .build();

            CounterTracker.getInstance()
                    .track(activity, "VE_Click", "/Counter/BackPress/0", attr);
        }
    }

    public void initWebView(Application application, Activity activity, WebView webView) {
        initWebView(application, activity, webView,
                new SPBaseChromeClient(this),
                new SPBaseWebViewClient(activity, webView));
    }

    /**
     * The bridge handler is created once and shared by all views; the container is updated only
     * when this view is already attached, and an existing click listener is kept.
     */
    public void initWebView(Application application, Activity activity, WebView webView,
            SPBaseChromeClient chromeClient, SPBaseWebViewClient webViewClient) {

        if (nativeBridge == null) {
            nativeBridge = new NativeBridgeHandler(this);
        }

        if (webView != null && webView.getParent() instanceof ViewGroup) {
            container = (ViewGroup) webView.getParent();
        }

        if (webView instanceof SPWebView) {
            SPWebView spWebView = (SPWebView) webView;
            if (spWebView.getWebClickListener() == null) {
                spWebView.setWebClickListener(new SPWebView.WebClickListener() {
                    @Override
                    public void onImageLongClick() {
                        showSaveImageDialog();
                    }
                });
            }

            // The JavaScript object is added only for SPWebView instances; other WebViews get
            // clients and the user agent but no bridge.
            webView.addJavascriptInterface(new JsBridge(), "SPBridge");
        }

        this.application = application;
        this.activity = activity;
        this.webView = webView;
        this.chromeClient = chromeClient;
        this.webViewClient = webViewClient;
        webView.setWebChromeClient(chromeClient);
        webView.setWebViewClient(webViewClient);

        // This is a static, process-wide switch, so it applies to every WebView in the app outside
        // production builds.
        if (!SPEasySDK.isProd()) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        String originUA = webView.getSettings()
                .getUserAgentString();
        // Each call appends to the view's current string, e.g. "X" becomes "X;
        // SPEasySdk;SPPreload" when the channel is enabled.
        String newUA = originUA + "; SPEasySdk";
        if (SpConfigManager.getInstance()
                .isChannelEnabled()) {
            newUA += ";SPPreload";
        }
        webView.getSettings()
                .setUserAgentString(newUA);

        ActivityLauncher.warmUp(activity);

        // Removing before adding keeps a single registration when initWebView runs for several
        // views, so each lifecycle event reaches this helper only once.
        application.unregisterActivityLifecycleCallbacks(this);
        application.registerActivityLifecycleCallbacks(this);

        addWebView(webView);
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        // Only the host activity counts; resumeTimers is process-wide and restarts timers for all
        // WebViews, while onResume applies to the current view alone.
        if (this.activity == activity && webView != null) {
            webView.resumeTimers();
            webView.onResume();
        }
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity,
            @NonNull Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        if (this.activity == activity) {
            // Every stacked view except the current one is destroyed here, and the current one
            // right after, so that view is destroyed once even though it is also in the list.
            for (WebView view : webViews) {
                if (view != webView) {
                    WebViewUtil.destroy(view);
                }
            }
            WebViewUtil.destroy(webView);

            // The dialog is bound to the dying activity's window, so it is dismissed along with
            // it.
            if (saveDialog != null && saveDialog.isShowing()) {
                saveDialog.dismiss();
                saveDialog = null;
            }

            // Unregistering stops callbacks for later activities reaching a helper whose views are
            // gone.
            if (application != null) {
                application.unregisterActivityLifecycleCallbacks(this);
            }
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // The chrome client holds at most one of two pending callbacks, a single Uri or a Uri
        // array; each is cleared after delivery so the next chooser request can be stored.
        if (requestCode == RESULT_FILE_CHOOSER) {
            Logger.log("SPWebHelper",
                    "onActivityResult openFileChooser resultCode=" + resultCode);
            if (resultCode == Activity.RESULT_OK && intent != null && chromeClient != null) {
                if (chromeClient.mFileUploadMessage != null) {
                    chromeClient.mFileUploadMessage.onReceiveValue(intent.getData());
                    chromeClient.mFileUploadMessage = null;
                } else if (chromeClient.mFileUploadMessageForAndroid5 != null) {
                    Uri[] results = null;
                    try {
                        if (intent.getDataString() != null) {
                            Uri r = Uri.parse(intent.getDataString());
                        } else {
                            // Multiple selection arrives as clip data with no data string; e.g.
                            // three picked files give an array of three URIs.
                            if (intent.getClipData() != null) {
                                int numSelectedFiles = intent.getClipData()
                                        .getItemCount();
                                Uri r[] = new Uri[numSelectedFiles];
                                for (int i = 0; i < numSelectedFiles; i++) {
                                    r[i] = intent.getClipData()
                                            .getItemAt(i)
                                            .getUri();
                                }
                                results = r;
                            }
                        }
                    } catch (Exception ignored) {
                    }
                    // When no array was built, the platform parser derives the result from the
                    // result code and intent.
                    chromeClient.mFileUploadMessageForAndroid5.onReceiveValue(results != null ? results
                            : WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
                    chromeClient.mFileUploadMessageForAndroid5 = null;
                }
                return;
            } else {
                Logger.log("SPWebHelper",
                        "onActivityResult openFileChooser data invalid intent=" + intent
                                + " chromeClient=" + chromeClient);
            }
            // Cancelled or empty results answer the pending callback with null, so the page's file
            // request still gets a reply.
            if (chromeClient.mFileUploadMessage != null) {
                chromeClient.mFileUploadMessage.onReceiveValue(null);
                chromeClient.mFileUploadMessage = null;
            } else if (chromeClient.mFileUploadMessageForAndroid5 != null) {
                chromeClient.mFileUploadMessageForAndroid5.onReceiveValue(null);
                chromeClient.mFileUploadMessageForAndroid5 = null;
            }
        }
    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        if (requestCode == RESULT_SAVE_IMAGE) {
            // The loop runs to the shorter of the two arrays; the download starts only when write
            // storage was granted, and a denial does nothing.
            for (int i = 0, len =
                    permissions.length < grantResults.length ? permissions.length
                            : grantResults.length; i < len;
                    i++) {
                if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permissions[i]) &&
                        grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    downloadImage();
                    return;
                }
            }
        }
    }

    /**
     * E.g. "/img/b%20c.jpg?w=1" decodes to "/img/b c.jpg?w=1", loses the query and gives "b
     * c.jpg"; a URL ending in "/" gives "", and a failed decode keeps the raw text.
     */
    private String fileNameFromUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        try {
            url = URLDecoder.decode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if (url.contains("?")) {
            url = url.substring(0, url.indexOf("?"));
        }
        if (url.contains("&")) {
            url = url.substring(0, url.indexOf("&"));
        }
        return url.substring(url.lastIndexOf("/") + 1);
    }

    /**
     * Local time to the second, 14 digits; two saves within the same second produce the same name.
     */
    private String createTimestamp() {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        return format.format(new Date());
    }

    /**
     * Any header containing "png", in any case, e.g. "data:image/png;base64", picks PNG; an empty
     * or other header picks JPEG.
     */
    private Bitmap.CompressFormat compressFormatOf(String base64Meta) {
        if (!TextUtils.isEmpty(base64Meta) && base64Meta.trim()
                .toLowerCase()
                .contains("png")) {
            return Bitmap.CompressFormat.PNG;
        }
        return Bitmap.CompressFormat.JPEG;
    }

    private void saveBase64Image(final String encoded) {
        // Decoding and file writing happen off the calling thread, and errors are only printed, so
        // the user gets no feedback on failure.
        new Thread(new Runnable() {
            @Override
            public void run() {
                File picRoot = Environment
                        .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

                FileOutputStream out = null;
                try {
                    String head = "";
                    String body = encoded;
                    // The header is the text before the first comma and the body the text after
                    // it; with no comma the whole string is the body and the header stays empty,
                    // which means JPEG.
                    String[] splits = encoded.split(",");
                    if (splits.length > 1) {
                        body = splits[1];
                        head = splits[0];
                    }

                    Bitmap.CompressFormat format = compressFormatOf(head);
                    String fileName =
                            "SP_" + createTimestamp() + (
                                    format == Bitmap.CompressFormat.PNG ? ".png" : ".jpg");
                    byte[] bytes = Base64.decode(body, Base64.DEFAULT);
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts);
                    // Bytes that do not decode to an image leave no file behind.
                    if (bitmap == null) {
                        return;
                    }
                    File file = new File(picRoot, fileName);
                    out = new FileOutputStream(file);
                    bitmap.compress(format, 100, out);
                    out.flush();
                    bitmap.recycle();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (out != null) {
                        // release the file handle
                        try {
                            out.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }).start();
    }

    private boolean downloadImage() {
        try {
            // The hit test describes the last touched element of the current view, so this only
            // works while that touch was on an image or an image link.
            WebView.HitTestResult hitTestResult = webView.getHitTestResult();
            if (hitTestResult.getType() == WebView.HitTestResult.IMAGE_TYPE ||
                    hitTestResult.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {

                String imgUrl = hitTestResult.getExtra();

                // A valid URL is downloaded by the system into the public Pictures folder; any
                // other string is treated as base64 image data.
                if (URLUtil.isValidUrl(imgUrl)) {
                    DownloadManager.Request request = new DownloadManager.Request(Uri.parse(imgUrl));

                    String fileName = fileNameFromUrl(imgUrl);
                    // E.g. a name of "photo" becomes "SP_photo.png", and an empty name becomes
                    // "SP_" plus a timestamp and ".png".
                    if (TextUtils.isEmpty(fileName)) {
                        fileName = createTimestamp() + ".png";
                    } else if (!ActivityLauncher.isImageUrl(fileName)) {
                        fileName += ".png";
                    }
                    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_PICTURES,
                            "SP_" + fileName);
                    request.allowScanningByMediaScanner();
                    request.setNotificationVisibility(
                            DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                    DownloadManager manager =
                            (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
                    manager.enqueue(request);
                    return true;
                } else {
                    // The base64 save runs on its own thread, and this path still returns false.
                    saveBase64Image(imgUrl);
                }
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    /**
     * Returns true only when a download was enqueued; without permission it asks for it under
     * RESULT_SAVE_IMAGE, and onRequestPermissionsResult resumes the save.
     */
    public boolean saveImage() {
        if (webView != null && activity != null) {
            int hasWriteStoragePermission = ContextCompat.checkSelfPermission(activity,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (hasWriteStoragePermission == PackageManager.PERMISSION_GRANTED) {
                return downloadImage();
            } else {
                try {
                    ActivityCompat.requestPermissions(activity, new String[] {
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                    }, RESULT_SAVE_IMAGE);
                } catch (ActivityNotFoundException ignored) {
                }
            }
        }
        return false;
    }

    private void showSaveImageDialog() {
        if (activity == null) {
            return;
        }

        // Only one dialog is visible at a time; the field always holds the newest one so
        // onActivityDestroyed can dismiss it.
        if (saveDialog != null && saveDialog.isShowing()) {
            saveDialog.dismiss();
        }

        saveDialog = new AlertDialog.Builder(activity)
                .setMessage("Save Current Image")
                .setPositiveButton("Save", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        saveImage();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        saveDialog.dismiss();
                    }
                })
                .create();
        saveDialog.show();
    }

    /**
     * Performance data from pages is passed to the page client when one is set.
     */
    @Override
    public void onH5Performance(String data) {
        if (webViewClient != null) {
            webViewClient.onH5Performance(data);
        }
    }

    /**
     * Methods marked with JavascriptInterface are called on a WebView background thread rather
     * than the main thread.
     */
    private class JsBridge {
        @JavascriptInterface
        public String invokeNative(String s)  {
            // An empty string is returned when no handler exists or it throws, so the page never
            // sees a Java exception.
            try {
                if (nativeBridge != null) {
                    return nativeBridge.handle(s);
                }
            } catch (Throwable ignored) {
            }
            return "";
        }
    }
}
