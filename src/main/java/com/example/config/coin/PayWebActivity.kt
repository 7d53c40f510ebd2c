/*
 * Hosts a payment web page in a WebView. It reads the URL, SKU model, author id, pay type and
 * title from intent extras, wires chrome and page clients through SPWebHelper, then loads the URL.
 * Page scripts reach the activity through a JavaScript interface and RxBus tags, which forward
 * coin and VIP purchases to a GpBuyController, route link clicks and close the page. A navigation
 * to a recharge-result page with status 1 shows a success popup and starts a five-second timer
 * that finishes the activity unless the popup's button finishes it first. Windows opened by script
 * appear in one popup WebView that replaces the main one until it closes or Back is pressed.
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
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatTextView

import network.ApiLocator
import app.constants.PrefKeys

import com.example.coin.ui.add.GpBuyController
import com.example.config.AppLogger
import com.example.config.CommonConfig
import com.example.config.LinkClickUtils
import com.example.config.R
import com.example.config.StatusBarHelper
import com.example.config.SystemUtil
import com.example.config.singleClick
import com.example.config.base.BaseActivity
import com.example.config.databinding.ActivityPayWebBinding
import com.example.config.model.LinkClickBean
import com.example.config.model.SkuModel
import com.example.config.web.CustomJavaScriptInterface
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import com.talnero.easysdk.web.util.SPWebHelper
import com.talnero.easysdk.web.view.SPBaseChromeClient
import com.talnero.easysdk.web.view.SPBaseWebViewClient

import io.reactivex.disposables.Disposable

import com.zyyoona7.popup.EasyPopup

import me.jessyan.autosize.utils.AutoSizeUtils

/***
 * Web界面
 */
class PayWebActivity : BaseActivity() {
    /**
     * Page URL from the URL extra; it also supplies the fallback authorId and productId, and the
     * host compared during HTTP auth.
     */
    var url: String? = null
    var model: SkuModel? = null
    /**
     * Taken from the ID extra; when that is null or empty it is replaced by the URL's authorId
     * query parameter, or "" if the parameter is absent.
     */
    var authorId: String? = null
    /**
     * Only filled from the URL query when the ID extra is missing; the open report uses it when
     * the model has no id.
     */
    var productId: String? = null
    var payType: String? = null
    var disposable: Disposable? = null
    /**
     * Set once a recharge-result URL carries status 1.
     */
    var isSuccess: Boolean = false
    var mWebHelper: SPWebHelper? = null
    /**
     * Five-second finish timer from paySuccessFinishPage; cancelled on a repeat success, on the
     * popup's OK button and in onDestroy.
     */
    var finishTask: CountDownTimer? = null
    var title: String? = null
    val TAG = "PayPalWebActivity"
    private var webChromeClient: SPBaseChromeClient? = null
    private var binding: ActivityPayWebBinding?= null
    private var webViewClient: SPBaseWebViewClient? = null
    private var gpBuyController: GpBuyController? = null

    private var customJavaScriptInterface: CustomJavaScriptInterface? = null

    /**
     * At most one script-opened window; while it is non-null the main WebView is hidden.
     */
    private var popupWebView: WebView? = null

    /**
     * Detaches the popup from its parent before destroying it, and restores the main WebView only
     * if a popup existed; calling it with no popup just leaves the field null.
     */
    private fun releasePopupWebView() {
        popupWebView?.let {
            (it.parent as? ViewGroup)?.removeView(it)
            it.destroy()
            binding?.webView?.visibility = View.VISIBLE
        }
        popupWebView = null
    }

    /**
     * The argument is a goods id sent by the page.
     */
    @Subscribe(thread = EventThread.MAIN_THREAD, tags = [Tag("JS_GP_BUY_COINS")])
    fun buyCoins(arg: String) {
        gpBuyController?.purchaseCoinsByGoodsId(arg)
    }

    @Subscribe(thread = EventThread.MAIN_THREAD, tags = [Tag("JS_GP_BUY_VIP")])
    fun buyVip(arg: String) {
        gpBuyController?.subscribeByGoodsId(arg)
    }

