package com.brasabex.video.live.live

import app.network.ApiProvider
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.example.config.CommonConfig
import com.example.config.base.BasePayActivity
import com.example.config.log.umeng.log.UiLogHandler
import com.example.config.model.VideoCallBean
import com.example.config.view.BuyEasyPopupNew
import com.brasabex.video.live.databinding.ActivityLiveBinding
import h2.KeyboardHeightListener
import io.reactivex.schedulers.Schedulers
import org.json.JSONException
import org.json.JSONObject
import app.analytics.AppInfoHolder
import app.analytics.LogKeys

class LiveActivity : BasePayActivity(), LiveView, KeyboardHeightListener {

    var binding: ActivityLiveBinding? = null

    private var hasClickOkExit = false

    private var hasShowingConfirmPopup = false

    private var confirmConsumePopup: PopupWindow? = null

    private var buyVipAndCoinPopup: BuyEasyPopupNew? = null

    var currentData: VideoCallBean? = null

    companion object {
        fun setGameAnimateLastShowTm(time: Long) {
            gameAnimateLastShowTm = time
        }

        fun getTag(): String = LiveActivity.TAG

        fun getGameAnimateShowMinInterval(): Long {
            return gameAnimateShowMinInterval
        }
    }

    private fun hideFreeRemainTimeTip() {
        // INVISIBLE keeps the tip's layout space, so the surrounding views don't shift.
        binding?.llFreeRemainTimeTip?.visibility = View.INVISIBLE
        binding?.llFreeRemainTimeTip?.postInvalidate()
    }

