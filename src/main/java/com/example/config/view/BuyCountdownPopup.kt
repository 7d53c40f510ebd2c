/*
 * Shows a limited-time purchase offer for one SkuModel as a dimmed popup, with a live countdown,
 * and starts the purchase when the buy text or product card is tapped. initViews fills the layout
 * in one of three styles chosen by popType. It also creates a BillingRepository with its
 * connection off and wires the click handlers. Each purchase path either turns that repository on
 * and re-attaches purchaseListener, or hands the sku to PayUtils for the third-party flow. Results
 * come back through purchaseListener as success or failure UI, and any path that completes a
 * purchase closes this popup. RxBus is registered when the window is created and unregistered in
 * onPopupWindowDismiss, which also stops the timer and billing.
 */
package com.example.config.view

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.Paint
import android.os.CountDownTimer
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import com.android.billingclient.api.Purchase
import com.example.PopuWindows.PopuWindowsHint
import com.example.config.AnalyticsEventLogger
import com.example.config.AppContextHolder
import com.example.config.ThreadUtil
import com.example.config.AppLogger
import com.example.config.BillingRepository
import com.example.config.CommonConfig
import com.example.config.LoadingDialogHelper
import com.example.config.PayUtils
import com.example.config.R
import com.example.config.TimeUtils
import com.example.config.ToastUtils
import com.example.config.singleClick
import com.example.config.coin.AddActivity
import com.example.config.log.umeng.log.SensorLogReporter
import com.example.config.log.umeng.log.SensorsLogConst.Tasks
import com.example.config.log.umeng.log.UiLogHandler
import com.example.config.model.AllCardList
import com.example.config.model.PurchaseDataModel
import com.example.config.model.SkuModel
import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import popupwindow.CustomPopupWindow
import com.zyyoona7.popup.BasePopup
import me.jessyan.autosize.utils.AutoSizeUtils
import org.json.JSONException
import org.json.JSONObject
import app.analytics.ActionNames
import app.analytics.LogKeys
import app.analytics.UserSession
import app.constants.PaymentMethods
import app.constants.PurchaseSourceKeys

