/*
 * Wraps a BillingRepository for one Activity: attach builds and connects it with an internal
 * purchase listener. The purchase methods then record the selected SKU, re-enable the connection
 * and re-register that listener before asking the repository to buy. Repository results come back
 * through purchaseListener, which forwards them to an optional external listener and shows a
 * success popup or a reused failure popup on the UI thread. Popup buttons can start another
 * purchase through payForSku or the retry action, both of which read selectedSku and autoPay.
 * Before attach every purchase call does nothing, and detach clears the callback and ends
 * connections.
 */
package com.example.coin.ui.add

import android.app.Activity
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.Button
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.FragmentActivity
import com.android.billingclient.api.Purchase
import com.example.PopuWindows.PopuWindowsHint
import com.example.config.AnalyticsEventLogger
import com.example.config.BillingRepository
import com.example.config.CommonConfig
import com.example.config.DensityUtils
import com.example.config.R
import com.example.config.ToastUtils
import com.example.config.singleClick
import com.example.config.model.PurchaseDataModel
import com.example.config.model.SkuModel
import com.hwangjr.rxbus.RxBus
import popupwindow.CustomPopupWindow
import com.zyyoona7.popup.EasyPopup

/**
 * Google Play 内购控制器 — 封装 BillingRepository 的创建、连接、
 * 购买回调、自动购买触发和失败弹窗管理。
 */
class GpBuyController {

    /**
     * Set by attach; while null, success and failure messages fall back to a toast.
     */
    private var activity: Activity? = null
    /**
     * Null until attach, so every purchase call before then is a silent no-op.
     */
    private var billingRepository: BillingRepository? = null
    /**
     * Last SKU a purchase was started for; retry buys it again, and it becomes null when a goodsId
     * lookup misses the cache.
     */
    private var selectedSku: SkuModel? = null
    /**
     * Written only by startPurchase; when true the success popup hides its cancel button and
     * payForSku declines to buy.
     */
    private var autoPay = false
    /**
     * Created once and reused; cleared by the popup's dismiss callback or when showing it throws,
     * so the next failure builds a new one.
     */
    private var failDialog: CustomPopupWindow? = null

    /** 外部监听器 */
    private var externalListener: BillingRepository.PurchaseListener? = null

    // ---- 内购回调 ----

    private val purchaseListener: BillingRepository.PurchaseListener =
        object : BillingRepository.PurchaseListener {
            override fun onPurchaseSucceeded(
                currentSkuModel: SkuModel, specialCell: Boolean, purchaseDataModel: PurchaseDataModel?
            ) {
                // Popup errors are caught so the external listener is still notified afterwards.
                try {
                    val content = "Congratulations for your purchase success!"
                    showSuccess(currentSkuModel, specialCell, purchaseDataModel, content)
                } catch (e: Throwable) { e.printStackTrace() }
                externalListener?.onPurchaseSucceeded(currentSkuModel, specialCell, purchaseDataModel)
            }

            override fun onPurchaseFailed(message: String, code: Int) {
                // The external listener hears about the failure before the popup is attempted, so
                // a popup error cannot hide the event from it.
                externalListener?.onPurchaseFailed(message, code)

                val failContent = "You have cancelled the payment or network error occurred, payment is not completed. Please check!"

                try {
                    showFailDialog(failContent, code)
                } catch (e: Throwable) { e.printStackTrace() }

            }

            override fun onPurchaseComplete(purchase: Purchase, skuDetail: SkuModel, cnt: Int) {
                externalListener?.onPurchaseComplete(purchase, skuDetail, cnt)

                // Logged after forwarding, with the tag "start_callback".
                AnalyticsEventLogger.logSkuView(skuDetail, "start_callback")
            }
        }

    // ---- 私有方法 ----

