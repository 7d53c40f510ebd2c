package com.brasabex.video.live.live

import android.content.Context
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.example.PopuWindows.PopuWindowsHint
import com.example.cache.AvatarLoader
import com.example.config.AnalyticsEventLogger
import com.example.config.CommonConfig
import com.example.config.DebugLogger
import com.example.config.ImageLoader2
import com.example.config.R
import com.example.config.ThreadUtil
import com.example.config.ToastUtils
import com.example.config.base.BasePayActivity
import com.example.config.dialog.gift.GiftPanDialog2
import com.example.config.model.ChatItem
import com.example.config.model.CommandModel
import com.example.config.model.HistoryListModel
import com.example.config.model.VideoCallBean
import com.example.config.model.WhatsAppResponse
import com.example.config.model.gift.GiftModel
import com.example.config.model.live.MatchUserRespModel
import com.example.config.view.BuyCountDownPop2
import com.example.config.view.BuyEasyVipPopup
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import com.brasabex.video.live.databinding.ActivityLiveMatchxBinding
import com.youth.banner.loader.ImageLoaderInterface
import keyboard.KeyboardHeightListener
import app.constants.GiftTypeKeys
import medal.LiveUtils
import app.constants.PageKeys
import app.network.ApiProvider

class LiveActivityMatchX : BasePayActivity(), LiveView, KeyboardHeightListener {

    private var bannerImageLoader: BannerImageLoader? = null
    var binding: ActivityLiveMatchxBinding? = null
    private var matchTimer: CountDownTimer? = null
    private var connectingStartTime: Long = 0
    var currentData: VideoCallBean? = null
    private var freeTime = -1
    private var giftPanDialog: GiftPanDialog2? = null
    private var videoCallType: String? = null

    private var stopPage: String = ""

    /**
     * Reports the end of a video call
     */
    fun stopVideoCall() {
        // Only the Zego call types reach the server; the plain video types only log a duration to
        // analytics.
        when (videoCallType) {
            "freeZego", "payZego" -> {
                currentData?.let {
                    val girlId = it.girlId
                    if (girlId != null) {
                        // Reports each callId once. The field starts null, so the first call
                        // always reports, and a repeat stop for the same call is skipped.
                        if (stopVideoCall_CallId != currentData?.roomInfo?.callId) {
                            stopVideoCall_CallId = currentData?.roomInfo?.callId ?: ""
                            val clientDisconnectStartTime = System.currentTimeMillis()
                            val connectingClientDisconnectDuration =
                                clientDisconnectStartTime - connectingStartTime
                            ApiProvider.reportStopVideoCall(
                                girlId,
                                currentData?.roomInfo?.callId ?: "",
                                videoCallType,
                                stopPage,
                                connectingClientDisconnectDuration.toInt()
                            )
                            // Resetting the start time and stop page means the next call's report
                            // does not reuse this call's values.
                            connectingStartTime = 0L
                            stopPage = ""
                        }
                    }
                }
            }

            "freeVideo", "payVideo" -> {
                val clientDisconnectStartTime = System.currentTimeMillis()
                val connectingClientDisconnectDuration =
                    clientDisconnectStartTime - connectingStartTime
                // The Long division by 1000 runs before ceil, so 2500 ms logs "2". This branch
                // neither deduplicates nor resets connectingStartTime.
                AnalyticsEventLogger.logCallDuration(
                    kotlin.math.ceil((connectingClientDisconnectDuration / 1000).toDouble())
                        .toLong().toString(), videoCallType
                )
            }
        }
    }

    /**
     * Holds the last reported callId for the check in stopVideoCall.
     */
    private var stopVideoCall_CallId: String? = null

    fun toPause() {
        DebugLogger.debug(TAG, "toPause")
        // Timers and pending loads are cancelled as well as the stream being paused, so no
        // callback can restart playback after the pause.
        cancelCommonTimer()
        presenter.pause()
        matchTimer?.cancel()
        pauseStream()
        leaveHome()
        presenter.cancelLoad()
        val playType = getCurrentPlayType()
        when (playType) {
            "mock" -> {
                binding?.mockStreamCamera?.onVideoPause()
            }

            "real" -> {
                pauseStream()
                logOutRoom(currentData?.roomInfo?.roomId)
            }

            "chatGirl" -> {
                pauseStream()
                logOutRoom(currentData?.roomInfo?.roomId)
            }
        }
        // Runs for every play type, not only "mock".
        binding?.mockStreamCamera?.onVideoPause()
    }

    @Subscribe(tags = [Tag("TRY_START_SPIN")], thread = EventThread.MAIN_THREAD)
    fun tryStartGame(model: CommandModel?) {
        // Ignores commands without a callId, and toasts only when the command belongs to the call
        // in progress.
        if (model == null || model.data == null || model.data.callId.isNullOrEmpty()) {
            return
        }
        if (model.data?.callId == CommonConfig.getInstance().getCurrentCallId()) {
            model.data.toastDesc?.let { ToastUtils.showToast(it) }
        }
    }