class BuyCountdownPopup(
    private val mContext: FragmentActivity,
    private val skuModel: SkuModel,
    private val pageUrl: String,
    private val chatId: String,
    private val buyCallback: BillingRepository.BuyCallBack,
    private val listener: PopupWindow.OnDismissListener?,
    private val popType: String,
    private val moreOk: () -> Unit,
    private val functionType: String
) : BasePopup<BuyCountdownPopup>() {

    /**
     * View references are looked up by id in initViews and stay null until it runs, which is why
     * every use goes through a safe call.
     */
    private var timeTv: TextView? = null
    private var percentageTv: TextView? = null
    private var skuNameTv: TextView? = null
    private var addNameTv: TextView? = null
    private var skuPriceTv: TextView? = null
    private var buyTv: TextView? = null
    private var moreTv: TextView? = null
    private var oriPriceTv: TextView? = null
    private var oriPriceView: View? = null
    private var closeImg: ImageView? = null
    private var productLayout: ConstraintLayout? = null
    private var limitLayout: LinearLayout? = null
    private var titleTv: TextView? = null
    private var contentTv: TextView? = null
    private var coinIcon: ImageView? = null
    private var specialDealsTv: TextView? = null
    private var offTv: TextView? = null

    /**
     * Running countdown; it is cancelled in dismissCountDown and onPopupWindowDismiss so it stops
     * ticking into a closed popup.
     */
    private var countDownTimer: CountDownTimer? = null
    private val logTag = "BuyCountDownPopNew"
    /**
     * Created in initViews with its connection disabled; only a purchase path turns the connection
     * on.
     */
    private var billingRepository: BillingRepository? = null
    /**
     * Payment-failure popup while it is showing; showPayFailed creates one only when this is null,
     * and the popup's own callback resets it.
     */
    private var popupView: CustomPopupWindow? = null

    init {
        // Hands the activity to BasePopup before any view setup.
        setContext(mContext)
    }

    /**
     * Last click outcome written by logAction ("REDIRECT", "OPEN" or "CLOSE"); onDismiss logs a
     * close only while it is still empty.
     */
    private var payResult = ""
    /**
     * Id of the last product sent to Google Play billing, reused by the retry button of the
     * failure popup.
     */
    private var goodsId = ""

    companion object {
        /**
         * Plain factory that passes every argument unchanged to the constructor.
         */
        fun create(
            mContext: FragmentActivity,
            skuModel: SkuModel,
            pageUrl: String,
            chatId: String,
            buyCallback: BillingRepository.BuyCallBack,
            listener: PopupWindow.OnDismissListener?,
            popType: String,
            moreOk: () -> Unit,
            functionType: String
        ): BuyCountdownPopup {
            return BuyCountdownPopup(mContext, skuModel, pageUrl, chatId, buyCallback, listener, popType, moreOk, functionType)
        }
    }

    override fun initAttributes() {
        // Full width, with the height taken from CommonConfig's popup height setting.
        setContentView(R.layout.limit_offer_pop, ViewGroup.LayoutParams.MATCH_PARENT, CommonConfig.getInstance().getPopupHeight())
        // Focus and outside touches are off, so the popup only closes through its own controls or
        // code; the rest of the screen is dimmed to 40%.
        setFocusAndOutsideEnable(false).setBackgroundDimEnable(true).setDimValue(0.4f).setDimColor(-0x1000000)
    }

    /**
     * Used by purchaseListener to report results to the caller.
     */
    fun getBuyCallback(): BillingRepository.BuyCallBack = buyCallback

    /**
     * Read by CountdownTimer on each tick.
     */
    fun getTimeTv(): TextView? = timeTv

    /**
     * The casts throw if an id is missing from limit_offer_pop, so the layout must contain every
     * one of these views.
     */
    override fun initViews(view: View?, popup: BuyCountdownPopup?) {
        timeTv = findViewById(R.id.time_tv) as TextView
        percentageTv = findViewById(R.id.percentage) as TextView
        skuNameTv = findViewById(R.id.sku_name) as TextView
        addNameTv = findViewById(R.id.add_name) as TextView
        skuPriceTv = findViewById(R.id.sku_price) as TextView
        oriPriceTv = findViewById(R.id.oriPrice) as TextView
        oriPriceView = findViewById(R.id.oriPriceView) as View
        buyTv = findViewById(R.id.buy_tv) as TextView
        moreTv = findViewById(R.id.more_tv) as TextView
        closeImg = findViewById(R.id.close_img) as ImageView
        productLayout = findViewById(R.id.product_layout) as ConstraintLayout
        limitLayout = findViewById(R.id.ll_limit) as LinearLayout
        titleTv = findViewById(R.id.pop_tv_title) as TextView
        contentTv = findViewById(R.id.pop_tv_content) as TextView
        coinIcon = findViewById(R.id.coin_icon) as ImageView
        specialDealsTv = findViewById(R.id.special_deals) as TextView
        offTv = findViewById(R.id.off) as TextView

        // Assigned only in the product-window branch that starts a countdown.
        val cardDetail: AllCardList?

        if (popType == PurchaseSourceKeys.getVip()) {
            limitLayout?.visibility = View.GONE
            titleTv?.text = AppContextHolder.appContext.getString(R.string.limit_offer_pop_title1)
            contentTv?.text = AppContextHolder.appContext.getString(R.string.limit_offer_pop_des1)
            coinIcon?.setImageResource(R.drawable.vip_icon)
            specialDealsTv?.visibility = View.VISIBLE
            buyTv?.text = AppContextHolder.appContext.getString(R.string.limit_offer_pop_tv5)
            moreTv?.visibility = View.VISIBLE
        } else if (popType == PurchaseSourceKeys.getImProductWindow()) {
            limitLayout?.visibility = View.GONE
            titleTv?.text = AppContextHolder.appContext.getString(R.string.limit_offer_pop_title2)
            contentTv?.text = AppContextHolder.appContext.getString(R.string.limit_offer_pop_des1)
            moreTv?.visibility = View.VISIBLE
        } else {
            titleTv?.text = AppContextHolder.appContext.getString(R.string.limit_offer_pop_title2)
            moreTv?.visibility = View.GONE
            buyTv?.text = AppContextHolder.appContext.getString(R.string.limit_offer_pop_tv6)
            if (!skuModel.showTips.isNullOrEmpty()) {
                contentTv?.text = skuModel.showTips
            }
        }

        // Initial time text; it is set only when the formatter returns non-null, and a running
        // countdown overwrites it each second.
        val periodStr = TimeUtils.formatTimeSpaced(skuModel.expireTime)
        if (periodStr != null) {
            timeTv?.text = periodStr
        }

        // For example, a discount of 30 shows "30%".
        percentageTv?.text = "${skuModel.discount}%"
        oriPriceTv?.apply {
            paintFlags = paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
        }

        // Non-VIP titles keep only the text before the first space, so "500 Coins" is shown as
        // "500".
        if (popType == PurchaseSourceKeys.getVip()) {
            skuNameTv?.text = skuModel.title
        } else {
            val skuTitle = skuModel.title
            skuNameTv?.text = skuTitle.substring(0, skuTitle.indexOf(" "))
        }

        skuPriceTv?.text = PayUtils.getPriceLabel(skuModel)

        // A product-window offer with an extra-coins card shows the bonus instead of a discount:
        // it hides the original price, strike line, percentage and "off" label. For example, 200
        // extra coins displays "+200" and fills the description with that count. Every other case
        // hides the bonus text and shows the struck-through original price.
        if (popType == PurchaseSourceKeys.getImProductWindow() && skuModel.extraCoinsCard != null) {
            oriPriceTv?.visibility = View.GONE
            oriPriceView?.visibility = View.GONE
            percentageTv?.visibility = View.GONE
            offTv?.visibility = View.GONE
            addNameTv?.text = "+${skuModel.extraCoinsCard.configDetail.extraCoins}"
            contentTv?.text = AppContextHolder.appContext.getString(
                R.string.limit_offer_pop_des2,
                skuModel.extraCoinsCard.configDetail.extraCoins.toString()
            )
        } else {
            addNameTv?.visibility = View.GONE
            oriPriceTv?.text = PayUtils.getDiscountedPriceText(skuModel)
        }

        closeImg?.let {
            it.singleClick {
                dismiss()
            }
        }

        // logAction sets payResult before dismiss, so onDismiss does not also log a close. VIP
        // hands control back through moreOk, and other types open AddActivity.
        moreTv?.let {
            it.singleClick {
                logAction(ActionNames.getMoreClick())
                dismiss()
                SensorLogReporter.setSecondPageName(UserSession.getSecondPageName())
                SensorLogReporter.setFirstPageName(UserSession.getFirstPageName())
                if (popType == PurchaseSourceKeys.getVip()) {
                    moreOk.invoke()
                } else {
                    mContext.startActivity(Intent(mContext, AddActivity::class.java))
                }
            }
        }

        // The device id is set from functionType and the chat id is attached before the connection
        // starts. The repository stays disabled until a purchase path enables it.
        billingRepository = BillingRepository(purchaseListener, pageUrl)
        billingRepository?.setDeviceId(functionType)
        billingRepository?.setChatId(chatId)
        billingRepository?.setConnectionEnabled(false)
        billingRepository?.startDataSourceConnections()

        buyTv?.let {
            it.singleClick {
                // Sets payResult to "OPEN" before any payment starts, which suppresses the close
                // log on dismiss.
                logAction(ActionNames.buyClick)
                // special coin offers may let the user choose the payment method first
                if (skuModel.ifSpecial && PurchaseSourceKeys.getCoins() == skuModel.type && !skuModel.ifSubScribe) {
                    // A missing room status counts as not allowed, and the tap falls through to
                    // the standard path below.
                    val isThirdPayAllow = CommonConfig.getInstance().getRoomStatusData()?.specialWindowShowThirdPay ?: false
                    if (isThirdPayAllow) {
                        // The picker reports the chosen method. Google Pay goes through the
                        // repository, but only for the "Coins" type. Any other method runs
                        // PayUtils.startPay, which dismisses this popup on success and forwards
                        // the result to the picker's acknowledged callback.
                        PopuWindowsHint.showPayMethodPopup(mContext, skuModel, { payType, acknowledged ->
                            if (payType == PaymentMethods.getGooglePay()) {
                                billingRepository?.setConnectionEnabled(true)
                                billingRepository?.setPurchaseCallback(purchaseListener)
                                if ("Coins" == skuModel.type) {
                                    skuModel.goodsId?.let {
                                        billingRepository?.purchaseById(it)
                                        goodsId = it
                                    }
                                }
                            } else {
                                PayUtils.startPay(skuModel, payType) { success ->
                                    if (success) {
                                        dismiss()
                                    }
                                    acknowledged?.invoke(success)
                                }
                            }
                        }, { }, { })
                        // Stops the standard path so a single tap starts only one purchase.
                        return@singleClick
                    }
                }
                // Subscriptions, and any sku while PayUtils reports payment disabled, go through
                // Google Play billing: purchaseById for "Coins", purchaseProduct otherwise.
                // Everything else starts the third-party payment and closes the popup at once,
                // without waiting for a result.
                if (PayUtils.isPaymentDisabled() || skuModel.ifSubScribe) {
                    billingRepository?.setConnectionEnabled(true)
                    billingRepository?.setPurchaseCallback(purchaseListener)
                    if ("Coins" == skuModel.type) {
                        skuModel.goodsId?.let {
                            billingRepository?.purchaseById(it)
                            goodsId = it
                        }
                    } else {
                        skuModel.goodsId?.let {
                            billingRepository?.purchaseProduct(it)
                            goodsId = it
                        }
                    }
                } else {
                    PayUtils.startPay(skuModel, PaymentMethods.getThirdPay())
                    dismiss()
                }
            }
        }

        productLayout?.let {
            it.singleClick {
                // Same flow as the buy text, with two differences: the picker is offered to any
                // special non-subscription sku, not just coins, and its Google Pay branch also
                // handles non-coin products.
                logAction(ActionNames.getProductClick())
                if (skuModel.ifSpecial && !skuModel.ifSubScribe) {
                    val isThirdPayAllow = CommonConfig.getInstance().getRoomStatusData()?.specialWindowShowThirdPay ?: false
                    if (isThirdPayAllow) {
                        PopuWindowsHint.showPayMethodPopup(mContext, skuModel, { payType, acknowledged ->
                            if (payType == PaymentMethods.getGooglePay()) {
                                billingRepository?.setConnectionEnabled(true)
                                billingRepository?.setPurchaseCallback(purchaseListener)
                                if ("Coins" == skuModel.type) {
                                    skuModel.goodsId?.let {
                                        billingRepository?.purchaseById(it)
                                        goodsId = it
                                    }
                                } else {
                                    skuModel.goodsId?.let {
                                        billingRepository?.purchaseProduct(it)
                                        goodsId = it
                                    }
                                }
                            } else {
                                PayUtils.startPay(skuModel, payType) { success ->
                                    if (success) {
                                        dismiss()
                                    }
                                    acknowledged?.invoke(success)
                                }
                            }
                        }, { }, { })
                        return@singleClick
                    }
                }
                if (PayUtils.isPaymentDisabled() || skuModel.ifSubScribe) {
                    billingRepository?.setConnectionEnabled(true)
                    billingRepository?.setPurchaseCallback(purchaseListener)
                    if ("Coins" == skuModel.type) {
                        skuModel.goodsId?.let {
                            billingRepository?.purchaseById(it)
                            goodsId = it
                        }
                    } else {
                        skuModel.goodsId?.let {
                            billingRepository?.purchaseProduct(it)
                            goodsId = it
                        }
                    }
                } else {
                    PayUtils.startPay(skuModel, PaymentMethods.getThirdPay())
                    dismiss()
                }
            }
        }

        // Only coin offers and product-window offers with a bonus card get a countdown; VIP offers
        // keep the static time text. The bonus card counts down to its own expiredTime. A
        // remaining time of zero or less makes Android's CountDownTimer finish right away, which
        // dismisses the popup.
        if (popType == PurchaseSourceKeys.getCoins()) {
            startCountDown(skuModel.expireTime - System.currentTimeMillis())
        } else if (popType == PurchaseSourceKeys.getImProductWindow() && skuModel.extraCoinsCard != null) {
            limitLayout?.visibility = View.VISIBLE
            cardDetail = skuModel.extraCoinsCard
            startCountDown(cardDetail!!.expiredTime - System.currentTimeMillis())
        }
    }

    /**
     * The callback is re-attached before every purchase and detached to null in release and
     * onPopupWindowDismiss, so results stop reaching the popup once it is torn down.
     */
    private var purchaseListener =
        object : BillingRepository.PurchaseCallback {
            // Shows the success UI, which also dismisses this popup.
            override fun onPurchaseSucceeded(sku: SkuModel, isBuyCoins: Boolean, purchaseDataModel: PurchaseDataModel?) {
                showPurchaseSuccess(
                    sku,
                    "Congratulations for your purchase success!",
                    isBuyCoins,
                    purchaseDataModel
                )
            }

            // The caller receives the reason before the failure popup opens; the popup keeps the
            // code for its first button.
            override fun onPurchaseFailed(reason: String, code: Int) {
                getBuyCallback()?.buyFailed(reason)
                showPayFailed(
                    "You have cancelled the payment or network error occurred, payment is not completed. Please check!",
                    code
                )
            }

            // Logs the sku and passes the result code to the caller's buySuccess.
            override fun onPurchaseComplete(purchase: Purchase, sku: SkuModel, code: Int) {
                AnalyticsEventLogger.logSkuView(sku, "start_callback")
                getBuyCallback()?.buySuccess(code)
            }
        }

    /**
     * A dismiss with no logged click, such as the close icon or the timer running out, is reported
     * as a close; the external listener is always notified afterwards.
     */
    override fun onDismiss() {
        super.onDismiss()
        if (payResult.isNullOrEmpty()) {
            logAction(ActionNames.closeClick)
        }
        listener?.onDismiss()
    }

    /** Stops the offer's countdown and closes the popup (the offer was bought or is gone). */
    fun dismissCountDown() {
        countDownTimer?.cancel()
        dismiss()
    }

    /**
     * Detaches billing first, then runs the full teardown; the guarded unregister there tolerates
     * running more than once.
     */
    fun release() {
        billingRepository?.setPurchaseCallback(null)
        billingRepository?.endDataSourceConnections()
        onPopupWindowDismiss()
    }

    /**
     * Registration lets coinsPriceUpdate receive GP_COINS_PRICE_UPDATE events while the window
     * exists.
     */
    override fun onPopupWindowCreated() {
        super.onPopupWindowCreated()
        RxBus.get().register(this)
    }

    /**
     * Stops the timer and billing and unregisters from RxBus, so no callback or event reaches the
     * popup after it closes.
     */
    override fun onPopupWindowDismiss() {
        super.onPopupWindowDismiss()
        dismiss()
        countDownTimer?.cancel()
        billingRepository?.setPurchaseCallback(null)
        billingRepository?.endDataSourceConnections()
        // The guard keeps a second unregister from crashing, as when release runs after
        // onPopupWindowDismiss.
        try {
            RxBus.get().unregister(this)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Both show paths report one exposure event per show.
     */
    override fun showAtAnchorView(anchor: View, vertGravity: Int, horizGravity: Int, x: Int, y: Int) {
        super.showAtAnchorView(anchor, vertGravity, horizGravity, x, y)
        logPopupShown()
    }

    override fun showAtLocation(view: View?, gravity: Int, x: Int, y: Int) {
        super.showAtLocation(view, gravity, x, y)
        logPopupShown()
    }

    private fun startCountDown(time: Long) {
        // Without the time view there is nothing to update, so no timer is started.
        if (timeTv == null) return
        countDownTimer = CountdownTimer(time)
        countDownTimer?.start()
    }

    /**
     * Builds the failure popup on the main thread, and only when none is showing, so repeated
     * failures do not stack. Its first button stores the error code and posts SHOW_LOGIN_ACTIVITY
     * for signed-out users. Its second button re-enables billing and retries the same goodsId. Its
     * close callback clears popupView and restores the window dim. The last one closes both
     * popups.
     */
    private fun showPayFailed(message: String, code: Int) {
        if (mContext == null) {
            ToastUtils.showToast(message)
            return
        }
        ThreadUtil.runOnMainThread {
            try {
                if (popupView == null) {
                    popupView = PopuWindowsHint.createPayFailPopup(mContext, "", {
                        CommonConfig.getInstance().setPayErrorCode(code.toString())
                        popupView?.dismiss()
                        if (!CommonConfig.getInstance().isLoggedIn()) {
                            RxBus.get().post("SHOW_LOGIN_ACTIVITY", "")
                        }
                    }, {
                        popupView?.dismiss()
                        billingRepository?.setConnectionEnabled(true)
                        billingRepository?.setPurchaseCallback(purchaseListener)
                        if ("Coins" == skuModel.type) {
                            billingRepository?.purchaseById(goodsId)
                        } else {
                            billingRepository?.purchaseProduct(goodsId)
                        }
                    }, { }, {
                        popupView = null
                        LoadingDialogHelper.restoreWindow(mContext)
                    }, skuModel, {
                        popupView?.dismiss()
                        dismiss()
                    })

                    // The failure popup is centered over the activity's decor view, and the window
                    // is dimmed behind it.
                    val rootView = mContext.window.decorView
                    if (rootView != null) {
                        popupView?.showAtLocation(rootView, Gravity.CENTER, 0, 0, "BuyCountDownPopNew showPayFail")
                        LoadingDialogHelper.dimWindow(mContext)
                    }
                }
            } catch (e: Throwable) {
                // Clearing the reference lets a later failure try to show the popup again.
                popupView = null
            }
        }
    }

    /**
     * Coin purchases with purchase data get the dedicated success popup. Everything else gets a
     * plain non-cancelable dialog: full width, transparent, 20dp inset, showing the message with
     * only the cancel button. This popup is dismissed afterwards in every case.
     */
    private fun showPurchaseSuccess(sku: SkuModel, content: String, isBuyCoins: Boolean, purchaseDataModel: PurchaseDataModel?) {
        if (mContext == null) {
            ToastUtils.showToast("Congratulations for your purchase success!")
            return
        }
        ThreadUtil.runOnMainThread {
            if (isBuyCoins && purchaseDataModel != null) {
                PopuWindowsHint.showBuySuccessPopup(mContext, "BuyCountDownPopNew $pageUrl", sku, purchaseDataModel) { }
            } else {
                try {
                    val dialog = Dialog(mContext)
                    dialog.window?.decorView?.let { decorView ->
                        val padding = AutoSizeUtils.dp2px(AppContextHolder.appContext, 20.0f)
                        decorView.setPadding(padding, padding, padding, padding)
                    }
                    dialog.window?.decorView?.setBackgroundColor(Color.TRANSPARENT)
                    val layoutParams = dialog.window?.attributes
                    layoutParams?.width = WindowManager.LayoutParams.MATCH_PARENT
                    layoutParams?.height = WindowManager.LayoutParams.WRAP_CONTENT
                    dialog.window?.attributes = layoutParams

                    val view = LayoutInflater.from(mContext).inflate(R.layout.popu_success, null)
                    dialog.setContentView(view, ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    ))
                    dialog.setCancelable(false)

                    val buyTextView = view.findViewById<TextView>(R.id.buy_number_et)
                    buyTextView.text = content

                    val exitBtn = view.findViewById<Button>(R.id.cancel)
                    exitBtn.singleClick {
                        dialog.dismiss()
                    }
                    // The ok button is hidden, so the cancel button is the only way to close the
                    // dialog.
                    view.findViewById<View>(R.id.ok)?.visibility = View.GONE

                    dialog.show()
                } catch (e: Throwable) {
                    // the popup is closed below even if the dialog fails
                }
            }
            // Runs after either success view, and also when building the dialog throws.
            dismiss()
        }
    }

    /**
     * Every non-VIP popType, including the product window, is reported as "coins".
     */
    private fun logPopupShown() {
        val params = JSONObject()
        try {
            if (popType == PurchaseSourceKeys.getVip()) {
                params.put(LogKeys.getProductType(), "vip")
            } else {
                params.put(LogKeys.getProductType(), "coins")
            }
            UiLogHandler.getInstance().reportTask(Tasks.limited_time_offer_pop, params)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        AppLogger.error(logTag, "showLog")
    }

    /**
     * Maps the click to payResult; an unknown type leaves the previous value in place. The result,
     * click name, product type and page name are sent together as one click report.
     */
    private fun logAction(type: String) {
        val params = JSONObject()
        try {
            when (type) {
                ActionNames.getMoreClick() -> payResult = "REDIRECT"
                ActionNames.buyClick, ActionNames.getProductClick() -> payResult = "OPEN"
                ActionNames.closeClick -> payResult = "CLOSE"
            }
            params.put(LogKeys.clickResult(), payResult)
            params.put(LogKeys.clickName(), type)
            if (popType == PurchaseSourceKeys.getVip()) {
                params.put(LogKeys.getProductType(), "vip")
            } else {
                params.put(LogKeys.getProductType(), "coins")
            }
            params.put(LogKeys.pageName, Tasks.limited_time_offer_pop.str)
            UiLogHandler.getInstance().reportClick(params)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        AppLogger.error(logTag, "showLog")
    }

    /**
     * The event payload is ignored; the label is recomputed from the same skuModel, so it shows
     * whatever price PayUtils now resolves for it.
     */
    @Subscribe(tags = [Tag("GP_COINS_PRICE_UPDATE")], thread = EventThread.MAIN_THREAD)
    fun coinsPriceUpdate(action: String) {
        AppLogger.info(logTag, "coinsPriceUpdate")
        val currentSku = skuModel
        skuPriceTv?.text = PayUtils.getPriceLabel(currentSku)
    }

    /**
     * Ticks every 1000 ms, writing the remaining time to the time view, and dismisses the popup
     * when time runs out. Exceptions from that dismiss are caught so a popup already torn down
     * does not crash the timer.
     */
    internal inner class CountdownTimer(millisInFuture: Long) : CountDownTimer(millisInFuture, 1000) {
        override fun onTick(millisUntilFinished: Long) {
            val periodStr = TimeUtils.formatTimeSpaced(millisUntilFinished)
            getTimeTv()?.text = periodStr
        }

        override fun onFinish() {
            try {
                dismiss()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
