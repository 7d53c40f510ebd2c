package com.brasabex.video.live.live

import android.os.CountDownTimer
import android.view.View
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import app.network.ApiProvider
import notify.AllStationNotifyController
import com.example.config.CommonConfig
import com.example.config.DebugLogger
import com.example.config.R
import com.example.config.ThreadUtil
import com.example.config.ToastUtils
import com.example.config.AppContextHolder
import com.example.config.ZegoEngineHolder
import com.example.config.base.BasePayActivity
import com.example.config.databinding.DiscountCardCallingBinding
import com.example.config.databinding.DiscountCardWaitingBinding
import com.example.config.follow.FollowModule
import com.example.config.model.ChatItem
import com.example.config.model.VideoCallBean
import com.example.config.view.BuyEasyPopupNew
import com.example.other.chat.ChatTipAdapter
import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import com.brasabex.video.live.databinding.ActivityLiveMatchxBinding
import com.qmuiteam.qmui.widget.popup.b_2
import keyboard.KeyboardHeightListener
import keyboard.KeyboardHeightProvider
import im.zego.zegoexpress.ZegoExpressEngine
import im.zego.zegoexpress.callback.IZegoEventHandler
import im.zego.zegoexpress.constants.ZegoPublishChannel
import im.zego.zegoexpress.constants.ZegoVideoStreamType
import im.zego.zegoexpress.constants.ZegoViewMode
import im.zego.zegoexpress.entity.ZegoCanvas
import im.zego.zegoexpress.entity.ZegoPlayerConfig
import im.zego.zegoexpress.entity.ZegoPublisherConfig
import me.jessyan.autosize.utils.AutoSizeUtils

class LiveActivityMatchX : BasePayActivity(), LiveView, KeyboardHeightListener {

    private var binding: ActivityLiveMatchxBinding? = null

    var exitPopup: b_2? = null
    var filterPopup: b_2? = null
    private var isKeyboardShow = false

    var buyVipAndCoinPopup: BuyEasyPopupNew? = null

    private var matchTimer: CountDownTimer? = null
    var blurIndex = 0
    var blurTimer: CountDownTimer? = null
    var currentSudMgId: Long? = null
    var currentChoseType: String? = "unlimited"
    lateinit var adapter: ChatTipAdapter

    var isAddIcon = false
    var followModule: FollowModule? = null
    var connectStartTime: Long = 0L
    private var hasPermission = false
    private var hasStop: Boolean = false
    private var hasConnected: Boolean = false
    private var giftStartTimer: CountDownTimer? = null
    private var timeCountTimer: CountDownTimer? = null
    var closeWaitSec = 0
    var consumeCount = 0
    var connectUsedTime = 0L
    private var isKeyBoardShowed = false
    var coinTimer: CountDownTimer? = null
    private var keyboardHeightProvider: KeyboardHeightProvider? = null

    private var mGiftPopup: b_2? = null
    private var isToAdd: Boolean = false

    var age: TextView? = null
    var allStationNotifyController: AllStationNotifyController? = null
    var balance_num: TextView? = null
    var bannerImageLoader: BannerImageLoader? = null
    var cardId: Int? = null
    lateinit var cardType: String
    var chose: String? = null
    var commonTimer: CountDownTimer? = null
    var confirmConsumePopup: PopupWindow? = null
    var confirmPopupIcon: ImageView? = null
    var confirmPopupView: View? = null
    var connectingStartTime: Long = 0L
    var consumeTime = 0
    var consumeTimeNode = CommonConfig.getInstance().getConsumeTimeNode()
    var consumeTimer: CountDownTimer? = null
    var country: TextView? = null
    private var currentData: VideoCallBean? = null
    var currentExit = 0
    var discountCardCallingBinding: DiscountCardCallingBinding? = null
    var discountCardWaitingBinding: DiscountCardWaitingBinding? = null
    var engine: ZegoExpressEngine? = null
    var eventHandler: IZegoEventHandler? = null
    private var xHeight = 0
    private var videoCallType: String? = null
    var connectingAllowHangup = false
    var isConnecting = false
    private var zegoVideoStreamType: ZegoVideoStreamType? = null

