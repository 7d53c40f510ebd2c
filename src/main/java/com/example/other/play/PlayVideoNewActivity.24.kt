package com.example.other.play

import app.analytics.AppInfoHolder
import app.analytics.ItemTypes
import app.analytics.LogKeys
import android.app.Dialog
import android.os.CountDownTimer
import android.util.ArrayMap
import android.view.View
import android.widget.PopupWindow
import com.example.config.CommonConfig
import com.example.config.DebugLogger
import com.example.config.DensityUtils
import com.example.config.ThreadUtil
import com.example.config.ToastUtils
import com.example.config.base.BasePayActivity
import com.example.config.base.SoundEffectManager
import com.example.config.log.umeng.log.UiLogHandler
import com.example.config.model.ChatItem
import com.example.config.model.Girl
import com.example.config.model.VideoCallBean
import com.example.other.chat.ChatTipAdapter
import com.example.other.databinding.ActivityPlayNewBinding
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import com.qmuiteam.qmui.widget.popup.b_2
import app.constants.RoomTypeConfig
import app.constants.UserSources
import im.zego.zegoexpress.constants.ZegoVideoStreamType
import io.reactivex.disposables.CompositeDisposable
import keyboard.KeyboardHeightListener
import keyboard.KeyboardHeightProvider
import app.notify.NoticeBar
import org.json.JSONObject
import popup.NodeConfirmPop

class PlayVideoNewActivity : BasePayActivity(), VideoCallView, KeyboardHeightListener {
    var isFromVertical = false
    var isKeyboardShow: Boolean = false

    var binding: ActivityPlayNewBinding? = null
    var consumeCount = 0
    var consumeTime = 0
    var consumeTimer: CountDownTimer? = null
    var currentBean: VideoCallBean? = null
    var girl: Girl? = null
    var hasLoadHistory = false
    var hasPaid = false
    var hasPaidForChatGirl = false
    var hasPermission = false
    var hasShowBlur = false
    var hasShowCoinsRunOut = false
    var hasUnlock = false
    var hasUnlockMock = false
    var hasUser = false
    lateinit var imagePopup: b_2
    var isCoinNotEnough = false
    var isForward = false
    var isFreeTime = false
    var isFreeWithChatGirl = false
    var isFreeWithChatGirlVideoCall = false
    var isHideSelfCamera = false
    var isKeyBoardShowed = false
    var isLeaveRoom = false
    var isOppositeHungOut = false
    var isSendLogVideoCallEnd = false
    var isShowedFreeMatchRankingPop = false
    var isShowedGiftGuide = false
    var isTanchuang = false
    var isThreesome = false
    var isTimerRuning = false
    var keyboardHeightProvider: KeyboardHeightProvider? = null
    var liveStartTime = 0L
    var loadFailed = false
    var loading: Dialog? = null
    var mGiftPopup: b_2? = null
    var mustThisGirl = false
    var needStay = false
    var nodeConfirmPop: NodeConfirmPop? = null
    var payVideoListItemIndex = 0
    var playCallComingRunnable: Runnable? = null
    var sendTipRunnable: Runnable? = null
    var showFreeHintPopupWindows: PopupWindow? = null
    var skillTimer: CountDownTimer? = null
    var startLeaveTimer: CountDownTimer? = null
    var stopPlayRunnable: Runnable? = null
    var subZegoEndTime = 0L
    var sudGaming = false
    var timeCountLong = 0
    var toAddCoin = false
    var unlockType = 0
    var videoCallNum = 0L
    var videoStartTime = 0L
    var xHeight = 0
    var zegoStartTime = 0L
    var videoCallGirlId: String = ""
    var stopPage: String = ""
    var inputMessageIsShow: Boolean
    var zegoLoginRoomIdList: ArrayList<String>
    var rechargeTriggerPage: String
    var rechargePreviousPage: String
    var stopVideoCall_CallId: String
    var videoTimingMsgRunnableMap: ArrayMap<Int, Runnable>
    var videoCallType: String
    var consumeTimeNode: Int
    var pageUrl: String
    var authorType: String?
    var partyType: String
    var udid: String
    var sourceChannel: String
    var randomIcon: Int
    var roomId: String
    var streamId: String
    var hisStreamId: String
    var pullStreamId: String
    var pullUserId: String
    var pullUserName: String
    val LIVE_EXIT: String
    var zegoVideoStreamType: ZegoVideoStreamType

    override fun getmCompositeDisposable(): CompositeDisposable {
        return compositeDisposable
    }

