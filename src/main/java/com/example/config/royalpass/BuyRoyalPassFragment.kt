/*
 * Runs a pass purchase screen that offers an elite tier, a royal tier and, for users who already
 * hold elite, an upgrade product. onCreate reads the serialized rewards preview from the
 * arguments, looks up the three products, creates the billing repository and reports a page-show
 * event. onViewCreated then calls initView, which closes the screen if any product is missing,
 * opens billing connections, fills prices and reward rows and wires the click handlers. Each
 * purchase path stores the chosen product in currentClickSkuModel before startPurchase, and the
 * shared callback either refreshes the cached pass type or opens a retry popup that reuses that
 * stored product.
 */
package com.example.config.royalpass

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import com.android.billingclient.api.Purchase
import com.example.PopuWindows.PopuWindowsHint
import com.example.config.AppManager
import com.example.config.BillingRepository
import com.example.config.CommonConfig
import com.example.config.PayUtils
import com.example.config.R
import com.example.config.RoyalPassRewardIcons
import com.example.config.StatusBarHelper
import com.example.config.ThreadUtil
import com.example.config.ToastUtils
import com.example.config.base.fragment.BaseJavisFragment
import com.example.config.databinding.FragmentBuyRoyalPassBinding
import com.example.config.databinding.ItemRoyalPassRewards1Binding
import com.example.config.databinding.ItemRoyalPassRewardsBinding
import com.example.config.databinding.LayoutRoyalPassRewardsBinding
import com.example.config.log.umeng.log.SensorsLogSender
import com.example.config.log.umeng.log.UiLogHandler
import com.example.config.model.PassRewardsPreviewBean
import com.example.config.model.PurchaseDataModel
import com.example.config.model.SkuModel
import com.example.config.singleClick
import com.hwangjr.rxbus.RxBus
import app.analytics.LogKeys
import popupwindow.CustomPopupWindow
import app.constants.MembershipKeys
import app.constants.RewardItemKeys
import org.json.JSONObject

/**
 * Reads the user's pass type from AccountManager's cached room status, not from the billing
 * result, so a success callback has to write that field before updateView shows the new state.
 */
class BuyRoyalPassFragment : BaseJavisFragment() {
    /**
     * 数据
     */
    private var data: PassRewardsPreviewBean? = null
    /**
     * Passed to the repository through setUserProgress in initView, and becomes an empty string
     * when the argument is absent.
     */
    private var level: String? = ""
    /**
     * Sent only once, as a property of the page-show event in onCreate.
     */
    private var pageShowSourceChannel: String? = ""

