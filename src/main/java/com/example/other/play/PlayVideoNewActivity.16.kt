package com.example.other.play

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.example.coin.ui.add.GpBuyController
import com.example.config.CommonConfig
import com.example.config.DensityUtils
import com.example.config.PayUtils
import com.example.config.PopuWindows.HintPopup
import com.example.config.R
import com.example.config.base.BasePayActivity
import com.example.config.databinding.DiscountCardCallingBinding
import com.example.config.log.umeng.log.UiLogHandler
import com.example.config.model.Girl
import com.example.config.model.SkuModel
import com.example.config.model.VideoCallBean
import com.example.other.databinding.ActivityPlayNewBinding
import h2.KeyboardHeightListener
import app.constants.PaymentMethods
import app.constants.RoomTypeConfig
import app.analytics.LogKeys
import app.analytics.PageNames
import org.json.JSONException
import org.json.JSONObject

/**
 * 视频通话页
 */
class PlayVideoNewActivity : BasePayActivity(), VideoCallView, KeyboardHeightListener {
    private var callRechargeBottomPopup: HintPopup? = null
    private var gpBuyController: GpBuyController? = null // 从google play 买金币的。
    private var discountCardCallingBinding: DiscountCardCallingBinding? = null

    private fun onRechargeSkuSelected(product: SkuModel, type: String, function: Function1<Any?, Unit>) {
        if (type == PaymentMethods.googlePay) {
            googlePay(product)
        } else {
            // The Google Play controller is dropped before another payment method starts, so only
            // one purchase flow stays attached.
            gpBuyController?.detach()
            gpBuyController = null

            PayUtils.startPay(
                product, type, girl?.authorId ?: "", girl?.locale ?: "", sourceChannel, true,function
            )
            CommonConfig.accountManager.config.setLastPage(PageNames.rechargePage)
            CommonConfig.accountManager.config.trackEvent("coins_run_out")

        }
    }

    private fun onRechargeEmpty45() {

    }
    private fun onRechargeEmpty46() {

    }

