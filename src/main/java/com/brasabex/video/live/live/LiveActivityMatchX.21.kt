package com.brasabex.video.live.live

import android.annotation.SuppressLint
import android.os.CountDownTimer
import android.view.View
import com.example.PopuWindows.PopuWindowsHint
import com.example.cache.AvatarLoader
import com.example.config.CommonConfig
import com.example.config.DebugLogger
import com.example.config.R
import com.example.config.ThreadUtils
import com.example.config.TimeUtils
import com.example.config.base.BasePayActivity
import com.example.config.model.VideoCallBean
import com.hwangjr.rxbus.RxBus
import com.brasabex.video.live.databinding.ActivityLiveMatchxBinding
import im.zego.zegoexpress.ZegoExpressEngine
import keyboard.KeyboardHeightListener

class LiveActivityMatchX : BasePayActivity(), LiveView, KeyboardHeightListener {
    private var binding: ActivityLiveMatchxBinding? = null

    var timeCountLong: Int = 0 //聊天时间计时  秒

    var videoCallType: String? = null // 当前视频类型
    private var followStatus: String? = null
    private var cardId: Int? = null
    private var cardType: String? = null

    private var engine: ZegoExpressEngine? = null
    private var stopVideoCall_CallId: String? = null
    private var currentData: VideoCallBean? = null
    private var timeCountTimer: CountDownTimer? = null
    private var skillTimer: CountDownTimer? = null
    private var connectStartTime: Long = 0 // 连接开始时间
    private var connectUsedTime: Long = 0 // 连接用时
    private var giftStartTimer: CountDownTimer? = null
    private var isShowedGiftGuide = false
    private var hasClickBlurLike = false
    private var isVideoFirstFrame = false
    var isSwitchPayFlag = false

    override fun showMatchResult(data: VideoCallBean) {

        isVideoFirstFrame = false
        if (isDestroyed || isFinishing) {
            // 界面可能已经销毁了
            pauseStream()
            // currentData has not been replaced yet, so this leaves the room of the previous
            // match.
            logOutRoom(currentData?.roomInfo?.roomId)
            return
        }

        setAllowScreenCapture(false)
        updateSetScreenCapture()

        DebugLogger.debug(TAG, "showMatchResult:${data.nickname},${data.videoCallType}")
        currentData = data
        videoCallType = data.videoCallType ?: ""
        logVideoCallConnecting()

        stopVideoCall_CallId = ""
        cardId = currentData?.cardId
        // cardType is replaced only by a non-null value, so a match without one keeps the previous
        // card type.
        currentData?.cardType?.let {
            cardType = it
        }
        if ("freeZego" == data.videoCallType) {
            CommonConfig.mInstance.setFreeImNormalMaleId(data.girlId)
            CommonConfig.mInstance.setFreeImNormalMaleTaskId(data.roomInfo?.callId ?: "")
        } else if ("payZego" == data.videoCallType) {
            CommonConfig.mInstance.setFreeImNormalMaleId(data.girlId)
        } else {
            CommonConfig.mInstance.setFreeImNormalMaleId("")
            CommonConfig.mInstance.setFreeImNormalMaleTaskId("")
        }
        // A negative coins value is ignored. The bus event is posted only when the balance
        // actually changes.
        if (data.coins >= 0 && CommonConfig.mInstance.coins != data.coins) {
            CommonConfig.mInstance.coins = data.coins
            RxBus.get().post("UPDATE_TASK", CommonConfig.mInstance.coins.toString())
        }
        // 连接成功统计
        connectUsedTime = System.currentTimeMillis() - connectStartTime
        getPresenter().loadGirlInfo(data.girlId)
        DebugLogger.debug(TAG, "videoCall: $videoCallType")
        CommonConfig.mInstance.isShowChatAppMsg = currentData?.showAppMsg ?: true
        // These call types always hide chat app messages, whatever the server sent.
        if (videoCallType == "payZego" ||
            videoCallType == "payVideo" ||
            videoCallType == "freeZego" ||
            videoCallType == "freeVideo"
        ) {
            CommonConfig.mInstance.isShowChatAppMsg = false
        }

        // 设置提示文案
        showTips()
        if (currentData?.reportTypeMap.isNullOrEmpty()) {
            binding?.report?.visibility = View.GONE
        } else {
            binding?.report?.visibility = View.VISIBLE
        }
        if (!currentData?.spinOptionList.isNullOrEmpty()) {
            currentData?.spinOptionList?.forEach {
                // Options with no remaining count get giftId -1.
                if (it.num <= 0) {
                    it.giftId = -1
                }
            }
        }

        hideGiftMenu()

        when (videoCallType) {
            "blurVideo" -> {
                startLeaveTimer()
                getPresenter()?.requestMatchVideo(currentData?.userType ?: "", true)
                // The delay makes the match screen last at least 3000 ms from connectStartTime.
                // For example, a 1200 ms connect waits 1800 ms, and 3000 ms or more waits 0.
                startTimer(if (connectUsedTime < 3000) {
                    3000 - connectUsedTime
                } else {
                    0L
                })
                {
                    continueVideo()
                }
            }
            "subZego" -> {
                startLeaveTimer()
                loginRoom(data.roomInfo)
            }
            "freeZego" -> {
                startLeaveTimer()
                loginRoom(data.roomInfo)
            }
            "realZego" -> {
                startLeaveTimer()
                loginRoom(data.roomInfo)
            }
            "payZego" -> {
                continueVideo()
            }
            "freeVideo" -> {
                startLeaveTimer()
                getPresenter()?.requestMatchVideo(currentData?.userType ?: "", true)
                startTimer(if (connectUsedTime < 3000) {
                    3000 - connectUsedTime
                } else {
                    0L
                })
                {
                    continueVideo()
                }
            }
            "10s" -> {
                // The 10s type starts no leave timer and no match request. It only caches after
                // 10000 ms.
                startTimer(10000) {
                    cacheVideo()
                }
            }
            "payVideo" -> {
                startLeaveTimer()
                getPresenter()?.requestMatchVideo(currentData?.userType ?: "", true)
                // payVideo starts caching before the minimum delay, unlike the other timed types.
                cacheVideo()
                startTimer(if (connectUsedTime < 3000) {
                    3000 - connectUsedTime
                } else {
                    0L
                })
                {
                    continueVideo()
                }
            }
            else -> {
            }
        }

        if (videoCallType == "realZego") {
            showUnLike()
        } else {
            if (!hasClickBlurLike) {
                if (data.userType == "chatGirl" ||
                    data.userType == "mock"
                ) {
                    showLike()
                }else {
                    showLike()
                }
            }else {
                showLike()
            }
        }

        if (data.ifShowFollow) {
            binding?.ivFollow?.visibility = View.VISIBLE
        } else {
            binding?.ivFollow?.visibility = View.GONE
        }

        bannerInit()
    }

