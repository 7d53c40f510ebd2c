package com.brasabex.video.live.live

import android.animation.ObjectAnimator
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.view.WindowManager
import android.widget.PopupWindow
import analytics.PageNames
import com.example.config.AppManager
import com.example.config.BillingRepository
import com.example.config.CommonConfig
import com.example.config.DebugLogger
import com.example.config.MainHandlerUtils
import com.example.config.MmkvPreferences
import com.example.config.R
import com.example.config.TimeFormatUtils
import com.example.config.ViewUtils
import com.example.config.base.BasePayActivity
import com.example.config.follow.FollowModule
import com.example.config.log.umeng.log.SensorLogReporter
import com.example.config.model.LuckyGiftList
import com.example.config.model.VideoCallBean
import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import com.brasabex.video.live.databinding.ActivityLiveBinding
import app.constants.BuyTypes
import app.constants.EntryChannelKeys
import app.constants.PrefKeys
import app.gift.GiftAnimQueue
import app.gift.GiftPanel
import im.zego.zegoexpress.ZegoExpressEngine
import im.zego.zegoexpress.callback.IZegoEventHandler
import io.reactivex.disposables.Disposable
import keyboard.KeyboardHeightListener
import keyboard.KeyboardHeightProvider
import me.jessyan.autosize.utils.AutoSizeUtils
import app.notify.NoticeBar

class LiveActivity : BasePayActivity(), LiveView, KeyboardHeightListener {

    private var engine: ZegoExpressEngine? = null
    private var eventHandler: IZegoEventHandler? = null

    private var followModule: FollowModule? = null

    private var gameAnimator: ObjectAnimator? = null
    private var buyPopIndex: Int? = null
    private var buyPopNotEnoughBtStr: String? = null
    private var buyPopBuyReason: String? = null
    private var buyPopGirlIconUrl: String? = null
    private var buyPopCheckBoxStr: String? = null
    private var buyPopBuyLabelStr: String? = null
    private var buyPopBuyType: String? = null
    private var buyPopClickCallBack: ViewUtils.ClickCallBack? = null
    private var buyPopBuyCallBack: BillingRepository.BuyCallBack? = null
    private var buyPopAuthorCountry: String? = null
    private var buyPopAuthor_id: String? = null
    private var buyPopBtnStr: String? = null
    private var buyPopNotEnoughStr: String? = null
    private var buyPopPendingType: String? = null
    private var buyPopType: Int? = null

    var binding: ActivityLiveBinding? = null
    private var confirmConsumePopup: PopupWindow? = null
    private var gameStartTimer: CountDownTimer? = null
    private var giftStartTimer: CountDownTimer? = null
    private var isKeyBoardShowed = false
    var matchTimeLong = 0
    private var matchTimer: CountDownTimer? = null
    private var xHeight = 0
    private var gameAnimatorRunnable: Runnable? = null

    private var isConnecting = false

    private var stopPlayRunnable: Runnable? = null
    private var giftInviteControl: GiftPanel? = null
    private var isKeyboardShow = false

    private var mGiftPopup: com.qmuiteam.qmui.widget.popup.b_2? = null

    var currentData: VideoCallBean? = null
    private var allStationNotifyController: NoticeBar? = null

    @Subscribe(tags = [Tag("LUCKY_NOTIFY")], thread = EventThread.MAIN_THREAD)
    fun luckyNotifyUpdate(luckyNotice: LuckyGiftList.LuckyNotice?) {
        // A null notice or a notice without gifts is ignored. A missing nickname is shown as
        // "Guest".
        if (luckyNotice == null) {
            return
        }
        val gifts = luckyNotice.gifts ?: return
        allStationNotifyController?.let {
            it.showLuckyGiftNotice(
                gifts,
                luckyNotice.nickName ?: "Guest"
            )
        }
    }

