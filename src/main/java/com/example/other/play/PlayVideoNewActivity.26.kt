package com.example.other.play

import app.analytics.UserSession
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.os.CountDownTimer
import android.view.View
import com.example.coin.ui.add.GpBuyController
import com.example.config.AppManager
import com.example.config.CommonConfig
import com.example.config.DebugLogger
import com.example.config.R
import com.example.config.ThreadUtil
import com.example.config.ZegoEngineHolder
import com.example.config.base.BasePayActivity
import com.example.config.base.SoundEffectManager
import com.example.config.follow.FollowModule
import com.example.config.log.umeng.log.SensorLogReporter
import com.example.config.model.VideoCallBean
import com.example.other.databinding.ActivityPlayNewBinding
import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import com.tencent.bugly.crashreport.CrashReport
import app.constants.UserSources
import app.talvovik.UserEnterEffect
import app.gift.GiftAnimQueue
import app.gift.GiftPanel
import im.zego.zegoexpress.callback.IZegoEventHandler
import im.zego.zegoexpress.constants.ZegoViewMode
import im.zego.zegoexpress.entity.ZegoCanvas
import keyboard.KeyboardHeightListener
import keyboard.KeyboardHeightProvider
import me.jessyan.autosize.utils.AutoSizeUtils

class PlayVideoNewActivity: BasePayActivity(), ChatView, KeyboardHeightListener {

    companion object {
        private val TAG = getTAG<PlayVideoNewActivity>()
    }

    private var isKeyboardShow: Boolean = false
    private var isKeyBoardShowed: Boolean = false

    var binding: ActivityPlayNewBinding? = null
    private var keyboardHeightProvider: KeyboardHeightProvider? = null
    private var hasShowBlur: Boolean = false
    private var hasPermission = false
    private var gameStartTimer: CountDownTimer? = null
    private var giftStartTimer: CountDownTimer? = null
    private var giftInviteControl: GiftPanel? = null
    private var connectingWaitTimer: CountDownTimer? = null
    private var cancelTimer: CountDownTimer? = null
    private var blurTimer: CountDownTimer? = null
    private var timeCountTimer: CountDownTimer? = null
    private var consumeTime: Int = 0
    private var consumeTimer: CountDownTimer? = null
    private var consumeCount: Int = 0
    private var timeCountLong: Int = 0
    private var giftAnimator: GiftAnimQueue? = GiftAnimQueue()
    private var xHeight = 0
    private var videoCallNum = 0L
    private var skillTimer: CountDownTimer? = null
    private var followModule: FollowModule? = null
    private var isOppositeHungOut: Boolean = false

    private var videoCallGirlId: String = ""

    private var gpBuyController: GpBuyController? = null

    private var assistCountDownTimer: CountDownTimer? = null

    private var mGiftPopup: com.qmuiteam.qmui.widget.popup.b_2? = null

    private var connectingPayDialogRunnalbe: Runnable? = null
    private var currentBean: VideoCallBean? = null
    private var eventHandler: IZegoEventHandler? = null
    var gameAnimator: ObjectAnimator? = null
    private var isFromVertical: Boolean = false
    private var stopPlayRunnable: Runnable? = null
    private var gameAnimatorRunnable: Runnable? = null
    private var stopVideoCall_CallId: String? = null
    private var enterEffectRunnable: Runnable? = null
    private var videoCallType: String? = null
    private var consumeTimeNode: Int = 0
    private var authorType: String? = null
    private val animator = AnimatorSet()