    fun showNoCoinPopu(authorId: String, avatar: String?, productType: Int) {
        // Focus is removed from the input and the keyboard is hidden before the purchase popup
        // opens.
        binding?.liveInputMsg?.isFocusable = false

        hideSoftInput()
        val btnText = resources.getString(R.string.Buy_Vip_And_Coins_tv52)
        val title = ""
        val content = getPresenter().getNoCoinTip()

        val vipContent = AvatarLoader.instance.getAvatar(authorId, avatar ?: "")
        val vipBtnText = resources.getString(R.string.Buy_Vip_And_Coins_tv39)

        showBuyVipAndCoins(
            productType,
            0,
            btnText,
            title,
            "",
            content,
            authorId,
            vipContent,
            "",
            vipBtnText,
            "live_chat",
            {},
            {},
            currentData?.locale ?: ""
        )
    }

    override fun showRemainTimes(remainTimes: Int) {
        binding?.remainTimes?.text = remainTimes.toString()
    }

    private var startLeaveTimer: CountDownTimer? = null

    /**
     * 直播开始弹窗提示
     */
    fun showStartAlertMsg() {
        // A null or blank message shows no popup.
        if (currentData?.callStartAlertMsg.isNullOrBlank()) {
            return
        }
        val b = PopuWindowsHint.createHintPopup(
            this,
            currentData?.callStartAlertMsg.toString(),
            {},
            {
                liveHungOutFinish()
            },
            true,
            true,
            resources.getString(R.string.pop_tips5),
            resources.getString(R.string.cancel)
        )
        // If the popup fails to show, the error is ignored so the call continues.
        try {
            window.decorView?.let { b.show(it, this, "LiveActivityMatchX showStartAlertMsg") }
        } catch (e: Exception) {}
    }

    fun showUnLike() {
        followStatus = "Followed"
        binding?.ivFollow?.setImageResource(R.drawable.icon_liked)
    }

