/*
 * Lets the user buy one product (a coin pack or a VIP item) through Google Play billing, a
 * server-created PayPal order or a wallet web page, with an optional coupon. onCreate must call
 * getIntentData, then initView, then initData. The product feeds the pay-type rows, the first row
 * sets the default payType, and that payType drives the coupon count and the pay button's route.
 * Coupons arrive through the SELECT_COUPON bus event. BillingRepository callbacks show success or
 * failure popups, and those popups can retry by clicking the pay button again.
 */
package com.example.config.coin

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.style.StrikethroughSpan
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import app.constants.EntryChannelKeys
import app.network.ApiProvider
import com.android.billingclient.api.Purchase
import com.example.PopuWindows.PopuWindowsHint
import com.example.config.AnalyticsEventLogger
import com.example.config.BillingRepository
import com.example.config.BusAction
import com.example.config.CommonConfig
import com.example.config.LogReporter
import com.example.config.PayUtils
import com.example.config.R
import com.example.config.RequestUrlBuilder
import com.example.config.StatusBarHelper
import com.example.config.SystemUtil
import com.example.config.singleClick
import com.example.config.base.BasePayActivity
import com.example.config.databinding.ActivityPayBinding
import com.example.config.dialog.coupon.CouponBottomDialog
import com.example.config.model.CouponModel
import com.example.config.model.PayListItem
import com.example.config.model.PayOrderModel
import com.example.config.model.PurchaseDataModel
import com.example.config.model.SkuModel
import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import io.reactivex.disposables.Disposable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import me.jessyan.autosize.utils.AutoSizeUtils
import com.zyyoona7.popup.EasyPopup

/**
 * Keeps the product, pay type and coupon in mutable fields that click handlers, bus handlers and
 * billing callbacks all read and write.
 */
class PayActivity : BasePayActivity() {

    /**
     * 支付类型（PayPal（第三方）， Google Pay（第三方））
     */
    enum class PayType {
        /**
         * payTypeKey maps each value to a pay-config key: GOOGLE to googlePay, PAYPAL to paypal
         * and WALLET to payerMax. WALLET appears as the "wallet" list row.
         */
        PAYPAL, GOOGLE, WALLET
    }


    /**
     * Sent as page_url in both the pay-type SELECT event and the pay-button ADD event.
     */
    val page_url: String = "Pay"

    /**
     * Stays GOOGLE until initView replaces it with the type of the first pay-config entry. Each
     * click on a pay row overwrites it. Coupon filtering, web extras and the pay button all read
     * it at call time.
     */
    var payType = PayType.GOOGLE

    /**
     * Taken from the intent or from the first coin product, and may still be null if products have
     * not loaded; onProducts fills it later in that case. Success popups also reassign it before
     * they re-click the pay button.
     */
    var model: SkuModel? = null

    var buyRepository: BillingRepository? = null
    private var binding: ActivityPayBinding? = null
    var mPayAdapter: PayTypeAdapter? = null

    /**
     * Built once and reused across failures. It is reset to null only when showing it throws, so
     * the next failure builds a new one.
     */
    var buyFailPop: EasyPopup? = null
    var buyTip : AppCompatTextView? = null

    /**
     * Holds the PayPal order subscription so that onDestroy can dispose it.
     */
    var disposable: Disposable? = null
    var author_id = ""
    var chat_id = "-1"
    /**
     * Backing list of the pay-type adapter; initView clears and refills it.
     */
    var data: MutableList<PayListItem> = mutableListOf()
    var functionType: String = EntryChannelKeys.other
    var call_type: String = ""

    /**
     * Coupon last received through SELECT_COUPON, where null means no coupon. Its offPrice, title
     * and id go into the web query, and its id goes into the PayPal order.
     */
    var mCouponModel: CouponModel? = null

    companion object {
        const val TAG = "PayActivity"

        const val CALL_TYPE = "CALL_TYPE"

        const val FunctionType = "FunctionType"
        const val AUTHOR_ID = "AUTHOR_ID"

        const val CHAT_ID = "CHAT_ID"

        /**
         * Page used by the wallet path when the pay config has no non-empty payerMax URL.
         */
        var WALLET_PAY_URL = "http://wallet.example/recharge.html"
        const val PAYPAL = "paypal"
        const val GOOGLE_PAY = "googlePay"
        const val PAYERMAX = "payerMax"

        /**
         * Intent extra key for the product. It is not the same as the literal "PARAMS" key used in
         * bundles sent to PayWebActivity.
         */
        const val PARAMS = "INTENT_DATA"
    }