    /**
     * Finishes only when the argument equals this activity's interface hash code as a string, so a
     * close event meant for another page is ignored; with hash code 12345, only "12345" closes
     * this one.
     */
    @Subscribe(thread = EventThread.MAIN_THREAD, tags = [Tag("JS_CLOSE_WEB_PAGE")])
    fun closePage(arg: String) {
        if (arg == customJavaScriptInterface?.hashCode()?.toString()) {
            finish()
        }
    }
    /**
     * The header keeps its default text unless the title is non-blank; the loading indicator stays
     * until progress passes 10 or the page finishes.
     */
    fun initView() {
        if (!title.isNullOrBlank()) {
            binding?.tvTitle?.text = title.toString()
        }
        binding?.loading?.setIndicator("BallScaleIndicator")
        binding?.loading?.show()
        binding?.ivBack?.singleClick { finish() }

        // toString on a null field sends the text "null"; the product id prefers the model's id
        // and falls back to productId from the URL.
        ApiLocator.reportPayPageOpen(
            payType.toString(), authorId.toString(),
            model?.id?.toString() ?: productId.toString(),
        )
    }

    @Subscribe(thread = EventThread.MAIN_THREAD, tags = [Tag("JS_LINK_CLICK")])
    fun linkClick(linkClickBean: LinkClickBean?) {
        if (linkClickBean != null) {
            LinkClickUtils.handleLink(
                linkClickBean.title, linkClickBean.uri
            )
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data:Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        mWebHelper?.onActivityResult(requestCode, resultCode, data)
    }

    override fun onBackPressedCompat() {
        // A true result from the helper consumes the back press; otherwise the default handling
        // runs.
        if (mWebHelper?.goBack() == true) {
            return
        }
        super.onBackPressedCompat()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityPayWebBinding.inflate(layoutInflater)
        setContentView(binding?.root)
        StatusBarHelper.setStatusBarColor(this, -1, 0)
        StatusBarHelper.setLightStatusBar(this)

        // The controller is attached here so that loadAuthor below has a host to work with.
        gpBuyController = GpBuyController().also { it.attach(this, "webView") }
        url = intent.extras?.getString(URL)
        // Yields null when the PARAMS extra is absent.
        model = intent.extras?.getSerializable(PARAMS) as SkuModel?
        authorId = intent.extras?.getString(ID)
        payType = intent.extras?.getString(PAY_TYPE)
        title = intent.extras?.getString(TITLE)
        if (authorId.isNullOrEmpty()) {
            val uri = Uri.parse(url)
            authorId = uri.getQueryParameter("authorId") ?: ""
            productId = uri.getQueryParameter("productId")
        }
        // After the fallback authorId is non-null, so loadAuthor runs even when it is "".
        authorId?.let { gpBuyController?.loadAuthor(it) }
        initView()


        binding?.webView?.webChromeClient = webChromeClient
        webViewClient?.let { binding?.webView?.webViewClient = it }
        binding?.webView?.settings?.let { setWebSetting(it) }

        // The helper must exist before the chrome client, whose constructor takes it.
        mWebHelper = SPWebHelper()
        webChromeClient = object : SPBaseChromeClient(mWebHelper) {

            // The new window gets the same clients and settings as the main page. Any earlier
            // popup is released first, so only one exists. It is added with height 0 and weight 1
            // so it fills the space left in the root.
            override fun onCreateWindow(
                view: WebView,
                isDialog: Boolean,
                isUserGesture: Boolean,
                resultMsg: Message): Boolean {
                val newWebView = WebView(view.context)
                webViewClient?.let { newWebView.webViewClient = it }
                webChromeClient?.let { newWebView.webChromeClient = it }

                setWebSetting(newWebView.settings)
                releasePopupWebView()
                popupWebView = newWebView
                // The popup takes the page's place below the header until it closes.
                binding?.webView?.visibility = View.GONE
                binding?.root?.addView(
                    newWebView,
                    LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f)
                )
                // Handing the new WebView back through the transport and sending the message
                // delivers it to the page that asked; returning true reports that the window was
                // created.
                val transport = resultMsg.obj as WebView.WebViewTransport
                transport.webView = newWebView
                resultMsg.sendToTarget()

                return true
            }

            override fun onCloseWindow(window: WebView?) {
                super.onCloseWindow(window)
                // Only the current popup is released; a close for any other window does nothing
                // here.
                if (window != null && window == popupWebView) {
                    releasePopupWebView()
                }
            }

            override fun onJsAlert(
                view: WebView?,
                url: String?,
                message: String?,
                result: JsResult?,
            ): Boolean {
                // Alerts are confirmed at once without showing anything, so the page's script
                // continues.
                AppLogger.info(TAG, "onJsAlert")
                result?.confirm()
                return true
            }

            override fun onJsPrompt(
                view: WebView?,
                url: String?,
                message: String?,
                defaultValue: String?,
                result: JsPromptResult?,
            ): Boolean {
                AppLogger.info(TAG, "onJsPrompt")
                return super.onJsPrompt(view, url, message, defaultValue, result)
            }

            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                // Any value above 10, for example 11, hides the loading and security views.
                if (newProgress > 10) {
                    binding?.loading?.visibility = View.GONE
                    binding?.loading?.hide()
                    binding?.security?.visibility = View.GONE
                }
            }
        }
        // The !! needs the binding, which onCreate inflates above.
        webViewClient = object : SPBaseWebViewClient(this, binding?.webView!!) {

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                AppLogger.info(TAG, "onPageFinished")
                // Images are blocked when a page starts and unblocked here, matching
                // blockNetworkImage = true in setWebSetting.
                view?.settings?.blockNetworkImage = false
                binding?.loading?.visibility = View.GONE
                binding?.loading?.hide()
                binding?.security?.visibility = View.GONE

                binding?.webView?.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon )
                AppLogger.info(TAG, "onPageStarted")
                view?.settings?.blockNetworkImage = true
            }

            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?,
            ) {
                super.onReceivedError(view, request, error)
                AppLogger.info(TAG, "onReceivedError WebResourceError")
            }

            override fun onReceivedError(
                view: WebView?,
                errorCode: Int,
                description: String?,
                failingUrl: String?,
            ) {
                super.onReceivedError(view, errorCode, description, failingUrl)
                AppLogger.info(TAG, "onReceivedError failingUrl")
            }

            override fun onReceivedHttpAuthRequest(
                view: WebView?,
                handler: HttpAuthHandler?,
                host: String?,
                realm: String?,
            ) {
                val isDebugMode = PrefKeys.isDebug()
                // Only the page's own host gets the fixed credentials.
                if (isDebugMode && handler != null && host != null &&
                    host == this@PayWebActivity.url?.let { Uri.parse(it).host }
                ) {
                    handler.proceed("<HTTP_AUTH_USER>",
                        "<HTTP_AUTH_PASSWORD>")
                }
                super.onReceivedHttpAuthRequest(view, handler, host, realm)
            }

            override fun onReceivedHttpError(
                view: WebView?,
                request: WebResourceRequest?,
                response: WebResourceResponse?,
            ) {
                super.onReceivedHttpError(view, request, response)
                AppLogger.info(TAG, "onReceivedHttpError WebResourceResponse")
            }

            override fun shouldInterceptRequest(
                view: WebView?,
                request: WebResourceRequest?,
            ): WebResourceResponse? {
                return super.shouldInterceptRequest(view, request)
            }

            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest?,
            ): Boolean {
                AppLogger.info(TAG, "request?.url ${request?.url}")
                // A URL containing recharge-result.html with status=1 starts the success flow:
                // finish timer, then popup.
                if ((request?.url?.toString())?.contains("recharge-result.html")!!) {
                    if (request?.url?.getQueryParameter("status") == "1") {
                        isSuccess = true
                        paySuccessFinishPage()
                        showBuySuccess("Congratulations for your purchase success!")
                    }
                }

                // URLs starting with "http" (which includes https) are loaded into the main
                // WebView, and super still decides the return value.
                request?.url?.let {
                    if ((it.toString()).startsWith("http")) {
                        binding?.webView?.loadUrl(it.toString())
                    }
                }

                return super.shouldOverrideUrlLoading(view, request)
            }

            override fun shouldInterceptRequest(view: WebView?, url: String?): WebResourceResponse? {
                return super.shouldInterceptRequest(view, url)
            }
        }

        // The clients are passed here, after both exist; the interface is registered as
        // "jsInterface" before the first load, so the page can call it.
        mWebHelper?.initWebView(application, this, binding?.webView!!, webChromeClient, webViewClient )
        customJavaScriptInterface = CustomJavaScriptInterface(binding?.webView!!)
        binding?.webView?.addJavascriptInterface(customJavaScriptInterface, "jsInterface")
        url?.let {
            AppLogger.info(TAG, "url:$it")
            binding?.webView?.loadUrl(it)
        }
    }

    override fun onDestroy() {
        // The popup is released before the main WebView is destroyed. The disposable is disposed
        // only if still live, and the timer is cancelled so its onFinish cannot call finish after
        // destruction.
        releasePopupWebView()
        binding?.webView?.destroy()
        super.onDestroy()
        if (disposable != null && disposable?.isDisposed == false) {
            disposable?.dispose()
        }
        finishTask?.cancel()
        gpBuyController?.detach()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Back closes the popup first, then steps back through the main WebView's history, and
        // only then falls through to the default.
        if (popupWebView != null && keyCode == KeyEvent.KEYCODE_BACK) {
            releasePopupWebView()
            return true
        }
        if (binding?.webView?.canGoBack() == true && keyCode == KeyEvent.KEYCODE_BACK) {
            binding?.webView?.goBack()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        mWebHelper?.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    fun paySuccessFinishPage() {
        // Special SKUs are reported to CommonConfig before the timer starts.
        if (model?.ifSpecial == true) {
            CommonConfig.getInstance().onSpecialSkuPurchased()
        }
        // Cancelling the old timer means a repeat success restarts the five-second countdown
        // instead of running two timers.
        if (finishTask != null) {
            finishTask!!.cancel()
        }
        // 5000 ms total with 1000 ms ticks; ticks do nothing and only onFinish acts.
        finishTask = object : CountDownTimer(5000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
            }
            override fun onFinish() {
                finish()
            }
        }
        finishTask!!.start()
    }

    @Subscribe(thread = EventThread.MAIN_THREAD, tags = [Tag("UPDATE_TASK")])
    fun updateCoins(arg: String) {
        // The argument is ignored; the page is told through the interface that coins changed.
        customJavaScriptInterface?.notifyCoinsUpdated()
    }

    /**
     * Applied to both the main and popup WebViews; multiple windows and automatic window opening
     * let script open the windows that onCreateWindow handles.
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
            applicationContext.cacheDir.absolutePath
        }
    }

    fun showBuySuccess(content: String) {
        // The popup is built on the UI thread because the success flow starts from a WebViewClient
        // callback.
        runOnUiThread {
            // Width is the screen width minus 40 dp; on a 1080 px screen at 3x density, 40 dp is
            // 120 px, giving 960 px.
            val build = EasyPopup.create()
                    .setContentView(this, R.layout.paypal_popu_success,
                            SystemUtil.getScreenWidth(applicationContext) - AutoSizeUtils.dp2px(applicationContext, 40f), ViewGroup.LayoutParams.WRAP_CONTENT)
            val popup = build.apply() as EasyPopup?
            val tvContent = popup?.findViewById(R.id.buy_number_et) as AppCompatTextView?
            tvContent?.text = content
            // OK cancels the pending timer, sets result code 2000 and finishes at once instead of
            // waiting out the countdown.
            popup?.findViewById<View>(R.id.ok)?.singleClick {
                popup?.dismiss()
                finishTask?.cancel()
                setResult(2000)
                finish()
            }
            // Not shown once the activity is finishing or destroyed, since showing it would need a
            // live window.
            if (!isFinishing && !isDestroyed && popup != null) {
                popup.showAtLocation(window?.decorView, Gravity.CENTER, 0, 0)
            }
        }
    }

    /**
     * Intent extra keys that onCreate reads.
     */
    companion object {
        const val ID = "ID"
        const val URL = "URL"
        const val PARAMS = "PARAMS"
        const val TITLE = "TITLE"
        const val PAY_TYPE = "PAY_TYPE"
    }
}