    @Subscribe(tags = [Tag("HEART_BEAT_STOP")], thread = EventThread.MAIN_THREAD)
    fun hearBeatStop(callId: String) {
        // Only a heartbeat stop for the call that is running now leaves the room. Events carrying
        // another callId are ignored.
        if (currentBean?.roomInfo?.callId == callId) {
            imLeaveRoom()
        }
    }

    fun imLeaveRoom() {
        // Only the Zego call types react here. Every other videoCallType ignores the heartbeat
        // stop.
        when (videoCallType) {
            "subZego", "freeZego", "realZego", "payZego" -> {
                // A visible connectLayout means the call is still connecting. That room is logged
                // out with the connect room type, and leaveLiveRoom() is skipped.
                if (binding?.connectLayout?.visibility == View.VISIBLE) {
                    SoundEffectManager.getInstance().playHungUpSound()
                    connectingExit()
                    pauseStream()
                    logOutRoom(RoomTypeConfig.getConnectType())
                    return
                }
                leaveLiveRoom()
            }
        }
    }

    fun hideBlur() {
        hasShowBlur = false
        binding?.liveBlurLayout?.visibility = View.GONE
    }

    override fun hideView(){
        showUnLike()
    }
    fun hungOutFinish() {
        try {
            val logObj = JSONObject()
            logObj.put(LogKeys.getElementKey(), "BUTTON")
            logObj.put(LogKeys.getActionKey(), "hang_up")
            logObj.put(LogKeys.getStatusKey(), "HANG_UP")
            logObj.put(LogKeys.getLocaleKey(),girl?.locale?:"")
            logObj.put("library", videoCallType)
            logObj.put("author_id_str", udid)
            // if_charge is 1 for a charged call and 0 for a free one.
            logObj.put("if_charge", if (!checkIsFree()) 1 else 0)
            logObj.put("page_url", AppInfoHolder.getPageUrl())
            UiLogHandler.getInstance().reportClick(logObj)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // The timer is cancelled and the count cleared before the final charge check, so no
        // periodic deduction runs after hang-up.
        consumeTimer?.cancel()
        consumeCount = 0
        //预付费时长内且已预扣金币时不再扣费
        val totalTime = (currentBean?.preCallMinutes ?: 0) * 60
        val preReduceCoins = currentBean?.preReduceCoins ?: 0
        // Example: preCallMinutes = 3 gives totalTime = 180 s. With preReduceCoins > 0 and
        // timeCountLong <= 180, the call is still inside the prepaid window, so nothing is charged
        // here. A charge is only considered with no prepaid window, after it has passed, or when
        // no coins were pre-reduced.
        if (totalTime <= 0 || timeCountLong > totalTime || preReduceCoins <= 0) {
            // A consumeTime of 0 means nothing has accrued since the last deduction. Resetting it
            // before calculateCoin means a second run of this method falls outside
            // 1..consumeTimeNode and cannot charge the same interval twice.
            if (consumeTime in 1..consumeTimeNode) {
                //x秒一扣费，挂断接口判断如果没有扣费则调用接口扣费
                consumeTime = 0
                calculateCoin(UserSources.getUser())
            }
        }
        clearVideoTimingMsgRunnableMap()
        val isPlayLeave = binding != null
                && binding?.player != null
                && binding?.player?.visibility == View.VISIBLE
        if (isPlayLeave) {
            logVideoCallEnd(ItemTypes.getTypeOne())
        }
        val isSelfCameraLeave = binding != null
                && binding?.liveStreamCamera != null
                && binding?.liveStreamCamera?.visibility == View.VISIBLE
        if (isSelfCameraLeave) {
            logVideoCallEnd(ItemTypes.getTypeOne())
        }
        binding?.player?.onVideoPause()
        // For freeZego, subZego and freeVideo, the first hang-up only shows the blur. The call is
        // left on a later hang-up, once hasShowBlur is true, and hideBlur() resets that.
        when (videoCallType) {
            "freeZego" -> if (!hasShowBlur) {
                showBlur()
            } else {
                stopVideoCall()
                pauseStream()
                logOutRoom(RoomTypeConfig.getFreeZegoType())
                if (isShowedFreeMatchRankingPop) {
                    finish()
                } else {
                    showFreeMatchRankingPop(true)
                }
            }

            "subZego" -> if (!hasShowBlur) {
                showBlur()
            } else {
                pauseStream()
                logOutRoom(RoomTypeConfig.getSubZegoType())
                finish()
            }

            "payZego" -> {
                showRateGirlDialog(udid, false)
                // finish() is delayed by 1000 ms, so the rating dialog is shown and
                // stopVideoCall() is issued before the activity closes.
                ThreadUtil.runOnMainThreadDelayed({ finish() }, 1000)
                stopVideoCall()
            }

            "payVideo" -> {
                showRateGirlDialog(udid, false)
                ThreadUtil.runOnMainThreadDelayed(
                    { finish() },
                    1000
                )
                stopVideoCall()
            }

            "freeVideo" -> if (!hasShowBlur) {
                showBlur()
            } else {
                showFreeMatchRankingPop(true)
            }

            else -> {
                ThreadUtil.runOnMainThreadDelayed(
                    { finish() },
                    1000
                )
                stopVideoCall()
            }
        }
        // This runs after the switch for every listed type, even in branches that already called
        // finish(). blurVideo and 10s reach here through the else branch.
        if ("blurVideo" == videoCallType
            || "subZego" == videoCallType
            || "freeZego" == videoCallType
            || "freeVideo" == videoCallType
            || "10s" == videoCallType
        ) {
            showSpecialPop()
        }
    }

    fun hungOutFinishOtherPop() {
        // The free-finish tip is shown only for a free chatGirl video call. Every other case
        // finishes immediately.
        if ("chatGirl" == authorType && isFreeWithChatGirlVideoCall) {
            showFreeFinishTipPop()
        } else {
            finish()
        }
    }

    fun hideLoading() {
        // An error from dismissing the loading dialog is only printed and does not stop the
        // caller.
        try {
            loading?.dismiss()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    lateinit var adapter: ChatTipAdapter
    var notifyRootView: View? = null
    private var allStationNotifyController: NoticeBar? = null
    fun initNotifyView() {
        // The stub is inflated once and the view is kept in notifyRootView. Later calls reuse it.
        if (notifyRootView == null) {
            notifyRootView = binding?.vsAllStationNotify?.inflate()
        }
        if (allStationNotifyController == null) {
            allStationNotifyController = notifyRootView?.let {
                NoticeBar(
                    it,
                    CommonConfig.getInstance().getScreenWidth()*3/4 - DensityUtils.dpToPx(52f),
                )
            }
        }
    }
    override fun insertLatestMsg(data: List<ChatItem>, needArrange: Boolean) {
        if (needArrange) {
            ToastUtils.showIfDebug("need arrange again")
            // A null authorType is matched as an empty string. Matching types reload messages from
            // the presenter, and the rest only hide editFake.
            if (CommonConfig.getInstance().getArrangeAuthorTypes() != null
                && CommonConfig.getInstance().getArrangeAuthorTypes()!!.contains(authorType.orEmpty())
            ) {
                getPresenter()?.apply {
                    loadMessages(authorType)
                }
            } else {
                binding?.editFake?.visibility = View.GONE
            }
        } else {
            val adapter1 = binding?.chatList?.adapter
            if (adapter1 != null) {
                val adapter = adapter1 as PlayChatAdapter
                // Adapter changes and scrolling are posted to the UI thread. This method may be
                // called from another thread.
                runOnUiThread {
                    adapter.setDatas(data)
                    if (adapter.itemCount > 0) {
                        binding?.chatList?.scrollToPosition(adapter.itemCount - 1)
                    }
                    initNotifyView()
                    initPostFeedView()
                }
            }
        }
    }

    override fun insertList(historyList: ArrayList<ChatItem>) {
        binding?.chatList?.adapter?.let {
            val adapter = it as PlayChatAdapter

            runOnUiThread {
                adapter.addList(historyList)
                if (adapter.itemCount > 0) {
                    binding?.chatList?.smoothScrollToPosition(historyList.size - 1)
                }
            }

        }
    }

    override fun insertMsg(msg: ChatItem, isSend: Boolean) {
        binding?.chatList?.let {
            if (it.adapter == null) {
                return
            }
            val adapter = (binding?.chatList?.adapter) as PlayChatAdapter
            adapter.insertMsg(msg, isSend)
            runOnUiThread {
                if (adapter.msgList.isNotEmpty()) {
                    binding?.chatList?.smoothScrollToPosition(adapter.itemCount - 1)
                }
            }
        }
    }


    fun isPayZegoTenBefore(): Boolean {
        if ("payZego" == videoCallType || "freeZego" == videoCallType) {
            val nowTime = System.currentTimeMillis()
            val countTime = nowTime - zegoStartTime
            DebugLogger.info(TAG, "payZegoStartTime:$zegoStartTime diffTime:$countTime")
            // banHungUpSec is in seconds and is compared in ms. Example: banHungUpSec = 10 with
            // zegoStartTime 6000 ms ago gives 6000 <= 10000, so true. A null bean counts as 0, so
            // only a non-positive elapsed time returns true.
            return countTime <= (currentBean?.banHungUpSec ?: 0) * 1000
        }
        return false
    }

    companion object {
        private val TAG: String = PlayVideoNewActivity::class.java.simpleName
    }

}
