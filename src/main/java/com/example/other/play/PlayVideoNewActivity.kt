package com.example.other.play

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Dialog
import android.content.Context
import android.os.CountDownTimer
import android.text.TextUtils
import android.util.ArrayMap
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.viewpager.widget.ViewPager
import com.example.coin.ui.add.GpBuyController
import com.example.config.AppManager
import com.example.config.BillingRepository
import com.example.config.CommonConfig
import com.example.config.LinkClickUtils
import com.example.config.PayUtils
import com.example.config.PopuWindows.HintPopup
import com.example.config.R
import com.example.config.ViewUtils
import com.example.config.adapter.GiftMenuAdapter
import com.example.config.base.BasePayActivity
import com.example.config.databinding.DiscountCardCallingBinding
import com.example.config.databinding.DiscountCardWaitingBinding
import com.example.config.dialog.AssistGirlDialog
import com.example.config.dialog.HalfScreenWebDialog
import com.example.config.dialog.gift.GiftPanDialog2
import com.example.config.follow.FollowModule
import com.example.config.log.umeng.log.SensorLogReporter
import com.example.config.log.umeng.log.SensorsLogSender
import com.example.config.luckygift.LuckyGiftBottomPop
import com.example.config.model.AssistGirlInfo
import com.example.config.model.Girl
import com.example.config.model.SkuModel
import com.example.config.model.VideoCallBean
import com.example.config.sevendaystask.SevenDaysTaskBottomSheetDialog
import com.example.config.view.BuyCountDownPop2
import com.example.config.view.BuyEasyPopupNew
import com.example.config.view.BuyEasyVipPopup
import com.example.other.chat.ChatTipAdapter
import com.example.other.databinding.ActivityPlayNewBinding
import app.analytics.ActionNames
import app.analytics.AppInfoHolder
import app.analytics.UserSession
import app.constants.NewcomerKeys
import app.constants.StatusLabels
import app.game.LotteryController
import app.gift.GiftAnimQueue
import app.gift.GiftBannerView
import app.gift.GiftPanel
import app.notify.NoticeBar
import com.facebook.drawee.view.SimpleDraweeView
import popupwindow.CustomPopupWindow
import keyboard.KeyboardHeightListener
import keyboard.KeyboardHeightProvider
import im.zego.zegoexpress.ZegoExpressEngine
import im.zego.zegoexpress.callback.IZegoEventHandler
import im.zego.zegoexpress.constants.ZegoVideoStreamType
import popup.PopupBuilder

class PlayVideoNewActivity : BasePayActivity(), VideoCallView, KeyboardHeightListener {
    private var currentBean: VideoCallBean? = null


    /**
     * lateinit: reading this before it is assigned throws UninitializedPropertyAccessException.
     */
    lateinit var presenter: VideoCallPresenter

    private var engine: ZegoExpressEngine? = null
    private var eventHandler: IZegoEventHandler? = null
    private var currentSudMgId: Long? = null

    private var assistCountDownTimer: CountDownTimer? = null
    private var assistGirlInfo: AssistGirlInfo? = null

