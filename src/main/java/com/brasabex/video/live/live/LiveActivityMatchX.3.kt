package com.brasabex.video.live.live

import android.view.View
import androidx.compose.runtime.internal.StabilityInferred
import app.analytics.ItemTypes
import com.example.cache.VideoExtendCallback
import com.example.config.CommonConfig
import com.example.config.DebugLogger
import com.example.config.R
import com.example.config.ThreadUtil
import com.example.config.base.BasePayActivity
import com.example.config.dialog.gift.GiftLiveAdapter
import com.example.config.dialog.gift.GiftPanDialog2
import com.example.config.log.umeng.log.SensorsLogConst
import com.example.config.model.VideoCallBean
import com.example.config.model.gift.GiftModel
import com.brasabex.video.live.MatchConnectingView
import com.brasabex.video.live.databinding.ActivityLiveMatchxBinding
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder
import com.shuyu.gsyvideoplayer.c_2
import com.shuyu.gsyvideoplayer.utils.GSYVideoType
import keyboard.KeyboardHeightListener
import app.constants.ContextProvider
import playback.PlayCallback

@StabilityInferred(parameters = 0)
class LiveActivityMatchX : BasePayActivity(), LiveView, KeyboardHeightListener {
    companion object {
        val TAG = "LiveActivityMatchX"
    }

    private var binding: ActivityLiveMatchxBinding? = null

    private var currentData: VideoCallBean? = null
    var giftPanDialog: GiftPanDialog2? = null
        private set
    var isConnecting = false
    var hasConnected = false
    var matchConnecting: MatchConnectingView? = null
        private set
    lateinit var videoCallType: String
        private set
    private var isVideoFirstFrame = false

