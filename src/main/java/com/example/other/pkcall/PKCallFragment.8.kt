package com.example.other.pkcall

import app.analytics.ItemTypes
import app.analytics.UserSession
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.example.cache.AvatarLoader
import com.example.coin.ui.add.AddVipActivity
import com.example.config.AppManager
import com.example.config.DebugLogger
import com.example.config.KeyboardHelper
import com.example.config.R
import com.example.config.ThreadUtil
import com.example.config.base.fragment.BaseViewPagerFragment
import com.example.config.log.umeng.log.SensorLogReporter
import com.example.config.model.Girl
import com.example.config.model.threesome.ThreesomeJoinedResult
import com.example.config.net.api.Api
import com.example.config.view.CircleCropTransform
import im.zego.zegoexpress.ZegoExpressEngine
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import keyboard.KeyboardHeightListener
import app.constants.BackgroundModes
import medal.GiftTipStatus
import app.network.ApiProvider
import org.jetbrains.anko.textResource
import svga.SvgaLoader
import svga.SvgaVideoItem

/**
 * 1v1通话内部播放页-fragment版，用于viewPager管理
 */
class PKCallFragment : BaseViewPagerFragment(), KeyboardHeightListener {

    companion object {
        fun getArg1v1RemainTime(): String = ARG_1V1_REMAIN_TIME

        fun getArgAvatar1(): String = ARG_AVATAR1

        fun getArgAvatar2(): String = ARG_AVATAR2

        fun getArgRoomId(): String = ARG_ROOMID

        fun getArgStreamId(): String = ARG_STREAMID

        fun getArgTCallId(): String = ARG_TCALLID

        fun getArgUserUdid(): String = ARG_USERUDID

        /**
         * The arguments are read with the keys returned by the getters above.
         */
        fun newInstance(bundle: Bundle): PKCallFragment {
            return PKCallFragment().apply {
                arguments = bundle
            }
        }
    }

    private var engine: ZegoExpressEngine? = null
    private var tCallId: String? = null
    private var threesomeRejectedTimeoutRunnable1: Runnable? = null

    private var showGiftTipAnimStatus: String? = GiftTipStatus.IDLE

