package com.brasabex.video.live.live

import android.os.CountDownTimer
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.compose.runtime.internal.StabilityInferred
import app.analytics.LogKeys
import app.network.ApiProvider
import com.example.PopuWindows.PopuWindowsHint
import com.example.config.AppContextHolder
import com.example.config.AppExecutor
import com.example.config.AppLogger
import com.example.config.CommonConfig
import com.example.config.PopuWindows.HintPopup
import com.example.config.R
import com.example.config.base.BasePayActivity
import com.example.config.databinding.DiscountCardWaitingBinding
import com.example.config.log.umeng.log.UiLogHandler
import com.example.config.model.VideoCallBean
import com.example.config.setOnSafeClickListener
import com.example.other.R as OtherR
import com.brasabex.video.live.databinding.ActivityLiveMatchxBinding
import com.tencent.bugly.crashreport.CrashReport
import keyboard.KeyboardHeightListener
import popup.PopupBuilder
import app.constants.EntryChannelKeys
import app.constants.PageKeys
import me.jessyan.autosize.utils.AutoSizeUtils
import org.jetbrains.anko.d_2
import org.json.JSONException
import org.json.JSONObject

@StabilityInferred(parameters = 0)
class LiveActivityMatchX : BasePayActivity(), LiveView, KeyboardHeightListener {
    internal var binding: ActivityLiveMatchxBinding? = null

    private var discountCardWaitingBinding: DiscountCardWaitingBinding? = null

    // 当前数据
    internal var currentData: VideoCallBean? = null

    private var tip: TextView? = null
    private var exitPopup: com.qmuiteam.qmui.widget.popup.b_2? = null

    // 当前是哪个退出类型，是只退出(1)，还是强制重启(2)
    private var currentExit: Int = 0

    private var videoCallType: String? = null
    private var cardId: Int? = null

    /**
     * 抵扣卡
     */
    private fun showDiscountCardWaiting() {
        // A null or negative cardId leaves the card in whatever state it was last set to.
        if (cardId == null || cardId!! < 0) return

        if (discountCardWaitingBinding == null) {
            // A ViewStub loses its parent once inflated, so this check keeps inflate() from
            // running twice. If the stub is already gone while the binding is still null, every
            // later update here does nothing.
            if (binding?.vsDiscountWaiting?.parent != null) {
                val view = binding?.vsDiscountWaiting?.inflate()
                if (view != null) {
                    discountCardWaitingBinding = DiscountCardWaitingBinding.bind(view)
                }
            }
        }
        if (videoCallType == "freeVideo"||videoCallType == "freeZego") {
            discountCardWaitingBinding?.clDiscountRootWaiting?.visibility = View.VISIBLE
            discountCardWaitingBinding?.ivDiscountVideoCallIconWaiting?.setImageResource(R.drawable.waiting_free)
            discountCardWaitingBinding?.tvDiscountWaiting?.visibility = View.GONE
            discountCardWaitingBinding?.tvDiscountPriceWaiting?.text = resources.getString(R.string.fragment_author_tv17)
            discountCardWaitingBinding?.tvDiscountPriceWaiting?.let {
                d_2.c(
                    it, R.color.rgbffe26c
                )
            }
        } else if (videoCallType=="payZego"&&currentData?.oriCoinsPerMin?:0>currentData?.coinsPerMin?:0&&currentData?.discountMins?:0!=0) {
            discountCardWaitingBinding?.clDiscountRootWaiting?.visibility = View.VISIBLE
            discountCardWaitingBinding?.ivDiscountVideoCallIconWaiting?.setImageResource(R.drawable.waiting_discount)
            // The discount label shows only for 1..99. Both 0 and 100 hide it.
            if (currentData?.priceDiscount!=null && currentData?.priceDiscount?:0 > 0  && currentData?.priceDiscount?:0 < 100) {
                discountCardWaitingBinding?.tvDiscountWaiting?.visibility = View.VISIBLE
                discountCardWaitingBinding?.tvDiscountWaiting?.text = resources.getString(R.string.fragment_author_tv18,(currentData?.priceDiscount?:0).toString())
            } else {
                discountCardWaitingBinding?.tvDiscountWaiting?.visibility = View.GONE
            }
            discountCardWaitingBinding?.tvDiscountPriceWaiting?.text = resources.getString(R.string.fragment_author_tv16, coinsPerMin.toString())
            discountCardWaitingBinding?.tvDiscountPriceWaiting?.let {
                d_2.c(
                    it, R.color.rgb08fdff
                )
            }
        } else {
            discountCardWaitingBinding?.clDiscountRootWaiting?.visibility = View.GONE

        }
        // This runs in every branch, even when the card root is hidden. A null oriCoinsPerMin
        // falls back to coinsPerMin.
        discountCardWaitingBinding?.tvDiscountOriPriceWaiting?.text = resources.getString(R.string.fragment_author_tv16, (currentData?.oriCoinsPerMin ?: coinsPerMin).toString())
    }

