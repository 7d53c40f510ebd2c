package com.brasabex.video.live.live

import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.widget.PopupWindow
import app.analytics.ItemTypes
import app.analytics.LogKeys
import app.analytics.UserSession
import app.capture.ScreenCaptureUtils
import app.constants.CoinKeys
import app.constants.EventKeys
import app.constants.GiftTypeKeys
import app.constants.PageKeys
import app.constants.VipPrivilegeKeys
import app.network.ApiProvider
import com.example.PopuWindows.PopuWindowsHint
import com.example.config.CommonConfig
import com.example.config.DebugLogger
import com.example.config.PayUtils
import com.example.config.R
import com.example.config.ToastUtils
import com.example.config.ZegoEngineHolder
import com.example.config.base.BasePayActivity
import com.example.config.log.umeng.log.SensorLogReporter
import com.example.config.log.umeng.log.SensorsLogConst
import com.example.config.log.umeng.log.SensorsLogSender
import com.example.config.log.umeng.log.UiLogHandler
import com.example.config.model.ChatItem
import com.example.config.model.VideoCallBean
import com.example.config.model.gift.GiftModel
import com.example.other.call.GirlHistoryActivity
import com.example.other.chat.ChatTipAdapter
import com.brasabex.video.live.databinding.ActivityLiveMatchxBinding
import keyboard.KeyboardHeightListener
import im.zego.zegoexpress.ZegoExpressEngine
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.json.JSONException
import org.json.JSONObject

class LiveActivityMatchX : BasePayActivity(), LiveView, KeyboardHeightListener {
    private var timeCountTimer: CountDownTimer? = null
    private var blurTimer: CountDownTimer? = null
    var binding: ActivityLiveMatchxBinding? = null
    private var commonTimer: CountDownTimer? = null
    private var hasStop = false
    private var engine: ZegoExpressEngine? = null
    private var pullStreamId = ""
    private var matchTimer: CountDownTimer? = null
    private var confirmConsumePopup: PopupWindow? = null
    private var isFreeTimesPop: Boolean = false
    private var isHistoryPop: Boolean = false

    var currentData: VideoCallBean? = null
    private var isShowChildReportHint: Boolean = false
    private var HISTORY_RESULT = 22223

    private var hasHungOut = false
    private var loadingShowCount = 0
    private var consumeTimer: CountDownTimer? = null
    private var consumeCount = 0
    private var timeCountLong = 0
    private var videoCallType: String? = null
    private var cardType: String? = null
    private var cardId: Int? = null

    lateinit var adapter: ChatTipAdapter

    private fun startTimer(timerLong: Long, finishCallback: () -> Unit) {
        // Cancelling first ensures only one common timer runs. The callback fires once after
        // timerLong ms, and ticks are ignored.
        cancelCommonTimer()

        commonTimer = object : CountDownTimer(timerLong, 1000) {
            override fun onTick(millisUntilFinished: Long) {
            }

            override fun onFinish() {
                finishCallback()
            }
        }
        commonTimer?.start()
    }

    private fun stopPullStream() {
        DebugLogger.debug(TAG, "stopPullStream")
        // An empty stream id means nothing is playing, so there is nothing to stop.
        if (!pullStreamId.isNullOrEmpty()) {
            engine?.stopPlayingStream(pullStreamId);
        }

        // Free and subscription calls cover the view with an opaque blur once the stream stops.
        if ("freeZego" == videoCallType || "subZego" == videoCallType) {
            binding?.liveBlur?.alpha = 1f
        }
    }

