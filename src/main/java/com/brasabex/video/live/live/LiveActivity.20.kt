package com.brasabex.video.live.live

import android.os.CountDownTimer
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import com.example.config.AppManager
import com.example.config.CommonConfig
import com.example.config.DebugLogger
import com.example.config.ThreadUtil
import com.example.config.ToastUtils
import com.example.config.ZegoEngineHolder
import com.example.config.adapter.GiftMenuAdapter
import com.example.config.base.BasePayActivity
import com.example.config.databinding.DiscountCardCallingBinding
import com.example.config.databinding.DiscountCardWaitingBinding
import com.example.config.dialog.gift.GiftPanDialog2
import com.example.config.follow.FollowModule
import com.example.config.log.umeng.log.SensorsLogConst
import com.example.config.log.umeng.log.UiLogHandler
import com.example.config.model.ChatItem
import com.example.config.model.VideoCallBean
import com.example.config.onSingleClick
import com.example.config.view.BuyEasyPopupNew
import com.example.other.R
import com.example.other.chat.ChatTipAdapter
import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import com.brasabex.video.live.databinding.ActivityLiveBinding
import com.qmuiteam.qmui.widget.popup.b_2
import com.shuyu.gsyvideoplayer.c_2
import app.game.LotteryController
import app.gift.GiftPanel
import im.zego.zegoexpress.ZegoExpressEngine
import im.zego.zegoexpress.callback.IZegoEventHandler
import im.zego.zegoexpress.constants.ZegoPublishChannel
import im.zego.zegoexpress.constants.ZegoVideoStreamType
import im.zego.zegoexpress.constants.ZegoViewMode
import im.zego.zegoexpress.entity.ZegoCanvas
import im.zego.zegoexpress.entity.ZegoPlayerConfig
import im.zego.zegoexpress.entity.ZegoPublisherConfig
import keyboard.KeyboardHeightListener
import keyboard.KeyboardHeightProvider
import app.network.ApiProvider
import app.notify.NoticeBar
import org.json.JSONException
import org.json.JSONObject

// This file shows part 20 of 26 of the LiveActivity class. This part covers the activity lifecycle
// (resume and stop), the game panel, the free-finish tip, the blue tips, the chat replacement,
// the stream pull and push, the call start report, and the simple property setters.
// Used here, declared in other parts:
//   companion: private var gameAnimateLastShowTm: Long
//   companion: private var gameAnimateShowMinInterval: Long
//   private fun cancelCommonTimer()
//   private fun cancelLeaveTimer()
//   private fun clearBuyPopPending()
//   private fun leaveHome()
//   private fun openFreeFinishTipPopSafe(activity: LiveActivity)
//   private fun onGameCloseClicked(activity: LiveActivity, view: View)
//   private fun onGameResultChosen(activity: LiveActivity, prize: GameOptionEntity, resultType: String)
//   private fun onGameDismissed(activity: LiveActivity)
//   fun pauseStream()
//   private fun replaceMsgOnMain(needArrange: Boolean, activity: LiveActivity, itemList: List<ChatItem>)
//   private fun onFreeTipClicked(activity: LiveActivity, layout: ConstraintLayout)
//   private fun onGiftTipClicked(activity: LiveActivity, layout: ConstraintLayout)
//   private fun toAppBackground()
//   override fun finish()
//   val presenter_2: LivePresenter
//   class BannerImageLoader : ImageLoaderInterface<View>
class LiveActivity : BasePayActivity(), LiveView, KeyboardHeightListener {

    companion object {
        private val TAG = LiveActivity::class.java.simpleName
    }

    private var binding: ActivityLiveBinding? = null
    var exitPopup: b_2? = null
    var filterPopup: b_2? = null
    private var hasPermission = false
    var consumeTimer: CountDownTimer? = null
    private var timeCountTimer: CountDownTimer? = null
    private var startMatchTime = 0L
    private var currentData: VideoCallBean? = null
    private var hasConnected = false
    var giftMenuAdatper: GiftMenuAdapter? = null
    private var hasStop = false
    var isFreePlay = false
    private var keyboardHeightProvider: KeyboardHeightProvider? = null
    private var lottery_game_root_cl: android.view.View? = null
    var gameController: LotteryController? = null
    var consumeTime = 0
    var getCoinsPerMinSC = 0
    var isFreeTimesPop = false
    private var isToAdd = false

