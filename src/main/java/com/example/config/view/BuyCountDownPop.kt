/*
 * Shows a limited-time offer dialog for one SKU, with a live countdown to the offer's expiry, and
 * runs a billing purchase through BillingRepository when the buy button or product area is tapped.
 * onCreateView binds the views, fills name, price and remaining time, wires the click handlers,
 * creates the repository with connections disabled and starts its data-source connections, then
 * starts a CountDown that dismisses the dialog when it reaches zero. The purchase listener reports
 * outcomes to buyCallback and shows a result popup on the UI thread. onDismiss detaches that
 * listener and ends the repository's connections, while show() dims the host activity's window.
 */
package com.example.config.view

import android.content.DialogInterface
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.CountDownTimer
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager

import com.android.billingclient.api.Purchase
import com.example.PopuWindows.PopuWindowsHint
import com.example.config.AnalyticsEventLogger
import com.example.config.BillingRepository
import com.example.config.CommonConfig
import com.example.config.PayUtils
import com.example.config.R
import com.example.config.SystemUtil
import com.example.config.TimeUtils
import com.example.config.ToastUtils
import com.example.config.coin.AddActivity
import com.example.config.log.umeng.log.SensorLogReporter
import com.example.config.model.PurchaseDataModel
import com.example.config.model.SkuModel
import com.example.config.singleClick
import com.hwangjr.rxbus.RxBus

import me.jessyan.autosize.utils.AutoSizeUtils

import org.jetbrains.anko.runOnUiThread

import com.zyyoona7.popup.EasyPopup

import app.analytics.UserSession

/**
 * mContext is the host activity used to launch AddActivity and the subscription success popup;
 * buyCallback receives every purchase outcome the listener gets.
 */