    @Subscribe(tags = [Tag("NotExit_SPECIAL")], thread = EventThread.MAIN_THREAD)
    fun notExitSpecial(action: String) {
        // 重新弹出之前挂起的购买弹窗
        if (buyPopPendingType == BuyTypes.PopPendingType) {
            // Each field is copied to a local so the null checks below smart-cast. Kotlin cannot
            // smart-cast mutable properties.
            val buyPopType = this.buyPopType
            val buyPopIndex = this.buyPopIndex
            val buyPopBtnStr = this.buyPopBtnStr
            val buyPopNotEnoughStr = this.buyPopNotEnoughStr
            val buyPopNotEnoughBtStr = this.buyPopNotEnoughBtStr
            val buyPopBuyReason = this.buyPopBuyReason
            val buyPopAuthor_id = this.buyPopAuthor_id
            val buyPopGirlIconUrl = this.buyPopGirlIconUrl
            val buyPopCheckBoxStr = this.buyPopCheckBoxStr
            val buyPopBuyLabelStr = this.buyPopBuyLabelStr
            val buyPopBuyType = this.buyPopBuyType
            val buyPopClickCallBack = this.buyPopClickCallBack
            val buyPopBuyCallBack = this.buyPopBuyCallBack
            val buyPopAuthorCountry = this.buyPopAuthorCountry

            // The pending popup is re-shown only when every saved value is non-null. If any is
            // null, nothing is shown, but the pending state is still cleared below.
            if (buyPopType != null
                && buyPopIndex != null
                && buyPopBtnStr != null
                && buyPopNotEnoughStr != null
                && buyPopNotEnoughBtStr != null
                && buyPopBuyReason != null
                && buyPopAuthor_id != null
                && buyPopGirlIconUrl != null
                && buyPopCheckBoxStr != null
                && buyPopBuyLabelStr != null
                && buyPopBuyType != null
                && buyPopClickCallBack != null
                && buyPopBuyCallBack != null
                && buyPopAuthorCountry != null
            ) {
                showBuyVipAndCoins(
                    buyPopType,
                    buyPopIndex,
                    buyPopBtnStr,
                    buyPopNotEnoughStr,
                    buyPopNotEnoughBtStr,
                    buyPopBuyReason,
                    buyPopAuthor_id,
                    buyPopGirlIconUrl,
                    buyPopCheckBoxStr,
                    buyPopBuyLabelStr,
                    buyPopBuyType,
                    buyPopClickCallBack,
                    buyPopBuyCallBack,
                    buyPopAuthorCountry
                )
            }

            // This runs whether or not the popup was shown, so a pending purchase popup is
            // replayed at most once per NotExit_SPECIAL event.
            clearBuyPopPending()
        }
    }

