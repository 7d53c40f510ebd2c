package com.brasabex.video.live.live

import app.analytics.ItemTypes
import android.view.View
import com.example.cache.VideoExtendCallback
import com.example.config.CommonConfig
import com.example.config.DebugLogger
import com.example.config.R
import com.example.config.ThreadUtil
import com.example.config.base.BasePayActivity
import com.example.config.model.VideoCallBean
import com.brasabex.video.live.databinding.ActivityLiveBinding
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder
import com.shuyu.gsyvideoplayer.c_2
import com.shuyu.gsyvideoplayer.utils.GSYVideoType
import keyboard.KeyboardHeightListener
import q7.b_2
import q7.i_2

class LiveActivity : BasePayActivity(), LiveView, KeyboardHeightListener {
    @JvmField
    var binding: ActivityLiveBinding? = null
    private var isVideoFirstFrame = false

    lateinit var videoCallType: String
    var isConnecting = false
    var hasConnected = false
    @JvmField
    var currentData: VideoCallBean? = null

    private fun initMockPlayer(video: VideoCallBean.VideoBean?) {
        // Reset on every setup; it becomes true only once a first frame is shown on a live page.
        hasConnected=false
        DebugLogger.debug(TAG, "initMockPlayer video?.playUrl:" + (video?.playUrlList?.getOrNull(0)))
        // With no video, the call page is shown blurred and isConnecting is set, but no player is
        // built or started.
        if (video == null) {
            isConnecting = true
            binding?.run {
                //显示视频通话页面
                liveLayout?.visibility = View.VISIBLE
                //隐藏文字通话页面
                liveloading2?.visibility = View.GONE
                //隐藏文字通话连接动画
                loadingHungOut?.visibility = View.GONE
                mockStreamCamera?.visibility = View.VISIBLE
                liveStreamCamera?.visibility = View.INVISIBLE
            }
            showBlur()
            return
        }

        GSYVideoType.setShowType(4)

        val _currentData = currentData
        val _video = _currentData?.video
        // The URL list is read from currentData, not from the video parameter. The player is built
        // only when that list has entries.
        if (!_video?.playUrlList?.isEmpty()!!) {
            GSYVideoOptionBuilder()
                .setIsTouchWiget(false)
                .setUrl(_video?.playUrlList?.get(0)) // 播放地址
                .setCacheWithPlay(true)      // 设置播放器缓存
                .setRotateViewAuto(false)    // 随系统旋转状态旋转
                .setLockLand(false)          // 一全屏就锁屏横屏
                .setPlayTag("test")
                .setShowFullAnimation(false) // 全屏动画
                .setNeedShowWifiTip(false)    // 非Wifi的时候在开启了缓存情况下不会提示
                .setNeedLockFull(false)      // 锁屏的时候是否可以点击全屏
                .setLooping(false)           // 是否循环播放
                .setThumbPlay(false)
                .build(binding?.mockStreamCamera!!)

            binding?.liveFreeTime?.visibility=View.VISIBLE
            var callBack =
                object : b_2() {
                    override fun onAutoComplete(url: String?, vararg objects: Any) {
                        super.onAutoComplete(url, *objects)
                        DebugLogger.info(TAG, "onAutoComplete")
                        // This also runs when blurPlayTimeout or releaseMockStream calls
                        // onAutoComplete directly, so a blur timeout gets the same end-of-call
                        // logging, popups and history save as a natural end.
                        logVideoCallEnd(ItemTypes.typeOne)
                        when (videoCallType) {
                            "freeVideo" -> {
                                showFreeMatchRankingPop(false)
                                showFreeFinishTipPop()
                                showSpecialPop()
                            }

                            "payVideo" -> {
                                showRateGirlDialog(false)
                            }

                            else -> {
                                showRateGirlDialog(false)
                            }
                        }
                        // An alpha of 1 makes the blur layer fully opaque after the call ends.
                        binding?.liveBlur?.alpha = 1.0f
                        saveRandomMatchCallHistory()
                    }

                    override fun onPlayError(url: String?, vararg objects: Any) {
                        super.onPlayError(url, *objects)
                    }

                    override fun onPrepared(url: String?, vararg objects: Any) {
                        DebugLogger.info(TAG, "onPrepared")
                        super.onPrepared(url, *objects)
                        CommonConfig.AccountManager.getInstance().setVideoPrepared(true)
                        if ("chatGirl" == currentData?.userType) {
                            c_2.s().m(false)
                        } else {
                            c_2.s().m(true)
                        }
                        // Set on prepare, before any frame is rendered, so isConnecting can be
                        // true while hasConnected is still false.
                        isConnecting = true
                        // 视频连接状态: true连上，false断开
                        binding?.run {
                            //显示视频通话页面
                            liveLayout?.visibility = View.VISIBLE
                            mockStreamCamera?.visibility = View.VISIBLE
                        }
                    }
                }
            binding?.mockStreamCamera?.setVideoAllCallBack(callBack as i_2?)
            binding?.mockStreamCamera?.setVideoExtendCallBack(object : VideoExtendCallback() {
                override fun onPlayerRenderVideoFirstFrame() {
                    DebugLogger.info(TAG, "onPlayerRenderVideoFirstFrame")
                    // This flag is only ever set to true, so everything below runs on the first
                    // rendered frame only. That keeps the timers, the coin charge and the start
                    // log from repeating if the player reports another first frame.
                    if (isVideoFirstFrame) {
                        return
                    }
                    isVideoFirstFrame = true
                    liveStartTime = System.currentTimeMillis()
                    startCountTime()//用于显示接通时的时间更新
                    requestPlayStart()
                    hideBlur()
                    when (videoCallType) {
                        "freeVideo" -> {
                            blueTip = "freeTip"
                            // playSec is in seconds, so 15 becomes a 15000 ms timer. A missing
                            // value gives 0.
                            startTimer((currentData?.playSec ?: 0) * 1000L){
                                blurPlayTimeout(this@LiveActivity,callBack,_video)
                            }
                            binding?.isFree?.visibility = View.VISIBLE
                        }

                        "blurVideo" -> {
                            startTimer((currentData?.playSec ?: 0) * 1000L){
                                showBuyAfterBlur(this@LiveActivity)
                            }
                            binding?.isFree?.visibility = View.INVISIBLE
                        }

                        "payVideo" -> {
                            // Charged on the first frame, not on prepare, so a stream that never
                            // renders is not billed. A missing girlId is sent as "-1".
                            CommonConfig.AccountManager.getInstance()
                                .consumeCoins(
                                    "coinsPerVideoCall",
                                    currentData?.girlId ?: "-1",
                                    consumeLogModel
                                )
                        }

                        else -> {
                            binding?.isFree?.visibility = View.INVISIBLE
                        }
                    }
                    previewUserCamera()
                    // If the page is closing or the loading view is still up, the stream is
                    // paused. hasConnected then stays false, the girl is not recorded as called,
                    // and no start is logged.
                    if (isFinishing || isDestroyed || binding?.liveLoading?.visibility == View.VISIBLE) {
                        hideSoftInput()
                        pauseStream()
                    } else {
                        currentData?.let {
                            CommonConfig.AccountManager.getInstance().addCalledGirl(it.girlId)
                        }
                        hasConnected = true
                        logVideoCallStart()
                        hideDiscountCardWaiting()
                        showDiscountCardCalling()
                        binding?.run {
                            liveloading2?.visibility = View.GONE
                            loadingHungOut?.visibility = View.GONE
                            liveStreamCamera?.visibility = View.INVISIBLE
                        }
                    }
                }
            })
            // The URL and cover lists are copied into new ArrayLists before being handed to the
            // player.
            currentData?.video?.playUrlList?.run {
                binding?.mockStreamCamera!!.setPlayUrlList(ArrayList(this))
            }
            currentData?.video?.coverList?.run {
                binding?.mockStreamCamera!!.setCoverUrlList(ArrayList(this))
            }
            binding?.mockStreamCamera!!.setVideoId(currentData?.video?.id ?: 0L)
            binding?.mockStreamCamera?.loadCover("", R.drawable.show_blur,R.drawable.show_blur)//空字符串,显示模糊图
            binding?.mockStreamCamera?.startPlayLogic()
        }
    }

