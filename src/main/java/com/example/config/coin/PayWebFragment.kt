/*
 * Shows a payment web page in a WebView inside a fragment and reacts to what the page does.
 * onViewCreated attaches a GpBuyController, reads the arguments, sets up the header and reports
 * the page show, then builds the web clients and loads the url. That order matters, because
 * initView and initWebView read the fields that readArguments fills. Reaching a result page with
 * status=1 shows a success popup and starts a five-second auto close, while RxBus subscribers
 * route purchase, close, link and coin-update events. closeAction is the exit hook shared by the
 * back button, popup, timer and close event.
 */
package com.example.config.coin

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Message
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.HttpAuthHandler
import android.webkit.JsPromptResult
import android.webkit.JsResult
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView

import androidx.appcompat.widget.AppCompatTextView

import app.network.ApiProvider

import com.example.coin.ui.add.GpBuyController
import com.example.config.AppContextHolder
import com.example.config.CommonConfig
import com.example.config.DebugLogger
import com.example.config.LinkClickUtils
import com.example.config.R
import com.example.config.SystemUtil
import com.example.config.base.fragment.BaseJavisFragment
import com.example.config.databinding.ActivityPayWebBinding
import com.example.config.singleClick
import com.example.config.model.LinkClickBean
import com.example.config.model.SkuModel
import com.example.config.web.CustomJavaScriptInterface
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import com.talnero.easysdk.web.util.SPWebHelper
import com.talnero.easysdk.web.view.SPBaseChromeClient
import com.talnero.easysdk.web.view.SPBaseWebViewClient

import app.constants.PrefKeys

import io.reactivex.disposables.Disposable

import com.zyyoona7.popup.EasyPopup

import me.jessyan.autosize.utils.AutoSizeUtils

/**
 * Fields are filled from arguments in readArguments; binding is null outside the view lifecycle,
 * so every view access goes through a safe call.
 */
class PayWebFragment : BaseJavisFragment() {
    /**
     * Page to load; also the source of the query-string fallback ids and the host that HTTP auth
     * is matched against.
     */
    private var url: String? = null
    private var model: SkuModel? = null
    private var payType: String? = null
    private var authorId: String? = null
    /**
     * Set only when the ID argument is null or empty, from the url's productId query parameter.
     */
    private var productId: String? = null
    private var title: String? = null
    private var gpBuyController: GpBuyController? = null
    /**
     * Assigned by the host; while it is null, every close path here does nothing.
     */
    var closeAction: (() -> Unit)? = null
    /**
     * Besides bridging to page scripts, its hashCode string is the identity that closePage
     * compares incoming events against.
     */
    private var customJavaScriptInterface: CustomJavaScriptInterface? = null
    private var mWebHelper: SPWebHelper? = null
    private var webChromeClient: SPBaseChromeClient? = null
    private var webViewClient: SPBaseWebViewClient? = null
    private val tagName = "PayPalWebFragment"


