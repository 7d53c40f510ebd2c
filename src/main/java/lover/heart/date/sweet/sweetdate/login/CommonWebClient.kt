package lover.heart.date.sweet.sweetdate.login

import android.graphics.Bitmap
import android.webkit.HttpAuthHandler
import android.webkit.URLUtil
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import com.example.config.DebugLogger
import java.net.URL

/**
 * Logs WebView events, records a canonical host for the page being started and keeps http and
 * https navigation inside the same WebView.
 */
class CommonWebClient : WebViewClient() {
    private val facebookHost: String = "m.facebook.com"
    private val instagramHost: String = "www.instagram.com"
    private val vimeoHost: String = "vimeo.com"
    private val xvideosHost: String = "www.xvideos.com"
    private val xnxxHost: String = "www.xnxx.com"
    private val vuclipHost: String = "m.vuclip.com"
    private val mthaiHost: String = "video.mthai.com"
    private val liveleakHost: String = "www.liveleak.com"
    private val tiktokHost: String = "m.tiktok.com"
    /**
     * An empty value means the last started page matched none of the known hosts.
     */
    private var currentHost: String = ""
    companion object{
        private const val TAG = "CommonWebClient"

        private val videoHosts = ArrayList(
            listOf(
                "www.xnxx.com", "vimeo.com", "www.xvideos.com", "m.tiktok.com", "m.vuclip.com",
            )
        )
    }
    private var pendingUrl: String = ""
    override fun onLoadResource(view: WebView, url: String) {
        super.onLoadResource(view, url)
    }

    private var webView: WebView? = null
    override fun onPageCommitVisible(view: WebView?, url: String?) {
        webView = view
        DebugLogger.debug(TAG, "onPageCommitVisible:" + url)
        if (url?.contains(".instagram.com/accounts/signup/") == true) {
            // Nothing here sets this back to false, so once the signup page has been shown it
            // stays true for the life of this client.
            signupPageSeen = true
        }
        super.onPageCommitVisible(view, url)
    }

    private var signupPageSeen: Boolean = false
    override fun onPageFinished(view: WebView?, url: String?) {
        webView = view
        DebugLogger.debug(TAG, "onPageFinished11: $currentHost")
        super.onPageFinished(view, url)
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        if (url != "about:blank" || URLUtil.isValidUrl(url)) {
            // java.net.URL throws MalformedURLException for a null URL or an unsupported scheme
            // such as about:. The error is logged and currentHost keeps its previous value.
            try {
                val url2 = URL(url)
                url2.host.also { host ->
                    currentHost = if (host.contains("facebook")) {
                        facebookHost
                    } else if (host.contains(vimeoHost)) {
                        vimeoHost
                    } else if (host.contains("xvideos")) {
                        xvideosHost
                    } else if (host.contains("xnxx")) {
                        xnxxHost
                    } else if (host.contains("vuclip")) {
                        vuclipHost
                    } else if (host.contains("mthai")) {
                        mthaiHost
                    } else if (host.contains("liveleak")) {
                        liveleakHost
                    } else if (host.contains("tiktok")) {
                        tiktokHost
                    } else if (host.contains("instagram")) {
                        instagramHost
                    } else {
                        ""
                    }
                }
                currentHost.length
            } catch (e: Exception) {
                DebugLogger.errorWithThrowable("error", "", e)
            }
        }

        super.onPageStarted(view, url, favicon)
    }

    override fun onReceivedError(
        view: WebView,
        request: WebResourceRequest,
        error: WebResourceError
    ) {
        DebugLogger.debug(TAG, "onReceivedError: " + error.description)
        super.onReceivedError(view, request, error)
    }

    override fun onReceivedHttpAuthRequest(
        view: WebView,
        handler: HttpAuthHandler,
        host: String,
        realm: String
    ) {
        DebugLogger.debug(TAG, "onReceivedHttpAuthRequest: ")
        super.onReceivedHttpAuthRequest(view, handler, host, realm)
    }

    /**
     * Notify the host application that an HTTP error has been received from the server while
     * loading a resource.
     * HTTP errors have status codes >= 400. This callback will be called for any resource
     * (iframe, image, etc.), not just for the main page. Thus, it is recommended to perform
     * minimum required work in this callback. Note that the content of the server response should
     * be ignored as it is internal and may change between releases.
     *
     * @param view the WebView that received the error callback
     * @param request the originating request
     * @param errorResponse information about the error encountered
     */
    override fun onReceivedHttpError(
        view: WebView,
        request: WebResourceRequest,
        errorResponse: WebResourceResponse
    ) {
        DebugLogger.debug(TAG, "onReceivedHttpError: " + errorResponse.data)
        DebugLogger.debug(TAG, "onReceivedHttpError: " + request.requestHeaders)
        super.onReceivedHttpError(view, request, errorResponse)
    }

    override fun onReceivedLoginRequest(
        view: WebView,
        realm: String,
        account: String?,
        args: String
    ) {
        DebugLogger.debug(TAG, "onReceivedLoginRequest: ")
        super.onReceivedLoginRequest(view, realm, account, args)
    }

    override fun shouldInterceptRequest(
        view: WebView?,
        request: WebResourceRequest?
    ): WebResourceResponse? {
        DebugLogger.debug(TAG, "shouldInterceptRequesturl: " + request?.url)
        request?.url
        return super.shouldInterceptRequest(view, request)
    }

    /**
     * Give the host application a chance to take control when a URL is about to be loaded in the
     * current WebView. If WebViewClient is not provided, by default WebView will ask Activity
     * Manager to choose the proper handler for the url. If WebViewClient is provided, return true
     * means the host application handles the url, while return false means the current WebView
     * handles the url.
     * This method is not called for requests using the POST "method". Note that in some situations
     * the url can be loaded even if this method returns true. See
     * [.shouldOverrideUrlLoading] for details.
     * It is important to note that this method is not called for:
     *
     *  * Reloads initiated by [android.webkit.WebView.reload]. See
     * [.shouldOverrideKeyEvent] for a way to intercept those.
     * * Redirects received via HTTP status code 3xx.
     *
     * @param view The WebView that is initiating the callback.
     * @param request Object containing the details of the request.
     * @return True if the host application wants to leave the current WebView and handle the url
     * itself, otherwise return false.
     */

    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        // Non-http(s) schemes such as intent: or mailto: return true without loading anything, so
        // the link does nothing. http(s) links are loaded again in this view, and true stops the
        // WebView's own handling of that request.
        if (!request.url.toString().startsWith("http:")
            && !request.url.toString().startsWith("https:")
        ) {
            return true
        }
        view.loadUrl(request.url.toString())
        return true
    }

    /**
     * WebView calls this String overload only on platform versions that lack the request-based
     * one. http(s) URLs fall through to the default handling and load in the view. Any other
     * scheme returns true and is dropped.
     */
    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        DebugLogger.debug(TAG, url.toString())
        if (url!!.startsWith("http:") || url.startsWith("https:")) {
            return super.shouldOverrideUrlLoading(
                view,
                url
            )
        }

        return true
    }
}