    private fun blurPlayTimeout(activity: LiveActivity, callBack: b_2, video: VideoCallBean.VideoBean?) {
        activity.blueTip = "giftTip"
        activity.showBlur()
        // blurSec above 0 delays the release, so 5 releases after 5000 ms. At 0 the call ends at
        // once. A negative value schedules nothing and leaves the video blurred.
        val videoDutation = activity.currentData?.blurSec ?: 0
        if (videoDutation > 0) {
            //模糊倒计时
            val stopRunnable = Runnable {
                releaseMockStream(activity, callBack, video)
            }
            // Kept on the activity while pending. releaseMockStream sets it back to null after it
            // has run.
            activity.stopPlayRunnable = stopRunnable
            ThreadUtil.runOnMainThreadDelayed(
                stopRunnable,
                videoDutation * 1000L
            )
        } else if (videoDutation == 0) {
            activity.binding?.mockStreamCamera?.onVideoPause()
            c_2.s().stop()
            callBack.onAutoComplete(video?.playUrlList?.get(0), null)

        }
    }
    // 停止模拟视频并按播放结束处理
    private val releaseMockStream: ((LiveActivity, b_2, VideoCallBean.VideoBean?) -> Unit) =
        { activity, callBack, video ->
            DebugLogger.info(TAG, "mock_stream_camera.release()")
            activity.binding?.mockStreamCamera?.onVideoPause()
            c_2.s().stop()
            callBack.onAutoComplete(video?.playUrlList?.get(0), null)
            activity.stopPlayRunnable = null
        }


    /**
     * Used for blurVideo when the playSec timer fires: playback pauses, the blur returns and the
     * coin purchase popup opens.
     */
    private val showBuyAfterBlur: ((LiveActivity) -> Unit) = { activity ->
        activity.binding?.mockStreamCamera?.onVideoPause()
        activity.showBlur()
        activity.showBuyPop("coinsPerVideoCall", 1, true)
    }

    /**
     * getTag exposes TAG, which stays private inside the companion.
     */
    companion object {
        fun getTag(): String = TAG
        private val TAG: String = LiveActivity::class.java.simpleName

        fun getGameAnimateShowMinInterval(): Long = gameAnimateShowMinInterval
        fun setGameAnimateLastShowTm(gameAnimateLastShowTm: Long) {
            this.gameAnimateLastShowTm = gameAnimateLastShowTm
        }

    }


}