    /****************************************************************************************************************************************************
     ************************************************************************视图初始化***********************************************************************
     ****************************************************************************************************************************************************/
    internal fun initGiftPan() {
        this.hideSoftInput()

        // The dialog is built once and reused. Listeners are attached only at creation, so
        // repeated opens do not stack them.
        if (this.giftPanDialog == null) {
            this.giftPanDialog = GiftPanDialog2.newInstance(ContextProvider.getContext())

            this.giftPanDialog?.setGiftClickListener(object : GiftLiveAdapter.GiftClickListener {
                override fun onGiftSelected(gift: GiftModel) {
                    this@LiveActivityMatchX.checkAvailableNumSendGift(gift, true)
                    // The panel closes after a gift is picked, whatever the coin check decides.
                    this@LiveActivityMatchX.giftPanDialog?.dismiss()
                }
            })

            this.giftPanDialog?.setRechargeClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    this@LiveActivityMatchX.showBuyPop("coinsBuyGift", 1, true, false, true)
                    this@LiveActivityMatchX.giftPanDialog?.dismiss()
                }
            })
        }

        this.giftPanDialog?.updateCoins("")

        this.giftPanDialog?.show(this.getSupportFragmentManager(), "GiftPanDialog2")
    }

    /****************************************************************************************************************************************************
     ************************************************************************播放开始***********************************************************************
     ****************************************************************************************************************************************************/
    private fun initLoadingView() {
        DebugLogger.debug(TAG, "initLoadingView")
    }

    private fun initMockPlayer(video: VideoCallBean.VideoBean?) {
        // hasConnected stays false until a first frame arrives while the screen is still active
        // and not loading.
        this.hasConnected = false
        DebugLogger.debug(TAG, "initMockPlayer video?.playUrl:" + video?.playUrlList?.get(0))

        // With no video, nothing plays. The mock camera is shown under blur and the connecting
        // countdown is cancelled.
        if (null == video) {
            this.isConnecting = true
            this.binding?.liveLayout?.setVisibility(View.VISIBLE)

            this.binding?.liveloading2?.setVisibility(View.GONE)
            this.matchConnecting?.cancelCountdown()
            this.binding?.mockStreamCamera?.setVisibility(View.VISIBLE)
            this.binding?.liveStreamCamera?.setVisibility(View.INVISIBLE)
            this.showBlur()
            return
        }
        // Playback reads currentData.video, not the video argument. The argument only decides
        // between the early return and this path.
        val videoFile: VideoCallBean.VideoBean? = currentData?.video
        GSYVideoType.setShowType(4)
        // currentData.video.playUrlList must be non-null here. An empty list skips all player
        // setup, so no callbacks are attached and nothing plays.
        if (!videoFile?.playUrlList?.isEmpty()!!) {
            GSYVideoOptionBuilder()
                .setIsTouchWiget(false)
                .setUrl(videoFile?.playUrlList?.get(0))
                .setCacheWithPlay(true)
                .setRotateViewAuto(false)
                .setLockLand(false)
                .setPlayTag("test")
                .setShowFullAnimation(false)
                .setNeedShowWifiTip(false)
                .setNeedLockFull(false)
                .setLooping(false)
                .setThumbPlay(false)
                .build(this.binding?.mockStreamCamera!!)

            this.binding?.liveFreeTime?.setVisibility(View.VISIBLE)
            // Both the free-time timer and the player reach this callback, so its end handling
            // must stay valid when called directly.
            val callback: PlayCallback = object : PlayCallback() {
                override fun onAutoComplete(url: String?, vararg objects: Any?) {
                    super.onAutoComplete(url, *objects)
                    DebugLogger.info(TAG, "onAutoComplete")
                    // Which end event is logged depends on consumeCount. A positive count logs a
                    // chat-call end, and zero logs a matchx end.
                    if (this@LiveActivityMatchX.consumeCount > 0) {
                        this@LiveActivityMatchX.logVideoCallEnd(
                            ItemTypes.getTypeOne(),
                            SensorsLogConst.Tasks.VIDEO_CHAT_CALL_END
                        )
                    } else {
                        this@LiveActivityMatchX.logVideoCallEnd(
                            ItemTypes.getTypeOne(),
                            SensorsLogConst.Tasks.VIDEO_MATCHX_CALL_END
                        )
                    }
                    // A payVideo call that consumed nothing gets the same ranking pop as
                    // freeVideo. Only consumed calls and other types get the rating dialog.
                    when (this@LiveActivityMatchX.videoCallType) {
                        "freeVideo" -> {
                            this@LiveActivityMatchX.showFreeMatchRankingPop(true)
                        }

                        "payVideo" -> {
                            if (this@LiveActivityMatchX.consumeCount > 0) {
                                this@LiveActivityMatchX.showRateGirlDialog(false)
                            } else {
                                this@LiveActivityMatchX.showFreeMatchRankingPop(true)
                            }
                        }

                        else -> {
                            this@LiveActivityMatchX.showRateGirlDialog(false)
                        }
                    }
                    this@LiveActivityMatchX.binding?.liveBlur?.setAlpha(1f)

                    this@LiveActivityMatchX.saveRandomMatchCallHistory()
                }

                override fun onPlayError(url: String?, vararg objects: Any) {
                    super.onPlayError(url, *objects)
                }

                override fun onPrepared(url: String?, vararg objects: Any) {
                    DebugLogger.info(TAG, "onPrepared")
                    super.onPrepared(url, *objects)
                    CommonConfig.AccountManager.getInstance().setMatchRecord(true)
                    if ("chatGirl" == currentData?.userType) {
                        c_2.s().m(false);
                    } else {
                        c_2.s().m(true);
                    }
                    this@LiveActivityMatchX.isConnecting = true
                    this@LiveActivityMatchX.binding?.liveLayout?.setVisibility(View.VISIBLE)
                    this@LiveActivityMatchX.binding?.mockStreamCamera?.setVisibility(View.VISIBLE)
                }
            }

            this.binding?.mockStreamCamera?.setVideoAllCallBack(callback)
            this.binding?.mockStreamCamera?.setVideoExtendCallBack(object : VideoExtendCallback {
                override fun onPlayerRenderVideoFirstFrame() {
                    DebugLogger.info(TAG, "onPlayerRenderVideoFirstFrame")
                    // First-frame work runs once per activity instance, because nothing shown
                    // resets this flag. A repeated first-frame callback therefore cannot charge
                    // coins, restart timers or log the start a second time.
                    if (this@LiveActivityMatchX.isVideoFirstFrame) {
                        return
                    }
                    this@LiveActivityMatchX.isVideoFirstFrame = true
                    this@LiveActivityMatchX.matchConsumeCoin()
                    this@LiveActivityMatchX.liveStartTime = System.currentTimeMillis()
                    this@LiveActivityMatchX.startCountTime()
                    // Only the hunt-out timer is posted to the main thread. The other calls run on
                    // whichever thread delivers this callback.
                    ThreadUtil.runOnMainThread { this@LiveActivityMatchX.startHuntOutTimer() }
                    this@LiveActivityMatchX.requestPlayStart()
                    this@LiveActivityMatchX.hideBlur()

                    when (this@LiveActivityMatchX.videoCallType) {
                        "blurVideo" -> {
                            this@LiveActivityMatchX.startTimer(
                                (this@LiveActivityMatchX.currentData?.matchPlaySec ?: 0) * 1000L
                            ) {
                                // When blurVideo time runs out, the picture pauses behind the blur
                                // and the coin purchase prompt opens.
                                this@LiveActivityMatchX.binding?.mockStreamCamera?.onVideoPause()
                                this@LiveActivityMatchX.showBlur()
                                this@LiveActivityMatchX.showBuyPop(
                                    "coinsPerVideoCall",
                                    1,
                                    true
                                )
                            }
                            // isFree is hidden for blurVideo and unknown types. freeVideo and
                            // payVideo leave it as it was.
                            this@LiveActivityMatchX.binding?.isFree?.setVisibility(View.INVISIBLE)
                        }

                        "freeVideo" -> {
                            // The freeTip label stays while free time runs and is replaced by
                            // giftTip when it ends.
                            this@LiveActivityMatchX.setBlueTip("freeTip");
                            this@LiveActivityMatchX.startTimer(
                                (this@LiveActivityMatchX.currentData?.matchPlaySec ?: 0) * 1000L
                            ) {
                                // When the free time is up, end the call as if playback had completed
                                this@LiveActivityMatchX.setBlueTip("giftTip");
                                this@LiveActivityMatchX.showBlur()
                                this@LiveActivityMatchX.binding?.mockStreamCamera?.onVideoPause()
                                c_2.s().stop()
                                // A null here becomes the single element of the vararg array. The
                                // ending then follows the same path as real completion: end log,
                                // ranking pop, full blur and history save.
                                callback.onAutoComplete(videoFile?.playUrlList?.get(0), null)
                            }
                        }

                        "payVideo" -> {

                        }
                        else -> {
                            this@LiveActivityMatchX.binding?.isFree?.setVisibility(View.INVISIBLE)
                        }
                    }

                    this@LiveActivityMatchX.previewUserCamera()

                    // Coin consumption, timers and the play-start request have already run by this
                    // point. Only the saved girl id, hasConnected and the start log are skipped
                    // when the screen is closing or the loading view still shows.
                    if (this@LiveActivityMatchX.isFinishing || this@LiveActivityMatchX.isDestroyed
                        || this@LiveActivityMatchX.binding?.liveLoading?.getVisibility() == View.VISIBLE
                    ) {
                        this@LiveActivityMatchX.hideSoftInput()
                        this@LiveActivityMatchX.pauseStream()
                        return
                    }

                    this@LiveActivityMatchX.currentData?.let {
                        CommonConfig.AccountManager.getInstance().saveMatchedGirlId(it.girlId)
                    }

                    this@LiveActivityMatchX.hasConnected = true
                    this@LiveActivityMatchX.logVideoCallStart(SensorsLogConst.Tasks.VIDEO_MATCHX_CALL_START)

                    this@LiveActivityMatchX.binding?.liveloading2?.setVisibility(View.GONE)
                    this@LiveActivityMatchX.matchConnecting?.cancelCountdown()
                    this@LiveActivityMatchX.binding?.liveStreamCamera?.setVisibility(
                        View.INVISIBLE
                    )
                }
            })

            if (this.currentData != null) {
                // Passing a new ArrayList gives the player its own list, separate from
                // currentData's.
                this.currentData?.video?.playUrlList
                    ?.let { this.binding?.mockStreamCamera!!.setPlayUrlList(ArrayList<String?>(it)) }
            }
            if (this.currentData != null) {
                this.currentData?.video?.coverList
                    ?.let { this.binding?.mockStreamCamera!!.setCoverUrlList(ArrayList<String?>(it)) }
            }

            // A missing video id is passed as 0.
            this.binding?.mockStreamCamera!!.setVideoId(this.currentData?.video?.id ?: 0L)
            this.binding?.mockStreamCamera?.loadCover(
                "", R.drawable.show_blur, R.drawable.show_blur
            )
            // Playback starts only after every callback is attached, so onPrepared and the first
            // frame are not missed.
            this.binding?.mockStreamCamera?.startPlayLogic()
        }
    }
}
