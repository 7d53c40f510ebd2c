package com.brasabex.video.live.live

import android.os.CountDownTimer
import android.view.View
import buried.BuriedUtils
import com.example.PopuWindows.PopuWindowsHint
import com.example.config.AnalyticsEventLogger
import com.example.config.CommonConfig
import com.example.config.DebugLogger
import com.example.config.ThreadUtil
import com.example.config.TimeUtils
import com.example.config.ToastUtils
import com.example.config.ViewUtils
import com.example.config.base.BasePayActivity
import com.example.config.model.ChatContentModel
import com.example.config.model.ChatItem
import com.example.config.model.CommandModel
import com.example.config.model.HistoryListModel
import com.example.config.model.VideoCallBean
import com.example.config.model.WhatsAppResponse
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import com.brasabex.video.live.databinding.ActivityLiveBinding
import im.zego.zegoexpress.ZegoExpressEngine
import keyboard.KeyboardHeightListener
import kotlin.math.ceil

/**
 * 直播/视频通话页。
 */
class LiveActivity : BasePayActivity(), LiveView, KeyboardHeightListener {
    companion object {
        val TAG: String = "LiveActivity"
        // 游戏动画最小显示间隔（毫秒）
        var gameAnimateShowMinInterval: Long = 16 * 60 * 1000L
        // 游戏动画最后一次显示时间（静态变量）
        var gameAnimateLastShowTm = 0L
    }

    var binding: ActivityLiveBinding? = null
    var currentData: VideoCallBean? = null
    private var timeCountTimer: CountDownTimer? = null

    var timeCountLong: Int = 0

    private var matchTimer: CountDownTimer? = null

    private var isShowedGiftGuide = false
    private var giftStartTimer:CountDownTimer? = null

    var engine: ZegoExpressEngine? = null
        private set

    private var freeTime: Int = -1

    private var bannerImageLoader: BannerImageLoader? = null

    private var connectingStartTime: Long = 0

    private var stopPage: String = ""

    var videoCallType: String? = null


    /**
     * 开始记录剩余通话时间和全部通话时间。
     */
    fun startCountTime() {
        // 记录免费通话时间
        when (videoCallType) {
            "subZego", "freeZego", "blurVideo", "freeVideo" -> {
                binding?.apply {
                    // Before the first tick, the tip shows the full playSec.
                    freeRemainTimeTip?.text =
                        getFreeTimeRemainText(currentData?.playSec ?: 0)
                    llFreeRemainTimeTip?.visibility = View.VISIBLE
                }
                binding?.llFreeRemainTimeTip?.apply {
                    postInvalidate()
                }
            }
            "payZego" -> {
                binding?.llFreeRemainTimeTip?.visibility = View.INVISIBLE
                // Any pending gift timer is cancelled first so only one delayed gift animation is
                // scheduled.
                giftStartTimer?.cancel()
                startShowGiftAnimation()
            }
            else -> {
                binding?.llFreeRemainTimeTip?.visibility = View.INVISIBLE
            }
        }
        // Cancelling the old timer and zeroing the count stops a repeated start from running two
        // clocks that would double-count seconds.
        timeCountTimer?.cancel()
        timeCountLong = 0

        binding?.apply {
            liveFreeTime?.visibility = View.VISIBLE
        }
        // The timer is used as an open-ended count-up clock. The Int.MAX_VALUE millisecond limit
        // (about 24.8 days) is never meant to be reached, so onFinish does nothing and each
        // one-second tick adds one to timeCountLong.
        timeCountTimer = object : CountDownTimer(Int.MAX_VALUE.toLong(), 1000L) {
            override fun onTick(millisUntilFinished: Long) {
                timeCountLong += 1
                val duration = TimeUtils.formatDuration(timeCountLong)

                binding?.apply {
                    liveFreeTime?.text = duration
                }

                when (videoCallType) {
                    "subZego", "freeZego", "blurVideo", "freeVideo" -> {
                        binding?.apply {
                            val playSec = currentData?.playSec ?: 0
                            var freeRemainSec = playSec - timeCountLong

                            // The remaining free time is clamped at zero. With playSec 30, tick 45
                            // shows 0 rather than -15.
                            if (freeRemainSec < 0) freeRemainSec = 0

                            freeRemainTimeTip?.text = getFreeTimeRemainText(freeRemainSec)
                            freeRemainTimeTip?.invalidate()
                        }
                    }
                }

                if (timeCountLong == 1 && ("payVideo" == videoCallType || "payZego" == videoCallType)) {
                    videoCallDurationBuried()
                } else if (timeCountLong%60 == 1 && ("payVideo" == videoCallType || "payZego" == videoCallType)) {
                    videoCallDurationBuried()
                }
            }

            override fun onFinish() {

            }
        }

        timeCountTimer?.start()

        currentData?.let {
            val remainSec = it.remainSec
            // The remaining-time progress bar appears only when remainSec is positive.
            if (remainSec > 0) {
                binding?.apply {
                    timeRemainCountDownCl?.visibility = View.VISIBLE
                    pbTimeRemain?.timeSecond = remainSec
                    pbTimeRemain?.start()
                }
            }
        }

        showStartAlertMsg()
    }