    @Subscribe(tags = [Tag("COIN_OUT_POP")], thread = EventThread.MAIN_THREAD)
    fun openCoinFinish(action: String) {
    }


    @Subscribe(tags = [Tag("REMAIN_MSG_TIME")], thread = EventThread.MAIN_THREAD)
    fun updateMsgTimes(time: String) {
        // Accepts a count only while freeTime is unset (-1) or the count is not above the stored
        // one, so the remaining count can only go down. Once it reaches zero or below, freeTime
        // resets to -1 and the next value is accepted. A non-numeric string throws
        // NumberFormatException.
        if (time.toInt() <= freeTime || freeTime == -1) {
            if (time.toInt() > 0) {
                binding?.editFake?.setHint("")
                binding?.liveInputMsg?.setHint("")
                // A positive count clears both hints; zero or below restores the edit hint on
                // editFake.
                freeTime = time.toInt()
            } else if (time.toInt() < 0) {
                binding?.editFake?.setHint(resources.getString(R.string.square_details_edit_hint))
                binding?.liveInputMsg?.setHint("")
                freeTime = -1
            } else if (time.toInt() == 0) {
                binding?.editFake?.setHint(resources.getString(R.string.square_details_edit_hint))
                binding?.liveInputMsg?.setHint("")
                freeTime = -1
            }
        }
    }


    /**
     * Always reads null; assigned values are discarded.
     */
    var buyEasyVipPopups: BuyEasyVipPopup?
        get() = null
        set(value) {}
    var buyCountDownPopNewOne: BuyCountDownPop2?
        get() = null
        set(value) {}

    override fun showGiftAnimation(giftModel: GiftModel) {
        // The item is taken from the gift panel stock before any animation plays.
        giftPanDialog?.decreaseStoreItem(giftModel)
        // Lucky gifts use only the lucky animation. Other gifts fall back to the small animation
        // when the MP4 animation is not shown.
        if (giftModel.giftType == GiftTypeKeys.lucky) {
            showBigLuckyAnimation(giftModel)
            return
        }
        if (!showBigGiftMp4Animation(giftModel)) {
            showSmallGiftAnimation(giftModel)
        }
    }

    private fun closeSudGame() {}

    private fun dotAnimationSetVisibility(vis: Int) {}

    private fun hideBackpack() {}

    private fun hideGiftMenu() {}

    private fun openSudGame(mgId: Long) {}

    private fun sendExitMsg() {}

    private fun showGameAnimate() {}

    fun setBlueTip(str: String) {
    }

    fun showChatGirl(dataBean: VideoCallBean) {
    }

    fun showConnectingMock(mockVideoCallInfo: MatchUserRespModel.DataBean.MockVideoCallInfoBean) {
    }

    fun showTips() {}

    @Subscribe(tags = [Tag("HAS_BUY_SPECIAL")], thread = EventThread.MAIN_THREAD)
    fun updateSpecial(ignore: String) {
    }

    lateinit var presenter: LivePresenter

    override fun updateCancelGiftStauts(msg: ChatItem) {
        // 子线程到主线程切换
        ThreadUtil.runOnMainThread {
        }
    }

    override fun updateWhatsapp(response: WhatsAppResponse) {
        var message = "The girl hasn't update her whatsapp"
        // Coins are charged only when the response succeeded with a non-blank number and the user
        // type is not "real". Otherwise the default message is shown and nothing is charged.
        if (response.code == 0 && response.data?.isBlank() == false
            && currentData?.userType != "real"
        ) {
            response.data?.let { message = "Whatsapp: " + it }
            CommonConfig.getInstance().consumeCoins(
                "coinsPerWhatsapp",
                currentData?.girlId ?: "",
                getConsumeLogModel()
            )
        }
        val freeExit =
            PopuWindowsHint.createHintPopup(this, message,
                {},
                {}, false, false)
        // The popup is skipped when there is no container, and a failure while showing it is only
        // printed.
        try {
            binding?.container?.let {
                freeExit.show(
                    it,
                    this,
                    "LiveActivityMatchX updateWhatsapp"
                )
            }
        } catch (exception: Exception) {
            exception.printStackTrace()
        }
    }

