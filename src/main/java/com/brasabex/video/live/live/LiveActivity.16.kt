package com.brasabex.video.live.live

import analytics.CallEndReasons
import app.analytics.LogKeys
import android.os.CountDownTimer
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import com.example.PopuWindows.PopuWindowsHint
import com.example.config.BillingRepository
import com.example.config.CommonConfig
import com.example.config.PayUtils
import com.example.config.PopuWindows.HintPopup
import com.example.config.R
import com.example.config.ToastUtils
import com.example.config.ViewUtils
import com.example.config.ZegoEngineHolder
import com.example.config.base.BasePayActivity
import com.example.config.databinding.DiscountCardCallingBinding
import com.example.config.databinding.DiscountCardWaitingBinding
import com.example.config.log.umeng.log.SensorLogReporter
import com.example.config.log.umeng.log.SensorsLogSender
import com.example.config.log.umeng.log.UiLogHandler
import com.example.config.model.ConsumeLogModel
import com.example.config.model.VideoCallBean
import com.example.config.model.gift.GiftModel
import com.example.config.view.BuyEasyPopupNew
import com.example.other.chat.ChatTipAdapter
import com.hwangjr.rxbus.RxBus
import com.brasabex.video.live.databinding.ActivityLiveBinding
import app.constants.CoinKeys
import app.constants.EntryChannelKeys
import app.constants.EventKeys
import app.constants.GiftTypeKeys
import app.constants.VipPrivilegeKeys
import app.game.LotteryController
import keyboard.KeyboardHeightListener
import app.notify.NoticeBar
import org.json.JSONException
import org.json.JSONObject

class LiveActivity : BasePayActivity(), LiveView, KeyboardHeightListener {

    companion object {
        val TAG = "LiveUniversal"
        val gameAnimateShowMinInterval: Long = 0L
        /**
         * Kept in the companion, so the value is shared by every LiveActivity instance in the
         * process.
         */
        var gameAnimateLastShowTm: Long = 0L
    }

    lateinit var adapter: ChatTipAdapter

    var age: TextView? = null

    var balance_num: TextView? = null

    var bannerImageLoader: BannerImageLoader? = null

    var binding: ActivityLiveBinding? = null

    var currentData: VideoCallBean? = null

    var currentSudMgId: Long? = null

    var allStationNotifyController : NoticeBar? = null

    var currentChoseType = ""
    /**
     * Second within each minute at which the per-minute charge is checked; must stay within 0..59.
     */
    var consumeTimeNode = 10
    var consumeTime = 0 // 当前时间

    var coinTimer: CountDownTimer? = null

    var commonTimer: CountDownTimer? = null

    var confirmConsumePopup: PopupWindow? = null

    var confirmPopupIcon: ImageView? = null

    var confirmPopupView: View? = null

    var consumeCount: Int = 0

    var country: TextView? = null

    var discountCardCallingBinding: DiscountCardCallingBinding? = null

    var discountCardWaitingBinding: DiscountCardWaitingBinding? = null

    private var gameController: LotteryController? = null

    private var lottery_game_root_cl: View? = null

    var cardId: Int? = null
    private var videoCallType: String? = null
    var currentExit =  0
    var cardType: String? = null
    var connectStartTime: Long = 0
    var connectingStartTime: Long = 0 // 用户在connecting页的开始时间
    var connectUsedTime: Long = 0
    var blurTimer: CountDownTimer? = null
    var blurIndex: Int = 0

