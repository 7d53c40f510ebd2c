package com.example.other.play

import android.view.View
import com.example.cache.VideoExtendCallback
import com.example.config.CommonConfig
import com.example.config.DebugLogger
import com.example.config.MmkvPreferences
import com.example.config.R
import com.example.config.ThreadUtil
import com.example.config.ToastUtils
import com.example.config.base.BasePayActivity
import com.example.config.dialog.gift.GiftPanDialog2
import com.example.config.model.ChatItem
import com.example.config.model.Girl
import com.example.config.model.VideoCallBean
import com.example.config.model.gift.GiftModel
import com.example.other.CallNotificationManager
import com.example.other.databinding.ActivityPlayNewBinding
import app.analytics.ItemTypes
import app.constants.GiftTypeKeys
import app.constants.PrefKeys
import com.shuyu.gsyvideoplayer.c_2
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder
import keyboard.KeyboardHeightListener
import videolistener.PlayCallback

class PlayVideoNewActivity: BasePayActivity(), ChatView, KeyboardHeightListener {

    var currentBean: VideoCallBean? = null

    private fun play(playUrl: String?, tag: String?) {
        // A missing call bean or an empty URL is handled like a call the user cannot pay for: the
        // blurred play layout is shown with the coin toast and the buy popup, and no player is
        // built.
        if (currentBean == null || playUrl.isNullOrEmpty()) {
            showPlayLayout()
            showBlur()
            ToastUtils.showLongToastRes(R.string.video_call_not_enough_coins)
            showBuyPop("coinsPerVideoCall", 1, true, true)
        } else {
            binding?.player?.visibility = View.VISIBLE
            binding?.liveStreamCamera?.visibility = View.GONE
            hideBlur()
            if (isHideSelfCamera) {
                binding?.liveUserCamera?.visibility = View.GONE
            } else {
                binding?.liveUserCamera?.visibility = View.VISIBLE
            }
            previewUserCamera()
            val gsySampleCallBack: PlayCallback = object : PlayCallback() {
                override fun onAutoComplete(url: String?, vararg objects: Any?) {
                    DebugLogger.info(TAG, "onAutoComplete")
                    CommonConfig.accountManager.getInstance().setVideoPlaying(false)
                    when (videoCallType) {
                        "freeVideo" -> {
                            showFreeMatchRankingPop(false)
                            showFreeFinishTipPop()
                            ToastUtils.showLongToastRes(R.string.video_call_not_enough_coins)
                            showSpecialPop()
                        }
                        "payVideo" -> {
                            // With no node list, or on the last node, the call ends with the
                            // rating dialog; otherwise the next node plays. For example, with size
                            // 3 and index 2, 2 + 1 == 3, so the dialog is shown.
                            if (currentBean?.payVideoList.isNullOrEmpty() || payVideoListItemIndex + 1 == (currentBean?.payVideoList?.size ?: 0)) {
                                showRateGirlDialog(udid, false)
                            } else {
                                nodeShowBlur()
                                nodePlay()
                            }
                        }
                        else -> {
                            finish()
                        }
                    }
                    logVideoCallEnd(ItemTypes.typeOne)
                    // Makes the blur layer fully opaque again after any call type ends.
                    binding?.liveBlur?.setAlpha(1f)
                    super.onAutoComplete(url, *objects)
                }

                override fun onPlayError(url: String?, vararg objects: Any?) {
                    super.onPlayError(url, *objects)
                    soundPause()
                }

                override fun onPrepared(url: String?, vararg objects: Any?) {
                    super.onPrepared(url, *objects)
                    DebugLogger.info(TAG, "onPrepared")
                    // History is loaded at most once per activity, and only for author types in
                    // the configured list. A null authorType is matched as "".
                    if (CommonConfig.accountManager.getInstance().getLoadHistoryAuthorTypes() != null
                        && CommonConfig.accountManager.getInstance().getLoadHistoryAuthorTypes()!!
                            .contains(authorType ?: "") && !hasLoadHistory
                    ) {
                        presenter?.loadHistory(authorType)
                        hasLoadHistory = true
                    }
                    CommonConfig.accountManager.getInstance().setPlayingUdid(udid)
                    soundPause()
                    CommonConfig.accountManager.getInstance().setVideoPlaying(true)
                    CommonConfig.accountManager.getInstance().setVideoPrepared(true)
                    c_2.s().m("chatGirl" != authorType)
                    CommonConfig.accountManager.getInstance().updateAuthorUnlockType(girl?.authorId.toString() ,unlockType3)
                    binding?.playLayout?.visibility = View.VISIBLE
                }
            }

            val source1 = playUrl
            GSYVideoOptionBuilder()
                .setIsTouchWiget(false)
                .setUrl(source1)
                .setCacheWithPlay(true)
                .setRotateViewAuto(false)
                .setLockLand(false)
                .setPlayTag(tag)
                .setIsTouchWiget(false)
                .setShowFullAnimation(false)
                .setNeedShowWifiTip(false)
                .setNeedLockFull(false)
                .setLooping(false)
                .setThumbPlay(false)
                .setReleaseWhenLossAudio(true)
                .setGSYVideoProgressListener { progress, secProgress, currentPosition, duration ->
                    onPlayProgress(progress, secProgress, currentPosition, duration)
                }
                .setVideoAllCallBack(gsySampleCallBack)
                .build(binding?.player!!)
            binding?.player?.setVideoExtendCallBack(object : VideoExtendCallback {
                override fun onFirstFrame() {
                    DebugLogger.info(TAG, "onPlayerRenderVideoFirstFrame")
                    // The first frame can be reported more than once. Only the first report counts
                    // the call, starts the timers, consumes coins and logs the start.
                    if (isVideoFirstFrame) {
                        return
                    }
                    isVideoFirstFrame = true
                    CallNotificationManager.finishLiveRoomActivity()
                    setLiveStartTime(System.currentTimeMillis())
                    // The persisted call counter is read, incremented and written back, so it
                    // grows across sessions.
                    videoCallNum = MmkvPreferences.default.getLong(PrefKeys.videoCallNumKey(), 0L)
                    videoCallNum++
                    MmkvPreferences.default.putLong(PrefKeys.videoCallNumKey(), videoCallNum)
                    showPlayLayout()
                    showDiscountCardCalling()
                    when (videoCallType) {
                        "freeVideo" -> {
                            // playSec is in seconds. For example, 15 gives 15000 ms, and a null
                            // bean gives 0.
                            val timingMillSeconds = (currentBean?.playSec ?: 0) * 1000L
                            startTimer(timingMillSeconds) {
                                val flag = currentBean?.blurSec ?: 0
                                showBlur()
                                // If blurSec is above 0, the blur is shown but playback continues
                                // for blurSec seconds before being stopped; 5 gives 5000 ms. If it
                                // is 0, playback stops at once. A negative value only shows the
                                // blur.
                                if (flag > 0) {//不暂停视频继续播放
                                    // The pending stop is kept in the field and cleared when it
                                    // runs.
                                    stopPlayRunnable = Runnable {
                                        DebugLogger.info(TAG, "mock_stream_camera.release()")
                                        binding?.player?.onVideoPause()
                                        c_2.s().stop()
                                        // Ending is forced through the same completion path as a
                                        // natural end, so the free-video popups still appear.
                                        gsySampleCallBack.onAutoComplete(
                                            currentBean?.video?.playUrlList?.get(
                                                0
                                            ), null
                                        )
                                        stopPlayRunnable = null
                                    }
                                    ThreadUtil.runOnMainThreadDelayed(
                                        stopPlayRunnable,
                                        flag * 1000L
                                    )
                                } else if (flag == 0) {//暂停视频播放
                                    binding?.player?.onVideoPause()
                                    c_2.s().stop()
                                    gsySampleCallBack.onAutoComplete(
                                        currentBean?.video?.playUrlList?.get(
                                            0
                                        ), null
                                    )

                                }
                            }
                            binding?.isFree?.visibility = View.VISIBLE
                        }
                        "blurVideo" -> {
                            // A positive playMilSec, in milliseconds, takes precedence. Otherwise
                            // playSec seconds is used, so 0 and 10 give 10000 ms.
                            val timingMillSeconds = currentBean?.playMilSec ?: 0L
                            if (timingMillSeconds > 0) {
                                startTimer(timingMillSeconds) {
                                    binding?.player?.onVideoPause()
                                    showBlur()
                                    ToastUtils.showLongToastRes(R.string.video_call_not_enough_coins)
                                    showBuyPop(
                                        "coinsPerVideoCall",
                                        1,
                                        true,
                                        true
                                    )
                                }
                            } else {
                                val playSec = currentBean?.playSec ?: 0
                                startTimer(
                                    (playSec * 1000L)
                                ) {
                                    binding?.player?.onVideoPause()
                                    showBlur()
                                    ToastUtils.showLongToastRes(R.string.video_call_not_enough_coins)
                                    showBuyPop(
                                        "coinsPerVideoCall",
                                        1,
                                        true,
                                        true
                                    )
                                }
                            }
                            binding?.isFree?.visibility = View.INVISIBLE

                        }
                        "payVideo" -> {
                            // Coins are consumed only when the call starts, meaning there is no
                            // node list or this is node 0. Later nodes only lift the node blur. A
                            // null authorId is sent as "-1".
                            if (currentBean?.payVideoList == null || currentBean?.payVideoList.isNullOrEmpty() || payVideoListItemIndex == 0) {
                                CommonConfig.accountManager.getInstance()
                                    .consume(
                                        "coinsPerVideoCall",
                                        girl?.authorId ?: "-1",
                                        consumeLogModel
                                    )
                            } else {
                                nodeHideBlur()
                            }
                            if (!currentBean?.payVideoList.isNullOrEmpty()) {
                                val payVideoShow =
                                    currentBean?.payVideoList?.get(payVideoListItemIndex)
                                // Each trick with actionTime above 0 posts its message actionTime
                                // seconds after the first frame. Entries are keyed by actionTime,
                                // so a later trick with the same time replaces the earlier one in
                                // the map, although both are still posted.
                                for (showInfo in payVideoShow?.payVideoTrickList
                                    ?: emptyList()) {
                                    val actionTime = showInfo.actionTime
                                    if (actionTime > 0) {
                                        val callback = Runnable {
                                            val chatItem: ChatItem =
                                                createVideoMsg(showInfo.messageContent)
                                            insertMsg(chatItem, false)
                                            // Removes the key once the message is inserted.
                                            videoTimingMsgRunnableMap.remove(actionTime)
                                        }
                                        videoTimingMsgRunnableMap[actionTime] = callback
                                        ThreadUtil.runOnMainThreadDelayed(
                                            callback,
                                            actionTime * 1000L
                                        )
                                    }
                                }
                            }
                        }
                        else -> {
                            binding?.isFree?.visibility = View.INVISIBLE
                        }
                    }
                    // The video start time is set after the type-specific timers are started.
                    setVideoStartTime(System.currentTimeMillis())
                    logVideoCallStart()
                    startCountTime()
                    requestPlayStart()
                }
            })
            // The cover list is copied into a new ArrayList before it is passed to the player.
            if (currentBean?.video?.coverList != null) binding?.player?.setCoverUrlList(
                ArrayList(
                    currentBean?.video?.coverList!!
                )
            )
            binding?.player?.setPlayUrlList(arrayListOf(playUrl))
            binding?.player?.setVideoId(currentBean?.video?.id ?: 0L)
            binding?.player?.loadCoverImage("", R.drawable.show_blur, R.drawable.show_blur)
            binding?.player?.startPlay()
        }
    }

    override fun showGiftAnimation(giftModel: GiftModel, msg: ChatItem?) {

        // The stored count is decreased before any animation branch, so lucky gifts are
        // decremented as well.
        giftPanDialog?.decreaseStoreItem(giftModel)

        // Lucky gifts use only their own animation. Other gifts try the MP4 animation first and
        // fall back to the small animation when it returns false.
        if (giftModel.giftType == GiftTypeKeys.luckyType) {
            showBigLuckyAnimation(giftModel)
            return
        }
        if (!showBigGiftMp4Animation(giftModel)) {
            showSmallGiftAnimation(giftModel, msg)
        }

    }

    private var binding: ActivityPlayNewBinding? = null
    var girl: Girl? = null
    lateinit var videoCallType: String
    var authorType: String? = null
    private var isHideSelfCamera = false
    private var giftPanDialog: GiftPanDialog2? = null
    private var isVideoFirstFrame = false
    var videoCallNum: Long = 0

}
