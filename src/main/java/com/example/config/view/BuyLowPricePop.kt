/*
 * Shows a full-screen, dimmed offer popup for one coin SKU and lets the user buy it through a
 * GpBuyController. initViews attaches the controller to the hosting activity and fills the coin
 * title, price and an optional countdown from skuModel. It also binds the close and buy buttons
 * and starts an avatar banner built from the girls list. While the window exists, price changes
 * arrive over RxBus on the GP_COINS_PRICE_UPDATE tag. A successful purchase closes the popup, and
 * onDismiss tears down the controller, timer and banner before calling the caller's dismiss
 * listener.
 */
package com.example.config.view

import android.graphics.Color
import android.os.CountDownTimer
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.android.billingclient.api.Purchase
import com.example.coin.ui.add.GpBuyController
import com.example.config.ThreadUtil
import com.example.config.AppLogger
import com.example.config.BillingRepository
import com.example.config.PayUtils
import com.example.config.R
import com.example.config.TimeUtils
import com.example.config.ViewClickUtils
import com.example.config.model.Girl
import com.example.config.model.PurchaseDataModel
import com.example.config.model.SkuModel
import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import com.zyyoona7.popup.BasePopup

class BuyLowPricePop(
  mContext: FragmentActivity,
  skuModel: SkuModel,
  functionType: String,
  call_type: String,
  author_id: String,
  list: ArrayList<Girl>?,
  listener: PopupWindow.OnDismissListener?,
) : BasePopup<BuyLowPricePop>() {

  companion object {

    /**
     * Only forwards its arguments to the constructor; list and listener may be null, and both
     * cases are handled later.
     */
    fun create(
      mContext: FragmentActivity,
      skuModel: SkuModel,
      functionType: String,
      call_type: String,
      author_id: String,
      list: ArrayList<Girl>?,
      listener: PopupWindow.OnDismissListener?,
    ): BuyLowPricePop {
      return BuyLowPricePop(
        mContext, skuModel, functionType, call_type, author_id, list, listener
      )
    }
  }

  private var avatarBanner: LoopScrollAvatar? = null
  private var closeButton: ImageView? = null
  private var titleText: TextView? = null
  private var descText: TextView? = null
  private var coinCountText: TextView? = null
  private var priceText: TextView? = null
  private var countDownText: TextView? = null
  private var buyButton: TextView? = null
  private var countDownTimer: CountDownTimer? = null
  private var buyFlow: GpBuyController? = null
  private var activity: FragmentActivity? = mContext

  private var skuModel: SkuModel = skuModel
  private var functionType: String = functionType
  private var callType: String = call_type
  private var authorId: String = author_id
  private var girls: ArrayList<Girl>? = list
  private var dismissListener: PopupWindow.OnDismissListener? = listener
  private val tag = "BuyLowPricePop"

  init {
    setContext(mContext)
  }

  override fun initAttributes() {
    setContentView(R.layout.low_price_guide_pop, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    // Outside touches do not close the popup, and the screen behind it is dimmed with black at
    // half strength.
    setFocusAndOutsideEnable(false)
      .setBackgroundDimEnable(true)
      .setDimValue(0.5f)
      .setDimColor(Color.BLACK)
  }

  override fun onPopupWindowCreated() {
    super.onPopupWindowCreated()
    // Registered once the popup window is made, so price updates reach it; each dismiss undoes
    // this.
    RxBus.get().register(this)
  }

  override fun onPopupWindowDismiss() {
    super.onPopupWindowDismiss()
    try {
      // Any exception from unregistering is printed and swallowed, so the rest of the dismiss path
      // still runs.
      RxBus.get().unregister(this)
    } catch (e: Exception) {
      e.printStackTrace()
    }
  }

  @Subscribe(
    thread = EventThread.MAIN_THREAD, tags = [Tag("GP_COINS_PRICE_UPDATE")]
  )
  /**
   * The action payload is not read; the label is rebuilt from the held skuModel through
   * PayUtils.getPriceLabel.
   */
  fun coinsPriceUpdate(action: String) {
    AppLogger.info(tag, "coinsPriceUpdate")
    var model = skuModel
    if (null != model && null != priceText) {
      priceText?.text = PayUtils.getPriceLabel(model)
    }
  }

  override fun initViews(view: View, pop: BuyLowPricePop) {
    // The controller reports results through purchaseListener. It is attached under the
    // tenSecondBuyCountDown key, then functionType, callType and authorId are handed to its
    // repository through setDeviceId, setUserLevel and setAuthorId.
    buyFlow = GpBuyController().also {
      it.setExternalListener(purchaseListener)
    }
    activity?.let { buyFlow?.attach(it, "tenSecondBuyCountDown") }
    buyFlow?.getBillingRepository()?.setDeviceId(functionType)
    buyFlow?.getBillingRepository()?.setUserLevel(callType)
    buyFlow?.getBillingRepository()?.setAuthorId(authorId)

    avatarBanner = findViewById(R.id.image_banner_container)
    closeButton = findViewById(R.id.close)
    titleText = findViewById(R.id.title_tv)
    descText = findViewById(R.id.desc_tv)
    coinCountText = findViewById(R.id.coin_count_tv)
    priceText = findViewById(R.id.price_tv)
    countDownText = findViewById(R.id.count_down_tv)
    buyButton = findViewById(R.id.buy_btn)

    var model = skuModel
    if (null != model) {
      if (null != coinCountText) coinCountText?.text = model.title?.toString() ?: ""
      if (null != priceText) priceText?.text = PayUtils.getPriceLabel(model)
      // expireTime is compared in epoch milliseconds. With 90,000 ms left, the label reads Ends in
      // plus the formatted 90,000 ms, and a timer for that same span keeps updating the view. A
      // past or zero expireTime hides the label instead.
      if (skuModel.expireTime > System.currentTimeMillis()) {
        countDownText?.apply {
          visibility = View.VISIBLE
          text = "Ends in ${TimeUtils.formatTimeSpaced(skuModel.expireTime - System.currentTimeMillis())}"
          // Any earlier timer is cancelled first, so two timers never write to the same label.
          countDownTimer?.cancel()
          countDownTimer = PayUtils.startCountDown(
            this, skuModel.expireTime - System.currentTimeMillis(), this
          )
        }
      } else {
        countDownText?.visibility = View.GONE
      }
    }
    closeButton?.let {
      ViewClickUtils.onSingleClick(
        it
      ) {
        onCloseClicked(this, it)
      }
    }
    buyButton?.let {
      ViewClickUtils.onSingleClick(it) {
        onBuyClicked(this, it)
      }
    }
    // The banner becomes visible whenever the list is non-empty, even if no girl yields a url.
    if (!(girls == null || girls!!.isEmpty())) {
      avatarBanner?.visibility = View.VISIBLE
      girls?.let { list ->
        // First avatar url of every girl that has one
        val data = ArrayList<String>()
        // For example, three girls where one has an empty avatarList give two urls, each the first
        // avatar's url; a null url is skipped too.
        for (girl in list) {
          if (!girl.avatarList.isNullOrEmpty()) {
            girl.avatarList?.get(0)?.url?.let { data.add(it) }
          }
        }
        avatarBanner?.setImagesData(data)
      }
      avatarBanner?.startLoop()
    } else {
      avatarBanner?.visibility = View.GONE
    }
  }

  /**
   * The controller is detached and the timer and banner are stopped before the base teardown. The
   * caller's listener runs last, after the popup's own cleanup.
   */
  override fun onDismiss() {
    buyFlow?.detach()
    countDownTimer?.cancel()
    avatarBanner?.stopLoop()
    super.onDismiss()
    dismissListener?.onDismiss()
  }

  private fun onCloseClicked(host: BuyLowPricePop, view: ImageView) {
    host.dismiss()
  }

  private fun onBuyClicked(host: BuyLowPricePop, view: TextView) {
    // Only goodsId is passed; the controller runs the purchase in the activity it was attached to.
    host.buyFlow?.purchaseCoinsByGoodsId(skuModel.goodsId)
  }

  // Closes the popup once a purchase has succeeded
  private val purchaseListener = object : BillingRepository.PurchaseCallback {
    override fun onPurchaseSucceeded(
      sku: SkuModel, refresh: Boolean, model: PurchaseDataModel?
    ) {
      // dismissHost runs onDismiss on the main thread, which detaches the controller, stops the
      // timer and banner and notifies the dismiss listener.
      ThreadUtil.runOnMainThread { dismissHost(this@BuyLowPricePop) }
    }

    // Failures and completion change nothing here, so the popup stays open and the buy button can
    // be pressed again.
    override fun onPurchaseFailed(reason: String, responseCode: Int) {}

    override fun onPurchaseComplete(
      purchase: Purchase, sku: SkuModel, responseCode: Int
    ) {
    }

    private fun dismissHost(host: BuyLowPricePop) {
      host.onDismiss()
    }
  }
}
