package com.brasabex.video.live.live

import android.animation.ObjectAnimator
import android.app.Dialog
import android.os.CountDownTimer
import android.view.View
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import com.example.cache.VideoCacheManager
import com.example.config.AnalyticsEventLogger
import com.example.config.AppLogger
import com.example.config.AppExecutor
import com.example.config.AppManager
import com.example.config.BillingRepository
import com.example.config.CommonConfig
import com.example.config.R
import com.example.config.SystemUtil
import com.example.config.ViewUtils
import com.example.config.PopuWindows.HintPopup
import com.example.config.adapter.GiftMenuAdapter
import com.example.config.base.BasePayActivity
import com.example.config.databinding.DiscountCardCallingBinding
import com.example.config.databinding.DiscountCardWaitingBinding
import com.example.config.dialog.gift.GiftPanDialog2
import com.example.config.follow.FollowModule
import com.example.config.model.ChatContentModel
import com.example.config.model.ChatItem
import com.example.config.model.VideoCallBean
import com.example.config.view.BuyEasyPopupNew
import com.example.config.view.BuyEasyVipPopup
import com.example.config.view.BuyCountDownPop2
import com.example.other.chat.ChatTipAdapter
import com.brasabex.video.live.databinding.ActivityLiveConsumeAnimateLayoutBinding
import com.brasabex.video.live.databinding.ActivityLiveMatchxBinding
import com.brasabex.video.live.MatchConnectingView
import com.brasabex.video.live.MatchSearchingView
import com.qmuiteam.qmui.widget.popup.b_2
import popup.CustomPopupWindow
import keyboard.KeyboardHeightListener
import keyboard.KeyboardHeightProvider
import im.zego.zegoexpress.ZegoExpressEngine
import im.zego.zegoexpress.callback.IZegoEventHandler
import im.zego.zegoexpress.constants.ZegoVideoStreamType
import io.reactivex.disposables.Disposable
import app.constants.PageKeys
import app.constants.SystemKeys
import app.game.LotteryController
import app.notify.NoticeBar
import app.gift.GiftAnimQueue
import app.gift.GiftBannerView
import app.gift.GiftPanel
import tip.PopupBuilder

class LiveActivityMatchX : BasePayActivity(), LiveView, KeyboardHeightListener {


    companion object{
        val TAG = "LiveActivity"
        /**
         * Kept in the companion object, so the last show time and the 3-minute gap (3 * 1000 * 60
         * = 180000 ms) hold across instances of this activity.
         */
        private var gameAnimateLastShowTm = 0L
        // 游戏弹窗，不能频繁弹出，最小弹出间隔 3 min
        private var gameAnimateShowMinInterval = 3 * 1000 * 60L
    }
    lateinit var presenter: LivePresenter
    var binding: ActivityLiveMatchxBinding? = null
    private lateinit var exitPopup: b_2
    private lateinit var languagePopup: b_2
    private lateinit var mGiftPopup: b_2
    private lateinit var filterPopup: b_2
    private lateinit var switchPayCustomPopupWindow: CustomPopupWindow
    private var ratingPop: HintPopup? = null
    private var pullStreamId = ""
    private var pullUserId = ""
    private var pullUserName = ""
    private var sendTipRunnable: Runnable? = null
    private var likeMsgRunnable: Runnable? = null
    private var stopPlayRunnable: Runnable? = null
    private var randomIcon = R.drawable.boy1
    var currentData: VideoCallBean? = null
    val LIVE_EXIT = "HANG_OUT_LIVE_CHAT"
    var videoCallType = ""
    private var matchNum: Long = 0
    var hasUser = false
    private var skillTimer: CountDownTimer? = null
    private var meassageTimer: Disposable? = null
    private var hasPermission = false
    private var startLeaveTimer: CountDownTimer? = null
    private var consumeTimer: CountDownTimer? = null
    lateinit var adapter: ChatTipAdapter
    private var consumeTime = 0
    private var hasStop = false
    var currentExit = 2
    var followStatus = "Follow"
    private var hasHungOut = false
    private var isOppositeHungOut = false
    private var isShowedGiftGuide = false
    private var freeTime = -1
    private var startBlurTimer: CountDownTimer? = null
    private var blurTimer: CountDownTimer? = null
    private var blurIndex = 0
    private var timeCountTimer: CountDownTimer? = null
    private var timeCountLong: Int = 0
    private var timeOutTimer: CountDownTimer? = null
    private var isKeyboardShow = false
    private var hasShowCoinsRunOut = false
    private var stopPage = ""
    var currentChoseType = "unlimited"
    var lastCurrentChose = "unlimited"
    private var startMatchTime = 0L
    private var liveStartTime = 0L