    //支付弹窗
    var buyVipAndCoinPopup: BuyEasyPopupNew? = null
    var consumeCount = 0
    var followModule: FollowModule? = null
    private var matchTimer: CountDownTimer? = null
    var confirmConsumePopup: PopupWindow? = null
    var confirmPopupView: View? = null
    var confirmPopupIcon: ImageView? = null
    var isConnecting = false
    var connectStartTime = 0L
    var connectingStartTime = 0L
    var connectUsedTime = 0L
    var freeTime = -1
    var currentChoseType: String? = null
    var HISTORY_RESULT = -1
    var consumeTimeNode = 0
    private var videoCallType: String? = null
    var currentExit = 0
    var freePopupIcon: ImageView? = null

    var giftStartTimer: CountDownTimer? = null
    var coinTimer: CountDownTimer? = null
    var age:TextView? = null
    var country:TextView? = null
    var balance_num:TextView? = null
    var commonTimer: CountDownTimer? = null
    var bannerImageLoader: BannerImageLoader? = null
    var allStationNotifyController: NoticeBar? = null
    var currentSudMgId: Long? = null
    var giftPanDialog: GiftPanDialog2? = null
    var giftInviteControl: GiftPanel? = null
    var blurIndex = 0
    var blurTimer: CountDownTimer? = null
    var discountCardWaitingBinding: DiscountCardWaitingBinding? = null
    var discountCardCallingBinding: DiscountCardCallingBinding? = null
    var cardId: Int? = null
    var cardType: String = ""
    lateinit var adapter: ChatTipAdapter

    var engine: ZegoExpressEngine? = null
    var eventHandler: IZegoEventHandler? = null

    private var zegoVideoStreamType = ZegoVideoStreamType.MAIN

    override fun onResume() {
        DebugLogger.debug(TAG, "onResume")
        super.onResume()
        keyboardHeightProvider?.addListener(this)
        isToAdd = false
        // A stop before the call connected restarts preparing, connecting and the match timer,
        // because onStop paused the call and cancelled the match timer. After a connection,
        // nothing is restarted here.
        if (hasStop) {
            if (!hasConnected) {
                presenter_2?.prepareCall()
                presenter_2?.connectCall()
                matchTimer?.start()
            }
        }
        // Cleared on every resume, so only the first resume after a stop can take the reconnect
        // path.
        hasStop = false
    }

    override fun onStop() {
        DebugLogger.debug(TAG, "onStop videoCallType:$videoCallType")
        cancelCommonTimer()
        presenter_2?.pauseCall()
        presenter_2.cancelLoad()
        hasStop = true
        consumeTimer?.cancel()
        pauseStream()
        matchTimer?.cancel()
        cancelLeaveTimer()
        blurTimer?.cancel()
        leaveHome()
        binding?.mockStreamCamera?.onVideoPause()
        // Any Throwable from the shared player is swallowed so that the rest of onStop, including
        // super.onStop, still runs.
        try {
            if (c_2.s().isPlaying()) {
                c_2.s().pause()
            }
        } catch (e: Throwable) {
        }
        val endTime = System.currentTimeMillis()
        // Milliseconds since startMatchTime, reported in whole seconds by integer division: 95,400
        // ms gives 95.
        val costTime = endTime - startMatchTime
        val obj = JSONObject()
        try {
            obj.put("duration_time", costTime / 1000)
            UiLogHandler.getInstance().reportTask(SensorsLogConst.Tasks.VIDEO_CHAT_END, obj)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        // Only when the app has left the foreground: the four Zego call types go to background
        // handling, and any other type, including null, finishes the activity.
        if (!AppManager.isAppInForeground()) {
            when(videoCallType) {
                "realZego" -> toAppBackground()
                "payZego" -> toAppBackground()
                "subZego" -> toAppBackground()
                "freeZego" -> toAppBackground()
                else -> finish()
            }
        }
        // The parent's onStop runs last, after every timer, stream and player has been stopped.
        super.onStop()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            // Refreshes the keyboard height each time the window regains focus.
            keyboardHeightProvider?.refresh()
        }
    }

    @Subscribe(tags = [Tag("SPECIAL_SHOW_POP")], thread = EventThread.MAIN_THREAD)
    fun openBuyCountDown(action: String) {
        // Runs on the main thread for the SPECIAL_SHOW_POP bus tag.
        clearBuyPopPending()

    }

    override fun openFreeFinishTipPop() {
        // Does nothing once the activity is finishing or destroyed. Otherwise it posts to the UI
        // thread, so callers may be on any thread.
        if (isFinishing || isDestroyed) return
        runOnUiThread { openFreeFinishTipPopSafe(this) }
    }

