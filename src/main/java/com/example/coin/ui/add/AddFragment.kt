/*
 * Runs a coin store screen: it shows the coin balance, a list of free-coin tasks and a two-column
 * grid of coin products, and routes each product tap to the VIP page, the royal pass page, an
 * installment popup, a guide popup, a payment-type chooser or a Google Play purchase through
 * BillingRepository. onCreate reads the arguments that newInstance writes, and onCreateView
 * inflates the binding. onViewCreated then calls initData, which sets up a billing repository and
 * calls initAdapter to build both lists. Purchase results come back through resultCallBack, whose
 * failure and success popups can start another purchase on the same repository. Methods subscribed
 * to RxBus tags refresh the balance, lists, prices and VIP banner, and isPop switches the screen
 * between a full page and a popup.
 */
package com.example.coin.ui.add

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.DynamicDrawableSpan
import android.text.style.ImageSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import api.ProductApi
import com.zyyoona7.popup.EasyPopup
import com.android.billingclient.api.Purchase
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.example.PopuWindows.PopuWindowsHint
import com.example.config.AdManager
import com.example.config.AnimationUtil
import com.example.config.AppContextHolder
import com.example.config.BillingRepository
import com.example.config.ClickUtils
import com.example.config.CommonConfig
import com.example.config.DisplayUtils
import com.example.config.ImageLoader2
import com.example.config.LinkClickUtils
import com.example.config.AppLogger
import com.example.config.PayUtils
import com.example.config.MmkvPreferences
import com.example.config.AnalyticsEventLogger
import com.example.config.R
import com.example.config.ShareHelper
import com.example.config.StatusBarHelper
import com.example.config.TimeUtils
import com.example.config.ToastUtils
import com.example.config.ThreadUtil
import com.example.config.ViewUtils
import com.example.config.base.fragment.BasePayFragment
import com.example.config.coin.CoinAdapter
import com.example.config.dialog.CollectionResultDialog
import com.example.config.coin.CoinProductAdapter
import com.example.config.coin.log.CoinLogActivity
import com.example.config.databinding.AddFragmentBinding
import com.example.config.databinding.AdmobBannerBinding
import com.example.config.log.umeng.log.RechargePageTracker
import com.example.config.log.umeng.log.SensorsLogSender
import com.example.config.log.umeng.log.UiLogHandler
import com.example.config.lottery.LotteryGameFragment
import com.example.config.model.AddCoinModel
import com.example.config.model.CommandModel
import com.example.config.model.PurchaseDataModel
import com.example.config.model.SkuModel
import com.example.config.royalpass.RoyalPassActivity
import com.example.config.view.SpaceItemDecoration
import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import me.jessyan.autosize.utils.AutoSizeUtils
import app.constants.ArgKeys
import app.constants.EntryChannelKeys
import app.constants.ErrorCodes2
import app.constants.MembershipKeys
import app.constants.PaymentMethods
import app.constants.PrefKeys
import app.constants.PurchaseSourceKeys
import medal.RoyalPassKeys
import app.constants.SourceChannel
import app.constants.TaskKeys
import org.jetbrains.anko.backgroundResource
import org.json.JSONObject
import popupwindow.CustomPopupWindow
import app.analytics.ActionNames
import app.analytics.LogKeys
import app.analytics.UserSession

/**
 * Besides the view lifecycle, this class overrides only showError from BasePayFragment, and leaves
 * it empty. Most page settings are plain fields that onCreate fills from the arguments. The
 * fallbacks in onCreate repeat the field initializers and the defaults of newInstance, so a
 * changed default has to change in all three places.
 */
class AddFragment : BasePayFragment(){
    /**
     * Assigned only in onCreateView. Nearly all view access goes through getBinding() with safe
     * calls, so event handlers that run before the view exists skip their view updates instead of
     * failing.
     */
    private var _binding: AddFragmentBinding? = null
    private fun getBinding(): AddFragmentBinding? {
        return _binding
    }

    /**
     * Product that clickPopBuyBtn buys. In popup mode initAdapter sets it to the chosen default
     * and each grid tap updates it. In full-page mode only a special coin product sets it.
     */
    var itemSku: SkuModel? = null
    var admob_bannerBinding: AdmobBannerBinding? = null
    var type = 0 //0vip  1coin
    /**
     * Captured from RechargePageTracker in onViewCreated, before any tap can change the tracker.
     * Every coin purchase and retry writes the pair back, so the analytics pages stay the ones
     * that were active when the screen opened.
     */
    private var rechargePreviousPage = ""
    private var rechargeTriggerPage = ""
    /**
     * initData creates a new instance on every call: at view creation, after rate-us and on the
     * SHOW_SUCCESS event. onDestroy detaches the callback and ends connections on the instance
     * current at that time.
     */
    var buyRepository: BillingRepository? = null
    /**
     * Taken from ARG_PAGE_URL and passed to the repository, to both adapters and, as PARAMS_ARG3,
     * to the VIP activity. The retry paths instead set "purchase_failed" or "purchase_success" on
     * the repository, which is why googlePayCoin sets this value again before each purchase.
     */
    var PAGE_URL = "Coin"
    /**
     * Public and never assigned in this class. resultCallBack calls buyFailed on a failure and
     * buySuccess on completion whenever something has been set here.
     */
    var buyCallback: BillingRepository.BuyCallBack? = null
    /**
     * Rebuilt by each initAdapter call from the first non-empty source. It may get a synthetic
     * royal pass entry inserted, and it is the same list instance that CoinProductAdapter
     * receives.
     */
    var coinsList: ArrayList<SkuModel>? = null
    var vipList = ArrayList<SkuModel>()
    var subs_vipList = ArrayList<SkuModel>()
    var showSubs = false
    /**
     * Product that the pending payment is for. buyCoin sets it for coin products, the guide
     * popup's recommended path sets it to the recommended product, and the success popups set it
     * before a repeat purchase. googlePayCoin, onPayTypeChosen and the failure retry read it and
     * do nothing while it is null.
     */
    var currentClickSkuModel: SkuModel? = null
    var mFragments = ArrayList<Fragment>()
    /**
     * Set by onPurchaseComplete and at the end of every closeButton call. While it is true,
     * closeButton skips the continue-pay popup and closes right away.
     */
    var isPaySuccess = false
    /**
     * Keeps rateUs to one run per fragment instance, so repeated taps cannot open the market or
     * credit coins twice.
     */
    var hasClickRateUs = false
    /**
     * Time in milliseconds of the last login hint. Both callers compare it with 60 * 60 * 1000 =
     * 3,600,000 ms, so the hint shows at most once an hour while the user is logged out.
     */
    var showLoginHintTime: Long = 0
    /**
     * Read from ARG_TYPE. noneCode means popup mode: the back arrow is hidden, the product
     * selection follows taps and closing never finishes the activity. The default failedCode means
     * full page, and only that mode offers the lottery entry and game.
     */
    var isPop = ErrorCodes2.failedCode
    var buyReason = "add_buy_coin"
    var authorId = ""
    var authorCountry = ""
    /**
     * Stays -1 when no argument is given. initData passes any value of zero or below to the
     * repository as the string "-1".
     */
    var chatId = -1
    var functionType = EntryChannelKeys.getOther()
    var call_type = ""
    /**
     * 0.0 means no preselected price. Any other value selects products by exact price equality,
     * turns off collapsing in onViewCreated and picks the default item by price in popup mode.
     */
    var defaultSelectPrice = 0.0
    /**
     * Created lazily by showLoading and reused. hideLoading dismisses it without clearing it.
     */
    var loading: android.app.Dialog? = null
    var coinAdapter: CoinProductAdapter? = null
    var showView: View? = null
    /**
     * Index passed to the adapter as the selected position. It is not reset between initAdapter
     * calls, so when a rebuild finds no match the earlier index carries over. In popup mode the
     * value -1 becomes 0, while full-page mode can leave it at -1.
     */
    var defaultChoose = -1
    /**
     * Assigned by showLotteryGame. onBackPressed lets it take the back press first.
     */
    var lotteryGameFragment: LotteryGameFragment? = null
    /**
     * Read from ARG_ANIM_TYPE. The royal pass value makes initAdapter select the pass item and
     * scroll to it, and onViewCreated then skips setting the entry page. It is cleared after the
     * first scroll so that later rebuilds do not scroll again.
     */
    var animType: String = ""
    /**
     * Hides the rate-us and sign-in task entries. The lottery entry is not affected.
     */
    var hideTaskEntry = false
    var buyTip: AppCompatTextView? = null
    /**
     * True only when no default price was given and PayUtils.shouldCollapseProducts() agrees. The
     * show-all button clears it, and while it is set the extra-coins banner stays hidden.
     */
    var collapseHide = false