    /**
     * Positive height means the keyboard is shown. Any other value hides it, and its absolute
     * value is kept in xHeight as extra lift for the next show. Example: a hide reporting -48 and
     * then a show of 800 lift chatLayout by 848 px, and liveChatList by 848 px plus 70dp.
     */
    override fun onKeyboardHeightChanged(height: Int, orientation: Int) {
        // Dismissing a popup on a finishing or destroyed activity is avoided.
        if (!isFinishing && !isDestroyed) {
            mGiftPopup?.dismiss()
        }
        if (height > 0) {
            isKeyBoardShowed = true
            isKeyboardShow = true
            giftStartTimer?.cancel()
            if (!CommonConfig.getInstance().getChatMsgList().isNullOrEmpty()) {
                binding?.tvMsgTip?.text = getString(R.string.activity_play_new_tv7)
            } else {
                binding?.msgTip?.visibility = View.GONE
            }
            binding?.editFake?.visibility = View.INVISIBLE
            binding?.chatLayout?.visibility = View.VISIBLE
            removeSendTipRunnble()
            // Lift the chat views above the keyboard
            binding?.chatLayout?.animate()?.translationY((-(xHeight + height).toFloat()))
                ?.setDuration(0)?.start()
            binding?.chatTipRecyclerView?.animate()?.translationY((-(xHeight + height).toFloat()))
                ?.setDuration(0)?.start()
            binding?.liveChatList?.animate()?.translationY(
                -(
                    height + xHeight + AutoSizeUtils.dp2px(
                        AppContextHolder.getAppContext(),
                        70f
                    )
                ).toFloat()

            )?.setDuration(0)?.start()
            binding?.liveInputMsg?.requestFocus()
        } else {
            isKeyboardShow = false
            // The gift animation restarts only if the keyboard has been shown at least once, so an
            // early hide report does not start it.
            if (isKeyBoardShowed) {
                giftStartTimer?.cancel()
                startShowGiftAnimation()
            }
            xHeight = Math.abs(height)
            editFakeVisibility()
            binding?.chatLayout?.visibility = View.GONE
            binding?.msgTip?.visibility = View.GONE
            binding?.chatTipRecyclerView?.visibility = View.GONE
            binding?.chatLayout?.animate()?.translationY(0F)?.start()
            binding?.msgTip?.animate()?.translationY(0F)?.start()
            binding?.chatTipRecyclerView?.animate()?.translationY(0F)?.start()
            binding?.liveChatList?.animate()?.translationY(0F)?.start()
        }

    }

    override fun onPause() {
        super.onPause()
        // The keyboard listener is detached while paused and attached again in onResume, so no
        // layout changes reach a paused screen.
        keyboardHeightProvider?.setListener(null)
    }

    override fun onResume() {
        DebugLogger.debug(TAG, "onResume")
        super.onResume()
        keyboardHeightProvider?.setListener(this)
        isToAdd = false
        // Matching restarts only after a real onStop and only if no connection was made. Clearing
        // hasStop keeps a plain pause and resume from restarting it.
        if (hasStop) {
            if (!hasConnected) {
                presenter?.resumeLoad()
                presenter?.startConnect()
                matchTimer?.start()
            }
            hasStop = false
        }
    }