    private var binding: ActivityPlayNewBinding? = null
    /**
     * lateinit: must be assigned before first use, or reading it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var adapter: ChatTipAdapter

    private var bannerImageLoader: BannerImageLoader? = null

    private var girl: Girl? = null

    // 输入键盘的高度
    var xHeight = 0
    private var timeCountTimer: CountDownTimer? = null

    internal var timeCountLong = 0

    //每次视频匹配的通话消耗计时
    private var consumeTimer: CountDownTimer? = null
    private var consumeTime = 0
    private var consumeCount = 0
    private var connectStartTime: Long = 0
    private var videoStartTime: Long = 0
    private var connectUsedTime: Long = 0
    private var zegoStartTime: Long = 0
    private var subZegoEndTime: Long = 0
    private var liveStartTime: Long = 0
    private var connectingStartTime: Long = 0
    private var giftStartTimer: CountDownTimer? = null
    private var startLeaveTimer: CountDownTimer? = null
    private var cancelTimer: CountDownTimer? = null
    private var commonTimer: CountDownTimer? = null
    private var connectingWaitTimer: CountDownTimer? = null
    private var freeTime = -1
    private var videoCallGirlId = ""

    private var stopPage = ""
    private var skillTimer: CountDownTimer? = null
    private var loading: Dialog? = null
    private var isTimerRuning = false
    private var keyboardHeightProvider: KeyboardHeightProvider? = null
    private var gameController: LotteryController? = null
    private var giftPanDialog: GiftPanDialog2? = null
    private var gameStartTimer: CountDownTimer? = null

    private var chatId = 0
    private var unlockType = 0
    private var blurIndex = 0

    // 背景模糊离开定时器
    private var blurTimer: CountDownTimer? = null
    private var hasShowBlur = false // 是否出现过背景模糊的提示
    private var sendTipRunnable: Runnable? = null
    private var stopPlayRunnable: Runnable? = null
    private var playCallComingRunnable: Runnable? = null
    private var connectingPayDialogRunnalbe: Runnable? = null

    private var hasShowCoinsRunOut = false // 免费充足时金币不足弹窗只弹一次标识参数
    private var isCoinNotEnough = false
    private var hasPaid = false // 引导付费是否调取支付标识
    private var needStay = false // 是否需要弹出挽留弹窗
    private var hasLoadHistory = false
    private var hasPermission = false
    private var hasUnlock = false
    private var hasUnlockMock = false
    private var hasUser = false
    private var buyPopAuthor_id: String? = null
    private var buyPopIndex: Int? = null
    private var buyPopBtnStr: String? = null
    private var buyPopNotEnoughStr: String? = null
    private var buyPopNotEnoughBtStr: String? = null
    private var buyPopCheckBoxStr: String? = null
    private var buyPopGirlIconUrl: String? = null
    private var buyPopClickCallBack: ViewUtils.ClickCallBack? = null
    private var buyPopAuthorCountry: String? = null
    private var buyPopType: Int? = null
    private var buyPopBuyReason: String? = null
    private var buyPopBuyLabelStr: String? = null
    private var buyPopBuyCallBack: BillingRepository.BuyCallBack? = null

    private var buyPopBuyType: String? = null
    private var buyPopPendingType: String? = null

    private var isTanchuang = false
    private var buyCountDownPopNewOne: BuyCountDownPop2? = null
    private var hasPaidForChatGirl = false // false:没有买过临时女 true:买过临时女
    private var toAddCoin = false
    private var videoCallNum: Long = 0
    private var isFreeWithChatGirl = false // 是否只有临时女孩
    private var isFreeWithChatGirlVideoCall = false // 是否只有临时女孩在进行视频通话
    private var isSendLogVideoCallEnd = false //是否已经发送视频通话结束理由过埋点，防重复
    private var isShowChildReportHint = false //是否已经展示了童女举报热线提示
    private var isShowedSpecialPop = false //是否已经展示过可以进行语音接听的弹窗
    private var invitingGirl2: Girl? = null
    private var isLeaveRoom //是否离开直播间了，消耗时间的計時
            = false
    private var isExitOnConnecting = false
    private var isVideoFirstFrame = false
    private var isFromVertical //是否来自直播间三连播通话，通话结束后直播间三连播继续播放
            = false
    private var isThreesome //是否为新游戏三人入口匹配
            = false
    private var isHideSelfCamera = false //是否需要隐藏自己的摄像头
    private var payVideoListItemIndex = 0
    private var nodeConfirmPop: CustomPopupWindow? = null
    private var mGiftPopup: com.qmuiteam.qmui.widget.popup.b_2? = null

    private var isForward //是否是转发进入的视频通话
            = false
    private var mustThisGirl = false // 是否需要视频通话指定女孩

    private var cardId: Int? = null


    private var isKeyboardShow = false //面板是否显示


    //通话时礼物相关
    private var giftAnimator = GiftAnimQueue()
    private var firstGift: GiftBannerView? = null
    private var secondGift: GiftBannerView? = null
    var gameAnimator: ObjectAnimator? = null
    /**
     * Listeners are removed before the pause so that no pause callback runs while the game strip
     * is being hidden. The layout is hidden even when the animator is absent or has already
     * stopped.
     */
    private var gameAnimatorRunnable : Runnable? = Runnable {
        if (gameAnimator != null && gameAnimator!!.isRunning) {
            gameAnimator!!.removeAllListeners()
            gameAnimator!!.pause()
        }
        binding!!.gameLl.visibility = View.GONE
    }

