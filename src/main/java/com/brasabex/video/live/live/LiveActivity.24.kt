package com.brasabex.video.live.live

import android.os.CountDownTimer
import android.view.View
import com.example.PopuWindows.PopuWindowsHint
import com.example.cache.AvatarLoader
import com.example.config.AppLogger
import com.example.config.CommonConfig
import com.example.config.R
import com.example.config.adapter.GiftMenuAdapter
import com.example.config.base.BasePayActivity
import com.example.config.model.VideoCallBean
import com.hwangjr.rxbus.RxBus
import com.brasabex.video.live.databinding.ActivityLiveBinding
import app.game.LotteryController
import keyboard.KeyboardHeightListener
import org.jetbrains.anko.backgroundResource

class LiveActivity : BasePayActivity(), LiveView, KeyboardHeightListener {

    companion object {
        val TAG: String = LiveActivity::class.java.simpleName
        /**
         * These live in the companion, so every LiveActivity instance shares them and they outlive
         * a single activity.
         */
        var gameAnimateShowMinInterval: Long = 0L
        var gameAnimateLastShowTm: Long = 0L
    }

    var binding: ActivityLiveBinding? = null

    private var cardId: Int? = null

    private var connectStartTime: Long = 0L

    private var connectUsedTime: Long = 0L

    var currentData: VideoCallBean? = null

    private var gameController: LotteryController? = null

    private var giftMenuAdatper: GiftMenuAdapter? = null

    private var hasClickBlurLike: Boolean = false

    private var startLeaveTimer: CountDownTimer? = null

    private var videoCallType: String? = null

    private var cardType: String? = null

    private var isVideoFirstFrame: Boolean = false

