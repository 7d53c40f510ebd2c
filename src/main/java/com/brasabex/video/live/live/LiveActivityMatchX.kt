/*
 * Runs the random video-match screen. The presenter searches for a partner and calls back into
 * showLoading2 and showMatchResult, which branch on the call type string to play either a recorded
 * video through the GSY player or a live Zego room stream. initLoading clears the per-call state;
 * it is both the starting state and the state ended calls go back to. Zego callbacks from initSdk,
 * the count-up timer of startCountTime and the per-minute consumeTimer decide when coins are taken
 * and when free time ends. RxBus events and custom Zego commands feed gifts, notices and coin
 * updates into the same screen.
 */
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
import com.example.config.view.BuyCountDownPop
import com.example.other.chat.ChatTipAdapter
import com.brasabex.video.live.databinding.ActivityLiveConsumeAnimateLayoutBinding
import com.brasabex.video.live.databinding.ActivityLiveMatchxBinding
import com.brasabex.video.live.MatchConnectingView
import com.brasabex.video.live.MatchSearchingView
import com.qmuiteam.qmui.widget.popup.QMUIPopup
import popupwindow.CustomPopupWindow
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
import android.net.Uri
import android.view.Gravity
import com.example.PopuWindows.PopuWindowsHint
import com.example.config.PopuWindows.showSafely
import com.example.config.dialog.PhoneNumberDialog
import com.example.config.LogReporter
import com.example.config.GiftImageLoader
import com.example.config.log.umeng.log.SensorsLogConst.Tasks
import com.example.config.log.umeng.log.SensorsLogSender
import com.example.config.log.umeng.log.UiLogHandler
import com.example.config.model.CommandModel
import com.example.config.model.gift.GiftMenuModel
import com.example.other.CallNotificationManager
import com.hwangjr.rxbus.RxBus
import app.constants.CommandTypes
import app.constants.EntryChannelKeys
import app.constants.CallPathConfig
import app.constants.VideoChatKeys
import app.analytics.LogKeys
import org.json.JSONObject
import java.util.ArrayList
import androidx.compose.runtime.internal.StabilityInferred
import app.analytics.ItemTypes
import com.example.cache.VideoExtendCallback
import com.example.config.DebugLogger
import com.example.config.ThreadUtil
import com.example.config.dialog.gift.GiftLiveAdapter
import com.example.config.log.umeng.log.SensorsLogConst
import com.example.config.model.gift.GiftModel
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.utils.GSYVideoType
import app.constants.ContextProvider
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack
import com.example.config.ToastUtils
import com.example.config.runOnMainThread
import com.example.config.singleClick
import com.example.config.onSingleClick
import helper.ChannelHelper
import app.constants.NetworkStatusProvider
import tracking.PageTracker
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
import tracking.TrackKeys
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.config.ScreenUtil
import com.example.config.StatusBarHelper
import com.example.config.view.RoundOutlineProvider
import app.constants.RejectReason
import org.json.JSONException
import me.jessyan.autosize.utils.AutoSizeUtils
import app.analytics.UserSession
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.example.cache.AvatarLoader
import com.example.config.AppContextHolder
import com.example.config.ImageLoader2
import com.example.config.log.umeng.log.SensorLogReporter
import app.constants.EventKeys
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import app.network.ApiProvider
import com.example.config.DisplayUtils
import com.example.config.model.CallHistoryDaoUtils
import com.example.config.model.Girl
import app.constants.CallRecordTitles
import network.ApiLocator
import app.analytics.GiftKeys
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.example.config.CacheKeyGlideUrl
import com.example.config.ChannelInfo
import com.example.config.luckygift.dialog.GiftAnimDialog
import com.example.config.view.ContextTransformation
import com.tencent.bugly.crashreport.CrashReport
import app.constants.AnimTypeKeys
import app.constants.CoinKeys
import app.constants.GiftSource
import jp.wasabeef.glide.transformations.BlurTransformation
import constants.ChannelSource
import android.view.WindowManager
import android.widget.Button
import androidx.appcompat.widget.AppCompatTextView
import com.example.other.R as OtherR
import com.zyyoona7.popup.EasyPopup
import org.jetbrains.anko.textColorResource
import android.content.Intent
import android.text.Editable
import app.constants.GiftTypeKeys
import app.constants.PrefKeys
import app.constants.VipPrivilegeKeys
import app.gift.AnimationUserInfo
import app.gift.GiftCommand
import app.gift.GiftInfo2
import com.example.coin.ui.add.AddVipActivity
import com.example.config.MmkvPreferences
import com.example.config.PayUtils
import com.example.config.TextHelper
import com.example.config.model.SkuModel
import android.os.Bundle
import app.capture.ScreenCaptureUtils
import com.example.config.ZegoEngineHolder
import com.example.other.call.GirlHistoryActivity
import com.example.config.model.CommonResponse
import android.view.KeyEvent
import com.example.config.model.ConsumeLogModel
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import android.text.TextUtils
import analytics.HangUpReason
import com.example.config.DensityUtils
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import com.example.config.TimeUtils
import com.example.config.model.LuckyGiftList
import com.example.config.model.live.MatchUserRespModel
import com.example.config.view.CircleCropTransform
import im.zego.zegoexpress.entity.ZegoRoomConfig
import app.constants.BuyTypes
import consts.FollowFrom
import app.constants.PageNames
import im.zego.zegoexpress.constants.ZegoPublishChannel
import im.zego.zegoexpress.constants.ZegoViewMode
import im.zego.zegoexpress.entity.ZegoCanvas
import im.zego.zegoexpress.entity.ZegoPlayerConfig
import im.zego.zegoexpress.entity.ZegoPublisherConfig
import medal.AIEntryKeys
import android.animation.Animator
import android.text.SpannableString
import android.text.Spanned
import android.view.LayoutInflater
import android.view.ViewGroup
import app.popup.CallPopupData
import app.popup.CallPopupListener
import app.popup.PopupHelper
import com.example.config.view.CenteredImageSpan
import event.FollowEvent
import com.example.config.R as ConfigR
import com.brasabex.video.live.R as LiveR
import android.graphics.Color
import android.text.TextWatcher
import com.example.config.CountryHelper
import com.qmuiteam.qmui.widget.popup.QMUINormalPopup
import com.qmuiteam.qmui.widget.popup.QMUIPopups
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import java.util.Random
import app.constants.CallingStates
import android.annotation.SuppressLint
import android.content.Context
import com.example.config.model.HistoryListModel
import com.example.config.model.WhatsAppResponse
import com.youth.banner.loader.ImageLoaderInterface
import medal.LiveUtils

/**
 * The activity is the presenter's LiveView and also listens for keyboard height changes. presenter
 * is a lateinit set in onCreate, so any member that touches it without a null check must not run
 * before onCreate.
 */
class LiveActivityMatchX : BasePayActivity(), LiveView, KeyboardHeightListener {

