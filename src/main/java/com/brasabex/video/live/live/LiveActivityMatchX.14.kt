package com.brasabex.video.live.live

import android.app.Dialog
import android.os.CountDownTimer
import android.text.TextUtils
import android.view.View
import call.HangUpReason
import com.example.config.AppExecutor
import com.example.config.AppLogger
import com.example.config.CommonConfig
import com.example.config.DensityUtils
import com.example.config.PopuWindows.HintPopup
import com.example.config.R
import com.example.config.Tracker
import com.example.config.base.BasePayActivity
import com.example.config.log.umeng.log.SensorsLogConst
import com.example.config.model.ChatItem
import com.example.config.model.VideoCallBean
import com.example.other.chat.ChatTipAdapter
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import com.brasabex.video.live.MatchConnectingView
import com.brasabex.video.live.MatchSearchingView
import com.brasabex.video.live.databinding.ActivityLiveMatchxBinding
import com.shuyu.gsyvideoplayer.c_2
import app.game.LotteryController
import app.gift.GiftPanel
import keyboard.KeyboardHeightListener
import app.notify.NoticeBar

// This part of the activity handles the match and call flow: it shows and hides the
// loading, searching and connecting views, starts and stops the streams, records
// call-end logs, and keeps the chat and notice views in step with the room state.
// It uses these members declared in other parts:
//   private fun cancelCommonTimer()
//   private fun hideSwitchPayTip()
//   private fun initLoadingView()
//   private fun insertLatestMsgOnMain(needArrange: Boolean, activity: LiveActivityMatchX, data: List<ChatItem>)
//   private fun insertListOnMain(activity: LiveActivityMatchX, historyList: ArrayList<ChatItem>)
//   private fun insertMsgOnMain(activity: LiveActivityMatchX, msg: ChatItem, isSend: Boolean)
//   private fun logVideoCallEnd(hangUpReason: Int, taskName: SensorsLogConst.Tasks)
//   fun pauseStream()
//   private fun removeLikeMsgRunnable()
//   private fun removeSendTipRunnble()
//   private fun removeUpdateConnectingAllowHangupRunnble()
//   private fun saveRandomMatchCallHistory()
//   private fun showBlur()
//   private fun showFreeMatchRankingPop(isHangOut: Boolean)
//   private fun showRateGirlDialog(isHideCancel: Boolean)
//   private fun stopPullStream()
//   fun dismissFreeHintPopup()
//   val currentPlayType: String
//   fun logOutRoom(roomId: String?)
//   fun matchedTimer()
//   fun pauseCountTimer()
//   fun showUnLike()
//   fun stopPushStream()
//   fun stopVideoCall()
//   val presenter: LivePresenter
//   private fun closeSudGame()
class LiveActivityMatchX : BasePayActivity(), LiveView, KeyboardHeightListener {

    companion object {
        val TAG: String = LiveActivityMatchX::class.java.simpleName
    }

    internal var binding: ActivityLiveMatchxBinding? = null

    //是否发送日志
    var isSendLogVideoCallEnd: Boolean = false

    //是否连接动画
    var isConnecting: Boolean = false

    //记录直播时长
    private var liveStartTime = 0L

    //游戏
    private var gameController: LotteryController? = null

    lateinit var adapter: ChatTipAdapter

    private var coinTimer: CountDownTimer? = null

    private var skillTimer: CountDownTimer? = null

    var isFreeTimesPop: Boolean = false
    var isHistoryPop: Boolean = false

    //是否有用户加入房间
    var hasUser: Boolean = false

    private var hasUnlockMock: Boolean = false

    var isKeyBoardShowed: Boolean = false

    var isSwitchPayFlag: Boolean = false

    private var lottery_game_root_cl: View? = null

    private var videoCallType: String? = ""

    private var notifyRootView: View? = null

    //付费用户倒计时
    private var consumeTimer: CountDownTimer? = null

    private var startLeaveTimer: CountDownTimer? = null

    //视频时长
    private var consumeTime: Int = 0

    //记录扣费
    private var consumeCount = 0

    //live的礼物弹窗
    private var giftInviteControl: GiftPanel? = null

    //用来匹配中间加载
    private var loading: Dialog? = null

    //统计站内通知使用
    private var allStationNotifyController: NoticeBar? = null

    //判断是否关注
    private var followStatus: String? = ""

    private var hasConnected = false

    private var zegoStartTime = 0L

    private var stopPlayRunnable: Runnable? = null

    private var hasClickBlurLike = false

    private var hasClickConnectLike = false

    var isLeaveRoom: Boolean = false

    var isToAdd: Boolean = false

    var currentData: VideoCallBean? = null

    var isKeyboardShow: Boolean = false

    private var matchSearching: MatchSearchingView? = null

    private var matchConnecting: MatchConnectingView? = null

    var isAddIcon: Boolean = false

    private var ratingPop: HintPopup? = null

    //显示免费匹配排行榜
    var isShowedFreeMatchRankingPop: Boolean = false

    var isShowedGiftGuide: Boolean = false

    //是否显示了评分女生弹窗
    var isShowedRateGirlPop: Boolean = false

