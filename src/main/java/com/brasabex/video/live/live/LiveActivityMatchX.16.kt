package com.brasabex.video.live.live

import android.animation.ObjectAnimator
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.view.WindowManager
import android.widget.PopupWindow
import com.example.config.AppExecutor
import com.example.config.AppLogger
import com.example.config.BillingRepository
import com.example.config.ChatCache
import com.example.config.CommonConfig
import com.example.config.ViewUtils
import com.example.config.PopuWindows.HintPopup
import com.example.config.base.BasePayActivity
import com.example.config.follow.FollowModule
import com.example.config.log.umeng.log.SensorLogReporter
import com.example.config.log.umeng.log.SensorsLogConst
import com.example.config.log.umeng.log.UiLogHandler
import com.example.config.model.CommandModel
import com.example.config.model.VideoCallBean
import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import com.brasabex.video.live.MatchConnecting
import com.brasabex.video.live.databinding.ActivityLiveMatchxBinding
import com.shuyu.gsyvideoplayer.c_2
import app.constants.BuyTypes
import consts.FollowFrom
import app.constants.PrefKeys
import app.gift.GiftAnimQueue
import gift.GiftInviteControl
import im.zego.zegoexpress.ZegoExpressEngine
import im.zego.zegoexpress.callback.IZegoEventHandler
import io.reactivex.disposables.Disposable
import keyboard.KeyboardHeightListener
import keyboard.KeyboardHeightProvider
import org.json.JSONException
import org.json.JSONObject
import pages.PageNames

class LiveActivityMatchX : BasePayActivity(), LiveView, KeyboardHeightListener {
    private var gameStartTimer: CountDownTimer? = null

    private var isShowedRateGirlPop = false

    private var giftInviteControl: GiftInviteControl? = null

    private var buyPopAuthor_id: String? = null

    internal var currentData: VideoCallBean? = null

    private var isShowedFreeMatchRankingPop = false

    private var isConnecting = false

    private var giftStartTimer: CountDownTimer? = null

    private var startMatchTime: Long = 0
    private var rechargeTriggerPage: String? = null
    private var rechargePreviousPage: String? = null

    private var buyPopIndex: Int? = null

    private var stopPlayRunnable: Runnable? = null

    @Subscribe(tags = [Tag("NotExit_SPECIAL")], thread = EventThread.MAIN_THREAD)
    fun notExitSpecial(action: String) {
        // Replays the buy popup that was deferred while this page could not exit, but only if this
        // pending type was stored.
        if (buyPopPendingType == BuyTypes.pendingType) {
            // Every stored argument must be present; if any one is null, the popup is skipped
            // rather than shown with partial data.
            if (buyPopType != null && buyPopIndex != null && buyPopBtnStr != null && buyPopNotEnoughStr != null && buyPopNotEnoughBtStr != null
                    && buyPopBuyReason != null && buyPopAuthor_id != null && buyPopGirlIconUrl != null && buyPopCheckBoxStr != null && buyPopBuyLabelStr != null
                    && buyPopBuyType != null && buyPopClickCallBack != null && buyPopBuyCallBack != null && buyPopAuthorCountry != null) {
                showBuyVipAndCoins(buyPopType!!, buyPopIndex!!, buyPopBtnStr!!, buyPopNotEnoughStr!!, buyPopNotEnoughBtStr!!, buyPopBuyReason!!, buyPopAuthor_id!!,
                        buyPopGirlIconUrl!!, buyPopCheckBoxStr!!, buyPopBuyLabelStr!!, buyPopBuyType!!, buyPopClickCallBack!!, buyPopBuyCallBack!!, buyPopAuthorCountry!!)
            }
            // The pending popup is cleared whether or not it was shown, so a later event cannot
            // replay it.
            clearBuyPopPending()
        }
    }

    @Subscribe(tags = [Tag("Notice_Skill_Msg")], thread = EventThread.MAIN_THREAD)
    fun noticeSkillMsg(arg: CommandModel?) {
        // Only a message with text shows the skill banner; a null command, data or msg leaves the
        // current banner as it is.
        if (arg != null && arg.data != null && arg.data.msg != null) {
            binding?.clSkill?.visibility = View.VISIBLE
            binding?.tvSkillContent?.text = arg.data.msg
            // A missing showSeconds becomes 0, so the countdown starts at zero seconds.
            skillStartTime((arg.data?.showSeconds ?: 0).toLong())
        }
    }

