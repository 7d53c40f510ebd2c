/*
 * Shows a limited-time offer popup for one SKU, fills its labels from the SKU's newSpecialBean
 * fields and runs a countdown to the SKU's expireTime that closes the popup when it ends. Both the
 * buy area and the free button send a click down one of four paths, tried in order: a VIP purchase
 * popup when baseVipDesc is set, a payment-method choice popup for special coin SKUs when the room
 * status allows it, a direct third-party payment when payments are not disabled, or Google Play
 * billing through the BillingRepository created in bindViews. Billing results return through
 * purchaseCallback, which marks the offer claimed or opens a failure or success dialog. The popup
 * registers on RxBus when its window is created so it can receive price updates. On dismissal it
 * cancels the timer, detaches the billing callback, ends billing connections and unregisters from
 * RxBus.
 */
package com.example.config.view

import app.analytics.ActionNames
import app.analytics.LogKeys
import android.app.Dialog
import android.graphics.Color
import android.graphics.Paint
import android.os.CountDownTimer
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import com.android.billingclient.api.Purchase
import com.example.PopuWindows.PopuWindowsHint
import com.example.config.AppManager
import com.example.config.BillingRepository
import com.example.config.CommonConfig
import com.example.config.DebugLogger
import com.example.config.LoadingDialogHelper
import com.example.config.PayUtils
import com.example.config.AnalyticsEventLogger
import com.example.config.R
import com.example.config.ThreadUtil
import com.example.config.TimeUtils
import com.example.config.ToastUtils
import com.example.config.ViewUtils
import com.example.config.log.umeng.log.SensorsLogConst.Tasks
import com.example.config.log.umeng.log.UiLogHandler
import com.example.config.model.PurchaseDataModel
import com.example.config.model.SkuModel
import com.example.config.singleClick
import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import app.constants.PaymentMethods
import app.constants.PurchaseSourceKeys
import app.constants.VideoChatKeys
import com.zyyoona7.popup.BasePopup
import me.jessyan.autosize.utils.AutoSizeUtils
import org.json.JSONException
import org.json.JSONObject
import popupwindow.CustomPopupWindow

/**
 * Built directly or through Factory.create, which passes the same eight arguments unchanged; init
 * gives the activity to BasePopup through setContext.
 */