    var isOppositeHungOut = false

    var isFreePlay: Boolean = false

    private var hasHungOut = false

    private var isShowedSpecialPop = false

    private var startBlurTimer: CountDownTimer? = null

    //是否显示过没有余额了
    var hasShowCoinsRunOut = false

    //赠送礼物的倒计时
    private var giftStartTimer: CountDownTimer? = null

    private var hungOutTimer: CountDownTimer? = null

    //是否可以挂断connecting
    var connectingAllowHangup = false

    @Subscribe(tags = [Tag("HEART_BEAT_STOP")], thread = EventThread.MAIN_THREAD)
    fun hearBeatStop(callId: String) {
        AppLogger.info(TAG, "callId:$callId")
        // Heartbeats that carry no call id, or whose id belongs to a call other than the current
        // one, are ignored, so an earlier call cannot end this one.
        if (TextUtils.isEmpty(callId)) return
        if (currentData?.roomInfo?.callId == callId) {
            imLeaveRoom()
        }
    }

    fun hideLoading() {
        // Any error from dismissing the dialog is printed and ignored.
        try {
            if (loading != null) {
                loading?.dismiss()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun hideRemainTimes() {
        binding?.llRemainTimes?.visibility = View.INVISIBLE
    }

    override fun hideView() {
        showUnLike()
    }

    fun imLeaveRoom() {
        // Only the four call types below are handled. Any other value, including the one
        // initLoading resets videoCallType to, returns without doing anything.
        when (videoCallType) {
            "subZego", "freeZego", "realZego", "payZego" -> {
            }
            else -> return
        }
        // Still on the connecting screen: tear the call down and go back to searching
        if (binding?.liveloading2?.visibility == View.VISIBLE) {
            // Both streams are stopped before logging out of the room.
            stopPullStream()
            stopPushStream()
            stopVideoCall()
            logOutRoom(currentData?.roomInfo?.roomId)
            initLoading()
            matchConnecting?.hide()
            consumeTimer?.cancel()
            consumeTimer = null
            hasConnected = false
            // Returning here skips leaveLiveRoom, so a call that never got past connecting records
            // no end log and shows no popup.
            return
        }
        leaveLiveRoom()
    }

    override fun initLoading() {
        AppLogger.debug(TAG, "initLoading")
        // Resets every per-call flag, timer, stream and view so the next match starts clean. This
        // method is safe to call repeatedly.
        CommonConfig.AccountManager.instance().updateCallState("default")
        CommonConfig.AccountManager.instance().updateMatchIndex(-1)
        liveStartTime = 0L
        hasConnected = false
        followStatus = "Follow"
        binding?.ivFollow?.setImageResource(R.drawable.icon_like)
        hasClickBlurLike = false
        hasClickConnectLike = false
        isLeaveRoom = false
        isSendLogVideoCallEnd = false
        isShowedSpecialPop = false
        pauseStream()
        // This must run before currentData is cleared further down, because it reads the room id
        // from the call being torn down.
        logOutRoom(currentData?.roomInfo?.roomId)
        closeSudGame()
        ratingPop?.dismiss()
        isShowedFreeMatchRankingPop = false
        isShowedRateGirlPop = false
        binding?.liveLoading?.visibility = View.VISIBLE
        binding?.liveloading2?.visibility = View.INVISIBLE
        binding?.liveHungOut?.visibility = View.INVISIBLE
        isConnecting = false
        hasUser = false
        currentData = null
        videoCallType = ""
        consumeTime = 0
        consumeCount = 0
        presenter.resetCall()
        presenter.resetMatch()
        presenter.resetRoom()
        presenter.updateRoomId("")
        CommonConfig.AccountManager.instance().updateCanMatch(true)
        matchedTimer()
        hungOutTimer?.cancel()
        consumeTimer?.cancel()
        startLeaveTimer?.cancel()
        startBlurTimer?.cancel()
        giftStartTimer?.cancel()
        cancelCommonTimer()
        coinTimer?.cancel()
        skillTimer?.cancel()
        binding?.clSkill?.visibility = View.GONE
        (binding?.liveChatList?.adapter as LiveChatAdapter?)?.clearAllData()
        hasUnlockMock = false
        // Playback errors are swallowed so that the rest of the reset still runs.
        try {
            if (c_2.s().isPlaying) {
                c_2.s().pause()
            }
        } catch (e: Throwable) {
        }
        binding?.liveFreeTime?.text = "00:00"
        binding?.mockStreamCamera?.visibility = View.GONE
        pauseCountTimer()
        stopPullStream()
        stopPushStream()
        hideSoftInput()
        removeSendTipRunnble()
        removeLikeMsgRunnable()
        // This is set before the pending update runnable is removed, so hang-up stays allowed
        // while searching.
        connectingAllowHangup = true
        removeUpdateConnectingAllowHangupRunnble()
        binding?.chatLayout?.visibility = View.GONE
        notifyRootView?.visibility = View.GONE
        binding?.llFreeRemainTimeTip?.visibility = View.INVISIBLE
        hideSwitchPayTip()
        initLoadingView()
        // A new searching view is built on every reset. binding must be set here, because
        // containerAnim1 is dereferenced with !!.
        matchSearching = MatchSearchingView(binding?.containerAnim1!!, this)
        matchSearching!!.show()
        // A missing room status counts as zero free matches, which hides the free tip.
        val freeMatchTimes =
            CommonConfig.AccountManager.instance().roomStatus()?.freeMatchTimes ?: 0
        if (freeMatchTimes == 0) {
            matchSearching?.setFreeTipVisibility(View.GONE)
        } else {
            matchSearching?.setFreeTipVisibility(View.VISIBLE)
            matchSearching?.setFreeTipText(getString(R.string.free_left_tip, freeMatchTimes))
        }
        binding?.coins?.visibility = View.GONE
        binding?.coinNum?.text = CommonConfig.AccountManager.instance().coinCount().toString()
        dismissFreeHintPopup()
        // This cancels a queued stop-play task so it cannot fire during the next match.
        stopPlayRunnable?.let {
            AppExecutor.cancelMainTask(it)
            stopPlayRunnable = null
        }
        lottery_game_root_cl?.visibility = View.GONE
        gameController?.reset()
        giftInviteControl?.dismiss()
    }

    fun initNotifyView() {
        // The stub is inflated only once, and later calls reuse the view. A ViewStub cannot be
        // inflated twice.
        if (notifyRootView == null) {
            notifyRootView = binding?.vsAllStationNotify?.inflate()
        }
        if (allStationNotifyController == null) {
            allStationNotifyController = notifyRootView?.let {
                NoticeBar(
                    it,
                    CommonConfig.AccountManager.instance().screenHeight() * 3 / 4 - DensityUtils.dp2px(52f)
                )
            }
        }
    }

    override fun insertLatestMsg(data: List<ChatItem>, needArrange: Boolean) {
        // This may be called off the main thread, so the chat list update is posted to the main
        // thread. insertList and insertMsg work the same way.
        AppExecutor.runOnMainThread { insertLatestMsgOnMain(needArrange, this, data) }
    }

    override fun insertList(historyList: ArrayList<ChatItem>) {
        AppExecutor.runOnMainThread { insertListOnMain(this, historyList) }
    }

    override fun insertMsg(msg: ChatItem, isSend: Boolean) {
        AppExecutor.runOnMainThread { insertMsgOnMain(this, msg, isSend) }
    }

    // True while a paid call is past its free play time but still inside the no-hang-up window
    fun isPayZegoTenBefore(): Boolean {
        // For example, with matchPlaySec = 10 and banHungUpSec = 20 this is true from 10000 ms to
        // 30000 ms after zegoStartTime. With no currentData, both bounds are 0.
        if ("payZego" == videoCallType) {
            val diffTime = System.currentTimeMillis() - zegoStartTime
            AppLogger.info(TAG, "payZegoStartTime:$zegoStartTime diffTime:$diffTime")
            val data = currentData
            if (diffTime >= (data?.matchPlaySec ?: 0) * 1000 &&
                diffTime <= ((data?.banHungUpSec ?: 0) + (data?.matchPlaySec ?: 0)) * 1000
            ) {
                return true
            }
        }
        return false
    }

    override fun isShowRemainTimes(): Boolean {
        return binding?.llRemainTimes?.visibility == View.VISIBLE
    }

    fun leaveLiveRoom() {
        // This guard makes repeated leave events run only once per call. Only initLoading clears
        // isLeaveRoom.
        if (isLeaveRoom) return
        AppLogger.info(TAG, "leave_room")
        isLeaveRoom = true
        Tracker.track("user delete")
        hasUser = false
        // A call that has been charged at least once is logged as a chat call end. Otherwise it is
        // logged as a match call end.
        if (consumeCount > 0) {
            logVideoCallEnd(HangUpReason.current(), SensorsLogConst.Tasks.VIDEO_CHAT_CALL_END)
        } else {
            logVideoCallEnd(HangUpReason.current(), SensorsLogConst.Tasks.VIDEO_MATCHX_CALL_END)
        }
        pauseStream()
        logOutRoom(currentData?.roomInfo?.roomId)
        consumeTimer?.cancel()
        consumeTime = 0
        isOppositeHungOut = true
        // When the out-of-coins notice was shown or hasHungOut is set, this skips the history
        // save, the popups and the reset, so the room stays on its current screen.
        if (!hasShowCoinsRunOut && !hasHungOut) {
            saveRandomMatchCallHistory()
            // The pay, free and sub branches return with a popup and do not reset to searching.
            // Any other play type falls through to initLoading.
            when (currentPlayType) {
                "payZego" -> {
                    if (hasShowCoinsRunOut) {
                        return
                    }
                    if (consumeCount > 0) {
                        showRateGirlDialog(false)
                        return
                    }
                    showFreeMatchRankingPop(true)
                    return
                }
                "freeZego", "subZego" -> {
                    if (binding?.liveBlurLayout?.visibility != View.VISIBLE) {
                        showBlur()
                    }
                    showFreeMatchRankingPop(true)
                    return
                }
            }
            initLoading()
        }
    }
}