    override fun onDestroy() {

        binding?.highUserCl?.removeCallbacks(enterEffectRunnable)
        UserEnterEffect.reset()
        assistCountDownTimer?.cancel()
        assistCountDownTimer = null

        giftAnimator?.clearAll()

        SoundEffectManager.getInstance().pauseAll()


        // The page trail shifts one step back, and the current user id fills the freed slots.
        SensorLogReporter.apply {
            previousFirstPage = secondPageName
            previousSecondPage = UserSession.getUserId()
            previousTriggerPageDefault = previousPageDefault
            previousPageDefault = previousPageAlt
            previousPageAlt = UserSession.getUserId()
        }
        // The add icon is requested only when videoCallNum is exactly 5.
        if (videoCallNum == 5L) {
            RxBus.get().post("SHOW_ADD_ICON", "")
        }
        closeSudGame()
        dismissFreeHintPopup()
        binding?.player?.setVideoAllCallBack(null)
        cancelCommonTimer()

        blurTimer?.cancel()
        timeCountTimer?.cancel()
        consumeTimer?.cancel()
        consumeCount = 0
        giftStartTimer?.cancel()
        gameStartTimer?.cancel()

        gameAnimator?.cancel()
        connectingWaitTimer?.cancel()
        cancelTimer?.cancel()
        skillTimer?.cancel()
        binding?.pbTimeRemain?.stop()
        ThreadUtil.cancelMainTask(gameAnimatorRunnable)

        gpBuyController?.detach()
        gpBuyController = null
        cancelLeaveTimer()
        getPresenter()?.setCallId("")
        super.onDestroy()
        followModule?.release()
        getPresenter().cancelLoad()
        // The shared player is paused only when not entered from vertical, then always stopped. A
        // failed pause is reported and does not stop teardown.
        if (!isFromVertical) {
            try {
                com.shuyu.gsyvideoplayer.c_2.s().pause()
            } catch (e: Exception) {
                CrashReport.postCatchedException(e)
            }
        }
        com.shuyu.gsyvideoplayer.c_2.s().stop()
        CommonConfig.getConfig().inCall = false
        CommonConfig.getConfig().callState = "0"
        // The global girl and call ids are cleared only when they still belong to this call, so
        // ids set by a newer call are kept.
        if (currentBean?.girlId == CommonConfig.getConfig().currentGirlId) {
            CommonConfig.getConfig().currentGirlId = ""
        }
        if (currentBean?.roomInfo?.callId == CommonConfig.getConfig().currentCallId) {
            CommonConfig.getConfig().currentCallId = ""
        }
        stopVideoCall_CallId = ""
        RxBus.get().post("DESTROY_ENGINE", "s")
        keyboardHeightProvider?.release()
        CommonConfig.getConfig().unregisterEventHandler(eventHandler)
        stopPlayRunnable?.let {
            ThreadUtil.cancelMainTask(it)
            stopPlayRunnable = null
        }
        videoCallGirlId = ""
        giftInviteControl?.dismiss()
        removeSendTipRunnble()
        clearVideoTimingMsgRunnableMap()
        RxBus.get().post("SWIPE_CARD2_REPLAY", "")
        connectingPayDialogRunnalbe?.let { ThreadUtil.cancelMainTask(it) }
        threesomeRejectedTimeoutRunnableRemvoe()
    }

    override fun onKeyboardHeightChanged(height: Int, orientation: Int) {
        // The gift popup is dismissed only while the activity is still alive.
        if (!isFinishing && !isDestroyed) {
            mGiftPopup?.dismiss()
        }
        if (height > 0) {
            isKeyboardShow = true
            isKeyBoardShowed = true
            giftStartTimer?.cancel()

            binding?.editFake?.visibility = View.GONE
            val ld = CommonConfig.getConfig().pendingTips
            if (ld != null && ld.isNotEmpty()) {
                binding?.tvMsgTip?.text = getString(R.string.activity_play_new_tv7)
            } else {
                binding?.msgTip?.visibility = View.GONE
            }

            // The chat input is shown only for author types in allowedAuthorTypes. A null list
            // hides it, and a null authorType is matched as "".
            if (CommonConfig.getConfig().allowedAuthorTypes != null &&
                CommonConfig.getConfig().allowedAuthorTypes!!.contains(authorType ?: "")) {
                binding?.chatLayout?.visibility = View.VISIBLE
                removeSendTipRunnble()
            } else {
                binding?.chatLayout?.visibility = View.GONE
            }

            binding?.chatLayout?.animate()?.translationY(-(xHeight + height).toFloat())?.setDuration(0)?.start()
            binding?.chatTipRecyclerView?.animate()?.translationY(-(xHeight + height).toFloat())?.setDuration(0)?.start()
            binding?.chatList?.animate()?.translationY(-(xHeight + height + AutoSizeUtils.dp2px(AppManager.appContext, 13f)).toFloat())?.setDuration(0)?.start()
            binding?.halfBg?.animate()?.translationY(-(height + xHeight).toFloat())?.setDuration(0)?.start()
            binding?.inputMsg?.requestFocus()
        } else {
            isKeyboardShow = false
            // isKeyBoardShowed is never reset, so once the keyboard has been up at least once,
            // every close restarts the gift animation.
            if (isKeyBoardShowed) {
                giftStartTimer?.cancel()
                startShowGiftAnimation()
            }
            // A non-positive height is kept as xHeight, and the next keyboard-up offset adds it.
            // For example, xHeight 40 and height 600 move chatLayout up 640 px, and chatList moves
            // a further 13 dp.
            xHeight = Math.abs(height)

            if (CommonConfig.getConfig().allowedAuthorTypes != null &&
                CommonConfig.getConfig().allowedAuthorTypes!!.contains(authorType ?: "")) {
                editFakeVisibility()
            } else {
                binding?.editFake?.visibility = View.GONE
            }
            binding?.chatLayout?.visibility = View.GONE
            binding?.msgTip?.visibility = View.GONE
            binding?.chatTipRecyclerView?.visibility = View.GONE
            binding?.chatLayout?.animate()?.translationY(0f)?.start()
            binding?.msgTip?.animate()?.translationY(0f)?.start()
            binding?.chatTipRecyclerView?.animate()?.translationY(0f)?.start()
            binding?.chatList?.animate()?.translationY(0f)?.start()
            binding?.halfBg?.animate()?.translationY(0f)?.start()
        }
    }

