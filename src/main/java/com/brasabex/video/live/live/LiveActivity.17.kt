package com.brasabex.video.live.live

import android.app.Dialog
import android.os.CountDownTimer
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import com.example.config.CommonConfig
import com.example.config.DebugLogger
import com.example.config.DensityUtils
import com.example.config.PopuWindows.HintPopup
import com.example.config.R
import com.example.config.ThreadUtil
import com.example.config.adapter.GiftMenuAdapter
import com.example.config.base.BasePayActivity
import com.example.config.dialog.gift.GiftPanDialog2
import com.example.config.follow.FollowModule
import com.example.config.model.ChatItem
import com.example.config.model.VideoCallBean
import com.example.other.chat.ChatTipAdapter
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import com.brasabex.video.live.BuildConfig
import com.brasabex.video.live.databinding.ActivityLiveBinding
import com.qmuiteam.qmui.widget.popup.b_2
import com.shuyu.gsyvideoplayer.c_2
import h2.KeyboardHeightListener
import h2.KeyboardHeightProvider
import app.game.LotteryController
import app.notify.NoticeBar
import app.gift.GiftPanel
import im.zego.zegoexpress.ZegoExpressEngine
import im.zego.zegoexpress.callback.IZegoEventHandler
import im.zego.zegoexpress.constants.ZegoVideoStreamType
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

class LiveActivity : BasePayActivity(), LiveView, KeyboardHeightListener {
    companion object {
        val TAG: String = LiveActivity::class.java.name
        var gameAnimateLastShowTm: Long = -1

        /**
         * Five minutes in milliseconds: 5 * 60 * 1000 = 300000. The -1 above stands for "never
         * shown".
         */
        val gameAnimateShowMinInterval: Long = 5 * 60 * 1000
    }

    var HISTORY_RESULT = 1

    var binding: ActivityLiveBinding? = null

    val LIVE_EXIT: String = "LIVE_EXIT"


    var meassageTimer: Disposable? = null
    var zegoLoginRoomIdList: ArrayList<String>? = null
    var isConnecting = false
    private var isShowedSpecialPop = false // 是否已展示特殊弹窗


    var hasStop = false
    var eventHandler: IZegoEventHandler? = null
    var zegoVideoStreamType: ZegoVideoStreamType? = null

    var isFreePlay = false
    var hasPermission = false
    var hasClickConnectLike = false
    var hasClickBlurLike = false

    var isOppositeHungOut = false
    var hasHungOut = false
    var hasUser = false
    var sendTipRunnable: Runnable? = null
    var ratingPop: HintPopup? = null
    var hungOutTimer: CountDownTimer? = null
    var timeOutTimer: CountDownTimer? = null
    var consumeTimer: CountDownTimer? = null
    var giftStartTimer: CountDownTimer? = null

    var startLeaveTimer: CountDownTimer? = null

    var startBlurTimer: CountDownTimer? = null
    var timeCountTimer: CountDownTimer? = null
    var coinTimer: CountDownTimer? = null
    var consumeTime: Int = 0
    var consumeCount = 0
    var isFreeTimesPop = false

    var keyboardHeightProvider: KeyboardHeightProvider? = null
    var isKeyboardShow = false

    var loading: Dialog? = null

    lateinit var adapter: ChatTipAdapter
    var isHistoryPop: Boolean = false
    var timeCountLong: Int = 0
    var inputMessageIsShow = true

    var followModule: FollowModule? = null

    //礼物弹窗
    var giftMenuAdatper: GiftMenuAdapter? = null
    var giftPanDialog: GiftPanDialog2? = null

    var stopPlayRunnable: Runnable? = null
    var stopPage: String = ""

    private var isSendLogVideoCallEnd = false

    var liveStartTime: Long = 0

    var isKeyBoardShowed = false

    var xHeight: Int = 0

    var randomIcon: Int = R.drawable.boy1

    var freeTime: Int = -1

    var mockVideoPosition: Int = 0

    var getCoinsPerMinSC: Int = 0

    private var isShowedFreeMatchRankingPop = false

    var matchTimer: CountDownTimer? = null
    var matchTimeLong: Int = 0
    var startMatchTime: Long = 0L

