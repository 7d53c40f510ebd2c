package com.brasabex.video.live.live

import app.analytics.ActionNames
import app.analytics.AppInfoHolder
import app.analytics.UserSession
import android.animation.ObjectAnimator
import android.app.Dialog
import android.os.CountDownTimer
import android.view.View
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.example.cache.VideoCacheManager
import com.example.config.AnalyticsEventLogger
import com.example.config.AppManager
import com.example.config.BillingRepository
import com.example.config.CommonConfig
import com.example.config.LinkClickUtils
import com.example.config.PopuWindows.HintPopup
import com.example.config.R
import com.example.config.SystemUtil
import com.example.config.ViewUtils
import com.example.config.adapter.GiftMenuAdapter
import com.example.config.base.BasePayActivity
import com.example.config.databinding.DiscountCardCallingBinding
import com.example.config.databinding.DiscountCardWaitingBinding
import com.example.config.dialog.HalfScreenWebDialog
import com.example.config.dialog.gift.GiftPanDialog2
import com.example.config.follow.FollowModule
import com.example.config.log.umeng.log.SensorLogReporter
import com.example.config.log.umeng.log.SensorsLogSender
import com.example.config.luckygift.LuckyGiftBottomPop
import com.example.config.model.Girl
import com.example.config.model.VideoCallBean
import com.example.config.sevendaystask.SevenDaysTaskBottomSheetDialog
import com.example.config.view.BuyCountDownPop2
import com.example.config.view.BuyEasyPopupNew
import com.example.config.view.BuyEasyVipPopup
import com.example.other.chat.ChatTipAdapter
import com.hwangjr.rxbus.RxBus
import com.brasabex.video.live.databinding.ActivityLiveBinding
import com.brasabex.video.live.databinding.ActivityLiveConsumeAnimateLayoutBinding
import com.qmuiteam.qmui.widget.popup.b_2
import app.constants.NewcomerKeys
import app.game.LotteryController
import app.gift.GiftAnimQueue
import app.gift.GiftBannerView
import app.gift.GiftPanel
import im.zego.zegoexpress.ZegoExpressEngine
import im.zego.zegoexpress.callback.IZegoEventHandler
import im.zego.zegoexpress.constants.ZegoVideoStreamType
import io.reactivex.disposables.Disposable
import keyboard.KeyboardHeightListener
import keyboard.KeyboardHeightProvider
import app.notify.NoticeBar
import popup.PopupBuilder

class LiveActivity : BasePayActivity(), LiveView, KeyboardHeightListener {

    /**
     * These values live in the companion object, so they are shared by every LiveActivity instance
     * and survive a new activity being created.
     */
    companion object {
        var gameAnimateLastShowTm: Long = 0L
        val TAG = "LiveActivity"
        /**
         * 180000 ms is 3 minutes between game animations.
         */
        var gameAnimateShowMinInterval: Long = 180000L
    }

    /**
     * The binding is nullable, and every access in the banner code goes through safe calls, so a
     * missing binding makes those calls no-ops.
     */
    var binding: ActivityLiveBinding? = null
    lateinit var presenter: LivePresenter
    lateinit var adapter: ChatTipAdapter
    private var getCoinsPerMinSC = 0
 
    
    var currentData: VideoCallBean? = null
    var gameAnimator: ObjectAnimator? = null

    
    private val LIVE_EXIT = "HANG_OUT_LIVE_CHAT"
    
    
    private var engine: ZegoExpressEngine? = null
    
    
    private var keyboardHeightProvider:KeyboardHeightProvider? = null
    
    private var loading: Dialog? = null
    
    
    private var loadingShowCount = 0
    
    private lateinit var notifyRootView: View
    private lateinit var tip: TextView
    private var price: TextView? = null
    var age: TextView? = null
    private var nikeName: TextView? = null
    private var balance_num: TextView? = null
    private var country: TextView? = null
    private lateinit var lottery_game_root_cl: View
    
    private var eventHandler: IZegoEventHandler? = null
    
    private lateinit var exitPopup: b_2
    private lateinit var languagePopup: b_2
    
    private lateinit var giftMenuAdatper: GiftMenuAdapter
    
    private var currentSudMgId: Long? = null
    private var sudGaming: Boolean = false
    private var gameController: LotteryController? = null

    
    
