package com.brasabex.video.live.live

import android.os.CountDownTimer
import android.view.View
import com.example.config.CommonConfig
import com.example.config.DebugLogger
import com.example.config.R
import com.example.config.base.BasePayActivity
import com.example.config.model.VideoCallBean
import com.example.config.model.live.MatchUserRespModel
import com.brasabex.video.live.databinding.ActivityLiveBinding
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import keyboard.KeyboardHeightListener
import app.network.ApiProvider

class LiveActivity : BasePayActivity<LivePresenter>(), LiveView, KeyboardHeightListener {

    companion object {
        val TAG: String = LiveActivity::class.java.simpleName

        private fun runGameAnimator(liveActivity: LiveActivity) {
            // No timer is started for an activity that is closing or already gone.
            if (liveActivity.isFinishing || liveActivity.isDestroyed) return
            liveActivity.gameStartTimer = GameCountDownTimer(liveActivity, gameAnimateShowMinInterval * 20, gameAnimateShowMinInterval).apply { start() }
        }

        private fun onHangOutConfirmed(liveActivity: LiveActivity) {
            liveActivity.liveHungOutFinish()
        }

        // Cancelling the hang-up confirmation does nothing.
        private fun onHangOutCancelled() {
        }
    }


    var binding: ActivityLiveBinding? = null

    var currentData: VideoCallBean? = null

    // chat
    private var inputMessageIsShow = true

    private var currentChoseType: String ?= null
    private var lastCurrentChose: String ?= null

    private var consumeCount = 0

    private var videoCallType: String ?= null

    private var cardId: Int ?= null

    private var startLeaveTimer : CountDownTimer ?= null
    private var gameStartTimer : CountDownTimer ?= null

    private fun consumeFilter(chose: String) {
        // Each filter pick is charged again, even if the same filter is chosen twice.
        CommonConfig.getInstance().consumeCoins(CommonConfig.getInstance().getFilterCoins(), "coinsFilterVideoCall")
        currentChoseType = chose
        lastCurrentChose = currentChoseType
        getPresenter().updateChoseType(lastCurrentChose)
    }

    private fun consumeGenderFilter() {
        // The gender filter is charged only once, until the consumed flag is reset elsewhere.
        if (CommonConfig.getInstance().isGenderFilterConsumed().not()) {
            CommonConfig.getInstance().consumeCoins(CommonConfig.getInstance().getFilterCoins(), "coinsFilterVideoCall")
            CommonConfig.getInstance().setGenderFilterConsumed(true)
        }
    }

    private fun continueVideo() {
        DebugLogger.debug(TAG, "continueVideo")
        when (getCurrentPlayType()) {
            "payZego" -> {
                // Paid call: ask the server for the girl's current room before joining it
                startLeaveTimer()
                // Missing ids are sent as empty strings instead of skipping the request.
                ApiProvider.api.notifyGirl(currentData?.girlId ?: "", currentData?.roomInfo?.roomId ?: "", currentData?.roomInfo?.callId ?: "")
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        it?.let {
                            // A blank hisUdid leaves girlId and roomInfo unchanged, and this path
                            // then skips loginRoom and only starts loading.
                            if (it.data?.hisUdid.isNullOrEmpty().not()) {
                                DebugLogger.debug("updateUdid:","ori:${currentData?.girlId},now:${it.data.hisUdid}")
                                val info = MatchUserRespModel.DataBean.VideoCallInfoBean().apply {
                                    hisStreamId = it.data.hisStreamId
                                    roomId = it.data.roomId
                                    streamId = it.data.streamId
                                    callId = it.data.callId
                                }
                                // The new girl and room are stored before setCurrentCallId and
                                // loginRoom so that both use the returned room.
                                currentData?.girlId = it.data.hisUdid
                                currentData?.roomInfo = info
                                CommonConfig.getInstance().setCurrentCallId(currentData?.roomInfo?.callId ?: "")
                                getPresenter().updateGirlId(it.data.hisUdid)
                                loginRoom(currentData?.roomInfo)
                            }
                        }
                        startLoadReal()
                    },{
                        startLoadReal()
                        loginRoom(currentData?.roomInfo)
                        CommonConfig.getInstance().logError(CommonConfig.LogUrl.URL12 , it)
                    },{
                        onNotifyGirlComplete()
                    },{
                        // The subscription is tracked so it can be disposed with the activity's
                        // other subscriptions.
                        compositeDisposable?.add(it)
                    })

                startLeaveTimer()
            }
            "realZego" -> {
                startLoadReal()
                loginRoom(currentData?.roomInfo)
            }
            "payVideo",
            "freeVideo" -> {
                binding?.liveFreeTime?.visibility = View.GONE
                binding?.mockStreamCamera?.resumePlay()
            }
            "blurVideo" -> {
                binding?.liveFreeTime?.visibility = View.GONE
                binding?.mockStreamCamera?.resumePlay()
            }
            else -> { }
        }
    }

    private fun controlHideChat() {
        inputMessageIsShow = false
        binding?.ivMessageControl?.setImageResource(R.drawable.icon_message_show)
        hideChat()
    }

    private fun controlShowChat() {
        inputMessageIsShow = true
        binding?.ivMessageControl?.setImageResource(R.drawable.icon_message_close)
        showChat()
    }

    private fun dotAnimationSetVisibility(status: Int) {
        binding?.dotAnimation?.visibility = status
        // Both INVISIBLE and GONE cancel the animation.
        if (status == View.VISIBLE) { binding?.dotAnimation?.playAnimation() }
        else {  binding?.dotAnimation?.cancelAnimation() }
    }

    private fun editFakeVisibility() {
        // This can only show the fake input; it never hides it.
        if (inputMessageIsShow) {  binding?.editFake?.visibility = View.VISIBLE; }
    }

    private fun exitLive() {
        showExitPopu(2)
    }

    private fun getCoinsPerMin(): Int {
        var coinsPerMin = currentData?.coinsPerMin

        // A missing, zero or negative per-minute price falls back to the configured default.
        if (coinsPerMin == null || coinsPerMin <= 0) {
            coinsPerMin = CommonConfig.getInstance().getDefaultCoinsPerMin()
        }

        // Once the discounted minutes are used up, charge the original price
        val data = currentData
        // Elvis binds tighter than comparison, so this reads (cardId ?: -1) >= 0. With
        // discountMins = 3, the original price applies once consumeCount reaches 3.
        if (cardId ?: -1 >= 0 && (data?.discountMins ?: 0) > 0 && consumeCount >= (data?.discountMins ?: 0) && data != null) {
            return data.oriCoinsPerMin
        }
        return coinsPerMin
    }

    private fun getFreeTimeRemainText(second: Int): String {
       return "After ${second} seconds, you will be charged " + getCoinsPerMin() + " coins per minute."
    }

    /**
     * Substring match, so any play type containing "free" or "sub" counts as free.
     */
    fun getIsFree() = getCurrentPlayType().contains("free") || getCurrentPlayType().contains("sub")


    private fun getLogIfCharge(): Int {
        // Only the two paid types log as charged; this reads videoCallType, not
        // getCurrentPlayType().
        return if (videoCallType == "payZego" || videoCallType == "payVideo") 1 else 0
    }
}
