package com.example.other.play

import android.view.View
import com.example.config.AppLogger
import com.example.config.CommonConfig
import com.example.config.R
import com.example.config.ToastUtil
import com.example.config.adapter.GiftMenuAdapter
import com.example.config.base.BasePayActivity
import com.example.config.model.Girl
import com.example.config.model.VideoCallBean
import com.example.other.chat.ChatTipAdapter
import com.example.other.databinding.ActivityPlayNewBinding
import com.hwangjr.rxbus.RxBus
import com.tencent.bugly.crashreport.CrashReport
import io.reactivex.disposables.Disposable

class PlayVideoNewActivity : BasePayActivity(), VideoCallView, KeyboardHeightProvider.KeyboardHeightListener {

    private var binding: ActivityPlayNewBinding? = null
    lateinit var adapter: ChatTipAdapter
    private var videoCallGirlId: String? = ""
    private var currentBean: VideoCallBean? = null
    private var cardId: Int? = null
    private var cardType: String? = null
    private var loadFailed = false
    private var isExitOnConnecting = false
    private var isVideoFirstFrame = false
    private var isForward = false
    var videoCallType: String? = null
        private set
    private var authorType: String? = null
    var roomId: String? = null
        private set
    var streamId: String? = null
        private set
    var hisStreamId: String? = null
        private set
    private var udid: String? = null
    private var girl: Girl? = null
    //当前网络连接用时
    private var connectUsedTime: Long = 0
    //连接开始时间
    private var connectStartTime: Long = 0
    //礼物菜单菜单栏
    private var giftMenuAdatper: GiftMenuAdapter? = null

    companion object {
        private val TAG: String = PlayVideoNewActivity::class.java.simpleName
    }