    override fun onStop() {
        DebugLogger.debug(TAG, "onStop videoCallType:$videoCallType")
        cancelCommonTimer()
        presenter?.pauseLoad()
        // presenter must be set by the time onStop runs, or this line throws.
        presenter!!.cancelLoad()
        hasStop = true
        matchTimer?.cancel()
        cancelLeaveTimer()
        blurTimer?.cancel()
        leaveHome()
        super.onStop()
        // While the app is still in the foreground, the call screen stays as it is. Once the app
        // has gone to the background, call types move to the background and every other type
        // finishes the activity.
        if (AppContextHolder.isAppInForeground()) return
        when (videoCallType) {
            "subZego", "freeZego", "realZego", "payZego" -> toAppBackground()
            else -> finish()
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            // The keyboard height is measured again when focus returns, for example after a dialog
            // closes.
            keyboardHeightProvider?.refresh()
        }
    }


    /**
     * The event payload is ignored. Any post on this tag only clears the pending buy popup.
     */
    @Subscribe(tags = [Tag("SPECIAL_SHOW_POP")], thread = EventThread.MAIN_THREAD)
    fun openBuyCountDown(action: String) {
        clearBuyPopPending()
    }

    override fun openFreeFinishTipPop() {
        if (!isFinishing && !isDestroyed) {
            // This may be called off the main thread, so the popup is shown on the UI thread.
            runOnUiThread {
                showFreeFinishTipPop()
            }
        }
    }

    fun pauseCountTimer() {
        timeCountTimer?.cancel()
    }

    /**
     * Reports the start of the call for the zego and video call types.
     */
    fun requestPlayStart() {
        // Only these types report a call start. "realZego", which onStop still treats as a call,
        // is left out.
        when (videoCallType) {
            "subZego", "freeZego", "payZego", "freeVideo", "payVideo" -> {
            }
            else -> return
        }
        currentData?.let {
            ApiProvider.reportCallStart(
                it.girlId, videoCallType, cardId
            )
            // A negative cardId is not posted as a used card. Null skips the post too.
            cardId?.let { cardId ->
                if (cardId >= 0) {
                    RxBus.get().post("UPDATE_CARD_USED", cardId)
                }
            }
        }
    }

    fun previewUserCamera() {
        if (hasPermission) {
            // Preview runs only after camera permission is granted. binding must already be
            // inflated.
            val canvas = ZegoCanvas(binding?.liveUserCamera!!)
            canvas.viewMode = ZegoViewMode.ASPECT_FILL
            ZegoEngineHolder.startPreview(canvas)
        }
    }

    fun pullStream(streamId: String, roomId: String) {
        DebugLogger.debug(TAG, "pullStream")
        val canvas = ZegoCanvas(binding?.liveStreamCamera!!)
        canvas.viewMode = ZegoViewMode.ASPECT_FILL
        val config = ZegoPlayerConfig()
        config.roomID = roomId
        engine?.startPlayingStream(streamId, canvas, config)
        // The video stream type is applied after playback of the stream has started.
        engine?.setPlayStreamVideoType(streamId, zegoVideoStreamType)
        engine?.muteSpeaker(false)
    }

    fun pushStream(streamId: String) {
        DebugLogger.debug(TAG, "pushStream")
        ToastUtils.showIfDebug("start push $streamId")
        val config = ZegoPublisherConfig()
        // The publish room comes from CommonConfig, while pullStream takes its room as an
        // argument.
        config.roomID = CommonConfig.getInstance().getRoomId()
        engine?.startPublishingStream(streamId, config, ZegoPublishChannel.MAIN)
    }

    override fun replaceMsg(itemList: List<ChatItem>, needArrange: Boolean) {
        ThreadUtil.runOnMainThread {
            replaceMsgOnMainThread(needArrange, itemList)
        }
    }

    override fun setData(dataBean: VideoCallBean) {
        currentData = dataBean
        // A null or empty list leaves the adapter's current messages in place instead of clearing
        // them.
        dataBean.activeChatMsgList?.takeIf { it.isNotEmpty() }?.let {
            adapter.data.clear()
            adapter.addData(dataBean.activeChatMsgList)
        }
    }

    companion object {
        val TAG: String = LiveActivityMatchX::class.java.simpleName
    }
}