    companion object{
        val TAG = "LiveActivity"
        /**
         * These two values live in the companion object. They are therefore shared by every
         * instance of this activity rather than reset for each new screen. The interval works out
         * to 180 000 ms.
         */
        private var gameAnimateLastShowTm = 0L
        // 游戏弹窗，不能频繁弹出，最小弹出间隔 3 min
        private var gameAnimateShowMinInterval = 3 * 1000 * 60L

        /**
         * Toggles follow on the matched partner from the blurred screen. followStatus "Followed"
         * sends UNFOLLOW and "Follow" sends FOLLOW; any other value sends nothing. The ids come
         * from presenter.matchBean, and Kotlin's toString on a null value yields the text "null",
         * which would be passed on as is. hasClickBlurLike is set before the request, whatever its
         * result.
         */
        private fun onBlurLikeClick(context: LiveActivityMatchX, likeIv: ImageView) {
            context.hasClickBlurLike = true
            when (context.followStatus) {
                "Followed" -> {
                    context.followModule?.follow(
                        FollowModule.FollowType.UNFOLLOW,
                        context.presenter?.matchBean?.girlId.toString(),
                        context.presenter?.matchBean?.locale.toString(),
                        context.presenter?.matchBean?.nickname.toString()
                    )
                }

                "Follow" -> {
                    context.followModule?.follow(
                        FollowModule.FollowType.FOLLOW,
                        context.presenter?.matchBean?.girlId.toString(),
                        context.presenter?.matchBean?.locale.toString(),
                        context.presenter?.matchBean?.nickname.toString()
                    )
                }
            }
        }


        /**
         * Reports the gift button click, then opens the gift panel. A JSONException while building
         * the log is only printed, so the panel still opens.
         */
        private fun onGiftClick(context: LiveActivityMatchX, giftIv: ImageView) {
            val jsonObject = JSONObject()
            try {
                jsonObject.put(LogKeys.typeKey(), "gift")
                jsonObject.put(LogKeys.actionKey(), "BUTTON")
                jsonObject.put(LogKeys.statusKey, "OPEN")
                jsonObject.put("page_url", context.PAGE)
                UiLogHandler.getInstance().reportClick(jsonObject)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            context.initGiftPan()
        }

        /**
         * With needArrangeAgain set, the whole history is reloaded through the presenter instead
         * of inserting the given list. Otherwise each message is scheduled index × 1000 ms later,
         * so three messages land at 0, 1 and 2 seconds, each followed by a scroll to the bottom.
         * The adapter must be a LiveChatAdapter, or the cast throws.
         */
        private fun insertLatestMsg(
            needArrangeAgain: Boolean,
            context: LiveActivityMatchX,
            latestMessages: List<ChatItem>
        ) {
            if (needArrangeAgain) {
                ToastUtils.showIfDebug("need arrange again")
                context.presenter.startLoadHistory(context.currentData?.userType ?: "", true)
            } else {
                context.binding?.liveChatList?.adapter?.also { adapter ->
                    adapter as LiveChatAdapter
                    context.runOnUiThread {
                        // each message appears one second after the previous one
                        latestMessages.forEachIndexed { index, _ ->
                            ThreadUtil.runOnMainThreadDelayed({
                                (adapter as LiveChatAdapter).insertMsg(
                                    latestMessages[index],
                                    false
                                )
                                context.scrollList()
                            }, index * 1000L)
                        }
                    }
                }
            }
        }

        /**
         * Replaces the chat list content with the loaded history, then scrolls to the last item.
         * Nothing happens while the list has no adapter yet; showLoading2 is where the adapter is
         * created.
         */
        private fun insertHistoryMsgs(
            context: LiveActivityMatchX,
            historyList: ArrayList<ChatItem>
        ) {
            context.binding?.liveChatList?.adapter?.also { adapter ->
                (adapter as LiveChatAdapter).updateHistoryMsg(historyList)
                context.scrollList()
            }
        }

        /**
         * Inserts a single message into the chat list. A message that arrives while liveChatList
         * has no adapter is dropped, not queued. The scroll is posted to the UI thread after the
         * insert.
         */
        private fun insertMsgToList(
            context: LiveActivityMatchX,
            chatItem: ChatItem, isSend: Boolean
        ) {
            context.binding?.liveChatList?.apply {
                if (adapter != null) {
                    (context.binding?.liveChatList?.adapter as LiveChatAdapter).insertMsg(
                        chatItem,
                        isSend
                    )
                    context.runOnUiThread {
                        context.scrollList()
                    }
                }
            }
        }
		/**
		 * Instance-style read of TAG; showConsumeAnimation uses it as its log tag.
		 */
		val tag: String
			get() = TAG
    }
    override lateinit var presenter: LivePresenter
    /**
     * Nullable binding inflated in onCreate. Most view access goes through ?. so calls made after
     * the views are gone do nothing, but the places that use !! will throw instead.
     */
    var binding: ActivityLiveMatchxBinding? = null
    private var exitPopup: QMUIPopup? = null
    private lateinit var languagePopup: QMUIPopup
    private var mGiftPopup: QMUIPopup? = null
    private lateinit var filterPopup: QMUIPopup
    private var switchPayCustomPopupWindow: CustomPopupWindow? = null
    //首次免费通话结束评价弹窗
    private var ratingPop: HintPopup? = null
    /**
     * Stream id of the partner currently being played. loginRoom sets it, and stopPullStream only
     * stops playback when it is non-empty.
     */
    private var pullStreamId = ""
    private var pullUserId = ""
    private var pullUserName = ""
    private var sendTipRunnable: Runnable? = null
    private var likeMsgRunnable: Runnable? = null
    private var stopPlayRunnable: Runnable? = null
    /**
     * Starts as a drawable resource id. showLoading2 replaces it with a value from 0 to 3, and the
     * avatar fallbacks build a drawable name from gender plus randomIcon + 1; for example female
     * with 2 gives "girl3".
     */
    private var randomIcon = R.drawable.boy1
    // 当前数据
    var currentData: VideoCallBean? = null
    val LIVE_EXIT = "HANG_OUT_LIVE_CHAT"
    /**
     * Copied from the match data in showMatchResult and cleared to "" by initLoading.
     * currentPlayType reads currentData directly instead, so the two can disagree: showLoading2
     * sets currentData without touching this field.
     */
    var videoCallType = ""

    /** Whether the current call is a free one (freeVideo, freeZego …). */
    val isFree: Boolean
        get() = videoCallType.startsWith("free")
    /**
     * Count of matches. onCreate loads it from preferences and showLiveLayout raises and saves it;
     * reaching 3 sets isAddIcon.
     */
    private var matchNum: Long = 0
    //是否有用户加入房间
    var hasUser = false
    private var skillTimer: CountDownTimer? = null
    private var meassageTimer: Disposable? = null
    /**
     * Result of the permission check in onCreate. It is private and only written there, so
     * pushStream and previewUserCamera stay off for this instance if permission was missing at
     * creation.
     */
    private var hasPermission = false
    var startLeaveTimer: CountDownTimer? = null
    //付费用户倒计时
    private var consumeTimer: CountDownTimer? = null
    lateinit var adapter: ChatTipAdapter
    //视频时长
    private var consumeTime = 0
    private var hasStop = false
    /**
     * Decides what the exit popup's exit button does: 1 ends the call and finishes the activity, 2
     * goes back to searching.
     */
    var currentExit = 2
    /**
     * "Follow" or "Followed", mirroring the like icon. onBlurLikeClick reads it to choose the
     * follow request.
     */
    var followStatus = "Follow"
    /**
     * Set when the user ends the call from a popup path. leaveLiveRoom and the subZego
     * stream-delete handler check it so they do not end the call a second time.
     */
    private var hasHungOut = false
    /**
     * Set when the remote side leaves. realExit skips charging the partial minute once it is set.
     */
    private var isOppositeHungOut = false
    private var isShowedGiftGuide = false
    /**
     * Last free message count from REMAIN_MSG_TIME; -1 means unknown or used up.
     */
    private var freeTime = -1
    private var startBlurTimer: CountDownTimer? = null
    private var blurTimer: CountDownTimer? = null
    private var blurIndex = 0
    private var timeCountTimer: CountDownTimer? = null
    /**
     * Seconds since the call's count-up timer started. It is compared with matchPlaySec,
     * showContinueTipsStartSec and screenshotSec.
     */
    private var timeCountLong: Int = 0
    private var timeOutTimer: CountDownTimer? = null
    private var isKeyboardShow = false
    //是否显示过没有余额了
    private var hasShowCoinsRunOut = false
    private var stopPage = ""
    var currentChoseType = "unlimited"
    var lastCurrentChose = "unlimited"
    /**
     * Time the match screen was built; onDestroy reports the total stay in seconds from it.
     */
    private var startMatchTime = 0L
    //记录直播时长
    private var liveStartTime = 0L

    private var cardType = ""

    /**
     * PAGE is set at construction, so the base class and the logging code see the live page name
     * before onCreate runs.
     */
    init {
        PAGE = PageKeys.getLivePage()
    }


    private var followModule: FollowModule? = null
    // 弹窗提示是否解锁假原因文案
    private var hasUnlockMock = false
    //live的礼物弹窗
    private var giftInviteControl: GiftPanel? = null
    /**
     * Queue for small gift banners. initView registers the two banner views with it and
     * showSmallGiftAnimation enqueues commands into it.
     */
    private var giftAnimator = GiftAnimQueue()
    //自身是否主播聊天点击喜欢操作
    private var hasClickBlurLike = false

    //视频套餐礼包
    private var discountCardWaitingBinding: DiscountCardWaitingBinding? = null
    private var discountCardCallingBinding: DiscountCardCallingBinding? = null


    var matchTimer: CountDownTimer? = null
    /**
     * The single timer behind startTimer. Starting a new timer cancels the old one, so only the
     * most recent finish callback can run.
     */
    private var commonTimer: CountDownTimer? = null
    /**
     * Room ids joined through loginRoom. logOutRoom only sends the LOGOUT report for rooms in this
     * list or for the main room, and removes the room after reporting.
     */
    private var zegoLoginRoomIdList: ArrayList<String> = arrayListOf()

    private var coinTimer: CountDownTimer? = null
    private var gameStartTimer: CountDownTimer? = null
    //赠送礼物的倒计时
    private var giftStartTimer: CountDownTimer? = null
    private var mockVideoPosition = 0


    /**
     * False while the connecting screen hides hang-up. onBackPressedCompat refuses to cancel
     * connecting until it turns true.
     */
    private var connectingAllowHangup = true //true允许挂断
    /**
     * Time from connectStartTime to the match result, set in showMatchResult. It is used to pad
     * the start of recorded-video calls to at least 3 s after the match.
     */
    private var connectUsedTime = 0L //连接使用时间
    private var connectStartTime = 0L  //连接开始时间
    /**
     * Pending task that re-enables hang-up after connectingHungupShowSec. It is kept so that
     * initLoading and onDestroy can cancel it.
     */
    private var updateConnectingAllowHangupRunnble: Runnable? = null
    /**
     * The intent's "data" extra. It is passed to the presenter as the limit type and attached to
     * the match coin consume log.
     */
    private var chose: String? = null
    private var getCoinsPerMinSC = 0
    private var isToAdd = false

    /**
     * Minutes billed in the current call. Any value above 0 switches the end log to
     * VIDEO_CHAT_CALL_END and the end popup to the rate dialog; it also takes part in the discount
     * price in getCoinsPerMin.
     */
    private var consumeCount = 0 // 通话中次数

    /**
     * True once the call layout is shown (showLiveLayout, or the mock player prepared) and false
     * while searching or connecting. Back-press and the send button branch on it.
     */
    private var isConnecting = true
    /**
     * Set when the first frame arrives and cleared when a call ends. onResume only restarts
     * matching while it is false.
     */
    var hasConnected = false

    private var isAddIcon = false

    private var matchTimeLong: Int = 0


    private var isFreePlay = false
    private var freePlayPopup: QMUIPopup? = null
    private var isShowedRateGirlPop = false //首次好评或编辑弹窗     仅展示一次
    private var isShowedSpecialPop = false // 专属弹窗    仅展示一次
    //免费通话评价是否的弹过
    private var isShowedFreeMatchRankingPop = false
    /**
     * Set after a report answer with code 2007 and a message. Once set, the rating and free-match
     * ranking popups stay hidden.
     */
    private var isShowChildReportHint = false
    private var confirmConsumePopup: PopupWindow? = null

    private var keyboardHeightProvider: KeyboardHeightProvider? = null
    private var isKeyBoardShowed = false
    /**
     * Absolute value of the last non-positive keyboard height. It is added to the next keyboard
     * height when lifting the chat views.
     */
    private var xHeight = 0

    private var rechargeTriggerPage = ""
    private var rechargePreviousPage = ""
    /**
     * Call id last reported by stopVideoCall. It keeps the stop report to one per zego call and is
     * cleared when a new match arrives.
     */
    private var stopVideoCall_CallId = ""

    //统计站内通知使用
    private var allStationNotifyController: NoticeBar? = null

    /**
     * Quality layer requested from the remote stream in pullStream.
     */
    private var zegoVideoStreamType = ZegoVideoStreamType.SMALL; //高清Big 一般Small

    private var engine: ZegoExpressEngine? = null
    private var eventHandler: IZegoEventHandler? = null

    /**
     * Request code for the history screen opened by toHistory.
     */
    private var HISTORY_RESULT = 22223
    var matchConnecting: MatchConnectingView? = null

    var matchSearching: MatchSearchingView? = null

    /**
     * Keeps the end-of-call log to one per call. logVideoCallEnd sets it, while logVideoCallStart
     * and initLoading clear it.
     */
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
     * Second within each billing minute at which consumeTimer charges coins, read from config once
     * when the activity is built.
     */
    private var consumeTimeNode = CommonConfig.getInstance().getConsumeTimeNode()


    private var lottery_game_root_cl: View ?= null
    private var showFreeHintPopupWindows: PopupWindow?= null
    //游戏
    private var gameController: LotteryController? = null
    private var gameAnimator: ObjectAnimator? = null
    private var bannerImageLoader: BannerImageLoader? = null
    private var sudGaming = false
    //用来匹配中间加载
    private var loading: Dialog? = null
    /**
     * Incremented by the presenter through addMatchCountedTime.
     */
    private var loadingShowCount = 0
    private var hasClickConnectLike = false
    /**
     * Start of the connecting phase, set in showLoading2. stopVideoCall reports the elapsed time
     * from it.
     */
    private var connectingStartTime:Long = 0L
    /**
     * For subZego calls, the moment the free play ends (first frame time + matchPlaySec × 1000); 0
     * for other types. Stream delete and player errors compare it with the current time.
     */
    private var subZegoStartTime:Long = 0L
    private var freeFinishTipPopup: EasyPopup?= null
    private var freePopupIcon: ImageView? = null
    private var cardId: Int? = null
    /**
     * Seconds already counted by the hang-up countdown in startHuntOutTimer.
     */
    private var closeWaitSec = 0

    private var confirmPopupView: View? = null
    private var confirmPopupIcon: ImageView? = null

    /**
     * Guards both first-frame handlers, so billing, timers and logs start only once per match.
     * showMatchResult clears it for each new match.
     */
    private var isVideoFirstFrame = false
    /**
     * Set by the confirm buttons before they dismiss the consume popup. The dismiss listener reads
     * it to choose between continuing and cancelling, then clears it.
     */
    private var hasClickOkExit = false
    /**
     * Start of a freeZego or payZego call. isPayZegoTenBefore measures from it, and logOutRoom
     * clears it.
     */
    private var zegoStartTime:Long = 0L
    /**
     * Set by leaveLiveRoom so that it runs only once per call; initLoading clears it.
     */
    private var isLeaveRoom:Boolean = false

    private var notifyRootView : View? = null

    /**
     * Choice made in the deduction tip. When the free time ends, a paid call keeps billing through
     * consumeCoin if it is true and is hung up if it is false.
     */
    private var isSwitchPayFlag = true

    // 是否显示输入框
    private var inputMessageIsShow = true

    private var isHistoryPop:Boolean = false
    private var isFreeTimesPop:Boolean = false
    private var hasShowingConfirmPopup = false
    private var inputTextWatcher: TextWatcher? = null
    /**
     * Partner ids already written to the call history by this activity, so repeated ends with the
     * same partner add one record.
     */
    var callHistoryGirlIdList: ArrayList<String> = arrayListOf()

    /**
     * Only the visibility check has an effect here.
     */
    private fun bannerInit() {
        checkUpdateBannerVisibility()
        currentData?.tempActivityOptionList?.isEmpty()
    }

    /**
     * 修改 banner 展示
     */
    private fun checkUpdateBannerVisibility() {
        if (currentData?.tempActivityOptionList?.isNotEmpty() == true) {
            return
        }

        hideBackpack()
    }

    /**
     * When the match allows follow, posts a system message from the partner into the chat 5 s
     * later. The runnable clears its own field once it has run. startCountTime calls this at the
     * start of each call.
     */
    private fun checkShowLikeMsg(){
        if (currentData?.ifShowFollow == true){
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
            ThreadUtil.runOnMainThreadDelayed(likeMsgRunnable, 5000L)
        }
    }


    /**
     * Deducts the filter price only while the stored gender-filter flag is false, then sets the
     * flag, so the charge happens once until something else resets it.
     */
    private fun consumeGenderFilter() {
        if (!CommonConfig.getInstance().isGenderFilterConsumed()) {
            CommonConfig.getInstance().deductCoins(CommonConfig.getInstance().getFilterCoins(), "coinsFilterVideoCall")
            CommonConfig.getInstance().setGenderFilterConsumed(true)
        }
    }

    /**
     * Deducts the filter price on every call, then stores the type both as the current and the
     * last choice and forwards it to the presenter.
     */
    private fun consumeFilter(currentChoseType: String) {
        CommonConfig.getInstance().deductCoins(CommonConfig.getInstance().getFilterCoins(), "coinsFilterVideoCall")
        this.currentChoseType = currentChoseType
        lastCurrentChose = currentChoseType
        presenter.setLimitType(lastCurrentChose)
    }


    /**
     * Takes one unit of coins for the call. payVideo charges by the per-call price key; every
     * other type charges getCoinsPerMin with the given reason ("auto" from consumeTimer, "user" at
     * hang-up). The price is read before consumeCount rises, which matters for the discount in
     * getCoinsPerMin.
     */
    private fun calculateCoin(reason:String) {
        if (videoCallType == "payVideo") {
            CommonConfig.getInstance().consumeCoins("coinsPerVideoCall", currentData?.girlId?:"-1", getConsumeLogModel())
        } else {
            CommonConfig.getInstance().consumeCoins(
                getCoinsPerMin(),
                "live_chat_girl",
                currentData?.girlId?:"",
                reason,
                CommonConfig.getInstance().getConsumeScene(),getConsumeLogModel())
        }

        getCoinsPerMinSC = getCoinsPerMin()
        showConsumeAnimation()

        // For payZego the spend event only fires from the second charge on; for example the charge
        // that makes consumeCount 2 is the first one logged.
        consumeCount++
        if (videoCallType == "payZego" && consumeCount > 1){
            AnalyticsEventLogger.logVideoChatSpend()
        }
    }


    // buy Vip And coins
    private var buyEasyVipPopups: BuyEasyVipPopup? = null
    private var buyVipAndCoinPopup: BuyEasyPopupNew? = null
    private var buyCountDownPopNewOne: BuyCountDownPop? = null

    /**
     * notExitSpecial replays the saved popup only when this equals BuyTypes.pendingType.
     */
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

    /**
     * Opens the coin buy popup. When not continuing, the buy reason is the live-end page; the
     * dismiss listener calls continueVideo only when isContinueMatching is true.
     */
    private fun buyCoins(isContinueMatching: Boolean) {
        val livePage = PageKeys.getLivePage()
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
                override fun enoughClick(type: Int) {
                }
            },
            object : BillingRepository.BuyCallBack {
                override fun buySuccess(type: Int) {
                }

                override fun buyFailed(reason: String) {
                }
            },
            currentData?.locale ?: "",
            {
                if (isContinueMatching) {
                    continueVideo()
                }
            }
        )
    }

    /**
     * Resumes the call according to currentPlayType. Recorded-video types hide the timer and
     * resume the mock player. realZego and payZego reload presenter.matchBean through
     * startLoadReal and join the room again, and payZego also stores the call id as the current
     * call.
     */
    private fun continueVideo() {
        AppLogger.debug(TAG, "continueVideo")
        when (currentPlayType) {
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
                CommonConfig.getInstance().setCurrentCallId(currentData?.roomInfo?.callId ?: "")
            }
        }
    }

    /**
     * Hides the chat and flips the toggle icon; inputMessageIsShow also stops editFakeVisibility
     * from bringing the fake input back.
     */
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



    // 检查下载
    private fun cacheVideo(){
        val list = currentData?.video?.playUrlList
        // 视频放在检查URL是否存在之后
        if (list.isNullOrEmpty()){
            return
        }
        // 视频预加载
        VideoCacheManager.getInstance().preload(
            AppManager.appContext,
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


    /**
     * Returns true when the permissions are already granted. Otherwise it starts the request with
     * code 101 and returns false, and onCreate finishes the activity on false.
     */
    private fun checkOrRequestPermission(): Boolean {
        val permissionArray = SystemUtil.getRequiredPermissions()
        if (!SystemUtil.hasPermissions(this)) {
            requestPermissions(permissionArray, 101)
            SystemUtil.onPermissionRequested(this)
            return false
        }
        return true
    }

    /**
     * Counts any call type containing "free" or "sub" as free, so "subZego" is free here. The logs
     * use it for if_charge.
     */
    fun getIsFree(): Boolean {
        return currentPlayType.contains("free") || currentPlayType.contains("sub")
    }

    /**
     * Price per minute. It falls back to the account default when the match price is missing or
     * not positive. With a card (cardId ≥ 0) and discountMins > 0, the original price takes over
     * once consumeCount reaches discountMins. Example: coinsPerMin 30, oriCoinsPerMin 60,
     * discountMins 2 gives charges of 30, 30, then 60, because calculateCoin reads the price
     * before raising the count.
     */
    private fun getCoinsPerMin(): Int {
        var price = currentData?.coinsPerMin
        if (price == null || price <= 0) {
            price = CommonConfig.AccountManager.getInstance().defaultCoinsPerMin
        }
        val card = cardId
        if (card != null && card >= 0) {
            val discountMins = currentData?.discountMins ?: 0
            if (discountMins > 0 && consumeCount >= discountMins) {
                return currentData?.oriCoinsPerMin ?: 0
            }
        }
        return price
    }

    /**
     * 1 for the paid types payZego and payVideo, 0 for every other type.
     */
    private fun getLogIfCharge(): Int { //0 免费 1 收费
        return if (videoCallType == "payZego" || videoCallType == "payVideo") {
            1
        } else {
            0
        }
    }

    /**
     * handle custom command parsed from a JSON string.
     * */
    private fun handleCustomCommand(string: String?) {
        try {
            val model: CommandModel? = AppManager.gson?.fromJson(string, CommandModel::class.java)
            if (model != null) {
                if (model.type == CommandTypes.TYPE_HIDE_MSG_DOT) {
                    presenter.fetchMsg(model.data?.anotherId, model.data?.chatId, model.data?.hideMsgWindow)
                } else if (model.type == CommandTypes.TYPE_WRITE_BACK) {
                    CommonConfig.AccountManager.getInstance().writeBackMessage(model)
                } else if (model.type == CommandTypes.TYPE_REFRESH_TIMER) {
                    CommonConfig.AccountManager.getInstance().refreshTimer()
                } else if (model.type == CommandTypes.TYPE_NOBLE_STATUS) {
                    CommonConfig.AccountManager.getInstance().updateNobleStatus(model)
                } else if (model.type == CommandTypes.TYPE_LEAVE_ROOM) {
                    // 离开房间
                    LogReporter.reportTask(
                        Tasks.LEAVE_ROOM,
                        mutableMapOf(
                            "task_name" to "leave_room",
                            "author_id_str" to (currentData?.girlId?:""),
                            "if_charge" to (if (getIsFree()) 0 else 1),
                        )
                    )
                    // The leave command only ends the call when it comes from the current partner.
                    if (currentData?.girlId == model.data?.anotherId) {
                        imLeaveRoom()
                    }

                } else if (model.type == CommandTypes.TYPE_FOLLOW_ALL) {
                    CommonConfig.AccountManager.getInstance().followAllGirls()
                } else if (model.type == CommandTypes.TYPE_ALL_FOLLOWED) {
                    CommonConfig.AccountManager.getInstance().onAllGirlsFollowed()
                } else if (model.type == CommandTypes.TYPE_TIP_MESSAGE) {
                    var path: String? = null
                    model.data?.uri?.let { uri ->
                        if (uri.isNotEmpty() == true) {
                            path = Uri.parse(uri).path
                        }
                    }
                    // In a paid call only tips for the call page are shown
                    if (videoCallType == "payZego") {
                        if (path != CallPathConfig.videoCallPath) {
                            return
                        }
                    }
                    CallNotificationManager.showPopupTip(
                        model.data?.message,
                        model.data?.uri,
                        model.data?.translateMessage,
                        model.data?.showTransBtn
                    )
                } else if (model.type == CommandTypes.TYPE_PHONE_VERIFY) {
                    PhoneNumberDialog.newInstance(
                        model.data?.message,
                        model.data?.phone
                    ).show(supportFragmentManager, "PhoneNumberDialog")
                } else if (model.type == CommandTypes.TYPE_FIRST_BEHAVIOR_TAG) {
                    CommonConfig.AccountManager.getInstance().tagFirstBehavior(model, VideoChatKeys.matchXKey, EntryChannelKeys.matchX, videoCallType)
                } else if (model.type == CommandTypes.TYPE_LOTTERY) {
                    // A lottery command restarts matching, but only when no match is shown and the
                    // activity was not stopped.
                    if (currentData == null && !hasStop) {
                        presenter.resetCall()
                        presenter.startMatching()
                        presenter.scheduleMatchRetry()
                    }
                    AppLogger.info(TAG, model.type)
                } else if (model.type == CommandTypes.TYPE_SPIN) {
                    RxBus.get().post("TRY_START_SPIN", model)
                }
                else if (model.type == CommandTypes.TYPE_GIFT_INVITE) {
                    // Shows the gift invite panel. Accepting it runs the normal coin and VIP
                    // checks before sending the gift; if the id has no known gift, accepting does
                    // nothing.
                    model.data?.let {
                        var currentSelectGiftId = it.giftId
                        var selectGiftModel = GiftImageLoader.findGiftById(currentSelectGiftId.toLong())
                        giftInviteControl?.apply {
                            show(model.data?.desc,
                                model.data?.giftId,
                                model.data?.showSeconds
                            ) {
                                selectGiftModel?.let {
                                    checkAvailableNumSendGift(it)
                                }
                            }
                        }

                    }
                }
                else if (model.type == CommandTypes.TYPE_INTIMACY_LEVEL_UP) {
                    AppManager.getCurrentActivity()?.let { activity ->
                        PopuWindowsHint.createIntimacyLevelUpgradePopu(activity, {}, {}, model = model).let { popu ->
                            popu.showSafely(
                                activity.window.decorView,
                                activity,
                                "LiveActivityMatchX showIntimacyLevelUpgrade",
                            )
                        }
                    }
                } else if (model.type == CommandTypes.TYPE_COOL_POP) {
                    AppManager.getCurrentActivity()?.let { activity ->
                        PopuWindowsHint.createCoolPopu(activity, {}, {}, model = model).apply {
                            showSafely(activity.window.decorView, activity, "LiveActivityMatchX showCoolPop")
                        }
                    }
                } else if (model.type == CommandTypes.TYPE_STOCK_GIFTS) {
                    AppManager.getCurrentActivity()?.let { activity ->
                        val content = model.data?.msg ?: ""
                        PopuWindowsHint.createStockGiftsPopu(activity, "", content, "") {
                        }.let { popu ->
                            popu.showSafely(
                                activity.window.decorView,
                                activity,
                                "LiveActivityMatchX showStockGifts",
                            )
                        }
                    }
                } else if (model.type == CommandTypes.TYPE_SQUARE_NOTIFICATION) { //更新消息未读数量
                    // Stores the unread square message count and broadcasts it as a string.
                    CommonConfig.AccountManager.getInstance().run {
                        setSquareNotification(true)
                        setSquareNotificationNum(model.data.noViewMessageCount)
                    }
                    RxBus.get().post("SQUARE_NOTIFICATION_NUM", model.data.noViewMessageCount.toString())

                } else if (model.type == CommandTypes.TYPE_BEHAVIOR_TRACKING) {
                    // nothing to do for this command here
                } else if (model.type == CommandTypes.TYPE_EVENT_TRACKING) {
                    // nothing to do for this command here
                } else if (model.type == CommandTypes.TYPE_BACKPACK_RED_DOT) {
                    /**
                     * 更新背包红点
                     */
                    CommonConfig.AccountManager.getInstance()?.run {
                        configData?.backpackRedTips = true
                    }
                    RxBus.get().post("UPDATE_BACK_PACK_RED_DOT", true)
                } else if (model.type == CommandTypes.TYPE_SEVEN_DAY_TASK_FINISHED) {
                    /**
                     * 七天任务完成
                     * * */
                    val reward = model.data
                    // Reports the finished seven-day task. The fwvs event is posted only the first
                    // time the account flag flips to true.
                    if (reward != null) {
                        val reportData = JSONObject()
                        try {
                            reportData.put(LogKeys.EFFECT_DAY, reward.effectDay ?: "")
                            reportData.put(LogKeys.TASK_TYPE, reward.taskType ?: "")
                            reportData.put(LogKeys.REWARD_TYPE, reward.rewardType ?: "")
                            UiLogHandler.getInstance().reportEvent(SensorsLogSender.Events.seven_days_task_finished, reportData)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                        CommonConfig.AccountManager.getInstance().run {
                            if (!isSevenDaysTaskFinished) {
                                isSevenDaysTaskFinished = true
                                RxBus.get().post("fwvs", isSevenDaysTaskFinished)
                            }
                        }
                    }
                } else if (model.type == CommandTypes.TYPE_SKILL_MSG) {
                    noticeSkillMsg(model)
                } else if (model.type == CommandTypes.TYPE_NOTICE) {
                    CommonConfig.AccountManager.getInstance().handleNoticeCommand(model)
                } else if (model.type == CommandTypes.TYPE_STAMINA) {
                    model.data?.let { reward ->
                        CommonConfig.AccountManager.getInstance().updateStamina(reward)
                    }
                }
            }
        } catch (_: Throwable) {
        }
    }

    /**
     * Only ever shows the fake input, and only while chat is toggled on; hiding it is left to the
     * callers.
     */
    private fun editFakeVisibility() {
        if (inputMessageIsShow) {
            binding?.editFake?.visibility = View.VISIBLE
        }
    }

    private fun exitLive() {
        showExitPopu(2)
    }

    /**
     * Builds the free-time warning; for example 12 seconds at a price of 30 gives "After 12
     * seconds, you will be charged 30 coins per minute."
     */
    private fun getFreeTimeRemainText(second: Int): String {
        return "After $second seconds, you will be charged ${getCoinsPerMin()} coins per minute."
    }

    private fun hideBlur() {
        AppLogger.debug("test_progress", "hideBlur: ")
        binding?.liveBlurLayout?.visibility = View.GONE
    }

    /**
     * Hides every chat view and the soft keyboard, leaving the toggle state untouched.
     */
    private fun hideChat() {
        binding?.liveChatList?.visibility = View.GONE
        binding?.chatTipRecyclerView?.visibility = View.GONE
        binding?.msgTip?.visibility = View.GONE
        binding?.editFake?.visibility = View.GONE
        binding?.chatLayout?.visibility = View.GONE
        hideSoftInput()
    }

    private fun hideDiscountCardCalling() {
        discountCardCallingBinding?.clDiscountRootCalling?.visibility = View.GONE
    }

    private fun hideDiscountCardWaiting() {
        discountCardWaitingBinding?.clDiscountRootWaiting?.visibility = View.GONE
    }

    /**
     * Restores the fake input (if chat is on) and hides both reply layouts.
     */
    private fun hideStrategyMsgLayout() {
        editFakeVisibility()
        binding?.strategyReplyInc?.replyRootcl?.visibility = View.GONE
        binding?.sayHelloReplyInc?.sendHelloRootcl?.visibility = View.GONE
    }

    private fun hideSwitchPayTip() {
        switchPayCustomPopupWindow?.dismiss()
    }

    /**
     * Creates the lottery controller once. It shares the activity's compositeDisposable, so its
     * subscriptions are cleared together with the activity's.
     */
    private fun initGameView() {
        if (gameController == null) {
            gameController = LotteryController(this).apply {
                disposables = compositeDisposable
            }
        }
    }

    /**
     * Builds a fresh, empty gift menu adapter on every call.
     */
    private fun initGiftMenu() {
        val adapter2 = ArrayList<GiftMenuModel>()
        giftMenuAdatper = GiftMenuAdapter(R.layout.adapter_gift_menu_item, adapter2)
    }

    /****************************************************************************************************************************************************
     ************************************************************************视图初始化***********************************************************************
     ****************************************************************************************************************************************************/
    internal fun initGiftPan() {
        this.hideSoftInput()

        if (this.giftPanDialog == null) {
            this.giftPanDialog = GiftPanDialog2.newInstance(ContextProvider.getContext())

            this.giftPanDialog?.setGiftClickListener(object : GiftLiveAdapter.GiftClickListener {
                override fun onGiftSelected(gift: GiftModel) {
                    this@LiveActivityMatchX.checkAvailableNumSendGift(gift, true)
                    this@LiveActivityMatchX.giftPanDialog?.dismiss()
                }
            })

            this.giftPanDialog?.setRechargeClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    this@LiveActivityMatchX.showBuyPop("coinsBuyGift", 1, true, false, true)
                    this@LiveActivityMatchX.giftPanDialog?.dismiss()
                }
            })
        }

        this.giftPanDialog?.updateCoins("")

        this.giftPanDialog?.show(this.getSupportFragmentManager(), "GiftPanDialog2")
    }

    /****************************************************************************************************************************************************
     ************************************************************************播放开始***********************************************************************
     ****************************************************************************************************************************************************/
    private fun initLoadingView() {
        DebugLogger.debug(TAG, "initLoadingView")
    }

    /**
     * With no video, the method puts the screen into the connecting state with the blur and
     * returns. Otherwise it builds a non-looping GSY player on mockStreamCamera and wires the end
     * and first-frame callbacks. The recorded "call" starts in onFirstFrame, not here.
     */
    private fun initMockPlayer(video: VideoCallBean.VideoBean?) {
        this.hasConnected = false
        DebugLogger.debug(TAG, "initMockPlayer video?.playUrl:" + video?.playUrlList?.get(0))

        if (null == video) {
            this.isConnecting = true
            this.binding?.liveLayout?.setVisibility(View.VISIBLE)

            this.binding?.liveloading2?.setVisibility(View.GONE)
            this.matchConnecting?.cancelCountdown()
            this.binding?.mockStreamCamera?.setVisibility(View.VISIBLE)
            this.binding?.liveStreamCamera?.setVisibility(View.INVISIBLE)
            this.showBlur()
            return
        }
        val videoFile: VideoCallBean.VideoBean? = currentData?.video
        GSYVideoType.setShowType(4)
        if (!videoFile?.playUrlList?.isEmpty()!!) {
            GSYVideoOptionBuilder()
                .setIsTouchWiget(false)
                .setUrl(videoFile?.playUrlList?.get(0))
                .setCacheWithPlay(true)
                .setRotateViewAuto(false)
                .setLockLand(false)
                .setPlayTag("test")
                .setShowFullAnimation(false)
                .setNeedShowWifiTip(false)
                .setNeedLockFull(false)
                .setLooping(false)
                .setThumbPlay(false)
                .build(this.binding?.mockStreamCamera!!)

            this.binding?.liveFreeTime?.setVisibility(View.VISIBLE)
            val callback: GSYSampleCallBack = object : GSYSampleCallBack() {
                // Playback ended. The end log uses VIDEO_CHAT_CALL_END once at least one minute
                // was billed, and VIDEO_MATCHX_CALL_END otherwise. freeVideo and unbilled payVideo
                // show the free ranking popup; other types show the rate dialog. freeVideo's timer
                // also calls this method by hand to end the call.
                override fun onAutoComplete(url: String?, vararg objects: Any?) {
                    super.onAutoComplete(url, *objects)
                    DebugLogger.info(TAG, "onAutoComplete")
                    if (this@LiveActivityMatchX.consumeCount > 0) {
                        this@LiveActivityMatchX.logVideoCallEnd(
                            ItemTypes.getTypeOne(),
                            SensorsLogConst.Tasks.VIDEO_CHAT_CALL_END
                        )
                    } else {
                        this@LiveActivityMatchX.logVideoCallEnd(
                            ItemTypes.getTypeOne(),
                            SensorsLogConst.Tasks.VIDEO_MATCHX_CALL_END
                        )
                    }
                    when (this@LiveActivityMatchX.videoCallType) {
                        "freeVideo" -> {
                            this@LiveActivityMatchX.showFreeMatchRankingPop(true)
                        }

                        "payVideo" -> {
                            if (this@LiveActivityMatchX.consumeCount > 0) {
                                this@LiveActivityMatchX.showRateGirlDialog(false)
                            } else {
                                this@LiveActivityMatchX.showFreeMatchRankingPop(true)
                            }
                        }

                        else -> {
                            this@LiveActivityMatchX.showRateGirlDialog(false)
                        }
                    }
                    this@LiveActivityMatchX.binding?.liveBlur?.setAlpha(1f)

                    this@LiveActivityMatchX.saveRandomMatchCallHistory()
                }

                override fun onPlayError(url: String?, vararg objects: Any) {
                    super.onPlayError(url, *objects)
                }

                override fun onPrepared(url: String?, vararg objects: Any) {
                    DebugLogger.info(TAG, "onPrepared")
                    super.onPrepared(url, *objects)
                    CommonConfig.AccountManager.getInstance().setMatchRecord(true)
                    // Only chatGirl matches play with sound; every other recorded video is muted.
                    if ("chatGirl" == currentData?.userType) {
                        GSYVideoManager.instance().setNeedMute(false);
                    } else {
                        GSYVideoManager.instance().setNeedMute(true);
                    }
                    this@LiveActivityMatchX.isConnecting = true
                    this@LiveActivityMatchX.binding?.liveLayout?.setVisibility(View.VISIBLE)
                    this@LiveActivityMatchX.binding?.mockStreamCamera?.setVisibility(View.VISIBLE)
                }
            }

            this.binding?.mockStreamCamera?.setVideoAllCallBack(callback)
            this.binding?.mockStreamCamera?.setVideoExtendCallBack(object : VideoExtendCallback {
                // Runs the call start at most once per match: match coins, start time, count-up,
                // hang-up countdown and play-start report. The start time must be set before
                // startCountTime so the duration logs line up.
                override fun onFirstFrame() {
                    DebugLogger.info(TAG, "onPlayerRenderVideoFirstFrame")
                    if (this@LiveActivityMatchX.isVideoFirstFrame) {
                        return
                    }
                    this@LiveActivityMatchX.isVideoFirstFrame = true
                    this@LiveActivityMatchX.matchConsumeCoin()
                    this@LiveActivityMatchX.liveStartTime = System.currentTimeMillis()
                    this@LiveActivityMatchX.startCountTime()
                    ThreadUtil.runOnMainThread { this@LiveActivityMatchX.startHuntOutTimer() }
                    this@LiveActivityMatchX.requestPlayStart()
                    this@LiveActivityMatchX.hideBlur()

                    when (this@LiveActivityMatchX.videoCallType) {
                        "blurVideo" -> {
                            // blurVideo plays for matchPlaySec, then pauses, blurs and offers the
                            // per-call purchase. For example matchPlaySec 8 gives an 8000 ms
                            // timer.
                            this@LiveActivityMatchX.startTimer(
                                (this@LiveActivityMatchX.currentData?.matchPlaySec ?: 0) * 1000L
                            ) {
                                this@LiveActivityMatchX.binding?.mockStreamCamera?.onVideoPause()
                                this@LiveActivityMatchX.showBlur()
                                this@LiveActivityMatchX.showBuyPop(
                                    "coinsPerVideoCall",
                                    1,
                                    true
                                )
                            }
                            this@LiveActivityMatchX.binding?.isFree?.setVisibility(View.INVISIBLE)
                        }

                        "freeVideo" -> {
                            this@LiveActivityMatchX.setBlueTip("freeTip");
                            this@LiveActivityMatchX.startTimer(
                                (this@LiveActivityMatchX.currentData?.matchPlaySec ?: 0) * 1000L
                            ) {
                                // When the free time is up, end the call as if playback had completed
                                this@LiveActivityMatchX.setBlueTip("giftTip");
                                this@LiveActivityMatchX.showBlur()
                                this@LiveActivityMatchX.binding?.mockStreamCamera?.onVideoPause()
                                GSYVideoManager.instance().stop()
                                callback.onAutoComplete(videoFile?.playUrlList?.get(0), null)
                            }
                        }

                        "payVideo" -> {

                        }
                        else -> {
                            this@LiveActivityMatchX.binding?.isFree?.setVisibility(View.INVISIBLE)
                        }
                    }

                    this@LiveActivityMatchX.previewUserCamera()

                    // If the activity is going away or the search screen came back, the player is
                    // stopped and the connected state is not entered.
                    if (this@LiveActivityMatchX.isFinishing || this@LiveActivityMatchX.isDestroyed
                        || this@LiveActivityMatchX.binding?.liveLoading?.getVisibility() == View.VISIBLE
                    ) {
                        this@LiveActivityMatchX.hideSoftInput()
                        this@LiveActivityMatchX.pauseStream()
                        return
                    }

                    this@LiveActivityMatchX.currentData?.let {
                        CommonConfig.AccountManager.getInstance().saveMatchedGirlId(it.girlId)
                    }

                    this@LiveActivityMatchX.hasConnected = true
                    this@LiveActivityMatchX.logVideoCallStart(SensorsLogConst.Tasks.VIDEO_MATCHX_CALL_START)

                    this@LiveActivityMatchX.binding?.liveloading2?.setVisibility(View.GONE)
                    this@LiveActivityMatchX.matchConnecting?.cancelCountdown()
                    this@LiveActivityMatchX.binding?.liveStreamCamera?.setVisibility(
                        View.INVISIBLE
                    )
                }
            })

            // The URL and cover lists are copied into new ArrayLists before being handed to the
            // player view.
            if (this.currentData != null) {
                this.currentData?.video?.playUrlList
                    ?.let { this.binding?.mockStreamCamera!!.playUrlList = ArrayList(it) }
            }
            if (this.currentData != null) {
                this.currentData?.video?.coverList
                    ?.let { this.binding?.mockStreamCamera!!.coverUrlList = ArrayList(it) }
            }

            this.binding?.mockStreamCamera!!.videoId = this.currentData?.video?.id?.toLong() ?: 0L
            this.binding?.mockStreamCamera?.loadCoverImage(
                "", R.drawable.show_blur, R.drawable.show_blur
            )
            this.binding?.mockStreamCamera?.startPlayLogic()
        }
    }

    // Creates the Zego engine if none exists yet and registers the room, stream and player callbacks.
    private fun initSdk() {
        engine = ZegoExpressEngine.getEngine() ?: run {
            ZegoExpressEngine.setRoomMode(ZegoRoomMode.MULTI_ROOM)
            ZegoExpressEngine.createEngine(
                CommonConfig.AccountManager.getInstance().getAppId(),
                CommonConfig.AccountManager.getInstance().getAppSign(),
                false,
                ZegoScenario.GENERAL,
                application,
                null
            )
        }
        eventHandler = object : IZegoEventHandler() {
            override fun onDebugError(errorCode: Int, funcName: String, info: String) {
                DebugLogger.debug(
                    "live_log",
                    "onDebugError: errorCode = $errorCode, funcName = $funcName, info = $info" +
                            ",errorMsg:${CommonConfig.AccountManager.getInstance().getZegoErrorMessages().get(errorCode)}"
                )
                // The shared account handler is notified first, then the error goes through the
                // multi-room retry handling.
                CommonConfig.AccountManager.getInstance().getZegoEventHandler()?.onDebugError(errorCode, funcName, info)
                loginMultiRoomFailedHandle(errorCode)
            }

            // Commands are shown as a toast in debug builds, then dispatched through
            // handleCustomCommand.
            override fun onIMRecvCustomCommand(roomID: String?, fromUser: ZegoUser?, command: String?) {
                super.onIMRecvCustomCommand(roomID, fromUser, command)
                DebugLogger.debug(
                    "live_log",
                    "onIMRecvCustomCommand: roomID = $roomID" +
                            ",fromUser:${fromUser}" +
                            ",command:$command"
                )
                ToastUtils.showIfDebug(command?:"")
                handleCustomCommand(command)
            }

            override fun onPlayerQualityUpdate(streamID: String?, quality: ZegoPlayStreamQuality?) {
                super.onPlayerQualityUpdate(streamID, quality)
                quality?.let {
                    // Only BAD or worse quality is reported, tagged with the current network type.
                    if (it.level.value() >= ZegoStreamQualityLevel.BAD.value()){
                        CommonConfig.AccountManager.getInstance().reportNetworkQuality(NetworkStatusProvider.getCurrentType())
                    }
                }

            }

            // If the activity is gone, the call is torn down right away. Otherwise the first
            // remote frame starts the call once per match: it charges match coins, clears the
            // chat, tells the presenter the user is in the room, starts the timers and reports the
            // start.
            override fun onPlayerRenderVideoFirstFrame(streamID: String?) {
                super.onPlayerRenderVideoFirstFrame(streamID)
                if (isDestroyed || isFinishing) {
                    pauseStream()
                    logOutRoom(currentData?.roomInfo?.roomId)
                    return
                }
                DebugLogger.debug(TAG, "onPlayerRenderVideoFirstFrame")
                DebugLogger.debug("live_log", "onPlayerRenderVideoFirstFrame:")
                if (isVideoFirstFrame) {
                    return
                }
                isVideoFirstFrame = true
                matchConsumeCoin()

                binding?.editFake?.singleClick {
                    hideSoftInput()
                }

                binding?.liveChatList?.adapter?.let {
                    (it as LiveChatAdapter).clearAllData()
                }
                presenter.notifyUserInRoom(
                    currentData?.userType ?: "",
                    true
                )
                CommonConfig.AccountManager.getInstance().setVideoCallActive(true)
                liveStartTime = System.currentTimeMillis()
                hasConnected = true

                logVideoCallStart(Tasks.VIDEO_MATCHX_CALL_START)

                showLiveLayout()

                cancelLeaveTimer()
                startCountTime()
                runOnMainThread {
                    startHuntOutTimer()
                }

                requestPlayStart()

                subZegoStartTime = 0
                stopPage = PageTracker.currentPage()

                // Per-type timers from the first frame. A realZego call returns to searching after
                // 60 s. freeZego and subZego blur and show the ranking popup after matchPlaySec.
                // subZegoStartTime stores when the free play ends; for example matchPlaySec 20
                // puts it 20 000 ms after now.
                when(currentPlayType){
                    "realZego" -> {
                        startTimer(60000) {
                            initLoading()
                        }
                    }
                    "freeZego" -> {
                        zegoStartTime = System.currentTimeMillis()
                        setBlueTip("freeTip")

                        startTimer((currentData?.matchPlaySec?:0).toLong()*1000) {
                            showBlur()
                            showFreeMatchRankingPop(true)
                        }
                    }
                    "subZego" -> {
                        subZegoStartTime = System.currentTimeMillis() + (currentData?.matchPlaySec?:0).toLong()*1000
                        setBlueTip("freeTip")

                        startTimer((currentData?.matchPlaySec?:0).toLong()*1000) {
                            showBlur()
                            showFreeMatchRankingPop(true)
                        }
                    }
                    "payZego" -> {
                        zegoStartTime = System.currentTimeMillis()
                    }
                    else -> {}
                }

                // Reports a successful connect for the Zego task log.
                val obj = JSONObject()
                try {
                    obj.put("task_action" , "CONNECT_STATUS")
                    obj.put("task_result" , "success")
                    obj.put("source_channel" , ChannelHelper.sourceChannel())
                    obj.put("library" , currentPlayType)
                    obj.put("if_charge" , if(getIsFree()) 0 else 1)
                    obj.put("roomid" , currentData?.roomInfo?.roomId?:"")
                    obj.put("streamid" , currentData?.roomInfo?.streamId?:"")
                    obj.put("streamid_other" , currentData?.roomInfo?.hisStreamId?:"")
                    obj.put("author_id_str" , currentData?.girlId)
                    obj.put(TrackKeys.freeMatchKey() , currentData?.freeMatch?:false)
                    UiLogHandler.getInstance().reportTask(Tasks.ZEGO ,obj)
                }catch (e: Exception){
                    e.printStackTrace()
                }
            }

            override fun onPlayerStateUpdate(
                streamID: String,
                state: ZegoPlayerState,
                errCode: Int,
                extendedData: JSONObject
            ) {
                DebugLogger.debug(
                    "live_log",
                    "onPlayerStateUpdate: streamID = $streamID, state = $state, errCode = $errCode" +
                            ",errorMsg:${CommonConfig.AccountManager.getInstance().getZegoErrorMessages().get(errCode)}"
                )
                // On a subZego call this error blurs the video, and also leaves the room once the free time is over.
                if (errCode == 1004020
                ) {
                    when(videoCallType){
                        "subZego" -> {
                            if(subZegoStartTime <= System.currentTimeMillis()){
                                stopPullStream()
                                showBlur()
                                logOutRoom("1004020")
                            }else{
                                showBlur()
                            }
                        }
                        else -> {}
                    }
                }
            }

            override fun onPublisherQualityUpdate(streamID: String?, quality: ZegoPublishStreamQuality?) {
                super.onPublisherQualityUpdate(streamID, quality)
                quality?.let {
                    if (it.level.value() >= ZegoStreamQualityLevel.BAD.value()){
                        CommonConfig.AccountManager.getInstance().reportNetworkQuality(NetworkStatusProvider.getCurrentType())
                    }
                }
            }

            override fun onPublisherStateUpdate(
                streamID: String,
                state: ZegoPublisherState,
                errCode: Int,
                extendedData: JSONObject
            ) {
                DebugLogger.debug(
                    "live_log",
                    "onPublisherStateUpdate: streamID = $streamID, state = $state, errCode = $errCode" +
                            ",errorMsg:${CommonConfig.AccountManager.getInstance().getZegoErrorMessages().get(errCode)}"
                )
            }

            override fun onRoomStateUpdate(roomID: String, state: ZegoRoomState, errorCode: Int, extendedData: JSONObject) {
                DebugLogger.debug(
                    "live_log",
                    "onRoomStateUpdate: roomID = $roomID, state = $state, errorCode = $errorCode" +
                            ",errorMsg:${CommonConfig.AccountManager.getInstance().getZegoErrorMessages().get(errorCode)}"
                )
                CommonConfig.AccountManager.getInstance().getZegoEventHandler()?.onRoomStateUpdate(roomID, state, errorCode, extendedData)
                // A disconnected room goes through the same multi-room retry handling as a debug
                // error.
                if (state == ZegoRoomState.DISCONNECTED){
                    loginMultiRoomFailedHandle(errorCode)
                }
            }

            override fun onRoomStreamUpdate(
                roomID: String?,
                updateType: ZegoUpdateType?,
                streamList: ArrayList<ZegoStream>?,
                extendedData: JSONObject?
            ) {
                DebugLogger.debug(TAG, "onRoomStreamUpdate")
                DebugLogger.debug(TAG, "onRoomStreamUpdate: roomID = $roomID, updateType = $updateType")
                val count = streamList?.size ?: 0
                for (index in 0 until count) {
                    DebugLogger.debug(TAG, "streamID = ${streamList?.get(index)!!.streamID}")
                }
                when{
                    // On a subZego call, a removed stream ends the free play. Past the free time,
                    // and if the user has not hung up, the stream stops and the room is left;
                    // before that the screen only blurs. The common timer is cancelled first so
                    // its free-time callback cannot fire as well.
                    updateType == ZegoUpdateType.DELETE && currentPlayType == "subZego" -> {
                        cancelCommonTimer()

                        if(subZegoStartTime <= System.currentTimeMillis()){
                            if(!hasHungOut){
                                showBlur()
                                stopPullStream()
                                logOutRoom("blurSec")
                            }
                        }else{
                            showBlur()
                        }
                    }
                }
            }

            override fun onRoomUserUpdate(roomID: String, updateType: ZegoUpdateType, userList: ArrayList<ZegoUser>) {
                DebugLogger.debug(TAG, "onRoomUserUpdate")
                DebugLogger.debug("live_log", "onRoomUserUpdate:roomID = $roomID, updateType = $updateType")
                val count = userList.size
                for (index in 0 until count) {
                    DebugLogger.debug(
                        "live_log",
                        "userID = ${userList[index].userID}, userName = ${userList[index].userName}"
                    )
                }
                // Only an ADD with users marks the partner as present. Every other update,
                // including DELETE or an ADD with an empty list, leaves the call through
                // leaveLiveRoom.
                if (updateType == ZegoUpdateType.ADD
                    && userList.isNotEmpty()
                ) {
                    hasHungOut = false
                    presenter?.notifyUserInRoom(
                        currentData?.userType ?: "",
                        true
                    )
                    hasUser = true
                } else {
                    leaveLiveRoom()
                }
            }
        }
        // The handler is stored in the shared account config; onDestroy unregisters it through
        // CommonConfig.
        CommonConfig.AccountManager.getInstance().setZegoEventHandler(eventHandler)
    }

    private fun initView(){

        // Both back buttons sit 30 dp below the status bar.
        binding?.loading2Back?.layoutParams.apply {
            val lp = this as ConstraintLayout.LayoutParams
            lp.topMargin = ScreenUtil.getStatusBarHeight(AppManager.appContext) + AutoSizeUtils.dp2px(AppManager.appContext, 30F)
        }

        binding?.loadingBack?.layoutParams.apply {
            val lp = this as ConstraintLayout.LayoutParams
            lp.topMargin = ScreenUtil.getStatusBarHeight(AppManager.appContext) + AutoSizeUtils.dp2px(AppManager.appContext, 30F)
        }
        StatusBarHelper.fitStatusBar(this,binding?.infoLayout!!)

        // The first room group is chosen when the list exists, "All" when it is null.
        val curRoomGroupId = CommonConfig.getInstance().getRoomGroupList()?.let { it[0] } ?: "All"
        presenter?.setArea(curRoomGroupId)

        binding?.liveChatList?.apply {
            layoutManager = LinearLayoutManager(context,RecyclerView.VERTICAL,false)
        }
        binding?.liveChatList?.setHasFixedSize(true)

        // Touch makes the input focusable and requests focus. Returning false lets the normal
        // touch handling go on.
        binding?.liveInputMsg?.setOnTouchListener { _, _ ->
            binding?.liveInputMsg?.isFocusable = true
            binding?.liveInputMsg?.isFocusableInTouchMode = true
            binding?.liveInputMsg?.requestFocus()
            false
        }

        binding?.liveGiftBox?.singleClick {
            val eventValue = JSONObject()
            try {
                eventValue.put(LogKeys.elementName(), "gift")
                eventValue.put(LogKeys.getElementType(), "BUTTON")
                eventValue.put(LogKeys.getAction(), "OPEN")
                eventValue.put("page_url", PAGE)
                UiLogHandler.getInstance().reportClick(eventValue)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            initGiftPan()
        }

        binding?.ivFollow?.singleClick {
        }

        binding?.liveGiftBox2?.singleClick {
            initGiftMenu()
        }

        binding?.ivMessageControl?.singleClick {
            if (inputMessageIsShow) {
                controlHideChat()
            }else{
                controlShowChat()
            }
        }

        // During a game the hang-up button closes the game; otherwise it starts the hang-up
        // confirmation.
        binding?.liveHungOut?.singleClick {
            if (sudGaming){
                closeSudGame()
            }else {
                connectedHangOutConfirm()
            }
        }

        binding?.loadingBack?.singleClick {
            this.exitNow()
        }

        // The connecting screen's back button behaves like the system back key, including the
        // hang-up delay.
        binding?.loading2Back?.singleClick {
            onBackPressedCompat()
        }

        binding?.liveUserCamera?.outlineProvider = RoundOutlineProvider(30F)
        binding?.liveUserCamera?.clipToOutline = true

        //上报开始通话的task
        val eventValue = JSONObject()
        try {
            UiLogHandler.getInstance().reportTask(SensorsLogConst.Tasks.VIDEO_CHAT_START,eventValue)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        startMatchTime = System.currentTimeMillis()


        binding?.chatTipRecyclerView?.let { recyclerView ->
            recyclerView.layoutManager = LinearLayoutManager(this,RecyclerView.HORIZONTAL,false)
            adapter = ChatTipAdapter(OtherR.layout.item_chat_tip_layout, null)
            recyclerView.adapter = adapter
            adapter.addData(CommonConfig.getInstance().getChatTipList())
            // Tapping a suggestion fills the input and clicks send, so it follows the same path as
            // a typed message.
            adapter.setOnItemClickListener { adapter, _, position ->
                //点击后填充并发送，不显示消息提示
                binding?.liveInputMsg?.setText(adapter.data[position].toString())
                binding?.send?.performClick()
                binding?.msgTip?.visibility = View.GONE
                binding?.chatTipRecyclerView?.visibility = View.GONE
            }
        }
        binding?.msgTip?.singleClick {
            binding?.chatTipRecyclerView?.visibility = View.VISIBLE
        }

        // Two banner slots are registered with the gift queue, first slot first.
        secondGift = GiftBannerView(findViewById(OtherR.id.layout_second_gift))
        val first = GiftBannerView(findViewById(OtherR.id.layout_first_gift))
        firstGift = first
        giftAnimator.addPending(first)
        secondGift?.let { giftAnimator.addPending(it) }
        binding?.hideBlurIv?.outlineProvider = RoundOutlineProvider(30F)
        binding?.hideBlurIv?.clipToOutline = true

        giftInviteControl = GiftPanel(findViewById(com.example.config.R.id.gift_invite_root))

        // The report button needs both a partner id and a report type map; without either it does
        // nothing.
        binding?.report?.singleClick {
            if (currentData?.girlId.isNullOrEmpty()){
                return@singleClick
            }

            if (currentData?.reportTypeMap.isNullOrEmpty()){
                return@singleClick
            }

            val girlId = currentData?.girlId?:""
            val videoCallType = currentData?.videoCallType?:""
            val callId = currentData?.roomInfo?.callId?:""
            val calltype = EntryChannelKeys.getLiveBoardcast()
            val locale = currentData?.locale?:""
            val context = EntryChannelKeys.getLiveBoardcast()

            PopuWindowsHint.showCallContinuePopup(this,
                girlId,
              videoCallType,
                callId,
                calltype,
                locale,
                context,
                {
                 },
                {
                    // The popup's confirm hands back no report reason, so the picture reasons
                    // (which take a report photo and leave the call open) cannot be told apart:
                    // the call ends.
                    liveHungOutFinish()
                },
                {
                },
                currentData?.reportTypeMap,
                it,
                currentData?.userType?:""
            )

        }

        initGiftMenu()
        initNotifyView()

        binding?.ivSkillClose?.singleClick {
            binding?.clSkill?.visibility = View.GONE
        }
    }

    /**
     * Tells the server the user left matching. The result is a debug toast on success and a logged
     * error on failure.
     */
    private fun leaveHome() {
        AppLogger.debug(TAG, "leaveHome")
        ApiProvider.getApi()
            .matchLive("leave")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                ToastUtils.showIfDebug("leave room")
            }, {
                CommonConfig.AccountManager.getInstance()
                    .logError(CommonConfig.LogUrl.URL11, it)
            })

    }

    /**
     * Loads the partner avatar with a gendered fallback drawable. When the match has no avatars,
     * the fallback drawable is loaded directly and the dot animation is shown.
     */
    private fun loadAuthorIcon() {
        val gender = if (currentData?.gender == "female") "girl" else "boy"

        if (currentData?.avatarList?.isNotEmpty() == true) {
            val resourceId = resources.getIdentifier(
                gender + (randomIcon + 1),
                "drawable",
                AppContextHolder.appContext.packageName
            )

            // 使用 AvatarLoader 进行头像加载
            AvatarLoader.getInstance().loadAvatarWithRetry(
                rawUrl = currentData?.avatarList?.get(0)?.url,
                authorId = currentData?.girlId,
                list = currentData?.avatarList,
                view = binding?.liveIcon!!,
                requestOption = RequestOptions()
                    .placeholder(resourceId)
                    .error(resourceId)
                    .transform(CircleCropTransform(AppContextHolder.appContext))
                    .diskCacheStrategy(DiskCacheStrategy.ALL),
                transitionOptions = DrawableTransitionOptions.withCrossFade()
            )
        } else {
            ImageLoader2.with(AppContextHolder.appContext)
                .load(
                    AppContextHolder.appContext.resources.getIdentifier(
                        gender + (randomIcon + 1),
                        "drawable",
                        AppContextHolder.appContext.packageName
                    )
                )
                .transform(CircleCropTransform(AppContextHolder.appContext))
                .into(binding?.liveIcon!!)

            dotAnimationSetVisibility(View.VISIBLE)
        }
    }

    /**
     * Loads the avatar into a popup icon with a white placeholder. Without avatars it loads the
     * "…1" drawable and falls back to the random one on error.
     */
    private fun loadIcon(
        target: ImageView
    ) {
        val gender = if (currentData?.gender == "female") "girl" else "boy"
        if (currentData?.avatarList?.isNotEmpty() == true) {
            // 使用 AvatarLoader 进行头像预加载
            AvatarLoader.getInstance().loadAvatarWithRetry(
                rawUrl = currentData?.avatarList?.get(0)?.url,
                authorId = currentData?.girlId,
                list = currentData?.avatarList,
                view = target,
                requestOption = RequestOptions()
                    .placeholder(R.drawable.white_r)
                    .error(
                        resources.getIdentifier(
                            gender + (randomIcon + 1),
                            "drawable",
                            AppContextHolder.appContext.packageName
                        )
                    )
                    .transform(CircleCropTransform(AppContextHolder.appContext))
                    .diskCacheStrategy(DiskCacheStrategy.ALL),
                transitionOptions = DrawableTransitionOptions.withCrossFade()
            )
        } else {
            ImageLoader2.with(AppContextHolder.appContext)
                .load(
                    resources.getIdentifier(
                        gender + 1,
                        "drawable",
                        AppContextHolder.appContext.packageName
                    )
                )
                .error(
                    resources.getIdentifier(
                        gender + (randomIcon + 1),
                        "drawable",
                        AppContextHolder.appContext.packageName
                    )
                )
                .transform(CircleCropTransform(AppContextHolder.appContext))
                .into(target)
        }
    }

    private fun logVideoCallConnecting() {
        val jsonObject = JSONObject()
        try {
            jsonObject.put(LogKeys.getGirlIdKey(), currentData?.girlId)
            jsonObject.put(LogKeys.localeKey(), currentData?.locale ?: "")
            jsonObject.put(LogKeys.getVideoCallTypeKey(), currentData?.videoCallType)
            jsonObject.put(LogKeys.getSourceChannelKey(), PageKeys.getMatchX())
            UiLogHandler.getInstance().reportTask(SensorsLogConst.Tasks.VIDEO_CHAT_CALL_CONNECTING, jsonObject)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Sends the end-of-call log at most once per call. The duration is in whole seconds, and 0 if
     * no call started. Coins are filled only for VIDEO_CHAT_CALL_END; for example a call that
     * started 95 400 ms ago logs 95.
     */
    private fun logVideoCallEnd(hangUpReason: Int, task: SensorsLogConst.Tasks) {
        if (isSendLogVideoCallEnd) {
            return
        }
        isSendLogVideoCallEnd = true
        val jsonObject = JSONObject()
        val current = System.currentTimeMillis()
        val durationTime = if (liveStartTime > 0) current - liveStartTime else 0L
        try {
            jsonObject.put(LogKeys.getGirlIdKey(), currentData?.girlId)
            jsonObject.put("library", currentData?.videoCallType)
            jsonObject.put("roomid", currentData?.roomInfo?.roomId)
            jsonObject.put("source_channel", PageKeys.getMatchX())

            // 切记，这个是用户端的 streamid 字段值，不能上传错了，必须是 streamid 字段
            jsonObject.put("streamid", currentData?.roomInfo?.streamId)
            jsonObject.put("streamid_other", currentData?.roomInfo?.hisStreamId)

            jsonObject.put("duration_time", durationTime / 1000)
            jsonObject.put("task_result", "" + hasUnlockMock)
            jsonObject.put(LogKeys.freeMatchKey(), currentData?.freeMatch ?: false)
            jsonObject.put(LogKeys.getVideoTypeKey(), currentData?.videoCallType)
            jsonObject.put(LogKeys.entryChannelKey, EntryChannelKeys.getMatchX())
            jsonObject.put(LogKeys.localeKey(), currentData?.locale ?: "")
            jsonObject.put(LogKeys.getCgLibraryKey(), currentData?.cgLibrary ?: "")
            if (task == SensorsLogConst.Tasks.VIDEO_CHAT_CALL_END) {
                jsonObject.put(LogKeys.getCoinsKey(), getCoinsPerMin())
            } else {
                jsonObject.put(LogKeys.getCoinsKey(), 0)
            }

            jsonObject.put(LogKeys.cardIdKey(), this.cardId)
            jsonObject.put(LogKeys.cardTypeKey, this.cardType)

            jsonObject.put(LogKeys.getHangUpReasonKey(), hangUpReason)

            jsonObject.put(LogKeys.getUserIdKey(), UserSession.getUserId())
            jsonObject.put(LogKeys.sourceKey(), SensorLogReporter.resolvePreviousPage(EventKeys.getLiveChatGirl()))

            UiLogHandler.getInstance().reportTask(task, jsonObject)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

    }

    /**
     * 上报视频通话日志
     */
    private fun logVideoCallStart(taskName: SensorsLogConst.Tasks) {
        isSendLogVideoCallEnd = false
        try {
            val json = JSONObject().apply {
                put(LogKeys.getGirlIdKey(), currentData?.girlId)
                put("library", currentData?.videoCallType)
                put("roomid", currentData?.roomInfo?.roomId)
                put("streamid", currentData?.roomInfo?.streamId)
                put("source_channel", PageKeys.getMatchX())
                put("streamid_other", currentData?.roomInfo?.hisStreamId)
                put(LogKeys.freeMatchKey(), currentData?.freeMatch ?: false)
                put(LogKeys.getVideoCallTypeKey(), currentData?.videoCallType)
                put(LogKeys.entryChannelKey, EntryChannelKeys.getMatchX())
                put(LogKeys.localeKey(), currentData?.locale ?: "")
                if (taskName == SensorsLogConst.Tasks.VIDEO_CHAT_CALL_START) {
                    put(LogKeys.coinsPerMinKey(), getCoinsPerMin())
                } else {
                    put(LogKeys.coinsPerMinKey(), 0)
                }
                put(LogKeys.cardIdKey(), cardId)
                put(LogKeys.cardTypeKey, cardType)
                put(LogKeys.getCgLibraryKey(), currentData?.cgLibrary ?: "")
                put(LogKeys.getUserIdKey(), UserSession.currentUserId())
                put(LogKeys.previousPageKey(), SensorLogReporter.resolvePreviousPage(EventKeys.getLiveChatGirl()))
            }
            UiLogHandler.getInstance().reportTask(taskName,json)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Charges the match fee only when the balance covers it; with a smaller balance nothing is
     * charged and the call goes on.
     */
    private fun matchConsumeCoin() {
        if (CommonConfig.AccountManager.getInstance().getCoins() >= CommonConfig.AccountManager.getInstance().getMatchCoins()) {
            val content = getConsumeLogModel().apply { pageUrlParameter = chose ?: "" }
            CommonConfig.AccountManager.getInstance().apply {
                consumeCoins(
                    CommonConfig.AccountManager.getInstance().getMatchCoins(),
                    EventKeys.getVideoChatMatchCoins(),
                    currentData?.girlId ?: "",
                    "",
                    CommonConfig.AccountManager.getInstance().getConsumeExtra(),
                    content
                )
            }
        }
    }



    /**
     * Shrinks the remote video to a corner for a game. For a 1080 px wide screen the view becomes
     * 270 px wide and 391 px high (1080 × 1.45 / 4), with a 135 px start margin.
     */
    private fun openSudGameLayoutUpdate() {
        sudGaming = true
        binding?.ivMessageControl?.visibility = View.VISIBLE
        controlHideChat()
        binding?.infoLayout?.visibility = View.GONE
        binding?.isFree?.visibility = View.GONE
        binding?.report?.visibility = View.GONE
        val layoutParams = binding?.liveStreamCamera?.layoutParams as? ConstraintLayout.LayoutParams
        layoutParams?.width = CommonConfig.AccountManager.getInstance().getScreenWidth() / 4
        layoutParams?.height = (CommonConfig.AccountManager.getInstance().getScreenWidth() * 1.45).toInt() / 4
        layoutParams?.marginStart = CommonConfig.AccountManager.getInstance().getScreenWidth() / 8
        layoutParams?.topMargin = DisplayUtils.dp2px(10f)
        layoutParams?.topToBottom = OtherR.id.ll_connected_coins
        layoutParams?.bottomToBottom = ConstraintLayout.LayoutParams.UNSET
        layoutParams?.topToTop = ConstraintLayout.LayoutParams.UNSET
        layoutParams?.startToStart = 0
        layoutParams?.endToEnd = ConstraintLayout.LayoutParams.UNSET
        binding?.liveStreamCamera?.layoutParams = layoutParams
        binding?.liveStreamCamera?.outlineProvider = RoundOutlineProvider(30f)
        binding?.liveStreamCamera?.clipToOutline = true
    }


    /**
     * Stops the recorded player, both Zego streams and the coin timer, but stays in the room;
     * callers leave the room themselves with logOutRoom.
     */
    internal fun pauseStream() {
        DebugLogger.debug(
            TAG,
            "pauseStream"
        )
        binding?.mockStreamCamera?.onVideoPause()
        stopPullStream()
        stopPushStream()

        coinTimer?.cancel()
    }

    /**
     * Ends the call with the presenter, turns off the camera and stops the count-up. A chatGirl
     * call also charges a started minute that has not been billed yet, unless the partner left
     * first. For recorded types the player callback is removed before stopping, so no end callback
     * fires afterwards.
     */
    private fun realExit() {
        DebugLogger.debug(
            TAG,
            "realExit"
        )
        presenter?.endCall()
        closeUserCamera()
        pauseCountTimer()
        when (currentPlayType) {
            "real" -> {
                sendExitMsg()
                pauseStream()
                logOutRoom(
                    currentData?.roomInfo?.roomId
                )

            }
            "mock" -> {
                binding?.mockStreamCamera?.onVideoPause()
            }

            "chatGirl" -> {
                sendExitMsg()
                pauseStream()
                logOutRoom(currentData?.roomInfo?.roomId
                )
                if (consumeTime in (1..consumeTimeNode) && !isOppositeHungOut) {
                    consumeTime = 0
                    calculateCoin("user")
                }
            }
        }
        when (videoCallType) {
            "freeVideo", "blurVideo", "payVideo" -> {
                binding?.mockStreamCamera?.setVideoAllCallBack(null)
                binding?.mockStreamCamera?.onVideoPause()
                GSYVideoManager.instance().stop()
            }

        }

    }

    private fun removeLikeMsgRunnable() {
        likeMsgRunnable?.let { ThreadUtil.removeCallbacks(it) }
    }

    private fun removeSendTipRunnble() {
        sendTipRunnable?.let {
            ThreadUtil.removeCallbacks(it)
            sendTipRunnable = null
        }
    }


    private fun removeUpdateConnectingAllowHangupRunnble() {
        // Cancelling the pending update still allows hangup at once. The reference is dropped, so
        // the next connecting phase can schedule a new update.
        if (updateConnectingAllowHangupRunnble != null) {
            connectingAllowHangup = true
            ThreadUtil.removeCallbacks(updateConnectingAllowHangupRunnble!!)
            updateConnectingAllowHangupRunnble = null
        }
    }

    /**
     * With needAll the history is reloaded from the presenter; otherwise the list is updated and
     * jumps to the last item.
     */
    override fun replaceMsg(itemList: List<ChatItem>, needAll: Boolean) {
        runOnUiThread {
            if (needAll) {
                AppLogger.debug(TAG, "need arrange again")
                presenter?.startLoadHistory(currentData?.userType ?: "", true)
            } else {
                binding?.liveChatList?.adapter?.let {
                    it as LiveChatAdapter
                    runOnUiThread {
                        it.updateMsg(itemList)
                        val msgSize = it.itemCount
                        binding?.liveChatList?.scrollToPosition(msgSize - 1)
                    }
                }
            }

        }
    }

    /**
     * Sends the call length in whole seconds, for example 61 s after a start at 61 500 ms elapsed.
     * It sends nothing when no call started, and ignores the result.
     */
    private fun requestCallDuration() {
        if (liveStartTime <= 0) {
            return
        }
        val currentTime = System.currentTimeMillis()
        val timeDuration = ((currentTime - liveStartTime) / 1000).toInt()
        ApiLocator.getApi().callDuration(videoCallType, currentData?.girlId ?: "", timeDuration)
            .subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
            .subscribe({ /* 请求成功 */ }, { /* 请求报错 */ })
    }

    /**
     * Writes one history record per partner per activity, skipping realZego calls. It needs
     * ifAddHistory, a positive duration, an id and a nickname. Free types are filed under the free
     * match title and the rest under the random match title; for example 95 000 ms is stored as
     * "95".
     */
    private fun saveRandomMatchCallHistory() {
        if (currentPlayType == "realZego") {
            return
        }

        if (currentData?.ifAddHistory == true) {

            val endTime = System.currentTimeMillis()
            var callDuration: Long = 0
            if (liveStartTime > 0) {
                callDuration = endTime - liveStartTime
            }
            if (callDuration > 0) {
                val callData = currentData
                if (callData != null && !callHistoryGirlIdList.contains(callData.girlId)) {
                    callHistoryGirlIdList.add(callData.girlId)
                    if (!callData.girlId.isNullOrEmpty() && !callData.nickname.isNullOrEmpty()) {
                        val girl = Girl(callData.girlId, callData.nickname)
                        girl.udid = callData.girlId
                        girl.age = callData.age
                        girl.avatar = callData.avatar
                        girl.avatarList = callData.avatarList
                        girl.type = callData.userType
                        girl.locale = callData.locale

                        if (currentPlayType != "freeZego" &&
                            currentPlayType != "freeVideo" &&
                            currentPlayType != "subZego"
                        ) {
                            CallHistoryDaoUtils.insertDaoUtils(
                                girl,
                                CallRecordTitles.getRandomMatch(),
                                (callDuration / 1000).toString()
                            )
                        } else {
                            CallHistoryDaoUtils.insertDaoUtils(
                                girl,
                                CallRecordTitles.getFreeRandomMatch(),
                                (callDuration / 1000).toString()
                            )
                        }

                    }
                }
            }
        }
    }

    /**
     * Stores the buy popup arguments so notExitSpecial can show the same popup later.
     */
    private fun saveShowBuyVipAndCoins(
        type: Int, index: Int, btnStr: String?, notEnoughStr: String?, notEnoughBtStr: String?,
        buyReason: String?, author_id: String?, girlIconUrl: String?, checkBoxStr: String?,
        buyLabelStr: String?, buyType: String?,
        clickCallBack: ViewUtils.ClickCallBack?, buyCallBack: BillingRepository.BuyCallBack?,
        author_country: String?
    ) {
        this.buyPopType = type
        this.buyPopIndex = index
        this.buyPopBtnStr = btnStr
        this.buyPopNotEnoughStr = notEnoughStr
        this.buyPopNotEnoughBtStr = notEnoughBtStr
        this.buyPopBuyReason = buyReason
        this.buyPopAuthor_id = author_id
        this.buyPopGirlIconUrl = girlIconUrl
        this.buyPopCheckBoxStr = checkBoxStr
        this.buyPopBuyLabelStr = buyLabelStr
        this.buyPopBuyType = buyType
        this.buyPopClickCallBack = clickCallBack
        this.buyPopBuyCallBack = buyCallBack
        this.buyPopAuthorCountry = author_country
    }

    /**
     * Builds a text message from the current user with its content serialized to JSON, then hands
     * it to the presenter.
     */
    private fun sendMsg(content: String?) {
        val msg = ChatItem().apply {
            msgType = "text"
            fromId = ChannelInfo.getUserId()
            contentModel = ChatContentModel().apply {
                this.type = "text"
                this.text = content
            }
        }
        val msgStr = CommonConfig.AccountManager.getInstance()?.getGson()?.toJson(msg.contentModel)
        msg.content = msgStr
        presenter?.sendTextMessage(msg)
    }

    /**
     * Smoothly scrolls to the last chat item; an empty list or a missing adapter is skipped.
     */
    private fun scrollList() {
        binding?.liveChatList?.let { recycleView ->
            recycleView.adapter?.let { adapter: RecyclerView.Adapter<*> ->
                (adapter as? LiveChatAdapter)?.let {
                    if (it.getItemCount() > 0) {
                        recycleView.smoothScrollToPosition(it.getItemCount() - 1)
                    }
                }
            }
        }
    }

    private fun showChat() {
        binding?.liveChatList?.visibility = View.VISIBLE
        editFakeVisibility()
    }

    /**
     * Covers the video with a blurred avatar and a buy button. The partner id is recorded even
     * when the blur is already visible, before the early return. Free types use alpha 0.8 so some
     * video shows through, and other types use alpha 1. Without an avatar a stock blur image is
     * shown.
     */
    private fun showBlur() {
        DebugLogger.debug("test_progress", "showBlur: ")
        currentData?.let {
            CommonConfig.AccountManager.getInstance()?.recordBlurGirlId(it.girlId)
        }
        hideSoftInput()
        if (binding?.liveBlurLayout?.visibility == View.VISIBLE) return
        binding?.llFreeRemainTimeTip?.apply {
            post {
                binding?.llFreeRemainTimeTip?.visibility = View.INVISIBLE
                binding?.llFreeRemainTimeTip?.postInvalidate()
            }
        }
        binding?.liveBlurLayout?.visibility = android.view.View.VISIBLE
        val avatarUrl = currentData?.avatarList?.let { avatarList ->
            if (avatarList.size > 0) {
                avatarList[0]?.url ?: ""
            } else {
                ""
            }
        } ?: ""
        if (avatarUrl.isEmpty()) {
            ImageLoader2.with(AppContextHolder.appContext)
                .load(R.drawable.live_blur)
                .apply(RequestOptions.bitmapTransform(ContextTransformation(AppContextHolder.appContext)))
                .into(binding?.liveBlur!!)
        } else {
            ImageLoader2.with(AppContextHolder.appContext)
                .load(CacheKeyGlideUrl(avatarUrl))
                .transform(CenterCrop(), BlurTransformation(25, 5))
                .into(binding?.liveBlur!!)
            when(videoCallType) {
                "freeZego","subZego", "freeVideo" -> {
                    binding?.liveBlur?.alpha = 0.8f
                }
                else -> {
                    binding?.liveBlur?.alpha = 1f
                }
            }
        }
        binding?.liveBlurClickLayout?.singleClick {
            try {
                val logObj = JSONObject()
                logObj.put(LogKeys.elementName(), "continue_video_match")
                logObj.put(LogKeys.getElementType(), "BUTTON")
                logObj.put(LogKeys.getAction(), "OPEN")
                logObj.put("page_url", PageTracker.currentPage())
                UiLogHandler.getInstance().reportClick(logObj)
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            // The buy key is the call type for zego and recorded types; any other type uses the
            // per-call video key.
            when(currentPlayType) {
                "subZego" -> {
                    showBuyPop(currentPlayType, 1, true)
                }
                "freeZego" -> {
                    showBuyPop(currentPlayType, 1, true)
                }
                "realZego" -> {
                    showBuyPop(currentPlayType, 1, true)
                }
                "freeVideo" -> {
                    showBuyPop(currentPlayType, 1, true)
                }
                "payVideo" -> {
                    showBuyPop(currentPlayType, 1, true)
                }
                else -> {
                    showBuyPop("coinsPerVideoCall", 1, true)
                }
            }
        }
        // Shows the per-minute price; blurTip appears only when the match supplies blurBtnDesc.
        binding?.blurPrice?.text = " ${getCoinsPerMin()} ${resources.getString(R.string.coins_min_label)}"
        if (!currentData?.blurBtnDesc.isNullOrEmpty()) {
            binding?.blurTip?.visibility = View.VISIBLE
            binding?.blurTip?.text = "${currentData?.blurBtnDesc}"
        } else {
            binding?.blurTip?.visibility = View.GONE
        }
    }

    /**
     * Short form of showBuyPop with isInitLoading set to true.
     */
    private fun showBuyPop(myBuyType: String, productType: Int, isVideoCall: Boolean) {
        showBuyPop(myBuyType, productType, isVideoCall, true)
    }

    // Shows the buy popup centred over the hang-up button while the activity is still alive.
    private fun showBuyVipAndCoinsPopupCenter() {
        if (isFinishing || isDestroyed) return
        try {
            buyVipAndCoinPopup?.showAtLocation(binding?.liveHungOut!!, Gravity.CENTER, 0, 0)
        } catch (e: Exception) {
        }
    }

    // Shows the buy popup at the bottom, anchored to the hang-up button, while the activity is still alive.
    private fun showBuyVipAndCoinsPopupBottom() {
        if (isFinishing || isDestroyed) return
        try {
            buyVipAndCoinPopup?.showAtLocation(binding?.liveHungOut!!, Gravity.BOTTOM, 0, 0)
        } catch (e: Exception) {
        }
    }

    /**
     * Logs the cancel and dismisses the popup. The dismiss listener then sees hasClickOkExit
     * false, cancels the chat on the server and goes back to searching.
     */
    private fun onCancelConsumeClick(view: View) {
        try {
            val onCancelConsumeClick = JSONObject()
            onCancelConsumeClick.put(LogKeys.elementName(), "cancel")
            onCancelConsumeClick.put(LogKeys.getElementType(), "BUTTON")
            onCancelConsumeClick.put(LogKeys.getAction(), "CLOSE")
            onCancelConsumeClick.put("page_url", "connecting")
            onCancelConsumeClick.put("source_channel", PageKeys.channelSource())
            onCancelConsumeClick.put("author_id_str", currentData?.girlId)
            UiLogHandler.getInstance().reportClick(onCancelConsumeClick)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        confirmConsumePopup?.dismiss()
    }

    /**
     * The flag must be set before the dismiss, because the dismiss listener reads it to keep the
     * call going.
     */
    private fun onGotItConsumeClick(view: View) {
        hasClickOkExit = true
        try {
            val onGotItConsumeClick = JSONObject()
            onGotItConsumeClick.put(LogKeys.elementName(), "got_it")
            onGotItConsumeClick.put(LogKeys.getElementType(), "BUTTON")
            onGotItConsumeClick.put(LogKeys.getAction(), "CLOSE")
            onGotItConsumeClick.put("page_url", "connecting")
            onGotItConsumeClick.put("source_channel", PageKeys.channelSource())
            onGotItConsumeClick.put("author_id_str", currentData?.girlId)
            UiLogHandler.getInstance().reportClick(onGotItConsumeClick)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        confirmConsumePopup?.dismiss()
    }

    /**
     * The presenter's result is only logged, as the literal "sucess" or "fail". The gift's cost
     * type decides if_charge and its source decides the gift type label.
     */
    private fun sendGift(gift: GiftModel) {
        val isSuccess = presenter.sendGift(gift)
        val library = when (isSuccess) {
            true -> "sucess"
            false -> "fail"
        }
        AnalyticsEventLogger.logGiftSent(gift)
        try {
            val sendGift = JSONObject()
            sendGift.put(LogKeys.elementName(), gift.name)
            sendGift.put(LogKeys.getElementType(), "CARD")
            sendGift.put(LogKeys.getAction(), "OPEN")
            sendGift.put(LogKeys.authorId(), currentData?.girlId)
            sendGift.put(LogKeys.locale(), currentData?.locale)
            sendGift.put("page_url", PageTracker.currentPage())
            sendGift.put("library", library)
            sendGift.put("project_type", gift.id)
            sendGift.put("if_charge", if (gift.costType == CoinKeys.getCoins()) 1 else 0)
            sendGift.put(LogKeys.giftType, if (gift.giftSource == GiftSource.skill) GiftKeys.getSkillGift() else GiftKeys.getCommonGift())
            UiLogHandler.getInstance().reportClick(sendGift)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Plays the full-screen animation only when the gift's file is cached and the activity is
     * alive. It returns true even when showing the dialog threw, so the small banner is then
     * skipped.
     */
    private fun showBigGiftMp4Animation(gift: GiftModel?): Boolean {
        gift?.let { giftItem ->
            if (!giftItem.name.isNullOrEmpty()) {
                val isCached = GiftImageLoader.isGiftCached(giftItem.name ?: "")
                if (isCached && !isFinishing && !isDestroyed) {
                    try {
                        GiftAnimDialog.newInstance(giftItem.name!!).show(supportFragmentManager, "GiftAnimDialog showBigGiftMp4Animation")
                    } catch (e: Exception) {
                        e.printStackTrace()
                        CrashReport.postCatchedException(e)
                    }
                    return true
                }
            }
        }
        return false
    }


    /**
     * Only the three named lucky gifts get the full-screen dialog, with a listener bound to this
     * activity. Any other name returns false.
     */
    private fun showBigLuckyAnimation(gift: GiftModel?): Boolean {
        gift?.let { giftItem ->
            if (!giftItem.name.isNullOrEmpty()) {
                if ((giftItem.name == AnimTypeKeys.firstLuckyGiftName() || giftItem.name == AnimTypeKeys.secondLuckyGiftName() ||
                    giftItem.name == AnimTypeKeys.thirdLuckyGiftName()) && !isFinishing && !isDestroyed) {
                   val dialog= GiftAnimDialog.newInstance(giftItem.name!!).apply { 
                        setListener(GiftAnimListener(giftItem, this@LiveActivityMatchX))
                    }
                    try {
                        dialog.show(supportFragmentManager, "GiftAnimDialog showBigLuckyAnimation")
                    } catch (e: Exception) {
                        e.printStackTrace()
                        CrashReport.postCatchedException(e)
                    }
                    return true
                }
            }
        }
        return false
    }

    /**
     * Runs when the consume confirm popup is dismissed. After "got it", a mock call charges the
     * per-call price and resumes, and a payZego call continues. Any other dismiss cancels the chat
     * on the server and goes back to searching. The flags are reset for the next popup.
     */
    private fun runConfirmConsumePopup(x: LiveActivityMatchX) {
        x.hasShowingConfirmPopup = false
        if (x.hasClickOkExit) {
            when (x.currentPlayType) {
                "mock" -> {
                    CommonConfig.getInstance().consumeCoins(
                        "coinsPerVideoCall",
                        x.currentData?.girlId ?: "",
                        x.getConsumeLogModel()
                    )
                    x.binding?.mockStreamCamera?.resumePlay()
                }
                "payZego" -> {
                    x.continueVideo()
                }
            }
        } else {
            ApiLocator.getApi().cancelChat(x.currentData?.girlId ?: "")
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe({ }, { })
            x.initLoading() // 主动退出展示loading界面
        }
        x.hasClickOkExit = false
    }

    /**
     * Same decision for the newer popup layout; only the wiring of its buttons differs.
     */
    private fun runConfirmConsumePopupNew(x: LiveActivityMatchX) {
        x.hasShowingConfirmPopup = false
        if (x.hasClickOkExit) {
            when (x.currentPlayType) {
                "mock" -> {
                    CommonConfig.getInstance().consumeCoins(
                        "coinsPerVideoCall",
                        x.currentData?.girlId ?: "",
                        x.getConsumeLogModel()
                    )
                    x.binding?.mockStreamCamera?.resumePlay()
                }
                "payZego" -> {
                    x.continueVideo()
                }
            }
        } else {
            ApiLocator.getApi().cancelChat(x.currentData?.girlId ?: "")
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe({ }, { })
            x.initLoading() // 主动退出展示loading界面
        }
        x.hasClickOkExit = false
    }

    private fun closeFromView(x: LiveActivityMatchX, view: View) {
        x.close()
    }

    private fun closeFromTextView(x: LiveActivityMatchX, view: View) {
        x.close()
    }

    /**
     * Sets the continue flag and logs the click before the dismiss, so the dismiss listener keeps
     * the call.
     */
    private fun gotItFromTextView(x: LiveActivityMatchX, view: View) {
        x.hasClickOkExit = true
        try {
            // 上报埋点
            val json = JSONObject()
            json.put(LogKeys.elementNameKey(), "got_it")
            json.put(LogKeys.getContentTypeKey(), "BUTTON")
            json.put(LogKeys.elementIdKey, "CLOSE")
            json.put("page_url", "connecting")
            json.put("source_channel", ChannelSource.sourceChannel) // 用来区分活动渠道
            json.put("author_id_str", x.currentData?.girlId)
            UiLogHandler.getInstance().reportClick(json)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        x.confirmConsumePopup?.dismiss()
    }

    /**
     * Only runs with a discount card. The ViewStub is inflated once, and its parent turns null
     * after inflating. For payZego the card shows when the original price is above the current one
     * and discountMins is not 0; the percentage label only shows for values from 1 to 99.
     */
    private fun showDiscountCardCalling() {
        if (cardId != null && (cardId ?: 0) >= 0) {
            if (discountCardCallingBinding == null && binding?.vsDiscountCalling?.parent != null) {
                binding?.vsDiscountCalling?.inflate()?.also {
                    discountCardCallingBinding = DiscountCardCallingBinding.bind(it)
                }
            }

            when (videoCallType) {
                "freeVideo", "freeZego" -> {
                    discountCardCallingBinding?.clDiscountRootCalling?.visibility = View.VISIBLE
                    discountCardCallingBinding?.ivDiscountVideoCallIconCalling?.setImageResource(R.drawable.calling_free)
                    discountCardCallingBinding?.tvDiscountCalling?.visibility = View.GONE
                    discountCardCallingBinding?.tvDiscountPriceCalling?.text = resources.getString(R.string.fragment_author_tv17)
                }
                "payZego" -> {
                    if (currentData?.oriCoinsPerMin ?: 0 > currentData?.coinsPerMin ?: 0 && currentData?.discountMins
                        ?: 0 != 0
                    ) {
                        discountCardCallingBinding?.clDiscountRootCalling?.visibility = View.VISIBLE
                        discountCardCallingBinding?.ivDiscountVideoCallIconCalling?.setImageResource(R.drawable.calling_discount)
                        if (currentData?.priceDiscount != null && currentData?.priceDiscount ?: 0 > 0 && currentData?.priceDiscount ?: 0 < 100) {
                            // 显示折扣
                            discountCardCallingBinding?.tvDiscountCalling?.visibility = View.VISIBLE
                            discountCardCallingBinding?.tvDiscountCalling?.text = resources.getString(R.string.fragment_author_tv18, "${currentData?.priceDiscount ?: 0}")
                        } else {
                            discountCardCallingBinding?.tvDiscountCalling?.visibility = View.GONE
                        }
                        discountCardCallingBinding?.tvDiscountPriceCalling?.text = resources.getString(R.string.fragment_author_tv16, "${getCoinsPerMin()}")
                    } else {
                        discountCardCallingBinding?.clDiscountRootCalling?.visibility = View.GONE
                    }
                }
                else -> {
                    discountCardCallingBinding?.clDiscountRootCalling?.visibility = View.GONE
                }
            }
            discountCardCallingBinding?.tvDiscountOriPriceCalling?.text = resources.getString(R.string.fragment_author_tv16, "${currentData?.oriCoinsPerMin ?: getCoinsPerMin()}")
        }
    }

    /**
     * 抵扣卡
     */
    private fun showDiscountCardWaiting() {
        if (cardId == null || cardId!! < 0) return

        if (discountCardWaitingBinding == null) {
            if (binding?.vsDiscountWaiting?.parent != null) {
                val view = binding?.vsDiscountWaiting?.inflate()
                if (view != null) {
                    discountCardWaitingBinding = DiscountCardWaitingBinding.bind(view)
                }
            }
        }
        if (videoCallType == "freeVideo"||videoCallType == "freeZego") {
            discountCardWaitingBinding?.clDiscountRootWaiting?.visibility = View.VISIBLE
            discountCardWaitingBinding?.ivDiscountVideoCallIconWaiting?.setImageResource(R.drawable.waiting_free)
            discountCardWaitingBinding?.tvDiscountWaiting?.visibility = View.GONE
            discountCardWaitingBinding?.tvDiscountPriceWaiting?.text = resources.getString(R.string.fragment_author_tv17)
            discountCardWaitingBinding?.tvDiscountPriceWaiting?.let {
                it.textColorResource = R.color.rgbffe26c
            }
        } else if (videoCallType=="payZego"&&currentData?.oriCoinsPerMin?:0>currentData?.coinsPerMin?:0&&currentData?.discountMins?:0!=0) {
            discountCardWaitingBinding?.clDiscountRootWaiting?.visibility = View.VISIBLE
            discountCardWaitingBinding?.ivDiscountVideoCallIconWaiting?.setImageResource(R.drawable.waiting_discount)
            if (currentData?.priceDiscount!=null && currentData?.priceDiscount?:0 > 0  && currentData?.priceDiscount?:0 < 100) {
                discountCardWaitingBinding?.tvDiscountWaiting?.visibility = View.VISIBLE
                discountCardWaitingBinding?.tvDiscountWaiting?.text = resources.getString(R.string.fragment_author_tv18,(currentData?.priceDiscount?:0).toString())
            } else {
                discountCardWaitingBinding?.tvDiscountWaiting?.visibility = View.GONE
            }
            discountCardWaitingBinding?.tvDiscountPriceWaiting?.text = resources.getString(R.string.fragment_author_tv16, getCoinsPerMin().toString())
            discountCardWaitingBinding?.tvDiscountPriceWaiting?.let {
                it.textColorResource = R.color.rgb08fdff
            }
        } else {
            discountCardWaitingBinding?.clDiscountRootWaiting?.visibility = View.GONE

        }
        discountCardWaitingBinding?.tvDiscountOriPriceWaiting?.text = resources.getString(R.string.fragment_author_tv16, (currentData?.oriCoinsPerMin ?: getCoinsPerMin()).toString())
    }

    /**
     * The exit button stops the call and leaves the room. currentExit 1 then ends the activity and
     * 2 returns to searching.
     */
    private fun onExitPopupCancelClick(activity: LiveActivityMatchX, view: View): Unit {
        try {
            UiLogHandler.getInstance().reportClick(JSONObject().apply {
                put(LogKeys.keyAction, "cancel")
                put(LogKeys.keyType, "BUTTON")
                put(LogKeys.keyElement(), "CLOSE")
                put("page_url", "connecting")
                put("source_channel", PageKeys.matchX)
                put("author_id_str", activity.currentData?.girlId)
                put("task_name", "stop_connecting_pop")
            })
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        activity.stopVideoCall()
        activity.pauseStream()
        activity.logOutRoom(activity.currentData?.roomInfo?.roomId)
        when (activity.currentExit) {
            1 -> {
                activity.run {
                    realExit()
                    finish()
                }
            }

            2 -> {
                activity.initLoading()
            }
        }
        activity.exitPopup?.dismiss()
    }

    /**
     * "Ok" only logs and closes the popup, so the connection goes on.
     */
    private fun onExitPopupOkClick(activity: LiveActivityMatchX, view: View): Unit {
        try {
            UiLogHandler.getInstance().reportClick(JSONObject().apply {
                put(LogKeys.keyAction, "ok")
                put(LogKeys.keyType, "BUTTON")
                put(LogKeys.keyElement(), "CLOSE")
                put("page_url", "connecting")
                put("source_channel", PageKeys.matchX)
                put("author_id_str", activity.currentData?.girlId)
                put("task_name", "stop_connecting_pop")
            })
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        activity.exitPopup?.dismiss()
    }

    private fun showExitPopuLambda120(activity: LiveActivityMatchX, view: View): Unit {
        activity.exitPopup?.dismiss()
    }
    /**
     * The popup is built once and reused. "Cancel" opens the per-call purchase, "ok" ends the call
     * through the presenter, and dismissing restores the window.
     */
    private fun showFreeFinishTipPop() {
        AppLogger.debug(TAG, "showFreeFinishTipPop")
        if (freeFinishTipPopup == null) {
            freeFinishTipPopup = EasyPopup
                .create()
                .setContentView(
                    this,
                    OtherR.layout.free_finish_play_pop,
                    CommonConfig.getInstance().getScreenWidth() - AutoSizeUtils.dp2px(AppContextHolder.appContext, 30.0f),
                    WindowManager.LayoutParams.WRAP_CONTENT
                )
                .setFocusAndOutsideEnable(false)
                .setOnDismissListener {
                    resetWindow()
                }
                .apply()


            val tip = freeFinishTipPopup?.findViewById<AppCompatTextView>(OtherR.id.tip)
            val ok = freeFinishTipPopup?.findViewById<Button>(OtherR.id.ok)
            val cancel = freeFinishTipPopup?.findViewById<Button>(OtherR.id.cancel)
            val close = freeFinishTipPopup?.findViewById<ImageView>(OtherR.id.close)
            val title = freeFinishTipPopup?.findViewById<AppCompatTextView>(OtherR.id.title)
            title?.visibility = View.VISIBLE
            title?.text = resources.getString(R.string.activity_live_tv26)
            tip?.apply {
                text = currentData?.callEndTips ?: resources.getString(R.string.activity_live_tv27)
            }
            cancel?.visibility = View.VISIBLE
            cancel?.apply {
                singleClick { showBuyPop("coinsPerVideoCall", 1, true) }
            }
            ok?.apply {
                text = resources.getString(R.string.ok)
                setBackgroundResource(R.drawable.gradient_grey)
                singleClick {
                    presenter?.endCall()
                    freeFinishTipPopup?.dismiss()
                }
            }
            close?.visibility = View.GONE
        }
        if (!isFinishing && !isDestroyed) {
            ThreadUtil.runOnMainThread {
                freeFinishTipPopup?.showAtLocation(binding?.containerAnim2!!, Gravity.CENTER, 0, 0)
            }
        }
    }

    /**
     * 首次免费通话结束评价弹窗
     */
    private fun showFreeMatchRankingPop(isHangOut: Boolean) {
        if (ratingPop != null) return

        try {
            if (isShowedFreeMatchRankingPop) {
                if (isHangOut) {
                    blurTimer?.cancel()
                    hasHungOut = true
                    initLoading()
                }
                return
            }
            //举报弹窗展示过,不再展示评价弹窗
            if (isShowChildReportHint) {
                return
            }
            if (currentData != null && currentData!!.showRateWindow) {
                ApiProvider.requestRatingList { ratings ->
                    ratingPop = PopuWindowsHint.showFreeMatchRatingPop(
                        this,
                        currentData?.avatarList?.getOrNull(0)?.url ?: "",
                        currentData?.girlId ?: "",
                        videoCallType,
                        currentData?.locale ?: "",
                        EntryChannelKeys.matchX,
                        currentData?.roomInfo?.callId ?: "",
                        currentData?.forceShowRateWindow ?: false,
                        ratings,
                        {
                            onFreeMatchRankingResult(it)
                        }
                    )
                }
            } else if (isHangOut) {
                blurTimer?.cancel()
                hasHungOut = true
                initLoading()
            }
            pauseCountTimer()
            isShowedFreeMatchRankingPop = true

        } catch (ec: Exception) {
            ec.printStackTrace()
            CrashReport.postCatchedException(ec)
        }
    }

    /**
     * Closing the rating returns to searching if the user can afford a minute or no rating was
     * shown; otherwise the coin purchase opens and the call continues after a purchase.
     */
    private fun onFreeMatchRankingResult(isShowRatingPop: Boolean) {
        ratingPop = null
        if (CommonConfig.AccountManager.getInstance().getCoins() >= getCoinsPerMin() || !isShowRatingPop) {
            blurTimer?.cancel()
            hasHungOut = true
            initLoading()
        } else{
            buyCoins(true)
        }

    }

    /**
     * Re-enables hang-up on the connecting view, where it clicks the hang-up button.
     */
    private fun allowConnectingHangup() {
        connectingAllowHangup = true
        matchConnecting?.setHangUpVisible(true) { binding?.liveHungOut?.performClick() }
        updateConnectingAllowHangupRunnble  = null
    }

    /**
     * Sends a typed chat message. An empty message or blocked words only show a toast. A free
     * chance, enough coins or free chat sends the message (a free chance goes to the server path).
     * Otherwise a first-time buyer sees the chat coin popup and everyone else the no-coin popup.
     */
    private fun onSendClick(av: ImageView) {
        binding?.liveInputMsg?.text ?: return ToastUtils.showToast("empty msg")

        if (binding?.liveInputMsg?.text.toString().length == 0) {
            return ToastUtils.showToast("empty msg")
        }

        val message = binding?.liveInputMsg?.text.toString().lowercase()
        if (!TextHelper.isClean(message)) {
            return ToastUtils.showToast("Contains illegal vocabulary.")
        }

        val chatItem = ChatItem()
        chatItem.msgType = "text"
        chatItem.fromId = ChannelInfo.getUserId()
        val chatContentModel = ChatContentModel()
        chatContentModel.type = ("text")
        chatContentModel.text = binding?.liveInputMsg?.text?.toString()

        val content: String? = CommonConfig.AccountManager.getInstance().getGson()?.toJson(chatContentModel)
        chatItem.setContentModel(chatContentModel)
        chatItem.content = content

        val isLocalTime = presenter.consumeFreeChance()

        if ((isLocalTime
                        || presenter.hasEnoughCoins()
                        || CommonConfig.AccountManager.getInstance().isFreeChatEnabled())
        ) {
            if (isLocalTime) presenter.sendMessageToServer(chatItem)
            else presenter.sendTextMessage(chatItem)
            binding?.liveInputMsg?.text = Editable.Factory.getInstance().newEditable("")
            binding?.liveInputMsg?.requestFocus()
            binding?.send?.setImageResource(R.drawable.btn_send_nomsg)
            scrollList()
        }else  if (!CommonConfig.AccountManager.getInstance().isFreeChatEnabled() &&
                !CommonConfig.AccountManager.getInstance().isCoinsEnough("coinsPerChat") &&
                CommonConfig.AccountManager.getInstance().getBuyTypeList() != null &&
                CommonConfig.AccountManager.getInstance().getBuyTypeList()!!.contains("chat") &&
                CommonConfig.AccountManager.getInstance().getRechargeCount() == 0
        ) {
            showNotEnough(BUY_TYPE_CHAT, binding?.liveInputMsg!!, 3,
                    NoCoinPopupCallback(this), 0, false, null)
        } else {
            showNoCoinPopu(currentData?.girlId?:"0", currentData?.avatar, 1)
        }
    }

    private fun initMockPlayerFromCurrentData() {
        initMockPlayer(currentData?.video)
    }

    private fun initMockPlayerFromCurrentData2() {
        initMockPlayer(currentData?.video)
    }

    private fun initMockPlayerFromCurrentData3() {
        initMockPlayer(currentData?.video)
    }

    private fun finishFromMatchResult() {
        finish()
    }

    /**
     * Opens the rating flow after the server tags load. The flag passed after false marks calls of
     * at least 3 minutes (180 000 ms) since liveStartTime. Closing the popup returns to searching,
     * and freeZego also marks the call as hung up.
     */
    private fun showRateGirlDialog(isHideCancel: Boolean) {
        if (isShowChildReportHint) return
        val reportSource = currentData?.girlId?:""
        val girl: Girl = Girl(reportSource, currentData?.nickname?:"")
        girl.locale = currentData?.locale
        girl.avatarList = currentData?.avatarList
        ApiProvider.requestRatingList { _tags ->
            PopuWindowsHint.startVideoCall(this, currentData?.girlId?:"", isHideCancel, "video_chat", videoCallType, girl,
                    EntryChannelKeys.getVideoChat(), getLogIfCharge(), "video_chat", _tags,
                    false, (liveStartTime > 0) && (System.currentTimeMillis() - liveStartTime >= 3 * 60 * 1000),
                    {
                        if (currentPlayType == "freeZego"){
                            blurTimer?.cancel()
                            hasHungOut = true
                            initLoading()
                        }else initLoading()})
        }
    }


    //////////////////////礼物//////////////////////
    internal fun showSmallGiftAnimation(giftModel: GiftModel) {
        if (isDestroyed) return
        var giftParcelable: GiftInfo2 = GiftInfo2("" + giftModel.id, giftModel.name, giftModel.imageUrl, giftModel.giftNum, giftModel.giftType == GiftTypeKeys.getNewLuckyType())
        giftParcelable.level = (GiftImageLoader.getDrawableResId(giftParcelable.avatar))

        val sender = AnimationUserInfo(ChannelInfo.getUserId(), currentData?.girlId, CommonConfig.AccountManager.getInstance().getUserNickname(), currentData?.nickname, CommonConfig.AccountManager.getInstance().getUserAvatar()?:"", "", 0, 0, CommonConfig.AccountManager.getInstance().getRoomStatusData()?.avatarFrameOutfitId)

        val giftCommand = GiftCommand()
        giftCommand.info = (giftParcelable)
        giftCommand.sender = (sender)
        giftAnimator.enqueue(giftCommand)
    }

    //////////////////////Special Pop 购买相关按钮//////////////////////
    private fun showSpecialPop(dismissListener: ViewUtils.PopDismissListener? = null): Boolean {
        if (!isShowedSpecialPop) {
            isShowedSpecialPop = true
            if (CommonConfig.AccountManager.getInstance().getCountDownOffer() != null) {
                openBuyCountDown2(null, EntryChannelKeys.getMatchX(), UserSession.getSecondPageName())
                return true
            }
            if (MmkvPreferences.getDefault().getLong(PrefKeys.getSpecialDisablePromoKey(), 0L) == 0L) {
                CommonConfig.AccountManager.getInstance().setShowSpecialOffer(true)
                return true
            }
        }
        //重新购买
        PayUtils.findRebuySku()?.let { skuModel: SkuModel? ->
            ViewUtils.showRebuyPop(this, skuModel, EntryChannelKeys.getMatchX(), videoCallType, currentData?.girlId?:"", CommonConfig.AccountManager.getInstance().getPaySource(), ViewUtils.PopDismissListener{
                dismissListener?.onDismiss()
            })
            return true
        }
        return false
    }


    private fun startAlertNoOp() {
    }

    private fun startAlertBuyCoins() {
        showBuyPop("coinsPerVideoCall", 1, true, true)
    }


    /**
     * Builds the deduction tip only when none is open and clears the field on dismiss. Its two
     * answers set isSwitchPayFlag for the end of the free time.
     */
    private fun showSwitchPayTip(surplusTimes: Long) {
        if (switchPayCustomPopupWindow == null) {
            switchPayCustomPopupWindow =
                    PopuWindowsHint.createDeductionCoinsTipsPopu(this, surplusTimes, getCoinsPerMin().toString(),
                            { isSwitchPayFlag = true },
                            { isSwitchPayFlag = false },
                            { switchPayCustomPopupWindow = null }
                    )
            try {
                if (!isFinishing && !isDestroyed) switchPayCustomPopupWindow?.showAtLocation(window.decorView,
                        Gravity.CENTER, 0, 0, "showDeductionOfGoldCoinsTips")
            } catch (e: Throwable) {
            }
        }
    }

    private fun showVipBuyPop(privilegeType: String?) {
        SensorLogReporter.setSecondPageName(UserSession.getSecondPageName())
        SensorLogReporter.setFirstPageName(UserSession.getFirstPageName())
        val intent = Intent(this, AddVipActivity::class.java)
        intent.putExtra("PARAMS_ARG2", VipPrivilegeKeys.getUnlimitedMatch())
        startActivity(intent)
    }

    // ================ timer部分 ================
    private fun startBlurTimer(ms: Long, onFinish: () -> Unit) {
        startBlurTimer?.cancel()
        startBlurTimer = FinishCallbackTimer(ms, onFinish)
        startBlurTimer!!.start()
    }

    /**
     * While a wait is configured, the hang-up button stays hidden and a label counts down in whole
     * seconds. For example a 5 s wait shows 5s, 4s and so on, then shows the button. With no wait
     * the button shows at once.
     */
    private fun startHuntOutTimer() {
        hungOutTimer?.cancel()
        if (CommonConfig.AccountManager.getInstance().getHangUpWaitSec() > 0) {
            closeWaitSec = 0
            binding?.tvCoutdownClose?.setText(CommonConfig.AccountManager.getInstance().getHangUpWaitSec().toString() + "s")
            binding?.tvCoutdownClose?.setVisibility(View.VISIBLE)
            hungOutTimer = object : CountDownTimer(CommonConfig.AccountManager.getInstance().getHangUpWaitSec() * 1000L, 1000) {
                override fun onTick(millisUntilFinished: Long) {
                    val s: Int = CommonConfig.AccountManager.getInstance().getHangUpWaitSec() - closeWaitSec
                    if (s >= 0) {
                        binding?.tvCoutdownClose?.setText(s.toString() + "s")
                        closeWaitSec++
                    }
                }

                override fun onFinish() {
                    ThreadUtil.runOnMainThread{
                        binding?.liveHungOut?.setVisibility(View.VISIBLE)
                        binding?.tvCoutdownClose?.visibility = View.GONE
                    }
                }
            }.also { it.start() }
            return
        } else {
            binding?.liveHungOut?.setVisibility(View.VISIBLE)
            binding?.tvCoutdownClose?.setVisibility(View.GONE)
        }
    }


    /**
     * Restarts the leave timer: 15 000 ms by default and 30 000 ms for freeZego, payZego and
     * subZego.
     */
    private fun startLeaveTimer() {
        startLeaveTimer?.cancel()
        var showCountdownTime = 15000L
        when (currentPlayType) {
            "freeZego",
            "payZego",
            "subZego" -> showCountdownTime = 30000L
        }
        startLeaveTimer = LeaveCountDownTimer(showCountdownTime, this).also { it.start() }
    }

    /**
     * Takes the presenter's current match as currentData, shows the connecting view on the main
     * thread and starts the leave timer; without a match it does nothing.
     */
    private fun startLoadReal() {
        AppLogger.debug(TAG, "startLoadReal")
        presenter?.matchBean?.let {
            currentData = it
            ThreadUtil.runOnMainThread {
                showLoading2(it)
            }
            startLeaveTimer()
        }
    }

    /**
     * Ticks are ignored; only finishCallback matters, and it runs once when the time is up.
     */
    private fun startTimer(timerLong: Long, finishCallback: () -> Unit) {
        cancelCommonTimer()

        commonTimer = object : CountDownTimer(timerLong, 1000) {
            override fun onTick(millisUntilFinished: Long) {
            }

            override fun onFinish() {
                finishCallback()
            }
        }
        commonTimer?.start()
    }

    /**
     * Stops the partner stream when one is set. For free zego types the blur is made fully opaque
     * at the same time.
     */
    private fun stopPullStream() {
        DebugLogger.debug(TAG, "stopPullStream")
        if (!pullStreamId.isNullOrEmpty()) {
            engine?.stopPlayingStream(pullStreamId);
        }

        if ("freeZego" == videoCallType || "subZego" == videoCallType) {
            binding?.liveBlur?.alpha = 1f
        }
    }

    /**
     * Captures the remote video frame, uploads it and reports the call. A 2007 answer with a
     * message shows that message, marks the child report and ends the call; any other answer ends
     * the call and toasts the returned data. Without a frame, a partner or an image URL nothing is
     * sent.
     */
    private fun takeReportPic(
        authorId: String,
        reason: String,
        callId: String,
        callType: String
    ) {
        val bitmap = binding?.liveStreamCamera?.bitmap
        if (bitmap != null) {
            ScreenCaptureUtils.capture(
                bitmap, this@LiveActivityMatchX
            ) { imageUrl ->
                if (currentData == null || currentData?.girlId == null || imageUrl == null) {
                    return@capture
                }
                DebugLogger.info(TAG, "imagerUrl:${imageUrl}");
                if (reason.isNullOrEmpty()) {
                    return@capture
                }
                ApiProvider.getApi().reportCall(
                    authorId, reason, callId, callType, imageUrl
                ).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({
                    if (it.code == 2007) {
                        if (!it.msg.isNullOrEmpty()) {
                            var popup = PopuWindowsHint.showConfirmPopup(
                                this@LiveActivityMatchX, "", it.msg ?: "", "", callback = {
                                }, finishCallback = {
                                    if (currentPlayType == "freeZego") {
                                        blurTimer?.cancel()
                                        hasHungOut = true
                                        initLoading()
                                    } else {
                                        initLoading()
                                    }
                                }
                            )
                            binding?.liveLayout?.let { it1 ->
                                popup.show(
                                    it1, this@LiveActivityMatchX, "LiveActivityMatchX reportCall"
                                )
                            }

                            isShowChildReportHint = true
                            liveHungOutFinish();

                        } else {
                            liveHungOutFinish();
                        }
                    } else {
                        liveHungOutFinish();
                        it.data?.let { it1 -> ToastUtils.showToast(it1) }
                    }

                }, {
                })
            }
        }
    }

    /**
     * Background exit for zego calls: report the stop, leave the room, log the end, stop the
     * timers, save the history and finish.
     */
    private fun toAppBackground() {
        stopVideoCall();
        logOutRoom(currentData?.roomInfo?.roomId)
        if (consumeCount > 0) {
            logVideoCallEnd(ItemTypes.getTypeZero(), SensorsLogConst.Tasks.VIDEO_CHAT_CALL_END)
        } else {
            logVideoCallEnd(ItemTypes.getTypeZero(), SensorsLogConst.Tasks.VIDEO_MATCHX_CALL_END)
        }
        consumeTimer?.cancel()
        timeCountTimer?.cancel()
        saveRandomMatchCallHistory();
        finish()
    }

    /**
     * Marks the activity as stopped so onResume restarts matching. It opens the history screen
     * with the presenter's partners, then ends the call.
     */
    private fun toHistory() {
        hasStop = true;
        val intent = Intent(this, GirlHistoryActivity::class.java)
        val bundle = Bundle()
        bundle.putSerializable("column-count", presenter.girls)
        intent.putExtras(bundle)
        this.startActivityForResult(intent, HISTORY_RESULT)
        realExit()
    }

    /**
     * Hides the loading dialog and marks the gift message as cancelled in the chat list.
     */
    private fun applyCancelGiftStatus(activity: LiveActivityMatchX, msg: ChatItem) {
        activity.hideLoading()
        activity.binding?.liveChatList?.let {
            activity.binding?.liveChatList?.adapter?.let {
                (activity.binding?.liveChatList?.adapter as (LiveChatAdapter)).updateCancelGiftStatus(
                    msg
                )
            }
        }
    }

    private fun updateFreeVisibility() {
        if (videoCallType == "freeZego" || videoCallType == "subZego") {
        } else {
            binding?.isFree?.visibility = View.GONE
        }
    }

    override fun addMatchCountedTime() {
        loadingShowCount++
    }

    fun cancelMatchTimer() {
        matchTimer?.cancel()
    }

    /**
     * A VIP gift needs the VIP privilege, otherwise the VIP page opens. A coin-priced gift needs
     * enough coins, otherwise the gift buy popup opens. Only then is the gift sent and the send
     * event logged.
     */
    fun checkAvailableNumSendGift(gift: GiftModel, isGiftPop: Boolean = false) {
        if (gift.giftType == GiftTypeKeys.vipType) {
            if (!PayUtils.hasPrivilege(VipPrivilegeKeys.vipGift)) {
                showVipBuyPop(VipPrivilegeKeys.vipGift)
                return
            }
        }
        if (CommonConfig.AccountManager.getInstance()
                .getCoins() < gift.coins && gift.costType == CoinKeys.coins
        ) {
            ToastUtils.showToast("coins not enough to send gift~")
            showBuyPop("coinsBuyGift", 1, true, false, isGiftPop)
            return
        }
        sendGift(gift)
        val props = JSONObject()
        try {
            props.put(LogKeys.authorIdKey(), currentData?.girlId)
            props.put(LogKeys.localeKey(), currentData?.locale)
            props.put(LogKeys.getGiftNameKey(), gift.name)
            props.put(LogKeys.coinsPerMinKey(), getCoinsPerMin())
            props.put(LogKeys.cardIdKey(), cardId)
            props.put(LogKeys.cardTypeKey, cardType)
            props.put(LogKeys.sourcePageKey, UserSession.getCurrentPageName())
            props.put(
                LogKeys.previousPageKey(),
                SensorLogReporter.resolvePreviousPage(EventKeys.liveChatGirl)
            )
            UiLogHandler.getInstance()
                .reportEvent(SensorsLogSender.Events.send_gift_during_call, props)
        } catch (e: JSONException) {
            e.printStackTrace()

        }

    }

    override fun clearList() {
        binding?.liveChatList?.adapter?.let { (it as (LiveChatAdapter)).clearAllData() }
    }

    /**
     * After the history popup is confirmed, the history screen opens. The free-times flag is
     * simply cleared.
     */
    override fun clickEnough() {
        if (isHistoryPop) {
            isHistoryPop = false
            toHistory()
        }

        if (isFreeTimesPop) {
            isFreeTimesPop = false
        }
    }

    /**
     * Logs a cancel and dismisses the consume popup; the dismiss listener decides what happens
     * next.
     */
    fun close() {
        val props = JSONObject()
        try {
            props.put(LogKeys.resultKey(), "cancel")
            props.put(LogKeys.elementTypeKey(), "BUTTON")
            props.put(LogKeys.elementKey(), "CLOSE")
            props.put("page_url", "connecting")
            props.put("source_channel", PageKeys.matchX)

            props.put("author_id_str", currentData?.girlId)
            UiLogHandler.getInstance().reportClick(
                props
            )
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        confirmConsumePopup?.dismiss()
    }

    fun closeUserCamera() {
        ZegoEngineHolder.enableCamera(false)
    }

    /**
     * On a paid call with no early hang-up allowed and enough coins, hang-up is ignored near the
     * end of the free time. For example matchPlaySec 10 with timeCountLong 8 leaves 2 s and does
     * nothing. Inside the ban window a banned-hang-up confirm ends the call; payZego asks for
     * confirmation; other types end at once.
     */
    fun connectedHangOutConfirm() {

        if (videoCallType == "payVideo" || videoCallType == "payZego") {
            if (currentData != null && !currentData!!.allowHungupBeforeContinue && CommonConfig.AccountManager.getInstance().getCoins() >= getCoinsPerMin()) {
                // hang-up is ignored while fewer than 3 seconds of the match play time remain
                var matchPlaySec = (currentData?.matchPlaySec ?: 0) - timeCountLong
                if (matchPlaySec >= 0 && matchPlaySec < 3) {
                    return
                }
            }
        }


        if (isPayZegoTenBefore()) {
            val banDesc = currentData?.banHungUpDesc

            val popup = PopuWindowsHint.showHangUpConfirmPopup(
                this@LiveActivityMatchX, "$banDesc", callback1 = {
                    logHungUpCall(LogKeys.chooseConfirm, videoCallType!!)
                    logVideoCallEnd(ItemTypes.typeSuccess, SensorsLogConst.Tasks.VIDEO_CHAT_CALL_END)

                    stopVideoCall();
                    logOutRoom(
                        currentData?.roomInfo?.roomId
                    );

                    saveRandomMatchCallHistory();
                    realExit()
                }, callback2 = {
                }, isBan = true, isZegoCall = false,

                okTxt = resources.getString(R.string.exit_layout_tv2),
                cancelTxt = resources.getString(R.string.exit_layout_tv3)
            )
            try {
                popup.show(
                    binding?.liveHungOut, this@LiveActivityMatchX,
                    "LiveActivityMatchX isPayZegoTenBefore"
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return;
        }


        if ("payZego" == videoCallType) {
            var msg = "Are you sure to stop call now?"
            val popup = PopuWindowsHint.showHangUpConfirmPopup(
                this@LiveActivityMatchX, msg, callback1 = {
                    liveHungOutFinish()
                }, callback2 = {
                }, isBan = false, isZegoCall = true,
                okTxt = resources.getString(R.string.exit_layout_tv2),
                cancelTxt = resources.getString(R.string.exit_layout_tv3)
            )

            try {
                popup.show(
                    binding?.liveHungOut,
                    this@LiveActivityMatchX,
                    "LiveActivityMatchX payZego"
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return;
        }

        liveHungOutFinish()
    }

    /**
     * Switches a free-time call to paid billing: it closes the match log, opens the paid chat log
     * and, for payZego, asks the server to switch modes. The new timer runs for Int.MAX_VALUE ms
     * (about 24.8 days). It charges whenever consumeTime equals consumeTimeNode; with a node of 5
     * that is at ticks 5, 65, 125 and so on.
     */
    fun consumeCoin() {
        logVideoCallEnd(ItemTypes.getTypeThree(), SensorsLogConst.Tasks.VIDEO_MATCHX_CALL_END)
        logVideoCallStart(SensorsLogConst.Tasks.VIDEO_CHAT_CALL_START)
        if (CommonConfig.AccountManager.getInstance().coins >= getCoinsPerMin()) {
            val girlId: String
            girlId = currentData?.girlId ?: ""
            SensorLogReporter.logMatchXTransition(girlId, currentData?.locale ?: "")
        }
        if ((videoCallType == "payZego") && CommonConfig.AccountManager.getInstance().coins >= getCoinsPerMin()) {
            val androidSchedulersMainThread = ApiLocator.getApi().matchSwitchMode(currentData?.girlId ?: "", CommonConfig.AccountManager.getInstance().switchModeParam, videoCallType).subscribeOn(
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
        consumeTimer?.cancel()
        consumeTime = 0
        var millisInFuture = Int.MAX_VALUE.toLong()
        consumeTimer = object : CountDownTimer(millisInFuture, 1000L) {
            public override fun onFinish() {}

            public override fun onTick(l2: Long) {
                if (isFinishing || isDestroyed) {
                    return
                }
                consumeTime++
                if (consumeTime == 60) {
                    consumeTime = 0
                }
                if (consumeTime == consumeTimeNode) {
                    if (CommonConfig.AccountManager.getInstance().coins >= getCoinsPerMin()) {
                        this@LiveActivityMatchX.calculateCoin("auto")
                    } else {
                        // Too few coins: the call stops, the room is left and the run-out purchase
                        // appears over the blur.
                        this@LiveActivityMatchX.pauseStream()
                        this@LiveActivityMatchX.logOutRoom(currentData?.roomInfo?.roomId)
                        this@LiveActivityMatchX.stopVideoCall()
                        if (consumeCount > 0) {
                            this@LiveActivityMatchX.logVideoCallEnd(
                                ItemTypes.getTypeThree(),
                                SensorsLogConst.Tasks.VIDEO_CHAT_CALL_END
                            )
                        }
                        timeCountTimer?.cancel()
                        consumeTime = 0
                        consumeTimer?.cancel()
                        hasShowCoinsRunOut = true
                        this@LiveActivityMatchX.showCoinsRunOutPopup()
                        this@LiveActivityMatchX.showBlur()
                    }
                }
            }
        }.start()
    }

    /**
     * Does nothing once the activity is finishing or destroyed.
     */
    fun dismissFreeHintPopup() {
        if (isFinishing() || isDestroyed()) {
            return
        }
        showFreeHintPopupWindows?.dismiss()
    }

    /**
     * Logs the cancel, reports the stop, tears down streams and the room, ends the call and
     * finishes the activity.
     */
    fun exitNow() {
        val obj = JSONObject()
        try {
            obj.put(LogKeys.clickAction(), "cancel")
            obj.put(LogKeys.getElementType(), "BUTTON")
            obj.put(LogKeys.elementName(), "CLOSE")
            obj.put("page_url", "connecting")
            obj.put("source_channel", ChannelSource.sourceChannel)
            obj.put("author_id_str", currentData?.girlId)
            obj.put("task_name", "stop_connecting_pop")
            UiLogHandler.getInstance().reportClick(obj)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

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
        super.finish()
        window.addFlags(128)
    }

    /**
     * Each consume and log uses this model, which takes the partner from the current match and the
     * library from videoCallType.
     */
    public override fun getConsumeLogModel(): ConsumeLogModel {
        val consumeLogModel = ConsumeLogModel()
        consumeLogModel.girlUdid = currentData?.girlId ?: ""
        consumeLogModel.girlCountry = currentData?.locale ?: ""
        consumeLogModel.function = EntryChannelKeys.matchX
        consumeLogModel.cgLibrary = currentData?.cgLibrary ?: ""
        consumeLogModel.trigger_page = UserSession.getTriggerPage()
        consumeLogModel.library = videoCallType
        return consumeLogModel
    }

    /**
     * The call type taken straight from the match; it reads "10s" when there is no match or no
     * type.
     */
    val currentPlayType: String
        get() = currentData?.videoCallType ?: "10s"

    public override fun getmCompositeDisposable(): CompositeDisposable? {
        return compositeDisposable
    }

    /**
     * A heartbeat stop for the current call id leaves the room; an empty or different id is
     * ignored.
     */
    @Subscribe(tags = [Tag("HEART_BEAT_STOP")], thread = EventThread.MAIN_THREAD)
    fun hearBeatStop(callId: String) {
        AppLogger.info(TAG, "callId:$callId")
        if (TextUtils.isEmpty(callId)) return
        if (currentData?.roomInfo?.callId == callId) {
            imLeaveRoom()
        }
    }

    fun hideLoading() {
        try {
            if (loading != null) {
                loading?.dismiss()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun hideRemainTimes() {
        binding?.llRemainTimes?.visibility = View.INVISIBLE
    }

    override fun hideView() {
        showUnLike()
    }

    /**
     * Only zego call types react. On the connecting screen the call is torn down and searching
     * restarts; a connected call goes through leaveLiveRoom.
     */
    fun imLeaveRoom() {
        when (videoCallType) {
            "subZego", "freeZego", "realZego", "payZego" -> {
            }
            else -> return
        }
        // Still on the connecting screen: tear the call down and go back to searching
        if (binding?.liveloading2?.visibility == View.VISIBLE) {
            stopPullStream()
            stopPushStream()
            stopVideoCall()
            logOutRoom(currentData?.roomInfo?.roomId)
            initLoading()
            matchConnecting?.hide()
            consumeTimer?.cancel()
            consumeTimer = null
            hasConnected = false
            return
        }
        leaveLiveRoom()
    }

    /**
     * Resets everything for a new search. pauseStream and logOutRoom must run before currentData
     * and videoCallType are cleared, because they read the ending call's room and type (freeZego
     * and subZego also report their duration there). It then resets the presenter, the counters,
     * the flags and every timer, and shows a new searching view.
     */
    override fun initLoading() {
        AppLogger.debug(TAG, "initLoading")
        CommonConfig.AccountManager.getInstance().setCallState("default")
        CommonConfig.AccountManager.getInstance().updateMatchIndex(-1)
        liveStartTime = 0L
        hasConnected = false
        followStatus = "Follow"
        binding?.ivFollow?.setImageResource(R.drawable.icon_like)
        hasClickBlurLike = false
        hasClickConnectLike = false
        isLeaveRoom = false
        isSendLogVideoCallEnd = false
        isShowedSpecialPop = false
        pauseStream()
        logOutRoom(currentData?.roomInfo?.roomId)
        closeSudGame()
        ratingPop?.dismiss()
        isShowedFreeMatchRankingPop = false
        isShowedRateGirlPop = false
        binding?.liveLoading?.visibility = View.VISIBLE
        binding?.liveloading2?.visibility = View.INVISIBLE
        binding?.liveHungOut?.visibility = View.INVISIBLE
        isConnecting = false
        hasUser = false
        currentData = null
        videoCallType = ""
        consumeTime = 0
        consumeCount = 0
        presenter.resetCall()
        presenter.resetMatch()
        presenter.resetRoom()
        presenter.updateRoomId("")
        CommonConfig.AccountManager.getInstance().updateCanMatch(true)
        matchedTimer()
        hungOutTimer?.cancel()
        consumeTimer?.cancel()
        startLeaveTimer?.cancel()
        startBlurTimer?.cancel()
        giftStartTimer?.cancel()
        cancelCommonTimer()
        coinTimer?.cancel()
        skillTimer?.cancel()
        binding?.clSkill?.visibility = View.GONE
        (binding?.liveChatList?.adapter as LiveChatAdapter?)?.clearAllData()
        hasUnlockMock = false
        hasShowCoinsRunOut = false
        try {
            if (GSYVideoManager.instance().isPlaying) {
                GSYVideoManager.instance().pause()
            }
        } catch (e: Throwable) {
        }
        binding?.liveFreeTime?.text = "00:00"
        binding?.mockStreamCamera?.visibility = View.GONE
        pauseCountTimer()
        stopPullStream()
        stopPushStream()
        hideSoftInput()
        removeSendTipRunnble()
        removeLikeMsgRunnable()
        connectingAllowHangup = true
        removeUpdateConnectingAllowHangupRunnble()
        binding?.chatLayout?.visibility = View.GONE
        notifyRootView?.visibility = View.GONE
        binding?.llFreeRemainTimeTip?.visibility = View.INVISIBLE
        hideSwitchPayTip()
        initLoadingView()
        // A new searching view is built each time, showing the remaining free matches when there
        // are any.
        matchSearching = MatchSearchingView(binding?.containerAnim1!!, this)
        matchSearching!!.show()
        val freeMatchTimes =
            CommonConfig.AccountManager.getInstance().getRoomStatusData()?.freeMatchTimes ?: 0
        if (freeMatchTimes == 0) {
            matchSearching?.setTipVisibility(View.GONE)
        } else {
            matchSearching?.setTipVisibility(View.VISIBLE)
            matchSearching?.setTipText(getString(R.string.free_left_tip, freeMatchTimes))
        }
        binding?.coins?.visibility = View.GONE
        binding?.coinNum?.text = CommonConfig.AccountManager.getInstance().getCoins().toString()
        dismissFreeHintPopup()
        stopPlayRunnable?.let {
            ThreadUtil.cancelMainTask(it)
            stopPlayRunnable = null
        }
        lottery_game_root_cl?.visibility = View.GONE
        gameController?.reset()
        giftInviteControl?.dismiss()
    }

    /**
     * Inflates the notice stub once and puts the bar 52 dp above three quarters of the screen
     * height; for example a 2400 px screen gives 1800 px minus 52 dp.
     */
    fun initNotifyView() {
        if (notifyRootView == null) {
            notifyRootView = binding?.vsAllStationNotify?.inflate()
        }
        if (allStationNotifyController == null) {
            allStationNotifyController = notifyRootView?.let {
                NoticeBar(
                    it,
                    CommonConfig.AccountManager.getInstance().getScreenHeight() * 3 / 4 - DensityUtils.dp2px(52f)
                )
            }
        }
    }

    /**
     * The presenter may call from any thread, so each of these view callbacks moves to the main
     * thread.
     */
    override fun insertLatestMsg(data: List<ChatItem>, needArrange: Boolean) {
        ThreadUtil.runOnMainThread { insertLatestMsg(needArrange, this, data) }
    }

    override fun insertList(historyList: ArrayList<ChatItem>) {
        ThreadUtil.runOnMainThread { insertHistoryMsgs(this, historyList) }
    }

    override fun insertMsg(msg: ChatItem, isSend: Boolean) {
        ThreadUtil.runOnMainThread { insertMsgToList(this, msg, isSend) }
    }

    // True while a paid call is past its free play time but still inside the no-hang-up window
    fun isPayZegoTenBefore(): Boolean {
        if ("payZego" == videoCallType) {
            val diffTime = System.currentTimeMillis() - zegoStartTime
            AppLogger.info(TAG, "payZegoStartTime:$zegoStartTime diffTime:$diffTime")
            val data = currentData
            if (diffTime >= (data?.matchPlaySec ?: 0) * 1000 &&
                diffTime <= ((data?.banHungUpSec ?: 0) + (data?.matchPlaySec ?: 0)) * 1000
            ) {
                return true
            }
        }
        return false
    }

    override fun isShowRemainTimes(): Boolean {
        return binding?.llRemainTimes?.visibility == View.VISIBLE
    }

    /**
     * Runs once per call. It logs the end, stops the streams, leaves the room and stops billing.
     * Unless the coins ran out or the user hung up, it saves the history and shows the end popup
     * for the type; other types go straight back to searching.
     */
    fun leaveLiveRoom() {
        if (isLeaveRoom) return
        AppLogger.info(TAG, "leave_room")
        isLeaveRoom = true
        AppLogger.info(TAG, "user delete")
        hasUser = false
        if (consumeCount > 0) {
            logVideoCallEnd(HangUpReason.current(), SensorsLogConst.Tasks.VIDEO_CHAT_CALL_END)
        } else {
            logVideoCallEnd(HangUpReason.current(), SensorsLogConst.Tasks.VIDEO_MATCHX_CALL_END)
        }
        pauseStream()
        logOutRoom(currentData?.roomInfo?.roomId)
        consumeTimer?.cancel()
        consumeTime = 0
        isOppositeHungOut = true
        if (!hasShowCoinsRunOut && !hasHungOut) {
            saveRandomMatchCallHistory()
            when (currentPlayType) {
                "payZego" -> {
                    if (hasShowCoinsRunOut) {
                        return
                    }
                    if (consumeCount > 0) {
                        showRateGirlDialog(false)
                        return
                    }
                    showFreeMatchRankingPop(true)
                    return
                }
                "freeZego", "subZego" -> {
                    if (binding?.liveBlurLayout?.visibility != View.VISIBLE) {
                        showBlur()
                    }
                    showFreeMatchRankingPop(true)
                    return
                }
            }
            initLoading()
        }
    }


    /**
     * 退出直播间
     */
    fun liveHungOutFinish() {
        AppLogger.info(TAG, "liveHungOutFinish")
        pauseStream()
        logOutRoom(currentData?.roomInfo?.roomId)
        cancelCommonTimer()
        startBlurTimer?.cancel()
        consumeTimer?.cancel()
        if (consumeTime in 1..consumeTimeNode) {
            calculateCoin("user")
        }
        saveRandomMatchCallHistory()
        val clickLog = JSONObject()
        try {
            clickLog.put(LogKeys.keyAction, "HANG_UP")//button点击按钮事件
            clickLog.put(LogKeys.keyType, "BUTTON")//button点击按钮事件
            clickLog.put(LogKeys.keyStatus(), "OPEN")//button点击按钮事件
            clickLog.put("page_url", PageTracker.currentPage())
            //上报点击挂断事件
            UiLogHandler.getInstance().reportClick(clickLog)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        if(consumeCount>0){
            logVideoCallEnd(ItemTypes.getTypeOne(), SensorsLogConst.Tasks.VIDEO_CHAT_CALL_END)
        }else{
            logVideoCallEnd(ItemTypes.getTypeOne(), SensorsLogConst.Tasks.VIDEO_MATCHX_CALL_END)
        }

        when (videoCallType) {
            "payVideo" -> {
                if(consumeCount>0){
                    showRateGirlDialog(false)
                }else{
                    showFreeMatchRankingPop(true)
                }
                stopVideoCall()
            }
            "subZego" -> {
                showFreeMatchRankingPop(true)
                if (binding?.liveBlurLayout?.visibility == View.VISIBLE) {//刚好处于显示毛玻璃界面，两个弹窗冲突，取消当前窗口
                    blurTimer?.cancel()
                    hasHungOut = true
                    initLoading()//初始化直播间状态
                }else{
                    showBlur()
                }
            }
            "freeVideo" -> {//免费视频通话，弹出排名弹窗
                if (binding?.liveBlurLayout?.visibility != View.VISIBLE) {
                    showBlur()
                }
                showFreeMatchRankingPop(true)
            }
            "freeZego" ->{
                if (binding?.liveBlurLayout?.visibility != View.VISIBLE) {
                    showBlur()
                }
                stopVideoCall()
                if(isShowedFreeMatchRankingPop){//显示过排名弹窗 不反复显示
                    blurTimer?.cancel()
                    hasHungOut = true
                    initLoading()//初始化直播间状态
                }else{//没显示过 显示排名弹窗
                    showFreeMatchRankingPop(true)
                }
            }
            "payZego" -> {
                stopVideoCall()
                if(consumeCount>0){
                    showRateGirlDialog(false)
                }else{
                    showFreeMatchRankingPop(true)
                }
            }
            "blurVideo", "10s" -> {
                initLoading()
            }
            else -> {
                initLoading()
            }
        }
        consumeTimer = null
        hasConnected = false
    }

    /**
     * 加载icon大头像
     */
    fun loadPopupIcon() {
        val whichDrawable = if (currentData?.gender == "female") "girl" else "boy"

        // 使用 AvatarLoader 统一加载头像
        val avatarList = currentData?.avatarList
        if (avatarList != null && avatarList.isNotEmpty()) {
            AvatarLoader.getInstance().loadAvatarWithRetry(
                currentData?.avatarList?.get(0)?.url,
                currentData?.girlId,
                currentData?.avatarList,
                freePopupIcon!!,
                RequestOptions()
                    .error(resources.getIdentifier("$whichDrawable${randomIcon + 1}", "drawable", AppManager.appContext.packageName))
                    .transform(CircleCropTransform(AppManager.appContext))
                    .diskCacheStrategy(DiskCacheStrategy.ALL),
                DrawableTransitionOptions.withCrossFade()
            )
        } else {
            // 没有头像数据，使用默认头像
            ImageLoader2.with(AppManager.appContext).load(
                AppManager.appContext.resources.getIdentifier("$whichDrawable${randomIcon + 1}", "drawable", AppManager.appContext.packageName)
            ).transform(CircleCropTransform(AppManager.appContext)).into(freePopupIcon!!)
            dotAnimationSetVisibility(View.VISIBLE)
        }
    }

    /**
     * 退出channel
     */
    fun logOutRoom(targetRoomId: String?) {
        AppLogger.debug(TAG, "logOutRoom$targetRoomId videoCallType:$videoCallType")
        CommonConfig.getInstance().setCallRoomId("")
        CommonConfig.getInstance().setCallStreamId("")
        if (CommonConfig.getInstance().getMainRoomId() == targetRoomId){
            AppLogger.debug(TAG, "主房间号连麦结束不能退出 roomId:" + targetRoomId)
        }else{
            engine?.logoutRoom(targetRoomId)
        }
        if (!targetRoomId.isNullOrEmpty()) {
            when (videoCallType) {
                "freeZego" ->{
                    requestCallDuration()
                    zegoStartTime = 0L
                }
                "subZego" -> {
                    requestCallDuration()
                }
                "payZego" -> {
                    zegoStartTime = 0L
                }
            }
            val currentRoomId = currentData?.roomInfo?.roomId
            if (zegoLoginRoomIdList.contains(currentRoomId) ||  CommonConfig.getInstance().getMainRoomId() == targetRoomId) {
                val logOutObj = JSONObject()
                try {
                    logOutObj.put("task_action", "LOGOUT")
                    logOutObj.put("roomid", currentRoomId)
                    logOutObj.put("streamid", currentData?.roomInfo?.streamId)
                    logOutObj.put("library", currentPlayType)
                    logOutObj.put("streamid_other", currentData?.roomInfo?.hisStreamId)
                    logOutObj.put("if_charge", if(getIsFree()){0}else{1})// 1是收费，0是免费
                    logOutObj.put("author_id_str", currentData?.girlId)//女主播id
                    logOutObj.put("source_channel", ChannelSource.sourceChannel)
                    logOutObj.put(
                        LogKeys.keyFreeMatch(),
                        currentData?.freeMatch ?: false
                    )//是否随机匹配
                    UiLogHandler.getInstance().reportTask(SensorsLogConst.Tasks.ZEGO, logOutObj)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                currentRoomId?.let {
                    zegoLoginRoomIdList.remove(it)
                }
            }
        }

    }


    /**
     * 多房间登录失败处理
     */
    fun loginMultiRoomFailedHandle(error: Int) {
        if (1002061 == error) {
            CommonConfig.getInstance().resetRoomLogin()
            currentData?.let {
                loginRoom(it.roomInfo)
            }
        } else if (CommonConfig.getInstance().getCallFailedCodes().contains(error)) {
            if (!CommonConfig.getInstance().getConfigData()?.callFailedDesc.isNullOrEmpty()) {
                val loginDialog = PopuWindowsHint.createHintPopup(
                    this,
                    CommonConfig.getInstance().getConfigData()?.callFailedDesc.toString(),
                    { },
                    { },
                    false, false
                )
                
                try {
                    binding?.container?.let { container ->
                        loginDialog.show(
                            container,
                            this@LiveActivityMatchX,
                            "LiveActivityMatchX loginMultiRoomFailedHandle"
                        )
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * 入channel
     */
    fun loginRoom(videoCallInfo: MatchUserRespModel.DataBean.VideoCallInfoBean?) {
        AppLogger.debug(TAG, "loginRoom ${videoCallInfo?.roomId}")
        if (videoCallInfo != null && !videoCallInfo.roomId.isNullOrEmpty()) {
            if (currentPlayType == "payZego" || currentPlayType == "freeZego" || currentPlayType == "realZego") {//zego
                videoCallInfo.roomId?.let { roomId->
                    if (!zegoLoginRoomIdList.contains(roomId)) {
                        zegoLoginRoomIdList.add(roomId)
                    }
                    val zegoUser = ZegoUser(
                        ChannelInfo.getUserId(),
                        ChannelInfo.getUserId()
                    )
                    ToastUtils.showIfDebug("room id$roomId")
                    val roomConfig = ZegoRoomConfig()
                    roomConfig.isUserStatusNotify = true
                    ZegoEngineHolder.loginRoom(roomId, roomConfig)
                }
            }
        } else {
            ToastUtils.showIfDebug("no room id")
            initLoading()
            // Nothing is pushed or pulled after the reset.
            return
        }
        if (currentPlayType == "subZego") {//订阅zego 只需拉流
            if (!videoCallInfo.hisStreamId.isNullOrEmpty()) {
                pullStreamId = videoCallInfo.hisStreamId
                pullStream(pullStreamId, CommonConfig.getInstance().getMainRoomId())
            } else {
                ToastUtils.showIfDebug("no pull Steam id")
            }
        } else {
            AppLogger.info(TAG, "login push getCurrentPlayType:$currentPlayType")
            if (!videoCallInfo.streamId.isNullOrEmpty()) {
                if(hasPermission){
                    isConnecting = false
                    pushStream(videoCallInfo.streamId)
                }
            } else {
                ToastUtils.showIfDebug("no push Steam id")
            }
            if (!videoCallInfo.hisStreamId.isNullOrEmpty()) {
                pullStreamId = videoCallInfo.hisStreamId
                pullStream(
                    pullStreamId,
                    videoCallInfo.roomId ?: CommonConfig.getInstance().getMainRoomId()
                )
            } else {
                ToastUtils.showIfDebug("no pull Steam id")
            }
        }
    }

    /**
     * 幸运礼物通知
     * @param massage LuckyNotice?
     */
    @Subscribe(thread = EventThread.MAIN_THREAD, tags = [Tag("LUCKY_NOTIFY")])
    fun luckyNotifyUpdate(massage: LuckyGiftList.LuckyNotice?) {
        massage?.let { notice->
            notice.gifts?.let { gifts->
                val controller = allStationNotifyController
                controller?.let { nc->
                    val name = notice.nickName ?: "Guest"
                    nc.showLuckyCongrats(ArrayList(gifts), name)
                }
            }
        }
    }
    /**
     * Restarts the search seconds count from 0.
     */
    fun matchedTimer() {
        matchTimer?.cancel()
        matchTimeLong=0
        matchTimer = object : CountDownTimer(Integer.MAX_VALUE.toLong(), 1000) {
            override fun onTick(millisUntilFinished: Long) {
                matchTimeLong = matchTimeLong + 1
                TimeUtils.formatDuration(matchTimeLong)
            }

            override fun onFinish() {}
        }
        matchTimer!!.start()
    }

    /**
     * Replays the saved buy popup only when every saved argument is present, then clears the saved
     * arguments either way.
     */
    @Subscribe(tags = [Tag("NotExit_SPECIAL")], thread = EventThread.MAIN_THREAD)
    fun notExitSpecial(action: String) {
        if (buyPopPendingType == BuyTypes.pendingType) {
            if (buyPopType != null && buyPopIndex != null && buyPopBtnStr != null && buyPopNotEnoughStr != null && buyPopNotEnoughBtStr != null
                    && buyPopBuyReason != null && buyPopAuthor_id != null && buyPopGirlIconUrl != null && buyPopCheckBoxStr != null && buyPopBuyLabelStr != null
                    && buyPopBuyType != null && buyPopClickCallBack != null && buyPopBuyCallBack != null && buyPopAuthorCountry != null) {
                showBuyVipAndCoins(buyPopType!!, buyPopIndex!!, buyPopBtnStr!!, buyPopNotEnoughStr!!, buyPopNotEnoughBtStr!!, buyPopBuyReason!!, buyPopAuthor_id!!,
                        buyPopGirlIconUrl!!, buyPopCheckBoxStr!!, buyPopBuyLabelStr!!, buyPopBuyType!!, buyPopClickCallBack!!, buyPopBuyCallBack!!, buyPopAuthorCountry!!)
            }
            clearBuyPopPending()
        }
    }

    @Subscribe(tags = [Tag("Notice_Skill_Msg")], thread = EventThread.MAIN_THREAD)
    fun noticeSkillMsg(arg: CommandModel?) {
        if (arg != null && arg.data != null && arg.data.msg != null) {
            binding?.clSkill?.visibility = View.VISIBLE
            binding?.tvSkillContent?.text = arg.data.msg
            skillStartTime((arg.data?.showSeconds ?: 0).toLong())
        }
    }

    /**
     * For the matching request and result codes, applies the stored area and limit and restarts
     * matching, unless the consume confirmation is on screen.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 10001) {
            if (resultCode == 10002) {
                presenter.setArea(CommonConfig.getInstance().selectedArea ?: "")
                presenter.setLimitType(CommonConfig.getInstance().choseType)
                if (confirmConsumePopup == null || !confirmConsumePopup!!.isShowing) {
                    presenter.startMatching()
                    initLoading()
                }
            }
        }
    }

    /**
     * With the call layout up, back opens the hang-up confirm, but only while the hang-up button
     * is visible. On the connecting screen back cancels once hang-up is allowed and is ignored
     * before. Anywhere else it exits the activity.
     */
    override fun onBackPressedCompat() {
        if (isConnecting) {
            if (binding != null && binding!!.liveHungOut != null && binding!!.liveHungOut!!.visibility == View.VISIBLE) {
                connectedHangOutConfirm()
            }
        } else {
            if (binding != null && binding!!.liveloading2 != null && binding!!.liveloading2!!.visibility == View.VISIBLE) {
                if (connectingAllowHangup) {
                    initLoading()
                }
                return
            }
            exitNow()
        }
    }

    /**
     * The page names are captured before super.onCreate. The presenter is built before initLoading
     * because initLoading resets it. The SDK handler is registered before the first search view.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        AppLogger.info(TAG, "onCreate")
        rechargeTriggerPage = SensorLogReporter.getFirstPageName()
        rechargePreviousPage = SensorLogReporter.getSecondPageName()
        setAllowScreenCapture(true)
        super.onCreate(savedInstanceState)
        CommonConfig.getInstance().newUserShow()
        CommonConfig.getInstance().microphoneDaily()
        RxBus.get().post("CLOSE_LIVE_ROOM_PICTURE_IN_PICTURE", "")

        followModule = FollowModule(PAGE, FollowFrom.liveMatch)
        if (!CommonConfig.getInstance().isMatchEntered) {
            CommonConfig.getInstance().markMatchEntered()
        }
        // The ad counter is only raised from 0 to 1.
        val count = MmkvPreferences.getDefault().getInt(PrefKeys.AdKeysHolder.adCount, 0)
        if (count < 1) {
            MmkvPreferences.getDefault().putInt(PrefKeys.AdKeysHolder.adCount, count + 1)
        }
        binding = ActivityLiveMatchxBinding.inflate(layoutInflater)
        setContentView(binding?.root)

        // 设置当前页面不锁屏
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        presenter = ChatDetailPresenter(this)
        keyboardHeightProvider = KeyboardHeightProvider(this)

        chose = intent?.getStringExtra("data")
        presenter.setLimitType(chose)

        matchNum = MmkvPreferences.getDefault().getLong(PrefKeys.matchNum, 0L)
        hasPermission = checkOrRequestPermission()
        //没有权限直接结束掉页面
        if (!hasPermission) {
            finish()
        }

        initSdk()
        initView()
        initLoading()
        initGameView()
    }

    /**
     * Clears the gift queue, pages, popups, timers and streams. It leaves the call room unless it
     * is the main room, releases the presenter and handler, and reports how long the match screen
     * was open.
     */
    override fun onDestroy() {
        giftAnimator?.clearAll()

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
        giftStartTimer?.cancel()
        gameStartTimer?.cancel()
        gameAnimator?.cancel()
        skillTimer?.cancel()
        matchConnecting?.cancelCountdown()
        consumeTimer?.cancel()
        pauseStream()

        try {
            if (GSYVideoManager.instance().isPlaying) {
                GSYVideoManager.instance().pause()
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
        stopVideoCall_CallId = ""
        AppLogger.debug(TAG, "onDestroy")
        presenter.cancelLoad()
        presenter.setCallId("")
        CommonConfig.getInstance().setMatchAuthorId("")
        keyboardHeightProvider?.close()
        presenter?.release()
        meassageTimer?.dispose()
        CommonConfig.getInstance().unregisterEventHandler(eventHandler)

        if (null != stopPlayRunnable) {
            ThreadUtil.cancelMainTask(stopPlayRunnable)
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
        consumeCount = 0
        val timeStamp = System.currentTimeMillis()
        val jsonObject = JSONObject()
        try {
            jsonObject.put("duration_time", (timeStamp - startMatchTime) / 1000)
            UiLogHandler.getInstance().reportTask(SensorsLogConst.Tasks.VIDEO_CHAT_END, jsonObject)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

    }

    /**
     * A positive height lifts the input and tips by keyboard height plus xHeight, and the chat
     * list by another 70 dp. For example height 800 with xHeight 0 moves the input layout to -800.
     * A non-positive height stores its magnitude in xHeight and puts everything back.
     */
    override fun onKeyboardHeightChanged(height: Int, orientation: Int) {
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
                        AppContextHolder.appContext,
                        70f
                    )
                ).toFloat()

            )?.setDuration(0)?.start()
            binding?.liveInputMsg?.requestFocus()
        } else {
            isKeyboardShow = false
            // The gift guide countdown restarts only after the keyboard has been shown at least
            // once.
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

    /**
     * The keyboard listener is only attached while resumed.
     */
    override fun onPause() {
        super.onPause()
        keyboardHeightProvider?.setListener(null)
    }

    /**
     * Returning after onStop restarts matching only if no call was connected.
     */
    override fun onResume() {
        DebugLogger.debug(TAG, "onResume")
        super.onResume()
        keyboardHeightProvider?.setListener(this)
        isToAdd = false
        if (hasStop) {
            if (!hasConnected) {
                presenter?.resumeMatching()
                presenter?.startMatching()
                matchTimer?.start()
            }
            hasStop = false
        }
    }

    /**
     * Stops matching and the timers and tells the server the user left. If the app is still in the
     * foreground the screen is kept. Otherwise zego calls end through toAppBackground and other
     * types just finish.
     */
    override fun onStop() {
        DebugLogger.debug(TAG, "onStop videoCallType:$videoCallType")
        cancelCommonTimer()
        presenter?.stopMatching()
        presenter!!.cancelLoad()
        hasStop = true
        matchTimer?.cancel()
        cancelLeaveTimer()
        blurTimer?.cancel()
        leaveHome()
        super.onStop()
        if (AppContextHolder.isAppInForeground()) return
        when (videoCallType) {
            "subZego", "freeZego", "realZego", "payZego" -> toAppBackground()
            else -> finish()
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            keyboardHeightProvider?.refresh()
        }
    }


    @Subscribe(tags = [Tag("SPECIAL_SHOW_POP")], thread = EventThread.MAIN_THREAD)
    fun openBuyCountDown(action: String) {
        clearBuyPopPending()
    }

    override fun openFreeFinishTipPop() {
        if (!isFinishing && !isDestroyed) {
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
        when (videoCallType) {
            "subZego", "freeZego", "payZego", "freeVideo", "payVideo" -> {
            }
            else -> return
        }
        // For a card with an id of 0 or more, the card is also posted as used.
        currentData?.let {
            ApiProvider.reportPlayStart(
                it.girlId, videoCallType, cardId
            )
            cardId?.let { cardId ->
                if (cardId >= 0) {
                    RxBus.get().post("UPDATE_CARD_USED", cardId)
                }
            }
        }
    }

    /**
     * Starts the local camera preview in the small view, and only with permission.
     */
    fun previewUserCamera() {
        if (hasPermission) {
            val canvas = ZegoCanvas(binding?.liveUserCamera!!)
            canvas.viewMode = ZegoViewMode.ASPECT_FILL
            ZegoEngineHolder.startPreviewMain(canvas)
        }
    }

    /**
     * Plays the stream in the remote view, asks for the chosen quality layer and unmutes the
     * speaker.
     */
    fun pullStream(streamId: String, roomId: String) {
        DebugLogger.debug(TAG, "pullStream")
        val canvas = ZegoCanvas(binding?.liveStreamCamera!!)
        canvas.viewMode = ZegoViewMode.ASPECT_FILL
        val config = ZegoPlayerConfig()
        config.roomID = roomId
        engine?.startPlayingStream(streamId, canvas, config)
        engine?.setPlayStreamVideoType(streamId, zegoVideoStreamType)
        engine?.muteSpeaker(false)
    }

    /**
     * Publishes on the main channel in the room id stored in CommonConfig.
     */
    fun pushStream(streamId: String) {
        DebugLogger.debug(TAG, "pushStream")
        ToastUtils.showIfDebug("start push $streamId")
        val config = ZegoPublisherConfig()
        config.roomID = CommonConfig.getInstance().getRoomId()
        engine?.startPublishingStream(streamId, config, ZegoPublishChannel.MAIN)
    }

    /**
     * Stores the match and, when it has active chat lines, replaces the quick-reply suggestions
     * with them.
     */
    override fun setData(dataBean: VideoCallBean) {
        currentData = dataBean
        dataBean.activeChatMsgList?.takeIf { it.isNotEmpty() }?.let {
            adapter.data.clear()
            adapter.addData(dataBean.activeChatMsgList)
        }
    }


    override fun showBuy() {
        showBuyPop("coinsBuyGift", 1, true, false)
    }

    /**
     * Type 0 opens the VIP page; any other type builds the coin popup, which clears itself on
     * dismiss. The show is delayed by 300 ms, at the bottom while the keyboard is up and in the
     * centre otherwise. Nothing happens once the activity is finishing.
     */
    fun showBuyVipAndCoins(
        type: Int,
        index: Int,
        btnStr: String,
        notEnoughStr: String,
        notEnoughBtStr: String,
        buyReason: String,
        author_id: String,
        girlIconUrl: String,
        checkBoxStr: String,
        buyLabelStr: String,
        buyType: String,
        clickCallBack: ViewUtils.ClickCallBack,
        buyCallBack: BillingRepository.BuyCallBack,
        author_country: String,
        dismissListener: ViewUtils.PopDismissListener? = null,
    ) {
        if(isFinishing || isDestroyed){
            return
        }
        if (type == 0) {
            /* VIP */
            SensorLogReporter.setSecondPageName(SensorLogReporter.getFirstPageName())
            SensorLogReporter.setFirstPageName(UserSession.currentPage())
            val intent = Intent(this, AddVipActivity::class.java)
            /* 显示通过视频匹配进入*/
            intent.putExtra("PARAMS_ARG2", AIEntryKeys.getMatchX())
            intent.putExtra("PARAMS_ARG1", buyReason)
            startActivity(intent)
        } else {
            /* Coin */
            SensorLogReporter.setSecondPageName(SensorLogReporter.getFirstPageName())
            SensorLogReporter.setFirstPageName(UserSession.coinsPage())
            buyVipAndCoinPopup  = ViewUtils.createBuyPopup(
                this,
                PAGE,
                type,
                index,
                buyType,
                clickCallBack,
                object : ViewUtils.PopDismissListener {
                    override fun onDismiss() {
                        buyVipAndCoinPopup = null
                        resetWindow()
                        dismissListener?.onDismiss()
                    }
                },
                buyCallBack,
                btnStr,
                notEnoughStr,
                notEnoughBtStr,
                buyReason,
                author_id,
                girlIconUrl,
                checkBoxStr,
                buyLabelStr,
                -1,
                entryChannel = EntryChannelKeys.getMatchX(),
                videoChatKey = VideoChatKeys.matchXKey,
                videoCallType = videoCallType,
                author_country = author_country,
                isLayoutBottom = true,
            )
        }

        try {
            if (!isFinishing && !isDestroyed) {
                supportFragmentManager?.let {
                    if (!isFinishing && !isDestroyed) {
                        //键盘在显示
                        if (isKeyboardShow) {
                            ThreadUtil.runOnMainThreadDelayed({
                                showBuyVipAndCoinsPopupBottom()
                            }, 300)
                        }
                        //键盘没显示
                        else {
                            ThreadUtil.runOnMainThreadDelayed({
                                showBuyVipAndCoinsPopupCenter()
                            }, 300)
                        }
                    }

                }

            }
        } catch (e: Throwable) {
        }
    }

    fun showCoinsRunOutPopup() {
        showBuyPop("coinsPerVideoCall", 1, true, false)
    }
	/**
	 * Builds the consume confirmation once and reuses it; dismissing it runs
	 * runConfirmConsumePopup. The coin icon span covers the last nine to four characters. For
	 * example in "…cost 30 icon/min" it replaces " icon" and leaves "/min".
	 */
	fun showConfirmConsumePopup() {
		if (confirmConsumePopup == null) {
			confirmPopupView = LayoutInflater.from(this@LiveActivityMatchX)
				.inflate(
					OtherR.layout.free_play_pop2,
					null
				)
			confirmPopupView?.setOnKeyListener { view, keyCode, event ->
				onConfirmPopupKey(view, keyCode, event)

			}
			val cancel: TextView? = confirmPopupView?.findViewById(OtherR.id.cancel)
			val ok: TextView? = confirmPopupView?.findViewById(OtherR.id.ok)
			tip = confirmPopupView?.findViewById(OtherR.id.tip)
			confirmPopupIcon = confirmPopupView?.findViewById(OtherR.id.free_popup_icon)
			cancel?.let {
				it.singleClick {
					onCancelConsumeClick(it)
				}

			}
			ok?.let {
				it.singleClick {
					onGotItConsumeClick(it)
				}
			}
			confirmConsumePopup = PopupWindow(confirmPopupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true).apply {
				setOnDismissListener {
					runConfirmConsumePopup(this@LiveActivityMatchX)

				}
			}
			confirmConsumePopup?.setBackgroundDrawable(null)
		}

		confirmPopupIcon?.let { loadIcon(it) }

		if (currentPlayType == "mock") {
			cacheVideo()
		}
		val logParams = JSONObject()
		try {
			logParams.put("page_url", "connecting")
			logParams.put("source_channel", PageKeys.matchX)
			logParams.put("roomid", currentData?.roomInfo?.roomId ?: "")
			logParams.put("author_id_str", currentData?.girlId)
			UiLogHandler.getInstance().reportTask(Tasks.ITS_A_MATCH_POP, logParams)
		} catch (e: Exception) {
			e.printStackTrace()
		}
		val imgDrawable1 = resources.getDrawable(ConfigR.drawable.coins, null)
		AppManager.let {
			imgDrawable1.setBounds(0, 0, AutoSizeUtils.sp2px(it.appContext, 15f), AutoSizeUtils.sp2px(it.appContext, 15f))
		}
		val span = CenteredImageSpan(imgDrawable1, 1)
		val spanText = SpannableString("Video call with " + currentData?.nickname + " will cost ${getCoinsPerMin()} icon/min")
		spanText.setSpan(
			span,
			spanText.length - 9,
			spanText.length - 4,
			Spanned.SPAN_INCLUSIVE_EXCLUSIVE
		)
		tip?.text = spanText
		confirmPopupView?.isFocusable = false
		confirmPopupView?.isFocusableInTouchMode = false
		confirmConsumePopup?.showAtLocation(binding?.hackIcon, Gravity.CENTER, 0, 0)
		hasShowingConfirmPopup = true


	}

	/**
	 * Newer confirmation layout, built once, showing the partner card and price. Cancel and close
	 * only log and dismiss; "got it" sets the continue flag first.
	 */
	fun showConfirmConsumePopupNew() {
		if (confirmConsumePopup == null) {
			confirmPopupView = LayoutInflater.from(this@LiveActivityMatchX)
				.inflate(
					OtherR.layout.match_play_confirm_pop,
					null
				)
			confirmPopupView?.setOnKeyListener { view, keyCode, event ->
				onConfirmPopupKey(view, keyCode, event)

			}
			val cancel: TextView? = confirmPopupView?.findViewById(OtherR.id.cancel)
			val ok: TextView? = confirmPopupView?.findViewById(OtherR.id.ok)
			val close: View? = confirmPopupView?.findViewById(OtherR.id.close)
			tip = confirmPopupView?.findViewById(OtherR.id.tip)
			nikeName = confirmPopupView?.findViewById(LiveR.id.nick_name)
			age = confirmPopupView?.findViewById(OtherR.id.age)
			country = confirmPopupView?.findViewById(OtherR.id.country)
			price = confirmPopupView?.findViewById(OtherR.id.price)
			confirmPopupIcon = confirmPopupView?.findViewById(OtherR.id.free_popup_icon)
			cancel?.let {
				it.singleClick {
					closeFromTextView(this@LiveActivityMatchX, it)
				}

			}
			close?.let {
				it.singleClick {
					closeFromView(this@LiveActivityMatchX, it)
				}
			}
			ok?.let {
				it.singleClick {
					gotItFromTextView(this@LiveActivityMatchX, it)
				}
			}
			confirmConsumePopup = PopupWindow(confirmPopupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true).apply {
				setOnDismissListener {
					runConfirmConsumePopupNew(this@LiveActivityMatchX)

				}
			}
			confirmConsumePopup?.setBackgroundDrawable(null)
		}

		confirmPopupIcon?.let { loadIcon(it) }

		if (currentPlayType == "mock") {
			cacheVideo()
		}
		val logParams = JSONObject()
		try {
			logParams.put("page_url", "connecting")
			logParams.put("source_channel", PageKeys.matchX)
			logParams.put("roomid", currentData?.roomInfo?.roomId ?: "")
			logParams.put("author_id_str", currentData?.girlId)
			UiLogHandler.getInstance().reportTask(Tasks.ITS_A_MATCH_POP, logParams)
		} catch (e: Exception) {
			e.printStackTrace()
		}
		val imgDrawable1 = resources.getDrawable(ConfigR.drawable.coins, null)
		AppManager.let {
			imgDrawable1.setBounds(0, 0, AutoSizeUtils.sp2px(it.appContext, 15f), AutoSizeUtils.sp2px(it.appContext, 15f))
		}
		val span = CenteredImageSpan(imgDrawable1, 1)
		tip?.text = currentData?.desc
		nikeName?.text = currentData?.nickname
		if ("female" == currentData?.gender) {
			age?.setCompoundDrawablesWithIntrinsicBounds(ConfigR.drawable.drawable_female, 0, 0, 0)
		} else {
			age?.setCompoundDrawablesWithIntrinsicBounds(ConfigR.drawable.drawable_male, 0, 0, 0)
		}
		age?.text = "${currentData?.age}"
		country?.text = currentData?.locale
		price?.text = "${getCoinsPerMin()}" + "${resources.getString(ConfigR.string.coins_min_label)}"
		confirmPopupView?.isFocusable = false
		confirmPopupView?.isFocusableInTouchMode = false
		confirmConsumePopup?.showAtLocation(binding?.container, Gravity.CENTER, 0, 0)
		hasShowingConfirmPopup = true


	}

	/**
	 * The stub is inflated on first use. The charge label fades in over 2000 ms, then is hidden
	 * with alpha set back to 0.01, so the next charge animates again.
	 */
	fun showConsumeAnimation() {
		if (binding?.consumeAnimateLayoutVs?.parent != null) {
			consumeAnimateView = ActivityLiveConsumeAnimateLayoutBinding.bind(binding?.consumeAnimateLayoutVs?.inflate()!!)
		}
		consumeAnimateView?.consumePrice?.text = " -${getCoinsPerMin()} "
		consumeAnimateView?.consumeAnimateLayout?.visibility = View.VISIBLE
		consumeAnimateView?.consumeAnimateLayout
			?.animate()
			?.alpha(1.0f)
			?.setDuration(2000)
			?.setListener(object : Animator.AnimatorListener {
				override fun onAnimationStart(animation: Animator) {}

				override fun onAnimationEnd(animation: Animator) {
					consumeAnimateView?.consumeAnimateLayout?.post {
						consumeAnimateView?.consumeAnimateLayout?.visibility = View.GONE
						consumeAnimateView?.consumeAnimateLayout?.alpha = 0.01f

					}
					AppLogger.debug(tag, "onAnimationEnd: ")
				}

				override fun onAnimationEnd(
					animation: Animator,
					isReverse: Boolean
				) {
					AppLogger.debug(tag, "onAnimationEnd2: ")
					super.onAnimationEnd(animation, isReverse)
				}

				override fun onAnimationStart(
					animation: Animator,
					isReverse: Boolean
				) {
					super.onAnimationStart(animation, isReverse)


				}

				override fun onAnimationCancel(animation: Animator) {
					AppLogger.debug(tag, "onAnimationCancel: ")
				}

				override fun onAnimationRepeat(animation: Animator) {}
			})
			?.start()
	}

	/**
	 * Only shows while no partner is in the room. The popup is built once, and currentExit is
	 * updated on every call so the exit button uses the latest value.
	 */
	fun showExitPopu(currentExit: Int) {
		if (!hasUser) {
			this.currentExit = currentExit
			if (exitPopup == null) {
				val view = LayoutInflater.from(this@LiveActivityMatchX).inflate(LiveR.layout.popu_exit_live, null)
				val exit = view.findViewById<TextView>(LiveR.id.exit)
				val ok = view.findViewById<TextView>(LiveR.id.ok)
				exit?.let {
					it.singleClick {
						onExitPopupCancelClick(this@LiveActivityMatchX, it)
					}
				}
				ok?.let {
					it.singleClick {
						onExitPopupOkClick(this@LiveActivityMatchX, it)
					}
				}
				exitPopup = QMUIPopups.popup(this, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
					.preferredDirection(2)
					.view(view)
					.dismissIfOutsideTouch(true)
					.dimAmount(0.6f)
					.arrow(false)
					.animStyle(3)
					.onDismiss { resetWindow() }
				view.findViewById<View>(LiveR.id.exit)?.let {
					it.singleClick {
						onExitPopupCancelClick(this@LiveActivityMatchX, it)
					}
				}
			}
			if (!isFinishing && !isDestroyed) {
				val logParams = JSONObject()
				try {
					logParams.put("page_url", "connecting")
					logParams.put("source_channel", PageKeys.matchX)
					logParams.put("roomid", currentData?.roomInfo?.roomId ?: "")
					logParams.put("author_id_str", currentData?.girlId ?: null)
					UiLogHandler.getInstance().reportTask(Tasks.STOP_CONNECTING_POP, logParams)
				} catch (e: Exception) {
					e.printStackTrace()
				}
				binding?.liveGiftBox?.let {
					exitPopup?.show(it)
				}
			}
		}
	}
	/**
	 * Followed shows the liked icon, unfollowed the like icon.
	 */
	@Subscribe(thread = EventThread.MAIN_THREAD, tags = [Tag("FOLLOW_EVENT")])
	fun showFollowState(followModel: FollowEvent) {
		if (followModel.isFollowed) {
			showUnLike()

		} else {
			showLike()

		}
	}

	/**
	 * Builds the free hint popup from the match and shows it centred; the window reference is
	 * cleared when the popup is answered.
	 */
	fun showFreeHintPopup() {
		if (currentData != null) {
			val data = CallPopupData()
			currentData?.let {
				data.bindVideoCall(it)
			}
			val window = PopupHelper.createMatchFreePopup(this, data, object : CallPopupListener {
				override fun onCancel() {
					this@LiveActivityMatchX.showFreeHintPopupWindows = null
				}

				override fun onConfirm() {
					this@LiveActivityMatchX.showFreeHintPopupWindows = null
				}
			})
			showFreeHintPopupWindows = window
			if (window != null) {
				try {
					window.showAtLocation(binding?.container, Gravity.CENTER, 0, 0)
				} catch (e: Throwable) {
					e.printStackTrace()
					CrashReport.postCatchedException(Throwable("LiveActivityMatchX showFreeHintPopup", e))

				}

			}
		}

	}

    /**
     * Shows a guide bubble over the gift button, using the notice text from the account when there
     * is one.
     */
    fun showGiftAnimation() {
        val tv = TextView(this)
        tv.text = resources.getString(R.string.activity_live_tv18)
        val giftNotice = CommonConfig.AccountManager.getInstance().getNoticeText()
        if (!giftNotice.isNullOrBlank()) {
            tv.text = giftNotice
        }
        tv.setTextColor(Color.parseColor("#201E1E"))
        tv.setPadding(
            QMUIDisplayHelper.dp2px(this, 20),
            0,
            QMUIDisplayHelper.dp2px(this, 20),
            QMUIDisplayHelper.dp2px(this, 5)
        )
        tv.gravity = 17
        tv.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            QMUIDisplayHelper.dp2px(this, 68)
        )
        tv.setBackgroundResource(R.drawable.icon_gift_animation_bg)

        mGiftPopup = QMUIPopups.popup(this, ViewGroup.LayoutParams.WRAP_CONTENT)
            .preferredDirection(0)
            .view(tv)
            .edgeProtection(QMUIDisplayHelper.dp2px(this, 20))
            .offsetYIfBottom(QMUIDisplayHelper.dp2px(this, 5))
            .shadow(true)
            .arrow(true)
            .animStyle(3)
        if (!isFinishing && !isDestroyed) {
            binding?.liveGiftBox?.let {
                mGiftPopup?.show(it)
            }

            if (!isShowedGiftGuide) {
                isShowedGiftGuide = true
            }
        }
    }

    fun showLike() {
        followStatus = "Follow"
        binding?.ivFollow?.setImageResource(R.drawable.icon_like)
    }

    /**
     * Switches to the connected layout and counts the match. The third match sets isAddIcon, which
     * onDestroy posts.
     */
    fun showLiveLayout() {
        currentData?.let {
            CommonConfig.AccountManager.getInstance().setLastGirlId(it.girlId)
        }
        AppLogger.debug(TAG, "showLiveLayout")
        hideBlur()
        if (videoCallType != "freeZego" && videoCallType != "subZego") {
            binding?.isFree?.visibility = View.INVISIBLE
        }

        isConnecting = true
        matchNum++
        if (matchNum == 3L) {
            isAddIcon = true
        }

        MmkvPreferences.getDefault().putLong(PrefKeys.SettingsStore.getUserKey(), matchNum)

        binding?.liveLayout?.visibility = View.VISIBLE
        binding?.liveLoading?.visibility = View.GONE
        binding?.liveloading2?.visibility = View.GONE
        matchConnecting?.cancelCountdown()
        binding?.liveStreamCamera?.visibility = View.VISIBLE
        loadIcon(binding!!.liveIcon)
        previewUserCamera()
    }

    /**
     * Creates the loading dialog once and shows it again on later calls.
     */
    fun showLoading() {
        if (loading == null) {
            loading = ViewUtils.showLoadingDialog(this, "", false)
        }
        loading?.show()
    }

    /**
     * Shows the connecting screen for a match. It stops searching, billing and the message timer,
     * picks a random avatar index from 0 to 3 and prepares the chat adapter and send button.
     */
    override fun showLoading2(dataBean: VideoCallBean) {
        AppLogger.debug(TAG, "showLoading2")
        this.currentData = dataBean

        connectingStartTime = System.currentTimeMillis()
        stopPage = CallingStates.getConnecting()
        val connecting = MatchConnectingView(binding!!.containerAnim2, this)
        this.matchConnecting = connecting
        connecting.show()
        matchConnecting?.bind(dataBean)

        binding?.liveName?.text = dataBean.nickname
        binding?.liveLocation?.text = CountryHelper.getCountryDisplayName(dataBean.locale, "1")
        val age = dataBean.age
        binding?.tvAge?.text = age.toString()
        dataBean.gender?.let { gender ->
            when (gender) {
                "female" -> {
                    binding?.ivGender?.setImageResource(R.drawable.profile_icon_female)
                }

                else -> {
                    binding?.ivGender?.setImageResource(R.drawable.profile_icon_male)
                }
            }
        }

        binding?.liveloading2?.visibility = View.VISIBLE
        // Example: connectingHungupShowSec 3 keeps back and hang-up off for 3000 ms. The pending
        // task is only scheduled when none is waiting.
        if (dataBean.connectingHungupShowSec > 0) {
            // Hang-up stays hidden until the configured delay has passed
            connectingAllowHangup = false
            if (updateConnectingAllowHangupRunnble == null) {
                updateConnectingAllowHangupRunnble = Runnable {
                    connectingAllowHangup = true
                    updateConnectingAllowHangupRunnble = null
                    matchConnecting?.setHangUpVisible(true, object : MatchConnectingView.HangUpListener {
                        override fun onHangUp() {
                            onBackPressedCompat()
                        }
                    })
                }
                ThreadUtil.runOnMainThreadDelayed(
                    updateConnectingAllowHangupRunnble!!,
                    1000L * dataBean.connectingHungupShowSec
                )
            }

            matchConnecting?.setHangUpVisible(false, null)
        } else {
            removeUpdateConnectingAllowHangupRunnble()
            connectingAllowHangup = true
            matchConnecting?.setHangUpVisible(true, object : MatchConnectingView.HangUpListener {
                override fun onHangUp() {
                    onBackPressedCompat()
                }
            })
        }

        binding?.liveLoading?.visibility = View.GONE
        isConnecting = false

        consumeTimer?.cancel()

        cancelMatchTimer()

        meassageTimer?.dispose()
        hideSoftInput()
        matchSearching?.stopAnimation()
        matchConnecting?.startProgress()
        randomIcon = Random().nextInt(222) % 4
        dotAnimationSetVisibility(View.GONE)

        loadAuthorIcon()
        // The adapter is created once; later matches reuse it with the new partner id and gender
        // after clearing it.
        binding?.liveChatList?.let { chatList ->
            if (chatList.adapter != null) {
                (chatList.adapter as LiveChatAdapter).clearAllData()
                (chatList.adapter as LiveChatAdapter).updateAId(dataBean.girlId ?: "")
                (chatList.adapter as LiveChatAdapter).updateGender(dataBean.gender ?: "")
            } else {
                chatList.adapter = LiveChatAdapter(
                    dataBean.gender ?: "",
                    dataBean.girlId ?: "",
                    dataBean.avatar ?: "",
                    dataBean.nickname ?: "", ChatMessageListener(dataBean, this@LiveActivityMatchX))
                (chatList.adapter as LiveChatAdapter).clearAllData()
            }
        }
        presenter.loadGirlInfo(dataBean.girlId)
        binding?.send?.let { send ->
            onSingleClick(send) {
                val msg = binding?.liveInputMsg?.text.toString()
                if (!TextUtils.isEmpty(msg)) {
                    // Once the call layout is up, text goes out through the presenter.
                    if (isConnecting) {
                        presenter.sendText(msg)
                    } else {
                        // Before the call connects the message is shown in the chat but not
                        // delivered.
                        val item = ChatItem()
                        item.msgType = "text"
                        item.fromId = ChannelInfo.getUserId()
                        item.sendTime = System.currentTimeMillis()
                        val contentModel = ChatContentModel()
                        contentModel.type = "text"
                        contentModel.text = msg
                        item.contentModel = contentModel
                        item.content = CommonConfig.AccountManager.getInstance().getGson()?.toJson(contentModel)
                        insertMsg(item, true)
                    }
                    binding?.liveInputMsg?.setText("")
                }
            }
        }
        // The previous watcher is removed first so repeated matches do not stack listeners.
        inputTextWatcher?.let { binding?.liveInputMsg?.removeTextChangedListener(it) }
        inputTextWatcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if ((s?.length ?: 0) > 0) {
                    binding?.send?.setImageResource(R.drawable.btn_send_msg)
                } else {
                    binding?.send?.setImageResource(R.drawable.btn_send_nomsg)
                }
            }

            override fun afterTextChanged(s: Editable?) {

            }

        }
        binding?.liveInputMsg?.addTextChangedListener(inputTextWatcher)
    }

    /**
     * Starts a matched call. It stores the match and type, syncs the card, free-IM ids and coins,
     * then starts each type. Recorded types wait at least 3 s after matching, zego types join the
     * room, payZego resumes directly and "10s" only caches the video after 10 s.
     */
    override fun showMatchResult(data: VideoCallBean) {

        isVideoFirstFrame = false
        if (isDestroyed || isFinishing) {
            // 界面可能已经销毁了
            pauseStream()
            logOutRoom(currentData?.roomInfo?.roomId)
            return
        }

        setAllowScreenCapture(false)
        updateSetScreenCapture()

        DebugLogger.debug(TAG, "showMatchResult:${data.nickname},${data.videoCallType}")
        currentData = data
        videoCallType = data.videoCallType ?: ""
        logVideoCallConnecting()

        stopVideoCall_CallId = ""
        cardId = currentData?.cardId
        currentData?.cardType?.let {
            cardType = it
        }
        if ("freeZego" == data.videoCallType) {
            CommonConfig.getInstance().setFreeImNormalMaleId(data.girlId)
            CommonConfig.getInstance().setFreeImNormalMaleTaskId(data.roomInfo?.callId ?: "")
        } else if ("payZego" == data.videoCallType) {
            CommonConfig.getInstance().setFreeImNormalMaleId(data.girlId)
        } else {
            CommonConfig.getInstance().setFreeImNormalMaleId("")
            CommonConfig.getInstance().setFreeImNormalMaleTaskId("")
        }
        // A negative coin value from the match is ignored; a different balance is stored and
        // broadcast.
        if (data.coins >= 0 && CommonConfig.getInstance().coins != data.coins) {
            CommonConfig.getInstance().coins = data.coins
            RxBus.get().post("UPDATE_TASK", CommonConfig.getInstance().coins.toString())
        }
        // 连接成功统计
        connectUsedTime = System.currentTimeMillis() - connectStartTime
        presenter.loadGirlInfo(data.girlId)
        DebugLogger.debug(TAG, "videoCall: $videoCallType")
        CommonConfig.getInstance().isShowChatAppMsg = currentData?.showAppMsg ?: true
        // In-chat app messages are turned off for paid and free video and zego calls.
        if (videoCallType == "payZego" ||
            videoCallType == "payVideo" ||
            videoCallType == "freeZego" ||
            videoCallType == "freeVideo"
        ) {
            CommonConfig.getInstance().isShowChatAppMsg = false
        }

        // 设置提示文案
        showTips()
        if (currentData?.reportTypeMap.isNullOrEmpty()) {
            binding?.report?.visibility = View.GONE
        } else {
            binding?.report?.visibility = View.VISIBLE
        }
        // Spin options with no stock get a gift id of -1.
        if (!currentData?.spinOptionList.isNullOrEmpty()) {
            currentData?.spinOptionList?.forEach {
                if (it.num <= 0) {
                    it.giftId = -1
                }
            }
        }

        hideGiftMenu()

        when (videoCallType) {
            "blurVideo" -> {
                startLeaveTimer()
                presenter?.startLoadHistory(currentData?.userType ?: "", true)
                // Example: connectUsedTime 1200 waits 1800 ms; 3000 or more continues at once.
                startTimer(if (connectUsedTime < 3000) {
                    3000 - connectUsedTime
                } else {
                    0L
                })
                {
                    continueVideo()
                }
            }
            "subZego" -> {
                startLeaveTimer()
                loginRoom(data.roomInfo)
            }
            "freeZego" -> {
                startLeaveTimer()
                loginRoom(data.roomInfo)
            }
            "realZego" -> {
                startLeaveTimer()
                loginRoom(data.roomInfo)
            }
            "payZego" -> {
                continueVideo()
            }
            "freeVideo" -> {
                startLeaveTimer()
                presenter?.startLoadHistory(currentData?.userType ?: "", true)
                startTimer(if (connectUsedTime < 3000) {
                    3000 - connectUsedTime
                } else {
                    0L
                })
                {
                    continueVideo()
                }
            }
            "10s" -> {
                startTimer(10000) {
                    cacheVideo()
                }
            }
            "payVideo" -> {
                startLeaveTimer()
                presenter?.startLoadHistory(currentData?.userType ?: "", true)
                cacheVideo()
                startTimer(if (connectUsedTime < 3000) {
                    3000 - connectUsedTime
                } else {
                    0L
                })
                {
                    continueVideo()
                }
            }
            else -> {
            }
        }

        // realZego shows the liked icon; every other type shows the like icon.
        if (videoCallType == "realZego") {
            showUnLike()
        } else {
            if (!hasClickBlurLike) {
                if (data.userType == "chatGirl" ||
                    data.userType == "mock"
                ) {
                    showLike()
                }else {
                    showLike()
                }
            }else {
                showLike()
            }
        }

        if (data.ifShowFollow) {
            binding?.ivFollow?.visibility = View.VISIBLE
        } else {
            binding?.ivFollow?.visibility = View.GONE
        }

        bannerInit()
    }

    /**
     * Drops input focus and the keyboard, then opens the buy popup with the presenter's no-coin
     * tip.
     */
    fun showNoCoinPopu(authorId: String, avatar: String?, productType: Int) {
        binding?.liveInputMsg?.isFocusable = false

        hideSoftInput()
        val btnText = resources.getString(R.string.Buy_Vip_And_Coins_tv52)
        val title = ""
        val content = presenter.getNoCoinTip()

        val vipContent = AvatarLoader.getInstance().resolveUrl(authorId, avatar ?: "")
        val vipBtnText = resources.getString(R.string.Buy_Vip_And_Coins_tv39)

        showBuyVipAndCoins(
            productType,
            0,
            btnText,
            title,
            "",
            content,
            authorId,
            vipContent,
            "",
            vipBtnText,
            "live_chat",
            {},
            object : BillingRepository.BuyCallBack {},
            currentData?.locale ?: ""
        )
    }

    override fun showRemainTimes(remainTimes: Int) {
        binding?.remainTimes?.text = remainTimes.toString()
    }

    /**
     * 直播开始弹窗提示
     */
    fun showStartAlertMsg() {
        if (currentData?.callStartAlertMsg.isNullOrBlank()) {
            return
        }
        val popup = PopuWindowsHint.createHintPopup(
            this,
            currentData?.callStartAlertMsg.toString(),
            {},
            {
                liveHungOutFinish()
            },
            true,
            true,
            resources.getString(R.string.pop_tips5),
            resources.getString(R.string.cancel)
        )
        try {
            window.decorView?.let { popup.show(it, this, "LiveActivityMatchX showStartAlertMsg") }
        } catch (e: Exception) {}
    }

    fun showUnLike() {
        followStatus = "Followed"
        binding?.ivFollow?.setImageResource(R.drawable.icon_liked)
    }

    /**
     * Counts call seconds. Paid types show time past matchPlaySec; with 10 free seconds, tick 9
     * shows 9 (a negative value falls back), tick 10 shows 0 and tick 15 shows 5. At
     * showContinueTipsStartSec a tip appears. At matchPlaySec a paid call starts billing or hangs
     * up, depending on isSwitchPayFlag.
     */
    fun startCountTime() {
        checkShowLikeMsg()
        timeCountTimer?.cancel()
        timeCountLong = 0
        binding?.liveFreeTime?.visibility = View.VISIBLE
        timeCountTimer = object : CountDownTimer(Integer.MAX_VALUE.toLong(), 1000) {
            @SuppressLint("SetTextI18n")
            override fun onTick(millisUntilFinished: Long) {
                timeCountLong++
                var showTime = timeCountLong
                if (videoCallType == "payVideo" || videoCallType == "payZego") { showTime -= currentData?.matchPlaySec ?: 0 }
                if(showTime < 0) showTime = timeCountLong
                val showTimeStr = TimeUtils.formatDuration(showTime)
                binding?.liveFreeTime?.text = showTimeStr
                val screenshotSec = currentData?.showContinueTipsStartSec ?: -1
                if (screenshotSec >= 0 && timeCountLong == screenshotSec) {
                    if (currentData?.showMatchContinueTipsBtn == true) {
                        // Remaining free time in ms for the deduction tip; for example
                        // matchPlaySec 30 at second 25 gives 5000.
                        val surplusTimes = (currentData?.matchPlaySec ?: 0) - timeCountLong
                        if (surplusTimes > 0) {
                            showSwitchPayTip(surplusTimes * 1000L)
                        }
                    }else {
                        // 提示未显示时才显示
                        if (binding?.llFreeRemainTimeTip?.visibility != View.VISIBLE) {
                            binding?.llFreeRemainTimeTip?.visibility = View.VISIBLE
                        }
                    }
                } else if (timeCountLong == (currentData?.matchPlaySec ?: 0)) {
                    if (videoCallType == "payVideo" || videoCallType == "payZego") {
                        if(isSwitchPayFlag) {
                            consumeCoin()
                        }else {
                            liveHungOutFinish()
                        }
                    }
                    binding?.llFreeRemainTimeTip?.visibility = View.INVISIBLE
                }

                when (videoCallType) {
                    "blurVideo",
                    "subZego",
                    "freeZego",
                    "payZego",
                    "freeVideo",
                    "payVideo" -> {
                        if (binding?.llFreeRemainTimeTip?.visibility == View.VISIBLE) {
                            // Free seconds left, never below 0.
                            var freeTime = (currentData?.matchPlaySec ?: 0) - timeCountLong
                            if (freeTime < 0) freeTime = 0
                            binding?.freeRemainTimeTip?.text = getFreeTimeRemainText(freeTime)
                            binding?.freeRemainTimeTip?.invalidate()
                        }
                    }
                }

                if ((currentData?.screenshotSec ?: 0) > 0){
                    val data = currentData
                    if (data != null && timeCountLong == data.screenshotSec) {
                        ThreadUtil.execute {
                        }
                    }
                }
            }

            override fun onFinish() {
            }
        }
        timeCountTimer?.start()

        showStartAlertMsg()
    }

    /**
     * Counts down the skill label, one per tick, starting at timeMax − 1. A zero length hides the
     * label at once.
     */
    fun skillStartTime(timeMax: Long) {
        if (currentData != null) {
            skillTimer?.cancel()
            if (timeMax > 0) {
                var time = timeMax.toInt()
                skillTimer = object : CountDownTimer(timeMax * 1000, 1000) {
                    @SuppressLint("SetTextI18n")
                    override fun onTick(millisUntilFinished: Long) {
                        time = time - 1
                        binding?.tvSkillTime?.text = time.toString()
                    }

                    override fun onFinish() {
                        binding?.tvSkillTime?.visibility = View.GONE
                    }
                }
                skillTimer?.start()
            } else {
                binding?.tvSkillTime?.visibility = View.GONE
            }
        }

    }
    /**
     * Shows the gift guide after guideTime seconds, and never once the guide was shown.
     */
    fun startShowGiftAnimation() {
        if (isShowedGiftGuide) return
        val maxTime = CommonConfig.getInstance().guideTime * 1000L
        giftStartTimer = object : CountDownTimer(maxTime, 1000) {
            override fun onTick(millisUntilFinished: Long) {

            }

            override fun onFinish() {
                showGiftAnimation()
            }
        }
        giftStartTimer?.start()
    }
    fun stopPushStream() {
        engine?.stopPublishingStream()
    }

    /**
     * Reports the end of a video call
     */
    fun stopVideoCall() {
        when (videoCallType) {
            "freeZego", "payZego" -> {
                currentData?.let {
                    val girlId = it.girlId
                    if (girlId != null) {
                        if (stopVideoCall_CallId != currentData?.roomInfo?.callId) {
                            stopVideoCall_CallId = currentData?.roomInfo?.callId ?: ""
                            val clientDisconnectStartTime = System.currentTimeMillis()
                            val connectingClientDisconnectDuration =
                                clientDisconnectStartTime - connectingStartTime
                            ApiProvider.reportStopVideoCall(
                                girlId,
                                currentData?.roomInfo?.callId ?: "",
                                videoCallType,
                                stopPage,
                                connectingClientDisconnectDuration.toInt()
                            )
                            connectingStartTime = 0L
                            stopPage = ""
                        }
                    }
                }
            }

            "freeVideo", "payVideo" -> {
                val clientDisconnectStartTime = System.currentTimeMillis()
                val connectingClientDisconnectDuration =
                    clientDisconnectStartTime - connectingStartTime
                // The division by 1000 is done in Double before ceil, so 2500 ms logs "3". This
                // branch neither deduplicates nor resets connectingStartTime.
                AnalyticsEventLogger.logVideoTime(
                    kotlin.math.ceil((connectingClientDisconnectDuration / 1000.0).toDouble())
                        .toLong().toString(), videoCallType
                )
            }
        }
    }

    /**
     * Stops matching, streams and loading. The real and chatGirl types also leave the room.
     */
    fun toPause() {
        DebugLogger.debug(TAG, "toPause")
        cancelCommonTimer()
        presenter.stopMatching()
        matchTimer?.cancel()
        pauseStream()
        leaveHome()
        presenter.cancelLoad()
        val playType = currentPlayType
        when (playType) {
            "mock" -> {
                binding?.mockStreamCamera?.onVideoPause()
            }

            "real" -> {
                pauseStream()
                logOutRoom(currentData?.roomInfo?.roomId)
            }

            "chatGirl" -> {
                pauseStream()
                logOutRoom(currentData?.roomInfo?.roomId)
            }
        }
        binding?.mockStreamCamera?.onVideoPause()
    }

    /**
     * Shows the toast only for a command about the current call.
     */
    @Subscribe(tags = [Tag("TRY_START_SPIN")], thread = EventThread.MAIN_THREAD)
    fun tryStartGame(model: CommandModel?) {
        if (model == null || model.data == null || model.data.callId.isNullOrEmpty()) {
            return
        }
        if (model.data?.callId == CommonConfig.getInstance().getCurrentCallId()) {
            model.data.toastDesc?.let { ToastUtils.showToast(it) }
        }
    }

    @Subscribe(tags = [Tag("COIN_OUT_POP")], thread = EventThread.MAIN_THREAD)
    fun openCoinFinish(action: String) {
        if (isFront) openCoinFinishPop2()
    }


    /**
     * Accepts a count only while no count is known or when it is not higher than the last one; for
     * example with 5 stored, "7" is ignored and "3" is kept. A value of 0 or below restores the
     * hint and resets the count to -1.
     */
    @Subscribe(tags = [Tag("REMAIN_MSG_TIME")], thread = EventThread.MAIN_THREAD)
    fun updateMsgTimes(time: String) {
        if (time.toInt() <= freeTime || freeTime == -1) {
            if (time.toInt() > 0) {
                binding?.editFake?.setHint("")
                binding?.liveInputMsg?.setHint("")
                freeTime = time.toInt()
            } else if (time.toInt() < 0) {
                binding?.editFake?.setHint(resources.getString(R.string.square_details_edit_hint))
                binding?.liveInputMsg?.setHint("")
                freeTime = -1
            } else if (time.toInt() == 0) {
                binding?.editFake?.setHint(resources.getString(R.string.square_details_edit_hint))
                binding?.liveInputMsg?.setHint("")
                freeTime = -1
            }
        }
    }

    /**
     * Removes one gift from the dialog's store. Lucky gifts use the lucky dialog; others use the
     * cached full-screen animation when there is one and the banner queue otherwise.
     */
    override fun showGiftAnimation(giftModel: GiftModel) {
        giftPanDialog?.decreaseStoreItem(giftModel)
        if (giftModel.giftType == GiftTypeKeys.luckyType) {
            showBigLuckyAnimation(giftModel)
            return
        }
        if (!showBigGiftMp4Animation(giftModel)) {
            showSmallGiftAnimation(giftModel)
        }
    }

    private fun closeSudGame() {}

    private fun dotAnimationSetVisibility(vis: Int) {}

    private fun hideBackpack() {}

    private fun hideGiftMenu() {}

    private fun openSudGame(mgId: Long) {}

    private fun sendExitMsg() {}

    private fun showGameAnimate() {}

    fun setBlueTip(str: String) {
    }

    fun showChatGirl(dataBean: VideoCallBean) {
    }

    fun showConnectingMock(mockVideoCallInfo: MatchUserRespModel.DataBean.MockVideoCallInfoBean) {
    }

    fun showTips() {}

    @Subscribe(tags = [Tag("HAS_BUY_SPECIAL")], thread = EventThread.MAIN_THREAD)
    fun updateSpecial(ignore: String) {
    }

    override fun updateCancelGiftStauts(msg: ChatItem) {
        // 子线程到主线程切换
        ThreadUtil.runOnMainThread {
        }
    }

    /**
     * Coins are charged only when a number comes back and the partner is not "real"; the popup
     * shows the number or a default message.
     */
    override fun updateWhatsapp(response: WhatsAppResponse) {
        var message = "The girl hasn't update her whatsapp"
        if (response.code == 0 && response.data?.isBlank() == false
            && currentData?.userType != "real"
        ) {
            response.data?.let { message = "Whatsapp: " + it }
            CommonConfig.getInstance().consumeCoins(
                "coinsPerWhatsapp",
                currentData?.girlId ?: "",
                getConsumeLogModel()
            )
        }
        val freeExit =
            PopuWindowsHint.createHintPopup(this, message,
                {},
                {}, false, false)
        try {
            binding?.container?.let {
                freeExit.show(
                    it,
                    this,
                    "LiveActivityMatchX updateWhatsapp"
                )
            }
        } catch (exception: Exception) {
            exception.printStackTrace()
        }
    }

    /**
     * 弹出付费选择窗
     */
    private fun showBuyPop(
        myBuyType: String,
        productType: Int,
        isVideoCall: Boolean,
        isInitLoading: Boolean,
        isGiftPop: Boolean = false,
    ) {
        val title =
            if (myBuyType == "coinsBuyGift") resources.getString(R.string.Buy_Vip_And_Coins_tv21) else resources.getString(
                R.string.Buy_Vip_And_Coins_tv22
            )
        val alertStr =
            if (myBuyType == "coinsBuyGift") resources.getString(R.string.Buy_Vip_And_Coins_tv23) else resources.getString(
                R.string.Buy_Vip_And_Coins_tv24
            )
        val coinsTitle =
            if (myBuyType == "coinsBuyGift")
                resources.getString(R.string.Buy_Vip_And_Coins_tv25)
            else String.format(
                resources.getString(R.string.Buy_Vip_And_Coins_tv26),
                getCoinsPerMin().toString()
            )
        val alertTime = if (myBuyType == "coinsBuyGift") {
            "buy_live_gift"
        } else {
            PageKeys.chatGirl
        }

        val avatar = AvatarLoader.getInstance().resolveUrl(currentData?.girlId ?: "", currentData?.avatar ?: "")
        val messageText =
            if (myBuyType == "coinsBuyGift") {
                resources.getString(R.string.Buy_Vip_And_Coins_tv27)
            } else {
                resources.getString(R.string.Buy_Vip_And_Coins_tv28)
            }
        val buyPopGiftCallback = object : ViewUtils.ClickCallBack {
            override fun enoughClick(type: Int) {
            }
        }
        val buyPopInitCallback = object : BillingRepository.BuyCallBack {
        }

        showBuyVipAndCoins(
            productType,
            0,
            title,
            alertStr,
            coinsTitle,
            alertTime,
            currentData?.girlId ?: "",
            avatar,
            "",
            messageText,
            myBuyType,
            buyPopGiftCallback,
            buyPopInitCallback,
            currentData?.locale ?: ""
        )

    }

    override fun updateSayHelloMsgShow(sayHello: Boolean?) {
    }

    override fun updateStrategyMsgShow(msg: ChatItem, sayHello: Boolean?) {
    }

    /**
     * Passes loaded history to the presenter.
     */
    override fun updateMsgView(anotherId: String?, chatId: Int, data: HistoryListModel) {
        presenter.onHistoryLoaded(anotherId, chatId, data)
    }


    @Subscribe(tags = [Tag("UPDATE_TASK")], thread = EventThread.MAIN_THREAD)
    fun updateCoin(i: String) {
        binding?.coinNum?.text = CommonConfig.getInstance().getCoins().toString()
    }

    @Subscribe(tags = [Tag("fwvs")], thread = EventThread.MAIN_THREAD)
    fun updateRewardTaskDot(arg: Boolean?) {
        bannerImageLoader?.rewardFlagList?.forEach {
            if (arg == true) {
                it.visibility = View.VISIBLE
            } else {
                it.visibility = View.GONE
            }
        }
    }

    /** Logs the user's answer ([choose]) to the hang-up confirmation of a [videoCallType] call. */
    private fun logHungUpCall(choose: String, videoCallType: String) {
        try {
            val json = JSONObject()
            json.put(LogKeys.elementName(), "hang_up")
            json.put(LogKeys.getElementType(), "BUTTON")
            json.put(LogKeys.actionType, choose)
            json.put("library", videoCallType)
            json.put("page_url", PageTracker.currentPage())
            json.put("source_channel", PageKeys.matchX)
            json.put("author_id_str", currentData?.girlId)
            UiLogHandler.getInstance().reportClick(json)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /** The server's answer to switching the match into a paid video chat. */
    private fun onConsumeCoinResponse(response: CommonResponse) {
        if (response.code == 0) {
            AppLogger.info(TAG, "matchSwitchMode ok: ${currentData?.girlId}")
        } else {
            AppLogger.error(TAG, "matchSwitchMode failed: ${response.code} ${response.msg}")
        }
    }

    private fun onConsumeCoinError(throwable: Throwable) {
        AppLogger.error(TAG, "matchSwitchMode error: ${throwable.message}")
    }

    /** Back on the consume confirmation closes it as a cancel; other keys go on as usual. */
    private fun onConfirmPopupKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
            confirmConsumePopup?.dismiss()
            return true
        }
        return false
    }

    /**
     * Banner item loader. It collects each reward dot view so that updateRewardTaskDot can toggle
     * all of them later.
     */
    class BannerImageLoader : ImageLoaderInterface<View> {

        // Reward dot views of the banner items
        var rewardFlagList: ArrayList<View> = ArrayList()

        override fun createImageView(context: Context?): View {
            DebugLogger.info(TAG, "createImageView")
            return LayoutInflater.from(context)
                .inflate(R.layout.item_banner_child_videocall, null)
        }

        //自定义加载图片方法和createImageView【可以自定义图片加载的控件】
        override fun displayImage(
            context: Context,
            path: Any?,
            view: View
        ) {
            // The path must be a TempActivityOption, or the cast throws. Each known activity name
            // gets its own image; unknown names fall back to the quiz image.
            val option = path as VideoCallBean.TempActivityOption
            DebugLogger.info(TAG, "displayImage :" + option.activityName)

            if(option.activityName == LiveUtils.getNoWallCarnival()) {
                ImageLoader2.with(context).load(R.drawable.icon_reward).into(view.findViewById<ImageView>(R.id.banner_iv))
                view.findViewById<TextView>(R.id.tv_discount)?.apply {
                    visibility = View.GONE
                }
                view.findViewById<View>(R.id.v_flag).also {
                    if (CommonConfig.getInstance().isShowRewardFlag()) {
                        it.visibility = View.VISIBLE
                    } else {
                        it.visibility = View.GONE
                    }
                    rewardFlagList.add(it)
                }
                return
            }

            if(option.activityName == LiveUtils.getNoWallQuiz()) {
                ImageLoader2.with(context).load(R.drawable.icon_quiz_carnival).into(view.findViewById<ImageView>(R.id.banner_iv))
                view.findViewById<TextView>(R.id.tv_discount)?.apply {
                    visibility = View.GONE
                }
                return
            }
            if(option.activityName == LiveUtils.getLuckyGiftWindow()) {
                ImageLoader2.with(context).load(R.drawable.lucky_entrance_video).into(view.findViewById<ImageView>(R.id.banner_iv))
                view.findViewById<TextView>(R.id.tv_discount)?.apply {
                    visibility = View.GONE
                }
                return
            }
            ImageLoader2.with(context).load(R.drawable.icon_quiz_carnival).into(view.findViewById<ImageView>(R.id.banner_iv))
            view.findViewById<TextView>(R.id.tv_discount)?.apply {
                visibility = View.GONE
            }
        }

    }
}