    override fun onPause() {
        soundPause()
        binding?.player?.onVideoPause()
        binding?.playerConnect?.onVideoPause()
        try {
            // The shared player is paused here only when entered from vertical. onDestroy covers
            // the other case. Failures while pausing are ignored.
            if (com.shuyu.gsyvideoplayer.c_2.s().isPlaying() && isFromVertical) {
                com.shuyu.gsyvideoplayer.c_2.s().pause()
            }
        } catch (e: Throwable) {

        }
        // Keyboard callbacks are detached while paused. onResume attaches the listener again, and
        // gaining window focus starts the provider.
        keyboardHeightProvider?.setListener(null)
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        val player = binding?.player
        if (player != null && player.visibility == View.VISIBLE) {
            if (player.videoId > 0 && !hasShowBlur) {
                player.showBlur()
            }
        }
        // RESULT_OK is set on every resume, so the caller gets it however the activity later
        // finishes.
        setResult(Activity.RESULT_OK)
        keyboardHeightProvider?.setListener(this)
    }

    override fun onStop() {
        DebugLogger.info(TAG, "onStop")
        CommonConfig.getConfig().setLastPage("")
        CommonConfig.getConfig().isBackground = true
        if (authorType == "chatGirl") {
            val needPreCallResult = (currentBean?.preCallMinutes ?: 0) * 60
            // needPreCallResult is the prepaid window in seconds, e.g. preCallMinutes 2 gives 120.
            // Coins are settled here only when there is no prepaid window, the call has run past
            // it (timeCountLong > 120), or there are no preReduceCoins.
            if (needPreCallResult <= 0 || timeCountLong > needPreCallResult || (currentBean?.preReduceCoins ?: 0) <= 0) {
                // Only a partial interval is settled: consumeTime of 0 means nothing has accrued,
                // and values above consumeTimeNode are skipped. consumeTime is zeroed before
                // calculateCoin runs, and nothing is settled if the other side has already hung
                // up.
                if (consumeTime in 1..consumeTimeNode) {
                    if (!isOppositeHungOut) {
                        consumeTime = 0
                        calculateCoin(UserSources.getUser())
                    }
                }
            }
        }
        getPresenter().pauseCall()
        getPresenter().cancelLoad()
        super.onStop()
        // The app-background step runs only for the Zego call types and only once the whole app
        // has left the foreground. Other types do nothing.
        if (!AppManager.isAppInForeground()) {
            when (videoCallType) {
                "subZego", "freeZego", "realZego", "payZego" -> {
                    toAppBackground()
                }
                else -> {

                }
            }

        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) keyboardHeightProvider?.start()
    }

    /**
     * RxBus delivers these tagged events on the main thread, so UI calls are allowed.
     */
    @Subscribe(tags = [Tag("SPECIAL_SHOW_POP")], thread = EventThread.MAIN_THREAD)
    fun openBuyCountDown(action: String) {
        clearBuyPopPending()
    }

    @Subscribe(tags = [Tag("COIN_OUT_POP")], thread = EventThread.MAIN_THREAD)
    fun openCoinFinishPop(action: String) {
        // The coin-out popup opens only while this screen is in front.
        if (isFront()) {
            openCoinFinishPop()
        }
    }

    @Subscribe(tags = [Tag("OPEN_NEW_LUCKY_GIFT")], thread = EventThread.MAIN_THREAD)
    fun openGiftPopToTab(arg: String?) {
        initGiftPan(1)
    }

    fun previewUserCamera() {
        if (hasPermission) {
            // Preview needs the camera permission. binding and liveUserCamera must be set, or the
            // !! throws.
            val canvas = ZegoCanvas(binding?.liveUserCamera!!)
            canvas.viewMode = ZegoViewMode.ASPECT_FILL
            ZegoEngineHolder.startPreview(canvas)
        }
    }


}