    private lateinit var timeCountTimer: CountDownTimer
    private var timeCountLong: Int = 0
    private var stopPage: String = ""

    
    private var matchTimeLong: Int = 0
    private var startMatchTime: Long = 0L
    private var hasConnected = false //当前是否有连接成功过

   
    
    private lateinit var matchTimer: CountDownTimer
    private lateinit var giftPanDialog: GiftPanDialog2
    private lateinit var mGiftPopup: b_2
   
    private lateinit var followModule: FollowModule


    
    private var startLeaveTimer: CountDownTimer? = null
    private var hungOutTimer: CountDownTimer? = null

    
    
    private lateinit var buyEasyVipPopups: BuyEasyVipPopup
    
    private var buyVipAndCoinPopup: BuyEasyPopupNew? = null
    
    private var confirmConsumePopup: PopupWindow? = null
    private lateinit var confirmPopupIcon: ImageView
    private lateinit var confirmPopupView: View

    private var buyCountDownPopNewOne: BuyCountDownPop2? = null

    
    /**
     * These fields hold the arguments of a buy popup so it can be shown later. They are always
     * reset together by clearBuyPopPending.
     */
    private var buyPopPendingType: String? = null
    private var buyPopType: Int? = null
    private var buyPopIndex: Int? = null
    private var buyPopBtnStr: String? = null
    private var buyPopNotEnoughStr: String? = null
    private var buyPopNotEnoughBtStr: String? = null
    private var buyPopBuyReason: String? = null
    private var buyPopAuthor_id: String? = null
    private var buyPopAuthorCountry: String? = null
    private var buyPopGirlIconUrl: String? = null
    private var buyPopCheckBoxStr: String? = null
    private var buyPopBuyLabelStr: String? = null
    private var buyPopBuyType: String? = null
    private var buyPopClickCallBack: ViewUtils.ClickCallBack? = null
    private var buyPopBuyCallBack: BillingRepository.BuyCallBack? = null
    
    
    private lateinit var giftInviteControl: GiftPanel

    
    private lateinit var freePlayPopup: b_2
    
    private lateinit var meassageTimer: Disposable
    
    private var subZegoStartTime: Long = 0L
    private var zegoStartTime: Long = 0L
    private var liveStartTime: Long = 0L
    private var connectStartTime: Long = 0L
    private var pullStreamId = ""
    private var pullUserId = ""
    private var pullUserName = ""
    private var hasClickConnectLike = false
    private var hasUser = false
    private var hasStop = false
    
    private var connectingStartTime: Long = 0L
    private var isVideoFirstFrame = false
    private var hasPermission = false
    private var hasClickBlurLike = false
    
    private var cardId: Int? = null
    
    private var ratingPop: HintPopup? = null
    
    private var isFreePlay = false
    private var isFreeTimesPop = false
    private var isHistoryPop = false
    
    private var connectUsedTime: Long = 0L
    private var randomIcon = R.drawable.boy1
    
    private var freeTime = -1
    private var hasHungOut = false
    
    private var isOppositeHungOut = false
    private var hasShowingConfirmPopup = false
    
    private var giftStartTimer: CountDownTimer? = null
    
    private var startBlurTimer: CountDownTimer? = null
    private var blurTimer: CountDownTimer? = null
    private var blurIndex = 0
    
    private var filterPopup: b_2? = null

    private lateinit var firstGift: GiftBannerView
    private lateinit var secondGift: GiftBannerView
    private var giftAnimator = GiftAnimQueue()
    
    private lateinit var allStationNotifyController: NoticeBar
    
    private var freeFinishTipPopup: PopupBuilder? = null
    
    private var freePopupIcon: ImageView? = null
    
    
    private var showFreeHintPopupWindows: PopupWindow? = null
    
    private var inputMessageIsShow = true
    private var hasUnlockMock = false
    
    private var isToAdd = false
    
    private var hasShowCoinsRunOut = false
    
    
    private var isSendLogVideoCallEnd = false
    
    
    private var commonTimer: CountDownTimer? = null
    private var coinTimer: CountDownTimer? = null
    
    private var bannerImageLoader: BannerImageLoader? = null
    
    
    

    private var timeOutTimer: CountDownTimer? = null

    private var hasClickOkExit = false
    
    private var isShowedSpecialPop = false
    
    private var isShowedFreeMatchRankingPop = false
    
    private var isShowedGiftGuide = false
    

    
    private var xHeight = 0
    private var stopPlayRunnable: Runnable? = null
    private var sendTipRunnable: Runnable? = null

  
    
