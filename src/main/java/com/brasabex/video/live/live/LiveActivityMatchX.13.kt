package com.brasabex.video.live.live

import android.app.Dialog
import android.os.CountDownTimer
import android.view.View
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import app.analytics.ItemTypes
import app.analytics.LogKeys
import app.analytics.UserSession
import constants.ChannelSource
import app.constants.EntryChannelKeys
import app.game.LotteryController
import app.gift.GiftPanel
import network.ApiLocator
import app.notify.NoticeBar
import com.example.config.CommonConfig
import com.example.config.PopuWindows.HintPopup
import com.example.config.R
import com.example.config.adapter.GiftMenuAdapter
import com.example.config.base.BasePayActivity
import com.example.config.databinding.DiscountCardCallingBinding
import com.example.config.databinding.DiscountCardWaitingBinding
import com.example.config.dialog.gift.GiftPanDialog2
import com.example.config.follow.FollowModule
import com.example.config.log.umeng.log.SensorLogReporter
import com.example.config.log.umeng.log.SensorsLogConst
import com.example.config.log.umeng.log.UiLogHandler
import com.example.config.model.CommonResponse
import com.example.config.model.ConsumeLogModel
import com.example.config.model.VideoCallBean
import com.example.config.view.BuyEasyPopupNew
import com.example.other.chat.ChatTipAdapter
import com.brasabex.video.live.MatchConnectingView
import com.brasabex.video.live.MatchSearchingView
import im.zego.zegoexpress.ZegoExpressEngine
import im.zego.zegoexpress.callback.IZegoEventHandler
import im.zego.zegoexpress.constants.ZegoVideoStreamType
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import popup.CustomPopupWindow
import keyboard.KeyboardHeightListener
import keyboard.KeyboardHeightProvider
import org.json.JSONException
import org.json.JSONObject

class LiveActivityMatchX : BasePayActivity(), LiveView, KeyboardHeightListener {
    lateinit var adapter: ChatTipAdapter
    var age: TextView? = null
    var allStationNotifyController: NoticeBar? = null
    var balance_num: TextView? = null
    var bannerImageLoader: BannerImageLoader? = null
    var blurIndex: Int = 0
    var blurTimer: CountDownTimer? = null
    var buyVipAndCoinPopup: BuyEasyPopupNew? = null
    var cardId: Int? = null
    var closeWaitSec: Int = 0
    var coinTimer: CountDownTimer? = null
    var commonTimer: CountDownTimer? = null
    var confirmConsumePopup: PopupWindow? = null
    var confirmPopupIcon: ImageView? = null
    var confirmPopupView: View? = null
    var connectStartTime: Long = 0
    var connectUsedTime: Long = 0
    var connectingStartTime: Long = 0
    var consumeCount: Int = 0
    var consumeTime: Int = 0
    var consumeTimer: CountDownTimer? = null
    var country: TextView? = null
    var currentData: VideoCallBean? = null
    var currentSudMgId: Long? = null
    var discountCardCallingBinding: DiscountCardCallingBinding? = null
    var discountCardWaitingBinding: DiscountCardWaitingBinding? = null
    var engine: ZegoExpressEngine? = null
    var eventHandler: IZegoEventHandler? = null
    var exitPopup: com.qmuiteam.qmui.widget.popup.b_2? = null
    var filterPopup: com.qmuiteam.qmui.widget.popup.b_2? = null
    var followModule: FollowModule? = null
    var freePopupIcon: ImageView? = null
    var gameController: LotteryController? = null
    var getCoinsPerMinSC: Int = 0
    var giftInviteControl: GiftPanel? = null
    var giftMenuAdatper: GiftMenuAdapter? = null
    var giftPanDialog: GiftPanDialog2? = null
    var giftStartTimer: CountDownTimer? = null
    var hasClickBlurLike: Boolean = false
    var hasClickConnectLike: Boolean = false
    var hasClickOkExit: Boolean = false
    var hasConnected: Boolean = false
    var hasHungOut: Boolean = false
    var hasPermission: Boolean = false
    var hasShowCoinsRunOut: Boolean = false
    var hasShowingConfirmPopup: Boolean = false
    var hasStop: Boolean = false
    var hasUnlockMock: Boolean = false
    var hasUser: Boolean = false
    var hungOutTimer: CountDownTimer? = null
    var keyboardHeightProvider: KeyboardHeightProvider? = null
    var languagePopup: com.qmuiteam.qmui.widget.popup.b_2? = null
    var likeMsgRunnable: Runnable? = null
    var liveStartTime: Long = 0
    var loading: Dialog? = null
    var loadingShowCount: Int = 0
    var lottery_game_root_cl: View? = null
    var mGiftPopup: com.qmuiteam.qmui.widget.popup.b_2? = null
    var matchConnecting: MatchConnectingView? = null
    var matchNum: Long = 0
    var matchSearching: MatchSearchingView? = null
    var matchTimeLong: Int = 0
    var matchTimer: CountDownTimer? = null
    var meassageTimer: Disposable? = null
    var mockVideoPosition: Int = 0
    var nikeName: TextView? = null
    var notifyRootView: View? = null
    var price: TextView? = null
    var ratingPop: HintPopup? = null
    var sendTipRunnable: Runnable? = null
    var showFreeHintPopupWindows: PopupWindow? = null
    var skillTimer: CountDownTimer? = null
    var startBlurTimer: CountDownTimer? = null
    var startLeaveTimer: CountDownTimer? = null
    var startMatchTime: Long = 0
    var stopPlayRunnable: Runnable? = null
    var subZegoStartTime: Long = 0
    var sudGaming: Boolean = false
    var switchPayCustomPopupWindow: CustomPopupWindow? = null
    var timeCountLong: Int = 0
    var timeCountTimer: CountDownTimer? = null
    var timeOutTimer: CountDownTimer? = null
    var tip: TextView? = null
    var updateConnectingAllowHangupRunnble: Runnable? = null
    var xHeight: Int = 0
    var zegoStartTime: Long = 0
    var randomIcon: Int = R.drawable.boy1
    var freeTime: Int = -1
    var stopPage: String = ""
    var inputMessageIsShow: Boolean = true
    var currentChoseType: String = "unlimited"
    var lastCurrentChose: String = "unlimited"
    var HISTORY_RESULT: Int = 22223
    var consumeTimeNode: Int = CommonConfig.AccountManager.instance.consumeTimeNode
    val LIVE_EXIT: String
    var videoCallType: String? = null
    var currentExit: Int = 0
    var followStatus: String? = null
    var cardType: String? = null
    var zegoLoginRoomIdList: ArrayList<String>? = null
    var connectingAllowHangup: Boolean = false
    var chose: String? = null
    var rechargeTriggerPage: String? = null
    var rechargePreviousPage: String? = null
    var stopVideoCall_CallId: String? = null
    var zegoVideoStreamType: ZegoVideoStreamType? = null

