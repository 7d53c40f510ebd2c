package com.brasabex.video.live.live

import app.analytics.LogKeys
import app.analytics.UserSession
import android.os.CountDownTimer
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.example.config.AppLog
import com.example.config.BillingRepository
import com.example.config.CommonConfig
import com.example.config.DebugLogger
import com.example.config.DisplayUtils
import com.example.config.ThreadUtils
import com.example.config.ViewUtils
import com.example.config.base.BasePayActivity
import com.example.config.log.umeng.log.SensorLogReporter
import com.example.config.log.umeng.log.SensorsLogConst
import com.example.config.log.umeng.log.UiLogHandler
import com.example.config.model.CallHistoryDaoUtils
import com.example.config.model.Girl
import com.example.config.model.VideoCallBean
import com.example.config.view.RoundOutlineProvider
import com.example.other.R
import com.example.other.chat.ChatTipAdapter
import com.brasabex.video.live.databinding.ActivityLiveMatchxBinding
import com.shuyu.gsyvideoplayer.c_2
import app.constants.CallRecordTitles
import app.constants.EntryChannelKeys
import app.constants.EventKeys
import app.constants.PageKeys
import io.reactivex.schedulers.Schedulers
import keyboard.KeyboardHeightListener
import network.ApiLocator
import org.json.JSONException
import org.json.JSONObject

class LiveActivityMatchX : BasePayActivity(), LiveView, KeyboardHeightListener {
    var binding: ActivityLiveMatchxBinding? = null
    lateinit var adapter: ChatTipAdapter
    private var consumeTimeNode = CommonConfig.AccountManager.getInstance().getConsumeTimeNode()
    var currentData: VideoCallBean? = null
    private var likeMsgRunnable: Runnable? = null
    private var updateConnectingAllowHangupRunnble: Runnable? = null
    private var sendTipRunnable: Runnable? = null
    private lateinit var videoCallType: String

    private var cardId: Int? = null
    private var cardType: String? = null
    private var consumeTime = 0
    private var coinTimer: CountDownTimer? = null
    private var isOppositeHungOut = false
    private var isSendLogVideoCallEnd = false
    private var liveStartTime: Long = 0
    private var sudGaming = false
    private var connectingAllowHangup = false //connecting是否能挂断
    private var buyPopType: Int? = null
    private var buyPopIndex: Int? = null
    private var buyPopBtnStr: String? = null
    private var buyPopNotEnoughStr: String? = null
    private var buyPopNotEnoughBtStr: String? = null
    private var buyPopBuyReason: String? = null
    private var buyPopGirlIconUrl: String? = null
    private var buyPopCheckBoxStr: String? = null
    private var buyPopBuyLabelStr: String? = null
    private var buyPopBuyType: String? = null
    private var buyPopAuthor_id: String? = null
    private var buyPopAuthorCountry: String? = null
    private var buyPopClickCallBack: ViewUtils.ClickCallBack? = null
    private var buyPopBuyCallBack: BillingRepository.BuyCallBack? = null
    private var chose: String? = null

    private lateinit var callHistoryGirlIdList: ArrayList<String>

