/*
 * Shows a dialog when the user has run out of coins, lists at most two coin products and buys the
 * tapped one through a BillingRepository. onCreateView picks the product list, adds one clickable
 * row per shown product, then builds the repository. The repository's listener sends success and
 * failure to showBuySuccess and showBuyFailedReason, and sends both to the caller's buyCallback.
 * show dims the host activity window through darkWindow. onDismiss restores the window, notifies
 * dismissListener and releases the repository; currentClickGoodId carries the last tapped product
 * to the retry button.
 */
package com.example.config.view

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Paint
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.PopupWindow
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
import com.example.config.MmkvPreferences
import com.example.config.CommonConfig
import com.example.config.R
import com.example.config.SystemUtil
import com.example.config.ToastUtils
import com.example.config.PayUtils
import com.example.config.singleClick
import com.example.config.coin.log.CoinLogActivity
import com.example.config.model.PurchaseDataModel
import com.example.config.model.SkuModel

import app.constants.PrefKeys

import com.zyyoona7.popup.EasyPopup

import me.jessyan.autosize.utils.AutoSizeUtils

import org.jetbrains.anko.runOnUiThread

/**
 * 金币耗尽
 *
 */
class CoinFinishPop(
    mContext: FragmentActivity,
    pageUrl: String,
    chatId: String,
    buyCallback: BillingRepository.BuyCallBack,
    dismissListener: PopupWindow.OnDismissListener?
) : DialogFragment() {
    /**
     * Constructor arguments are copied into mutable properties; mContext is the activity passed to
     * the detailed success popup in showBuySuccess.
     */
    var mContext: FragmentActivity = mContext
    var pageUrl = pageUrl
    var chatId = chatId
    var buyCallback = buyCallback
    var dismissListener: PopupWindow.OnDismissListener? = dismissListener
    /**
     * Null until onCreateView builds it near its end; row click handlers use safe calls and read
     * it at click time, so building it after the rows still works.
     */
    var buyRepository: BillingRepository? = null
    /**
     * Stays null when all three product sources are empty, which leaves productLayout with no
     * rows.
     */
    var coinProducts: List<SkuModel>? = null

    var productLayout: LinearLayout? = null
    /**
     * Set on each row tap, falling back to an empty string when goodsId is null; the failure
     * popup's retry reads it to choose between the coin and VIP purchase calls.
     */
    var currentClickGoodId= ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Requesting the no-title feature here runs before the dialog gets its content view, which
        // Android requires for window features.
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Inflated with no parent, so the root's layout params from XML are not applied; the
        // dialog window's size is set instead in onStart.
        val view: View = LayoutInflater.from(context).inflate(R.layout.coins_out_pop, null, false)
        productLayout = view.findViewById<View>(R.id.product_layout) as LinearLayout
        var line=view.findViewById<View>(R.id.coin_log_text) as TextView
        // ORing the underline flag into the existing paint flags keeps the flags already set on
        // the coin log text.
        line.paint.flags = line.paint.flags or Paint.UNDERLINE_TEXT_FLAG
        // Products come from the first non-empty source: chat product coins, then the cached coins
        // list, then the SkuCache coin list (else the launch config's). If all three are empty, coinProducts stays null and
        // no rows are added.
        if(CommonConfig.getInstance().getChatProducts()!=null&&CommonConfig.getInstance().getChatProducts()?.Coins?.isNotEmpty() == true){
            CommonConfig.getInstance().getChatProducts()?.Coins?.let { coinProducts = it }
        }else{
            if(MmkvPreferences.getDefault().getList(PrefKeys.getCoinsKey(), SkuModel::class.java)?.isNotEmpty() == true){
                coinProducts=MmkvPreferences.getDefault().getList(PrefKeys.getCoinsKey(), SkuModel::class.java)
            }else{
                if(PayUtils.getCoinProducts().isNotEmpty()){
                    coinProducts=PayUtils.getCoinProducts()
                }
            }
        }
        coinProducts?.let {
            // Only the last two products are shown
            for (i in it.size - 1 downTo 0) {
                if (i < it.size - 2) {
                    continue
                }
                val item = coinProducts?.get(i)
                val view = LayoutInflater.from(context).inflate(R.layout.pop_item_coins_out, null)
                // Each row is a fixed 325 by 55 dp, converted to pixels through AutoSizeUtils; the
                // 12 dp bottom margin separates stacked rows.
                val params = ConstraintLayout.LayoutParams(
                    AutoSizeUtils.dp2px(context, 325f),
                    AutoSizeUtils.dp2px(context, 55f)
                )
                params?.setMargins(
                    AutoSizeUtils.dp2px(context, 0f),
                    AutoSizeUtils.dp2px(context, 0f),
                    AutoSizeUtils.dp2px(context, 0f),
                    AutoSizeUtils.dp2px(context, 12f)
                )
                view.layoutParams = params
                val skuName: TextView = view.findViewById(R.id.sku_name)
                val skuPrice: TextView = view.findViewById(R.id.sku_price)
                val oriPrice: TextView = view.findViewById(R.id.oriPrice)
                val line: View = view.findViewById(R.id.line)
                val offTv: TextView = view.findViewById(R.id.off_tv)

                val lySkuOriginalLayout: ConstraintLayout =
                    view.findViewById(R.id.ori_price_layout)
                val discountLayout: FrameLayout = view.findViewById(R.id.off_layout)

                // Show the original price only for discounted items
                if (PayUtils.hasDiscount(item!!)) {
                    if (lySkuOriginalLayout != null) {
                        lySkuOriginalLayout.visibility = View.VISIBLE
                    }
                    oriPrice.text = com.example.config.PayUtils.getDiscountedPriceText(item)
                    oriPrice.visibility = View.VISIBLE
                    line.visibility = View.VISIBLE

                } else {
                    if (lySkuOriginalLayout != null) {
                        lySkuOriginalLayout.visibility = View.GONE
                    }
                    oriPrice.visibility = View.GONE
                    line.visibility = View.GONE
                }

                // Show discount layout only if discount exists
                if (item.discount > 0) {
                    discountLayout.visibility = View.VISIBLE
                    offTv.text = "${item?.discount}%\nOFF"
                } else {
                    discountLayout.visibility = View.GONE
                }

                skuName.text = item.title.toString()
                skuPrice.text = com.example.config.PayUtils.getPriceLabel(item)
                // The handler captures index i and reads coinProducts again when tapped. It
                // enables the repository connection before the purchase call and records the goods
                // id for a later retry.
                view.singleClick {
                    buyRepository?.setConnectionEnabled(true)
                    currentClickGoodId = coinProducts!![i].goodsId ?: ""
                    buyRepository?.purchaseProduct(coinProducts!![i].goodsId)
                }
                // The row's tag holds its index in coinProducts, not its position within
                // productLayout.
                view.tag = i
                productLayout?.addView(view)
            }
        }
        var coinLog=view.findViewById<View>(R.id.coin_log)
        coinLog?.singleClick {
            context?.startActivity(Intent(context,CoinLogActivity::class.java))
        }
        var closeImg=view.findViewById<View>(R.id.close_img)
        closeImg?.singleClick {
            dismiss()
        }
        // The buy_tv view only closes the dialog, like the close image; it starts no purchase.
        var buyTvImg=view.findViewById<View>(R.id.buy_tv)
        buyTvImg?.singleClick {
            dismiss()
        }
        // setup billing
        buyRepository = BillingRepository(object : BillingRepository.PurchaseListener {

            override fun onPurchaseSucceeded(skuItem: SkuModel, isSuccessFlag: Boolean, purchaseDataModel: PurchaseDataModel?) {
                showBuySuccess(skuItem, "Congratulations for your purchase success!",isSuccessFlag,purchaseDataModel)

            }

            // A completed purchase is logged with the "start_callback" label and its state is
            // forwarded to buyCallback; this callback shows no popup.
            override fun onPurchaseComplete(purchase: Purchase, sku: SkuModel, state: Int) {
                AnalyticsEventLogger.logSkuView(sku,"start_callback")
                buyCallback?.buySuccess(state)
            }

            // The caller receives the repository's own message, while the popup always shows the
            // fixed text; state travels on as the popup's response code.
            override fun onPurchaseFailed(msg: String, state: Int) {
                buyCallback?.buyFailed(msg)
                showBuyFailedReason("You have cancelled the payment or network error occurred, payment is not completed. Please check!",state)
            }
        }, pageUrl)
        // The chat id, the disabled connection flag and the connection start are set before the
        // buy reason; taps later switch the flag to true just before purchasing.
        buyRepository?.setChatId(chatId)
        buyRepository?.setConnectionEnabled(false)
        buyRepository?.startDataSourceConnections()
        buyRepository?.setBuyReason("coins_ranOut_window")
        return view

    }
    /**
     * With no context, only a toast with msg is shown. Otherwise, on the UI thread, it builds a
     * popup as wide as the screen minus 60 dp that ignores outside touches, fills in the failure
     * text and buttons, and shows it centered over productLayout.
     */
    private fun showBuyFailedReason(msg: String, responseCode: Int) {
        if (context == null) {
            ToastUtils.showToast(msg)
            return
        }
        context?.let {
            it.runOnUiThread {
                val popupWindow = EasyPopup.create()
                    .setContentView(
                        context,
                        R.layout.popu_success,
                        SystemUtil.getScreenWidth(context!!) - AutoSizeUtils.dp2px(
                            context,
                            60f
                        ),
                        FrameLayout.LayoutParams.WRAP_CONTENT
                    )
                    .setFocusAndOutsideEnable(false)
                    .apply()


                popupWindow?.findViewById<View>(R.id.ok)?.singleClick {
                    popupWindow.dismiss()
                }
                val buyReason = popupWindow?.findViewById<AppCompatTextView>(R.id.buy_number_et)
                buyReason?.text=msg
                val antiTitle = popupWindow?.findViewById<AppCompatTextView>(R.id.title)
                antiTitle?.text="Failed"

                val btnFeedback=popupWindow?.findViewById<Button>(R.id.feedback_bt)
                btnFeedback?.visibility= View.VISIBLE
                btnFeedback?.singleClick {
                    // The feedback button stores the response code as a string through
                    // saveFailCode before closing the popup.
                    CommonConfig.getInstance().saveFailCode(responseCode.toString())
                    popupWindow?.dismiss()
                }
                popupWindow.findViewById<View>(R.id.cancel).singleClick {
                    popupWindow.dismiss()
                }
                // Retry closes the popup, enables the connection and buys again: an id containing
                // "coins" goes to purchaseProduct, any other id, including an empty one, to
                // purchaseVipProduct.
                popupWindow.findViewById<View>(R.id.ok).singleClick {
                    popupWindow.dismiss()
                    buyRepository?.setConnectionEnabled(true)
                    if (currentClickGoodId.contains("coins"))
                        buyRepository?.purchaseProduct(currentClickGoodId)
                    else
                        buyRepository?.purchaseVipProduct(currentClickGoodId)

                }
                // The lambda returns without showing anything when the activity is missing,
                // finishing or destroyed, and any exception thrown while showing is discarded.
                try {
                    // 获取当前的 Activity 上下文
                    if (activity == null
                        || activity?.isFinishing == true
                        || activity?.isDestroyed == true
                    ) {
                        return@runOnUiThread
                    }

                    if ((activity as FragmentActivity?)?.supportFragmentManager != null) {
                        // 在这里显示弹窗
                        if (activity == null
                            || activity?.isFinishing == true
                            || activity?.isDestroyed == true
                        ) {
                            return@runOnUiThread
                        }
                        // productLayout is the anchor, so the popup needs onCreateView to have run
                        // and set it.
                        popupWindow.showAtLocation(productLayout, Gravity.CENTER, 0, 0)

                    }
                } catch (_: Throwable) {
                }

            }
        }

    }
    /**
     * On success with both isSuccessFlag and a purchase model, it delegates to PopuWindowsHint
     * with the source label "CoinFinishPop " plus pageUrl. Otherwise it shows the generic popup
     * with content text, the OK button hidden and cancel as the only way out.
     */
    private fun showBuySuccess(product: SkuModel,content:String,isSuccessFlag: Boolean, purchaseDataModel: PurchaseDataModel?) {
        if (context == null) {
            ToastUtils.showToast("Congratulations for your purchase success!")
            return
        }
        context?.let {
            it.runOnUiThread {
                if(isSuccessFlag && purchaseDataModel != null){
                    PopuWindowsHint.showPurchaseSuccessPopup(mContext, "CoinFinishPop $pageUrl",product, purchaseDataModel) {
                    }
                }else{
                    val popupWindow = EasyPopup.create()
                        .setContentView(
                            context,
                            R.layout.popu_success,
                            SystemUtil.getScreenWidth(context!!) - AutoSizeUtils.dp2px(
                                context,
                                60f
                            ),
                            FrameLayout.LayoutParams.WRAP_CONTENT
                        )
                        .setFocusAndOutsideEnable(false)
                        .apply()

                    val buyReason = popupWindow?.findViewById<AppCompatTextView>(R.id.buy_number_et)
                    buyReason?.text=content
                    // OK is hidden, so cancel is the only button left to close this variant.
                    popupWindow?.findViewById<Button>(R.id.ok)?.visibility= View.GONE
                    popupWindow.findViewById<View>(R.id.cancel).singleClick {
                        popupWindow?.dismiss()
                    }
                    try {
                        // 获取当前的 Activity 上下文
                        if (activity == null
                            || activity?.isFinishing == true
                            || activity?.isDestroyed == true
                        ) {
                            return@runOnUiThread
                        }

                        if ((activity as FragmentActivity?)?.supportFragmentManager != null) {
                            // 在这里显示弹窗
                            if (activity == null
                                || activity?.isFinishing == true
                                || activity?.isDestroyed == true
                            ) {
                                return@runOnUiThread
                            }
                            popupWindow.showAtLocation(productLayout, Gravity.CENTER, 0, 0)

                        }
                    } catch (_: Throwable) {
                    }
                }
                // The dialog is dismissed in both branches once the popup is shown, so the popup
                // stays on screen while onDismiss releases the billing connections.
                dismiss()

            }
        }

    }

    /**
     * Halves the alpha of the host activity's window; it acts only when the fragment is attached,
     * because a null activity makes every step a no-op.
     */
    fun darkWindow() {
        val activity = activity
        val lp: WindowManager.LayoutParams? = activity?.window?.attributes
        lp?.alpha = 0.5f

        activity?.window?.attributes = lp
    }

    /**
     * Puts the host window's alpha back to 1 and adds FLAG_DIM_BEHIND to the window's flags.
     */
    fun resetWindow() {
        val activity = activity
        val lp: WindowManager.LayoutParams? = activity?.window?.attributes
        lp?.alpha = 1f
        activity?.window?.attributes = lp
        activity?.window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
    }

    /**
     * Order matters: the window is restored and the caller notified first, then the purchase
     * callback is cleared before the repository connections end, so later billing results reach no
     * listener.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        resetWindow()
        dismissListener?.onDismiss()
        buyRepository?.setPurchaseCallback(null)
        buyRepository?.endDataSourceConnections()

    }
    /**
     * The dialog window is stretched to match the parent in both directions and centered, so the
     * layout's own root fills the screen; activity!! requires the fragment to be attached here.
     */
    override fun onStart() {
        super.onStart()
        val window = dialog?.window
        //背景设置为透明
        window?.setBackgroundDrawable(ColorDrawable(0x0000))
        val dm = DisplayMetrics()
        activity!!.windowManager.defaultDisplay.getMetrics(dm)
        val params = window?.attributes
        // 设置GRavity
        params?.gravity = Gravity.CENTER
        params?.width = WindowManager.LayoutParams.MATCH_PARENT
        params?.height = WindowManager.LayoutParams.MATCH_PARENT
        window?.attributes = params
    }

    /**
     * Dimming runs right after the fragment transaction is requested, paired with resetWindow in
     * onDismiss.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        super.show(manager, tag)
        darkWindow()
    }
}