    private var cardType = ""

    init {
        // Runs at construction, so the page key is set before any lifecycle callback.
        setPAGE(PageKeys.getLivePage())
    }


    private var followModule: FollowModule? = null
    private var hasUnlockMock = false
    private var giftInviteControl: GiftPanel? = null
    private var giftAnimator = GiftAnimQueue()
    private var hasClickBlurLike = false

    //视频套餐礼包
    private var discountCardWaitingBinding: DiscountCardWaitingBinding? = null
    private var discountCardCallingBinding: DiscountCardCallingBinding? = null


    var matchTimer: CountDownTimer? = null
    private var commonTimer: CountDownTimer? = null
    private var zegoLoginRoomIdList: ArrayList<String> = arrayListOf()

    private var coinTimer: CountDownTimer? = null
    private var gameStartTimer: CountDownTimer? = null
    private var giftStartTimer: CountDownTimer? = null
    private var mockVideoPosition = 0


    private var connectingAllowHangup = true //true允许挂断
    private var connectUsedTime = 0L //连接使用时间
    private var connectStartTime = 0L  //连接开始时间
    private var updateConnectingAllowHangupRunnble: Runnable? = null
    private var chose = "unlimited"
    private var getCoinsPerMinSC = 0
    private var isToAdd = false

    private var consumeCount = 0 // 通话中次数

    private var isConnecting = true
    private var hasConnected = false

    private var isAddIcon = false

    private var matchTimeLong: Int = 0


    private var isFreePlay = false
    private var freePlayPopup: b_2? = null
    private var isShowedRateGirlPop = false //首次好评或编辑弹窗     仅展示一次
    private var isShowedSpecialPop = false // 专属弹窗    仅展示一次
    private var isShowedFreeMatchRankingPop = false
    private var isShowChildReportHint = false
    private var confirmConsumePopup: PopupWindow? = null

    private var keyboardHeightProvider: KeyboardHeightProvider? = null
    private var isKeyBoardShowed = false
    private var xHeight = 0

    private var rechargeTriggerPage = ""
    private var rechargePreviousPage = ""
    private var stopVideoCall_CallId = ""

    private var allStationNotifyController: NoticeBar? = null

    private var zegoVideoStreamType = ZegoVideoStreamType.SMALL; //高清Big 一般Small

    private var engine: ZegoExpressEngine? = null
    private var eventHandler: IZegoEventHandler? = null

    private var HISTORY_RESULT = 22223
    var matchConnecting: MatchConnectingView? = null

    var matchSearching: MatchSearchingView? = null

    open var isSendLogVideoCallEnd: Boolean = false // 是否发送了视频通话结束的日志

    private var currentSudMgId: Long? = null
    private var hungOutTimer: CountDownTimer? = null


    private var consumeAnimateView: ActivityLiveConsumeAnimateLayoutBinding? = null
    private var country: TextView? = null
    private var age: TextView? = null
    private var nikeName: TextView? = null
    private var price: TextView? = null
    private var firstGift: GiftBannerView? = null
    private var secondGift: GiftBannerView? = null
    private var tip: TextView? = null
    private var balance_num:TextView? = null

    /**
     * Read once, when the activity object is built.
     */
    private var consumeTimeNode = CommonConfig.getInstance().getConsumeTimeNode()


    private var lottery_game_root_cl: View ?= null
    private var showFreeHintPopupWindows: PopupWindow?= null
    private var gameController: LotteryController? = null
    private var gameAnimator: ObjectAnimator? = null
    private var bannerImageLoader: BannerImageLoader? = null
    private var sudGaming = false
    private var loading: Dialog? = null
    private var loadingShowCount = 0
    private var hasClickConnectLike = false
    private var connectingStartTime:Long = 0L
    private var subZegoStartTime:Long = 0L
    private var freeFinishTipPopup: PopupBuilder?= null
    private var freePopupIcon: ImageView? = null
    private var cardId: Int? = null
    private var closeWaitSec = 0

    private var confirmPopupView: View? = null
    private var confirmPopupIcon: ImageView? = null

    private var isVideoFirstFrame = false
    private var hasClickOkExit = false
    private var zegoStartTime:Long = 0L
    private var isLeaveRoom:Boolean = false

    private var notifyRootView : View? = null

    private var isSwitchPayFlag = true

    private var inputMessageIsShow = true

