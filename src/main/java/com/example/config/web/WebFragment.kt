/*
 * Hosts a single web page whose URL, title and display options come from fragment arguments, and
 * bridges it to the native app. onCreate reads the arguments and attaches the purchase controller,
 * onCreateView inflates the binding, and onActivityCreated then runs initView. initView picks a
 * loading overlay, installs the chrome and page clients, applies shared settings, exposes the
 * JavaScript bridge and loads the URL. Methods marked @Subscribe take RxBus events (network
 * changes, link clicks, buy requests, pool and coin updates) and pass them to the bridge or to
 * billing. The bridge and binding are cleared in onDestroyView, so later events reach nothing.
 */
package com.example.config.web

import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Message
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.HttpAuthHandler
import android.webkit.JsPromptResult
import android.webkit.JsResult
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import com.example.coin.ui.add.GpBuyController
import com.example.config.AppLogger
import com.example.config.BillingRepository
import com.example.config.CommonConfig
import com.example.config.LinkClickUtils
import com.example.config.R
import com.example.config.ViewUtils
import com.example.config.base.fragment.BaseJavisFragment
import com.example.config.databinding.FragmentWebBinding
import com.example.config.model.ConsumeLogModel
import com.example.config.model.LinkClickBean
import com.example.config.singleClick
import com.example.config.view.BuyEasyPopupNew
import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread

import app.constants.PrefKeys

import org.jetbrains.anko.backgroundColor

class WebFragment : BaseJavisFragment() {


    /**
     * Non-null only between onCreateView and onDestroyView. Every access uses ?., so client
     * callbacks or bus events that arrive after the view is gone do nothing.
     */
    private var _binding: FragmentWebBinding? = null
    private val binding get() = _binding