    fun consumeCoin() {
        // The match call is logged as ended and the video chat call as started before any coin
        // check, so both events are sent even when coins are short.
        logVideoCallEnd(ItemTypes.typeThree, SensorsLogConst.Tasks.VIDEO_MATCHX_CALL_END)
        logVideoCallStart(SensorsLogConst.Tasks.VIDEO_CHAT_CALL_START)
        // The transition is logged whenever coins cover one minute, whatever videoCallType is. The
        // mode switch below also requires "payZego".
        if (CommonConfig.AccountManager.instance.coins >= getCoinsPerMin()) {
            val girlId: String
            girlId = currentData?.girlId ?: ""
            SensorLogReporter.logMatchXTransition(girlId, currentData?.locale ?: "")
        }
        if ((videoCallType == "payZego") && CommonConfig.AccountManager.instance.coins >= getCoinsPerMin()) {
            // The request runs on the io scheduler. Its response and error handlers run on the
            // main thread.
            val androidSchedulersMainThread = ApiLocator.api.matchSwitchMode(currentData?.girlId ?: "", CommonConfig.AccountManager.instance.switchModeParam, videoCallType).subscribeOn(
                Schedulers.io()
            ).observeOn(
                AndroidSchedulers.mainThread()
            )
            val consumer = Consumer { response: CommonResponse ->
                onConsumeCoinResponse(response)
            }
            val consumer2 = Consumer { throwable: Throwable ->
                onConsumeCoinError(throwable)
            }

            androidSchedulersMainThread.subscribe(consumer, consumer2)
        }
        // Any earlier consume timer is cancelled first, so only one per-second clock charges at a
        // time.
        consumeTimer?.cancel()
        // Resetting the counter means each call to consumeCoin starts a fresh minute before the
        // first charge.
        consumeTime = 0
        var millisInFuture = Int.MAX_VALUE.toLong()
        // The countdown runs for Int.MAX_VALUE milliseconds (about 24.8 days) with one-second
        // ticks, so it acts as an open-ended per-second clock. It stops only when cancelled or
        // when the activity goes away.
        consumeTimer = object : CountDownTimer(millisInFuture, 1000L) {
            public override fun onFinish() {}

            public override fun onTick(l2: Long) {
                // Ticks that arrive after the activity is finishing or destroyed are ignored, so
                // no charge or popup is started on a dead screen.
                if (isFinishing || isDestroyed) {
                    return
                }
                consumeTime++
                if (consumeTime == 60) {
                    consumeTime = 0
                }
                // Coins are checked again at each charge point, not only when the call starts. A
                // balance that drops during the call ends it at the next charge point.
                if (consumeTime == consumeTimeNode) {
                    if (CommonConfig.AccountManager.instance.coins >= getCoinsPerMin()) {
                        this@LiveActivityMatchX.calculateCoin("auto")
                    } else {
                        // Without enough coins, the stream is paused, the room is left and the
                        // call is stopped before the popup and blur are shown.
                        this@LiveActivityMatchX.pauseStream()
                        this@LiveActivityMatchX.logOutRoom(currentData?.roomInfo?.roomId)
                        this@LiveActivityMatchX.stopVideoCall()
                        // The chat call end is logged only if at least one charge was made
                        // (consumeCount > 0).
                        if (consumeCount > 0) {
                            this@LiveActivityMatchX.logVideoCallEnd(
                                ItemTypes.typeThree,
                                SensorsLogConst.Tasks.VIDEO_CHAT_CALL_END
                            )
                        }
                        timeCountTimer?.cancel()
                        consumeTime = 0
                        // This cancels the timer from inside its own tick, so no later charge
                        // points fire after the coins run out.
                        consumeTimer?.cancel()
                        this@LiveActivityMatchX.showCoinsRunOutPopup()
                        this@LiveActivityMatchX.showBlur()
                    }
                }
            }
        }.start()
    }