    private var isHistoryPop:Boolean = false
    private var isFreeTimesPop:Boolean = false
    private var hasShowingConfirmPopup = false
    var callHistoryGirlIdList: ArrayList<String> = arrayListOf()

    private fun bannerInit() {
        checkUpdateBannerVisibility()
        currentData?.tempActivityOptionList?.isEmpty()
    }

    /**
     * 修改 banner 展示
     */
    private fun checkUpdateBannerVisibility() {
        // A non-empty activity option list leaves the backpack as it is. A null or empty list, or
        // a null currentData, hides it.
        if (currentData?.tempActivityOptionList?.isNotEmpty() == true) {
            return
        }

        hideBackpack()
    }

    private fun checkShowLikeMsg(){
        if (currentData?.ifShowFollow == true){
            // The runnable clears its own reference once the message is inserted. A non-null
            // likeMsgRunnable therefore means the message is still waiting to show.
            likeMsgRunnable = Runnable {
                val item = ChatItem();
                item.id = 0;
                item.dbAuthorId = currentData?.girlId;
                item.msgType = "text";
                item.fromId = SystemKeys.getSystem();
                val model = ChatContentModel()
                model.type = "text"
                model.text = this@LiveActivityMatchX.getString(R.string.match_she_like_msg)?:""
                val gson = CommonConfig.getInstance().getGson()
                val json = gson?.toJson(model)
                item.contentModel = model
                item.content = json
                insertMsg(item, false)
                likeMsgRunnable = null
            }
            // Shown 5 s (5000 ms) later. Nothing is scheduled when ifShowFollow is false or
            // currentData is null.
            AppExecutor.runOnMainThreadDelayed(likeMsgRunnable, 5000L)
        }
    }


    private fun consumeGenderFilter() {
        // The consumed flag is kept in CommonConfig, so the gender filter fee is deducted at most
        // once, however often this runs.
        if (!CommonConfig.getInstance().isGenderFilterConsumed()) {
            CommonConfig.getInstance().deductCoins(CommonConfig.getInstance().getFilterCoins(), "coinsFilterVideoCall")
            CommonConfig.getInstance().setGenderFilterConsumed(true)
        }
    }

    /**
     * Unlike consumeGenderFilter there is no guard here, so every call deducts the filter fee
     * again.
     */
    private fun consumeFilter(currentChoseType: String) {
        CommonConfig.getInstance().deductCoins(CommonConfig.getInstance().getFilterCoins(), "coinsFilterVideoCall")
        // Both choice fields are set before the presenter is told, so lastCurrentChose matches the
        // type the presenter receives.
        this.currentChoseType = currentChoseType
        lastCurrentChose = currentChoseType
        presenter.updateChoseType(lastCurrentChose)
    }


    private fun calculateCoin(reason:String) {
        // payVideo charges one fixed price looked up by key. Every other call type charges the
        // per-minute rate and records the reason passed in.
        if (videoCallType == "payVideo") {
            CommonConfig.getInstance().consumeCoinsByKey("coinsPerVideoCall", currentData?.girlId?:"-1", getConsumeLogModel())
        } else {
            CommonConfig.getInstance().consumeCoins(
                getCoinsPerMin(),
                "live_chat_girl",
                currentData?.girlId?:"",
                reason,
                CommonConfig.getInstance().getConsumeScene(),getConsumeLogModel())
        }

        // Stores the per-minute rate for later use. It is read again here rather than taken from
        // the charge above.
        getCoinsPerMinSC = getCoinsPerMin()
        showConsumeAnimation()

        consumeCount++
        if (videoCallType == "payZego" && consumeCount > 1){
            AnalyticsEventLogger.logVideoChatSpend()
        }
    }


    // buy Vip And coins
    private var buyEasyVipPopups: BuyEasyVipPopup? = null
    private var buyVipAndCoinPopup: BuyEasyPopupNew? = null
    private var buyCountDownPopNewOne: BuyCountDownPop2? = null

    private var buyPopPendingType: String? = null
    private var buyPopType: Int? = null
    private var buyPopIndex: Int? = null
    private var buyPopBtnStr: String? = null
    private var buyPopNotEnoughStr: String? = null
    private var buyPopNotEnoughBtStr: String? = null

    private var buyPopBuyReason: String? = null

