package com.brasabex.video.live.live

import android.os.Bundle
import android.os.CountDownTimer
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.android.billingclient.api.Purchase
import com.brasabex.video.live.R
import com.example.config.AppLogger
import com.example.config.BillingRepository
import com.example.config.PayUtils
import com.example.config.TimeUtils
import com.example.config.ToastUtils
import com.example.config.ViewUtils
import com.example.config.model.PurchaseDataModel
import com.example.config.model.SkuModel
import com.example.config.singleClick
import com.hwangjr.rxbus.RxBus

/**
 * The one-tap offer sheet of a video chat: the account's special coin package, with its price, the
 * time left before it expires and one button that pays for it. The pay option (the store or the
 * web pay page) is settled by [getRiskDynamicBeforePay] before the sheet is shown; when the offer
 * runs out while it shows, the sheet closes and the expire callback may offer it again.
 */
class GetOnePayFragment : DialogFragment() {

    /** The video chat the sheet is shown over; the purchase is credited to its girl. */
    var livePage: LiveActivity? = null

    private var expireCallBack: (() -> Unit)? = null
    private var payOption = PAY_OPTION_STORE
    private var expireTimer: CountDownTimer? = null
    private var billingRepository: BillingRepository? = null

    fun setExpireCallBack(callBack: () -> Unit) {
        expireCallBack = callBack
    }

    fun setPayOption(type: String) {
        payOption = type
    }

    /**
     * Settles how the offer is paid before the sheet opens: the web pay page when the account has
     * one (the store may be refused for this user), otherwise the store; [onType] receives it.
     */
    fun getRiskDynamicBeforePay(onType: (String) -> Unit) {
        onType(if (PayUtils.isThirdPartyPayEnabled()) PAY_OPTION_WEB else PAY_OPTION_STORE)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_get_one_pay, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val sku = ViewUtils.getSpecialSku()
        if (sku == null) {
            dismissAllowingStateLoss()
            return
        }
        view.findViewById<TextView>(R.id.one_pay_coins)?.text = sku.title
        view.findViewById<TextView>(R.id.one_pay_buy)?.apply {
            text = "$" + sku.price
            singleClick { pay(sku) }
        }
        startExpireTimer(sku, view.findViewById(R.id.one_pay_expire))
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.setGravity(Gravity.BOTTOM)
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun onDestroyView() {
        expireTimer?.cancel()
        expireTimer = null
        billingRepository?.endDataSourceConnections()
        billingRepository = null
        super.onDestroyView()
    }

    /** Counts down to the offer's end; at the end the sheet closes and the expire callback runs. */
    private fun startExpireTimer(sku: SkuModel, expireView: TextView?) {
        val left = sku.expireTime - System.currentTimeMillis()
        if (sku.expireTime <= 0L) return
        if (left <= 0L) {
            onOfferExpired()
            return
        }
        expireTimer = object : CountDownTimer(left, 1000L) {
            override fun onTick(millisUntilFinished: Long) {
                expireView?.text = "Ends in ${TimeUtils.formatTimeSpaced(millisUntilFinished)}"
            }

            override fun onFinish() {
                onOfferExpired()
            }
        }.start()
    }

    private fun onOfferExpired() {
        dismissAllowingStateLoss()
        expireCallBack?.invoke()
    }

    private fun pay(sku: SkuModel) {
        val girlId = livePage?.currentData?.girlId ?: ""
        if (payOption == PAY_OPTION_WEB) {
            PayUtils.startThirdPartyPay(sku, PAY_OPTION_WEB, girlId, livePage?.currentData?.locale, SOURCE) { opened ->
                if (opened) dismissAllowingStateLoss() else ToastUtils.showToast("Payment is not available now")
            }
            return
        }
        val repository = billingRepository ?: BillingRepository(object : BillingRepository.PurchaseCallback {
            override fun onPurchaseComplete(purchase: Purchase, sku: SkuModel, code: Int) {
                AppLogger.info(TAG, "purchase complete ${sku.goodsId}")
            }

            override fun onPurchaseFailed(reason: String, code: Int) {
                ToastUtils.showToast(reason)
            }

            override fun onPurchaseSucceeded(sku: SkuModel, subscribed: Boolean, purchaseDataModel: PurchaseDataModel?) {
                RxBus.get().post("HAS_BUY_SPECIAL", sku.goodsId)
                dismissAllowingStateLoss()
            }
        }, SOURCE).also {
            it.setAuthorId(girlId)
            it.setBuyReason(SOURCE)
            it.startDataSourceConnections()
            billingRepository = it
        }
        repository.purchaseSku(sku)
    }

    companion object {
        private const val TAG = "GetOnePayFragment"
        private const val SOURCE = "getOnePay"
        const val PAY_OPTION_STORE = "google"
        const val PAY_OPTION_WEB = "web"
    }
}