    /**
     * 弹出付费选择窗
     */
    private fun showBuyPop(
        myBuyType: String,
        productType: Int,
        isVideoCall: Boolean,
        isInitLoading: Boolean,
        isGiftPop: Boolean,
    ) {
        // "coinsBuyGift" selects the gift texts; any other buy type shows the per-minute coin
        // price from getCoinsPerMin.
        val title =
            if (myBuyType == "coinsBuyGift") resources.getString(R.string.Buy_Vip_And_Coins_tv21) else resources.getString(
                R.string.Buy_Vip_And_Coins_tv22
            )
        val alertStr =
            if (myBuyType == "coinsBuyGift") resources.getString(R.string.Buy_Vip_And_Coins_tv23) else resources.getString(
                R.string.Buy_Vip_And_Coins_tv24
            )
        val coinsTitle =
            if (myBuyType == "coinsBuyGift")
                resources.getString(R.string.Buy_Vip_And_Coins_tv25)
            else String.format(
                resources.getString(R.string.Buy_Vip_And_Coins_tv26),
                getCoinsPerMin().toString()
            )
        val alertTime = if (myBuyType == "coinsBuyGift") {
            "buy_live_gift"
        } else {
            PageKeys.chatGirl
        }

        val avatar = AvatarLoader.getInstance().getAvatarUrl(currentData?.girlId ?: "", currentData?.avatar ?: "")
        val messageText =
            if (myBuyType == "coinsBuyGift") {
                resources.getString(R.string.Buy_Vip_And_Coins_tv27)
            } else {
                resources.getString(R.string.Buy_Vip_And_Coins_tv28)
            }
        val buyPopGiftCallback = object : GiftPopCallback {
            override fun payGift(count: Int) {
            }
        }
        val buyPopInitCallback = object : InitPopCallback {
            override fun payInit() {
            }
        }

        showBuyVipAndCoins(
            productType,
            0,
            title,
            alertStr,
            coinsTitle,
            alertTime,
            currentData?.girlId ?: "",
            avatar,
            "",
            messageText,
            myBuyType,
            buyPopGiftCallback,
            buyPopInitCallback,
            currentData?.locale ?: ""
        )

    }

    override fun updateSayHelloMsgShow(sayHello: Boolean?) {
    }

    override fun updateStrategyMsgShow(msg: ChatItem, sayHello: Boolean?) {
    }

    override fun updateMsgView(anotherId: String?, chatId: Int, data: HistoryListModel) {
        presenter.updateMessage(anotherId, chatId, data)
    }


    @Subscribe(tags = [Tag("UPDATE_TASK")], thread = EventThread.MAIN_THREAD)
    fun updateCoin(i: String) {
        binding?.coinNum?.text = CommonConfig.getInstance().getCoinNum().toString()
    }

    @Subscribe(tags = [Tag("fwvs")], thread = EventThread.MAIN_THREAD)
    fun updateRewardTaskDot(arg: Boolean?) {
        // A null argument hides the dots just like false does.
        bannerImageLoader?.rewardFlagList?.forEach {
            if (arg == true) {
                it.visibility = View.VISIBLE
            } else {
                it.visibility = View.GONE
            }
        }
    }

    /**
     * Banner loader. It collects the reward dot of each carnival item so the "fwvs" event can
     * toggle them all together.
     */
    class BannerImageLoader : ImageLoaderInterface<View> {

        // Reward dot views of the banner items
        var rewardFlagList: ArrayList<View> = ArrayList()

        override fun createImageView(context: Context?): View {
            DebugLogger.info(TAG, "createImageView")
            // Inflated without a parent, so layout params on the item's root are not applied.
            return LayoutInflater.from(context)
                .inflate(R.layout.item_banner_child_videocall, null)
        }

        //自定义加载图片方法和createImageView【可以自定义图片加载的控件】
        override fun displayImage(
            context: Context,
            path: Any?,
            view: View
        ) {
            // Every banner item must be a TempActivityOption; any other type throws
            // ClassCastException.
            val option = path as VideoCallBean.TempActivityOption
            DebugLogger.info(TAG, "displayImage :" + option.activityName)

            if(option.activityName == LiveUtils.getNoWallCarnival()) {
                ImageLoader2.with(context).load(R.drawable.icon_reward).into(view.findViewById<ImageView>(R.id.banner_iv))
                view.findViewById<TextView>(R.id.tv_discount)?.apply {
                    visibility = View.GONE
                }
                view.findViewById<View>(R.id.v_flag).also {
                    if (CommonConfig.getInstance().isShowRewardFlag()) {
                        it.visibility = View.VISIBLE
                    } else {
                        it.visibility = View.GONE
                    }
                    // The dot is kept so that updateRewardTaskDot can change its visibility after
                    // the item is bound.
                    rewardFlagList.add(it)
                }
                return
            }

            if(option.activityName == LiveUtils.getNoWallQuiz()) {
                ImageLoader2.with(context).load(R.drawable.icon_quiz_carnival).into(view.findViewById<ImageView>(R.id.banner_iv))
                view.findViewById<TextView>(R.id.tv_discount)?.apply {
                    visibility = View.GONE
                }
                return
            }
            if(option.activityName == LiveUtils.getLuckyGiftWindow()) {
                ImageLoader2.with(context).load(R.drawable.lucky_entrance_video).into(view.findViewById<ImageView>(R.id.banner_iv))
                view.findViewById<TextView>(R.id.tv_discount)?.apply {
                    visibility = View.GONE
                }
                return
            }
            // Activities not matched above fall back to the quiz icon with the discount label
            // hidden.
            ImageLoader2.with(context).load(R.drawable.icon_quiz_carnival).into(view.findViewById<ImageView>(R.id.banner_iv))
            view.findViewById<TextView>(R.id.tv_discount)?.apply {
                visibility = View.GONE
            }
        }

    }

    companion object {
        val TAG: String = LiveActivityMatchX::class.java.simpleName
    }
}