    fun startCountTime() {
        checkShowLikeMsg()
        // The old timer is cancelled and the counter reset so that a restart does not run two
        // clocks that both increment timeCountLong.
        timeCountTimer?.cancel()
        timeCountLong = 0
        binding?.liveFreeTime?.visibility = View.VISIBLE
        // A duration of Integer.MAX_VALUE ms makes this a count-up clock that runs until it is
        // cancelled. timeCountLong goes up by one on each 1000 ms tick.
        timeCountTimer = object : CountDownTimer(Integer.MAX_VALUE.toLong(), 1000) {
            @SuppressLint("SetTextI18n")
            override fun onTick(millisUntilFinished: Long) {
                timeCountLong++
                var showTime = timeCountLong
                // For paid types the clock starts counting only after the free preview. With
                // matchPlaySec 15, second 20 shows 0:05; before second 15 the result is negative,
                // so the raw count is shown instead.
                if (videoCallType == "payVideo" || videoCallType == "payZego") { showTime -= currentData?.matchPlaySec ?: 0 }
                if(showTime < 0) showTime = timeCountLong
                val showTimeStr = TimeUtils.formatTime(showTime)
                binding?.liveFreeTime?.text = showTimeStr
                val screenshotSec = currentData?.showContinueTipsStartSec ?: -1
                // A missing start second defaults to -1, which turns the tip off. Because the next
                // check is an else-if, a tip second equal to matchPlaySec skips the end-of-preview
                // handling.
                if (screenshotSec >= 0 && timeCountLong == screenshotSec) {
                    if (currentData?.showMatchContinueTipsBtn == true) {
                        // The remaining preview seconds go to showSwitchPayTip in milliseconds.
                        // With matchPlaySec 15 and a tip at second 10, that is 5000 ms.
                        val surplusTimes = (currentData?.matchPlaySec ?: 0) - timeCountLong
                        if (surplusTimes > 0) {
                            showSwitchPayTip(surplusTimes * 1000L)
                        }
                    }else {
                        // 提示未显示时才显示
                        if (binding?.llFreeRemainTimeTip?.visibility != View.VISIBLE) {
                            binding?.llFreeRemainTimeTip?.visibility = View.VISIBLE
                        }
                    }
                } else if (timeCountLong == (currentData?.matchPlaySec ?: 0)) {
                    // When the preview runs out on a paid call, coins are charged only if the user
                    // switched to pay. Otherwise the call is hung up.
                    if (videoCallType == "payVideo" || videoCallType == "payZego") {
                        if(isSwitchPayFlag) {
                            consumeCoin()
                        }else {
                            liveHungOutFinish()
                        }
                    }
                    binding?.llFreeRemainTimeTip?.visibility = View.INVISIBLE
                }

                when (videoCallType) {
                    "blurVideo",
                    "subZego",
                    "freeZego",
                    "payZego",
                    "freeVideo",
                    "payVideo" -> {
                        if (binding?.llFreeRemainTimeTip?.visibility == View.VISIBLE) {
                            // The remaining free time is clamped at 0 once the preview is over.
                            var freeTime = (currentData?.matchPlaySec ?: 0) - timeCountLong
                            if (freeTime < 0) freeTime = 0
                            binding?.freeRemainTimeTip?.text = getFreeTimeRemainText(freeTime)
                            binding?.freeRemainTimeTip?.invalidate()
                        }
                    }
                }

                if ((currentData?.screenshotSec ?: 0) > 0){
                    val data = currentData
                    if (data != null && timeCountLong == data.screenshotSec) {
                        ThreadUtils.execute {
                        }
                    }
                }
            }

            override fun onFinish() {
            }
        }
        timeCountTimer?.start()

        showStartAlertMsg()
    }

    fun skillStartTime(timeMax: Long) {
        // Nothing happens without a current match, not even hiding the label.
        if (currentData != null) {
            skillTimer?.cancel()
            if (timeMax > 0) {
                var time = timeMax.toInt()
                // The displayed number comes from a counter decremented on every tick, not from
                // millisUntilFinished.
                skillTimer = object : CountDownTimer(timeMax * 1000, 1000) {
                    @SuppressLint("SetTextI18n")
                    override fun onTick(p0: Long) {
                        time = time - 1
                        binding?.tvSkillTime?.text = time.toString()
                    }

                    override fun onFinish() {
                        binding?.tvSkillTime?.visibility = View.GONE
                    }
                }
                skillTimer?.start()
            } else {
                binding?.tvSkillTime?.visibility = View.GONE
            }
        }

    }
    fun startShowGiftAnimation() {
        // Once the guide has been shown, no new delay is started.
        if (isShowedGiftGuide) return
        // guideTime is in seconds, so 5 gives a 5000 ms delay. The timer serves only as a delay,
        // and onTick does nothing.
        val maxTime = CommonConfig.mInstance.guideTime * 1000L
        giftStartTimer = object : CountDownTimer(maxTime, 1000) {
            override fun onTick(millisUntilFinished: Long) {

            }

            override fun onFinish() {
                showGiftAnimation()
            }
        }
        giftStartTimer?.start()
    }
    fun stopPushStream() {
        engine?.stopPublishingStream()
    }

    companion object {
        val TAG: String = LiveActivityMatchX::class.java.simpleName
    }
}
