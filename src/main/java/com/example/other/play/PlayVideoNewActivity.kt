package com.example.other.play

import com.airbnb.lottie.LottieAnimationView
import com.example.other.author.ShowBuyPopBuyCallback
import com.example.other.dialog.GuardTipListener
import com.example.other.liveroom.PlayUrlImageListener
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
import com.example.config.view.BuyCountDownPop
import com.example.config.view.BuyEasyPopupNew
import com.example.config.view.BuyEasyVipPopup
import com.example.other.chat.ChatTipAdapter
import com.example.other.databinding.ActivityPlayNewBinding
import app.analytics.ActionNames
import tracking.PageTracker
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
import com.zyyoona7.popup.EasyPopup
import talvovik.UserEnterEffect
import com.example.PopuWindows.PopuWindowsHint
import com.example.cache.VideoCacheManager
import com.example.config.SystemUtil
import com.example.config.ThreadUtil
import com.example.config.model.ChatContentModel
import com.example.config.model.ChatItem
import app.constants.CallSession
import android.graphics.drawable.Drawable
import android.text.Spannable
import android.text.SpannableString
import android.view.LayoutInflater
import android.widget.Button
import androidx.appcompat.widget.AppCompatTextView
import app.constants.EntryChannelKeys
import app.constants.EventKeys
import app.constants.PageKeys
import app.constants.VideoChatKeys
import com.bumptech.glide.request.RequestListener
import com.example.config.AppContextHolder
import com.example.config.TimeUtils
import com.example.config.singleClick
import com.example.config.view.CenteredImageSpan
import com.example.config.R as ConfigR
import com.qmuiteam.qmui.widget.popup.QMUINormalPopup
import com.qmuiteam.qmui.widget.popup.QMUIPopups
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import me.jessyan.autosize.utils.AutoSizeUtils
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import android.net.Uri
import app.analytics.LogKeys
import app.constants.CallPathConfig
import app.constants.CommandTypes
import app.constants.MsgType
import app.constants.UiStateTypes
import com.example.config.DebugLogger
import com.example.config.GiftImageLoader
import com.example.config.LogReporter
import com.example.config.dialog.PhoneNumberDialog
import com.example.config.log.umeng.log.SensorsLogConst
import com.example.config.log.umeng.log.UiLogHandler
import com.example.config.model.CommandModel
import com.example.config.model.gift.GiftModel
import com.example.other.CallNotificationManager
import com.hwangjr.rxbus.RxBus
import org.json.JSONObject
import androidx.recyclerview.widget.LinearLayoutManager
import com.example.config.DensityUtils
import com.example.config.dialog.gift.GiftDataFragment
import com.example.config.dialog.gift.GiftLiveAdapter
import com.example.config.model.gift.GiftMenuModel
import com.example.config.view.SpaceItemDecoration
import app.constants.ContextProvider
import app.constants.GiftSource
import app.constants.GiftTypeKeys
import app.constants.GuardGirlTypes
import app.constants.LiveKeys2
import app.constants.RoomTypeConfig
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.example.cache.AvatarLoader
import com.example.config.CountryHelper
import com.example.config.ImageLoadListener2
import com.example.config.view.CircleCropTransform
import app.analytics.ItemTypes
import com.example.config.MmkvPreferences
import com.example.config.ToastUtils
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import app.constants.CallingStates
import app.constants.PrefKeys
import constants.StopPages
import im.zego.zegoexpress.constants.ZegoPlayerState
import im.zego.zegoexpress.constants.ZegoPublisherState
import im.zego.zegoexpress.constants.ZegoRoomMode
import im.zego.zegoexpress.constants.ZegoRoomState
import im.zego.zegoexpress.constants.ZegoScenario
import im.zego.zegoexpress.constants.ZegoStreamQualityLevel
import im.zego.zegoexpress.constants.ZegoUpdateType
import im.zego.zegoexpress.entity.ZegoPlayStreamQuality
import im.zego.zegoexpress.entity.ZegoPublishStreamQuality
import im.zego.zegoexpress.entity.ZegoStream
import im.zego.zegoexpress.entity.ZegoUser
import android.graphics.Color
import ui.click.setDebouncedClickListener
import com.example.config.view.CircleTextProgressbar
import android.text.Editable
import android.text.TextWatcher
import android.view.MotionEvent
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.example.config.StatusBarHelper
import com.example.config.model.ReportModel
import com.example.config.view.RoundOutlineProvider
import app.constants.RejectReason
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.example.config.TextHelper
import com.example.config.ChannelInfo
import com.example.config.ZegoEngineHolder
import com.example.config.model.game.LiveMoreItemModel
import app.constants.GameTypes
import app.constants.VipPrivilegeKeys
import org.json.JSONException
import android.widget.CompoundButton
import app.constants.BlurActionKeys
import app.network.ApiProvider
import com.example.config.ImageLoader2
import com.example.config.KeyboardHelper
import com.example.config.base.SoundEffectManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.example.config.CacheKeyGlideUrl
import com.example.config.model.CommonResponseT
import com.example.config.model.NotifyGirlResult
import com.example.config.view.ContextTransformation
import im.zego.zegoexpress.entity.ZegoRoomConfig
import io.reactivex.disposables.Disposable
import java.util.ArrayList
import jp.wasabeef.glide.transformations.BlurTransformation
import android.annotation.SuppressLint
import com.tbruyelle.rxpermissions2.RxPermissions
import app.constants.CallRecordTitles
import com.example.cache.VideoExtendCallback
import com.example.config.model.CallHistoryDaoUtils
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack
import com.example.config.luckygift.dialog.GiftAnimDialog
import com.tencent.bugly.crashreport.CrashReport
import app.constants.AnimTypeKeys
import app.constants.PurchaseSourceKeys
import app.constants.PaymentMethods
import app.constants.PageNames
import android.view.ViewGroup
import com.example.config.model.GameOptionEntity
import com.example.other.R.id
import com.example.other.R.layout
import org.jetbrains.anko.textColorResource
import androidx.core.content.ContextCompat
import com.example.config.base.PopupButtonClickListener
import app.constants.BuyTypes
import android.content.Intent
import androidx.compose.runtime.internal.StabilityInferred
import app.capture.ScreenCaptureUtils
import com.example.coin.ui.add.AddVipActivity
import com.example.config.AppLogger
import app.gift.AnimationUserInfo
import app.gift.GiftCommand
import app.gift.GiftInfo2
import org.jetbrains.anko.textResource
import android.os.Bundle
import android.text.style.UnderlineSpan
import com.example.other.chat.detail.ChatDetailActivity
import com.example.other.pkcall.PKCallActivity
import com.example.other.pkcall.PKCallFragment
import com.example.other.pkcall.dialog.SelectPkGirlBottomSheetDialog
import com.example.other.pkcall.dialog.StartPkDialog
import app.constants.BusyStatus
import kotlin.math.ceil
import com.example.config.model.GirlList
import com.example.config.setClickInterval
import kotlin.jvm.internal.Ref
import app.analytics.GiftKeys
import android.view.WindowManager
import com.example.config.AnalyticsEventLogger
import com.example.config.model.ConsumeLogModel
import app.constants.CoinKeys
import app.constants.UserSources
import java.util.HashSet
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import io.reactivex.disposables.CompositeDisposable
import com.example.config.model.LoveInfoUpdateBean
import com.example.config.model.LuckyGiftList
import com.shuyu.gsyvideoplayer.utils.GSYVideoType
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import tracking.HangUpReasons
import android.app.Activity
import im.zego.zegoexpress.constants.ZegoViewMode
import im.zego.zegoexpress.entity.ZegoCanvas
import com.example.config.dialog.gift.lucky.LuckyGiftResultLauncher
import im.zego.zegoexpress.constants.ZegoPublishChannel
import im.zego.zegoexpress.entity.ZegoPlayerConfig
import im.zego.zegoexpress.entity.ZegoPublisherConfig
import com.example.other.play.VideoCallView
import android.animation.Animator
import com.example.config.log.umeng.log.SensorsLogConst.Tasks
import com.example.other.R as OtherR
import com.qmuiteam.qmui.widget.popup.QMUIPopup
import app.popup.CallPopupData
import app.popup.CallPopupListener
import app.popup.PopupHelper
import event.FollowEvent
import network.ApiLocator
import org.jetbrains.anko.backgroundResource
import com.example.config.model.HistoryListModel
import com.example.config.model.WhatsAppResponse
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.example.config.model.GiftWall
import com.youth.banner.loader.ImageLoaderInterface

/**
 * 视频通话页
 *
 * Video call screen. It also handles the threesome invite flow, the hand-off to a PK call and the
 * busy "try another girl" popup.
 */
class PlayVideoNewActivity : BasePayActivity(), VideoCallView, ChatView, KeyboardHeightListener {
    var currentBean: VideoCallBean? = null


    /**
     * lateinit: reading this before it is assigned throws UninitializedPropertyAccessException.
     */
    override lateinit var presenter: ChatPresenter

    private var engine: ZegoExpressEngine? = null
    private var eventHandler: IZegoEventHandler? = null
    private var currentSudMgId: Long? = null

    private var assistCountDownTimer: CountDownTimer? = null
    private var assistGirlInfo: AssistGirlInfo? = null

    var binding: ActivityPlayNewBinding? = null
    /**
     * lateinit: must be assigned before first use, or reading it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var adapter: ChatTipAdapter

    private var bannerImageLoader: BannerImageLoader? = null

    var girl: Girl? = null

    // 输入键盘的高度
    var xHeight = 0
    private var timeCountTimer: CountDownTimer? = null

    internal var timeCountLong = 0

    //每次视频匹配的通话消耗计时
    private var consumeTimer: CountDownTimer? = null
    private var consumeTime = 0
    // 计数累计通话时间
    private var consumeCount = 0
    //连接开始时间
    private var connectStartTime: Long = 0
    private var videoStartTime: Long = 0
    //当前网络连接用时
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
    internal var freeTime = -1
    private var videoCallGirlId = ""

    private var stopPage = ""
    private var skillTimer: CountDownTimer? = null
    private var loading: Dialog? = null
    internal var isTimerRuning = false
    private var keyboardHeightProvider: KeyboardHeightProvider? = null
    private var gameController: LotteryController? = null
    private var giftPanDialog: GiftPanDialog2? = null
    private var gameStartTimer: CountDownTimer? = null

    var chatId = 0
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
    internal var needStay = false // 是否需要弹出挽留弹窗
    internal var hasLoadHistory = false
    private var hasPermission = false
    private var hasUnlock = false
    private var hasUnlockMock = false
    var hasUser = false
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
    /**
     * This holds the buy type whose popup was held back because the special popup was shown
     * instead.
     */
    private var buyPopPendingType: String? = null

    internal var isTanchuang = false
    private var buyCountDownPopNewOne: BuyCountDownPop? = null
    private var hasPaidForChatGirl = false // false:没有买过临时女 true:买过临时女
    private var toAddCoin = false
    private var videoCallNum: Long = 0
    internal var isFreeWithChatGirl = false // 是否只有临时女孩
    internal var isFreeWithChatGirlVideoCall = false // 是否只有临时女孩在进行视频通话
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
    // 节点弹窗
    private var nodeConfirmPop: CustomPopupWindow? = null
    private var mGiftPopup: com.qmuiteam.qmui.widget.popup.QMUIPopup? = null

    private var isForward //是否是转发进入的视频通话
            = false
    private var mustThisGirl = false // 是否需要视频通话指定女孩

    //卡id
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

    internal var loadFailed = false

    private var notEnoughBeforePlayPop: BuyEasyPopupNew? = null
    private var buyEasyVipPopups: BuyEasyVipPopup? = null
    var buyVipAndCoinPopup: BuyEasyPopupNew? = null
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
        PAGE = "live_chat"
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

    //礼物菜单菜单栏
    private var giftMenuAdatper: GiftMenuAdapter? = null


    private var freeFinishTipPopup : EasyPopup? = null



    private var isOppositeHungOut = false

    internal var isFreeTime = false

    private var showFreeHintPopupWindows: PopupWindow? = null

    var freePopupIcon: ImageView? = null

    /**
     * lateinit: must be assigned before first use, or reading it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var imagePopup: com.qmuiteam.qmui.widget.popup.QMUIPopup
    private var consumePerVideoCall = false

    /**
     * zego 连接中的等待计时，每秒刷新已等待的秒数
     */
    private var connectingWaitSec = 0

    private var discountCardWaitingBinding: DiscountCardWaitingBinding? = null
    private var discountCardCallingBinding: DiscountCardCallingBinding? = null

    private var freePlayPopup: com.qmuiteam.qmui.widget.popup.QMUIPopup? = null

    // 每分钟多少金币
    private var getCoinsPerMinSC : Int = 0

    private var threesomeRejectedTimeoutRunnable : Runnable? = null
    private var threesomeRejectedHideRunnable : Runnable? = null