    /**
     * Checks run in this order: royal pass, VIP, then coins. The coin path goes on to installment,
     * guide popup (throttled), payment-type chooser and finally Google Play. Only the coin path
     * records the product in currentClickSkuModel.
     */
    private fun buyCoin(coinModel: SkuModel) {
        // Royal pass entries, including the synthetic one that initAdapter inserts, open
        // RoyalPassActivity instead of buying in this screen.
        if (coinModel.type == PurchaseSourceKeys.getRoyalPass()) {
            RechargePageTracker.setPreviousPage(UserSession.getSourcePage())
            RechargePageTracker.setTriggerPage(RechargePageTracker.getRoyalPassPage())
            val intent = Intent(context, RoyalPassActivity::class.java)
            intent.putExtra("ARG_SOURCE_CHANNEL", SourceChannel.coinsStore())
            startActivity(intent)
            return
        }
        // VIP entries hand off to AddVipActivity with the product's vipType and this page's buy
        // reason and page URL. No purchase starts here.
        if (coinModel.type == PurchaseSourceKeys.getVip()) { // vip
            RechargePageTracker.setPreviousPage(UserSession.coinsPage())
            RechargePageTracker.setTriggerPage(UserSession.vipPage())
            val intent = Intent(
                context, AddVipActivity::class.java
            )
            intent.putExtra("PARAMS_ARG", coinModel.vipType)
            intent.putExtra("PARAMS_ARG1", buyReason)
            intent.putExtra("PARAMS_ARG3", PAGE_URL)
            startActivity(intent)
        } else { // coins
            // Restores the pages captured when the view was created, so the purchase is attributed
            // to how the user reached this screen.
            RechargePageTracker.setPreviousPage(rechargePreviousPage)
            RechargePageTracker.setTriggerPage(rechargeTriggerPage)
            currentClickSkuModel = coinModel
            // Installment products only show the substep popup and never reach a payment call from
            // this method.
            if (coinModel.ifInstallment == true) {
                showSubstepPop(currentClickSkuModel?.id)
                return
            }
            if (coinModel.guideData != null) {
                // The elapsed time is in seconds and must be strictly greater than the interval.
                // With an interval of 60, a popup last shown 90 s ago shows again, while one shown
                // 30 s ago falls through to the normal payment below.
                if ((System.currentTimeMillis() - CommonConfig.AccountManager.getInstance()
                        .getGuidePopShowTime()) / 1000 > CommonConfig.AccountManager.getInstance().getGuidePopInterval()
                ) {
                    // The time is stored before the popup shows, so taps within the interval go
                    // straight to payment.
                    CommonConfig.AccountManager.getInstance().setGuidePopShowTime(System.currentTimeMillis())
                    // If there is no current activity, nothing is shown, yet the method still
                    // returns below without paying. That tap is used up, and the stored time keeps
                    // the next one inside the interval.
                    val activity = AppContextHolder.getCurrentActivity()
                    activity?.let {
                        PopuWindowsHint.showGuidePop(
                            it,
                            coinModel.guideData,
                            { // guide purchase
                                // The first guide callback pays for the tapped product. The
                                // payment-type chooser appears only when third-party payment is on
                                // and the product is not a subscription; otherwise Google Play is
                                // used.
                                if (PayUtils.isThirdPartyPayEnabled() && !coinModel.ifSubScribe) {
                                    PopuWindowsHint.showPayTypePop(
                                        it,
                                        coinModel,
                                        { payType, function -> // onPayTypeChosen
                                            onPayTypeChosen(payType, function)
                                        },
                                        {

                                        },
                                        {

                                        },
                                        showView
                                    )
                                } else {
                                    googlePayCoin()
                                }
                            },
                            { // commended purchase
                                // The second guide callback buys the product whose id equals the
                                // guide's recProductId. If no product in coinsList matches, the
                                // tap does nothing.
                                coinsList?.forEach { coinItem ->
                                    if (coinItem.id == coinModel.guideData.recProductId) {
                                        currentClickSkuModel = coinItem
                                        if (PayUtils.isThirdPartyPayEnabled() && !coinItem.ifSubScribe) {
                                            PopuWindowsHint.showPayTypePop(
                                                it,
                                                coinItem,
                                                { payType, function -> // onPayTypeChosen
                                                    onPayTypeChosen(payType, function)
                                                },
                                                {

                                                },
                                                {

                                                },
                                                showView
                                            )
                                        } else {
                                            googlePayCoin()
                                        }
                                    }
                                }
                            }
                        )
                    }
                    // Stops here so that the normal payment path below does not also start after
                    // the guide popup.
                    return
                }
            }
            // Normal payment path. It also runs when guideData exists but the throttle has not
            // elapsed. With a null context the chooser is skipped and nothing happens.
            if (PayUtils.isThirdPartyPayEnabled() && !coinModel.ifSubScribe) {
                context?.let {
                    PopuWindowsHint.showPayTypePop(
                        it,
                        coinModel,
                        { payType, function -> // onPayTypeChosen
                            onPayTypeChosen(payType, function)
                        },
                        {

                        },
                        {

                        },
                        showView
                    )
                }
            } else {
                googlePayCoin()
            }
        }
    }

    /**
     * Receives the pay type chosen in the payment-type popup. The Google Pay key leads to
     * googlePayCoin. Any other type starts a third-party payment for currentClickSkuModel with the
     * author and buy-reason values and the popup's business callback.
     */
    private fun onPayTypeChosen(payType: String, function: ((Any?) -> Unit)?) {
        if (payType == PaymentMethods.getGooglePay()) { //gp
            googlePayCoin()
        } else {
            currentClickSkuModel?.let {
                PayUtils.startThirdPartyPay(
                    it,
                    payType,
                    authorId,
                    authorCountry,
                    buyReason,
                    businessMethod = function
                )
            }

        }
    }

    override fun showError() {}
    /**
     * Returns false only when an open lottery game handled the back press itself. Otherwise it
     * runs closeButton and returns true. The on-screen back arrow ignores this result.
     */
    fun onBackPressed(): Boolean {
        return if (lotteryGameFragment == null || !lotteryGameFragment!!.onBackPressed()) {
            closeButton()
            true
        } else {
            false
        }
    }

    private fun closeButton() {
        // The continue-pay popup needs three things: no purchase completed, at least the
        // configured interval in milliseconds since it last showed (>=), and the room status flag
        // set to true.
        if (!isPaySuccess && System.currentTimeMillis() - CommonConfig.AccountManager.getInstance()
                .getContinuePayPopShowTime() >= CommonConfig.AccountManager.getInstance()
                .getContinuePayPopInterval() && CommonConfig.AccountManager.getInstance().getRoomStatusData()?.showContinuePayWindow == true
        ) {
            // Saved before showing. If the popup then fails or the context is null, the interval
            // still restarts.
            CommonConfig.AccountManager.getInstance()
                .setContinuePayPopShowTime(System.currentTimeMillis())
            try {
                // The second callback finishes the activity when the popup is dismissed. With a
                // null context no popup is built, and this close neither shows anything nor
                // finishes.
                val popWindowAddOutside = context?.let {
                    PopuWindowsHint.showContinuePayPop(it, {

                    }, {
                        onCloseDismiss()
                    })
                }
                val activity = AppContextHolder.getCurrentActivity()
                if (activity != null) {
                    val window = activity.window
                    if (window != null) {
                        val decorView = window.decorView
                        if (decorView != null && popWindowAddOutside != null) {
                            // Centred over the current activity's decor view rather than this
                            // fragment's view, so it also works when this page is embedded as a
                            // popup.
                            popWindowAddOutside.showAtLocation(decorView, Gravity.CENTER, 0, 0, "AddFragment showPayCancel")
                        }
                    }
                }
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
                // If showing the popup throws, the method falls back to the plain close.
                if (this.isPop != ErrorCodes2.noneCode) {
                    activity?.finish()
                }
            }
        } else {
            // In popup mode the activity is never finished here, because the host decides what
            // closing means.
            if (this.isPop != ErrorCodes2.noneCode) {
                activity?.finish()
            }
        }
        // Set on every close, so a second close skips the popup and closes at once.
        isPaySuccess = true
    }

    /**
     * Dismiss handler of the continue-pay popup. It applies the same popup-mode rule as
     * closeButton.
     */
    private fun onCloseDismiss() {
        if (this@AddFragment.isPop != ErrorCodes2.noneCode) {
            activity?.finish()
        }
    }

    /**
     * Relies on the purchase callback and context that initData set on the repository. It sets the
     * page URL again because the retry paths leave "purchase_failed" or "purchase_success" on the
     * repository. A null product or a null repository makes this a no-op.
     */
    private fun googlePayCoin() {
        type = 1
        buyRepository?.setConnectionEnabled(true)
        currentClickSkuModel?.let {
            buyRepository?.setPageUrl(PAGE_URL)
            buyRepository?.purchaseProduct(it.goodsId, CommonConfig.AccountManager.getInstance().getPurchaseAccountId())
        }
    }

    private fun googlePayVip() {
        type = 0
        buyRepository?.setConnectionEnabled(true)
        buyRepository?.setPurchaseCallback(resultCallBack)
        buyRepository?.setBuyReason("add_buy_vip")
        buyRepository?.setDeviceId(EntryChannelKeys.getOther())
        currentClickSkuModel?.let {
            buyRepository?.setPageUrl(PAGE_URL)
            buyRepository?.queryPurchases(it, CommonConfig.AccountManager.getInstance().getPurchaseAccountId())
        }
    }