    private fun takeReportPic(
        authorId: String,
        reason: String,
        callId: String,
        callType: String
    ) {
        // With no camera bitmap available nothing is captured, so no report is sent.
        val bitmap = binding?.liveStreamCamera?.bitmap
        if (bitmap != null) {
            ScreenCaptureUtils.capture(
                bitmap, this@LiveActivityMatchX
            ) { imageUrl ->
                if (currentData == null || currentData?.girlId == null || imageUrl == null) {
                    return@capture
                }
                DebugLogger.info(TAG, "imagerUrl:${imageUrl}");
                if (reason.isNullOrEmpty()) {
                    return@capture
                }
                ApiProvider.compositeService().reportCall(
                    authorId, reason, callId, callType, imageUrl
                ).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({
                    // Code 2007 with a message shows a blocking hint and marks it shown before
                    // hanging up. Any other code hangs up and toasts the returned data.
                    if (it.code == 2007) {
                        if (!it.msg.isNullOrEmpty()) {
                            var popup = PopuWindowsHint.showConfirmPopup(
                                this@LiveActivityMatchX, "", it.msg ?: "", "", callback = {
                                }, finishCallback = {
                                    if (currentPlayType == "freeZego") {
                                        blurTimer?.cancel()
                                        hasHungOut = true
                                        initLoading()
                                    } else {
                                        initLoading()
                                    }
                                }
                            )
                            binding?.liveLayout?.let { it1 ->
                                popup.show(
                                    it1, this@LiveActivityMatchX, "LiveActivityMatchX reportCall"
                                )
                            }

                            isShowChildReportHint = true
                            liveHungOutFinish();

                        } else {
                            liveHungOutFinish();
                        }
                    } else {
                        liveHungOutFinish();
                        it.data?.let { it1 -> ToastUtils.showToast(it1) }
                    }

                }, {
                })
            }
        }
    }

    private fun toAppBackground() {
        stopVideoCall();
        logOutRoom(currentData?.roomInfo?.roomId)
        // A positive consumeCount means minutes were charged, so the end is logged as a chat call
        // rather than a matchX call.
        if (consumeCount > 0) {
            logVideoCallEnd(ItemTypes.typeZero, SensorsLogConst.Tasks.VIDEO_CHAT_CALL_END)
        } else {
            logVideoCallEnd(ItemTypes.typeZero, SensorsLogConst.Tasks.VIDEO_MATCHX_CALL_END)
        }
        consumeTimer?.cancel()
        timeCountTimer?.cancel()
        saveRandomMatchCallHistory();
        finish()
    }

    private fun toHistory() {
        // hasStop is set before leaving, and realExit runs after the history screen is launched.
        hasStop = true;
        val intent = Intent(this, GirlHistoryActivity::class.java)
        val bundle = Bundle()
        bundle.putSerializable("column-count", getPresenter().columnCount())
        intent.putExtras(bundle)
        this.startActivityForResult(intent, HISTORY_RESULT)
        realExit()
    }

    private fun applyCancelGiftStatus(activity: LiveActivityMatchX, msg: ChatItem) {
        activity.hideLoading()
        activity.binding?.liveChatList?.let {
            activity.binding?.liveChatList?.adapter?.let {
                (activity.binding?.liveChatList?.adapter as (LiveChatAdapter)).updateCancelGiftStatus(
                    msg
                )
            }
        }
    }

    private fun updateFreeVisibility() {
        // Free and subscription calls keep the free badge as it is; all other types hide it.
        if (videoCallType == "freeZego" || videoCallType == "subZego") {
        } else {
            binding?.isFree?.visibility = View.GONE
        }
    }

    override fun addMatchCountedTime() {
        loadingShowCount++
    }

    fun cancelMatchTimer() {
        matchTimer?.cancel()
    }

    fun checkAvailableNumSendGift(gift: GiftModel, isGiftPop: Boolean) {
        // VIP gifts require the privilege first; without it the VIP purchase popup opens instead.
        if (gift.giftType == GiftTypeKeys.vipType) {
            if (!PayUtils.hasPrivilege(VipPrivilegeKeys.vipGift)) {
                showVipBuyPop(VipPrivilegeKeys.vipGift)
                return
            }
        }
        // The balance is checked only for gifts paid in coins; other cost types skip straight to
        // sending.
        if (CommonConfig.AccountManager.getInstance()
                .coinBalance() < gift.coins && gift.costType == CoinKeys.coins
        ) {
            ToastUtils.showToast("coins not enough to send gift~")
            showBuyPop("coinsBuyGift", 1, true, false, isGiftPop)
            return
        }
        sendGift(gift)
        // The event is logged after the gift is sent, so a JSON failure only loses the log entry.
        val props = JSONObject()
        try {
            props.put(LogKeys.authorIdKey(), currentData?.girlId)
            props.put(LogKeys.localeKey(), currentData?.locale)
            props.put(LogKeys.giftNameKey(), gift.name)
            props.put(LogKeys.coinsPerMinKey(), coinsPerMin)
            props.put(LogKeys.cardIdKey(), cardId)
            props.put(LogKeys.cardTypeKey(), cardType)
            props.put(LogKeys.sourcePageKey(), UserSession.currentPageName())
            props.put(
                LogKeys.previousPageKey(),
                SensorLogReporter.resolvePreviousPage(EventKeys.liveChatGirl)
            )
            UiLogHandler.instance()
                .reportEvent(SensorsLogSender.Events.send_gift_during_call, props)
        } catch (e: JSONException) {
            e.printStackTrace()

        }

    }