    private var consumeTimer: CountDownTimer? = null

    
    private var consumeAnimateView: ActivityLiveConsumeAnimateLayoutBinding? = null
    private var gameStartTimer: CountDownTimer? = null

    
    private var isLeaveRoom = false
    
    
    private lateinit var discountCardCallingBinding: DiscountCardCallingBinding
    private lateinit var discountCardWaitingBinding: DiscountCardWaitingBinding
    private var mockVideoPosition = 0
    
    private var isKeyboardShow = false
    
    private var isKeyBoardShowed = false

    private var gameAnimatorRunnable = Runnable {
        gameAnimator?.start()
    }

    
    private var currentChoseType = "unlimited"
    
    private var lastCurrentChose = "unlimited"
    
    
    private var HISTORY_RESULT = 22223

    
    private var consumeCount = 0
    private var consumeTime: Int = 0
    private var isConnecting = true
    /**
     * The consume time node is read once, when the activity object is constructed, and is not
     * refreshed later.
     */
    private var consumeTimeNode = CommonConfig.AccountManager.getInstance().getConsumeTimeNode()

    private var videoCallType = ""

    private var currentExit = 2

    private var cardType = ""

    /**
     * This runs during construction, before onCreate, so the page name is already set when any
     * lifecycle callback runs. The properties declared below this block are initialized after it.
     */
    init {
        setPAGE("video_chat")
    }

    private var zegoLoginRoomIdList = ArrayList<String>()

    private var zegoVideoStreamType = ZegoVideoStreamType.SMALL