    private var buyPopBuyCallBack: BillingRepository.BuyCallBack? = null
    private var buyPopAuthor_id: String? = null
    private var buyPopGirlIconUrl: String? = null
    private var buyPopCheckBoxStr: String? = null
    private var buyPopBuyLabelStr: String? = null
    private var buyPopBuyType: String? = null
    private var buyPopClickCallBack: ViewUtils.ClickCallBack? = null
    private var buyPopAuthorCountry: String? = null
    var giftMenuAdatper: GiftMenuAdapter? = null
    private var giftPanDialog: GiftPanDialog2? = null


    /**
     * Resets every pending buy-popup argument, including both callbacks, so a later popup cannot
     * pick up stale values.
     */
    private fun clearBuyPopPending() {
        buyPopPendingType = null
        buyPopType = null
        buyPopIndex = null
        buyPopBtnStr = null
        buyPopNotEnoughStr = null
        buyPopNotEnoughBtStr = null
        buyPopBuyReason = null
        buyPopAuthor_id = null
        buyPopGirlIconUrl = null
        buyPopCheckBoxStr = null
        buyPopBuyLabelStr = null
        buyPopBuyType = null
        buyPopClickCallBack = null
        buyPopBuyCallBack = null
        buyPopAuthorCountry = null
    }

    private fun buyCoins(isContinueMatching: Boolean) {
        val livePage = PageKeys.getLivePage()
        // When the call is not continuing, the purchase is credited to the live-end page;
        // otherwise to the live page.
        val buyReason = if (!isContinueMatching) PageKeys.getLiveEndPage() else livePage
        showBuyVipAndCoins(
            1,
            0,
            resources.getString(R.string.Buy_Vip_And_Coins_tv34),
            resources.getString(R.string.Buy_Vip_And_Coins_tv22),
            resources.getString(R.string.match_x_buy_coins),
            buyReason,
            currentData?.girlId ?: "",
            "",
            "",
            resources.getString(R.string.match_x_buy_coins_desc),
            "coinsPerUnlockVideo",
            object : ViewUtils.ClickCallBack {
                override fun onClick() {
                }
            },
            object : BillingRepository.BuyCallBack {
                override fun buySuccess() {
                }

                override fun buyFailed(reason: String) {
                }
            },
            currentData?.locale ?: "",
            {
                // Playback resumes only when the popup was opened to keep matching.
                if (isContinueMatching) {
                    continueVideo()
                }
            }
        )
    }

    private fun continueVideo() {
        AppLogger.d(TAG, "continueVideo")
        // Mock types (blur, free, pay video) resume the local player. The Zego types log in to the
        // room again, and payZego also starts the leave timer and stores the call id.
        when (getCurrentPlayType()) {
            "blurVideo", "freeVideo", "payVideo" -> {
                binding?.liveFreeTime?.visibility = View.GONE
                binding?.mockStreamCamera?.resumePlay()
            }
            "realZego" -> {
                startLoadReal()
                loginRoom(currentData?.roomInfo)
            }
            "payZego" -> {
                startLeaveTimer()
                startLoadReal()
                loginRoom(currentData?.roomInfo)
                startLeaveTimer()
                // Stores an empty call id when roomInfo or its callId is null.
                CommonConfig.getInstance().setCurrentCallId(currentData?.roomInfo?.callId ?: "")
            }
        }
    }

    private fun controlHideChat() {
        inputMessageIsShow = false
        // The icon shows the opposite action: with chat hidden it offers "show". controlShowChat
        // does the reverse.
        binding?.ivMessageControl?.setImageResource(R.drawable.icon_message_show)
        hideChat()
    }

    private fun controlShowChat() {
        inputMessageIsShow = true
        binding?.ivMessageControl?.setImageResource(R.drawable.icon_message_close)
        showChat()
    }



    // 检查下载
    private fun cacheVideo(){
        val list = currentData?.video?.playUrlList
        // 视频放在检查URL是否存在之后
        if (list.isNullOrEmpty()){
            return
        }
        // 视频预加载
        VideoCacheManager.getInstance().preload(
            AppManager.getAppContext(),
            list[0],
            currentData?.video?.link,
            null,
            null
        )
    }
    private fun cancelCommonTimer(){
        commonTimer?.cancel()
    }
    private fun cancelLeaveTimer(){
        startLeaveTimer?.cancel()

    }


    private fun checkOrRequestPermission(): Boolean {
        val permissionArray = SystemUtil.getRequiredPermissions()
        // Returns false right after asking, so callers must not go on. The grant arrives later in
        // the permission result for request code 101.
        if (!SystemUtil.hasPermissions(this)) {
            requestPermissions(permissionArray, 101)
            SystemUtil.onPermissionRequested(this)
            return false
        }
        return true
    }


}