    fun openGame() {
        if (lottery_game_root_cl == null) {
            // The game layout stub is inflated only once
            if (binding?.gameCommonVs?.parent != null) {
                binding?.gameCommonVs?.inflate()
            }
            // Cached after the first call, so later calls skip the lookup and do not register the
            // close listener again.
            lottery_game_root_cl = findViewById(R.id.lottery_game_root_cl)
            findViewById<View>(R.id.game_close_iv)?.onSingleClick { onGameCloseClicked(this, it) }
        }
        val group = findViewById<ViewGroup>(R.id.lottery_game_fl)
        lottery_game_root_cl?.visibility = View.VISIBLE
        gameController?.show(
            group!!,
            currentData?.spinOptionList,
            currentData?.girlId,
            currentData?.roomInfo?.callId,
            { prize, resultType -> onGameResultChosen(this, prize, resultType) },
            { onGameDismissed(this) }
        )
    }

    fun pauseCountTimer() {
        timeCountTimer?.cancel()
    }

    fun previewUserCamera() {
        // Without permission, no local preview starts.
        if (hasPermission) {
            val canvas = ZegoCanvas(binding?.liveUserCamera!!).apply {
                viewMode = ZegoViewMode.ASPECT_FILL
            }
            ZegoEngineHolder.startPreview(canvas)
        }
    }

    fun pullStream(streamId: String, roomId: String) {
        DebugLogger.debug(TAG, "pullStream")
        val canvas = ZegoCanvas(binding?.liveStreamCamera!!).apply {
            viewMode = ZegoViewMode.ASPECT_FILL
        }
        val config = ZegoPlayerConfig()
        config.roomID = roomId
        engine?.startPlayingStream(streamId, canvas, config)
        // The video type is applied after playback starts, using zegoVideoStreamType (MAIN unless
        // changed).
        engine?.setPlayStreamVideoType(streamId, zegoVideoStreamType)
        // The speaker is unmuted so the pulled stream's audio is heard.
        engine?.muteSpeaker(false)
    }

    fun pushStream(streamId: String) {
        DebugLogger.debug(TAG, "pushStream")
        ToastUtils.showIfDebug("start push $streamId")
        val config = ZegoPublisherConfig()
        // Publishing uses the room id from CommonConfig, not a room id passed in as pullStream
        // does.
        config.roomID = CommonConfig.getInstance().roomId
        engine?.startPublishingStream(streamId, config, ZegoPublishChannel.MAIN)
    }

    override fun replaceMsg(itemList: List<ChatItem>, needArrange: Boolean) {
        // Callers may be on any thread; the chat adapter is only changed on the main thread.
        ThreadUtil.runOnMainThread { replaceMsgOnMain(needArrange, this, itemList) }
    }

    fun requestPlayStart() {
        // Only these five call types are reported; any other type, including null, returns without
        // reporting.
        when (videoCallType) {
            "freeZego" -> {}
            "payZego" -> {}
            "freeVideo" -> {}
            "payVideo" -> {}
            "subZego" -> {
            }
            else -> return
        }
        // Nothing is reported before setData has stored call data.
        currentData?.let {
            ApiProvider.reportCallStart(it.girlId, videoCallType, cardId)
            cardId?.let {
                // Only a non-negative card id is announced as used.
                if (it >= 0) {
                    RxBus.get().post("UPDATE_CARD_USED", it)
                }
            }
        }
    }

    fun setBlueTip(str: String) {
        // Strings other than "freeTip" and "giftTip" change nothing.
        when (str) {
            "freeTip" -> {
                binding?.freeTipLayout?.visibility = View.VISIBLE
                binding?.freeTipTv?.text =
                    resources.getString(com.example.config.R.string.activity_live_tv23)
                binding?.freeTipLayout?.onSingleClick { onFreeTipClicked(this, it) }
            }
            "giftTip" -> {
                // Unlike "freeTip", this leaves the layout's visibility unchanged, so the text
                // only shows if the layout is already visible.
                binding?.freeTipTv?.text =
                    resources.getString(com.example.config.R.string.activity_live_tv24)
                binding?.freeTipLayout?.onSingleClick { onGiftTipClicked(this, it) }
            }
        }
    }

    override fun setData(dataBean: VideoCallBean) {
        currentData = dataBean
        dataBean.activeChatMsgList?.let { itemList ->
            if (itemList.isNotEmpty()) {
                adapter.data.clear()
                adapter.addData(itemList)
            }
        }
    }
}