    private var skillTimer: CountDownTimer? = null

    private var isAddIcon = false

    private var gameAnimator: ObjectAnimator? = null
    private var chose: String? = null
    private var ratingPop: HintPopup? = null


    internal var binding: ActivityLiveMatchxBinding? = null
    private var engine: ZegoExpressEngine? = null
    private var eventHandler: IZegoEventHandler? = null
    private var keyboardHeightProvider: KeyboardHeightProvider? = null

    private var meassageTimer: Disposable? = null

    private var matchConnecting: MatchConnecting? = null
    private var consumeTimer: CountDownTimer? = null

    private var followModule: FollowModule? = null
    private var confirmConsumePopup: PopupWindow? = null
    private var buyPopBuyCallBack: BillingRepository.BuyCallBack? = null
    private var buyPopPendingType: String? = null
    private var buyPopType: Int? = null
    private var buyPopBtnStr: String? = null
    private var buyPopNotEnoughStr: String? = null
    private var buyPopNotEnoughBtStr: String? = null
    private var buyPopBuyReason: String? = null
    private var buyPopGirlIconUrl: String? = null
    private var buyPopCheckBoxStr: String? = null
    private var buyPopBuyLabelStr: String? = null
    private var buyPopClickCallBack: ViewUtils.ClickCallBack? = null
    private var buyPopAuthorCountry: String? = null
    private var buyPopBuyType: String? = null
    private var stopVideoCall_CallId: String? = null

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Matching restarts only for this request and result code pair; any other result leaves
        // the page idle.
        if (requestCode == 10001) {
            if (resultCode == 10002) {
                presenter.setVideoChats(CommonConfig.getInstance().videoChats)
                presenter.setChose(CommonConfig.getInstance().messageCount)
                // The settings are refreshed first, but a visible consume confirmation blocks the
                // restart so the user answers it first.
                if (confirmConsumePopup == null || !confirmConsumePopup!!.isShowing) {
                    presenter.startMatch()
                    initLoading()
                }
            }
        }
    }

    override fun onBackPressedCompat() {
        // While connected, back never exits directly: it asks for hang-up confirmation only if the
        // hang-out control is visible, and otherwise does nothing.
        if (isConnecting) {
            if (binding != null && binding!!.liveHungOut != null && binding!!.liveHungOut!!.visibility == View.VISIBLE) {
                connectedHangOutConfirm()
            }
        } else {
            // While the connecting view is visible, back never exits. It resets loading only once
            // hanging up is allowed.
            if (binding != null && binding!!.liveloading2 != null && binding!!.liveloading2!!.visibility == View.VISIBLE) {
                if (connectingAllowHangup) {
                    initLoading()
                }
                return
            }
            exitNow()
        }
    }

    private var giftAnimator: GiftAnimQueue? = GiftAnimQueue()
    private var matchNum: Long = 0
    private var hasPermission = false

    override fun onCreate(savedInstanceState: Bundle?) {
        AppLogger.info(TAG, "onCreate")
        // The caller's page names are captured before anything else runs, since onDestroy
        // overwrites the shared values.
        rechargeTriggerPage = SensorLogReporter.firstPageName
        rechargePreviousPage = SensorLogReporter.secondPageName
        allowScreenCapture = true
        super.onCreate(savedInstanceState)
        CommonConfig.getInstance().newUserShow()
        CommonConfig.getInstance().microphoneDaily()
        RxBus.get().post("CLOSE_LIVE_ROOM_PICTURE_IN_PICTURE", "")

        followModule = FollowModule(PAGE, FollowFrom.liveMatch)
        if (!CommonConfig.getInstance().isMatchEntered) {
            CommonConfig.getInstance().markMatchEntered()
        }
        // The ad counter only ever goes from 0 to 1 here; once it is 1 or more it stays unchanged.
        val count = ChatCache.default.getInt(PrefKeys.AdKeysHolder.adCount, 0)
        if (count < 1) {
            ChatCache.default.putInt(PrefKeys.AdKeysHolder.adCount, count + 1)
        }
        binding = ActivityLiveMatchxBinding.inflate(layoutInflater)
        setContentView(binding?.root)

        // 设置当前页面不锁屏
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        presenter = ChatDetailPresenter(this)
        keyboardHeightProvider = KeyboardHeightProvider(this)

        chose = intent?.getStringExtra("data")
        presenter.setChose(chose)

        matchNum = ChatCache.default.getLong(PrefKeys.matchNum, 0L)
        hasPermission = checkOrRequestPermission()
        //没有权限直接结束掉页面
        if (!hasPermission) {
            // finish() does not return from onCreate, so the init calls below still run.
            finish()
        }

        initSdk()
        initView()
        initLoading()
        initGameView()
    }

    private var connectingAllowHangup = false

    override fun onDestroy() {
        giftAnimator?.clearAll()

        // The shared page names are reset so later events are not attributed to this page.
        SensorLogReporter.setFirstPageName(PageNames.HOME_CLICK_TOP_LIVE)
        SensorLogReporter.setSecondPageName(PageNames.HOME_CLICK_TOP_LIVE)
        SensorLogReporter.setTriggerPageDefault(PageNames.HOME_CLICK_TOP_LIVE)
        SensorLogReporter.setPreviousPageDefault(PageNames.HOME_CLICK_TOP_LIVE)
        SensorLogReporter.setPreviousPageAlt(PageNames.HOME_CLICK_TOP_LIVE)

        super.onDestroy()
        closeSudGame()
        ratingPop?.dismiss()
        isShowedFreeMatchRankingPop = false
        isShowedRateGirlPop = false
        dismissFreeHintPopup()
        followModule?.release()
        CommonConfig.getInstance().setMatchPageClosed(true)
        // All timers, animators and the countdown are cancelled so none fires after the page is
        // gone.
        giftStartTimer?.cancel()
        gameStartTimer?.cancel()
        gameAnimator?.cancel()
        skillTimer?.cancel()
        matchConnecting?.cancelCountdown()
        consumeTimer?.cancel()
        pauseStream()

        try {
            // Any failure while pausing the shared player is swallowed so teardown continues.
            if (c_2.s().isPlaying) {
                c_2.s().pause()
            }
        } catch (t: Throwable) {

        }

        // Leave the room unless it is the main room
        if (CommonConfig.getInstance().mainRoomId == currentData?.roomInfo?.roomId) {
            AppLogger.debug(TAG, "主房间号连麦结束不能退出 roomId:" + currentData?.roomInfo?.roomId)
        } else {
            engine?.logoutRoom(currentData?.roomInfo?.roomId)
        }
        binding?.mockStreamCamera?.setVideoAllCallBack(null)
        CommonConfig.getInstance().setMatchRoomId("")
        CommonConfig.getInstance().setMatchCallId("")
        // The call, room and author ids are cleared so later checks do not see this session as
        // active.
        stopVideoCall_CallId = ""
        AppLogger.debug(TAG, "onDestroy")
        presenter.cancelLoad()
        presenter.setCallId("")
        CommonConfig.getInstance().setMatchAuthorId("")
        keyboardHeightProvider?.close()
        presenter?.release()
        meassageTimer?.dispose()
        // The engine handler is removed so engine callbacks stop reaching this destroyed page.
        CommonConfig.getInstance().removeEventHandler(eventHandler)

        if (null != stopPlayRunnable) {
            // A pending main-thread stop task is cancelled and dropped so it cannot run after
            // destroy.
            AppExecutor.cancelMainTask(stopPlayRunnable)
            stopPlayRunnable = null
        }

        if (isAddIcon) {
            RxBus.get().post("SHOW_ADD_ICON", "")
        }
        giftInviteControl?.dismiss()
        removeSendTipRunnble()
        removeLikeMsgRunnable()
        removeUpdateConnectingAllowHangupRunnble()
        RxBus.get().post("SWIPE_CARD2_REPLAY", "")
        // The consume count resets for the next session.
        consumeCount = 0
        val timeStamp = System.currentTimeMillis()
        val jsonObject = JSONObject()
        try {
            // Duration is reported in whole seconds. Integer division truncates, so 90500 ms gives
            // 90.
            jsonObject.put("duration_time", (timeStamp - startMatchTime) / 1000)
            UiLogHandler.Instance.get().reportTask(SensorsLogConst.Tasks.VIDEO_CHAT_END, jsonObject)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

    }

    private var consumeCount = 0

    companion object {
        val TAG: String = LiveActivityMatchX::class.java.simpleName
    }

}