    private var exitDecreasePopup: HintPopup? = null
    private var exitDecreasePopupRootView: View? = null

    private var inputMessageIsShow = true

    private var loadFailed = false

    private var notEnoughBeforePlayPop: BuyEasyPopupNew? = null
    private var buyEasyVipPopups: BuyEasyVipPopup? = null
    private var buyVipAndCoinPopup: BuyEasyPopupNew? = null
    private val callRechargeBottomPopupSpKey = "call_recharge_bottom_popup_show_date"
    private var callRechargeBottomPopup: HintPopup? = null
    private var isCallRechargeCountdownTipShowing = false

    /**
     * Room ids are added in order, and duplicates are not filtered by the list itself.
     */
    private var zegoLoginRoomIdList: ArrayList<String> = ArrayList()
    private var followStatus = "Follow"
    private var rechargeTriggerPage = ""
    private var rechargePreviousPage = ""
    private var stopVideoCall_CallId = ""

    /**
     * binding is read when the runnable runs, not when it is created, so it must not run after
     * binding has been cleared.
     */
    private var enterEffectRunnable = Runnable { stopEnterEffect(binding!!.videoLottieFaceRecognition) }

    /**
     * The page name is set at construction, so getPAGE() already returns "live_chat" before any
     * lifecycle callback runs. For example, buyGuard passes it to the purchase popup.
     */
    init {
        setPAGE("live_chat")
    }

    /**
     * Keyed by an Int, so at most one runnable is kept per key. Putting a new one under the same
     * key replaces the old entry.
     */
    private var videoTimingMsgRunnableMap = ArrayMap<Int, Runnable>()

    private var hasHungOut = false

    private var isShowedFreeMatchRankingPop = false
    private var followModule: FollowModule? = null
    private var notifyRootView :  View? = null
    private var allStationNotifyController :  NoticeBar? = null
    private var giftInviteControl : GiftPanel? = null

    private var gpBuyController : GpBuyController? = null


    private var hasClickBlurLike: Boolean = false
    private var hasClickConnectLike: Boolean = false
    private var hasConnected: Boolean = false
    private var isShowedGiftGuide :Boolean = false
    private var isKeyBoardShowed: Boolean = false

    private var giftMenuAdatper: GiftMenuAdapter? = null


    private var freeFinishTipPopup : PopupBuilder? = null



    private var isOppositeHungOut = false

    private var isFreeTime = false

    private var showFreeHintPopupWindows: PopupWindow? = null

    var freePopupIcon: ImageView? = null

