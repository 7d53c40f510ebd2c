package com.brasabex.video.live.live

import android.os.CountDownTimer
import android.view.Gravity
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.example.config.CommonConfig
import com.example.config.DensityUtils
import com.example.config.GiftRepository
import com.example.config.ThreadUtil
import com.example.config.ToastUtils
import com.example.config.base.BasePayActivity
import com.example.config.d
import com.example.config.model.GameOptionEntity
import com.example.config.model.VideoCallBean
import com.example.config.view.RoundOutlineProvider
import com.example.other.R
import com.example.other.chat.ChatTipAdapter
import com.hwangjr.rxbus.RxBus
import com.brasabex.video.live.databinding.ActivityLiveBinding
import com.shuyu.gsyvideoplayer.c_2
import app.game.LotteryController
import io.reactivex.schedulers.Schedulers
import keyboard.KeyboardHeightListener
import message.MessageListNav
import app.network.ApiProvider
import popup.PopupBuilder
import com.example.config.R as ConfigR

class LiveActivity :
    BasePayActivity(),
    LiveView,
    KeyboardHeightListener {
    var binding: ActivityLiveBinding? = null

    var currentData: VideoCallBean? = null

    private var liveStartTime = 0L
    private var consumeTime = 0//通话消费时长
    private var consumeTimeNode: Int = 0
    private var isOppositeHungOut = false //对端是否挂断
    private var coinTimer: CountDownTimer? = null
    private var sendTipRunnable: Runnable? = null
    private lateinit var videoCallType: String
    private var gameController: LotteryController? = null
    private var sudGaming = false

    private var lottery_game_root_cl: View? = null

    lateinit var adapter: ChatTipAdapter

    var isFreeTimesPop = false

    companion object {
        val TAG: String = LiveActivity::class.java.simpleName

        // 游戏时展示动画，控制展示间隔
        var gameAnimateLastShowTm = 0L
        var gameAnimateShowMinInterval = 0L
    }

    // 免费结束弹窗关闭时结束通话
    private fun onFreeFinishPopDismiss() {
        presenter?.endCall()
    }

    private fun dismissFreeFinishPop(popup: PopupBuilder?) {
        // popup must not be null here.
        popup!!.dismiss()
    }

    // 关闭弹窗并跳转到消息列表
    private fun goToMessageList(popup: PopupBuilder?) {
        popup?.dismiss()
        finish()
        RxBus.get().post("SHOW_MSG_LIST", MessageListNav.target())
    }

    // 免费时长结束，去购买vip
    private fun buyVipFromFreeFinish(popup: PopupBuilder?) {
        popup?.dismiss()
        setBuyType("vip")
        // This marks the purchase as coming from the free-time-finished popup.
        isFreeTimesPop = true
        showBuyVipAndCoins(
            0,
            0,
            resources.getString(ConfigR.string.Buy_Vip_And_Coins_tv11),
            resources.getString(ConfigR.string.Buy_Vip_And_Coins_tv12),
            "",
            "video_chat_free_finish",
            "0",
            "",
            "",
            "",
            0,
            { onFreeFinishVipBought() },
        )
    }

    private fun onFreeFinishVipBought() {
        // A logged-in user ends the call and reloads. Otherwise the screen just closes.
        if (CommonConfig.instance.isLoggedIn()) {
            presenter?.endCall()
            initLoading()
            return
        }
        finish()
    }

    // 在根布局正中间显示弹窗
    private fun showFreeFinishPop(popup: PopupBuilder?) {
        if (popup != null) {
            try {
                popup.showAtLocation(binding?.container, Gravity.CENTER, 0, 0)
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
    }

    private fun hideLotteryGame() {
        lottery_game_root_cl?.visibility = View.GONE
    }

    // 处理游戏结果，接受奖励时领取或赠送礼物
    private fun onGameResult(prize: GameOptionEntity, resultType: String) {
        if (resultType == "accept") {
            val model = GiftRepository.findGift(prize.giftId)
            // A zero or negative num means the prize is claimed from the server at no cost. A
            // positive num is sent as a paid gift.
            if (prize.num <= 0) {
                showLoading()
                currentData?.roomInfo?.let { roomInfo ->
                    presenter.receiveGamePrize(
                        prize.id,
                        roomInfo.callId,
                        { success: Boolean ->
                            hideLoading()
                            // Loading is hidden on either outcome, but the controller is told only
                            // when the claim succeeds.
                            if (success) {
                                gameController?.onPrizeClaimed()
                            }
                        },
                        prize.giftId.toString(),
                        prize.title ?: "",
                    )
                }
            } else if (model != null) {
                try {
                    val num = prize.num
                    if (num > 0) {
                        // The gift costs its unit price times the count. For example, 10 coins × 3
                        // = 30, and with fewer coins the buy popup is shown instead.
                        val totalCoins = model.coins * num
                        if (CommonConfig.instance.coins < totalCoins) {
                            showBuyPop("coinsBuyGift", 1, true, false)
                        } else {
                            showLoading()
                            currentData?.roomInfo?.let { roomInfo ->
                                presenter.sendGameGift(
                                    model,
                                    num,
                                    prize.id,
                                    true,
                                    roomInfo.callId,
                                    { success: Boolean ->
                                        hideLoading()
                                        if (success) {
                                            gameController?.onPrizeClaimed()
                                        }
                                    },
                                    prize.title,
                                )
                            }
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        // The result is shown for every resultType and before any claim request completes.
        showGameReuslt(prize, resultType)
    }

    private fun hideGameResult() {
        binding?.clGameResult?.visibility = View.GONE
    }

    // 游戏开始后调整直播间布局
    private fun openSudGameLayoutUpdate() {
        sudGaming = true
        binding?.ivMessageControl?.visibility = View.VISIBLE
        controlHideChat()
        binding?.infoLayout?.visibility = View.GONE
        binding?.blurLike?.visibility = View.GONE
        binding?.isFree?.visibility = View.GONE
        binding?.report?.visibility = View.GONE
        val coinsParams = binding?.llConnectedCoins?.layoutParams as? ConstraintLayout.LayoutParams
        coinsParams?.topMargin = DensityUtils.dp2px(40f)
        val streamParams = binding?.liveStreamCamera?.layoutParams as? ConstraintLayout.LayoutParams
        streamParams?.width = CommonConfig.instance.screenWidth / 4
        // The stream view keeps a 1 : 1.45 aspect ratio at a quarter of the screen width. With a
        // 1080 px screen it is 270 wide and 391 high, and marginStart is 135.
        streamParams?.height = (CommonConfig.instance.screenWidth * 1.45).toInt() / 4
        streamParams?.marginStart = CommonConfig.instance.screenWidth / 8
        streamParams?.topMargin = DensityUtils.dp2px(10f)
        // Anchor the view under the coins row and clear the old top, bottom and end constraints so
        // they don't compete with the new ones.
        streamParams?.topToBottom = R.id.ll_connected_coins
        streamParams?.topToTop = ConstraintLayout.LayoutParams.UNSET
        streamParams?.bottomToBottom = ConstraintLayout.LayoutParams.UNSET
        streamParams?.startToStart = ConstraintLayout.LayoutParams.PARENT_ID
        streamParams?.endToEnd = ConstraintLayout.LayoutParams.UNSET
        // Assign the params back so the changed constraints and sizes take effect.
        binding?.liveStreamCamera?.layoutParams = streamParams
        binding?.liveStreamCamera?.outlineProvider = RoundOutlineProvider(30f)
        // The rounded outline clips the video only while clipToOutline is set.
        binding?.liveStreamCamera?.clipToOutline = true
        val userParams = binding?.liveUserCamera?.layoutParams as? ConstraintLayout.LayoutParams
        userParams?.topMargin = 0
        userParams?.marginEnd = CommonConfig.instance.screenWidth / 8
        // Align the user camera's top with the shrunken stream view.
        userParams?.topToTop = com.brasabex.video.live.R.id.live_stream_camera
        binding?.liveUserCamera?.layoutParams = userParams
    }

    fun pauseStream() {
        LiveActivity.TAG.d("pauseStream")
        binding?.mockStreamCamera?.onVideoPause()
        stopPullStream()
        stopPushStream()
        // Cancelling the timer stops further coin ticks once the streams are stopped.
        coinTimer?.cancel()
    }

    private fun realExit() {
        LiveActivity.TAG.d("realExit")
        // 关闭当前直播间
        presenter?.release()
        closeUserCamera()
        // 停止倒计时
        pauseCountTimer()
        when (getCurrentPlayType()) {
            "real" -> {
                sendExitMsg()
                pauseStream()
                logOutRoom(currentData?.roomInfo?.roomId)
            }

            "mock" -> {
                binding?.mockStreamCamera?.onVideoPause()
            }

            "chatGirl" -> {
                sendExitMsg()
                pauseStream()
                logOutRoom(currentData?.roomInfo?.roomId)
                val permitTime = consumeTimeNode
                // Bill the user only when the elapsed consume time is between 1 and
                // consumeTimeNode and the other side did not hang up. For example, with a node of
                // 60, a time of 30 is billed, while 0 or 61 is not. consumeTime is reset first so
                // the same span is not billed twice.
                if (consumeTime in 1..permitTime && !isOppositeHungOut) {
                    consumeTime = 0
                    calculateCoin("user")
                }
            }
        }
        // This runs for every play type, after the play-type cleanup above.
        when (videoCallType) {
            "blurVideo", "freeVideo", "payVideo" -> {
                binding?.mockStreamCamera?.setVideoAllCallBack(null)
                binding?.mockStreamCamera?.onVideoPause()
                c_2.s().stop()
            }
            else -> {
                // no op
            }
        }
    }

    //tip发送任务管理
    private fun removeSendTipRunnble() {
        sendTipRunnable?.let {
            ThreadUtil.cancelMainTask(it)
            // Clearing the field makes a second call do nothing.
            sendTipRunnable = null
        }
    }

    // 替换聊天列表消息，需要时重新整理
    private fun applyReplacedMsgs(
        arrangeAgain: Boolean,
        activity: LiveActivity,
        itemList: MutableList<Any>,
    ) {
        // When arrangeAgain is set, the presenter rebuilds the list and itemList is not used.
        if (arrangeAgain) {
            ToastUtils.showIfDebug("need arrange again")
            activity.presenter.arrangeMessages(
                activity.currentData?.userType ?: "",
            )
        } else {
            activity.binding?.liveChatList?.adapter?.let {
                it as LiveChatAdapter
                // The adapter is changed on the UI thread, and the list then scrolls to the newest
                // item.
                activity.runOnUiThread {
                    it.updateMsg(itemList)
                    val itemCount = it.itemCount
                    activity.binding?.liveChatList?.scrollToPosition(itemCount - 1)
                }
            }
        }
    }

    // 发送通话时长到后台
    private fun requestCallDuration() {
        // A non-positive start time means the call never started, so nothing is reported.
        if (liveStartTime <= 0) {
            return
        }
        val currentTime = System.currentTimeMillis()
        // Integer division drops partial seconds, so 125,900 ms is reported as 125.
        val diffInSeconds = (currentTime - liveStartTime) / 1000
        ApiProvider.api().callDuration(
            videoCallType,
            currentData?.girlId ?: "",
            diffInSeconds.toInt(),
        ).subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .subscribe(
                { resp -> },
                { error ->
                },
            )
    }
}