    // Applies a loaded video call to the screen and starts the flow for its call type.
    private fun onVideoCallLoaded(girlUdid: String, videoList: VideoCallBean) {
        isVideoFirstFrame = false
        // A negative coins value skips the sync. The task update is posted only when the stored
        // balance actually changes.
        if (videoList.coins >= 0) {
            if (CommonConfig.AccountManager.getInstance().getUserCoins() != videoList.coins) {
                CommonConfig.AccountManager.getInstance().setUserCoins(videoList.coins)
                RxBus.get().post("UPDATE_TASK", "${CommonConfig.AccountManager.getInstance().getUserCoins()}")
            }
        }
        // Measured before any other work so the 3-second floors below count only the load time.
        // For example, a start at 1000 and an arrival at 2200 give 1200 ms.
        connectUsedTime = System.currentTimeMillis() - connectStartTime
        // A null or empty list keeps the tips already shown.
        if (!videoList.activeChatMsgList.isNullOrEmpty()) {
            adapter.data.clear()
            adapter.addData(videoList.activeChatMsgList)
        }
        currentBean = videoList
        cardId = currentBean?.cardId
        currentBean?.cardType?.let {
            cardType = it
        }
        // Zego ids are kept only for the two Zego call types. Otherwise they are cleared so ids
        // from an earlier call do not remain.
        if ("freeZego" == videoList.videoCallType || "payZego" == videoList.videoCallType) {
            CommonConfig.AccountManager.getInstance().setZegoGirlId(videoList.girlId)
            CommonConfig.AccountManager.getInstance()
                .setZegoCallId(videoList.roomInfo?.callId ?: "")
        } else {
            CommonConfig.AccountManager.getInstance().setZegoGirlId("")
            CommonConfig.AccountManager.getInstance().setZegoCallId("")
        }
        // The server may answer with a different girl than requested. Only for "payZego" is this
        // treated as a forward, and the name and avatars are taken from the response.
        if (videoList.girlId != girlUdid) {
            if ("payZego" == videoList.videoCallType) {
                isForward = true
                girl?.nickname = videoList.nickname
                girl?.nickname?.let {
                    (binding?.chatList?.adapter as? PlayChatAdapter)?.setName(it)
                }
                girl?.avatarList = videoList.avatarList
            }
        }
        showNickname()
        videoCallGirlId = videoList.girlId
        udid = videoCallGirlId
        girl?.let { girl ->
            girl.authorId = udid
            // A null loveInfo keeps the girl's existing value.
            if (videoList.loveInfo != null) {
                girl.loveInfo = videoList.loveInfo
            }
        }
        videoCallPresenter.loadGirlInfo(videoList.girlId)
        CommonConfig.AccountManager.getInstance().setVideoCallGirlId(currentBean!!.girlId)
        CommonConfig.AccountManager.getInstance()
            .setShowAppMsg(currentBean!!.showAppMsg ?: true)
        if (videoList.videoCallType == "payZego"
            || videoList.videoCallType == "payVideo"
            || videoList.videoCallType == "freeZego"
            || videoList.videoCallType == "freeVideo") {
            CommonConfig.AccountManager.getInstance().setShowAppMsg(false)
        }
        authorType = videoList.userType
        roomId = videoList.roomInfo?.roomId ?: ""
        streamId = videoList.roomInfo?.streamId ?: ""
        hisStreamId = videoList.roomInfo?.hisStreamId ?: ""
        // A null type falls back to "10s", which closes the screen after 10 s.
        videoCallType = videoList.videoCallType ?: "10s"
        AppLogger.debug(TAG, "videoCall: $videoCallType")
        // A connecting video takes over the whole flow. The return skips tips, buttons, the
        // type-specific timers and the setup after the when block.
        if (currentBean?.connectingVideo != null) {
            playConnect()
            return
        } else {
            showTips()
            binding?.whatappNeedCoin?.visibility =
                if (currentBean?.showWhatsapp == true) View.VISIBLE else View.GONE
            binding?.hideCamera?.visibility = View.GONE
            if (currentBean?.reportTypeMap.isNullOrEmpty()) {
                binding?.report?.visibility = View.GONE
            } else
                binding?.report?.visibility = View.VISIBLE
            if (!currentBean?.spinOptionList.isNullOrEmpty()) {
                currentBean?.let {
                    currentBean?.spinOptionList?.forEach { item ->
                        if (item.num <= 0) {
                            item.giftId = -1
                        }
                    }
                }
            }
            //更新礼物菜单列表
            if (currentBean?.giftServeList.isNullOrEmpty()) {
                binding?.ivGiftMenu?.visibility = View.GONE
            } else {
                binding?.ivGiftMenu?.visibility = View.VISIBLE
                giftMenuAdatper?.setList(currentBean?.giftServeList)
            }
            logVideoCallConnecting()
            when (videoCallType) {
                "10s" -> {
                    startTimer(10 * 1000) {
                        finish()
                    }
                    binding?.ivGame?.visibility = View.GONE
                }

                "busy" -> {
                    saveRandomMatchCallHistory()
                    if (currentBean?.showBusyNotifyBtn == true) {
                        showBusyNotifyPop(girlUdid)
                    } else
                        startTimer(if (connectUsedTime < 3000) 3000 - connectUsedTime else 0) {
                            tryAnotherGirl(videoList.busyGirlList)
                        }
                    binding?.ivGame?.visibility = View.GONE
                }

                "subZego" -> {
                    login()
                    binding?.ivGame?.visibility = View.GONE
                }

                "freeZego" -> {
                    if (currentBean?.showFreeWindow == true) {
                        showFreeHintPopup()
                    }
                    login()
                    binding?.ivGame?.visibility =
                        if (currentBean?.gameList.isNullOrEmpty()) View.GONE else View.VISIBLE
                }

                "freeVideo" -> {
                    if (currentBean?.showFreeWindow == true) {
                        showFreeHintPopup()
                    }
                    startTimer(if (connectUsedTime < 3000) 3000 - connectUsedTime else 0) {
                        setBlueTip("freeTip")
                        play()
                    }
                    binding?.ivGame?.visibility = View.GONE
                }

                "payZego" -> {
                    login()
                    binding?.ivGame?.visibility =
                        if (currentBean?.gameList.isNullOrEmpty()) View.GONE else View.VISIBLE
                    if (currentBean?.showBlurScreen == true) {
                        binding?.hideCamera?.visibility = View.VISIBLE
                    }
                }

                "payVideo" -> {
                    cacheVideo()
                    startTimer(if (connectUsedTime < 3000) 3000 - connectUsedTime else 0) {
                        play()
                    }
                    binding?.ivGame?.visibility = View.GONE
                }

                "blurVideo" -> {
                    // Only when coins cannot cover a blur video and playSec is 0 is the blurred
                    // layout shown with a buy prompt instead of playing.
                    if (!CommonConfig.AccountManager.getInstance().canPlayBlurVideo() && videoList.playSec == 0) {
                        showPlayLayout()
                        showBlur()
                        ToastUtil.showLongToastRes(R.string.video_call_not_enough_coins)
                        showBuyPop("coinsPerVideoCall", 1, true, true, false)
                    } else {
                        // Same 3-second floor as the other types, but it is replaced by connectSec
                        // seconds when playSec is 0. For example, connectSec 5 gives 5000 ms.
                        var delay = if (connectUsedTime < 3000) 3000 - connectUsedTime else 0L
                        if (videoList.playSec == 0) {
                            saveRandomMatchCallHistory()
                            // A connectSec of 0 with a playSec of 0 leaves nothing to play. The
                            // early return skips the timer and also the like button, discount
                            // card, banner and guard setup at the end.
                            if (videoList.connectSec == 0) {
                                isExitOnConnecting = true
                                ToastUtil.showLongToastRes(R.string.video_call_not_enough_coins)
                                showBuyPop("coinsPerVideoCall", 1, true, true)
                                return
                            }
                            delay = videoList.connectSec * 1000L
                        }
                        startTimer(delay) {
                            play()
                        }
                    }
                    binding?.ivGame?.visibility = View.GONE
                }
            }
        }
        // "realZego" has no branch in the when block above, so nothing is started for it. It
        // always shows the unlike state, whatever liked says.
        if (videoCallType == "realZego") {
            showUnLike()
        } else {
            if (currentBean?.liked == true) showUnLike() else showLike()
        }
        showDiscountCardWaiting()
        bannerInit()
        showGuardGirl()
    }

    private fun handleConnectError(err: Throwable) {
        CrashReport.postCatchedException(err)
        // Set before toPopAfterConnecting so the popup step already sees the failure.
        loadFailed = true
        toPopAfterConnecting()
        CommonConfig.AccountManager.getInstance().postErrorLog(CommonConfig.LogUrl.URL13, err)
    }

    private fun addDisposable(onDisposableCreated: Disposable) {
        // With a null compositeDisposable, the add is skipped and the subscription is not tracked.
        compositeDisposable?.add(onDisposableCreated)
    }

}