    private fun showExitPopuLambda117(activity: LiveActivityMatchX, view: TextView): Unit {
        try {
            UiLogHandler.instance.reportClick(JSONObject().apply {
                put(LogKeys.keyAction(), "cancel")
                put(LogKeys.keyType(), "BUTTON")
                put(LogKeys.keyElement(), "CLOSE")
                put("page_url", "connecting")
                put("source_channel", PageKeys.matchX)
                put("author_id_str", activity.currentData?.girlId)
                put("task_name", "stop_connecting_pop")
            })
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        // The call is stopped, the stream paused and the room left before any exit branch, so
        // finishing never leaves the room open.
        activity.stopVideoCall()
        activity.pauseStream()
        activity.logOutRoom(activity.currentData?.roomInfo?.roomId)
        // 1 leaves and finishes, 2 reloads in place, and any other value (0 by default) only tears
        // down the call.
        when (activity.currentExit) {
            1 -> {
                activity.run {
                    realExit()
                    finish()
                }
            }

            2 -> {
                activity.initLoading()
            }
        }
        activity.exitPopup?.dismiss()
    }

    private fun showExitPopuLambda118(activity: LiveActivityMatchX, view: TextView): Unit {
        try {
            UiLogHandler.instance.reportClick(JSONObject().apply {
                put(LogKeys.keyAction(), "ok")
                put(LogKeys.keyType(), "BUTTON")
                put(LogKeys.keyElement(), "CLOSE")
                put("page_url", "connecting")
                put("source_channel", PageKeys.matchX)
                put("author_id_str", activity.currentData?.girlId)
                put("task_name", "stop_connecting_pop")
            })
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        activity.exitPopup?.dismiss()
    }

    private fun showExitPopuLambda120(activity: LiveActivityMatchX, view: View): Unit {
        activity.exitPopup?.dismiss()
    }

    private var freeFinishTipPopup: PopupBuilder? = null
    private fun showFreeFinishTipPop() {
        AppLogger.debug(TAG, "showFreeFinishTipPop")
        // The popup is built only once and reused, so the tip text reflects currentData at first
        // build only.
        if (freeFinishTipPopup == null) {
            freeFinishTipPopup = PopupBuilder
                .create()
                .layout(
                    this,
                    OtherR.layout.free_finish_play_pop,
                    CommonConfig.instance.getScreenWidth() - AutoSizeUtils.dp2px(AppContextHolder.appContext, 30.0f),
                    WindowManager.LayoutParams.WRAP_CONTENT
                )
                .setCancelable(false)
                .setOnDismissListener {
                    showFreeFinishTipPopLambda113()
                }
                .build()


            val tip = freeFinishTipPopup?.findViewById<AppCompatTextView>(OtherR.id.tip)
            val ok = freeFinishTipPopup?.findViewById<Button>(OtherR.id.ok)
            val cancel = freeFinishTipPopup?.findViewById<Button>(OtherR.id.cancel)
            val close = freeFinishTipPopup?.findViewById<ImageView>(OtherR.id.close)
            val title = freeFinishTipPopup?.findViewById<AppCompatTextView>(OtherR.id.title)
            title?.visibility = View.VISIBLE
            title?.text = resources.getString(R.string.activity_live_tv26)
            tip?.apply {
                text = currentData?.callEndTips ?: resources.getString(R.string.activity_live_tv27)
            }
            cancel?.visibility = View.VISIBLE
            cancel?.apply {
                setOnSafeClickListener { showBuyPop("coinsPerVideoCall", 1, true) }
            }
            ok?.apply {
                text = resources.getString(R.string.ok)
                setBackgroundResource(R.drawable.gradient_grey)
                setOnSafeClickListener {
                    presenter?.endCall()
                    freeFinishTipPopup?.dismiss()
                }
            }
            close?.visibility = View.GONE
        }
        // This skips showing on a finishing or destroyed activity. The show itself is posted to
        // the main thread.
        if (!isFinishing && !isDestroyed) {
            AppExecutor.runOnMainThread {
                freeFinishTipPopup?.showAtLocation(binding?.containerAnim2!!, Gravity.CENTER, 0, 0)
            }
        }
    }
    private var blurTimer: CountDownTimer? = null

    private var hasHungOut = false

    private var isShowChildReportHint = false

    //免费通话评价是否的弹过
    private var isShowedFreeMatchRankingPop = false

    //首次免费通话结束评价弹窗
    private var ratingPop: HintPopup? = null

    /**
     * 首次免费通话结束评价弹窗
     */
    private fun showFreeMatchRankingPop(isHangOut: Boolean) {
        // Once the rating popup exists, this method does nothing, including the hang-up handling
        // below.
        if (ratingPop != null) return

        try {
            // On second and later calls only a hang-up is handled: the blur timer is cancelled and
            // loading restarts.
            if (isShowedFreeMatchRankingPop) {
                if (isHangOut) {
                    blurTimer?.cancel()
                    hasHungOut = true
                    initLoading()
                }
                return
            }
            //举报弹窗展示过,不再展示评价弹窗
            if (isShowChildReportHint) {
                return
            }
            if (currentData != null && currentData!!.showRateWindow) {
                // ratingPop is assigned only when the options arrive, so it stays null meanwhile.
                // The flag set below still blocks repeat requests.
                ApiProvider.loadRatingOptions { ratings ->
                    ratingPop = PopuWindowsHint.showFreeMatchRatingPop(
                        this,
                        currentData?.avatarList?.getOrNull(0)?.url ?: "",
                        currentData?.girlId ?: "",
                        videoCallType,
                        currentData?.locale ?: "",
                        EntryChannelKeys.matchX,
                        currentData?.roomInfo?.callId ?: "",
                        currentData?.forceShowRateWindow ?: false,
                        ratings,
                        {
                            showFreeMatchRankingPopLambda25(this, it)
                        }
                    )
                }
            } else if (isHangOut) {
                blurTimer?.cancel()
                hasHungOut = true
                initLoading()
            }
            // Reached on every path that gets this far, even when no popup is shown and this is
            // not a hang-up.
            pauseCountTimer()
            isShowedFreeMatchRankingPop = true

        } catch (ec: Exception) {
            ec.printStackTrace()
            CrashReport.postCatchedException(ec)
        }
    }

    companion object {
        val TAG: String = LiveActivityMatchX::class.java.simpleName
    }
}
