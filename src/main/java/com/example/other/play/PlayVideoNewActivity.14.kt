package com.example.other.play

import android.view.View
import app.constants.CallRecordTitles
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.example.cache.AvatarLoader
import com.example.cache.VideoExtendCallback
import com.example.config.AppExecutor
import com.example.config.BillingRepository
import com.example.config.DebugLogger
import com.example.config.R
import com.example.config.ToastUtils
import com.example.config.ViewUtils
import com.example.config.base.BasePayActivity
import com.example.config.base.SoundEffectManager
import com.example.config.model.CallHistoryDaoUtils
import com.example.config.model.Girl
import com.example.config.model.VideoCallBean
import com.example.other.databinding.ActivityPlayNewBinding
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder
import io.reactivex.schedulers.Schedulers
import keyboard.KeyboardHeightListener
import app.network.ApiProvider
import player.PlayCallback

class PlayVideoNewActivity : BasePayActivity(), VideoCallView, KeyboardHeightListener {

    var binding: ActivityPlayNewBinding? = null

    private var videoCallType: String? = null// 视频通话类型
    private var buyPopType: Int? = null// 弹窗样式类型
    private var buyPopIndex: Int? = null// 弹窗位置
    private var buyPopBtnStr: String? = null // 弹窗按钮文本
    private var buyPopNotEnoughStr: String? = null // 弹窗文本余额不足
    private var buyPopNotEnoughBtStr: String? = null// 弹窗按钮文本余额不足
    private var buyPopBuyReason: String? = null // 购买原因
    private var buyPopAuthor_id: String? = null // author_id
    private var buyPopAuthorCountry: String? = null// 主播所在国家
    private var buyPopGirlIconUrl: String? = null// 主播头像
    private var buyPopCheckBoxStr: String? = null //  自动续费勾选文本
    private var buyPopBuyLabelStr: String? = null// 支付价格下面文字
    private var buyPopBuyType: String? = null// 支付方式
    private var buyPopClickCallBack: ViewUtils.ClickCallBack? = null //点击回调
    private var buyPopBuyCallBack: BillingRepository.BuyCallBack? = null //支付回调
    private var roomId: String? = null
    private var udid: String? = null
    private var payVideoListItemIndex = 0 // videoCallType == "payVideo"时使用的payVideoList下标
    private var isHideSelfCamera: Boolean = false

    private val callDurationSet = HashSet<String?>()
    private lateinit var callHistoryGirlIdList: ArrayList<String>
    var connectingPayDialogRunnalbe: Runnable? = null
    private var sendTipRunnable: Runnable? = null
    private var isExitOnConnecting = false
    private var liveStartTime = 0L//记录开播的时间戳（毫秒）
    var girl: Girl? = null
    private var currentBean: VideoCallBean? = null

    private fun play() {
        val bean = currentBean
        val bhasVideo = bean?.video != null
        val hasPayList = currentBean?.payVideoList?.isNotEmpty() == true
        if (bean != null && (bhasVideo || hasPayList)) {
            // For payVideo, payVideoListItemIndex selects the clip. An index past the end returns
            // without playing and without the buy pop.
            if (videoCallType == "payVideo" && hasPayList) {
                val time = payVideoListItemIndex
                if (time < (currentBean?.payVideoList?.size ?: 0)) {
                    val item = currentBean?.payVideoList?.get(payVideoListItemIndex) ?: return
                    // The URL's hashCode is used as the play tag because no link is passed here.
                    item.playUrl?.let { play(it, "${it.hashCode()}") }
                }
                return
            }

            currentBean?.run {
                if (video?.playUrlList?.isNotEmpty() == true) {
                    video?.playUrlList?.get(0)?.let { play(it, video?.link) }
                }
            }
            // Returns even when playUrlList is empty, so the blur and buy pop only appear when
            // there is no bean, or no video and no pay list.
            return
        }

        // 没有可播放的视频，显示模糊背景并弹出购买弹窗
        showPlayLayout()
        showBlur()
        ToastUtils.showLongToastRes(R.string.video_call_not_enough_coins)
        showBuyPop("coinsPerVideoCall", 1, true, true)
    }

