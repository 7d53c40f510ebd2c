package com.example.config

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.view.View
import android.widget.PopupWindow
import androidx.fragment.app.FragmentActivity
import app.network.ApiProvider
import com.example.PopuWindows.PopuWindowsHint
import com.example.config.PopuWindows.HintPopup
import com.example.config.model.Girl
import com.example.config.model.SkuModel
import com.example.config.signin.SignInDialogNew
import com.example.config.view.BuyCountDownPopNewTwo
import com.example.config.view.BuyCountdownPopup
import com.example.config.view.BuyEasyPopupNew
import com.example.config.view.BuyGuardGirlPopup
import com.example.coin.ui.add.AddFragment
import com.example.config.coin.AddActivity as AddCoinsActivity
import com.example.coin.ui.add.AddVipActivity

/**
 * Builds the buy popups (coins and VIP, count-down offers, guard) from the arguments the screens
 * pass, plus small view helpers: text shortening, layout direction, the loading dialog, the app
 * icons, and the permission check before a video call.
 *
 * The create, build and show methods for popups return the popup without showing it; the screen
 * shows it where it wants. The open and check methods act at once.
 */
object ViewUtils {

    /** A button of a buy popup was pressed; [type] tells which (0: buy, 1: close). */
    fun interface ClickCallBack {
        fun enoughClick(type: Int)
    }

    fun interface PopDismissListener {
        fun onDismiss()
    }

    /** Marks a screen that listens for the buy buttons of the coin and VIP pages. */
    interface BuyClickListener

    interface PayCallBack : BillingRepository.BuyCallBack

    interface BuyCallBack : BillingRepository.BuyCallBack

    interface PayResultListener : BillingRepository.BuyCallBack

    interface BuyCountDownListener : BillingRepository.BuyCallBack

    interface BuyVipCallBack : BillingRepository.BuyCallBack {
        fun continuePlay() {}
        fun getNativeData() {}
    }

    private fun PopDismissListener?.asWindowListener(): PopupWindow.OnDismissListener =
        PopupWindow.OnDismissListener { this?.onDismiss() }

    private val noClick = ClickCallBack { }

    private val noBuy = object : BillingRepository.BuyCallBack {}

    private fun activityOf(context: Context?): FragmentActivity? =
        (context as? FragmentActivity) ?: (AppContextHolder.getCurrentActivity() as? FragmentActivity)

    // ---------------------------------------------------------------- text and layout

    /** Cuts [text] to [max] characters and marks the cut with "...". */
    fun truncate(text: String?, max: Int): String {
        val value = text ?: ""
        return if (max in 1 until value.length) value.substring(0, max) + "..." else value
    }

    fun truncateText(text: String?, max: Int): String = truncate(text, max)

    fun ellipsize(text: String?, max: Int): String = truncate(text, max)

    /** Couple nicknames are shown with at most six characters. */
    fun formatNickname(name: String?): String = truncate(name, 6)

    fun isRtl(): Boolean =
        AppContextHolder.appContext.resources.configuration.layoutDirection == View.LAYOUT_DIRECTION_RTL

    fun isRTL(): Boolean = isRtl()