    fun startShowGiftAnimation() {
        // Once isShowedGiftGuide is true, no further delayed animation is scheduled.
        if (isShowedGiftGuide) {
            return
        }

        // giftShowDelaySec is converted to milliseconds. For example, 5 becomes 5000.
        val PAY_STATUS_GIFT_SHOW_SECONDS = CommonConfig.instance.giftShowDelaySec * 1000L
        giftStartTimer = object : CountDownTimer(PAY_STATUS_GIFT_SHOW_SECONDS, 1000L) {
            override fun onFinish() {
                showGiftAnimation()
            }

            override fun onTick(millisUntilFinished: Long) {
            }
        }
        giftStartTimer?.start()
    }

    fun stopPushStream() {
        engine?.stopPublishingStream()
    }

    /**
     * 结束通话并上报埋点。
     */
    fun stopVideoCall() {
        // The stop event is sent only for Zego call types, and only when girlId is present.
        if (videoCallType == "freeZego" || videoCallType == "payZego") {
            // 具体埋点业务见 BuriedUtils
            currentData?.girlId?.let { girlId ->
                val duration = System.currentTimeMillis() - connectingStartTime
                BuriedUtils.callStop(
                    girlId,
                    currentData?.roomInfo?.callId ?: "",
                    videoCallType, stopPage,
                    duration.toInt()
                )
                // The start time and stop page are cleared after reporting, so a later stop does
                // not reuse them.
                connectingStartTime = 0
                stopPage = ""
            }
        }

        if (videoCallType == "payVideo" || videoCallType == "freeVideo" || videoCallType == "payZego" || videoCallType == "freeZego") {
            videoCallDurationBuried()
        }
    }

    /**
     * 暂停页面：取消计时器、暂停流并退出房间。
     */
    fun toPause() {
        DebugLogger.debug(TAG, "toPause")
        cancelCommonTimer()

        presenter?.pause()

        matchTimer?.cancel()

        pauseStream()

        leaveHome()

        presenter?.cancelLoad()

        when (getCurrentPlayType()) {
            "real", "chatGirl" -> {
                pauseStream()
                logOutRoom(currentData?.roomInfo?.roomId)
            }
            "mock" -> {
                binding?.mockStreamCamera?.onVideoPause()
            }
        }
        binding?.apply {
            mockStreamCamera?.onVideoPause()
        }
    }

    @Subscribe(tags = [Tag("TRY_START_SPIN")], thread = EventThread.MAIN_THREAD)
    fun tryStartGame(msg: CommandModel?) {
        // Commands with no data or an empty callId are ignored. The game opens only when callId
        // equals the current user id.
        if (msg?.data == null || msg.data.callId.isNullOrEmpty()) {
            return
        }
        if (msg.data.callId != CommonConfig.instance.getUserId()) {
            return
        }
        msg.data.toastDesc?.let { ToastUtils.showToast(it) }
        openGame()
    }

    override fun updateCancelGiftStauts(msg: ChatItem) {
        ThreadUtil.runOnMainThread {
        }
    }

    @Subscribe(tags = [Tag("UPDATE_TASK")], thread = EventThread.MAIN_THREAD)
    fun updateCoin(i: String) {
        binding?.coinNum?.text = CommonConfig.instance.coinBalance.toString()

        binding?.tvConnectedCoinNum?.text = CommonConfig.instance.coinBalance.toString()
    }