    /**
     * lateinit: must be assigned before first use, or reading it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var imagePopup: com.qmuiteam.qmui.widget.popup.b_2
    private var consumePerVideoCall = false

    private var connectingWaitSec = 0

    private var discountCardWaitingBinding: DiscountCardWaitingBinding? = null
    private var discountCardCallingBinding: DiscountCardCallingBinding? = null

    private var freePlayPopup: com.qmuiteam.qmui.widget.popup.b_2? = null

    private var getCoinsPerMinSC : Int = 0

    private var threesomeRejectedTimeoutRunnable : Runnable? = null
    private var threesomeRejectedHideRunnable : Runnable? = null

    private var videoCallType = ""
    /**
     * A set, so the same duration entry is only kept once.
     */
    private val callDurationSet: HashSet<String> = HashSet()
    /**
     * Read once when the activity is constructed. Later changes to CommonConfig are not seen by
     * this instance.
     */
    private var consumeTimeNode = CommonConfig.instance.consumeTimeNode
    private var fromId = -1
    private var pageUrl = ""
    /**
     * These defaults apply until the launch arguments overwrite them, e.g. authorType stays "mock"
     * and gender stays "female" when they are not supplied.
     */
    private var authorType = "mock"
    private var partyType = ""
    private var gender = "female"
    private var from = ""
    private var udid = ""
    private var sourceChannel = ""
    private var cardType = ""
    private var fromSource = ""
    private val animator = AnimatorSet()
    /**
     * The fallback avatar resource used until another icon is chosen.
     */
    private var randomIcon = R.drawable.boy1
    private var roomId = ""
    private var streamId = ""
    private var hisStreamId = ""
    private var pullStreamId = ""
    private var pullUserId = ""
    private var pullUserName = ""

    private fun assistGirl(girlId: String, subTotal : Double, nextAssistGap : Int) {
        // No dialog is shown once the activity is finishing or destroyed, because showing it
        // through this activity's fragment manager would fail.
        if (!isFinishing && !isDestroyed) {
            val dialog = AssistGirlDialog.newInstance(subTotal, nextAssistGap);
            // The listener is given the girl id, this activity and the same subTotal that the
            // dialog displays.
            dialog.setListener(AssistGirlListener(girlId,this, subTotal))
            dialog.show(supportFragmentManager, "AssistGirlDialog PlayVideoNewActivity")
        }
    }

    companion object {
        private const val ARG_PARAM_DATA = "argsdgwgd"

        private const val ARG_PARAM_VIDEO = "argdfsgd"
        private const val ARG_PARAM_PAGE_URL = "page_url"
        private const val ARG_PARAM_CHATID = "chat_id"
        private const val ARG_PARAM_AUTHOR_TYPE = "author_type"
        private const val ARG_PARAM_AUTHOR_GENDER = "author_gender"
        private const val ARG_PARAM_AUTHOR_ID = "author_id_str"
        private const val ARG_PARAM_AUTHOR_UDID = "author_udid"
        private const val ARG_PARAM_AUTHOR_SOURCE_CHANNEL = "author_SGSDGS"
        private const val ARG_PARAM_FROM = ""
        private const val ARG_MUST_THIS_GIRL ="ARG_MUST_THIS_GIRL" // 是否需要视频通话指定女孩
        private const val ARG_PARAM_PARTY_TYPE = "ARG_PARAM_PARTY_TYPE"

        private const val IS_FROM_VERTICAL = "IS_FROM_VERTICAL" // 是否来自直播间三连播通话，通话结束后直播间三连播继续播放

        private const val CARD_ID = "CARD_ID"

        private const val IS_THREESOME = "IS_THREESOME" // 是否为新游戏三人入口匹配

        /**
         * This lives in the companion object, so the last show time is shared by every instance in
         * the process and survives when the activity is recreated.
         */
        private var gameAnimateLastShowTm: Long = 0
        /**
         * 1000 * 60 * 3 = 180000 ms, i.e. the game animation is shown at most once every three
         * minutes.
         */
        private var gameAnimateShowMinInterval: Long = 1000 *60 * 3

        private val UNLOCK_TYPE_DEFAULT = 0 //解锁视频

        private const val UNLOCK_TYPE_2 = 2 //解锁语音

        private const val UNLOCK_TYPE_3 = 3 //解锁直播

        private const val TAG = "PlayVideo_camera"
    }

    private val LIVE_EXIT = "HANG_OUT_LIVE_CHAT"

    /**
     * Playback starts on the small stream layer until this is changed.
     */
    private var zegoVideoStreamType = ZegoVideoStreamType.SMALL
    private var sudGaming: Boolean = false