    override fun clearList() {
        // Same LiveChatAdapter cast as above.
        binding?.liveChatList?.adapter?.let { (it as (LiveChatAdapter)).clearAllData() }
    }

    override fun clickEnough() {
        // The history flag is consumed once, so a repeat click does not navigate again.
        if (isHistoryPop) {
            isHistoryPop = false
            toHistory()
        }

        if (isFreeTimesPop) {
            isFreeTimesPop = false
        }
    }

    fun close() {
        val props = JSONObject()
        try {
            props.put(LogKeys.resultKey(), "cancel")
            props.put(LogKeys.elementTypeKey(), "BUTTON")
            props.put(LogKeys.elementKey(), "CLOSE")
            props.put("page_url", "connecting")
            props.put("source_channel", PageKeys.matchX)

            props.put("author_id_str", currentData?.girlId)
            UiLogHandler.instance().reportClick(
                props
            )
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        // The close click is logged before the popup is dismissed, even if building the event
        // fails.
        confirmConsumePopup?.dismiss()
    }

    fun closeUserCamera() {
        ZegoEngineHolder.enableCamera(false)
    }

    fun connectedHangOutConfirm() {

        if (videoCallType == "payVideo" || videoCallType == "payZego") {
            // The short-remaining-time guard applies only to paid calls that disallow an early
            // hang-up and whose balance still covers another minute.
            if (currentData != null && !currentData!!.allowHungupBeforeContinue && CommonConfig.AccountManager.getInstance().coinBalance() >= coinsPerMin) {
                // hang-up is ignored while fewer than 3 seconds of the match play time remain
                var matchPlaySec = (currentData?.matchPlaySec ?: 0) - timeCountLong
                // Worked example: with matchPlaySec 30, timeCountLong 28 leaves 2, so the tap is
                // ignored. 27 leaves 3 and the hang-up goes ahead. A negative remainder (past the
                // match time) also goes ahead.
                if (matchPlaySec >= 0 && matchPlaySec < 3) {
                    return
                }
            }
        }


        // The ban popup takes priority over the payZego prompt. Confirming ends the call, logs it,
        // leaves the room, saves history and exits. Cancelling leaves the call running, and the
        // return keeps the later branches from also firing.
        if (isPayZegoTenBefore()) {
            val banDesc = currentData?.banHungUpDesc

            val popup = PopuWindowsHint.showHangUpConfirmPopup(
                this@LiveActivityMatchX, "$banDesc", callback1 = {
                    logHungUpCall(LogKeys.chooseConfirm, videoCallType!!)
                    logVideoCallEnd(ItemTypes.typeSuccess, SensorsLogConst.Tasks.VIDEO_CALL_END)

                    stopVideoCall();
                    logOutRoom(
                        currentData?.roomInfo?.roomId
                    );

                    saveRandomMatchCallHistory();
                    realExit()
                }, callback2 = {
                }, isBan = true, isZegoCall = false,

                okTxt = resources.getString(R.string.exit_layout_tv2),
                cancelTxt = resources.getString(R.string.exit_layout_tv3)
            )
            try {
                popup.show(
                    binding?.liveHungOut, this@LiveActivityMatchX,
                    "LiveActivityMatchX isPayZegoTenBefore"
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return;
        }


        // Only payZego asks for confirmation here. Every other call type falls through and hangs
        // up at once.
        if ("payZego" == videoCallType) {
            var msg = "Are you sure to stop call now?"
            val popup = PopuWindowsHint.showHangUpConfirmPopup(
                this@LiveActivityMatchX, msg, callback1 = {
                    liveHungOutFinish()
                }, callback2 = {
                }, isBan = false, isZegoCall = true,
                okTxt = resources.getString(R.string.exit_layout_tv2),
                cancelTxt = resources.getString(R.string.exit_layout_tv3)
            )

            try {
                popup.show(
                    binding?.liveHungOut,
                    this@LiveActivityMatchX,
                    "LiveActivityMatchX payZego"
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return;
        }

        liveHungOutFinish()
    }

    companion object {
        val TAG: String = LiveActivityMatchX::class.java.simpleName
    }
}