    /** A screen of 7 inches or more, or a tall phone of more than 2.1:1. */
    fun isLargeScreen(): Boolean {
        val config = AppContextHolder.appContext.resources.configuration
        if ((config.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE) return true
        val metrics = AppContextHolder.appContext.resources.displayMetrics
        return metrics.heightPixels.toFloat() / metrics.widthPixels.coerceAtLeast(1) > 2.1f
    }

    /** Long screens: the window lays out edge to edge so the bottom bar is not squeezed. */
    fun adaptScreen(activity: Activity) {
        StatusBarHelper.setTransparentStatusBar(activity)
    }

    fun getLogoRes(): Int = R.mipmap.ic_launcher

    fun getAppIconRes(): Int = R.mipmap.ic_launcher

    fun notificationIconRes(): Int = R.mipmap.ic_launcher

    // ---------------------------------------------------------------- loading dialog

    fun createLoadingDialog(context: Context, content: String, cancellable: Boolean): Dialog =
        LoadingDialogHelper.createLoadingDialog(context, content, cancellable)

    fun getLoadingDialog(context: Context, content: String, cancellable: Boolean): Dialog =
        LoadingDialogHelper.createLoadingDialog(context, content, cancellable)

    fun showLoadingDialog(context: Context, content: String, cancellable: Boolean): Dialog =
        LoadingDialogHelper.createLoadingDialog(context, content, cancellable).also { it.show() }

    // ---------------------------------------------------------------- products

    /** The product of the count-down offer. */
    fun getCurrentSku(): SkuModel? = CommonConfig.AccountManager.getInstance().getSkuModel()

    fun currentSku(): SkuModel? = getCurrentSku()

    /** The one-time special offer, if the account still has one. */
    fun getSpecialSku(): SkuModel? = CommonConfig.AccountManager.getInstance().getSkuModel()

    // ---------------------------------------------------------------- video call checks

    /** Runs [onReady] with [girl] once the camera and microphone may be used; otherwise asks for them. */
    fun checkVideoCall(activity: Activity?, girl: Girl?, source: String, onReady: (Girl?) -> Unit) {
        val act = activity ?: return
        if (SystemUtil.hasPermissions(act)) {
            onReady(girl)
        } else {
            androidx.core.app.ActivityCompat.requestPermissions(act, SystemUtil.permissions(), PERMISSION_REQUEST)
        }
    }

    fun checkVideoCallPermission(activity: Activity?, girl: Girl?, source: String, onReady: (Girl?) -> Unit) =
        checkVideoCall(activity, girl, source, onReady)

    fun checkAndRun(activity: Activity?, girl: Girl?, source: String, onReady: (Girl?) -> Unit) =
        checkVideoCall(activity, girl, source, onReady)

    fun prepareVideoCall(activity: Activity?, girl: Girl?, source: String, onReady: (Girl?) -> Unit) =
        checkVideoCall(activity, girl, source, onReady)

    fun startVideoCall(activity: Activity?, girl: Girl?, source: String, onReady: (Girl?) -> Unit) =
        checkVideoCall(activity, girl, source, onReady)

    private const val PERMISSION_REQUEST = 1001

    // ---------------------------------------------------------------- pages

    fun openVip(context: Context, source: String) {
        val intent = Intent(context, AddVipActivity::class.java).putExtra("PARAMS_ARG1", source)
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    fun openVipPage(context: Context, page: String, title: String, button: String) = openVip(context, page)

    private fun openCoins(context: Context?, buyReason: String) {
        val ctx = context ?: AppContextHolder.getCurrentActivity() ?: return
        val intent = Intent(ctx, AddCoinsActivity::class.java).putExtra(AddFragment.buyReasonKey, buyReason)
        if (ctx !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        ctx.startActivity(intent)
    }

    /** Opens the coin store. The leading arguments describe the store page and are kept for its log. */
    fun openBuyCoins(
        type: Int, index: Int, btnStr: String?, notEnoughStr: String?, notEnoughBtStr: String?, buyReason: String?,
        authorId: String?, girlIconUrl: String?, checkBoxStr: String?, buyLabelStr: String?, chatId: Int, showVip: Boolean,
        dismissListener: PopDismissListener?, activity: Context?,
    ) = openCoins(activity, buyReason ?: "")

    fun showBuyCoinsDialog(
        type: Int, index: Int, btnStr: String?, notEnoughStr: String?, notEnoughBtStr: String?, buyReason: String?,
        authorId: String?, girlIconUrl: String?, checkBoxStr: String?, buyLabelStr: String?, chatId: Int, showVip: Boolean,
        activity: Context?,
    ) = openCoins(activity, buyReason ?: "")

    fun showRechargeDialog(
        type: Int, index: Int, btnStr: String?, notEnoughStr: String?, notEnoughBtStr: String?, buyReason: String?,
        authorId: String?, girlIconUrl: String?, checkBoxStr: String?, buyLabelStr: String?, chatId: Int, showVip: Boolean,
        dismissListener: PopDismissListener? = null, activity: Context?, rootView: Any? = null,
    ) = openCoins(activity, buyReason ?: "")

    fun showSignIn(activity: FragmentActivity) = showSignInDialog(activity)

    /** Fetches the sign-in board into CommonConfig, which the dialog reads, then opens the dialog. */
    fun showSignInDialog(activity: FragmentActivity) {
        ApiProvider.fetchSignList(CommonConfig.getInstance().isRfm).subscribe({ signModel ->
            CommonConfig.getInstance().setSignModel(signModel)
            if (activity.isFinishing || activity.isDestroyed) return@subscribe
            SignInDialogNew.newInstance("").show(activity.supportFragmentManager, "SignInDialogNew")
        }, Throwable::printStackTrace)
    }

    fun createRewardPopup(context: Context, reward: String): HintPopup =
        PopuWindowsHint.showRewardSuccess(context, reward)

    fun showCallLimitPopup(
        activity: Activity, authorId: String?, nickname: String?, avatar: String?, desc: String?, gender: String?,
    ) {
        PopuWindowsHint.showCallLimitPopup(activity, "chat", desc, authorId, { }, { openVip(activity, "call_limit") })
    }

    // ---------------------------------------------------------------- coins and VIP popup

    /** The coin and VIP store popup shared by every screen. */
    private fun buyEasy(
        context: Context?, pageUrl: String?, type: Int, index: Int, buyType: String?, clickCallBack: ClickCallBack?,
        dismissListener: PopDismissListener?, buyCallBack: BillingRepository.BuyCallBack?, btnStr: String?, buyReason: String?,
        authorId: String?, girlIconUrl: String?, functionType: String? = null, callType: String? = null, authorCountry: String? = null,
    ): BuyEasyPopupNew? {
        val activity = activityOf(context) ?: return null
        return BuyEasyPopupNew.create(
            if (type == 1) "coins" else "vip", activity, pageUrl ?: "", buyType ?: "", clickCallBack ?: noClick,
            dismissListener.asWindowListener(), buyCallBack ?: noBuy, btnStr ?: "", buyReason ?: "", authorId ?: "",
            girlIconUrl ?: "", index, functionType ?: "", callType ?: "", authorCountry ?: "", 0.0, "", false
        )
    }

    fun showBuyEasyPopup(
        context: Context?, pageUrl: String?, type: Int, index: Int, buyType: String?, clickCallBack: ClickCallBack?,
        dismissListener: PopDismissListener?, buyCallBack: BillingRepository.BuyCallBack?, btnStr: String?, notEnoughStr: String?,
        notEnoughBtStr: String?, buyReason: String?, authorId: String?, girlIconUrl: String?, checkBoxStr: String?,
        buyLabelStr: String?, chatId: Int, isGuide: Boolean = false, extra1: Any? = null, extra2: Any? = null, extra3: Any? = null,
        locale: String? = null, price: Double = 0.0, extra4: Any? = null, animEnabled: Boolean = false,
        purchaseSource: String? = null, sourceChannel: String? = null, entryChannel: String? = null, videoCallType: String? = null,
        authorCountry: String? = null, isFromLive: Boolean = false, extraInfo: String? = null,
    ): BuyEasyPopupNew? = buyEasy(context, pageUrl, type, index, buyType, clickCallBack, dismissListener, buyCallBack, btnStr,
        buyReason, authorId, girlIconUrl, entryChannel ?: sourceChannel, videoCallType, authorCountry ?: locale)

    fun createBuyEasyPopup(
        context: Context?, pageUrl: String?, type: Int, index: Int, buyType: String?, clickCallBack: ClickCallBack?,
        dismissListener: PopDismissListener?, buyCallBack: BillingRepository.BuyCallBack?, btnStr: String?, notEnoughStr: String?,
        notEnoughBtStr: String?, buyReason: String?, authorId: String?, girlIconUrl: String?, checkBoxStr: String?,
        buyLabelStr: String?, chatId: Int, locale: String? = null, author_country: String? = null,
    ): BuyEasyPopupNew? = buyEasy(context, pageUrl, type, index, buyType, clickCallBack, dismissListener, buyCallBack, btnStr,
        buyReason, authorId, girlIconUrl, authorCountry = author_country ?: locale)

    fun buildBuyEasy(
        context: Context?, pageUrl: String?, type: Int, index: Int, buyType: String?, clickCallBack: ClickCallBack?,
        dismissListener: PopDismissListener?, buyCallBack: BillingRepository.BuyCallBack?, btnStr: String?, notEnoughStr: String?,
        notEnoughBtStr: String?, buyReason: String?, authorId: String?, girlIconUrl: String?, checkBoxStr: String?,
        buyLabelStr: String?, chatId: Int, isShowGirlBlurIcons: Boolean = false, functionType: String? = null,
        author_country: String? = null,
    ): BuyEasyPopupNew? = buyEasy(context, pageUrl, type, index, buyType, clickCallBack, dismissListener, buyCallBack, btnStr,
        buyReason, authorId, girlIconUrl, functionType, authorCountry = author_country)

    fun createBuyPopup(
        context: Context?, source: String?, max_type: Int, place: Int, coins_action: String?, click_callback: ClickCallBack?,
        dismiss_listener: PopDismissListener?, call_back: BillingRepository.BuyCallBack?, bt_string: String?,
        vip_notify_string: String?, coins_notify_string: String?, buy_reason: String?, author_id: String?, icon_url: String?,
        desc: String?, action_str: String?, chat_id: Int, isGuide: Boolean = false, entryChannel: String? = null,
        videoChatKey: String? = null, videoCallType: String? = null, author_locale: String? = null,
        author_country: String? = null, isLayoutBottom: Boolean = false, coverUrl: String? = null,
    ): BuyEasyPopupNew? = buyEasy(context, source, max_type, place, coins_action, click_callback, dismiss_listener, call_back,
        bt_string, buy_reason, author_id, icon_url, entryChannel, videoCallType, author_country ?: author_locale)

    fun createBuyPop(
        context: Context?, pageUrl: String?, type: Int, index: Int, coinsAction: String?, clickCallBack: ClickCallBack?,
        dismissListener: PopDismissListener?, buyCallBack: BillingRepository.BuyCallBack?, btnStr: String?, notEnoughStr: String?,
        notEnoughBtStr: String?, buyReason: String?, authorId: String?, girlIconUrl: String?, checkBoxStr: String?,
        buyLabelStr: String?, chatId: Int, buyType: String? = null, chatType: String? = null, videoCallType: String? = null,
        locale: String? = null, isMock: Boolean = false,
    ): BuyEasyPopupNew? = buyEasy(context, pageUrl, type, index, buyType ?: coinsAction, clickCallBack, dismissListener,
        buyCallBack, btnStr, buyReason, authorId, girlIconUrl, chatType, videoCallType, locale)

    fun showBuyPopup(
        context: Context?, pageUrl: String?, type: Int, index: Int, buyType: String?, clickCallBack: ClickCallBack?,
        dismissListener: PopDismissListener?, buyCallBack: BillingRepository.BuyCallBack?, btnStr: String?, notEnoughStr: String?,
        notEnoughBtStr: String?, buyReason: String?, authorId: String?, girlIconUrl: String?, checkBoxStr: String?,
        buyLabelStr: String?, chatId: Int, mPage: String? = null, mFromTarget: String? = null, mCallType: String? = null,
        mLevel: String? = null, isVideoCall: Boolean = false,
    ): BuyEasyPopupNew? = buyEasy(context, pageUrl, type, index, buyType, clickCallBack, dismissListener, buyCallBack, btnStr,
        buyReason, authorId, girlIconUrl, mFromTarget, mCallType, mLevel)

    fun createBuyVipAndCoinPopup(
        context: Context?, pageUrl: String?, type: Int, index: Int, buyType: String?, clickCallBack: ClickCallBack?,
        dismissListener: PopDismissListener?, buyCallBack: BillingRepository.BuyCallBack?, btnStr: String?, notEnoughStr: String?,
        notEnoughBtStr: String?, buyReason: String?, authorId: String?, girlIconUrl: String?, checkBoxStr: String?,
        buyLabelStr: String?, chatId: Int, pageProvider: String? = null, logFunctionValue: String? = null,
        videoCallType: String? = null, authorCountryValue: String? = null, isVideoCallPage: Boolean = false,
    ): BuyEasyPopupNew? = buyEasy(context, pageUrl, type, index, buyType, clickCallBack, dismissListener, buyCallBack, btnStr,
        buyReason, authorId, girlIconUrl, logFunctionValue, videoCallType, authorCountryValue)

    fun showBuyVipAndCoin(
        context: Context?, pageUrl: String?, type: Int, index: Int, buyType: String?, clickCallBack: ClickCallBack?,
        dismissListener: PopDismissListener?, buyCallBack: BillingRepository.BuyCallBack?, btnStr: String?, notEnoughStr: String?,
        notEnoughBtStr: String?, buyReason: String?, authorId: String?, girlIconUrl: String?, checkBoxStr: String?,
        buyLabelStr: String?, chatId: Int = -1,
    ): BuyEasyPopupNew? = buyEasy(context, pageUrl, type, index, buyType, clickCallBack, dismissListener, buyCallBack, btnStr,
        buyReason, authorId, girlIconUrl)

    fun showBuyCoinsAndVip(
        context: Context?, pageUrl: String?, type: Int, index: Int, buyType: String?, clickCallBack: ClickCallBack?,
        dismissListener: PopDismissListener?, buyCallBack: BillingRepository.BuyCallBack?, btnStr: String?, notEnoughStr: String?,
        notEnoughBtStr: String?, buyReason: String?, authorId: String?, girlIconUrl: String?, checkBoxStr: String?,
        buyLabelStr: String?, chatId: Int, countryCode: String? = null,
    ): BuyEasyPopupNew? = buyEasy(context, pageUrl, type, index, buyType, clickCallBack, dismissListener, buyCallBack, btnStr,
        buyReason, authorId, girlIconUrl, authorCountry = countryCode)

    fun buildBuyCoinsPopup(
        context: Context?, pageUrl: String?, type: Int, index: Int, buyType: String?, clickCallBack: ClickCallBack?,
        dismissListener: PopDismissListener?, buyCallBack: BillingRepository.BuyCallBack?, btnStr: String?, notEnoughStr: String?,
        notEnoughBtStr: String?, buyReason: String?, authorId: String?, girlIconUrl: String?, checkBoxStr: String?,
        buyLabelStr: String?, chatId: Int, locale: String? = null,
    ): BuyEasyPopupNew? = buyEasy(context, pageUrl, type, index, buyType, clickCallBack, dismissListener, buyCallBack, btnStr,
        buyReason, authorId, girlIconUrl, authorCountry = locale)

    fun createRechargeDialog(
        context: Context?, pageUrl: String?, type: Int, index: Int, buyType: String?, clickCallBack: ClickCallBack?,
        dismissListener: PopDismissListener?, buyCallBack: BillingRepository.BuyCallBack?, btnStr: String?, notEnoughStr: String?,
        notEnoughBtStr: String?, buyReason: String?, authorId: String?, girlIconUrl: String?, checkBoxStr: String?,
        buyLabelStr: String?, chatId: Int,
    ): BuyEasyPopupNew? = buyEasy(context, pageUrl, type, index, buyType, clickCallBack, dismissListener, buyCallBack, btnStr,
        buyReason, authorId, girlIconUrl)

    fun createPopup(
        context: Context?, source: String?, price: Int, oriPrice: Int, coinsPerUnLock: String?, clickCallBack: ClickCallBack?,
        dismissListener: PopDismissListener?, favoriteListener: BillingRepository.BuyCallBack?, domain: String?,
        productType: String?, getVipVersionPrice: String?, whatGoodPrice: String?, dataConnectId: String?, icon: String?,
        coinPackTid: String?, text: String?, chatId: Int, locale: String? = null,
    ): BuyEasyPopupNew? = buyEasy(context, source, price, oriPrice, coinsPerUnLock, clickCallBack, dismissListener,
        favoriteListener, domain, whatGoodPrice, dataConnectId, icon, authorCountry = locale)

    // ---------------------------------------------------------------- count-down offers

    private fun countDown(
        context: Context?, sku: SkuModel?, pageUrl: String?, chatId: String?, buyCallBack: BillingRepository.BuyCallBack?,
        dismiss: (() -> Unit)?, popType: String?, onMore: (() -> Unit)?, functionType: String? = null,
    ): BuyCountdownPopup? {
        val activity = activityOf(context) ?: return null
        val product = sku ?: return null
        return BuyCountdownPopup.create(activity, product, pageUrl ?: "", chatId ?: "-1", buyCallBack ?: noBuy,
            PopupWindow.OnDismissListener { dismiss?.invoke() }, popType ?: "", { onMore?.invoke() }, functionType ?: "")
    }

    private fun countDownTwo(
        context: Context?, sku: SkuModel?, pageUrl: String?, chatId: String?, buyCallBack: BillingRepository.BuyCallBack?,
        dismiss: (() -> Unit)?, functionType: String? = null, buyReason: String? = null,
    ): BuyCountDownPopNewTwo? {
        val activity = activityOf(context) ?: return null
        val product = sku ?: return null
        return BuyCountDownPopNewTwo.create(activity, product, pageUrl ?: "", chatId ?: "-1", buyCallBack ?: noBuy,
            PopupWindow.OnDismissListener { dismiss?.invoke() }, functionType ?: "", buyReason ?: "")
    }

    fun createBuyCountDownPop(
        context: Context?, sku: SkuModel?, pageUrl: String?, chatId: String?, buyCallBack: BillingRepository.BuyCallBack?,
        dismissListener: PopDismissListener? = null, source: String? = null, entryChannel: String? = null,
        vipPopupSourceType: String? = null, onPrivacyClick: (() -> Unit)? = null, onMore: (() -> Unit)? = null,
    ): BuyCountdownPopup? = countDown(context, sku, pageUrl, chatId, buyCallBack, { dismissListener?.onDismiss() },
        vipPopupSourceType ?: source, onMore ?: onPrivacyClick, entryChannel)

    fun createBuyCountdownPopup(
        context: Context?, sku: SkuModel?, pageUrl: String?, chatId: String?, buyCallBack: BillingRepository.BuyCallBack?,
        dismissListener: PopDismissListener? = null, source: String? = null, entryChannel: String? = null,
        onMore: (() -> Unit)? = null,
    ): BuyCountdownPopup? = countDown(context, sku, pageUrl, chatId, buyCallBack, { dismissListener?.onDismiss() }, source, onMore, entryChannel)

    fun createBuyCountDownPopNewTwo(context: Context?, sku: SkuModel?, pageUrl: String?, chatId: String?, buyCallBack: BillingRepository.BuyCallBack?): BuyCountDownPopNewTwo? =
        countDownTwo(context, sku, pageUrl, chatId, buyCallBack, null)

    fun createBuyCountDownPopTwo(context: Context?, sku: SkuModel?, pageUrl: String?, chatId: String?, buyCallBack: BillingRepository.BuyCallBack?): BuyCountDownPopNewTwo? =
        countDownTwo(context, sku, pageUrl, chatId, buyCallBack, null)

    fun showBuyPopupTwo(context: Context?, sku: SkuModel?, pageUrl: String?, chatId: String?, buyCallBack: BillingRepository.BuyCallBack?): BuyCountDownPopNewTwo? =
        countDownTwo(context, sku, pageUrl, chatId, buyCallBack, null)

    fun showCountDown(
        context: Context?, sku: SkuModel?, pageUrl: String?, chatId: String?, buyCallBack: BillingRepository.BuyCallBack?,
        dismissListener: PopupWindow.OnDismissListener? = null, functionType: String? = null,
    ): BuyCountDownPopNewTwo? = countDownTwo(context, sku, pageUrl, chatId, buyCallBack, { dismissListener?.onDismiss() }, functionType)

    fun buildBuyCountDownNew(context: Context?, sku: SkuModel?, pageUrl: String?, chatId: String?, onClick: () -> Unit): BuyCountDownPopNewTwo? =
        countDownTwo(context, sku, pageUrl, chatId, object : BillingRepository.BuyCallBack {
            override fun buySuccess(type: Int) = onClick()
        }, null)

    fun showCountDownPop(
        context: Context?, sku: SkuModel?, pageUrl: String?, chatId: String?, buyCallBack: BillingRepository.BuyCallBack?,
        dismissListener: PopupWindow.OnDismissListener? = null, functionType: String? = null, onMore: (() -> Unit)? = null,
    ): BuyCountdownPopup? = countDown(context, sku, pageUrl, chatId, buyCallBack, { dismissListener?.onDismiss() }, null, onMore, functionType)

    fun buildBuyCountDown(
        context: Context?, sku: SkuModel?, pageUrl: String?, chatId: String?, dismissListener: PopDismissListener?,
        onClickCallback: () -> Unit,
    ): BuyCountdownPopup? = countDown(context, sku, pageUrl, chatId, noBuy, { dismissListener?.onDismiss() }, null, onClickCallback)

    fun showPopup(
        context: Context?, sku: SkuModel?, pageUrl: String?, chatId: String?, buyCallBack: BillingRepository.BuyCallBack?,
        buyFrom: String? = null, dismissCallBack: (() -> Unit)? = null,
    ): BuyCountdownPopup? = countDown(context, sku, pageUrl, chatId, buyCallBack, dismissCallBack, buyFrom, null)

    fun showBuyCountDownPop(
        context: Context?, sku: SkuModel?, pageUrl: String?, chatId: String?, buyCallBack: BillingRepository.BuyCallBack?,
        dismissListener: PopDismissListener? = null, privilege: String? = null, entry: String? = null,
        source: String? = null, buyFrom: String? = null, purchaseSource: String? = null, entryChannel: String? = null,
        onVipClick: (() -> Unit)? = null, onMoreClick: (() -> Unit)? = null, onBuy: (() -> Unit)? = null,
        onMore: (() -> Unit)? = null,
    ): BuyCountdownPopup? = countDown(context, sku, pageUrl, chatId, buyCallBack, { dismissListener?.onDismiss() },
        source ?: buyFrom ?: purchaseSource ?: privilege, onVipClick ?: onMoreClick ?: onBuy ?: onMore, entryChannel ?: entry)

    fun showBuyCountDownPopup(
        context: Context?, sku: SkuModel?, pageUrl: String?, chatId: String?, buyCallBack: BillingRepository.BuyCallBack?,
        source: String? = null, onSwitchPopup: (() -> Unit)? = null,
    ): BuyCountdownPopup? = countDown(context, sku, pageUrl, chatId, buyCallBack, null, source, onSwitchPopup)

    fun showBuyCountdownPop(
        context: Context?, sku: SkuModel?, page: String?, commodity: String?, buyCallBack: BillingRepository.BuyCallBack? = null,
        source: String? = null, sourceForm: String? = null, openDialogCallback: (() -> Unit)? = null,
        onFallbackClick: (() -> Unit)? = null, payBack: (() -> Unit)? = null,
    ): BuyCountdownPopup? = countDown(context, sku, page, commodity,
        buyCallBack ?: payBack?.let { back -> object : BillingRepository.BuyCallBack { override fun buySuccess(type: Int) = back() } },
        null, source ?: sourceForm, onFallbackClick ?: openDialogCallback)

    fun showBuyCountdownPopup(
        context: Context?, sku: SkuModel?, pageUrl: String?, chatId: String?, buyCallBack: BillingRepository.BuyCallBack?,
        dismissListener: PopDismissListener? = null, source: String? = null, entry: String? = null,
        onMore: (() -> Unit)? = null,
    ): BuyCountdownPopup? = countDown(context, sku, pageUrl, chatId, buyCallBack, { dismissListener?.onDismiss() }, source, onMore, entry)

    fun showCountdownPopup(
        context: Context?, sku: SkuModel?, pageUrl: String?, chatId: String?, buyCallBack: BillingRepository.BuyCallBack?,
        dismissListener: PopDismissListener? = null, source: String? = null, entry: String? = null,
        onMore: (() -> Unit)? = null,
    ): BuyCountdownPopup? = countDown(context, sku, pageUrl, chatId, buyCallBack, { dismissListener?.onDismiss() }, source, onMore, entry)

    fun buildVipBuyPopup(
        keyStr: String?, sku: SkuModel?, activity: Context?, pageUrl: String?, callback: () -> Unit,
        buyCallBack: BillingRepository.BuyCallBack?, source: String? = null, openSubscribe: Int = 0, functionType: String? = null,
    ): BuyCountdownPopup? = countDown(activity, sku, pageUrl, "-1", buyCallBack, null, source, callback, functionType)

    /** Offers the product the user bought before once more, then shows it at once. */
    fun showRebuyPop(
        context: Context?, sku: SkuModel?, functionType: String?, videoCallType: String?, girlId: String?, source: Any?,
        dismissListener: PopDismissListener? = null, onMore: (() -> Unit)? = null,
    ) {
        val popup = countDown(context, sku, "rebuy_pop", "-1", noBuy, { dismissListener?.onDismiss() }, source?.toString(), onMore, functionType)
        val activity = activityOf(context) ?: return
        popup?.showAtLocation(activity.window.decorView, android.view.Gravity.CENTER, 0, 0)
    }

    fun showRebuySkuPop(
        context: Context?, sku: SkuModel?, functionType: String?, videoCallType: String?, girlId: String?, source: Any?,
        onMore: (() -> Unit)? = null,
    ) = showRebuyPop(context, sku, functionType, videoCallType, girlId, source, null, onMore)

    // ---------------------------------------------------------------- guard

    private fun guard(
        context: Context?, sku: SkuModel?, pageUrl: String?, chatId: String?, buyCallBack: BillingRepository.BuyCallBack?,
        girl: Girl?, authorId: String?, source: String?, listener: BuyGuardGirlPopup.LoveLevelClickListener?,
        privilegeType: String?,
    ): BuyGuardGirlPopup? {
        val activity = activityOf(context) ?: return null
        val product = sku ?: return null
        val guarded = girl ?: return null
        return BuyGuardGirlPopup.create(activity, product, pageUrl ?: "", chatId ?: "-1", buyCallBack ?: noBuy, null, "",
            guarded, authorId ?: guarded.udid, source ?: "", listener ?: object : BuyGuardGirlPopup.LoveLevelClickListener {},
            privilegeType ?: "")
    }

    fun buildGuardPopup(
        context: Context?, sku: SkuModel?, pageUrl: String?, chatId: String?, buyCallBack: BillingRepository.BuyCallBack?,
        dismissListener: PopDismissListener?, extra: Any?, girl: Girl?, authorId: String?, source: String?,
        listener: BuyGuardGirlPopup.LoveLevelClickListener?, privilegeType: String?,
    ): BuyGuardGirlPopup? = guard(context, sku, pageUrl, chatId, buyCallBack, girl, authorId, source, listener, privilegeType)

    fun createBuyGuardGirlPopup(
        context: Context?, sku: SkuModel?, pageUrl: String?, chatId: String?, buyCallBack: BillingRepository.BuyCallBack?,
        dismissListener: PopDismissListener?, extra: Any?, girl: Girl?, authorId: String?, source: String?,
        listener: BuyGuardGirlPopup.LoveLevelClickListener?, privilegeType: String?,
    ): BuyGuardGirlPopup? = guard(context, sku, pageUrl, chatId, buyCallBack, girl, authorId, source, listener, privilegeType)

    fun showBuyGuard(
        context: Context?, sku: SkuModel?, pageUrl: String?, chatId: String?, buyCallBack: BillingRepository.BuyCallBack?,
        dismissListener: PopDismissListener?, extra: Any?, girl: Girl?, authorId: String?, source: String?,
        listener: BuyGuardGirlPopup.LoveLevelClickListener?, privilegeType: String?,
    ): BuyGuardGirlPopup? = guard(context, sku, pageUrl, chatId, buyCallBack, girl, authorId, source, listener, privilegeType)

    fun createGuardPopup(
        context: Context?, sku: SkuModel?, pageUrl: String?, chatId: String?, buyCallBack: BillingRepository.BuyCallBack?,
        girl: Girl?, udid: String?, source: String?, clickCallBack: BuyGuardGirlPopup.LoveLevelClickListener?, buyTypr: String?,
    ): BuyGuardGirlPopup? = guard(context, sku, pageUrl, chatId, buyCallBack, girl, udid, source, clickCallBack, buyTypr)

    fun showBuyGuardGirlPop(
        context: Context?, price: SkuModel?, page: String?, commodity: String?, buyCallBack: BillingRepository.BuyCallBack? = null,
        plant: String? = null, guardId: String? = null, from: String? = null,
        clickListener: BuyGuardGirlPopup.LoveLevelClickListener? = null, privilegeType: String? = null,
        openDialogCallback: (() -> Unit)? = null, girlInfo: Girl? = null, sourceForm: String? = null, entrance: String? = null,
        payBack: BillingRepository.BuyCallBack? = null,
    ): BuyGuardGirlPopup? = guard(context, price, page, commodity, buyCallBack ?: payBack, girlInfo,
        guardId ?: entrance, from ?: sourceForm ?: plant, clickListener, privilegeType)

    fun showGuardGirlPop(
        context: Context?, sku: SkuModel?, pageUrl: String?, chatId: String?, buyCallBack: BillingRepository.BuyCallBack?,
        girl: Girl?, authorId: String?, sourceCare: String?, callback: BuyGuardGirlPopup.LoveLevelClickListener?,
        source2: String?,
    ): BuyGuardGirlPopup? = guard(context, sku, pageUrl, chatId, buyCallBack, girl, authorId, sourceCare, callback, source2)
}