    /**
     * Builds both clients first, then installs them, applies settings, hands everything to
     * SPWebHelper, registers the bridge and only then loads the url; does nothing when binding is
     * null.
     */
    private fun initWebView() {
        binding?.webView?.let { webView ->
            mWebHelper = SPWebHelper()
            // onCreateWindow reads webViewClient when it is called, so it sees the client assigned
            // further down even though that happens after this object is built.
            webChromeClient = object : SPBaseChromeClient(mWebHelper) {
                override fun onCreateWindow(
                    view: WebView,
                    isDialog: Boolean,
                    isUserGesture: Boolean,
                    resultMsg: Message
                ): Boolean {
                    // A page opening a new window gets a fresh WebView with the same clients and
                    // settings, returned through the WebViewTransport in resultMsg; returning true
                    // reports that a window was supplied.
                    val newWebView = WebView(view.context)
                    webViewClient?.let {
                        newWebView.webViewClient = it
                    }
                    webChromeClient?.let {
                        newWebView.webChromeClient = it
                    }
                    setWebSetting(newWebView.settings)
                    val transport = resultMsg.obj as WebView.WebViewTransport
                    transport.webView = newWebView
                    resultMsg.sendToTarget()
                    return true
                }

                override fun onJsPrompt(
                    view: WebView?,
                    url: String?,
                    message: String?,
                    defaultValue: String?,
                    result: JsPromptResult?,
                ): Boolean {
                    DebugLogger.info(tagName, "onJsPrompt")
                    return super.onJsPrompt(view, url, message, defaultValue, result)
                }

                override fun onJsAlert(
                    view: WebView?,
                    url: String?,
                    message: String?,
                    result: JsResult?,
                ): Boolean {
                    // Alerts are confirmed at once without a dialog, so a script blocked on
                    // alert() resumes immediately.
                    DebugLogger.info(tagName, "onJsAlert")
                    result?.confirm()
                    return true
                }

                override fun onProgressChanged(view: WebView?, newProgress: Int) {
                    super.onProgressChanged(view, newProgress)

                    // The spinner and security overlay are hidden as soon as progress passes 10 of
                    // 100, before onPageFinished; progress 11 hides them, 10 does not.
                    if (newProgress > 10) {
                        binding?.loading?.visibility = View.GONE
                        binding?.loading?.hide()
                        binding?.security?.visibility = View.GONE
                    }
                }
            }

            webViewClient =
                object : SPBaseWebViewClient(requireActivity(), webView) {
                    override fun shouldOverrideUrlLoading(
                        view: WebView?,
                        request: WebResourceRequest?,
                    ): Boolean {
                        DebugLogger.info(tagName, "request?.url ${request?.url}")
                        // Any url containing the result page name with status=1 starts the close
                        // timer and shows the popup; other status values only fall through to
                        // normal navigation.
                        if (request?.url?.toString()
                                ?.contains("recharge-result.html") == true
                        ) {
                            if (request.url?.getQueryParameter("status") == "1") {
                                paySuccessFinishPage()
                                showBuySuccess("Congratulations for your purchase success!")
                            }
                        }
                        // Every url starting with "http" (https included) is loaded into the
                        // fragment's own web view, even when the request came from a popup window
                        // view.
                        request?.url?.let { uri ->
                            uri.toString().let {
                                if (it.startsWith("http")) {
                                    binding?.webView?.loadUrl(uri.toString())
                                }
                            }
                        }

                        return super.shouldOverrideUrlLoading(view, request)
                    }

                    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                        super.onPageStarted(view, url, favicon)
                        DebugLogger.info(tagName, "onPageStarted")
                        // Network images stay blocked while a page loads and are unblocked in
                        // onPageFinished, matching the blocked start set by setWebSetting.
                        view?.settings?.blockNetworkImage = true
                    }

                    override fun onPageFinished(view: WebView?, url: String?) {
                        super.onPageFinished(view, url)
                        DebugLogger.info(tagName, "onPageFinished")
                        view?.settings?.blockNetworkImage = false
                        binding?.loading?.visibility = View.GONE
                        binding?.loading?.hide()
                        binding?.security?.visibility = View.GONE
                        // The hardware layer is set only after the first finished page, not at
                        // creation.
                        binding?.webView?.setLayerType(View.LAYER_TYPE_HARDWARE, null)
                    }

                    override fun onReceivedError(
                        view: WebView?,
                        request: WebResourceRequest?,
                        error: WebResourceError?,
                    ) {
                        super.onReceivedError(view, request, error)
                        DebugLogger.info(tagName, "onReceivedError WebResourceError")
                    }

                    override fun onReceivedError(
                        view: WebView?,
                        errorCode: Int,
                        description: String?,
                        failingUrl: String?,
                    ) {
                        super.onReceivedError(view, errorCode, description, failingUrl)
                        DebugLogger.info(tagName, "onReceivedError failingUrl")
                    }

                    override fun shouldInterceptRequest(
                        view: WebView?,
                        url: String?,
                    ): WebResourceResponse? {
                        return super.shouldInterceptRequest(view, url)
                    }

                    override fun shouldInterceptRequest(
                        view: WebView?,
                        request: WebResourceRequest?,
                    ): WebResourceResponse? {
                        return super.shouldInterceptRequest(view, request)
                    }

                    override fun onReceivedHttpError(
                        view: WebView?,
                        request: WebResourceRequest?,
                        errorResponse: WebResourceResponse?,
                    ) {
                        super.onReceivedHttpError(view, request, errorResponse)
                        DebugLogger.info(tagName, "onReceivedHttpError WebResourceResponse")

                    }

                    override fun onReceivedHttpAuthRequest(
                        view: WebView?,
                        handler: HttpAuthHandler?,
                        host: String?,
                        realm: String?,
                    ) {
                        // Answers HTTP auth challenges from the page's own host with fixed credentials when enabled
                        if (PrefKeys.SettingsStore.shouldUseHttpAuth() && host != null &&
                            host == this@PayWebFragment.url?.let { Uri.parse(it).host }
                        ) {
                            // Credentials are supplied only when the setting is on and the
                            // challenging host equals the host of the fragment's url; super is
                            // called afterwards in every case.
                            handler?.proceed("HTTP_AUTH_USER", "HTTP_AUTH_PASSWORD")
                        }
                        super.onReceivedHttpAuthRequest(view, handler, host, realm)
                    }
                }

            webChromeClient?.let { webView.webChromeClient = it }
            webViewClient?.let { webView.webViewClient = it }
            setWebSetting(webView.settings)
            // SPWebHelper initialisation is skipped entirely when the fragment has no activity.
            activity?.application?.let {
                mWebHelper?.initWebView(
                    it, requireActivity(), webView, webChromeClient, webViewClient
                )
            }
            customJavaScriptInterface = CustomJavaScriptInterface(webView)
            // Exposed to page scripts as "jsInterface"; the !! relies on the assignment just
            // above.
            webView.addJavascriptInterface(customJavaScriptInterface!!, "jsInterface")
            // With no URL argument the view stays empty and the spinner keeps showing.
            if (url != null) {
                DebugLogger.info(tagName, "url:$url")
                webView.loadUrl(url!!)
            }


        }
    }

    /**
     * Shared by the main view and popup windows so both get scripts, DOM storage and multi-window
     * support; images start blocked and are released per page in onPageFinished.
     */
    fun setWebSetting(webSettings: WebSettings) {
        with(webSettings) {
            javaScriptCanOpenWindowsAutomatically = true
            javaScriptEnabled = true
            setSupportMultipleWindows(true)
            setSupportZoom(false)
            builtInZoomControls = false
            useWideViewPort = false
            loadWithOverviewMode = true
            domStorageEnabled = true
            loadsImagesAutomatically = true
            blockNetworkImage = true
            mediaPlaybackRequiresUserGesture = false
        }
    }


    /**
     * Needs gpBuyController to exist already, which onViewCreated ensures. If the ID argument is
     * empty, both ids come from the url query: "…?authorId=7&productId=3" gives authorId "7" and
     * productId "3", and a missing authorId becomes "" rather than null, so loadAuthor still runs.
     */
    private fun readArguments() {
        url = arguments?.getString(URL)
        model = arguments?.getSerializable(PARAMS) as? SkuModel
        authorId = arguments?.getString(ID)
        payType = arguments?.getString(PAY_TYPE)
        title = arguments?.getString(TITLE)
        if (authorId.isNullOrEmpty()) {
            val uri = Uri.parse(url)
            authorId = uri.getQueryParameter("authorId") ?: ""
            productId = uri.getQueryParameter("productId")
        }

        authorId?.let {
            gpBuyController?.loadAuthor(it)
        }
    }

    /**
     * The event string is passed on unchanged as the goods id for a coin purchase.
     */
    @Subscribe(tags = [Tag("JS_GP_BUY_COINS")], thread = EventThread.MAIN_THREAD)
    fun buyCoins(arg: String) {
        gpBuyController?.purchaseCoinsByGoodsId(arg)
    }

    @Subscribe(tags = [Tag("JS_GP_BUY_VIP")], thread = EventThread.MAIN_THREAD)
    fun buyVip(arg: String) {
        // Same pattern as buyCoins, but starts a subscription for the given goods id.
        gpBuyController?.subscribeByGoodsId(arg)
    }

    @Subscribe(tags = [Tag("JS_CLOSE_WEB_PAGE")], thread = EventThread.MAIN_THREAD)
    fun closePage(arg: String) {
        // Only close when the event comes from this page's JS interface
        if (arg == customJavaScriptInterface?.hashCode()?.toString()) {
            // Closing goes through the host's hook rather than finishing anything here.
            closeAction?.invoke()
        }
    }

    @Subscribe(tags = [Tag("UPDATE_TASK")], thread = EventThread.MAIN_THREAD)
    fun updateCoins(arg: String) {
        // The event payload is ignored; only the notification is forwarded to the page.
        customJavaScriptInterface?.notifyCoinsUpdated()
    }


    /**
     * Must run after readArguments. The title text is replaced only when non-blank, and the report
     * uses toString on nullable fields, so a missing value is sent as "null"; the product id
     * prefers the model's id over the url's productId.
     */
    fun initView() {
        if (!title.isNullOrBlank()) {
            binding?.tvTitle?.text = title
        }
        binding?.loading?.setIndicator("BallScaleIndicator")
        binding?.loading?.show()
        binding?.ivBack?.singleClick {
            closeAction?.invoke()
        }
        ApiProvider.reportPayWebShow(
            payType.toString(),
            authorId.toString(),
            (model?.id ?: productId).toString()
        )
    }

    companion object {
        const val URL = "URL"
        const val PARAMS = "PARAMS"
        const val ID = "ID"
        const val PAY_TYPE = "PAY_TYPE"
        const val TITLE = "TITLE"
        /**
         * All values go into the arguments bundle under the same keys readArguments reads, so they
         * survive fragment recreation.
         */
        fun create(
            url: String?,
            title: String?,
            model: SkuModel?,
            id: String?,
            payType: String?,
        ) = PayWebFragment().apply {
            arguments = Bundle().apply {
                putString(URL, url)
                putString(TITLE, title)
                putSerializable(PARAMS, model)
                putString(ID, id)
                putString(PAY_TYPE, payType)
            }
        }
    }

    @Subscribe(tags = [Tag("JS_LINK_CLICK")], thread = EventThread.MAIN_THREAD)
    fun linkClick(linkClickBean: LinkClickBean?) {
        linkClickBean?.let {
            // Null events are ignored; fromWeb marks the link as coming from the web page.
            LinkClickUtils.handleLink(it.title, it.uri, fromWeb = true)
        }
    }

    override fun onDestroyView() {
        // The web view is destroyed while binding is still set; after this every binding access is
        // a no-op.
        binding?.webView?.destroy()
        binding = null
        disposable?.let {
            if (!it.isDisposed) {
                it.dispose()
            }
        }
        // Cancelling the timer keeps a pending auto close from firing closeAction after the view
        // is gone.
        finishTask?.cancel()
        gpBuyController?.detach()
        super.onDestroyView()
    }

    internal var binding: ActivityPayWebBinding? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {

        binding = ActivityPayWebBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A new controller per view, attached before readArguments because that calls loadAuthor
        // on it.
        gpBuyController = GpBuyController()
        activity?.let {
            gpBuyController?.attach(it, "webView")
        }
        readArguments()
        initView()
        initWebView()
    }

    private var disposable: Disposable? = null
    fun showBuySuccess(content: String) {

        // Posted to the UI thread because it is reached from web client callbacks. Width is the
        // screen width minus 40dp, e.g. 1080px minus 120px on a 3x density screen gives 960px.
        activity?.runOnUiThread {
            activity?.let {
                val context = AppContextHolder.appContext
                EasyPopup.create().setContentView(
                    it,
                    R.layout.paypal_popu_success,
                    SystemUtil.getScreenWidth(context) - AutoSizeUtils.dp2px(context, 40f),
                    ViewGroup.LayoutParams.WRAP_CONTENT
                ).apply()?.apply {
                    findViewById<AppCompatTextView>(R.id.buy_number_et)?.text = content
                    findViewById<View>(R.id.ok)?.singleClick {
                        dismiss()
                        // The OK button cancels the pending auto close and closes at once, so
                        // closeAction is not invoked a second time by the timer.
                        finishTask?.cancel()
                        closeAction?.invoke()
                    }

                    // Showing on a finishing or destroyed activity is skipped; the timer still
                    // closes the page.
                    if (!it.isFinishing && !it.isDestroyed)
                        showAtLocation(it.window?.decorView, Gravity.CENTER, 0, 0)
                }
            }
        }

    }

    private var finishTask: CountDownTimer? = null
    fun paySuccessFinishPage() {
        // Special SKUs are reported to CommonConfig before the countdown starts.
        if (model?.ifSpecial == true) {
            CommonConfig.getInstance().onSpecialSkuPurchased()
        }

        // Any running timer is replaced, so repeated success urls restart one five-second
        // countdown instead of stacking several.
        finishTask?.cancel()
        // 5000 ms total with 1000 ms ticks; onTick does nothing, only onFinish acts.
        finishTask = object : CountDownTimer(1000 * 5, 1000) {
            override fun onTick(millisUntilFinished: Long) {
            }

            override fun onFinish() {
                closeAction?.invoke()
            }

        }
        finishTask?.start()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results are forwarded to SPWebHelper after the base class handles them.
        mWebHelper?.onActivityResult(requestCode, resultCode, data)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        mWebHelper?.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    fun onBackPressed(): Boolean {
        // Returns false when the helper was never created, leaving the back press to the caller.
        return mWebHelper?.goBack() ?: false
    }

    fun onKeyDown(keyCode: Int): Boolean {
        // Only the back key is consumed, and only when the web view has history; otherwise false
        // lets the host handle it.
        if (binding?.webView?.canGoBack() == true) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                binding?.webView?.goBack()
                return true
            }
        }
        return false
    }

}