    private fun playConnect() {
        binding?.ivBg?.visibility = View.VISIBLE
        // binding and ivBg must exist, or the !! throws.
        AvatarLoader.getInstance().loadAvatarWithCallback(girl?.avatarList?.get(0)?.url, girl?.authorId, girl?.avatarList, binding?.ivBg!!,
            RequestOptions().centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL), DrawableTransitionOptions.withCrossFade(), NoOpPopupCallback2())

        var connectUrl = ""
        var videoLink: String? = ""
        val connectingVideoList = currentBean?.connectingVideo?.playUrlList
        // Both an empty list and a null first entry leave connectUrl empty, which stops the method
        // below.
        if (connectingVideoList?.isNotEmpty() == true && connectingVideoList[0] != null) {
            connectUrl = connectingVideoList[0]
            videoLink = this.currentBean?.video?.link
        }
        // 没获取到连接中视频的url，不播放
        if (this.currentBean == null || connectUrl.isEmpty()) {
            return
        }

        binding?.liveStreamCamera?.visibility = View.GONE
        hideBlur()
        if (!isHideSelfCamera) {
            binding?.liveUserCamera?.visibility = View.VISIBLE
        } else {
            binding?.liveUserCamera?.visibility = View.GONE
        }
        val playCallback = object : PlayCallback() {
            override fun onPrepared(url: String?, vararg objects: Any?) {
                super.onPrepared(url, *objects)
                DebugLogger.info(TAG, "playConnect onPrepared")
                com.shuyu.gsyvideoplayer.c_2.s().m(true)
                binding?.playerConnect?.visibility = View.VISIBLE
            }

            override fun onAutoComplete(url: String?, vararg objects: Any?) {
                DebugLogger.info(TAG, "playConnect onAutoComplete")
                super.onAutoComplete(url, *objects)
                binding?.playerConnect?.visibility = View.GONE
            }

            override fun onPlayError(url: String?, vararg objects: Any?) {
                super.onPlayError(url, *objects)

                soundPause()
            }
        }

        GSYVideoOptionBuilder().setIsTouchWiget(false)
            .setUrl(connectUrl)
            .setCacheWithPlay(true) // 使用缓存
            .setRotateViewAuto(false) // 不按照视频方向自动旋转
            .setLockLand(false)
            .setPlayTag(videoLink)
            .setIsTouchWiget(false)
            .setShowFullAnimation(false)
            .setNeedShowWifiTip(false)
            .setNeedLockFull(false)
            .setLooping(false)
            .setThumbPlay(false)
            .setReleaseWhenLossAudio(true)
            .setGSYVideoProgressListener { _, _, _, _ ->
            }
            .setVideoAllCallBack(playCallback)
            .build(binding?.playerConnect!!)
        binding?.playerConnect?.setVideoExtendCallBack(object : VideoExtendCallback {
            override fun onFirstFrameRendered() {
                // 视频首帧渲染后重新开始计时弹出购买弹窗
                DebugLogger.info(TAG, "playConnect onPlayerRenderVideoFirstFrame")
                // Cancel the pending task before overwriting the field. Otherwise the old Runnable
                // stays queued with no reference left to cancel it, and two buy pops could appear.
                connectingPayDialogRunnalbe?.run {
                    AppExecutor.cancelMainTask(this)
                    connectingPayDialogRunnalbe = null
                }

                // Replaces the 6-second connecting timeout with a 2-second one once the first
                // frame renders, so the buy pop appears 2 s after the picture shows.
                connectingPayDialogRunnalbe = Runnable {
                    // The flag is set before the pop is shown, so the pop's handling can tell it
                    // came from the connecting stage.
                    isExitOnConnecting = true
                    showBuyPop("coinsPerVideoCall", 1, true, true)
                    connectingPayDialogRunnalbe = null
                }

                connectingPayDialogRunnalbe?.run {
                    AppExecutor.runOnMainThreadDelayed(this, 2000L)
                }

                SoundEffectManager.getInstance().playRandomSound()
            }
        })
        currentBean?.connectingVideo?.coverList?.let {
            binding?.playerConnect?.setCoverUrlList(ArrayList(it))
        }
        val list = ArrayList<String>()
        list.add(connectUrl)
        binding?.playerConnect?.setPlayUrlList(list)
        binding?.playerConnect?.setVideoId(currentBean?.connectingVideo?.id ?: 0L)
        // The blur drawable covers the player until the connecting video renders.
        binding?.playerConnect?.showCover("", -1, R.drawable.show_blur)
        binding?.playerConnect?.startPlay()