    /**
     * Both references are cleared so the next recharge prompt builds a fresh popup and controller.
     */
    private fun onRechargePopupDismissed() {
        callRechargeBottomPopup = null
        gpBuyController?.detach()
        gpBuyController = null
    }
    private fun showChat() {
        binding?.chatList?.visibility = View.VISIBLE
        PlayVideoNewActivity@this.editFakeVisibility()
    }private fun onConnectingCancelClicked() {
        val dataJson = JSONObject()
        try {
            dataJson.put(LogKeys.actionKey, "cancel")
            dataJson.put(LogKeys.elementKey, "BUTTON")
            dataJson.put(LogKeys.positionKey, "CLOSE")
            dataJson.put("page_url", "connecting")
            dataJson.put("source_channel", sourceChannel)
            dataJson.put("author_id_str", udid)
            dataJson.put("task_name", "stop_connecting_pop")
            UiLogHandler.getInstance().reportClick(dataJson)
        } catch (e: JSONException) {
            // A logging failure must not block the close, so the teardown below still runs.
            e.printStackTrace()
        }
        // Cancel tears the call down before finishing, while OK only logs and keeps connecting.
        stopVideoCall()
        pauseStream()
        logOutRoom(RoomTypeConfig.logOutType)
        finish()
    }
    private fun onConnectingOkClicked() {
        val dataJson = JSONObject()
        try {
            dataJson.put(LogKeys.actionKey, "ok")
            dataJson.put(LogKeys.elementKey, "BUTTON")
            dataJson.put(LogKeys.positionKey, "CLOSE")
            dataJson.put("page_url", "connecting")
            dataJson.put("source_channel", sourceChannel)
            dataJson.put("author_id_str", udid)
            dataJson.put("task_name", "stop_connecting_pop")
            UiLogHandler.getInstance().reportClick(dataJson)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }
    private var videoCallType: String? = null
    private var cardId: Int? = null
    private var girl: Girl? = null
    private var currentBean: VideoCallBean? = null
    private var udid: String? = null
    internal var binding: ActivityPlayNewBinding? = null
    private var sourceChannel: String? = null

    private fun showDiscountCardCalling() {
        // Nothing is shown when there is no card id or when the id is negative.
        if (cardId != null && cardId!! >= 0) {
            // A ViewStub can be inflated only once and loses its parent when it is, so this check
            // inflates the card on the first call and reuses the bound views after that.
            if (discountCardCallingBinding == null && binding?.vsDiscountCalling?.parent != null) {
                binding?.vsDiscountCalling?.inflate()?.let {
                    discountCardCallingBinding = DiscountCardCallingBinding.bind(it)
                }
            }

            if (videoCallType == "freeVideo" || videoCallType == "freeZego") {
                discountCardCallingBinding?.clDiscountRootCalling?.visibility = View.VISIBLE
                discountCardCallingBinding?.ivDiscountVideoCallIconCalling?.setImageResource(
                    R.drawable.calling_free
                )
                discountCardCallingBinding?.tvDiscountCalling?.visibility = View.GONE
                discountCardCallingBinding?.tvDiscountPriceCalling?.text =
                    resources.getString(R.string.fragment_author_tv17)
            } else if (videoCallType == "payZego"
                && (currentBean?.oriCoinsPerMin ?: 0) > (currentBean?.coinsPerMin ?: 0)
                && (currentBean?.discountMins ?: 0) != 0
            ) {
                // This branch runs only for payZego when the original per-minute price is above
                // the current one and discountMins is non-zero. Missing values count as 0, so a
                // null bean never gets here.
                discountCardCallingBinding?.clDiscountRootCalling?.visibility = View.VISIBLE
                discountCardCallingBinding?.ivDiscountVideoCallIconCalling?.setImageResource(
                    R.drawable.calling_discount
                )
                // Only a discount strictly between 0 and 100 gets the label. For example, 80 is
                // passed as "80" to fragment_author_tv18, while 0 or 100 hides the label.
                if ((currentBean?.priceDiscount
                        ?: 0) > 0 && (currentBean?.priceDiscount ?: 0) < 100
                ) {
                    discountCardCallingBinding?.tvDiscountCalling?.visibility = View.VISIBLE
                    if (CommonConfig.accountManager.config.isDiscountEnabled) {
                        (discountCardCallingBinding?.tvDiscountCalling?.layoutParams as? ConstraintLayout.LayoutParams)?.marginStart =
                            DensityUtils.dp(8f)
                        discountCardCallingBinding?.tvDiscountCalling?.text =
                            resources.getString(R.string.vip_tab_title3)
                    } else {
                        (discountCardCallingBinding?.tvDiscountCalling?.layoutParams as? ConstraintLayout.LayoutParams)?.marginStart =
                            DensityUtils.dp(2f);
                        discountCardCallingBinding?.tvDiscountCalling?.text =
                            resources.getString(
                                R.string.fragment_author_tv18,
                                (currentBean?.priceDiscount ?: 0).toString()
                            )
                    }
                } else {
                    discountCardCallingBinding?.tvDiscountCalling?.visibility = View.GONE
                }

                discountCardCallingBinding?.tvDiscountPriceCalling?.text =
                    resources.getString(R.string.fragment_author_tv16, coinsPerMin.toString())
            } else {
                // Any other call type, or a paid call without a real discount, hides the whole
                // card.
                discountCardCallingBinding?.clDiscountRootCalling?.visibility = View.GONE
            }
            // This runs in every branch, even when the root is hidden. It falls back to
            // coinsPerMin when the bean or its original price is missing.
            discountCardCallingBinding?.tvDiscountOriPriceCalling?.text = resources.getString(
                R.string.fragment_author_tv16, (currentBean?.oriCoinsPerMin ?: coinsPerMin).toString()
            )

        }
    }

}
