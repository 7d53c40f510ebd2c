package com.brasabex.video.live.live

import app.analytics.LogKeys
import android.view.View
import android.widget.TextView
import com.example.config.R
import com.example.config.base.BasePayActivity
import com.example.config.databinding.DiscountCardCallingBinding
import com.example.config.databinding.DiscountCardWaitingBinding
import com.example.config.log.umeng.log.UiLogHandler
import com.example.config.model.VideoCallBean
import com.brasabex.video.live.databinding.ActivityLiveBinding
import com.qmuiteam.qmui.widget.popup.b_2
import keyboard.KeyboardHeightListener
import org.jetbrains.anko.d_2
import org.json.JSONException
import org.json.JSONObject

/**
 * Values for currentExit. 0, the initial value, matches neither.
 */
private const val EXIT_CONFIRM = 1

private const val EXIT_UPGRADE = 2

class LiveActivity : BasePayActivity(), LiveView, KeyboardHeightListener {

    companion object {
        /**
         * Companion members are shared by every LiveActivity instance. 30 * 1000 ms is 30 seconds.
         */
        var gameAnimateShowMinInterval = 30 * 1000L // 30S

        var gameAnimateLastShowTm: Long = 0

        val TAG: String = LiveActivity::class.java.simpleName
    }

    var binding: ActivityLiveBinding? = null

    private var cardId: Int? = null

    var currentData: VideoCallBean? = null

    private var discountCardCallingBinding: DiscountCardCallingBinding? = null

    private var discountCardWaitingBinding: DiscountCardWaitingBinding? = null

    private var exitPopup: b_2? = null

    private var videoCallType: String? = null

    private var currentExit = 0

    private fun showDiscountCardCalling() {
        cardId?.let {
            // Nothing is shown or updated when cardId is null or negative.
            if (0 <= it) {
                if (discountCardCallingBinding == null) {
                    // Inflate the stub only once, while it is still attached to its parent
                    binding?.vsDiscountCalling?.parent?.let {
                        // ViewStub.inflate() throws once the stub has left its parent, and
                        // inflating removes it. The parent check therefore stops a second inflate.
                        binding?.vsDiscountCalling?.inflate()?.let {
                            discountCardCallingBinding = DiscountCardCallingBinding.bind(it)
                        }
                    }
                }
                if (videoCallType == "freeVideo" || videoCallType == "freeZego") {
                    discountCardCallingBinding?.clDiscountRootCalling?.visibility = View.VISIBLE
                    discountCardCallingBinding?.ivDiscountVideoCallIconCalling?.setImageResource(R.drawable.calling_free)
                    discountCardCallingBinding?.tvDiscountCalling?.visibility = View.GONE
                    discountCardCallingBinding?.tvDiscountPriceCalling?.text =
                        resources.getString(R.string.fragment_author_tv17)
                } else if (videoCallType == "payZego" && (currentData?.oriCoinsPerMin
                        ?: 0) > (currentData?.coinsPerMin ?: 0) && (currentData?.discountMins
                        ?: 0) != 0
                ) {
                    // The discounted card shows only for "payZego" with a real discount:
                    // oriCoinsPerMin above coinsPerMin and a non-zero discountMins. Missing values
                    // count as 0, so a null oriCoinsPerMin never passes.
                    discountCardCallingBinding?.clDiscountRootCalling?.visibility = View.VISIBLE
                    discountCardCallingBinding?.ivDiscountVideoCallIconCalling?.setImageResource(R.drawable.calling_discount)
                    // The percentage label shows only when priceDiscount is strictly between 0 and
                    // 100. For example, 30 shows "30", while 0, 100 or null hide the label.
                    if (currentData?.priceDiscount != null && 0 < currentData!!.priceDiscount && 100 > currentData!!.priceDiscount) {
                        discountCardCallingBinding?.tvDiscountCalling?.visibility = View.VISIBLE
                        discountCardCallingBinding?.tvDiscountCalling?.text =
                            resources.getString(
                                R.string.fragment_author_tv18,
                                currentData?.priceDiscount?.toString() ?: "0"
                            )
                    } else {
                        discountCardCallingBinding?.tvDiscountCalling?.visibility = View.GONE
                    }
                    discountCardCallingBinding?.tvDiscountPriceCalling?.text =
                        resources.getString(
                            R.string.fragment_author_tv16,
                            getCoinsPerMin().toString()
                        )

                } else {
                    // Any other call type, or "payZego" without a discount, hides the card. If the
                    // stub was never inflated, the binding is null and nothing changes.
                    discountCardCallingBinding?.clDiscountRootCalling?.visibility = View.GONE
                }
                // This runs for every call type, even when the card is hidden. Without
                // oriCoinsPerMin it falls back to the current per-minute price.
                discountCardCallingBinding?.tvDiscountOriPriceCalling?.text =
                    resources.getString(
                        R.string.fragment_author_tv16,
                        (currentData?.oriCoinsPerMin ?: getCoinsPerMin()).toString()
                    )

            }
        }
    }