class BuyCountDownPopNewTwo(
    mContext: FragmentActivity,
    skuModel: SkuModel,
    pageUrl: String,
    chatId: String,
    buyCallback: BillingRepository.BuyCallBack,
    listener: PopupWindow.OnDismissListener?,
    functionType: String,
    buyReason: String
) : BasePopup<BuyCountDownPopNewTwo>() {

    private var activity: FragmentActivity = mContext
    private var sku: SkuModel = skuModel
    private var pageUrlValue: String = pageUrl
    private var chatIdValue: String = chatId
    /**
     * Receives buySuccess and buyFailed from both the Google Play path and the VIP popup path;
     * outside code can read it but cannot replace it.
     */
    var buyCallback: BillingRepository.BuyCallBack = buyCallback
        private set
    private var dismissListener: PopupWindow.OnDismissListener? = listener
    private var functionTypeValue: String = functionType
    private var buyReasonValue: String = buyReason
    private val TAG: String = "BuyCountDownPopNewTwo"

    init {
        setContext(mContext)
    }

    var timeTv: TextView? = null
        private set
    private var oriNameTv: TextView? = null
    private var oriNameView: View? = null
    private var skuNameTv: TextView? = null
    private var percentageTv: TextView? = null
    var skuPriceTv: TextView? = null
        private set
    var buyLayout: ConstraintLayout? = null
        private set
    private var coinsTopLayout: ConstraintLayout? = null
    private var coinsLayout: ConstraintLayout? = null
    private var limitOfferAdd: TextView? = null
    private var closeImg: ImageView? = null
    var oriPriceTv: TextView? = null
        private set
    var oriPriceView: View? = null
        private set
    private var vipTopLayout: ConstraintLayout? = null
    private var vipNameTv: TextView? = null

    private var countDownTimer: CountDownTimer? = null

    private var billingRepository: BillingRepository? = null

    private var skuBottomNameTv: TextView? = null
    private var popDesc: TextView? = null
    var freeBtn: TextView? = null
        private set
    var popLockImg: ImageView? = null
        private set
    /**
     * Gates both click handlers, which return at once while it is false; this class only ever
     * assigns true to it.
     */
    var available: Boolean = true
    /**
     * Attached to billingRepository before every Google Play purchase and detached during
     * teardown; its three methods turn billing results into UI changes and dialogs.
     */
    private var purchaseCallback = object : BillingRepository.PurchaseCallback {
        // Puts the popup in its claimed state: hides the lock and the struck-through price, shows
        // the claimed text on both buttons with the no-background drawable, then forwards the code
        // to the caller.
        override fun onPurchaseComplete(purchase: Purchase, sku: SkuModel, code: Int) {
            AnalyticsEventLogger.logSkuView(sku, "start_callback")
            available = true
            popLockImg?.visibility = View.GONE
            skuPriceTv?.text =
                AppManager.appContext.resources.getString(R.string.claimed)
            oriPriceTv?.visibility = View.GONE
            oriPriceView?.visibility = View.GONE
            buyLayout?.setBackgroundResource(R.drawable.limit_offer_two_btn_no_bg)
            freeBtn?.text =
                AppManager.appContext.resources.getString(R.string.claimed)
            freeBtn?.setBackgroundResource(R.drawable.limit_offer_two_btn_no_bg)
            buyCallback?.buySuccess(code)
        }

        // The caller hears about the failure first; then the failure dialog opens with a fixed
        // message and the billing code, which the dialog's first action saves.
        override fun onPurchaseFailed(reason: String, code: Int) {
            buyCallback?.buyFailed(reason)
            showPayFail(
                "You have cancelled the payment or network error occurred, payment is not completed. Please check!",
                code
            )
        }

        // isTrigger and purchaseDataModel decide which of the two success dialogs
        // showSuccessDialog builds.
        override fun onPurchaseSucceeded(
            sku: SkuModel,
            isTrigger: Boolean,
            purchaseDataModel: PurchaseDataModel?
        ) {
            showSuccessDialog(sku, "Congratulations for your purchase success!", isTrigger, purchaseDataModel)
        }
    }
    /**
     * Goods id of the last purchase started; the failure dialog's retry action buys it again. It
     * stays empty until a purchase is started.
     */
    private var pendingGoodsId: String = ""

    /**
     * Reports a click with the page url and the given action; a JSONException while building
     * params is only printed, and the debug line is written either way.
     */
    private fun logEvent(action: String) {
        val params = JSONObject()
        try {
            params.put(LogKeys.pageUrlKey, pageUrlValue)
            params.put(LogKeys.messageKey, action)
            UiLogHandler.getInstance().reportClick(params)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        DebugLogger.error(TAG, "showLog")
    }

    companion object Factory {
        fun create(
            mContext: FragmentActivity,
            skuModel: SkuModel,
            pageUrl: String,
            chatId: String,
            buyCallback: BillingRepository.BuyCallBack,
            listener: PopupWindow.OnDismissListener?,
            functionType: String,
            buyReason: String
        ): BuyCountDownPopNewTwo {
            return BuyCountDownPopNewTwo(
                mContext,
                skuModel,
                pageUrl,
                chatId,
                buyCallback,
                listener,
                functionType,
                buyReason
            )
        }
    }

    /**
     * Width fills the parent and height comes from AccountManager's popup height; with focus and
     * outside touch off, a tap outside does not close the popup, and the area behind it is dimmed
     * to 40% black.
     */
    override fun initAttributes() {
        setContentView(R.layout.limit_offer_pop_two, ViewGroup.LayoutParams.MATCH_PARENT, CommonConfig.AccountManager.getInstance().getPopupHeight())

        setFocusAndOutsideEnable(false)
            .setBackgroundDimEnable(true)
            .setDimValue(0.4f)
            .setDimColor(0xFF000000.toInt())
    }

    /**
     * All view setup is delegated to bindViews.
     */
    public override fun initViews(view: View, popup: BuyCountDownPopNewTwo) {
        bindViews(view, popup)
    }

    /**
     * Binds every view, fills them from sku, starts the countdown, creates the billing repository
     * and sets both click handlers. Each cast throws if its id is missing from
     * limit_offer_pop_two.
     */
    protected fun bindViews(view: View, popup: BuyCountDownPopNewTwo) {
        timeTv = findViewById(R.id.time_tv) as TextView
        oriNameTv = findViewById(R.id.sku_oriName) as TextView
        oriNameView = findViewById(R.id.sku_oriNameView) as View
        skuNameTv = findViewById(R.id.sku_name) as TextView
        percentageTv = findViewById(R.id.percentage) as TextView
        skuPriceTv = findViewById(R.id.sku_price) as TextView
        oriPriceTv = findViewById(R.id.oriPrice) as TextView
        oriPriceView = findViewById(R.id.oriPriceView) as View
        buyLayout = findViewById(R.id.buy_tv) as ConstraintLayout
        coinsTopLayout = findViewById(R.id.coins_cl_top) as ConstraintLayout
        coinsLayout = findViewById(R.id.coins_top) as ConstraintLayout
        limitOfferAdd = findViewById(R.id.limit_offer_add) as TextView
        closeImg = findViewById(R.id.close_img) as ImageView
        vipTopLayout = findViewById(R.id.vip_top) as ConstraintLayout
        vipNameTv = findViewById(R.id.vip_name) as TextView
        skuBottomNameTv = findViewById(R.id.sku_bottom_name) as TextView
        popDesc = findViewById(R.id.pop_desc) as TextView
        freeBtn = findViewById(R.id.free_btn) as TextView
        popLockImg = findViewById(R.id.pop_lock) as ImageView
        // The absolute expireTime is formatted here; each countdown tick then replaces this text
        // with the remaining time, formatted by the same method.
        val timeValue = if (sku != null) {
            TimeUtils.formatDateTimeMinutes(sku.expireTime)
        } else  null
        if (timeValue != null){
            timeTv?.text = AppManager.appContext.resources.getString(R.string.end_time) + timeValue
        }

        // The discount badge appears only for a positive discount; for example, discount 30 shows
        // "30%". Otherwise its visibility stays as the layout sets it.
        sku?.let {skuModel ->
            if (skuModel.discount > 0){
                percentageTv?.visibility = View.VISIBLE
                percentageTv?.text = "${skuModel.discount}%"
            }
        }
        // Strike-through is added to the existing paint flags.
        oriPriceTv?.let { it.paintFlags = it.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG }
        sku?.let {skuModel ->
            skuModel.newSpecialBean?.oriCoins?.toInt()?.let {
                if (it > 0) {
                    oriNameTv?.visibility = View.VISIBLE
                    oriNameTv?.text =
                        AppManager.appContext.resources.getString(R.string.coins_substep_claim_coins, it.toString())
                }
            }
            // The same test as above, applied to the separate oriNameView.
            if (skuModel.newSpecialBean?.oriCoins?.toInt() ?: 0 > 0) {
                oriNameView?.visibility = View.VISIBLE
            }
            skuNameTv?.let {
                it.text = AppManager.appContext.resources.getString(R.string.coins_substep_claim_coins, skuModel.newSpecialBean?.baseCoins.toString())
            }

            // A non-empty baseVipDesc marks a VIP offer. The VIP row, the extra label and the
            // description are shown, and both click handlers open the VIP purchase popup instead
            // of billing.
            if (!skuModel.newSpecialBean?.baseVipDesc.isNullOrEmpty()){
                limitOfferAdd?.visibility = View.VISIBLE
                vipTopLayout?.visibility = View.VISIBLE
                vipNameTv?.text = skuModel.newSpecialBean?.baseVipDesc
                popDesc?.visibility = View.VISIBLE
                oriPriceTv?.visibility = View.VISIBLE
                val oriPrice = skuModel.oriPrice
                // The struck-through original price shows only when it is above the current price.
                // For example, oriPrice 9.99 with price 4.99 shows it, while equal prices hide
                // both the text and its line.
                if (oriPrice > skuModel.price){
                    oriPriceTv?.text = PayUtils.getDiscountedPriceText(skuModel)
                    oriPriceView?.visibility = View.VISIBLE
                } else {
                    oriPriceTv?.visibility = View.GONE
                    oriPriceView?.visibility = View.GONE
                }
            } else {
                limitOfferAdd?.visibility = View.GONE
                vipTopLayout?.visibility = View.GONE
                popDesc?.visibility = View.GONE
                oriPriceTv?.visibility = View.GONE
                oriPriceView?.visibility = View.GONE
            }
            // Price label from PayUtils; coinsPriceUpdate rewrites it whenever an RxBus price
            // update arrives.
            skuPriceTv?.text = PayUtils.getPriceLabel(skuModel)

            skuBottomNameTv?.let { textView ->
                textView.text = AppManager.appContext.resources.getString(R.string.coins_substep_claim_coins, skuModel.newSpecialBean?.extraCoins.toString())
            }
            // Remaining time in milliseconds. For example, an expireTime 90,000 ms ahead starts a
            // 90-second countdown that ticks every second. An expireTime already past gives a
            // value of zero or less, and CountDownTimer then calls onFinish at once, which
            // dismisses the popup.
            startCountDown(skuModel.expireTime - System.currentTimeMillis())
        }
        // The close image only dismisses; teardown happens in onPopupWindowDismiss.
        closeImg?.singleClick {
            dismiss()
        }

        // activity is a non-null property, so the repository is created here every time. It
        // reports to purchaseCallback and carries the page url.
        billingRepository = activity?.let {
            BillingRepository(purchaseCallback, pageUrlValue)
        }
        // These setters hand the buy reason, the function type (through setDeviceId) and the chat
        // id to the repository before any purchase starts.
        billingRepository?.setBuyReason(buyReasonValue)
        billingRepository?.setDeviceId(functionTypeValue)
        billingRepository?.setChatId(chatIdValue)
        // Billing connects lazily. Every purchase path turns the connection on and re-attaches
        // purchaseCallback before buying, because onPopupWindowDismiss() sets the callback to null.
        billingRepository?.setConnectionEnabled(false)
        billingRepository?.startDataSourceConnections()

        // Paths are tried in order, and the first that applies returns: VIP popup, payment-method
        // choice popup, direct third-party payment, then Google Play billing.
        buyLayout?.singleClick {
            if (!available) {
                return@singleClick
            }
            // The VIP popup runs its own purchase. Its callback forwards results to this popup's
            // buyCallback and, on success, applies the same claimed state as onPurchaseComplete.
            if (!sku?.newSpecialBean?.baseVipDesc.isNullOrEmpty()) {
                val buyPopup = ViewUtils.buildVipBuyPopup(
                    keyStr = VideoChatKeys.otherKey,
                    sku = sku,
                    activity = activity,
                    pageUrlValue,
                    callback = {

                    },
                    object : BillingRepository.BuyCallBack {
                        override fun buyFailed(msg: String) {
                            this@BuyCountDownPopNewTwo.buyCallback?.buyFailed(msg)
                        }

                        override fun buySuccess(resourceId: Int) {
                            this@BuyCountDownPopNewTwo.buyCallback?.buySuccess(resourceId)

                            available = true
                            popLockImg?.visibility = View.GONE
                            skuPriceTv?.text =
                                AppManager.appContext.resources.getString(R.string.claimed)
                            oriPriceTv?.visibility = View.GONE
                            oriPriceView?.visibility = View.GONE
                            buyLayout?.setBackgroundResource(R.drawable.limit_offer_two_btn_no_bg)
                            freeBtn?.text =
                                AppManager.appContext.resources.getString(R.string.claimed)
                            freeBtn?.setBackgroundResource(R.drawable.limit_offer_two_btn_no_bg)
                        }
                    },
                    source = "vip_pop",
                    openSubscribe = 0,
                    functionType = functionTypeValue
                )

                // Shown centred on the activity's decor view; if the builder returns null nothing
                // is shown, and the click ends either way.
                buyPopup?.showAtLocation(activity.window.decorView, Gravity.CENTER, 0, 0)
                return@singleClick
            }
            logEvent(ActionNames.showAction)
            // Only special coin SKUs that are not subscriptions can get the payment-method choice,
            // and only when the room status flag specialWindowShowThirdPay is true; otherwise the
            // click falls through to the later paths.
            if (sku?.ifSpecial == true && PurchaseSourceKeys.coins == sku?.type && sku?.ifSubScribe != true) {
                if (CommonConfig.AccountManager.getInstance()
                        .roomStatusData?.specialWindowShowThirdPay == true
                ) {
                    PopuWindowsHint.showThirdPayPopup(
                        activity, sku,{payType, payCallback ->
                            if (payType == PaymentMethods.googlePay) {
                                billingRepository?.setConnectionEnabled(true)
                                billingRepository?.setPurchaseCallback(purchaseCallback)
                                if ("Coins" == sku?.type) {
                                    sku?.goodsId?.let {
                                        billingRepository?.purchaseById(it)
                                        pendingGoodsId = it
                                    }
                                }
                            } else {
                                sku?.let {
                                    PayUtils.startPay(
                                        sku = it,
                                        payType = payType,
                                        paymentCallback = { isSuccess ->
                                            if (isSuccess) {
                                                dismiss()
                                            }
                                            payCallback?.invoke(isSuccess)
                                        }
                                    )
                                }
                            }
                        },{

                        },{

                        }
                    )
                    return@singleClick
                }
            }

            //第三方支付
            if (!PayUtils.isPaymentDisabled()) {
                // Subscriptions never take this route and always reach Google Play billing below.
                // Here dismiss() runs right after startPay, without waiting for its result.
                if (sku?.ifSubScribe != true) {
                    sku?.let{ PayUtils.startPay(it, PaymentMethods.thirdPay) }
                    dismiss()
                    return@singleClick
                }
            }

            // Google Play route. Coin SKUs use purchaseById and all other types use
            // purchaseProduct. pendingGoodsId is recorded after the call so the failure dialog's
            // retry can repeat it. A null goodsId starts nothing.
            billingRepository?.setConnectionEnabled(true)
            billingRepository?.setPurchaseCallback(purchaseCallback)
            if (PurchaseSourceKeys.coins == (sku?.type)) {
                sku?.goodsId?.let {
                    billingRepository?.purchaseById(it)
                    pendingGoodsId = it
                }
            } else {
                sku?.goodsId?.let {
                    billingRepository?.purchaseProduct(it)
                    pendingGoodsId = it
                }
            }
        }
        
        // Same routing as the buy area, except that a click that does not open the VIP popup first
        // shows a toast. The two handlers are written out separately, so any routing change has to
        // be made in both.
        freeBtn?.singleClick {
            if (!available) {
                return@singleClick
            }
            if (!sku?.newSpecialBean?.baseVipDesc.isNullOrEmpty()) {

                val buyPopup = ViewUtils.buildVipBuyPopup(
                    keyStr = VideoChatKeys.otherKey,
                    sku = sku,
                    activity = activity,
                    pageUrlValue,
                    callback = {

                    },
                    object : BillingRepository.BuyCallBack {
                        override fun buyFailed(msg: String) {
                            this@BuyCountDownPopNewTwo.buyCallback?.buyFailed(msg)
                        }

                        override fun buySuccess(resourceId: Int) {
                            this@BuyCountDownPopNewTwo.buyCallback?.buySuccess(resourceId)

                            available = true
                            popLockImg?.visibility = View.GONE
                            skuPriceTv?.text =
                                AppManager.appContext.resources.getString(R.string.claimed)
                            oriPriceTv?.visibility = View.GONE
                            oriPriceView?.visibility = View.GONE
                            buyLayout?.setBackgroundResource(R.drawable.limit_offer_two_btn_no_bg)
                            freeBtn?.text =
                                AppManager.appContext.resources.getString(R.string.claimed)
                            freeBtn?.setBackgroundResource(R.drawable.limit_offer_two_btn_no_bg)
                        }
                    },
                    source = "vip_pop",
                    openSubscribe = 0,
                    functionType = functionTypeValue
                )

                buyPopup?.showAtLocation(activity.window.decorView, Gravity.CENTER, 0, 0)
                return@singleClick
            }
            // The toast appears before any payment path is chosen, including the direct
            // third-party path that closes the popup.
            ToastUtils.showToast(AppManager.appContext.resources.getString(R.string.unlock_limit_offer_tips))
            logEvent(ActionNames.showAction)
            if (sku?.ifSpecial == true && PurchaseSourceKeys.coins == sku?.type && sku?.ifSubScribe != true) {
                if (CommonConfig.AccountManager.getInstance()
                        .roomStatusData?.specialWindowShowThirdPay == true
                ) {
                    PopuWindowsHint.showThirdPayPopup(activity, sku, { payType, payCallback ->
                        if (payType == PaymentMethods.googlePay) {
                            billingRepository?.setConnectionEnabled(true)
                            billingRepository?.setPurchaseCallback(purchaseCallback)
                            if ("Coins" == sku?.type) {
                                sku?.goodsId?.let {
                                    billingRepository?.purchaseById(it)
                                    pendingGoodsId = it
                                }
                            }
                        } else {
                            sku?.let {
                                PayUtils.startPay(
                                    sku = it,
                                    payType = payType,
                                    paymentCallback = { isSuccess ->
                                        if (isSuccess) {
                                            dismiss()
                                        }
                                        payCallback?.invoke(isSuccess)
                                    }
                                )
                            }
                        }
                    }, {

                    }, {

                    })
                    return@singleClick
                }
            }

            //第三方支付
            if (!PayUtils.isPaymentDisabled()) {
                // Same rule as the buy area: SKUs that are not subscriptions pay through the
                // third-party route and the popup closes immediately.
                if (sku?.ifSubScribe != true) {
                    sku?.let{ PayUtils.startPay(it, PaymentMethods.thirdPay) }
                    dismiss()
                    return@singleClick
                }
            }

            // Connect and re-attach purchaseCallback before buying, exactly as in the buy area's
            // Google Play route.
            billingRepository?.setConnectionEnabled(true)
            billingRepository?.setPurchaseCallback(purchaseCallback)
            if (PurchaseSourceKeys.coins == (sku?.type)) {
                sku?.goodsId?.let {
                    billingRepository?.purchaseById(it)
                    pendingGoodsId = it
                }
            } else {
                sku?.goodsId?.let {
                    billingRepository?.purchaseProduct(it)
                    pendingGoodsId = it
                }
            }
        }

        // Asks for a new layout pass after the visibility changes made above.
        coinsTopLayout?.requestLayout()
        buyLayout?.requestLayout()
    }

    /**
     * Both show overrides report the page-show task after the superclass has shown the popup.
     */
    override fun showAtAnchorView(
        anchor: View,
        gravity: Int,
        x: Int,
        y: Int,
        windowFlags: Int
    ) {
        super.showAtAnchorView(anchor, gravity, x, y, windowFlags)
        showLog()
    }

    /**
     * Registration lets coinsPriceUpdate receive GP_COINS_PRICE_UPDATE. It must stay paired with
     * the unregister in onPopupWindowDismiss().
     */
    override fun onPopupWindowCreated() {
        super.onPopupWindowCreated()
        RxBus.get().register(this)
    }

    /**
     * Cancelling the timer stops ticks from writing to the views. Detaching the callback and
     * ending connections stops billing results from reaching this popup. The catch stops a failed
     * unregister from escaping; RxBus throws when the object is not registered, which can happen
     * if this method runs a second time through releaseResources.
     */
    override fun onPopupWindowDismiss() {
        super.onPopupWindowDismiss()
        dismiss()
        countDownTimer?.cancel()
        billingRepository?.setPurchaseCallback(null)
        billingRepository?.endDataSourceConnections()
        try {
            RxBus.get().unregister(this)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /** Stops the offer's countdown and closes the popup, as the countdown's end does. */
    fun dismissCountDown() {
        // Cancelling first stops onFinish from calling dismiss a second time later.
        countDownTimer?.cancel()
        dismiss()
    }

    /**
     * Detaches the callback and ends connections, then runs the full teardown in onPopupWindowDismiss().
     */
    fun releaseResources() {
        billingRepository?.setPurchaseCallback(null)
        billingRepository?.endDataSourceConnections()
        onPopupWindowDismiss()
    }

    /**
     * Reports the page-show task just as showAtAnchorView does.
     */
    override fun showAtLocation(contentView: View?, x: Int, y: Int, windowFlags: Int) {
        super.showAtLocation(contentView, x, y, windowFlags)
        showLog()
    }

    /**
     * Runs on the main thread for every GP_COINS_PRICE_UPDATE post while the popup is registered.
     * The message body is ignored, and the label is rebuilt from the current sku.
     */
    @Subscribe(tags = [Tag("GP_COINS_PRICE_UPDATE")], thread = EventThread.MAIN_THREAD)
    fun coinsPriceUpdate(msg: String) {
        DebugLogger.info(TAG, "coinsPriceUpdate")
        sku?.let {
            skuPriceTv?.text = PayUtils.getPriceLabel(it)
        }
    }

    /**
     * onDismiss logs the dismiss action only while this is null or empty.
     */
    private var lastMessage: String? = ""

    /**
     * Logs the dismissal (subject to lastMessage), then notifies the listener passed at
     * construction, if there is one.
     */
    override fun onDismiss() {
        super.onDismiss()
        if (lastMessage.isNullOrEmpty()) {
            logEvent(ActionNames.dismissAction)
        }
        dismissListener?.onDismiss()
    }

    /**
     * 开始倒计时
     */
    private fun startCountDown(totalTime: Long) {
        // With no bound timeTv no timer is created; the timer that is created is kept so teardown
        // and dismissCountDown can cancel it.
        if (timeTv == null) {
            return
        }
        countDownTimer = CountDownTick(totalTime, this)
        countDownTimer?.start()
    }

    /**
     * A nested class, not inner, so it reaches the popup only through the explicit reference. onPopupWindowDismiss()
     * cancels it so that no tick or onFinish runs after teardown.
     */
    private class CountDownTick(
        totalTime: Long,
        private val popup: BuyCountDownPopNewTwo
    ) :
        CountDownTimer(totalTime, 1000) {
        /**
         * The value passed in is CountDownTimer's remaining milliseconds. For example, 65,000 is
         * formatted by TimeUtils and shown after the end_time label, and this repeats about once
         * per second.
         */
        override fun onTick(second: Long) {
            val timeValue = TimeUtils.formatDateTimeMinutes(second)
            popup.timeTv?.text =
                AppManager.appContext.resources.getString(R.string.end_time) + timeValue
        }

        /**
         * Time has run out, so the popup closes; any exception from dismissing is printed, not
         * rethrown.
         */
        override fun onFinish() {
            try {
                popup.dismiss()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Non-null while a failure dialog exists. showPayFail builds a new one only when this is null,
     * so repeated failures do not stack dialogs. It is cleared by the dialog's clearing action and
     * whenever building fails.
     */
    private var payFailDialog: CustomPopupWindow? = null

    /**
     * @param msg             支付失败信息
     * @param responseCode    支付失败码
     */
    private fun showPayFail(
        msg: String?,
        responseCode: Int
    ) {
        if (activity == null) {
            ToastUtils.showToast(msg ?: "")
            return
        }
        // All dialog creation and display run inside ThreadUtil.runOnMainThread.
        ThreadUtil.runOnMainThread {
            try {
                if (payFailDialog == null) {
                    // The first action saves the response code as text, closes the dialog and, for
                    // a logged-out user, posts SHOW_LOGIN_ACTIVITY on RxBus.
                    payFailDialog = PopuWindowsHint.createPayFailPopup(activity, "", {
                        CommonConfig.AccountManager.getInstance().saveFailCode(responseCode.toString())
                        payFailDialog?.dismiss()
                        if (!CommonConfig.AccountManager.getInstance().isLoggedIn) {
                            RxBus.get()
                                .post("SHOW_LOGIN_ACTIVITY", "")
                        }
                    }, {
                        // Retry reconnects, re-attaches purchaseCallback and buys pendingGoodsId
                        // again: by id when the type is "Coins", as a product otherwise. If no
                        // purchase was started earlier, the id passed is empty.
                        payFailDialog?.dismiss()
                        billingRepository?.setConnectionEnabled(true)
                        billingRepository?.setPurchaseCallback(purchaseCallback)
                        if ("Coins" == (sku?.type)) {
                            billingRepository?.purchaseById(pendingGoodsId)
                        } else {
                            billingRepository?.purchaseProduct(pendingGoodsId)
                        }
                    }, { }, {
                        // Clearing the field lets the next failure build a fresh dialog;
                        // restoreWindow undoes the dimWindow call made when the dialog was shown.
                        payFailDialog = null
                        LoadingDialogHelper.restoreWindow(activity)
                    }, sku, {
                        // Closes the failure dialog and then calls dismiss() on this popup.
                        payFailDialog?.dismiss()
                        dismiss()
                    })
                    // The dialog is shown and the window dimmed only when the decor view is
                    // available.
                    activity.window.decorView?.let { decorView ->
                        payFailDialog?.showAtLocation(
                            decorView,
                            Gravity.CENTER,
                            0,
                            0,
                            "BuyCountDownPopNewTwo showPayFail"
                        )
                        LoadingDialogHelper.dimWindow(activity)
                    }
                }
            } catch (t: Throwable) {
                // A failed build resets the field so the next failure tries again.
                payFailDialog = null
            }
        }
    }

    /**
     * 支付成功弹窗
     */
    private fun showSuccessDialog(
        sku: SkuModel,
        msg: String,
        isTrigger: Boolean,
        purchaseDataModel: PurchaseDataModel?
    ) {
        if (activity == null) {
            ToastUtils.showToast("Congratulations for your purchase success!")
            return
        }
        ThreadUtil.runOnMainThread {
            try {
                //标题
                val title = (if (!sku.ifSpecial && !sku.ifSubScribe) "" else activity.resources.getString(R.string.coupon_bottom_dialog_layout_tv3))!!
                // With isTrigger and purchase data, PopuWindowsHint's success popup is used. Its
                // action buys the same SKU again by id, but only for a plain coin SKU that is
                // neither special nor a subscription.
                if (isTrigger && purchaseDataModel != null) {
                    PopuWindowsHint.showSuccessPopup(
                        activity,
                        "BuyCountDownPopNewTwo $pageUrlValue",
                        sku,
                        purchaseDataModel
                    ) {
                        if (!sku.ifSpecial && !sku.ifSubScribe && PurchaseSourceKeys.coins == (sku.type)) {
                            sku.goodsId?.let {
                                billingRepository?.purchaseById(it)
                                pendingGoodsId = it
                            }
                        }
                    }
                } else {
                    // Otherwise a plain Dialog is built from popu_success, with 20 dp padding on
                    // each side, a transparent background, full width and wrap-content height.
                    val dialog = Dialog(activity)
                    dialog.window?.decorView?.setPadding(
                        AutoSizeUtils.dp2px(
                            AppManager.appContext,
                            20f
                        ), AutoSizeUtils.dp2px(AppManager.appContext, 20f), AutoSizeUtils.dp2px(
                            AppManager.appContext,
                            20f
                        ), AutoSizeUtils.dp2px(AppManager.appContext, 20f)
                    )
                    dialog.window?.decorView?.setBackgroundColor(Color.TRANSPARENT)
                    val lp = dialog.window?.attributes
                    lp?.width =
                        ViewGroup.LayoutParams.MATCH_PARENT
                    lp?.height =
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    // Reassigning the attributes applies the width and height changes made above.
                    dialog.window?.attributes = lp
                    val view = LayoutInflater.from(activity)
                        .inflate(R.layout.popu_success, null)
                    dialog.setContentView(
                        view, ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                        )
                    )
                    // Not cancelable, and the ok button is hidden below, so only the cancel button
                    // closes this dialog.
                    dialog.setCancelable(false)
                    val mBuyNumberEt = view.findViewById<TextView>(R.id.buy_number_et)
                    mBuyNumberEt.text = msg
                    val cancelBtn: Button? = view.findViewById(R.id.cancel)
                    cancelBtn?.singleClick {
                        dialog.dismiss()
                    }
                    val okBtn: View? = view.findViewById(R.id.ok)
                    okBtn?.visibility = View.GONE
                    dialog.show()
                }
            } catch (e: Throwable) {
            }
            // Outside the try, so dismiss() runs even when building either success dialog throws.
            dismiss()
        }
    }

    /**
     * Reports the special_offer_pageshow task with the page url each time the popup is shown; the
     * debug line is written even if building the JSON fails.
     */
    private fun showLog() {
        val contentObj = JSONObject()
        try {
            contentObj.put(LogKeys.pageUrlKey, pageUrlValue)
            UiLogHandler.getInstance().reportTask(Tasks.special_offer_pageshow, contentObj)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        DebugLogger.error(TAG, "showLog")
    }
}