    var filterPopup: b_2? = null
    var languagePopup: b_2? = null
    var exitPopup: b_2? = null
    var mGiftPopup: b_2? = null
    var showFreeHintPopupWindows: PopupWindow? = null
    var freePopupIcon: ImageView? = null

    var tip: TextView? = null
    var price: TextView? = null
    var nikeName: TextView? = null
    var isLeaveRoom = false
    var hasClickOkExit = false
    var hasUnlockMock = false
    var notifyRootView: View? = null
    private var allStationNotifyController: NoticeBar? = null
    var giftInviteControl: GiftPanel? = null
    var currentData: VideoCallBean? = null
    var hasConnected: Boolean = false
    var lastCurrentChose: String? = null
    var videoCallType: String = ""
    var zegoStartTime = 0L
    var subZegoStartTime = 0L
    var engine: ZegoExpressEngine? = null
    var loadingShowCount = 0
    var hasShowingConfirmPopup = false
    var hasShowCoinsRunOut = false

    var gameController: LotteryController? = null
    var sudGaming: Boolean = false
    var lottery_game_root_cl: View? = null

    override fun getmCompositeDisposable(): CompositeDisposable? {
        return compositeDisposable
    }


    override fun hideRemainTimes() {
        // INVISIBLE rather than GONE, so the surrounding layout keeps its space.
        binding?.llRemainTimes?.visibility = View.INVISIBLE
    }

    override fun hideView() {
        showUnLike()
    }

    @Subscribe(
        tags = [Tag("HEART_BEAT_STOP")],
        thread = EventThread.MAIN_THREAD
    )
    /**
     * Only a non-empty callId that equals the current room's callId ends the call. Stop events for
     * an earlier call, or arriving after initLoading has cleared currentData, are ignored.
     */
    fun hearBeatStop(callId: String) {
        DebugLogger.error(TAG, "callId:$callId")
        if (!TextUtils.isEmpty(callId)) {
            if (currentData?.roomInfo?.callId == callId) {
                imLeaveRoom()
           }
        }
    }

    fun imLeaveRoom() {
        // Only the Zego call types react to a remote leave; any other videoCallType does nothing.
        when (videoCallType) {
            "subZego",
            "freeZego",
            "realZego",
            "payZego" -> {
                // While liveloading2 is visible, the call is torn down here and the screen returns
                // to matching through initLoading. Otherwise leaveLiveRoom handles the exit.
                if (binding?.liveloading2?.visibility == View.VISIBLE) {
                    stopPullStream()
                    stopPushStream()
                    stopVideoCall()
                    logOutRoom(currentData?.roomInfo?.roomId)
                    initLoading()
                    consumeTimer?.cancel()
                    consumeTimer = null
                    hasConnected = false
                } else {
                  leaveLiveRoom()
                }
            }


            else -> {}
        }

    }