    /**
     * This mirrors showDiscountCardCalling for the waiting card, with waiting drawables, and also
     * passes a color resource for the price text.
     */
    private fun showDiscountCardWaiting() {
        cardId?.let {
            if (0 <= it) {
                if (discountCardWaitingBinding == null) {
                    // Inflate the stub only once, while it is still attached to its parent
                    binding?.vsDiscountWaiting?.parent?.let {
                        binding?.vsDiscountWaiting?.inflate()?.let {
                            discountCardWaitingBinding = DiscountCardWaitingBinding.bind(it)
                        }
                    }
                }
                if (videoCallType == "freeVideo" || videoCallType == "freeZego") {
                    discountCardWaitingBinding?.clDiscountRootWaiting?.visibility = View.VISIBLE
                    discountCardWaitingBinding?.ivDiscountVideoCallIconWaiting?.setImageResource(R.drawable.waiting_free)
                    discountCardWaitingBinding?.tvDiscountWaiting?.visibility = View.GONE
                    discountCardWaitingBinding?.tvDiscountPriceWaiting?.text =
                        resources.getString(R.string.fragment_author_tv17)
                    discountCardWaitingBinding?.tvDiscountPriceWaiting?.let {
                        // Only the waiting card passes a color resource here; the calling card
                        // sets none.
                        d_2.c(
                            it,
                            R.color.rgbffe26c
                        )
                    }
                } else if (videoCallType == "payZego" && (currentData?.oriCoinsPerMin
                        ?: 0) > (currentData?.coinsPerMin ?: 0) && (currentData?.discountMins
                        ?: 0) != 0
                ) {
                    discountCardWaitingBinding?.clDiscountRootWaiting?.visibility = View.VISIBLE
                    discountCardWaitingBinding?.ivDiscountVideoCallIconWaiting?.setImageResource(R.drawable.waiting_discount)
                    if (currentData?.priceDiscount != null && 0 < currentData!!.priceDiscount && 100 > currentData!!.priceDiscount) {
                        discountCardWaitingBinding?.tvDiscountWaiting?.visibility = View.VISIBLE
                        discountCardWaitingBinding?.tvDiscountWaiting?.text =
                            resources.getString(
                                R.string.fragment_author_tv18,
                                currentData?.priceDiscount?.toString() ?: "0"
                            )
                    } else {
                        discountCardWaitingBinding?.tvDiscountWaiting?.visibility = View.GONE
                    }
                    discountCardWaitingBinding?.tvDiscountPriceWaiting?.text =
                        resources.getString(
                            R.string.fragment_author_tv16,
                            getCoinsPerMin().toString()
                        )
                    discountCardWaitingBinding?.tvDiscountPriceWaiting?.let {
                        // The discount price uses a different color resource from the free branch
                        // at the same step.
                        d_2.c(
                            it,
                            R.color.rgb08fdff
                        )
                    }
                } else {
                    discountCardWaitingBinding?.clDiscountRootWaiting?.visibility = View.GONE
                }
                discountCardWaitingBinding?.tvDiscountOriPriceWaiting?.text =
                    resources.getString(
                        R.string.fragment_author_tv16,
                        (currentData?.oriCoinsPerMin ?: getCoinsPerMin()).toString()
                    )

            }
        }
    }

    // Click on "cancel" in the exit popup: logs the click, stops the call and leaves the room
    private fun onExitPopupCancelClick(live: LiveActivity, it: TextView) {
        run {
            try {
                var jb = JSONObject()
                jb.put(LogKeys.instance.actionKey(), "cancel")
                jb.put(LogKeys.instance.elementTypeKey(), "BUTTON")
                jb.put(LogKeys.instance.elementNameKey(), "CLOSE")
                jb.put("page_url", "connecting")
                jb.put("source_channel", "video_chat")
                // When girlId is null, JSONObject.put drops the key instead of storing null.
                jb.put("author_id_str", live.currentData?.girlId)
                jb.put("task_name", "stop_connecting_pop")
                UiLogHandler.instance.reportClick(jb)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            // The call is stopped, the stream paused and the room left for every exit mode before
            // the branch runs.
            live.stopVideoCall()
            live.pauseStream()
            live.logOutRoom(live.currentData?.roomInfo?.roomId)
            // With currentExit left at 0, or any value other than the two constants, the call
            // still ends and the popup closes, but the page neither finishes nor reloads.
            when (live.currentExit) {
                EXIT_CONFIRM -> {
                    // realExit runs before finish so it acts while the activity is still alive.
                    live.realExit()
                    live.finish()
                }
                EXIT_UPGRADE -> {
                    live.initLoading()
                }
            }
            live.exitPopup?.dismiss()
        }
    }

    // Click on "ok" in the exit popup: logs the click and only closes the popup
    private fun onExitPopupOkClick(live: LiveActivity, it: TextView) {
        run {
            try {
                var jb = JSONObject()
                jb.put(LogKeys.instance.actionKey(), "ok")
                jb.put(LogKeys.instance.elementTypeKey(), "BUTTON")
                jb.put(LogKeys.instance.elementNameKey(), "CLOSE")
                jb.put("page_url", "connecting")
                jb.put("source_channel", "video_chat")
                jb.put("author_id_str", live.currentData?.girlId)
                jb.put("task_name", "stop_connecting_pop")
                UiLogHandler.instance.reportClick(jb)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            // Unlike cancel, this leaves the call and the room untouched.
            live.exitPopup?.dismiss()
        }
    }

}