    /**
     * Built when the fragment is constructed. initData hands it to the repository, every retry
     * hands it over again, and onDestroy sets the repository's callback to null.
     */
    var resultCallBack: BillingRepository.PurchaseListener = object : BillingRepository.PurchaseListener {
        // Notifies the external callback first and then shows the failure popup. Any exception
        // from either is caught so it cannot propagate back into the repository.
        override fun onPurchaseFailed(errorCode: String, responseCode: Int) {
            try {
                buyCallback?.buyFailed(errorCode)
                showBuyFailedReason(
                    "You have cancelled the payment or network error occurred, payment is not completed. Please check!",
                    responseCode
                )
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }

        // The fixed message reaches showBuySuccess as its buyNumber argument and becomes the
        // simple popup's text.
        override fun onPurchaseSucceeded(model: SkuModel, isSuccess: Boolean, purchaseDataModel: PurchaseDataModel?) {
            try {
                val content = "Congratulations for your purchase success!"
                showBuySuccess(model, content, isSuccess, purchaseDataModel)
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }

        // Marks the payment as done so that closeButton no longer offers the continue-pay popup,
        // then logs the product with a fixed stage label.
        override fun onPurchaseComplete(purchase: Purchase, skuModel: SkuModel, responseCode: Int) {
            isPaySuccess = true
            buyCallback?.buySuccess(responseCode)
            AnalyticsEventLogger.logSkuView(skuModel, "start_callback")
        }
    }

    /**
     * Order matters: the repository is created and connected first, then its purchase context is
     * set, and initAdapter runs last. Any product tapped afterwards finds a configured repository.
     * Example: chatId 57 is sent as "57", while 0 or -1 is sent as "-1".
     */
    private fun initData() {
        buyRepository = BillingRepository(resultCallBack, PAGE_URL)
        buyRepository?.setConnectionEnabled(true)
        buyRepository?.startDataSourceConnections()
        buyRepository?.setPurchaseCallback(resultCallBack)
        buyRepository?.setBuyReason(buyReason)
        buyRepository?.setAuthorId(authorId)
        buyRepository?.setAuthorCountry(authorCountry)
        if (chatId > 0) {
            buyRepository?.setChatId(chatId.toString())
        } else {
            buyRepository?.setChatId("-1")
        }
        buyRepository?.setUserLevel(call_type)
        buyRepository?.setDeviceId(functionType)
        initAdapter()
        // Both lists sit inside one outer scroll view. Nested scrolling is off so that view does
        // all the scrolling.
        getBinding()?.freeList?.setNestedScrollingEnabled(false)
        getBinding()?.coinList?.setNestedScrollingEnabled(false)
    }

    /**
     * Builds the free-task list from the room status key order, then rebuilds the coin grid. It is
     * called again by several events, so it must stay repeatable. Item decorations are therefore
     * added only once, and a missing royal pass product returns early, which leaves the previous
     * coin adapter in place.
     */
    fun initAdapter() {
        var list = ArrayList<AddCoinModel>()
        // free
        CommonConfig.AccountManager.getInstance().getRoomStatusData()?.productTopItemList?.let { topItems ->
            for (key: String in topItems) {
                // The lottery entry is offered only in full-page mode, matching showLotteryGame,
                // which ignores popup mode.
                if (key == TaskKeys.lottery()) {
                    if (isPop == ErrorCodes2.failedCode) {
                        val addCoinModel = AddCoinModel(
                            TaskKeys.lottery(),
                            resources.getString(R.string.lucky_wheels),
                            resources.getString(R.string.go_str1),
                            CommonConfig.AccountManager.getInstance().getFreeCoinsNum(),
                            0,
                            ""
                        )
                        list.add(addCoinModel)
                    }
                } else if (key == TaskKeys.getRateUs()) {
                    if (hideTaskEntry) {
                        continue
                    }
                    // Rate-us stays listed only until rateUs writes its marker to MMKV, so the
                    // entry disappears after the first use.
                    if (MmkvPreferences.getDefault()
                            .getString(PrefKeys.rateUsMarker(), "")?.isEmpty()!!
                    ) {
                        val addCoinModel = AddCoinModel(
                            TaskKeys.getRateUs(),
                            resources.getString(R.string.add_adapter_rateus_title),
                            "10 coins",
                            CommonConfig.AccountManager.getInstance().getFreeCoinsNum(),
                            0,
                            ""
                        )

                        list.add(addCoinModel)
                    }
                } else if (key == TaskKeys.getSignIn()) {
                    if (hideTaskEntry) {
                        continue
                    }
                    val addCoinModel = AddCoinModel(
                        TaskKeys.getSignIn(),
                        resources.getString(R.string.Profile_Fragment_tv13),
                        resources.getString(R.string.signin_dialog_tv2),
                        CommonConfig.AccountManager.getInstance().getFreeCoinsNum(),
                        0,
                        ""
                    )
                    list.add(addCoinModel)
                }
            }
        }
        // Shows the balance stored in AccountManager. refreshCoins later overwrites it with the
        // pushed value.
        getBinding()?.coinNum?.text = CommonConfig.AccountManager.getInstance().getCoins().toString()
        if (list.isEmpty()) {
            getBinding()?.freeList?.visibility = View.GONE
        } else {
            getBinding()?.freeList?.visibility = View.VISIBLE
            // Gets a copy of the task list, so the adapter's own removals, such as removeRateUs,
            // do not touch the list built here.
            getBinding()?.freeList?.adapter = CoinAdapter(1,
                ArrayList(list),
                object : CoinAdapter.ItemClickCallback {
                    override fun onItemClick(addCoinModel: AddCoinModel) {
                        if (addCoinModel.type == TaskKeys.getRateUs()) {
                            rateUs(addCoinModel)
                        } else if (addCoinModel.type == TaskKeys.getSignIn()) {
                            RechargePageTracker.setPreviousPage(UserSession.getSourcePage())
                            RechargePageTracker.setTriggerPage(UserSession.coinsPage())

                            // A VIP user who is not logged in is sent to login. Non-VIP users get
                            // the sign-in dialog whether or not they are logged in. Both paths
                            // cast the current activity to FragmentActivity.
                            if (CommonConfig.AccountManager.getInstance().isVip()) {
                                if (CommonConfig.AccountManager.getInstance().isLoggedIn()) {
                                    val activity = AppContextHolder.getCurrentActivity()
                                    if (activity != null) {
                                        ViewUtils.showSignInDialog(
                                            activity as FragmentActivity
                                        )
                                    }
                                } else {
                                    RxBus.get().post("SHOW_LOGIN_ACTIVITY", "")
                                }
                            } else {
                                val activity = AppContextHolder.getCurrentActivity()
                                if (activity != null) {
                                    ViewUtils.showSignInDialog(
                                        activity as FragmentActivity
                                    )
                                }
                            }
                        } else if (addCoinModel.type == TaskKeys.lottery()) {
                            showLotteryGame()
                        }
                    }
                },
                PAGE_URL
            )
            // initAdapter runs repeatedly. Without this check each rebuild would add another 2 dp
            // spacing decoration, and the gaps would grow.
            if (getBinding()?.freeList?.itemDecorationCount == 0) {
                val itemDecorationWidth = AutoSizeUtils.dp2px(AppContextHolder.appContext, 2f)
                getBinding()?.freeList?.addItemDecoration(
                    SpaceItemDecoration(
                        0,
                        itemDecorationWidth
                    )
                )
            }
            // Vertical scrolling is turned off so the outer scroll view moves the whole page.
            // scrollToBottomItemLocated relies on this.
            getBinding()?.freeList?.layoutManager =
                object : LinearLayoutManager(context) {
                    override fun canScrollVertically(): Boolean {
                        return false
                    }
                }
        }

        // coins
        if (defaultSelectPrice == 0.0) {
            // Picks the base product list: all coin products, or only those matching the
            // preselected price.
            coinsList = PayUtils.getCoinProducts()
        } else {
            coinsList = PayUtils.getCoinProductsByPrice(defaultSelectPrice)
        }

        // Fallback sources, tried in order: the chat products' Coins list, then the list cached in
        // MMKV under coinProducts, then BillingRepository.SkuCache. Only the first non-empty
        // source is copied in.
        if (coinsList.isNullOrEmpty() && CommonConfig.AccountManager.getInstance().getChatProducts() != null && !CommonConfig.AccountManager.getInstance()
                .getChatProducts()?.Coins.isNullOrEmpty()
        ) {
            CommonConfig.AccountManager.getInstance().getChatProducts()?.Coins?.let { coinsList = ArrayList(it) }
        } else if (coinsList.isNullOrEmpty() && !MmkvPreferences.getDefault().getList(PrefKeys.coinProducts(), SkuModel::class.java).isNullOrEmpty()) {
            coinsList = MmkvPreferences.getDefault().getList(PrefKeys.coinProducts(), SkuModel::class.java)?.let { ArrayList(it) }
                ?: ArrayList()
        } else if (coinsList.isNullOrEmpty() && !BillingRepository.SkuCache.getCoinSkus().isNullOrEmpty()) {
            coinsList = ArrayList(BillingRepository.SkuCache.getCoinSkus())
        }
        if (!coinsList.isNullOrEmpty()) {
            // A royal pass entry is inserted only when the room status asks for it and gives an
            // index other than -1.
            if (CommonConfig.AccountManager.getInstance().getRoomStatusData()?.showPassInfoBean?.showRoyalPass == true
                && (CommonConfig.AccountManager.getInstance().getRoomStatusData()?.showPassInfoBean?.royalPassProductIndex ?: -1) != -1
            ) {
                // Both products must exist. Otherwise the whole initAdapter returns here, skipping
                // the adapter and the default selection.
                val rpPriceData = PayUtils.getProductByKey(RoyalPassKeys.coinsProduct())
                    ?: return
                val rpData = PayUtils.getProductByKey(RoyalPassKeys.passProduct())
                    ?: return
                // Synthetic grid entry: it takes goodsId and price from the pass product, num from
                // the coins product, the title "Royal Pass" and the royal pass type. Its type
                // makes buyCoin open RoyalPassActivity.
                val insertIndex = SkuModel(
                    false, 0L, "", 0, 0, rpData.goodsId, 0, "", false, rpPriceData.num,
                    0.0, rpData.price, 0.0, 0.0, 0.0, null, "", "Royal Pass", PurchaseSourceKeys.getRoyalPass(),
                    0L, false, false, 0, false, 0L, 0, null, null, null,
                    false, false, false, 0, 0
                )
                val index =
                    CommonConfig.AccountManager.getInstance().getRoomStatusData()?.showPassInfoBean?.royalPassProductIndex
                        ?: 0
                coinsList?.let {
                    // Inserts at the configured index when it lies inside the list and appends
                    // otherwise. With 8 products, index 3 places the pass fourth, while index 10
                    // places it last.
                    if (index < it.size) {
                        it.add(index, insertIndex)
                    } else {
                        it.add(insertIndex)
                    }
                }
            }

            // The adapter receives this list instance itself, not a copy.
            coinAdapter = CoinProductAdapter(1, coinsList!!, PAGE_URL)
            // Popup mode starts from the first product. With no default price, the last coin
            // product flagged ifDefault wins. With a default price, the last product whose price
            // equals it exactly wins; for example, 4.99 matching index 2 gives defaultChoose 2.
            if (isPop == ErrorCodes2.noneCode) {
                itemSku = coinsList!![0]
                coinsList!!.forEachIndexed { index, sku ->
                    if (defaultSelectPrice == 0.0) {
                        if (sku.ifDefault ==true && sku.type == PurchaseSourceKeys.getCoins()) {
                            defaultChoose = index
                            itemSku = sku
                        }
                    } else {
                        if (sku.price == defaultSelectPrice) {
                            defaultChoose = index
                            itemSku = sku
                        }
                    }
                }
                // The royal pass highlight overrides the default choice with the pass entry's
                // index.
                if (animType == PurchaseSourceKeys.getRoyalPass()) {
                    coinsList!!.forEachIndexed { index, sku ->
                        if (sku.type == PurchaseSourceKeys.getRoyalPass()) {
                            defaultChoose = index
                            itemSku = sku
                        }
                    }
                }
                if (defaultChoose == -1) {
                    defaultChoose = 0
                }
            } else {
                // Full-page mode preselects the last special coin product. If there is none,
                // defaultChoose keeps its earlier value, which on a first build is -1.
                coinsList!!.forEachIndexed { index, sku ->
                    if (sku.ifSpecial &&  sku.type == PurchaseSourceKeys.getCoins()) {
                        defaultChoose = index
                        itemSku = sku
                    }
                }
            }
            coinAdapter?.let { adapter ->
                adapter.setCollapseHide(collapseHide)
                adapter.setPosition(defaultChoose)
                adapter.setOnItemClick(object : CoinProductAdapter.ItemClickListener {
                    override fun onItemClick(coinModel: SkuModel, position: Int) {
                        // Only popup mode moves the highlighted selection with the tap. Every tap
                        // in either mode goes on to buyCoin.
                        if (isPop == ErrorCodes2.noneCode) {
                            itemSku = coinModel
                            adapter.setPosition(position)
                        }
                        buyCoin(coinModel)
                    }
                })
                getBinding()?.coinList?.adapter = adapter
            }
            if (getBinding()?.coinList?.itemDecorationCount == 0) {
                val itemDecorationWidth = AutoSizeUtils.dp2px(AppContextHolder.appContext, 2f)
                getBinding()?.coinList?.addItemDecoration(
                    SpaceItemDecoration(
                        0,
                        itemDecorationWidth
                    )
                )
            }
            // Two-column grid. Vertical scrolling is off for the same reason as the free list.
            getBinding()?.coinList?.layoutManager =
                object : GridLayoutManager(context, 2) {
                    override fun canScrollVertically(): Boolean {
                        return false
                    }
                }
            var defaultTime =
                MmkvPreferences.getDefault()
                    .getLong(PrefKeys.royalPassAnimTime(), 0L)

            // highlight the royal pass item at most once a day
            if (animType == PurchaseSourceKeys.getRoyalPass()) {
                // Finds the first entry whose type equals the animation type, which is the pass
                // entry.
                var index = -1
                coinsList?.let {
                    for ((i, sku) in it.withIndex()) {
                        if (sku.type == animType) {
                            index = i
                            break
                        }
                    }
                }
                // Scrolls to the pass entry every time. The pulse runs only when more than 24 * 60
                // * 60 * 1000 = 86,400,000 ms have passed since the stored time; for example, one
                // shown 25 hours ago pulses again. The 500 ms delay gives the scroll time to lay
                // out the item, and without a view holder the animation is skipped.
                if (index >= 0 && index < (coinsList?.size ?: 0)) {
                    scrollToBottomItem(index)
                    if (System.currentTimeMillis() - defaultTime > 24 * 60 * 60 * 1000) {
                        MmkvPreferences.getDefault().putLong(PrefKeys.royalPassAnimTime(), System.currentTimeMillis())
                        getBinding()?.coinList?.postDelayed({
                            scrollToBottomItemAnim(index)
                        }, 500)
                    }
                    // Cleared only when the entry was found, so later rebuilds triggered by events
                    // do not scroll the page again.
                    animType = ""
                }
            }
        }
    }

    /**
     * Sends the user to the store listing and credits the task coins 2 s later without checking
     * that a rating happened. The marker is written and the lists rebuilt even if opening the
     * market threw, so the entry is removed either way.
     */
    private fun rateUs(addCoinModel: AddCoinModel) {
        if (hasClickRateUs) {
            return
        }
        hasClickRateUs = true
        try {
            var uri: Uri? = null
            // Uses the configured market package name when there is one, and this app's own
            // package otherwise.
            if (CommonConfig.AccountManager.getInstance().getMarketPackageName().isNullOrEmpty()) {
                val packageName = AppContextHolder.appContext.packageName
                uri = Uri.parse("market://details?id=" + packageName)
            } else {
                uri = Uri.parse("market://details?id=" + CommonConfig.AccountManager.getInstance().getMarketPackageName())
            }
            val goToMarket = Intent(Intent.ACTION_VIEW, uri)
            // NEW_TASK opens the market in its own task rather than on top of this activity's back
            // stack.
            goToMarket.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

            startActivity(goToMarket)

            // The credit uses the entry's num and id, and is posted independently of this
            // fragment's lifecycle.
            ThreadUtil.postDelayed({
                CommonConfig.AccountManager.getInstance().addTaskCoins(
                    addCoinModel.num,
                    addCoinModel.id
                )
            }, 2000)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        MmkvPreferences.getDefault().putString(PrefKeys.rateUsMarker(), "sdf")
        // Rebuilds the repository and both lists so the rate-us entry disappears.
        initData()
    }

    fun watchVideo(addCoinModel: AddCoinModel) {

    }

    /** The account's coupons: their count, which opens their list; hidden when there is none. */
    fun updateCouponListCount() {
        val count = CommonConfig.AccountManager.getInstance().getCouponList().size
        getBinding()?.couponCount?.let { couponCount ->
            couponCount.visibility = if (count > 0) View.VISIBLE else View.GONE
            couponCount.text = "$count ${getString(R.string.activity_pay_tv7)}"
            ClickUtils.setOnSingleClick(couponCount) {
                context?.startActivity(Intent(context, CouponActivity::class.java))
            }
        }
    }

    private fun setTextDesc(vipTip1: TextView?, value: String?, suffix: String?) {
        val builder = SpannableStringBuilder()
        builder.append(SpannableString(resources.getString(R.string.vip_tip_desc1, value) + suffix))
        val start = builder.length
        builder.append(SpannableString("[GIFT]"))
        val end = builder.length
        val drawable = resources.getDrawable(R.drawable.recommend_coins)
        drawable.setBounds(0, 0, DisplayUtils.dp2px(12f), DisplayUtils.dp2px(12f))
        builder.setSpan(
            ImageSpan(drawable, DynamicDrawableSpan.ALIGN_BASELINE),
            start,
            end,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )
        builder.append(SpannableString(AppContextHolder.appContext.resources.getString(R.string.vip_privilege_tv17)))
        vipTip1?.text = builder
    }

    private fun showBuyFailedReason(content: String, responseCode: Int) {
        // Switches to the UI thread through the hosting activity. If the fragment is detached and
        // activity is null, nothing is shown.
        activity?.runOnUiThread { showBuyFailedReasonOnUi(content, responseCode) }
    }

    private var buyFailPop: CustomPopupWindow? = null
    private fun showBuyFailedReasonOnUi(content: String, responseCode: Int) {
        // Without a context only a toast with the message appears, and the response code is not
        // saved.
        if (context == null) {
            ToastUtils.showToast(content)
            return
        }
        // The popup is built once and reused. Its dismiss callback, and a failed show, reset the
        // field so that the next failure builds a fresh one.
        if (buyFailPop == null) {
            buyFailPop = PopuWindowsHint.showBuyFailedPop(context!!, authorId, {
                // First button: saves the response code as a string, closes the popup and asks for
                // login if the user is logged out.
                CommonConfig.AccountManager.getInstance().saveFailCode(responseCode.toString())
                buyFailPop?.dismiss()
                if (!CommonConfig.AccountManager.getInstance().isLoggedIn()) {
                    RxBus.get().post("SHOW_LOGIN_ACTIVITY", "")
                }
            }, {
                // Retry button: reconnects and sets the callback again, then repeats the purchase
                // under the page URL "purchase_failed". Products of type "Coins" with a goodsId
                // are bought directly, while every other product goes through queryPurchases.
                buyFailPop?.dismiss()
                buyRepository?.setConnectionEnabled(true)
                buyRepository?.setPurchaseCallback(resultCallBack)
                if ("Coins" == currentClickSkuModel?.type) {
                    RechargePageTracker.setPreviousPage(rechargePreviousPage)
                    RechargePageTracker.setTriggerPage(rechargeTriggerPage)
                    currentClickSkuModel?.let {
                        if (it.goodsId != null) {
                            buyRepository?.setPageUrl("purchase_failed")
                            buyRepository?.purchaseProduct(
                                it.goodsId,
                                CommonConfig.AccountManager.getInstance().getPurchaseAccountId()
                            )
                        }
                    }
                } else {
                    currentClickSkuModel?.let {
                        buyRepository?.setPageUrl("purchase_failed")
                        buyRepository?.queryPurchases(
                            it,
                            CommonConfig.AccountManager.getInstance().getPurchaseAccountId()
                        )
                    }
                }
            }, {
            }, {
                this@AddFragment.buyFailPop = null
            }, currentClickSkuModel,
                {
                    // Last callback: puts the captured recharge pages back on the tracker.
                    RechargePageTracker.setPreviousPage(rechargePreviousPage)
                    RechargePageTracker.setTriggerPage(rechargeTriggerPage)
                }
            )
        }
        try {
            val activity = AppContextHolder.getCurrentActivity()
            // Shown over the current activity. If showing throws, the field is cleared so that a
            // later failure builds a new popup.
            if (activity != null && null != buyFailPop) buyFailPop!!.showAtLocation(
                activity.window.decorView,
                Gravity.CENTER,
                0,
                0,
                "AddFragment showPayFail"
            )
        } catch (e: Exception) {
            e.printStackTrace()
            buyFailPop = null
        }
    }


    private fun showBuySuccess(
        skuModel: SkuModel,
        buyNumber: String,
        success: Boolean,
        purchaseDataModel: PurchaseDataModel?
    ) {
        // Without a context only a fixed toast appears, and the buyNumber text is not used.
        if (context == null) {
            ToastUtils.showToast("Congratulations for your purchase success!")
            return
        }
        activity?.runOnUiThread {
            showBuySuccessOnUi(
                success,
                purchaseDataModel,
                buyNumber,
                skuModel
            )
        }
    }

    /**
     * Chooses between two popups. A simple popup appears when the purchase is not marked
     * successful or has no purchase data. Otherwise the rich success popup appears, and it can
     * offer to buy the same product again.
     */
    private fun showBuySuccessOnUi(
        success: Boolean,
        purchaseDataModel: PurchaseDataModel?,
        buyNumber: String,
        skuModel: SkuModel
    ) {
        if (context != null) {
            if (!success || null == purchaseDataModel) {
                // Width is the stored screen width minus 40 dp. The height wraps the content.
                val popWindow =
                    EasyPopup.create()
                        .setContentView(context, R.layout.popu_success, CommonConfig.AccountManager.getInstance().getScreenWidth() - DisplayUtils.dp2px(
                                40F
                            ), ViewGroup.LayoutParams.WRAP_CONTENT)
                        .apply()
                val textView = popWindow?.findViewById(R.id.buy_number_et) as AppCompatTextView?
                textView?.text = buyNumber
                // Special and subscription products cannot be bought again from here. The OK
                // button is relabelled, the cancel button is hidden, and OK then only dismisses.
                if (skuModel.ifSpecial || skuModel.ifSubScribe) {
                    val okBtn = popWindow?.findViewById(R.id.ok) as Button?
                    okBtn?.text =
                        getResources().getString(R.string.coupon_bottom_dialog_layout_tv3)
                    val cancelBtn = popWindow.findViewById(R.id.cancel) as Button
                    cancelBtn.visibility = View.GONE
                }
                // For other products OK buys the same product again under the page URL
                // "purchase_success". "Coins" products go through purchaseProduct and any other
                // type goes through queryPurchases.
                popWindow?.findViewById<View>(R.id.ok)?.let {
                    ClickUtils.setOnSingleClick(it) {
                        popWindow?.dismiss()
                        if (!skuModel.ifSpecial && !skuModel.ifSubScribe) {
                            RechargePageTracker.setPreviousPage(rechargePreviousPage)
                            RechargePageTracker.setTriggerPage(rechargeTriggerPage)
                            currentClickSkuModel = skuModel
                            buyRepository?.setConnectionEnabled(true)
                            buyRepository?.setPurchaseCallback(resultCallBack)
                            if ("Coins" == skuModel.type) {
                                buyRepository?.setPageUrl("purchase_success")
                                buyRepository?.purchaseProduct(
                                    skuModel.goodsId,
                                    CommonConfig.AccountManager.getInstance().getPurchaseAccountId()
                                )
                            } else {
                                buyRepository?.setPageUrl("purchase_success")
                                buyRepository?.queryPurchases(
                                    skuModel,
                                    CommonConfig.AccountManager.getInstance().getPurchaseAccountId()
                                )
                            }
                        }
                    }
                }
                // Cancel closes the popup and asks, through RxBus, for the personal info page.
                ClickUtils.setOnSingleClick(popWindow.findViewById(R.id.cancel)) {
                    popWindow?.dismiss()
                    RxBus.get().post("TO_PERSONAL_INFO", "")
                }
                // Closing the popup may show the login hint, at most once per hour.
                popWindow.setOnDismissListener {
                    if (!CommonConfig.AccountManager.getInstance()
                            .isLoggedIn() && System.currentTimeMillis() - showLoginHintTime > 60 * 60 * 1000
                    ) {
                        showLoginHintPop()
                    }
                }
                try {
                    val activity = AppContextHolder.getCurrentActivity()
                    if (activity != null) popWindow.showAtLocation(
                        activity.window.decorView,
                        Gravity.CENTER,
                        0,
                        0
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else {
                (AppContextHolder.getCurrentActivity() as? FragmentActivity)?.let { fragmentActivity ->
                    PopuWindowsHint.showBuySuccessPop(
                        fragmentActivity,
                        "addfragment",
                        skuModel,
                        purchaseDataModel,
                        completeTaskListener = {
                            RechargePageTracker.setPreviousPage(rechargePreviousPage)
                            RechargePageTracker.setTriggerPage(rechargeTriggerPage)
                            if (!skuModel.ifSpecial && !skuModel.ifSubScribe) {
                                // Same repeat-purchase rule as the simple popup's OK button. Here
                                // the tracker pages are restored even for products that are not
                                // bought again.
                                currentClickSkuModel = skuModel
                                buyRepository?.setConnectionEnabled(true)
                                buyRepository?.setPurchaseCallback(resultCallBack)
                                if ("Coins" == skuModel.type) {
                                    buyRepository?.setPageUrl("purchase_success")
                                    buyRepository?.purchaseProduct(
                                        skuModel.goodsId,
                                        CommonConfig.AccountManager.getInstance().getPurchaseAccountId()
                                    )
                                } else {
                                    buyRepository?.setPageUrl("purchase_success")
                                    buyRepository?.queryPurchases(
                                        skuModel,
                                        CommonConfig.AccountManager.getInstance().getPurchaseAccountId()
                                    )
                                }
                            }
                        }
                    )
                }
            }
        }
    }

    @Subscribe(
        thread = EventThread.MAIN_THREAD,
        tags = [Tag("ADMIN_NOTIFY_UDID_CHANGE")]
    )
    /**
     * Ignores its argument. The assistant icon is shown only while an assistant id is stored.
     */
    fun updateAdminShow(assistant: String?) {
        if (CommonConfig.AccountManager.getInstance().assistantId().isNullOrEmpty()) {
            getBinding()?.ivAssistant?.visibility = View.GONE
        } else {
            getBinding()?.ivAssistant?.visibility = View.VISIBLE
        }
    }

    @Subscribe(
        thread = EventThread.MAIN_THREAD,
        tags = [Tag("PUSH_COIN_NUMBER")]
    )
    /**
     * The balance comes from the pushed command's data rather than from AccountManager. The
     * login-hint check runs even when model is null.
     */
    fun refreshCoins(model: CommandModel?) {
        model?.let {
            hideLoading()
            setWealthLevelExtraCoins()
            getBinding()?.coinNum?.text = model.data.coins.toString()
            vipBannerDescText()
        }
        if (!CommonConfig.AccountManager.getInstance()
                .isLoggedIn() && System.currentTimeMillis() - showLoginHintTime > 60 * 60 * 1000
        ) {
            showLoginHintPop()
        }
    }

    /**
     * Dismiss failures are only printed. The dialog instance is kept for the next showLoading.
     */
    fun hideLoading() {
        try {
            if (loading != null) {
                loading!!.dismiss()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun setWealthLevelExtraCoins() {
        getBinding()?.wealthExtraCoinsNum?.visibility = View.VISIBLE
        // Shows "Lv." followed by the room status level, or "Lv.0" when there is no room status.
        getBinding()?.wealthExtraCoinsNum?.text =
            "Lv." + (CommonConfig.AccountManager.getInstance()
                .getRoomStatusData()?.level ?: 0)
    }

    private fun showLoginHintPop() {
        val activity = AppContextHolder.getCurrentActivity()
        if (activity != null) {
            // The hint's action opens login through RxBus. The time is recorded once the popup is
            // built, even if it is not shown afterwards.
            val loginHintPop = PopuWindowsHint.createLoginHintPop(activity, {
                RxBus.get().post("SHOW_LOGIN_ACTIVITY", "")
            })
            showLoginHintTime = System.currentTimeMillis()
            val window = activity.window
            if (window != null) {
                val decorView = window.decorView
                if (decorView != null && loginHintPop != null) {
                    loginHintPop.show(
                        decorView,
                        activity,
                        "AddFragment showLoginHint"
                    )
                }
            }
        }
    }

    @Subscribe(
        thread = EventThread.MAIN_THREAD,
        tags = [Tag("UPDATE_TASK")]
    )
    /**
     * Refreshes the balance from AccountManager and closes any loading dialog.
     */
    fun updateCoins(s: String) {
        hideLoading()
        getBinding()?.coinNum?.text = CommonConfig.AccountManager.getInstance().getCoins().toString()
    }

    @Subscribe(
        thread = EventThread.MAIN_THREAD,
        tags = [Tag("SHOW_SUCCESS")]
    )
    /**
     * Removes the rate-us entry from the free list and hides the list if no item views remain. It
     * then rebuilds the data and shows the collection dialog with the free-coin amount.
     */
    fun updateTimes(ignore: String) {
        if (getBinding()?.coinNum!! != null) {
            getBinding()?.coinNum?.text = CommonConfig.AccountManager.getInstance().getCoins().toString()
        }
        if (getBinding()?.coinList!! != null) {
            if (getBinding()?.coinList?.adapter != null) {
                (getBinding()?.freeList?.adapter as? CoinAdapter)?.removeRateUs()
                if (getBinding()?.freeList?.childCount == 0) {
                    getBinding()?.freeList?.visibility = View.GONE
                }
            }
        }
        if (context != null) {
            initData()
            // The collected Rate-us coins are shown in the collection popup.
            CollectionResultDialog.newInstance(true, CommonConfig.AccountManager.getInstance().getFreeCoinsNum())
                .show(childFragmentManager, "CollectionResultDialog")
        }
    }

    /**
     * The callback is detached before the repository's connections end, so late purchase results
     * do not reach a destroyed fragment. The adapter's countdown is released as well.
     */
    override fun onDestroy() {
        if (AdManager.adsEnabled) {
            AdManager.clearAdListener(onBannerAdListener)
        }
        buyRepository?.setPurchaseCallback(null)
        buyRepository?.endDataSourceConnections()
        coinAdapter?.releaseCountDown()
        super.onDestroy()
    }

    @Subscribe(
        thread = EventThread.MAIN_THREAD,
        tags = [Tag("HAS_BUY_SPECIAL")]
    )
    /**
     * A bought special product is removed by the adapter itself, without rebuilding the lists.
     */
    fun updateSpecial(str: String) {
        coinAdapter?.removeSpecial()
    }

    @Subscribe(
        thread = EventThread.MAIN_THREAD,
        tags = [Tag("UPDATE_SHOW_DUOBAO")]
    )
    /**
     * Rebuilds both lists, so the lottery and task entries follow the latest room status.
     */
    fun updateShowDuoBao(str: String?) {
        initAdapter()
    }

    @Subscribe(
        thread = EventThread.MAIN_THREAD,
        tags = [Tag("UPDATE_COUPON_COUNT")]
    )
    fun updateCouponCount(str: String) {
        updateCouponListCount()
    }

    @Subscribe(
        thread = EventThread.MAIN_THREAD,
        tags = [Tag("BUY_PRODUCT_SUCCESS")]
    )
    fun upDateVipBanner(str: String?) {
        vipBannerDescText()
    }

    @Subscribe(
        thread = EventThread.MAIN_THREAD,
        tags = [Tag("UPDATE_SUBSCRIBED_LIST")]
    )
    /**
     * Rebuilds the lists and refreshes the VIP banner after the subscription list changes.
     */
    fun updateVIPSubscriptionStatus(str: String?) {
        initAdapter()
        vipBannerDescText()
    }

    @Subscribe(
        thread = EventThread.MAIN_THREAD,
        tags = [Tag("GP_VIP_PRICE_UPDATE")]
    )
    /**
     * Only logs. The grid is not redrawn for this tag.
     */
    fun vipPriceUpdate(str: String) {
        AppLogger.error(TAG, "vipPriceUpdate")
    }

    @Subscribe(
        thread = EventThread.MAIN_THREAD,
        tags = [Tag("GP_SUB_VIP_PRICE_UPDATE")]
    )
    fun subVipUpdate(str: String) {
        AppLogger.error(TAG, "subVipUpdate")
        // Price updates reuse the same product list and only redraw the adapter's rows.
        coinAdapter?.notifyDataSetChanged()
    }

    @Subscribe(
        thread = EventThread.MAIN_THREAD,
        tags = [Tag("GP_COINS_PRICE_UPDATE")]
    )
    fun coinsPriceUpdate(str: String) {
        AppLogger.error(TAG, "coinsPriceUpdate")
        coinAdapter?.notifyDataSetChanged()
    }

    @Subscribe(
        thread = EventThread.MAIN_THREAD,
        tags = [Tag("SPECIAL_UPDATE"), Tag("PRODUCT_UPDATE")]
    )
    /**
     * Both tags rebuild the product list from its sources through initAdapter.
     */
    fun specialUpdate(str: String) {
        AppLogger.error(TAG, "specialUpdate")
        initAdapter()
    }

    @Subscribe(
        thread = EventThread.MAIN_THREAD,
        tags = [Tag("GP_ROYAL_PASS_PRICE_UPDATE")]
    )
    fun royalPassUpdate(str: String) {
        AppLogger.error(TAG, "royalPassUpdate")
        coinAdapter?.notifyDataSetChanged()
    }

    /**
     * Buys the currently selected product. Nothing happens while itemSku is null, which full-page
     * mode allows.
     */
    fun clickPopBuyBtn() {
        itemSku?.let {
            buyCoin(it)
        }
    }

    private fun showCoinQuestionPopu() {
        if (context == null) {
            val content =
                "1. send message with girls\n2. make a video call\n3. unlock pictures or videos\n4. block ads in Mingle!"
            ToastUtils.showToast(content)
            return
        }
        AppContextHolder.getCurrentActivity()?.runOnUiThread { showCoinQuestionPopuOnUi() }
    }

    private fun showCoinQuestionPopuOnUi() {
        val popWindow =
            EasyPopup.create()
                .setContentView(context, R.layout.popu_coin_question)
                .setFocusAndOutsideEnable(false)
                .apply()
        popWindow?.findViewById<View>(R.id.close)?.let {
            ClickUtils.setOnSingleClick(
                it
            ) { popWindow!!.dismiss() }
        }
        val activity = AppContextHolder.getCurrentActivity()
        if (activity != null) {
            val window = activity.window
            if (window != null) {
                val decorView = window.decorView
                if (decorView != null && popWindow != null) {
                    popWindow.showAtLocation(
                        decorView,
                        Gravity.CENTER,
                        0,
                        0
                    )
                }
            }
        }
    }

    private fun vipBannerDescText() {
        // A switch value above zero means the banner is set up: Bronze, silver and gold VIPs each
        // get their tier icon, background, colour and "TIER VIP : expiry >>" text. Non-VIPs and
        // any other level get the not-activated text and the gold icon. A switch of zero or below
        // hides the banner.
        if (CommonConfig.AccountManager.getInstance().getVipBannerSwitch() > 0) {
            context?.let { context ->
                if (CommonConfig.AccountManager.getInstance().isVip()) {
                    if (CommonConfig.AccountManager.getInstance()
                            .getVipLevel() == MembershipKeys.bronze()
                    ) {
                        if (CommonConfig.AccountManager.getInstance().isVip()) {
                            getBinding()?.vipBannerDesc?.setCompoundDrawablesWithIntrinsicBounds(
                                R.drawable.icon_vip_bronze, 0, 0, 0
                            )
                            getBinding()?.vipBannerDesc?.let {
                                it.backgroundResource = R.drawable.add_coins_vip_time_bg2
                            }
                            getBinding()?.vipBannerDesc?.setTextColor(
                                ContextCompat.getColor(
                                    context,
                                    R.color.add_vip_time_color2
                                )
                            )
                            getBinding()?.vipBannerDesc?.text =
                                "BRONZE VIP : " + TimeUtils.formatDate(CommonConfig.AccountManager.getInstance().getVipExpireTime()) + " >>"
                        } else {
                            getBinding()?.vipBannerDesc?.text =
                                resources.getString(R.string.vip_not_activated) + " >>"
                            getBinding()?.vipBannerDesc?.setTextColor(
                                ContextCompat.getColor(
                                    context,
                                    R.color.add_vip_time_color3
                                )
                            )
                            getBinding()?.vipBannerDesc?.setCompoundDrawablesWithIntrinsicBounds(
                                R.drawable.goldvip_big, 0, 0, 0
                            )
                        }

                    } else if (CommonConfig.AccountManager.getInstance()
                            .getVipLevel() == MembershipKeys.silver()
                    ) {
                        if (CommonConfig.AccountManager.getInstance().isVip()) {
                            getBinding()?.vipBannerDesc?.setCompoundDrawablesWithIntrinsicBounds(
                                R.drawable.icon_vip_silver, 0, 0, 0
                            )
                            getBinding()?.vipBannerDesc?.let {
                                it.backgroundResource = R.drawable.add_coins_vip_time_bg1
                            }
                            getBinding()?.vipBannerDesc?.setTextColor(
                                ContextCompat.getColor(
                                    context,
                                    R.color.add_vip_time_color1
                                )
                            )
                            getBinding()?.vipBannerDesc?.text =
                                "SILVER VIP : " + TimeUtils.formatDate(CommonConfig.AccountManager.getInstance().getVipExpireTime()) + " >>"
                        } else {
                            getBinding()?.vipBannerDesc?.text =
                                resources.getString(R.string.vip_not_activated) + " >>"
                            getBinding()?.vipBannerDesc?.setTextColor(
                                ContextCompat.getColor(
                                    context,
                                    R.color.add_vip_time_color3
                                )
                            )
                            getBinding()?.vipBannerDesc?.setCompoundDrawablesWithIntrinsicBounds(
                                R.drawable.goldvip_big, 0, 0, 0
                            )
                        }

                    } else if (CommonConfig.AccountManager.getInstance()
                            .getVipLevel() == MembershipKeys.gold()
                    ) {
                        if (CommonConfig.AccountManager.getInstance().isVip()) {
                            getBinding()?.vipBannerDesc?.setCompoundDrawablesWithIntrinsicBounds(
                                R.drawable.icon_vip_gold, 0, 0, 0
                            )
                            getBinding()?.vipBannerDesc?.let {
                                it.backgroundResource = R.drawable.add_coins_vip_time_bg
                            }
                            getBinding()?.vipBannerDesc?.setTextColor(
                                ContextCompat.getColor(
                                    context,
                                    R.color.add_vip_time_color
                                )
                            )
                            getBinding()?.vipBannerDesc?.text =
                                "GOLD VIP : " + TimeUtils.formatDate(CommonConfig.AccountManager.getInstance().getVipExpireTime()) + " >>"
                        } else {
                            getBinding()?.vipBannerDesc?.text =
                                resources.getString(R.string.vip_not_activated) + " >>"
                            getBinding()?.vipBannerDesc?.setTextColor(
                                ContextCompat.getColor(
                                    context,
                                    R.color.add_vip_time_color3
                                )
                            )
                            getBinding()?.vipBannerDesc?.setCompoundDrawablesWithIntrinsicBounds(
                                R.drawable.goldvip_big, 0, 0, 0
                            )
                        }
                    } else {
                        getBinding()?.vipBannerDesc?.text =
                            resources.getString(R.string.vip_not_activated) + " >>"
                        getBinding()?.vipBannerDesc?.setTextColor(
                            ContextCompat.getColor(
                                context,
                                R.color.add_vip_time_color3
                            )
                        )
                        getBinding()?.vipBannerDesc?.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.goldvip_big, 0, 0, 0
                        )
                    }
                } else {
                    getBinding()?.vipBannerDesc?.text =
                        resources.getString(R.string.vip_not_activated) + " >>"
                    getBinding()?.vipBannerDesc?.setTextColor(
                        ContextCompat.getColor(
                            context,
                            R.color.add_vip_time_color3
                        )
                    )
                    getBinding()?.vipBannerDesc?.setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.goldvip_big, 0, 0, 0
                    )
                }
            }
        } else {
            getBinding()?.vipBannerDesc?.visibility = View.GONE
        }
    }


    /**
     * Captures the recharge pages first, before any handler can change them. collapseHide must be
     * decided before initData because initAdapter passes it to the coin adapter.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        CommonConfig.AccountManager.getInstance().setBuyReason(buyReason)

        rechargePreviousPage = RechargePageTracker.getPreviousPage()
        rechargeTriggerPage = RechargePageTracker.getTriggerPage()
        if (animType != PurchaseSourceKeys.getRoyalPass()) {
            // The royal pass highlight keeps the entry page that is already set. Every other entry
            // records the current trigger page as the entry.
            RechargePageTracker.setEntryPage(RechargePageTracker.getTriggerPage())
        }

        collapseHide = if (defaultSelectPrice == 0.0) PayUtils.shouldCollapseProducts() else false

        initData()

        // Popup mode hides the back arrow and uses the popup background with 10 dp top padding.
        // Full-page mode fits the bar under the status bar and wires the back arrow to
        // onBackPressed.
        if (isPop == ErrorCodes2.noneCode) {
            getBinding()?.back?.visibility = View.INVISIBLE
            getBinding()?.container?.setBackgroundResource(R.drawable.pop_add_coins_bg)
            getBinding()?.bar?.setPadding(0, DisplayUtils.dp2px(10f), 0, 0)
        } else {
            activity?.let {
                StatusBarHelper.fitTopBar(it, getBinding()?.bar!!)
            }
            getBinding()?.back?.visibility = View.VISIBLE
            getBinding()?.back?.let { back ->
                ClickUtils.setOnSingleClick(back) {
                    onBackPressed()
                }
            }
        }

        // The show-all button exists only while the product list is collapsed.
        if (collapseHide) {
            getBinding()?.showAll?.visibility = View.VISIBLE
        } else {
            getBinding()?.showAll?.visibility = View.GONE
        }
        getBinding()?.showAll?.let { showAll ->
            ClickUtils.setOnSingleClick(showAll) {
                onShowAllClick()
            }
        }

        getBinding()?.ivAssistant?.let {
            ClickUtils.setOnSingleClick(it) {
                // Asks the app, through RxBus, to open the assistant chat.
                RxBus.get().post("SHOW_ADMIN_CHAT_DETILA", false)
            }
        }
        getBinding()?.vipLl?.let { vipLl ->
            ClickUtils.setOnSingleClick(vipLl) {
                openVipPage()
            }
        }
        getBinding()?.vipBannerDesc?.let { vipBannerDesc ->
            ClickUtils.setOnSingleClick(vipBannerDesc) {
                openVipPage()
            }
        }

        // Sets the assistant icon once on creation. Later changes arrive through
        // ADMIN_NOTIFY_UDID_CHANGE.
        updateAdminShow("")

        getBinding()?.ivOutfitLl?.let {
            ClickUtils.setOnSingleClick(it) {
                // Opens the outfit store through RxBus, tagging the coins page as its source.
                val bundle = Bundle()
                bundle.putString(
                    ArgKeys.pageSource(),
                    UserSession.coinsPage()
                )
                RxBus.get().post("OPEN_OUTFIT_STORE", bundle)
            }
        }

        if (CommonConfig.AccountManager.getInstance().isShareEnabled()) {
            getBinding()?.shareCl?.visibility = View.VISIBLE
        } else {
            getBinding()?.shareCl?.visibility = View.GONE
        }
        getBinding()?.shareCl?.let { shareCl ->
            ClickUtils.setOnSingleClick(shareCl) {
                // The share flag is checked again at click time, because it may change after the
                // visibility was set.
                if (CommonConfig.AccountManager.getInstance().isShareEnabled()) {
                    AppContextHolder.getCurrentActivity()?.let { activity ->
                        ShareHelper.showSharingPopup(activity as FragmentActivity, "",
                            NoOpAddFragmentListener()
                        )
                    }
                }
            }
        }

        getBinding()?.coinRecordImg?.let { coinRecordImg ->
            ClickUtils.setOnSingleClick(coinRecordImg) {
                context?.startActivity(Intent(context, CoinLogActivity::class.java))
            }
        }

        updateCouponListCount()
        setWealthLevelExtraCoins()

        // Any non-empty hide-level value hides both the wealth level and the outfit entries.
        if (CommonConfig.AccountManager.getInstance().getHideLevelEntry().isNotEmpty()) {
            getBinding()?.wealthLevelLl?.visibility = View.GONE
            getBinding()?.ivOutfitLl?.visibility = View.GONE
        } else {
            getBinding()?.wealthLevelLl?.visibility = View.VISIBLE
            getBinding()?.ivOutfitLl?.visibility = View.VISIBLE
        }

        getBinding()?.wealthLevelLl?.let {
            ClickUtils.setOnSingleClick(it) {
                // Logs the click. A JSON failure is only printed and does not stop the navigation
                // below.
                val jsonObject = JSONObject()
                try {
                    jsonObject.put(LogKeys.actionKey(), ActionNames.clickLevel())
                    jsonObject.put(LogKeys.sourceKey(), "coins_store")
                    UiLogHandler.getInstance().reportEvent(SensorsLogSender.Events.CLICK, jsonObject)
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
                // Records the coins page as the trigger before opening the level home tab.
                RechargePageTracker.setPreviousPage(UserSession.getSourcePage())
                RechargePageTracker.setTriggerPage(UserSession.coinsPage())
                RxBus.get().post("SHOW_LEVEL_HOME", UserSession.levelHomeTab())
            }
        }
        context?.let { ctx ->
            ImageLoader2.with(ctx).asBitmap().load(R.drawable.banner_more_coins)
                .into(object : SimpleTarget<Bitmap>() {
                    override fun onResourceReady(
                        resource: Bitmap,
                        transition: Transition<in Bitmap>?
                    ) {
                        // The binding is looked up when the image arrives, so a load that finishes
                        // after the view is gone has no effect.
                        getBinding()?.bannerIv?.setImageBitmap(resource)
                    }
                })
        }

        getBinding()?.bannerIv?.let { bannerIv ->
            ClickUtils.setOnSingleClick(bannerIv) {
                // Appends the author id and buy reason to the configured pay URL. For example, a
                // URL ".../pay" with author 12 and reason add_buy_coin becomes
                // ".../pay?authorId=12&sourceChannel=add_buy_coin". Nothing happens when there is
                // no pay info.
                val data = PayUtils.getPayInfo()
                if (data != null) {
                    val url = "${data.url}?authorId=$authorId&sourceChannel=$buyReason"
                    LinkClickUtils.openLink(
                        data.title, url
                    )
                    val jsonObject = JSONObject()
                    try {
                        jsonObject.put(LogKeys.authorCountryKey(), authorCountry)
                        jsonObject.put(LogKeys.authorIdKey(), authorId)
                        jsonObject.put(LogKeys.sourceKey(), buyReason)
                        UiLogHandler.getInstance().reportEvent(SensorsLogSender.Events.extra_coin_pay_pageshow, jsonObject)
                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }

        // The banner stays hidden while the product list is collapsed or no pay URL is configured.
        // onShowAllClick applies the same rule again.
        if (collapseHide || PayUtils.getPayInfo() == null || PayUtils.getPayInfo()?.url.isNullOrEmpty()) {
            getBinding()?.bannerIv?.visibility = View.GONE
        } else {
            getBinding()?.bannerIv?.visibility = View.VISIBLE
        }

        if (AdManager.adsEnabled) {
            // When banner views exist, the stub is inflated at most once, since its parent becomes
            // null after inflation. The scroll view gets bottom padding equal to the banner height
            // so the banner does not cover content. Otherwise onBannerAdListener does this when an
            // ad is ready.
            if (AdManager.hasBannerViews){
                if (getBinding()?.addBanner?.parent != null) {
                    getBinding()?.addBanner?.inflate()?.let { admob_bannerBinding = AdmobBannerBinding.bind(it) }
                }
                getBinding()?.scroll?.setPadding(0, 0, 0, AdManager.bannerHeight)
                admob_bannerBinding?.bannerAdContainer?.let { bannerAdContainer ->
                    AdManager.attachBannerToContainer(bannerAdContainer)
                }
            }else{
                AdManager.adListener = (onBannerAdListener)
            }
        }

        vipBannerDescText()
    }

    /**
     * Expands the product list for the rest of this view's life. Only the adapter is redrawn, and
     * the banner rule is applied again now that collapseHide is false.
     */
    private fun onShowAllClick() {
        getBinding()?.showAll?.visibility = View.GONE
        collapseHide = false
        coinAdapter?.setCollapseHide(false)
        coinAdapter?.notifyDataSetChanged()
        if (collapseHide || PayUtils.getPayInfo() == null || PayUtils.getPayInfo()?.url.isNullOrEmpty()) {
            getBinding()?.bannerIv?.visibility = View.GONE
        } else {
            getBinding()?.bannerIv?.visibility = View.VISIBLE
        }

        //SE click_coin_showAll
        val jsonObject = JSONObject()
        try {
            UiLogHandler.getInstance().reportEvent(SensorsLogSender.Events.click_coin_showAll, jsonObject)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The grid cannot scroll itself. The item's offset is therefore measured after a layout pass,
     * and the outer scroll view is moved.
     */
    fun scrollToBottomItem(position: Int) {
        getBinding()?.coinList?.scrollToPosition(position)
        getBinding()?.coinList?.post {
            scrollToBottomItemLocated(position)
        }
    }

    private fun scrollToBottomItemAnim(position: Int) {
        // Pulses the item with the shared animator, repeated once. The pulse is skipped if the
        // item has no view holder at this point.
        getBinding()?.coinList?.findViewHolderForAdapterPosition(position)?.let {
            AnimationUtil.createAnimator(it.itemView, 1f)
                ?.let {
                    it.repeatCount = 1
                    it.start()
                }
        }
    }

    private fun scrollToBottomItemLocated(position: Int) {
        getBinding()?.coinList?.let { rv ->
            val view = rv.findViewHolderForAdapterPosition(position)?.itemView
            if (view != null) {
                val local = IntArray(2)
                val localItem = IntArray(2)
                getBinding()?.coinList?.getLocationInWindow(local)
                view.getLocationInWindow(localItem)
                // Target = current scroll offset + the item's window top − the grid's window top.
                // For example, scrollY 100, grid at 400 and item at 900 give 600.
                val y = (getBinding()?.scroll?.scrollY ?: 0) + (localItem[1] - local[1])
                getBinding()?.scroll?.smoothScrollTo(0, y)
            }
        }
    }


    /**
     * Unlike buyCoin's VIP branch, this sends no VIP type extra, only the buy reason and page URL.
     */
    private fun openVipPage() {
        RechargePageTracker.setPreviousPage(UserSession.vipEntryPage())
        RechargePageTracker.setTriggerPage(UserSession.vipPage())
        val intent = Intent(
            context, AddVipActivity::class.java
        )
        intent.putExtra("PARAMS_ARG1", buyReason)
        intent.putExtra("PARAMS_ARG3", PAGE_URL)
        startActivity(intent)
    }

    fun showLoading() {
        // Created once with a context from the fragment and reused on later calls.
        if (loading == null) {
            loading = ViewUtils.createLoadingDialog(context!!, "", true)
        }
        loading?.show()
    }

    fun showLotteryGame() {
        // Only in full-page mode. Each call creates a new game and shows it over the page
        // container, and onBackPressed asks it first.
        if (isPop == ErrorCodes2.failedCode) {
            activity?.let { activity ->
                lotteryGameFragment = LotteryGameFragment.newInstance()
                getBinding()?.container?.let { container ->
                    lotteryGameFragment?.show(activity, container)
                }
            }
        }
    }

    /**
     * Registered in onViewCreated when no banner views exist yet, and cleared in onDestroy. It
     * repeats the banner steps from onViewCreated.
     */
    var onBannerAdListener: AdManager.AdCallback = object : AdManager.AdCallback {
        override fun onAdReady() {
            // 添加banner后重新获取各控件
            if (getBinding()?.addBanner?.parent != null) {
                getBinding()?.addBanner?.inflate()?.let { admob_bannerBinding = AdmobBannerBinding.bind(it) }
            }
            getBinding()?.scroll?.setPadding(0, 0, 0, AdManager.bannerHeight)
            admob_bannerBinding?.bannerAdContainer?.let {
                AdManager.attachBannerToContainer(
                    it
                )
            }
        }
    }

    private fun showSubstepPop(productId: Int?) {
        if (productId == null) return
        // The popup is built inside the API callback and only when a context still exists at that
        // moment. A null product id returns before any request.
        ProductApi.getSubstepDetail(productId) {
            context?.let { context ->
                val subStepCoinsPop =
                    PopuWindowsHint.createSubstepCoinsPop(
                        context,
                        it
                    )
                val activity = AppContextHolder.getCurrentActivity()
                if (activity != null) {
                    //SE claim_partition_coins_pop
                    val jsonObject = JSONObject()
                    try {
                        UiLogHandler.getInstance().reportEvent(SensorsLogSender.Events.claim_partition_coins_pop, jsonObject)
                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                    }

                    // Shown over the current activity's decor view after the popup event has been
                    // logged.
                    subStepCoinsPop.show(
                        activity.window.decorView,
                        activity,
                        "AddFragment showSubStepCoins"
                    )
                }
            }
        }
    }

    companion object {
        val TAG: String = "AddFragment"
        /** Intent extras of the activity hosting this page: why the user came to buy, and the
         * purchase animation to play (PurchaseSourceKeys.royalPass highlights the pass). */
        const val buyReasonKey = "buy_reason"
        const val animTypeKey = "anim_type"
        /**
         * Argument keys written by newInstance and read back in onCreate.
         */
        val ARG_PAGE_URL = "ARG_PAGE_URL"
        val ARG_TYPE = "ARG_TYPE"
        val ARG_BUYREASON = "ARG_BUYREASON"
        val ARG_AUTHOR_ID = "ARG_AUTHOR_ID"
        val ARG_AUTHOR_COUNTRY = "ARG_AUTHOR_COUNTRY"
        val ARG_CHAT_ID = "ARG_CHAT_ID"
        val ARG_FUNCTION_TYPE = "ARG_FUNCTION_TYPE"
        val ARG_CALL_TYPE = "ARG_CALL_TYPE"
        val ARG_DEFAULT_SELECT = "ARG_DEFAULT_SELECT"
        val ARG_ANIM_TYPE = "ARG_ANIM_TYPE"
        val ARG_HIDE_TASK_ENTRY = "ARG_HIDE_TASK_ENTRY"

        /**
         * type is stored under ARG_TYPE and becomes isPop, so passing noneCode turns on popup
         * mode. The defaults match the fallbacks in onCreate.
         */
        fun newInstance(
            type: Int,
            pageUrl: String = "Coin",
            buyReason: String = "add_buy_coin",
            authorId: String = "",
            authorCountry: String = "",
            chatId: Int = -1,
            functionType: String = EntryChannelKeys.getOther(),
            call_type: String = "",
            defaultSelectPrice: Double = 0.0,
            animType: String = "",
            hideTaskEntry: Boolean = false
        ): AddFragment {
            val fragment = AddFragment()
            val args = Bundle()
            args.putInt(ARG_TYPE, type)
            args.putString(ARG_PAGE_URL, pageUrl)
            args.putString(ARG_BUYREASON, buyReason)
            args.putString(ARG_AUTHOR_ID, authorId)
            args.putString(ARG_AUTHOR_COUNTRY, authorCountry)
            args.putInt(ARG_CHAT_ID, chatId)
            args.putString(ARG_FUNCTION_TYPE, functionType)
            args.putString(ARG_CALL_TYPE, call_type)
            args.putDouble(ARG_DEFAULT_SELECT, defaultSelectPrice)
            args.putString(ARG_ANIM_TYPE, animType)
            args.putBoolean(ARG_HIDE_TASK_ENTRY, hideTaskEntry)
            fragment.setArguments(args)
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Every read falls back to the same default as newInstance, so a fragment without
        // arguments behaves like a default full page.
        isPop = arguments?.getInt(ARG_TYPE, ErrorCodes2.failedCode) ?: ErrorCodes2.failedCode
        PAGE_URL = arguments?.getString(ARG_PAGE_URL, "Coin") ?: "Coin"
        buyReason = arguments?.getString(ARG_BUYREASON, "add_buy_coin") ?: "add_buy_coin"
        authorId = arguments?.getString(ARG_AUTHOR_ID, "") ?: ""
        authorCountry = arguments?.getString(ARG_AUTHOR_COUNTRY, "") ?: ""
        chatId = arguments?.getInt(ARG_CHAT_ID, -1) ?: -1
        functionType = arguments?.getString(ARG_FUNCTION_TYPE, EntryChannelKeys.getOther())
            ?: EntryChannelKeys.getOther()
        call_type = arguments?.getString(ARG_CALL_TYPE, "") ?: ""
        defaultSelectPrice = arguments?.getDouble(ARG_DEFAULT_SELECT, 0.0) ?: 0.0
        animType = arguments?.getString(ARG_ANIM_TYPE, "") ?: ""
        hideTaskEntry = arguments?.getBoolean(ARG_HIDE_TASK_ENTRY, false) ?: false
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Not attached to the container here. The fragment framework attaches the returned root.
        _binding = AddFragmentBinding.inflate(inflater, container, false)
        return getBinding()?.root
    }
}
