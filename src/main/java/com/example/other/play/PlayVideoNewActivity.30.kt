package com.example.other.play

import android.content.Context
import android.net.Uri
import android.os.CountDownTimer
import android.view.View
import api.ApiLocator
import com.example.PopuWindows.PopuWindowsHint
import com.example.cache.AvatarLoader
import com.example.config.AppLogger
import com.example.config.CommonConfig
import com.example.config.DensityUtils
import com.example.config.PaySelectClickListener
import com.example.config.R
import com.example.config.ToastUtil
import com.example.config.TimeUtils
import com.example.config.base.BasePayActivity
import com.example.config.model.CommandModel
import com.example.config.model.Girl
import com.example.config.model.VideoCallBean
import com.example.other.databinding.ActivityPlayNewBinding
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import im.zego.zegoexpress.ZegoExpressEngine
import keyboard.KeyboardHeightListener
import kotlin.jvm.internal.Ref
import org.jetbrains.anko.backgroundResource
import app.constants.UiStateTypes

@Suppress("unused")
class PlayVideoNewActivity : BasePayActivity(), VideoCallView, KeyboardHeightListener {

    var currentBean: VideoCallBean? = null
    var timeCountLong = 0

    /**
     * Counts down from the shared IntRef, one second per tick; the label hides when the timer
     * finishes.
     */
    inner class SkillCountDownTimer(
        val longSpeakTime: Ref.IntRef,
        val context: Context,
        millisInFuture: Long
    ) : CountDownTimer(millisInFuture, 1000) {
        override fun onFinish() {
            binding?.tvSkillTime?.visibility = View.GONE
        }

        override fun onTick(millisUntilFinished: Long) {
            // Shows the current value and then decrements it. The first tick fires at start, so a
            // 30-second skill shows 30, then 29, and so on.
            binding?.tvSkillTime?.text = TimeUtils.formatDuration(longSpeakTime.element--)
        }
    }

    inner class ScreenshotCallback(private val activity: PlayVideoNewActivity) :
        PaySelectClickListener.ScreenshotCallback() {
        override fun onResultSuccess(result: String) {
            // An empty result is ignored. Parse or progress failures are shown as a toast on the
            // UI thread.
            if (result.isNotEmpty()) {
                try {
                    val str = Uri.parse(result)
                    AnimateUtils.showProgressbar(activity, str)
                } catch (e: Exception) {
                    activity.runOnUiThread {
                        ToastUtil.showToast(e.message)
                    }
                }

            }
        }
    }

    inner class NoCoinPopuCallback1 : RechargeCustomCallback() {
        override fun onTimeFinish() {
            super.onTimeFinish()
            // The rating dialog follows the recharge countdown only when the call has lasted over
            // 60 seconds.
            if (timeCountLong > 60) {
                hideIMLayout()
                showRateDialog("timeFinish")
            }

        }

        override fun onCloseButton() {
            super.onCloseButton()
            binding?.inputMsg?.isFocusable = true
        }
    }

    inner class NoCoinPopuCallback2 : RechargeCustomCallback() {
        override fun onCloseButton() {
            super.onCloseButton()
            hideIMLayout()
            showRateDialog("closePopu")
        }
    }


    fun showNoCoinPopu(
        authorId: String,
        avatar: String?,
        productType: Int,
        author_country: String
    ) {
        // Input stays unfocusable while the recharge popup is open; NoCoinPopuCallback1 restores
        // it on close.
        binding?.inputMsg?.isFocusable = false
        hideSoftInput()
        val rechargeFrom: String = resources.getString(R.string.Buy_Vip_And_Coins_tv52)
        val authorName = presenter.getAuthorName()
        val avatarUrl = AvatarLoader.instance().resolveUrl(authorId, avatar ?: "")
        val title: String = resources.getString(R.string.Buy_Vip_And_Coins_tv39)
        showBuyVipAndCoins(
            productType,
            0,
            rechargeFrom,
            "",
            "",
            authorName,
            authorId,
            avatarUrl,
            "",
            title,
            "coinsPerChat",
            NoCoinPopuCallback1(),
            NoCoinPopuCallback2(), author_country
        )
    }




    private var followStatus: String? = null
    private var stopVideoCall_CallId: String? = null
    private var cancelTimer: CountDownTimer? = null

    fun showPlayLayout() {
        binding?.connectLayout?.visibility = View.INVISIBLE
        // Stops both connecting timers so neither updates the connect layout after the call is
        // shown.
        connectingWaitTimer?.cancel()
        cancelTimer?.cancel()
        dotAnimationSetVisibility(View.GONE)
        binding?.playLayout?.visibility = View.VISIBLE
        // The entry effect starts two seconds after the play layout appears.
        binding?.highUserCl?.postDelayed(enterEffectRunnable, 2000)
    }