    /**
     * Used for coupon filtering and for the PAY_TYPE extra. showCouponDialog and
     * showCouponSelectDialog repeat the same mapping inline, so a new PayType has to be added in
     * all three places.
     */
    private fun payTypeKey(): String {
        return when (payType) {
            PayType.GOOGLE -> GOOGLE_PAY
            PayType.PAYPAL -> PAYPAL
            PayType.WALLET -> PAYERMAX
        }
    }


    /**
     * 计算可用优惠券数量
     */
    private suspend fun calculateCouponCount(): Int {
        // Counts coupons whose limit is at most the product price and whose payTypeList contains
        // the current key or "all". A null payTypeList never counts. Example: at price 4.99, a
        // coupon with limit 3.0 and ["paypal"] counts only while payType is PAYPAL.
        var num = 0
        // Reads the coupon list on the IO dispatcher. The total is returned after withContext
        // switches back to the caller's main context.
        withContext(Dispatchers.IO) {
            CommonConfig.AccountManager.getInstance().getCouponList().forEach {
                if (it.limit <= model!!.price && (it.payTypeList?.contains(payTypeKey()) == true || it.payTypeList?.contains(
                        "all"
                    ) == true)
                ) {
                    num += 1
                }
            }
        }
        return num
    }

    /**
     * 初始化优惠券数量
     */
    private fun initAvailabeCouponCount() {
        // Launched on Main so the result can be written to the view. It uses payType as set at
        // launch, so it must run after initView has chosen the default row.
        CoroutineScope(Dispatchers.Main).launch {
            val couponTv = binding?.tvCouponPrice ?: return@launch
            val couponCount = calculateCouponCount()
            // Shown as the count followed by a localized suffix, e.g. "2 " plus the
            // activity_pay_tv7 string.
            couponTv.text = "$couponCount ${resources.getString(R.string.activity_pay_tv7)}"
        }
    }

    /**
     * 是否可选择优惠券
     */
    private fun isCanSelectedCoupon(): Boolean {
        // True when the account has any coupon at all, whatever its price limit or pay type. The
        // coupon row can therefore show even when calculateCouponCount gives zero.
        return CommonConfig.AccountManager.getInstance().getCouponList().isNotEmpty()
    }