    private var callHistoryGirlIdList = ArrayList<String>()

    
    /**
     * The visibility check runs before the empty check, so a missing or empty option list still
     * updates the banner state before returning.
     */
    private fun bannerInit() {
        checkUpdateBannerVisibility()
        if (currentData?.tempActivityOptionList.isNullOrEmpty()) return
        val list = currentData?.tempActivityOptionList
        if (binding?.banner != null) {
            bannerImageLoader = object : BannerImageLoader() {}
            binding?.banner?.setImageLoader(bannerImageLoader)
            binding?.banner?.setImages(list)

            binding?.banner?.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                }

                override fun onPageSelected(position: Int) {
                }

                override fun onPageScrollStateChanged(state: Int) {
                }
            })
            binding?.banner?.setOnBannerListener { position ->
                val item = list?.get(position) ?: return@setOnBannerListener
                // Items are routed by activityName first. The URL is consulted only for names that
                // match none of the three NewcomerKeys.
                if (item.activityName == NewcomerKeys.newcomerTask){
                    SevenDaysTaskBottomSheetDialog.newInstance(false)
                        .show(supportFragmentManager, "SevenDaysTaskBottomSheetDialog")
                    SensorLogReporter.logClickWithGirl(
                        AppInfoHolder.getInfo(),
                        currentData?.let { Girl(it.girlId, it.nickname).apply {
                            udid = it.girlId
                            age = it.age
                            avatar = it.avatar
                            avatarList = it.avatarList
                            type = it.userType
                            locale = it.locale
                        } },
                        ActionNames.getPageName(),
                        "ICON", "REDIRECT",
                        SensorsLogSender.Events.click_7days_task)
                } else if (item.activityName == NewcomerKeys.quiz) {
                    val activity = AppManager.getCurrentAppCompatActivity() ?: return@setOnBannerListener
                    // The quiz entry relies on item.url being non-null when it is opened in the
                    // half-screen web dialog.
                    HalfScreenWebDialog.newInstance2(item.url!!).show(activity.supportFragmentManager, "HalfScreenWebDialog")
                } else if (item.activityName == NewcomerKeys.luckyGiftWindow){
                    val activity = AppManager.getCurrentAppCompatActivity() ?: return@setOnBannerListener
                    // 80 is Gravity.BOTTOM, so the pop is anchored to the bottom of the window's
                    // decor view.
                    LuckyGiftBottomPop.create(activity, userId = UserSession.getUserId())
                        .showAtLocation(activity.window.decorView, 80, 0, 0)
                } else if (item.url.isNullOrEmpty() || item.url?.startsWith("http") == false) {
                    LinkClickUtils.handleLink("", item.url, false)
                } else {
                    val activity = AppManager.getCurrentAppCompatActivity() ?: return@setOnBannerListener
                    HalfScreenWebDialog.newInstance2(item.url!!).show(activity.supportFragmentManager, "HalfScreenWebDialog")
                }

            }
            // Auto-play advances the banner every 3000 ms, which is 3 seconds per page.
            binding?.banner?.isAutoPlay(true)
            binding?.banner?.setDelayTime(3000)
            binding?.banner?.setBannerStyle(1)
            binding?.banner?.start()
        }
    }

    /**
     * A ClickCallBack of type 0 consumes the filter directly for the given gender. No other type
     * acts here.
     */
    private fun buyCoins(gender: String) {
        showBuyVipAndCoins(
            1, 0,
            getString(R.string.Buy_Vip_And_Coins_tv34),
            getString(R.string.Buy_Vip_And_Coins_tv35),
            getString(R.string.Buy_Vip_And_Coins_tv36),
            "unlock_filter", currentData?.girlId ?: "", "",
            "", getString(R.string.Buy_Vip_And_Coins_tv37), "coinsFilterVideoCall",
            object : ViewUtils.ClickCallBack {
                override fun enoughClick(type: Int) {
                    if (type == 0) {
                        consumeFilter(gender)
                    }
                }
            },
            object : BillingRepository.BuyCallBack {
                // Type 0 is announced on RxBus under "CHARGE_VIP". Any other type opens this coin
                // popup again.
                override fun buySuccess(type: Int) {
                    if (type == 0) {
                        RxBus.get().post("CHARGE_VIP", "")
                    } else {
                        buyCoins("male")
                    }
                }

                override fun buyFailed(reason: String) {
                }
            }, currentData?.locale ?: ""
        )
    }

    /**
     * Each call charges one getCoinsPerMin() amount to the current girl and counts it in
     * consumeCount. That count drives both the discount-card cutoff and the spend logging below.
     */
    private fun calculateCoin(msg: String) {
        val coin = CommonConfig.AccountManager.getInstance()
        val amount = getCoinsPerMin()
        val girlId = currentData?.girlId ?: ""
        coin.consumeCoins(
            amount, "live_chat_girl",
            girlId, msg,
            CommonConfig.AccountManager.getInstance().getTriggerSpot(), getConsumeLogModel()
        )
        // This takes the per-minute rate again after the charge and stores it in getCoinsPerMinSC.
        getCoinsPerMinSC = getCoinsPerMin()
        showConsumeAnimation()
        consumeCount++

        val discountMins = currentData?.discountMins ?: 0
        // A discount card ends once its discounted minutes are used up
        if (cardId != null && cardId!! >= 0 && (discountMins == 0 || discountMins > 0 && consumeCount >= discountMins)) {
            // For example, with discountMins = 3 the card view hides after the third charge. With
            // discountMins = 0 it hides on the first charge. A null or negative cardId never hides
            // it here.
            hideDiscountCardCalling()
        }
        // The first charge is not logged as video chat spend. Only the second and later charges
        // are.
        if (consumeCount > 1) {
            AnalyticsEventLogger.logVideoChatSpend()
        }
    }


    private fun cancelLeaveTimer() {
        startLeaveTimer?.cancel()
    }


    
    private fun checkUpdateBannerVisibility() {
        when {
            // An empty or null option list takes the hideBackpack path; only a non-empty list
            // makes the banner visible.
            currentData?.tempActivityOptionList.isNullOrEmpty() -> {
                hideBackpack()
            }
            else -> binding?.banner?.visibility = View.VISIBLE
        }
    }


    /**
     * Only the first entry of playUrlList is preloaded. A null or empty list skips caching
     * altogether.
     */
    private fun cacheVideo() {
        if (currentData?.video?.playUrlList.isNullOrEmpty()) return

        VideoCacheManager.getInstance().preload(
            AppManager.getAppContext(),
            currentData?.video?.playUrlList?.get(0), currentData?.video?.link, null, null)
    }

    private fun cancelCommonTimer() {
        commonTimer?.cancel()
    }

    /**
     * A false result means a request was just issued, and the answer arrives later through the
     * permission callback with request code 101. Callers must stop on false rather than carry on
     * without the permissions.
     */
    private fun checkOrRequestPermission(): Boolean {
        val permissions = SystemUtil.getPermissions()
        if (!SystemUtil.hasPermissions(this)) {
            requestPermissions(permissions, 101)
            return false
        }
        return true
    }

    /**
     * Every buyPop* field is reset here. A new pending-popup field must be added to this list, or
     * it will leak into the next popup.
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

}