class BuyCountDownPop(
    var mContext: FragmentActivity,
    var skuModel: SkuModel,
    var pageUrl: String,
    var chatId: String,
    var buyCallback: BillingRepository.BuyCallBack
) : DialogFragment() {

    /**
     * Holds the running CountDown; assigned only by setCountDown.
     */
    var timer: CountDownTimer? = null

    var timeTv: TextView? = null
    var skuTv: TextView? = null
    var priceTv: TextView? = null
    var buyTv: TextView? = null
    var moreTv: TextView? = null
    var closeImg: ImageView? = null
    var productLayout: ConstraintLayout? = null

    /**
     * Good id bought by the failure popup's retry button; a value containing "coins" goes to
     * purchaseCoinGoods, anything else to purchaseGoods.
     */
    var currentClickGoodId = ""
    /**
     * Created in onCreateView and shut down in onDismiss.
     */
    var buyRepository: BillingRepository? = null

    /**
     * Returns without a timer while timeTv is unbound, so it must run after the findViewById
     * calls. Example: an expiry 90,000 ms ahead ticks once per second from 01:30-style text down
     * to zero, then onFinish dismisses the dialog. An expiry already passed gives a non-positive
     * duration, which CountDownTimer finishes at once.
     */
    private fun setCountDown(totalTimes: Long) {
        if (timeTv == null) return
        timer = CountDown(totalTimes, this)
        timer?.start()
    }

    /**
     * Nested class holding the dialog it updates; the second super argument fixes the tick
     * interval at 1000 ms.
     */
    class CountDown internal constructor(
        millisInFuture: Long,
        private val pop: BuyCountDownPop
    ) : CountDownTimer(millisInFuture, 1000) {

        /**
         * Skips the label update if the text view was never bound.
         */
        override fun onTick(millisUntilFinished: Long) {
            if (pop.timeTv != null)
                pop.timeTv!!.text = TimeUtils.formatMinuteSecond(millisUntilFinished)
        }

        /**
         * Dismisses first, then restores the dialog window's alpha to 1 and re-adds
         * FLAG_DIM_BEHIND.
         */
        override fun onFinish() {
            pop.dismiss()
            pop.resetWindow()
        }

    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The title feature has to be requested before the dialog receives its content view, which
        // happens after onCreateView returns.
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Inflated without a parent, so the root's layout params are not applied here; onStart
        // sizes the window to the full screen instead.
        val view = LayoutInflater.from(context)
            .inflate(R.layout.limit_offer_pop, null, false)

        timeTv = view.findViewById(R.id.time_tv)
        skuTv = view.findViewById(R.id.sku_name)
        priceTv = view.findViewById(R.id.sku_price)
        buyTv = view.findViewById(R.id.buy_tv)
        moreTv = view.findViewById(R.id.more_tv)
        closeImg = view.findViewById(R.id.close_img)
        productLayout = view.findViewById(R.id.product_layout)

        // Sets the remaining time right away so the label isn't blank until the first tick; this
        // uses skuModel's expiry, while the countdown below uses the stored limit-offer SKU's
        // expiry.
        timeTv?.text = TimeUtils.formatMinuteSecond(skuModel.expireTime - System.currentTimeMillis())
        skuTv?.text = skuModel.title.toString()
        priceTv?.text = PayUtils.getPriceLabel(skuModel)

        closeImg?.singleClick {
            dismiss()
        }
        // Copies both page names from UserSession into SensorLogReporter before AddActivity
        // starts, so they are already set when it opens.
        moreTv?.singleClick {
            dismiss()
            SensorLogReporter.setSecondPageName(UserSession.getSecondPageName())
            SensorLogReporter.setFirstPageName(UserSession.getFirstPageName())
            mContext?.startActivity(
                Intent(
                    context,
                    AddActivity::class.java
                )
            )
        }
        // The repository reports to resultCallBack and carries pageUrl and the chat id for the
        // purchases it starts.
        buyRepository = BillingRepository(resultCallBack, pageUrl).apply {
            setChatId(this@BuyCountDownPop.chatId)
        }
        // Connections stay disabled until the user taps buy; the data-source connection below only
        // loads data.
        buyRepository?.setConnectionEnabled(false)
        //拉数据
        buyRepository?.startDataSourceConnections()
        // Each tap re-enables the connection and re-attaches the listener that onDismiss clears. A
        // type of exactly "Coins" routes to purchaseCoinGoods, every other type to purchaseGoods.
        buyTv?.singleClick {

            buyRepository?.setConnectionEnabled(true)
            buyRepository?.setPurchaseCallback(resultCallBack)
            if (skuModel!!.type == "Coins") {
                buyRepository?.purchaseCoinGoods(skuModel!!.goodsId)
            } else {
                buyRepository?.purchaseGoods(skuModel!!.goodsId)
            }
        }
        // Tapping the product area runs the same purchase path as the buy button.
        productLayout?.singleClick {
            buyRepository?.setConnectionEnabled(true)
            buyRepository?.setPurchaseCallback(resultCallBack)
            if (skuModel!!.type == "Coins") {
                buyRepository?.purchaseCoinGoods(skuModel!!.goodsId)
            } else {
                buyRepository?.purchaseGoods(skuModel!!.goodsId)
            }
        }
        // Requires a limit-offer SKU in AccountManager; the !! throws if none is stored.
        CommonConfig.AccountManager.getInstance().getLimitOfferSku()!!.let {
            //设置倒计时

            setCountDown(it.expireTime - System.currentTimeMillis())

        }
        return view

    }

    /**
     * Restores the window, then clears the purchase listener before ending the connections, so no
     * callback is delivered to this dialog afterward.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        resetWindow()
        buyRepository?.setPurchaseCallback(null)
        buyRepository?.endDataSourceConnections()
    }

    /**
     * Gives the dialog a transparent background and a centered, full-screen window each time it
     * starts.
     */
    override fun onStart() {
        super.onStart()
        val window = dialog?.window
        window?.setBackgroundDrawable(ColorDrawable(0))
        val dm = DisplayMetrics()
        activity!!.windowManager.defaultDisplay.getMetrics(dm)

        val params = window?.attributes
        params?.gravity = Gravity.CENTER
        params?.width = WindowManager.LayoutParams.MATCH_PARENT
        params?.height = WindowManager.LayoutParams.MATCH_PARENT
        window?.attributes = params
    }


    /**
     * Sets the host activity's window alpha to 0.5 behind the dialog.
     */
    fun darkWindow() {
        val params = activity?.window?.attributes
        params?.alpha = 0.5f
        activity?.window?.attributes = params
    }

    /**
     * Works on the dialog's own window: alpha back to 1 and dimming behind it enabled.
     */
    fun resetWindow() {
        val params = dialog?.window?.attributes
        params?.alpha = 1.0f
        dialog?.window?.attributes = params
        dialog?.window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
    }


    /**
     * Dims only after super.show has queued the fragment transaction.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        super.show(manager, tag)
        darkWindow()
    }


    /**
     * With no attached context, only a toast is shown. Otherwise, on the UI thread, a subscription
     * that has purchase data goes to PopuWindowsHint; any other purchase gets an EasyPopup whose
     * OK button is hidden and whose cancel button posts "TO_PERSONAL_INFO" on RxBus.
     */
    private fun showBuySuccess(
        model: SkuModel,
        successReason: String,
        isSubscription: Boolean,
        purchaseModel: PurchaseDataModel?
    ) {
        if (context == null) {
            ToastUtils.showToast("Congratulations for your purchase success!")
            return
        }
        context?.let { vieww ->
            vieww.runOnUiThread {
                if (isSubscription && purchaseModel != null) {
                    PopuWindowsHint.showPurchaseSuccess(
                        mContext,
                        "BuyCountDownPop $pageUrl",
                        model,
                        purchaseModel
                    ) { }

                } else {
                    // Popup width is the screen width minus 60 dp; for example 1080 px at a
                    // density of 3 gives 1080 - 180 = 900 px.
                    val builder = EasyPopup.create()
                        .setContentView(
                            context,
                            R.layout.popu_success,
                            context?.let {
                                SystemUtil.getScreenWidth(
                                    it
                                )
                            }!! - AutoSizeUtils.dp2px(context, 60f),
                            ViewGroup.LayoutParams.WRAP_CONTENT
                        )
                        .setOutsideTouchable(false)
                        .apply()
                    var buyNumberEt = builder?.findViewById<AppCompatTextView?>(R.id.buy_number_et)
                    buyNumberEt?.text = successReason
                    builder?.findViewById<Button>(R.id.ok)?.visibility = View.GONE

                    builder.findViewById<Button>(R.id.cancel).singleClick {
                        builder?.dismiss()
                        RxBus.get().post("TO_PERSONAL_INFO", "")
                    }

                    // Each early return also skips the dismiss() at the end of this block, so the
                    // dialog stays open when the activity is gone or closing. Any exception thrown
                    // while showing is swallowed.
                    try {
                        if (activity == null) return@runOnUiThread
                        if (activity!!.isFinishing()) {
                            return@runOnUiThread
                        }
                        if (activity!!.isDestroyed()) {
                            return@runOnUiThread
                        }
                        if (activity!!.getSupportFragmentManager() != null) {
                            if (activity == null) return@runOnUiThread
                            if (activity!!.isFinishing()) {
                                return@runOnUiThread
                            }
                            if (activity!!.isDestroyed()) {
                                return@runOnUiThread
                            }
                            // Uses timeTv only as the anchor view for a centered placement.
                            builder.showAtLocation(timeTv, Gravity.CENTER, 0, 0)
                        }
                    } catch (e: Throwable) {
                        //如果此时界面已经被销毁了，此处activity.getSupportFragmentManager()可能会报null
                    }

                }
                // Runs after either success branch, closing the offer dialog once the result is on
                // screen.
                dismiss()
            }
        }
    }

    /**
     * Uses the same popup layout as the success case, with the failure title, a visible feedback
     * button and the given reason as its body. The offer dialog is not dismissed here, so the user
     * can retry.
     */
    private fun showBuyFailedReason(failedReason: String, responseCode: Int) {
        if (context == null) {
            ToastUtils.showToast(failedReason)
            return
        }

        context?.let { vieww ->
            vieww.runOnUiThread {
                val builder = EasyPopup.create()
                    .setContentView(
                        context,
                        R.layout.popu_success,
                        context?.let {
                            SystemUtil.getScreenWidth(
                                it
                            )
                        }!! - AutoSizeUtils.dp2px(context, 60f),
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                    .setOutsideTouchable(false)
                    .apply()
                builder?.findViewById<View>(R.id.ok)?.singleClick {
                    builder!!.dismiss()
                }
                var buyNumberEt = builder?.findViewById<AppCompatTextView?>(R.id.buy_number_et)
                buyNumberEt?.text = failedReason
                var title = builder?.findViewById<AppCompatTextView?>(R.id.title)
                title?.text = vieww.resources.getString(R.string.popu_success_tv6)
                val feedbackBt = builder?.findViewById<Button?>(R.id.feedback_bt)
                feedbackBt?.visibility = View.VISIBLE
                // Stores the billing response code as a string through saveFailCode, then closes
                // the popup.
                feedbackBt?.singleClick {
                    CommonConfig.AccountManager.getInstance()
                        .saveFailCode("" + responseCode)
                    builder?.dismiss()
                }
                builder.findViewById<Button>(R.id.cancel).singleClick {
                    builder!!.dismiss()
                }

                // Retry path: re-enables the connection and listener, then purchases
                // currentClickGoodId.
                builder.findViewById<Button>(R.id.ok).singleClick {
                    builder!!.dismiss()
                    buyRepository?.setConnectionEnabled(true)
                    buyRepository?.setPurchaseCallback(resultCallBack)
                    if (currentClickGoodId.contains("coins")) {
                        buyRepository?.purchaseCoinGoods(currentClickGoodId)
                    } else {
                        buyRepository?.purchaseGoods(currentClickGoodId)
                    }

                }

                try {
                    if (activity == null) return@runOnUiThread
                    if (activity!!.isFinishing()) {
                        return@runOnUiThread
                    }
                    if (activity!!.isDestroyed()) {
                        return@runOnUiThread
                    }
                    if (activity!!.getSupportFragmentManager() != null) {
                        if (activity == null) return@runOnUiThread
                        if (activity!!.isFinishing()) {
                            return@runOnUiThread
                        }
                        if (activity!!.isDestroyed()) {
                            return@runOnUiThread
                        }
                        builder.showAtLocation(timeTv, Gravity.CENTER, 0, 0)
                    }
                } catch (e: Throwable) {
                    //如果此时界面已经被销毁了，此处activity.getSupportFragmentManager()可能会报null
                }

            }
        }
    }

    /**
     * Single listener shared by the repository constructor, every buy tap and every retry.
     */
    private var resultCallBack = object : BillingRepository.PurchaseListener {
        // Logs the SKU with "start_callback" and passes the response code to buyCallback; no popup
        // is shown for this event.
        override fun onPurchaseComplete(purchase: Purchase, skuModel: SkuModel, responseCode: Int) {
            AnalyticsEventLogger.logSkuView(skuModel, "start_callback")
            buyCallback.buySuccess(responseCode)

        }

        // buyCallback receives the repository's own reason, but the popup always shows the fixed
        // text below along with the response code.
        override fun onPurchaseFailed(failedReason: String, responseCode: Int) {
            buyCallback.buyFailed(failedReason)
            showBuyFailedReason(
                "You have cancelled the payment or network error occurred, payment is not completed. Please check!",
                responseCode
            )
        }

        // The subscribe flag and purchase data decide which success popup showBuySuccess opens.
        override fun onPurchaseSucceeded(
            model: SkuModel,
            subscribe: Boolean,
            purchaseModel: PurchaseDataModel?
        ) {
            showBuySuccess(
                model,
                "Congratulations for your purchase success!",
                subscribe,
                purchaseModel
            )

        }
    }

}