    override fun showMatchResult(data: VideoCallBean) {
        isVideoFirstFrame = false
        // Runs before currentData is replaced, so the room that is left is the previous match's
        // room, not the new one.
        if (isDestroyed || isFinishing) {
            pauseStream()
            logOutRoom(currentData?.roomInfo?.roomId)
            return
        }
        setAllowScreenCapture(false)
        updateSetScreenCapture()

        AppLogger.debug(TAG, "showMatchResult:" + data.nickname + "," + data.videoCallType)
        currentData = data
        cardId = currentData?.cardId
        currentData?.let {
            if (it.cardType != null) {
                cardType = it.cardType
            }
        }

        // freeZego sets both the girl id and the call id. payZego sets only the girl id and keeps
        // the previous call id. Every other type clears both.
        if ("freeZego" == data.videoCallType) {
            CommonConfig.instance.setCallGirlId(
                data.girlId
            )
            CommonConfig.instance.setCallId(
                data.roomInfo?.callId ?: ""
            )
        } else if ("payZego" == data.videoCallType) {
            CommonConfig.instance.setCallGirlId(
                data.girlId
            )
        } else {
            CommonConfig.instance.setCallGirlId(
                ""
            )
            CommonConfig.instance.setCallId(
                ""
            )
        }

        // A negative coin count leaves the stored balance alone. UPDATE_TASK is posted only when
        // the balance actually changes.
        if (data.coins >= 0) {
            if (CommonConfig.instance.getCoins() != data.coins) {
                CommonConfig.instance.setCoins(data.coins)
                RxBus.get().post("UPDATE_TASK", CommonConfig.instance.getCoins().toString())
            }
        }

        // This is the time since connectStartTime. For example, a match arriving 1200 ms after the
        // start gives 1200, so the pay, free and blur branches wait 1800 ms.
        connectUsedTime = System.currentTimeMillis() - connectStartTime
        presenter.loadGirlInfo(data.girlId)
        // A missing call type is treated as the 10-second mode.
        videoCallType = if (data.videoCallType == null) "10s" else data.videoCallType
        AppLogger.debug(TAG, "videoCall: $videoCallType")

        // currentData was assigned from data above, so it is non-null here. A missing showAppMsg
        // counts as true.
        CommonConfig.instance.setShowAppMsg(currentData!!.showAppMsg ?: true)
        showTips()
        if (currentData != null && currentData!!.showWhatsapp) {
            binding?.whatappNeedCoin?.visibility = View.VISIBLE
        } else {
            binding?.whatappNeedCoin?.visibility = View.GONE
        }

        binding?.hideCamera?.visibility = View.GONE

        val reportTypeList = currentData?.reportTypeMap
        if (reportTypeList.isNullOrEmpty()) {
            binding?.report?.visibility = View.GONE
        } else {
            binding?.report?.visibility = View.VISIBLE
        }

        // Options without stock get no gift
        val spinOptionList = currentData?.spinOptionList
        if (!spinOptionList.isNullOrEmpty()) {
            currentData?.spinOptionList?.forEach { item ->
                if (item.num <= 0) {
                    item.giftId = -1
                }
            }
        }

        // The menu is hidden before its list is replaced or its entry point is hidden.
        hideGiftMenu()
        val giftServeList = currentData?.giftServeList
        if (!giftServeList.isNullOrEmpty()) {
            binding?.ivGiftMenu?.visibility = View.VISIBLE
            giftMenuAdatper?.setList(currentData?.giftServeList)

        } else {
            binding?.ivGiftMenu?.visibility = View.GONE
        }
        // A call type not listed here starts no timer and leaves the game icon as it was.
        when (videoCallType) {
            "10s" -> { // 10s模式
                startTimer(10000) {
                    showWatingContent()
                }
                binding?.ivGame?.visibility = View.GONE
            }

            "payVideo" -> { // 真人逻辑

                startLeaveTimer()

                presenter?.requestVideo(currentData?.userType ?: "", true)
                cacheVideo()

                // Pads the wait so that at least 3000 ms pass from connectStartTime before the
                // waiting content appears. At 3000 ms or more, the wait is 0.
                val psLong = if (connectUsedTime < 3000) {
                    3000 - connectUsedTime
                } else {
                    0L
                }
                startTimer(psLong) {
                    showWatingContent()
                }
                binding?.ivGame?.visibility = View.GONE
            }

            "freeVideo" -> { // 真人逻辑
                if (currentData?.showFreeWindow == true) {
                    showFreeHintPopup()
                }
                startLeaveTimer()
                presenter?.requestVideo(currentData?.userType ?: "", true)

                val psLong = if (connectUsedTime < 3000) {
                    3000 - connectUsedTime
                } else {
                    0L
                }
                startTimer(psLong) {
                    showWatingContent()
                }
                binding?.ivGame?.visibility = View.GONE
            }

            "blurVideo" -> { // 模糊视频
                startLeaveTimer()

                presenter?.run {
                    requestVideo(currentData?.userType ?: "", true)
                }
                val psLong = if (connectUsedTime < 3000) {
                    3000 - connectUsedTime
                } else {
                    0L
                }
                startTimer(psLong) {
                    showBlurVideo()
                }
                binding?.ivGame?.visibility = View.GONE
            }

            "payZego" -> {// 付费ZEGO 房间
                // Unlike the other room types, payZego starts no leave timer and does not log into
                // the room here. It first shows the consume confirmation.
                showConfirmConsumePopupNew()

                if (currentData?.gameList.isNullOrEmpty()) {
                    binding?.ivGame?.visibility = View.GONE
                } else {
                    binding?.ivGame?.visibility = View.VISIBLE
                    gameController?.loadPrizes(currentData?.spinOptionList, currentData?.girlId,currentData?.roomInfo?.callId)
                }

                if (data.showBlurScreen) {
                    binding?.hideCamera?.visibility = View.VISIBLE
                }

            }

            "realZego" -> { // 真人逻辑改
                startLeaveTimer()
                loginRoom(data.roomInfo)
                binding?.ivGame?.visibility = View.GONE
            }

            "subZego" -> {// 订阅 房间
                startLeaveTimer()
                loginRoom(data.roomInfo)
                binding?.ivGame?.visibility = View.GONE
            }

            "freeZego" -> {// 免费 房间
                if (currentData?.showFreeWindow == true) {
                    showFreeHintPopup()
                }
                startLeaveTimer()
                loginRoom(data.roomInfo)

                if (currentData?.gameList.isNullOrEmpty()) {
                    binding?.ivGame?.visibility = View.GONE
                } else {
                    binding?.ivGame?.visibility = View.VISIBLE
                    gameController?.loadPrizes(currentData?.spinOptionList, currentData?.girlId,currentData?.roomInfo?.callId)
                }
            }

        }

        // Only realZego shows the followed state. Every other type ends up calling showLike.
        if (videoCallType == "realZego") {
            showUnLike()
        } else if (!hasClickBlurLike && (data.userType == "chatGirl" || data.userType == "mock")) {
            showLike()
        } else {
            showLike()
        }
        showDiscountCardWaiting()
        bannerInit()
    }