    fun hideLoading() {
        // Errors from dismiss are printed and not rethrown, so hiding the dialog never aborts the
        // caller.
        try {
            loading?.dismiss()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Returns the screen to the matching state by clearing per-call flags, timers, streams and
     * popups. It is also called from imLeaveRoom, so every step must tolerate state that is
     * already reset.
     */
    override fun initLoading() {
        DebugLogger.debug(TAG, "initLoading")
        CommonConfig.AccountManager.getAccountInfoProvider().setCallSource("default")
        CommonConfig.AccountManager.getAccountInfoProvider().setCallPosition(-1)

        liveStartTime = 0
        hasConnected = false
        hasClickBlurLike = false
        hasClickConnectLike = false
        isLeaveRoom = false
        isSendLogVideoCallEnd = false
        isShowedSpecialPop = false

        pauseStream()
        // This must run before currentData is set to null below, because the room id is read from
        // currentData.
        logOutRoom(currentData?.roomInfo?.roomId)

        closeSudGame()
        ratingPop?.dismiss()
        isShowedFreeMatchRankingPop = false
        binding?.liveLoading?.visibility = View.VISIBLE
        binding?.liveloading2?.visibility = View.INVISIBLE
        binding?.loadingHungOut?.visibility = View.INVISIBLE
        binding?.liveHungOut?.visibility = View.INVISIBLE
        isConnecting = false

        binding?.freeTipLayout?.visibility = View.GONE

        binding?.hideCamera?.isChecked = false
        hasUser = false
        currentData = null


        consumeTime = 0
        consumeCount = 0
        hideDiscountCardWaiting()
        hideDiscountCardCalling()
        // The old match, heartbeat and callId are cleared before matching is enabled again.
        getPresenter().reset()
        getPresenter().cancelMatch()
        getPresenter().cancelHeartBeat()
        getPresenter().setCallId("")

        CommonConfig.AccountManager.getAccountInfoProvider().setMatchEnable(true)

        matchedTimer()

         hungOutTimer?.cancel()
        consumeTimer?.cancel()
        startLeaveTimer?.cancel()
        startBlurTimer?.cancel()
        giftStartTimer?.cancel()

        cancelCommonTimer()
        coinTimer?.cancel()
        (binding?.liveChatList?.adapter as LiveChatAdapter?)?.clearAllData()

        hasUnlockMock = false

        try {
            // Errors from the shared player are swallowed so the rest of the reset still runs.
            if (c_2.s().isPlaying()) c_2.s().pause()
        } catch (e: Throwable) {
        }
        binding?.liveFreeTime?.text = "00:00"
        binding?.mockStreamCamera?.visibility = View.GONE
        binding?.pbTimeRemain?.stop()
        binding?.timeRemainCountDownCl?.visibility = View.GONE
        pauseCountTimer()
        stopPullStream()
        stopPushStream()
        hideSoftInput()
        removeSendTipRunnble()
        binding?.chatLayout?.visibility = View.GONE

        //隐藏系统通告栏
        notifyRootView?.visibility = View.GONE
        //开始展示loading动画
        initLoadingView()
        binding?.liveLoadingAnimation?.playAnimation()
        // The debug-only demo waits until the Lottie composition has loaded.
        binding?.liveLoadingAnimation?.addLottieOnCompositionLoadedListener {
            if (BuildConfig.DEBUG) {
                liveLoadingDemo()
            }
        }
        binding?.coins?.visibility = View.VISIBLE
        binding?.coinNum?.text = CommonConfig.AccountManager.getAccountInfoProvider().getCoins().toString()
        dismissFreeHintPopup()
        // The pending stop task is cancelled and cleared so it cannot fire after the reset.
        stopPlayRunnable?.run {
            ThreadUtil.cancelMainTask(this)
            stopPlayRunnable = null
        }
        lottery_game_root_cl?.visibility = View.GONE
        gameController?.reset()
        giftInviteControl?.dismiss()
    }

    override fun insertMsg(msg: ChatItem, isSend: Boolean) {
        // Presenter callbacks may arrive on any thread, so adapter changes are posted to the main
        // thread.
        ThreadUtil.runOnMainThread {
            adapter.addData(msg)
        }
    }

    override fun insertLatestMsg(data: List<ChatItem>, needArrange: Boolean) {
        ThreadUtil.runOnMainThread {
            adapter.setNewInstance(data.toMutableList())
            if (needArrange) {
                // Scrolls to the last item only when needArrange is set. The list is replaced even
                // when it is not set.
                binding?.liveChatList?.scrollToPosition(data.size - 1)
            }
        }
    }

    override fun insertList(historyList: ArrayList<ChatItem>) {
        ThreadUtil.runOnMainThread {
            adapter.setNewInstance(historyList.toMutableList())
            // History always scrolls to its newest, last item.
            binding?.liveChatList?.scrollToPosition(historyList.size - 1)
        }
    }

    // 公告条相关view初始化
    fun initNotifyView() {
        // A ViewStub can be inflated only once, so the inflated root is kept and reused.
        if (notifyRootView == null) {
            notifyRootView = binding?.vsAllStationNotify?.inflate()
        }
        if (allStationNotifyController == null) {
            // The bar height is three quarters of the screen minus 52dp. For example, a 1920px
            // screen at density 3 gives 1440 - 156 = 1284px. If notifyRootView is still null, the
            // controller stays null and creation is retried on the next call.
            allStationNotifyController = notifyRootView?.let {
                NoticeBar(
                    it,
                    CommonConfig.AccountManager.getAccountInfoProvider().getScreenHeight() * 3 / 4 - DensityUtils.dp2px(52f)
                )
            }
        }
    }


}