    fun dismissFreeHintPopup() {
        // No dismiss is attempted once the activity is finishing or destroyed.
        if (isFinishing() || isDestroyed()) {
            return
        }
        showFreeHintPopupWindows?.dismiss()
    }

    fun exitNow() {
        val obj = JSONObject()
        // A JSON failure is only printed. The exit below still runs.
        try {
            obj.put(LogKeys.clickAction, "cancel")
            obj.put(LogKeys.elementType, "BUTTON")
            obj.put(LogKeys.elementName, "CLOSE")
            obj.put("page_url", "connecting")
            obj.put("source_channel", ChannelSource.sourceChannel)
            obj.put("author_id_str", currentData?.girlId)
            obj.put("task_name", "stop_connecting_pop")
            UiLogHandler.instance.reportClick(obj)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        // The call is stopped and the room left before realExit and finish, so the session is
        // closed while the activity is still alive.
        stopVideoCall()
        pauseStream()
        logOutRoom(currentData?.roomInfo?.roomId)
        realExit()
        finish()
    }

    public override fun fetchMsg(
        anotherId: String?,
        chatId: Int?,
        hideMsgWindow: Boolean?
    ) {
        this.presenter.fetchMsg(anotherId, chatId, hideMsgWindow)
    }

    public override fun finish() {
        lottery_game_root_cl?.setVisibility(View.GONE)
        gameController?.resetStartFlags()
        // The lottery view is hidden and its start flags reset before the activity finishes.
        super.finish()
        window.addFlags(128)
    }

    public override fun getConsumeLogModel(): ConsumeLogModel {
        val consumeLogModel = ConsumeLogModel()
        // Missing call data is logged as empty strings. library may be null when videoCallType is
        // unset.
        consumeLogModel.girlUdid = currentData?.girlId ?: ""
        consumeLogModel.girlCountry = currentData?.locale ?: ""
        consumeLogModel.function = EntryChannelKeys.matchX
        consumeLogModel.cgLibrary = currentData?.cgLibrary ?: ""
        consumeLogModel.trigger_page = UserSession.triggerPage
        consumeLogModel.library = videoCallType
        return consumeLogModel
    }

    val currentPlayType: String
        get() = currentData?.videoCallType ?: "10s"

    public override fun getmCompositeDisposable(): CompositeDisposable {
        return compositeDisposable
    }


    companion object {
        val TAG: String = LiveActivityMatchX::class.java.simpleName
    }
}