    fun showNoCoinPopu(authorId: String, avatar: String?, productType: Int) {
        // The input loses focus and the keyboard closes before the purchase dialog opens over it.
        binding?.liveInputMsg?.isFocusable = false
        hideSoftInput()
        val sourcePage = this.getResources().getString(R.string.Buy_Vip_And_Coins_tv52)
        val puchaseKey = presenter.getPurchaseKey()
        // A null avatar is passed as an empty string.
        val showUrl: String = AvatarLoader.getInstance().resolveUrl(authorId, avatar ?: "")
        val sourceDesc = this.getResources().getString(R.string.Buy_Vip_And_Coins_tv39)
        val moreCallBack: Function0<Unit> = { }
        val callBack: Function0<Unit> = { }
        showBuyVipAndCoins(
            productType, 0, sourcePage, "", "", puchaseKey, authorId, showUrl,
            "", sourceDesc, "live_chat", moreCallBack, callBack, currentData?.locale ?: ""
        )
    }

    override fun showRemainTimes(remainTimes: Int) {
        binding?.llRemainTimes?.visibility = View.VISIBLE
        binding?.remainTimes?.text = remainTimes.toString()
    }


    fun showStartAlertMsg() {
        // A null or blank message shows no popup.
        if (currentData?.callStartAlertMsg.isNullOrBlank() == true) {
            return
        }
        val showHintPopu = PopuWindowsHint
        val string = currentData?.callStartAlertMsg
        val tipsText = resources.getString(R.string.pop_tips5)
        val showHintPopu2 = showHintPopu.buildHintPopu(
            this,
            string.toString(),
            { },
            { },
            true,
            true,
            tipsText.toString(),
            resources.getString(R.string.cancel)
        )
        // Any exception thrown while showing the popup is ignored, so the call flow goes on.
        try {
            val posView = this.window.decorView
            if (posView != null) {
                showHintPopu2.showAtView(posView, this, "LiveActivity showStartAlertMsg showHintPopu")
            }
        } catch (e: Exception) {
        }
    }


    fun showTips() {
        val alertUserDesc = currentData?.alertUserDesc // 等待中的提示
        if (!alertUserDesc.isNullOrEmpty()) {
            binding?.tipContent?.text = currentData?.alertUserDesc
            binding?.showTipsLl?.visibility = View.VISIBLE
        }

        // The text view and its close button are hidden on every call. Only the container is
        // shown, when alertUserDesc is non-empty, and it is never hidden here.
        binding?.tipContent?.visibility = View.GONE
        binding?.tipClose?.visibility = View.GONE
    }


    /**
     * Switches the like button to its followed look. Nothing here sets hasClickBlurLike.
     */
    fun showUnLike() {
        binding?.blurLike?.backgroundResource = R.drawable.icon_profile_unlike_background
        binding?.blurLike?.text = "Followed"
    }

}
