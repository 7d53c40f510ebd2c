/*
 * Shows a popup that lists guard privileges and a buy button, and runs an in-app purchase of the
 * given SkuModel through BillingRepository. The constructor stores the arguments and builds
 * billingCallback. initViews then calls bindViews, which creates the repository, fills the list
 * and scrolls to privilegeType, and sets the button text together with canBuy from the girl's
 * loveInfo and guardStatus. A click while canBuy is true enables the connection and calls
 * purchaseById. Results come back through billingCallback, and a failure opens a hint popup whose
 * retry reuses the stored goodsId. The popup registers with RxBus when its window is created; on
 * dismiss it unregisters, clears the purchase callback and ends the billing connections.
 */
package com.example.config.view

import app.analytics.ActionNames
import app.analytics.LogKeys
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.billingclient.api.Purchase
import com.example.PopuWindows.PopuWindowsHint
import com.example.config.AnimationUtil
import com.example.config.ThreadUtil
import com.example.config.AppManager
import com.example.config.BillingRepository
import com.example.config.CommonConfig
import com.example.config.DebugLogger
import com.example.config.DensityUtils
import com.example.config.LoadingDialogHelper
import com.example.config.PayUtils
import com.example.config.R
import com.example.config.ToastUtils
import com.example.config.adapter.BuyEasyGuardAdapter
import com.example.config.log.umeng.log.SensorLogReporter
import com.example.config.log.umeng.log.SensorsLogSender
import com.example.config.log.umeng.log.UiLogHandler
import com.example.config.model.Girl
import com.example.config.model.PurchaseDataModel
import com.example.config.model.SkuModel
import com.example.config.singleClick
import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import app.constants.GuardGirlTypes
import app.constants.StatusLabels
import org.json.JSONObject
import com.zyyoona7.popup.BasePopup
import popupwindow.CustomPopupWindow

class BuyGuardGirlPopup : BasePopup<BuyGuardGirlPopup> {
    /**
     * Log tag passed to DebugLogger by the logging helpers.
     */
    private val tag = "BuyCountDownPopNew"
    private var guardRecyclerView: RecyclerView? = null
    var buyTextView: TextView? = null
    private var context: FragmentActivity? = null
    private var sku: SkuModel
    /**
     * Guards the buy click handler. It is set to false when the guard is already active or
     * opening, and after a successful purchase.
     */
    var canBuy = false
    private var billingRepository: BillingRepository? = null

    interface LoveLevelClickListener

    var authorId: String
    var girl: Girl? = null
    private var pageUrl: String
    private var chatId: String
    private var functionType: String
    var buyCallBack: BillingRepository.BuyCallBack
    private var dismissListener: PopupWindow.OnDismissListener? = null
    /**
     * Built once in the constructor and passed to the repository when it is created. It is
     * attached again before every purchase and retry, because onPopupWindowDismiss sets the
     * repository's callback to null.
     */
    private var billingCallback: BillingRepository.PurchaseCallback
    private var sourceChannel: String
    private var loveLevelListener: LoveLevelClickListener
    private var privilegeType: String
    private var hintPopup: CustomPopupWindow? = null
    /**
     * The last id sent to purchaseById, which the retry button in the failure popup buys again. It
     * stays empty until the first buy click.
     */
    private var goodsId: String = ""
    /**
     * onDismiss logs a close click only while this is empty.
     */
    private var statusText: String = ""


