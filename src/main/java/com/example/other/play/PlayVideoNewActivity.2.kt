package com.example.other.play

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.os.CountDownTimer
import android.util.ArrayMap
import android.view.View
import app.talvovik.UserEnterEffect
import com.example.PopuWindows.PopuWindowsHint
import com.example.cache.VideoCacheManager
import com.example.config.AppManager
import com.example.config.BillingRepository
import com.example.config.CommonConfig
import com.example.config.ConsumeTracker
import com.example.config.R
import com.example.config.SystemUtil
import com.example.config.ThreadUtil
import com.example.config.ViewUtils
import com.example.config.base.BasePayActivity
import com.example.config.dialog.gift.GiftPanDialog2
import com.example.config.model.ChatContentModel
import com.example.config.model.ChatItem
import com.example.config.model.Girl
import com.example.config.model.VideoCallBean
import com.example.other.databinding.ActivityPlayNewBinding
import app.constants.CallSession

class PlayVideoNewActivity : BasePayActivity(), ChatView, h2.KeyboardHeightListener {
    private var commonTimer: CountDownTimer? = null

    private var startLeaveTimer: CountDownTimer? = null

    private var girl: Girl? = null

    private var currentBean: VideoCallBean? = null

    private var giftPanDialog: GiftPanDialog2? = null

    private var cardId: Int? = null

    private var isFreeTime = false

    private var isFreeWithChatGirlVideoCall = false

    private var consumePerVideoCall = false

    internal var binding: ActivityPlayNewBinding? = null

    // 计数累计通话时间
    private var consumeCount = 0

    // 每分钟多少金币
    private var getCoinsPerMinSC = 0

    // 是否显示聊天 / 键盘
    private var inputMessageIsShow = false

    private var videoTimingMsgRunnableMap = ArrayMap<Int, Runnable>()

    private var udid: String? = null

    private val animator = AnimatorSet()

    private var buyPopPendingType: String? = null
    private var buyPopType: Int? = null
    private var buyPopIndex: Int? = null
    private var buyPopBtnStr: String? = null
    private var buyPopNotEnoughStr: String? = null
    private var buyPopNotEnoughBtStr: String? = null
    private var buyPopBuyReason: String? = null
    private var buyPopAuthor_id: String? = null
    private var buyPopGirlIconUrl: String? = null
    private var buyPopCheckBoxStr: String? = null
    private var buyPopBuyLabelStr: String? = null
    private var buyPopBuyType: String? = null
    private var buyPopClickCallBack: ViewUtils.ClickCallBack? = null
    private var buyPopBuyCallBack: BillingRepository.BuyCallBack? = null
    private var buyPopAuthorCountry: String? = null

    /**
     * 缓存视频列表项的视频地址
     */
    private fun cacheNodeVideo(payVideoItem: VideoCallBean.PayVideoListItem?) {
        // Preloading is best effort, so any failure, including errors, is swallowed.
        try {
            VideoCacheManager.getInstance()
                .preload(AppManager.getAppContext(), payVideoItem?.playUrl, payVideoItem?.playUrl?.hashCode().toString(), null, null)
        } catch (e: Throwable) {
        }
    }

    /**
     * 缓存当前视频的视频地址
     */
    private fun cacheVideo() {
        try {
            // get(0) throws on an empty URL list; the catch below absorbs it.
            VideoCacheManager.getInstance().preload(
                AppManager.getAppContext(), currentBean?.video?.playUrlList?.get(0),
                currentBean?.video?.link, null, null
            )
        } catch (e: Throwable) {
        }
    }

    /**
     * 按每分钟金币扣费，并更新折扣卡显示
     */
    private fun calculateCoin(reason: String) {
        val am = CommonConfig.AccountManager
        // A null udid is sent as an empty string.
        am.getConfig().consumeCoins(
            getCoinsPerMin(),
            CallSession.sessionId(),
            udid ?: "",
            reason,
            am.getConfig().consumeScene,
            getConsumeLogModel()
        )
        // Records the per-minute rate that was just charged.
        getCoinsPerMinSC = getCoinsPerMin()
        showConsumeAnimation()
        // Only the first charge on a call with preReduceCoins above 0 shows the discount card, and
        // that charge is left out of consumeCount. Every later charge adds one minute.
        if ((currentBean?.preReduceCoins ?: 0) > 0 && !consumePerVideoCall) {
            consumePerVideoCall = true
            showDiscountCardCalling()
        } else {
            consumeCount++
        }
        // A local copy lets the mutable property be smart-cast for the range check.
        val cardId = cardId
        if (cardId != null && cardId >= 0) {
            val discountMins = currentBean?.discountMins ?: 0
            // A discountMins of 0 hides the card at once; a positive value hides it once that many
            // minutes are counted (3 hides it on the third). A negative value never hides it.
            if (discountMins == 0 || discountMins > 0 && consumeCount >= discountMins) {
                hideDiscountCardCalling()
            }
        }
        // Fires on every charge from the second counted minute on, not just once.
        if (consumeCount > 1) {
            ConsumeTracker.onMultipleMinutesConsumed()
        }
    }