    /**
     * 上报视频通话日志
     */
    private fun logVideoCallStart(taskName: SensorsLogConst.Tasks) {
        // Cleared on each start so the end event can be sent once for this call.
        isSendLogVideoCallEnd = false
        try {
            val json = JSONObject().apply {
                put(LogKeys.girlIdKey(), currentData?.girlId)
                put("library", currentData?.videoCallType)
                put("roomid", currentData?.roomInfo?.roomId)
                put("streamid", currentData?.roomInfo?.streamId)
                put("source_channel", PageKeys.getMatchX())
                put("streamid_other", currentData?.roomInfo?.hisStreamId)
                put(LogKeys.freeMatchKey(), currentData?.freeMatch ?: false)
                put(LogKeys.videoCallTypeKey(), currentData?.videoCallType)
                put(LogKeys.entryChannelKey(), EntryChannelKeys.getMatchX())
                put(LogKeys.localeKey(), currentData?.locale ?: "")
                // Only the call-start event carries the per-minute price; every other task logs 0.
                if (taskName == SensorsLogConst.Tasks.VIDEO_CHAT_CALL_START) {
                    put(LogKeys.coinsPerMinKey(), getCoinsPerMin())
                } else {
                    put(LogKeys.coinsPerMinKey(), 0)
                }
                put(LogKeys.cardIdKey(), cardId)
                put(LogKeys.cardTypeKey(), cardType)
                put(LogKeys.cgLibraryKey(), currentData?.cgLibrary ?: "")
                put(LogKeys.userIdKey(), UserSession.currentUserId())
                put(LogKeys.previousPageKey(), SensorLogReporter.resolvePreviousPage(EventKeys.getLiveChatGirl()))
            }
            UiLogHandler.instance().reportTask(taskName,json)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    private fun matchConsumeCoin() {
        // With fewer coins than the match price, nothing is charged and no error is raised.
        if (CommonConfig.AccountManager.getInstance().getCoins() >= CommonConfig.AccountManager.getInstance().getMatchCoins()) {
            val content = getConsumeLogModel().apply { pageUrlParameter = chose ?: "" }
            CommonConfig.AccountManager.getInstance().apply {
                consumeCoins(
                    CommonConfig.AccountManager.getInstance().getMatchCoins(),
                    EventKeys.getVideoChatMatchCoins(),
                    currentData?.girlId ?: "",
                    "",
                    CommonConfig.AccountManager.getInstance().getConsumeExtra(),
                    content
                )
            }
        }
    }

    private fun openFreeFinishTipPop() {
        val model = BFinishFreeTalkTipsPop().create()
        model.setOnSubConfirmClickListener {
            // Pausing first halts the call before the coin purchase flow opens.
            toPause()
            buyCoins(false)
        }
        model.show(supportFragmentManager, "FinishFreeTalkTipsPop")
    }



    private fun openSudGameLayoutUpdate() {
        sudGaming = true
        binding?.ivMessageControl?.visibility = View.VISIBLE
        controlHideChat()
        binding?.infoLayout?.visibility = View.GONE
        binding?.isFree?.visibility = View.GONE
        binding?.report?.visibility = View.GONE
        // If the camera's parent is not a ConstraintLayout, the cast yields null and none of the
        // size or constraint changes apply.
        val layoutParams = binding?.liveStreamCamera?.layoutParams as? ConstraintLayout.LayoutParams
        // Small picture-in-picture camera: on a 1080 px wide screen this gives width 270, height
        // 1566 / 4 = 391 and a start margin of 135.
        layoutParams?.width = CommonConfig.AccountManager.getInstance().getScreenWidth() / 4
        layoutParams?.height = (CommonConfig.AccountManager.getInstance().getScreenWidth() * 1.45).toInt() / 4
        layoutParams?.marginStart = CommonConfig.AccountManager.getInstance().getScreenWidth() / 8
        layoutParams?.topMargin = DisplayUtils.dp2px(10f)
        // The view is tied to the coins row above and the parent's start edge; the other edges are
        // unset so it does not stretch.
        layoutParams?.topToBottom = R.id.ll_connected_coins
        layoutParams?.bottomToBottom = ConstraintLayout.LayoutParams.UNSET
        layoutParams?.topToTop = ConstraintLayout.LayoutParams.UNSET
        // 0 is the ConstraintLayout parent id.
        layoutParams?.startToStart = 0
        layoutParams?.endToEnd = ConstraintLayout.LayoutParams.UNSET
        binding?.liveStreamCamera?.layoutParams = layoutParams
        binding?.liveStreamCamera?.outlineProvider = RoundOutlineProvider(30f)
        binding?.liveStreamCamera?.clipToOutline = true
    }


    internal fun pauseStream() {
        DebugLogger.debug(
            TAG,
            "pauseStream"
        )
        binding?.mockStreamCamera?.onVideoPause()
        stopPullStream()
        stopPushStream()

        // The coin timer stops together with both streams.
        coinTimer?.cancel()
    }

    private fun realExit() {
        DebugLogger.debug(
            TAG,
            "realExit"
        )
        presenter?.onExit()
        closeUserCamera()
        pauseCountTimer()
        // Both real and chatGirl send the exit message and leave the room; mock only pauses the
        // local player.
        when (getCurrentPlayType()) {
            "real" -> {
                sendExitMsg()
                pauseStream()
                logOutRoom(
                    currentData?.roomInfo?.roomId
                )

            }
            "mock" -> {
                binding?.mockStreamCamera?.onVideoPause()
            }

            "chatGirl" -> {
                sendExitMsg()
                pauseStream()
                logOutRoom(currentData?.roomInfo?.roomId
                )
                // Charges only when some time was used (1 up to consumeTimeNode, inclusive) and
                // the user, not the other side, ended the call. consumeTime is zeroed before
                // calculateCoin, so a repeated exit no longer falls in the range and charges
                // nothing more.
                if (consumeTime in (1..consumeTimeNode) && !isOppositeHungOut) {
                    consumeTime = 0
                    calculateCoin("user")
                }
            }
        }
        // This runs apart from the play-type branch. The player callbacks are cleared before the
        // pause, so stopping does not call back into this activity.
        when (videoCallType) {
            "freeVideo", "blurVideo", "payVideo" -> {
                binding?.mockStreamCamera?.setVideoAllCallBack(null)
                binding?.mockStreamCamera?.onVideoPause()
                c_2.s().stop()
            }

        }

    }

    private fun removeLikeMsgRunnable() {
        likeMsgRunnable?.let { ThreadUtils.removeCallbacks(it) }
    }

    /**
     * Unlike removeLikeMsgRunnable, this also drops the reference, so a second call does nothing.
     */
    private fun removeSendTipRunnble() {
        sendTipRunnable?.let {
            ThreadUtils.removeCallbacks(it)
            sendTipRunnable = null
        }
    }


    private fun removeUpdateConnectingAllowHangupRunnble() {
        // Cancelling the pending update still allows hangup at once. The reference is kept, so
        // every later call sets the flag to true again.
        if (updateConnectingAllowHangupRunnble != null) {
            connectingAllowHangup = true
            ThreadUtils.removeCallbacks(updateConnectingAllowHangupRunnble!!)
        }
    }

    override fun replaceMsg(position: Int, itemList: ArrayList<BaseMessageModel>, needAll: Boolean) {
        runOnUiThread {
            if (needAll) {
                AppLog.d("need arrange again")
                presenter?.reloadMessages(currentData?.userType ?: "")
            } else {
                binding?.liveChatList?.adapter?.let {
                    it as LiveChatAdapter
                    runOnUiThread {
                        it.updateMsg(itemList)
                        val msgSize = it.itemCount
                        binding?.liveChatList?.scrollToPosition(msgSize - 1)
                    }
                }
            }

        }
    }

    private fun requestCallDuration() {
        // A start time of zero means the call never connected, so no duration is sent.
        if (liveStartTime <= 0) {
            return
        }
        val currentTime = System.currentTimeMillis()
        // Whole seconds, truncated: a start 90,500 ms before now reports 90.
        val timeDuration = ((currentTime - liveStartTime) / 1000).toInt()
        ApiLocator.getApi().callDuration(videoCallType, currentData?.girlId ?: "", timeDuration)
            .subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
            .subscribe({ /* 请求成功 */ }, { /* 请求报错 */ })
    }

    private fun saveRandomMatchCallHistory() {
        // realZego calls are never written to call history.
        if (getCurrentPlayType() == "realZego") {
            return
        }

        if (currentData?.ifAddHistory == true) {

            val endTime = System.currentTimeMillis()
            var callDuration: Long = 0
            if (liveStartTime > 0) {
                callDuration = endTime - liveStartTime
            }
            if (callDuration > 0) {
                val callData = currentData
                // The id is added to the list before the name checks, so a girl with an empty id
                // or nickname is still marked and never recorded later in this activity.
                if (callData != null && !callHistoryGirlIdList.contains(callData.girlId)) {
                    callHistoryGirlIdList.add(callData.girlId)
                    if (!callData.girlId.isNullOrEmpty() && !callData.nickname.isNullOrEmpty()) {
                        val girl = Girl(callData.girlId, callData.nickname)
                        girl.udid = callData.girlId
                        girl.age = callData.age
                        girl.avatar = callData.avatar
                        girl.avatarList = callData.avatarList
                        girl.type = callData.userType
                        girl.locale = callData.locale

                        // Free and sub play types are recorded under the free random-match title,
                        // all others under the paid one.
                        if (getCurrentPlayType() != "freeZego" &&
                            getCurrentPlayType() != "freeVideo" &&
                            getCurrentPlayType() != "subZego"
                        ) {
                            CallHistoryDaoUtils.insertDaoUtils(
                                girl,
                                CallRecordTitles.getRandomMatch(),
                                (callDuration / 1000).toString()
                            )
                        } else {
                            CallHistoryDaoUtils.insertDaoUtils(
                                girl,
                                CallRecordTitles.getFreeRandomMatch(),
                                (callDuration / 1000).toString()
                            )
                        }

                    }
                }
            }
        }
    }

    private fun saveShowBuyVipAndCoins(
        type: Int, index: Int, btnStr: String?, notEnoughStr: String?, notEnoughBtStr: String?,
        buyReason: String?, author_id: String?, girlIconUrl: String?, checkBoxStr: String?,
        buyLabelStr: String?, buyType: String?,
        clickCallBack: ViewUtils.ClickCallBack?, buyCallBack: BillingRepository.BuyCallBack?,
        author_country: String?
    ) {
        // Every field is overwritten, so a null argument clears the earlier value.
        this.buyPopType = type
        this.buyPopIndex = index
        this.buyPopBtnStr = btnStr
        this.buyPopNotEnoughStr = notEnoughStr
        this.buyPopNotEnoughBtStr = notEnoughBtStr
        this.buyPopBuyReason = buyReason
        this.buyPopAuthor_id = author_id
        this.buyPopGirlIconUrl = girlIconUrl
        this.buyPopCheckBoxStr = checkBoxStr
        this.buyPopBuyLabelStr = buyLabelStr
        this.buyPopBuyType = buyType
        this.buyPopClickCallBack = clickCallBack
        this.buyPopBuyCallBack = buyCallBack
        this.buyPopAuthorCountry = author_country
    }

    companion object {
        val TAG: String = LiveActivityMatchX::class.java.simpleName
    }
}