    fun showStartAlertMsg() {
        if (currentBean?.callStartAlertMsg.isNullOrBlank()) {
            return
        }
        val popu = PopuWindowsHint
            .createAlertPopu(
                this,
                currentBean?.callStartAlertMsg.toString(),
                {
                },
                {
                    // The second callback closes the whole activity.
                    finish()
                },
                true,
                true,
                resources.getString(R.string.pop_tips5),
                resources.getString(R.string.cancel)
            )
        // Failures while showing the alert are swallowed, so the call continues without it.
        try {
            this.getWindow().decorView?.let {
                popu.show(it, this, "PlayVideoNewActivity showStartAlertMsg")
            }
        } catch (e: Exception) {

        }
    }

    fun showTips() {
        if (!currentBean?.alertUserDesc.isNullOrEmpty()) {
            binding?.tip?.text = currentBean?.alertUserDesc
            binding?.showTipsLl?.visibility = View.VISIBLE
        }
        binding?.tip?.visibility = View.GONE
        binding?.tipClose?.visibility = View.GONE
    }

    fun showUnLike() {
        when {
            // Only a positive guardExpireDays hides the guard icon; empty or missing values show
            // it.
            !girl?.loveInfo?.guardExpireDays.isNullOrEmpty()
                    && girl?.loveInfo?.guardExpireDays!!.toInt() > 0 -> {
                binding?.blurLike?.visibility = View.GONE
            }
            else -> {
                binding?.blurLike?.visibility = View.VISIBLE
                binding?.blurLike?.layoutParams?.width = DensityUtils.dpToPx(36f)
                binding?.blurLike?.layoutParams?.height = DensityUtils.dpToPx(28f)
                binding?.blurLike?.backgroundResource = R.drawable.icon_room_guard
            }
        }
        // Set on every call, whichever branch ran.
        followStatus = "Followed"
    }

    private var skillTimer: CountDownTimer? = null

    /**
     * Does nothing without a current call. A non-positive timeMax hides the skill label instead of
     * starting a timer. timeMax is in seconds, so 15 becomes 15000 ms.
     */
    fun skillStartTime(timeMax: Long) {
        currentBean ?: return
        // Cancels any earlier skill timer so two timers never write the same label.
        skillTimer?.cancel()
        if (timeMax > 0) {
            val refSpeakTime = Ref.IntRef()
            refSpeakTime.element = timeMax.toInt()
            skillTimer = SkillCountDownTimer(refSpeakTime, this, timeMax * 1000)
            skillTimer?.start()
            return
        }
        binding?.tvSkillTime?.visibility = View.GONE
    }

    /**
     * Keeps the cancel button hidden for about six seconds of connecting. showPlayLayout cancels
     * this timer, so the button never appears once play starts.
     */
    fun startCancelCountDown() {
        binding?.cancelConnecting?.visibility = View.GONE
        cancelTimer = object : CountDownTimer(6001, 1000) {
            override fun onTick(millisUntilFinished: Long) {}

            override fun onFinish() {
                binding?.cancelConnecting?.visibility = View.VISIBLE
            }
        }
        cancelTimer?.start()
    }