    private fun onContinueVideoClick(view: LinearLayout) {
        val json = JSONObject()
        try {
            json.put(LogKeys.getElementNameKey(), "continue_video_match")
            json.put(LogKeys.getElementTypeKey(), "BUTTON")
            json.put(LogKeys.getActionKey(), "OPEN")
            json.put("page_url", AppInfoHolder.getPageUrl())
            UiLogHandler.getInstance().reportClick(json)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        // Every listed play type passes itself as the buy type. Any other value, including null,
        // falls back to "coinsPerVideoCall".
        when (currentPlayType) {
            "subZego" -> {
                showBuyPop(currentPlayType, 1, true)
            }

            "freeZego" -> {
                showBuyPop(currentPlayType, 1, true)
            }

            "realZego" -> {
                showBuyPop(currentPlayType, 1, true)
            }

            "freeVideo" -> {
                showBuyPop(currentPlayType, 1, true)
            }

            "payVideo" -> {
                showBuyPop(currentPlayType, 1, true)
            }

            else -> {
                showBuyPop("coinsPerVideoCall", 1, true)
            }
        }
    }

    private fun onGiftPanClick(view: ConstraintLayout) = initGiftPan()

    private fun showBuyVipPopupBottom() {
        try {
            // A popup must not be attached to an activity that is finishing or destroyed.
            if (isFinishing || isDestroyed) {
                return
            }
            // A null binding throws here. The exception is swallowed by the catch below, so the
            // popup just isn't shown.
            buyVipAndCoinPopup?.showAtLocation(binding?.liveHungOut!!, Gravity.BOTTOM, 0, 0)
        } catch (e: Exception) {
            // the activity may be closing while the popup is shown
        }
    }

    private fun showBuyVipPopupCenter() {
        try {
            if (isFinishing || isDestroyed) {
                return
            }
            buyVipAndCoinPopup?.showAtLocation(binding?.liveHungOut!!, Gravity.CENTER, 0, 0)
        } catch (e: Exception) {
            // the activity may be closing while the popup is shown
        }
    }

    /**
     * This overload always passes isInitLoading = true and isGiftPop = false.
     */
    private fun showBuyPop(myBuyType: String, productType: Int, isVideoCall: Boolean) = showBuyPop(
        myBuyType, productType, isVideoCall, isInitLoading = true, isGiftPop = false
    )


    private fun showChat() {
        binding?.liveChatList?.visibility = View.VISIBLE
        editFakeVisibility()
    }


    private fun onCancelConsumeClick(view: TextView) {
        val json = JSONObject()
        try {
            json.put(LogKeys.getElementNameKey(), "cancel")
            json.put(LogKeys.getElementTypeKey(), "BUTTON")
            json.put(LogKeys.getActionKey(), "CLOSE")
            json.put("page_url", "connecting")
            json.put("source_channel", "video_chat")
            json.put("author_id_str", currentData?.girlId)
            UiLogHandler.getInstance().reportClick(json)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        // Cancel leaves hasClickOkExit false, so dismissing this popup cancels the pending chat.
        confirmConsumePopup?.dismiss()
    }

    private fun onGotItConsumeClick(view: TextView) {
        // This flag must be set before dismiss() so that the dismiss handling treats the close as
        // a confirmation rather than a cancel.
        hasClickOkExit = true
        val json = JSONObject()
        try {
            json.put(LogKeys.getElementNameKey(), "got_it")
            json.put(LogKeys.getElementTypeKey(), "BUTTON")
            json.put(LogKeys.getActionKey(), "CLOSE")
            json.put("page_url", "connecting")
            json.put("source_channel", "video_chat")
            json.put("author_id_str", currentData?.girlId)
            UiLogHandler.getInstance().reportClick(json)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        confirmConsumePopup?.dismiss()
    }

    // Without the "got it" confirmation the pending chat is cancelled; otherwise the call goes on.
    private fun onConfirmConsumeDismiss() {
        // Cleared first, so the popup counts as closed whichever branch runs below.
        hasShowingConfirmPopup = false
        if (!hasClickOkExit) {
            // The cancel request is fire-and-forget: both its result and its error are ignored,
            // and initLoading() runs without waiting for it.
            ApiProvider.getApi().cancelChat(currentData?.girlId ?: "")
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe({
                }, {
                })
            // Loading restarts only on the cancel path; a confirmed dismissal continues the
            // current call instead.
            initLoading()
        } else {
            when (currentPlayType) {
                "mock" -> {
                    CommonConfig.AccountManager.getInstance().apply {
                        // Here currentData must be non-null. A null value throws here, before
                        // coins are consumed or the mock stream resumes.
                        consumeCoins("coinsPerVideoCall", currentData!!.girlId, consumeLogModel)
                    }
                    binding?.mockStreamCamera?.resumePlay()
                }

                "payZego" -> {
                    continueVideo()
                }

                else -> {}
            }
        }
        // The flag is cleared on every dismissal, so the next popup starts out as a cancel unless
        // "got it" is clicked again.
        hasClickOkExit = false
    }

    private fun onCloseTextClick(view: TextView) = close()

    private fun onCloseViewClick(view: View) = close()

    private fun onGotItNewClick(view: TextView) {
        // This is set before dismiss() for the same reason as in onGotItConsumeClick.
        hasClickOkExit = true
        val json = JSONObject()
        try {
            json.put(LogKeys.getElementNameKey(), "got_it")
            json.put(LogKeys.getElementTypeKey(), "BUTTON")
            json.put(LogKeys.getActionKey(), "CLOSE")
            json.put("page_url", "connecting")
            json.put("source_channel", "video_chat")
            json.put("author_id_str", currentData?.girlId)
            UiLogHandler.getInstance().reportClick(json)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        confirmConsumePopup?.dismiss()
    }

    // Without the "got it" confirmation the pending chat is cancelled; otherwise the call goes on.
    private fun onConfirmConsumeNewDismiss() {
        hasShowingConfirmPopup = false
        if (!hasClickOkExit) {
            ApiProvider.getApi().cancelChat(currentData?.girlId ?: "")
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe({
                }, {
                })
            initLoading()
        } else {
            when (currentPlayType) {
                "mock" -> {
                    CommonConfig.AccountManager.getInstance().apply {
                        consumeCoins("coinsPerVideoCall", currentData!!.girlId, consumeLogModel)
                    }
                    binding?.mockStreamCamera?.resumePlay()
                }

                "payZego" -> {
                    continueVideo()
                }

                else -> {}
            }
        }
        // As in onConfirmConsumeDismiss, the flag is reset so each dismissal defaults to a cancel.
        hasClickOkExit = false
    }
}