    /**
     * Reports the guard_girl_pop event with the source channel. Any exception from building or
     * sending the JSON is printed and then ignored, so showing the popup never fails because of
     * logging.
     */
    private fun trackPopupShown() {
        val logData = JSONObject()
        try {
            logData.put(LogKeys.getSourceChannelKey(), this.sourceChannel)
            UiLogHandler.getInstance().reportEvent(
                SensorsLogSender.Events.guard_girl_pop,
                logData
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
        DebugLogger.error(tag, "showLog")
    }

    private fun logEvent(action: String) {
        DebugLogger.error(tag, "showLog")
    }

    /**
     * Without an activity, falls back to a plain toast. Otherwise it builds the payment-failure
     * popup on the main thread, but only when hintPopup is null, so repeated failures while one is
     * visible do not stack popups.
     */
    private fun showPopupOrToast(msg: String, code: Int) {
        // 检查 BuyCountDownPopNew 自己的 context 是否为 null
        if (context == null) {
            ToastUtils.showToast(msg)
            return
        }

        ThreadUtil.runOnMainThread {
            try {
                if (hintPopup == null) {
                    // On confirm, the failure code is saved and a login screen is requested over
                    // RxBus when the user is not logged in.
                    hintPopup = PopuWindowsHint.createPayFailPopup(
                        context = context!!,
                        anchorId = this.authorId,
                        onConfirmClick = {
                            val currentCode = code
                            CommonConfig.AccountManager.getInstance().saveFailCode(currentCode.toString())
                            hintPopup?.dismiss()
                            if (!CommonConfig.AccountManager.getInstance().isLoggedIn) {
                                RxBus.get().post("SHOW_LOGIN_ACTIVITY", "")
                            }
                        },
                        onRetryClick = {
                            hintPopup?.dismiss()
                            billingRepository?.setConnectionEnabled(true)
                            billingRepository?.setPurchaseCallback(billingCallback)
                            billingRepository?.purchaseById(goodsId)
                        },
                        onCloseClick = {},
                        onDismissCallback = {
                            hintPopup = null
                            // 使用 BuyCountDownPopNew 自己的 context
                            LoadingDialogHelper.restoreWindow(context!!)
                        },
                        sku = sku,
                        onNegativeClick = {
                            hintPopup?.dismiss()
                            this.dismiss()
                        }
                    )


                    // The hint is centred over the activity's whole window, and the window is
                    // dimmed until the hint's dismiss callback restores it.
                    val anchorView = (context!!.window.decorView)
                    if (anchorView != null) {
                        hintPopup?.showAtLocation(anchorView, Gravity.CENTER, 0, 0, "BuyGuardGirlPopNew showPayFail")
                        LoadingDialogHelper.dimWindow(context!!)
                    }
                }
            } catch (e: Throwable) {
                // Dropping the reference after any error lets a later failure try to show the
                // popup again.
                hintPopup = null
            }
        }
    }

    companion object {
        /**
         * Factory that passes every argument straight to the secondary constructor.
         */
        fun create(
            mContext: FragmentActivity,
            skuModel: SkuModel,
            pageUrl: String,
            chatId: String,
            buyCallback: BillingRepository.BuyCallBack,
            listener: PopupWindow.OnDismissListener?,
            functionType: String,
            girl: Girl,
            authorId: String,
            sourceChannel: String,
            loveLevelOnClickListener: LoveLevelClickListener,
            privilegeType: String
        ): BuyGuardGirlPopup {
            return BuyGuardGirlPopup(
                mContext,
                skuModel,
                pageUrl,
                chatId,
                buyCallback,
                listener,
                functionType,
                girl,
                authorId,
                sourceChannel,
                loveLevelOnClickListener,
                privilegeType
            )
        }
    }

    // 构造一个布局
    override fun initAttributes() {
        // The content is full width and 460dp tall, converted to pixels for the current screen
        // density.
        setContentView(R.layout.buy_guard_girl_pop, ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(460f))
        // Touching outside dismisses the popup, and the screen behind is dimmed with black at 0.4.
        setFocusAndOutsideEnable(true)
            .setBackgroundDimEnable(true)
            .setDimValue(0.4f)
            .setDimColor(Color.BLACK)
    }

    override fun initViews(contentView: View?, dialog: BuyGuardGirlPopup?) {
        bindViews(contentView, dialog)
    }

    override fun onPopupWindowCreated() {
        super.onPopupWindowCreated()
        RxBus.get().register(this)
    }

    /**
     * Tears down the purchase session: the callback is detached before the connections end, so
     * late billing results no longer reach this popup. Unregister errors are printed and ignored.
     */
    override fun onPopupWindowDismiss() {
        super.onPopupWindowDismiss()
        dismiss()
        billingRepository?.setPurchaseCallback(null)
        billingRepository?.endDataSourceConnections()
        try {
            RxBus.get().unregister(this)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Both show paths report the exposure event after the base class has displayed the window.
     */
    override fun showAtAnchorView(anchor: View, gravity: Int, offsetX: Int, offsetY: Int, popupGravity: Int) {
        super.showAtAnchorView(anchor, gravity, offsetX, offsetY, popupGravity)
        trackPopupShown()
    }

    override fun onShowAsDropDown(anchor: View?, gravity: Int, offsetX: Int, offsetY: Int) {
        super.onShowAsDropDown(anchor, gravity, offsetX, offsetY)
        trackPopupShown()
    }

    /**
     * The caller's dismiss listener is notified after the close is logged.
     */
    override fun onDismiss() {
        super.onDismiss()
        if (statusText.isNullOrEmpty()) {
            logEvent(ActionNames.closeClick)
        }
        dismissListener?.onDismiss()
    }

    /**
     * Receives GP_COINS_PRICE_UPDATE posts on the main thread and only writes a log line.
     */
    @Subscribe(thread = EventThread.MAIN_THREAD, tags = [Tag("GP_COINS_PRICE_UPDATE")])
    fun coinsPriceUpdate(action: String) {
        DebugLogger.info(tag, "coinsPriceUpdate")
    }

    /**
     * Copies all arguments into fields and hands the activity to the base popup. canBuy starts
     * true, so the button is enabled unless bindViews finds the guard already active or opening.
     */
    constructor(
        mContext: FragmentActivity,
        skuModel: SkuModel,
        pageUrl: String,
        chatId: String,
        buyCallback: BillingRepository.BuyCallBack,
        listener: PopupWindow.OnDismissListener?,
        functionType: String,
        girl: Girl,
        authorId: String,
        sourceChannel: String,
        loveLevelOnClickListener: LoveLevelClickListener,
        privilegeType: String
    ) : super() {
        this.context = mContext
        this.sku = skuModel
        this.pageUrl = pageUrl
        this.chatId = chatId
        this.buyCallBack = buyCallback
        this.dismissListener = listener
        this.functionType = functionType
        this.girl = girl
        this.authorId = authorId
        this.sourceChannel = sourceChannel
        this.loveLevelListener = loveLevelOnClickListener
        this.privilegeType = privilegeType
        setContext(mContext)
        canBuy = true
        this.billingCallback = object : BillingRepository.PurchaseCallback {
            // Runs on the main thread. It logs the consume, adds authorId to guardedAuthorIds (the
            // contains check keeps duplicates out), and then reports success with the billing
            // code.
            override fun onPurchaseComplete(purchase: Purchase, sku: SkuModel, code: Int) {
                ThreadUtil.runOnMainThread {
                    SensorLogReporter.logZeroCoinConsume(authorId, girl?.locale ?: "")
                    if (!CommonConfig.AccountManager.getInstance().guardedAuthorIds.contains(authorId)) {
                        CommonConfig.AccountManager.getInstance().guardedAuthorIds.add(authorId)
                    }
                    buyCallBack?.buySuccess(code)
                }
            }

            // The caller learns of the failure first, then the user sees the failure popup
            // carrying the code.
            override fun onPurchaseFailed(reason: String, code: Int) {
                buyCallBack?.buyFailed(reason)
                showPopupOrToast("You have cancelled the payment" + " or network error occurred, payment is not completed. Please check!", code)

            }

            // Locks the button so the same guard cannot be bought twice, and switches it to the
            // success style.
            override fun onPurchaseSucceeded(sku: SkuModel, complete: Boolean, model: PurchaseDataModel?) {
                ThreadUtil.runOnMainThread {
                    canBuy = false
                    buyTextView?.text = "Guard success"
                    buyTextView?.setBackgroundResource(R.drawable.guard_girl_btn_no_bg)
                    buyTextView?.setTextColor(Color.parseColor("#FFB8B8B8"))
                    ToastUtils.showToast("Guard girls success~")
                }
            }
        }
        goodsId = ""
        statusText = ""
    }

    /**
     * Order matters here. The repository must exist and be configured before the click listener
     * can use it. It starts its connections with the connection flag off, and both the buy click
     * and retry switch the flag on before purchasing.
     */
    private fun bindViews(contentView: View?, popup: BuyGuardGirlPopup?) {
        buyTextView = findViewById(R.id.buy_tv) as TextView
        guardRecyclerView = findViewById(R.id.guard_rl) as RecyclerView
        // With no activity there is no repository, so every later call through it does nothing and
        // a buy click starts no purchase.
        billingRepository =
            if (context != null) BillingRepository(billingCallback, pageUrl) else null
        billingRepository?.setDeviceId(functionType)
        billingRepository?.setChatId(chatId)
        billingRepository?.setConnectionEnabled(false)
        billingRepository?.startDataSourceConnections()
        billingRepository?.setAuthorId(authorId)
        billingRepository?.setAuthorCountry(girl?.locale ?: "")
        billingRepository?.setBuyReason("guard_girl")
        // When the account has no privilege list, the RecyclerView gets no adapter and nothing is
        // scrolled.
        val redPowers = CommonConfig.AccountManager.getInstance().guardPrivileges
        redPowers?.let {
            for (guardPrivilege in it) {
                if (guardPrivilege.type == GuardGirlTypes.guardType) {

                }
            }
            guardRecyclerView?.layoutManager = LinearLayoutManager(AppManager.appContext, LinearLayoutManager.VERTICAL, false)
            // The adapter receives its own ArrayList copy of the account's privilege list.
            guardRecyclerView?.adapter = BuyEasyGuardAdapter(R.layout.adapter_buy_easy_guard, ArrayList(it))
            // The index of the first privilege whose type matches privilegeType, or -1 when none
            // does, in which case the range check skips the scroll. For example, with types [a, b,
            // c] and privilegeType b, row 1 is scrolled into view and then animated.
            val in_position = it.indexOfFirst { it.type == privilegeType }
            if (in_position >= 0 && in_position < it.size) {
                guardRecyclerView?.scrollToPosition(in_position)
                // 滚动后延迟执行动画
                guardRecyclerView?.postDelayed({
                    val viewHolder = guardRecyclerView?.findViewHolderForAdapterPosition(in_position)
                    if (viewHolder != null) {
                        val scaleAnimator = AnimationUtil.createScaleAnimator(viewHolder.itemView, 1f)
                        // A repeat count of 1 plays the scale animation twice.
                        scaleAnimator?.repeatCount = 1
                        scaleAnimator?.start()
                    }
                }, 500L)
            }

        }



        // Chooses one of three button states. Guard days remaining above zero gives the disabled
        // "activated" text with the day count. Otherwise a guardStatus equal to
        // StatusLabels.opened gives the disabled "opening" text. Otherwise the button is enabled
        // with the price label. For example, guardExpireDays "5" shows the activated text with 5
        // and leaves canBuy false. With a null girl, the button keeps its layout text and canBuy
        // stays true.
        if (this.girl != null) {
            if (girl?.loveInfo == null) {
                if (girl?.guardStatus == StatusLabels.opened) {
                    canBuy = false
                    buyTextView?.text =
                        AppManager.appContext.resources.getString(R.string.guardian_opening_str)
                    buyTextView?.setBackgroundResource(R.drawable.guard_girl_btn_no_bg)
                    buyTextView?.setTextColor(Color.parseColor("#FFB8B8B8"))
                } else {
                    canBuy = true
                    buyTextView?.text =
                        AppManager.appContext.resources.getString(R.string.guard_her, PayUtils.getPriceLabel(sku))
                    buyTextView?.setBackgroundResource(R.drawable.guard_girl_btn_bg)
                    buyTextView?.setTextColor(Color.parseColor("#FFFFFFFF"))
                }
            } else {
                girl!!.loveInfo?.let {
                    if (!it.guardExpireDays.isNullOrEmpty() && it.guardExpireDays!!.toInt() > 0) {
                        canBuy = false
                        buyTextView?.text = AppManager.appContext.resources.getString(R.string.guard_activated, it.guardExpireDays)
                        buyTextView?.setBackgroundResource(R.drawable.guard_girl_btn_no_bg)
                        buyTextView?.setTextColor(Color.parseColor("#FFB8B8B8"))
                    } else {

                        if (girl?.guardStatus == StatusLabels.opened) {
                            canBuy = false
                            buyTextView?.text =
                                AppManager.appContext.resources.getString(R.string.guardian_opening_str)
                            buyTextView?.setBackgroundResource(R.drawable.guard_girl_btn_no_bg)
                            buyTextView?.setTextColor(Color.parseColor("#FFB8B8B8"))
                        } else {
                            canBuy = true
                            buyTextView?.text = AppManager.appContext.resources.getString(R.string.guard_her, PayUtils.getPriceLabel(sku))
                            buyTextView?.setBackgroundResource(R.drawable.guard_girl_btn_bg)
                            buyTextView?.setTextColor(Color.parseColor("#FFFFFFFF"))
                        }
                    }
                }
            }
        }
        // 购买
        buyTextView?.let { textView ->
            singleClick(textView) {
                // Clicks on a disabled button are ignored, so no purchase or log happens.
                if (!canBuy) {
                    return@singleClick // 不允许购买，直接返回
                }
                logEvent(ActionNames.buyClick)
                billingRepository?.setConnectionEnabled(true)
                billingRepository?.setPurchaseCallback(billingCallback)
                // A purchase starts only when the sku has a goodsId, and that id is remembered so
                // the failure popup can retry it.
                sku.goodsId?.let { googPayId ->
                    billingRepository?.purchaseById(googPayId)
                    goodsId = googPayId
                }
            }
        }

    }

}