    /**
     * zego 连接中的等待计时，每秒刷新已等待的秒数
     */
    private var connectingWaitSec = 0
    private var connectingWaitTimer: CountDownTimer? = null
    fun startConnectingCountDown() {
        connectingWaitTimer?.cancel()
        connectingWaitSec = 0
        // Runs for up to 300 seconds and shows the elapsed wait; after that the label stops
        // changing.
        connectingWaitTimer = object : CountDownTimer(1000 * 300L + 1, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // Post-increment, so the label starts at "0s".
                binding?.tvWaitTime?.text = "${connectingWaitSec++}s"
            }

            override fun onFinish() {
            }
        }
        connectingWaitTimer?.start()
    }

    private var timeCountTimer: CountDownTimer? = null
    var videoCallType: String? = null

    fun startCountTime() {
        when (videoCallType) {
            "blurVideo", "subZego",
            "freeZego", "freeVideo" -> {
                isCallRechargeCountdownTipShowing = false
                binding?.freeRemainTimeTip?.text = getFreeTimeRemainText(currentBean?.playSec ?: 0)
                binding?.llFreeRemainTimeTip?.visibility = View.VISIBLE
                binding?.llFreeRemainTimeTip?.postInvalidate()
                hideOtherUi(UiStateTypes.getCurrentState())
            }
        }
        timeCountTimer?.cancel()
        timeCountLong = 0
        binding?.liveFreeTime?.visibility = View.VISIBLE
        // Integer.MAX_VALUE ms is about 24.8 days, so this counter effectively never finishes
        // during a call.
        timeCountTimer = object : CountDownTimer(Integer.MAX_VALUE.toLong(), 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // Incremented before formatting, so the first tick shows one second.
                timeCountLong++
                val sDuration = TimeUtils.formatDuration(timeCountLong)
                binding?.liveFreeTime?.text = sDuration

                when (videoCallType) {
                    "blurVideo", "subZego",
                    "freeZego", "freeVideo" -> {
                        if (!hasShowBlur) {
                            // Remaining free time is clamped at zero: with playSec 30, tick 45
                            // shows 0, not -15.
                            var remainTime = (currentBean?.playSec ?: 0) - timeCountLong
                            if (remainTime < 0) {
                                remainTime = 0
                            }
                            binding?.freeRemainTimeTip?.post {
                                binding?.freeRemainTimeTip?.text = getFreeTimeRemainText(remainTime)
                            }
                        }
                    }
                }
                // Paid calls report duration at second 1 and then every minute after it (61, 121,
                // ...).
                if (timeCountLong == 1 && (videoCallType == "payVideo" || videoCallType == "payZego")) {
                    videoCallDurationBuried()
                } else if (timeCountLong % 60 == 1 && (videoCallType == "payVideo" || videoCallType == "payZego")) {
                    videoCallDurationBuried()
                }


                // The screenshot is taken once, on the tick that equals screenshotSec; zero or a
                // missing bean disables it.
                if ((currentBean?.screenshotSec ?: 0) > 0) {
                    currentBean?.run {
                        if (this@PlayVideoNewActivity.timeCountLong == screenshotSec) {
                            PaySelectClickListener.onScreenshot(ScreenshotCallback(this@PlayVideoNewActivity))
                        }
                    }
                }
            }

            override fun onFinish() {
                binding?.liveFreeTime?.text = "00:00"
            }
        }
        timeCountTimer?.start()
        currentBean?.run {
            if (this.remainSec > 0) {
                binding?.timeRemainCountDownCl?.visibility = View.VISIBLE
                binding?.pbTimeRemain?.setTimeSecond(this.remainSec)
                binding?.pbTimeRemain?.start()
            }
        }
        showStartAlertMsg()
    }

    var isShowedGiftGuide = false
    private var giftStartTimer: CountDownTimer? = null
    fun startShowGiftAnimation() {
        // Returns at once if the guide has already been shown; the timer is not restarted.
        if (isShowedGiftGuide) {
            return
        }
        AppLogger.error("---", CommonConfig.getInstance().guideDelaySec.toString())
        //礼物引导在配置的秒数后显示
        giftStartTimer = object : CountDownTimer(CommonConfig.getInstance().guideDelaySec.toLong() * 1000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
            }

            override fun onFinish() {
                showGiftAnimation()
            }

        }
        giftStartTimer?.start()
    }

    fun stopPushStream() {
        binding?.hideCamera?.isChecked = false
        engine?.stopPublishingStream()
    }

    var isCallRechargeCountdownTipShowing = false
    fun stopVideoCall() {
        if (videoCallType == "freeZego" || videoCallType == "payZego") {
            // Reports the end of a given callId only once, even if stopVideoCall runs several
            // times.
            if (stopVideoCall_CallId != currentBean?.roomInfo?.callId) {
                stopVideoCall_CallId = currentBean?.roomInfo?.callId ?: ""
                // Milliseconds since connecting started, sent as an Int.
                val totalTime = System.currentTimeMillis() - connectingStartTime
                ApiLocator.reportCallEnd(
                    udid,
                    currentBean?.roomInfo?.callId ?: "",
                    videoCallType,
                    stopPage,
                    totalTime.toInt()
                )
                // Reset after reporting so the next call measures and tags itself from scratch.
                connectingStartTime = 0L
                stopPage = ""
            }
        }
        if (videoCallType == "payVideo" || videoCallType == "freeVideo" || videoCallType == "payZego" || videoCallType == "freeZego") {
            videoCallDurationBuried()
        }
    }

    private var enterEffectRunnable: Runnable? = null

    @Subscribe(tags = [Tag("TRY_START_SPIN")], thread = EventThread.MAIN_THREAD)
    fun tryStartGame(model: CommandModel?) {
        if (model == null || model.data == null || model.data.callId.isNullOrEmpty()) {
            return
        }
        // Events for any call other than the current one are ignored.
        if (model.data.callId == CommonConfig.getInstance().currentCallId) {
            model.data.toastDesc?.let {
                ToastUtil.showToast(it)
            }
            openGame()
        }
    }

    private var udid: String? = null
    private var connectingStartTime = 0L
    private var engine: ZegoExpressEngine? = null
    private var stopPage: String = ""
    var binding: ActivityPlayNewBinding? = null
    private var girl: Girl? = null


}