    @Subscribe(tags = [Tag("REMAIN_MSG_TIME")], thread = EventThread.MAIN_THREAD)
    fun updateMsgTimes(time: String) {
        // An update is accepted only if it is not above the stored count, or if no count is stored
        // (-1), so the count can only go down. The value must be an integer string because toInt
        // throws otherwise.
        if (time.toInt() <= freeTime ||
            freeTime == -1
        ) {
            if (time.toInt() > 0) {
                binding?.editFake?.hint = ""
                binding?.liveInputMsg?.hint = ""

                // A positive count clears both hints and is kept. Zero or a negative value
                // restores the default hint and resets freeTime to -1.
                freeTime = time.toInt()
            } else if (time.toInt() < 0) {
                binding?.editFake?.hint =
                    resources.getString(com.example.config.R.string.square_details_edit_hint)
                binding?.liveInputMsg?.hint = ""
                freeTime = -1
            } else if (time.toInt() == 0) {
                binding?.editFake?.hint = resources.getString(com.example.config.R.string.square_details_edit_hint)
                binding?.liveInputMsg?.hint = ""
                freeTime = -1
            }
        }
    }

    override fun updateMsgView(anotherId: String?, chatId: Int, data: HistoryListModel) {
        presenter!!.addMessage(anotherId, chatId, data)
    }

    @Subscribe(tags = [Tag("fwvs")], thread = EventThread.MAIN_THREAD)
    fun updateRewardTaskDot(taskStatus: Boolean?) {
        bannerImageLoader?.getRewardFlagList()?.forEach {
            if (taskStatus == true) {
                it.visibility = View.VISIBLE
            } else {
                it.visibility = View.GONE
            }
        }
    }

    override fun updateSayHelloMsgShow(sayHello: Boolean?) {
        ThreadUtil.runOnMainThread {
        }
    }

    @Subscribe(tags = [Tag("HAS_BUY_SPECIAL")], thread = EventThread.MAIN_THREAD)
    fun updateSpecial(ignore: String) {
        val payOnce = ViewUtils.getSpecialSku()

        if (payOnce == null) {
            return
        }

        binding?.tvTimeRemainPrice?.text = "$" + payOnce.price
        // Only the text before the first space of the title is shown, so "100 coins" becomes
        // "100". The title must contain a space, or substring gets -1 and throws.
        binding?.tvTimeRemainCoins?.text = payOnce.title.substring(0, payOnce.title.indexOf(" "))
    }

    override fun updateStrategyMsgShow(msg: ChatItem, sayHello: Boolean?) {
        var strategy: ChatContentModel? = ChatContentModel()
        if (msg.content.isNotEmpty()) {
            try {
                val gson = CommonConfig.instance.getGson()
                // If parsing fails, the error is logged and strategy keeps its default empty
                // model.
                strategy = gson!!.fromJson(
                    msg.content,
                    ChatContentModel::class.java
                )
            } catch (e: Exception) {
                DebugLogger.error(TAG, msg.content, e)
            }
        }


        ThreadUtil.runOnMainThread {
        }
    }

    override fun updateWhatsapp(response: WhatsAppResponse) {
        // This default title remains when the code is nonzero, the data is blank, or the user type
        // is "real". Consumption is logged only when a number is shown.
        var title = "The girl hasn't update her whatsapp"
         if (response.code == 0) {
            if (!response.data.isNullOrBlank() && currentData?.userType != "real") {
                binding?.whatappNeedCoin?.visibility = View.GONE

                if (response.data != null) {
                   title = "Whatsapp: " + response.data
                }
                CommonConfig.instance.logConsume(
                    "coinsPerWhatsapp",
                    currentData?.girlId ?: "",
                    consumeLogModel
                )
            }
        }
        // Both callbacks are empty, so the popup is informational only.
        val hintPopu = PopuWindowsHint.createHintPopu(
            this@LiveActivity,
            title,
            {

            },
            {

            },
            showRevertReadingsButton = false,
            isFreeCall = false,
        )
        // A failure to show the popup prints the stack trace instead of propagating.
        try {
            binding?.container?.let { container ->
                hintPopu.showIn(container, this@LiveActivity, "LiveActivity updateWhatsapp showHintPopu")
            }
        }catch (e :Exception) {
            e.printStackTrace()
        }
    }

    fun videoCallDurationBuried() {
        // Elapsed milliseconds are rounded up to whole seconds. For example, 61,200 ms is reported
        // as 62.
        val duration = ceil((System.currentTimeMillis() - connectingStartTime) / 1000.0).toLong()
        AnalyticsEventLogger.logVideoTime(duration.toString(), videoCallType)
    }

}