    companion object {
        const val ARG_DATA = "ARG_DATA"
        const val ARG_LEVEL = "ARG_LEVEL"
        const val PAGE_SHOW_SOURCE_CHANNEL = "PAGE_SHOW_SOURCE_CHANNEL" // 页面展示来源渠道

        /**
         * The preview bean goes in through putSerializable, and onCreate reads it back with a safe
         * cast. If the bundle lacks ARG_DATA, data stays null and the screen shows no reward rows.
         */
        @JvmStatic
        fun newInstance(
            data: PassRewardsPreviewBean,
            level: String,
            pageShowSourceChannel: String
        ): BuyRoyalPassFragment {
            val fragment = BuyRoyalPassFragment()
            val bundle = Bundle().apply {
                putSerializable(ARG_DATA, data)
                putString(ARG_LEVEL, level)
                putString(PAGE_SHOW_SOURCE_CHANNEL, pageShowSourceChannel)
            }
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Set in onCreateView. Every view access goes through a safe call, so any code that runs
     * before inflation changes no view.
     */
    private var binding: FragmentBuyRoyalPassBinding? = null

    //内购
    private var buyRepository: BillingRepository? = null
    /**
     * Resolved once in onCreate. initView finishes the activity if any of the three is null, and
     * the `!!` uses in initView and updateView rely on that check having passed first.
     */
    private var eliteSku: SkuModel? = null
    private var royalSku: SkuModel? = null
    private var upgradePassSku: SkuModel? = null
    /**
     * Given to the repository constructor and to setPageUrl before each normal purchase. The retry
     * in the failure popup uses "purchase_failed" instead.
     */
    private var pageUrl: String? = "royalPass_reward"
    /**
     * Written just before each startPurchase so that the popup's retry action buys the same
     * product again. It is null until the first purchase click, and in that case the retry does
     * nothing.
     */
    private var currentClickSkuModel: SkuModel? = null  //当前购买的
    /**
     * Built once and reused for later failures. It is set back to null by the popup's last dismiss
     * lambda, or by an exception, so the next failure builds a fresh popup.
     */
    private var buyFailPop: CustomPopupWindow? = null

    //回调
    private var resultCallBack = object : BillingRepository.PurchaseCallback {
        // Switches to the main thread because it touches views and can finish the activity. An
        // elite purchase stores the SKU's vipType and calls updateView, which hides the elite
        // button and moves the royal price to the upgrade product. Any other vipType, including
        // the upgrade product, stores royal and closes the screen.
        override fun onPurchaseSucceeded(
            skuModel: SkuModel,
            isAutoRenewable: Boolean,
            purchaseData: PurchaseDataModel?
        ) {
            ThreadUtil.runOnMainThread {
                when (skuModel.vipType) {
                    MembershipKeys.getElite() -> {
                        CommonConfig.AccountManager.getInstance().getRoomStatusData()?.showPassInfoBean?.myPassType =
                            skuModel.vipType

                        ToastUtils.showToast("Elite Pass purchase successful")
                        updateView()
                    }
                    else -> {
                        CommonConfig.AccountManager.getInstance().getRoomStatusData()?.showPassInfoBean?.myPassType =
                            MembershipKeys.getRoyal()

                        ToastUtils.showToast("Royal Pass purchase successful")
                        activity?.finish()
                    }
                }
            }
        }

        // Left empty. The pass type and the UI change only in onPurchaseSucceeded.
        override fun onPurchaseComplete(purchase: Purchase, skuModel: SkuModel, code: Int) {}


        // The repository's failureMessage is not shown; fixed text is shown instead. responseCode
        // is passed on so the popup's first action can save it. Any error while showing the popup
        // is printed and dropped.
        override fun onPurchaseFailed(failureMessage: String, responseCode: Int) {
            try {
                showBuyFailedReason("You have cancelled the payment or network error occurred, payment is not completed. Please check!", responseCode)
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Order matters here. The product guard must come before updateView and the elite price lines,
     * because both dereference the products with `!!`.
     */
    @SuppressLint("SetTextI18n")
    private fun initView() {
        // For example, if the store returns no upgrade product, the screen closes at once and no
        // listeners are attached.
        if (eliteSku == null || royalSku == null || upgradePassSku == null) {
            activity?.finish()
            return
        }
        binding?.closeIv?.singleClick {
            activity?.finish()
        }
        // Connection, callback, buy reason and user progress are all set here, before any click
        // can start a purchase.
        buyRepository?.setConnectionEnabled(true)
        buyRepository?.startDataSourceConnections()
        buyRepository?.setPurchaseCallback(resultCallBack)
        buyRepository?.setBuyReason("royalPass_reward")
        buyRepository?.setUserProgress(level)

        // updateView sets the royal price according to the pass type. The elite prices below do
        // not depend on pass type, so they are set only here.
        updateView()

        binding?.elitePriceTv?.text = PayUtils.getPriceLabel(eliteSku!!)
        binding?.elitePriceBtn?.text = PayUtils.getPriceLabel(eliteSku!!)
        binding?.eliteOriPrice?.text = PayUtils.getDiscountedPriceText(eliteSku!!)

        // With no preview data, the multiplier, reward sections and tips keep their layout
        // defaults.
        data?.let {
            // For example, a multiplier of 3 shows "3x".
            binding?.rewardNum?.text = "${it.royalRewardMultiplier}x"

            // Each reward group becomes a titled section. A tap on the section is forwarded to
            // elitePassCl, so the elite card's pass-type check decides whether a purchase starts.
            it.eliteReward?.forEach { list ->
                val itemBinding = LayoutRoyalPassRewardsBinding.inflate(layoutInflater, binding?.eliteRewardLayout, false).apply {
                    layoutTitle.text = list.type
                    layoutItem.singleClick{
                        binding?.elitePassCl?.performClick()
                    }

                    // 挨个获取奖励列表item
                    if (list.type == RewardItemKeys.getCoins()){
                        list.rewardList?.forEach { item ->
                            val itemRewardsBinding = ItemRoyalPassRewardsBinding.inflate(layoutInflater, layoutItem, false)
                            itemRewardsBinding.apply {
                                rewardBg.setBackgroundResource(R.drawable.bg_33ba8fed_corner4)
                                RoyalPassRewardIcons.loadRewardIcon(item, rewardImage, true)  //余额图标特殊处理
                                // For example, an item with num 500 shows "x500".
                                rewardNum.text = "x${item.num}"
                            }
                            layoutItem.addView(itemRewardsBinding.root)
                        }
                    }else{
                        list.rewardList?.forEach { item ->
                            val itemRewardsBinding = ItemRoyalPassRewards1Binding.inflate(layoutInflater, layoutItem, false)
                            itemRewardsBinding.apply {
                                rewardBg.setBackgroundResource(R.drawable.bg_33ba8fed_corner4)
                                RoyalPassRewardIcons.loadRewardIcon(item, rewardImage)
                                rewardNum.text = "x${item.num}"
                            }
                            layoutItem.addView(itemRewardsBinding.root)
                        }
                    }
                }
                binding?.eliteRewardLayout?.addView(itemBinding.root)
            }

            // The royal sections mirror the elite ones. They use a different background drawable,
            // forward taps to royalPassCl and are added to royalRewardLayout.
            it.royalReward?.forEach { list ->
                val itemBinding = LayoutRoyalPassRewardsBinding.inflate(layoutInflater, binding?.eliteRewardLayout, false).apply {
                    layoutTitle.text = list.type
                    layoutItem.singleClick{
                        binding?.royalPassCl?.performClick()
                    }

                    // 挨个获取奖励列表item
                    if (list.type == "Coins"){
                        list.rewardList?.forEach { item ->
                            val itemRewardsBinding = ItemRoyalPassRewardsBinding.inflate(layoutInflater, layoutItem, false)
                            itemRewardsBinding.apply {
                                rewardBg.setBackgroundResource(R.drawable.bg_royal_reward_item)
                                RoyalPassRewardIcons.loadRewardIcon(item, rewardImage, true)  //余额图标特殊处理
                                rewardNum.text = "x${item.num}"
                            }
                            layoutItem.addView(itemRewardsBinding.root)
                        }
                    }else{
                        list.rewardList?.forEach { item ->
                            val itemRewardsBinding = ItemRoyalPassRewards1Binding.inflate(layoutInflater, layoutItem, false)
                            itemRewardsBinding.apply {
                                rewardBg.setBackgroundResource(R.drawable.bg_royal_reward_item)
                                RoyalPassRewardIcons.loadRewardIcon(item, rewardImage)
                                rewardNum.text = "x${item.num}"
                            }
                            layoutItem.addView(itemRewardsBinding.root)
                        }
                    }
                }
                binding?.royalRewardLayout?.addView(itemBinding.root)
            }

            binding?.royalPassDesc?.text = it.royalPassTips
            binding?.tipsTv?.text = it.tips
        }

        // No pass-type check runs here. The button is hidden for elite holders only through
        // updateView's visibility settings.
        binding?.unlockEliteBtn?.singleClick {
            eliteSku?.let { sku ->
                currentClickSkuModel = sku
                // Each purchase path repeats the connection and callback setup before
                // startPurchase, as the popup's retry path also does.
                buyRepository?.setConnectionEnabled(true)
                buyRepository?.setPurchaseCallback(resultCallBack)
                // A product without a goodsId starts nothing, but it is still stored as
                // currentClickSkuModel.
                sku.goodsId?.let {
                    buyRepository?.setPageUrl(pageUrl)
                    buyRepository?.startPurchase(it)
                }
            }
        }

        // A card tap buys elite only when the cached type is neither elite nor royal. Elite or
        // royal holders get no purchase, and so does a user whose status is missing but for whom
        // the comparison fails.
        binding?.elitePassCl?.singleClick {
            if (CommonConfig.AccountManager.getInstance().getRoomStatusData()?.showPassInfoBean?.myPassType != MembershipKeys.getElite() &&
                CommonConfig.AccountManager.getInstance().getRoomStatusData()?.showPassInfoBean?.myPassType != MembershipKeys.getRoyal()
            ) {
                eliteSku?.let { sku ->
                    currentClickSkuModel = sku
                    buyRepository?.setConnectionEnabled(true)
                    buyRepository?.setPurchaseCallback(resultCallBack)
                    sku.goodsId?.let {
                        buyRepository?.setPageUrl(pageUrl)
                        buyRepository?.startPurchase(it)
                    }
                }
            }
        }
        binding?.unlockRoyalBtn?.singleClick {
            // Elite holders are sold the upgrade product. Everyone else, including users with no
            // cached status, gets the full royal product.
            if (CommonConfig.AccountManager.getInstance().getRoomStatusData()?.showPassInfoBean?.myPassType == MembershipKeys.getElite()) {
                upgradePassSku?.let { sku ->
                    currentClickSkuModel = sku
                    buyRepository?.setConnectionEnabled(true)
                    buyRepository?.setPurchaseCallback(resultCallBack)
                    sku.goodsId?.let {
                        buyRepository?.setPageUrl(pageUrl)
                        buyRepository?.startPurchase(it)
                    }
                }
            } else {
                royalSku?.let { sku ->
                    currentClickSkuModel = sku
                    buyRepository?.setConnectionEnabled(true)
                    buyRepository?.setPurchaseCallback(resultCallBack)
                    sku.goodsId?.let {
                        buyRepository?.setPageUrl(pageUrl)
                        buyRepository?.startPurchase(it)
                    }
                }
            }
        }

        binding?.royalPassCl?.singleClick {
            // Uses the same product choice as unlockRoyalBtn, so a tap on the royal card and on
            // the royal button buys the same product.
            if (CommonConfig.AccountManager.getInstance().getRoomStatusData()?.showPassInfoBean?.myPassType == MembershipKeys.getElite()) {
                upgradePassSku?.let { sku ->
                    currentClickSkuModel = sku
                    buyRepository?.setConnectionEnabled(true)
                    buyRepository?.setPurchaseCallback(resultCallBack)
                    sku.goodsId?.let {
                        buyRepository?.setPageUrl(pageUrl)
                        buyRepository?.startPurchase(it)
                    }
                }
            } else {
                royalSku?.let { sku ->
                    currentClickSkuModel = sku
                    buyRepository?.setConnectionEnabled(true)
                    buyRepository?.setPurchaseCallback(resultCallBack)
                    sku.goodsId?.let {
                        buyRepository?.setPageUrl(pageUrl)
                        buyRepository?.startPurchase(it)
                    }
                }
            }
        }
    }

    /**
     * Only elite gets the first branch. Royal holders and unknown status fall into the else
     * branch, which shows both unlock buttons and the full royal price.
     */
    private fun updateView() {
        if (CommonConfig.AccountManager.getInstance().getRoomStatusData()?.showPassInfoBean?.myPassType == MembershipKeys.getElite()) {
            binding?.unlockEliteBtn?.isVisible = false
            binding?.unlockRoyalBtn?.isVisible = true
            binding?.unlockedIv?.isVisible = true
            binding?.unlockedBg?.isVisible = true
            // Elite holders see the upgrade product's price and discount in the royal slots,
            // matching the product the royal click handlers buy for them.
            binding?.royalPriceTv?.text = PayUtils.getPriceLabel(upgradePassSku!!)
            binding?.royalPriceBtn?.text = PayUtils.getPriceLabel(upgradePassSku!!)
            binding?.royalOriPrice?.text = PayUtils.getDiscountedPriceText(upgradePassSku!!)
        } else {
            binding?.unlockEliteBtn?.isVisible = true
            binding?.unlockRoyalBtn?.isVisible = true
            binding?.unlockedIv?.isVisible = false
            binding?.unlockedBg?.isVisible = false
            binding?.royalPriceTv?.text = PayUtils.getPriceLabel(royalSku!!)
            binding?.royalPriceBtn?.text = PayUtils.getPriceLabel(royalSku!!)
            binding?.royalOriPrice?.text = PayUtils.getDiscountedPriceText(royalSku!!)
        }
    }

    /**
     * Hops to the main thread. When the fragment has no context, the message falls back to a
     * toast.
     */
    private fun showBuyFailedReason(showContent: String, responseCode: Int) {
        ThreadUtil.runOnMainThread {
            if (context == null) {
                ToastUtils.showToast(showContent)
                return@runOnMainThread
            }
            try {
                // The first action saves responseCode and, if the user is logged out, posts the
                // login event. The second action retries currentClickSkuModel under the
                // "purchase_failed" page URL. The lambdas are captured once, so a reused popup
                // saves the responseCode of the failure that created it.
                if (buyFailPop == null) {
                    buyFailPop = PopuWindowsHint.createPayFailPopup(context!!, "", {
                        CommonConfig.AccountManager.getInstance().saveFailCode(responseCode.toString())
                        buyFailPop?.dismiss()
                        if (!CommonConfig.AccountManager.getInstance().isLoggedIn()) {
                            RxBus.get().post("SHOW_LOGIN_ACTIVITY", "")
                        }
                    }, {
                        buyFailPop?.dismiss()
                        buyRepository?.setConnectionEnabled(true)
                        buyRepository?.setPurchaseCallback(resultCallBack)
                        currentClickSkuModel?.let { skuModel ->
                            skuModel.goodsId?.let { goodsId ->
                                buyRepository?.setPageUrl("purchase_failed")
                                buyRepository?.startPurchase(goodsId)
                            }
                        }
                    }, {}, {
                        buyFailPop = null
                    }, currentClickSkuModel, {})
                }
                // The popup is centered on the current activity's decor view. With no current
                // activity it stays cached but is not shown.
                val activity: Activity? = AppManager.getCurrentActivity()
                if (activity != null && buyFailPop != null) {
                    buyFailPop?.showAtLocation(activity.window.decorView, Gravity.CENTER, 0, 0, "BuyRoyalPassFragment showPayFail")
                }
            } catch (e: Throwable) {
                // Discarding the popup on any error makes the next failure build a new one instead
                // of reusing a broken instance.
                buyFailPop = null
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing or wrongly typed value leaves data null rather than throwing.
        data = arguments?.getSerializable(ARG_DATA) as? PassRewardsPreviewBean
        level = arguments?.getString(ARG_LEVEL) ?: ""
        pageShowSourceChannel = arguments?.getString(PAGE_SHOW_SOURCE_CHANNEL) ?: ""

        // Products are looked up before the view exists. initView decides what happens if any of
        // them is missing.
        eliteSku = PayUtils.findVipSkuByType(MembershipKeys.getElite())
        royalSku = PayUtils.findVipSkuByType(MembershipKeys.getRoyal())
        upgradePassSku = PayUtils.findVipSkuByType(MembershipKeys.getUpgradePass())
        // Only constructed here. Connections are started and purchase settings are applied later,
        // in initView.
        buyRepository = BillingRepository(resultCallBack, pageUrl)

        // The page-show event is reported every time onCreate runs, including when the fragment is
        // recreated.
        val jsonObject: JSONObject = JSONObject()
        try {
            jsonObject.put(LogKeys.pageShowSourceChannelKey(), pageShowSourceChannel)
            UiLogHandler.getInstance().reportEvent(SensorsLogSender.Events.royalpass_unlock_pageshow, jsonObject)
        }catch (e: Exception){
            e.printStackTrace()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // The binding is held in a field so that initView and the purchase callback can reach the
        // views later.
        binding = FragmentBuyRoyalPassBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // 设置状态栏
        activity?.let {
            // The status bar is set up against the close icon, which therefore needs the binding
            // from onCreateView.
            StatusBarHelper.setupStatusBar(it, binding?.closeIv)
        }
        // Must run after onCreateView, since initView fills and wires the views through binding.
        initView()
    }

}