    companion object {
        const val URL: String = "URL"
        const val TITLE: String = "TITLE"
        const val BG_TRANSPARENT: String = "BG_TRANSPARENT"//是否透明
        const val NEED_CLEAR_CACHE: String = "NEED_CLEAR_CACHE"//是否清除cache
        const val NEED_CALL_SCREEN: String = "NEED_CALL_SCREEN"//网络变化，引擎开启/关闭 js回调
        const val CONSUME_MODEL: String = "CONSUME_MODEL"//消费Model
        const val HIDE_SECURITY = "HIDE_SECURITY"//安全
        const val CHANGE_SECURITY = "CHANGE_SECURITY"//安全
        const val PARAMS_PAGE_URL = "PARAMS_PAGE_URL"//页面路径
        /**
         * Packs every option into the arguments Bundle under the keys above, and onCreate reads
         * them back. Omitted flags stay false and pageUrl stays empty, so a bare create(url,
         * title) shows the security overlay with an opaque background.
         */
        fun create(url: String, title: String, isBgTransparent: Boolean = false, needClearCache: Boolean = false, needCallScreen: Boolean = false, consumeLog: ConsumeLogModel? = null, hideSecurity: Boolean = false, changeSecurity: Boolean = false, pageUrl: String = ""): WebFragment {
            val fragment = WebFragment()
            val args = Bundle()
            args.putString(URL, url)
            args.putString(TITLE, title)
            args.putBoolean(BG_TRANSPARENT, isBgTransparent)
            args.putBoolean(NEED_CLEAR_CACHE, needClearCache)
            args.putBoolean(NEED_CALL_SCREEN, needCallScreen)
            args.putSerializable(CONSUME_MODEL, consumeLog)
            args.putBoolean(HIDE_SECURITY, hideSecurity)
            args.putBoolean(CHANGE_SECURITY, changeSecurity)
            args.putString(PARAMS_PAGE_URL, pageUrl)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * 链接地址
     */
    private var url: String? = null
    /**
     * 标题
     */
    private var titleName: String? = null

    // 是否背景透明
    private var isBgTransparent: Boolean = false

    /**
     * 自定义webCromeClient
     */
    private var webChromeClient: WebChromeClient? = null

    /**
     * 自定义webViewClient
     */
    private var webViewClient: WebViewClient? = null

    // 是否清除cache
    private var needClearCache: Boolean = false

    /**
     * Gates the screen on/off and network notifications to the page, and the "WEB_NOT_NET" post on
     * connection errors.
     */
    private var needCallScreen: Boolean = false

    // 消费 日志item
    private var consumeLogModel: ConsumeLogModel? = null
    /**
     * Together with changeSecurity this selects the overlay in initView. changeSecurity wins when
     * both are true.
     */
    private var hideSecurity: Boolean = false
    private var changeSecurity: Boolean = false
    /**
     * Used as the buy reason in showBuyPop. When it is empty the text "Buy Coins Now" is used
     * instead.
     */
    private var pageUrl = ""
    /**
     * Created in initView and nulled in onDestroyView. Every notify call goes through ?., so calls
     * made outside that span are skipped.
     */
    private var customJavaScriptInterface: CustomJavaScriptInterface? = null
    /**
     * showBuyPop checks this to avoid opening a second popup while one is showing.
     */
    var buyVipAndCoinPopup: BuyEasyPopupNew? = null
    /**
     * Created in onCreate and detached in onDestroy, so it outlives the view and the web page.
     */
    private var gpBuyController: GpBuyController? = null

    /**
     * By this point onCreate has filled the option fields and onCreateView has set the binding,
     * and initView relies on both.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initView()
    }

    private fun initView() {
        // Three overlay modes: an animated game loader, no overlay at all, or the security panel
        // with a ball-scale spinner. The progress and page-finished callbacks hide whichever one
        // is shown.
        if (changeSecurity) {
            binding?.security?.visibility = View.GONE
            binding?.gameLoading?.visibility = View.VISIBLE
            binding?.gameLoading?.playAnimation()
        } else {
            if (hideSecurity) {
                binding?.security?.visibility = View.GONE
                binding?.loading?.visibility = View.GONE
                binding?.loading?.hide()
            } else {
                binding?.security?.visibility = View.VISIBLE
                binding?.loading?.setIndicator("BallScaleIndicator")
                binding?.loading?.show()
            }
        }

        // Transparent mode hides the title bar and clears both the root and WebView backgrounds,
        // so content behind the fragment shows through.
        if (isBgTransparent) {
            binding?.barLayout?.visibility = View.GONE
            binding?.rootCl?.background = null
            binding?.webView?.let { it.backgroundColor = 0 }
            binding?.webView?.background?.alpha = 0
        }


        if (titleName != null) {
           binding?.tvTitle?.text = titleName
        }

        // Closes the whole activity rather than stepping back in the web history; onBackPressed
        // handles the history.
        binding?.ivBack?.singleClick {
            activity?.finish()
        }
        webChromeClient = object : WebChromeClient() {
            // Pages that open a new window get a fresh WebView with the same clients and settings.
            // That WebView is handed back through the transport message, and returning true
            // reports that a window was supplied. The client fields are read when this runs, so
            // the webViewClient assigned later in initView is already set.
            override fun onCreateWindow(view: WebView, isDialog: Boolean, isUserGesture: Boolean, resultMsg: Message): Boolean {

                val newWebView = WebView(view.context)
                if (webViewClient != null) {
                    newWebView.webViewClient = webViewClient as WebViewClient
                }
                if (webChromeClient != null) {
                    newWebView.webChromeClient = webChromeClient
                }
                val ws = newWebView.settings
                setWebSetting(ws)

                val transport = resultMsg.obj as WebView.WebViewTransport
                transport.webView = newWebView
                resultMsg.sendToTarget()

                return true
            }
            // Confirms every alert at once without showing a dialog. Returning true marks it
            // handled, so the page's alert() returns right away.
            override fun onJsAlert(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean {
                AppLogger.info("WebFragment","onJsAlert")
                if (result != null){
                    result.confirm()
                }
                return true
            }

            override fun onJsPrompt(view: WebView?, url: String?, message: String?, defaultValue: String?, result: JsPromptResult?): Boolean {
                AppLogger.info("WebFragment","onJsPrompt")
                return super.onJsPrompt(view, url, message, defaultValue, result)
            }

            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                AppLogger.info("WebFragment","onProgressChanged newProgress " + newProgress)
                // The overlay goes away early. For example, progress 5 keeps it up, while 11 hides
                // the spinner and the security panel and pauses the game animation.
                if (newProgress > 10) {
                    binding?.loading?.visibility = View.GONE
                    binding?.loading?.hide()

                    binding?.security?.visibility = View.GONE
                    binding?.gameLoading?.pauseAnimation()
                    binding?.gameLoading?.visibility = View.GONE
                }
            }
        }
        webViewClient = object : WebViewClient() {
            // Hides every overlay again in case progress never went past 10, then switches the
            // WebView to a hardware layer.
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                AppLogger.info("WebFragment","onPageFinished ")
                binding?.loading?.visibility = View.GONE
                binding?.loading?.hide()

                binding?.security?.visibility = View.GONE
                binding?.gameLoading?.pauseAnimation()
                binding?.gameLoading?.visibility = View.GONE
                binding?.webView?.setLayerType(View.LAYER_TYPE_HARDWARE, null)
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)

            }

            override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                super.onReceivedError(view, request, error)
                AppLogger.info("WebFragment","onReceivedError WebResourceError")
            }

            override fun onReceivedHttpAuthRequest(view: WebView?, handler: HttpAuthHandler?, host: String?, realm: String?) {
                // Only the page's own host gets the fixed credentials.
                if (PrefKeys.SettingsStore.shouldUseHttpAuth() && handler != null && host != null &&
                    host == this@WebFragment.url?.let { Uri.parse(it).host }
                ) {
                    handler.proceed("YOUR_HTTP_AUTH_USER", "YOUR_HTTP_AUTH_PASSWORD")
                }
                super.onReceivedHttpAuthRequest(view, handler, host, realm)
            }

            override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
                // Only connection, host-lookup and timeout failures count as loss of network, and
                // they are posted only when needCallScreen is set. All other codes are just
                // logged.
                if (errorCode == WebViewClient.ERROR_CONNECT || errorCode == WebViewClient.ERROR_HOST_LOOKUP || errorCode == WebViewClient.ERROR_TIMEOUT) {
                    if (needCallScreen) {
                        RxBus.get().post("WEB_NOT_NET", "")
                    }
                }
                super.onReceivedError(view, errorCode, description, failingUrl)
                AppLogger.info("WebFragment","onReceivedError failingUrl")

            }

            override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, response: WebResourceResponse?) {
                super.onReceivedHttpError(view, request, response)
                AppLogger.info("WebFragment","onReceivedHttpError WebResourceResponse")

            }

            override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest?): WebResourceResponse? {
                return super.shouldInterceptRequest(view, request)
            }

            override fun shouldInterceptRequest(view: WebView?, url: String?): WebResourceResponse? {
                return super.shouldInterceptRequest(view, url)
            }

            // Any URL whose text starts with "http", which includes "https", is loaded directly
            // into this fragment's WebView. Other schemes fall through to the default result.
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                AppLogger.info("WebFragment","request?.url " + request?.url)
                val uri = request?.url
                if (uri != null && uri.toString().startsWith("http")) {
                    binding?.webView?.loadUrl(uri.toString())
                }
                return super.shouldOverrideUrlLoading(view, request)
            }


        }

        //将 WebChromeClient 设置到webview中
        binding?.webView?.webChromeClient = webChromeClient
        //将 WebViewClient 设置到webview中
        webViewClient?.let {
            binding?.webView?.webViewClient = it
        }
        // Settings and the optional cache wipe run before loadUrl below, so the first load already
        // uses them. clearCache(true) also removes cached files on disk.
        binding?.webView?.let {
            val ws = it.settings
            setWebSetting(ws)

            if (needClearCache) {
                it.clearCache(true)
            }
        }
        // The bridge gets the WebView so it can call back into the page.
        customJavaScriptInterface = CustomJavaScriptInterface(binding?.webView!!)
        //将 jsi对象暴露给js
        binding?.webView?.addJavascriptInterface(customJavaScriptInterface!!, "jsInterface")

        // The consume-log model may be null when none was passed to create.
        customJavaScriptInterface?.setConsumeLog(consumeLogModel)
        //加载网页
        url?.let {
            binding?.webView?.let { view ->
                view.loadUrl(it)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        _binding = FragmentWebBinding.inflate(inflater, container, false)
        return binding?.root
    }

    /**
     * Keys that are missing give false, null or "". A consume model of another type becomes null
     * through the safe cast.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val bundle = arguments
        if (bundle != null) {
            url = bundle.getString(URL)
            titleName = bundle.getString(TITLE)
            isBgTransparent = bundle.getBoolean(BG_TRANSPARENT, false)
            needClearCache = bundle.getBoolean(NEED_CLEAR_CACHE, false)
            needCallScreen = bundle.getBoolean(NEED_CALL_SCREEN, false)
            consumeLogModel = bundle.getSerializable(CONSUME_MODEL) as? ConsumeLogModel
            hideSecurity = bundle.getBoolean(HIDE_SECURITY, false)
            changeSecurity = bundle.getBoolean(CHANGE_SECURITY, false)
            pageUrl = bundle.getString(PARAMS_PAGE_URL) ?: ""
            AppLogger.info("WebFragment","url $url title:$titleName isBgTransparent:$isBgTransparent")
        }
        gpBuyController = GpBuyController()
        // The controller is attached only when an activity is present, using the "webView" label.
        activity?.let { gpBuyController?.attach(it, "webView") }
    }


    /**
     * Used for the main WebView and for every popup window from onCreateWindow, so both behave
     * alike. Multiple-window support together with automatic window opening routes window.open to
     * onCreateWindow.
     */
    fun setWebSetting(webSettings: WebSettings) {
        webSettings.javaScriptCanOpenWindowsAutomatically = true
        //可与 js 交互,是否支持 js 必须设置,否则 jsi 通信无效
        webSettings.javaScriptEnabled = true
        // 是否允许js弹窗
        webSettings.setSupportMultipleWindows(true)
        //是否支持缩放
        webSettings.setSupportZoom(false)
        //设置 true,自动出现 缩放控件,false 隐藏控件(设置 true,左下角就会出现缩放控件)
        webSettings.setBuiltInZoomControls(false)
        //设置 true html5 标签meta属性 viewport起作用 ,webview 自适应 手机屏幕大小例如:<meta name="viewport" content="width=device-width" />
        // false 忽略html中的viewport,就由webview 自动调整如何展示html
        // 这个属性设置成false
        webSettings.useWideViewPort = false
        //设置为 true webview 就可以 以概览模式 加载网页,就是缩小网页,以屏幕宽度适配界面; 这和 useWideViewPort 类似
        webSettings.loadWithOverviewMode = true
        //启用 dom 存储 HTML5 LocalStorage API
        webSettings.domStorageEnabled = true
        //设置 加载时 是否加载 image 资源,默认true 加载所有资源 ,false 不加载
        webSettings.loadsImagesAutomatically = true
        // Lets pages start audio or video without a tap.
        webSettings.setMediaPlaybackRequiresUserGesture(false)
        if (context != null) {
            val appCacheDir = context?.let { it.cacheDir?.absolutePath  }
        }
    }

    /**
     * Returns true when the WebView went back a page. On false the caller is left to handle back
     * itself.
     */
    fun onBackPressed(): Boolean {
        if (binding?.webView!! != null && binding?.webView!!.canGoBack()) {
            binding?.webView?.goBack()
            return true
        } else {
            return false
        }
    }

    override fun onDestroyView() {
        // The WebView is destroyed before the binding is dropped, because afterwards there is no
        // reference left to reach it.
        binding?.webView?.destroy()
        customJavaScriptInterface = null
        _binding = null
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        gpBuyController?.detach()
    }

    /**
     * Together with onStart, this tells the page when the fragment becomes hidden or visible
     * again, but only when needCallScreen is set.
     */
    override fun onStop() {
        super.onStop()
        if (needCallScreen) {
            customJavaScriptInterface?.notifyScreenOff()
        }
    }

    override fun onStart() {
        super.onStart()
        if (needCallScreen) {
            customJavaScriptInterface?.notifyScreenOn()
        }
    }

    @Subscribe(tags = [Tag("NETWORK_CHANGE")], thread = EventThread.MAIN_THREAD)
    fun networkChange(state: String) {
        if (needCallScreen) {
            customJavaScriptInterface?.notifyNetworkChange(state)
        }
    }

    @Subscribe(tags = [Tag("JS_LINK_CLICK")], thread = EventThread.MAIN_THREAD)
    fun linkClick(linkClickBean: LinkClickBean?) {
        linkClickBean?.let { LinkClickUtils.handleLink(it.title, it.uri) }
    }

    @Subscribe(tags = [Tag("JS_BUY_POP")], thread = EventThread.MAIN_THREAD)
    fun showBuyPop(arg: String?) {
        val popup = buyVipAndCoinPopup
        val isShow = popup?.isShowing() == true
        if (isShow) {
            return
        }
        val popType = 1
        val index = 0
        val btnStr: String = resources.getString(R.string.Buy_Vip_And_Coins_tv29)
        val notEnoughStr: String = resources.getString(R.string.Buy_Vip_And_Coins_tv29)
        val notEnoughBtStr: String = resources.getString(R.string.Buy_Vip_And_Coins_tv29)
        val buyLabelStr: String = resources.getString(R.string.Buy_Vip_And_Coins_tv29)
        showBuyVipAndCoins(popType, index, btnStr, notEnoughStr, notEnoughBtStr, pageUrl.ifEmpty { "Buy Coins Now" }, "",  "", "", buyLabelStr, "", ViewUtils.ClickCallBack { },
            object : BillingRepository.BuyCallBack {})


    }

    //购买金币和VIP的弹窗
    fun showBuyVipAndCoins(type: Int, index: Int, btnStr: String, notEnoughStr: String, notEnoughBtStr: String, buyReason: String,
                           author_id: String, girlIconUrl: String,
                           checkBoxStr: String, buyLabelStr: String, buyType: String, clickCallBack: ViewUtils.ClickCallBack, buyCallBack: BillingRepository.BuyCallBack){

        // These guards stop the popup from being built for an activity that is finishing or
        // destroyed.
        if (activity?.isFinishing == true) return
        if (activity?.isDestroyed == true) return

        // If activity is null the popup stays null, and the show call below is skipped through ?.
        // When the popup is dismissed, resetWindow runs.
        buyVipAndCoinPopup = activity?.let { ViewUtils.createBuyVipAndCoinPopup(it, "view_play", type, index, buyType,
            clickCallBack, object : ViewUtils.PopDismissListener {
                override fun onDismiss() {
                    resetWindow()
                }
            },
            buyCallBack, btnStr, notEnoughStr, notEnoughBtStr, buyReason, author_id, girlIconUrl, checkBoxStr, buyLabelStr, -1) }
        // The activity is checked again just before showing. The popup is anchored to the bottom
        // of the WebView, and any Throwable from showing it is swallowed.
        try {
            if (activity?.isFinishing == true) return
            if (activity?.isDestroyed == true) return
            if (activity?.supportFragmentManager == null) return
            if (activity?.isFinishing == true) return
            if (activity?.isDestroyed == true) return
            buyVipAndCoinPopup?.showAtLocation(binding?.webView!!, Gravity.BOTTOM, 0, 0)
        } catch (e: Throwable) {//兜个底

        }
    }

    @Subscribe(tags = [Tag("JS_GP_BUY_COINS")], thread = EventThread.MAIN_THREAD)
    fun buyCoins(arg: String) {
        gpBuyController?.purchaseCoinsByGoodsId(arg)
    }

    @Subscribe(tags = [Tag("JS_GP_BUY_VIP")], thread = EventThread.MAIN_THREAD)
    fun buyVip(arg: String) {
        gpBuyController?.subscribeByGoodsId(arg)
    }


    /**
     * Passes the status string to the page unchanged.
     */
    fun controlVoice(status: String) {
        customJavaScriptInterface?.notifyControlVoice(status)
    }

    /**
     * Compares the argument with the decimal hashCode of the current bridge. It returns false when
     * there is no bridge, since a non-null argument never equals null.
     */
    fun isEqualCustomJsObject(arg: String): Boolean {
        if (arg == customJavaScriptInterface?.hashCode()?.toString()) {
            return true
        }
        return false
    }

    @Subscribe(tags = [Tag("UPDATE_SLOT_GAME_POOL_SIZE")], thread = EventThread.MAIN_THREAD)
    fun updateTigerLapNumNotifation(arg: String?) {//池子金额小于最小显示值时，以最小显示值为准
        var feedSlotPot: Int = CommonConfig.getInstance().getSlotPoolCoins() ?: 3000
        var feedShowSlotGameMinCoins = 3000
        val roomStatus = CommonConfig.getInstance().getRoomStatusData()
        if (roomStatus?.feedShowSlotGameMinCoins != null) {
            feedShowSlotGameMinCoins = roomStatus.feedShowSlotGameMinCoins!!
        }
        if (feedSlotPot < feedShowSlotGameMinCoins) {
            feedSlotPot = feedShowSlotGameMinCoins
        }
        customJavaScriptInterface?.notifyLapCoinsUpdated(feedSlotPot)
    }

    @Subscribe(tags = [Tag("UPDATE_TASK")], thread = EventThread.MAIN_THREAD)
    fun updateCoins(arg: String) {
        customJavaScriptInterface?.notifyCoinsUpdated()
    }
}