    /**
     * Runs the tip at most once: the status becomes DONE only after both infos are present, so
     * early calls leave it SHOWING and a later call can still play it.
     */
    fun showGiftTipAnim() {
        if (showGiftTipAnimStatus == GiftTipStatus.IDLE) {
            showGiftTipAnimStatus = GiftTipStatus.SHOWING
        }

        // The tip needs both participants, so it is skipped while either info is missing or once
        // it has already played.
        if (threesomeJoinedResult?.g1Info == null || threesomeJoinedResult?.g2Info == null || showGiftTipAnimStatus == GiftTipStatus.DONE) {
            return
        }

        binding?.giftAnimLayout?.visibility = View.VISIBLE
        binding?.giftAnimLayout?.bringToFront()

        binding?.animPick1?.alpha = 0f
        binding?.animTip?.alpha = 0f
        binding?.animPick2?.alpha = 0f
        binding?.animPick1?.animate()?.alpha(1.0f)?.setDuration(1000)
        binding?.animTip?.animate()?.alpha(1.0f)?.setDuration(1000)
        // The bounce starts only after animPick2's one-second fade-in ends; the other two views
        // fade in parallel.
        binding?.animPick2?.animate()?.alpha(1.0f)?.setListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                // 创建一个上下往返移动的动画
                val animation =
                    TranslateAnimation(
                        Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f, Animation.RELATIVE_TO_SELF, 0f,
                        Animation.RELATIVE_TO_SELF, 0.2f
                    )
                // Seven repeats in REVERSE mode give eight 500 ms passes (4 s in all), moving down
                // by 20% of the view's own height and back. An even pass count ends at the
                // starting offset.
                animation.repeatCount = 7
                animation.repeatMode = Animation.REVERSE
                animation.duration = 500 // 动画持续时间为0.5秒

                // 确保动画在执行结束后保持其最终状态
                animation.fillAfter = true

                // 设置动画监听器
                animation.setAnimationListener(PKCallAnimationListener(this@PKCallFragment, animation))

                binding?.animPick1?.startAnimation(animation)
                binding?.animPick2?.startAnimation(animation)
            }
        })?.setDuration(1000)
        showGiftTipAnimStatus = GiftTipStatus.DONE
    }

    private fun showVipBuyPop(
        privilegeType: String,
        buyReason: String = "",
        authorId: String = "",
        authorCountry: String = ""
    ) {
        activity?.let {
            KeyboardHelper.hideKeyboard(it)

            SensorLogReporter.setSecondPageName(UserSession.secondPageName)
            SensorLogReporter.setFirstPageName(UserSession.firstPageName)

            val intent = Intent(context, AddVipActivity::class.java)
            intent.putExtra("PARAMS_ARG2", privilegeType)
            intent.putExtra("PARAMS_ARG1", buyReason)
            startActivity(intent)
        }
    }

    private var roomInfoTimer: CountDownTimer? = null

    private fun startThreesomeRoomInfo() {
        // Guards against a second parallel poller. Cancelling does not clear this field.
        if (roomInfoTimer != null) {
            return
        }

        // Long.MAX_VALUE makes the timer effectively never finish. It polls every 10 s, and
        // CountDownTimer fires the first tick as soon as it starts.
        roomInfoTimer = object : CountDownTimer(Long.MAX_VALUE, 10 * 1000L) {
            override fun onFinish() {}

            override fun onTick(l: Long) {
                val api: Api = ApiProvider.getApi()
                api.roomInfoThreesome(tCallId ?: "")
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(Consumer { newRoomInfo ->
                        when (newRoomInfo.callId) {
                            "-1" -> {
                                finish(
                                    BackgroundModes.MANUALLY,
                                    ItemTypes.TYPE_ONE
                                )
                            }
                            tCallId -> {
                                // A participant is replaced only when the udid changes. A null new
                                // info removes that slot instead.
                                if (threesomeJoinedResult?.g1Info?.udid != newRoomInfo.g1Info?.udid) {
                                    if (newRoomInfo.g1Info == null) {
                                        DebugLogger.error(TAG, "roomInfo g1Info==null")
                                        removeGirlUpdate("g1")
                                    } else {
                                        // Must run before the assignment below: stopPullStream
                                        // matches the stream id against the current info to hide
                                        // that girl's connect status. After replacement it would
                                        // no longer match.
                                        threesomeJoinedResult?.g1Info?.streamerId?.let { stopPullStream(it) }
                                        threesomeJoinedResult?.g1Info = newRoomInfo.g1Info

                                        DebugLogger.error(TAG, "roomInfoThreesome updateGirlData g1")
                                        updateGirlData(newRoomInfo.g1Info, "g1")
                                    }

                                }

                                if (threesomeJoinedResult?.g2Info?.udid != newRoomInfo.g2Info?.udid) {
                                    if (newRoomInfo.g2Info == null) {
                                        DebugLogger.error(TAG, "roomInfo g2Info==null")
                                        removeGirlUpdate("g2")
                                    } else {
                                        threesomeJoinedResult?.g2Info?.streamerId?.let { stopPullStream(it) }
                                        threesomeJoinedResult?.g2Info = newRoomInfo.g2Info

                                        DebugLogger.error(TAG, "roomInfoThreesome updateGirlData g2")
                                        updateGirlData(newRoomInfo.g2Info, "g2")
                                    }
                                }

                            }
                        }
                    }, Consumer {})
            }
        }
        roomInfoTimer?.start()
    }

    /**
     * Stops playback and hides the connect status of whichever slot currently owns this stream id.
     */
    private fun stopPullStream(streamId: String) {
        engine?.stopPlayingStream(streamId)

        if (streamId == threesomeJoinedResult?.g1Info?.streamerId) {
            binding?.tvConnectStatusGirl1?.visibility = View.GONE
        }

        if (streamId == threesomeJoinedResult?.g2Info?.streamerId) {
            binding?.tvConnectStatusGirl2?.visibility = View.GONE
        }
    }

    private fun stopThreesomeRoomInfo() {
        roomInfoTimer?.cancel()
    }

    private var threesomeJoinedResult: ThreesomeJoinedResult? = null
    private fun threesomeCallingShow1(girl: Girl?) {

        // Clears earlier runnables so only one rejection timeout is pending for slot 1.
        threesomeRejectedHideRunnableRemove1()
        threesomeRejectedTimeoutRunnableRemvoe1()

        // If no answer comes within 15 s, slot 1 switches to the rejected state. The runnable
        // clears its own reference once it has run.
        threesomeRejectedTimeoutRunnable1 = Runnable {
            threesomeRejectedShow1()
            threesomeRejectedTimeoutRunnable1 = null
        }
        ThreadUtil.runOnMainThreadDelayed(threesomeRejectedTimeoutRunnable1!!, 15 * 1000L)

        AvatarLoader.getInstance().loadAvatarWithRetry(
            girl?.avatarList?.get(0)?.url,
            girl?.authorId,
            girl?.avatarList,
            binding?.ivThreesomeInviteHead1!!,
            RequestOptions().transform(CircleCropTransform(AppManager.getAppContext()))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.girl_blur_round),
            DrawableTransitionOptions.withCrossFade()
        )

        binding?.clThreesomeStatus1?.visibility = View.VISIBLE
        binding?.tvThreesomeStatus1?.textResource = R.string.threesome_status_calling

        SvgaLoader(context).load(
            "sound_wave.svga",
            object : SvgaLoader.SvgaLoadCallback {
                override fun onLoadSuccess(videoItem: SvgaVideoItem) {
                    binding?.svgaThreesomeStatusWaiting1?.setVideoItem(videoItem)
                    binding?.svgaThreesomeStatusWaiting1?.loops = 0
                    // Playback starts only if the view is visible when loading finishes. It is
                    // made visible just below, after the load request is issued.
                    if (binding?.svgaThreesomeStatusWaiting1?.visibility == View.VISIBLE) {
                        binding?.svgaThreesomeStatusWaiting1?.stepToFrame(0, true)
                    }
                }

                override fun onLoadFailed() {

                }
            }
        )
        binding?.svgaThreesomeStatusWaiting1?.visibility = View.VISIBLE
        binding?.ivThreesomeRejected1?.visibility = View.GONE
    }

}