        // 连接中超时后弹出购买弹窗
        connectingPayDialogRunnalbe = Runnable {
            isExitOnConnecting = true
            showBuyPop("coinsPerVideoCall", 1, true, true)
            connectingPayDialogRunnalbe = null
        }
        connectingPayDialogRunnalbe?.run {
            AppExecutor.runOnMainThreadDelayed(this, 6000L)
        }
    }


    private fun removeSendTipRunnble() {
        if (sendTipRunnable != null) {
            // The field is cleared after cancelling so a second call does nothing.
            AppExecutor.cancelMainTask(sendTipRunnable!!)
            sendTipRunnable = null
        }
    }

    private fun requestCallDuration() {
        // roomId is added after the request is sent, whatever its result. The duration is reported
        // at most once per room, and only after liveStartTime has been set.
        if (liveStartTime > 0 && !callDurationSet.contains(roomId)) {
            // Whole seconds since the stream started. For example, a start 90,500 ms ago gives 90.
            val duration = (System.currentTimeMillis() - liveStartTime) / 1000
            ApiProvider.service.callDuration(videoCallType, udid, duration.toInt())
                .subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).subscribe({
                }, {
                })

            callDurationSet.add(roomId)
        }
    }

    // 保存通话记录，每个主播只记录一次
    private fun saveRandomMatchCallHistory() {
        val curMillis = System.currentTimeMillis()
        val duration = if (liveStartTime > 0) curMillis - liveStartTime else 0
        val bean = currentBean
        // callHistoryGirlIdList is lateinit and must be initialised before this runs.
        if (girl == null || bean == null || callHistoryGirlIdList.contains(bean.girlId)) {
            return
        }

        // The id is added before the type is matched, so a type that fits no branch still counts
        // as recorded and is never saved later.
        callHistoryGirlIdList.add(bean.girlId)
        when {
            // 插入一条“未回应来电”
            (videoCallType == "blurVideo" && bean.playSec == 0) || videoCallType == "busy" -> {
                CallHistoryDaoUtils.insertDaoUtils(girl!!, CallRecordTitles.missedCall)
            }
            // 插入一条带通话时长（秒）的记录
            duration > 0 -> {
                when (videoCallType) {
                    "subZego",
                    "freeZego",
                    "freeVideo" -> {
                        // Duration is in milliseconds and is stored as whole seconds. For example,
                        // 65,432 ms is stored as "65", and 800 ms is stored as "0".
                        CallHistoryDaoUtils.insertDaoUtils(girl!!, CallRecordTitles.freeVideo, "${duration / 1000}")
                    }
                    "blurVideo",
                    "payZego",
                    "payVideo" -> {
                        CallHistoryDaoUtils.insertDaoUtils(girl!!, CallRecordTitles.videoCall, "${duration / 1000}")
                    }
                }
            }
        }
    }

    /**
     * Saves every buy-pop argument so the same pop can be rebuilt later. Omitted arguments reset
     * their field to null.
     */
    private fun saveShowBuyVipAndCoins(
        type: Int? = null,
        index: Int? = null,
        btnStr: String? = null,
        notEnoughStr: String? = null,
        notEnoughBtStr: String? = null,
        buyReason: String? = null,
        author_id: String? = null,
        girlIconUrl: String? = null,
        checkBoxStr: String? = null,
        buyLabelStr: String? = null,
        buyType: String? = null,
        clickCallBack: ViewUtils.ClickCallBack? = null,
        buyCallBack: BillingRepository.BuyCallBack? = null,
        author_country: String? = null
    ) {
        buyPopType = type
        buyPopIndex = index
        buyPopBtnStr = btnStr
        buyPopNotEnoughStr = notEnoughStr
        buyPopNotEnoughBtStr = notEnoughBtStr
        buyPopBuyReason = buyReason
        buyPopAuthor_id = author_id
        buyPopGirlIconUrl = girlIconUrl
        buyPopCheckBoxStr = checkBoxStr
        buyPopBuyLabelStr = buyLabelStr
        buyPopBuyType = buyType
        buyPopClickCallBack = clickCallBack
        buyPopBuyCallBack = buyCallBack
        buyPopAuthorCountry = author_country

    }
}