    private var meassageTimer: Disposable? = null

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only this request/result pair applies the account's current area and limit type to the
        // presenter. The label reads "limitType,areaCode".
        if (requestCode == 10001 && resultCode == 10002) {
            presenter.setArea(CommonConfig.AccountManager.accountManager.areaCode)
            presenter.setLimitType(CommonConfig.AccountManager.accountManager.limitTypeName)
            binding?.choseType?.text =
                CommonConfig.AccountManager.accountManager.limitTypeName + "," + CommonConfig.AccountManager.accountManager.areaCode
            // Matching restarts only when the consume-confirm popup is absent or hidden. A visible
            // confirmation is not interrupted by a new match.
            if (confirmConsumePopup == null || !confirmConsumePopup!!.isShowing) {
                presenter.resetMatch()
                initLoading()
            }
        }
    }

    private var ratingPop: com.example.config.PopuWindows.RatingPopup? = null

    private var isShowedFreeMatchRankingPop = false
    private var keyboardHeightProvider: KeyboardHeightProvider? = null
    private var hasPermission = false
    private var giftAnimator: GiftAnimQueue? = GiftAnimQueue()

    override fun onCreate(savedInstanceState: Bundle?) {
        setAllowScreenCapture(true)
        super.onCreate(savedInstanceState)
        CommonConfig.AccountManager.accountManager.refreshAccountInfo()
        CommonConfig.AccountManager.accountManager.refreshBalance()

        RxBus.get().post("CLOSE_LIVE_ROOM_PICTURE_IN_PICTURE", "")
        //关注初始化
        followModule = FollowModule("videoChat", EntryChannelKeys.VideoChat)
        if (!CommonConfig.AccountManager.accountManager.isLogin) {
            CommonConfig.AccountManager.accountManager.showLoginPage()
        }

        val mmkv = MmkvPreferences.getDefault()
        val launchCountKey = PrefKeys.AdKeysHolder.LaunchCountKey
        val launchCount = mmkv.getInt(launchCountKey, 0)
        // The counter only goes from 0 to 1 here and never rises above 1 from this code.
        if (launchCount < 1) {
            MmkvPreferences.getDefault().putInt(launchCountKey, launchCount + 1)
        }

        binding = ActivityLiveBinding.inflate(layoutInflater)
        setContentView(binding?.root)

        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        presenter = ChatDetailPresenter(this)
        this.keyboardHeightProvider = KeyboardHeightProvider(this)
        val intent = intent
        val limitType = intent?.getStringExtra("data")
        presenter.setLimitType(limitType)
        // 检查权限
        this.hasPermission = checkOrRequestPermission()
        // finish() does not return from onCreate, so initSdk, initView, initLoading and
        // initGameView still run in this call.
        if (!hasPermission) {
            finish()
        }
        initSdk()
        // 初始化视图和加载数据
        initView()
        initLoading()

        initGameView()
    }

    override fun onKeyboardHeightChanged(height: Int, orientation: Int) {
        // 键盘高度变化时关闭礼物弹窗
        if (!isFinishing && isDestroyed == false) {
            if (mGiftPopup != null) {
                mGiftPopup!!.dismiss()
            }
        }

        // A positive height means the keyboard is shown. Zero or negative takes the hidden branch.
        if (height > 0) {
            isKeyBoardShowed = true
            isKeyboardShow = true
            if (giftStartTimer != null) {
                giftStartTimer!!.cancel()
            }
            val chatHistory = CommonConfig.AccountManager.accountManager.chatHistory
            if (chatHistory != null && chatHistory.size != 0) {
                binding?.tvMsgTip?.text = getString(R.string.activity_play_new_tv7)
            } else {
                binding?.msgTip?.visibility = View.GONE
            }
            binding?.editFake?.visibility = View.INVISIBLE
            binding?.chatLayout?.visibility = View.VISIBLE
            removeSendTipRunnble()
            // The chat input and tip list are lifted by the keyboard height plus xHeight, the
            // offset stored at the last hide. A duration of 0 makes them jump at once instead of
            // animating.
            var changeHeight = 0 - (xHeight + height).toFloat()
            binding?.chatLayout?.animate()?.translationY(changeHeight)?.setDuration(0)?.start()
            changeHeight = 0 - (xHeight + height).toFloat()
            binding?.chatTipRecyclerView?.animate()?.translationY(changeHeight)?.setDuration(0)
                ?.start()

            // 聊天列表额外上移 70dp
            changeHeight =
                (0 - (height + xHeight + AutoSizeUtils.dp2px(AppManager.getAppContext(), 70f)))
                    .toFloat()

            binding?.liveChatList?.animate()?.translationY(changeHeight)?.setDuration(0)
                ?.start()
            binding?.liveInputMsg?.requestFocus()
        } else {
            // 键盘收起
            isKeyboardShow = false
            // isKeyBoardShowed is never reset in this class, so after the first keyboard show
            // every hide restarts the gift animation.
            if (isKeyBoardShowed) {
                if (giftStartTimer != null) {
                    giftStartTimer!!.cancel()
                }
                // 在键盘消失时处理送礼消息列表
                startShowGiftAnimation()
            }
            // The absolute value is stored, so a negative height reported on hide becomes a
            // positive offset added on the next show.
            xHeight = Math.abs(height)
            editFakeVisibility()
            binding?.chatLayout?.visibility = View.GONE
            binding?.msgTip?.visibility = View.GONE
            binding?.chatTipRecyclerView?.visibility = View.GONE
            binding?.chatLayout?.animate()?.translationY(0f)?.start()
            binding?.msgTip?.animate()?.translationY(0f)?.start()
            binding?.chatTipRecyclerView?.animate()?.translationY(0f)?.start()
            binding?.liveChatList?.animate()?.translationY(0f)?.start()
        }
    }

    /**
     * 暂停时移除键盘高度监听。
     */
    override fun onPause() {
        super.onPause()
        if (keyboardHeightProvider != null) {
            keyboardHeightProvider!!.setListener(null)
        }
    }

    override fun onDestroy() {
        //清理发送礼物
        if (giftAnimator != null) {
            giftAnimator!!.clearAll()
        }
        val sensorLogReporter = SensorLogReporter
        // All page names are reset to the current page name before super.onDestroy() runs.
        sensorLogReporter.setFirstPageName(PageNames.getCurrentPageName())
        sensorLogReporter.setSecondPageName(PageNames.getCurrentPageName())
        sensorLogReporter.setTriggerPageDefault(PageNames.getCurrentPageName())
        sensorLogReporter.setPreviousPageDefault(PageNames.getCurrentPageName())
        sensorLogReporter.setPreviousPageAlt(PageNames.getCurrentPageName())

        super.onDestroy()
        closeSudGame()
        if (ratingPop != null) {
            ratingPop!!.dismiss()
        }
        isShowedFreeMatchRankingPop = false
        dismissFreeHintPopup()
        if (followModule != null) {
            followModule?.release()
        }
        CommonConfig.AccountManager.accountManager.setLiveBusy(true)
        if (giftStartTimer != null) {
            giftStartTimer?.cancel()
        }
        if (gameStartTimer != null) {
            gameStartTimer?.cancel()
        }

        if (gameAnimator != null) {
            gameAnimator?.cancel()
        }
        binding?.pbTimeRemain?.reset()
        MainHandlerUtils.cancelMainTask(gameAnimatorRunnable)

        val currentRoomId = CommonConfig.AccountManager.accountManager.currentRoomId
        // When this call's room is also the account's current room, logout is skipped so that room
        // stays joined. Either way, the room id and token are cleared just below.
        if (currentRoomId == currentData?.roomInfo?.roomId) {
            DebugLogger.debug(TAG, "主房间号连麦结束不能退出 roomId:${currentData?.roomInfo?.roomId}")
        } else {
            engine?.logoutRoom(currentData?.roomInfo?.roomId)
        }
        binding?.mockStreamCamera?.setVideoAllCallBack(null)

        CommonConfig.AccountManager.accountManager.currentRoomId = ""
        CommonConfig.AccountManager.accountManager.liveRoomToken = ""
        DebugLogger.debug(TAG, "onDestroy")
        // 取消任何待处理的加载操作
        presenter?.cancelLoad()
        // 清除保存的匹配信息
        presenter?.updateMatchGirl("")
        // 重置直播状态
        CommonConfig.AccountManager.accountManager.liveStatus = ""
        if (keyboardHeightProvider != null) {
            keyboardHeightProvider?.release()
        }
        presenter?.release()

        meassageTimer?.dispose()
        CommonConfig.AccountManager.accountManager.unregisterEventHandler(eventHandler)
        if (stopPlayRunnable != null) {
            MainHandlerUtils.cancelMainTask(stopPlayRunnable!!)
            stopPlayRunnable = null
        }
        if (giftInviteControl != null) {
            giftInviteControl?.dismiss()
        }
        removeSendTipRunnble()
        // This is posted last, after all timers, popups and listeners above have been released.
        RxBus.get().post("SWIPE_CARD2_REPLAY", "");

    }

    override fun onBackPressedCompat() {
        // While connecting, back never exits. It only opens the hang-up confirmation, and only
        // when liveHungOut is visible.
        if (isConnecting) {
            if (binding?.liveHungOut != null) {
                if (binding?.liveHungOut?.visibility == View.VISIBLE) {
                    connectedHangOutConfirm()
                }
                return
            }
            return
        } else {
            exitNow()
        }
    }

    fun matchedTimer() {
        // 重新开始计时，每秒刷新通话时长
        if (matchTimer != null) {
            matchTimer?.cancel()
        }
        matchTimeLong = 0
        // Int.MAX_VALUE ms is about 24.8 days, so in practice onFinish is never reached. The timer
        // works as an open-ended one-second ticker.
        matchTimer = object : CountDownTimer(Int.MAX_VALUE.toLong(), 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // matchTimeLong counts elapsed seconds from 0, one per tick. It is reset each time
                // matchedTimer is called.
                matchTimeLong = matchTimeLong + 1
                val s = TimeFormatUtils.formatDuration(matchTimeLong)
                binding?.loadingDuration?.text = s
            }

            override fun onFinish() {}
        }
        matchTimer?.start()
    }

    companion object {
        private val TAG: String = ""

        fun getGameAnimateShowMinInterval(): Long = gameAnimateShowMinInterval

        fun getTag(): String = TAG

        fun setGameAnimateLastShowTm(l: Long) {
            gameAnimateLastShowTm = l
        }
    }
}