    fun close() {
        // A JSON failure is only printed and does not stop the popup being dismissed.
        try {
            val json = JSONObject()
            json.put(LogKeys.getActionType(), "cancel")
            json.put(LogKeys.getElementType(), "BUTTON")
            json.put(LogKeys.getElementName(), "CLOSE")
            json.put("page_url", "connecting")
            json.put("source_channel", "video_chat")
            json.put("author_id_str", currentData?.girlId)
            UiLogHandler.getInstance().reportClick(json)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        if (confirmConsumePopup != null) {
            confirmConsumePopup!!.dismiss()
        }
    }

    fun closeUserCamera() {
        ZegoEngineHolder.enableCamera(false)
    }

    fun connectedHangOutConfirm() {
        // This check comes before the payZego one, so its popup wins when both apply. Confirm
        // hangs up; cancel keeps the call.
        if (isPayZegoTenBefore()) {
            val hintPopup: HintPopup = PopuWindowsHint.createHintPopup(
                this,
                currentData?.banHungUpDesc.toString(),
                { liveHungOutFinish() },
                {},
                true,
                false,
                confirmText = resources.getString(R.string.exit_layout_tv2),
                cancelText = resources.getString(R.string.exit_layout_tv3)
            )
            // If showing the popup throws, the error is only printed. The call stays up because of
            // the return below.
            try {
                hintPopup.show(binding?.liveHungOut, this, "LiveActivity connectedHangOutConfirm showHintPopu")
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return
        }
        if ("payZego" == videoCallType) {
            val hintPopup: HintPopup = PopuWindowsHint.createHintPopup(
                this,
                "Are you sure to stop call now?",
                { liveHungOutFinish() },
                {},
                false,
                true,
                confirmText = resources.getString(R.string.exit_layout_tv2),
                cancelText = resources.getString(R.string.exit_layout_tv3)
            )
            try {
                hintPopup.show(binding?.liveHungOut, this, "LiveActivity connectedHangOutConfirm1 showHintPopu")
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return
        }
        // All other call types hang up at once without asking.
        liveHungOutFinish()
    }

    // Counts call seconds and charges once per minute when the counter reaches consumeTimeNode
    fun consumeCoin() {
        // Cancel any running timer first so a restart never leaves two tickers charging the same
        // minute.
        consumeTimer?.cancel()
        consumeTime = 0
        // Int.MAX_VALUE ms is about 24.8 days, so the timer runs for the whole call and onFinish
        // does nothing; it stops only by cancel().
        consumeTimer = object : CountDownTimer(Int.MAX_VALUE.toLong(), 1000L) {
            override fun onTick(millisUntilFinished: Long) {
                // Ticks after the activity starts finishing are ignored, so no charge or popup
                // lands on a dying screen.
                if (!isFinishing && !isDestroyed) {
                    consumeTime = consumeTime + 1
                    // The counter cycles 1..59, 0, so with consumeTimeNode = 10 a check fires at
                    // 10 s, 70 s, 130 s and so on. That is once per 60 ticks.
                    if (consumeTime == 60) {
                        consumeTime = 0
                    }
                    // consumeTimeNode must be within 0..59 to ever match; larger values never
                    // trigger a charge.
                    if (consumeTime == consumeTimeNode) {
                        // A charge happens only if the balance covers a full minute. The return
                        // skips the teardown below.
                        if (CommonConfig.AccountManager.getInstance().getCoinsNum() >= getCoinsPerMin()) {
                            calculateCoin("auto")
                            return
                        }
                        // Teardown order: pause the stream, leave the room, stop the call, log the
                        // no-coins reason, stop both timers, then show the run-out popup.
                        pauseStream()
                        logOutRoom(currentData?.roomInfo?.roomId)
                        stopVideoCall()
                        logVideoCallEnd(CallEndReasons.getNoCoins())
                        timeCountTimer?.cancel()
                        consumeTime = 0
                        // Cancelling from inside onTick stops later ticks, so the teardown runs
                        // once.
                        consumeTimer?.cancel()
                        showCoinsRunOutPopup()
                    }
                }
            }

            override fun onFinish() {
            }
        }.apply { start() }
    }

    fun exitNow() {
        try {
            val json = JSONObject()
            json.put(LogKeys.getActionType(), "cancel")
            json.put(LogKeys.getElementType(), "BUTTON")
            json.put(LogKeys.getElementName(), "CLOSE")
            json.put("page_url", "connecting")
            json.put("source_channel", "video_chat")
            json.put("author_id_str", currentData?.girlId)
            json.put("task_name", "stop_connecting_pop")
            UiLogHandler.getInstance().reportClick(json)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        // The call and stream stop before leaving the room; realExit runs before finish().
        stopVideoCall()
        pauseStream()
        val roomId = currentData?.roomInfo?.roomId
        logOutRoom(roomId)
        realExit()
        finish()
    }

    override fun fetchMsg(anotherId: String?, chatId: Int?, hideMsgWindow: Boolean?) {
        getPresenter().fetchMsg(anotherId, chatId, hideMsgWindow)
    }

    /**
     * Missing call data is logged as empty strings, never null.
     */
    override fun getConsumeLogModel(): ConsumeLogModel{
        val consumeLogModel = ConsumeLogModel()
        consumeLogModel.setGirlUdid(currentData?.girlId ?: "")
        consumeLogModel.setGirlCountry(currentData?.locale ?: "")
        consumeLogModel.setFunction(EntryChannelKeys.getVideoChat())
        consumeLogModel.setCgLibrary(currentData?.cgLibrary ?: "")
        return consumeLogModel
    }

    var consumeTimer: CountDownTimer? = null

    var buyVipAndCoinPopup: BuyEasyPopupNew? = null
    var timeCountTimer: CountDownTimer? = null

    override fun clickEnough() {
        // Each pending flag is cleared before it is acted on, so one click handles it once.
        if (isHistoryPop) {
            isHistoryPop = false
            toHistory()
        }
        if (isFreeTimesPop) {
            isFreeTimesPop = false
        }
    }

    private var getCoinsPerMinSC = 0

    fun buy() {
        CommonConfig.AccountManager.getInstance().onShowBuyPopup()
        val title = resources.getString(R.string.Buy_Vip_And_Coins_tv22)
        val buyDesc: String = resources.getString(R.string.Buy_Vip_And_Coins_tv24)
        val buyDescFormat: String =
            String.format(resources.getString(R.string.Buy_Vip_And_Coins_tv40), getCoinsPerMin().toString())

        val videoCallBean = currentData
        val girl_url = videoCallBean?.girlId ?: ""
        val girl_online = videoCallBean?.avatar ?: ""
        val unlock_card_btn_txt: String = resources.getString(R.string.Buy_Vip_And_Coins_tv28)
        val charge_type = "coinsPerUnlockVideo"
        showBuyVipAndCoins(
            1,
            0,
            title,
            buyDesc,
            buyDescFormat,
            "unlock_live_video",
            girl_url,
            girl_online,
            "",
            unlock_card_btn_txt,
            charge_type,
            object : ViewUtils.ClickCallBack {
                override fun enoughClick(type: Int) {
                    if (type == 0) {
                        // Type 0 and type 1 take the same path. Video types spend
                        // coinsPerVideoCall and mark the unlock; Zego types only remove the blur.
                        if ("blurVideo" == getCurrentPlayType() || "freeVideo" == getCurrentPlayType() || "payVideo" == getCurrentPlayType()) {
                            CommonConfig.AccountManager.getInstance().consumeCoins(
                                "coinsPerVideoCall",
                                currentData!!.girlId,
                                getConsumeLogModel()
                            )
                            setHasUnlockMock(true)
                            hideBlur()
                            continueVideo()
                        } else if ("subZego" == getCurrentPlayType() || "freeZego" == getCurrentPlayType() || "realZego" == getCurrentPlayType() || "payZego" == getCurrentPlayType()) {
                            hideBlur()
                            continueVideo()
                        }
                    } else if (type == 1) {
                        if ("blurVideo" == getCurrentPlayType() || "freeVideo" == getCurrentPlayType() || "payVideo" == getCurrentPlayType()) {
                            CommonConfig.AccountManager.getInstance().consumeCoins(
                                "coinsPerVideoCall",
                                currentData!!.girlId,
                                getConsumeLogModel()
                            )
                            setHasUnlockMock(true)
                            hideBlur()
                            continueVideo()
                        } else if ("subZego" == getCurrentPlayType() || "freeZego" == getCurrentPlayType() || "realZego" == getCurrentPlayType() || "payZego" == getCurrentPlayType()) {
                            hideBlur()
                            continueVideo()
                        }
                    }
                }
            }, object : BillingRepository.BuyCallBack {
                override fun buyFailed(reason: String) {
                }

                override fun buySuccess(type: Int) {
                    if (type == 0) {
                        // The CHARGE_VIP event is posted before the unlock runs.
                        RxBus.get().post("CHARGE_VIP", "")
                        if ("blurVideo" == getCurrentPlayType() || "freeVideo" == getCurrentPlayType() || "payVideo" == getCurrentPlayType()) {
                            CommonConfig.AccountManager.getInstance().consumeCoins(
                                "coinsPerVideoCall",
                                currentData!!.girlId,
                                getConsumeLogModel()
                            )
                            setHasUnlockMock(true)
                            hideBlur()
                            continueVideo()
                        } else if ("subZego" == getCurrentPlayType() || "freeZego" == getCurrentPlayType() || "realZego" == getCurrentPlayType() || "payZego" == getCurrentPlayType()) {
                            hideBlur()
                            continueVideo()
                        }
                    } else {
                        // Any purchase type other than 0 reopens the buy popup by calling buy()
                        // again.
                        buy()
                    }
                }
            }, currentData?.locale ?: ""
        )
    }
    fun getCurrentPlayType(): String {
        // With no call data the type falls back to "10s", which matches none of the unlock
        // branches.
        return currentData?.videoCallType ?: "10s"
    }

    private var isHistoryPop = false
    private var isFreeTimesPop = false

    private var matchTimer: CountDownTimer? = null

    fun cancelMatchTimer() {
        if (matchTimer != null)
            matchTimer!!.cancel()
        // The display resets to 00:00 even when no match timer was started.
        binding?.loadingDuration?.text = "00:00"
    }

    fun checkAvailableNumSendGift(gift: GiftModel, isGiftPop: Boolean) {
        // The VIP privilege check runs before the coin check, so a VIP gift without the privilege
        // always opens the VIP popup.
        if ((gift.giftType == GiftTypeKeys.getVipType())
            && (!PayUtils.hasPrivilege(VipPrivilegeKeys.getVipGift()))
        ) {
            showVipBuyPop(VipPrivilegeKeys.getVipGift())
            return
        }

        // Only gifts paid in coins are checked against the balance; other cost types skip this
        // check.
        if ((CommonConfig.AccountManager.getInstance().getCoinsNum() < gift.coins)
            && (gift.costType == CoinKeys.getCoins())
        ) {
            ToastUtils.showToast("coins not enough to send gift~")
            showBuyPop("coinsBuyGift", 1, true, false, isGiftPop)
            return

        }
        sendGift(gift)
        // The send_gift_during_call event is reported only after sendGift has been called.
        try {
            val json = JSONObject()
            json.put(LogKeys.getGirlUdid(), currentData?.girlId)
            json.put(LogKeys.getGirlCountry(), currentData?.locale)
            json.put(LogKeys.getGiftId(), gift.getName())
            json.put(LogKeys.getUserCoins(), getCoinsPerMinSC)
            json.put(LogKeys.getCardId(), cardId)
            json.put(LogKeys.getCardType(), cardType)
            json.put(LogKeys.getTriggerPage(), SensorLogReporter.resolveTriggerPage(EventKeys.getLiveChatGirl()))
            json.put(
                LogKeys.getPreviousPage(),
                SensorLogReporter.resolvePreviousPage(EventKeys.getLiveChatGirl())
            )
            UiLogHandler.getInstance()
                .reportEvent(SensorsLogSender.Events.send_gift_during_call, json)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

    }

    var showFreeHintPopupWindows: PopupWindow? = null

    override fun clearList() {
        val chatAdapter = binding?.liveChatList?.adapter
        if (chatAdapter != null) {
            (chatAdapter as LiveChatAdapter).clearAllData()
        }
    }

    override fun finish() {
        // The game view is hidden and its start flags reset before super.finish().
        lottery_game_root_cl?.visibility = View.GONE
        gameController?.resetStartFlags()
        super.finish()
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    fun dismissFreeHintPopup() {
        // No dismissal is attempted once the activity is finishing or destroyed.
        if (isFinishing || isDestroyed) {
            return
        }
        if (showFreeHintPopupWindows != null) {
            showFreeHintPopupWindows!!.dismiss()
        }
    }

}