    private fun cancelCommonTimer() {
        commonTimer?.cancel()
    }

    private fun cancelLeaveTimer() {
        startLeaveTimer?.cancel()
    }

    // 礼物面板未显示时重新打开
    private fun reopenGiftPanIfHidden() {
        val pan = giftPanDialog
        // A dialog that is missing or not visible is rebuilt.
        if (pan == null || !pan.isVisible) {
            initGiftPan()
        }
    }

    internal fun checkIsFree(): Boolean {
        // True when either free-call flag is set.
        return isFreeTime || isFreeWithChatGirlVideoCall
    }

    /**
     * 权限检查
     */
    private fun checkOrRequestPermission(): Boolean {
        return SystemUtil.checkPermission(this)
    }

    /**
     * 检查当前状态：是否满足 3P 开启条件
     */
    private fun checkThreesomeIsUse(): Boolean {
        val am = CommonConfig.AccountManager
        // Falls back to 500 coins when room status or its threshold is missing.
        val threeCallMinCoins = am.getConfig().roomStatus?.threesomeCallMinCoins ?: 500

        // Below the threshold, a recharge prompt is shown and the method returns false. The call
        // only continues from the popup's confirm action.
        return if (am.getConfig().coinBalance < threeCallMinCoins) {
            PopuWindowsHint.showConfirmPopup(
                this,
                "",
                resources.getString(R.string.threesome_use_min_coin, threeCallMinCoins.toString()),
                getResources().getString(R.string.threesome_use_min_coin_recharge),
                { startCall("", 1, true, false, false) },
                false
            )?.let {
                // The popup is only shown while the binding and playLayout exist.
                binding?.playLayout?.let { it1 -> it.show(it1, this, "PlayVideoNewActivity checkThreesomeIsUse") }
            }
            false
        } else {
            true
        }
    }

    private fun checkUpdateBannerVisibility() {
        // A null or empty option list hides it.
        if (currentBean?.tempActivityOptionList.isNullOrEmpty()) {
            hideBackpack()
        } else {
            binding?.banner?.visibility = View.VISIBLE
        }
    }

    private fun clearBuyPopPending() {
        // Every pending popup field is reset, so none is left over from an earlier request.
        buyPopPendingType = null
        buyPopType = null
        buyPopIndex = null
        buyPopBtnStr = null
        buyPopNotEnoughStr = null
        buyPopNotEnoughBtStr = null
        buyPopBuyReason = null
        buyPopAuthor_id = null
        buyPopGirlIconUrl = null
        buyPopCheckBoxStr = null
        buyPopBuyLabelStr = null
        buyPopBuyType = null
        buyPopClickCallBack = null
        buyPopBuyCallBack = null
        buyPopAuthorCountry = null
    }

    private fun clearVideoTimingMsgRunnableMap() {
        // Each pending main-thread task is cancelled before the map is cleared, so no timed
        // message fires after this.
        for (entry in videoTimingMsgRunnableMap) {
            ThreadUtil.cancelMainTask(entry.value)
        }
        videoTimingMsgRunnableMap.clear()
    }

    // 挂断确认弹窗的回调
    private fun connectedHangOutConfirmFinish1() {
        hungOutFinish()
    }

    private fun connectedHangOutNoop1() {
    }

    private fun connectedHangOutConfirmFinish2() {
        hungOutFinish()
    }

    private fun connectedHangOutNoop2() {
    }