    private var callHistoryGirlIdList: ArrayList<String> = ArrayList()

    private fun bannerInit() {
        // Visibility is refreshed before the early return, so the banner state is updated even
        // when there are no options to show.
        checkUpdateBannerVisibility()
        // Nothing is bound when the bean is missing or its option list is null or empty.
        if(currentBean==null || currentBean?.tempActivityOptionList == null || currentBean?.tempActivityOptionList?.isEmpty() == true){
            return
        }
        // The list is captured once here and shared by the image loader and the click listener
        // below.
        var optionList = currentBean!!.tempActivityOptionList

        // banner advertisement display
        binding?.banner?.let {
            bannerImageLoader = object : BannerImageLoader() {
                override fun displayImage(context: Context?, obj: Any, imageView: View) {
                    // Every banner item is assumed to be a TempActivityOption; any other type
                    // fails this cast.
                    val ativityOption = obj as VideoCallBean.TempActivityOption
                    imageView.background = ResourcesCompat.getDrawable(context!!.resources, R.drawable.bg_max_black_corner, null)
                    val imageIcon = imageView.findViewById<View>(R.id.image_icon) as SimpleDraweeView

                    // The three known activity names use bundled icons. Any other option loads its
                    // icon from its url.
                    if(ativityOption.activityName == NewcomerKeys.newcomerTask){
                        imageIcon.setActualImageResource(R.drawable.flake)
                    } else if(ativityOption.activityName == NewcomerKeys.quiz){
                        imageIcon.setActualImageResource(R.drawable.q_mark)
                    } else if(ativityOption.activityName == NewcomerKeys.luckyGiftWindow){
                        imageIcon.setActualImageResource(R.drawable.lucky_gift_icon)
                    } else{
                        imageIcon.setImageURI(ativityOption.url)
                    }

                    val imageTitle = imageView.findViewById<View>(R.id.image_title) as TextView
                    imageTitle.text = ativityOption.title
                }

                // Each banner page is inflated from the same layout, which must contain image_icon
                // and image_title for displayImage to find.
                override fun createImageView(context: Context?): View? {
                    return View.inflate(context, R.layout.view_banner_image_layout, null)
                }
            }
            // The loader, images and listeners are all set before start() below, so the first page
            // is already drawn with them.
            binding?.banner?.setImageLoader(bannerImageLoader)
            binding?.banner?.setImages(optionList)
            binding?.banner?.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) { // 滑动时触发时间
                }

                override fun onPageSelected(position: Int) { // 改变viewPager下标监听
                }

                override fun onPageScrollStateChanged(state: Int) { // 滚动状态变化时调用
                }
            })
            binding?.banner?.setOnBannerListener {
                // The click position indexes the same list that was handed to setImages, so the
                // two must stay one list. A null entry makes the click do nothing.
                val option = optionList[it] as VideoCallBean.TempActivityOption?
                if(option == null){
                    return@setOnBannerListener
                }
                val activityName = option.activityName
                if(activityName == NewcomerKeys.newcomerTask){
                    // Opening the seven-day task sheet is always paired with the click_7days_task
                    // log event below.
                    SevenDaysTaskBottomSheetDialog.newInstance(false)
                        .show(supportFragmentManager, "SevenDaysTaskBottomSheetDialog")
                    //7day任务点击: ICON x REDIRECT x click_7days_task
                    SensorLogReporter.logClickWithGirl(
                        AppInfoHolder.getPageName(),
                        girl,
                        ActionNames.actionName,
                        "ICON",
                        "REDIRECT",
                        SensorsLogSender.Events.click_7days_task
                    )
                } else if(option.activityName == NewcomerKeys.quiz){
                    // The dialog goes on whatever activity is current, which need not be this one.
                    // Nothing is shown when there is no current activity.
                    val activity = AppManager.getCurrentAppCompatActivity()
                    if(activity != null){
                        HalfScreenWebDialog.newInstance2(option.url!!).
                           show(activity.supportFragmentManager, "HalfScreenWebDialog PlayVideoNewActivity")
                   }

                } else if(option.activityName == NewcomerKeys.luckyGiftWindow){
                    val activity = AppManager.getCurrentAppCompatActivity()
                    if(activity != null){
                        // The lucky gift popup is anchored to the bottom of the current activity's
                        // decor view, not this activity's views.
                        LuckyGiftBottomPop.create(activity, null, UserSession.getSessionId()).onShowAt(activity.window.decorView, Gravity.BOTTOM,0,0)
                    }
                } else{
                    // An empty url, or one not starting with "http" (which also matches "https"),
                    // goes to openGame. Only web links open in the half-screen web dialog.
                    if(TextUtils.isEmpty(option.url) || !option.url.startsWith("http")){
                        LinkClickUtils.openGame("",option.url, false)
                    } else {
                        val activity = AppManager.getCurrentAppCompatActivity()
                        if(activity != null){
                            HalfScreenWebDialog.newInstance2(option.url!!)
                                .show(activity.supportFragmentManager, "HalfScreenWebDialog PlayVideoNewActivity")
                        }
                    }
                }
            }
            it.isAutoPlay(true)
            // Pages auto-advance, with a delay of 3000 between them.
            binding?.banner?.setDelayTime(3000)
            // it and binding?.banner are the same view here, so the calls through either reference
            // configure one banner.
            it.setBannerStyle(1)
            // start() comes last, after auto-play and the delay have been set.
            binding?.banner?.start()
        }
    }

    /**
     * 去购买守护女友，引导
     *
     * @param showView 弹窗锚点，null时以levelLl为锚点，均从底部弹出
     */
    private fun buyGuard(showView: View? = null, privilegeType: String) {
        // Taking a local copy of the field keeps the null check and the purchase callback on the
        // same object, even if the field is reassigned later.
        val girl: Girl? = this.girl
        if (girl == null) {
            return
        }
        val guardList: ArrayList<SkuModel>? = PayUtils.getAvailableSkus()
        // When no SKU is available, no popup is shown. Otherwise only the first SKU in the list is
        // offered.
        if (guardList != null && !guardList!!.isEmpty()) {
            val buyPopupWindow = ViewUtils.showBuyGuard(
                this,
                guardList!![0],
                getPAGE(),
                "-1",
                object  : BillingRepository.BuyCallBack {
                    // On success the guard state is updated locally. The status becomes opened
                    // and, when love info exists, the expiry days take the SKU's num as text, e.g.
                    // num 30 becomes "30".
                    override fun buySuccess(flag: Int) {
                        binding?.blurLike?.visibility = View.GONE
                        if (girl != null) {
                            girl!!.guardStatus = StatusLabels.opened
                        }
                        if (girl != null && girl!!.loveInfo != null) {
                            girl!!.loveInfo!!.guardExpireDays = guardList!![0].num.toString()
                        }
                        showGuardGirl()
                    }

                    // A failed purchase leaves the girl, the blur overlay and the popup state
                    // unchanged.
                    override fun buyFailed(reason: String) {}
                },
                null,
                null,
                girl,
                if (girl!!.authorId != null) girl!!.authorId else if (udid != null) udid else "-1",
                "call_connected_page",
                GirlClickCallback(girl, this),
                privilegeType
            )
            // The popup is anchored at showView when one is given, otherwise at levelLl. Both open
            // from the bottom.
            if (showView != null) {
                buyPopupWindow?.onShowAsDropDown(showView, Gravity.BOTTOM, 0, 0)
            } else {
                // With no anchor given, levelLl is read through binding, so binding must still be
                // set when this runs.
                buyPopupWindow?.onShowAsDropDown(binding!!.levelLl, Gravity.BOTTOM, 0, 0)
            }
        }
    }


}