    /**
     * Billing callbacks may call this off the main thread, so all popup work is posted with
     * runOnUiThread.
     */
    fun showBuyFailedReason(msg: String, responseCode: Int?) {
        runOnUiThread {
            if (buyFailPop == null) {
                buyFailPop = EasyPopup.create().setContentView(
                    this,
                    R.layout.popu_success,
                    SystemUtil.getScreenWidth(applicationContext) - AutoSizeUtils.dp2px(
                        applicationContext,
                        40F
                    ),
                    ViewGroup.LayoutParams.WRAP_CONTENT
                ).apply()
            }
            buyFailPop?.findViewById<View>(R.id.ok)?.let {
                it.singleClick {
                    buyFailPop!!.dismiss()
                }
            }

            buyTip = buyFailPop?.findViewById(R.id.buy_number_et)
            buyTip?.text = msg

            val mTv = buyFailPop?.findViewById<AppCompatTextView>(R.id.title)
            mTv?.text = resources.getString(R.string.popu_success_tv6)

            // The feedback button is shown only for failures that carry a response code, and
            // tapping it saves that code. The PayPal request failure passes null, so no feedback
            // button is made visible for that call.
            if (responseCode != null) {
                val mBtn = buyFailPop?.findViewById<Button>(R.id.feedback_bt)
                mBtn?.visibility = View.VISIBLE
                mBtn?.singleClick {
                   CommonConfig.AccountManager.getInstance().saveFailCode(responseCode.toString())
                    buyFailPop?.dismiss()
                }
            }

            buyFailPop?.findViewById<Button>(R.id.cancel)?.let {
                it.singleClick {
                    buyFailPop?.dismiss()
                }
            }


            // Ok dismisses the popup and clicks the pay button, which retries with the current
            // payType, product and coupon.
            buyFailPop?.findViewById<Button>(R.id.ok)?.let {
                it.singleClick {
                    buyFailPop?.dismiss()
                    binding?.payBtn?.performClick()
                }
            }
            // Skips showing while the activity is finishing or destroyed. If showing throws, the
            // cached popup is dropped.
            if (!isFinishing && !isDestroyed) {
                try {
                    buyFailPop?.showAtLocation(
                        window?.decorView,
                        Gravity.CENTER,
                        0,
                        0
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                    buyFailPop = null
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 1000 is the request code this class uses when starting PayWebActivity. A result code of
        // 2000 posts TO_PERSONAL_INFO on the bus with an empty payload.
        if (requestCode == 1000 && resultCode == 2000) {
            RxBus.get().post("TO_PERSONAL_INFO", "")
        }
    }

    fun showBuySuccess(
        sku: SkuModel,
        content: String,
        isSuccessFlag: Boolean,
        purchaseData: PurchaseDataModel?
    ) {
        runOnUiThread {
            // A success that comes with purchase data uses the shared success popup. Every other
            // case, including a success without purchase data, uses a local popup built from
            // popu_success.
            if (isSuccessFlag && purchaseData != null) {
                PopuWindowsHint.showSuccessPopup(
                    this,
                    TAG,
                    sku,
                    purchaseData
                ) {
                    // For products that are neither special nor subscriptions, the popup action
                    // buys the same sku again by setting model and clicking pay. Special or
                    // subscription products stop here.
                    if (!sku.ifSpecial && !sku.ifSubScribe) {
                        this.model = sku
                        binding?.payBtn?.performClick()
                    }
                }
            } else {
                val popuSuccess = EasyPopup.create().setContentView(
                    this,
                    R.layout.popu_success,
                    SystemUtil.getScreenWidth(applicationContext) - AutoSizeUtils.dp2px(
                        applicationContext,
                        40F
                    ),
                    ViewGroup.LayoutParams.WRAP_CONTENT
                ).apply()
                val buyTip = popuSuccess.findViewById<TextView>(R.id.buy_number_et)
                buyTip?.text = content

                // Special and subscription products are not re-bought from this popup, so the ok
                // button is relabelled and cancel is hidden.
                if (sku.ifSpecial || sku.ifSubScribe) {
                    val ok = popuSuccess.findViewById<Button>(R.id.ok)
                    ok?.text = resources.getString(R.string.coupon_bottom_dialog_layout_tv3)
                    popuSuccess.findViewById<Button>(R.id.cancel)!!.visibility = View.GONE
                }

                popuSuccess.findViewById<View>(R.id.ok)?.let {
                    it.singleClick {
                        popuSuccess.dismiss()
                        if (!sku.ifSpecial && !sku.ifSubScribe) {
                            this.model = sku
                            binding?.payBtn?.performClick()
                        }
                    }
                }

                // Cancel sends the user onward by posting the same TO_PERSONAL_INFO tag that
                // onActivityResult posts.
                popuSuccess.findViewById<Button>(R.id.cancel).singleClick {
                    popuSuccess.dismiss()
                    RxBus.get().post("TO_PERSONAL_INFO", "")
                }


                if (!isFinishing && !isDestroyed) {
                    popuSuccess.showAtLocation(
                        window?.decorView,
                        Gravity.CENTER,
                        0, 0
                    )
                }

            }
        }
    }

    /**
     * Runs after a pay-type row click. If the account has any coupon, it opens the coupon sheet
     * for the current price and the new pay type. Otherwise it restores the plain price label,
     * clears the coupon text and tells the adapter there is no discount.
     */
    private fun showCouponDialog() {
        val isCanSelectedCoupon = isCanSelectedCoupon()
        if (isCanSelectedCoupon) {
            val price = model?.price
            val payTypeName: String =
                if (payType == PayType.GOOGLE) GOOGLE_PAY
                else if (payType == PayType.PAYPAL) PAYPAL
                else PAYERMAX
            val couponBottomDialog =
                CouponBottomDialog.create(price, payTypeName)
            couponBottomDialog.show(supportFragmentManager, "CouponBottomDialog")
        } else {
            updateCoinPrice()
            binding?.tvCouponPrice?.text = ""
            mPayAdapter?.notifyPrice(payType, null, null)
        }
    }

    /**
     * Used by the coupon row. It opens the same sheet but does nothing when no coupon exists;
     * updateCouponList hides the row in that case.
     */
    private fun showCouponSelectDialog() {
        val isCanSelectedCoupon = isCanSelectedCoupon()
        if (isCanSelectedCoupon) {
            val price = model?.price
            val payTypeName: String =
                if (payType == PayType.GOOGLE) GOOGLE_PAY
                else if (payType == PayType.PAYPAL) PAYPAL
                else PAYERMAX
            val couponBottomDialog =
                CouponBottomDialog.create(price, payTypeName)
            couponBottomDialog.show(supportFragmentManager, "CouponBottomDialog")
        }
    }

    /**
     * Appends a query of product, coupon, author and chat values to url and opens PayWebActivity.
     * The price sent is the coupon's offPrice when a coupon is set, otherwise the product price.
     * The activity then finishes itself.
     */
    private fun toPayWebActivity(url: String) {
        val params = mutableMapOf(
            "productName" to "${model?.title}",
            "productId" to "${model?.id}",
            "binding?.oriPrice!!" to "${model?.oriPrice}",
            "binding?.price!!" to "${mCouponModel?.offPrice?.toDouble() ?: model?.price}",
            "couponName" to "${mCouponModel?.title ?: ""}" ,
            "couponId" to "${mCouponModel?.id?.toString() ?: ""}" ,
            "authorId" to author_id,
            "chatId" to chat_id,
        )
        val query = RequestUrlBuilder.buildQueryString(params)
        val webUrl = url + query
        val intent = Intent(this, PayWebActivity::class.java)
        val bundle = Bundle()
        // Sets the same four extras that the PayPal branch of the pay button sets.
        bundle.putSerializable("PARAMS", model)
        bundle.putString("URL", webUrl)
        bundle.putString("PAY_TYPE", payTypeKey())
        bundle.putString("ID", author_id)
        intent.putExtras(bundle)
        startActivityForResult(intent, 1000)
        finish()
    }

    /**
     * Writes PayUtils' undiscounted price label to both the price text and the pay button. Does
     * nothing while model is null.
     */
    private fun updateCoinPrice() {
        model?.let {
            binding?.priceValue?.text = PayUtils.getPriceLabel(it)
            binding?.payBtn?.text = "Pay\t\t"+ PayUtils.getPriceLabel(it)
        }
    }

    /**
     * Has three outcomes. With no coupon or no offPrice, it shows the plain price and clears the
     * adapter's discount. With offPrice equal to the price, it does the same. Otherwise it strikes
     * through the old price and passes both prices to the adapter.
     */
    private fun updateCoupon(couponModel: CouponModel?) {
        if (couponModel != null) {
            binding?.tvCouponPrice?.text = couponModel.title
        } else {
            binding?.tvCouponPrice?.text = ""
        }
        couponModel?.offPrice?.toDouble()?.let { offPrice ->
            if (offPrice == model?.price) {
                binding?.payBtn?.text = "Pay\t\t$" + model?.price.toString()
                model?.price?.let { mPayAdapter?.notifyPrice(payType, null, null) }
            } else {
                // Builds text laid out as "Pay\t\t$<price>\t\t->\t\t$<offPrice>".
                val payText: Spannable = SpannableString("Pay\t\t$" + model?.price.toString() + "\t\t->\t\t$" + offPrice)
                // marks the original price
                val span = object : StrikethroughSpan() {}
                // "Pay\t\t" is five characters, so index 5 is the first '$', and the end 6 + price
                // length is exclusive. Example: price 9.99 gives a span of 5..10, which strikes
                // "$9.99" but not the arrow or the new price.
                payText.setSpan(span, 5, 6 + model?.price.toString().length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                binding?.payBtn?.text = payText
                model?.price?.let { price -> mPayAdapter?.notifyPrice(payType, offPrice, price) }
            }
        } ?: run {
            binding?.payBtn?.text = "Pay\t\t$" + model?.price.toString()
            model?.price?.let { mPayAdapter?.notifyPrice(payType, null, null) }
        }
    }


    /**
     * Shows the coupon row and its selector only when the account has any coupon. This is checked
     * once, from initView.
     */
    private fun updateCouponList() {
        if (isCanSelectedCoupon()) {
            binding?.clCouponSelect?.visibility = View.VISIBLE
            binding?.payCouponSelect?.visibility = View.VISIBLE
        } else {
            binding?.clCouponSelect?.visibility = View.GONE
            binding?.payCouponSelect?.visibility = View.GONE
        }
    }


    fun getIntentData(intent: Intent) {
        // Opened by path (RouterHub.PAYMENT_ACTIVITY) from a call's coin button, with no product: the first coin pack.
        model = intent.extras?.getSerializable(PARAMS) as SkuModel? ?: PayUtils.getCoinProducts().firstOrNull()
        // Because toString is called on a nullable result, an intent with no extras at all sets
        // these fields to the text "null" instead of the defaults. With extras present but a key
        // missing, the given default applies.
        author_id = intent.extras?.getString(AUTHOR_ID, "").toString()
        chat_id = intent.extras?.getString(CHAT_ID, "-1").toString()
        functionType = intent.extras?.getString(FunctionType, EntryChannelKeys.other).toString()
        call_type = intent.extras?.getString(CALL_TYPE, "").toString()
    }

    fun initData() {
        initAvailabeCouponCount()//初始化优惠券
        // Only "Coins" and "VIP" set the icon and record a pay type; other types keep the layout
        // defaults. The coin count is written only when num > 0.
        when (model?.type) {
            "Coins" -> {
                binding?.coinIcon?.setImageResource(R.drawable.coin_log)
                model?.let { if (it.num > 0) binding?.coins?.text = it.num.toString() }
                CommonConfig.AccountManager.getInstance().recordPayType("pay_buy_coins")


            }
            "VIP" -> {
                binding?.coinIcon?.setImageResource(R.drawable.vip_icon)
                model?.title?.let { binding?.coins?.text = it }

                CommonConfig.AccountManager.getInstance().recordPayType("pay_buy_vip")
            }
        }
        // Stores the text "null" when model or its goodsId is null.
        CommonConfig.AccountManager.getInstance().setGoodsId(model?.goodsId.toString())

        updateCoinPrice()


        // Both show methods move to the UI thread themselves, and each call is wrapped so that a
        // popup error does not reach the billing code. onPurchaseComplete only logs analytics;
        // popups come only from the succeeded and failed callbacks.
        buyRepository = BillingRepository(object :
            BillingRepository.PurchaseCallback {
            override fun onPurchaseSucceeded(
                model: SkuModel,
                flag: Boolean,
                purchaseData: PurchaseDataModel?
            ) {
                try {
                    showBuySuccess(
                        model, "Congratulations for your purchase success!",
                        flag, purchaseData
                    )
                } catch (e: Throwable) {
                    e.printStackTrace()
                }
            }

            override fun onPurchaseComplete(purchase: Purchase, model: SkuModel, responseCode: Int) {
                AnalyticsEventLogger.logSkuView(model, "start_callback")
            }

            // The reason given by billing is not shown. The user always sees a fixed message, and
            // responseCode is kept for the feedback button.
            override fun onPurchaseFailed(reason: String, responseCode: Int) {
                try {
                    showBuyFailedReason(
                        "You have cancelled the payment or network error occurred, payment is not completed. Please check!",
                        responseCode
                    )
                } catch (e: Throwable) {
                    e.printStackTrace()
                }
            }
        }, "Coin")

        // These setters run before startDataSourceConnections, so the connection starts with the
        // entry channel, call type, chat and author already set.
        buyRepository?.setDeviceId(functionType)
        buyRepository?.setUserLevel(call_type)
        buyRepository?.setChatId(chat_id)
        buyRepository?.setAuthorId(author_id)
        buyRepository?.setConnectionEnabled(true)
        buyRepository?.startDataSourceConnections()

    }

    /**
     * Runs before initData so that the first pay-config entry sets payType before the coupon count
     * and billing setup read it.
     */
    fun initView() {
        updateCouponList()
        binding?.clCouponSelect?.singleClick { showCouponSelectDialog() }
        val layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        binding?.payList?.layoutManager = layoutManager
        data.clear()
        // index counts every map entry, including unknown keys, so only the first entry can become
        // the default. If that entry is a known type it is marked default and recommended and sets
        // payType. If it is not, no row is default and payType stays GOOGLE.
        var index = 0
        for (item in CommonConfig.AccountManager.getInstance().payConfigMap()) {
            val type: String? = item.key
            val listItem = when (type) {
                // The Google Play row carries 0 extra coins, while the PayPal and wallet rows both
                // show the product's ppExtraCoins.
                GOOGLE_PAY -> PayListItem("gp", false, false, 0)
                PAYPAL -> PayListItem("pp", false, false, model?.ppExtraCoins)
                PAYERMAX -> PayListItem("wallet", false, false, model?.ppExtraCoins)
                else -> null
            }
            listItem?.let {
                if (index == 0) {
                    listItem.isDefault = true
                    listItem.rec = true
                    payType =
                        if (type == PAYPAL) PayType.PAYPAL else if (type == GOOGLE_PAY) PayType.GOOGLE else PayType.WALLET
                }
                data.add(it)
            }
            index++
        }
        mPayAdapter = PayTypeAdapter(R.layout.item_pay_list, data)
        binding?.payList?.adapter = mPayAdapter
        // A row click highlights the row, switches payType by the row's type and reopens coupon
        // choice. It then reports a SELECT event with the new channel, and any reporting error is
        // only printed.
        mPayAdapter?.setOnItemClickListener { adapter, view, position ->
            mPayAdapter?.notifyPosition(position)
            when (val item = adapter.data?.get(position) as PayListItem) {
                else -> {
                    when (item.type) {
                        "pp" -> {
                            payType = PayType.PAYPAL
                            showCouponDialog()
                        }
                        "gp" -> {
                            payType = PayType.GOOGLE
                            showCouponDialog()
                        }
                        "wallet" -> {
                            payType = PayType.WALLET
                            showCouponDialog()
                        }
                    }
                }
            }

            try {
                val recharge_channels = when(payType) {
                    PayType.GOOGLE -> "Google Pay"
                    PayType.PAYPAL -> "Paypal"
                    else -> "Wallet"
                }
                val params = mutableMapOf(
                    "click_name" to recharge_channels,
                    "click_action" to "SELECT",
                    "click_element" to "BUTTON",
                    "project_type" to model?.goodsId.toString(),
                    "page_url" to page_url,
                    "source_channel" to (if (model?.type == "VIP") "pay_buy_vip" else "pay_buy_coins"),
                    "recharge_channels" to recharge_channels,
                )
                LogReporter.reportEvent(params)
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }

        // A child-view click does the same pay-type switch without the analytics event. Negative
        // positions are ignored.
        mPayAdapter?.setOnItemChildClickListener { adapter, view, position ->
            if (position >= 0) {
                mPayAdapter?.notifyPosition(position)
                when (val item = adapter.data?.get(position) as PayListItem) {
                    else -> {
                        when (item.type) {
                            "pp" -> {
                                payType = PayType.PAYPAL
                                showCouponDialog()
                            }
                            "gp" -> {
                                payType = PayType.GOOGLE
                                showCouponDialog()
                            }
                            "wallet" -> {
                                payType = PayType.WALLET
                                showCouponDialog()
                            }
                        }
                    }
                }
            }
        }

        // Dispatches on the current payType, then reports an ADD event. The event is sent even
        // when no purchase was started, e.g. for an unknown product type.
        binding?.payBtn?.let {
            it.singleClick(block = {
                when (payType) {
                    PayType.GOOGLE -> {
                        // A non-empty googlePay value in the pay config sends Google Pay through
                        // the web flow. Only a missing or empty value uses native Play billing.
                        val url = CommonConfig.AccountManager.getInstance().payConfigMap()[GOOGLE_PAY]
                        if (url.isNullOrEmpty()) {
                            buyRepository?.setConnectionEnabled(true)
                            // Coins are bought by goodsId and skipped when it is null; VIP passes
                            // the whole model. Other product types start nothing.
                            when (model?.type) {
                                "Coins" -> {
                                    buyRepository?.setBuyReason("pay_buy_coin")
                                    model?.goodsId?.let {
                                        buyRepository?.purchaseCoin(it)
                                    }
                                }
                                "VIP" -> {
                                    buyRepository?.setBuyReason("pay_buy_vip")
                                    model?.let { buyRepository?.purchaseVip(it) }
                                }
                            }
                        } else {
                            toPayWebActivity(url)
                        }
                    }
                    PayType.PAYPAL -> {
                        // mCouponModel?.id.toString() sends the text "null" when no coupon is
                        // selected, and productId does the same when model is null.
                        val params = mutableMapOf(
                            "productId" to model?.id.toString(),
                            "authorId" to author_id,
                            "chatId" to chat_id,
                            "couponId" to mCouponModel?.id.toString()
                        )
                        // Asks the server to create an order. On success it opens the returned url
                        // in PayWebActivity and finishes. A null response, data or url does
                        // nothing, so the user stays on this screen.
                        val bean = ApiProvider.createPayOrder(params)
                        disposable = bean.subscribe({
                            it?.let {
                                val item = (it.data as PayOrderModel?)
                                item?.let {
                                    val url = it.url
                                    url?.let {
                                        val intent = Intent(this, PayWebActivity::class.java)
                                        val bundle = Bundle()
                                        bundle.putSerializable("PARAMS", model)
                                        bundle.putString("URL", url)
                                        bundle.putString("PAY_TYPE", payTypeKey())
                                        bundle.putString("ID", author_id)
                                        intent.putExtras(bundle)
                                        startActivityForResult(intent, 1000)
                                        finish()
                                    }
                                }
                            }
                        }, {
                            // Shows the failure popup without a response code, so no feedback
                            // button is made visible for this call.
                            showBuyFailedReason("Request failed！",null)
                            it.printStackTrace()
                        })

                    }
                    PayType.WALLET -> {
                        // Uses the configured payerMax URL, or WALLET_PAY_URL when that is empty,
                        // then builds the same web query as the Google web flow.
                        var url = CommonConfig.AccountManager.getInstance().payConfigMap()[PAYERMAX]
                        if (url.isNullOrEmpty()) {
                            url = WALLET_PAY_URL
                        }
                        toPayWebActivity(url)
                    }
                }

                try {
                    val recharge_channels = when(payType) {
                        PayType.GOOGLE -> "Google Pay"
                        PayType.PAYPAL -> "Paypal"
                        else -> "Wallet"
                    }

                    // click_name reads as "pay$" plus the price, e.g. "pay$4.99"; the first '$' is
                    // literal because it is followed by another '$'.
                    val params = mutableMapOf(
                        "click_name" to "pay$${model?.price.toString()}",
                        "click_action" to "ADD",
                        "click_element" to "BUTTON",
                        "page_url" to page_url,
                        "project_type" to model?.goodsId.toString(),
                        "author_id_str" to author_id,
                        "page_url_parameter" to "author_id=$author_id",
                        "source_channel" to (if (model?.type == "VIP") "pay_buy_vip" else "pay_buy_coins"),
                        "recharge_channels" to recharge_channels
                    )
                    LogReporter.reportEvent(params)
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            })
        }
        binding?.ivClose?.singleClick {
            finish()
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityPayBinding.inflate(layoutInflater)
        setContentView(binding?.root)
        StatusBarHelper.setStatusBarColor(this, Color.WHITE, 0)
        StatusBarHelper.setLightStatusBar(this)
        getIntentData(intent)
        initView()
        initData()
    }

    /**
     * Disposes any pending PayPal request, then detaches this activity's callback before ending
     * the billing connections.
     */
    override fun onDestroy() {
        disposable?.let {
            if (!it.isDisposed) {
                it.dispose()
            }
        }
        buyRepository?.setPurchaseCallback(null)
        buyRepository?.endDataSourceConnections()
        super.onDestroy()
    }

    /** Opened with no product (a call's coin button) before the products were fetched: the first coin pack. */
    @Subscribe(tags = [Tag(BusAction.PRODUCT_UPDATE)], thread = EventThread.MAIN_THREAD)
    fun onProducts(ignored: String) {
        // Fills model only when none came from the intent or the product list. The coupon count,
        // billing setup and pay rows built earlier are not recomputed here.
        if (model != null) return
        model = PayUtils.getCoinProducts().firstOrNull()
        model?.let { if (it.num > 0) binding?.coins?.text = it.num.toString() }
        updateCoinPrice()
    }

    @Subscribe(
        tags = [
            Tag("SELECT_COUPON")
        ],
        thread = EventThread.MAIN_THREAD
    )
    /**
     * The parameter is named model, which shadows the product field, so inside this method model
     * is the coupon. A null coupon clears the selection and restores the plain price.
     */
    fun onSelectCoupon(model: CouponModel?) {
        mCouponModel = model
        updateCoupon(model)
    }
}