    var videoCallType = ""
    /**
     * A set, so the same duration entry is only kept once.
     */
    private val callDurationSet: HashSet<String> = HashSet()
    /**
     * Read once when the activity is constructed. Later changes to CommonConfig are not seen by
     * this instance.
     */
    private var consumeTimeNode = CommonConfig.getInstance().consumeTimeNode
    //videoid
    private var fromId = -1
    private var pageUrl = ""
    /**
     * These defaults apply until the launch arguments overwrite them, e.g. authorType stays "mock"
     * and gender stays "female" when they are not supplied.
     */
    var authorType = "mock"
    private var partyType = ""
    var gender = "female"
    private var from = ""
    var udid = ""
    var sourceChannel = ""
    private var cardType = ""
    private var fromSource = ""
    private val animator = AnimatorSet()
    /**
     * The fallback avatar resource used until another icon is chosen.
     */
    private var randomIcon = R.drawable.boy1
    var roomId = ""
    var streamId = ""
    var hisStreamId = ""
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
            dialog.setListener(AssistGirlListener(girlId, this, subTotal))
            dialog.show(supportFragmentManager, "AssistGirlDialog PlayVideoNewActivity")
        }
    }

    companion object {
        const val ARG_PARAM_DATA = "argsdgwgd"

        const val ARG_PARAM_VIDEO = "argdfsgd"
        const val ARG_PARAM_PAGE_URL = "page_url"
        const val ARG_PARAM_CHATID = "chat_id"
        const val ARG_PARAM_AUTHOR_TYPE = "author_type"
        const val ARG_PARAM_AUTHOR_GENDER = "author_gender"
        const val ARG_PARAM_AUTHOR_ID = "author_id_str"
        const val ARG_PARAM_AUTHOR_UDID = "author_udid"
        const val ARG_PARAM_AUTHOR_SOURCE_CHANNEL = "author_SGSDGS"
        const val ARG_PARAM_FROM = ""
        const val ARG_MUST_THIS_GIRL ="ARG_MUST_THIS_GIRL" // 是否需要视频通话指定女孩
        const val ARG_PARAM_PARTY_TYPE = "ARG_PARAM_PARTY_TYPE"

        const val IS_FROM_VERTICAL = "IS_FROM_VERTICAL" // 是否来自直播间三连播通话，通话结束后直播间三连播继续播放

        const val CARD_ID = "CARD_ID"

        const val IS_THREESOME = "IS_THREESOME" // 是否为新游戏三人入口匹配

        /**
         * This lives in the companion object, so the last show time is shared by every instance in
         * the process and survives when the activity is recreated.
         */
        private var gameAnimateLastShowTm: Long = 0
        /**
         * 1000 * 60 * 3 = 180000 ms, i.e. the game animation is shown at most once every three
         * minutes.
         */
        var gameAnimateShowMinInterval: Long = 1000 *60 * 3

        /** One swing of the game icon; the attention animation lasts 20 of them. */
        const val gameAnimateMaxInterval: Long = 500

        /** The unlock state kept for a girl after a buy popup: bought, or still locked. */
        const val UNLOCKED_BUY_STATE = 1
        const val LOCKED_BUY_STATE = 0

        private val UNLOCK_TYPE_DEFAULT = 0 //解锁视频

        const val UNLOCK_TYPE_2 = 2 //解锁语音

        const val UNLOCK_TYPE_3 = 3 //解锁直播

        const val TAG = "PlayVideo_camera"
        private const val TYPE_NAME_FREE = "freeZego"
        private const val TYPE_NAME_INTERNATIONAL = "subZego"
        private  const val TYPE_NAME_PAY = "payZego"

        /**
         * The last-show time is private, so this is the only way to write it from outside.
         */
        fun setGameAnimateLastShowTm(l: Long) {
            gameAnimateLastShowTm = l
        }
    }

    private val LIVE_EXIT = "HANG_OUT_LIVE_CHAT"

    /**
     * Playback starts on the small stream layer until this is changed.
     */
    var zegoVideoStreamType = ZegoVideoStreamType.SMALL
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
                override fun displayImage(context: Context, obj: Any?, imageView: View) {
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
                override fun createImageView(context: Context?): View {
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
                        PageTracker.currentPage(),
                        girl,
                        ActionNames.sevenDaysTask,
                        "ICON",
                        "REDIRECT",
                        SensorsLogSender.Events.click_7days_task
                    )
                } else if(option.activityName == NewcomerKeys.quiz){
                    // The dialog goes on whatever activity is current, which need not be this one.
                    // Nothing is shown when there is no current activity.
                    val activity = AppManager.getCurrentAppCompatActivity()
                    if(activity != null){
                        HalfScreenWebDialog.newInstance(option.url!!).
                           show(activity.supportFragmentManager, "HalfScreenWebDialog PlayVideoNewActivity")
                   }

                } else if(option.activityName == NewcomerKeys.luckyGiftWindow){
                    val activity = AppManager.getCurrentAppCompatActivity()
                    if(activity != null){
                        // The lucky gift popup is anchored to the bottom of the current activity's
                        // decor view, not this activity's views.
                        LuckyGiftBottomPop.create(activity, "", UserSession.getSessionId()).showAtLocation(activity.window.decorView, Gravity.BOTTOM,0,0)
                    }
                } else{
                    // An empty url, or one not starting with "http" (which also matches "https"),
                    // goes to openGame. Only web links open in the half-screen web dialog.
                    if(TextUtils.isEmpty(option.url) || !option.url.startsWith("http")){
                        LinkClickUtils.openGame("",option.url, false)
                    } else {
                        val activity = AppManager.getCurrentAppCompatActivity()
                        if(activity != null){
                            HalfScreenWebDialog.newInstance(option.url!!)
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
                PAGE,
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
                GuardTipListener(),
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

    /**
     * 缓存视频列表项的视频地址
     */
    private fun cacheNodeVideo(payVideoItem: VideoCallBean.PayVideoListItem?) {
        // Preloading is best effort, so any failure, including errors, is swallowed.
        try {
            VideoCacheManager.getInstance()
                .preload(AppManager.appContext, payVideoItem?.playUrl, payVideoItem?.playUrl?.hashCode().toString(), null, null)
        } catch (e: Throwable) {
        }
    }

    /**
     * 缓存当前视频的视频地址
     */
    private fun cacheVideo() {
        try {
            // get(0) throws on an empty URL list; the catch below absorbs it.
            VideoCacheManager.getInstance().preload(
                AppManager.appContext, currentBean?.video?.playUrlList?.get(0),
                currentBean?.video?.link, null, null
            )
        } catch (e: Throwable) {
        }
    }

    /**
     * 按每分钟金币扣费，并更新折扣卡显示
     */
    private fun calculateCoin(reason: String) {
        val am = CommonConfig.AccountManager.getInstance()
        // A null udid is sent as an empty string.
        am.consumeCoins(
            getCoinsPerMin(),
            CallSession.sessionId(),
            udid ?: "",
            reason,
            am.consumeScene,
            getConsumeLogModel()
        )
        // Records the per-minute rate that was just charged.
        getCoinsPerMinSC = getCoinsPerMin()
        showConsumeAnimation()
        // Only the first charge on a call with preReduceCoins above 0 shows the discount card, and
        // that charge is left out of consumeCount. Every later charge adds one minute.
        if ((currentBean?.preReduceCoins ?: 0) > 0 && !consumePerVideoCall) {
            consumePerVideoCall = true
            showDiscountCardCalling()
        } else {
            consumeCount++
        }
        // A local copy lets the mutable property be smart-cast for the range check.
        val cardId = cardId
        if (cardId != null && cardId >= 0) {
            val discountMins = currentBean?.discountMins ?: 0
            // A discountMins of 0 hides the card at once; a positive value hides it once that many
            // minutes are counted (3 hides it on the third). A negative value never hides it.
            if (discountMins == 0 || discountMins > 0 && consumeCount >= discountMins) {
                hideDiscountCardCalling()
            }
        }
        // Fires on every charge from the second counted minute on, not just once.
        if (consumeCount > 1) {
            AnalyticsEventLogger.logVideoChatSpend()
        }
    }

    private fun cancelCommonTimer() {
        commonTimer?.cancel()
    }

    private fun cancelLeaveTimer() {
        startLeaveTimer?.cancel()
    }

    // 礼物面板未显示时重新打开
    private fun reopenGiftPanIfHidden() {
        val pan = giftPanDialog
        // A dialog that is missing or not visible is rebuilt.
        if (pan == null || !pan.isVisible) {
            initGiftPan()
        }
    }

    internal fun checkIsFree(): Boolean {
        // True when either free-call flag is set.
        return isFreeTime || isFreeWithChatGirlVideoCall
    }

    /**
     * 权限检查
     */
    private fun checkOrRequestPermission(): Boolean {
        return SystemUtil.checkPermission(this)
    }

    /**
     * 检查当前状态：是否满足 3P 开启条件
     */
    private fun checkThreesomeIsUse(): Boolean {
        val am = CommonConfig.AccountManager.getInstance()
        // Falls back to 500 coins when room status or its threshold is missing.
        val threeCallMinCoins = am.roomStatusData?.threesomeCallMinCoins ?: 500

        // Below the threshold, a recharge prompt is shown and the method returns false. The call
        // only continues from the popup's confirm action.
        return if (am.coins < threeCallMinCoins) {
            PopuWindowsHint.showConfirmPopup(
                this,
                "",
                resources.getString(R.string.threesome_use_min_coin, threeCallMinCoins.toString()),
                getResources().getString(R.string.threesome_use_min_coin_recharge),
                { showBuyPop("", 1, true, false, false, false) },
                false
            )?.let {
                // The popup is only shown while the binding and playLayout exist.
                binding?.playLayout?.let { it1 -> it.show(it1, this, "PlayVideoNewActivity checkThreesomeIsUse") }
            }
            false
        } else {
            true
        }
    }

    private fun checkUpdateBannerVisibility() {
        // A null or empty option list hides it.
        if (currentBean?.tempActivityOptionList.isNullOrEmpty()) {
            hideBackpack()
        } else {
            binding?.banner?.visibility = View.VISIBLE
        }
    }

    private fun clearBuyPopPending() {
        // Every pending popup field is reset, so none is left over from an earlier request.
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

    private fun clearVideoTimingMsgRunnableMap() {
        // Each pending main-thread task is cancelled before the map is cleared, so no timed
        // message fires after this.
        for (entry in videoTimingMsgRunnableMap) {
            ThreadUtil.cancelMainTask(entry.value)
        }
        videoTimingMsgRunnableMap.clear()
    }

    // 挂断确认弹窗的回调
    private fun connectedHangOutConfirmFinish1() {
        hungOutFinish()
    }

    private fun connectedHangOutNoop1() {
    }

    private fun connectedHangOutConfirmFinish2() {
        hungOutFinish()
    }

    private fun connectedHangOutNoop2() {
    }

    /**
     * 连接中退出：弹出提示，关闭后结束页面
     */
    private fun connectingExit() {
        // Skips the popup once the activity is finishing or destroyed.
        if (this.isFinishing || this.isDestroyed) return
        runOnUiThread {
            val hint = PopuWindowsHint.showConfirmPopup(
                this, resources.getString(R.string.popu_play_error_tv2), resources.getString(R.string.popu_play_error_tv6),
                resources.getString(R.string.ok),
                { },
                true,
                onDismissCallback = { finish() }
            )

            // Showing is posted to connectLayout so it runs on that view's message queue, after
            // the current frame.
            binding?.connectLayout?.post {
                hint?.let {
                    it.show(
                        binding?.connectLayout,
                        this,
                        "PlayVideoNewActivity connectingExit"
                    )
                }
            }
        }
    }

    private fun controlHideChat() {
        inputMessageIsShow = false

        binding?.ivMessageControl?.setImageResource(R.drawable.icon_message_show)
        hideChat()
    }

    private fun controlShowChat() {
        inputMessageIsShow = true

        binding?.ivMessageControl?.setImageResource(R.drawable.icon_message_close)
        showChat()
    }

    /**
     * 本地创建聊天内容
     */
    private fun createVideoMsg(msg: String): ChatItem {
        val chatMsg = ChatItem()
        // Messages built here are local only, with id 0 and the girl as both author and sender.
        chatMsg.id = 0
        chatMsg.dbAuthorId = currentBean?.girlId

        chatMsg.msgType = "text"
        chatMsg.fromId = currentBean?.girlId
        val chatContentModel = ChatContentModel()
        chatContentModel.type = "text"
        chatContentModel.text = msg
        // Content holds the JSON of the same model; it is null when no Gson instance is
        // configured.
        val content = CommonConfig.AccountManager.getInstance().gson?.toJson(
            chatContentModel
        )
        chatMsg.contentModel = chatContentModel
        chatMsg.content = content
        return chatMsg
    }

    internal fun dotAnimationSetVisibility(vis: Int) {
        if (vis == View.VISIBLE) {
            binding?.svgaBgAnimation?.stepToFrame(0, true)
            // Throws if the binding has already been released.
            val scaleX = ObjectAnimator.ofFloat(binding!!.icon, View.SCALE_X, 1f, 0.8f, 1f)
                .setDuration(1200)
            // Each 1200 ms pulse shrinks the icon to 80% and back. A repeat count of 100 runs it
            // 101 times, about 121 seconds.
            scaleX.repeatCount = 100
            val scaleY = ObjectAnimator.ofFloat(binding!!.icon, View.SCALE_Y, 1f, 0.8f, 1f)
                .setDuration(1200)
            scaleY.repeatCount = 100
            animator.playTogether(scaleX, scaleY)
            animator.start()
        } else {
            binding?.svgaBgAnimation?.stopAnimation()
            animator.cancel()
        }
    }

    private fun editFakeVisibility() {
        // Only ever shows the fake edit box; it never hides it.
        if (inputMessageIsShow) {
            binding?.editFake?.visibility = View.VISIBLE
        }
    }

    private fun enterEffectRunnable() {
        val am = CommonConfig.AccountManager.getInstance()
        val roomStatusData = am.roomStatusData
        if (roomStatusData != null) {
            val rideOutfitId = roomStatusData.rideOutfitId
            // The entry effect only plays when a ride outfit id above 0 is set.
            if (rideOutfitId != null && rideOutfitId > 0) {
                binding?.highLevelEntryLayout?.visibility = View.VISIBLE
                val chatId = am.chatId
                val udid = am.userId
                // Level 5 gives "Lv5".
                val nickName = String.format("Lv%s", roomStatusData.level)
                UserEnterEffect.enqueue(
                    this,
                    chatId.toString(),
                    udid,
                    nickName,
                    roomStatusData.level,
                    binding!!.highUserCl,
                    binding!!.highUserAvatar,
                    binding!!.highUserName,
                    binding!!.highUserType,
                    binding!!.animThumb,
                    binding!!.highEntryAnimView,
                    R.drawable.default_icon_round,
                    true,
                    rideOutfitId,
                    am.roomStatusData?.avatarFrameOutfitId
                )
            }
        }
    }

    /**
     * 退出
     */
    private fun exit() {
        // Same guard and dismiss-to-finish flow as connectingExit, but the text names the girl.
        if (this.isFinishing || this.isDestroyed) return
        runOnUiThread {
            val hint = PopuWindowsHint.showConfirmPopup(
                this, resources.getString(R.string.popu_play_error_tv2), girl?.nickname + " " +
                        AppManager.appContext.getString(R.string.popu_play_error_tv5),
                resources.getString(R.string.ok),
                { },
                true,
                onDismissCallback = { finish() }
            )
            binding?.connectLayout?.post {
                hint?.let {
                    it.show(
                        binding?.connectLayout,
                        this,
                        "PlayVideoNewActivity exit"
                    )
                }
            }
        }
    }

    private fun freePlay() {
        if (CommonConfig.getInstance().loadHistoryAuthorTypes
                ?.contains(authorType ?: "") == true && !hasLoadHistory
        ) {
            //先加载聊天数据
            presenter?.loadHistory(authorType)
            // History loads at most once per activity instance, and only for the configured author
            // types.
            hasLoadHistory = true
        }
        binding?.freeTipTv?.text = AppContextHolder.appContext.getString(ConfigR.string.activity_play_new_tv8)
        binding?.freeTipLayout?.visibility = View.VISIBLE
        binding?.freeTipLayout?.singleClick {
            showBuyVipAndCoins(1, 0, "free_videoCall_window")
        }
        // 如果弹窗为空，则创建弹窗
        if (freePlayPopup == null) {
            val contentView = LayoutInflater.from(this@PlayVideoNewActivity)
                .inflate(OtherR.layout.free_play_pop, null)
            val tip: AppCompatTextView? = contentView.findViewById<AppCompatTextView>(OtherR.id.tip)
            val ok: Button? = contentView.findViewById<Button>(OtherR.id.ok)
            val close: ImageView? = contentView.findViewById<ImageView>(OtherR.id.close)

            val drawable = resources.getDrawable(ConfigR.drawable.coins, null)
            drawable.setBounds(
                0,
                0,
                AutoSizeUtils.sp2px(AppContextHolder.appContext, 15f),
                AutoSizeUtils.sp2px(AppContextHolder.appContext, 15f)
            )
            freePopupIcon = contentView.findViewById(OtherR.id.free_popup_icon)
            val centeredSpan = CenteredImageSpan(drawable, 1)
            val tempStr = AppContextHolder.appContext.getString(ConfigR.string.free_play_pop_tv2)
            val str = String.format(tempStr, CommonConfig.getInstance().defaultCoinsPerMin)

            val e = SpannableString(str)
            // The icon span is placed by counting from the end of the formatted text, replacing
            // characters length-9 until length-4. Every translation of the string must keep that
            // tail layout, and text shorter than 9 characters makes setSpan throw.
            e.setSpan(centeredSpan, e.length - 9, e.length - 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            tip?.text = e
            ok?.singleClick {
                freePlayPopup?.dismiss()
            }
            close?.singleClick {
                freePlayPopup?.dismiss()
            }

            // 创建弹窗
            freePlayPopup = QMUIPopups.popup(this@PlayVideoNewActivity, -2, -2)
                .preferredDirection(2)
                .edgeProtection(QMUIDisplayHelper.dp2px(this@PlayVideoNewActivity, 30))
                .view(contentView)
                .dismissIfOutsideTouch(false)
                .dimAmount(0.6f)
                .arrow(false) // 显示/隐藏箭头
                .animStyle(4)
                .onDismiss {
                    // Dismissal drives the next step. Outside touches are ignored, so only the ok
                    // or close buttons get here: free video starts playing, and the free Zego type
                    // logs in.
                    if (videoCallType == "freeVideo") {
                        //视频的时候直接播放视频
                        play()
                    } else if (videoCallType == "freeZego") {
                        //视频弹框展示，退出要执行of 的接口
                        login()
                    }
                }
        }
        //这里需要判断页面没有销毁才展示popup
        if (isFinishing || this.isDestroyed) return
        loadPopupIcon()
        // This throws if the binding has already been cleared.
        freePlayPopup?.show(binding?.icon!!)
        if (videoCallType == "freeVideo") {
            //缓存视频
            cacheVideo()
        }
    }

    private fun gameAnimatorRunnable(activity: PlayVideoNewActivity) {
        if (activity.isFinishing || activity.isDestroyed) {
            return
        }
        // The timer runs for 20 ticks of gameAnimateMaxInterval.
        gameStartTimer = GameStartTimer(
            activity,
            Companion.gameAnimateMaxInterval * 20,
            Companion.gameAnimateMaxInterval
        )
        gameStartTimer?.start()
    }
    private fun getCallRechargeBottomPopupToday(): String {
        val todayDate = Date()
        // With Locale.US the date digits stay ASCII whatever the device locale.
        val dateFormat = SimpleDateFormat(TimeUtils.localizeFormat("yyyy-MM-dd"), Locale.US)
        return dateFormat.format(todayDate)
    }

    private fun getGlideListener(
        message: String,
        imageView: ImageView,
        msg: ChatItem
    ): RequestListener<Drawable> {
        return PlayUrlImageListener(message, imageView, msg, this@PlayVideoNewActivity)
    }

    private fun getLogFunctionValue():String {
        val inputEntranceValue = EntryChannelKeys.videoCall//这里给个默认值
        if (this.sourceChannel == PageKeys.videomatch) {
            return EntryChannelKeys.videoMatch
        } else if (this.sourceChannel == PageKeys.momentMy) {
            return EntryChannelKeys.swipeCard
        } else if (this.sourceChannel == PageKeys.messageDetail) {
            return EntryChannelKeys.swipeNew
        } else if (this.sourceChannel == PageKeys.liveRoom) {
            return EntryChannelKeys.liveBoardcast
        } else if (this.sourceChannel == PageKeys.party) {
            return EntryChannelKeys.party
        }
        // A null or unmatched source channel reports the video call entrance.
        return inputEntranceValue
    }
    private fun getCoinsPerMin():Int {
        var coinsPerMin: Int? = currentBean?.coinsPerMin
        // A missing, zero or negative per-call price falls back to the configured default.
        if (coinsPerMin == null || coinsPerMin <= 0) {
            coinsPerMin = CommonConfig.getInstance().defaultCoinsPerMin
        }
        if (!consumePerVideoCall) {
            if ((currentBean?.preCallMinutes ?: 0) > 0 && (currentBean?.preReduceCoins
                    ?: 0) > 0
            ) {
                // A pre-reduce price wins only while consumePerVideoCall is false and both
                // preCallMinutes and preReduceCoins are above zero.
                currentBean?.let { return it.preReduceCoins }
            }
        }
        if (cardId != null && cardId!! >= 0) {
            val discountMins = currentBean?.discountMins ?: 0
            // With a card, the original price returns once the charged count reaches discountMins.
            // With discountMins 3, counts 0 to 2 keep the discounted price and count 3 switches to
            // oriCoinsPerMin.
            if (discountMins > 0 && consumeCount >= discountMins) {
                currentBean?.let { return it.oriCoinsPerMin }
            }
        }
        return coinsPerMin
    }
    private fun getGirlAvatar():String? {
        var avatar: String? = currentBean?.avatar
        if (avatar.isNullOrEmpty()) {
            avatar = if (currentBean?.avatarList?.isNotEmpty() == true && !currentBean?.avatarList?.get(
                    0
                )?.url.isNullOrEmpty()
            ) {
                currentBean?.avatarList?.get(0)?.url
            } else if (girl?.avatarList?.isNotEmpty() == true && girl?.authorId ==
                currentBean?.girlId
            ) {
                // The passed-in girl's avatar is used only when she is the same author as the
                // current call.
                girl?.avatarList?.get(0)?.url
            } else {
                avatar
            }
        }
        return avatar
    }
    private fun getSourceChannelModify():String? {
        var sourceChannelModify = sourceChannel
        val lastChatDay = SensorLogReporter.getLastValue(EventKeys.liveChatGirl)
        if (lastChatDay == UserSession.chatSourcePrimary
            || lastChatDay == UserSession.chatSourceSecondary
            || lastChatDay == UserSession.chatSourceTertiary
        ) {
            // The last chat source replaces sourceChannel only when it is one of the three session
            // chat sources.
            sourceChannelModify = lastChatDay
        }
        return sourceChannelModify
    }
    private fun getFreeTimeRemainText(freeRemain: Int):String {
        return "${"After "}$freeRemain ${"seconds, you will be charged"} ${getCoinsPerMin()} ${"coins per minute."}"
    }
    private fun getSecondsUntilNextConsume(): Int {
        return if (consumeTime < consumeTimeNode) {
            consumeTimeNode - consumeTime
        } else if (consumeTime == consumeTimeNode) {
            0
        } else {
            // Past the charge point the count wraps over the minute: consumeTime 50 with node 10
            // gives 60 - 50 + 10 = 20 seconds; consumeTime 5 with node 10 gives 5.
            60 - consumeTime + consumeTimeNode
        }
    }
    private fun getLogIfCharge():Int {
        return if (videoCallType == "payZego" || videoCallType == "payVideo") 1 else 0
    }

    private fun googlePay(product: SkuModel) {
        // The controller is created and attached once, and later purchases reuse it.
        if (gpBuyController == null) {
            gpBuyController = GpBuyController()
            gpBuyController?.attach(this, pageUrl)
        }
        CommonConfig.getInstance().paySource = VideoChatKeys.videoCallKey
        // With no girl, an empty author id is loaded.
        gpBuyController?.loadAuthor(girl?.authorId ?: "")
        gpBuyController?.getBillingRepository()?.setUserLevel(videoCallType)
        gpBuyController?.getBillingRepository()?.setBuyReason("coins_run_out")
        gpBuyController?.getBillingRepository()?.entryChannel = EntryChannelKeys.videoCall
        gpBuyController?.getBillingRepository()?.sessionSource = UserSession.sessionSource
        // 稍后发起购买
        ThreadUtil.runDelayed({
            gpBuyController?.startPurchase(product)
        }, 100L)
    }

    // Parses a pushed command JSON and dispatches it by its type; any failure is swallowed.
    private fun handleCustomCommand(command: String?) {
        kotlin.runCatching {


        // A null command, or JSON that Gson maps to null, does nothing.
        command?.let {
            val customModel =
                AppManager.gson?.fromJson(command, CommandModel::class.java)
            customModel?.let {
                val itType = it.type
                // Branches are tried in order and the first match wins. A type that matches none
                // is dropped without error.
                when {
                    itType == CommandTypes.getUpdateChatMsg() -> {
                        presenter.onChatMsgUpdate(
                            it.data?.anotherId,
                            it.data?.chatId,
                            it.data?.hideMsgWindow
                        )
                    }

                    itType == CommandTypes.getCloseChat() -> {
                        CommonConfig.getInstance().onCloseChat()
                    }

                    itType == CommandTypes.getShowPop() -> {
                        CommonConfig.getInstance().onShowPop(it)
                    }

                    itType==CommandTypes.leaveRoom() -> {
                        LogReporter.reportTask(
                            SensorsLogConst.Tasks.LEAVE_ROOM,
                            mutableMapOf(
                                "task_name" to "leave_room",
                                "author_id_str" to udid,
                                "if_charge" to if (checkIsFree()) 0 else 1
                            )
                        )
                        DebugLogger.debug("live_log2", currentBean?.girlId.toString())
                        DebugLogger.debug("live_log2", girl?.authorId.toString())

                        // Leaving applies only when the sender is the girl of the current call. If
                        // both ids are null they compare equal, so imLeaveRoom still runs.
                        if (currentBean?.girlId == (it.data?.anotherId)) {
                            imLeaveRoom()
                        }
                    }
                    itType==CommandTypes.getRefreshAccount()->{
                        CommonConfig.getInstance().refreshAccount()
                    }
                    itType==CommandTypes.getRefreshUser() ->{
                        CommonConfig.getInstance().refreshGirlData()
                    }
                    itType==CommandTypes.getShowTip()->{
                        val uriStr = it.data?.uri
                        
                        val path = if (uriStr.isNullOrEmpty()) null else Uri.parse(uriStr).path
                        

                        if (videoCallType == "payZego" && path != CallPathConfig.getZegoPath()) {

                            // Because runCatching is inline, this return exits handleCustomCommand
                            // itself, so a payZego call shows only tips whose uri path is the Zego
                            // path. An empty or missing uri gives a null path and is also dropped.
                            return
                        }

                        CallNotificationManager.showPopupTip(
                            it.data?.message,
                            it.data?.uri,
                            it.data?.translateMessage,
                            it.data?.showTransBtn
                        )
                    }
                    itType == CommandTypes.getPhoneDialog() -> {
                        var dialog = PhoneNumberDialog.newInstance(
                            it.data?.message,
                            it.data?.phone
                        )
                        dialog.show(supportFragmentManager, "PhoneNumberDialog")
                    }
                    itType == CommandTypes.getHandleCommand() -> {
                        CommonConfig.getInstance().handleCommand(
                            it,
                            VideoChatKeys.getVideoCallKey(),
                            getLogFunctionValue(), videoCallType
                        )
                    }
                    itType == CommandTypes.getTrySpin() -> {
                        RxBus.get().post("TRY_START_SPIN", it)
                    }
                    itType == CommandTypes.getCardUse() -> {
                        // A card used on the current call's girl goes to the presenter. Any other
                        // card use is passed to the shared handler.
                        if (it.data?.anotherId == (currentBean?.girlId)) {
                            var giftMsgId=it.data.giftMsgId
                            var cardId=it.data.cardId
                            presenter.onCardUse(giftMsgId,cardId)
                        } else {
                            CommonConfig.getInstance().handleCardUse(it)
                        }
                    }
                    itType == CommandTypes.giftInvite() ->{
                        it.data?.let {
                            var model=GiftImageLoader.findGiftById(it.giftId.toLong())
                            // The callback sends the gift only if the id is found among the known
                            // gifts. Otherwise confirming the invite does nothing.
                            giftInviteControl?.show(it.desc,it.giftId,it.showSeconds){
                                    model?.let {
                                        checkAvailableNumSendGift(it)
                                    }
                                    Unit
                            }
                            // The recharge tip and skill panel are hidden so they do not show at
                            // the same time as the invite.
                            hideOtherUi(UiStateTypes.getTipHide())
                        }

                    }
                    itType == CommandTypes.getLevelUp() -> {
                        runCatching {
                            val activity = AppManager.getCurrentActivity()
                            activity?.run {
                                // Inside activity?.run, it is still the command model. For
                                // example, level 3 shows "Lv.3" on both labels of this activity's
                                // binding, whichever activity is current.
                                binding?.levelIvOne?.setText("Lv." + it.data.level)
                                binding?.levelTv?.setText("Lv." + it.data.level)
                                HintPopup.show(
                                    PopuWindowsHint.createIntimacyPopu(this,
                                        {
                                        },
                                        { girl ->
                                            girl.loveInfo?.let {
                                                // The lambda parameter girl shadows the field, so
                                                // the outer instance is named to copy the loveInfo
                                                // across. A null loveInfo leaves the field as it
                                                // was.
                                                this@PlayVideoNewActivity.girl?.loveInfo = it
                                            }
                                            showGuardGirl()
                                        },

                                        data=this@PlayVideoNewActivity.girl),
                                    this.window.decorView,
                                    this@PlayVideoNewActivity,
                                    "PlayVideoNewActivity showIntimacyLevelUpgrade",
                                )
                            }
                            // This runs whether or not a current activity was found, so the data
                            // refreshes even when the popup is skipped.
                            presenter?.refresh()


                        }

                    }
                    itType == CommandTypes.coolPop() -> {
                        runCatching {
                            val activity = AppManager.getCurrentActivity()
                            activity?.run {

                                PopuWindowsHint.createCoolPopu(
                                    this,
                                    {
                                    },
                                    {
                                       },
                                    data = it
                                )
                                    .showOn(
                                        this.window.decorView,
                                        this,
                                        "PlayVideoNewActivity showCoolPop",
                                    )
                            }

                        }
                    }
                    itType == CommandTypes.stockGifts() ->{
                        runCatching {
                            val activity = AppManager.getCurrentActivity()
                            activity?.run {
                                HintPopup.show(
                                    PopuWindowsHint.createStockGiftsPopu(this,"",it.data?.msg?:"","",
                                        {
                                        }),
                                    this.window.decorView,
                                    this,
                                    "PlayVideoNewActivity showStockGifts",
                                )
                            }

                        }
                    }
                    itType==CommandTypes.getSquareNotify()->{
                        CommonConfig.getInstance().setHasNewNotice(true)
                        // The same count is stored as a number and posted on the bus as a string.
                        CommonConfig.getInstance().setNoViewMessageCount(it.data.noViewMessageCount)
                        RxBus.get().post(
                            "SQUARE_NOTIFICATION_NUM",it.data.noViewMessageCount.toString())
                    }
                    // These types are matched only so that they are consumed with no action.
                    itType == CommandTypes.getIgnoredCommand() -> {
                    }
                    itType == CommandTypes.getIgnoredNotice() -> {

                    }
                    itType == CommandTypes.getBackpackRed() -> {
                        CommonConfig.getInstance().configData?.backpackRedTips = true
                        RxBus.get().post("UPDATE_BACK_PACK_RED_DOT", true)
                    }
                    itType == CommandTypes.getSevenDaysTask() -> {
                        val data = it.data
                        if (data != null) {
                            val json = JSONObject()
                            // A failure while building or sending the report is printed and
                            // skipped. It does not stop the flag update below.
                            try {
                                json.put(LogKeys.effectDayKey(), data.effectDay ?: "")
                                json.put(LogKeys.taskTypeKey(), data.taskType ?: "")
                                json.put(LogKeys.rewardTypeKey(), data.rewardType ?: "")
                                UiLogHandler.getInstance().reportEvent(SensorsLogSender.Events.seven_days_task_finished, json)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }

                            // The flag is set only on its first change, so the bus event fires
                            // once even if the command repeats.
                            if (!CommonConfig.getInstance().isSevenDaysTaskFinished) {
                                CommonConfig.getInstance().isSevenDaysTaskFinished = true
                                RxBus.get().post("fwvs", CommonConfig.getInstance().isSevenDaysTaskFinished)
                            }
                        }
                    }
                    itType==CommandTypes.getSkillMsg() -> {
                        this.noticeSkillMsg(it)
                    }
                    itType==CommandTypes.getThreesomeRejected() -> {
                        this.threesomeRejectedShow()
                    }
                    itType==CommandTypes.getPkCall() -> {

                        val tCallId= it.data.tcallId
                        val userUdid= it.data.userUdid
                        val pkRoomId= it.data.roomId
                        val pkStreamId= it.data.streamerId

                        toPKCall(tCallId, userUdid, pkRoomId, pkStreamId)
                        // The pending second invitee is cleared once the PK call has been started.
                        invitingGirl2 = null
                        

                    }
                    itType == CommandTypes.getBetMsg() -> {
                        var chatItem = ChatItem()
                        chatItem.msgType = MsgType.getBetType()
                        chatItem.gameType = it.data.gameType
                        chatItem.awardCoins = it.data.awardCoins

                        
                        
                        // A bet is shown as a chat item whose content is a serialized gift. The
                        // bet count is stored as giftNum, e.g. betNum 5 becomes giftNum 5.
                        var giftModel = GiftModel()
                        giftModel.id = it.data.giftId.toLong()
                        
                        giftModel.giftNum = it.data.betNum
                        chatItem.content =
                            AppManager.gson?.toJson(giftModel)
                        this.insertMsg(chatItem, false)

                    }
                    itType == CommandTypes.getFollowChange() -> {
                            CommonConfig.getInstance().onFollowChange(it)
                    }
                    it.type==CommandTypes.getDataPush() -> {
                        it.data?.let {
                            CommonConfig.getInstance().handleCommandData(it)
                        }

                    }
                }

            }
        }
    }
}

    private fun hideChat() {
        binding?.chatList?.visibility = View.GONE
        binding?.chatTipRecyclerView?.visibility = View.GONE
        binding?.msgTip?.visibility = View.GONE
        binding?.editFake?.visibility = View.GONE
        binding?.chatLayout?.visibility = View.GONE
        // The soft keyboard is closed along with the chat input, so it does not stay open over a
        // hidden editor.
        hideSoftInput()
    }

    private fun hideBackpack() {
        binding?.banner?.visibility = View.GONE
        // Auto play is stopped as well, so the hidden banner does not keep cycling.
        binding?.banner?.stopAutoPlay()
    }

    private fun hideCallRechargeCountdownTipIfNeed() {
        // The flag makes this a no-op when the tip is already hidden, so repeated calls are
        // harmless.
        if (!isCallRechargeCountdownTipShowing) return
        // INVISIBLE keeps the tip's space in the layout, so the views around it do not shift.
        binding?.llFreeRemainTimeTip?.visibility = View.INVISIBLE
        binding?.llFreeRemainTimeTip?.postInvalidate()
        isCallRechargeCountdownTipShowing = false
    }

    private fun hideDiscountCardCalling() {
        discountCardCallingBinding?.clDiscountRootCalling?.visibility = View.GONE
    }

    /**
     * A null or unknown type matches no branch and leaves the UI unchanged.
     */
    private fun hideOtherUi(type: String?) {
        if (type == UiStateTypes.getSkillHide()) {
            giftInviteControl?.dismiss()
            binding?.clSkill?.visibility = View.GONE
            skillTimer?.cancel()
        }  else if (type == UiStateTypes.getTipHide()) {
            // The flag is reset only when the posted runnable runs, not at once, so a check made
            // before then still sees the tip as showing.
            binding?.llFreeRemainTimeTip?.post {
                isCallRechargeCountdownTipShowing = false
                binding?.llFreeRemainTimeTip?.visibility = View.INVISIBLE
                binding?.llFreeRemainTimeTip?.postInvalidate()
            }
            binding?.clSkill?.visibility = View.GONE
            skillTimer?.cancel()
        } else if (type == UiStateTypes.getGiftHide()) {
            // The tip hide is posted, and TipHide then posts its own runnable. The countdown tip
            // is therefore cleared two queue turns after the gift panel is dismissed.
            binding?.llFreeRemainTimeTip?.post {
                hideCallRechargeCountdownTipIfNeed()
                hideDiscountCardCalling()
                
                hideOtherUi(UiStateTypes.getTipHide())
            }
            giftInviteControl?.dismiss()
        }
    }

    private fun hideFreeRemainTimeTip() {
        isCallRechargeCountdownTipShowing = false
        // INVISIBLE keeps the tip's layout space, so surrounding views do not shift.
        binding?.llFreeRemainTimeTip?.visibility = View.INVISIBLE
        binding?.llFreeRemainTimeTip?.postInvalidate()
    }

    private fun hideStrategyMsgLayout() {
        editFakeVisibility()
        binding?.editFake?.isEnabled = true
        binding?.sayHelloReplyInc?.sendHelloRootcl?.visibility = View.GONE
        binding?.strategyReplyInc?.replyRootcl?.visibility = View.GONE
    }

    private  fun hungOutFinishLogOut() {
        // The stream is paused before the room is left.
        pauseStream()
        logOutRoom(RoomTypeConfig.getHangUpType())
    }

    /**
     * Same as hungOutFinishLogOut, then shows the follow-up pop after leaving the room.
     */
    private fun hungOutFinishLogOutAndPop() {
        pauseStream()
        logOutRoom(RoomTypeConfig.getHangUpType())
        hungOutFinishOtherPop()
    }

    private fun initData() {

        udid = intent.getStringExtra(ARG_PARAM_AUTHOR_UDID) ?: ""

        // cardId stays null unless the intent carries a non-negative id.
        val intentCardId = intent.getIntExtra(CARD_ID, -1);
        if (intentCardId >= 0) {
            cardId = intentCardId
        }

        mustThisGirl = intent.getBooleanExtra(ARG_MUST_THIS_GIRL, false)

        sourceChannel = intent.getStringExtra(ARG_PARAM_AUTHOR_SOURCE_CHANNEL) ?: "author"

        followModule?.updatePageSource(getLogFunctionValue())
        presenter?.setUdid(udid)
        // Missing data only shows a toast. Initialisation goes on with girl left null.
        if (intent.getSerializableExtra(ARG_PARAM_DATA) == null) {
            ToastUtils.showToast("error data")
        }
        intent.getSerializableExtra(ARG_PARAM_DATA)?.let {
            (it as Girl).apply {
                girl = this
                if (!this.authorId.isNullOrBlank()) {
                    presenter.setAuthorId(this.authorId)
                } else if (!this@PlayVideoNewActivity.udid.isNullOrBlank()) {
                    presenter.setAuthorId(this.udid)
                    this.authorId = this@PlayVideoNewActivity.udid
                }
                presenter.setGirl(this)
                CommonConfig.AccountManager.getInstance()
                    .setCurrentAuthorId(girl?.authorId ?: if (girl != null) girl?.udid else "0")
                initGirlInfo()
            }
        }
        fromId = intent.getIntExtra(ARG_PARAM_VIDEO, -1)

        // An absent extra gives 0 here, not the field's initial -1.
        chatId = intent.getIntExtra(ARG_PARAM_CHATID, 0)

        // Any failure while reading the extra is treated as false.
        isTanchuang = try {
            intent.getBooleanExtra("tanchuang", false)
        } catch (e: Throwable) {
            false
        }

        pageUrl = intent?.getStringExtra(ARG_PARAM_PAGE_URL) ?: ""

        authorType = intent.getStringExtra(ARG_PARAM_AUTHOR_TYPE) ?: "mock"

        partyType = intent.getStringExtra(ARG_PARAM_PARTY_TYPE) ?: ""

        // Only real and chatGirl authors read a gender from the intent. Mock authors keep
        // "female".
        if (authorType == "real" || authorType == "chatGirl") {
            gender = intent.getStringExtra(ARG_PARAM_AUTHOR_GENDER) ?: "female"
        }

        isFromVertical = intent.getBooleanExtra(IS_FROM_VERTICAL, false)
        from = intent?.getStringExtra(ARG_PARAM_FROM) ?: ""

        isThreesome = intent?.getBooleanExtra(IS_THREESOME, false) ?: false

        // fromSource is set only for the live room channel and stays null otherwise.
        if (sourceChannel == PageKeys.getLiveRoom()) {
            fromSource = LiveKeys2.getLive()
        }
    }

    private fun initGameView() {
        if (gameController == null) {
            // Created once per activity. It shares the activity's compositeDisposable.
            gameController = LotteryController(this).apply {
                disposables = compositeDisposable
            }
        }

        //关闭
        binding?.includeGame?.gameCloseIv?.singleClick {
            binding?.includeGame?.lotteryGameRootCl?.visibility = View.GONE
        }
    }

    private fun initGiftMenu() {
        val menuList = ArrayList<GiftMenuModel>()

        giftMenuAdatper = GiftMenuAdapter(R.layout.adapter_gift_menu_item, menuList)

        binding?.ivGiftMenu?.singleClick {
            SensorLogReporter.logSkillGiftClick(
                PageTracker.currentPage(),
                girl?.authorId ?: "",
                girl?.locale ?: ""
            )
            // Opening shows the list, close button and title and hides the entry icon. The close
            // button reverses all four.
            binding?.rvGiftMenu?.visibility = View.VISIBLE
            binding?.ivGiftMenuClose?.visibility = View.VISIBLE
            binding?.tvGiftMenuTitle?.visibility = View.VISIBLE
            binding?.ivGiftMenu?.visibility = View.GONE
        }

        binding?.ivGiftMenuClose?.singleClick {
            binding?.rvGiftMenu?.visibility = View.GONE
            binding?.ivGiftMenuClose?.visibility = View.GONE
            binding?.tvGiftMenuTitle?.visibility = View.GONE
            binding?.ivGiftMenu?.visibility = View.VISIBLE
        }

        binding?.rvGiftMenu?.apply {
            adapter = giftMenuAdatper

            this.layoutManager =
                LinearLayoutManager(this.context, LinearLayoutManager.VERTICAL, false)

            this.addItemDecoration(
                SpaceItemDecoration(
                    0, DensityUtils.dp2px(
                        7.5f
                    )
                )
            )

            giftMenuAdatper?.setOnItemClickListener { _, _, index ->
                currentBean?.giftServeList?.let { list ->
                    if (index >= 0 && index < list.size) {
                        val item = list[index]
                        // An unknown or empty gift name yields null, so nothing is sent.
                        GiftImageLoader.copyGiftByName(item?.giftName ?: "")?.apply {
                            giftSource = GiftSource.menuSource
                            checkAvailableNumSendGift(this)
                        }
                    }
                }
            }
        }

    }


    internal fun initGiftPan(currentIndex: Int = 0) {
        hideSoftInput()
        // The dialog and its listeners are built only once. Later calls only refresh the coins,
        // index, guard status and girl details, then show it again.
        if (giftPanDialog == null) {
            giftPanDialog = GiftPanDialog2.newInstance(ContextProvider.getPlaySource())
            giftPanDialog?.setGiftClickListener(object : GiftLiveAdapter.GiftClickListener {
                override fun onGiftSelected(gift: GiftModel) {
                    checkAvailableNumSendGift(gift, true)
                    // Lucky-type gifts keep the panel open so they can be sent repeatedly. Every
                    // other gift closes it after sending.
                    if (gift.giftType != GiftTypeKeys.getNewLuckyType()) {
                        giftPanDialog?.dismiss()
                    }
                }
            })
            giftPanDialog?.setRechargeClickListener {
                // Marks the purchase as adding coins, opens the buy pop and closes the gift panel.
                toAddCoin = true
                showBuyPop("coinsBuyGift", 1, true, false, false, true)
                giftPanDialog?.dismiss()
            }

            giftPanDialog?.setGuardClickListener(object : GiftDataFragment.GuardClickListener {
                override fun onGuardClick(view: View?) {
                    ToastUtils.showToast(getString(R.string.click_guard_gift_toast))
                    buyGuard(
                        view,
                        GuardGirlTypes.guardType
                    )
                }
            })
        }

        giftPanDialog?.updateCoins("")

        giftPanDialog?.setIndex(currentIndex)
        //设置是否是守护
        giftPanDialog?.setGuardStatus(girl?.guardStatus ?: "")
        //设置cg
        giftPanDialog?.setGirl(girl)
        // Guarded so that get(0) never runs on a null or empty avatar list.
        if (!girl?.avatarList.isNullOrEmpty()) giftPanDialog?.setCgAvatar(girl?.avatarList?.get(0)?.url)
        giftPanDialog?.setCgName(girl?.nickname)

        giftPanDialog?.show(supportFragmentManager, "GiftPanDialog2 PlayVideoNewActivity")
    }

    internal fun initGirlInfo() {
        val coupleOutfitBean = CommonConfig.getInstance().getRoomStatusData()?.coupleOutfitBean
        if(coupleOutfitBean!=null){
            // The outfit frame is shown only when the current girl is the couple-outfit girl and
            // the outfit id is positive. A missing id counts as -1 and skips it.
            if(girl?.authorId == coupleOutfitBean.curCpAvatarOutfitGirlUdid && (coupleOutfitBean?.curCpAvatarOutfitId?:-1)>0){
                // An account with no avatar URL gets the default round icon inside the frame.
                if(CommonConfig.getInstance().getUserAvatar().isNullOrEmpty()){
                    binding?.playIcon?.setFrameFromServer(-1,coupleOutfitBean?.curCpAvatarOutfitId?:-1,R.drawable.default_icon_round)
                }else{
                    binding?.playIcon?.setFrameFromServer(-1,coupleOutfitBean?.curCpAvatarOutfitId?:-1,CommonConfig.getInstance().getUserAvatar())
                }

            }
        }
        // The !! calls require binding to be set before this runs. A non-null avatarList must also
        // hold at least one entry, since get(0) is read here and below.
        AvatarLoader.getInstance().loadAvatarWithRetry(girl?.avatarList?.get(0)?.url, girl?.authorId, girl?.avatarList, binding?.playIcon?.avatarIv!!,
            requestOption = RequestOptions()
                .transform(CircleCropTransform(AppManager.appContext))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.girl_blur_round),
            transitionOptions = DrawableTransitionOptions .withCrossFade())

        // The backdrop video is set only while the "coinsPerVideoCall" key is disabled. Otherwise
        // the player keeps its earlier content.
        if(!(CommonConfig.getInstance().isCoinsEnough("coinsPerVideoCall"))){
            binding?.player?.loadCoverImage(girl?.avatarList?.get(0)?.url ?:"",R.drawable.black_bg,R.drawable.show0)
        }
        DebugLogger.info(TAG, "${girl?.avatarList?.get(0)?.url}")
        AvatarLoader.getInstance().loadAvatarWithCallback(girl?.avatarList?.get(0)?.url, girl?.authorId, girl?.avatarList, binding?.icon!!,
            requestOption = RequestOptions()
                .transform(CircleCropTransform(AppManager.appContext))
                .placeholder(R.drawable.girl_blur_round)
                .diskCacheStrategy(DiskCacheStrategy.ALL),
            transitionOptions = DrawableTransitionOptions .withCrossFade(),
            callback = object : ImageLoadListener2.LoadCallback {
                // Success and failure both show the dot animation, so it appears whatever the load
                // outcome.
                override fun onSuccess() {
                    dotAnimationSetVisibility(View.VISIBLE)
                    DebugLogger.info(TAG,"success :${girl?.avatarList?.get(0)?.url}")
                }

                override fun onFailure() {
                    dotAnimationSetVisibility(View.VISIBLE)
                    DebugLogger.info(TAG,"failed :${girl?.avatarList?.get(0)?.url}")
                }

            })
        showNickname()
        // The girl's id comes first, then udid, then "-1".
        val id = girl?.authorId ?: udid ?: "-1"
        binding?.tvLocation?.text = CountryHelper.getCountryDisplayName(girl?.locale,id)
        binding?.liveLocation?.text = CountryHelper.getCountryDisplayName(girl?.locale,id)
        // A new value from 200 to 500 inclusive is picked on every call.
        binding?.liveLike?.text = (200..500).random().toString()
        binding?.name?.text = girl?.nickname
        binding?.tvAge?.text ="${girl?.age}"
        // For example, 60 coins per minute gives "60 " followed by the coins label.
        binding?.blurPrice?.text = "${getCoinsPerMin()} ${resources.getString(R.string.coins_min_label)}"
    }

    private fun initSdk() {
        engine = ZegoExpressEngine.getEngine()
        if (engine == null) {
            // The room mode is set only when creating a new engine, before createEngine. An engine
            // that already exists is reused with its current mode.
            ZegoExpressEngine.setRoomMode(ZegoRoomMode.MULTI_ROOM)
            engine = ZegoExpressEngine.createEngine(
                CommonConfig.getInstance().getZegoAppId(),
                CommonConfig.getInstance().getZegoAppSign(),
                false,
                ZegoScenario.GENERAL,
                application,
                null
            )
        }
        eventHandler = object : IZegoEventHandler() {

            override fun onDebugError(errorCode: Int, funcName: String, info: String) {
                val errorMsg = CommonConfig.getInstance().getZegoErrorMessages().get(errorCode)
                DebugLogger.debug(
                    "live_log2",
                    "onDebugError: errorCode = $errorCode, funcName = $funcName, info = $info,errorMsg:$errorMsg"
                )
                CommonConfig.getInstance().getZegoEventHandler()?.onDebugError(errorCode, funcName, info)

                loginMultiRoomFailedHandle(errorCode)
            }

            override fun onRoomStateUpdate(
                roomID: String,
                state: ZegoRoomState,
                errorCode: Int,
                extendedData: JSONObject
            ) {
                val errorMsg = CommonConfig.getInstance().getZegoErrorMessages().get(errorCode)
                DebugLogger.debug(
                    "live_log2",
                    "onRoomStateUpdate: roomID = $roomID, state = $state, errorCode = $errorCode,errorMsg:$errorMsg"
                )
                CommonConfig.getInstance().getZegoEventHandler()
                    ?.onRoomStateUpdate(roomID, state, errorCode, extendedData)
                // Only a disconnect triggers the failure handling; other states are just logged
                // and forwarded.
                if (state == ZegoRoomState.DISCONNECTED) {
                    loginMultiRoomFailedHandle(errorCode)
                }
            }

            override fun onRoomStreamUpdate(
                roomID: String?,
                updateType: ZegoUpdateType?,
                streamList: ArrayList<ZegoStream>?,
                extendedData: JSONObject?
            ) {
                DebugLogger.debug(
                    "live_log2",
                    "onRoomStreamUpdate: roomID = $roomID, updateType = $updateType"
                )
                if (streamList != null) {
                    for (i in 0 until streamList.size) {
                        DebugLogger.debug("live_log2", "streamID = ${streamList[i].streamID}")
                    }
                }
                // A stream removal during a subZego call ends the call only after its end time has
                // passed. Earlier removals just blur the view, so the call can continue if a
                // stream returns.
                if (updateType == ZegoUpdateType.DELETE && videoCallType == "subZego") {
                    val currentTime = System.currentTimeMillis()
                    if (subZegoEndTime <= currentTime) {
                        stopPullStream()
                        logOutRoom(RoomTypeConfig.getStreamDeleted())
                        showFreeFinishTipPop()
                    } else {
                        showBlur()
                    }
                }

            }

            override fun onRoomUserUpdate(
                roomID: String,
                updateType: ZegoUpdateType,
                userList: ArrayList<ZegoUser>
            ) {
                DebugLogger.debug(
                    "live_log2",
                    "onRoomUserUpdate:roomID = $roomID, updateType = $updateType"
                )
                for (i in 0 until userList.size) {
                    DebugLogger.debug(
                        "live_log2",
                        "userID = ${userList[i].userID}, userName = ${userList[i].userName}"
                    )
                }
                // Updates from other rooms are ignored, since the engine runs in multi-room mode.
                // In this room, any update other than ADD leaves the call.
                if (roomID == roomId) {
                    if (updateType != ZegoUpdateType.ADD) {
                        leaveLiveRoom()
                        return
                    }
                    hasUser = true
                    hasHungOut = false
                    // A null author type is matched as an empty string against the list.
                    if (CommonConfig.getInstance().getAuthorTypeList() != null && CommonConfig.getInstance()
                            .getAuthorTypeList()?.contains(authorType ?: "") == true
                    ) {
                        presenter?.requestAuthorType(authorType)
                    }
                }
            }

            override fun onIMRecvCustomCommand(
                roomID: String?,
                fromUser: ZegoUser?,
                command: String?
            ) {
                super.onIMRecvCustomCommand(roomID, fromUser, command)
                DebugLogger.debug(
                    "live_log2",
                    "onIMRecvCustomCommand: roomID = $roomID,fromUser:$fromUser,command:$command"
                )
                // In debug builds a null command is toasted as an empty string before handling.
                ToastUtils.showIfDebug(command ?: "")
                handleCustomCommand(command)
            }

            override fun onPlayerRenderVideoFirstFrame(streamID: String?) {
                // Sound is paused before anything else, on every first-frame callback, even
                // repeated ones.
                soundPause()
                super.onPlayerRenderVideoFirstFrame(streamID)
                DebugLogger.debug(
                    "test_progress:", "onPlayerRenderVideoFirstFrame"
                )
                DebugLogger.debug("live_log2", "onPlayerRenderVideoFirstFrame:")
                // The first rendered frame marks the call as connected. The flag is set before any
                // setup, and nothing here clears it, so repeated first-frame callbacks never
                // restart timers, recount the call or charge again.
                if (!isVideoFirstFrame) {
                    isVideoFirstFrame = true

                    CallNotificationManager.finishLiveRoomActivity()

                    CommonConfig.getInstance().setConnectedGirlId(currentBean?.girlId ?: "")
                    CommonConfig.getInstance().setCurrentCallId(currentBean?.roomInfo?.callId ?: "")
                    if (CommonConfig.getInstance().getAuthorTypeList() != null && CommonConfig.getInstance()
                            .getAuthorTypeList()?.contains(authorType ?: "") == true
                    ) {
                        presenter?.requestAuthorType(authorType)
                    }
                    CommonConfig.getInstance().setVideoConnected(true)
                    liveStartTime = System.currentTimeMillis()
                    // The lifetime call count is read, incremented and written back. A missing key
                    // reads as 0 and is stored as 1; a stored 4 becomes 5.
                    videoCallNum = MmkvPreferences.getDefault().getLong(
                            PrefKeys.getVideoCallNumKey(),
                            0L
                        )
                    videoCallNum = videoCallNum + 1
                    MmkvPreferences.getDefault()
                        .putLong(PrefKeys.getVideoCallNumKey(), videoCallNum)
                    hasConnected = true
                    logVideoCallStart()
                    cancelLeaveTimer()
                    updateFreeVisibility()
                    CommonConfig.getInstance().setInCall(true)
                    CommonConfig.getInstance().setCallingUdid(udid)

                    hideBlur()
                    showPlayLayout()
                    showDiscountCardCalling()

                    // The remote video is shown in the camera view; the local player view is
                    // hidden.
                    binding?.player?.visibility = View.GONE
                    binding?.liveStreamCamera?.visibility = View.VISIBLE

                    stopPage = StopPages.getConnected()


                    // Call types other than these three get no timer and no charging.
                    when (videoCallType) {
                        "subZego" -> {
                            setBlueTip("freeTip")
                            val currentTimeMillis = System.currentTimeMillis()
                            // The end time is now plus playSec seconds. For example, playSec 30 at
                            // 1000000 ms gives 1030000. A null playSec gives the current time, so
                            // any later stream removal or publish error ends the call at once.
                            subZegoEndTime = currentTimeMillis + (currentBean?.playSec ?: 0) * 1000L
                            soundPause()

                            // The timer length matches the end time above, so the blur and pop-up
                            // arrive when stream events start ending the call.
                            startTimer(
                                (currentBean?.playSec
                                    ?: 0) * 1000L
                            ) {
                                showBlur()
                                showSpecialPop()
                            }
                        }

                        "freeZego" -> {
                            // Free and paid calls record a start time. subZego relies on its end
                            // time instead.
                            zegoStartTime = System.currentTimeMillis()
                            setBlueTip("freeTip")
                            // When the free period runs out, the view blurs, a toast warns about
                            // coins, the end is logged and the special pop-up is shown.
                            startTimer(
                                (currentBean?.playSec
                                    ?: 0) * 1000L
                            ) {
                                showBlur()
                                ToastUtils.showLongToastRes(R.string.video_call_not_enough_coins)
                                logVideoCallEnd(ItemTypes.getTypeOne())
                                showSpecialPop()
                            }
                            if (binding?.ivGame?.visibility == View.VISIBLE) {
                                showGameAnimate()
                            }

                        }

                        "payZego" -> {
                            zegoStartTime = System.currentTimeMillis()
                            // Paid calls start consuming coins on the first rendered frame, not on
                            // joining the room.
                            consumeCoin()
                            if (binding?.ivGame?.visibility == View.VISIBLE) {
                                showGameAnimate()
                            }
                        }
                    }

                    if (videoCallType == "payZego") {
                        startShowGiftAnimation()
                    }
                    startCountTime()
                    requestPlayStart()
                    val params = JSONObject()
                    // JSONObject.put can throw. A failure skips only the report, and the threesome
                    // step below still runs.
                    try {
                        params.put("task_action", "CONNECT_STATUS")
                        params.put("task_result", "success")
                        params.put("roomid", roomId)
                        // if_charge is 0 for free calls and 1 otherwise.
                        params.put("if_charge", if (checkIsFree()) 0 else 1)
                        params.put("library", videoCallType)
                        params.put("streamid", streamId)
                        params.put("streamid_other", hisStreamId)
                        params.put("source_channel", sourceChannel)
                        params.put("author_id_str", udid)
                        params.put(LogKeys.freeMatchKey(), currentBean?.freeMatch ?: false)
                        UiLogHandler.getInstance().reportTask(
                            SensorsLogConst.Tasks.ZEGO,
                            params
                        )
                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                    }

                    if (isThreesome){
                        threesomeEntranceClick()
                    }
                }
            }

            override fun onPlayerVideoSizeChanged(streamID: String?, width: Int, height: Int) {
                super.onPlayerVideoSizeChanged(streamID, width, height)
            }

            override fun onPlayerQualityUpdate(streamID: String?, quality: ZegoPlayStreamQuality?) {
                super.onPlayerQualityUpdate(streamID, quality)
                // BAD and every level with a higher value put the call state back to calling.
                if (quality != null && quality.level.value() >= ZegoStreamQualityLevel.BAD.value()) {
                    CommonConfig.getInstance().setCallState(CallingStates.getCalling())
                }
            }

            override fun onPublisherQualityUpdate(
                streamID: String?,
                quality: ZegoPublishStreamQuality?
            ) {
                super.onPublisherQualityUpdate(streamID, quality)
                // Uses the same quality rule as playback, applied to the published stream.
                if (quality != null && quality.level.value() >= ZegoStreamQualityLevel.BAD.value()) {
                    CommonConfig.getInstance().setCallState(CallingStates.getCalling())
                }

            }

            override fun onPlayerStateUpdate(
                streamID: String,
                state: ZegoPlayerState,
                errorCode: Int,
                extendedData: JSONObject
            ) {
                val errorMsg = CommonConfig.getInstance().getZegoErrorMessages().get(errorCode)
                DebugLogger.debug(
                    "live_log2",
                    "onPlayerStateUpdate: streamID = $streamID, state = $state, errCode = $errorCode,errorMsg:$errorMsg"
                )

            }

            override fun onPublisherStateUpdate(
                streamID: String,
                state: ZegoPublisherState,
                errorCode: Int,
                extendedData: JSONObject
            ) {
                val errorMsg = CommonConfig.getInstance().getZegoErrorMessages().get(errorCode)
                DebugLogger.debug(
                    "live_log2",
                    "onPublisherStateUpdate: streamID = $streamID, state = $state, errCode = $errorCode,errorMsg:$errorMsg"
                )
                // Only subZego calls react to this error code. Once the stored end time has
                // passed, the call is torn down. Before that, the view is only blurred and the
                // room stays joined.
                if (errorCode == 1004020 && videoCallType == "subZego") {
                    val currentTime = System.currentTimeMillis()
                    if (subZegoEndTime <= currentTime) {
                        stopPullStream()
                        showBlur()
                        logOutRoom(RoomTypeConfig.getPublishFailed())
                        showFreeFinishTipPop()
                    } else showBlur()
                }
            }
        }
        // The handler is handed to CommonConfig here rather than set on the engine directly, so
        // callbacks arrive only once it is registered there.
        CommonConfig.getInstance().setZegoEventHandler(eventHandler)
        DebugLogger.info(TAG, "setZegoEventHandler")
    }

    private fun initSvgaParser() {
        val parser = SVGAParser(this)
        parser.decodeFromAssets(
            "video_call_connecting.svga", object : SVGAParser.ParseCompletion {
                override fun onError() {
                }

                override fun onComplete(videoItem: SVGAVideoEntity) {
                    DebugLogger.info(TAG, "onComplete Thread:" + Thread.currentThread().id)
                    binding?.svgaBgAnimation?.setVideoItem(videoItem)
                    // Zero loops makes the animation repeat without end.
                    binding?.svgaBgAnimation?.setLoops(0)
                    // The animation starts only if the connecting layout is already visible;
                    // otherwise it is just loaded.
                    if (binding?.connectLayout?.visibility == View.VISIBLE) {
                        binding?.svgaBgAnimation?.stepToFrame(0, true)
                    }
                }
            }
        )
    }

    /**
     * Every view goes through the nullable binding, so calling this before binding is set changes
     * no views.
     */
    private fun initTimeRemainProgressBar() {
        binding?.pbTimeRemain?.setProgressColor(Color.parseColor("#FF3774"))
        // An alpha byte of 00 makes the outline transparent even though its width is set below.
        binding?.pbTimeRemain?.setOutLineColor(Color.parseColor("#00ffffff"))
        binding?.pbTimeRemain?.setOutLineWidth(DensityUtils.dpToPx(1f))
        binding?.pbTimeRemain?.setProgressLineWidth(DensityUtils.dpToPx(2f))
        binding?.pbTimeRemain?.setStartLocation(270f)
        binding?.pbTimeRemain?.setThumbDrawable(R.drawable.current_progress, DensityUtils.dpToPx(28f), DensityUtils.dpToPx(25f))
        val currentSku = ViewUtils.currentSku()
        if (currentSku != null) {
            binding?.tvTimeRemainPrice?.text = "$" + currentSku.price
            // Only the part before the first space is kept. For example, the title "100 Coins"
            // shows as "100".
            val endIndex = currentSku.title.indexOf(" ")
            // Titles without a space are shown whole
            val titleSubStr = if (endIndex >= 0) currentSku.title.substring(0, endIndex) else currentSku.title
            binding?.tvTimeRemainCoins?.text = titleSubStr
        }
        binding?.pbTimeRemain?.setCountdownProgressListener(0, object : CircleTextProgressbar.OnProgressListener {
            override fun onProgress(totalTime: Int, countdownTime: Long, currentValue: String) {
                when (currentValue) {
                    "10" -> {

                    }
                    "0" -> {
                        // The countdown text is compared as a string, so the panel is hidden only
                        // when the text reads exactly "0".
                        binding?.timeRemainCountDownCl?.visibility = View.GONE
                    }
                }
            }
        })
        binding?.timeRemainCountDownCl?.setDebouncedClickListener {
            this.showBuyPop("coinsPerVideoCall", 1, true, false, false, false)
        }
    }

    /** 加载完成 布置View */
    fun initView() {
        // Both page names are read before any view setup, so they reflect the pages shown when
        // this screen opened, not later navigation.
        rechargePreviousPage = SensorLogReporter.getSecondPageName()
        rechargeTriggerPage = SensorLogReporter.getFirstPageName()

        // Requires binding to be set before this runs; the !! throws if it is null.
        StatusBarHelper.fitStatusBar(this, binding?.hangOut!!)

        // Only the exact value "mock" shows the player; any other author type, including null,
        // shows the live camera.
        if (authorType == "mock") {
            binding?.player?.visibility = View.VISIBLE
            binding?.liveStreamCamera?.visibility = View.GONE
        } else {
            binding?.player?.visibility = View.GONE
            binding?.liveStreamCamera?.visibility = View.VISIBLE
        }

        binding?.giftBox?.singleClick {
            initGiftPan()
        }
        binding?.giftBox2?.singleClick {
            initGiftPan()
        }
        binding?.ivGame?.singleClick {
            onMoreClick(this, it as ImageView)
        }
        binding?.clFlipCam?.singleClick {
            onFlipCamClick(this, it as ConstraintLayout)
        }
        binding?.ivResolution?.singleClick {
            onSwitchStreamClick(this, it as ImageView)
        }
        binding?.blurLike?.singleClick {
            onFollowClick(this, it as TextView)
        }
        binding?.ivMessageControl?.singleClick {
            if (binding?.messagePopContainer?.isVisible == true) {
                showMessagePop()
            } else {
                hideMessagePop()
            }
        }

        binding?.inputMsg?.setOnTouchListener { v, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                if (binding?.messagePopContainer?.isVisible == true) {
                    showMessagePop()
                }
            }
            // Returning false leaves the touch unconsumed, so the field still gets focus and the
            // keyboard.
            false
        }

        binding?.inputMsg?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // The send background follows the raw length, so whitespace-only text shows the
                // active style even though send ignores it after trimming.
                if ((s?.length ?: 0) > 0) {
                    binding?.send?.setBackgroundResource(com.example.config.R.drawable.chat_send_ok_bg)
                } else {
                    binding?.send?.setBackgroundResource(com.example.config.R.drawable.chat_send_no_bg)
                }
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })

        binding?.chatList?.let {
            val context = it.context
            it.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)

            // A reused chat list keeps its existing adapter and only clears its data, so the
            // gender, author type and girl passed on first creation are not refreshed. The cast
            // throws if the adapter is not a PlayChatAdapter.
            if (it.adapter != null) {
                val findAdapter: PlayChatAdapter = it.adapter as PlayChatAdapter
                findAdapter.clearAllData()
            } else {
                it.adapter =
                    PlayChatAdapter(
                        gender,
                        authorType,
                        girl?.authorId ?: "",
                        girl?.avatarList?.getOrNull(0)?.url ?: "",
                        girl?.nickname ?: "",
                        ChatMessageCallback(it, this)
                    )
            }
        }

        binding?.chatTipRecyclerView?.let { recyclerView ->
            recyclerView.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
            adapter = ChatTipAdapter(OtherR.layout.item_chat_tip_layout_new, null)
            recyclerView.adapter = adapter
            adapter.addData(CommonConfig.AccountManager.getInstance().getChatTipList())

            adapter.setOnItemClickListener { adapter, _, position ->
                if (adapter.data[position] is String) {
                    val item = adapter.data[position] as String
                    // Nicknames longer than 5 characters are cut to their first 5, for example
                    // "Alexandra" becomes "Alexa".
                    val authorName = if (girl?.nickname?.length ?: 0 > 5) girl?.nickname?.substring(0, 5) else girl?.nickname
                    // "{gender}" becomes "'s" and "{name}" becomes the shortened nickname.
                    binding?.inputMsg?.setText(item.replace("{gender}", "'s").replace("{name}", "$authorName"))
                    // Moves the cursor to the end of the inserted tip.
                    binding?.inputMsg?.setSelection(binding?.inputMsg?.text?.length ?: 0)
                }
            }
        }

        binding?.msgTip?.singleClick {
            firstMsgLayout(false)

            needSpeak = false
        }

        girl?.authorId?.let {
            presenter?.requestAuthorInfo(it)
        }

        binding?.send?.singleClick {
            // Trimmed, so blank input sends nothing. The field is cleared before the request is
            // made.
            val msg = binding?.inputMsg?.text?.toString()?.trim() ?: ""
            if (msg.isEmpty()) return@singleClick

            binding?.inputMsg?.setText("")
            // Typed "{gender}" is replaced the same way as in the chat tips.
            presenter?.sendTextMessage(girl?.authorId ?: "", 1, msg.replace("{gender}", "'s"))
        }

        binding?.hangOut?.singleClick {
            val currentMillis = System.currentTimeMillis()
            hangoutTime = currentMillis

            var report = ReportFreListModel()
            report.videoCallType = currentBean?.videoCallType
            // Elapsed milliseconds are converted to whole seconds, truncating. For example, 95,999
            // ms gives 95.
            report.duration = (currentMillis - zegoStartTime) / 1000
            report.callDuration = currentBean?.callRemainTime
            report.connectDuration = timeCountLong.toLong()
            report.locale = currentBean?.locale
            report.isVip = CommonConfig.getInstance().isVip()
            report.girlId = currentBean?.girlId
            report.authorId = currentBean?.girlId
            // A null coin string gives 0, while a non-numeric string makes toInt throw.
            report.coins = currentBean?.wealthPerBonusString?.toInt() ?: 0
            // The report is stored before the call ends because the payment buttons below read
            // reportFreList to build RechargeSource_properties.
            reportFreList = report

            hungOutFinish()
        }

        binding?.cancelConnecting?.singleClick {
            // Cancels the call before closing, so the cancel is issued while the activity is still
            // alive.
            stopVideoCall()
            finish()
        }

        binding?.liveBlurClickLayout?.singleClick {
            val models = reportFreList
            ARouter.getInstance().build(RouterHub.PAYMENT_ACTIVITY).run {
                withString("source", PaymentSourceKeys.videoCallActivityFreeReplayVideo)
                withString(
                    "RechargeSource_properties",
                    models?.returnProperties()?.toJSONString()
                )
                navigation()
            }
        }

        val editFakeStatus = CommonConfig.AccountManager.getInstance().getEditFakeAuthorTypes()
        // A null author type is checked as "", and the edit button shows only for listed types.
        if (editFakeStatus?.contains(authorType ?: "") ?: false) {
            editFakeVisibility()
            binding?.editFake?.singleClick {
                // Only HALF_FAKE uses the update URL; every other type uses the data URL.
                val url = when (authorType) {
                    AuthorType.HALF_FAKE -> CommonConfig.AccountManager.getInstance().getVideoCallFakeDataUpdateUrl()
                    AuthorType.FAKE -> CommonConfig.AccountManager.getInstance().getVideoCallFakeDataUrl()
                    AuthorType.MOCK -> CommonConfig.AccountManager.getInstance().getVideoCallFakeDataUrl()
                    else -> CommonConfig.AccountManager.getInstance().getVideoCallFakeDataUrl()
                }

                EditFakeInfoBottomSheet.newInstance(url, girl?.authorId.toString(), authorType ?: "").show(supportFragmentManager)
            }
        } else {
            binding?.editFake?.visibility = View.GONE
        }

        binding?.liveUserCamera?.outlineProvider = RoundOutlineProvider(25f)
        binding?.liveUserCamera?.clipToOutline = true

        // Shows a placeholder until the delayed update 2000 ms later. That update reads binding
        // when it runs, so it does nothing if binding has become null.
        binding?.liveFreeTime?.text = "00:00"

        ThreadUtil.runOnMainThreadDelayed({
            binding?.liveFreeTime?.text = TimeUtils.formatDuration(timeCountLong)
            updateFreeVisibility()
        }, 2000)

        secondGift = GiftBannerView(findViewById(OtherR.id.layout_second_gift))
        val first = GiftBannerView(findViewById(OtherR.id.layout_first_gift))
        firstGift = first
        // The first banner is queued before the second.
        giftAnimator.addPending(first)
        secondGift?.let { giftAnimator.addPending(it) }
        binding?.tipClose?.run {
            singleClick {
                binding?.tipLayout?.visibility = View.GONE
            }
        }
        binding?.showTipsLl?.run {
            singleClick {
                binding?.tipLayout?.visibility = View.GONE

                initGiftPan()
            }
        }

        binding?.whatappNeedCoin?.run {
            singleClick {

                // Non-VIP users get the purchase dialog and nothing else.
                if (!CommonConfig.AccountManager.getInstance().isVip()) {
                    val vipConfirmPurchaseDialog = VipConfirmPurchaseDialog(
                        context = this@PlayVideoNewActivity,
                        textId = "videoCall"
                    )
                    vipConfirmPurchaseDialog.show()
                    return@singleClick
                }
                // Only the second guide entry (index 1) is used. An empty, unparseable or one-item
                // list does nothing. WEBSITE and LOCAL_PAGE entries are no-ops here.
                val globalCfgBean = CommonConfig.getInstance()
                (
                    Json.safeParse<List<OptionItem>>(globalCfgBean.guideList)
                    ?: emptyList()
                    )
                    .takeIf { it.isNotEmpty() }
                    ?.getOrNull(1)
                    ?.let { optionItem ->
                        when (optionItem.type) {
                            OptionType.WEBSITE -> {
                            }

                            OptionType.LIVE_ROOM -> {
                                optionItem.roomId?.let {
                                    ARouter.getInstance().build(RouterHub.LIVE_HOUSE)
                                        .withString("roomId", it)
                                        .navigation()
                                }
                            }

                            OptionType.LOCAL_PAGE -> {
                            }

                            OptionType.SEND_GIFT -> {
                                // An id with no known gift sends nothing.
                                GiftImageLoader.findGiftById(optionItem.giftId)?.let { gift ->
                                    presenter?.sendGift(girl?.authorId ?: "", authorType, gift)
                                }
                                // Hidden as soon as the gift request is made, not when a result
                                // arrives.
                                binding?.init2?.visibility = View.GONE
                            }
                        }
                    }
            }
        }
        binding?.hideBlurIv?.outlineProvider = RoundOutlineProvider(30f)
        binding?.hideBlurIv?.clipToOutline = true

        binding?.hideCamera?.setOnCheckedChangeListener { button, isChecked -> onHideBlurCheckedChange(this, button, isChecked)
            if (isChecked) {
                binding?.hideBlurIv?.visibility = View.VISIBLE
            } else {
                binding?.hideBlurIv?.visibility = View.GONE
            }
        }


        //礼物邀请面板
        giftInviteControl = GiftPanel(findViewById(com.example.config.R.id.gift_invite_root))

        binding?.report?.singleClick {
            // The click is ignored unless both girlId and reportTypeMap are non-empty.
            if (!currentBean?.girlId.isNullOrEmpty() && !currentBean?.reportTypeMap.isNullOrEmpty()) {
                val girlId = currentBean?.girlId ?: ""
                val videoCallType = currentBean?.videoCallType ?: ""
                val callId = currentBean?.roomInfo?.callId ?: ""
                val entrance = EntryChannelKeys.videoCall
                val locale = currentBean?.locale ?: ""
                val logFunction = getLogFunctionValue()
                val closeCallback = {}
                val confirmCallback: (ReportModel?) -> Unit = { model ->
                    if (model?.reason == RejectReason.FEMALE_HAS_NO_IMAGES_VIDEOS() || model?.reason == RejectReason.SEX_PHOTOS_WITHOUT_FACE()) {
                        val girlId2 = currentBean?.girlId ?: ""
                        val callId2 = currentBean?.roomInfo?.callId ?: ""
                        val videoCallType2 = currentBean?.videoCallType ?: ""
                        takeReportPic(girlId2, model?.reason ?: "", callId2, videoCallType2)
                    } else {
                        hungOutFinish()
                    }
                }
                val openContrastCallback = { }
                val reportTypeMap = currentBean?.reportTypeMap
                val userType = currentBean?.userType ?: ""
                PopuWindowsHint.showCallContinuePopup(this,
                    girlId, videoCallType, callId, entrance, locale, logFunction,
                    closeCallback, { confirmCallback(null) }, openContrastCallback, reportTypeMap, it, userType)
            }
        }


        initTimeRemainProgressBar()

        binding?.tvConnectedCoinNum?.text = CommonConfig.AccountManager.getInstance().getVideoCallCoins().toString()

        binding?.ivGameResultClose?.singleClick {
            binding?.gameResultPop?.visibility = View.GONE
        }
        initGiftMenu()
        initNotifyView()

        binding?.ivSkillClose?.singleClick {
            binding?.skillPop?.visibility = View.GONE
        }
        binding?.assistLayout?.singleClick {
            // The click does nothing until the gift panel exists and the room has a girlId.
            if (giftInviteControl == null) return@singleClick
            if (!currentBean?.roomInfo?.girlId.isNullOrEmpty()) {
                // The gray background is applied only on the first false callback per click, while
                // every true callback sets the green one. The invite panel opens at once, without
                // waiting for this callback.
                var confirm = false
                presenter?.inviteWebCall(authorType) {
                    if (!it) {
                        if (!confirm) {
                            binding?.assistLayout?.setBackgroundResource(OtherR.drawable.bg_gray_d9d9d9_13)
                            confirm = true
                        }
                    } else {
                        binding?.assistLayout?.setBackgroundResource(OtherR.drawable.bg_gradient_18cc88_12c28f_13)
                    }
                }
                giftInviteControl?.showGiftInvite(authorType ?: "", "", this, currentBean?.roomInfo?.girlId ?: "", EntryChannelKeys.videoCall)
            }
        }
        binding?.llConnectedCoins?.singleClick {
            ARouter.getInstance().build(RouterHub.PAYMENT_ACTIVITY)
                .withString("source", PaymentSourceKeys.videoCall)
                .withString("RechargeSource_properties", reportFreList?.returnProperties()?.toJSONString())
                .navigation()
        }
    }

    /**
     * During a game this button closes the game instead of ending the call.
     */
    private fun onHangOutClick(activity: PlayVideoNewActivity, view: ImageView): Unit = if (activity.sudGaming) activity.closeSudGame() else activity.connectedHangOutConfirm()
    private fun onChatToggleClick(activity: PlayVideoNewActivity, view: ImageView): Unit = if (activity.inputMessageIsShow) activity.controlHideChat() else activity.controlShowChat()
    private fun onChatPanelClick(activity: PlayVideoNewActivity, view: LinearLayout): Unit { activity.showBuyPop("", 1, true, false, false, false) }
    private fun onSkillHide(activity: PlayVideoNewActivity, view: ImageView): Unit { activity.binding?.clSkill?.visibility = View.GONE; activity.skillTimer?.cancel() }
    private fun onGameResultHide(activity: PlayVideoNewActivity, view: ImageView): Unit { activity.binding?.clGameResult?.visibility = View.GONE }
    /**
     * A failure to build the log entry is only printed, and the gift panel opens anyway.
     */
    private fun onGiftButtonClick(activity: PlayVideoNewActivity, view: ImageView): Unit { val o = JSONObject(); try { o.put(LogKeys.elementName(), "gift"); o.put(LogKeys.getElementType(), "BUTTON"); o.put(LogKeys.getAction(), "OPEN"); o.put("page_url", activity.PAGE); UiLogHandler.getInstance().reportClick(o) } catch (e: JSONException) { e.printStackTrace() }; activity.initGiftPan() }
    private fun onGiftIconClick(activity: PlayVideoNewActivity, view: ImageView): Unit { val o = JSONObject(); try { o.put(LogKeys.elementName(), "gift"); o.put(LogKeys.getElementType(), "BUTTON"); o.put(LogKeys.getAction(), "OPEN"); o.put("page_url", activity.PAGE); UiLogHandler.getInstance().reportClick(o) } catch (e: JSONException) { e.printStackTrace() }; activity.initGiftPan() }
    /**
     * The list is copied so the Threesome entry is not added to the bean's own game list. Without
     * a bean or game list, no panel opens.
     */
    private fun onMoreClick(activity: PlayVideoNewActivity, view: ImageView): Unit { val bean = activity.currentBean ?: return; val gameList = bean.gameList ?: return; val listItem = ArrayList(gameList); val userInfo = CommonConfig.AccountManager.getInstance().getRoomStatusData(); if (userInfo?.showThreeSomeEntrance == true) { val model = LiveMoreItemModel(); model.resId = R.drawable.threesome_entrance; model.text = "Threesome"; model.type = GameTypes.getThreesomeType(); listItem.add(model) }; PopuWindowsHint.showGamePanPopup(activity, { m -> (m as? LiveMoreItemModel)?.let { activity.onMoreItemSelected(it) } }, listItem) }

    private fun onMoreItemSelected(liveMoreItemModel: LiveMoreItemModel) {
        val id = liveMoreItemModel.id
        // A positive id opens that game. Otherwise the type decides between Threesome and closing
        // the current game before opening the default one.
        if ((id ?: 0L) > 0L) {
            openSudGame(liveMoreItemModel.id ?: 0L)
        } else {
            if (liveMoreItemModel.type == GameTypes.getThreesomeType()) {
                threesomeEntranceClick()
            } else {
                closeSudGame()
                openGame()
            }
        }
    }

    private fun onFlipCamClick(activity: PlayVideoNewActivity, view: ConstraintLayout): Unit { if (PayUtils.hasPrivilege(VipPrivilegeKeys.getFlipCamera())) { ZegoEngineHolder.toggleFrontCamera() } else { val title = activity.resources.getString(R.string.pop_flip_cam_title); val desc = activity.resources.getString(R.string.pop_flip_cam_desc); val btn = activity.resources.getString(R.string.pop_flip_cam_btn); val hp = PopuWindowsHint.showConfirmPopup(activity, title, desc, btn, { activity.onFlipCamVipClick(activity) }); hp.show(activity.binding?.clFlipCam, activity, "PlayVideoNewActivity clFlipCam") } }
    private fun onFlipCamVipClick(activity: PlayVideoNewActivity): Unit { activity.showVipBuyPop(VipPrivilegeKeys.getFlipCamera()) }

    /**
     * The stream type flips between SMALL and BIG, and a null type is treated like BIG, so the
     * first tap selects SMALL. The icon turns 180° back to 0° around its centre in 500 ms, and
     * fillAfter keeps the final angle.
     */
    private fun onSwitchStreamClick(activity: PlayVideoNewActivity, view: ImageView): Unit { if (activity.zegoVideoStreamType == ZegoVideoStreamType.SMALL) { activity.zegoVideoStreamType = ZegoVideoStreamType.BIG; activity.engine?.setPlayStreamVideoType(activity.pullStreamId, ZegoVideoStreamType.BIG) } else { activity.zegoVideoStreamType = ZegoVideoStreamType.SMALL; activity.engine?.setPlayStreamVideoType(activity.pullStreamId, ZegoVideoStreamType.SMALL) }; val rotateAnimation = RotateAnimation(180f, 0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f); rotateAnimation.duration = 500; rotateAnimation.fillAfter = true; rotateAnimation.interpolator = LinearInterpolator(); rotateAnimation.setAnimationListener(HdSdIconAnimationListener(activity)); view.startAnimation(rotateAnimation) }
    /**
     * The blur-like click is recorded before the status check. "Followed" buys a guard, "Follow"
     * sends a follow, and any other status does nothing more.
     */
    private fun onFollowClick(activity: PlayVideoNewActivity, view: TextView): Unit { activity.hasClickBlurLike = true; if (activity.followStatus == "Followed") { activity.buyGuard(privilegeType = GuardGirlTypes.getBlurLike()) } else if (activity.followStatus == "Follow") { val authorId = activity.presenter?.getAuthorId(); if (authorId != null) { activity.followModule?.follow(FollowModule.FollowType.FOLLOW, authorId, activity.girl?.locale ?: "", activity.girl?.nickname ?: "") } } }

    /**
     * With assists used up it only shows a toast. An expired assist time starts a new assist,
     * while an unexpired one shows the still-active message.
     */
    private fun onAssistClick(activity: PlayVideoNewActivity, view: ConstraintLayout): Unit { activity.assistGirlInfo?.let { if (it.assistLeftCount <= 0) { ToastUtils.showToast(activity.getString(R.string.assist_use_up)); return } else if (it.assistExpireTime < System.currentTimeMillis()) { activity.presenter?.getAuthorId()?.let { id -> activity.assistGirl(id, it.assistRatio, it.assistLeftCount) } } else { ToastUtils.showToast(activity.getString(R.string.assist_msg)) } } }

    /**
     * Returning false lets the touch reach the input field's own handling once focus is requested.
     */
    private fun onInputTouch(activity: PlayVideoNewActivity, v: View, event: MotionEvent): Boolean { activity.binding?.inputMsg?.isFocusable = true; activity.binding?.inputMsg?.isFocusableInTouchMode = true; activity.binding?.inputMsg?.requestFocus(); return false }
    private fun onChatTipItemClick(activity: PlayVideoNewActivity, adapter: BaseQuickAdapter<*, *>, view: View, pos: Int): Unit {
        // This reuses the send button's handler, so a tip message passes the same empty,
        // vocabulary and coin checks as typed text.
        activity.binding?.inputMsg?.setText(adapter.data[pos].toString()); activity.binding?.send?.performClick(); activity.binding?.msgTip?.visibility = View.GONE; activity.binding?.chatTipRecyclerView?.visibility = View.GONE
    }

    private fun onChatTipShowClick(activity: PlayVideoNewActivity, view: LinearLayout): Unit { activity.binding?.chatTipRecyclerView?.visibility = View.VISIBLE }
    private fun onSendClick(activity: PlayVideoNewActivity, view: TextView): Unit {
        // A null binding or null text counts as empty here, so sending stops with the toast
        // instead of going on with nothing.
        if (activity.binding?.inputMsg?.text?.isEmpty() != false) { ToastUtils.showToast("empty msg"); return }
        // Only the vocabulary check uses this trimmed, lowercased copy; the message itself is
        // built from the raw input text below.
        val content = activity.binding?.inputMsg?.text.toString().trim().lowercase()
        if (!TextHelper.isClean(content)) { ToastUtils.showToast("Contains illegal vocabulary."); return }
        val chatItem = ChatItem(); chatItem.msgType = "text"; chatItem.fromId = ChannelInfo.getUserId()
        val chatContentModel = ChatContentModel(); chatContentModel.type = "text"; chatContentModel.text = activity.binding?.inputMsg?.text?.toString()
        val contentJson = CommonConfig.AccountManager.getInstance().getGson()?.toJson(chatContentModel)
        chatItem.contentModel = chatContentModel; chatItem.content = contentJson
        val calling = activity.presenter.isCalling()
        // The coin gate applies only outside a call, and only when neither the presenter nor the
        // account allows free chat.
        if (!calling && !activity.presenter.canChatFree() && !CommonConfig.AccountManager.getInstance().isChatFree()) {
            val tip = activity.resources.getString(R.string.mock_chat_coins_not_enough_tip, CommonConfig.AccountManager.getInstance().getCoinsPerChat().toString()); ToastUtils.showToast(tip)
            // The coin tip toast is shown in both branches. The buy dialog replaces the no-coin
            // popup only when the coinsPerChat flag is absent, the balance is exactly 0 and the
            // buy scenes include "chat".
            if (!CommonConfig.AccountManager.getInstance().isChatFree() && !CommonConfig.AccountManager.getInstance().isCoinsEnough("coinsPerChat")) {
                if (CommonConfig.AccountManager.getInstance().getCoins() == 0 && CommonConfig.AccountManager.getInstance().getBuyScenes() != null && CommonConfig.AccountManager.getInstance().getBuyScenes()!!.contains("chat")) { activity.showNotEnough(activity.BUY_TYPE_CHAT, activity.binding?.inputMsg!!, 3, NoCoinPopupCallback(activity), 0, false, null); return }
            }
            // The first avatar's URL is passed, or "" when there is no avatar.
            activity.showNoCoinPopu(activity.girl?.authorId!!, activity.girl?.avatarList?.get(0)?.url ?: "", 1, activity.girl?.locale ?: ""); return
        }
        // A message sent during a call goes through the call channel; otherwise it goes through
        // the normal chat send.
        if (calling) activity.presenter.sendCallMessage(chatItem) else activity.presenter.sendMessage(chatItem)
        activity.binding?.inputMsg?.setText(""); activity.binding?.send?.setBackgroundResource(R.drawable.chat_send_no_bg)
        // Scrolls to the last item, e.g. index 4 when there are 5 items; an empty list is not
        // scrolled.
        val chatList = activity.binding?.chatList; if (chatList?.adapter != null) { val count = (activity.binding?.chatList?.adapter as? PlayChatAdapter)?.itemCount ?: 0; if (count > 0) { activity.binding?.chatList?.smoothScrollToPosition(count - 1) } }
    }

    /**
     * Reports the hang-up click, then tears the call down and closes the screen.
     */
    private fun onHangUpClick(activity: PlayVideoNewActivity, it: ImageView) = activity.run {
        var customReport = JSONObject()
        try {
            customReport.put(LogKeys.componentKey(), "BUTTON")
            customReport.put(LogKeys.contentKey(), "hang_up")
            customReport.put(LogKeys.actionKey(), "HANG_UP")
            customReport.put(LogKeys.localeKey(),  girl?.locale?:"")
            customReport.put("library", videoCallType)
            customReport.put("author_id_str", udid )
            // 1 when the call is not free, 0 when it is.
            customReport.put("if_charge",  if (!checkIsFree()){
                1
            }
            else 0)
            customReport.put("page_url", "connecting")
            UiLogHandler.getInstance().reportClick(customReport)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // The call is stopped and the stream paused before leaving the room, and the sound plays
        // only after that.
        stopVideoCall()
        pauseStream()
        logOutRoom(RoomTypeConfig.getHangUpType())
        SoundEffectManager.getInstance().playHungUpSound()
        // Posting finish() with a 0 ms delay runs it after the current main-thread work, not
        // inline.
        ThreadUtil.runOnMainThreadDelayed({ finish() }, 0)
    }

    private fun onContinueMatchClick(activity: PlayVideoNewActivity, it: LinearLayout) = activity.run {
        var customReport = JSONObject()
        try {
            customReport.put(LogKeys.contentKey(), "continue_video_match")
            customReport.put(LogKeys.componentKey(), "BUTTON")
            customReport.put(LogKeys.actionKey(), "OPEN")
            customReport.put( "page_url",PAGE)
            UiLogHandler.getInstance().reportClick(customReport)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        // Only "chatGirl" opens the coin purchase pop; "mock" and every other author type take the
        // same path as each other.
        if (authorType == "mock") {
            showNotEnoughPopOrNot(true)
        } else if (authorType == "chatGirl"){
            showBuyPop("coinsPerVideoCall", 1, true, false)
        } else {
            showNotEnoughPopOrNot(true)
        }
    }

    private fun onMessageSendClick(activity: PlayVideoNewActivity, it: TextView) = activity.run {
        // With the say-hello panel visible, the button sends the hello reply and hides the panel;
        // otherwise it only hides the keyboard.
        if (binding?.sayHelloReplyInc?.sendHelloRootcl?.visibility == View.VISIBLE) {
            presenter?.sendHelloReply(pageUrl)
            hideStrategyMsgLayout()
        } else {
            KeyboardHelper.hideSoftInput()
        }
    }

    private fun onPreviewUserCamera(activity: PlayVideoNewActivity) = activity.run {
        previewUserCamera()
    }

    /**
     * This and onShowTipsClick are exact inverses: the tip and its close button swap visibility
     * with the show-tips row.
     */
    private fun onTipCloseClick(activity: PlayVideoNewActivity, it: ImageView) = activity.run {
        binding?.tip?.visibility = View.GONE
        binding?.tipClose?.visibility = View.GONE
        binding?.showTipsLl?.visibility = View.VISIBLE
    }

    private fun onShowTipsClick(activity: PlayVideoNewActivity, it: LinearLayout) = activity.run {
        binding?.tip?.visibility = View.VISIBLE
        binding?.tipClose?.visibility = View.VISIBLE
        binding?.showTipsLl?.visibility = View.GONE
    }

    private fun onContactWhatsappClick(activity: PlayVideoNewActivity, it: ImageView) = activity.run {

        var whatsPop = PopuWindowsHint.createHint(
            activity, resources.getString(R.string.pop_whats_app_title),
            resources.getString(R.string.pop_whats_app_desc),
            resources.getString(R.string.pop_whats_app_btn, CommonConfig.getInstance().whatsappUnlockCoins().toString()),
            {
                // 确认立即解锁
                if (CommonConfig.getInstance().isCoinsEnough("coinsPerWhatsapp")) {
                    currentBean?.let {
                        // A null girl id ends the let block, so no request is made.
                        presenter?.getWhatsapp(it.getGirlId() ?: return@let)
                    }
                } else {
                    showBuyVipAndCoins(
                        1,
                        0,
                        resources.getString(R.string.Buy_Vip_And_Coins_tv15),
                        resources.getString(R.string.Buy_Vip_And_Coins_tv16),
                        resources.getString(R.string.Buy_Vip_And_Coins_tv15),
                        "unlock_whatsapp",
                        girl?.authorId?:"",
                        if (girl?.avatar != null) {
                            girl?.avatar ?: ""
                        } else {
                            if (girl?.avatarList != null) {
                                girl?.avatarList?.getOrNull(0)?.url ?: ""
                            } else ""
                        } ,
                        "",
                        resources.getString(R.string.Buy_Vip_And_Coins_tv17),
                        "coinsPerWhatsapp",
                        PopWhatsConfirmAction(this),
                        ShowBuyPopBuyCallback(),
                        girl?.locale?: ""
                    )
                }
            })
        whatsPop.show(binding?.whatappNeedCoin, this, "showWhatsAppBuyPopup PlayVideoNewActivity")
    }

    private fun onHideBlurCheckedChange(activity: PlayVideoNewActivity, button: CompoundButton, isChecked: Boolean) = activity.run {
        if (isChecked) {
            binding?.let {
                // INVISIBLE keeps the camera view's layout space while the blur image covers it.
                it.liveUserCamera.visibility = View.INVISIBLE
                it.hideBlurIv.visibility = View.VISIBLE
            }

            // The blur request is sent only with a non-empty session token and user id; its result
            // is ignored, and an error turns the switch off again, which shows the camera.
            if (!CommonConfig.getInstance().sessionToken().isNullOrEmpty() && !CommonConfig.getInstance().getUserId()
                    .isNullOrEmpty()
            ) {
                ApiProvider.getApi().videoCallblur(
                    CommonConfig.getInstance().sessionToken(),
                        CommonConfig.getInstance().getUserId(), BlurActionKeys.getBlur())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({}, { binding?.hideCamera?.isChecked = false })
            }
        } else {

            binding?.let {
                it.liveUserCamera.visibility = View.VISIBLE
                it.hideBlurIv.visibility = View.GONE
            }

            if (!CommonConfig.getInstance().sessionToken().isNullOrEmpty() && !CommonConfig.getInstance()
                    .getUserId().isNullOrEmpty()
            ) {
                ApiProvider.getApi().videoCallblur(
                    CommonConfig.getInstance().sessionToken(),
                        CommonConfig.getInstance().getUserId(), BlurActionKeys.getRemove())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({}, {})
            }
        }
    }

    // Inserts the latest messages one by one, a second apart.
    private fun insertLatestMsgDelayed(data: List<ChatItem>, adapter: RecyclerView.Adapter<*>) {
        for (i in 0 until data.size) {
            // Item i is inserted after i seconds, e.g. item 0 at once and item 3 at 3000 ms. Each
            // callback reads data[i] when it runs, so the list must still hold that index then.
            ThreadUtil.runOnMainThreadDelayed({ insertLatestMsgAt(adapter, data, i) }, i * 1000L)
        }
    }

    private fun insertLatestMsgAt(adapter: RecyclerView.Adapter<*>, data: List<ChatItem>, index: Int) {
        // Throws ClassCastException if the adapter is not a PlayChatAdapter.
        val chatAdapter = adapter as PlayChatAdapter
        chatAdapter.insertMsg(data[index], false)
        val itemCount = chatAdapter.itemCount
        binding?.chatList?.scrollToPosition(itemCount - 1)
        val chatItem: ChatItem? = data[index]
        // Only gifts sent within the last 20 seconds (or up to 10 seconds ahead) are animated.
        if (chatItem != null && chatItem.msgType == "gift"
            && chatItem.sendTime > System.currentTimeMillis() - 20000
            && chatItem.sendTime <= System.currentTimeMillis() + 10000
        ) {
            // An empty or unparsable content, or a null gson, leaves a default GiftModel, and the
            // animation still plays with it.
            var giftModel = GiftModel()
            if (chatItem.content.isNotEmpty()) {
                try {
                    giftModel = CommonConfig.getInstance().getGson()!!.fromJson(chatItem.content, GiftModel::class.java)
                } catch (jsonSyntaxException: Exception) {
                    DebugLogger.errorWithThrowable("msg_error", chatItem.content, jsonSyntaxException)
                }
            }
            showGiftAnimation(giftModel, chatItem)
        }
    }

    private fun updateHistoryMsgAndScroll(adapter: RecyclerView.Adapter<*>, historyList: ArrayList<ChatItem>) {
        (adapter as PlayChatAdapter).updateHistoryMsg(historyList)
        // Skipping an empty history avoids scrolling to position -1.
        if (historyList.size > 0) {
            binding?.chatList?.scrollToPosition(historyList.size - 1)
        }
    }

    private fun scrollChatToLatest(adapter: PlayChatAdapter) {
        binding?.chatList?.scrollToPosition(adapter.itemCount - 1)
    }

    private fun loadIcon(img: ImageView) {
        // The drawable name is the gender prefix plus randomIcon + 1, so randomIcon 0 loads
        // "boy1".
        val gender = if ("boy" == "female") "girl" else "boy"
        // The local drawable is used when avatarList is null or empty; otherwise its first url is
        // loaded with retry.
        if (this.girl?.avatarList.isNullOrEmpty()) {
            ImageLoader2.with(AppManager.appContext)
                .load(resources.getIdentifier(gender + (randomIcon + 1), "drawable", AppManager.appContext.packageName))
                .error(resources.getIdentifier(gender + (randomIcon + 1), "drawable", AppManager.appContext.packageName))
                .transform(CircleCropTransform(AppManager.appContext))//加载圆形
                .into(img)
        } else {
            //头像请求统一封装
            val avatarLoader = AvatarLoader.getInstance()

            avatarLoader.loadAvatarWithRetry(
                girl?.avatarList?.get(0)?.url,
                girl?.authorId,
                girl?.avatarList,
                img,
                RequestOptions()
                    .transform(CircleCropTransform(AppManager.appContext))//加载圆形
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.girl_blur_round),
                DrawableTransitionOptions.withCrossFade()
            )

        }
    }

    private fun isPaidVideoCall(): Boolean {
        // A call counts as paid only when it is not free and its type is "payZego" or "payVideo".
        return !checkIsFree() && (this.videoCallType == "payZego" || this.videoCallType == "payVideo")
    }

    private fun leaveTimer() {
        // Cancelling first keeps a single timer running, and each call restarts the countdown from
        // the full time.
        startLeaveTimer?.cancel()
        // 30 s for "chatGirl" authors, 15 s for all others.
        val timeMillis = if (authorType == "chatGirl") 30000L else 15000L
        startLeaveTimer = ConnectStatusTimer(timeMillis, this)
        startLeaveTimer?.start()
    }

    //region log
    private fun logVideoCallConnecting() {
        val options = JSONObject()
        try {
            options.put(LogKeys.getUdidKey(), udid)
            if ("mock" == authorType) {
                // This put replaces the value written above under the same key, so for "mock" the
                // presenter's author id is reported instead of udid.
                options.put(LogKeys.getUdidKey(), presenter?.getAuthorId() ?: "0")
            } else {
                options.put(LogKeys.getUdidKey(), udid ?: "0")
            }
            options.put(LogKeys.localeKey(), girl?.locale ?: "")
            options.put(LogKeys.getVideoCallTypeKey(), videoCallType)
            options.put(LogKeys.getSourceChannelKey(), sourceChannel)
            UiLogHandler.getInstance()
                .reportTask(SensorsLogConst.Tasks.VIDEO_CHAT_CALL_CONNECTING, options)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 只在通话开始后发送一次
     *
     * @param hangUpReason Int 挂断原因
     */
    private fun logVideoCallEnd(hangUpReason: Int) {
        // History is saved on every call, including repeat calls and calls that never started,
        // because it runs before the guard below.
        saveRandomMatchCallHistory()
        val options = JSONObject()
        // A zero start time means the call never began; the flag keeps the end event to a single
        // report per activity.
        if (liveStartTime <= 0 || isSendLogVideoCallEnd) {
            return
        }
        // The flag is set before the payload is built, so a JSONException still counts as sent and
        // a later hang-up will not report again.
        isSendLogVideoCallEnd = true
        val now = System.currentTimeMillis()
        try {
            if ("mock" == authorType) {
                options.put("author_id_str", presenter?.getAuthorId() ?: "0")
            } else {
                options.put(
                    "author_id_str",
                    udid ?: "0"
                )
            }
            options.put(LogKeys.getUdidKey(), udid)
            options.put("library", videoCallType)
            options.put("roomid", roomId)
            options.put("streamid", streamId)
            options.put("streamid_other", hisStreamId)
            options.put(
                "source_channel",
                sourceChannel
            )
            // Whole seconds, truncated: a start 95,400 ms before now gives 95.
            options.put("duration_time", (now - liveStartTime) / 1000)
            options.put(LogKeys.freeMatchKey(), currentBean?.freeMatch ?: false)
            options.put(LogKeys.getLibraryKey(), videoCallType)
            options.put(LogKeys.getFunctionKey(), getLogFunctionValue())
            options.put(LogKeys.localeKey(), girl?.locale ?: "")
            options.put(LogKeys.getCgLibraryKey(), girl?.cgLibrary ?: "")
            options.put(LogKeys.coinsPerMinKey(), getCoinsPerMinSC)
            options.put(LogKeys.cardIdKey(), cardId)
            options.put(LogKeys.cardTypeKey, cardType)
            options.put(LogKeys.getHangUpReasonKey(), hangUpReason)
            options.put(
                LogKeys.triggerPageKey(),
                com.example.config.log.umeng.log.SensorLogReporter.resolveTriggerPage(EventKeys.getLiveChatGirl())
            )
            options.put(
                LogKeys.previousPageKey(),
                com.example.config.log.umeng.log.SensorLogReporter.resolvePreviousPage(EventKeys.getLiveChatGirl())
            )
            UiLogHandler.getInstance()
                .reportTask(SensorsLogConst.Tasks.VIDEO_CHAT_CALL_END, options)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

    }

    private fun logVideoCallStart() {
        val options = JSONObject()
        try {
            options.put(LogKeys.getUdidKey(), udid)
            if ("mock" == authorType) {
                options.put("author_id_str", presenter?.getAuthorId() ?: "0")
            } else {
                options.put("author_id_str", udid ?: "0")
            }
            options.put("library", videoCallType)
            options.put("roomid", roomId)
            options.put("streamid", streamId)
            options.put(
                "source_channel",
                sourceChannel
            )
            options.put("streamid_other", hisStreamId)
            options.put(LogKeys.freeMatchKey(), currentBean?.freeMatch ?: false)
            options.put(LogKeys.getLibraryKey(), videoCallType)
            options.put(LogKeys.getFunctionKey(), getLogFunctionValue())
            options.put(LogKeys.localeKey(), girl?.locale ?: "")
            options.put(LogKeys.getCgLibraryKey(), girl?.cgLibrary ?: "")
            options.put(
                LogKeys.triggerPageKey(),
                com.example.config.log.umeng.log.SensorLogReporter.resolveTriggerPage(EventKeys.getLiveChatGirl())
            )
            options.put(
                LogKeys.previousPageKey(),
                com.example.config.log.umeng.log.SensorLogReporter.resolvePreviousPage(EventKeys.getLiveChatGirl())
            )
            options.put(LogKeys.coinsPerMinKey(), getCoinsPerMin())
            options.put(LogKeys.cardIdKey(), cardId)
            options.put(LogKeys.cardTypeKey, cardType)
            UiLogHandler.getInstance()
                .reportTask(SensorsLogConst.Tasks.VIDEO_CHAT_CALL_START, options)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    //endregion

    //region room

    private fun login() {
        // Without a room id there is nothing to join, so the screen is closed rather than left
        // waiting.
        if (currentBean == null || currentBean?.roomInfo == null || currentBean?.roomInfo?.roomId.isNullOrEmpty()) {
            ToastUtils.showIfDebug("no room id")
            exit()
        } else {
            val newRoomId = currentBean?.roomInfo?.roomId
            if (newRoomId != null) {
                // Each room id is kept once even if login runs again for the same room.
                if (!zegoLoginRoomIdList.contains(newRoomId)) {
                    zegoLoginRoomIdList.add(newRoomId)
                }
                when (videoCallType) {
                    "payZego", "freeZego", "realZego" -> {
                        ZegoUser(ChannelInfo.getUserId(), ChannelInfo.getUserId())
                        ToastUtils.showIfDebug("room id$newRoomId")
                        val config = ZegoRoomConfig()
                        config.isUserStatusNotify = true
                        DebugLogger.info(TAG, "loginRoom roomId:$newRoomId")
                        ZegoEngineHolder.loginRoom(newRoomId, config)
                    }
                    else -> {
                    }
                }
                // Runs after the join for every call type, including ones that join no room here.
                leaveTimer()
            }
            // Shadows the field; pushStream below reads the field, which holds the same value.
            val streamId = streamId
            when (videoCallType) {
                //push1 pull1
                "payZego", "freeZego" -> {
                    if (streamId == null || streamId.isEmpty()) {
                        ToastUtils.showIfDebug("no push Steam id")
                    } else if (hasPermission) {
                        binding?.connectLayout?.visibility = View.VISIBLE
                        previewUserCamera()
                        pushStream(this.streamId)
                    } else {
                    }
                    val pullStreamId = hisStreamId
                    if (pullStreamId == null || pullStreamId.isEmpty()) {
                        ToastUtils.showIfDebug("no pull Steam id")
                    } else {
                        this.pullStreamId = pullStreamId
                        pullStream(pullStreamId, currentBean?.roomInfo?.roomId ?: CommonConfig.getInstance().getDefaultRoomId())
                    }
                }
                //subZego  pull1
                "subZego" -> {
                    val pullStreamId = hisStreamId
                    if (pullStreamId == null || pullStreamId.isEmpty()) {
                        ToastUtils.showIfDebug("no pull Steam id")
                    } else {
                        this.pullStreamId = pullStreamId
                        // This type always pulls from the configured default room, not from the
                        // bean's room.
                        pullStream(pullStreamId, CommonConfig.getInstance().getDefaultRoomId())
                    }
                }
                else -> {

                }
            }
        }
    }

    // notifyGirl 成功回调：更新主播 udid 与房间、流信息后登录房间
    private fun handleNotifyGirlResult(result: CommonResponseT<NotifyGirlResult>) {
        if (result.code == 0) {
            if (result.data != null) {
                ToastUtils.showIfDebug("match:" + result.data.roomId)
                // udid is replaced only when the response carries a non-empty one, so an empty
                // value keeps the current id.
                if (!result.data?.hisUdid.isNullOrEmpty()) {
                    DebugLogger.debug("updateUdid:", "ori:" + udid + ",now:" + result.data.hisUdid)
                    udid = result.data?.hisUdid!!
                    presenter.updateUdid(udid)
                }
                // login reads the room id from currentBean.roomInfo; this field feeds the start
                // and end events.
                roomId = result.data.roomId ?: ""
                // Both stream ids must be assigned before login, which reads them.
                streamId = result.data.streamId ?: ""
                hisStreamId = result.data.hisStreamId ?: ""
                login()
            } else {
                ToastUtils.showIfDebug("\u901a\u77e5girl\u5931\u8d25 data =null")
            }
        } else {
            ToastUtils.showIfDebug("\u901a\u77e5girl\u5931\u8d25" + result.code)
        }
    }

    private fun handleNotifyGirlError(e: Throwable) {
        ToastUtils.showIfDebug("\u901a\u77e5girl\u5931\u8d25")
    }

    private fun addNotifyGirlDisposable(disposable: Disposable) {
        compositeDisposable?.add(disposable)
    }
    //endregion


    //region ui
    private fun nodeHideBlur() {
        binding?.liveBlurLayout?.visibility = View.GONE
    }

    private fun nodeShowBlur() {
        binding?.liveBlurLayout?.visibility = View.VISIBLE
        binding?.liveBlurClickLayout?.visibility = View.GONE
        var url = ""
        // Parsed as (size ?: 0) > 0; only the first avatar is used.
        if (girl?.avatarList != null && (girl?.avatarList?.size ?: 0 > 0)) {
            val avatarBean = girl?.avatarList?.get(0)
            if (avatarBean != null) {
                url = avatarBean.url ?: ""
            }
        }
        // With no avatar url the bundled drawable is shown instead of a network image.
        if (url.isEmpty()) {
            ImageLoader2.with(AppManager.appContext)
                .load(R.drawable.live_blur)
                .apply(RequestOptions.bitmapTransform(ContextTransformation(AppManager.appContext)))
                .into(binding?.liveBlur!!)
        } else {
            ImageLoader2.with(AppManager.appContext)
                .load(CacheKeyGlideUrl(url))
                .transform( CenterCrop(), BlurTransformation(25, 5))
                .into(binding?.liveBlur!!)
        }

    }

    private fun nodeVideoConsumeCoin(payVideoItem: VideoCallBean.PayVideoListItem?): Boolean {
        val coin = payVideoItem?.coin ?: 0
        // Parsed as (giftId ?: -1) >= 0, so a null giftId falls through to the coin branch; a gift
        // id takes precedence over any coin price.
        if (payVideoItem?.giftId ?: -1 >= 0) {
            val giftModel = payVideoItem?.giftId?.let { GiftImageLoader.findGiftById(it.toLong()) }
            if (giftModel != null)
                // An id with no known gift returns false, so the video is not played.
                return checkAvailableNumSendGift(giftModel)
            else
                return false
        } else if (coin > 0) {
            val config = CommonConfig.getInstance()
            // Coins are deducted only when the balance covers the full price: a balance of 120 and
            // a price of 100 leaves 20.
            if (config.coins >= coin.toInt()) {
                config.consumeCoins(
                    coin.toInt(),
                    "payVideo",
                    girl?.authorId ?: "-1",
                    "",
                    "",
                    getConsumeLogModel()
                )
                return true
            } else {
                showCoinsRunOutPopup()
            }
        }
        // An item with neither a gift nor a positive coin price also returns false.
        return false
    }

    private fun nodePlay() {
        // A popup that is still open blocks the next node; every path that ends it sets this back
        // to null.
        if (nodeConfirmPop != null) return
        clearVideoTimingMsgRunnableMap()

        // The index moves forward on every call, so each node is offered once, in list order.
        payVideoListItemIndex++
        var payVideoItem: VideoCallBean.PayVideoListItem? = null
        if (payVideoListItemIndex < (currentBean?.payVideoList?.size ?: 0)) {
            payVideoItem = currentBean?.payVideoList?.get(payVideoListItemIndex)
            cacheNodeVideo(payVideoItem)
        }
        // Once the list is used up no popup is created; the join-pop event below is still logged
        // with the advanced index.
        if (payVideoItem != null) {
            nodeConfirmPop = PopuWindowsHint.createFakeVideoNodePopup(
                this@PlayVideoNewActivity, payVideoItem,
                {
                    nodeConfirmPop = null
                    showRateGirlDialog(udid, false)
                }, {

                    SensorLogReporter.logVideoJointClick()
                    nodeConfirmPop = null
                    if (nodeVideoConsumeCoin(payVideoItem)) {
                        payVideoItem?.playUrl?.let {
                            // Reset so the first-frame handling runs again for the new url, which
                            // is keyed by its hash.
                            isVideoFirstFrame = false
                            play(it, it.hashCode().toString())
                        }
                    }

                }
            )
        }
        try {
            val view = window.decorView
            if (view == null) {
                return
            }
            nodeConfirmPop?.showAtLocation(view, Gravity.CENTER, 0, 0, "showFakeVideoNodePopup")
            SensorLogReporter.logVideoJointPop(currentBean?.girlId ?: "", currentBean?.locale ?: "", payVideoListItemIndex.toString())
        } catch (e: Exception) {
            // Cleared so a failed show does not block later nodes through the check at the top.
            nodeConfirmPop = null
        }

    }
    //endregion

    /**
     * Each time the game opens, its root is made visible and the controller draws into the game
     * frame; the trailing lambda hides the result panel when the game closes.
     */
    private fun openGame() {
        binding?.includeGame?.lotteryGameRootCl?.visibility = View.VISIBLE
        gameController?.show(
            binding?.includeGame?.lotteryGameFl!!,
            currentBean?.spinOptionList,
            currentBean?.girlId, currentBean?.roomInfo?.callId,
            { gift, resultType ->
                if (resultType == "accept") {
                    val giftModel = GiftImageLoader.instance.findGiftById(gift.giftId)
                    // A gift with a count of zero or less is a free reward claimed through
                    // receiveGameReward and needs no catalogue entry; a positive count is bought
                    // with coins and is sent only when giftModel was found.
                    if (gift.num <= 0) {
                        showLoading()
                        currentBean?.roomInfo?.let { it1 ->
                            presenter.receiveGameReward(gift.id, it1.callId, { success ->
                                hideLoading()
                                if (success) {
                                    gameController?.dismissResultPopup()
                                }
                            }, gift.giftId.toString(), gift.title ?: "")
                        }
                    } else if (giftModel != null) {
                        try {
                            if (gift.num > 0) {
                                // The cost is count times unit price: 3 gifts at 50 coins cost
                                // 150, so a balance of 120 opens the buy popup and nothing is
                                // sent.
                                val sum = gift.num * giftModel.coins
                                val coins = CommonConfig.getInstance().getCoins()
                                if (coins < sum) {
                                    // 金币不足，充值
                                    showBuyPop("coinsBuyGift", 1, true, false, false, false)
                                } else {
                                    showLoading()
                                    currentBean?.roomInfo?.let { it1 ->
                                        presenter.sendGameGift(
                                            girl?.authorId!!,
                                            authorType, giftModel, gift.num, gift.id, true,
                                            it1.callId,
                                            { success ->
                                                hideLoading()
                                                if (success) {
                                                    gameController?.dismissResultPopup()
                                                }
                                            },
                                            gift.title
                                        )
                                    }
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
                // Runs for every result type, not only "accept", so the result is always shown
                // after any billing step has been started.
                showGameReuslt(gift, resultType)
            }) {
            binding?.clGameResult?.visibility = View.GONE
        }
    }


    @SuppressLint("SetTextI18n")
    private fun openNotEnoughPop() {
        // The popup is built once and reused on later calls, so its views and listeners are bound
        // only the first time.
        if (freePlayPopup == null) {
            val inflate = LayoutInflater.from(this).inflate(OtherR.layout.free_play_pop, null)
            val textView: AppCompatTextView? = inflate.findViewById<AppCompatTextView>(OtherR.id.title)
            val tipView: TextView? = inflate.findViewById<AppCompatTextView>(OtherR.id.tip)
            val button = (inflate.findViewById<Button>(OtherR.id.ok))
            val imageView = (inflate.findViewById<ImageView>(OtherR.id.close))
            textView?.visibility = View.GONE
            tipView?.text =
                resources.getString(com.example.config.R.string.activity_play_new_tv11)
            button?.singleClick {
                freePlayPopup?.dismiss()
            }
            imageView?.singleClick {
                freePlayPopup?.dismiss()
            }
            // -2 is WRAP_CONTENT for both width and height.
            freePlayPopup = QMUIPopups.popup(
                this,
                -2, -2
            ).preferredDirection(2)
                .edgeProtection(QMUIDisplayHelper.dp2px(this, 30))
                .view(inflate)
                .dismissIfOutsideTouch(true)
                .dimAmount(0.6f).arrow(false)
                .animStyle(4)
                .onDismiss {
                    // Every dismissal, whether by the button, the close icon or an outside touch,
                    // flags the coin shortage and opens the buy popup.
                    isCoinNotEnough = true
                    showBuyPop("coinsPerVideoCall", 1, true, false)
                }
        }
        // Showing a popup on a finishing or destroyed activity fails because its window token is
        // gone.
        if (!isFinishing && !isDestroyed) {
            freePlayPopup?.show(binding?.icon!!)
        }
    }

    private fun openSudGameLayoutUpdate() {
        sudGaming = true
        binding?.ivMessageControl?.visibility = View.VISIBLE
        controlHideChat()
        binding?.infoLayout?.visibility = View.GONE
        binding?.blurLike?.visibility = View.GONE
        binding?.isFree?.visibility = View.GONE
        binding?.report?.visibility = View.GONE
        val llConnectedCoinsParam = binding?.llConnectedCoins?.layoutParams
        (llConnectedCoinsParam as? ConstraintLayout.LayoutParams)?.topMargin =
            DensityUtils.dpToPx(40f)
        val param = (binding?.liveStreamCamera?.layoutParams as? ConstraintLayout.LayoutParams)?.apply {
                width = CommonConfig.getInstance().getScreenWidth() / 4
                // Height is 1.45 times the width before the division: on a 1080 px screen that
                // gives 1566 / 4 = 391 px tall by 270 px wide, 135 px from the start edge.
                height = (CommonConfig.getInstance().getScreenWidth() * 1.45).toInt() / 4
                marginStart = CommonConfig.getInstance().getScreenWidth() / 8
            }
        param?.topMargin = DensityUtils.dpToPx(10f)
        param?.topToBottom = OtherR.id.ll_connected_coins
        // -1 is UNSET and 0 is the parent id; the old vertical and end constraints are cleared so
        // the view hangs below the coins row, pinned to the parent start.
        param?.topToTop = -1
        param?.bottomToBottom = -1
        param?.startToStart = 0
        param?.endToEnd = -1

        binding?.liveStreamCamera?.layoutParams = param
        binding?.liveStreamCamera?.outlineProvider = RoundOutlineProvider(30f)
        binding?.liveStreamCamera?.clipToOutline = true
        // The camera layout mirrors that inset at the end and aligns its top with the stream view.
        val cameraParam = (binding?.cameraLayout?.layoutParams as? ConstraintLayout.LayoutParams)?.apply {
            topMargin = 0
            marginEnd = CommonConfig.getInstance().getScreenWidth() / 8
            topToTop = OtherR.id.live_stream_camera
        }
        binding?.cameraLayout?.layoutParams = cameraParam
    }

    internal fun pauseStream(){
        stopPullStream()
        stopPushStream()
    }

    @SuppressLint("CheckResult")
    private fun permissionCheck() {
        // 检查权限是否已授予
        if (!checkOrRequestPermission()) {
            // The hint appears after a 500 ms delay; returning straight away keeps the call from
            // starting before permission is granted.
            ThreadUtil.runOnMainThreadDelayed({
                PopuWindowsHint.createCoupleSpaceLockedPopu(this, {
                    RxPermissions(this)
                        .request(*SystemUtil.videoCallPermissions())
                        .subscribe { b ->
                            val jsonObject = JSONObject()
                            // A failed report must not block the permission outcome below.
                            try {
                                jsonObject.put("task_result", b)
                                UiLogHandler.getInstance().reportTask(SensorsLogConst.Tasks.REQUEST_PERMISSION,jsonObject
                                )
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                            if (!b) {
                                SystemUtil.handlePermissionDenied(this)
                                hasPermission = false
                                finish()
                            } else {
                                hasPermission = true
                                // Calls the author id, or udid when there is no girl or no author
                                // id; the connect time is taken after the call is issued.
                                videoCall(girl?.authorId ?: udid)
                                connectStartTime = System.currentTimeMillis()
                                startCancelCountDown()
                            }
                        }
                },{
                    // Cancelling the hint leaves the screen just as a denial does.
                    hasPermission = false
                    finish()
                })
            }, 500)
            return
        }
        // Permission already held: the same three steps as the granted branch run with no delay.
        hasPermission = true
        videoCall(girl?.authorId ?: udid)
        connectStartTime = System.currentTimeMillis()
        startCancelCountDown()
    }

    private fun play() {
        val bean = currentBean
        val bhasVideo = bean?.video != null
        val hasPayList = currentBean?.payVideoList?.isNotEmpty() == true
        if (bean != null && (bhasVideo || hasPayList)) {
            // For payVideo, payVideoListItemIndex selects the clip. An index past the end returns
            // without playing and without the buy pop.
            if (videoCallType == "payVideo" && hasPayList) {
                val time = payVideoListItemIndex
                if (time < (currentBean?.payVideoList?.size ?: 0)) {
                    val item = currentBean?.payVideoList?.get(payVideoListItemIndex) ?: return
                    // The URL's hashCode is used as the play tag because no link is passed here.
                    item.playUrl?.let { play(it, "${it.hashCode()}") }
                }
                return
            }

            currentBean?.run {
                if (video?.playUrlList?.isNotEmpty() == true) {
                    video?.playUrlList?.get(0)?.let { play(it, video?.link) }
                }
            }
            // Returns even when playUrlList is empty, so the blur and buy pop only appear when
            // there is no bean, or no video and no pay list.
            return
        }

        // 没有可播放的视频，显示模糊背景并弹出购买弹窗
        showPlayLayout()
        showBlur()
        ToastUtils.showLongToastRes(R.string.video_call_not_enough_coins)
        showBuyPop("coinsPerVideoCall", 1, true, true)
    }

    private fun playConnect() {
        binding?.ivBg?.visibility = View.VISIBLE
        // binding and ivBg must exist, or the !! throws.
        AvatarLoader.getInstance().loadAvatarWithCallback(girl?.avatarList?.get(0)?.url, girl?.authorId, girl?.avatarList, binding?.ivBg!!,
            RequestOptions().centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL), DrawableTransitionOptions.withCrossFade(), NoOpPopupCallback())

        var connectUrl = ""
        var videoLink: String? = ""
        val connectingVideoList = currentBean?.connectingVideo?.playUrlList
        // Both an empty list and a null first entry leave connectUrl empty, which stops the method
        // below.
        if (connectingVideoList?.isNotEmpty() == true && connectingVideoList[0] != null) {
            connectUrl = connectingVideoList[0]
            videoLink = this.currentBean?.video?.link
        }
        // 没获取到连接中视频的url，不播放
        if (this.currentBean == null || connectUrl.isEmpty()) {
            return
        }

        binding?.liveStreamCamera?.visibility = View.GONE
        hideBlur()
        if (!isHideSelfCamera) {
            binding?.liveUserCamera?.visibility = View.VISIBLE
        } else {
            binding?.liveUserCamera?.visibility = View.GONE
        }
        val playCallback = object : GSYSampleCallBack() {
            override fun onPrepared(url: String?, vararg objects: Any?) {
                super.onPrepared(url, *objects)
                DebugLogger.info(TAG, "playConnect onPrepared")
                com.shuyu.gsyvideoplayer.GSYVideoManager.instance().setNeedMute(true)
                binding?.playerConnect?.visibility = View.VISIBLE
            }

            override fun onAutoComplete(url: String?, vararg objects: Any?) {
                DebugLogger.info(TAG, "playConnect onAutoComplete")
                super.onAutoComplete(url, *objects)
                binding?.playerConnect?.visibility = View.GONE
            }

            override fun onPlayError(url: String?, vararg objects: Any?) {
                super.onPlayError(url, *objects)

                soundPause()
            }
        }

        GSYVideoOptionBuilder().setIsTouchWiget(false)
            .setUrl(connectUrl)
            .setCacheWithPlay(true) // 使用缓存
            .setRotateViewAuto(false) // 不按照视频方向自动旋转
            .setLockLand(false)
            .setPlayTag(videoLink)
            .setIsTouchWiget(false)
            .setShowFullAnimation(false)
            .setNeedShowWifiTip(false)
            .setNeedLockFull(false)
            .setLooping(false)
            .setThumbPlay(false)
            .setReleaseWhenLossAudio(true)
            .setGSYVideoProgressListener { _, _, _, _ ->
            }
            .setVideoAllCallBack(playCallback)
            .build(binding?.playerConnect!!)
        binding?.playerConnect?.setVideoExtendCallBack(object : VideoExtendCallback {
            override fun onFirstFrame() {
                // 视频首帧渲染后重新开始计时弹出购买弹窗
                DebugLogger.info(TAG, "playConnect onPlayerRenderVideoFirstFrame")
                // Cancel the pending task before overwriting the field. Otherwise the old Runnable
                // stays queued with no reference left to cancel it, and two buy pops could appear.
                connectingPayDialogRunnalbe?.run {
                    ThreadUtil.cancelMainTask(this)
                    connectingPayDialogRunnalbe = null
                }

                // Replaces the 6-second connecting timeout with a 2-second one once the first
                // frame renders, so the buy pop appears 2 s after the picture shows.
                connectingPayDialogRunnalbe = Runnable {
                    // The flag is set before the pop is shown, so the pop's handling can tell it
                    // came from the connecting stage.
                    isExitOnConnecting = true
                    showBuyPop("coinsPerVideoCall", 1, true, true)
                    connectingPayDialogRunnalbe = null
                }

                connectingPayDialogRunnalbe?.run {
                    ThreadUtil.runOnMainThreadDelayed(this, 2000L)
                }

                SoundEffectManager.getInstance().playRandomSound()
            }
        })
        currentBean?.connectingVideo?.coverList?.let {
            binding?.playerConnect?.coverUrlList = ArrayList(it)
        }
        val list = ArrayList<String>()
        list.add(connectUrl)
        binding?.playerConnect?.playUrlList = list
        binding?.playerConnect?.videoId = currentBean?.connectingVideo?.id?.toLong() ?: 0L
        // The blur drawable covers the player until the connecting video renders.
        binding?.playerConnect?.loadCoverImage("", -1, R.drawable.show_blur)
        binding?.playerConnect?.startPlayLogic()

        // 连接中超时后弹出购买弹窗
        connectingPayDialogRunnalbe = Runnable {
            isExitOnConnecting = true
            showBuyPop("coinsPerVideoCall", 1, true, true)
            connectingPayDialogRunnalbe = null
        }
        connectingPayDialogRunnalbe?.run {
            ThreadUtil.runOnMainThreadDelayed(this, 6000L)
        }
    }


    private fun removeSendTipRunnble() {
        if (sendTipRunnable != null) {
            // The field is cleared after cancelling so a second call does nothing.
            ThreadUtil.cancelMainTask(sendTipRunnable!!)
            sendTipRunnable = null
        }
    }

    private fun requestCallDuration() {
        // roomId is added after the request is sent, whatever its result. The duration is reported
        // at most once per room, and only after liveStartTime has been set.
        if (liveStartTime > 0 && !callDurationSet.contains(roomId)) {
            // Whole seconds since the stream started. For example, a start 90,500 ms ago gives 90.
            val duration = (System.currentTimeMillis() - liveStartTime) / 1000
            ApiProvider.getApi().callDuration(videoCallType, udid, duration.toInt())
                .subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).subscribe({
                }, {
                })

            callDurationSet.add(roomId)
        }
    }

    // 保存通话记录，每个主播只记录一次
    private fun saveRandomMatchCallHistory() {
        val curMillis = System.currentTimeMillis()
        val duration = if (liveStartTime > 0) curMillis - liveStartTime else 0
        val bean = currentBean
        // callHistoryGirlIdList is lateinit and must be initialised before this runs.
        if (girl == null || bean == null || callHistoryGirlIdList.contains(bean.girlId)) {
            return
        }

        // The id is added before the type is matched, so a type that fits no branch still counts
        // as recorded and is never saved later.
        callHistoryGirlIdList.add(bean.girlId)
        when {
            // 插入一条“未回应来电”
            (videoCallType == "blurVideo" && bean.playSec == 0) || videoCallType == "busy" -> {
                CallHistoryDaoUtils.insertDaoUtils(girl!!, CallRecordTitles.missedCall)
            }
            // 插入一条带通话时长（秒）的记录
            duration > 0 -> {
                when (videoCallType) {
                    "subZego",
                    "freeZego",
                    "freeVideo" -> {
                        // Duration is in milliseconds and is stored as whole seconds. For example,
                        // 65,432 ms is stored as "65", and 800 ms is stored as "0".
                        CallHistoryDaoUtils.insertDaoUtils(girl!!, CallRecordTitles.freeVideo, "${duration / 1000}")
                    }
                    "blurVideo",
                    "payZego",
                    "payVideo" -> {
                        CallHistoryDaoUtils.insertDaoUtils(girl!!, CallRecordTitles.videoCall, "${duration / 1000}")
                    }
                }
            }
        }
    }

    /**
     * Saves every buy-pop argument so the same pop can be rebuilt later. Omitted arguments reset
     * their field to null.
     */
    private fun saveShowBuyVipAndCoins(
        type: Int? = null,
        index: Int? = null,
        btnStr: String? = null,
        notEnoughStr: String? = null,
        notEnoughBtStr: String? = null,
        buyReason: String? = null,
        author_id: String? = null,
        girlIconUrl: String? = null,
        checkBoxStr: String? = null,
        buyLabelStr: String? = null,
        buyType: String? = null,
        clickCallBack: ViewUtils.ClickCallBack? = null,
        buyCallBack: BillingRepository.BuyCallBack? = null,
        author_country: String? = null
    ) {
        buyPopType = type
        buyPopIndex = index
        buyPopBtnStr = btnStr
        buyPopNotEnoughStr = notEnoughStr
        buyPopNotEnoughBtStr = notEnoughBtStr
        buyPopBuyReason = buyReason
        buyPopAuthor_id = author_id
        buyPopGirlIconUrl = girlIconUrl
        buyPopCheckBoxStr = checkBoxStr
        buyPopBuyLabelStr = buyLabelStr
        buyPopBuyType = buyType
        buyPopClickCallBack = clickCallBack
        buyPopBuyCallBack = buyCallBack
        buyPopAuthorCountry = author_country

    }

    private fun sendMsg(content: String) {
        val msgModel = ChatItem()
        msgModel.msgType = "text"
        msgModel.fromId = ChannelInfo.getUserId()

        // Create content model
        val chatContentModel = ChatContentModel()
        chatContentModel.type = "text"
        chatContentModel.text = content

        // Content carries the JSON form of the content model; it is null if no Gson instance is
        // returned.
        val msgContext = CommonConfig.getInstance().getGson()?.toJson(chatContentModel)

        msgModel.contentModel = chatContentModel
        msgModel.content = msgContext

        presenter?.sendMessage(msgModel)
    }

    private fun onBlueTipClick(activity: PlayVideoNewActivity, view: View) {
        activity.showBuyVipAndCoins(1, 0, "free_videoCall_window")
    }

    private fun shouldShowCallRechargeCountdownTip(countdownSeconds: Int): Boolean {
        if (!isPaidVideoCall()) return false
        if (timeCountLong <= 60) return false

        val videoCallPrice = getCoinsPerMin()
        if (videoCallPrice <= 0 || CommonConfig.getInstance().getCoins() >= videoCallPrice) return false

        // The tip appears only in the last 30 seconds; 0 is excluded. It has the same balance and
        // price rules as the bottom popup, but no recharge-count limit.
        return countdownSeconds in 1..30
    }

    internal fun showBigGiftMp4Animation(gift: GiftModel?): Boolean {
        // Plays only when the gift has a name and its file is cached. Returns true even if show
        // throws.
        if (!gift?.name.isNullOrEmpty() && GiftImageLoader.isGiftCached(gift?.name ?: "")) {
            if (isFinishing || isDestroyed) return false
            try {
                GiftAnimDialog.newInstance(
                    gift?.name!!,
                    girlAvatar = getGirlAvatar(),
                    sendAvatar = CommonConfig.getInstance().getUserAvatar(),
                    girlName = girl?.nickname,
                    isCpGift = gift?.giftType == GiftTypeKeys.getCpType()
                ).show(supportFragmentManager, "GiftAnimDialog showBigGiftMp4Animation")
            } catch (e: Exception) {
                e.printStackTrace()
                CrashReport.postCatchedException(e)
            }
            return true
        }
        return false
    }

    private fun showBigLuckyAnimation(gift: GiftModel?): Boolean {
        if (gift?.name.isNullOrEmpty()) return false

        // Only these three gift names get the lucky animation.
        if (gift?.name == AnimTypeKeys.getLuckyGiftName() || gift?.name == AnimTypeKeys.getLuckyGiftNameAlt() || gift?.name == AnimTypeKeys.getLuckyGiftNameExtra()) {
            if (isFinishing || isDestroyed) return false
            val dialog = GiftAnimDialog.newInstance(gift?.name!!)
            dialog.setListener(GiftReceiveCallback(gift, this))
            try {
                dialog.show(supportFragmentManager, "GiftAnimDialog showBigLuckyAnimation")
            } catch (e: Exception) {
                e.printStackTrace()
                CrashReport.postCatchedException(e)
            }
            return true
        }
        return false
    }

    /**
     * 隐藏倒计时提示弹窗
     */
    private fun hideCallRechargeTip() {
        isCallRechargeCountdownTipShowing = false
        // INVISIBLE keeps the tip's layout space, so surrounding views do not shift.
        binding?.llFreeRemainTimeTip?.visibility = View.INVISIBLE
        binding?.llFreeRemainTimeTip?.postInvalidate()
    }

    private fun onBlurBottomClicked(activity: PlayVideoNewActivity, view: View) {

        // Known call types pass their own type; null or any other value falls back to
        // "coinsPerVideoCall".
        when (activity.videoCallType) {
            "subZego" -> activity.showBuyPop(
                activity.videoCallType.orEmpty(),
                1,
                true,
                isInit = true
            )

            "freeZego" -> activity.showBuyPop(
                activity.videoCallType.orEmpty(),
                1,
                true,
                isInit = true
            )

            "realZego" -> activity.showBuyPop(
                activity.videoCallType.orEmpty(),
                1,
                true,
                isInit = true
            )

            "freeVideo" -> activity.showBuyPop(
                activity.videoCallType.orEmpty(),
                1,
                true,
                isInit = true
            )

            "payVideo" -> activity.showBuyPop(
                activity.videoCallType.orEmpty(),
                1,
                true,
                isInit = true
            )

            else -> {
                activity.showBuyPop("coinsPerVideoCall", 1, true, isInit = true)
            }
        }
    }

    private fun onBlurGiftPanClick(activity: PlayVideoNewActivity, view: ConstraintLayout) {
        activity.initGiftPan()
    }

    /**
     * 显示忙音提示弹窗：对方正忙，提供“预约”和“稍后”按钮
     */
    private fun showBusyNotifyPop(udid: String?) {
        if (isFinishing || isDestroyed) return
        // The popup is built and shown on the UI thread once the window is up (the answer can
        // come before it). The finishing check below runs again because the activity may end
        // before this runs.
        window.decorView.post {
            val popup = PopuWindowsHint.showBusyPopup(
                context = this@PlayVideoNewActivity,
                title = getString(R.string.busy_tip_title),
                message = getString(R.string.busy_tip_content),
                positiveText = getString(R.string.reserve_str),
                negativeText = getString(R.string.later_str),
                onPositive = {
                    ApiProvider.getApi().busyCallNotify(udid ?: "")
                        .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe({
                            if (it.code == 0) ToastUtils.showToast(getString(R.string.appointment_successful))
                            // Finishes after any successful response; the toast appears only for
                            // code 0. On error nothing happens, and dismissing the popup finishes
                            // the activity.
                            finish()
                        }, { }, {
                        }, { d -> compositeDisposable?.add(d) })
                }, dismissOnOutside = true
            ) { finish() }

            if (!isFinishing && !isDestroyed) popup.show(
                window.decorView,
                this@PlayVideoNewActivity,
                "showBusyNotifyPop"
            )
        }
    }

    private fun anchorBuyVipPopup(activity: PlayVideoNewActivity) {
        try {
            // editFake!! throws when binding is null; any throwable is swallowed here.
            activity.buyVipAndCoinPopup?.showAtLocation(activity.binding?.editFake!!, Gravity.BOTTOM, 0, 0)
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    private fun anchorBuyVipPopupSafe(activity: PlayVideoNewActivity) {
        // Unlike anchorBuyVipPopup, exceptions reach the caller.
        activity.buyVipAndCoinPopup?.showAtLocation(activity.binding?.editFake!!, Gravity.BOTTOM, 0, 0)
    }

    /**
     * 通话余额不足且充值次数 ≤2 时，在视频通话界面底部弹出充值提示窗。
     * 每天最多弹出一次（记录当天已展示日期）。
     */
    private fun showCallRechargeBottomPopupIfNeed() {
        if (isFinishing || isDestroyed) return
        val rechargeCount = CommonConfig.getInstance().getRoomStatusData()?.rechargeCount ?: 0
        // All of these must hold: at most 2 recharges (no room data counts as 0), a paid call,
        // more than 60 counted seconds, a positive per-minute price, and a balance below one
        // minute's price. For example, a price of 60 with a balance of 59 shows the popup, but a
        // balance of 60 does not.
        if (rechargeCount > 2) return
        if (!isPaidVideoCall()) return
        if (timeCountLong <= 60) return
        val videoCallPrice = getCoinsPerMin()
        if (videoCallPrice <= 0) return
        if (CommonConfig.getInstance().getCoins() >= videoCallPrice) return

        val todayStr = getCallRechargeBottomPopupToday()
        val lastDate = MmkvPreferences.getDefault().getString(callRechargeBottomPopupSpKey, "")
        if (lastDate == todayStr) return
        if (callRechargeBottomPopup != null) return

        // The date is stored before the popup is built, so it counts as shown for today even if
        // showing fails. The null check above stops a second popup in the same activity.
        MmkvPreferences.getDefault().putString(callRechargeBottomPopupSpKey, todayStr)

        val coinSkus = PayUtils.coinSkus ?: emptyList()
        // Prefer the default coin SKU, else the first coin SKU. If there is none, the price texts
        // are empty and recharging only reports the click.
        val entity =
            coinSkus.firstOrNull { it.ifDefault && it.type == PurchaseSourceKeys.getCoins() }
                ?: coinSkus.firstOrNull { it.type == PurchaseSourceKeys.getCoins() }

        val anchorName = girl?.nickname
        val avatarUrl = girl?.avatarList?.getOrNull(0)?.url ?: girl?.avatar
        val priceStr = entity?.title ?: ""
        val priceTv = entity?.let { PayUtils.getPriceLabel(it) } ?: ""

        val activity = this@PlayVideoNewActivity
        callRechargeBottomPopup = PopuWindowsHint.showCallRechargePopup(
            activity = activity,
            nickname = anchorName,
            avatarUrl = avatarUrl,
            priceStr = priceStr,
            priceTv = priceTv,
            onRecharge = {
                entity?.let { sku ->
                    if (PayUtils.isThirdPartyPayEnabled() && !sku.ifSubScribe) {
                        PopuWindowsHint.showPaySelectPop(
                            activity = activity,
                            sku = sku,
                            onTypeSelected = { type, onVipAgain ->
                                onRechargeSkuSelected(sku, type, onVipAgain)
                            },
                            onPrimary = {
                                onPaySelectPrimary()
                            },
                            onSecondary = {
                                onPaySelectSecondary()
                            },
                            targetView = binding?.root
                        )
                        // This leaves only the let block, so googlePay is skipped but the click
                        // event below is still reported.
                        return@let
                    }

                    googlePay(sku)
                }
                val eventObj = JSONObject()
                try {
                    // Only the click event carries the session property.
                    eventObj.put(LogKeys.getPropertyKey(), UserSession.getPropertyValue())
                    UiLogHandler.getInstance()
                        .reportEvent(SensorsLogSender.Events.click_recharge_on_call_pop, eventObj)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            },
            onDismiss = { onRechargePopupDismissed() }
        )
        callRechargeBottomPopup?.show(
            binding?.root,
            this@PlayVideoNewActivity,
            "showCallRechargeBottomPopup"
        )

        // Reported each time the popup is shown, so at most once a day.
        val eventObj = JSONObject()
        try {
            UiLogHandler.getInstance().reportEvent(SensorsLogSender.Events.call_insufficient_coin_pop, eventObj)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun onRechargeSkuSelected(product: SkuModel, type: String, function: Function1<Any?, Unit>) {
        if (type == PaymentMethods.googlePay) {
            googlePay(product)
        } else {
            // The Google Play controller is dropped before another payment method starts, so only
            // one purchase flow stays attached.
            gpBuyController?.detach()
            gpBuyController = null

            PayUtils.startThirdPartyPay(
                product, type, girl?.authorId ?: "", girl?.locale ?: "", sourceChannel, businessMethod = function
            )
            CommonConfig.getInstance().setLastPage(PageNames.rechargePage)
            CommonConfig.getInstance().logEvent("coins_run_out")

        }
    }

    private fun onPaySelectPrimary() {

    }
    private fun onPaySelectSecondary() {

    }

    /**
     * Both references are cleared so the next recharge prompt builds a fresh popup and controller.
     */
    private fun onRechargePopupDismissed() {
        callRechargeBottomPopup = null
        gpBuyController?.detach()
        gpBuyController = null
    }
    private fun showChat() {
        binding?.chatList?.visibility = View.VISIBLE
        PlayVideoNewActivity@this.editFakeVisibility()
    }private fun onConnectingCancelClicked() {
        val dataJson = JSONObject()
        try {
            dataJson.put(LogKeys.actionKey(), "cancel")
            dataJson.put(LogKeys.elementKey(), "BUTTON")
            dataJson.put(LogKeys.positionKey, "CLOSE")
            dataJson.put("page_url", "connecting")
            dataJson.put("source_channel", sourceChannel)
            dataJson.put("author_id_str", udid)
            dataJson.put("task_name", "stop_connecting_pop")
            UiLogHandler.getInstance().reportClick(dataJson)
        } catch (e: JSONException) {
            // A logging failure must not block the close, so the teardown below still runs.
            e.printStackTrace()
        }
        // Cancel tears the call down before finishing, while OK only logs and keeps connecting.
        stopVideoCall()
        pauseStream()
        logOutRoom(RoomTypeConfig.logOutType)
        finish()
    }
    private fun onConnectingOkClicked() {
        val dataJson = JSONObject()
        try {
            dataJson.put(LogKeys.actionKey(), "ok")
            dataJson.put(LogKeys.elementKey(), "BUTTON")
            dataJson.put(LogKeys.positionKey, "CLOSE")
            dataJson.put("page_url", "connecting")
            dataJson.put("source_channel", sourceChannel)
            dataJson.put("author_id_str", udid)
            dataJson.put("task_name", "stop_connecting_pop")
            UiLogHandler.getInstance().reportClick(dataJson)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    private fun showDiscountCardCalling() {
        // Nothing is shown when there is no card id or when the id is negative.
        if (cardId != null && cardId!! >= 0) {
            // A ViewStub can be inflated only once and loses its parent when it is, so this check
            // inflates the card on the first call and reuses the bound views after that.
            if (discountCardCallingBinding == null && binding?.vsDiscountCalling?.parent != null) {
                binding?.vsDiscountCalling?.inflate()?.let {
                    discountCardCallingBinding = DiscountCardCallingBinding.bind(it)
                }
            }

            if (videoCallType == "freeVideo" || videoCallType == "freeZego") {
                discountCardCallingBinding?.clDiscountRootCalling?.visibility = View.VISIBLE
                discountCardCallingBinding?.ivDiscountVideoCallIconCalling?.setImageResource(
                    R.drawable.calling_free
                )
                discountCardCallingBinding?.tvDiscountCalling?.visibility = View.GONE
                discountCardCallingBinding?.tvDiscountPriceCalling?.text =
                    resources.getString(R.string.fragment_author_tv17)
            } else if (videoCallType == "payZego"
                && (currentBean?.oriCoinsPerMin ?: 0) > (currentBean?.coinsPerMin ?: 0)
                && (currentBean?.discountMins ?: 0) != 0
            ) {
                // This branch runs only for payZego when the original per-minute price is above
                // the current one and discountMins is non-zero. Missing values count as 0, so a
                // null bean never gets here.
                discountCardCallingBinding?.clDiscountRootCalling?.visibility = View.VISIBLE
                discountCardCallingBinding?.ivDiscountVideoCallIconCalling?.setImageResource(
                    R.drawable.calling_discount
                )
                // Only a discount strictly between 0 and 100 gets the label. For example, 80 is
                // passed as "80" to fragment_author_tv18, while 0 or 100 hides the label.
                if ((currentBean?.priceDiscount
                        ?: 0) > 0 && (currentBean?.priceDiscount ?: 0) < 100
                ) {
                    discountCardCallingBinding?.tvDiscountCalling?.visibility = View.VISIBLE
                    if (CommonConfig.getInstance().isDiscountEnabled) {
                        (discountCardCallingBinding?.tvDiscountCalling?.layoutParams as? ConstraintLayout.LayoutParams)?.marginStart =
                            DensityUtils.dp(8f)
                        discountCardCallingBinding?.tvDiscountCalling?.text =
                            resources.getString(R.string.vip_tab_title3)
                    } else {
                        (discountCardCallingBinding?.tvDiscountCalling?.layoutParams as? ConstraintLayout.LayoutParams)?.marginStart =
                            DensityUtils.dp(2f);
                        discountCardCallingBinding?.tvDiscountCalling?.text =
                            resources.getString(
                                R.string.fragment_author_tv18,
                                (currentBean?.priceDiscount ?: 0).toString()
                            )
                    }
                } else {
                    discountCardCallingBinding?.tvDiscountCalling?.visibility = View.GONE
                }

                discountCardCallingBinding?.tvDiscountPriceCalling?.text =
                    resources.getString(R.string.fragment_author_tv16, getCoinsPerMin().toString())
            } else {
                // Any other call type, or a paid call without a real discount, hides the whole
                // card.
                discountCardCallingBinding?.clDiscountRootCalling?.visibility = View.GONE
            }
            // This runs in every branch, even when the root is hidden. It falls back to
            // coinsPerMin when the bean or its original price is missing.
            discountCardCallingBinding?.tvDiscountOriPriceCalling?.text = resources.getString(
                R.string.fragment_author_tv16, (currentBean?.oriCoinsPerMin ?: getCoinsPerMin()).toString()
            )

        }
    }

    private fun showDiscountCardWaiting() {
        cardId?.let {
            // Nothing is shown when cardId is null or negative.
            if (it >= 0) {
                // A ViewStub loses its parent once inflated. Together with the null binding check,
                // this keeps the stub from being inflated twice.
                if (discountCardWaitingBinding == null && binding?.vsDiscountWaiting?.parent != null) {
                    binding?.vsDiscountWaiting?.inflate()?.let { view ->
                        discountCardWaitingBinding = DiscountCardWaitingBinding.bind(view)
                    }
                }
                when (videoCallType) {
                    "freeVideo", "freeZego" -> {
                        discountCardWaitingBinding?.clDiscountRootWaiting?.visibility = View.VISIBLE
                        discountCardWaitingBinding?.ivDiscountVideoCallIconWaiting?.setImageResource(R.drawable.waiting_free)
                        discountCardWaitingBinding?.tvDiscountWaiting?.visibility = View.GONE
                        discountCardWaitingBinding?.tvDiscountPriceWaiting?.text =
                            resources.getString(R.string.fragment_author_tv17)
                        discountCardWaitingBinding?.tvDiscountPriceWaiting?.textColorResource =
                            R.color.rgbffe26c
                    }

                    "payZego" -> {
                        // Elvis binds tighter than comparison, so this reads (oriCoinsPerMin ?: 0)
                        // <= (coinsPerMin ?: 0) || (discountMins ?: 0) == 0. The panel is hidden
                        // unless the original price is above the current one and discount minutes
                        // are non-zero. A missing original price counts as 0 and so hides it.
                        if (currentBean?.oriCoinsPerMin
                                ?: 0 <= (currentBean?.coinsPerMin ?: 0) || currentBean?.discountMins
                                ?: 0 == 0
                        ) {
                            discountCardWaitingBinding?.clDiscountRootWaiting?.visibility =
                                View.GONE
                        } else {
                            discountCardWaitingBinding?.clDiscountRootWaiting?.visibility =
                                View.VISIBLE
                            discountCardWaitingBinding?.ivDiscountVideoCallIconWaiting?.setImageResource(R.drawable.waiting_discount)
                            currentBean?.let {
                                // The percentage label appears only for 1 to 99. Any other value
                                // hides it.
                                if (it.priceDiscount in 1..99) {
                                    discountCardWaitingBinding?.tvDiscountWaiting?.visibility =
                                        View.VISIBLE
                                    discountCardWaitingBinding?.tvDiscountWaiting?.text =
                                        resources.getString(
                                            R.string.fragment_author_tv18,
                                            it.priceDiscount.toString()
                                        )
                                } else {
                                    discountCardWaitingBinding?.tvDiscountWaiting?.visibility =
                                        View.GONE
                                }
                            }
                            discountCardWaitingBinding?.tvDiscountPriceWaiting?.text =
                                resources.getString(
                                    R.string.fragment_author_tv16,
                                    getCoinsPerMin().toString()
                                )
                            discountCardWaitingBinding?.tvDiscountPriceWaiting?.textColorResource =
                                R.color.rgb08fdff
                        }
                    }

                    else -> {
                        discountCardWaitingBinding?.clDiscountRootWaiting?.visibility = View.GONE
                    }
                }
                // Runs for every call type, including the hidden ones. Falls back to coinsPerMin
                // when the bean has no original price.
                discountCardWaitingBinding?.tvDiscountOriPriceWaiting?.text =
                    resources.getString(
                        R.string.fragment_author_tv16,
                        (currentBean?.oriCoinsPerMin ?: getCoinsPerMin()).toString()
                    )
            }
        }
    }
	private fun showFreeFinishTipPop(){
		// The popup is built once and reused. Its title, tip text and buttons are set only on the
		// first build, so a later change to callEndTips is not shown.
		if (freeFinishTipPopup ==  null) {
			freeFinishTipPopup = EasyPopup.create()
				.setContentView(
					this,
					layout.free_finish_play_pop,
					CommonConfig.AccountManager.getInstance().screenWidth - AutoSizeUtils.dp2px(
						AppManager.appContext,
						30f
					),
					ViewGroup.LayoutParams.WRAP_CONTENT
				)
				.setFocusAndOutsideEnable(false)
				.setOnDismissListener {
				}
				.apply()
			val tv = freeFinishTipPopup?.findViewById<AppCompatTextView>(id.tip)
			val ok = freeFinishTipPopup?.findViewById<Button>(id.ok)
			val cancel = freeFinishTipPopup?.findViewById<Button>(id.cancel)
			val close = freeFinishTipPopup?.findViewById<ImageView>(id.close)
			val title = freeFinishTipPopup?.findViewById<AppCompatTextView>(id.title)
			title?.let {
                it.visibility = View.VISIBLE
				it.text = AppManager.appContext.getString(R.string.free_finish_play_pop_tv1)
			}
			// Plain let, not ?.let, so this runs even when there is no bean or no tips, and the
			// default tip text is used.
			currentBean?.callEndTips.let {
				tv?.text = it ?: AppManager.appContext.getString(R.string.free_finish_play_pop_tv2)
			}
			cancel?.let {
			    it.visibility = View.VISIBLE
				it.singleClick{
					freeFinishTipPopup?.dismiss()
					showBuyVipAndCoins(1, 0, "free_videoCall_window")
				}
			}
			ok?.let {
				it.text = AppManager.appContext.getString(R.string.free_finish_play_pop_tv3)
				it.setBackgroundResource(R.drawable.gradient_grey)
				it.singleClick{
					freeFinishTipPopup?.dismiss()
				}
			}
			close?.let {
                it.visibility = View.GONE
				it.singleClick{
					freeFinishTipPopup?.dismiss()
				}
			}
		}
		// Showing a popup on a finishing or destroyed activity has no window to attach to, so it
		// is skipped.
		if (!isFinishing && !isDestroyed){
			ThreadUtil.runOnMainThread {
				freeFinishTipPopup?.showAtLocation(binding?.icon!!, Gravity.CENTER, 0, 0)
			}
		}
	}

    private fun showFreeMatchRankingPop(isHangOut: Boolean) {
        try {
            if (isShowedFreeMatchRankingPop) {
                if (isHangOut) {
                    finish()
                }
                return
            }
            // Returns without finishing, even when isHangOut is true.
            if (isShowChildReportHint) {
                return
            }
            // A missing bean or flag counts as false.
            val canShowReportHint = this.currentBean?.showRateWindow == true
            if (canShowReportHint) {
                ApiProvider.requestRatingList { nameList ->
                    val avatarUrl = this.girl?.avatarList?.getOrNull(0)?.url.orEmpty()
                    val authorId = this.girl?.authorId.orEmpty()
                    val locale = this.girl?.locale.orEmpty()
                    val roomCallId = this.currentBean?.roomInfo?.callId.orEmpty()
                    val forceShow = this.currentBean?.forceShowRateWindow ?: false

                    PopuWindowsHint.showFreeMatchRatingPop(
                        this,
                        avatarUrl,
                        authorId,
                        this.videoCallType,
                        locale,
                        getLogFunctionValue(),
                        roomCallId,
                        forceShow,
                        nameList
                    ) { cancel ->
                        if (isHangOut) {
                            // Finishes after the popup reports back, whatever the cancel value.
                            finish()
                        }
                    }
                }
            } else if (isHangOut) {
                finish()
            }
            // Set before the rating list callback arrives, so a second call while the fetch is
            // pending neither fetches again nor shows a second popup. If an exception is thrown
            // before this line, the flag stays false.
            isShowedFreeMatchRankingPop = true
        } catch (e: Exception) {
            e.printStackTrace()
            CrashReport.postCatchedException(e)
        }
    }

    private fun showGameAnimate() {
        val now = System.currentTimeMillis()
        val diffTime = now - gameAnimateLastShowTm
        // If more than 5000 ms have passed since the last show, the wait is 5000 ms. Otherwise it
        // is the elapsed time itself, e.g. last shown 2000 ms ago gives a 2000 ms delay. With the
        // initial 0 timestamp the difference is huge, so the first wait is 5000 ms.
        val delay = if (diffTime > gameAnimateShowMinInterval) {
            5000L
        } else {
            diffTime
        }
        ThreadUtil.runOnMainThreadDelayed(gameAnimatorRunnable, delay)
    }



    private fun showGameReuslt(choice: GameOptionEntity, gameState: String) {
        // Any state other than "accept" is treated as skipped and shows the skip toast.
        if (gameState == "accept") {
            if (choice.num > 0) {
                // num > 0：正常显示游戏结果
                binding?.clGameResult?.visibility = View.VISIBLE

                val gift = GiftImageLoader.findGiftById(choice.giftId)
                // If the gift id is unknown, the description and image keep their previous
                // content, while the icon is still made visible.
                gift?.let {
                    binding?.tvGameResultDesc?.text = resources.getString(
                        R.string.game_sent_gift, gift.name, choice.title
                    )
                    GiftImageLoader.loadGiftImage(gift, binding?.ivGameResultGiftIcon!!)
                }
                binding?.ivGameResultGiftIcon?.visibility = View.VISIBLE
            } else {
                // num <= 0：隐藏游戏结果和图像
                binding?.clGameResult?.visibility = View.GONE
                binding?.ivGameResultGiftIcon?.visibility = View.GONE
            }
        } else {
            // 游戏不接受的情况
            binding?.clGameResult?.visibility = View.GONE
            binding?.ivGameResultGiftIcon?.visibility = View.GONE
            ToastUtils.showToastRes(R.string.game_skip_gift)
        }
    }

    private fun showGuardGirl() {
        if (girl?.loveInfo != null) {
            binding?.levelLl?.visibility = View.VISIBLE
            // Guard mode needs guardExpireDays to be non-empty and to parse to a number above
            // zero. A value of "0" shows the plain level label instead.
            if (!girl?.loveInfo?.guardExpireDays.isNullOrEmpty() && girl?.loveInfo!!.guardExpireDays!!.toInt() > 0) {
                binding?.levelTv?.visibility = View.GONE
                binding?.levelGroup?.visibility = View.VISIBLE
                binding?.levelIvOne?.text = "Lv." + girl?.loveInfo!!.loveLevel
                binding?.doubleLoveDays?.text = "${girl?.loveInfo!!.guardExpireDays} days left"
            } else {
                binding?.levelTv?.text =
                    "Lv." + girl?.loveInfo!!.loveLevel
                binding?.levelTv?.visibility = View.VISIBLE
                binding?.levelGroup?.visibility = View.GONE
            }
            binding?.levelLl?.singleClick {
                hideSoftInput()
                var vipPop: HintPopup? = null
                // This is re-checked when the row is clicked, so the current guard state decides
                // between the upgrade popup and a guard purchase, not the state when the row was
                // drawn.
                if (!girl?.loveInfo?.guardExpireDays.isNullOrEmpty() && girl?.loveInfo!!.guardExpireDays!!.toInt() > 0) {
                    vipPop = girl?.let {
                        PopuWindowsHint.createIntimacyUpgradePop(
                            this,
                            {
                            },
                            {
                                initGiftPan()
                            },
                            girl = it
                        )
                    }
                } else {
                    // This path leaves vipPop null, so the show call below does nothing and only
                    // buyGuard runs.
                    buyGuard(privilegeType = GuardGirlTypes.fromLevel())
                }
                binding?.levelLl?.let {
                    vipPop?.show(it, this, "PlayVideoNewActivity levelLl showIntimacyPrivilegeUpgrade")
                }
            }
        } else {
            binding?.levelLl?.visibility = View.GONE
        }
    }

    private fun showNickname() {
        // A missing bean or outfitId counts as 0, which selects the single nickname layout. Any
        // positive outfitId switches to the couple layout.
        if ((currentBean?.cpNicknameBean?.outfitId ?: 0) > 0) {
            binding?.author?.apply {
                // This line runs only after outfitId was seen as positive. Missing couple names
                // fall back to "BB" and "AA", each limited by the 4 passed alongside.
                this.setEndNickname(currentBean?.cpNicknameBean?.nickname2 ?: "BB", 4)
                    .setStartNickname(currentBean?.cpNicknameBean?.nickname1 ?: "AA", 4)
                    .setCpBackground(currentBean?.cpNicknameBean?.outfitId!!)
                    .enableCpNickname(true, 20)
                    .setTextSize(10f)
            }
        } else {
            // A null girl or nickname gives an empty name. Longer names are cut to 15. The couple
            // background is cleared and couple mode turned off so a previous couple layout does
            // not remain.
            binding?.author?.setNickname(
                ViewUtils.truncate(
                    girl?.nickname ?: "",
                    15
                )
            )?.setTextColor(
                ContextCompat.getColor(AppContextHolder.appContext, R.color.common_textcolor)
            )?.setTypeface(R.font.metropolis_bold)
                ?.setBackgrounds(null)
                ?.enableCpNickname(false, 0)
                ?.setTextSize(12f)
        }
    }

    private fun showNotEnoughBeforePlayPop() {
        if (isFinishing) return
        // While the special popup is showing, the buy popup is not created. Its type is stored so
        // it can be handled later.
        if (showSpecialPop()) {
            buyPopPendingType = BuyTypes.notEnoughBeforePlay()
        } else {
            ViewUtils.createBuyPop(
                this,
                pageUrl,
                1,
                1,
                "coinsPerVideoCall",
                object : ViewUtils.ClickCallBack {
                    // Types 0 and 2 differ only in hideSelfCamera, false for 0 and true for 2. For
                    // "mock" with a bean, coins are consumed before hasPaid is set and play
                    // starts. Without a bean, the call exits.
                    override fun enoughClick(type: Int) {
                        when (type) {
                            0 -> {
                                isHideSelfCamera = false
                                if (authorType == "mock") {
                                    if (currentBean == null) {
                                        exit()
                                    } else {
                                        CommonConfig.getInstance().consumeCoins(
                                            "coinsPerVideoCall",
                                            girl?.authorId.toString(),
                                            getConsumeLogModel()
                                        )
                                        hasPaid = true
                                        play()
                                    }
                                } else if (authorType == "chatGirl") {
                                    if (currentBean == null) {
                                        showPlayLayout()
                                        showBlur()
                                    } else {
                                        hasPaid = true
                                        hideBlur()
                                        binding?.connectLayout?.visibility = View.VISIBLE
                                        //建立链接
                                    }
                                }
                            }
                            // Type 1 acts only for "mock" with no bean: it falls back to the
                            // blurred play layout when coins are still short.
                            1 -> {
                                if (authorType == "mock") {
                                    if (currentBean == null) {
                                        if (!CommonConfig.getInstance().isCoinsEnough("coinsPerVideoCall")) {
                                            showPlayLayout()
                                            showBlur()
                                        }
                                    }
                                } else if (authorType == "chatGirl") {

                                }
                            }
                            2 -> {
                                isHideSelfCamera = true
                                if (authorType == "mock") {
                                    if (currentBean == null) {
                                        exit()
                                    } else {
                                        CommonConfig.getInstance().consumeCoins(
                                            "coinsPerVideoCall",
                                            girl?.authorId.toString(),
                                            getConsumeLogModel()
                                        )
                                        hasPaid = true
                                        play()
                                    }
                                } else if (authorType == "chatGirl") {
                                    if (currentBean == null) {
                                        showPlayLayout()
                                        showBlur()
                                    } else {
                                        //建立链接
                                        binding?.connectLayout?.visibility = View.VISIBLE
                                        hasPaid = true
                                        hideBlur()
                                    }
                                }
                            }
                        }
                    }
                },
                object : ViewUtils.PopDismissListener {
                    // Dismissal restores the window dimmed by darkWindow. "chatGirl" stays on the
                    // blurred layout when there is no bean or needStay is set. "mock" does so only
                    // when there is no bean and coins remain short.
                    override fun onDismiss() {
                        resetWindow()
                        if (authorType == "chatGirl") {
                            if (currentBean == null || needStay) {
                                showPlayLayout()
                                showBlur()
                            }
                        }
                        if (authorType == "mock") {
                            if (currentBean == null && !CommonConfig.getInstance().isCoinsEnough("coinsPerVideoCall")) {
                                showPlayLayout()
                                showBlur()
                            }
                        }
                    }
                },
                object : ViewUtils.BuyCallBack {},
                resources.getString(R.string.Buy_Vip_And_Coins_tv22),
                "",
                "",
                "video_call",
                girl?.authorId
                    ?: girl?.udid ?: "0",
                AvatarLoader.getInstance().resolveUrl(
                    girl?.authorId ?: girl?.udid ?: "0",
                    girl?.avatarList?.getOrNull(0)?.url ?: ""
                ),
                resources.getString(R.string.Buy_Vip_And_Coins_tv56),
                resources.getString(R.string.Buy_Vip_And_Coins_tv57),
                chatId,
                buyType = VideoChatKeys.getVideoCallKey(),
                chatType = getLogFunctionValue(),
                videoCallType = videoCallType,
                locale = girl?.locale ?: "",
                isMock = true,
            ).apply {
                // The popup is kept in a field so the delayed runnable shows this instance.
                notEnoughBeforePlayPop = this
                darkWindow()
                // Any Throwable while showing is printed, and the popup then stays hidden with the
                // window restored.
                try {
                    if (supportFragmentManager != null && !isFinishing && !isDestroyed) {
                        // While the keyboard is up, showing waits 300 ms. Otherwise the popup is
                        // anchored to the bottom of editFake at once.
                        if (isKeyboardShow) {
                            ThreadUtil.runOnMainThreadDelayed(
                                {
                                    notEnoughBeforePlayPop?.showAtLocation(
                                        binding?.editFake!!,
                                        Gravity.BOTTOM,
                                        0,
                                        0
                                    )
                                },
                                300L
                            )
                        } else {
                            notEnoughBeforePlayPop?.showAtLocation(
                                binding?.editFake!!,
                                Gravity.BOTTOM,
                                0,
                                0
                            )
                        }
                    }
                } catch (e: Throwable) {
                    e.printStackTrace()
                    resetWindow()
                }
            }
        }
    }

    private fun showNotEnoughPopOrNot(isShowTip: Boolean) {
        if (isShowTip) {
            // The tip popup appears only for a non-VIP user whose coins are short, whose balance
            // is exactly 0, and whose tip types include "videoCall". Every other path opens the
            // buy popup directly.
            if (!CommonConfig.getInstance().isVip() && !CommonConfig.getInstance().isCoinsEnough("coinsPerVideoCall") && CommonConfig.getInstance().getCoins() == 0 && CommonConfig.getInstance().getTipTypes() != null) {
                if (CommonConfig.getInstance()
                        .getTipTypes()?.contains("videoCall")!!
                ) {
                    showNotEnough(
                        BUY_TYPE_VIDEOCALL,
                        binding?.icon!!,
                        0,
                        object : PopupButtonClickListener {
                            // Both tip buttons lead to the same buy popup.
                            override fun onBuyVipClick() {
                                showNotEnoughBeforePlayPop()
                            }

                            override fun onBuyCoinClick() {
                                showNotEnoughBeforePlayPop()
                            }
                        },
                        2,
                        true,
                        null
                    )
                } else {
                    showNotEnoughBeforePlayPop()
                }
            } else {
                showNotEnoughBeforePlayPop()
            }
        } else {
            showNotEnoughBeforePlayPop()
        }
    }

    private fun showRateGirlDialog(authorId: String, isHideCancel: Boolean) {
        // This flag stops a second report hint from stacking. It is set only after the hint is
        // shown and cleared by either button.
        if (isShowChildReportHint) return
        ApiProvider.requestRatingList {
            // Null or empty options skip the dialog and leave the call.
            if (it != null && it.isNotEmpty()) {
                val popup: ReportHintPopup = ReportHintPopup(this)
                    .setRightButtonPressed(object : PopupLefAndRightListener {
                        override fun lefClick(view: View) {
                            darkWindow()
                            // The rating popup is posted to the main thread so it opens after the
                            // current click has been handled, anchored to the clicked view.
                            ThreadUtil.mainThread().post {
                                val popup: RatingQuestionPopup =
                                    RatingQuestionPopup(authorId = authorId, options = it)
                                        .setRightButtonPressed(object : PopupLefAndRightListener {
                                            override fun lefClick(view: View) {
                                                darkWindow()
                                                resetWindow()
                                                // Confirming the rating restores the window and
                                                // exits before the flag is reset.
                                                exit()
                                                isShowChildReportHint = false
                                            }

                                            override fun rightClick(view: View) {
                                                darkWindow()
                                            }
                                        })
                                if (isHideCancel) {
                                    popup.hideCancel()
                                }
                                darkWindow()
                                popup.showAsDropDown(view)
                                // The flag is cleared as soon as the rating popup is shown, so a
                                // new report hint can open while it is still visible.
                                isShowChildReportHint = false
                            }
                        }

                        override fun rightClick(view: View) {
                            isShowChildReportHint = false
                            darkWindow()
                        }
                    })
                darkWindow()
                popup.setPopupGravity(Gravity.CENTER)
                popup.showAsDropDown(binding?.center)
                isShowChildReportHint = true
            } else {
                exit()
            }
        }
    }

    /**
     * Skipped once the activity is destroyed, so no command is queued for a dead screen.
     */
    fun showSmallGiftAnimation(giftModel: GiftModel, msg: ChatItem? = null) {
        if (isDestroyed) return
        var giftItem = GiftInfo2(
            giftModel.id.toString(), giftModel.name, giftModel.imageUrl,
            giftModel.giftNum, giftModel.giftType == GiftTypeKeys.newLuckyType
        )

        // The badge level comes from the drawable id that GiftImageLoader maps from the gift's
        // avatar value.
        var drawableResId = GiftImageLoader.getDrawableResId(giftItem.avatar)

        giftItem.level = drawableResId
        var fromAvatar = ChannelInfo.getUserId()
        var toAvatar = currentBean?.getGirlId()
        var toName = currentBean?.getNickname()
        val currentLevel = CommonConfig.getInstance().getUserNickname()
        val imageUrl = CommonConfig.getInstance().getUserAvatar() ?: ""
        // By default the current user is the sender and the call partner is the receiver.
        var user = AnimationUserInfo(
            fromAvatar,
            toAvatar,
            currentLevel,
            toName,
            imageUrl,
            "",
            0,
            0,
            CommonConfig.getInstance().getRoomStatusData()?.avatarFrameOutfitId
        )
        msg?.let {
            // A gift sent by the girl is shown with her as the sender
            if (it.fromId == currentBean?.getGirlId() ?: "") {
                // The avatar is tried in this order: the bean's avatar, the first entry of the
                // bean's avatar list, then the girl's first avatar. The girl's avatar is used only
                // when her author id matches this call.
                var im = currentBean?.getAvatar()
                if (im.isNullOrEmpty()) {
                    if (!currentBean?.getAvatarList().isNullOrEmpty() && !currentBean?.getAvatarList()
                            ?.get(0)?.url
                            .isNullOrEmpty()
                    ) {
                        im = currentBean?.getAvatarList()?.get(0)?.url
                    } else if (!girl?.avatarList.isNullOrEmpty() && girl?.authorId == currentBean?.getGirlId()) {
                        im = girl?.avatarList?.get(0)?.url
                    }
                }
                // The sender and receiver are swapped. The last argument is -1 rather than the
                // user's avatar frame id.
                user = AnimationUserInfo(
                    currentBean?.getGirlId(), fromAvatar, currentBean?.getNickname(),
                    CommonConfig.getInstance().getUserNickname(), im ?: "", "", 0, 0, -1
                )
            }
        }
        val cmd = GiftCommand().also {
            it.info = giftItem
            it.sender = user
        }
        giftAnimator.enqueue(cmd)
    }


    /**
     * Returns true when it opened a popup or flagged the first charge. The special SKU and
     * first-charge checks run once per activity. Later calls, or a first call with neither, go on
     * to the rebuy check.
     */
    private fun showSpecialPop(): Boolean {
        if (!isShowedSpecialPop) {
            isShowedSpecialPop = true
            val isRequestFinish = CommonConfig.getInstance().getSkuModel()
            // A missing special SKU, or one of vip type, falls back to the first-charge check.
            if (isRequestFinish != null && (isRequestFinish.type != PurchaseSourceKeys.vip)) {
                openBuyCountDown2(object : PopupWindow.OnDismissListener {
                    override fun onDismiss() {
                        // Dismissing finishes the screen only when the user was leaving while the
                        // call was connecting.
                        if (isExitOnConnecting) {
                            finish()
                        }
                    }
                }, EntryChannelKeys.videoCall, UserSession.videoCall())
                return true
            } else {
                val firstCharge = MmkvPreferences.getDefault().getLong(PrefKeys.firstCharge, 0L)
                // A stored 0, or no stored value, means no first charge yet. This only sets the
                // flag and reports true, with no popup here.
                if (firstCharge == 0L) {
                    CommonConfig.getInstance().setShowFirstCharge(true)
                    return true
                }
            }
        }
        val rebuySkuModel = PayUtils.findRebuySku()
        if (rebuySkuModel != null) {
            ViewUtils.showRebuyPop(this, rebuySkuModel, getLogFunctionValue(), videoCallType, currentBean?.getGirlId() ?: "", CommonConfig.getInstance().getBuySource()) {
                if (isExitOnConnecting) {
                    finish()
                }
            }
            return true
        }

        return false
    }


    private fun showVipBuyPop(privilegeType: String) {
        SensorLogReporter.setFirstPageName(UserSession.vipPage())
        val intent = Intent(this,  AddVipActivity::class.java)

        // Only flipCamera and vipGift set PARAMS_ARG1. Every privilege sets PARAMS_ARG2.
        if (privilegeType == VipPrivilegeKeys.flipCamera) {
            SensorLogReporter.setVipFunction(UserSession.flipCamera())
            intent.putExtra("PARAMS_ARG1", UserSession.flipCamera())

        } else if (privilegeType == VipPrivilegeKeys.vipGift) {
            SensorLogReporter.setVipFunction(UserSession.vipGift())
            intent.putExtra("PARAMS_ARG1", "vip_gift")
        } else {
            SensorLogReporter.setVipFunction(UserSession.defaultFunction())
        }

        intent.putExtra("PARAMS_ARG2", privilegeType)
        startActivity(intent)
    }


    /**
     * Opens the rate dialog. The last flag is true only for a payZego or payVideo call that
     * started and ran at least 3 minutes (3 * 60 * 1000 = 180000 ms). A liveStartTime of 0 means
     * the call never started, so the flag stays false.
     */
    private fun showRateGirlDialog(cancelDispatchAutoHang: Boolean) {
        // Stays empty when the girl or her avatar list is null.
        var list = arrayListOf<Girl.AvatarBean>()
        if (girl?.avatarList != null) {
            list = girl?.avatarList as ArrayList<Girl.AvatarBean>
        }
        PopuWindowsHint.startVideoCall(
            this, currentBean?.getGirlId()?:"", cancelDispatchAutoHang, getSourceChannelModify(), videoCallType, girl, getLogFunctionValue(),
            getLogIfCharge(), "video_call", list, true,
            // if time > 3 hang out > pay
            (liveStartTime > 0L
                    && (System.currentTimeMillis() - liveStartTime) >= 3 * 60 * 1000
                    && (videoCallType == "payZego"
                    || videoCallType == "payVideo"))
        ) {
            // A freeZego call also pauses the stream and logs out of the room before finishing.
            // Other call types only finish.
            if (videoCallType == "freeZego") {
                pauseStream()
                logOutRoom(RoomTypeConfig.logoutType)
                finish()
            } else {
                finish()
            }
        }
    }


    private fun soundPause() {
        // Cancels the pending ring task before pausing, so it cannot start the sound again
        // afterwards.
        playCallComingRunnable?.let { ThreadUtil.cancelMainTask(it) }
        SoundEffectManager.getInstance().pauseAll()
    }

    /**
     * Cancels any earlier timer, so at most one commonTimer is pending. Ticks do nothing, and func
     * runs once after l ms.
     */
    private fun startTimer(l: Long, func: () -> Unit) {
        cancelCommonTimer()
        commonTimer = object : CountDownTimer(l, 1000L) {
            override fun onTick(millisUntilFinished: Long) {
            }

            override fun onFinish() {
                func()
            }
        }
        commonTimer?.start()
    }

    private fun stopPullStream() {
        // An empty or null stream id skips the engine call.
        if (!pullStreamId.isNullOrEmpty()) {
            engine?.stopPlayingStream(pullStreamId)
        }
        // The free and subscribed Zego calls show the blur layer fully opaque once the stream
        // stops.
        if ("freeZego" == videoCallType || "subZego" == videoCallType) {
            binding?.liveBlur?.alpha = 1.0f
        }
    }

    /**
     * Uploads a frame of the live view with the report. It needs a view bitmap, a capture path, a
     * girl id and a non-empty reason. Otherwise nothing is sent.
     */
    private fun takeReportPic(authorId: String, reason: String, callId: String, callType: String) {
        val bitmap = binding?.liveStreamCamera?.bitmap
        bitmap?.let {
            ScreenCaptureUtils.capture(bitmap, this) { path ->
                if(currentBean != null && currentBean?.getGirlId() != null && path != null) {
                    AppLogger.info(TAG, "imagerUrl:$path")
                    if (reason.isNotEmpty()) {
                        ApiProvider.getApi().reportCall(authorId, reason, callId, callType, path)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe({

                                // Code 2007 with a message shows a confirm popup and sets
                                // isShowChildReportHint. Every success result ends in
                                // hungOutFinish.
                                if (it.getCode() == 2007) {
                                    if (it.getMsg()?.isNotEmpty() == true) {
                                        val showConfirmPopup = PopuWindowsHint.showConfirmPopup(this, "", it.getMsg()?:"", "", {}) {
                                            if (videoCallType == "freeZego") {
                                                pauseStream()
                                                logOutRoom(RoomTypeConfig.logoutType)
                                                finish()
                                            } else {
                                                finish()
                                            }
                                        }
                                        binding?.playLayout?.let { playLayout ->
                                            showConfirmPopup.showOn(playLayout, this, "PlayVideoNewActivity reportCall")
                                        }
                                        isShowChildReportHint = true
                                        hungOutFinish()
                                    } else {
                                        hungOutFinish()
                                    }
                                } else {
                                    hungOutFinish()
                                    if (it.getData() != null) ToastUtils.showToast(it.getData() ?: "")
                                }
                            }, {
                            })
                    }
                }
            }
        }
    }

    /**
     * Removes the pending hide and timeout runnables first, so an earlier invite's timeout cannot
     * flip this one's status.
     */
    private fun threesomeCallingShow(girl: Girl?) {
        threesomeRejectedHideRunnableRemove()
        threesomeRejectedTimeoutRunnableRemvoe()
        val timeoutRunnable = Runnable {
            binding?.svgaThreesomeStatusWaiting?.visibility = View.GONE
            binding?.ivThreesomeRejected?.visibility = View.VISIBLE
        }
        threesomeRejectedTimeoutRunnable = timeoutRunnable
        // After 15000 ms without cancellation, the waiting animation gives way to the rejected
        // icon.
        ThreadUtil.runOnMainThreadDelayed(timeoutRunnable, 15000L)

        // 三p中状态栏显示呼叫中
        AvatarLoader.getInstance().loadAvatarWithRetry(
            girl?.avatarList?.firstOrNull()?.url,
            girl?.authorId,
            girl?.avatarList,
            binding?.ivThreesomeInviteHead!!,
            RequestOptions().transform(CircleCropTransform(AppManager.appContext)).diskCacheStrategy(
                DiskCacheStrategy.ALL
            ).placeholder(R.drawable.girl_blur_round),
            DrawableTransitionOptions.withCrossFade()
        )
        binding?.clThreesomeStatus?.visibility = View.VISIBLE
        binding?.tvThreesomeStatus?.textResource = R.string.threesome_status_calling
        SVGAParser(this).decodeFromAssets("sound_wave.svga", object : SVGAParser.ParseCompletion {
            override fun onError() {

            }

            override fun onComplete(svgaVideoItem: SVGAVideoEntity) {
                binding?.let {
                    it.svgaThreesomeStatusWaiting.setVideoItem(svgaVideoItem)
                    it.svgaThreesomeStatusWaiting.loops = 0
                    // Starts playback only if the view is still visible, since the timeout may
                    // already have hidden it.
                    if(it.svgaThreesomeStatusWaiting?.visibility == View.VISIBLE)
                    it.svgaThreesomeStatusWaiting?.stepToFrame(0, true)
                }
            }

        })
        binding?.svgaThreesomeStatusWaiting?.visibility = View.VISIBLE
        binding?.ivThreesomeRejected?.visibility = View.GONE
    }

    private fun threesomeEntranceClick() {
        // Only one threesome invite may be pending. A non-null invitingGirl2 marks one in
        // progress.
        if (invitingGirl2 != null) {
            ToastUtils.showToastRes(ConfigR.string.threesome_inviting)
            return
        }
        if (!checkThreesomeIsUse()) {
            return
        }
        val imgUrl =
            if (girl?.avatarList.isNullOrEmpty()) "" else girl?.avatarList?.get(0)?.url.orEmpty()
        val startPkPopWindow = StartPkDialog.create(
            currentBean?.girlId,
            "",
            "g2",
            imgUrl,
            girl?.nickname,
            CommonConfig.getInstance().getUserAvatar(),
            CommonConfig.getInstance().getUserNickname(),
            CommonConfig.getInstance().getRoomStatusData()?.threesomeCallPrice ?: 200
        )
        startPkPopWindow.selectGirlClick = {
            val fragment = SelectPkGirlBottomSheetDialog.create(
                currentBean?.girlId,
                "",
                "g2",
                it
            )
            fragment.inviteResultSuccess = inviteResult@{ _, _, g ->
                if (!checkThreesomeIsUse()) {
                    return@inviteResult
                }
                invitingGirl2 = g
                g?.let { girl1 ->
                    threesomeCallingShow(girl1)
                }
            }
            // Skips showing the sheet when the activity is finishing or destroyed.
            if (!this@PlayVideoNewActivity.isFinishing && !this@PlayVideoNewActivity.isDestroyed) {
                fragment.show(
                    supportFragmentManager,
                    "SelectPkGirlBottomSheetDialog"
                )
            }
        }
        if (!this@PlayVideoNewActivity.isFinishing && !this@PlayVideoNewActivity.isDestroyed) {
            startPkPopWindow.show(supportFragmentManager, "StartPkDialog")
        }
    }

    private fun threesomeRejectedHideRunnableRemove() {
        if (threesomeRejectedHideRunnable != null) {
            // Nulling the field makes the next check see no pending task.
            ThreadUtil.cancelMainTask(threesomeRejectedHideRunnable!!)
            threesomeRejectedHideRunnable = null
        }
    }

    private fun threesomeRejectedShow() {
        binding?.tvThreesomeStatus?.textResource = ConfigR.string.threesome_status_rejected
        binding?.svgaThreesomeStatusWaiting?.stopAnimation()
        binding?.svgaThreesomeStatusWaiting?.isVisible = false
        binding?.ivThreesomeRejected?.isVisible = true
        // Cancels any earlier hide task, so only one delayed hide is ever pending.
        if (threesomeRejectedHideRunnable != null) {
            threesomeRejectedHideRunnableRemove()
            threesomeRejectedHideRunnable = null
        }
        threesomeRejectedHideRunnable = Runnable {
            binding?.clThreesomeStatus?.isVisible = false
        }
        // The status bar hides itself after 2000 ms, or sooner when the rejected icon is tapped.
        ThreadUtil.runOnMainThreadDelayed(threesomeRejectedHideRunnable!!, 2000)
        binding?.ivThreesomeRejected?.singleClick {
            binding?.clThreesomeStatus?.isVisible = false
        }
        // Clearing the pending invite and its timeout lets a new invite start.
        invitingGirl2 = null
        threesomeRejectedTimeoutRunnableRemvoe()
    }

    private fun threesomeRejectedTimeoutRunnableRemvoe() {
        if (threesomeRejectedTimeoutRunnable != null) {
            ThreadUtil.cancelMainTask(threesomeRejectedTimeoutRunnable!!)
            threesomeRejectedTimeoutRunnable = null
        }
    }

    private fun toAppBackground() {
        CommonConfig.getInstance().setInCall(false)
        pauseStream()
        stopVideoCall()
        logOutRoom(RoomTypeConfig.appBackground())
        logVideoCallEnd(ItemTypes.getTypeZero())

        consumeTimer?.cancel()
        consumeCount = 0

        timeCountTimer?.cancel()
        hungOutFinishOtherPop()
    }

    fun toMsg(item: Girl) {
        SensorLogReporter.setSecondPageName(UserSession.getPageName())
        SensorLogReporter.setFirstPageName(UserSession.getFirstPageName())
        SensorLogReporter.setPreviousPageAlt(UserSession.getPageName())
        SensorLogReporter.setPreviousPageDefault(UserSession.getPageName())
        SensorLogReporter.setTriggerPageDefault(UserSession.getFirstPageName())
        val intent = Intent(this@PlayVideoNewActivity, ChatDetailActivity::class.java)
        val args = Bundle()
        args.putString(ChatDetailActivity.getAuthorIdKey(), item.authorId)
        args.putString(ChatDetailActivity.getNicknameKey(), item.nickname)
        args.putString(ChatDetailActivity.getAuthorTypeKey(), item.type)
        // Gender defaults to "female" when absent.
        args.putString(ChatDetailActivity.getGenderKey(), item.gender ?: "female")
        // For chatGirl the udid extra is the authorId. Every other type uses udid.
        if ("chatGirl" == item.type) {
            args.putString(ChatDetailActivity.getUdidKey(), item.authorId)
        } else {
            args.putString(ChatDetailActivity.getUdidKey(), item.udid)
        }
        val avatarList = item.avatarList

        // First avatar URL, or "" when the list is empty or the URL is null.
        args.putString(ChatDetailActivity.getAvatarKey(),
            if (avatarList.isNullOrEmpty()) {
                ""
            } else {
                avatarList[0]?.url ?: ""
            }
        )
        args.putSerializable(ChatDetailActivity.getDataKey(), item)
        intent.putExtras(args)
        this@PlayVideoNewActivity.startActivity(intent)
    }

    private fun toPKCall(tCallId: String, userUdid: String, pkRoomId: String, pkStreamId: String) {
        // Seconds handed to the PK call as 1v1 time left out of 60. For example, consumeTime 20
        // with consumeTimeNode 10 gives 40. Below the node it is 0.
        val remainTime = if (consumeTime >= consumeTimeNode) {
            60 - consumeTime
        } else {
            0
        }

        // Same teardown order as toAppBackground: clear the calling flag, pause and stop the
        // stream, leave the room with the reason, then log the call end with its type.
        CommonConfig.getInstance().setInCall(false)
        pauseStream()
        stopVideoCall()
        logOutRoom(RoomTypeConfig.pkCall())
        logVideoCallEnd(ItemTypes.getTypeFour())

        // Cancel the consume timer and reset its count so no further consume ticks run after the
        // call is left.
        consumeTimer?.cancel()
        consumeCount = 0

        timeCountTimer?.cancel()

        // finish() comes before startActivity. The intent below still reads girl and
        // invitingGirl2, which stay readable after finish().
        finish()

        val item = Intent(this@PlayVideoNewActivity, PKCallActivity::class.java)
        val args = Bundle()
        args.putString(PKCallFragment.argTCallId, tCallId)
        args.putString(PKCallFragment.argUserUdid, userUdid)
        args.putString(PKCallFragment.argRoomId, pkRoomId)
        args.putString(PKCallFragment.argStreamId, pkStreamId)
        args.putInt(PKCallFragment.arg1v1RemainTime, remainTime)
        val avatarList = girl?.avatarList
        val avatarUrl1 = if (avatarList.isNullOrEmpty()) {
            ""
        } else {
            girl?.avatarList?.get(0)?.url ?: ""
        }
        val avatarUrl2 = if (invitingGirl2?.avatarList.isNullOrEmpty()) {
            ""
        } else {
            invitingGirl2?.avatarList?.get(0)?.url ?: ""
        }
        args.putString(PKCallFragment.argAvatar1, avatarUrl1)
        args.putString(PKCallFragment.argAvatar2, avatarUrl2)
        item.putExtras(args)
        this@PlayVideoNewActivity.startActivity(item)
    }

    private fun toPopAfterConnecting() {
        ThreadUtil.runOnMainThreadDelayed(
            {
                // Recommended girls load only when authorType is in the configured pop list. A
                // null authorType is matched as "".
                if (CommonConfig.getInstance().getPopAuthorTypes() != null) {
                    if (CommonConfig.getInstance().getPopAuthorTypes()!!
                            .contains(authorType ?: "")
                    ) {
                        presenter?.loadRecommendGirls(authorType)
                    }
                }
                // Runs whether or not recommendations were requested.
                showNotEnoughPopOrNot(true)

            }, (2..3).random() * 1000L
        )

    }

    /** The girl list of the busy popup shown last, which the switch button refills. */
    private var busyGirlsView: RecyclerView? = null

    override fun showBusyGirls(girls: List<Girl>, newPopup: Boolean) =
        if (newPopup) tryAnotherGirl(girls) else (busyGirlsView?.adapter as? BusyPopGirlAdapter)?.refreshData(girls) ?: Unit

    private fun tryAnotherGirl(girlList: List<Girl>) {
        // Nothing is posted or logged once the activity is going away.
        if (isFinishing || isDestroyed) {
            return
        }
        runOnUiThread {
            val popup = EasyPopup.create()
            val builder = popup.setContentView(
                this,
                OtherR.layout.try_another_pop_new,
                CommonConfig.getInstance().getScreenWidth() - AutoSizeUtils.dp2px(
                    AppContextHolder.appContext, 0f
                ),
                ViewGroup.LayoutParams.MATCH_PARENT
            )
                .setFocusAndOutsideEnable(false)
                .setOnDismissListener {
                }
                .apply() as EasyPopup?

            builder?.findViewById<View>(OtherR.id.close)?.singleClick {
                builder!!.dismiss()
                this@PlayVideoNewActivity.finish()
            }
            val busyTipView = builder?.findViewById(OtherR.id.busy_tip) as AppCompatTextView?
            val girlsView = builder?.findViewById(OtherR.id.girl_icon) as ImageView?
            val listView = builder?.findViewById(OtherR.id.girls_layout) as RecyclerView?
            val switch = builder?.findViewById(OtherR.id.switch_tv) as TextView?

            switch?.text = SpannableString(getString(ConfigR.string.switch_str)).apply {
                setSpan(
                    UnderlineSpan(),
                    0,
                    length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            switch?.isEnabled = true

            // Releases the girl adapter when the popup is dismissed.
            builder?.setOnDismissListener {
                val adapter = listView?.adapter as? BusyPopGirlAdapter
                adapter?.onDestroy()
                AppLogger.info(TAG, "BusyPopGirlAdapter onDestroy")
            }
            val virticalLayoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
            listView?.layoutManager = virticalLayoutManager

            listView?.adapter = BusyPopGirlAdapter(
                girlList,
                GirlSelectListener(builder, this),
                true,
                BusyStatus.busyNew
            )
            busyGirlsView = listView
            switch?.singleClick {
                // The current adapter is released before new recommendations are requested.
                val adapter = listView?.adapter as? BusyPopGirlAdapter
                adapter?.onDestroy()
                AppLogger.info(TAG, "switch BusyPopGirlAdapter onDestroy")

                // The reload is skipped if the activity ended while the popup was open.
                if (this@PlayVideoNewActivity.isFinishing || this@PlayVideoNewActivity.isDestroyed) {
                    return@singleClick
                }
                presenter?.loadRecommendGirls(authorType, false)
            }
            AvatarLoader.getInstance().loadAvatarWithRetry(
                girl?.avatarList?.firstOrNull()?.url,
                girl?.authorId,
                girl?.avatarList,
                girlsView!!,
                RequestOptions()
                .transform(CircleCropTransform(AppContextHolder.appContext))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(ConfigR.drawable.girl_blur_round),
                DrawableTransitionOptions.withCrossFade())
            // Uses the server busy text when present, otherwise the default title.
            busyTipView?.text = currentBean?.busyDesc ?: getString(ConfigR.string.busy_tip_title)
            // Posted so the positioning runs after the current layout pass, once surfaceView and
            // the popup content have been measured.
            binding?.connectLayout?.post {
                builder?.setOnDismissListener {
                    (listView?.adapter as? BusyPopGirlAdapter)?.onDestroy()
                    AppLogger.info(TAG, "BusyPopGirlAdapter onDestroy")
                }
                val (x, y) = CommonUtils.calculateViewXY(
                    binding?.liveStreamCamera,
                    BusyStatus.busyNew,
                    AutoSizeUtils.dp2px(this, 8f),
                    AutoSizeUtils.dp2px(this, 16f)
                )
                // A y of 0 from calculateViewXY falls back to 200. The popup is then lifted by
                // half its measured height, rounded up. For example, y 0 and height 301 give 200 -
                // 151 = 49.
                val yy = if (y == 0) 200 else y
                val yyy = yy - ceil((builder?.popupWindow?.contentView?.measuredHeight ?: 0) / 2.0).toInt()
                val xx = x / 2
                builder?.showAtLocation(window.decorView, Gravity.CENTER or Gravity.TOP, xx, yyy)
                builder?.setOutsideTouchable(true)
            }
        }

        // Logged once the popup build has been posted, not after it is actually shown.
        SensorLogReporter.logFunctionEvent(
            getLogFunctionValue(),
            SensorsLogSender.Events.recommend_onlineCG_pop
        )
    }

    // Loads other recommended girls for a busy girl and refreshes the list shown in the busy popup.
    private fun requestBusyGirls(
        activity: PlayVideoNewActivity,
        listView: RecyclerView?,
        title: TextView
    ) {
        val obs = ApiProvider.getApi().getRecommendGirlForBusy(
            activity.presenter.getAuthorId()
        )
        // The subscription is added to the activity's compositeDisposable. If that is null, the
        // subscription is not tracked.
        obs.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
            { response: GirlList? ->
                val girList = response?.itemList

                // A missing or empty list leaves the popup unchanged. Nothing changes either when
                // the adapter is not a BusyPopGirlAdapter.
                if (girList != null && girList.isNotEmpty()) {
                    val oldAdapter = listView?.getAdapter() as? BusyPopGirlAdapter
                    oldAdapter?.onDestroy()
                    oldAdapter?.refreshData(response?.itemList)
                }
            }, {
            }, {
            }, { disposable: Disposable -> activity.compositeDisposable?.add(disposable) }
        )
    }

    // Shows the busy popup over the connect layout and reports that it was shown.
    private fun logBusyPopShown(
        popupWindow: EasyPopup?,
        activity: PlayVideoNewActivity
    ) {
        // The outer catch also covers showAtLocation, including the !! on connectLayout. If
        // showing fails, the report below is skipped.
        try {
            if (popupWindow != null) {
                popupWindow.showAtLocation(
                    activity.binding?.connectLayout!!, Gravity.CENTER, 0, 0
                )
            }
            val props: JSONObject = JSONObject()
            try {
                // Mock authors are reported with the presenter's author id and all others with
                // udid. A missing value becomes "0".
                if ("mock" == activity.authorType) {
                    var chatPresenter = activity.presenter
                    var authorId = "0"
                    if (chatPresenter != null) {
                        authorId = chatPresenter.getAuthorId() ?: "0"
                    }
                    props.put("author_id_str", authorId)
                } else {
                    props.put("author_id_str", activity.udid ?: "0")
                }
                props.put("library", activity.videoCallType)
                props.put("source_channel", activity.sourceChannel)

                UiLogHandler.getInstance().reportTask(
                    SensorsLogConst.Tasks.AUTHOR_BUSY_POP,
                    props
                )

            } catch (e: Exception) {
                e.printStackTrace()
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    private fun updateCallRechargeCountdownTip() {
        val remainSeconds: Int = getSecondsUntilNextConsume()

        if (!shouldShowCallRechargeCountdownTip(remainSeconds)) {
            hideCallRechargeCountdownTipIfNeed()
            return
        }

        // Other UI is hidden only when the tip changes from hidden to shown, so later updates
        // while it is visible do not hide it again.
        if (!isCallRechargeCountdownTipShowing) {
            hideOtherUi(UiStateTypes.countdownTipType)
        }

        // With remainSeconds = 15, "15" is formatted into videocall_run_out_tip.
        binding?.freeRemainTimeTip?.text =
            resources.getString(R.string.videocall_run_out_tip, remainSeconds.toString())
        binding?.llFreeRemainTimeTip?.setVisibility(View.VISIBLE)
        binding?.llFreeRemainTimeTip?.postInvalidate()

        isCallRechargeCountdownTipShowing = true
    }

    private fun updateCancelGiftStatus(activity: PlayVideoNewActivity, msgEntity: ChatItem) {
        activity.hideLoading()

        // hideLoading always runs first. The chat list's adapter must be a PlayChatAdapter here,
        // or the cast throws.
        if (activity.binding?.chatList?.getAdapter() != null) {
            (activity.binding?.chatList?.adapter as PlayChatAdapter).updateCancelGiftStatus(msgEntity)
        }
    }

    // The free badge is shown only for free or subscription Zego calls.
    private fun updateFreeVisibility() {
        if (videoCallType == "freeZego" || videoCallType == "subZego") {
            binding?.isFree?.visibility = View.VISIBLE
        } else {
            binding?.isFree?.visibility = View.GONE
        }
    }

    private fun updateWhatsappFirst() {
    }

    private fun updateWhatsappSecond() {
    }

    private fun applySayHelloMsgShow(say: Boolean?, activity: PlayVideoNewActivity) {
        // A null flag is treated the same as false.
        if (say == true) {
            activity.binding?.sayHelloReplyInc?.sendHelloRootcl?.let {
                it.visibility = View.VISIBLE
            }
            activity.binding?.strategyReplyInc?.replyRootcl?.let {
                it.visibility = View.GONE
            }

            activity.binding?.chatTipRecyclerView?.visibility = View.GONE
            activity.binding?.msgTip?.visibility = View.GONE

            activity.binding?.chatLayout?.visibility = View.GONE
            activity.hideSoftInput()

            activity.binding?.sayHelloReplyInc?.sendHelloRootcl?.let {
                it.setClickInterval {
                    // The say-hello message carries pageUrl, and the strategy layout is hidden
                    // once it is sent.
                    activity.presenter?.sendSayHello(activity.pageUrl) //点击按钮发消息

                    activity.hideStrategyMsgLayout()

                }
            }
        } else {
            activity.hideStrategyMsgLayout()
        }
    }

    private fun applyStrategyMsgShow(
        strategy: Ref.ObjectRef<ChatContentModel?>,
        activity: PlayVideoNewActivity,
        say: Boolean?
    ) {

        // strategy.element must be non-null here. When the option list is empty, the say-hello
        // layout is shown instead.
        if (strategy.element!!.optionList != null && !strategy.element!!.optionList.isEmpty()) {
            activity.binding?.strategyReplyInc?.options1Tv?.let {
                // The click handlers read the option's text when clicked, so they send the text
                // assigned further down.
                it.setClickInterval {
                    val text = activity.binding?.strategyReplyInc?.options1Tv?.text.toString()
                    activity.sendMsg(text)

                    activity.hideStrategyMsgLayout()

                }
            }
            activity.binding?.strategyReplyInc?.options2Tv?.let {
                it.setClickInterval {
                    val text = activity.binding?.strategyReplyInc?.options2Tv?.text.toString()
                    activity.sendMsg(text)

                    activity.hideStrategyMsgLayout()

                }
            }

            activity.binding?.strategyReplyInc?.replyRootcl?.let {
                it.visibility = View.VISIBLE
            }
            activity.binding?.sayHelloReplyInc?.sendHelloRootcl?.let {
                it.visibility = View.GONE
            }


            activity.binding?.chatTipRecyclerView?.visibility = View.GONE
            activity.binding?.msgTip?.visibility = View.GONE

            // The fake input stays disabled while the strategy replies are shown.
            activity.binding?.editFake?.isEnabled = false

            activity.binding?.chatLayout?.visibility = View.GONE
            activity.hideSoftInput()


            if (!strategy.element?.text.isNullOrEmpty()) {
                activity.binding?.strategyReplyInc?.titleMsg.let {
                    it?.text = strategy.element!!.text
                }
            } else {
                activity.binding?.strategyReplyInc?.titleMsg.let {
                    it?.text = ""
                }
            }

            if (strategy.element!!.optionList.size > 0) {
                activity.binding?.strategyReplyInc?.options1Tv.let {
                    it?.text = strategy.element!!.optionList[0]
                }
            }

            // With a single option, options2Tv keeps whatever text it already had.
            if (strategy.element!!.optionList.size > 1) {
                activity.binding?.strategyReplyInc?.options2Tv.let {
                    it?.text = strategy.element!!.optionList[1]
                }
            }
        } else {
            activity.updateSayHelloMsgShow(say)
        }
    }

    internal fun videoCall(girlId: String) {
        // A request for the girl already held in videoCallGirlId is ignored, so repeated calls for
        // the same id start no second request.
        if (videoCallGirlId == girlId) {
            return
        }

        // Cleared before every new call request.
        isSendLogVideoCallEnd = false

        CommonConfig.getInstance().prepareVideoCall()

        // The permission request does not block; the call request below is sent whether or not
        // permission is granted.
        if (!CommonConfig.getInstance().hasPermission()) {
            CommonConfig.getInstance().requestPermission()
        }

        // In RxJava the position of subscribeOn does not matter: the request still runs on the io
        // scheduler, and results arrive on the main thread because of observeOn.
        ApiProvider.getApi().getVideoCallGirl(
            girlId,
            isTanchuang,
            cardId,
            fromSource
        )
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({ currentBean: VideoCallBean ->
                onVideoCallLoaded(girlId, currentBean)
            }, { throwable: Throwable ->
                handleConnectError(throwable)
            }, {
            }, { disposable: Disposable ->
                addDisposable(disposable)
            })
    }

    // Applies a loaded video call to the screen and starts the flow for its call type.
    private fun onVideoCallLoaded(girlUdid: String, videoList: VideoCallBean) {
        isVideoFirstFrame = false
        // A negative coins value skips the sync. The task update is posted only when the stored
        // balance actually changes.
        if (videoList.coins >= 0) {
            if (CommonConfig.AccountManager.getInstance().getCoins() != videoList.coins) {
                CommonConfig.AccountManager.getInstance().setCoins(videoList.coins)
                RxBus.get().post("UPDATE_TASK", "${CommonConfig.AccountManager.getInstance().getCoins()}")
            }
        }
        // Measured before any other work so the 3-second floors below count only the load time.
        // For example, a start at 1000 and an arrival at 2200 give 1200 ms.
        connectUsedTime = System.currentTimeMillis() - connectStartTime
        // A null or empty list keeps the tips already shown.
        if (!videoList.activeChatMsgList.isNullOrEmpty()) {
            adapter.data.clear()
            adapter.addData(videoList.activeChatMsgList)
        }
        currentBean = videoList
        cardId = currentBean?.cardId
        currentBean?.cardType?.let {
            cardType = it
        }
        // Zego ids are kept only for the two Zego call types. Otherwise they are cleared so ids
        // from an earlier call do not remain.
        if ("freeZego" == videoList.videoCallType || "payZego" == videoList.videoCallType) {
            CommonConfig.AccountManager.getInstance().setZegoGirlId(videoList.girlId)
            CommonConfig.AccountManager.getInstance()
                .setZegoCallId(videoList.roomInfo?.callId ?: "")
        } else {
            CommonConfig.AccountManager.getInstance().setZegoGirlId("")
            CommonConfig.AccountManager.getInstance().setZegoCallId("")
        }
        // The server may answer with a different girl than requested. Only for "payZego" is this
        // treated as a forward, and the name and avatars are taken from the response.
        if (videoList.girlId != girlUdid) {
            if ("payZego" == videoList.videoCallType) {
                isForward = true
                girl?.nickname = videoList.nickname
                girl?.nickname?.let {
                    (binding?.chatList?.adapter as? PlayChatAdapter)?.setName(it)
                }
                girl?.avatarList = videoList.avatarList
            }
        }
        showNickname()
        binding?.blurPrice?.text = "${getCoinsPerMin()} ${resources.getString(R.string.coins_min_label)}"
        videoCallGirlId = videoList.girlId
        udid = videoCallGirlId
        girl?.let { girl ->
            girl.authorId = udid
            // A null loveInfo keeps the girl's existing value.
            if (videoList.loveInfo != null) {
                girl.loveInfo = videoList.loveInfo
            }
        }
        presenter.requestAuthorInfo(videoList.girlId ?: "")
        CommonConfig.AccountManager.getInstance().setVideoCallGirlId(currentBean!!.girlId)
        CommonConfig.AccountManager.getInstance()
            .setShowAppMsg(currentBean!!.showAppMsg ?: true)
        if (videoList.videoCallType == "payZego"
            || videoList.videoCallType == "payVideo"
            || videoList.videoCallType == "freeZego"
            || videoList.videoCallType == "freeVideo") {
            CommonConfig.AccountManager.getInstance().setShowAppMsg(false)
        }
        authorType = videoList.userType
        roomId = videoList.roomInfo?.roomId ?: ""
        streamId = videoList.roomInfo?.streamId ?: ""
        hisStreamId = videoList.roomInfo?.hisStreamId ?: ""
        // A null type falls back to "10s", which closes the screen after 10 s.
        videoCallType = videoList.videoCallType ?: "10s"
        AppLogger.debug(TAG, "videoCall: $videoCallType")
        // A connecting video takes over the whole flow. The return skips tips, buttons, the
        // type-specific timers and the setup after the when block.
        if (currentBean?.connectingVideo != null) {
            playConnect()
            return
        } else {
            showTips()
            binding?.whatappNeedCoin?.visibility =
                if (currentBean?.showWhatsapp == true) View.VISIBLE else View.GONE
            binding?.hideCamera?.visibility = View.GONE
            if (currentBean?.reportTypeMap.isNullOrEmpty()) {
                binding?.report?.visibility = View.GONE
            } else
                binding?.report?.visibility = View.VISIBLE
            if (!currentBean?.spinOptionList.isNullOrEmpty()) {
                currentBean?.let {
                    currentBean?.spinOptionList?.forEach { item ->
                        if (item.num <= 0) {
                            item.giftId = -1
                        }
                    }
                }
            }
            //更新礼物菜单列表
            if (currentBean?.giftServeList.isNullOrEmpty()) {
                binding?.ivGiftMenu?.visibility = View.GONE
            } else {
                binding?.ivGiftMenu?.visibility = View.VISIBLE
                giftMenuAdatper?.setList(currentBean?.giftServeList)
            }
            logVideoCallConnecting()
            when (videoCallType) {
                "10s" -> {
                    startTimer(10 * 1000) {
                        finish()
                    }
                    binding?.ivGame?.visibility = View.GONE
                }

                "busy" -> {
                    saveRandomMatchCallHistory()
                    if (currentBean?.showBusyNotifyBtn == true) {
                        showBusyNotifyPop(girlUdid)
                    } else
                        startTimer(if (connectUsedTime < 3000) 3000 - connectUsedTime else 0) {
                            tryAnotherGirl(videoList.busyGirlList)
                        }
                    binding?.ivGame?.visibility = View.GONE
                }

                "subZego" -> {
                    login()
                    binding?.ivGame?.visibility = View.GONE
                }

                "freeZego" -> {
                    if (currentBean?.showFreeWindow == true) {
                        showFreeHintPopup()
                    }
                    login()
                    binding?.ivGame?.visibility =
                        if (currentBean?.gameList.isNullOrEmpty()) View.GONE else View.VISIBLE
                }

                "freeVideo" -> {
                    if (currentBean?.showFreeWindow == true) {
                        showFreeHintPopup()
                    }
                    startTimer(if (connectUsedTime < 3000) 3000 - connectUsedTime else 0) {
                        setBlueTip("freeTip")
                        play()
                    }
                    binding?.ivGame?.visibility = View.GONE
                }

                "payZego" -> {
                    login()
                    binding?.ivGame?.visibility =
                        if (currentBean?.gameList.isNullOrEmpty()) View.GONE else View.VISIBLE
                    if (currentBean?.showBlurScreen == true) {
                        binding?.hideCamera?.visibility = View.VISIBLE
                    }
                }

                "payVideo" -> {
                    cacheVideo()
                    startTimer(if (connectUsedTime < 3000) 3000 - connectUsedTime else 0) {
                        play()
                    }
                    binding?.ivGame?.visibility = View.GONE
                }

                "blurVideo" -> {
                    // Only when coins cannot cover a blur video and playSec is 0 is the blurred
                    // layout shown with a buy prompt instead of playing.
                    if (!CommonConfig.AccountManager.getInstance().canPlayBlurVideo() && videoList.playSec == 0) {
                        showPlayLayout()
                        showBlur()
                        ToastUtils.showLongToastRes(R.string.video_call_not_enough_coins)
                        showBuyPop("coinsPerVideoCall", 1, true, true, false, false)
                    } else {
                        // Same 3-second floor as the other types, but it is replaced by connectSec
                        // seconds when playSec is 0. For example, connectSec 5 gives 5000 ms.
                        var delay = if (connectUsedTime < 3000) 3000 - connectUsedTime else 0L
                        if (videoList.playSec == 0) {
                            saveRandomMatchCallHistory()
                            // A connectSec of 0 with a playSec of 0 leaves nothing to play. The
                            // early return skips the timer and also the like button, discount
                            // card, banner and guard setup at the end.
                            if (videoList.connectSec == 0) {
                                isExitOnConnecting = true
                                ToastUtils.showLongToastRes(R.string.video_call_not_enough_coins)
                                showBuyPop("coinsPerVideoCall", 1, true, true)
                                return
                            }
                            delay = videoList.connectSec * 1000L
                        }
                        startTimer(delay) {
                            play()
                        }
                    }
                    binding?.ivGame?.visibility = View.GONE
                }
            }
        }
        // "realZego" has no branch in the when block above, so nothing is started for it. It
        // always shows the unlike state, whatever liked says.
        if (videoCallType == "realZego") {
            showUnLike()
        } else {
            if (currentBean?.liked == true) showUnLike() else showLike()
        }
        showDiscountCardWaiting()
        bannerInit()
        showGuardGirl()
    }

    private fun handleConnectError(err: Throwable) {
        CrashReport.postCatchedException(err)
        // Set before toPopAfterConnecting so the popup step already sees the failure.
        loadFailed = true
        toPopAfterConnecting()
        CommonConfig.AccountManager.getInstance().logError(CommonConfig.LogUrl.URL13, err)
    }

    private fun addDisposable(onDisposableCreated: Disposable) {
        // With a null compositeDisposable, the add is skipped and the subscription is not tracked.
        compositeDisposable?.add(onDisposableCreated)
    }


    /**
     * A message that fails to parse is logged and reported. The assist is still attempted with a
     * default ChatContentModel.
     */
    fun askAssit(msg: ChatItem) {
        var tmpModel = ChatContentModel()
        if (msg.content.isNotEmpty()) {
            try {
                val gson = CommonConfig.AccountManager.getInstance().getGson()
                tmpModel = gson!!.fromJson(msg.content, ChatContentModel::class.java)
                // The translation is copied only when the message has none and the parsed content
                // has one, so an existing translation is never overwritten.
                if (msg.translateStr.isNullOrEmpty() && !tmpModel.translateStr.isNullOrEmpty())
                    msg.translateStr = tmpModel.translateStr
            } catch (e: Exception) {
                DebugLogger.errorWithThrowable("msg_error", msg.content, e)
                CrashReport.postCatchedException(Throwable("chat msg:${msg.content}"))
            }
        }

        // A null assistGirlInfo counts as zero remaining and shows the used-up toast.
        if ((assistGirlInfo?.assistLeftCount ?: 0) <= 0) {
            ToastUtils.showToast(getString(R.string.assist_use_up))
            return
        } else if ((assistGirlInfo?.assistExpireTime ?: 0L) >= System.currentTimeMillis()) {
            ToastUtils.showToast(getString(R.string.assist_msg))
            return
        }
        assistGirl(tmpModel.girlId, tmpModel.assistRatio, assistGirlInfo?.assistLeftCount ?: 0)
    }
    /**
     * Returns true only when a send request was issued. Checks run in order: VIP privilege, CP
     * gift rules, then balance. The first failing check decides.
     */
    fun checkAvailableNumSendGift(gift: GiftModel, isGiftPop: Boolean = false):Boolean{
        // Only lucky gifts with a positive count are priced per unit. Example: 20 coins × 5 = 100.
        // Every other gift costs its base coins once.
        val totalPrice: Int = if (gift.giftType == GiftTypeKeys.newLuckyType && gift.giftNum > 0){
            gift.coins * gift.giftNum
        }else{
            gift.coins
        }
        // The spelling "sucess" must match the comparison in the return statement.
        var statusFlag = "sucess"

        if(gift.giftType == GiftTypeKeys.vipType && !PayUtils.hasPrivilege(VipPrivilegeKeys.vipGift)){
            showVipBuyPop(VipPrivilegeKeys.vipGift)
            statusFlag = "fail"
        }else if(gift.giftType == GiftTypeKeys.cpType && !PopuWindowsHint.checkCanSendCpGift(this, gift, girl?.loveInfo, binding?.giftBox){
                giftPanDialog?.dismiss()
            }){
            statusFlag = "fail"
        }else if(!(CommonConfig.AccountManager.getInstance().getCoins() >= totalPrice || gift.costType != CoinKeys.coins)){
            ToastUtils.showToast("coins not enough to send gift~")
            showBuyPop("coinsBuyGift", 1, true, false, false, isGiftPop)
            statusFlag = "fail"
        }else{
            presenter.sendGift(girl?.authorId?: udid, authorType, gift)
            AnalyticsEventLogger.logGiftSent(gift)
            val obj = JSONObject()
            try {
                obj.put(LogKeys.authorIdKey(), girl?.authorId?:udid)
                obj.put(LogKeys.countryKey(), girl?.locale)
                obj.put(LogKeys.getGiftNameKey(), gift.name)
                // getCoinsPerMinSC is reported as-is and defaults to 0.
                obj.put(LogKeys.coinsPerMinKey(), getCoinsPerMinSC)
                obj.put(LogKeys.cardIdKey(), cardId)
                obj.put(LogKeys.cardTypeKey, cardType)
                obj.put(LogKeys.triggerPageKey(), SensorLogReporter.resolveTriggerPage(EventKeys.liveChatGirl))
                obj.put(LogKeys.previousPageKey(), SensorLogReporter.resolvePreviousPage(EventKeys.liveChatGirl))
                UiLogHandler.getInstance().reportEvent(SensorsLogSender.Events.send_gift_during_call, obj)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            statusFlag = "sucess"
        }

        // The click event is reported for every attempt, success or failure, with the outcome in
        // "library".
        val clickLogObj = JSONObject()
        try {
            clickLogObj.put(LogKeys.elementContentKey(), gift.name)
            clickLogObj.put(LogKeys.elementTypeKey(), "CARD")
            clickLogObj.put(LogKeys.clickTypeKey(), "OPEN")
            clickLogObj.put(LogKeys.authorIdKey(), girl?.authorId)
            clickLogObj.put(LogKeys.countryKey(), girl?.locale)
            clickLogObj.put("page_url", PageTracker.currentPage())
            clickLogObj.put("library", statusFlag)
            clickLogObj.put("project_type", gift.id)
            clickLogObj.put("if_charge", if (gift.costType == CoinKeys.coins) 1 else 0)
            clickLogObj.put(LogKeys.giftCategoryKey(), if (gift.giftSource == GiftSource.skill) GiftKeys.getSkillGift() else GiftKeys.getCommonGift())
            UiLogHandler.getInstance().reportClick(clickLogObj)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return statusFlag == "sucess"
    }

    /**
     * The camera is closed and the game hidden before super.finish(). The jump to the message
     * screen happens after it, and only when isForward is set and girl is non-null.
     */
    override fun finish() {
        closeUserCamera()
        binding?.includeGame?.lotteryGameRootCl?.visibility = View.GONE
        gameController?.resetStartFlags()
        super.finish()
        DebugLogger.error("live_log", "isForward->$isForward")
        girl?.let {
            if (isForward) {
                toMsg(it)
            }
        }
        // -1 clears the current call state once the screen is closing.
        CommonConfig.AccountManager.getInstance().setCurrentCallState(-1)
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        threesomeRejectedTimeoutRunnableRemvoe()
    }


    override fun getConsumeLogModel(): ConsumeLogModel{
        var model = ConsumeLogModel()
        model.girlUdid = girl?.authorId?:""
        model.girlCountry = girl?.locale?:""
        model.function = getLogFunctionValue()
        model.cgLibrary = currentBean?.cgLibrary?:""
        model.party_type = partyType
        return model
    }



    fun closeUserCamera(){
        ZegoEngineHolder.enableCamera(false)
    }

    fun consumeCoin() {
        consumeTimer?.cancel()
        consumeTime = 0
        // The timer is given Integer.MAX_VALUE ms, so it ticks once a second until cancelled
        // (about 24.8 days). Any earlier timer is cancelled first so two never charge at once.
        consumeTimer = object : CountDownTimer(Integer.MAX_VALUE.toLong(), 1000) {
            override fun onTick(l: Long) {
                // Ticks that arrive while the activity is finishing or destroyed are ignored, so
                // nothing is charged or shown after teardown.
                if (this@PlayVideoNewActivity.isFinishing()) {
                    return
                }
                if (this@PlayVideoNewActivity.isDestroyed) {
                    return
                }

                // Nothing is charged until timeCountLong passes playSec. A missing bean counts as
                // 0.
                if (timeCountLong > (currentBean?.playSec ?: 0)) {
                    // Pre-call window: applies only when preCallMinutes and preReduceCoins are
                    // both positive and the call is still within preCallMinutes * 60 seconds. The
                    // return at the end skips the regular per-node charge below.
                    if (((currentBean?.preCallMinutes ?: 0) * 60) > 0 && timeCountLong <= ((currentBean?.preCallMinutes ?: 0) * 60) && (currentBean?.preReduceCoins ?: 0) > 0) {

                        // Inside the window a charge happens only while consumeTime is 0 and fewer
                        // than 50 seconds have elapsed. That in practice means once, at the start.
                        if (consumeTime == 0 && timeCountLong < 50) {
                            if (CommonConfig.AccountManager.getInstance().getCoins() >= getCoinsPerMin()) {
                                calculateCoin(UserSources.auto)
                                showCallRechargeBottomPopupIfNeed()
                            } else {
                                pauseStream()
                                consumeTimer?.cancel()
                                timeCountTimer?.cancel()
                                consumeTime = 0
                                showBlur()
                                logOutRoom(RoomTypeConfig.getTimeoutType())
                                stopVideoCall()
                                logVideoCallEnd(ItemTypes.getTypeThree())
                                hasShowCoinsRunOut = true
                                showCoinsRunOutPopup()
                            }
                        }
                        // consumeTime cycles through 0..59, so each 60 ticks make one billing
                        // minute.
                        consumeTime++
                        if (consumeTime == 60) {
                            consumeTime = 0
                        }
                        updateCallRechargeCountdownTip()
                        return
                    }

                    // Incremented before the node check, so with consumeTimeNode = 5 the charges
                    // fall on the 5th, 65th, 125th tick after billing starts.
                    consumeTime = consumeTime + 1
                    if (consumeTime == 60) {
                        consumeTime = 0
                    }
                    updateCallRechargeCountdownTip()

                    if (consumeTime == consumeTimeNode) {
                        if (CommonConfig.AccountManager.getInstance().getCoins() >= getCoinsPerMin()) {
                            calculateCoin(UserSources.auto)
                            showCallRechargeBottomPopupIfNeed()
                        } else {
                            // Out of coins: both timers are cancelled and consumeTime reset before
                            // the room is left, so no further tick charges or counts. The stream
                            // is paused and blurred before the call is stopped and logged.
                            pauseStream()
                            consumeTimer?.cancel()
                            timeCountTimer?.cancel()
                            consumeTime = 0
                            showBlur()
                            logOutRoom(RoomTypeConfig.getTimeoutType())
                            stopVideoCall()
                            logVideoCallEnd(ItemTypes.getTypeThree())
                            hasShowCoinsRunOut = true
                            showCoinsRunOutPopup()
                        }
                    }
                }

            }

            override fun onFinish() {

            }
        }
        consumeTimer?.start()

    }

    fun dismissFreeHintPopup() {
        if (this@PlayVideoNewActivity.isFinishing) {
            return
        }
        if (this@PlayVideoNewActivity.isDestroyed) {
            return
        }
        showFreeHintPopupWindows?.dismiss()
    }

    override fun fetchMsg(anotherId: String?, chatId: Int?, hideMsgWindow: Boolean?) {
        presenter.loadMessages(anotherId, chatId, hideMsgWindow)
    }


    fun connectedHangOutConfirm() {
        // The pre-ten-minute paid case shows the bean's banHungUpDesc. Other "payZego" calls get a
        // generic confirmation. All remaining call types hang up without asking.
        if (isPayZegoTenBefore()) {
            showExitDecreasePopu(currentBean?.banHungUpDesc.toString(),
                    { hungOutFinish() },
                    {}, true, false)
        } else if ("payZego" == videoCallType) {
            showExitDecreasePopu("Are you sure to stop call now?",
                    { hungOutFinish() },
                    {}, false, true)
        } else {
            hungOutFinish()
        }
    }

    override fun getmCompositeDisposable(): CompositeDisposable {
        return compositeDisposable ?: CompositeDisposable().also { compositeDisposable = it }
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
            logObj.put(LogKeys.elementKey(), "BUTTON")
            logObj.put(LogKeys.actionKey(), "hang_up")
            logObj.put(LogKeys.statusKey, "HANG_UP")
            logObj.put(LogKeys.localeKey(),girl?.locale?:"")
            logObj.put("library", videoCallType)
            logObj.put("author_id_str", udid)
            // if_charge is 1 for a charged call and 0 for a free one.
            logObj.put("if_charge", if (!checkIsFree()) 1 else 0)
            logObj.put("page_url", PageTracker.currentPage())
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
                presenter?.apply {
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
                    adapter.updateMsg(data)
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
                adapter.updateHistoryMsg(historyList)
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
                if (adapter.data.isNotEmpty()) {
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

    fun leaveLiveRoom() {
        // Guard makes leaving run once; later calls do nothing, so the teardown and the
        // end-of-call popups never repeat.
        if (!isLeaveRoom) {
            isLeaveRoom = true
            isOppositeHungOut = true
            // Stop the consume timer and zero the count so no further consumption ticks after
            // leaving.
            consumeTimer?.cancel()
            consumeCount = 0
            hasUser = false
            pauseStream()
            logOutRoom(RoomTypeConfig.leaveRoom())
            logVideoCallEnd(HangUpReasons.leaveRoom())
            // End-of-call popups are skipped when the local side already hung up.
            if (!hasHungOut) {
                when (videoCallType) {
                    TYPE_NAME_PAY -> {
                        // No rating dialog once the coins-run-out popup has been shown.
                        if (!hasShowCoinsRunOut) {
                            showRateGirlDialog(udid, false)
                        }
                    }
                    TYPE_NAME_FREE -> {
                        if (!hasShowBlur) {
                            showBlur()
                        }
                        showFreeMatchRankingPop(true)
                        showFreeFinishTipPop()
                        showSpecialPop()
                        ToastUtils.showLongToastRes(R.string.video_call_not_enough_coins)
                    }
                    TYPE_NAME_INTERNATIONAL -> {
                        if (!hasShowBlur) {
                            showBlur()
                        }
                        showFreeFinishTipPop()
                        showSpecialPop()
                    }
                }
            }
        }
    }

    override fun onBackPressedCompat() {

        binding?.let {
            // While still connecting, back asks to exit the connection instead of the hang-up
            // confirm.
            if (it.connectLayout.visibility == View.VISIBLE){
                showConnectingExitPopu()
                return
            }

        }
        connectedHangOutConfirm()
    }

    fun loginMultiRoomFailedHandle(errorCode: Int) {
        // On this error code the room login user is reset and login is retried; other codes show a
        // popup only if they are in the configured list.
        if (1002061 == errorCode) {
            CommonConfig.AccountManager.getInstance().resetRoomLogin()
            login()
        } else if (CommonConfig.AccountManager.getInstance().getCallFailedErrorCodes().contains(errorCode)) {

            val limitStr = CommonConfig.AccountManager.getInstance().getConfigData()?.callFailedDesc

            // With no configured description, a listed error code is dropped without any UI.
            if (!limitStr.isNullOrEmpty()) {
                val hintPopup = PopuWindowsHint.createHintPopup(
                    this,
                    CommonConfig.AccountManager.getInstance().getConfigData()?.callFailedDesc.toString(),
                    {},
                    {},
                    false,
                    false
                )
                // A failure to show the popup is printed and swallowed so the error handling
                // itself cannot crash the screen.
                try {
                    hintPopup.showOn(binding?.containerPlayNew, this, "PlayVideoNewActivity loginMultiRoomFailedHandle")
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    fun logOutRoom(type: String) {
        DebugLogger.debug("test_progress2", "logoutRoom videoCallType:$videoCallType type:$type")

        // Clear the shared current-call girl id only while it still names this call, so an id set
        // by another call is left alone.
        if (currentBean?.girlId == CommonConfig.AccountManager.getInstance().currentCallGirlId()) {
            CommonConfig.AccountManager.getInstance().setCurrentCallGirlId("")
        }
        val callId = currentBean?.roomInfo?.callId
        // Same rule for the call id: a null callId only clears the stored one when that is also
        // null.
        if (callId == CommonConfig.AccountManager.getInstance().getCurrentCallId()) {
            CommonConfig.AccountManager.getInstance().setCurrentCallId("")
        }
        this.roomId?.let {
            // The main room stays logged in after this call ends; only a separate call room is
            // logged out of the engine.
            if (CommonConfig.AccountManager.getInstance().getMainRoomId() == it) {
                DebugLogger.debug(TAG, "主房间号连麦结束不能退出 roomId:$it")
            } else {
                engine?.logoutRoom(it)
            }
        }
        // FREE asks for the call duration and then resets zegoStartTime; INTERNATIONAL asks but
        // keeps the start time; PAY resets it without asking.
        when(videoCallType){
            TYPE_NAME_FREE -> {
                requestCallDuration()
                zegoStartTime = 0
            }
            TYPE_NAME_INTERNATIONAL -> {
                requestCallDuration()

            }
            TYPE_NAME_PAY -> {
                zegoStartTime = 0
            }
        }
        // The LOGOUT task is reported only for non-"mock" authors, and only when this room was
        // logged in through the list or is the main room.
        if (authorType != "mock"){
            if (zegoLoginRoomIdList?.contains(this.roomId) == true || CommonConfig.AccountManager.getInstance().getMainRoomId() == this.roomId){
                val jsonObject = JSONObject()
                try {
                    jsonObject.put("task_action", "LOGOUT")
                    jsonObject.put("roomid", this.roomId)
                    jsonObject.put("library", videoCallType)
                    jsonObject.put("msg", type)
                    // 0 for a free call, 1 for a charged one.
                    jsonObject.put("if_charge", if (checkIsFree()) 0 else 1)
                    jsonObject.put("streamid", streamId)
                    jsonObject.put("streamid_other", hisStreamId)
                    jsonObject.put("author_id_str", udid)
                    jsonObject.put("source_channel", sourceChannel)
                    // A missing bean is reported as not a free match.
                    jsonObject.put(LogKeys.freeMatchKey(), currentBean?.freeMatch ?: false)
                    UiLogHandler.getInstance().reportTask(SensorsLogConst.Tasks.ZEGO, jsonObject)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    @Subscribe(tags = [Tag("UPDATE_LOVE_INFO")], thread = EventThread.MAIN_THREAD)
    fun loveInfoUpdate(loveInfoBean: LoveInfoUpdateBean?) {
        if (loveInfoBean == null) {
            return
        }
        // Match on authorId, else udid, else "0"; the update applies only to the girl shown here.
        val authorId = girl?.authorId ?: (girl?.udid ?: "0")
        if (loveInfoBean.girlId == authorId) {
            // Missing love values are stored as 0, and the privilege status is cleared.
            girl?.loveInfo?.loveValue = loveInfoBean.loveValue ?: 0
            girl?.loveInfo?.loveLevel = loveInfoBean.loveLevel ?: 0
            girl?.loveInfo?.lovePrivilegeStatus = ""
        }

    }

    @Subscribe(tags = [Tag("LUCKY_NOTIFY")], thread = EventThread.MAIN_THREAD)
    fun luckyNotifyUpdate(luckyNotice: LuckyGiftList.LuckyNotice?) {
        luckyNotice?.gifts?.let { gifts ->
            allStationNotifyController?.showLuckyCongrats(ArrayList(gifts), luckyNotice.nickName ?: "Guest")
        }
    }

    @Subscribe(tags = [Tag("NotExit_SPECIAL")], thread = EventThread.MAIN_THREAD)
    fun notExitSpecial(action: String) {
        // The stored buy popup is shown again only when every field it needs is non-null; the
        // pending state is cleared afterwards in every case, even when nothing is shown or the
        // type matches none.
        buyPopPendingType?.let { pendingType ->
            if (pendingType == BuyTypes.buyVipAndCoins()) {
                if (buyPopType != null && buyPopIndex != null && buyPopBuyReason != null) {
                    showBuyVipAndCoins(buyPopType!!, buyPopIndex!!, buyPopBuyReason!!)
                }
            } else if (pendingType == BuyTypes.buyVipAndCoinsDetail()) {
                if (buyPopType != null && buyPopIndex != null && buyPopBtnStr != null
                    && buyPopNotEnoughStr != null && buyPopNotEnoughBtStr != null
                    && buyPopBuyReason != null && buyPopAuthor_id != null
                    && buyPopGirlIconUrl != null && buyPopCheckBoxStr != null
                    && buyPopBuyLabelStr != null && buyPopBuyType != null
                    && buyPopClickCallBack != null && buyPopBuyCallBack != null
                    && buyPopAuthorCountry != null
                ) {
                    showBuyVipAndCoins(
                        buyPopType!!, buyPopIndex!!, buyPopBtnStr!!, buyPopNotEnoughStr!!, buyPopNotEnoughBtStr!!,
                        buyPopBuyReason!!, buyPopAuthor_id!!, buyPopGirlIconUrl!!, buyPopCheckBoxStr!!, buyPopBuyLabelStr!!,
                        buyPopBuyType!!, buyPopClickCallBack!!, buyPopBuyCallBack!!, buyPopAuthorCountry!!
                    )
                }
            } else if (pendingType == BuyTypes.notEnoughBeforePlay()) {
                showNotEnoughBeforePlayPop()
            }
            clearBuyPopPending()
        }
    }

    @Subscribe(tags = [Tag("Notice_Skill_Msg")], thread = EventThread.MAIN_THREAD)
    fun noticeSkillMsg(arg: CommandModel?) {
        arg?.data?.msg?.let { msg ->
            binding?.clSkill?.visibility = View.VISIBLE
            binding?.tvSkillContent?.text = msg
            // A missing showSeconds is passed as 0.
            skillStartTime((arg.data?.showSeconds ?: 0).toLong())
            hideOtherUi(UiStateTypes.skillMessage())
        }
    }

    fun loadPopupIcon() {
        AvatarLoader.getInstance().loadAvatarWithRetry(girl?.avatarList?.get(0)?.url,
            girl?.authorId, girl?.avatarList,
            freePopupIcon!!,
            RequestOptions().transform(CircleCropTransform(AppContextHolder.appContext)).diskCacheStrategy(
                DiskCacheStrategy.ALL).placeholder(R.drawable.girl_blur_round), DrawableTransitionOptions.withCrossFade())
    }

    fun notifyGirl(type: Int) {
        // Switch to the connecting layout with the local camera before the notify request is sent.
        binding?.connectLayout?.visibility = View.VISIBLE
        binding?.player?.visibility = View.GONE
        binding?.liveStreamCamera?.visibility = View.VISIBLE
        // A missing udid is sent as "-1"; results are ignored and errors only printed.
        ApiProvider.notifyGirl(
            udid ?: "-1",
            mustThisGirl, type).subscribe(
            Consumer { },
            Consumer {
                it.printStackTrace()
            },
            Action { },
            Consumer { })

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        CommonConfig.AccountManager.getInstance().onPlayVideoCreate()
        // Ask any live-room picture-in-picture to close before this screen takes over.
        RxBus.get().post("CLOSE_LIVE_ROOM_PICTURE_IN_PICTURE", "")
        binding = ActivityPlayNewBinding.inflate(layoutInflater)
        setContentView(binding?.root)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        GSYVideoType.setShowType(4)
        followModule = FollowModule("videoCall", getLogFunctionValue())

        presenter = ChatDetailPresenter(Singleton.instance, this)

        //初始化键盘高度监听器
        keyboardHeightProvider = KeyboardHeightProvider(this)
        // Each call screen starts from the "default" play scene.
        CommonConfig.AccountManager.getInstance().updatePlayScene("default")

        //初始化解析器
        initSvgaParser()
        initData()
        initView()
        initSdk()
        showConnecting()
        permissionCheck()
        initGameView()

    }

    override fun onDestroy() {

        binding?.highUserCl?.removeCallbacks(enterEffectRunnable)
        UserEnterEffect.reset()
        assistCountDownTimer?.cancel()
        assistCountDownTimer = null

        giftAnimator?.clearAll()

        SoundEffectManager.getInstance().pauseAll()


        // The page trail shifts one step back, and the current user id fills the freed slots.
        SensorLogReporter.apply {
            setFirstPageName(getSecondPageName())
            setSecondPageName(UserSession.getUserId())
            setTriggerPageDefault(getPreviousPageDefault())
            setPreviousPageDefault(getPreviousPageAlt())
            setPreviousPageAlt(UserSession.getUserId())
        }
        // The add icon is requested only when videoCallNum is exactly 5.
        if (videoCallNum == 5L) {
            RxBus.get().post("SHOW_ADD_ICON", "")
        }
        closeSudGame()
        dismissFreeHintPopup()
        binding?.player?.setVideoAllCallBack(null)
        cancelCommonTimer()

        blurTimer?.cancel()
        timeCountTimer?.cancel()
        consumeTimer?.cancel()
        consumeCount = 0
        giftStartTimer?.cancel()
        gameStartTimer?.cancel()

        gameAnimator?.cancel()
        connectingWaitTimer?.cancel()
        cancelTimer?.cancel()
        skillTimer?.cancel()
        binding?.pbTimeRemain?.stop()
        ThreadUtil.cancelMainTask(gameAnimatorRunnable)

        gpBuyController?.detach()
        gpBuyController = null
        cancelLeaveTimer()
        presenter?.setCallId("")
        super.onDestroy()
        followModule?.release()
        presenter.cancelLoad()
        // The shared player is paused only when not entered from vertical, then always stopped. A
        // failed pause is reported and does not stop teardown.
        if (!isFromVertical) {
            try {
                com.shuyu.gsyvideoplayer.GSYVideoManager.instance().pause()
            } catch (e: Exception) {
                CrashReport.postCatchedException(e)
            }
        }
        com.shuyu.gsyvideoplayer.GSYVideoManager.instance().stop()
        CommonConfig.getInstance().inCall = false
        CommonConfig.getInstance().callState = "0"
        // The global girl and call ids are cleared only when they still belong to this call, so
        // ids set by a newer call are kept.
        if (currentBean?.girlId == CommonConfig.getInstance().currentGirlId) {
            CommonConfig.getInstance().currentGirlId = ""
        }
        if (currentBean?.roomInfo?.callId == CommonConfig.getInstance().currentCallId) {
            CommonConfig.getInstance().currentCallId = ""
        }
        stopVideoCall_CallId = ""
        RxBus.get().post("DESTROY_ENGINE", "s")
        keyboardHeightProvider?.close()
        CommonConfig.getInstance().unregisterEventHandler(eventHandler)
        stopPlayRunnable?.let {
            ThreadUtil.cancelMainTask(it)
            stopPlayRunnable = null
        }
        videoCallGirlId = ""
        giftInviteControl?.dismiss()
        removeSendTipRunnble()
        clearVideoTimingMsgRunnableMap()
        RxBus.get().post("SWIPE_CARD2_REPLAY", "")
        connectingPayDialogRunnalbe?.let { ThreadUtil.cancelMainTask(it) }
        threesomeRejectedTimeoutRunnableRemvoe()
    }

    override fun onKeyboardHeightChanged(height: Int, orientation: Int) {
        // The gift popup is dismissed only while the activity is still alive.
        if (!isFinishing && !isDestroyed) {
            mGiftPopup?.dismiss()
        }
        if (height > 0) {
            isKeyboardShow = true
            isKeyBoardShowed = true
            giftStartTimer?.cancel()

            binding?.editFake?.visibility = View.GONE
            val ld = CommonConfig.getInstance().pendingTips
            if (ld != null && ld.isNotEmpty()) {
                binding?.tvMsgTip?.text = getString(R.string.activity_play_new_tv7)
            } else {
                binding?.msgTip?.visibility = View.GONE
            }

            // The chat input is shown only for author types in allowedAuthorTypes. A null list
            // hides it, and a null authorType is matched as "".
            if (CommonConfig.getInstance().allowedAuthorTypes != null &&
                CommonConfig.getInstance().allowedAuthorTypes!!.contains(authorType ?: "")) {
                binding?.chatLayout?.visibility = View.VISIBLE
                removeSendTipRunnble()
            } else {
                binding?.chatLayout?.visibility = View.GONE
            }

            binding?.chatLayout?.animate()?.translationY(-(xHeight + height).toFloat())?.setDuration(0)?.start()
            binding?.chatTipRecyclerView?.animate()?.translationY(-(xHeight + height).toFloat())?.setDuration(0)?.start()
            binding?.chatList?.animate()?.translationY(-(xHeight + height + AutoSizeUtils.dp2px(AppManager.appContext, 13f)).toFloat())?.setDuration(0)?.start()
            binding?.halfBg?.animate()?.translationY(-(height + xHeight).toFloat())?.setDuration(0)?.start()
            binding?.inputMsg?.requestFocus()
        } else {
            isKeyboardShow = false
            // isKeyBoardShowed is never reset, so once the keyboard has been up at least once,
            // every close restarts the gift animation.
            if (isKeyBoardShowed) {
                giftStartTimer?.cancel()
                startShowGiftAnimation()
            }
            // A non-positive height is kept as xHeight, and the next keyboard-up offset adds it.
            // For example, xHeight 40 and height 600 move chatLayout up 640 px, and chatList moves
            // a further 13 dp.
            xHeight = Math.abs(height)

            if (CommonConfig.getInstance().allowedAuthorTypes != null &&
                CommonConfig.getInstance().allowedAuthorTypes!!.contains(authorType ?: "")) {
                editFakeVisibility()
            } else {
                binding?.editFake?.visibility = View.GONE
            }
            binding?.chatLayout?.visibility = View.GONE
            binding?.msgTip?.visibility = View.GONE
            binding?.chatTipRecyclerView?.visibility = View.GONE
            binding?.chatLayout?.animate()?.translationY(0f)?.start()
            binding?.msgTip?.animate()?.translationY(0f)?.start()
            binding?.chatTipRecyclerView?.animate()?.translationY(0f)?.start()
            binding?.chatList?.animate()?.translationY(0f)?.start()
            binding?.halfBg?.animate()?.translationY(0f)?.start()
        }
    }

    override fun onPause() {
        soundPause()
        binding?.player?.onVideoPause()
        binding?.playerConnect?.onVideoPause()
        try {
            // The shared player is paused here only when entered from vertical. onDestroy covers
            // the other case. Failures while pausing are ignored.
            if (com.shuyu.gsyvideoplayer.GSYVideoManager.instance().isPlaying() && isFromVertical) {
                com.shuyu.gsyvideoplayer.GSYVideoManager.instance().pause()
            }
        } catch (e: Throwable) {

        }
        // Keyboard callbacks are detached while paused. onResume attaches the listener again, and
        // gaining window focus starts the provider.
        keyboardHeightProvider?.setListener(null)
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        val player = binding?.player
        if (player != null && player.visibility == View.VISIBLE) {
            if (player.videoId > 0 && !hasShowBlur) {
                showBlur()
            }
        }
        // RESULT_OK is set on every resume, so the caller gets it however the activity later
        // finishes.
        setResult(Activity.RESULT_OK)
        keyboardHeightProvider?.setListener(this)
    }

    override fun onStop() {
        DebugLogger.info(TAG, "onStop")
        CommonConfig.getInstance().setLastPage("")
        CommonConfig.getInstance().isBackground = true
        if (authorType == "chatGirl") {
            val needPreCallResult = (currentBean?.preCallMinutes ?: 0) * 60
            // needPreCallResult is the prepaid window in seconds, e.g. preCallMinutes 2 gives 120.
            // Coins are settled here only when there is no prepaid window, the call has run past
            // it (timeCountLong > 120), or there are no preReduceCoins.
            if (needPreCallResult <= 0 || timeCountLong > needPreCallResult || (currentBean?.preReduceCoins ?: 0) <= 0) {
                // Only a partial interval is settled: consumeTime of 0 means nothing has accrued,
                // and values above consumeTimeNode are skipped. consumeTime is zeroed before
                // calculateCoin runs, and nothing is settled if the other side has already hung
                // up.
                if (consumeTime in 1..consumeTimeNode) {
                    if (!isOppositeHungOut) {
                        consumeTime = 0
                        calculateCoin(UserSources.getUser())
                    }
                }
            }
        }
        presenter.pauseCall()
        presenter.cancelLoad()
        super.onStop()
        // The app-background step runs only for the Zego call types and only once the whole app
        // has left the foreground. Other types do nothing.
        if (!AppManager.isAppInForeground()) {
            when (videoCallType) {
                "subZego", "freeZego", "realZego", "payZego" -> {
                    toAppBackground()
                }
                else -> {

                }
            }

        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) keyboardHeightProvider?.start()
    }

    /**
     * RxBus delivers these tagged events on the main thread, so UI calls are allowed.
     */
    @Subscribe(tags = [Tag("SPECIAL_SHOW_POP")], thread = EventThread.MAIN_THREAD)
    fun openBuyCountDown(action: String) {
        clearBuyPopPending()
    }

    @Subscribe(tags = [Tag("COIN_OUT_POP")], thread = EventThread.MAIN_THREAD)
    fun openCoinFinishPop(action: String) {
        // The coin-out popup opens only while this screen is in front.
        if (isFront) {
            openCoinFinishPop()
        }
    }

    @Subscribe(tags = [Tag("OPEN_NEW_LUCKY_GIFT")], thread = EventThread.MAIN_THREAD)
    fun openGiftPopToTab(arg: String?) {
        initGiftPan(1)
    }

    fun previewUserCamera() {
        if (hasPermission) {
            // Preview needs the camera permission. binding and liveUserCamera must be set, or the
            // !! throws.
            val canvas = ZegoCanvas(binding?.liveUserCamera!!)
            canvas.viewMode = ZegoViewMode.ASPECT_FILL
            ZegoEngineHolder.startPreviewMain(canvas)
        }
    }
    fun pullStream(streamId:String,roomId:String) {
        DebugLogger.info(TAG,"pull StreamId:$streamId")

        // Throws if binding or its camera view is null, so call this only after the layout is
        // bound and before it is released.
        val canvas = ZegoCanvas(binding?.liveStreamCamera!!)
        canvas.viewMode = ZegoViewMode.ASPECT_FILL

        // 拉流
        val pullConfig: ZegoPlayerConfig = ZegoPlayerConfig()
        pullConfig.roomID = roomId
        // With no engine every call here is skipped silently, so nothing plays and no error is
        // reported.
        engine?.startPlayingStream(streamId, canvas, pullConfig)

        // 设置拉流视频流类型
        engine?.setPlayStreamVideoType(streamId, zegoVideoStreamType);

        //声音
        engine?.muteSpeaker(false)
        // Both the speaker and the local microphone are unmuted as soon as the remote stream
        // starts.
        engine?.muteMicrophone(false)

    }
    //推流
    fun pushStream(streamId:String) {
        // An empty id publishes nothing, and the only sign is a debug-only toast.
        if(streamId.isEmpty()){
            ToastUtils.showIfDebug("push StreamId is empty")
            return
        }
        val config = ZegoPublisherConfig()
        // The room comes from the shared config, not the caller, so it must be the room this
        // device has joined.
        config.roomID = CommonConfig.getInstance().getRoomId()
        engine?.startPublishingStream(streamId, config, ZegoPublishChannel.MAIN)
        ToastUtils.showIfDebug("push StreamId:$streamId")
        DebugLogger.info(TAG,"push StreamId:$streamId")
    }

    override fun replaceMsg(itemList: List<ChatItem>,needArrange:Boolean) {
        // Rearranging only checks the author type against the blocked list. The given items are
        // not shown in this branch.
        if (needArrange) {
            ToastUtils.showIfDebug("need arrange again")
            val config = CommonConfig.getInstance()
            if (config.getBlockedTypes() != null
                && config.getBlockedTypes()?.contains(authorType) == true
            ) {
                // authorType is lateinit, so it must be set before a rearrange request arrives.
                presenter?.present(authorType)
            } else {
                binding?.editFake?.visibility = View.GONE
            }
        } else {
            binding?.chatList?.apply{
                // The adapter is cast to PlayChatAdapter, so any other adapter type here throws
                // ClassCastException.
                if(adapter != null){//adapter不能为空，防止空指针

                    (adapter as PlayChatAdapter).apply {
                        // runOnUiThread runs the list update on the UI thread, so replaceMsg can
                        // be called from any thread.
                        runOnUiThread {
                            updateHistoryMsgAndScroll(this, ArrayList(itemList))
                        }
                    }
                }

            }
        }
    }

    override fun sendNewLuckyGiftSuccess(gift: GiftModel?, awardCoins: Int?) {
        // Only the new lucky gift type is handled. Other gifts and a null gift do nothing here.
        if (gift != null && gift.giftType == GiftTypeKeys.getNewLuckyType()) {
            RxBus.get().post("LUCKY_GIFT_SHOW_COMBO", gift)
            // A null award counts as zero, so the result dialog appears only for a positive award,
            // while the combo event is always posted.
            if ((awardCoins ?: 0) > 0) {
                LuckyGiftResultLauncher.showResultDialogDelayed(
                    this@PlayVideoNewActivity, gift, awardCoins
                )
            }
        }
    }


    fun requestPlayStart() {
        if (videoCallType!=null){
            // All five call types report and update the card the same way. Any other value reports
            // nothing and marks no card.
            when (videoCallType) {
                "subZego" -> {
                    ApiProvider.reportPlayStart(udid,videoCallType,cardId)
                    cardId?.let {
                        // Only a non-negative card id is posted as used. For example, 0 is posted
                        // and -1 is not.
                        if (it >= 0) {
                            RxBus.get().post("UPDATE_CARD_USED", it)
                        }
                    }
                }
                "freeZego"->{
                    ApiProvider.reportPlayStart(udid,videoCallType,cardId)
                    cardId?.let {
                        if (it >= 0) {
                            RxBus.get().post("UPDATE_CARD_USED", it)
                        }
                    }
                }
                "payZego"->{
                    ApiProvider.reportPlayStart(udid,videoCallType,cardId)
                    cardId?.let {
                        if (it >= 0) {
                            RxBus.get().post("UPDATE_CARD_USED", it)
                        }
                    }
                }
                "freeVideo"->{
                    ApiProvider.reportPlayStart(udid,videoCallType,cardId)
                    cardId?.let {
                        if (it >= 0) {
                            RxBus.get().post("UPDATE_CARD_USED", it)
                        }
                    }
                }
                "payVideo"->{
                    ApiProvider.reportPlayStart(udid,videoCallType,cardId)
                    cardId?.let {
                        if (it >= 0) {
                            RxBus.get().post("UPDATE_CARD_USED", it)
                        }
                    }
                }
            }
        }
    }

    fun setBlueTip(str:String){
        // Only "freeTip" shows the tip layout and sets its click handler.
        if (str=="freeTip"){
            binding?.freeTipTv?.text = AppManager.appContext.getString(R.string.activity_play_new_tv8)
            binding?.freeTipLayout?.visibility = View.VISIBLE
            binding?.freeTipLayout?.singleClick {
                onBlueTipClick(this, it)
            }
        }else if (str=="giftTip"){
        }
    }

    fun showBlur(){

        DebugLogger.debug("test_progress2", "showBlur")
        // Nothing is set up for a screen that is closing: no blur, no timer and no stored udid.
        if(isFinishing || isDestroyed){
            return
        }
        CommonConfig.getInstance().setLastBlurUdid(udid)
        hasShowBlur = true
        // History loads only when authorType is in the stored history types and hasLoadHistory is
        // false. A null authorType is matched as an empty string.
        if(CommonConfig.getInstance().getHistoryAuthorTypes() != null
            && CommonConfig.getInstance().getHistoryAuthorTypes()!!.contains(authorType ?: "") && !hasLoadHistory){
            presenter?.loadVideoCallHistoryList(authorType)
        }
        binding?.llFreeRemainTimeTip?.post {
        }


        // Sound is switched off in the shared config as well as paused here.
        CommonConfig.getInstance().setSoundOn(false)
        soundPause()
        hideSoftInput()
        binding?.liveBlurLayout?.visibility = View.VISIBLE
        var url: String = ""
        if (girl?.avatarList?.isNotEmpty() == true) {
            girl?.avatarList?.get(0)?.url?.let {
                url = it
            }
        }
        // With no first avatar URL, the bundled live_blur image is blurred instead.
        if(url.isEmpty()){
            ImageLoader2.with(AppContextHolder.appContext).load(R.drawable.live_blur).apply(RequestOptions.bitmapTransform(ContextTransformation(AppContextHolder.appContext))).into(binding?.liveBlur!!)
        } else {
            ImageLoader2.with(AppContextHolder.appContext).load(CacheKeyGlideUrl(url)).transform(CenterCrop(), BlurTransformation(25, 5)).into(binding?.liveBlur!!)

            // For these call types the blur is drawn at 0.8 alpha, so the video shows through
            // faintly. Other types get a fully opaque blur.
            if (videoCallType == "freeZego"  || videoCallType == "subZego" || videoCallType == "freeVideo") {
                binding?.liveBlur?.alpha = 0.8f
            } else {
                binding?.liveBlur?.alpha = 1f
            }
        }
        binding?.liveBlurClickLayout?.singleClick {
            // The payment flow opens unless the bean has needUnlock set to true. A null bean also
            // opens it.
            if(currentBean?.needUnlock != true) {
                soundPause()
                val params = Bundle()
                params.putString(
                    "RECHARGE_PRODUCT_TYPE",
                    RechargeConfig.rechargeTextUnlockVideoCall
                )
                onBlurBottomClicked(this, it)
            }
        }
        binding?.blurPrice?.text = " ${getCoinsPerMin()} ${resources.getString(R.string.coins_min_label)}"
        // The tip is hidden when blurBtnDesc is null or empty.
        if(currentBean?.blurBtnDesc.isNullOrEmpty()){
            binding?.blurTip?.visibility = View.GONE
        }else{
            binding?.blurTip?.visibility = View.VISIBLE
            binding?.blurTip?.text = currentBean?.blurBtnDesc.toString()
        }
        binding?.freeTipLayout?.visibility = View.VISIBLE
        binding?.freeTipTv?.text = AppContextHolder.appContext.getString(R.string.activity_play_new_tv9)
        binding?.freeTipLayout?.singleClick {
        }
        // 模糊倒计时结束后结束免费通话
        if (videoCallType == "freeZego" || videoCallType == "subZego") {
            // Any earlier blur timer is cancelled first, so calling this again never leaves two
            // timers ending the same call.
            blurTimer?.cancel()
            // Runs for blurSec seconds and ticks once a second. For example, a blurSec of 30 gives
            // 30000 ms. A null bean or blurSec gives a zero duration, so the timer finishes right
            // after start().
            blurTimer = object: CountDownTimer(1000L * (currentBean?.blurSec ?: 0), 1000L){
                override fun onTick(millisUntilFinished: Long) {
                    blurIndex++
                    currentBean?.blurSec
                    blurIndex
                    binding?.freeTipTv?.text = AppContextHolder.appContext.getString(R.string.activity_play_new_tv9)
                }

                override fun onFinish() {
                    // subZego only stops pulling the stream. freeZego pauses it, ends the call and
                    // shows the ranking pop. Both then leave the room and show the finish tip.
                    if(videoCallType == "subZego"){
                        stopPullStream()
                    }else if(videoCallType == "freeZego"){
                        DebugLogger.error(TAG, "showblur freezego")
                        pauseStream()
                        stopVideoCall()
                        showFreeMatchRankingPop(true)
                    }
                    logOutRoom(RoomTypeConfig.getPlayStreamSoundType())
                    showFreeFinishTipPop()
                }
            }.start()
            DebugLogger.error(TAG, "currentBean?.blurSec ${currentBean?.blurSec}")
        }
    }

    /**
     * Always passes true as the last argument of openBuyPop.
     */
    override fun showBuyPop(myBuyType: String, productType: Int, isVideoCall: Boolean, isInit: Boolean) {
        showBuyPop(myBuyType, productType, isVideoCall, isInit, true, false)
    }

    fun showBuyVipAndCoins(type: Int, index: Int, buyReason: String) {
        if (!isFinishing) {
            // While a special popup is showing, the request is saved with its pending buy type and
            // nothing is shown now.
            if (showSpecialPop()) {
                buyPopPendingType = BuyTypes.buyVipAndCoins()
                saveShowBuyVipAndCoins(type, index, buyReason = buyReason)
                return
            }

            val clickCallBack = object : ViewUtils.ClickCallBack {
                override fun enoughClick(clickType: Int) {
                    when (clickType) {
                        // Only click types 0 and 2 close the call screen; any other type leaves it
                        // open.
                        0 -> finish()
                        2 -> finish()
                    }
                }
            }
            val dismissListener = object : ViewUtils.PopDismissListener {
                override fun onDismiss() {
                    resetWindow()
                    // The dismiss handler saves the unlock state off the main thread. The value
                    // depends on hasUnlock, which only a successful purchase in this popup's
                    // callback sets.
                    ThreadUtil.runInBackground {
                        if (hasUnlock) {
                            CommonConfig.getInstance().saveUnlockState(girl?.authorId.toString(), UNLOCKED_BUY_STATE)
                        } else {
                            CommonConfig.getInstance().saveUnlockState(girl?.authorId.toString(), LOCKED_BUY_STATE)
                        }
                    }
                }
            }
            val buyCallBack = object : BillingRepository.BuyCallBack {
                override fun buySuccess(signType: Int) {
                    hasUnlock = true
                    // Only sign type 0 broadcasts CHARGE_VIP; other successful purchases just mark
                    // the call unlocked.
                    if (signType == 0) {
                        RxBus.get().post("CHARGE_VIP", "")
                    }
                }

                override fun buyFailed(errorMsg: String) {

                }
            }
            val title = resources.getString(R.string.Buy_Vip_And_Coins_tv22)
            val mHead = girl?.authorId ?: ""
            // The author id falls back to the udid, then to "0", so the avatar lookup always gets
            // a non-null key.
            val mAuthId = girl?.authorId ?: (girl?.udid ?: "0")
            val mAvatar = AvatarLoader.getInstance().resolveUrl(mAuthId, girl?.avatarList?.get(0)?.url ?: "")
            val mFooterTex = resources.getString(R.string.Buy_Vip_And_Coins_tv56)
            val mPopTitle = resources.getString(R.string.Buy_Vip_And_Coins_tv31)
            val mChatId = chatId
            val mPage = VideoChatKeys.videoCallKey
            val mFromTarget = getLogFunctionValue()
            val mCallType = videoCallType
            buyVipAndCoinPopup = ViewUtils.showBuyPopup(this,
                pageUrl,
                type,
                index,
                "coinsPerVideoCall",
                clickCallBack,
                dismissListener,
                buyCallBack,
                title,
                "",
                "",
                buyReason,
                mHead,
                mAvatar,
                mFooterTex,
                mPopTitle,
                mChatId,
                mPage = mPage,
                mFromTarget = mFromTarget,
                mCallType = mCallType,
                mLevel = girl?.locale ?: "",
                isVideoCall = true)
            // The window is dimmed before the popup appears. The dismiss listener undoes this with
            // resetWindow.
            darkWindow()
            try {
                if (supportFragmentManager != null && !isFinishing && !isDestroyed) {

                    // 键盘弹出时延迟展示
                    if (isKeyboardShow) {
                        ThreadUtil.runOnUiThreadDelayed({
                            // The popup is built at once and only showing it is delayed, by 300
                            // ms.
                            buyVipAndCoinPopup?.showAtLocation(binding?.editFake!!, Gravity.BOTTOM, 0, 0)
                        }, 300L)
                    } else
                        buyVipAndCoinPopup?.showAtLocation(binding?.editFake!!, Gravity.BOTTOM, 0, 0)
                }

            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
    }

    fun showCoinsRunOutPopup() {
        ToastUtils.showLongToastRes(R.string.video_call_not_enough_coins)
        showBuyPop("coinsPerVideoCall", 1, true, false)
    }

    fun showConnecting() {
        binding?.connectLayout?.visibility = View.VISIBLE
        binding?.freeTipLayout?.visibility = View.GONE
        stopPage = CallingStates.connecting
        // The start time is recorded before the countdown starts, so elapsed connecting time is
        // measured from this point.
        connectingStartTime = System.currentTimeMillis()
        startConnectingCountDown()
    }

    /**
     * 停止连接的弹窗
     */
    fun showConnectingExitPopu() {
        // Choosing exit closes the activity, while continue does nothing. The title is hidden and
        // the stop option is shown.
        showExitDecreasePopu("Are you sure stop to connecting\uff1f", {
            finish()
        }, {
        }, false, true)
        val json = JSONObject()
        // JSONObject.put can throw JSONException; catching it keeps a logging failure from
        // affecting the popup already shown.
        try {
            json.put("page_url", "connecting")
            json.put("source_channel", sourceChannel)
            json.put("author_id_str", udid)
            UiLogHandler.getInstance().reportTask(Tasks.STOP_CONNECTING_POP, json)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 退出确认弹窗
     */
    fun showExitDecreasePopu(tipText: String, exitAction: () -> Unit, continueAction: () -> Unit, isShowTitle: Boolean, isShowStop: Boolean) {
        exitDecreasePopup = PopuWindowsHint.createHintPopup(
            this,
            tipText,
            exitAction,
            continueAction,
            isShowTitle,
            isShowStop, finishUp = resources.getString(R.string.exit_layout_tv2), finishDown = resources.getString(R.string.exit_layout_tv3))
        // Any failure while showing the popup is ignored, so the connecting screen stays as it is.
        try {
            exitDecreasePopup?.show(binding?.cancelConnecting, this, tag = "PlayVideoNewActivity showExitDecreasePopu ")
        } catch (e: Throwable) {

        }

    }

    /**
     * 关注状态变化
     */
    @Subscribe(thread = EventThread.MAIN_THREAD, tags = [
        (Tag("FOLLOW_EVENT"))])
    /**
     * This is delivered on the main thread for FOLLOW_EVENT, so the follow button can be changed
     * directly.
     */
    fun showFollowState(followModel: FollowEvent) {
        if (followModel.isFollowed) {
            // 展示已经关注
            showUnLike()
        } else {
            showLike()
        }
    }

    fun showFreeHintPopup() {
        if (girl != null) {
            val hintData = CallPopupData()
            // The current per-minute price is written onto girl before it is bound, so the hint
            // shows the up-to-date cost.
            girl?.coinsPerMin = getCoinsPerMin()
            girl?.let { hintData.bindGirl(it) }
            val window = PopupHelper.createMatchFreePopup(this, hintData, object : CallPopupListener {
                override fun onConfirm() {
                    // Both buttons clear the reference, so a null value means no free hint popup
                    // is showing.
                    showFreeHintPopupWindows = null
                }

                override fun onCancel() {
                    showFreeHintPopupWindows = null
                }
            })
            showFreeHintPopupWindows = window
            if (window != null) {
                try {
                    // A failure to show is sent to Bugly as a caught exception instead of crashing
                    // the activity.
                    window.showAtLocation(binding?.containerPlayNew!!, Gravity.CENTER, 0, 0)
                } catch (e: Throwable) {
                    e.printStackTrace()
                    CrashReport.postCatchedException(Throwable("PlayVideoNewActivity showFreeHintPopup", e))
                }
            }
        }
    }

    fun showLike() {
        binding?.blurLike?.visibility = View.VISIBLE
        binding?.blurLike?.layoutParams?.width = DensityUtils.dpToPx(30F)
        binding?.blurLike?.layoutParams?.height = DensityUtils.dpToPx(30F)
        binding?.blurLike?.setBackgroundResource(R.drawable.icon_video_call_follow)
        followStatus = "Follow"
    }

    fun showLoading() {
        // The loading dialog is created once and then reused for later calls.
        if (loading == null)
            loading = ViewUtils.createLoadingDialog(this, "", false)
        loading?.show()
    }

    fun showConsumeAnimation() {
        binding?.consumePrice?.text = " -${getCoinsPerMin()} "
        binding?.consumeAnimateLayout?.visibility = View.VISIBLE
        // The layout fades in over 2000 ms. The default onAnimationStart/onAnimationEnd(animation,
        // isReverse) forward to the single-argument versions, so the end work runs there.
        binding?.consumeAnimateLayout?.animate()?.alpha(1f)?.setDuration(2000)?.setListener(object : Animator.AnimatorListener {
            override fun onAnimationCancel(animation: Animator) {
                DebugLogger.debug(TAG, "onAnimationCancel: ")
            }

            override fun onAnimationEnd(animation: Animator, isReverse: Boolean) {
                DebugLogger.debug(TAG, "onAnimationEnd2: ")
                super.onAnimationEnd(animation, isReverse)
            }

            override fun onAnimationStart(animation: Animator) {
            }

            override fun onAnimationStart(animation: Animator, isReverse: Boolean) {
                super.onAnimationStart(animation, isReverse)
            }

            override fun onAnimationEnd(animation: Animator) {
                // Posting moves the hide and reset until after the animator's callbacks. Alpha
                // goes back to 0.01 so the next call fades in again from almost transparent.
                binding?.consumeAnimateLayout?.post {
                    binding?.consumeAnimateLayout?.visibility = View.GONE
                    binding?.consumeAnimateLayout?.alpha = 0.01f
                }
                DebugLogger.debug(TAG, "onAnimationEnd: ")
            }

            override fun onAnimationRepeat(animation: Animator) {
            }

        })?.start()
    }

    fun showImageDetail(msg: ChatItem) {

        val layout = LayoutInflater.from(this).inflate(OtherR.layout.live_chat_image_detail_layout, null).apply {
            findViewById<ImageView>(OtherR.id.close).singleClick {
                imagePopup.dismiss()
            }
            // The message content is parsed as ChatContentModel JSON to get the image URL.
            val data = CommonConfig.getInstance().getGson()!!.fromJson(msg.content, ChatContentModel::class.java)
            DebugLogger.error("---", data?.imageUrl.toString())
            val img = findViewById<ImageView>(OtherR.id.img)
            // URLs containing "akamai" are loaded with a listener tied to this message. Other URLs
            // get placeholder and error drawables.
            if (data?.imageUrl?.contains("akamai") == true) {
                ImageLoader2.with(AppManager.appContext).load(CacheKeyGlideUrl(data?.imageUrl ?: "")).listener(getGlideListener(data?.imageUrl ?: "", img!!, msg)).into(img)
            } else {
                ImageLoader2.with(AppManager.appContext).load(CacheKeyGlideUrl(data?.imageUrl)).placeholder(R.drawable.show_blur).error(R.drawable.error).into(img)
            }
        }

        // imagePopup is assigned here, before it is shown, so the close button's click handler
        // above always finds it initialized.
        imagePopup = QMUIPopups.popup(this, -1, -1).preferredDirection(2).view(layout).dismissIfOutsideTouch(true).dimAmount(0.6f).arrow(false).animStyle(3).onDismiss {
            resetWindow()
        }
        // The dim is paired with resetWindow in onDismiss.
        darkWindow()
        binding?.connectLayout?.let { imagePopup.show(it) }
    }

    fun showGiftAnimation() {
        val layout = LayoutInflater.from(this).inflate(R.layout.pop_gift_hint, null)
        mGiftPopup = QMUIPopups.popup(this, -2).preferredDirection(0).view(layout).edgeProtection(QMUIDisplayHelper.dp2px(this, 0)).offsetYIfBottom(QMUIDisplayHelper.dp2px(this, 5)).shadow(true).arrow(true).animStyle(3)
        // The gift guide is only shown, and marked as shown, while the activity is still alive.
        if (!isFinishing && !isDestroyed) {
            binding?.giftBox?.let { mGiftPopup?.show(it) }
            isShowedGiftGuide = true
        }
    }

    /**
     * Counts down from the shared IntRef, one second per tick; the label hides when the timer
     * finishes.
     */
    inner class SkillCountDownTimer(
        val longSpeakTime: Ref.IntRef,
        val context: Context,
        millisInFuture: Long
    ) : CountDownTimer(millisInFuture, 1000) {
        override fun onFinish() {
            binding?.tvSkillTime?.visibility = View.GONE
        }

        override fun onTick(millisUntilFinished: Long) {
            // Shows the current value and then decrements it. The first tick fires at start, so a
            // 30-second skill shows 30, then 29, and so on.
            binding?.tvSkillTime?.text = TimeUtils.formatDuration(longSpeakTime.element--)
        }
    }

    inner class ScreenshotCallback(private val activity: PlayVideoNewActivity) :
        ZegoEngineHolder.ScreenshotCallback() {
        override fun onResultSuccess(result: String) {
            // An empty result is ignored. Parse or progress failures are shown as a toast on the
            // UI thread.
            if (result.isNotEmpty()) {
                try {
                    val str = Uri.parse(result)
                    AnimateUtils.showProgressbar(activity, str)
                } catch (e: Exception) {
                    activity.runOnUiThread {
                        ToastUtils.showToast(e.message ?: "")
                    }
                }

            }
        }
    }

    inner class NoCoinPopuCallback1 : RechargeCustomCallback() {
        override fun onTimeFinish() {
            super.onTimeFinish()
            // The rating dialog follows the recharge countdown only when the call has lasted over
            // 60 seconds.
            if (timeCountLong > 60) {
                hideChat()
                showRateGirlDialog(girl?.authorId ?: "", true)
            }

        }

        override fun onCloseButton() {
            super.onCloseButton()
            binding?.inputMsg?.isFocusable = true
        }
    }

    inner class NoCoinPopuCallback2 : RechargeCustomCallback() {
        override fun onCloseButton() {
            super.onCloseButton()
            hideChat()
            showRateGirlDialog(girl?.authorId ?: "", false)
        }
    }


    fun showNoCoinPopu(
        authorId: String,
        avatar: String?,
        productType: Int,
        author_country: String
    ) {
        // Input stays unfocusable while the recharge popup is open; NoCoinPopuCallback1 restores
        // it on close.
        binding?.inputMsg?.isFocusable = false
        hideSoftInput()
        val rechargeFrom: String = resources.getString(R.string.Buy_Vip_And_Coins_tv52)
        val authorName = presenter.getAuthorName()
        val avatarUrl = AvatarLoader.getInstance().resolveUrl(authorId, avatar ?: "")
        val title: String = resources.getString(R.string.Buy_Vip_And_Coins_tv39)
        showBuyVipAndCoins(
            productType,
            0,
            rechargeFrom,
            "",
            "",
            authorName,
            authorId,
            avatarUrl,
            "",
            title,
            "coinsPerChat",
            NoCoinPopuCallback1(),
            NoCoinPopuCallback2(), author_country
        )
    }

    fun showPlayLayout() {
        binding?.connectLayout?.visibility = View.INVISIBLE
        // Stops both connecting timers so neither updates the connect layout after the call is
        // shown.
        connectingWaitTimer?.cancel()
        cancelTimer?.cancel()
        dotAnimationSetVisibility(View.GONE)
        binding?.playLayout?.visibility = View.VISIBLE
        // The entry effect starts two seconds after the play layout appears.
        binding?.highUserCl?.postDelayed(enterEffectRunnable, 2000)
    }

    fun showStartAlertMsg() {
        if (currentBean?.callStartAlertMsg.isNullOrBlank()) {
            return
        }
        val popu = PopuWindowsHint
            .createConfirmPopu(
                this,
                contentText = currentBean?.callStartAlertMsg.toString(),
                yesText = resources.getString(R.string.pop_tips5),
                noText = resources.getString(R.string.cancel),
                yesCall = {
                },
                outsideTouchable = true,
                noCall = {
                    // The second button closes the whole activity.
                    finish()
                }
            )
        // Failures while showing the alert are swallowed, so the call continues without it.
        try {
            this.getWindow().decorView?.let {
                popu.show(it, this, "PlayVideoNewActivity showStartAlertMsg")
            }
        } catch (e: Exception) {

        }
    }

    fun showTips() {
        if (!currentBean?.alertUserDesc.isNullOrEmpty()) {
            binding?.tip?.text = currentBean?.alertUserDesc
            binding?.showTipsLl?.visibility = View.VISIBLE
        }
        binding?.tip?.visibility = View.GONE
        binding?.tipClose?.visibility = View.GONE
    }

    fun showUnLike() {
        when {
            // Only a positive guardExpireDays hides the guard icon; empty or missing values show
            // it.
            !girl?.loveInfo?.guardExpireDays.isNullOrEmpty()
                    && girl?.loveInfo?.guardExpireDays!!.toInt() > 0 -> {
                binding?.blurLike?.visibility = View.GONE
            }
            else -> {
                binding?.blurLike?.visibility = View.VISIBLE
                binding?.blurLike?.layoutParams?.width = DensityUtils.dpToPx(36f)
                binding?.blurLike?.layoutParams?.height = DensityUtils.dpToPx(28f)
                binding?.blurLike?.backgroundResource = R.drawable.icon_room_guard
            }
        }
        // Set on every call, whichever branch ran.
        followStatus = "Followed"
    }

    /**
     * Does nothing without a current call. A non-positive timeMax hides the skill label instead of
     * starting a timer. timeMax is in seconds, so 15 becomes 15000 ms.
     */
    fun skillStartTime(timeMax: Long) {
        currentBean ?: return
        // Cancels any earlier skill timer so two timers never write the same label.
        skillTimer?.cancel()
        if (timeMax > 0) {
            val refSpeakTime = Ref.IntRef()
            refSpeakTime.element = timeMax.toInt()
            skillTimer = SkillCountDownTimer(refSpeakTime, this, timeMax * 1000)
            skillTimer?.start()
            return
        }
        binding?.tvSkillTime?.visibility = View.GONE
    }

    /**
     * Keeps the cancel button hidden for about six seconds of connecting. showPlayLayout cancels
     * this timer, so the button never appears once play starts.
     */
    fun startCancelCountDown() {
        binding?.cancelConnecting?.visibility = View.GONE
        cancelTimer = object : CountDownTimer(6001, 1000) {
            override fun onTick(millisUntilFinished: Long) {}

            override fun onFinish() {
                binding?.cancelConnecting?.visibility = View.VISIBLE
            }
        }
        cancelTimer?.start()
    }
    fun startConnectingCountDown() {
        connectingWaitTimer?.cancel()
        connectingWaitSec = 0
        // Runs for up to 300 seconds and shows the elapsed wait; after that the label stops
        // changing.
        connectingWaitTimer = object : CountDownTimer(1000 * 300L + 1, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // Post-increment, so the label starts at "0s".
                binding?.tvWaitTime?.text = "${connectingWaitSec++}s"
            }

            override fun onFinish() {
            }
        }
        connectingWaitTimer?.start()
    }

    fun startCountTime() {
        when (videoCallType) {
            "blurVideo", "subZego",
            "freeZego", "freeVideo" -> {
                isCallRechargeCountdownTipShowing = false
                binding?.freeRemainTimeTip?.text = getFreeTimeRemainText(currentBean?.playSec ?: 0)
                binding?.llFreeRemainTimeTip?.visibility = View.VISIBLE
                binding?.llFreeRemainTimeTip?.postInvalidate()
                hideOtherUi(UiStateTypes.getCurrentState())
            }
        }
        timeCountTimer?.cancel()
        timeCountLong = 0
        binding?.liveFreeTime?.visibility = View.VISIBLE
        // Integer.MAX_VALUE ms is about 24.8 days, so this counter effectively never finishes
        // during a call.
        timeCountTimer = object : CountDownTimer(Integer.MAX_VALUE.toLong(), 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // Incremented before formatting, so the first tick shows one second.
                timeCountLong++
                val sDuration = TimeUtils.formatDuration(timeCountLong)
                binding?.liveFreeTime?.text = sDuration

                when (videoCallType) {
                    "blurVideo", "subZego",
                    "freeZego", "freeVideo" -> {
                        if (!hasShowBlur) {
                            // Remaining free time is clamped at zero: with playSec 30, tick 45
                            // shows 0, not -15.
                            var remainTime = (currentBean?.playSec ?: 0) - timeCountLong
                            if (remainTime < 0) {
                                remainTime = 0
                            }
                            binding?.freeRemainTimeTip?.post {
                                binding?.freeRemainTimeTip?.text = getFreeTimeRemainText(remainTime)
                            }
                        }
                    }
                }
                // Paid calls report duration at second 1 and then every minute after it (61, 121,
                // ...).
                if (timeCountLong == 1 && (videoCallType == "payVideo" || videoCallType == "payZego")) {
                    videoCallDurationBuried()
                } else if (timeCountLong % 60 == 1 && (videoCallType == "payVideo" || videoCallType == "payZego")) {
                    videoCallDurationBuried()
                }


                // The screenshot is taken once, on the tick that equals screenshotSec; zero or a
                // missing bean disables it.
                if ((currentBean?.screenshotSec ?: 0) > 0) {
                    currentBean?.run {
                        if (this@PlayVideoNewActivity.timeCountLong == screenshotSec) {
                            ZegoEngineHolder.takeSnapshot(ScreenshotCallback(this@PlayVideoNewActivity))
                        }
                    }
                }
            }

            override fun onFinish() {
                binding?.liveFreeTime?.text = "00:00"
            }
        }
        timeCountTimer?.start()
        currentBean?.run {
            if (this.remainSec > 0) {
                binding?.timeRemainCountDownCl?.visibility = View.VISIBLE
                binding?.pbTimeRemain?.setTimeSecond(this.remainSec)
                binding?.pbTimeRemain?.start()
            }
        }
        showStartAlertMsg()
    }
    fun startShowGiftAnimation() {
        // Returns at once if the guide has already been shown; the timer is not restarted.
        if (isShowedGiftGuide) {
            return
        }
        AppLogger.error("---", CommonConfig.getInstance().guideDelaySec.toString())
        //礼物引导在配置的秒数后显示
        giftStartTimer = object : CountDownTimer(CommonConfig.getInstance().guideDelaySec.toLong() * 1000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
            }

            override fun onFinish() {
                showGiftAnimation()
            }

        }
        giftStartTimer?.start()
    }

    fun stopPushStream() {
        binding?.hideCamera?.isChecked = false
        engine?.stopPublishingStream()
    }
    fun stopVideoCall() {
        if (videoCallType == "payVideo" || videoCallType == "freeVideo" || videoCallType == "payZego" || videoCallType == "freeZego") {
            videoCallDurationBuried()
        }
        if (videoCallType == "freeZego" || videoCallType == "payZego") {
            // Reports the end of a given callId only once, even if stopVideoCall runs several
            // times.
            if (stopVideoCall_CallId != currentBean?.roomInfo?.callId) {
                stopVideoCall_CallId = currentBean?.roomInfo?.callId ?: ""
                // Milliseconds since connecting started, sent as an Int.
                val totalTime = System.currentTimeMillis() - connectingStartTime
                ApiLocator.reportCallEnd(
                    udid,
                    currentBean?.roomInfo?.callId ?: "",
                    videoCallType,
                    stopPage,
                    totalTime.toInt()
                )
                // Reset after reporting so the next call measures and tags itself from scratch.
                connectingStartTime = 0L
                stopPage = ""
            }
        }
    }

    @Subscribe(tags = [Tag("TRY_START_SPIN")], thread = EventThread.MAIN_THREAD)
    fun tryStartGame(model: CommandModel?) {
        if (model == null || model.data == null || model.data.callId.isNullOrEmpty()) {
            return
        }
        // Events for any call other than the current one are ignored.
        if (model.data.callId == CommonConfig.getInstance().currentCallId) {
            model.data.toastDesc?.let {
                ToastUtils.showToast(it)
            }
            openGame()
        }
    }
    override fun updateAssistInfo(assistGirlInfo:AssistGirlInfo?){
        // Skips the work when the same info arrives again. The field is updated before the null
        // check, so null is stored too.
        if (assistGirlInfo != this.assistGirlInfo) {
            this.assistGirlInfo = assistGirlInfo
            //判断还有多久过期
            if (assistGirlInfo == null) {
                binding?.assistLayout?.visibility = View.GONE
            } else {
                binding?.assistLayout?.visibility = View.VISIBLE
                // Time left until the assist expires. A past expiry shows the plain icon and no
                // income text or countdown.
                val mills = assistGirlInfo.assistExpireTime - System.currentTimeMillis()
                if (mills > 0) {
                    binding?.ivAssistGirl?.setImageResource(R.drawable.icon_assisted_girl)
                    binding?.assistIncomeTv?.visibility = View.VISIBLE
                    binding?.assistIncomeTv?.text =
                        "+" + (assistGirlInfo.assistRatio * 100).toInt() + "%"
                    binding?.countDownTv?.visibility = View.VISIBLE
                    // Cancels the previous timer so that only one countdown updates the view.
                    if (assistCountDownTimer != null) assistCountDownTimer!!.cancel()
                    assistCountDownTimer = CountdownHandler(mills, this)
                    assistCountDownTimer!!.start()
                } else {
                    binding?.ivAssistGirl?.setImageResource(R.drawable.icon_assistgirl)
                    binding?.assistIncomeTv?.visibility = View.GONE
                }
            }
        }
    }



    override fun updateCancelGiftStauts(msg: ChatItem) {
        // Runs the update on the UI thread, whichever thread calls this.
        runOnUiThread {  updateCancelGiftStatus(this, msg) }
    }
    @Subscribe(tags = [Tag("UPDATE_TASK")], thread = EventThread.MAIN_THREAD)
    fun updateCoin(i: String) {
        DebugLogger.info(TAG, "CommonConfig.getInstance().availableNum :" + CommonConfig.getInstance().availableNum)
        binding?.tvConnectedCoinNum?.text = "${CommonConfig.getInstance().availableNum}"
    }


    @Subscribe(tags = [Tag("REMAIN_MSG_TIME")], thread = EventThread.MAIN_THREAD)
    fun updateMsgTimes(time:String){
        // Only a count no larger than the current one, or the first one while freeTime is -1, is
        // taken, so the count never goes back up. Zero or a negative value resets it to -1. A
        // non-numeric string makes toInt throw.
        if(time.toInt() <= freeTime || freeTime == -1){
            if(time.toInt() > 0){
                binding?.inputMsg?.hint = ""
                freeTime = time.toInt()
            }else if(time.toInt() < 0){
                binding?.inputMsg?.hint = ""
                freeTime = -1
            }else if(time.toInt() == 0){
                binding?.inputMsg?.hint = ""
                freeTime = -1
            }
        }
    }

    override fun updateMsgView(anotherId: String?, chatId: Int, data: HistoryListModel) {
        presenter.updateMsgView(anotherId, chatId, data)
    }

    @Subscribe(tags = [Tag("fwvs")], thread = EventThread.MAIN_THREAD)
    fun updateRewardTaskDot(hasCompleteTask: Boolean?) {
        // Nothing happens without a loader. A null flag hides the dots just as false does.
        val rewardFlagList = bannerImageLoader?.rewardFlagList ?: return
        for (view in rewardFlagList) {
            if (hasCompleteTask == true) {
                view.visibility = View.VISIBLE
            } else {
                view.visibility = View.GONE
            }
        }
    }

    override fun updateSayHelloMsgShow(sayHello: Boolean?) {
        ThreadUtil.runOnMainThread { applySayHelloMsgShow(sayHello, this) }
    }


    @Subscribe(tags = [Tag("HAS_BUY_SPECIAL")], thread = EventThread.MAIN_THREAD)
    fun updateSpecial(ignore: String) {
        val sku = ViewUtils.getSpecialSku()
        if(sku != null){
            if (binding != null) {
                binding!!.tvTimeRemainPrice.text = "$" + sku.price
                // Keeps the title up to its first space, so "500 Coins" gives "500". Titles
                // without a space are shown whole.
                val endIndex = sku.title.indexOf(" ")
                binding!!.tvTimeRemainCoins.text = if (endIndex >= 0) sku.title.substring(0, endIndex) else sku.title
            }
        }
    }
    override fun updateStrategyMsgShow(
         msg: ChatItem,
        sayHello: Boolean?
    ) {
        // The holder starts with an empty model, so the lambda gets a model even when the content
        // is empty or fails to parse.
        val msgModel = Ref.ObjectRef<ChatContentModel?>()
        msgModel.element = ChatContentModel()
        if (msg.content.isNotEmpty()) {
            try {
                msgModel.element = CommonConfig.getInstance().gson!!.fromJson(
                    msg.content,
                    ChatContentModel::class.java
                )
            } catch (e: Exception) {
                DebugLogger.errorWithThrowable(TAG, msg.content, e)
            }
        }
        ThreadUtil.runOnMainThread {   applyStrategyMsgShow(msgModel, this, sayHello) }
    }

    override fun updateWhatsapp(response: WhatsAppResponse) {
        // This text is shown unless the code is 0, the data is not blank and authorType is not
        // "real". Only that case hides the coin badge and records the consumption.
        var content = "The girl hasn't update her whatsapp"
        if(response.code == 0){
            if(response.data != null && !response.data.isNullOrBlank() && authorType != "real"){
                binding?.whatappNeedCoin?.visibility = View.GONE
                content = "Whatsapp" + ": " + response.data
                CommonConfig.getInstance().consumeCoins("coinsPerWhatsapp", currentBean?.girlId?:"", getConsumeLogModel())
            }
        }
      val popup =
            PopuWindowsHint.createHintPopup(
                this,
                content,
                { updateWhatsappFirst() },
                { updateWhatsappSecond() },
                false,
                false
            )
        // An exception from showing the popup is printed and not passed to the caller.
        try {
            popup.show(binding?.containerPlayNew, this, "PlayVideoNewActivity updateWhatsapp")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun videoCallDurationBuried(){
        val currentTime = System.currentTimeMillis()
        // Long division drops the remainder before ceil is applied, so 90,500 ms since
        // connectingStartTime logs 90.
        val seconds = (currentTime-connectingStartTime)/1000
        val double = Math.ceil(seconds.toDouble()).toLong()
        AnalyticsEventLogger.logVideoTime(
            double.toString(), videoCallType
        )
    }

    override fun showBuyPop(
        myBuyType: String,
        productType: Int,
        isVideoCall: Boolean,
        isInit: Boolean,
        isFinish: Boolean,
        isGiftPop: Boolean
    ) {
        val bannerText1: String =
            if (myBuyType == "coinsBuyGift") resources.getString(R.string.Buy_Vip_And_Coins_tv21) else resources.getString(
                R.string.Buy_Vip_And_Coins_tv22
            )
        val bannerText: String =
            if (myBuyType == "coinsBuyGift") resources.getString(R.string.Buy_Vip_And_Coins_tv23) else resources.getString(
                R.string.Buy_Vip_And_Coins_tv24
            )
        // "coinsBuyGift" selects the gift texts and entrance. Any other type uses the video-unlock
        // texts, which include getCoinsPerMin.
        val bannerText2: String =if (myBuyType == "coinsBuyGift") resources.getString(R.string.Buy_Vip_And_Coins_tv25) else String.format(resources.getString(
            R.string.Buy_Vip_And_Coins_tv26),getCoinsPerMin().toString())
        val entrance: String = if (myBuyType == "coinsBuyGift") "buy_live_gift" else "unlock_live_video"
        showBuyVipAndCoins(
            productType, 0,
            bannerText1,
                bannerText, bannerText2, entrance,
            girl?.authorId ?: "",
            girl?.avatar ?: girl?.avatarList?.get(0)?.url ?: "",
            "",
            if (myBuyType == "coinsBuyGift") resources.getString(R.string.Buy_Vip_And_Coins_tv27) else resources.getString(R.string.Buy_Vip_And_Coins_tv28),
            myBuyType,
            BuyPopClickCallback(isGiftPop, this),
            BuyPopBuyCallback(isFinish, this),
            girl?.locale ?: "")
    }

    private fun play(playUrl: String?, tag: String?) {
        // A missing call bean or an empty URL is handled like a call the user cannot pay for: the
        // blurred play layout is shown with the coin toast and the buy popup, and no player is
        // built.
        if (currentBean == null || playUrl.isNullOrEmpty()) {
            showPlayLayout()
            showBlur()
            ToastUtils.showLongToastRes(R.string.video_call_not_enough_coins)
            showBuyPop("coinsPerVideoCall", 1, true, true)
        } else {
            binding?.player?.visibility = View.VISIBLE
            binding?.liveStreamCamera?.visibility = View.GONE
            hideBlur()
            if (isHideSelfCamera) {
                binding?.liveUserCamera?.visibility = View.GONE
            } else {
                binding?.liveUserCamera?.visibility = View.VISIBLE
            }
            previewUserCamera()
            val gsySampleCallBack: GSYSampleCallBack = object : GSYSampleCallBack() {
                override fun onAutoComplete(url: String?, vararg objects: Any?) {
                    DebugLogger.info(TAG, "onAutoComplete")
                    CommonConfig.getInstance().setVideoPlaying(false)
                    when (videoCallType) {
                        "freeVideo" -> {
                            showFreeMatchRankingPop(false)
                            showFreeFinishTipPop()
                            ToastUtils.showLongToastRes(R.string.video_call_not_enough_coins)
                            showSpecialPop()
                        }
                        "payVideo" -> {
                            // With no node list, or on the last node, the call ends with the
                            // rating dialog; otherwise the next node plays. For example, with size
                            // 3 and index 2, 2 + 1 == 3, so the dialog is shown.
                            if (currentBean?.payVideoList.isNullOrEmpty() || payVideoListItemIndex + 1 == (currentBean?.payVideoList?.size ?: 0)) {
                                showRateGirlDialog(udid, false)
                            } else {
                                nodeShowBlur()
                                nodePlay()
                            }
                        }
                        else -> {
                            finish()
                        }
                    }
                    logVideoCallEnd(ItemTypes.getTypeOne())
                    // Makes the blur layer fully opaque again after any call type ends.
                    binding?.liveBlur?.setAlpha(1f)
                    super.onAutoComplete(url, *objects)
                }

                override fun onPlayError(url: String?, vararg objects: Any?) {
                    super.onPlayError(url, *objects)
                    soundPause()
                }

                override fun onPrepared(url: String?, vararg objects: Any?) {
                    super.onPrepared(url, *objects)
                    DebugLogger.info(TAG, "onPrepared")
                    // History is loaded at most once per activity, and only for author types in
                    // the configured list. A null authorType is matched as "".
                    if (CommonConfig.getInstance().getLoadHistoryAuthorTypes() != null
                        && CommonConfig.getInstance().getLoadHistoryAuthorTypes()!!
                            .contains(authorType ?: "") && !hasLoadHistory
                    ) {
                        presenter?.loadHistory(authorType)
                        hasLoadHistory = true
                    }
                    CommonConfig.getInstance().setPlayingUdid(udid)
                    soundPause()
                    CommonConfig.getInstance().setVideoPlaying(true)
                    CommonConfig.getInstance().setVideoPrepared(true)
                    GSYVideoManager.instance().setNeedMute("chatGirl" != authorType)
                    CommonConfig.getInstance().updateAuthorUnlockType(girl?.authorId.toString() ,UNLOCK_TYPE_3.toString())
                    binding?.playLayout?.visibility = View.VISIBLE
                }
            }

            val source1 = playUrl
            GSYVideoOptionBuilder()
                .setIsTouchWiget(false)
                .setUrl(source1)
                .setCacheWithPlay(true)
                .setRotateViewAuto(false)
                .setLockLand(false)
                .setPlayTag(tag)
                .setIsTouchWiget(false)
                .setShowFullAnimation(false)
                .setNeedShowWifiTip(false)
                .setNeedLockFull(false)
                .setLooping(false)
                .setThumbPlay(false)
                .setReleaseWhenLossAudio(true)
                .setGSYVideoProgressListener { progress, secProgress, currentPosition, duration ->
                    onPlayProgress(progress, secProgress, currentPosition, duration)
                }
                .setVideoAllCallBack(gsySampleCallBack)
                .build(binding?.player!!)
            binding?.player?.setVideoExtendCallBack(object : VideoExtendCallback {
                override fun onFirstFrame() {
                    DebugLogger.info(TAG, "onPlayerRenderVideoFirstFrame")
                    // The first frame can be reported more than once. Only the first report counts
                    // the call, starts the timers, consumes coins and logs the start.
                    if (isVideoFirstFrame) {
                        return
                    }
                    isVideoFirstFrame = true
                    CallNotificationManager.finishLiveRoomActivity()
                    liveStartTime = System.currentTimeMillis()
                    // The persisted call counter is read, incremented and written back, so it
                    // grows across sessions.
                    videoCallNum = MmkvPreferences.getDefault().getLong(PrefKeys.getVideoCallNumKey(), 0L)
                    videoCallNum++
                    MmkvPreferences.getDefault().putLong(PrefKeys.getVideoCallNumKey(), videoCallNum)
                    showPlayLayout()
                    showDiscountCardCalling()
                    when (videoCallType) {
                        "freeVideo" -> {
                            // playSec is in seconds. For example, 15 gives 15000 ms, and a null
                            // bean gives 0.
                            val timingMillSeconds = (currentBean?.playSec ?: 0) * 1000L
                            startTimer(timingMillSeconds) {
                                val flag = currentBean?.blurSec ?: 0
                                showBlur()
                                // If blurSec is above 0, the blur is shown but playback continues
                                // for blurSec seconds before being stopped; 5 gives 5000 ms. If it
                                // is 0, playback stops at once. A negative value only shows the
                                // blur.
                                if (flag > 0) {//不暂停视频继续播放
                                    // The pending stop is kept in the field and cleared when it
                                    // runs.
                                    stopPlayRunnable = Runnable {
                                        DebugLogger.info(TAG, "mock_stream_camera.release()")
                                        binding?.player?.onVideoPause()
                                        GSYVideoManager.instance().stop()
                                        // Ending is forced through the same completion path as a
                                        // natural end, so the free-video popups still appear.
                                        gsySampleCallBack.onAutoComplete(
                                            currentBean?.video?.playUrlList?.get(
                                                0
                                            ), null
                                        )
                                        stopPlayRunnable = null
                                    }
                                    ThreadUtil.runOnMainThreadDelayed(
                                        stopPlayRunnable,
                                        flag * 1000L
                                    )
                                } else if (flag == 0) {//暂停视频播放
                                    binding?.player?.onVideoPause()
                                    GSYVideoManager.instance().stop()
                                    gsySampleCallBack.onAutoComplete(
                                        currentBean?.video?.playUrlList?.get(
                                            0
                                        ), null
                                    )

                                }
                            }
                            binding?.isFree?.visibility = View.VISIBLE
                        }
                        "blurVideo" -> {
                            // A positive playMilSec, in milliseconds, takes precedence. Otherwise
                            // playSec seconds is used, so 0 and 10 give 10000 ms.
                            val timingMillSeconds = currentBean?.playMilSec ?: 0L
                            if (timingMillSeconds > 0) {
                                startTimer(timingMillSeconds) {
                                    binding?.player?.onVideoPause()
                                    showBlur()
                                    ToastUtils.showLongToastRes(R.string.video_call_not_enough_coins)
                                    showBuyPop(
                                        "coinsPerVideoCall",
                                        1,
                                        true,
                                        true
                                    )
                                }
                            } else {
                                val playSec = currentBean?.playSec ?: 0
                                startTimer(
                                    (playSec * 1000L)
                                ) {
                                    binding?.player?.onVideoPause()
                                    showBlur()
                                    ToastUtils.showLongToastRes(R.string.video_call_not_enough_coins)
                                    showBuyPop(
                                        "coinsPerVideoCall",
                                        1,
                                        true,
                                        true
                                    )
                                }
                            }
                            binding?.isFree?.visibility = View.INVISIBLE

                        }
                        "payVideo" -> {
                            // Coins are consumed only when the call starts, meaning there is no
                            // node list or this is node 0. Later nodes only lift the node blur. A
                            // null authorId is sent as "-1".
                            if (currentBean?.payVideoList == null || currentBean?.payVideoList.isNullOrEmpty() || payVideoListItemIndex == 0) {
                                CommonConfig.getInstance()
                                    .consumeCoins(
                                        "coinsPerVideoCall",
                                        girl?.authorId ?: "-1",
                                        getConsumeLogModel()
                                    )
                            } else {
                                nodeHideBlur()
                            }
                            if (!currentBean?.payVideoList.isNullOrEmpty()) {
                                val payVideoShow =
                                    currentBean?.payVideoList?.get(payVideoListItemIndex)
                                // Each trick with actionTime above 0 posts its message actionTime
                                // seconds after the first frame. Entries are keyed by actionTime,
                                // so a later trick with the same time replaces the earlier one in
                                // the map, although both are still posted.
                                for (showInfo in payVideoShow?.payVideoTrickList
                                    ?: emptyList()) {
                                    val actionTime = showInfo.actionTime
                                    if (actionTime > 0) {
                                        val callback = Runnable {
                                            val chatItem: ChatItem =
                                                createVideoMsg(showInfo.messageContent)
                                            insertMsg(chatItem, false)
                                            // Removes the key once the message is inserted.
                                            videoTimingMsgRunnableMap.remove(actionTime)
                                        }
                                        videoTimingMsgRunnableMap[actionTime] = callback
                                        ThreadUtil.runOnMainThreadDelayed(
                                            callback,
                                            actionTime * 1000L
                                        )
                                    }
                                }
                            }
                        }
                        else -> {
                            binding?.isFree?.visibility = View.INVISIBLE
                        }
                    }
                    // The video start time is set after the type-specific timers are started.
                    videoStartTime = System.currentTimeMillis()
                    logVideoCallStart()
                    startCountTime()
                    requestPlayStart()
                }
            })
            // The cover list is copied into a new ArrayList before it is passed to the player.
            if (currentBean?.video?.coverList != null) binding?.player?.coverUrlList =
                ArrayList(
                    currentBean?.video?.coverList!!
                )
            binding?.player?.playUrlList = arrayListOf(playUrl)
            binding?.player?.videoId = currentBean?.video?.id?.toLong() ?: 0L
            binding?.player?.loadCoverImage("", R.drawable.show_blur, R.drawable.show_blur)
            binding?.player?.startPlayLogic()
        }
    }

    override fun showGiftAnimation(giftModel: GiftModel, msg: ChatItem?) {

        // The stored count is decreased before any animation branch, so lucky gifts are
        // decremented as well.
        giftPanDialog?.decreaseStoreItem(giftModel)

        // Lucky gifts use only their own animation. Other gifts try the MP4 animation first and
        // fall back to the small animation when it returns false.
        if (giftModel.giftType == GiftTypeKeys.luckyType) {
            showBigLuckyAnimation(giftModel)
            return
        }
        if (!showBigGiftMp4Animation(giftModel)) {
            showSmallGiftAnimation(giftModel, msg)
        }

    }
    fun getBuyCountDownPopNewOne(): BuyCountDownPop? {
        return null
    }

    fun setBuyCountDownPopNewOne(buyCountDownPopNewOne: BuyCountDownPop?) {
    }

    fun getBuyEasyVipPopups(): BuyEasyVipPopup? {
        return null
    }

    fun setBuyEasyVipPopups(buyEasyVipPopups: BuyEasyVipPopup?) {
    }

    fun showBuyVipAndCoins(
        type: Int, index: Int,
        btnStr: String, notEnoughStr: String, notEnoughBtStr: String,
        buyReason: String, author_id: String,
        girlIconUrl: String, checkBoxStr: String, buyLabelStr: String,
        buyType: String, clickCallBack: ViewUtils.ClickCallBack,
        buyCallBack: BillingRepository.BuyCallBack, author_country: String
    ) {
        // Nothing is shown or saved once the activity is going away or no girl is set, so a late
        // purchase prompt is dropped silently.
        if (isFinishing || isDestroyed || girl == null) {
            return
        }

        // Here the request is parked, not shown. The pending type plus every argument is stored,
        // and the early return skips both the VIP screen and the popup.
        if (showSpecialPop()) {
            //保存确认被打断，满足的规则条件
            buyPopPendingType = BuyTypes.buyVipAndCoinsDetail()
            saveShowBuyVipAndCoins(
                type,
                index,
                btnStr,
                notEnoughStr,
                notEnoughBtStr,
                buyReason,
                author_id,
                girlIconUrl,
                checkBoxStr,
                buyLabelStr,
                buyType,
                clickCallBack,
                buyCallBack,
                author_country
            )
            return
        }
        // Type 0 opens the full VIP screen; any other type builds a bottom popup. The two branches
        // attribute the report to different page names, so set them before starting either.
        if (type == 0) {
            SensorLogReporter.setSecondPageName(UserSession.getPreviousPage())
            SensorLogReporter.setFirstPageName(UserSession.getTriggerPage())
            var intent = Intent(this, AddVipActivity::class.java)
            intent.putExtra("PARAMS_ARG1", buyReason)
            startActivity(intent)
        } else {
            SensorLogReporter.setSecondPageName(rechargePreviousPage)
            SensorLogReporter.setFirstPageName(rechargeTriggerPage)
            buyVipAndCoinPopup = ViewUtils.createBuyVipAndCoinPopup(
                this,
                PageTracker.currentPage(),
                type,
                index,
                buyType,
                clickCallBack,
                object : ViewUtils.PopDismissListener {
                    // Clearing the reference means a later show call does nothing until a new
                    // popup is built. If exit was asked for while connecting, finishing waits
                    // until the popup closes.
                    override fun onDismiss() {
                        buyVipAndCoinPopup = null
                        resetWindow()
                        if (isExitOnConnecting) finish()
                    }
                },
                buyCallBack,
                btnStr,
                notEnoughStr, notEnoughBtStr, buyReason, author_id, girlIconUrl, checkBoxStr, buyLabelStr, chatId,
                pageProvider = VideoChatKeys.videoCallKey,
                logFunctionValue = getLogFunctionValue(),
                videoCallType = videoCallType,
                authorCountryValue = author_country,
                isVideoCallPage = true
            )
        }

        try {
            // The activity can start finishing while the popup is built, so the lifecycle check is
            // repeated before showing.
            if (isFinishing || isDestroyed || supportFragmentManager == null || isFinishing || isDestroyed) {
                return
            }
            //如果小键盘弹出，需要延迟弹出
            if (isKeyboardShow) {
                val activity: PlayVideoNewActivity = this@PlayVideoNewActivity
                // The popup opens only after 300 ms, so the keyboard can drop first. The ?. means
                // nothing shows if the popup was dismissed and cleared during that delay.
                ThreadUtil.runOnMainThreadDelayed({ ->
                    activity.buyVipAndCoinPopup?.showAtLocation(
                        activity.binding?.editFake!!, Gravity.BOTTOM, 0, 0
                    )
                }, 300)
            } else {
                // A null binding throws here, and the empty catch swallows it, so no popup appears
                // and no error surfaces.
                buyVipAndCoinPopup?.showAtLocation(binding?.editFake!!, Gravity.BOTTOM, 0, 0)
            }
        } catch (e: Throwable) {
        }
    }

    private fun closeSudGame() {

    }

    open class BannerImageLoader : ImageLoaderInterface<View> {

        // 加载的是本地图片
        override fun createImageView(context: Context?): View {
            DebugLogger.info(TAG, "createImageView")
            val inflateView =
                LayoutInflater.from(context).inflate(R.layout.item_banner_child_videocall, null)
            return inflateView
        }

        /**
         * Collects the reward-flag view of each newcomer-task item shown. It is only ever added to
         * here, so repeated displays keep adding entries.
         */
        var rewardFlagList = ArrayList<View>()

        override fun displayImage(
            context: Context,
            path: Any?,
            view: View,
        ) {
            // A path that is not a TempActivityOption throws here, and so does a null path, since
            // the cast is to a non-null type.
            var option = path as VideoCallBean.TempActivityOption
            DebugLogger.info(TAG, "displayImage :" + option.activityName)
            if (option.activityName == NewcomerKeys.newcomerTask) {
                ImageLoader2.with(context).load(R.drawable.icon_reward)
                    .into(view.findViewById<ImageView>(R.id.banner_iv))
                val tvDiscount = view.findViewById<TextView>(R.id.tv_discount)
                tvDiscount?.visibility = View.GONE
                val vFlag = view.findViewById<View>(R.id.v_flag)
                // The flag is visible or gone per the global config at bind time; later config
                // changes do not touch views already bound.
                if (CommonConfig.getInstance().isShowRewardFlag()) {
                    vFlag.visibility = View.VISIBLE
                } else {
                    vFlag.visibility = View.GONE
                }
                rewardFlagList.add(vFlag)

            } else if (option.activityName == NewcomerKeys.quiz) {
                ImageLoader2.with(context).load(R.drawable.icon_quiz_carnival)
                    .into(view.findViewById<ImageView>(R.id.banner_iv))
                val tvDiscount = view.findViewById<TextView>(R.id.tv_discount)
                tvDiscount?.visibility = View.GONE
            } else if (option.activityName == NewcomerKeys.luckyGiftWindow) {
                ImageLoader2.with(context).load(R.drawable.lucky_entrance_video)
                    .into(view.findViewById<ImageView>(R.id.banner_iv))
                val tvDiscount = view.findViewById<TextView>(R.id.tv_discount)
                tvDiscount?.visibility = View.GONE
            } else {
                // Any unknown activity name falls back to the quiz-carnival icon.
                ImageLoader2.with(context).load(R.drawable.icon_quiz_carnival)
                    .into(view.findViewById<ImageView>(R.id.banner_iv))
                val tvDiscount = view.findViewById<TextView>(R.id.tv_discount)
                tvDiscount?.visibility = View.GONE
            }


        }

    }

    private fun showChatGirlConnecting(type: Int) {

    }


    private fun continuePlay() {
    }

    private fun openSudGame(mgId: Long) {
    }


    @Subscribe(tags = [Tag("BIG_GIFT_NOTIFY")], thread = EventThread.MAIN_THREAD)
    fun bigGiftNotifyUpdate(giftWallNotice: GiftWall?) {

    }

    /** When the user hung up; the call's end report is built from it. */
    private var hangoutTime = 0L

    /** The report of the call that ended, read by the recharge pages opened afterwards. */
    private var reportFreList: ReportFreListModel? = null

    /** Whether the first-message guide still asks the user to say something. */
    private var needSpeak = true

    /** Where the girl's video was, so it can go on from there. */
    private var lastPlayPosition = 0L

    /** Shows or hides the first-message guide above the input. */
    private fun firstMsgLayout(show: Boolean) {
        binding?.msgTip?.visibility = if (show) View.VISIBLE else View.GONE
    }

    /**
     * Closes the quick-message popup and brings the chat back (the message button and the input
     * both do this while the popup is open).
     */
    private fun showMessagePop() {
        binding?.messagePopContainer?.visibility = View.GONE
        controlShowChat()
    }

    /** Opens the quick-message popup in place of the chat. */
    private fun hideMessagePop() {
        controlHideChat()
        binding?.messagePopContainer?.visibility = View.VISIBLE
    }

    /** Ends the entrance effect played when the call shows. */
    private fun stopEnterEffect(view: View) {
        (view as? LottieAnimationView)?.cancelAnimation()
        view.visibility = View.GONE
    }

    /** After the history is shown, the chat suggestions show when there are any. */
    private fun initPostFeedView() {
        if (!::adapter.isInitialized) return
        binding?.chatTipRecyclerView?.visibility = if (adapter.itemCount > 0) View.VISIBLE else View.GONE
    }

    /** Follows the girl's video; continuePlay starts again from here. */
    private fun onPlayProgress(progress: Long, secProgress: Long, currentPosition: Long, duration: Long) {
        if (currentPosition > 0) lastPlayPosition = currentPosition
    }
}