    /** 显示购买成功（弹窗 / 跳转个人信息） */
    private fun showSuccess(
        sku: SkuModel, isSubscribe: Boolean,
        purchaseData: PurchaseDataModel?, message: String
    ) {
        // With no activity there is nothing to anchor a popup to, so the message is toasted
        // instead.
        val act = activity ?: run { ToastUtils.showToast(message); return }
        // Views are created and shown on the UI thread.
        act.runOnUiThread {
            // This branch uses the shared purchase popup; its action calls payForSku, which buys
            // only when the SKU is neither special nor a subscription and autoPay is false.
            if (isSubscribe && purchaseData != null) {
                PopuWindowsHint.showPurchasePopup(
                    activity as FragmentActivity,
                    "GpBuyController",
                    sku,
                    purchaseData
                ){ payForSku(sku) }
            } else {
                // Width is screen width minus 40 dp, for example 1080 px at density 3 gives 1080 −
                // 120 = 960 px.
                val pop = EasyPopup.create()
                    .setContentView(
                        activity,
                        R.layout.popu_success,
                        CommonConfig.getInstance().getScreenWidth() - DensityUtils.dpToPx(40f),
                        WindowManager.LayoutParams.WRAP_CONTENT
                    ).apply()
                val textView = pop?.findViewById<AppCompatTextView>(R.id.buy_number_et)
                textView?.text = message
                // These are exactly the cases where payForSku does nothing, so a single relabelled
                // OK button remains and it just closes the popup.
                if (sku.ifSpecial || autoPay || sku.ifSubScribe) {
                    pop?.findViewById<Button>(R.id.ok)?.text =
                        activity?.resources?.getString(R.string.coupon_bottom_dialog_layout_tv3)
                    pop.findViewById<Button>(R.id.cancel).visibility = View.GONE
                }
                pop?.findViewById<View>(R.id.ok)?.singleClick {
                    pop?.dismiss()
                    payForSku(sku)
                }
                // Cancel posts the TO_PERSONAL_INFO event with an empty payload on RxBus.
                pop.findViewById<Button>(R.id.cancel).singleClick {
                    pop?.dismiss()
                    RxBus.get().post("TO_PERSONAL_INFO", "")
                }
                // Exceptions while showing are printed and otherwise ignored.
                try {
                    activity?.let {
                        pop.showAtLocation(it.window.decorView, Gravity.CENTER, 0, 0)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /** 触发内购（内部统一入口） */
    private fun payForSku(sku: SkuModel) {
        // Any true flag makes this a no-op; with ifSpecial, autoPay and ifSubScribe all false it
        // buys again. The callback is set each time because detach clears it.
        if (!sku.ifSpecial && !autoPay && !sku.ifSubScribe) {
            selectedSku = sku
            billingRepository?.setConnectionEnabled(true)
            billingRepository?.setPurchaseCallback(purchaseListener)
            // Items of type "Coins" are bought by goodsId, all others by the whole SkuModel;
            // startPurchase and retry split the same way.
            if ("Coins" == sku.type) {
                billingRepository?.purchaseCoins(sku.goodsId)
            } else {
                billingRepository?.purchaseSku(sku)
            }
        }
    }

    /** 显示支付失败弹窗 */
    private fun showFailDialog(message: String, code: Int) {
        val act = activity ?: run { ToastUtils.showToast(message); return }
        act.runOnUiThread {
            // Built only while nothing is cached, so later failures reuse this popup and its first
            // action keeps the code captured here until the dismiss callback resets failDialog.
            if (failDialog == null) {
                failDialog = PopuWindowsHint.createFailPopup(
                    activity!!, "",
                    { // 记录错误码，未登录时跳转登录
                        // Stores the failure code as a string in the shared config, then posts
                        // SHOW_LOGIN_ACTIVITY when no user is logged in.
                        val configProvider = CommonConfig.getInstance()
                        configProvider.payErrorCode = code.toString()
                        failDialog?.dismiss()
                        if (!configProvider.isLoggedIn()) {
                            RxBus.get().post("SHOW_LOGIN_ACTIVITY", "")
                        }
                    },
                    { // onRetryClick
                        // Retry repeats the last purchase from selectedSku without autoPay, and
                        // does nothing when selectedSku is null.
                        failDialog?.dismiss()
                        billingRepository?.setConnectionEnabled(true)
                        billingRepository?.setPurchaseCallback(purchaseListener)
                        if ("Coins" == selectedSku?.type) {
                            selectedSku?.goodsId?.let {
                                billingRepository?.purchaseCoins(it)
                            }
                        } else {
                            selectedSku?.let { billingRepository?.purchaseSku(it) }
                        }
                    },
                    { // 无操作
                    },
                    { failDialog = null },
                    selectedSku
                )
            }
            // If showing throws, the cached popup is dropped so the next failure rebuilds it.
            try {
                activity?.let {
                    failDialog?.showAtLocation(
                        it.window.decorView,
                        Gravity.CENTER,
                        0,
                        0,
                        "GPBuyController showPayFail"
                    )
                }
            } catch (e: Exception) {
                e.printStackTrace()
                failDialog = null
            }
        }
    }

    // ---- 公共方法 ----

    /** 启动购买流程 */
    fun startPurchase(sku: SkuModel, autoPay: Boolean = false) {
        // Unlike payForSku there is no flag check; autoPay is stored for the later success popup
        // and payForSku, and passed on to the repository.
        this.selectedSku = sku
        billingRepository?.setConnectionEnabled(true)
        billingRepository?.setPurchaseCallback(purchaseListener)
        this.autoPay = autoPay
        if ("Coins" == sku.type) {
            billingRepository?.purchaseCoins(sku.goodsId, autoPay = autoPay)
        } else {
            billingRepository?.purchaseSku(sku, autoPay = autoPay)
        }
    }

    fun purchaseCoinsByGoodsId(goodsId: String) {
        // Looks the SKU up in the repository cache; on a miss selectedSku becomes null and nothing
        // is bought.
        val sku = BillingRepository.SkuCache.getSkuModel(goodsId)
        this.selectedSku = sku
        if (sku != null) {
            billingRepository?.setConnectionEnabled(true)
            billingRepository?.setPurchaseCallback(purchaseListener)
            billingRepository?.purchaseCoins(sku.goodsId)
        }
    }

    /**
     * Same lookup as purchaseCoinsByGoodsId but buys through purchaseSku; neither method resets
     * autoPay, so a value left by startPurchase still shapes the popups.
     */
    fun subscribeByGoodsId(goodsId: String) {
        val sku = BillingRepository.SkuCache.getSkuModel(goodsId)
        this.selectedSku = sku
        if (sku != null) {
            billingRepository?.setConnectionEnabled(true)
            billingRepository?.setPurchaseCallback(purchaseListener)
            billingRepository?.purchaseSku(sku)
        }
    }

    /** 获取内部 BillingRepository 实例 */
    fun getBillingRepository(): BillingRepository? = billingRepository

    /** 获取外部监听器 */
    fun getExternalListener(): BillingRepository.PurchaseListener? = externalListener

    /**
     * 绑定 Activity 并初始化 BillingRepository。
     */
    fun attach(activity: Activity, pageUrl: String) {
        this.activity = activity
        // Each attach creates a fresh repository bound to purchaseListener and pageUrl, enables
        // it, then starts its connections.
        this.billingRepository = BillingRepository(purchaseListener, pageUrl).apply {

            this.setConnectionEnabled(true)
        }
        this.billingRepository?.startDataSourceConnections()
    }

    /**
     * 解绑并释放 BillingRepository。
     */
    fun detach() {
        // The callback is cleared before connections end so late results stop reaching this
        // controller; any later purchase call re-registers it.
        this.billingRepository?.setPurchaseCallback(null)
        this.billingRepository?.endDataSourceConnections()
    }

    /** 设置作者 ID（attach 之后调用） */
    fun loadAuthor(authorId: String) {
        // Has no effect before attach, since billingRepository is still null.
        billingRepository?.setAuthorId(authorId)
    }

    /** 设置外部监听器 */
    fun setExternalListener(listener: BillingRepository.PurchaseListener?) {
        // May be null, in which case repository results only drive the popups and logging.
        this.externalListener = listener
    }
}