    /**
     * 连接中退出：弹出提示，关闭后结束页面
     */
    private fun connectingExit() {
        // Skips the popup once the activity is finishing or destroyed.
        if (this.isFinishing || this.isDestroyed) return
        runOnUiThread {
            val hint = PopuWindowsHint.showConfirmPopup(
                this, resources.getString(R.string.popu_play_error_tv2), resources.getString(R.string.popu_play_error_tv6),
                resources.getString(R.string.ok),
                { },
                true,
                onDismissCallback = { finish() }
            )

            // Showing is posted to connectLayout so it runs on that view's message queue, after
            // the current frame.
            binding?.connectLayout?.post {
                hint?.let {
                    it.show(
                        binding?.connectLayout,
                        this,
                        "PlayVideoNewActivity connectingExit"
                    )
                }
            }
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

    /**
     * 本地创建聊天内容
     */
    private fun createVideoMsg(msg: String): ChatItem {
        val chatMsg = ChatItem()
        // Messages built here are local only, with id 0 and the girl as both author and sender.
        chatMsg.id = 0
        chatMsg.dbAuthorId = currentBean?.girlId

        chatMsg.msgType = "text"
        chatMsg.fromId = currentBean?.girlId
        val chatContentModel = ChatContentModel()
        chatContentModel.type = "text"
        chatContentModel.text = msg
        // Content holds the JSON of the same model; it is null when no Gson instance is
        // configured.
        val content = CommonConfig.AccountManager.getConfig().gson?.toJson(
            chatContentModel
        )
        chatMsg.contentModel = chatContentModel
        chatMsg.content = content
        return chatMsg
    }

    internal fun dotAnimationSetVisibility(vis: Int) {
        if (vis == View.VISIBLE) {
            binding?.svgaBgAnimation?.stepToFrame(0, true)
            // Throws if the binding has already been released.
            val scaleX = ObjectAnimator.ofFloat(binding!!.icon, View.SCALE_X, 1f, 0.8f, 1f)
                .setDuration(1200)
            // Each 1200 ms pulse shrinks the icon to 80% and back. A repeat count of 100 runs it
            // 101 times, about 121 seconds.
            scaleX.repeatCount = 100
            val scaleY = ObjectAnimator.ofFloat(binding!!.icon, View.SCALE_Y, 1f, 0.8f, 1f)
                .setDuration(1200)
            scaleY.repeatCount = 100
            animator.playTogether(scaleX, scaleY)
            animator.start()
        } else {
            binding?.svgaBgAnimation?.x()
            animator.cancel()
        }
    }

    private fun editFakeVisibility() {
        // Only ever shows the fake edit box; it never hides it.
        if (inputMessageIsShow) {
            binding?.editFake?.visibility = View.VISIBLE
        }
    }

    private fun enterEffectRunnable() {
        val am = CommonConfig.AccountManager
        val roomStatusData = am.getConfig().roomStatus
        if (roomStatusData != null) {
            val rideOutfitId = roomStatusData.rideOutfitId
            // The entry effect only plays when a ride outfit id above 0 is set.
            if (rideOutfitId != null && rideOutfitId > 0) {
                binding?.highLevelEntryLayout?.visibility = View.VISIBLE
                val chatId = am.getConfig().chatId
                val udid = am.getConfig().udid
                // Level 5 gives "Lv5".
                val nickName = String.format("Lv%s", roomStatusData.level)
                UserEnterEffect.enqueue(
                    this,
                    chatId,
                    udid,
                    nickName,
                    roomStatusData.level,
                    binding!!.highUserCl,
                    binding!!.highUserAvatar,
                    binding!!.highUserName,
                    binding!!.highUserType,
                    binding!!.animThumb,
                    binding!!.highEntryAnimView,
                    R.drawable.default_icon_round,
                    true,
                    rideOutfitId,
                    am.getConfig().roomStatus?.avatarFrameOutfitId
                )
            }
        }
    }

    /**
     * 退出
     */
    private fun exit() {
        // Same guard and dismiss-to-finish flow as connectingExit, but the text names the girl.
        if (this.isFinishing || this.isDestroyed) return
        runOnUiThread {
            val hint = PopuWindowsHint.showConfirmPopup(
                this, resources.getString(R.string.popu_play_error_tv2), girl?.nickname + " " +
                        AppManager.getAppContext().getString(R.string.popu_play_error_tv5),
                resources.getString(R.string.ok),
                { },
                true,
                onDismissCallback = { finish() }
            )
            binding?.connectLayout?.post {
                hint?.let {
                    it.show(
                        binding?.connectLayout,
                        this,
                        "PlayVideoNewActivity exit"
                    )
                }
            }
        }
    }

}
