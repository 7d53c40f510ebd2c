/*
 * Runs the random-match video call screen. The presenter hands each match to showMatchResult,
 * which stores it in currentData and branches on its call type. Zego types log into a room and
 * push and pull streams through ZegoExpressEngine. Video types play a prerecorded clip in the GSY
 * player behind a blur. The first rendered frame, from onPlayerRenderVideoFirstFrame or the
 * player's onFirstFrame, swaps the connecting screen for the live layout and starts the duration,
 * free-time, coin and blur timers. initLoading tears all of that down, clears currentData and
 * returns to matching; purchase popups go through showBuyVipAndCoins, which can park its arguments
 * while a special popup is up.
 */
package com.brasabex.video.live.live

import app.analytics.ActionNames
import tracking.PageTracker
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
import com.example.config.view.BuyCountDownPop
import com.example.config.view.BuyEasyPopupNew
import com.example.config.view.BuyEasyVipPopup
import com.example.other.chat.ChatTipAdapter
import com.hwangjr.rxbus.RxBus
import com.brasabex.video.live.databinding.ActivityLiveBinding
import com.brasabex.video.live.databinding.ActivityLiveConsumeAnimateLayoutBinding
import com.qmuiteam.qmui.widget.popup.QMUIPopup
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
import com.zyyoona7.popup.EasyPopup
import com.example.config.DebugLogger
import com.example.config.model.live.MatchUserRespModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import app.network.ApiProvider
import android.net.Uri
import android.view.Gravity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.PopuWindows.PopuWindowsHint
import com.example.config.DensityUtils
import com.example.config.GiftImageLoader
import com.example.config.LogReporter
import com.example.config.dialog.PhoneNumberDialog
import com.example.config.singleClick
import com.example.config.onSingleClick
import com.example.config.PopuWindows.showSafely
import com.example.config.log.umeng.log.SensorsLogConst
import com.example.config.log.umeng.log.UiLogHandler
import com.example.config.model.CommandModel
import com.example.config.model.gift.GiftMenuModel
import com.example.other.CallNotificationManager
import app.analytics.LogKeys
import app.constants.CallPathConfig
import app.constants.CommandTypes
import app.constants.EntryChannelKeys
import app.constants.VideoChatKeys
import org.json.JSONObject
import android.content.Intent
import com.chad.library.adapter.base.BaseQuickAdapter
import com.example.config.dialog.gift.GiftLiveAdapter
import com.example.config.model.gift.GiftModel
import com.brasabex.video.live.filter.FilterActivity
import app.constants.ContextProvider
import app.constants.GiftSource
import app.analytics.ItemTypes
import com.example.cache.VideoExtendCallback
import com.example.config.ThreadUtil
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.utils.GSYVideoType
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack
import com.shuyu.gsyvideoplayer.listener.VideoAllCallBack
import android.graphics.Color
import app.constants.CallingStates
import app.constants.NetworkStatusProvider
import com.example.config.view.CircleTextProgressbar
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
import androidx.constraintlayout.widget.ConstraintLayout
import app.constants.VipPrivilegeKeys
import com.example.config.PayUtils
import com.example.config.StatusBarHelper
import com.example.config.ZegoEngineHolder
import com.example.config.log.umeng.log.SensorsLogConst.Tasks
import com.example.config.view.RoundOutlineProvider
import me.jessyan.autosize.utils.AutoSizeUtils
import org.json.JSONException
import android.widget.CompoundButton
import android.widget.LinearLayout
import com.example.config.ToastUtils
import com.example.config.model.ChatItem
import app.constants.BlurActionKeys
import java.util.ArrayList
import android.view.ViewGroup
import android.widget.Button
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.example.cache.AvatarLoader
import com.example.config.AppContextHolder
import com.example.config.AppLogger
import com.example.config.ImageLoadListener2
import com.example.config.ImageLoader2
import com.example.config.ShareHelper
import com.example.config.view.CircleCropTransform
import app.constants.EventKeys
import com.example.config.d
import com.example.config.model.GameOptionEntity
import app.constants.EventTags
import com.example.config.R as ConfigR
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.example.config.CacheKeyGlideUrl
import com.example.config.ChannelInfo
import com.example.config.luckygift.dialog.GiftAnimDialog
import com.example.config.model.CallHistoryDaoUtils
import com.example.config.model.ChatContentModel
import com.example.config.view.ContextTransformation
import com.tencent.bugly.crashreport.CrashReport
import app.constants.AnimTypeKeys
import app.constants.CallRecordTitles
import app.constants.CoinKeys
import app.analytics.GiftKeys
import jp.wasabeef.glide.transformations.BlurTransformation
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.textColorResource
import android.text.format.DateUtils
import androidx.appcompat.widget.AppCompatTextView
import com.example.config.TextHelper
import com.example.config.R.drawable
import com.example.config.R.string
import com.example.other.R.id
import com.example.other.R.layout
import java.util.Locale
import android.os.Bundle
import com.example.coin.ui.add.AddVipActivity
import com.example.config.MmkvPreferences
import com.example.other.call.GirlHistoryActivity
import app.gift.AnimationUserInfo
import app.gift.GiftCommand
import app.gift.GiftInfo2
import app.constants.GiftTypeKeys
import app.constants.PrefKeys
import analytics.CallEndReasons
import android.view.WindowManager
import com.example.config.model.ConsumeLogModel
import android.text.TextUtils
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import com.brasabex.video.live.BuildConfig
import io.reactivex.disposables.CompositeDisposable
import analytics.HangUpReason
import im.zego.zegoexpress.entity.ZegoRoomConfig
import app.constants.PageNames
import com.example.config.TimeUtils
import com.example.config.model.LuckyGiftList
import app.constants.BuyTypes
import im.zego.zegoexpress.constants.ZegoPublishChannel
import im.zego.zegoexpress.constants.ZegoViewMode
import im.zego.zegoexpress.entity.ZegoCanvas
import im.zego.zegoexpress.entity.ZegoPlayerConfig
import im.zego.zegoexpress.entity.ZegoPublisherConfig
import android.text.SpannableString
import android.text.Spanned
import android.view.LayoutInflater
import com.example.config.view.CenteredImageSpan
import android.animation.Animator
import com.qmuiteam.qmui.widget.popup.QMUINormalPopup
import com.qmuiteam.qmui.widget.popup.QMUIPopups
import app.popup.CallPopupData
import app.popup.CallPopupListener
import app.popup.PopupHelper
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import event.FollowEvent
import org.jetbrains.anko.backgroundResource
import android.text.Editable
import android.text.TextWatcher
import com.example.config.CountryHelper
import com.example.config.TranslateUtils
import java.util.Random
import buried.BuriedUtils
import com.example.config.model.HistoryListModel
import com.example.config.model.WhatsAppResponse
import kotlin.math.ceil
import android.content.Context
import com.youth.banner.loader.ImageLoaderInterface
import com.example.other.R as OtherR
import tracking.PageTracker as AnalyticsPageTracker
import com.example.config.view.SpaceItemDecoration
import com.example.config.model.game.LiveMoreItemModel
import android.view.KeyEvent
import android.Manifest
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

/**
 * Values for currentExit, which starts at EXIT_UPGRADE. Any other value matches neither.
 */
private const val EXIT_CONFIRM = 1

/**
 * Both exit values are only read in onExitPopupCancelClick. exitLive always passes this one, so
 * cancelling the exit popup returns the user to matching with initLoading instead of finishing the
 * screen.
 */
private const val EXIT_UPGRADE = 2

/**
 * 直播/视频通话页。
 *
 * This is the live video call screen. It also receives keyboard height changes through
 * KeyboardHeightListener.
 */
class LiveActivity : BasePayActivity(), LiveView, KeyboardHeightListener {

    /**
     * Shared by every LiveActivity instance: the last game-animation time and its minimum interval
     * outlive one screen. The helpers here take the activity as an argument because they cannot
     * reach instance state themselves.
     */
    companion object {
        /**
         * Within this file it is only read, in showGameAnimate. At its starting value of 0 the
         * elapsed time is always larger than the interval, so the first animation waits the fixed
         * 5 seconds.
         */
        var gameAnimateLastShowTm: Long = 0L
        val TAG = "LiveActivity"
        /**
         * 180000 ms is three minutes. showGameAnimate uses it as the threshold between the fixed
         * delay and the elapsed-time delay. runGameAnimator uses it as the tick and twenty times
         * it, 3600000 ms, as the total length.
         */
        var gameAnimateShowMinInterval: Long = 180000L

        /**
         * Returns without starting anything once the activity is finishing or destroyed. The timer
         * is kept in gameStartTimer so that onDestroy can cancel it. With the default interval it
         * ticks every 180000 ms for 3600000 ms.
         */
        private fun runGameAnimator(liveActivity: LiveActivity) {
            if (liveActivity.isFinishing || liveActivity.isDestroyed) return
            liveActivity.gameStartTimer = GameCountDownTimer(liveActivity, gameAnimateShowMinInterval * 20, gameAnimateShowMinInterval).apply { start() }
        }

        /**
         * Confirming the hang-up runs the same full teardown as the hang-up button: streams stop,
         * the room is left, a partial minute may be charged and the call end is logged.
         */
        private fun onHangOutConfirmed(liveActivity: LiveActivity) {
            liveActivity.liveHungOutFinish()
        }

        // Cancelling the hang-up confirmation does nothing.
        private fun onHangOutCancelled() {
        }
        fun getTag(): String = TAG
    }

    /**
     * Inflated in onCreate before anything else touches the views. Nearly every access goes
     * through ?., so calls made before inflation, or from late callbacks, do nothing. The few !!
     * accesses assume it is set.
     */
    var binding: ActivityLiveBinding? = null
    /**
     * Assigned a ChatDetailPresenter in onCreate before initSdk, initView and initLoading run, and
     * all three call into it. Touching it before onCreate throws.
     */
    override lateinit var presenter: LivePresenter
    /**
     * Set inside initView from the chat-tip list's own adapter. setData later replaces its items
     * with the match's active chat messages.
     */
    lateinit var adapter: ChatTipAdapter
    /**
     * Holds the per-minute price of the last charge made by calculateCoin. It stays 0 until the
     * first charge of the activity. It is the price reported in the call-end log and the in-call
     * gift event, not the price the next minute will cost.
     */
    private var getCoinsPerMinSC = 0

    /**
     * The match now on screen. initLoading sets it to null while matching, so most readers use ?.
     * and fall back to empty values. getCurrentPlayType reads its videoCallType and reports "10s"
     * when it is null.
     */
    var currentData: VideoCallBean? = null
    var gameAnimator: ObjectAnimator? = null

    private val LIVE_EXIT = "HANG_OUT_LIVE_CHAT"

    /**
     * Either the engine that already exists or one created in initSdk. All pull, push and room
     * logout calls go through ?. so they do nothing when it is null.
     */
    private var engine: ZegoExpressEngine? = null

    /**
     * Its listener is this activity only between onResume and onPause. onDestroy closes it.
     */
    private var keyboardHeightProvider:KeyboardHeightProvider? = null

    /**
     * Created on the first showLoading and reused for every later call. hideLoading swallows any
     * exception from dismissing it.
     */
    private var loading: Dialog? = null

    // 加载页面显示的时候的时候匹配到的次数
    private var loadingShowCount = 0

    /**
     * Inflated from its ViewStub at most once, in initNotifyView, and hidden again by every
     * initLoading.
     */
    private var notifyRootView: View? = null
    private var tip: TextView? = null
    private var price: TextView? = null
    var age: TextView? = null
    private var nikeName: TextView? = null
    private var balance_num: TextView? = null
    private var country: TextView? = null
    /**
     * Stays null until the first openGame inflates the game stub, and openGame relies on that null
     * to inflate only once. finish, initLoading and hideLotteryGame only hide it.
     */
    private var lottery_game_root_cl: View? = null

    /**
     * Built in initSdk and handed to AccountManager with setZegoEventHandler instead of being set
     * on the engine here. onDestroy passes it to unregisterEventHandler.
     */
    private var eventHandler: IZegoEventHandler? = null

    /**
     * Built on the first showExitPopu and reused afterwards, so its two buttons keep the click
     * handlers bound at first build.
     */
    private var exitPopup: QMUIPopup? = null
    private lateinit var languagePopup: QMUIPopup

    private var giftMenuAdatper: GiftMenuAdapter? = null

    private var currentSudMgId: Long? = null
    /**
     * Set to true by openSudGameLayoutUpdate. onSudClick reads it to decide whether the hang-up
     * button closes the game or asks to end the call.
     */
    private var sudGaming: Boolean = false
    /**
     * Created once by initGameView and given the activity's compositeDisposable, so its requests
     * are disposed with the screen's own subscriptions.
     */
    private var gameController: LotteryController? = null

    /**
     * The per-second call-duration ticker started by startCountTime. It is cancelled by
     * pauseCountTimer, toAppBackground, running out of coins and onDestroy.
     */
    private var timeCountTimer: CountDownTimer? = null
    /**
     * Seconds since startCountTime, shown as the call duration. For free types it is subtracted
     * from playSec to get the remaining free seconds.
     */
    private var timeCountLong: Int = 0
    /**
     * Set to the calling state when the Zego stream first renders, or to the current page while
     * connecting. stopVideoCall sends it with callStop and then empties it.
     */
    private var stopPage: String = ""

    /**
     * Seconds spent matching. matchedTimer resets it to 0 and adds one per tick for the
     * loadingDuration label.
     */
    private var matchTimeLong: Int = 0
    /**
     * Set once in initView. onStop reports the seconds from then until the stop as the
     * VIDEO_CHAT_END duration.
     */
    private var startMatchTime: Long = 0L
    /**
     * The leave timer checks this both on each tick and when it finishes, so a connection that
     * arrives in time stops the screen from being torn down.
     */
    private var hasConnected = false //当前是否有连接成功过

    /**
     * The open-ended matching stopwatch. It is restarted by matchedTimer, cancelled in
     * showLoading2 and onStop, and started again by onResume.
     */
    private var matchTimer: CountDownTimer? = null
    /**
     * Created on the first initGiftPan and reused. Its gift-selection and recharge listeners are
     * bound only on that first build.
     */
    private var giftPanDialog: GiftPanDialog2? = null
    /**
     * The gift guide bubble. Every keyboard height change dismisses it.
     */
    private var mGiftPopup: QMUIPopup? = null

    /**
     * Created in onCreate and released in onDestroy. The follow button passes the presenter's
     * matched girl to it.
     */
    private var followModule: FollowModule? = null

    /**
     * Timeout for the call to connect, started by startLeaveTimer. cancelLeaveTimer, onStop and
     * initLoading stop it.
     */
    private var startLeaveTimer: CountDownTimer? = null
    /**
     * Delays showing the hang-up buttons; see startHuntOutTimer.
     */
    private var hungOutTimer: CountDownTimer? = null

    private lateinit var buyEasyVipPopups: BuyEasyVipPopup

    //支付弹窗
    private var buyVipAndCoinPopup: BuyEasyPopupNew? = null

    /**
     * Shared by showConfirmConsumePopup and showConfirmConsumePopupNew, and each builds it only
     * while it is null. Whichever runs first therefore fixes the layout, the buttons and the
     * dismiss listener for the rest of the activity.
     */
    private var confirmConsumePopup: PopupWindow? = null
    private var confirmPopupIcon: ImageView? = null
    private var confirmPopupView: View? = null

    private var buyCountDownPopNewOne: BuyCountDownPop? = null

    /**
     * showBuyVipAndCoins sets this when it defers a popup. notExitSpecial replays the saved popup
     * only when this equals BuyTypes.PopPendingType, and clearBuyPopPending resets it along with
     * the saved arguments.
     */
    private var buyPopPendingType: String? = null
    /**
     * This and the fields down to buyPopBuyCallBack hold one deferred showBuyVipAndCoins call.
     * saveShowBuyVipAndCoins fills them and clearBuyPopPending empties them. A deferral that comes
     * later overwrites an earlier one.
     */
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

    /**
     * Bound in initView to the gift-invite root view. The giftInvite command shows it, and
     * initLoading and onDestroy dismiss it.
     */
    private var giftInviteControl: GiftPanel? = null

    private lateinit var freePlayPopup: QMUIPopup

    /**
     * Only disposed here, in showLoading2 and onDestroy.
     */
    private var meassageTimer: Disposable? = null

    /**
     * For subZego, set when the stream first renders to the wall-clock time at which the free part
     * ends. With playSec 30 at time t it becomes t + 30000. Stream-stop and player-error handlers
     * compare it with now to choose between ending the call and just blurring.
     */
    private var subZegoStartTime: Long = 0L
    /**
     * The render time of the first frame for freeZego and payZego. isPayZegoTenBefore measures the
     * hang-up ban from it, and logOutRoom puts it back to 0 for those two types.
     */
    private var zegoStartTime: Long = 0L
    /**
     * Time of the first rendered frame. A value of 0 means no call is connected, so the duration
     * logs, saveRandomMatchCallHistory and requestCallDuration treat 0 as no call at all.
     * initLoading clears it.
     */
    private var liveStartTime: Long = 0L
    /**
     * Within this file it is only read, in showMatchResult, to get connectUsedTime.
     */
    private var connectStartTime: Long = 0L
    /**
     * Set by loginRoom to the stream being pulled. stopPullStream only stops playback when it is
     * not empty. Nothing here clears it, so it keeps the last stream id.
     */
    private var pullStreamId = ""
    private var pullUserId = ""
    private var pullUserName = ""
    private var hasClickConnectLike = false
    /**
     * Becomes true when Zego reports users added to the room and false when the other side leaves.
     * While it is true, showExitPopu does nothing.
     */
    private var hasUser = false
    /**
     * Set by onStop and toHistory and cleared at the end of onResume. While set, onResume knows to
     * restart matching, and the reloadCall command does not restart it.
     */
    private var hasStop = false

    /**
     * Set in showLoading2 when the connecting screen appears. callStop reports the time since
     * then, and so do the duration events, rounded up to whole seconds.
     */
    private var connectingStartTime: Long = 0L
    /**
     * Lets both first-frame handlers, the Zego player and the mock player, run their connect work
     * once per match. showMatchResult resets it.
     */
    private var isVideoFirstFrame = false
    /**
     * Decided once in onCreate. Without it no camera preview runs and loginRoom never pushes a
     * stream.
     */
    private var hasPermission = false
    private var hasClickBlurLike = false

    /**
     * The discount card of the current match. Values of 0 and up mean a card is in use:
     * getCoinsPerMin, the card banners and requestPlayStart only act on those.
     */
    private var cardId: Int? = null

    private var ratingPop: HintPopup? = null

    /**
     * isFreeTimesPop and isHistoryPop flag which VIP popup was opened. clickEnough reads and
     * clears them, opening the history page for the latter.
     */
    private var isFreePlay = false
    private var isFreeTimesPop = false
    private var isHistoryPop = false

    /**
     * Milliseconds from connectStartTime to the match result. The three video types wait 3000 ms
     * minus this before continueVideo: a value of 1200 leaves 1800 ms, and anything from 3000 up
     * waits 0.
     */
    private var connectUsedTime: Long = 0L
    /**
     * showLoading2 replaces this with a value from 0 to 3. The avatar loaders append randomIcon +
     * 1 to "boy" or "girl" and look up a drawable by that name, so 2 with a female match gives
     * "girl3".
     */
    private var randomIcon = R.drawable.boy1

    /**
     * -1 means no free-message count is held. updateMsgTimes only accepts values that are not
     * higher than the one held.
     */
    private var freeTime = -1
    /**
     * Marks that the user has already ended a free call, or that a rating popup did. leaveLiveRoom
     * skips its result popups when it is set, and a user joining the room clears it.
     */
    private var hasHungOut = false

    /**
     * Set when the other side leaves. realExit then skips the partial-minute charge for chatGirl
     * calls.
     */
    private var isOppositeHungOut = false
    private var hasShowingConfirmPopup = false

    /**
     * The delay before the gift guide bubble, started by startShowGiftAnimation. Keyboard changes,
     * initLoading and onDestroy cancel it.
     */
    private var giftStartTimer: CountDownTimer? = null

    /**
     * Filled only through startBlurTimer. initLoading and liveHungOutFinish cancel it.
     */
    private var startBlurTimer: CountDownTimer? = null
    /**
     * Counts down blurSec seconds once the free part of a freeZego or subZego call ends. When it
     * finishes, the free call ends.
     */
    private var blurTimer: CountDownTimer? = null
    /**
     * Raised by one on each blurTimer tick and passed to the free-video or gift-match page when
     * the free tip is tapped. Nothing here resets it.
     */
    private var blurIndex = 0

    private var filterPopup: QMUIPopup? = null

    /**
     * Two banner slots, first and second, registered with giftAnimator in initView. Queued small
     * gift animations play in them.
     */
    private var firstGift: GiftBannerView? = null
    private var secondGift: GiftBannerView? = null
    private var giftAnimator = GiftAnimQueue()

    /**
     * The notice bar for lucky-gift announcements, built by initNotifyView once the stub view
     * exists.
     */
    private var allStationNotifyController: NoticeBar? = null

    /**
     * Built once on its first show and reused, so its text and handlers are those of the first
     * call.
     */
    private var freeFinishTipPopup: EasyPopup? = null

    private var freePopupIcon: ImageView? = null

    /**
     * The free-call hint popup. Both of its buttons null this field, and dismissFreeHintPopup
     * dismisses whatever is still held.
     */
    private var showFreeHintPopupWindows: PopupWindow? = null

    // chat
    private var inputMessageIsShow = true
    /**
     * Set when the user pays to unlock a prerecorded clip. logVideoCallEnd reports it as the task
     * result, and initLoading clears it.
     */
    private var hasUnlockMock = false

    /**
     * Only cleared, in onResume, and read through isToAdd.
     */
    private var isToAdd = false

    /**
     * Set when coins run out in the middle of a call. leaveLiveRoom then shows no result popup,
     * since the runout popup is already up.
     */
    private var hasShowCoinsRunOut = false
    /**
     * Kept so the next showLoading2 can remove this watcher before adding a new one.
     */
    private var inputTextWatcher: TextWatcher? = null

    /**
     * Makes logVideoCallEnd report once per call. initLoading clears it for the next call.
     */
    private var isSendLogVideoCallEnd = false

    /**
     * The single slot used by startTimer. Starting another timer cancels the pending callback.
     */
    private var commonTimer: CountDownTimer? = null
    private var coinTimer: CountDownTimer? = null

    /**
     * Holds rewardFlagList, the newcomer-task dots that updateRewardTaskDot shows and hides.
     */
    private var bannerImageLoader: BannerImageLoader? = null

    private var timeOutTimer: CountDownTimer? = null

    /**
     * The consume popup's dismiss listeners read this to tell "got it" from cancel, and then set
     * it back to false.
     */
    private var hasClickOkExit = false

    /**
     * Lets showSpecialPop check for special offers once per call. initLoading clears it.
     */
    private var isShowedSpecialPop = false

    /**
     * Makes the rating popup show at most once per call. initLoading and onDestroy clear it.
     */
    private var isShowedFreeMatchRankingPop = false

    /**
     * Set once the gift guide bubble has shown. startShowGiftAnimation does nothing after that for
     * the rest of the activity.
     */
    private var isShowedGiftGuide = false

    /**
     * The magnitude of the last non-positive keyboard height. The next keyboard show adds it to
     * the height when shifting the chat views.
     */
    private var xHeight = 0
    /**
     * The pending runnable that stops a clip after its blur time. initLoading and onDestroy cancel
     * it through ThreadUtil.
     */
    private var stopPlayRunnable: Runnable? = null
    private var sendTipRunnable: Runnable? = null

    private var consumeTimer: CountDownTimer? = null

    /**
     * Bound the first time showConsumeAnimation inflates its ViewStub. It stays null until the
     * first charge.
     */
    private var consumeAnimateView: ActivityLiveConsumeAnimateLayoutBinding? = null
    private var gameStartTimer: CountDownTimer? = null

    /**
     * Makes leaveLiveRoom run once per call, even when several events report the other side
     * leaving. initLoading clears it.
     */
    private var isLeaveRoom = false

    /**
     * Both discount-card bindings are filled from their ViewStubs the first time a card is shown.
     */
    private var discountCardCallingBinding: DiscountCardCallingBinding? = null
    private var discountCardWaitingBinding: DiscountCardWaitingBinding? = null
    private var mockVideoPosition = 0

    /**
     * True while the keyboard is up. showBuyVipAndCoins then anchors its popup at the bottom
     * instead of the center.
     */
    private var isKeyboardShow = false

    /**
     * Set the first time the keyboard appears and never cleared. Only after that does a keyboard
     * hide start the gift guide timer.
     */
    private var isKeyBoardShowed = false

    /**
     * Kept as one instance so that onDestroy can remove it from the main thread queue after
     * showGameAnimate has posted it.
     */
    private var gameAnimatorRunnable = Runnable {
        gameAnimator?.start()
    }

    /**
     * Both filter choices start as "unlimited". consumeFilter sets both to the chosen gender and
     * passes that to the presenter.
     */
    private var currentChoseType = "unlimited"

    private var lastCurrentChose = "unlimited"

    /**
     * Request code for the history page. No result for it is handled here.
     */
    private var HISTORY_RESULT = 22223

    /**
     * Minutes charged in this call. getCoinsPerMin compares it with discountMins to leave the
     * discount price, and calculateCoin compares it to hide the card.
     */
    private var consumeCount = 0
    /**
     * Seconds into the current billing minute, from 0 to 59. consumeCoin charges when it reaches
     * consumeTimeNode, and the hang-up paths charge a partial minute when it lies from 1 to the
     * node.
     */
    private var consumeTime: Int = 0
    /**
     * Drives the back key: while true, back only asks to hang up if that button is visible; while
     * false it exits at once. It is true on the live layout and false on the matching and
     * connecting screens.
     */
    private var isConnecting = true
    /**
     * Read once when the activity is built. It is the second within each minute at which
     * consumeCoin charges.
     */
    private var consumeTimeNode = CommonConfig.AccountManager.getInstance().getConsumeTimeNode()

    /**
     * Set from each match in showMatchResult, with "10s" when the match has none. initLoading does
     * not clear it, so between calls it still holds the last call's type, while getCurrentPlayType
     * reads the cleared currentData.
     */
    private var videoCallType = ""

    private var currentExit = EXIT_UPGRADE

    private var cardType = ""

    /**
     * Sets the page name the base class uses before any lifecycle method runs.
     */
    init {
        PAGE = "video_chat"
    }

    /**
     * Rooms this screen joined through loginRoom. logOutRoom only reports a LOGOUT event for the
     * current room when it is listed here or is the main room, and then removes it.
     */
    private var zegoLoginRoomIdList = ArrayList<String>()

    /**
     * Applied to every pulled stream in pullStream.
     */
    private var zegoVideoStreamType = ZegoVideoStreamType.SMALL

    /**
     * Girls already written to call history during this activity. saveRandomMatchCallHistory skips
     * any id already here, so one girl is saved at most once per screen.
     */
    private var callHistoryGirlIdList = ArrayList<String>()

    /**
     * Sets the banner visibility first so an empty option list hides it. Only a non-empty list
     * goes on to build the loader, click routing and autoplay.
     */
    private fun bannerInit() {
        checkUpdateBannerVisibility()
        if (currentData?.tempActivityOptionList.isNullOrEmpty()) return
        val list = currentData?.tempActivityOptionList
        if (binding?.banner != null) {
            // An anonymous subclass is needed because BannerImageLoader is open, and keeping it in
            // a field lets updateRewardTaskDot reach its flags.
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
            // Routes by activityName, in order: newcomer task, quiz, lucky gift, then by URL
            // shape. The list captured here is the one from this bannerInit.
            binding?.banner?.setOnBannerListener { position ->
                val item = list?.get(position) ?: return@setOnBannerListener
                if (item.activityName == NewcomerKeys.newcomerTask){
                    SevenDaysTaskBottomSheetDialog.newInstance(false)
                        .show(supportFragmentManager, "SevenDaysTaskBottomSheetDialog")
                    // The click is logged with a Girl built from the current match, or a null girl
                    // when there is no match.
                    SensorLogReporter.logClickWithGirl(
                        PageTracker.currentPage(),
                        currentData?.let { Girl(it.girlId, it.nickname).apply {
                            udid = it.girlId
                            age = it.age
                            avatar = it.avatar
                            avatarList = it.avatarList
                            type = it.userType
                            locale = it.locale
                        } },
                        ActionNames.sevenDaysTask,
                        "ICON", "REDIRECT",
                        SensorsLogSender.Events.click_7days_task)
                } else if (item.activityName == NewcomerKeys.quiz) {
                    val activity = AppManager.getCurrentAppCompatActivity() ?: return@setOnBannerListener
                    HalfScreenWebDialog.newInstance(item.url!!).show(activity.supportFragmentManager, "HalfScreenWebDialog")
                } else if (item.activityName == NewcomerKeys.luckyGiftWindow){
                    val activity = AppManager.getCurrentAppCompatActivity() ?: return@setOnBannerListener
                    LuckyGiftBottomPop.create(activity, girlUdid = UserSession.getUserId())
                        .showAtLocation(activity.window.decorView, 80, 0, 0)
                } else if (item.url.isNullOrEmpty() || item.url?.startsWith("http") == false) {
                    LinkClickUtils.handleLink("", item.url, false)
                } else {
                    val activity = AppManager.getCurrentAppCompatActivity() ?: return@setOnBannerListener
                    HalfScreenWebDialog.newInstance(item.url!!).show(activity.supportFragmentManager, "HalfScreenWebDialog")
                }

            }
            // Pages every 3000 ms.
            binding?.banner?.isAutoPlay(true)
            binding?.banner?.setDelayTime(3000)
            binding?.banner?.setBannerStyle(1)
            binding?.banner?.start()
        }
    }

    /**
     * Offers the gender filter unlock. With enough coins (type 0) the filter is charged and
     * applied. After a VIP purchase the other screens are told through CHARGE_VIP; after any other
     * purchase the same popup opens again, always with "male".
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
     * Charges one minute at getCoinsPerMin, read before consumeCount grows, so the last discounted
     * minute is still charged at the discount. With discountMins 2 the first two charges use the
     * discount price, the card hides after the second, and the third uses oriCoinsPerMin.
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
        getCoinsPerMinSC = getCoinsPerMin()
        showConsumeAnimation()
        consumeCount++

        val discountMins = currentData?.discountMins ?: 0
        // A discount card ends once its discounted minutes are used up
        if (cardId != null && cardId!! >= 0 && (discountMins == 0 || discountMins > 0 && consumeCount >= discountMins)) {
            hideDiscountCardCalling()
        }
        // The spend event is logged from the second charge onwards, not for the first minute.
        if (consumeCount > 1) {
            AnalyticsEventLogger.logVideoChatSpend()
        }
    }


    private fun cancelLeaveTimer() {
        startLeaveTimer?.cancel()
    }

    /**
     * Shows the banner only when the match has activity options; otherwise it goes through
     * hideBackpack, which also stops autoplay.
     */
    private fun checkUpdateBannerVisibility() {
        when {
            currentData?.tempActivityOptionList.isNullOrEmpty() -> {
                hideBackpack()
            }
            else -> binding?.banner?.visibility = View.VISIBLE
        }
    }


    /**
     * Preloads only the first play URL, with the video link, into the cache, so the clip can start
     * quickly once continueVideo resumes it.
     */
    private fun cacheVideo() {
        if (currentData?.video?.playUrlList.isNullOrEmpty()) return

        VideoCacheManager.getInstance().preload(
            AppManager.appContext,
            currentData?.video?.playUrlList?.get(0), currentData?.video?.link, null, null)
    }

    private fun cancelCommonTimer() {
        commonTimer?.cancel()
    }

    /**
     * Asks for the missing permissions with request code 101 and returns false without waiting.
     * onCreate finishes the screen on false and does not wait for the answer.
     */
    private fun checkOrRequestPermission(): Boolean {
        val permissions = SystemUtil.getPermissions()
        if (!SystemUtil.hasPermissions(this)) {
            requestPermissions(permissions, 101)
            return false
        }
        return true
    }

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
     * Charges the filter price, makes the choice both current and last, and passes it to the
     * presenter as the match limit type.
     */
    private fun consumeFilter(chose: String) {
        CommonConfig.getInstance().deductCoins(CommonConfig.getInstance().getFilterCoins(), "coinsFilterVideoCall")
        currentChoseType = chose
        lastCurrentChose = currentChoseType
        presenter.setLimitType(lastCurrentChose)
    }

    /**
     * Charges for the gender filter once. The consumed flag in CommonConfig keeps later calls
     * free.
     */
    private fun consumeGenderFilter() {
        if (CommonConfig.getInstance().isGenderFilterConsumed().not()) {
            CommonConfig.getInstance().deductCoins(CommonConfig.getInstance().getFilterCoins(), "coinsFilterVideoCall")
            CommonConfig.getInstance().setGenderFilterConsumed(true)
        }
    }

    /**
     * Resumes a call that was paused or blurred while waiting. Each type is handled by its own
     * branch: payZego asks the server where to connect, realZego joins the stored room, video
     * types resume the clip, and other types do nothing.
     */
    private fun continueVideo() {
        DebugLogger.debug(TAG, "continueVideo")
        when (getCurrentPlayType()) {
            "payZego" -> {
                // Paid call: ask the server for the girl's current room before joining it
                startLeaveTimer()
                // startLeaveTimer runs again after subscribe, and each call cancels the one before
                // it, so the timeout counts from the second call.
                ApiProvider.getApi().notifyGirl(currentData?.girlId ?: "", currentData?.roomInfo?.roomId ?: "", currentData?.roomInfo?.callId ?: "")
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        it?.let {
                            // Only a non-empty hisUdid switches the call to the returned girl and
                            // room and joins it. With an empty one the success path joins no room
                            // and only refreshes the connecting screen.
                            if (it.data?.hisUdid.isNullOrEmpty().not()) {
                                DebugLogger.debug("updateUdid:","ori:${currentData?.girlId},now:${it.data.hisUdid}")
                                val info = MatchUserRespModel.DataBean.VideoCallInfoBean().apply {
                                    hisStreamId = it.data.hisStreamId
                                    roomId = it.data.roomId
                                    streamId = it.data.streamId
                                    callId = it.data.callId
                                }
                                currentData?.girlId = it.data.hisUdid
                                currentData?.roomInfo = info
                                CommonConfig.getInstance().setCurrentCallId(currentData?.roomInfo?.callId ?: "")
                                presenter.setAuthorId(it.data.hisUdid.orEmpty())
                                loginRoom(currentData?.roomInfo)
                            }
                        }
                        // startLoadReal replaces currentData with the presenter's matchBean
                        // whenever that is not null. Fields written to currentData above survive
                        // only if they are on that same object.
                        startLoadReal()
                    },{
                        // On failure the room stored before the request is joined as it is, and
                        // the error is logged.
                        startLoadReal()
                        loginRoom(currentData?.roomInfo)
                        CommonConfig.getInstance().logError(CommonConfig.LogUrl.URL12 , it)
                    },{
                        onNotifyGirlComplete()
                    },{
                        // Tying the request to compositeDisposable lets it be disposed with the
                        // screen's other subscriptions.
                        compositeDisposable?.add(it)
                    })

                startLeaveTimer()
            }
            "realZego" -> {
                startLoadReal()
                loginRoom(currentData?.roomInfo)
            }
            "payVideo",
            "freeVideo" -> {
                binding?.liveFreeTime?.visibility = View.GONE
                binding?.mockStreamCamera?.resumePlay()
            }
            "blurVideo" -> {
                binding?.liveFreeTime?.visibility = View.GONE
                binding?.mockStreamCamera?.resumePlay()
            }
            else -> { }
        }
    }

    /**
     * Remembers that the user closed chat and swaps the icon to "show". hideChat also hides the
     * keyboard.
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

    /**
     * The dots animation plays only while visible; any other status cancels it.
     */
    private fun dotAnimationSetVisibility(status: Int) {
        binding?.dotAnimation?.visibility = status
        if (status == View.VISIBLE) { binding?.dotAnimation?.playAnimation() }
        else {  binding?.dotAnimation?.cancelAnimation() }
    }

    private fun editFakeVisibility() {
        if (inputMessageIsShow) {  binding?.editFake?.visibility = View.VISIBLE; }
    }

    /**
     * The exit popup is opened in upgrade mode, so its cancel returns to matching.
     */
    private fun exitLive() {
        showExitPopu(EXIT_UPGRADE)
    }

    /**
     * Starts from the match's price and falls back to the configured default when it is missing or
     * not positive. A discount card whose minutes are used up switches to oriCoinsPerMin: with
     * cardId 5, discountMins 3 and consumeCount 3, the original price is returned.
     */
    private fun getCoinsPerMin(): Int {
        var coinsPerMin = currentData?.coinsPerMin

        if (coinsPerMin == null || coinsPerMin <= 0) {
            coinsPerMin = CommonConfig.getInstance().getDefaultCoinsPerMin()
        }

        // Once the discounted minutes are used up, charge the original price
        val data = currentData
        // ?: binds tighter than >=, so this reads (cardId ?: -1) >= 0, and no card counts as -1.
        if (cardId ?: -1 >= 0 && (data?.discountMins ?: 0) > 0 && consumeCount >= (data?.discountMins ?: 0) && data != null) {
            return data.oriCoinsPerMin
        }
        return coinsPerMin
    }

    private fun getFreeTimeRemainText(second: Int): String {
       return "After ${second} seconds, you will be charged " + getCoinsPerMin() + " coins per minute."
    }

    /**
     * True for types containing "free" or "sub", such as freeZego, freeVideo and subZego. payZego,
     * payVideo, realZego and the "10s" default are not free. It reads currentData, so it is false
     * between calls.
     */
    fun getIsFree() = getCurrentPlayType().contains("free") || getCurrentPlayType().contains("sub")


    /**
     * Reads the stored videoCallType, not currentData, so it still answers for the last call after
     * initLoading.
     */
    private fun getLogIfCharge(): Int {
        return if (videoCallType == "payZego" || videoCallType == "payVideo") 1 else 0
    }

    /**
     * Parses the command JSON with AppManager.gson and dispatches on its type. A missing gson or
     * an unparsable payload gives a null model and returns. Everything runs in one try that
     * catches Throwable, so a null field or a failed !! drops the command quietly.
     */
    private fun handleCustomCommand(cmd: String?) {
        try {
            cmd?.let {
                val gson = AppManager.gson
                val model: CommandModel? = gson?.fromJson(it, CommandModel::class.java)
                if (model == null) return
                val type = model.type
                if (type == CommandTypes.openChat()) {
                    presenter.fetchMsg(model.data?.anotherId, model.data?.chatId, model.data?.hideMsgWindow)
                } else if (type == CommandTypes.accountUpdate()) {
                    CommonConfig.AccountManager.getInstance().refreshAccount()
                } else if (type == CommandTypes.commandPopup()) {
                    CommonConfig.AccountManager.getInstance().showCommandPopup(model)
                } else if(type == CommandTypes.leaveRoom()) {
                    // The leave is logged before the girl is checked. With no current match, the
                    // !! throws and the catch drops the command.
                    val taskMap = mutableMapOf(
                        "task_name" to "leave_room",
                        "author_id_str" to currentData?.girlId!!,
                        "if_charge" to (if (getIsFree()) 0 else 1)
                    )
                    LogReporter.reportTask(SensorsLogConst.Tasks.LEAVE_ROOM, taskMap)
                    // Only a leave sent by the girl on screen ends this call. Leaves from other
                    // ids are logged and ignored.
                    if (currentData?.girlId != model.data?.anotherId) {
                        return
                    }
                    imLeaveRoom()
                } else if (type == CommandTypes.balanceUpdate()) {
                    CommonConfig.AccountManager.getInstance().refreshBalance()
                } else if (type == CommandTypes.userStateUpdate()) {
                    CommonConfig.AccountManager.getInstance().refreshAccount()
                } else if (type == CommandTypes.messageTip()) {
                    // A blank uri gives a null path. During a payZego call only tips whose path
                    // equals the live path show, so blank-uri tips are suppressed there.
                    val uri = model.data?.uri
                    val path = if (uri == null || uri.isEmpty()) {
                        null
                    } else {
                        val url = Uri.parse(uri)
                        url.path
                    }
                    if (videoCallType == "payZego" && path != CallPathConfig.livePath()) return
                    CallNotificationManager.showPopupTip(
                        model.data?.message,
                        model.data?.uri,
                        model.data?.getTranslateMessage(),
                        model.data?.showTransBtn
                    )
                } else if (type == CommandTypes.phoneNumber()) {
                    PhoneNumberDialog.newInstance(
                        model.data?.message, model.data?.phone
                    ).show(supportFragmentManager, "PhoneNumberDialog")
                } else if (type == CommandTypes.videoChatInvite()) {
                    val key = VideoChatKeys.getVideoChatKey()
                    val homeKey = EntryChannelKeys.getVideoChat()
                    CommonConfig.AccountManager.getInstance()
                        .showVideoChatInvite(model, key, homeKey, videoCallType)
                } else if (type == CommandTypes.reloadCall()) {
                    // Restarts matching only while no match is held and the screen is not stopped.
                    // A stopped screen restarts matching itself in onResume.
                    if (currentData == null && !hasStop) {
                        presenter.resetCall()
                        presenter.startMatching()
                        presenter.scheduleMatchRetry()
                    }
                    DebugLogger.info(TAG, model.type)
                } else if (type == CommandTypes.startSpin()) {
                    RxBus.get().post("TRY_START_SPIN", model)
                } else if (type == CommandTypes.giftInvite()) {
                    // The invite shows for showSeconds. Its accept callback sends the gift only if
                    // the id matches a known gift.
                    model.data?.let { data ->
                        val giftModel = GiftImageLoader.findGiftById(data.giftId.toLong())
                        this.giftInviteControl?.show(
                            desc = model.data?.desc,
                            giftId = model.data?.giftId,
                            duration = model.data?.showSeconds
                        ) {
                            if (giftModel != null) checkAvailableNumSendGift(giftModel)
                        }
                    }
                } else if (type == CommandTypes.intimacyLevelUpgrade()) {
                    AppManager.getCurrentActivity()?.let { activity ->
                        val popu = PopuWindowsHint.createIntimacyUpgradePopu(activity, {}, {}, null, model)
                        popu.showSafely(
                            activity.window.decorView,
                            activity,
                            "LiveActivity showIntimacyLevelUpgrade")
                    }
                } else if (type == CommandTypes.coolPop()) {
                    AppManager.getCurrentActivity()?.let { activity ->
                        val popu = PopuWindowsHint.createCoolPopu(activity, {}, {  }, null, model)
                        popu.showSafely(activity.window.decorView, activity, "LiveActivity showCoolPop")
                    }
                } else if (type == CommandTypes.stockGifts()) {
                    AppManager.getCurrentActivity()?.let { activity ->
                        val popu = PopuWindowsHint.createStockGiftsPopu(activity, "", (model.data?.msg) ?: "", "") {}
                        popu.showSafely(
                            activity.window.decorView,
                            activity,
                            "LiveActivity showStockGifts")
                    }
                } else if(type == CommandTypes.squareNotification()){
                    // Stores the unread count and broadcasts it as text to subscribers of
                    // SQUARE_NOTIFICATION_NUM.
                    CommonConfig.AccountManager.getInstance().setSquareNotification(true)
                    CommonConfig.AccountManager.getInstance().setSquareNotificationNum(model.data.noViewMessageCount)
                    RxBus.get().post("SQUARE_NOTIFICATION_NUM", model.data.noViewMessageCount.toString())
                } else if(type == CommandTypes.silentNotice() || type == CommandTypes.silentSync()){
                    // nothing to do for these command types
                } else if(type == CommandTypes.backpackRedDot()){
                    CommonConfig.AccountManager.getInstance().getConfigData()?.backpackRedTips = true
                    RxBus.get().post("UPDATE_BACK_PACK_RED_DOT", true)
                } else if(type == CommandTypes.sevenDaysTaskFinished()){
                    //7 天任务完成 埋点
                    model.data?.let{
                        // The event is reported with empty strings for missing fields. A failure
                        // to report is printed and does not stop the flag update below.
                        var jb: JSONObject = JSONObject()
                        try{
                             jb?.put(LogKeys.effectDayKey(), it.effectDay ?: "")
                            jb?.put(LogKeys.taskTypeKey(), it.taskType ?: "")
                            jb?.put(LogKeys.rewardTypeKey(), it.rewardType ?: "")
                            UiLogHandler.getInstance().reportEvent(SensorsLogSender.Events.seven_days_task_finished, jb)
                        }catch (te: Exception){
                            te.printStackTrace()
                        }
                        // The finished flag is set and broadcast only on the first such command.
                        // The "fwvs" subscriber, updateRewardTaskDot, then shows the reward dots.
                        if(!CommonConfig.AccountManager.getInstance().isSevenDaysTaskFinished()){
                            CommonConfig.AccountManager.getInstance().setSevenDaysTaskFinished(true)
                            RxBus.get().post("fwvs", CommonConfig.AccountManager.getInstance().isSevenDaysTaskFinished())
                        }
                    }
                }  else if (type == CommandTypes.configCommand()) {
                    CommonConfig.AccountManager.getInstance().handleConfigCommand(model)
                } else if (type == CommandTypes.commandData()) {
                    model.data?.let {
                        CommonConfig.AccountManager.getInstance().handleCommandData(it)
                    }
                }
            }
        } catch(ex: Throwable){
            // malformed or unexpected commands are ignored
        }
    }

    /**
     * Hides the banner and stops its autoplay, so an unseen banner does not keep paging.
     */
    private fun hideBackpack() {
        binding?.banner?.visibility = View.GONE
        binding?.banner?.stopAutoPlay()
    }
    /**
     * Hides the menu list, its close button and its title. Callers decide whether the open button
     * comes back.
     */
    private fun hideGiftMenu(){
        binding?.rvGiftMenu?.visibility = View.GONE
        binding?.ivGiftMenuClose?.visibility = View.GONE
        binding?.tvGiftMenuTitle?.visibility = View.GONE
    }

    /**
     * Hides every chat view, including the input row, and closes the keyboard. Unlike
     * controlHideChat it leaves inputMessageIsShow alone.
     */
    private fun hideChat(){
        binding?.liveChatList?.visibility = View.GONE
        binding?.chatTipRecyclerView?.visibility = View.GONE
        binding?.msgTip?.visibility = View.GONE
        binding?.editFake?.visibility = View.GONE
        binding?.chatLayout?.visibility = View.GONE
        hideSoftInput()
    }
    /**
     * The free tip becomes INVISIBLE rather than GONE, so the views laid out against it keep their
     * place.
     */
    private fun hideBlur() {
        DebugLogger.debug("test_progress", "hideBlur: ")
        binding?.liveBlurLayout?.visibility = View.GONE
        binding?.freeTipLayout?.visibility = View.INVISIBLE
    }
    private fun hideDiscountCardWaiting() {
        discountCardWaitingBinding?.clDiscountRootWaiting?.visibility = View.GONE
    }

    private fun hideDiscountCardCalling() {
        discountCardCallingBinding?.clDiscountRootCalling?.visibility = View.GONE
    }
    /**
     * Closes both quick-reply panels and brings back the fake input, but only if the user has not
     * closed chat.
     */
    private fun hideStrategyMsgLayout() {
        editFakeVisibility()
        binding?.strategyReplyInc?.replyRootcl?.visibility = View.GONE
        binding?.sayHelloReplyInc?.sendHelloRootcl?.visibility = View.GONE
    }
    /**
     * Builds the lottery controller once and shares the screen's disposables with it, so its
     * requests end with the activity.
     */
    private fun initGameView() {
        if (gameController == null) {
            gameController = LotteryController(this)
            gameController?.disposables = compositeDisposable
        }
    }
    /**
     * The adapter starts empty. showMatchResult fills it with each match's gift list, and clicks
     * index into that same list.
     */
    private fun initGiftMenu() {
        val datas: MutableList<GiftMenuModel> = ArrayList()
        giftMenuAdatper = GiftMenuAdapter(R.layout.adapter_gift_menu_item, datas)
        binding?.ivGiftMenu?.singleClick {
            onGiftMenuOpenClick(it)
        }
        binding?.ivGiftMenuClose?.singleClick {
            onGiftMenuCloseClick(it)
        }
        binding?.rvGiftMenu?.run {
            adapter = giftMenuAdatper
            layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            addItemDecoration(SpaceItemDecoration(0, DensityUtils.dp2px(7.5f)))
            giftMenuAdatper?.setOnItemClickListener { adapter, view, position ->  onGiftMenuItemClick(adapter, view, position) }
        }
    }

    // Opens the gift menu: logs the click and shows the menu views.
    private fun onGiftMenuOpenClick(it: View) {
        SensorLogReporter.logGiftMenuOpen(
            PageTracker.currentPage(),
            currentData?.girlId ?: "",
            currentData?.locale ?: ""
        )
        binding?.rvGiftMenu?.visibility = View.VISIBLE
        binding?.ivGiftMenuClose?.visibility = View.VISIBLE
        binding?.tvGiftMenuTitle?.visibility = View.VISIBLE
        // The open button hides while the menu is open, and onGiftMenuCloseClick brings it back.
        binding?.ivGiftMenu?.visibility = View.GONE
    }

    private fun onGiftMenuCloseClick(it: View) {
        hideGiftMenu()
        binding?.ivGiftMenu?.visibility = View.VISIBLE
    }

    // Sends the gift that matches the clicked gift menu entry.
    private fun onGiftMenuItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // The position indexes currentData.giftServeList, the same list showMatchResult gave the
        // adapter. Out-of-range positions and a missing list do nothing.
        val giftServeList = currentData?.giftServeList ?: return
        if (position < 0 || position >= giftServeList.size) {
            return
        }
        val model = giftServeList[position]
        // Gifts are matched by name, and a gift the loader does not know is ignored. A found gift
        // is tagged as sent from the menu before the coin check.
        val gift = GiftImageLoader.findGiftByName(model?.giftName ?: "")
        if (gift != null) {
            gift.giftSource = GiftSource.menuSource
            checkAvailableNumSendGift(gift)
        }
    }

    /**
     * Builds the panel once. Its selection listener passes isGiftPop true, so a coin shortfall
     * opens a buy popup whose "enough" click reopens this panel.
     */
    private fun initGiftPan() {
        hideSoftInput()
        if (giftPanDialog == null) {
            giftPanDialog = GiftPanDialog2.newInstance(ContextProvider.getContext())
            giftPanDialog?.setGiftClickListener(object : GiftLiveAdapter.GiftClickListener{
                override fun onGiftSelected(gift: GiftModel) {
                    checkAvailableNumSendGift(gift,true)
                    giftPanDialog?.dismiss()
                }
            })
            giftPanDialog?.setRechargeClickListener {
                // The 5-argument showBuyPop is used with isInitLoading true, so a successful
                // purchase from here finishes the screen.
                showBuyPop("coinsBuyGift", 1, true, false, true)
                giftPanDialog?.dismiss()
            }
        }


        giftPanDialog?.updateCoins("")

        giftPanDialog?.show(supportFragmentManager, "GiftPanDialog2")
    }

    private fun onLoadingCompositionLoaded(composition: com.airbnb.lottie.LottieComposition) {
        binding?.loadingDuration?.visibility = View.VISIBLE
    }


    /**
     * Runs on every initLoading and rebinds the history and filter buttons each time. Both pause
     * matching before opening anything.
     */
    private fun initLoadingView() {
        DebugLogger.debug(TAG, "initLoadingView")

        binding?.historyLayout?.singleClick{
            toPause()
            CommonConfig.getInstance().configData?.let {
                // When the config asks for VIP, history opens through a VIP popup. isHistoryPop
                // tells clickEnough to open history, and the callback clears the history and
                // restarts matching.
                if(it.needVipOfVcHistory){
                    buyType = "vip"
                    isHistoryPop = true
                    showBuyVipAndCoins(
                        0, 0,
                        resources.getString(R.string.Buy_Vip_And_Coins_tv58),
                        resources.getString(R.string.Buy_Vip_And_Coins_tv58),
                        "", "video_chat_history",
                        "0", "", "", "", 0,
                        {
                            presenter.clearHistory()
                            initLoading()
                        }
                    )

                }else{
                    toHistory()
                }
            }

        }
        binding?.filterLayout?.singleClick{
            toPause()
            // Request 10001 is answered in onActivityResult, which applies the filter only for
            // result code 10002.
            startActivityForResult(Intent(this, FilterActivity::class.java),10001)
        }
    }

    /**
     * With no video, the live layout shows behind a blur and no clip plays. Otherwise the GSY
     * player is configured, callbacks are bound, and the lists are passed to the player before
     * startPlayLogic.
     */
    private fun initMockPlayer(video: VideoCallBean.VideoBean?) {
        hasConnected=false
        DebugLogger.debug(TAG, "initMockPlayer video?.playUrl:" + (video?.playUrlList?.getOrNull(0)))
        if (video == null) {
            isConnecting = true
            binding?.run {
                //显示视频通话页面
                liveLayout?.visibility = View.VISIBLE
                //隐藏文字通话页面
                liveloading2?.visibility = View.GONE
                //隐藏文字通话连接动画
                loadingHungOut?.visibility = View.GONE
                mockStreamCamera?.visibility = View.VISIBLE
                liveStreamCamera?.visibility = View.INVISIBLE
            }
            showBlur()
            return
        }

        GSYVideoType.setShowType(4)

        val _currentData = currentData
        val _video = _currentData?.video
        // The list must not be null. Playback is set up only when it has entries, and an empty
        // list leaves the screen as it is.
        if (!_video?.playUrlList?.isEmpty()!!) {
            GSYVideoOptionBuilder()
                .setIsTouchWiget(false)
                .setUrl(_video?.playUrlList?.get(0)) // 播放地址
                .setCacheWithPlay(true)      // 设置播放器缓存
                .setRotateViewAuto(false)    // 随系统旋转状态旋转
                .setLockLand(false)          // 一全屏就锁屏横屏
                .setPlayTag("test")
                .setShowFullAnimation(false) // 全屏动画
                .setNeedShowWifiTip(false)    // 非Wifi的时候在开启了缓存情况下不会提示
                .setNeedLockFull(false)      // 锁屏的时候是否可以点击全屏
                .setLooping(false)           // 是否循环播放
                .setThumbPlay(false)
                .build(binding?.mockStreamCamera!!)

            binding?.liveFreeTime?.visibility=View.VISIBLE
            var callBack =
                object : GSYSampleCallBack() {
                    // Logs the end of the call once, then routes by type: freeVideo shows the
                    // ranking, finish and special popups, and every other type asks for a rating.
                    // The blur goes fully opaque and the call is saved to history.
                    override fun onAutoComplete(url: String?, vararg objects: Any) {
                        super.onAutoComplete(url, *objects)
                        DebugLogger.info(TAG, "onAutoComplete")
                        logVideoCallEnd(ItemTypes.getTypeOne())
                        when (videoCallType) {
                            "freeVideo" -> {
                                showFreeMatchRankingPop(false)
                                showFreeFinishTipPop()
                                showSpecialPop()
                            }

                            "payVideo" -> {
                                showRateGirlDialog(false)
                            }

                            else -> {
                                showRateGirlDialog(false)
                            }
                        }
                        binding?.liveBlur?.alpha = 1.0f
                        saveRandomMatchCallHistory()
                    }

                    override fun onPlayError(url: String?, vararg objects: Any) {
                        super.onPlayError(url, *objects)
                    }

                    override fun onPrepared(url: String?, vararg objects: Any) {
                        DebugLogger.info(TAG, "onPrepared")
                        super.onPrepared(url, *objects)
                        CommonConfig.AccountManager.getInstance().setVideoPrepared(true)
                        // Only chatGirl clips play with sound; every other user type is muted.
                        if ("chatGirl" == currentData?.userType) {
                            GSYVideoManager.instance().setNeedMute(false)
                        } else {
                            GSYVideoManager.instance().setNeedMute(true)
                        }
                        isConnecting = true
                        // 视频连接状态: true连上，false断开
                        binding?.run {
                            //显示视频通话页面
                            liveLayout?.visibility = View.VISIBLE
                            mockStreamCamera?.visibility = View.VISIBLE
                        }
                    }
                }
            binding?.mockStreamCamera?.setVideoAllCallBack(callBack as VideoAllCallBack?)
            binding?.mockStreamCamera?.setVideoExtendCallBack(object : VideoExtendCallback {
                override fun onFirstFrame() {
                    DebugLogger.info(TAG, "onPlayerRenderVideoFirstFrame")
                    // One run per match: the mock path and the Zego path share isVideoFirstFrame.
                    if (isVideoFirstFrame) {
                        return
                    }
                    isVideoFirstFrame = true
                    liveStartTime = System.currentTimeMillis()
                    startCountTime()//用于显示接通时的时间更新
                    requestPlayStart()
                    hideBlur()
                    when (videoCallType) {
                        "freeVideo" -> {
                            setBlueTip("freeTip")
                            // After playSec seconds the freeVideo clip blurs. With playSec 15 the
                            // timer is 15000 ms. blurPlayTimeout then decides how long the blurred
                            // clip runs.
                            startTimer((currentData?.playSec ?: 0) * 1000L){
                                blurPlayTimeout(this@LiveActivity,callBack,_video)
                            }
                            binding?.isFree?.visibility = View.VISIBLE
                        }

                        "blurVideo" -> {
                            // blurVideo pauses at the end of its free seconds and offers the
                            // unlock popup.
                            startTimer((currentData?.playSec ?: 0) * 1000L){
                                showBuyAfterBlur(this@LiveActivity)
                            }
                            binding?.isFree?.visibility = View.INVISIBLE
                        }

                        "payVideo" -> {
                            // A payVideo call is charged one video call as soon as its first frame
                            // shows.
                            CommonConfig.AccountManager.getInstance()
                                .consumeCoins(
                                    "coinsPerVideoCall",
                                    currentData?.girlId ?: "-1",
                                    getConsumeLogModel()
                                )
                        }

                        else -> {
                            binding?.isFree?.visibility = View.INVISIBLE
                        }
                    }
                    previewUserCamera()
                    // If the user left for matching or the screen is closing while the clip
                    // loaded, the streams stop instead of the call showing.
                    if (isFinishing || isDestroyed || binding?.liveLoading?.visibility == View.VISIBLE) {
                        hideSoftInput()
                        pauseStream()
                    } else {
                        currentData?.let {
                            // The girl is recorded as called and the connection is marked, so the
                            // leave timer stops and later hang-ups save history.
                            CommonConfig.AccountManager.getInstance().addCalledGirl(it.girlId)
                        }
                        hasConnected = true
                        logVideoCallStart()
                        hideDiscountCardWaiting()
                        showDiscountCardCalling()
                        binding?.run {
                            liveloading2?.visibility = View.GONE
                            loadingHungOut?.visibility = View.GONE
                            liveStreamCamera?.visibility = View.INVISIBLE
                        }
                    }
                }
            })
            currentData?.video?.playUrlList?.run {
                binding?.mockStreamCamera!!.playUrlList = ArrayList(this)
            }
            currentData?.video?.coverList?.run {
                binding?.mockStreamCamera!!.coverUrlList = ArrayList(this)
            }
            binding?.mockStreamCamera!!.videoId = currentData?.video?.id?.toLong() ?: 0L
            // An empty cover URL makes the player show the show_blur drawable until the first
            // frame.
            binding?.mockStreamCamera?.loadCoverImage("", R.drawable.show_blur,R.drawable.show_blur)//空字符串,显示模糊图
            binding?.mockStreamCamera?.startPlayLogic()
        }
    }

    /**
     * Switches the tip to gifts and blurs. A positive blurSec stops the clip after that many
     * seconds (5 gives 5000 ms). Exactly 0 stops it now and runs the completion callback by hand.
     * A negative value leaves the blurred clip playing.
     */
    private fun blurPlayTimeout(activity: LiveActivity, callBack: GSYSampleCallBack, video: VideoCallBean.VideoBean?) {
        activity.setBlueTip("giftTip")
        activity.showBlur()
        val videoDutation = activity.currentData?.blurSec ?: 0
        if (videoDutation > 0) {
            //模糊倒计时
            val stopRunnable = Runnable {
                releaseMockStream(activity, callBack, video)
            }
            // Stored so that initLoading and onDestroy can cancel the delayed stop.
            activity.stopPlayRunnable = stopRunnable
            ThreadUtil.runOnMainThreadDelayed(
                stopRunnable,
                videoDutation * 1000L
            )
        } else if (videoDutation == 0) {
            activity.binding?.mockStreamCamera?.onVideoPause()
            GSYVideoManager.instance().stop()
            callBack.onAutoComplete(video?.playUrlList?.get(0), null)

        }
    }
    // 停止模拟视频并按播放结束处理
    private val releaseMockStream: ((LiveActivity, GSYSampleCallBack, VideoCallBean.VideoBean?) -> Unit) =
        { activity, callBack, video ->
            DebugLogger.info(TAG, "mock_stream_camera.release()")
            activity.binding?.mockStreamCamera?.onVideoPause()
            GSYVideoManager.instance().stop()
            callBack.onAutoComplete(video?.playUrlList?.get(0), null)
            activity.stopPlayRunnable = null
        }


    /**
     * Runs when a blurVideo's free seconds end: the clip pauses under the blur and the unlock
     * popup opens with isInitLoading true.
     */
    private val showBuyAfterBlur: ((LiveActivity) -> Unit) = { activity ->
        activity.binding?.mockStreamCamera?.onVideoPause()
        activity.showBlur()
        activity.showBuyPop("coinsPerVideoCall", 1, true)
    }

    /**
     * Reuses the engine if one exists. Multi-room mode is set only when a new engine is created,
     * from the account's app id and sign.
     */
    private fun initSdk() {
        engine = ZegoExpressEngine.getEngine()
        if (engine == null) {
            ZegoExpressEngine.setRoomMode(ZegoRoomMode.MULTI_ROOM)
            engine =
                ZegoExpressEngine.createEngine(
                    CommonConfig.AccountManager.getInstance().getZegoAppId(),
                    CommonConfig.AccountManager.getInstance().getZegoAppSign(),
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
                    "onDebugError: errorCode = $errorCode, funcName = $funcName, info = $info"+",errorMsg:"+
                            CommonConfig.AccountManager.getInstance().getZegoErrorMessages().get(errorCode)
                )
                // Debug errors and room state changes are passed on to the handler AccountManager
                // holds, when it has one.
                val roomChange = CommonConfig.AccountManager.getInstance().getZegoEventHandler()
                if (roomChange != null) {
                    roomChange.onDebugError(errorCode, funcName, info)
                }

                // Every debug error goes through the room-failure handler, which acts only on the
                // codes it knows.
                loginMultiRoomFailedHandle(errorCode)
            }


            override fun onIMRecvCustomCommand(
                roomID: String?,
                user: ZegoUser?,
                command: String?,
            ) {
                super.onIMRecvCustomCommand(roomID, user, command)
                DebugLogger.debug(
                    "live_log",
                    "onIMRecvCustomCommand: roomID = $roomID,fromUser:$user,command:$command"
                )
                ToastUtils.showIfDebug(command ?: "")
                handleCustomCommand(command)
            }

            override fun onPlayerQualityUpdate(
                streamID: String?,
                quality: ZegoPlayStreamQuality?,
            ) {
                super.onPlayerQualityUpdate(streamID, quality)
                // A quality level at BAD or worse records the current network type as weak. Better
                // levels leave the record as it is.
                if (quality != null && quality.level.value() >= ZegoStreamQualityLevel.BAD.value()) {
                    //展示网络差
                    CommonConfig.AccountManager.getInstance()
                        .setWeakNetworkType(NetworkStatusProvider.getCurrentType())
                }
            }

            override fun onPlayerRenderVideoFirstFrame(streamID: String?) {
                super.onPlayerRenderVideoFirstFrame(streamID)
                // A frame that arrives after the screen started closing stops the streams and
                // leaves the room instead of showing the call.
                if (isDestroyed || isFinishing) {
                    pauseStream()
                    logOutRoom(currentData?.roomInfo?.roomId)
                    return
                }
                DebugLogger.debug(TAG, "onPlayerRenderVideoFirstFrame")
                DebugLogger.debug(
                    "live_log",
                    "onPlayerRenderVideoFirstFrame:"
                )
                if (isVideoFirstFrame) {
                    return
                }
                isVideoFirstFrame = true
                // Once connected, tapping the fake input only hides the keyboard.
                binding?.editFake?.singleClick {
                    hideSoftInput()
                }
                (binding?.liveChatList?.adapter as LiveChatAdapter?)?.clearAllData()
                presenter.notifyUserInRoom(
                    currentData?.userType ?: "",
                    true
                )
                CommonConfig.AccountManager.getInstance().setVideoConnected(true)
                liveStartTime = System.currentTimeMillis()
                hasConnected = true
                logVideoCallStart()

                showLiveLayout()
                hideDiscountCardWaiting()
                showDiscountCardCalling()
                // The leave timer is cancelled first, so a connection that arrives close to the
                // timeout is not torn down.
                cancelLeaveTimer()
                startCountTime()
                requestPlayStart()
                // Cleared before the switch and set again only by subZego, so other types never
                // match its end-time checks.
                subZegoStartTime = 0
                stopPage = CallingStates.calling
                // Each type starts its own part: freeZego times its free seconds, payZego starts
                // per-minute charging, realZego ends after 60 seconds, and subZego records when
                // its free part ends.
                when (getCurrentPlayType()) {
                    "freeZego" -> {
                        zegoStartTime = System.currentTimeMillis()
                        setBlueTip("freeTip")
                        startTimer(
                            (currentData?.playSec ?: 0) * 1000L,
                        ) {
                            showBlur()
                            showSpecialPop()
                        }
                        // The game hint animates only when the game button is already visible,
                        // that is, when the match came with games.
                        if (binding?.ivGame?.visibility == View.VISIBLE) {
                            showGameAnimate()
                        }
                    }
                    "payZego" -> {
                        zegoStartTime = System.currentTimeMillis()
                        consumeCoin()
                        if (binding?.ivGame?.visibility == View.VISIBLE) {
                            showGameAnimate()
                        }
                    }
                    "realZego" -> {
                        // realZego calls always return to matching 60 seconds after the first
                        // frame.
                        startTimer(60 * 1000L,){
                            initLoading()
                        }
                    }
                    "subZego" -> {
                        // With playSec 30 at 12:00:00 this becomes 12:00:30. The stream handlers
                        // compare now with it.
                        subZegoStartTime =
                            System.currentTimeMillis() + (currentData?.playSec ?: 0) * 1000L
                        setBlueTip("freeTip")
                        startTimer(
                            (currentData?.playSec ?: 0) * 1000L,
                        ) {
                            showBlur()
                            showSpecialPop()
                        }
                    }
                    else -> {}
                }
                var json = JSONObject()
                try {
                    // currentData!! throws when the match is gone, and the catch below prints it
                    // and skips the success log.
                    json =
                        JSONObject().put("task_action", "CONNECT_STATUS")
                            .put("task_result", "success")
                            .put("source_channel", "video_chat")
                            .put(
                                "library",
                                getCurrentPlayType()
                            )
                            .put("if_charge", if (getIsFree()) 0 else 1)
                            .put(
                                "roomid",
                                currentData!!.roomInfo?.roomId
                            ).put(
                                "streamid",
                                currentData!!.roomInfo?.streamId
                            )
                            .put(
                                "streamid_other",
                                currentData!!.roomInfo?.hisStreamId
                            )
                            .put("author_id_str", currentData?.girlId)
                            .put(
                                LogKeys.TASK_FREE_MATCH,
                                currentData?.freeMatch ?: false,
                            )
                    UiLogHandler.getInstance().reportTask(SensorsLogConst.Tasks.ZEGO, json)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onPlayerStateUpdate(
                streamID: String,
                state: ZegoPlayerState,
                errorCode: Int,
                extendedData: JSONObject,
            ) {
                DebugLogger.debug(
                    "live_log",
                    "onPlayerStateUpdate: streamID = $streamID, state = $state, errCode = $errorCode"+",errorMsg:"+
                            CommonConfig.AccountManager.getInstance().getZegoErrorMessages().get(errorCode)
                )
                // Only for subZego. After the free end time the pull stops, the room is left and
                // the finish popup shows. Before it, the screen only blurs.
                if (errorCode == 1004020 && videoCallType == "subZego") {
                    val curTime = System.currentTimeMillis()
                    if (subZegoStartTime <= curTime) {
                        stopPullStream()
                        showBlur()
                        logOutRoom("1004020")

                        showFreeFinishTipPop()
                    } else {
                        showBlur()
                    }
                }
            }

            override fun onPublisherQualityUpdate(
                streamID: String?,
                quality: ZegoPublishStreamQuality?,
            ) {
                super.onPublisherQualityUpdate(streamID, quality)

                if (quality != null && quality.level.value() >= ZegoStreamQualityLevel.BAD.value()) {
                    //展示网络差
                    CommonConfig.AccountManager.getInstance()
                        .setWeakNetworkType(NetworkStatusProvider.getCurrentType())
                }
            }

            override fun onPublisherStateUpdate(
                streamID: String,
                state: ZegoPublisherState,
                errorCode: Int,
                extendedData: JSONObject,
            ) {
                DebugLogger.debug(
                    "live_log",
                    "onPublisherStateUpdate: streamID = $streamID, state = $state, errCode = $errorCode"+",errorMsg:"+
                    CommonConfig.AccountManager.getInstance().getZegoErrorMessages().get(errorCode)
                )
            }

            override fun onRoomStateUpdate(
                roomID: String,
                state: ZegoRoomState,
                errorCode: Int,
                extendedData: JSONObject,
            ) {
                DebugLogger.debug(
                    "live_log",
                    "onRoomStateUpdate: roomID = $roomID, state = $state, errorCode = $errorCode"+",errorMsg:"+
                            CommonConfig.AccountManager.getInstance().getZegoErrorMessages().get(errorCode)
                )
                val roomChange    = CommonConfig.AccountManager.getInstance().getZegoEventHandler()
                if (roomChange != null) {
                    roomChange.onRoomStateUpdate(roomID, state, errorCode, extendedData)
                }
                if (state == ZegoRoomState.DISCONNECTED) {
                    //房间闪断
                    loginMultiRoomFailedHandle(errorCode)
                }
            }

            override fun onRoomStreamUpdate(
                roomID: String?,
                updateType: ZegoUpdateType?,
                streamList: ArrayList<ZegoStream>?,
                extendedData: JSONObject?,
            ) {
                DebugLogger.debug(TAG, "onRoomStreamUpdate")
                DebugLogger.debug(
                    TAG,
                    "onRoomStreamUpdate: roomID = $roomID, updateType = $updateType"
                )
                if (streamList != null) {
                    val count = streamList.size
                    for (j in 0 until count) {
                        DebugLogger.debug(TAG, "streamID = " + streamList[j].streamID)
                    }
                }
                // Only a removed stream in a subZego call is handled. The pending common timer is
                // cancelled first so its free-time callback does not fire as well.
                if (updateType === ZegoUpdateType.DELETE) {

                    if(getCurrentPlayType() == "subZego"){
                        cancelCommonTimer()
                        val curTime = System.currentTimeMillis()
                        if (subZegoStartTime <= curTime) {
                            // A user who already hung up has seen the end popups, so nothing more
                            // happens for them.
                            if (!hasHungOut) {
                                showBlur()
                                stopPullStream()
                                logOutRoom("blurSec")
                                showFreeFinishTipPop()
                                return
                            }
                        } else {
                            showBlur()
                        }
                    }
                }
            }

            override fun onRoomUserUpdate(
                roomID: String,
                updateType: ZegoUpdateType,
                userList: ArrayList<ZegoUser>,
            ) {
                DebugLogger.debug(TAG, "onRoomUserUpdate")
                DebugLogger.debug(
                    "live_log",
                    "onRoomUserUpdate:roomID = $roomID, updateType = $updateType"
                )
                val count = userList.size
                for (j in 0 until count) {
                    DebugLogger.debug(
                        "live_log",
                        "userID = " + userList[j].userID + ", userName = " + userList[j].userName
                    )
                }
                // A non-empty add marks the user as present. Every other update, removals and
                // empty adds alike, goes through leaveLiveRoom, which runs once per call.
                if (updateType === ZegoUpdateType.ADD && userList.isNotEmpty()) {
                    hasHungOut = false
                    presenter?.notifyUserInRoom(
                        currentData?.userType ?: "", true
                    )
                    hasUser = true
                } else {
                    leaveLiveRoom()
                }
            }
        }
        // The handler is registered through AccountManager; nothing here sets it on the engine.
        CommonConfig.AccountManager.getInstance().setZegoEventHandler(eventHandler)
    }

    /**
     * Styles the remaining-time ring and fills its price and coin labels from the current SKU. The
     * coin label is the title text before the first space, so "500 Coins" shows "500".
     */
    private fun initTimeRemainProgressBar() {
        var model = ViewUtils.getCurrentSku()
        binding?.pbTimeRemain?.setProgressColor(Color.parseColor("#FF3774"))
        binding?.pbTimeRemain?.setOutLineColor(Color.parseColor("#00ffffff"))
        binding?.pbTimeRemain?.setOutLineWidth(DensityUtils.dp2px(1.0f))
        binding?.pbTimeRemain?.setProgressLineWidth(DensityUtils.dp2px(2.0f))
        binding?.pbTimeRemain?.setStartLocation(270.0f)

        binding?.pbTimeRemain?.setThumbDrawable(
            R.drawable.current_progress,
            DensityUtils.dp2px(28.0f),
            DensityUtils.dp2px(25.0f)
        )
        if (model != null) {
            binding?.tvTimeRemainPrice?.text = "$" + model.price
            binding?.tvTimeRemainCoins?.text =
                model.title.substring(0, model.title.indexOf(" "))
        }
        binding?.pbTimeRemain?.setCountdownProgressListener(0, object : CircleTextProgressbar.OnProgressListener {
            override fun onProgress(progress: Int, max: Long, content: String) {
                when (content) {
                    "10" -> {

                    }
                    "0" -> {
                        // The panel hides when the countdown text reaches "0"; the "10" case does
                        // nothing.
                        binding?.timeRemainCountDownCl?.visibility = View.GONE
                    }
                }
            }
        })
        // Tapping the panel only binds the recharge button. The purchase starts on a later tap of
        // llRecharge while the panel is still visible.
        binding?.timeRemainCountDownCl?.singleClick {

            binding!!.llRecharge.singleClick {
                if (binding!!.timeRemainCountDownCl.visibility == View.GONE) {
                    return@singleClick
                }
                // The one-time pay sheet is offered only when getShowXmasRes, getDiyRes and
                // getDiyResShow are all false.
                if (CommonConfig.AccountManager.getInstance()
                        .getShowXmasRes() == false && CommonConfig.AccountManager.getInstance()
                        .getDiyRes() == false && !CommonConfig.AccountManager.getInstance()
                        .getDiyResShow()
                ) {
                    // The sheet is shown after the risk check picks a payment option. If it
                    // expires, its callback builds a second sheet, runs the same check and shows
                    // that one.
                    GetOnePayFragment().apply {
                        livePage = this@LiveActivity
                        setExpireCallBack {
                            GetOnePayFragment().run {
                                livePage = this@LiveActivity
                                getRiskDynamicBeforePay { type ->
                                    setPayOption(type)
                                    this@run.show(
                                        this@LiveActivity.supportFragmentManager,
                                        "getOnePay"
                                    )
                                }
                            }
                        }
                    }.run {
                        livePage = this@LiveActivity
                        getRiskDynamicBeforePay { type ->
                            setPayOption(type)
                            show(this@LiveActivity.supportFragmentManager, "getOnePay")
                        }
                    }
                }
            }
        }
    }
    private fun initView() {
        // Both back buttons sit 30 dp below the status bar; the cast requires them to be inside a
        // ConstraintLayout.
        val loading2BackParams = binding?.loading2Back?.layoutParams as ConstraintLayout.LayoutParams
        loading2BackParams.topMargin = DensityUtils.getStatusBarHeight(AppManager.appContext) + AutoSizeUtils.dp2px((AppManager.appContext), 30f)
        (binding?.loadingBack?.layoutParams as ConstraintLayout.LayoutParams).topMargin =
            DensityUtils.getStatusBarHeight(AppManager.appContext) + AutoSizeUtils.dp2px((AppManager.appContext), 30f)

        StatusBarHelper.fitStatusBar(this, binding?.infoLayout!!)

        // The first saved match filter becomes the area, "All" when there are none.
        var area = CommonConfig.AccountManager.getInstance().getMatchFilters()?.get(0) ?: "All"
        presenter?.setArea(area)


        binding?.liveChatList?.apply{
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL,false)
        }
        binding?.liveChatList?.setHasFixedSize(true)
        binding?.liveInputMsg?.apply{
            // Returning false lets the text field handle the touch as usual after it takes focus.
            setOnTouchListener { _, _ ->
                binding?.liveInputMsg?.isFocusable = true
                binding?.liveInputMsg?.isFocusableInTouchMode = true
                binding?.liveInputMsg?.requestFocus()
                false
            }
        }

        binding?.liveGiftBox?.singleClick{
            val clickData = JSONObject()
            try {
                clickData.put(LogKeys.eventName(), "gift")//事件名
                clickData.put(LogKeys.clickArea(), "BUTTON")//点击区域
                clickData.put(LogKeys.clickResult(), "OPEN")//点击结果
                clickData.put("page_url", "live")
                UiLogHandler.getInstance().reportClick(clickData)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            initGiftPan()
        }
        binding?.blurLike?.singleClick{
            hasClickBlurLike = true
            var follow: String = binding?.blurLike?.text.toString()
            // The follow state is read from the button text, so only "Followed" and "Follow" act.
            // The ids come from the presenter's matched girl, where a null turns into the text
            // "null".
            if (follow == "Followed"){
                followModule?.follow(
                    FollowModule.FollowType.UNFOLLOW,
                    presenter?.matchBean?.girlId.toString(),
                    presenter?.matchBean?.locale.toString(),
                    presenter?.matchBean?.nickname.toString()
                )
            }else if (follow == "Follow"){
                followModule?.follow(
                    FollowModule.FollowType.FOLLOW,
                    presenter?.matchBean?.girlId.toString(),
                    presenter?.matchBean?.locale.toString(),
                    presenter?.matchBean?.nickname.toString()
                )
            }
        }
        binding?.liveGiftBox2?.singleClick {
            val clickData = JSONObject()
            try {
                clickData.put(LogKeys.eventName(), "gift")//事件名
                clickData.put(LogKeys.clickArea(), "BUTTON")//点击区域
                clickData.put(LogKeys.clickResult(), "OPEN")//点击结果
                clickData.put("page_url", "live")
                UiLogHandler.getInstance().reportClick(clickData)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            initGiftPan()
        }
        binding?.ivGame?.singleClick {
            currentData?.gameList?.apply {
                PopuWindowsHint.showGamePanPopup(this@LiveActivity, {
                    val game = it as? LiveMoreItemModel
                    // A positive id opens a sud game. Any other choice closes one and opens the
                    // lottery board.
                    if ((game?.id ?: 0L) > 0L) {
                        openSudGame(game?.id ?: 0L)
                    } else {
                        closeSudGame()
                        openGame()
                    }

                },this)
            }
        }
        binding?.ivCamera?.singleClick {
            // Flipping the camera needs the VIP privilege; without it the VIP page opens on that
            // privilege.
            if (PayUtils.hasPrivilege(VipPrivilegeKeys.flipCamera)) {
                ZegoEngineHolder.toggleFrontCamera()
            } else {
                showVipBuyPop(VipPrivilegeKeys.flipCamera)
            }
        }
        binding?.ivMessageControl?.singleClick{
            onToggleChatClick(this, it)
        }
        binding?.liveHungOut?.singleClick {
            onSudClick(this, it)
        }
        binding?.loadingHungOut?.singleClick {
            onHangUpClick(this, it)
        }
        binding?.loadingBack?.singleClick {
            onExitNowClick(this, it)
        }
        binding?.loading2Back?.singleClick{
            onExitLiveClick(this, it)
        }
        binding?.liveUserCamera?.outlineProvider = RoundOutlineProvider(30f)
        binding?.liveUserCamera?.clipToOutline = true
        val data = JSONObject()
        try {
            UiLogHandler.getInstance().reportTask(Tasks.VIDEO_CHAT_START, data)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        startMatchTime = System.currentTimeMillis()
        binding?.chatTipRecyclerView?.apply {
            layoutManager = LinearLayoutManager(this@LiveActivity,LinearLayoutManager.HORIZONTAL, false)
            // The adapter is kept in the activity's adapter field, which setData later refills
            // with the match's messages.
            adapter = ChatTipAdapter(OtherR.layout.item_chat_tip_layout, null).apply {
                this@LiveActivity.adapter = this
                addData(CommonConfig.AccountManager.getInstance().chatTips())
                setOnItemClickListener { adapter, view, position ->
                    onChatTipItemClick(this@LiveActivity, adapter, view, position)
                }
            }
        }
        binding?.msgTip?.singleClick{
            onChatTipShow(this, it)
        }
        // Both banners join the queue, first then second, and queued gift animations play in them.
        secondGift = GiftBannerView(findViewById(OtherR.id.layout_second_gift))
        firstGift = GiftBannerView(findViewById(OtherR.id.layout_first_gift))?.apply {
            giftAnimator.addPending(this)
        }
        secondGift?.let{
            giftAnimator.addPending(it)
        }

        binding?.tipClose?.singleClick{
            onTipHide(this, it)
        }
        binding?.showTipsLl?.singleClick{
            onTipShow(this, it)
        }
        binding?.whatappNeedCoin?.singleClick{
            onWhatsappUnlockClick(this, it)
        }

        binding?.hideBlurIv?.outlineProvider = RoundOutlineProvider(30f)
        binding?.hideBlurIv?.clipToOutline = true

        binding?.hideCamera?.setOnCheckedChangeListener { buttonView, isChecked ->
            onBlurToggle(this, buttonView, isChecked)

        }

        giftInviteControl = GiftPanel(findViewById(com.example.config.R.id.gift_invite_root))

        binding?.report?.singleClick{
            onReportClick(this, it)
        }
        initTimeRemainProgressBar()
        // The coin label starts from the account balance; updateCoin keeps it current.
        binding?.tvConnectedCoinNum?.text = CommonConfig.AccountManager.getInstance().getConnectedCoinNum().toString()

        binding?.ivGameResultClose?.singleClick{
            onGameResultHide(this, it)
        }
        initGiftMenu()
        initNotifyView()

    }


    private fun onToggleChatClick(activity: LiveActivity, view: View) {
        if (inputMessageIsShow) {
            controlHideChat()
        } else {
            controlShowChat()
        }
    }

    /**
     * During a sud game the hang-up button closes the game; otherwise it asks before ending the
     * call.
     */
    private fun onSudClick(activity: LiveActivity, view: View) {
        if (sudGaming) {
            closeSudGame()
        } else {
            connectedHangOutConfirm()
        }
    }

    /**
     * The connecting screen's hang-up: it logs the click, ends and leaves the call, returns to
     * matching, and drops per-minute charging so nothing more is charged.
     */
    private fun onHangUpClick(activity: LiveActivity, view: View) {
        val logJson = JSONObject()
        try {
            logJson.put(LogKeys.getElementType(), "BUTTON")
            logJson.put(LogKeys.elementName(), "hang_up")
            logJson.put(LogKeys.elementId, "HANG_UP")
            logJson.put(LogKeys.locale(), currentData?.locale ?: "")
            logJson.put("library", currentData?.videoCallType)
            logJson.put("author_id_str", currentData?.girlId)
            logJson.put("if_charge", if (getIsFree()) 0 else 1)
            logJson.put("page_url", "connecting")
            UiLogHandler.getInstance().reportClick(logJson)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        stopVideoCall()
        pauseStream()
        logOutRoom(currentData?.roomInfo?.roomId)
        initLoading()
        consumeTimer?.cancel()
        consumeTimer = null
        hasConnected = false
    }

    private fun onExitNowClick(activity: LiveActivity, view: View) {
        exitNow()
    }

    private fun onExitLiveClick(activity: LiveActivity, view: View) {
        exitLive()
    }


    private fun onChatTipItemClick(
        activity: LiveActivity,
        adapter: BaseQuickAdapter<*, *>,
        view: View,
        position: Int,
    ) {
        // The tip text goes into the input, and the send button's click sends it. That handler
        // exists only once showLoading2 has bound it.
        binding?.liveInputMsg?.setText(adapter.data[position].toString())
        binding?.send?.performClick()
        binding?.msgTip?.visibility = View.GONE
        binding?.chatTipRecyclerView?.visibility = View.GONE
    }





    private fun onChatTipShow(activity: LiveActivity, layout: View) {
        binding?.chatTipRecyclerView?.visibility = View.VISIBLE
    }

    private fun onTipHide(activity: LiveActivity, view: View) {
        binding?.tipContent?.visibility = View.GONE
        binding?.tipClose?.visibility = View.GONE
        //显示可展开的tip按钮
        binding?.showTipsLl?.visibility = View.VISIBLE

    }

    private fun onTipShow(activity: LiveActivity, layout: View) {
        binding?.tipContent?.visibility = View.VISIBLE
        binding?.tipClose?.visibility = View.VISIBLE
        binding?.showTipsLl?.visibility = View.GONE
    }



    private fun onWhatsappUnlockClick(activity: LiveActivity, view: View) {

        val title = resources.getString(R.string.Buy_Vip_And_Coins_tv15)
        val buySuccess = resources.getString(R.string.Buy_Vip_And_Coins_tv16)
        val buy = resources.getString(R.string.Buy_Vip_And_Coins_tv15)
        val girlId = currentData?.girlId?:""
        val avatar = currentData?.avatar?:""
        val buyFailed = resources.getString(R.string.Buy_Vip_And_Coins_tv17)
        showBuyVipAndCoins(
            1, 0, title, buySuccess,
            buy,
            "unlock_whatsapp", girlId,
            avatar, "", buyFailed,
            "coinsPerWhatsapp", WhatsappUnlockCallback(activity),
            WhatsappCancelCallback(),currentData?.locale?:""
        )
    }

    /**
     * The local view switches first, then the server is asked to blur or unblur. Without room and
     * call info only the local view changes. A failed blur request unchecks the switch, which runs
     * this again with false.
     */
    private fun onBlurToggle(activity: LiveActivity, button: CompoundButton, z: Boolean) {
        if (z) {
            //设置为隐藏样式
            binding?.liveUserCamera?.visibility = View.INVISIBLE
            binding?.hideBlurIv?.visibility = View.VISIBLE
            //请求模糊服务
            if (CommonConfig.getInstance().getRoomInfo().isNullOrEmpty() ||
                CommonConfig.getInstance().getCallInfo().isNullOrEmpty()) {
                return
            }
            ApiProvider.getApi().videoCallblur(
                CommonConfig.getInstance().getRoomInfo(),
                CommonConfig.getInstance().getCallInfo(),
                BlurActionKeys.blur
            ).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                }, {
                    binding?.hideCamera?.isChecked = false
                })

        } else {
            //设置为显示样式
            binding?.liveUserCamera?.visibility = View.VISIBLE
            binding?.hideBlurIv?.visibility = View.GONE
            //请求取消模糊服务
            if (CommonConfig.getInstance().getRoomInfo().isNullOrEmpty() ||
                CommonConfig.getInstance().getCallInfo().isNullOrEmpty()) {
                return
            }
            ApiProvider.getApi().videoCallblur(
                CommonConfig.getInstance().getRoomInfo(),
                CommonConfig.getInstance().getCallInfo(),
                BlurActionKeys.remove
            ).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                }, {

                })
        }
    }

    /**
     * Reporting needs both a girl id and report types. The popup's second callback ends the call
     * here as a hang-up.
     */
    private fun onReportClick(activity: LiveActivity, view: View) {
        if (currentData?.girlId.isNullOrEmpty() ||
            currentData?.reportTypeMap.isNullOrEmpty()
        ) {
            return
        }
        PopuWindowsHint.showCallContinuePopup(activity,
            currentData?.girlId ?: "",
            currentData?.videoCallType ?: "",
            currentData?.roomInfo?.callId ?: "",
            EntryChannelKeys.videoChat, currentData?.locale ?: "",
            EntryChannelKeys.videoChat, {

            },
            {
                // 结束本地视频通话
                liveHungOutFinish()
            },
            {

            },
            currentData?.reportTypeMap, view, currentData?.userType ?: ""
        )
    }

    private fun onGameResultHide(activity: LiveActivity, view: View) {
        binding?.clGameResult?.visibility = View.GONE
    }

    /**
     * A flag from the server reloads the whole history instead. Otherwise each message is inserted
     * one second after the last: three messages land at 0, 1000 and 2000 ms, each followed by a
     * scroll.
     */
    private fun insertLatestMsgAction(needAnchorInfo: Boolean, activity: LiveActivity, data: List<ChatItem>) {
        // 判断是否需要获取主播信息
        if (needAnchorInfo) {
            ToastUtils.showIfDebug("need arrange again")
            presenter.startLoadHistory(currentData?.userType ?: "", true)
            return
        }
        binding?.liveChatList?.adapter?.let {
            val chatAdapter = it as LiveChatAdapter
            runOnUiThread {
                for (i in 0 until data.size) {
                    ThreadUtil.runOnMainThreadDelayed({
                        chatAdapter.insertMsg(data[i], false)
                        scrollList()
                    }, i * 1000L)
                }
            }
        }
    }

    private fun insertListAction(activity: LiveActivity, list: ArrayList<ChatItem>) {
        binding?.liveChatList?.adapter?.let {
            (it as LiveChatAdapter).updateHistoryMsg(list)
            scrollList()
        }
    }

    /**
     * Inserts through the list's adapter and scrolls on the UI thread. Nothing happens while the
     * list has no adapter.
     */
    private fun insertMsgToList(activity: LiveActivity, msg: ChatItem, isSend: Boolean): Unit {
        activity.binding?.liveChatList?.let { list ->
            list.adapter?.let {
                (activity.binding?.liveChatList?.adapter as LiveChatAdapter).insertMsg(msg, isSend)
                activity.runOnUiThread { activity.scrollList() }
            }
        }
    }

    private fun loginMultiRoomFailedHandleLambda83() {

    }

    private fun loginMultiRoomFailedHandleLambda84() {

    }

    /**
     * Tells the server the user left matching. The result is only a debug toast or an error log.
     */
    private fun leaveHome() {
        AppLogger.debug(TAG, "leaveHome")
        ApiProvider.getApi().matchLive("leave")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe({ response ->
                    ToastUtils.showIfDebug("leave room")
                }, { throwable ->
                    CommonConfig.AccountManager.getInstance().logError(CommonConfig.LogUrl.URL11, throwable)
                })
    }

    /**
     * Needs a current match, since currentData!! is read first. With avatars it loads the first
     * URL with retries and uses a bundled boy or girl drawable as placeholder. Without avatars it
     * shows that drawable at once. Either way the dots animation starts afterwards.
     */
    private fun loadAuthorIcon() {

        var prefix = "boy"
        if (currentData!!.gender == "female") {
            prefix = "girl"
        }

        if (currentData?.avatarList?.isNotEmpty() == true) {
            val resId = this.resources.getIdentifier(prefix + (randomIcon + 1), "drawable", AppContextHolder.appContext.packageName)

            AvatarLoader.getInstance().loadAvatarWithRetry(
                    currentData?.avatarList?.get(0)?.url,
                    currentData?.girlId,
                    currentData?.avatarList,
                    binding?.liveIcon!!,
                    RequestOptions().placeholder(resId)
                            .error(resId)
                            .transform(CircleCropTransform(AppContextHolder.appContext))
                            .diskCacheStrategy(DiskCacheStrategy.ALL),
                    DrawableTransitionOptions.withCrossFade()
            )

            AvatarLoader.getInstance().loadAvatarWithCallback(
                    currentData?.avatarList?.get(0)?.url,
                    currentData?.girlId,
                    currentData?.avatarList,
                    binding?.loadingIcon!!,
                    RequestOptions().placeholder(resId)
                            .error(resId)
                            .transform(CircleCropTransform(AppContextHolder.appContext))
                            .diskCacheStrategy(DiskCacheStrategy.ALL),
                    DrawableTransitionOptions.withCrossFade(),
                    object : ImageLoadListener2.LoadCallback {
                        override fun onSuccess() {
                            dotAnimationSetVisibility(View.VISIBLE)
                        }

                        override fun onFailure() {
                            dotAnimationSetVisibility(View.VISIBLE)
                        }
                    }
            )
        } else {
            ImageLoader2.with(AppContextHolder.appContext)
                    .load(AppContextHolder.appContext.resources.getIdentifier(prefix + (randomIcon + 1), "drawable", AppContextHolder.appContext.packageName))
                    .transform(CircleCropTransform(AppContextHolder.appContext))
                    .into(binding?.liveIcon!!)
            ImageLoader2.with(AppContextHolder.appContext)
                    .load(AppContextHolder.appContext.resources.getIdentifier(prefix + (randomIcon + 1), "drawable", AppContextHolder.appContext.packageName))
                    .transform(CircleCropTransform(AppContextHolder.appContext))
                    .into(binding?.loadingIcon!!)
            dotAnimationSetVisibility(View.VISIBLE)
        }
    }

    /**
     * The placeholder is blank. Without avatars it loads the "1" drawable of the gender and falls
     * back to the random one.
     */
    private fun loadIcon(target: ImageView) {

        var prefix = "boy"
        if (currentData?.gender == "female") {
            prefix = "girl"
        }

        if (currentData?.avatarList?.isNotEmpty() == true) {
            AvatarLoader.getInstance().loadAvatarWithRetry(
                    currentData?.avatarList?.get(0)?.url,
                    currentData?.girlId,
                    currentData?.avatarList,
                    target,
                    RequestOptions().placeholder(R.drawable.white_r)
                            .error(this.resources.getIdentifier(prefix + (randomIcon + 1), "drawable", AppContextHolder.appContext.packageName))
                            .transform(CircleCropTransform(AppContextHolder.appContext))
                            .diskCacheStrategy(DiskCacheStrategy.ALL),
                    DrawableTransitionOptions.withCrossFade()
            )
        } else {
            ImageLoader2.with(AppContextHolder.appContext)
                    .load(this.resources.getIdentifier(prefix + "1", "drawable", AppContextHolder.appContext.packageName))
                    .error(this.resources.getIdentifier(prefix + (randomIcon + 1), "drawable", AppContextHolder.appContext.packageName))
                    .transform(CircleCropTransform(AppContextHolder.appContext))
                    .into(target)

        }
    }

    /**
     * Reports once per call, with the duration in whole seconds from the first frame: 95400 ms
     * gives 95. With no first frame the duration is 0.
     */
    private fun logVideoCallEnd(hangUpReason: Int) {
        // The call end is reported only once
        if (isSendLogVideoCallEnd) {
            return
        }
        isSendLogVideoCallEnd = true

        val logData = JSONObject()
        val currentTm = System.currentTimeMillis()
        var duration: Long = 0
        if (liveStartTime > 0) {
            duration = currentTm - liveStartTime
        }

        try {
            logData.put(LogKeys.getGirlIdKey(), currentData?.girlId)
            logData.put("library", currentData?.videoCallType)
            logData.put("roomid", currentData?.roomInfo?.roomId)
            logData.put("source_channel", "video_chat")
            logData.put("streamid", currentData?.roomInfo?.streamId)
            logData.put("streamid_other", currentData?.roomInfo?.hisStreamId)
            logData.put("duration_time", duration / 1000)
            logData.put("task_result", "" + hasUnlockMock)
            logData.put(LogKeys.freeMatchKey(), currentData?.freeMatch ?: false)
            logData.put(LogKeys.video_call_typeKey, currentData?.videoCallType)
            logData.put(LogKeys.entryChannelKey, EntryChannelKeys.getVideoChat())
            val locale = currentData?.locale ?: ""
            logData.put(LogKeys.localeKey(), locale)
            val cg_library = currentData?.cgLibrary ?: ""
            logData.put(LogKeys.getCgLibraryKey(), cg_library)
            logData.put(LogKeys.coinsPerMinKey(), getCoinsPerMinSC)
            logData.put(LogKeys.cardIdKey(), cardId)
            logData.put(LogKeys.cardTypeKey, cardType)
            logData.put(LogKeys.getHangUpReasonKey(), hangUpReason)
            logData.put(LogKeys.triggerPageKey(), SensorLogReporter.resolveTriggerPage(EventKeys.getLiveChatGirl()))
            logData.put(LogKeys.previousPageKey(), SensorLogReporter.resolvePreviousPage(EventKeys.getLiveChatGirl()))
            UiLogHandler.getInstance().reportTask(SensorsLogConst.Tasks.VIDEO_CHAT_CALL_END, logData)

        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }
    private fun logVideoCallStart() {

        val logData = JSONObject()
        try {
            logData.put(LogKeys.getGirlIdKey(), currentData?.girlId)
            logData.put("library", currentData?.videoCallType)
            logData.put("roomid", currentData?.roomInfo?.roomId)
            logData.put("streamid", currentData?.roomInfo?.streamId)
            logData.put("source_channel", "video_chat")
            logData.put("streamid_other", currentData?.roomInfo?.hisStreamId)
            logData.put(LogKeys.freeMatchKey(), currentData?.freeMatch ?: false)
            logData.put(LogKeys.video_call_typeKey, currentData?.videoCallType)
            logData.put(LogKeys.entryChannelKey, EntryChannelKeys.getVideoChat())
            val locale = currentData?.locale ?: ""
            logData.put(LogKeys.localeKey(), locale)
            logData.put(LogKeys.coinsPerMinKey(), getCoinsPerMin())
            logData.put(LogKeys.cardIdKey(), cardId)
            logData.put(LogKeys.cardTypeKey, cardType)
            val cg_library = currentData?.cgLibrary ?: ""
            logData.put(LogKeys.getCgLibraryKey(), cg_library)
            logData.put(LogKeys.triggerPageKey(), SensorLogReporter.resolveTriggerPage(EventKeys.getLiveChatGirl()))
            logData.put(LogKeys.previousPageKey(), SensorLogReporter.resolvePreviousPage(EventKeys.getLiveChatGirl()))
            UiLogHandler.getInstance().reportTask(SensorsLogConst.Tasks.VIDEO_CHAT_CALL_START, logData)


        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * A VIP gets the sharing popup, and both of its actions leave matching. Other users get a
     * free-times-finished popup built afresh. Its dismiss logs and leaves matching, so every
     * button here ends up leaving.
     */
    private fun openFreeFinishTipPopLambda172(activity: LiveActivity): Unit {
        activity.toPause()

        if (CommonConfig.AccountManager.getInstance().isVip()) {
            if (activity.binding?.container != null) {
                ShareHelper.showSharingPopup(activity, "", object : ShareHelper.SharingPopupListener {
                    override fun onPrimaryAction() {
                        activity.leaveHome()
                    }

                    override fun onSecondaryAction() {
                        activity.leaveHome()
                    }
                })
            }


        } else {
            var pop: EasyPopup? = null
            pop = EasyPopup.create().setContentView(activity,
                    R.layout.free_times_finish_pop,
                    CommonConfig.AccountManager.getInstance().getPopupWidth()
                            - AutoSizeUtils.dp2px(AppContextHolder.appContext, 30f),
                    ViewGroup.LayoutParams.WRAP_CONTENT)
                    .setFocusAndOutsideEnable(false)
                    .setOnDismissListener {
                        CommonConfig.AccountManager.getInstance().logEvent(EventKeys.getFreeCallFinished())
                        activity.leaveHome()
                    }
                    .apply()

            pop?.findViewById<View>(R.id.ok)?.singleClick { ok ->
                pop?.dismiss()
            }

            val goToChat = pop?.findViewById<Button>(R.id.go_to_chat)
            val recharge = pop?.findViewById<Button>(R.id.recharge)
            // Dismissing first runs the dismiss listener's log and leave, and then the screen
            // finishes.
            goToChat?.singleClick { goToChat ->
                pop?.dismiss()
                CommonConfig.AccountManager.getInstance().logEvent(EventKeys.getFreeCallFinishedGoToChat())
                activity.finish()
            }

            recharge?.singleClick { goToChat ->
                pop?.dismiss()
                CommonConfig.AccountManager.getInstance().logEvent(EventKeys.getFreeCallFinishedRecharge())
                // The page is recorded before the coin store opens, so startOrder credits the
                // purchase to it.
                activity.logStartMoneyPage("free_call_finished_rech")
                activity.startOrder()
                activity.finish()
            }

            // The popup is shown once the container's queued work has run, so it has a window.
            activity.binding?.container?.post {
                activity.showFreeFinishPop(pop)

            }
        }

    }

    // 免费结束弹窗关闭时结束通话
    private fun onFreeFinishPopDismiss() {
        presenter?.endCall()
    }

    private fun dismissFreeFinishPop(popup: EasyPopup?) {
        popup!!.dismiss()
    }

    // 关闭弹窗并跳转到消息列表
    private fun goToMessageList(popup: EasyPopup?) {
        popup?.dismiss()
        finish()
        RxBus.get().post("SHOW_MSG_LIST", EventTags.showMsgList)
    }

    // 免费时长结束，去购买vip
    private fun buyVipFromFreeFinish(popup: EasyPopup?) {
        popup?.dismiss()
        buyType = "vip"
        isFreeTimesPop = true
        showBuyVipAndCoins(
            0,
            0,
            resources.getString(ConfigR.string.Buy_Vip_And_Coins_tv11),
            resources.getString(ConfigR.string.Buy_Vip_And_Coins_tv12),
            "",
            "video_chat_free_finish",
            "0",
            "",
            "",
            "",
            0,
            { onFreeFinishVipBought() },
        )
    }

    /**
     * A logged-in user who bought VIP ends the call and goes back to matching; otherwise the
     * screen closes.
     */
    private fun onFreeFinishVipBought() {
        if (CommonConfig.getInstance().isLoggedIn()) {
            presenter?.endCall()
            initLoading()
            return
        }
        finish()
    }

    // 在根布局正中间显示弹窗
    private fun showFreeFinishPop(popup: EasyPopup?) {
        if (popup != null) {
            try {
                popup.showAtLocation(binding?.container, Gravity.CENTER, 0, 0)
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
    }

    private fun hideLotteryGame() {
        lottery_game_root_cl?.visibility = View.GONE
    }

    // 处理游戏结果，接受奖励时领取或赠送礼物
    private fun onGameResult(prize: GameOptionEntity, resultType: String) {
        if (resultType == "accept") {
            val model = GiftImageLoader.findGiftById(prize.giftId)
            if (prize.num <= 0) {
                showLoading()
                currentData?.roomInfo?.let { roomInfo ->
                    presenter.chooseLotteryResult(
                        prize.id,
                        roomInfo.callId,
                        { success: Boolean ->
                            hideLoading()
                            if (success) {
                                gameController?.dismissResultPopup()
                            }
                        },
                        prize.giftId.toString(),
                        prize.title ?: "",
                    )
                }
            } else if (model != null) {
                try {
                    val num = prize.num
                    if (num > 0) {
                        val totalCoins = model.coins * num
                        if (CommonConfig.getInstance().coins < totalCoins) {
                            // isInitLoading is false, so buying coins here leaves the screen open.
                            showBuyPop("coinsBuyGift", 1, true, false)
                        } else {
                            showLoading()
                            currentData?.roomInfo?.let { roomInfo ->
                                presenter.sendGift(
                                    model,
                                    num,
                                    prize.id,
                                    true,
                                    roomInfo.callId,
                                    { success: Boolean ->
                                        hideLoading()
                                        if (success) {
                                            gameController?.dismissResultPopup()
                                        }
                                    },
                                    prize.title,
                                )
                            }
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        showGameReuslt(prize, resultType)
    }

    private fun hideGameResult() {
        binding?.clGameResult?.visibility = View.GONE
    }

    // 游戏开始后调整直播间布局
    private fun openSudGameLayoutUpdate() {
        sudGaming = true
        binding?.ivMessageControl?.visibility = View.VISIBLE
        controlHideChat()
        binding?.infoLayout?.visibility = View.GONE
        binding?.blurLike?.visibility = View.GONE
        binding?.isFree?.visibility = View.GONE
        binding?.report?.visibility = View.GONE
        val coinsParams = binding?.llConnectedCoins?.layoutParams as? ConstraintLayout.LayoutParams
        coinsParams?.topMargin = DensityUtils.dp2px(40f)
        val streamParams = binding?.liveStreamCamera?.layoutParams as? ConstraintLayout.LayoutParams
        streamParams?.width = CommonConfig.getInstance().screenWidth / 4
        streamParams?.height = (CommonConfig.getInstance().screenWidth * 1.45).toInt() / 4
        streamParams?.marginStart = CommonConfig.getInstance().screenWidth / 8
        streamParams?.topMargin = DensityUtils.dp2px(10f)
        streamParams?.topToBottom = OtherR.id.ll_connected_coins
        streamParams?.topToTop = ConstraintLayout.LayoutParams.UNSET
        streamParams?.bottomToBottom = ConstraintLayout.LayoutParams.UNSET
        streamParams?.startToStart = ConstraintLayout.LayoutParams.PARENT_ID
        streamParams?.endToEnd = ConstraintLayout.LayoutParams.UNSET
        binding?.liveStreamCamera?.layoutParams = streamParams
        binding?.liveStreamCamera?.outlineProvider = RoundOutlineProvider(30f)
        binding?.liveStreamCamera?.clipToOutline = true
        val userParams = binding?.liveUserCamera?.layoutParams as? ConstraintLayout.LayoutParams
        userParams?.topMargin = 0
        userParams?.marginEnd = CommonConfig.getInstance().screenWidth / 8
        userParams?.topToTop = com.brasabex.video.live.R.id.live_stream_camera
        binding?.liveUserCamera?.layoutParams = userParams
    }

    /**
     * Pauses the clip, stops pulling and pushing, and cancels coinTimer. It leaves the room joined
     * and keeps the per-minute charging alive.
     */
    fun pauseStream() {
        LiveActivity.TAG.d("pauseStream")
        binding?.mockStreamCamera?.onVideoPause()
        stopPullStream()
        stopPushStream()
        coinTimer?.cancel()
    }

    /**
     * Runs before the screen closes. The type branches follow currentData, while the clip teardown
     * follows the stored videoCallType, so a clip is stopped even after currentData is gone.
     */
    private fun realExit() {
        LiveActivity.TAG.d("realExit")
        // 关闭当前直播间
        presenter?.release()
        closeUserCamera()
        // 停止倒计时
        pauseCountTimer()
        when (getCurrentPlayType()) {
            "real" -> {
                sendExitMsg()
                pauseStream()
                logOutRoom(currentData?.roomInfo?.roomId)
            }

            "mock" -> {
                binding?.mockStreamCamera?.onVideoPause()
            }

            "chatGirl" -> {
                sendExitMsg()
                pauseStream()
                logOutRoom(currentData?.roomInfo?.roomId)
                val permitTime = consumeTimeNode
                // A chatGirl call ended by the user inside the billing window pays its partial
                // minute. With a node of 10 and 4 seconds elapsed it charges once; an earlier
                // remote hang-up skips this.
                if (consumeTime in 1..permitTime && !isOppositeHungOut) {
                    consumeTime = 0
                    calculateCoin("user")
                }
            }
        }
        when (videoCallType) {
            "blurVideo", "freeVideo", "payVideo" -> {
                binding?.mockStreamCamera?.setVideoAllCallBack(null)
                binding?.mockStreamCamera?.onVideoPause()
                GSYVideoManager.instance().stop()
            }
            else -> {
                // no op
            }
        }
    }

    //tip发送任务管理
    private fun removeSendTipRunnble() {
        sendTipRunnable?.let {
            ThreadUtil.cancelMainTask(it)
            sendTipRunnable = null
        }
    }

    // 替换聊天列表消息，需要时重新整理
    private fun applyReplacedMsgs(
        arrangeAgain: Boolean,
        activity: LiveActivity,
        itemList: List<ChatItem>,
    ) {
        // A flag from the server reloads the history instead. Otherwise the items replace those in
        // the list and the list jumps to the last one.
        if (arrangeAgain) {
            ToastUtils.showIfDebug("need arrange again")
            activity.presenter.startLoadHistory(activity.currentData?.userType ?: "", true)
        } else {
            activity.binding?.liveChatList?.adapter?.let {
                it as LiveChatAdapter
                activity.runOnUiThread {
                    it.updateMsg(itemList)
                    val itemCount = it.itemCount
                    activity.binding?.liveChatList?.scrollToPosition(itemCount - 1)
                }
            }
        }
    }

    // 发送通话时长到后台
    private fun requestCallDuration() {
        // Only a connected call has a duration. The seconds since the first frame are sent, 125400
        // ms as 125, and the reply and errors are ignored.
        if (liveStartTime <= 0) {
            return
        }
        val currentTime = System.currentTimeMillis()
        val diffInSeconds = (currentTime - liveStartTime) / 1000
        ApiProvider.getApi().callDuration(
            videoCallType,
            currentData?.girlId ?: "",
            diffInSeconds.toInt(),
        ).subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .subscribe(
                { resp -> },
                { error ->
                },
            )
    }
    private fun saveRandomMatchCallHistory() {
        // realZego calls and calls that never connected count as 0 and are not saved.
        val time = if (getCurrentPlayType() != "realZego") {
            val endTime = System.currentTimeMillis()
            if (liveStartTime > 0) endTime - liveStartTime else 0L
        } else 0L
        val data = currentData
        if (time > 0 && data != null) {
            // The id is added before the empty-field checks, so a girl with no nickname is also
            // skipped for the rest of the activity.
            if (callHistoryGirlIdList.contains(data.girlId)) return
            callHistoryGirlIdList.add(data.girlId)
            if (data.girlId.isNullOrEmpty() || data.nickname.isNullOrEmpty()) return
            val callHistory = Girl(data.girlId, data.nickname)
            callHistory.udid = data.girlId
            callHistory.age = data.age
            callHistory.avatar = data.avatar
            callHistory.avatarList = data.avatarList
            callHistory.type = data.userType
            // Free calls are saved under the free random-match title, all others under the
            // random-match title, with the duration in seconds.
            if (getCurrentPlayType() == "freeZego"
                || getCurrentPlayType() == "freeVideo"
                || getCurrentPlayType() == "subZego"
            ) {
                CallHistoryDaoUtils.insertDaoUtils(
                    callHistory,
                    CallRecordTitles.getFreeRandomMatch(),
                    (time / 1000).toString()
                )
            } else {
                CallHistoryDaoUtils.insertDaoUtils(
                    callHistory,
                    CallRecordTitles.getRandomMatch(),
                    (time / 1000).toString()
                )
            }
        }
    }

    /**
     * Stores one deferred showBuyVipAndCoins call for notExitSpecial to replay.
     */
    private fun saveShowBuyVipAndCoins(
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
        author_country: String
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

    /**
     * Scrolls to the last item only when the list has a LiveChatAdapter with items.
     */
    private fun scrollList() {
        if (binding?.liveChatList?.adapter != null) {
            var size =
                (if (binding?.liveChatList?.adapter is LiveChatAdapter) (binding?.liveChatList?.adapter as LiveChatAdapter).itemCount else 0)
            if (size > 0) {
                size--
                binding?.liveChatList?.smoothScrollToPosition(size)
            }
        }
    }

    /**
     * The presenter sends the gift, and the click log records the outcome under the "library" key.
     */
    private fun sendGift(gift: GiftModel) {
        val result = presenter.sendGift(gift)
        val resultStr = if (result) "sucess" else "fail"
        AnalyticsEventLogger.logGiftSent(gift)
        val jsonObject = JSONObject()
        try {
            jsonObject.put(LogKeys.getGiftNameKey(), gift.name)
            jsonObject.put(LogKeys.cardTypeKey, "CARD")
            jsonObject.put(LogKeys.statusKey, "OPEN")
            jsonObject.put(LogKeys.getGirlIdKey(), currentData?.girlId)
            jsonObject.put(LogKeys.localeKey(), currentData?.locale)
            jsonObject.put("page_url", PageTracker.currentPage())
            jsonObject.put("library", resultStr)
            jsonObject.put(
                "project_type",
                gift.id
            )
            // Gifts paid in coins count as charged; other cost types do not.
            val ifChargeValue = if (gift.costType == CoinKeys.getCoins()) 1 else 0
            jsonObject.put(
                "if_charge",
                ifChargeValue
            )
            // Gifts from the external source are logged as skill gifts, all others as common
            // gifts.
            val giftType = if (gift.giftSource == GiftSource.externalSource) {
                GiftKeys.getSkillGift()
            } else {
                GiftKeys.getCommonGift()
            }
            jsonObject.put(
                LogKeys.getGiftTypeKey(),
                giftType
            )
            UiLogHandler.getInstance().reportClick(jsonObject)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Wraps the text in a ChatContentModel, stores both the model and its JSON on the ChatItem,
     * and hands it to the presenter.
     */
    private fun sendMsg(content: String) {
        val message = ChatItem()
        message.msgType = "text"
        message.fromId = ChannelInfo.userId
        val chatModel = ChatContentModel()
        chatModel.type = "text"
        chatModel.text = content
        val gson = CommonConfig.getInstance().gson
        val json = gson?.toJson(chatModel)
        message.contentModel = chatModel
        message.content = json
        presenter?.sendTextMessage(message)
    }

    /**
     * The free tip's buy button. It offers the unlock with the current per-minute price, and its
     * callbacks unlock the blurred call through unlockBlurredCall.
     */
    private fun onBlueTipBuyClick(tip: View) {
        val title =
            resources.getString(com.example.config.R.string.Buy_Vip_And_Coins_tv22)
        val message =
            resources.getString(com.example.config.R.string.Buy_Vip_And_Coins_tv24)
        val btnMsg = String.format(
            resources.getString(com.example.config.R.string.Buy_Vip_And_Coins_tv40),
            getCoinsPerMin().toString()
        )
        val girlId = currentData?.girlId ?: ""
        val girlAvatar = currentData?.avatar ?: ""
        val uiFrom = resources.getString(com.example.config.R.string.Buy_Vip_And_Coins_tv28)
        val buyUiType = "free_videoCall_window"
        val buyReason = "coinsPerUnlockVideo"
        val clickCallBack = blueTipClickCallBack()
        val buyCallBack = blueTipBuyCallBack()
        val authorCountry = currentData?.locale ?: ""
        showBuyVipAndCoins(
            1,
            0,
            title,
            message,
            btnMsg,
            buyUiType,
            girlId,
            girlAvatar,
            "",
            uiFrom,
            buyReason,
            clickCallBack,
            buyCallBack,
            authorCountry
        )
    }

    private fun onBlueTipGiftClick(tip: View) {
        initGiftPan()
    }

    /**
     * 显示礼物大动画，返回是否已展示
     */
    internal fun showBigGiftMp4Animation(gift: GiftModel?): Boolean {
        val giftName = gift?.name
        if (giftName.isNullOrEmpty() || !GiftImageLoader.isGiftCached(gift?.name ?: "") || isFinishing || isDestroyed) {
            return false
        }
        try {
            val dialog: GiftAnimDialog = GiftAnimDialog.newInstance(gift?.name!!)
            dialog.show(supportFragmentManager, "GiftAnimDialog showBigGiftMp4Animation")
        } catch (e: Exception) {
            e.printStackTrace()
            CrashReport.postCatchedException(e)
        }
        return true
    }

    /**
     * Only the three lucky animation names play here, each with a listener for that gift. Any
     * other name returns false and plays nothing.
     */
    private fun showBigLuckyAnimation(gift: GiftModel?): Boolean {
        val giftName = gift?.name
        if (giftName.isNullOrEmpty()) {
            return false
        }
        if ((gift?.name == AnimTypeKeys.getLuckyAnimOne()
                    || gift?.name == AnimTypeKeys.getLuckyAnimTwo()
                    || gift?.name == AnimTypeKeys.getLuckyAnimThree()) && !isFinishing && !isDestroyed
        ) {
            val dialog: GiftAnimDialog = GiftAnimDialog.newInstance(gift?.name!!)
            dialog.setListener(GiftDialogListener(gift, this))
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
     * Records the current girl, then returns early if the blur is already up, so the click
     * bindings and countdown below are set once per blur. Free types show the blurred avatar at
     * 0.8 alpha, letting some video through.
     */
    private fun showBlur() {
        DebugLogger.debug("test_progress", "showBlur: ")
        if (currentData != null) {
            CommonConfig.getInstance().setCurrentGirl(currentData!!.girlId)
        }
        hideSoftInput()
        if (binding?.liveBlurLayout?.visibility == View.VISIBLE) {
            return
        }
        // Posted, so the hide runs after tasks already queued on that view.
        binding?.llFreeRemainTimeTip?.post {
            binding?.llFreeRemainTimeTip?.visibility = View.GONE
        }
        binding?.liveBlurLayout?.visibility = View.VISIBLE
        var avatar: String = ""
        if (currentData?.avatarList?.isNotEmpty() == true && currentData?.avatarList?.get(0) != null) {
            avatar = currentData?.avatarList?.get(0)?.url?:""
        }
        // With no avatar URL the bundled blur image is used; otherwise the first avatar is
        // center-cropped and blurred.
        if (avatar.isEmpty()) {
            ImageLoader2.with(AppManager.appContext)
                .load(R.drawable.live_blur)
                .apply(
                    RequestOptions.bitmapTransform(
                        ContextTransformation(
                            AppManager.appContext
                        )
                    )
                )
                .into(binding?.liveBlur!!)
        } else {
            ImageLoader2.with(AppManager.appContext)
                .load(CacheKeyGlideUrl(avatar))
                .transform(
                    CenterCrop(),
                    BlurTransformation(25, 5)
                )
                .into(binding?.liveBlur!!)
            if (videoCallType == "freeZego" || videoCallType == "subZego" || videoCallType == "freeVideo") {
                binding?.liveBlur?.alpha = 0.8f
            } else {
                binding?.liveBlur?.alpha = 1.0f
            }
        }
        binding?.liveBlurClickLayout?.let {
            onSingleClick(it) { view ->
                onContinueVideoClick(view)
            }
        }
        binding?.blurPrice?.text =
            " ${getCoinsPerMin()} " + resources.getString(R.string.coins_min_label)
        if (currentData == null || currentData!!.blurBtnDesc.isNullOrEmpty()) {
            binding?.blurTip?.visibility = View.GONE
        } else {
            binding?.blurTip?.visibility = View.VISIBLE
            binding?.blurTip?.text =
                (if (currentData == null)  "" else currentData!!.blurBtnDesc)
        }
        binding?.freeTipLayout?.visibility = View.VISIBLE
        binding?.freeTipTv?.text =  resources.getString(R.string.activity_live_tv29)
        // A free-tip tap moves free calls to their own page with the seconds already blurred.
        // freeZego goes to the free video page and subZego to the gift match page, and this screen
        // finishes.
        binding?.freeTipLayout?.let {
            onSingleClick(it) { // free tip
                if (getCurrentPlayType() == "freeZego") {
                    presenter.logSkipVideo("freeVideo", null)
                    ZegoRealFreeVideoActivity.launch(this, videoCallType!!, blurIndex)
                    finish()
                } else if (getCurrentPlayType() == "subZego") {
                    val giftFreeBet = presenter?.giftListResponse?.giftFreeBet
                    HangOutGiftMatchActivity.launch(
                        this,
                        giftFreeBet,
                        currentData,
                        videoCallType!!,
                        blurIndex
                    )
                    finish()
                }
            }
        }
        // Only freeZego and subZego end on their own after the blur. Other types stay blurred
        // until the user acts.
        if (videoCallType != "freeZego" && videoCallType != "subZego") {
            return
        }
        blurTimer?.cancel()
        // Restarted on each call that gets this far. After blurSec seconds a subZego stops
        // pulling, while a freeZego stops fully and shows the ranking; both then leave and show
        // the finish popup.
        blurTimer =
            object : CountDownTimer((currentData?.blurSec ?: 0) * 1000L, 1000) {
                override fun onFinish() {
                    if (videoCallType == "subZego") {
                        stopPullStream()
                    } else if (videoCallType == "freeZego") {
                        pauseStream()
                        stopVideoCall()
                        showFreeMatchRankingPop(true)
                    }
                    logOutRoom("blurSec")
                    showFreeFinishTipPop()
                }

                override fun onTick(millisUntilFinished: Long) {
                    // Counts blurred seconds. The free-tip click passes this count on.
                    blurIndex++
                    val remainTime = (currentData?.blurSec ?: 0) - blurIndex
                    binding?.freeTipTv?.text =  resources.getString(R.string.activity_live_tv29)
                }
            }.start()
    }

    private fun hideFreeRemainTimeTip() {
        binding?.llFreeRemainTimeTip?.visibility = View.INVISIBLE
        binding?.llFreeRemainTimeTip?.postInvalidate()
    }

    /**
     * Logs the click, then opens the unlock popup. The five known types pass their own type as the
     * buy type; any other type uses the video-call price.
     */
    private fun onContinueVideoClick(view: View) {
        val json = JSONObject()
        try {
            json.put(LogKeys.elementNameKey(), "continue_video_match")
            json.put(LogKeys.elementTypeKey(), "BUTTON")
            json.put(LogKeys.actionKey(), "OPEN")
            json.put("page_url", PageTracker.currentPage())
            UiLogHandler.getInstance().reportClick(json)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        when (getCurrentPlayType()) {
            "subZego" -> {
                showBuyPop(getCurrentPlayType(), 1, true)
            }

            "freeZego" -> {
                showBuyPop(getCurrentPlayType(), 1, true)
            }

            "realZego" -> {
                showBuyPop(getCurrentPlayType(), 1, true)
            }

            "freeVideo" -> {
                showBuyPop(getCurrentPlayType(), 1, true)
            }

            "payVideo" -> {
                showBuyPop(getCurrentPlayType(), 1, true)
            }

            else -> {
                showBuyPop("coinsPerVideoCall", 1, true)
            }
        }
    }

    private fun onGiftPanClick(view: ConstraintLayout) = initGiftPan()

    /**
     * Both show helpers anchor on the hang-up button and skip a closing screen. Any error while
     * showing is swallowed.
     */
    private fun showBuyVipPopupBottom() {
        try {
            if (isFinishing || isDestroyed) {
                return
            }
            buyVipAndCoinPopup?.showAtLocation(binding?.liveHungOut!!, Gravity.BOTTOM, 0, 0)
        } catch (e: Exception) {
            // the activity may be closing while the popup is shown
        }
    }

    private fun showBuyVipPopupCenter() {
        try {
            if (isFinishing || isDestroyed) {
                return
            }
            buyVipAndCoinPopup?.showAtLocation(binding?.liveHungOut!!, Gravity.CENTER, 0, 0)
        } catch (e: Exception) {
            // the activity may be closing while the popup is shown
        }
    }

    /**
     * Defaults isInitLoading to true, so a purchase started through this overload finishes the
     * screen.
     */
    private fun showBuyPop(myBuyType: String, productType: Int, isVideoCall: Boolean) = showBuyPop(
        myBuyType, productType, isVideoCall, isInitLoading = true, isGiftPop = false
    )


    private fun showChat() {
        binding?.liveChatList?.visibility = View.VISIBLE
        editFakeVisibility()
    }


    /**
     * Dismissing without setting hasClickOkExit makes the dismiss listener cancel the pending
     * chat.
     */
    private fun onCancelConsumeClick(view: View) {
        val json = JSONObject()
        try {
            json.put(LogKeys.elementNameKey(), "cancel")
            json.put(LogKeys.elementTypeKey(), "BUTTON")
            json.put(LogKeys.actionKey(), "CLOSE")
            json.put("page_url", "connecting")
            json.put("source_channel", "video_chat")
            json.put("author_id_str", currentData?.girlId)
            UiLogHandler.getInstance().reportClick(json)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        confirmConsumePopup?.dismiss()
    }

    /**
     * The flag is set before dismissing, so the dismiss listener goes on with the call instead of
     * cancelling it.
     */
    private fun onGotItConsumeClick(view: View) {
        hasClickOkExit = true
        val json = JSONObject()
        try {
            json.put(LogKeys.elementNameKey(), "got_it")
            json.put(LogKeys.elementTypeKey(), "BUTTON")
            json.put(LogKeys.actionKey(), "CLOSE")
            json.put("page_url", "connecting")
            json.put("source_channel", "video_chat")
            json.put("author_id_str", currentData?.girlId)
            UiLogHandler.getInstance().reportClick(json)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        confirmConsumePopup?.dismiss()
    }

    // Without the "got it" confirmation the pending chat is cancelled; otherwise the call goes on.
    private fun onConfirmConsumeDismiss() {
        hasShowingConfirmPopup = false
        if (!hasClickOkExit) {
            ApiProvider.getApi().cancelChat(currentData?.girlId ?: "")
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe({
                }, {
                })
            initLoading()
        } else {
            // After "got it", a mock call is charged and resumed, and a payZego call asks the
            // server and joins.
            when (getCurrentPlayType()) {
                "mock" -> {
                    CommonConfig.AccountManager.getInstance().apply {
                        consumeCoins("coinsPerVideoCall", currentData!!.girlId, getConsumeLogModel())
                    }
                    binding?.mockStreamCamera?.resumePlay()
                }

                "payZego" -> {
                    continueVideo()
                }

                else -> {}
            }
        }
        // Reset so the next dismissal counts as a cancel unless "got it" is tapped again.
        hasClickOkExit = false
    }

    /**
     * Both closing controls log a cancel and dismiss, and the dismiss listener then cancels the
     * pending chat.
     */
    private fun onCloseTextClick(view: View) = close()

    private fun onCloseViewClick(view: View) = close()

    private fun onGotItNewClick(view: View) {
        hasClickOkExit = true
        val json = JSONObject()
        try {
            json.put(LogKeys.elementNameKey(), "got_it")
            json.put(LogKeys.elementTypeKey(), "BUTTON")
            json.put(LogKeys.actionKey(), "CLOSE")
            json.put("page_url", "connecting")
            json.put("source_channel", "video_chat")
            json.put("author_id_str", currentData?.girlId)
            UiLogHandler.getInstance().reportClick(json)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        confirmConsumePopup?.dismiss()
    }

    // Without the "got it" confirmation the pending chat is cancelled; otherwise the call goes on.
    private fun onConfirmConsumeNewDismiss() {
        // The twin of onConfirmConsumeDismiss. Whichever listener was attached when the shared
        // popup was built is the one that runs.
        hasShowingConfirmPopup = false
        if (!hasClickOkExit) {
            ApiProvider.getApi().cancelChat(currentData?.girlId ?: "")
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe({
                }, {
                })
            initLoading()
        } else {
            when (getCurrentPlayType()) {
                "mock" -> {
                    CommonConfig.AccountManager.getInstance().apply {
                        consumeCoins("coinsPerVideoCall", currentData!!.girlId, getConsumeLogModel())
                    }
                    binding?.mockStreamCamera?.resumePlay()
                }

                "payZego" -> {
                    continueVideo()
                }

                else -> {}
            }
        }
        hasClickOkExit = false
    }

    /**
     * Shows the card only while a card is in use. Free types get the free icon. payZego gets the
     * discount layout when ori > current and discountMins is not 0: with 60 and 45, and
     * priceDiscount 25, the percent label shows 25 along with the price. Everything else hides it.
     */
    private fun showDiscountCardCalling() {
        cardId?.let {
            if (0 <= it) {
                if (discountCardCallingBinding == null) {
                    // Inflate the stub only once, while it is still attached to its parent
                    binding?.vsDiscountCalling?.parent?.let {
                        binding?.vsDiscountCalling?.inflate()?.let {
                            discountCardCallingBinding = DiscountCardCallingBinding.bind(it)
                        }
                    }
                }
                if (videoCallType == "freeVideo" || videoCallType == "freeZego") {
                    discountCardCallingBinding?.clDiscountRootCalling?.visibility = View.VISIBLE
                    discountCardCallingBinding?.ivDiscountVideoCallIconCalling?.setImageResource(R.drawable.calling_free)
                    discountCardCallingBinding?.tvDiscountCalling?.visibility = View.GONE
                    discountCardCallingBinding?.tvDiscountPriceCalling?.text =
                        resources.getString(R.string.fragment_author_tv17)
                } else if (videoCallType == "payZego" && (currentData?.oriCoinsPerMin
                        ?: 0) > (currentData?.coinsPerMin ?: 0) && (currentData?.discountMins
                        ?: 0) != 0
                ) {
                    discountCardCallingBinding?.clDiscountRootCalling?.visibility = View.VISIBLE
                    discountCardCallingBinding?.ivDiscountVideoCallIconCalling?.setImageResource(R.drawable.calling_discount)
                    // The percent label shows only for discounts between 1 and 99.
                    if (currentData?.priceDiscount != null && 0 < currentData!!.priceDiscount && 100 > currentData!!.priceDiscount) {
                        discountCardCallingBinding?.tvDiscountCalling?.visibility = View.VISIBLE
                        discountCardCallingBinding?.tvDiscountCalling?.text =
                            resources.getString(
                                R.string.fragment_author_tv18,
                                currentData?.priceDiscount?.toString() ?: "0"
                            )
                    } else {
                        discountCardCallingBinding?.tvDiscountCalling?.visibility = View.GONE
                    }
                    discountCardCallingBinding?.tvDiscountPriceCalling?.text =
                        resources.getString(
                            R.string.fragment_author_tv16,
                            getCoinsPerMin().toString()
                        )

                } else {
                    discountCardCallingBinding?.clDiscountRootCalling?.visibility = View.GONE
                }
                // The original price is filled in every case, even when the card is hidden.
                discountCardCallingBinding?.tvDiscountOriPriceCalling?.text =
                    resources.getString(
                        R.string.fragment_author_tv16,
                        (currentData?.oriCoinsPerMin ?: getCoinsPerMin()).toString()
                    )

            }
        }
    }

    /**
     * Works like showDiscountCardCalling, but for the waiting card, and also tints the price
     * yellow for free calls and cyan for discounts.
     */
    private fun showDiscountCardWaiting() {
        cardId?.let {
            if (0 <= it) {
                if (discountCardWaitingBinding == null) {
                    // Inflate the stub only once, while it is still attached to its parent
                    binding?.vsDiscountWaiting?.parent?.let {
                        binding?.vsDiscountWaiting?.inflate()?.let {
                            discountCardWaitingBinding = DiscountCardWaitingBinding.bind(it)
                        }
                    }
                }
                if (videoCallType == "freeVideo" || videoCallType == "freeZego") {
                    discountCardWaitingBinding?.clDiscountRootWaiting?.visibility = View.VISIBLE
                    discountCardWaitingBinding?.ivDiscountVideoCallIconWaiting?.setImageResource(R.drawable.waiting_free)
                    discountCardWaitingBinding?.tvDiscountWaiting?.visibility = View.GONE
                    discountCardWaitingBinding?.tvDiscountPriceWaiting?.text =
                        resources.getString(R.string.fragment_author_tv17)
                    discountCardWaitingBinding?.tvDiscountPriceWaiting?.let {
                        it.textColorResource = R.color.rgbffe26c
                    }
                } else if (videoCallType == "payZego" && (currentData?.oriCoinsPerMin
                        ?: 0) > (currentData?.coinsPerMin ?: 0) && (currentData?.discountMins
                        ?: 0) != 0
                ) {
                    discountCardWaitingBinding?.clDiscountRootWaiting?.visibility = View.VISIBLE
                    discountCardWaitingBinding?.ivDiscountVideoCallIconWaiting?.setImageResource(R.drawable.waiting_discount)
                    if (currentData?.priceDiscount != null && 0 < currentData!!.priceDiscount && 100 > currentData!!.priceDiscount) {
                        discountCardWaitingBinding?.tvDiscountWaiting?.visibility = View.VISIBLE
                        discountCardWaitingBinding?.tvDiscountWaiting?.text =
                            resources.getString(
                                R.string.fragment_author_tv18,
                                currentData?.priceDiscount?.toString() ?: "0"
                            )
                    } else {
                        discountCardWaitingBinding?.tvDiscountWaiting?.visibility = View.GONE
                    }
                    discountCardWaitingBinding?.tvDiscountPriceWaiting?.text =
                        resources.getString(
                            R.string.fragment_author_tv16,
                            getCoinsPerMin().toString()
                        )
                    discountCardWaitingBinding?.tvDiscountPriceWaiting?.let {
                        it.textColorResource = R.color.rgb08fdff
                    }
                } else {
                    discountCardWaitingBinding?.clDiscountRootWaiting?.visibility = View.GONE
                }
                discountCardWaitingBinding?.tvDiscountOriPriceWaiting?.text =
                    resources.getString(
                        R.string.fragment_author_tv16,
                        (currentData?.oriCoinsPerMin ?: getCoinsPerMin()).toString()
                    )

            }
        }
    }

    // Click on "cancel" in the exit popup: logs the click, stops the call and leaves the room
    private fun onExitPopupCancelClick(live: LiveActivity, it: View) {
        run {
            try {
                var jb = JSONObject()
                jb.put(LogKeys.actionKey(), "cancel")
                jb.put(LogKeys.elementTypeKey(), "BUTTON")
                jb.put(LogKeys.elementNameKey(), "CLOSE")
                jb.put("page_url", "connecting")
                jb.put("source_channel", "video_chat")
                jb.put("author_id_str", live.currentData?.girlId)
                jb.put("task_name", "stop_connecting_pop")
                UiLogHandler.getInstance().reportClick(jb)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            live.stopVideoCall()
            live.pauseStream()
            live.logOutRoom(live.currentData?.roomInfo?.roomId)
            // With currentExit at any value other than the two constants, the call
            // still ends and the popup closes, but the page neither finishes nor reloads.
            when (live.currentExit) {
                EXIT_CONFIRM -> {
                    live.realExit()
                    live.finish()
                }
                EXIT_UPGRADE -> {
                    live.initLoading()
                }
            }
            live.exitPopup?.dismiss()
        }
    }

    // Click on "ok" in the exit popup: logs the click and only closes the popup
    private fun onExitPopupOkClick(live: LiveActivity, it: View) {
        run {
            try {
                var jb = JSONObject()
                jb.put(LogKeys.actionKey(), "ok")
                jb.put(LogKeys.elementTypeKey(), "BUTTON")
                jb.put(LogKeys.elementNameKey(), "CLOSE")
                jb.put("page_url", "connecting")
                jb.put("source_channel", "video_chat")
                jb.put("author_id_str", live.currentData?.girlId)
                jb.put("task_name", "stop_connecting_pop")
                UiLogHandler.getInstance().reportClick(jb)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            live.exitPopup?.dismiss()
        }
    }


    /**
     * Built once with the first call's tip text, callEndTips or a default. The extra button opens
     * the buy popup and OK ends the call through the presenter. It is shown on the main thread,
     * centred on the connecting hang-up view.
     */
    private fun showFreeFinishTipPop() {
        DebugLogger.debug(TAG, "showFreeFinishTipPop")
        if (freeFinishTipPopup == null) {
            freeFinishTipPopup = EasyPopup.create()
                .setContentView(this, layout.free_finish_play_pop,
                    CommonConfig.getInstance().screenWidth - AutoSizeUtils.dp2px(AppContextHolder.appContext, 30f), ViewGroup.LayoutParams.WRAP_CONTENT)
                .setOutsideTouchable(false)
                .setOnDismissListener {
                }
                .apply()
            val title : AppCompatTextView?= freeFinishTipPopup?.findViewById(id.title)
            val tip : TextView ? = freeFinishTipPopup?.findViewById(id.tip)
            val ok : Button ? =  freeFinishTipPopup?.findViewById(id.ok)
            val cancel : Button ? = freeFinishTipPopup?.findViewById(id.cancel)
            val close : ImageView ? = freeFinishTipPopup?.findViewById(id.close)
            title?.visibility = View.VISIBLE
            title?.text = resources.getString(string.activity_live_tv26)
            if (tip != null) {
                tip.text = currentData?.callEndTips ?: resources.getString(string.activity_live_tv27)
            }
            if (cancel != null) {
                cancel.visibility = View.VISIBLE
            }
            cancel?.singleClick {
                showBuyPop("coinsPerVideoCall",1,true)
            }
            if (ok != null) {
                ok.text = resources.getString(string.ok)
            }
            if (ok != null) {
                ok.setBackgroundResource(drawable.gradient_grey)
            }
            ok?.singleClick {
                presenter?.endCall()
                freeFinishTipPopup?.dismiss()
            }
            if (close != null) {
                close.visibility = View.GONE
            }
        }
        if (!isFinishing && !isDestroyed) {
            ThreadUtil.runOnMainThread {
                freeFinishTipPopup?.showAtLocation(binding?.loadingHungOut!!,Gravity.CENTER,0,0)
            }
        }
    }

    /**
     * Shows the rating popup once per call, when the match asks for it. The flag is set before the
     * async list arrives. For a hang-up, matching restarts after the popup closes, or at once when
     * there is no popup, and every later call only does that restart.
     */
    private fun showFreeMatchRankingPop(isHangOut: Boolean) {
        try {
            if (!isShowedFreeMatchRankingPop) {
                if (currentData?.showRateWindow == true) {
                    ApiProvider.requestRatingList { list ->
                        val avatar =
                            currentData?.avatarList?.get(0)?.url ?: ""
                        val girlId = currentData?.girlId ?: ""
                        val locale = currentData?.locale ?: ""
                        val entryChannel = EntryChannelKeys.videoChat
                        val callId = currentData?.roomInfo?.callId ?: ""
                        val forceShowRateWindow = currentData?.forceShowRateWindow ?: false
                        ratingPop = PopuWindowsHint.showFreeMatchRatingPop(
                            this,
                            avatar,
                            girlId,
                            videoCallType,
                            locale,
                            entryChannel,
                            callId,
                            forceShowRateWindow,
                            list
                        ) { dismissPopup ->
                            ratingPop = null
                            if (isHangOut) {
                                blurTimer?.cancel()
                                hasHungOut = true
                                initLoading()
                            }
                        }
                    }

                } else {
                    if (isHangOut) {
                        blurTimer?.cancel()
                        hasHungOut = true
                        initLoading()
                    }
                }
                isShowedFreeMatchRankingPop = true
            } else {
                if (isHangOut) {
                    blurTimer?.cancel()
                    hasHungOut = true
                    initLoading()
                }
            }
        } catch (ex: java.lang.Exception) {
            ex.printStackTrace()
            CrashReport.postCatchedException(ex)
        }
    }



    /**
     * 按距上次展示的时间延迟展示游戏动画
     */
    fun showGameAnimate() {
        // 距上次展示超过最小间隔时延迟5秒，否则按已过去的时长延迟
        val nowShowTm = System.currentTimeMillis()
        // A last show 60000 ms ago gives a 60000 ms delay; one 200000 ms ago gives 5000 ms. At the
        // initial 0 the delay is always 5 seconds.
        val delayTm = if (nowShowTm - gameAnimateLastShowTm > gameAnimateShowMinInterval) 5 * DateUtils.SECOND_IN_MILLIS else (nowShowTm - gameAnimateLastShowTm)

        ThreadUtil.runOnMainThreadDelayed(gameAnimatorRunnable, delayTm)
    }
    /**
     * An accepted prize with stock shows the gift-sent panel and its icon. One without stock hides
     * the panel, and a skipped prize hides it and shows a toast.
     */
    private fun showGameReuslt(gameItem: GameOptionEntity, resultType: String?) {
        if ("accept" == resultType) {
            if (gameItem.num > 0) {
                binding?.clGameResult?.visibility = View.VISIBLE
                binding?.tvGameResultDesc?.text = resources.getString(string.game_sent_gift,gameItem.giftName,gameItem.title)
                val giftModel: GiftModel? = GiftImageLoader.findGiftByName(gameItem.giftName ?: "")
                if (giftModel != null) {
                    GiftImageLoader.loadGiftImage(giftModel, binding?.ivGameResultGiftIcon!!)
                }
                binding?.ivGameResultGiftIcon?.visibility = View.VISIBLE
            } else {
                binding?.clGameResult?.visibility = View.GONE
                binding?.ivGameResultGiftIcon?.visibility = View.GONE
            }
        } else {
            binding?.clGameResult?.visibility = View.GONE
            binding?.ivGameResultGiftIcon?.visibility = View.GONE
            ToastUtils.showToastRes(string.game_skip_gift)
        }
    }

    private fun startHuntOutTimerFor(activity: LiveActivity) {
        activity.startHuntOutTimer()
    }

    /**
     * Empty text and text that fails TextHelper.isClean after lowercasing are refused with a
     * toast. consumeFreeChance is called before the coin check, so a free chance is taken whenever
     * one exists. Free messages go straight to the server, paid ones through sendTextMessage.
     */
    private fun onSendMessageClick(activity1: LiveActivity, view: ImageView) {
        if ( activity1.binding?.liveInputMsg?.text == null ||  activity1.binding?.liveInputMsg?.text.toString().isEmpty()){
            ToastUtils.showToast("empty msg")
            return
        }

        val inputRawStr = activity1.binding?.liveInputMsg?.text.toString().lowercase(Locale.getDefault())
        // 检查一遍文本中是否包含敏感词，如果包含，则禁止用户发出这条消息
        if (!TextHelper.isClean(inputRawStr)){
            ToastUtils.showToast("Contains illegal vocabulary.")
            return
        }

        val item = ChatItem()
        item.msgType =  "text"
        item.fromId = ChannelInfo.getUserId()
        val contentModel = ChatContentModel()
        contentModel.type = "text"
        contentModel.text = activity1.binding?.liveInputMsg?.text?.toString()
        val content = CommonConfig.getInstance().gson?.toJson(contentModel)
        item.contentModel = contentModel
        item.content = content


        // 如果是免费通话，免费聊天，也允许聊天
        val isFreeChat = activity1.presenter.consumeFreeChance()
        if (isFreeChat || activity1.presenter.hasEnoughCoins() || CommonConfig.getInstance().isFree) {
            if (isFreeChat) {
                activity1.presenter.sendMessageToServer(item)
            } else {
                activity1.presenter.sendTextMessage(item)
            }
            activity1.binding?.liveInputMsg?.setText("")
            activity1.binding?.liveInputMsg?.requestFocus()
            activity1.binding?.send?.setImageResource(drawable.btn_send_nomsg)
            activity1.scrollList()
        } else {
            // 聊天免费和赠送，权益判定
            if (!CommonConfig.getInstance().isFree
                && !CommonConfig.getInstance().isCoinsEnough("coinsPerChat")
                && CommonConfig.getInstance().chatTypes != null) {
                val chatTypes = CommonConfig.getInstance().chatTypes
                if (chatTypes?.contains("chat")!!) {
                    if (CommonConfig.getInstance().chatCount == 0) {
                        activity1.showNotEnough(activity1.BUY_TYPE_CHAT,activity1.binding?.liveInputMsg!!,3, object : com.example.config.base.PopupButtonClickListener {},0,false,null)
                        return
                    }
                }
            }
            // 获取当前通话对象
            val girlId = activity1.currentData?.girlId ?: "0"
            val avatar = activity1.currentData?.avatar
            activity1.showNoCoinPopu(girlId,avatar,1)
        }
    }

    private fun playMatchVideo(activity: LiveActivity) {
        activity.initMockPlayer(activity.currentData?.video)
    }

    private fun replayMatchVideo(activity: LiveActivity) {
        activity.initMockPlayer(activity.currentData?.video)
    }

    private fun retryMatchVideo(activity: LiveActivity) {
        activity.initMockPlayer(activity.currentData?.video)
    }

    private fun closeMatchResult(activity: LiveActivity) {
        activity.finish()
    }

    /**
     * The rating popup gets a flag set when the call ran three minutes or more, 180000 ms from the
     * first frame. Closing it returns to matching, and a freeZego also ends its blur countdown
     * first.
     */
    private fun showRateGirlDialog(isHideCancel: Boolean) {
        val girl = Girl(
            currentData?.girlId ?: "",
            currentData?.nickname ?: ""
        )
        girl.locale = currentData?.locale
        girl.avatarList = currentData?.avatarList
        ApiProvider.requestRatingList { list ->
            PopuWindowsHint.startVideoCall(
                this,
                currentData?.girlId?:"",
                isHideCancel,
                "video_chat",
                videoCallType,
                girl,
                EntryChannelKeys.videoChat,
                getLogIfCharge(),
                "video_chat",
                list,
                false,
                liveStartTime > 0 && System.currentTimeMillis() - liveStartTime >= 3 * DateUtils.MINUTE_IN_MILLIS
            ) {
                if (getCurrentPlayType() == "freeZego") {
                    blurTimer?.cancel()
                    hasHungOut = true
                    initLoading()
                } else {
                    initLoading()
                }
            }
        }
    }


  /**
   * Wraps the gift and the sender for the banner queue, marking new lucky gifts. It is dropped
   * once the screen is destroyed.
   */
  fun showSmallGiftAnimation(giftModel: GiftModel) {
    if (isDestroyed){
      return
    }

    val giftInfo = GiftInfo2(
        giftModel.id.toString(),
        giftModel.name,
        giftModel.imageUrl,
        giftModel.giftNum,
        giftModel.giftType == GiftTypeKeys.getNewLuckyType()
    )
    giftInfo.level = GiftImageLoader.getDrawableResId(giftInfo.avatar)

    //收到现在直播间的礼物动效
    val sender = AnimationUserInfo(
        userId = ChannelInfo.getUserId(),
        roleId = currentData?.girlId,
        uId = CommonConfig.getInstance().getUserId(),
        name = currentData?.nickname,
        headImg = CommonConfig.getInstance().getUserAvatar() ?: "",
        nobleName = "",
        nobleLevel = 0,
        giftCount = 0,
        outFitId = CommonConfig.getInstance().getRoomStatusData()?.avatarFrameOutfitId
    )

    val giftCommand = GiftCommand()
    giftCommand.info = giftInfo
    giftCommand.sender = sender

    giftAnimator.enqueue(giftCommand)
  }

  /**
   * 展示特别弹框
   */
  private fun showSpecialPop(): Boolean {

    if (!isShowedSpecialPop) {
      isShowedSpecialPop = true

      if (CommonConfig.getInstance().getBuyCountDownInfo() != null) {
        openBuyCountDown2(
            functionType = EntryChannelKeys.getVideoChat(),
            previousPage = UserSession.getCountDownPage()
        )
        return true
      }

      val firstOpen = MmkvPreferences.getDefault().getLong(PrefKeys.getFirstOpenKey(), 0)
      // With no first-open time saved, only the flag is set and true is returned without showing
      // anything.
      if (firstOpen == 0L) {
        CommonConfig.getInstance().setFirstSpecialPop(true)
        return true
      }
    }


    val findRebuySku = PayUtils.findRebuySku()

    if (findRebuySku != null) {

      ViewUtils.showRebuySkuPop(
          this,
          findRebuySku,
          EntryChannelKeys.getVideoChat(),
          videoCallType,
          currentData?.girlId ?: "",
          CommonConfig.getInstance().getRebuyPopConfig()
      ) {
      }
      return true
    }

    return false
  }

  private fun showStartAlertBuyPop(activity: LiveActivity) {
    activity.showBuyPop("coinsPerVideoCall", 1, true, true)
  }

  /**
   * Sets the VIP page names for logging and opens the VIP page on the privilege that was missing.
   */
  private fun showVipBuyPop(privilegeType: String) {
    SensorLogReporter.setSecondPageName(UserSession.getVipSecondPage())
    SensorLogReporter.setFirstPageName(UserSession.getVipFirstPage())
    val intent = Intent(this, AddVipActivity::class.java)
    intent.putExtra("PARAMS_ARG2", privilegeType)
    startActivity(intent)
  }


  /**
   * 设置倒计时前先取消之前的倒计时
   */
  private fun startBlurTimer(countDownInterval: Long, callback: () -> Unit) {
    startBlurTimer?.cancel()
    startBlurTimer = FinishCallbackTimer(countDownInterval, callback)
    startBlurTimer?.start()
  }

  /**
   * With a positive configured delay, the hang-up buttons show after that many seconds, 5 giving
   * 5000 ms. Without one they show at once.
   */
  private fun startHuntOutTimer() {
    hungOutTimer?.cancel()
    if (CommonConfig.getInstance().getHangUpShowSeconds()>0){
      hungOutTimer = object : CountDownTimer(
          CommonConfig.getInstance().getHangUpShowSeconds() * 1000L, 1000
      ) {
        override fun onTick(millisUntilFinished: Long) {
        }

        override fun onFinish() {
          ThreadUtil.runOnMainThread {
            showHungOutViews(this@LiveActivity)
          }
        }
      }
      hungOutTimer?.start()
    }else{
      binding?.loadingHungOut?.visibility = View.VISIBLE
      binding?.loadingHungOut?.requestLayout()
      binding?.liveHungOut?.visibility = View.VISIBLE
    }

  }

  private fun showHungOutViews(activity: LiveActivity) {
    activity.binding?.loadingHungOut?.visibility = View.VISIBLE
    activity.binding?.liveHungOut?.visibility = View.VISIBLE
    activity.binding?.loadingHungOut?.requestLayout()
  }

  /**
   * 根据播放类型决定离开倒计时的时长
   */
  private fun startLeaveTimer() {

    startLeaveTimer?.cancel()

    // Zego free and pay calls get 30 seconds to connect; every other type gets 15.
    val time = when (getCurrentPlayType()) {
      "freeZego", "payZego", "subZego" -> {
        30 * 1000L
      }

      else -> {
        15 * 1000L
      }
    }

    // Waits for a connection, as LeaveCountDownTimer does for the matching screen: if none arrives
    // in time, the room is torn down, matching starts again and the failure is logged.
    startLeaveTimer = object : CountDownTimer(time, 1000) {
      override fun onTick(millisUntilFinished: Long) {
        // A connection cancels the countdown on its next tick, so onFinish never runs for it.
        if (hasConnected) startLeaveTimer?.cancel()
      }

      override fun onFinish() {
        if (hasConnected) return
        stopVideoCall()
        pauseStream()
        logOutRoom(currentData?.roomInfo?.roomId)
        initLoading()
        try {
          val json = JSONObject()
          json.put("task_action", "CONNECT_STATUS")
          json.put("task_result", "fail")
          json.put("roomid", currentData?.roomInfo?.roomId ?: "")
          json.put("library", getCurrentPlayType())
          json.put("streamid", currentData?.roomInfo?.streamId ?: "")
          json.put("if_charge", if (getIsFree()) 0 else 1)
          json.put("streamid_other", currentData?.roomInfo?.hisStreamId)
          json.put("author_id_str", currentData?.girlId)
          UiLogHandler.getInstance().reportTask(Tasks.ZEGO, json)
        } catch (e: Exception) {
          e.printStackTrace()
        }
      }
    }
    startLeaveTimer?.start()
  }

  /**
   * Copies the presenter's match into currentData, shows the connecting screen on the main thread,
   * and restarts the leave timeout. With no match nothing happens.
   */
  private fun startLoadReal() {
    DebugLogger.debug(TAG, "startLoadReal")
    val valueVideoCallBean = presenter?.matchBean
    valueVideoCallBean?.let {
      currentData = valueVideoCallBean
      ThreadUtil.runOnMainThread {
        showLoading2(valueVideoCallBean)
      }
      startLeaveTimer()
    }

  }

  /**
   * 设置倒计时前先取消之前的倒计时
   */
  private fun startTimer(countDownInterval: Long, callback: () -> Unit) {
    // A new call cancels whatever callback was pending. The 10-second cache timer of a "10s"
    // match, for example, is replaced by the first frame's free-time timer.
    cancelCommonTimer()
    commonTimer = FinishCallbackTimer(countDownInterval, callback)
    commonTimer?.start()
  }

  /**
   * 停止拉流
   */
  private fun stopPullStream() {
    // Playback stops only when a stream id was pulled. Free types then make the blur fully opaque.
    DebugLogger.debug(TAG, "stopPullStream")
    if (pullStreamId?.isNotEmpty() == true) {
      engine?.stopPlayingStream(pullStreamId)
    }
    when (videoCallType) {
      "freeZego", "subZego" -> {
        binding?.liveBlur?.alpha = 1f
      }

      else -> {}
    }
  }

  // app切换到后台时
  private fun toAppBackground() {
    stopVideoCall()
    logOutRoom(currentData?.roomInfo?.roomId)
    logVideoCallEnd(ItemTypes.getTypeZero())
    consumeTimer?.cancel()
    timeCountTimer?.cancel()
    saveRandomMatchCallHistory()
    finish()
  }

  /**
   * Marks the screen as stopped, so onResume restarts matching. It hands the presenter's girls to
   * the history page and tears down the current call.
   */
  private fun toHistory() {
    hasStop = true
    val intent = Intent(this, GirlHistoryActivity::class.java)
    val bundle = Bundle()
    bundle.putSerializable(
        "column-count",
        presenter.girls
    )
    intent.putExtras(bundle)
    startActivityForResult(intent, HISTORY_RESULT)
    realExit()
  }


  /**
   * Runs on the main thread, closes the loading dialog and updates the cancelled gift in the chat
   * list.
   */
  override fun updateCancelGiftStauts(msg: ChatItem) {
    ThreadUtil.runOnMainThread {
      hideLoading()
      if (binding?.liveChatList != null && binding?.liveChatList?.adapter != null) {
        (binding?.liveChatList?.adapter as LiveChatAdapter).updateCancelGiftStatus(msg)
      }
    }
  }


  /**
   * The free badge shows for freeZego and subZego only.
   */
  private fun updateFreeVisibility() {
    if (videoCallType == "freeZego" || videoCallType == "subZego") {
      binding?.isFree?.visibility = View.VISIBLE
    } else {
      binding?.isFree?.visibility = View.GONE
    }
  }

  /**
   * 展示打招呼回复面板，并隐藏策略回复和输入相关的控件
   */
  private fun showSayHelloMsgLayout(sayHello: Boolean?) {
    if (sayHello == true) {
      binding?.sayHelloReplyInc?.sendHelloRootcl?.visibility = View.VISIBLE
      binding?.strategyReplyInc?.replyRootcl?.visibility = View.GONE
      binding?.chatTipRecyclerView?.visibility = View.GONE
      binding?.msgTip?.visibility = View.GONE
      binding?.editFake?.visibility = View.GONE
      binding?.chatLayout?.visibility = View.GONE
      hideSoftInput()
      return
    }
    hideStrategyMsgLayout()
  }

  /**
   * 有可选项时展示策略回复面板，否则交给打招呼面板处理
   */
  private fun showStrategyMsgLayout(model: ChatContentModel, sayHello: Boolean?) {
    if (!model.optionList.isNullOrEmpty()) {
      binding?.strategyReplyInc?.options1Tv?.singleClick {
        sendMsg(binding?.strategyReplyInc?.options1Tv?.text.toString())
        hideStrategyMsgLayout()
      }
      binding?.strategyReplyInc?.options2Tv?.singleClick {
        sendMsg(binding?.strategyReplyInc?.options2Tv?.text.toString())
        hideStrategyMsgLayout()
      }
      binding?.strategyReplyInc?.replyRootcl?.visibility = View.VISIBLE
      binding?.sayHelloReplyInc?.sendHelloRootcl?.visibility = View.GONE
      binding?.chatTipRecyclerView?.visibility = View.GONE
      binding?.msgTip?.visibility = View.GONE
      binding?.editFake?.visibility = View.GONE
      binding?.chatLayout?.visibility = View.GONE
      hideSoftInput()
      if (!model.text.isNullOrEmpty()) {
        binding?.strategyReplyInc?.titleMsg?.text = model.text
      } else {
        binding?.strategyReplyInc?.titleMsg?.text = ""
      }
      if (model.optionList.size > 0) {
        binding?.strategyReplyInc?.options1Tv?.text = model.optionList[0]
      }
      if (model.optionList.size > 1) {
        binding?.strategyReplyInc?.options2Tv?.text = model.optionList[1]
      }
      return
    }
    updateSayHelloMsgShow(sayHello)
  }

  override fun addMatchCountedTime() {
    loadingShowCount++
  }

    /**
     * Logs a cancel and dismisses the consume popup. Its dismiss listener then cancels the chat
     * unless "got it" was tapped.
     */
    fun close() {
        try {
            val json = JSONObject()
            json.put(LogKeys.actionType, "cancel")
            json.put(LogKeys.getElementType(), "BUTTON")
            json.put(LogKeys.elementName(), "CLOSE")
            json.put("page_url", "connecting")
            json.put("source_channel", "video_chat")
            json.put("author_id_str", currentData?.girlId)
            UiLogHandler.getInstance().reportClick(json)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        if (confirmConsumePopup != null) {
            confirmConsumePopup!!.dismiss()
        }
    }

    fun closeUserCamera() {
        ZegoEngineHolder.enableCamera(false)
    }

    /**
     * While the hang-up ban of a free or paid Zego call lasts, the popup shows the ban text.
     * Otherwise a payZego call asks for confirmation, and every other type hangs up at once.
     */
    fun connectedHangOutConfirm() {
        if (isPayZegoTenBefore()) {
            val hintPopup: HintPopup = PopuWindowsHint.createHintPopup(
                this,
                currentData?.banHungUpDesc.toString(),
                { liveHungOutFinish() },
                {},
                true,
                false,
                confirmText = resources.getString(R.string.exit_layout_tv2),
                cancelText = resources.getString(R.string.exit_layout_tv3)
            )
            try {
                hintPopup.show(binding?.liveHungOut, this, "LiveActivity connectedHangOutConfirm showHintPopu")
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return
        }
        if ("payZego" == videoCallType) {
            val hintPopup: HintPopup = PopuWindowsHint.createHintPopup(
                this,
                "Are you sure to stop call now?",
                { liveHungOutFinish() },
                {},
                false,
                true,
                confirmText = resources.getString(R.string.exit_layout_tv2),
                cancelText = resources.getString(R.string.exit_layout_tv3)
            )
            try {
                hintPopup.show(binding?.liveHungOut, this, "LiveActivity connectedHangOutConfirm1 showHintPopu")
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return
        }
        liveHungOutFinish()
    }

    // Counts call seconds and charges once per minute when the counter reaches consumeTimeNode
    fun consumeCoin() {
        // Restarted from zero on each call. consumeTime runs from 1 to 59 and wraps to 0 at 60.
        // With a node of 10 the first charge comes at 10 seconds and then every 60.
        consumeTimer?.cancel()
        consumeTime = 0
        // Int.MAX_VALUE milliseconds, about 24.8 days, so this only stops when cancelled.
        consumeTimer = object : CountDownTimer(Int.MAX_VALUE.toLong(), 1000L) {
            override fun onTick(millisUntilFinished: Long) {
                if (!isFinishing && !isDestroyed) {
                    consumeTime = consumeTime + 1
                    if (consumeTime == 60) {
                        consumeTime = 0
                    }
                    if (consumeTime == consumeTimeNode) {
                        // With enough coins the minute is charged and counting goes on. Otherwise
                        // the call ends, counting stops and the runout popup shows.
                        if (CommonConfig.AccountManager.getInstance().getCoins() >= getCoinsPerMin()) {
                            calculateCoin("auto")
                            return
                        }
                        pauseStream()
                        logOutRoom(currentData?.roomInfo?.roomId)
                        stopVideoCall()
                        logVideoCallEnd(CallEndReasons.getNoCoins())
                        timeCountTimer?.cancel()
                        consumeTime = 0
                        consumeTimer?.cancel()
                        hasShowCoinsRunOut = true
                        showCoinsRunOutPopup()
                    }
                }
            }

            override fun onFinish() {
            }
        }.apply { start() }
    }

    /**
     * Logs a cancel, ends and leaves the call, tears it down and finishes the screen.
     */
    fun exitNow() {
        try {
            val json = JSONObject()
            json.put(LogKeys.actionType, "cancel")
            json.put(LogKeys.getElementType(), "BUTTON")
            json.put(LogKeys.elementName(), "CLOSE")
            json.put("page_url", "connecting")
            json.put("source_channel", "video_chat")
            json.put("author_id_str", currentData?.girlId)
            json.put("task_name", "stop_connecting_pop")
            UiLogHandler.getInstance().reportClick(json)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        stopVideoCall()
        pauseStream()
        val roomId = currentData?.roomInfo?.roomId
        logOutRoom(roomId)
        realExit()
        finish()
    }

    override fun fetchMsg(anotherId: String?, chatId: Int?, hideMsgWindow: Boolean?) {
        presenter.fetchMsg(anotherId, chatId, hideMsgWindow)
    }

    /**
     * Every charge from this screen is tagged with the girl, her country, the video chat function
     * and the library of the current match.
     */
    override fun getConsumeLogModel(): ConsumeLogModel{
        val consumeLogModel = ConsumeLogModel()
        consumeLogModel.girlUdid = currentData?.girlId ?: ""
        consumeLogModel.girlCountry = currentData?.locale ?: ""
        consumeLogModel.function = EntryChannelKeys.getVideoChat()
        consumeLogModel.cgLibrary = currentData?.cgLibrary ?: ""
        return consumeLogModel
    }

    /**
     * The history VIP flow goes on to history. The free-times flag is only cleared.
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
     * Offers the unlock popup. With coins, or after a VIP purchase, the blurred call is unlocked
     * as in unlockBlurredCall: video types are charged one call first. A coin purchase reopens
     * this popup.
     */
    fun buy() {
        CommonConfig.AccountManager.getInstance().onShowBuyPopup()
        val title = resources.getString(R.string.Buy_Vip_And_Coins_tv22)
        val buyDesc: String = resources.getString(R.string.Buy_Vip_And_Coins_tv24)
        val buyDescFormat: String =
            String.format(resources.getString(R.string.Buy_Vip_And_Coins_tv40), getCoinsPerMin().toString())

        val videoCallBean = currentData
        val girl_url = videoCallBean?.girlId ?: ""
        val girl_online = videoCallBean?.avatar ?: ""
        val unlock_card_btn_txt: String = resources.getString(R.string.Buy_Vip_And_Coins_tv28)
        val charge_type = "coinsPerUnlockVideo"
        showBuyVipAndCoins(
            1,
            0,
            title,
            buyDesc,
            buyDescFormat,
            "unlock_live_video",
            girl_url,
            girl_online,
            "",
            unlock_card_btn_txt,
            charge_type,
            object : ViewUtils.ClickCallBack {
                override fun enoughClick(type: Int) {
                    if (type == 0) {
                        if ("blurVideo" == getCurrentPlayType() || "freeVideo" == getCurrentPlayType() || "payVideo" == getCurrentPlayType()) {
                            CommonConfig.AccountManager.getInstance().consumeCoins(
                                "coinsPerVideoCall",
                                currentData!!.girlId,
                                getConsumeLogModel()
                            )
                            hasUnlockMock = true
                            hideBlur()
                            continueVideo()
                        } else if ("subZego" == getCurrentPlayType() || "freeZego" == getCurrentPlayType() || "realZego" == getCurrentPlayType() || "payZego" == getCurrentPlayType()) {
                            hideBlur()
                            continueVideo()
                        }
                    } else if (type == 1) {
                        if ("blurVideo" == getCurrentPlayType() || "freeVideo" == getCurrentPlayType() || "payVideo" == getCurrentPlayType()) {
                            CommonConfig.AccountManager.getInstance().consumeCoins(
                                "coinsPerVideoCall",
                                currentData!!.girlId,
                                getConsumeLogModel()
                            )
                            hasUnlockMock = true
                            hideBlur()
                            continueVideo()
                        } else if ("subZego" == getCurrentPlayType() || "freeZego" == getCurrentPlayType() || "realZego" == getCurrentPlayType() || "payZego" == getCurrentPlayType()) {
                            hideBlur()
                            continueVideo()
                        }
                    }
                }
            }, object : BillingRepository.BuyCallBack {
                override fun buyFailed(reason: String) {
                }

                override fun buySuccess(type: Int) {
                    if (type == 0) {
                        RxBus.get().post("CHARGE_VIP", "")
                        if ("blurVideo" == getCurrentPlayType() || "freeVideo" == getCurrentPlayType() || "payVideo" == getCurrentPlayType()) {
                            CommonConfig.AccountManager.getInstance().consumeCoins(
                                "coinsPerVideoCall",
                                currentData!!.girlId,
                                getConsumeLogModel()
                            )
                            hasUnlockMock = true
                            hideBlur()
                            continueVideo()
                        } else if ("subZego" == getCurrentPlayType() || "freeZego" == getCurrentPlayType() || "realZego" == getCurrentPlayType() || "payZego" == getCurrentPlayType()) {
                            hideBlur()
                            continueVideo()
                        }
                    } else {
                        buy()
                    }
                }
            }, currentData?.locale ?: ""
        )
    }
    fun getCurrentPlayType(): String {
        // "10s" stands in for no match, so callers branching on a type fall into their default
        // branch while matching.
        return currentData?.videoCallType ?: "10s"
    }

    /**
     * Stops the matching stopwatch and resets its label to "00:00".
     */
    fun cancelMatchTimer() {
        if (matchTimer != null)
            matchTimer!!.cancel()
        binding?.loadingDuration?.text = "00:00"
    }

    /**
     * VIP gifts need the VIP gift privilege, and coin gifts need at least one gift's price in
     * coins; a failure opens the matching purchase page. A gift that passes both checks is sent
     * and logged.
     */
    fun checkAvailableNumSendGift(gift: GiftModel, isGiftPop: Boolean = false) {
        if ((gift.giftType == GiftTypeKeys.getVipType())
            && (!PayUtils.hasPrivilege(VipPrivilegeKeys.getVipGift()))
        ) {
            showVipBuyPop(VipPrivilegeKeys.getVipGift())
            return
        }

        if ((CommonConfig.AccountManager.getInstance().getCoins() < gift.coins)
            && (gift.costType == CoinKeys.getCoins())
        ) {
            ToastUtils.showToast("coins not enough to send gift~")
            showBuyPop("coinsBuyGift", 1, true, false, isGiftPop)
            return

        }
        sendGift(gift)
        try {
            val json = JSONObject()
            json.put(LogKeys.girlUdid, currentData?.girlId)
            json.put(LogKeys.girlCountry, currentData?.locale)
            json.put(LogKeys.getGiftId(), gift.getName())
            json.put(LogKeys.getUserCoins(), getCoinsPerMinSC)
            json.put(LogKeys.getCardId(), cardId)
            json.put(LogKeys.cardType, cardType)
            json.put(LogKeys.triggerPage(), SensorLogReporter.resolveTriggerPage(EventKeys.getLiveChatGirl()))
            json.put(
                LogKeys.previousPage(),
                SensorLogReporter.resolvePreviousPage(EventKeys.getLiveChatGirl())
            )
            UiLogHandler.getInstance()
                .reportEvent(SensorsLogSender.Events.send_gift_during_call, json)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

    }

    override fun clearList() {
        val chatAdapter = binding?.liveChatList?.adapter
        if (chatAdapter != null) {
            (chatAdapter as LiveChatAdapter).clearAllData()
        }
    }

    /**
     * The keep-screen-on flag is cleared after super.finish, paired with the addFlags call in
     * onCreate.
     */
    override fun finish() {
        lottery_game_root_cl?.visibility = View.GONE
        gameController?.resetStartFlags()
        super.finish()
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    fun dismissFreeHintPopup() {
        if (isFinishing || isDestroyed) {
            return
        }
        if (showFreeHintPopupWindows != null) {
            showFreeHintPopupWindows!!.dismiss()
        }
    }

    override fun getmCompositeDisposable(): CompositeDisposable? {
        return compositeDisposable
    }


    override fun hideRemainTimes() {
        binding?.llRemainTimes?.visibility = View.INVISIBLE
    }

    override fun hideView() {
        showUnLike()
    }

    @Subscribe(
        tags = [Tag("HEART_BEAT_STOP")],
        thread = EventThread.MAIN_THREAD
    )
    /**
     * Only a heartbeat stop for the current call id ends it; others are logged and ignored.
     */
    fun hearBeatStop(callId: String) {
        DebugLogger.error(TAG, "callId:$callId")
        if (!TextUtils.isEmpty(callId)) {
            if (currentData?.roomInfo?.callId == callId) {
                imLeaveRoom()
           }
        }
    }

    /**
     * Only Zego types react. While the connecting screen shows, the call is reset to matching. A
     * connected call goes through leaveLiveRoom and its end popups.
     */
    fun imLeaveRoom() {
        when (videoCallType) {
            "subZego",
            "freeZego",
            "realZego",
            "payZego" -> {
                if (binding?.liveloading2?.visibility == View.VISIBLE) {
                    stopPullStream()
                    stopPushStream()
                    stopVideoCall()
                    logOutRoom(currentData?.roomInfo?.roomId)
                    initLoading()
                    consumeTimer?.cancel()
                    consumeTimer = null
                    hasConnected = false
                } else {
                  leaveLiveRoom()
                }
            }


            else -> {}
        }

    }




    fun hideLoading() {
        try {
            loading?.dismiss()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Returns to matching after any call. Flags and timers reset, streams stop, the room is left,
     * the match is cleared, and the presenter resets its call, match and room.
     */
    override fun initLoading() {
        DebugLogger.debug(TAG, "initLoading")
        CommonConfig.AccountManager.getInstance().setCallSource("default")
        CommonConfig.AccountManager.getInstance().setCallPosition(-1)

        liveStartTime = 0
        hasConnected = false
        hasClickBlurLike = false
        hasClickConnectLike = false
        isLeaveRoom = false
        isSendLogVideoCallEnd = false
        isShowedSpecialPop = false

        // Must run before currentData is cleared below, since the room to leave is read from it.
        pauseStream()
        logOutRoom(currentData?.roomInfo?.roomId)

        closeSudGame()
        ratingPop?.dismiss()
        isShowedFreeMatchRankingPop = false
        binding?.liveLoading?.visibility = View.VISIBLE
        binding?.liveloading2?.visibility = View.INVISIBLE
        binding?.loadingHungOut?.visibility = View.INVISIBLE
        binding?.liveHungOut?.visibility = View.INVISIBLE
        isConnecting = false

        binding?.freeTipLayout?.visibility = View.GONE

        binding?.hideCamera?.isChecked = false
        hasUser = false
        currentData = null


        consumeTime = 0
        consumeCount = 0
        hideDiscountCardWaiting()
        hideDiscountCardCalling()
        presenter.resetCall()
        presenter.resetMatch()
        presenter.resetRoom()
        presenter.setCallId("")

        CommonConfig.AccountManager.getInstance().setMatchEnable(true)

        // The stopwatch restarts from zero, so the label counts this round of matching only.
        matchedTimer()

         hungOutTimer?.cancel()
        consumeTimer?.cancel()
        startLeaveTimer?.cancel()
        startBlurTimer?.cancel()
        giftStartTimer?.cancel()

        cancelCommonTimer()
        coinTimer?.cancel()
        (binding?.liveChatList?.adapter as LiveChatAdapter?)?.clearAllData()

        hasUnlockMock = false
        hasShowCoinsRunOut = false

        try {
            // The clip player is paused here too, and any error from it is ignored.
            if (GSYVideoManager.instance().isPlaying()) GSYVideoManager.instance().pause()
        } catch (e: Throwable) {
        }
        binding?.liveFreeTime?.text = "00:00"
        binding?.mockStreamCamera?.visibility = View.GONE
        binding?.pbTimeRemain?.stop()
        binding?.timeRemainCountDownCl?.visibility = View.GONE
        pauseCountTimer()
        stopPullStream()
        stopPushStream()
        hideSoftInput()
        removeSendTipRunnble()
        binding?.chatLayout?.visibility = View.GONE

        //隐藏系统通告栏
        notifyRootView?.visibility = View.GONE
        //开始展示loading动画
        initLoadingView()
        binding?.liveLoadingAnimation?.playAnimation()
        binding?.liveLoadingAnimation?.addLottieOnCompositionLoadedListener {
            if (BuildConfig.DEBUG) {
                liveLoadingDemo()
            }
        }
        binding?.coins?.visibility = View.VISIBLE
        binding?.coinNum?.text = CommonConfig.AccountManager.getInstance().getCoins().toString()
        dismissFreeHintPopup()
        // A delayed clip stop from the last call must not fire during matching.
        stopPlayRunnable?.run {
            ThreadUtil.cancelMainTask(this)
            stopPlayRunnable = null
        }
        lottery_game_root_cl?.visibility = View.GONE
        gameController?.reset()
        giftInviteControl?.dismiss()
    }

    /**
     * All three chat updates are moved onto the main thread before touching the list.
     */
    override fun insertMsg(msg: ChatItem, isSend: Boolean) {
        ThreadUtil.runOnMainThread {
            insertMsgToList(this, msg, isSend)
        }
    }

    override fun insertLatestMsg(data: List<ChatItem>, needArrange: Boolean) {
        ThreadUtil.runOnMainThread {
            insertLatestMsgAction(needArrange, this, data)
        }
    }

    override fun insertList(historyList: ArrayList<ChatItem>) {
        ThreadUtil.runOnMainThread {
            insertListAction(this, historyList)
        }
    }

    // 公告条相关view初始化
    fun initNotifyView() {
        // Inflates the notice stub and builds its controller once. The bar sits at three quarters
        // of the screen height minus 52 dp: with a 2000 px screen and 52 dp as 156 px, 1344 px.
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

    /** payZego / freeZego 通话是否仍在禁止挂断的时间内 */
    fun isPayZegoTenBefore(): Boolean {
        // 1. 只处理 payZego 和 freeZego
        val isTargetType = videoCallType == "payZego" ||
                videoCallType == "freeZego"
        // freeZego is checked too. With banHungUpSec 10 and the call started 6 seconds ago, the
        // result is true. With zegoStartTime at 0 the difference is huge and the result false.
        if (!isTargetType) return false

        // 2. 计算通话开始到现在的时间差
        val currentTime = System.currentTimeMillis()
        val timeDiff = currentTime - zegoStartTime

        DebugLogger.info(TAG,"payZegoStartTime:$zegoStartTime diffTime:$timeDiff")
        // 3. 判断时间差是否未超过 banHungUpSec
        return timeDiff <= (currentData?.banHungUpSec ?: 0) * 1000
    }
    fun isSendLogVideoCallEnd(): Boolean {
        return isSendLogVideoCallEnd
    }
    override fun isShowRemainTimes(): Boolean {

        // 1. 安全检查 binding 是否已初始化
        val llRemainTimes = binding?.llRemainTimes ?: return false

        // 2. 判断控件是否可见（注意：使用 == 比较）
        return llRemainTimes.visibility == View.VISIBLE
    }
    fun isShowedFreeMatchRankingPop(): Boolean {
        return isShowedFreeMatchRankingPop
    }
    fun isShowedGiftGuide(): Boolean {
        return isShowedGiftGuide
    }
    fun isToAdd(): Boolean {
        return isToAdd
    }


    /**
     * Handles the other side leaving, once per call. It logs the end, stops and leaves, stops
     * charging, and, unless coins ran out or the user already hung up, saves history and shows the
     * end flow for the type.
     */
    fun leaveLiveRoom() {
        if (!isLeaveRoom) {
            DebugLogger.info(TAG, "leave_room")
            isLeaveRoom = true
            ToastUtils.showIfDebug("user delete")
            hasUser = false
            logVideoCallEnd(HangUpReason.oppositeLeave)
            pauseStream()
            logOutRoom(currentData?.roomInfo?.roomId)
            consumeTimer?.cancel()
            consumeTime = 0
            consumeCount = 0
            isOppositeHungOut = true
            if (!hasShowCoinsRunOut && !hasHungOut) {
                saveRandomMatchCallHistory()
                when (getCurrentPlayType()) {
                    "payZego" -> {
                        if (hasShowCoinsRunOut) {
                            return
                        }
                        showRateGirlDialog(false)
                    }
                    "freeZego" -> {
                        if (binding?.liveBlurLayout?.visibility != View.VISIBLE) {
                            showBlur()
                        }
                        showFreeMatchRankingPop(true)
                        showFreeFinishTipPop()
                        showSpecialPop()
                    }
                    "subZego" -> {
                        if (binding?.liveBlurLayout?.visibility != View.VISIBLE) {
                            showBlur()
                        }
                        showFreeMatchRankingPop(true)
                        showFreeFinishTipPop()
                        showSpecialPop()
                    }
                    else -> initLoading()
                }
            }
        }
    }

    /**
     * The user's hang-up. It stops streams, timers and charging, charges a partial minute inside
     * the billing window, saves history, logs, and then each type picks its end flow.
     */
    fun liveHungOutFinish() {
        DebugLogger.info(TAG, "liveHungOutFinish")
        pauseStream()
        logOutRoom(currentData?.roomInfo?.roomId)
        cancelCommonTimer()
        startBlurTimer?.cancel()
        consumeTimer?.cancel()
        // 通话时长还在第一个计费节点内时按用户挂断结算
        if (consumeTime in 1..consumeTimeNode) {
            calculateCoin("user")
        }
        saveRandomMatchCallHistory()
        val jsonObject = JSONObject()
        try {
            jsonObject.put(LogKeys.eventName(), "HANG_UP")
            jsonObject.put(LogKeys.getElementType(), "BUTTON")
            jsonObject.put(LogKeys.actionType, "OPEN")
            jsonObject.put("page_url", AnalyticsPageTracker.currentPage())
            UiLogHandler.getInstance().reportClick(jsonObject)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        logVideoCallEnd(HangUpReason.userHangUp)
        // Free Zego calls end in steps: the first hang-up blurs, and later ones show the ranking
        // and special popups in turn before returning to matching. Paid types ask for a rating,
        // and the "10s" default returns at once.
        when (videoCallType) {
            "blurVideo" -> {
                showSpecialPop()
                initLoading()
            }
            "subZego" -> {
                showSpecialPop()
                if (binding?.liveBlurLayout?.visibility == View.VISIBLE) {
                    blurTimer?.cancel()
                    hasHungOut = true
                    initLoading()
                } else {
                    showBlur()
                }
            }
            "freeZego" -> {
                if (binding?.liveBlurLayout?.visibility == View.VISIBLE) {
                    stopVideoCall()
                    if (isShowedFreeMatchRankingPop) {
                        if (isShowedSpecialPop) {
                            blurTimer?.cancel()
                            hasHungOut = true
                            initLoading()
                        } else {
                            showSpecialPop()
                        }
                    } else {
                        showFreeMatchRankingPop(true)
                        showSpecialPop()
                    }
                } else {
                    showBlur()
                    showSpecialPop()
                }
            }
            "payZego" -> {
                showRateGirlDialog(false)
                stopVideoCall()
            }
            "freeVideo" -> {
                showSpecialPop()
                if (binding?.liveBlurLayout?.visibility == View.VISIBLE) {
                    showFreeMatchRankingPop(true)
                } else {
                    showBlur()
                }
            }
            "10s" -> {
                showSpecialPop()
                initLoading()
            }
            "payVideo" -> {
                showRateGirlDialog(false)
                stopVideoCall()
            }
            else -> initLoading()
        }
        // Dropping the reference lets a new call start charging afresh.
        consumeTimer = null
        hasConnected = false
    }

    /**
     * Needs a current match for the gender prefix. The icon goes into freePopupIcon, and the dots
     * start only when there is no avatar list.
     */
    fun loadPopupIcon() {
        val prefix: String = if (currentData!!.gender == "female") "girl" else "boy"
        if (currentData?.avatarList !== null && (currentData?.avatarList?.isNotEmpty() == true)) {
            AvatarLoader.getInstance().loadAvatarWithRetry(
                currentData?.avatarList?.get(0)?.url,
                currentData?.girlId,
                currentData?.avatarList,
                freePopupIcon!!,
                RequestOptions()
                    .error(
                        resources.getIdentifier(
                            prefix + (randomIcon + 1),
                            "drawable",
                            AppManager.appContext.getPackageName()
                        )
                    ).transform(CircleCropTransform(AppManager.appContext))
                    .diskCacheStrategy(DiskCacheStrategy.ALL),
                DrawableTransitionOptions.withCrossFade()
            )
        } else {
            ImageLoader2.with(AppManager.appContext)
                .load(
                    AppManager.appContext.resources.getIdentifier(
                        prefix + (randomIcon + 1),
                        "drawable",
                        AppManager.appContext.getPackageName()
                    )
                ).transform(CircleCropTransform(AppManager.appContext)).into(
                    freePopupIcon!!
                )
            dotAnimationSetVisibility(View.VISIBLE)
        }
    }

    /**
     * Clears the current room and stream ids, then leaves the given room unless it is the main
     * room. For a non-empty id it ends the free timers, sends durations for free types, and logs
     * LOGOUT when the room was joined here.
     */
    fun logOutRoom(roomId: String?) {
        DebugLogger.debug(TAG, "logOutRoom" + roomId + " videoCallType:" + videoCallType)
        CommonConfig.getInstance().currentRoomId = ""
        CommonConfig.getInstance().currentStreamId = ""
        if (CommonConfig.getInstance().mainRoomId == roomId) {
            DebugLogger.debug(TAG, "\u4e3b\u623f\u95f4\u53f7\u8fde\u9ea6\u7ed3\u675f\u4e0d\u80fd\u9000\u51fa roomId:$roomId")
        } else {
            engine?.logoutRoom(roomId)
        }
        if (!roomId.isNullOrEmpty()) {
            when (videoCallType) {
                "payZego" -> zegoStartTime = 0L
                "freeZego" -> {
                    requestCallDuration()
                    zegoStartTime = 0L
                }
                "subZego" -> requestCallDuration()
            }
            if (zegoLoginRoomIdList.contains(currentData?.roomInfo?.roomId) || CommonConfig.getInstance().mainRoomId == roomId) {
                val jsonObject = JSONObject()
                try {
                    jsonObject.put("task_action", "LOGOUT")
                    jsonObject.put("roomid", currentData?.roomInfo?.roomId)
                    jsonObject.put("streamid", currentData?.roomInfo?.streamId)
                    jsonObject.put("library", getCurrentPlayType())
                    jsonObject.put("streamid_other", currentData?.roomInfo?.hisStreamId)
                    jsonObject.put("if_charge", if (!getIsFree()) 1 else 0)
                    jsonObject.put("author_id_str", currentData?.girlId)
                    jsonObject.put("source_channel", "video_chat")
                    jsonObject.put(LogKeys.isFreeMatch, currentData?.freeMatch ?: false)
                    UiLogHandler.getInstance().reportTask(SensorsLogConst.Tasks.ZEGO, jsonObject)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                zegoLoginRoomIdList.remove(currentData?.roomInfo?.roomId)
            }
        }
    }

    fun loginMultiRoomFailedHandle(errorCode: Int) {
        // This code resets the main room and joins the current room again, if a match is still
        // held.
        if (1002061 == errorCode) {
            CommonConfig.getInstance().resetMainRoomId()
            if (currentData == null) {
                return
            }
            loginRoom(currentData?.roomInfo)
        } else {
            // Codes in the configured failure list show the configured text in a popup. With no
            // config or no text, nothing shows.
            if (CommonConfig.getInstance().callFailedErrorCodes.contains(errorCode)) {
                if (CommonConfig.getInstance().configData == null || CommonConfig.getInstance().configData?.callFailedDesc.isNullOrEmpty()) {
                    return
                }
                val hint = PopuWindowsHint.showCallFailedPopup(
                    this,
                    CommonConfig.getInstance().configData?.callFailedDesc.toString(),
                    {},
                    {},
                    false, false
                )

                try {
                    binding?.container?.let {
                        hint.show(
                            it, this,
                            "LiveActivity loginMultiRoomFailedHandle showHintPopu"
                        )
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Joins the room for payZego, freeZego and realZego. subZego only pulls the other stream from
     * the main room. The other types push their own stream, when permission was granted, and pull
     * the other stream from the call's room.
     */
    fun loginRoom(videoCallInfo: MatchUserRespModel.DataBean.VideoCallInfoBean?) {
        DebugLogger.debug(TAG, "loginRoom ${videoCallInfo?.roomId}")
        // Null and empty room ids both go to initLoading, and nothing is pushed or pulled after
        // the reset.
        if (videoCallInfo?.roomId != null && videoCallInfo.roomId?.isNotEmpty() == true) {

            if (getCurrentPlayType() == "payZego" || getCurrentPlayType() == "freeZego" || getCurrentPlayType() == "realZego") {
                videoCallInfo.roomId?.let {
                    if (!zegoLoginRoomIdList.contains(it))
                        zegoLoginRoomIdList.add(it)
                    ZegoUser(ChannelInfo.userId, ChannelInfo.userId)
                    ToastUtils.showIfDebug("room id$it")
                    val config = ZegoRoomConfig()
                    config.isUserStatusNotify = true
                    ZegoEngineHolder.loginRoom(it, config)
                }
            }

        } else {
            ToastUtils.showIfDebug("no room id")
            initLoading()
            return
        }

        if (getCurrentPlayType() == "subZego") {
            if (videoCallInfo!!.hisStreamId == null || videoCallInfo.hisStreamId?.isEmpty() == true) {
                ToastUtils.showIfDebug("no pull Steam id")
            } else {
                pullStreamId = videoCallInfo.hisStreamId ?: ""
                pullStream(
                    videoCallInfo.hisStreamId ?: "",
                    CommonConfig.getInstance().mainRoomId
                )
            }
        } else {
            DebugLogger.info(TAG, "login push getCurrentPlayType:" + getCurrentPlayType())
            if (videoCallInfo!!.streamId == null || videoCallInfo.streamId?.isEmpty() == true) {
                ToastUtils.showIfDebug("no push Steam id")
            } else {
                if (hasPermission) {
                    isConnecting = false
                    pushStream(videoCallInfo.streamId ?: "")
                }
            }
            if (videoCallInfo.hisStreamId == null || videoCallInfo.hisStreamId?.isEmpty() == true) {
                ToastUtils.showIfDebug("no pull Steam id")
            } else {
                pullStreamId = videoCallInfo.hisStreamId ?: ""
                pullStream(
                    videoCallInfo.hisStreamId ?: "",
                    videoCallInfo.roomId ?: CommonConfig.getInstance().mainRoomId
                )
            }
        }
    }

    /**
     * Shows the lucky-gift winners on the notice bar, under "Guest" when there is no nickname. A
     * notice without gifts does nothing.
     */
    @Subscribe(tags = [Tag("LUCKY_NOTIFY")], thread = EventThread.MAIN_THREAD)
    fun luckyNotifyUpdate(luckyNotice: LuckyGiftList.LuckyNotice?) {
        if (luckyNotice == null) {
            return
        }
        val gifts = luckyNotice.gifts ?: return
        allStationNotifyController?.let {
            it.showLuckyCongrats(
                ArrayList(gifts),
                luckyNotice.nickName ?: "Guest"
            )
        }
    }

    @Subscribe(tags = [Tag("NotExit_SPECIAL")], thread = EventThread.MAIN_THREAD)
    fun notExitSpecial(action: String) {
        // 重新弹出之前挂起的购买弹窗
        if (buyPopPendingType == BuyTypes.PopPendingType) {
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

            clearBuyPopPending()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a saved filter, request 10001 with result 10002, is applied. Matching restarts
        // unless the consume popup is showing.
        if (requestCode == 10001 && resultCode == 10002) {
            presenter.setArea(CommonConfig.AccountManager.getInstance().selectedArea ?: "")
            presenter.setLimitType(CommonConfig.AccountManager.getInstance().choseType)
            binding?.choseType?.text =
                CommonConfig.AccountManager.getInstance().choseType + "," + CommonConfig.AccountManager.getInstance().selectedArea
            if (confirmConsumePopup == null || !confirmConsumePopup!!.isShowing) {
                presenter.resetMatch()
                initLoading()
            }
        }
    }

    /**
     * Order matters: the binding is inflated before the presenter, and the presenter is built
     * before initSdk, initView and initLoading, which all use it. Without permission, finish is
     * called, yet setup still runs.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        setAllowScreenCapture(true)
        super.onCreate(savedInstanceState)
        CommonConfig.AccountManager.getInstance().refreshAccount()
        CommonConfig.AccountManager.getInstance().refreshBalance()

        RxBus.get().post("CLOSE_LIVE_ROOM_PICTURE_IN_PICTURE", "")
        //关注初始化
        followModule = FollowModule("videoChat", EntryChannelKeys.getVideoChat())
        if (!CommonConfig.AccountManager.getInstance().isLoggedIn) {
            CommonConfig.AccountManager.getInstance().showLoginPage()
        }

        val mmkv = MmkvPreferences.getDefault()
        val launchCountKey = PrefKeys.AdKeysHolder.LaunchCountKey
        // The launch count is only raised from 0 to 1 and never past it.
        val launchCount = mmkv.getInt(launchCountKey, 0)
        if (launchCount < 1) {
            MmkvPreferences.getDefault().putInt(launchCountKey, launchCount + 1)
        }

        binding = ActivityLiveBinding.inflate(layoutInflater)
        setContentView(binding?.root)

        // The screen stays on for the whole activity; finish clears the flag.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        presenter = ChatDetailPresenter(this)
        this.keyboardHeightProvider = KeyboardHeightProvider(this)
        val intent = intent
        val limitType = intent?.getStringExtra("data")
        presenter.setLimitType(limitType)
        // 检查权限
        this.hasPermission = checkOrRequestPermission()
        if (!hasPermission) {
            finish()
        }
        initSdk()
        // 初始化视图和加载数据
        initView()
        initLoading()

        initGameView()
    }

    /**
     * Every height change closes the gift bubble. A positive height lifts the input and tips by
     * the height plus xHeight, and the chat list 70 dp more: with 800 px and xHeight 0 the input
     * moves -800 and the list -(800 + 70 dp).
     */
    override fun onKeyboardHeightChanged(height: Int, orientation: Int) {
        // 键盘高度变化时关闭礼物弹窗
        if (!isFinishing && isDestroyed == false) {
            if (mGiftPopup != null) {
                mGiftPopup!!.dismiss()
            }
        }

        if (height > 0) {
            isKeyBoardShowed = true
            isKeyboardShow = true
            if (giftStartTimer != null) {
                giftStartTimer!!.cancel()
            }
            val chatHistory = CommonConfig.AccountManager.getInstance().chatHistory
            if (chatHistory != null && chatHistory.size != 0) {
                binding?.tvMsgTip?.text = getString(R.string.activity_play_new_tv7)
            } else {
                binding?.msgTip?.visibility = View.GONE
            }
            binding?.editFake?.visibility = View.INVISIBLE
            binding?.chatLayout?.visibility = View.VISIBLE
            removeSendTipRunnble()
            var changeHeight = 0 - (xHeight + height).toFloat()
            binding?.chatLayout?.animate()?.translationY(changeHeight)?.setDuration(0)?.start()
            changeHeight = 0 - (xHeight + height).toFloat()
            binding?.chatTipRecyclerView?.animate()?.translationY(changeHeight)?.setDuration(0)
                ?.start()

            // 聊天列表额外上移 70dp
            changeHeight =
                (0 - (height + xHeight + AutoSizeUtils.dp2px(AppManager.appContext, 70f)))
                    .toFloat()

            binding?.liveChatList?.animate()?.translationY(changeHeight)?.setDuration(0)
                ?.start()
            binding?.liveInputMsg?.requestFocus()
        } else {
            // 键盘收起
            isKeyboardShow = false
            // The gift guide timer restarts only if the keyboard has shown before.
            if (isKeyBoardShowed) {
                if (giftStartTimer != null) {
                    giftStartTimer!!.cancel()
                }
                // 在键盘消失时处理送礼消息列表
                startShowGiftAnimation()
            }
            // Non-positive heights are stored as their magnitude and added to the next upward
            // shift.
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

    /**
     * Resets page logging to the current page name, then stops every timer and popup, leaves the
     * call's room unless it is the main one, clears the live state and releases the presenter and
     * keyboard provider.
     */
    override fun onDestroy() {
        //清理发送礼物
        if (giftAnimator != null) {
            giftAnimator!!.clearAll()
        }
        val sensorLogReporter = SensorLogReporter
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
        // The account's live-busy flag is set to true on leaving this screen.
        CommonConfig.AccountManager.getInstance().setLiveBusy(true)
        if (giftStartTimer != null) {
            giftStartTimer?.cancel()
        }
        timeCountTimer?.cancel()
        if (gameStartTimer != null) {
            gameStartTimer?.cancel()
        }

        if (gameAnimator != null) {
            gameAnimator?.cancel()
        }
        binding?.pbTimeRemain?.reset()
        ThreadUtil.cancelMainTask(gameAnimatorRunnable)

        val currentRoomId = CommonConfig.AccountManager.getInstance().currentRoomId
        // The main room is never logged out from here.
        if (currentRoomId == currentData?.roomInfo?.roomId) {
            DebugLogger.debug(TAG, "主房间号连麦结束不能退出 roomId:${currentData?.roomInfo?.roomId}")
        } else {
            engine?.logoutRoom(currentData?.roomInfo?.roomId)
        }
        binding?.mockStreamCamera?.setVideoAllCallBack(null)

        CommonConfig.AccountManager.getInstance().currentRoomId = ""
        CommonConfig.AccountManager.getInstance().liveRoomToken = ""
        DebugLogger.debug(TAG, "onDestroy")
        // 取消任何待处理的加载操作
        presenter?.cancelLoad()
        // 清除保存的匹配信息
        presenter?.updateMatchGirl("")
        // 重置直播状态
        CommonConfig.AccountManager.getInstance().liveStatus = ""
        if (keyboardHeightProvider != null) {
            keyboardHeightProvider?.close()
        }
        presenter?.release()

        meassageTimer?.dispose()
        CommonConfig.AccountManager.getInstance().unregisterEventHandler(eventHandler)
        if (stopPlayRunnable != null) {
            ThreadUtil.cancelMainTask(stopPlayRunnable!!)
            stopPlayRunnable = null
        }
        if (giftInviteControl != null) {
            giftInviteControl?.dismiss()
        }
        removeSendTipRunnble()
        RxBus.get().post("SWIPE_CARD2_REPLAY", "");

    }

    /**
     * On the live layout back only asks to hang up, and only while that button is visible. On the
     * matching and connecting screens back exits at once.
     */
    override fun onBackPressedCompat() {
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

    /**
     * An open-ended count-up: it ticks once a second, adds to matchTimeLong and shows it
     * formatted.
     */
    fun matchedTimer() {
        // 重新开始计时，每秒刷新通话时长
        if (matchTimer != null) {
            matchTimer?.cancel()
        }
        matchTimeLong = 0
        matchTimer = object : CountDownTimer(Int.MAX_VALUE.toLong(), 1000) {
            override fun onTick(millisUntilFinished: Long) {
                matchTimeLong = matchTimeLong + 1
                val s = TimeUtils.formatDuration(matchTimeLong)
                binding?.loadingDuration?.text = s
            }

            override fun onFinish() {}
        }
        matchTimer?.start()
    }

    override fun onResume() {
        DebugLogger.debug(TAG, "onResume")
        super.onResume()
        keyboardHeightProvider?.setListener(this)
        isToAdd = false
        // Coming back after a stop without a connection resumes matching and its stopwatch. The
        // flag is then cleared in every case.
        if (hasStop) {
            if (!hasConnected) {
                presenter?.resumeMatching()
                presenter?.startMatching()
                matchTimer?.start()
            }
        }
        hasStop = false
    }

    /**
     * Stops matching, charging, streams and timers, leaves matching on the server and logs the
     * time since the screen opened. If the app went to the background, Zego calls are torn down
     * through toAppBackground and other types just finish.
     */
    override fun onStop() {
        DebugLogger.debug(TAG, "onStop videoCallType:$videoCallType")
        cancelCommonTimer()
        presenter?.stopMatching()
        presenter.cancelLoad()
        hasStop = true
        consumeTimer?.cancel()
        pauseStream()
        matchTimer?.cancel()
        cancelLeaveTimer()
        blurTimer?.cancel()
        leaveHome()
        binding?.mockStreamCamera?.onVideoPause()
        try {
            if (GSYVideoManager.instance().isPlaying()) {
                GSYVideoManager.instance().pause()
            }
        } catch (e: Throwable) {
        }
        val endTime = System.currentTimeMillis()
        val costTime = endTime - startMatchTime
        val obj = JSONObject()
        try {
            obj.put("duration_time", costTime / 1000)
            UiLogHandler.getInstance().reportTask(SensorsLogConst.Tasks.VIDEO_CHAT_END, obj)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        if (!AppManager.isAppInForeground()) {
            when(videoCallType) {
                "realZego" -> toAppBackground()
                "payZego" -> toAppBackground()
                "subZego" -> toAppBackground()
                "freeZego" -> toAppBackground()
                else -> finish()
            }
        }
        super.onStop()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            keyboardHeightProvider?.refresh()
        }
    }

    /**
     * A special popup taking over discards any deferred buy popup.
     */
    @Subscribe(tags = [Tag("SPECIAL_SHOW_POP")], thread = EventThread.MAIN_THREAD)
    fun openBuyCountDown(action: String) {
        clearBuyPopPending()

    }

    override fun openFreeFinishTipPop() {
        if (isFinishing || isDestroyed) return
        runOnUiThread { showFreeFinishTipPop() }
    }

    /**
     * Inflates the lottery layout once and binds its close button, then shows the board with the
     * match's prizes. An accepted result goes to onGameResult.
     */
    fun openGame() {
        if (lottery_game_root_cl == null) {
            // The game layout stub is inflated only once
            if (binding?.gameCommonVs?.parent != null) {
                binding?.gameCommonVs?.inflate()
            }
            lottery_game_root_cl = findViewById(OtherR.id.lottery_game_root_cl)
            findViewById<View>(OtherR.id.game_close_iv)?.singleClick { hideLotteryGame() }
        }
        val group = findViewById<ViewGroup>(OtherR.id.lottery_game_fl)
        lottery_game_root_cl?.visibility = View.VISIBLE
        gameController?.show(
            group!!,
            currentData?.spinOptionList,
            currentData?.girlId,
            currentData?.roomInfo?.callId,
            { prize, resultType -> onGameResult(prize, resultType) },
            // The result popup was closed without a claim: the board may spin again.
            { gameController?.resetStartFlags() }
        )
    }

    fun pauseCountTimer() {
        timeCountTimer?.cancel()
    }

    /**
     * Previews the user's camera in aspect-fill, only with permission.
     */
    fun previewUserCamera() {
        if (hasPermission) {
            val canvas = ZegoCanvas(binding?.liveUserCamera!!).apply {
                viewMode = ZegoViewMode.ASPECT_FILL
            }
            ZegoEngineHolder.startPreviewMain(canvas)
        }
    }

    /**
     * Plays the stream from the given room into the remote camera view in aspect-fill, at the
     * small stream type, with the speaker on.
     */
    fun pullStream(streamId: String, roomId: String) {
        DebugLogger.debug(TAG, "pullStream")
        val canvas = ZegoCanvas(binding?.liveStreamCamera!!).apply {
            viewMode = ZegoViewMode.ASPECT_FILL
        }
        val config = ZegoPlayerConfig()
        config.roomID = roomId
        engine?.startPlayingStream(streamId, canvas, config)
        engine?.setPlayStreamVideoType(streamId, zegoVideoStreamType)
        engine?.muteSpeaker(false)
    }

    /**
     * Publishes on the main channel into CommonConfig's room id, not the call's room id.
     */
    fun pushStream(streamId: String) {
        DebugLogger.debug(TAG, "pushStream")
        ToastUtils.showIfDebug("start push $streamId")
        val config = ZegoPublisherConfig()
        config.roomID = CommonConfig.getInstance().roomId
        engine?.startPublishingStream(streamId, config, ZegoPublishChannel.MAIN)
    }

    override fun replaceMsg(itemList: List<ChatItem>, needArrange: Boolean) {
        ThreadUtil.runOnMainThread { applyReplacedMsgs(needArrange, this, itemList) }
    }

    /**
     * Only free and paid Zego and video calls report playback. The report carries the card, and a
     * card in use is also broadcast as used.
     */
    fun requestPlayStart() {
        when (videoCallType) {
            "freeZego" -> {}
            "payZego" -> {}
            "freeVideo" -> {}
            "payVideo" -> {}
            "subZego" -> {
            }
            else -> return
        }
        currentData?.let {
            ApiProvider.reportPlayStart(it.girlId, videoCallType, cardId)
            cardId?.let {
                if (it >= 0) {
                    RxBus.get().post("UPDATE_CARD_USED", it)
                }
            }
        }
    }

    /**
     * "freeTip" shows the tip with buy text and opens the unlock popup on tap. "giftTip" only
     * swaps the text and opens the gift panel, leaving the visibility as it was.
     */
    fun setBlueTip(str: String) {
        when (str) {
            "freeTip" -> {
                binding?.freeTipLayout?.visibility = View.VISIBLE
                binding?.freeTipTv?.text =
                    resources.getString(com.example.config.R.string.activity_live_tv23)
                binding?.freeTipLayout?.singleClick { onBlueTipBuyClick(it) }
            }
            "giftTip" -> {
                binding?.freeTipTv?.text =
                    resources.getString(com.example.config.R.string.activity_live_tv24)
                binding?.freeTipLayout?.singleClick { onBlueTipGiftClick(it) }
            }
        }
    }

    /**
     * Stores the match and, when it has active messages, replaces the tip adapter's items with
     * them.
     */
    override fun setData(dataBean: VideoCallBean) {
        currentData = dataBean
        dataBean.activeChatMsgList?.let { itemList ->
            if (itemList.isNotEmpty()) {
                adapter.data.clear()
                adapter.addData(itemList)
            }
        }
    }
    override fun showBuy() {
        showBuyPop(
            "coinsBuyGift", 1, true, false
        )
    }

    /**
     * A special offer takes over first, and the popup is saved for notExitSpecial. Otherwise type
     * 0 opens the VIP page and other types build the easy popup, which shows 300 ms later at the
     * bottom if the keyboard is up, else centred.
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
        author_country: String
    ) {
        if (!isFinishing && !isDestroyed) {
            // 特殊弹窗展示中，先保存购买弹窗参数
            if (showSpecialPop()) {
                buyPopPendingType = BuyTypes.getDefaultBuyType()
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
            } else {
                if (type == 0) {
                    SensorLogReporter.setSecondPageName(UserSession.getSecondPageName())
                    SensorLogReporter.setFirstPageName(UserSession.getFirstPageName())
                    val intent = Intent(this, AddVipActivity::class.java)
                    intent.putExtra("PARAMS_ARG2", VipPrivilegeKeys.unlimitedMatch)
                    intent.putExtra("PARAMS_ARG1", buyReason)
                    startActivity(intent)
                } else {
                    buyVipAndCoinPopup = ViewUtils.showBuyEasyPopup(
                        this,
                        "view_play",
                        type,
                        index,
                        buyType,
                        clickCallBack,
                        object : ViewUtils.PopDismissListener {
                            override fun onDismiss() {
                                buyVipAndCoinPopup = null
                                resetWindow()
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
                        sourceChannel = "video_chat",
                        entryChannel = EntryChannelKeys.videoChat,
                        videoCallType = videoCallType,
                        authorCountry = author_country,
                        isFromLive = true
                    )
                }
                try {
                    if (!isFinishing && !isDestroyed && supportFragmentManager != null) {
                        if (!isFinishing && !isDestroyed) {
                            if (isKeyboardShow) {
                                ThreadUtil.runOnMainThreadDelayed(
                                    {
                                        showBuyVipPopupBottom()
                                    }, 300
                                )
                            } else {
                                ThreadUtil.runOnMainThreadDelayed(
                                    {
                                        showBuyVipPopupCenter()
                                    }, 300
                                )
                            }
                        }
                    }
                } catch (e: Throwable) {
                }
            }
        }

    }


    /**
     * 展示金币不足对话框
     */
    fun showCoinsRunOutPopup() {
        showBuyPop(
            "coinsPerVideoCall", 1, true, false
        )
    }
    fun showConfirmConsumePopup() {
        // Built once. Its key listener treats back as a cancel.
        if (confirmConsumePopup == null) {
            val rootView: View = LayoutInflater.from(this).inflate(OtherR.layout.free_play_pop2, null)
            confirmPopupView = rootView
            confirmPopupView?.setOnKeyListener { v, keyCode, event ->
                return@setOnKeyListener onConfirmKey(v, keyCode, event)
            }
            val cancel = rootView.findViewById<TextView>(OtherR.id.cancel)
            val ok = rootView.findViewById<TextView>(OtherR.id.ok)
            tip = rootView.findViewById(OtherR.id.tip)
            confirmPopupIcon = rootView.findViewById(OtherR.id.free_popup_icon)
            cancel?.singleClick {
                onCancelConsumeClick(it)
            }
            ok?.singleClick {
                onGotItConsumeClick(it)
            }

            confirmConsumePopup = PopupWindow(
                rootView,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                true
            )
            confirmConsumePopup?.setOnDismissListener {
                onConfirmConsumeDismiss()
            }
            confirmConsumePopup?.setBackgroundDrawable(null)
        }
        confirmPopupIcon?.let {
            loadIcon(it)
        }
        if (getCurrentPlayType() == "mock") {
            cacheVideo()
        }
        //曝光记录
        val dlEventRecommend = JSONObject()
        try {
            dlEventRecommend.put(
                "page_url",
                "connecting"
            )
            dlEventRecommend.put("source_channel", "video_chat")
            dlEventRecommend.put("roomid", currentData!!.getRoomInfo()?.roomId)
            dlEventRecommend.put("author_id_str", currentData?.girlId)
            UiLogHandler.getInstance().reportTask(
                Tasks.ITS_A_MATCH_POP,
                dlEventRecommend
            )
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        val drawable = resources.getDrawable(drawable.coins, null)
        drawable.setBounds(
            0, 0,
            me.jessyan.autosize.utils.AutoSizeUtils.sp2px(
                AppManager.appContext,
                15f
            ),
            me.jessyan.autosize.utils.AutoSizeUtils.sp2px(
                AppManager.appContext,
                15f
            )
        )
        val icon = CenteredImageSpan(drawable, 1)
        val ssb = SpannableString(
            "Video call with ${currentData?.nickname} will cost ${getCoinsPerMin()} icon/min"
        )
        // The text ends with " icon/min". The span covers the five characters from length-9 to
        // length-4, " icon", so the coin drawable replaces that word.
        ssb.setSpan(icon, ssb.length - 9, ssb.length - 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        tip?.text = ssb

        confirmPopupView?.isFocusable = false
        confirmPopupView?.isFocusableInTouchMode = false
        // The popup is made non-focusable before it shows. Showing it marks the popup as up until
        // it is dismissed.
        confirmConsumePopup?.showAtLocation(binding?.hackIcon, Gravity.CENTER, 0, 0)
        hasShowingConfirmPopup = true
    }

    /**
     * Shows the match card: avatar, description, name, gender icon with age, country and price per
     * minute. It reuses the shared popup if it already exists.
     */
    fun showConfirmConsumePopupNew() {
        if (confirmConsumePopup == null) {
            val view = LayoutInflater.from(this).inflate(com.example.other.R.layout.match_play_confirm_pop, null)
            confirmPopupView = view
            view?.setOnKeyListener { v, keyCode, event -> onConfirmKey(v, keyCode, event) }

            val cancel = view.findViewById<TextView>(com.example.other.R.id.cancel)
            val ok = view.findViewById<TextView>(com.example.other.R.id.ok)
            val close = view.findViewById<View>(com.example.other.R.id.close)
            tip = view.findViewById(com.example.other.R.id.tip)
            nikeName = view.findViewById(com.example.other.R.id.nick_name)
            age = view.findViewById(com.example.other.R.id.age)
            country = view.findViewById(com.example.other.R.id.country)
            price = view.findViewById(com.example.other.R.id.price)
            confirmPopupIcon = view.findViewById(com.example.other.R.id.free_popup_icon)

            cancel?.singleClick {
                onCloseTextClick(it)
            }
            close?.singleClick {
                onCloseViewClick(it)
            }
            ok?.singleClick {
                onGotItNewClick(it)
            }

            confirmConsumePopup = PopupWindow(view, -1, -1, true).apply {
                setOnDismissListener { onConfirmConsumeNewDismiss() }
            }
            confirmConsumePopup?.setBackgroundDrawable(null)
        }
        confirmPopupIcon?.let {
            loadIcon(it)
        }
        if (getCurrentPlayType() == "mock") {
            cacheVideo()
        }
        val json = JSONObject()
        try {
            json.put("page_url", "connecting")
            json.put("source_channel", "video_chat")
            json.put("roomid", currentData!!.roomInfo?.roomId)
            json.put("author_id_str", currentData?.girlId)
            UiLogHandler.getInstance().reportTask(SensorsLogConst.Tasks.ITS_A_MATCH_POP, json)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        val coins = resources.getDrawable(R.drawable.coins, null)
        coins.setBounds(
            0, 0,
            AutoSizeUtils.sp2px(AppManager.appContext, 15f),
            AutoSizeUtils.sp2px(AppManager.appContext, 15f)
        )
        CenteredImageSpan(coins, 1)

        tip?.text = currentData?.desc
        nikeName?.text = currentData?.nickname
        if ("female" == currentData?.gender) {
            age?.setCompoundDrawablesWithIntrinsicBounds(R.drawable.drawable_female, 0, 0, 0)
        } else {
            age?.setCompoundDrawablesWithIntrinsicBounds(R.drawable.drawable_male, 0, 0, 0)
        }
        age?.text = currentData?.age.toString()
        country?.text = currentData?.locale
        price?.text = "${getCoinsPerMin()}${resources.getString(R.string.coins_min_label)}"

        confirmPopupView?.isFocusable = false
        confirmPopupView?.isFocusableInTouchMode = false
        confirmConsumePopup?.showAtLocation(binding?.container, Gravity.CENTER, 0, 0)
        hasShowingConfirmPopup = true
    }

    /**
     * Needs a match. Both buttons only clear the field, and a failure to show is reported to crash
     * reporting.
     */
    fun showFreeHintPopup() {
        if (currentData != null) {
            val showdata = CallPopupData()
            currentData?.let {
                showdata.bindVideoCall(it)
            }
            val help = PopupHelper

            showFreeHintPopupWindows = help.createMatchFreePopup(this, showdata, object : CallPopupListener {
                override fun onCancel() {
                    showFreeHintPopupWindows = null
                }

                override fun onConfirm() {
                    showFreeHintPopupWindows = null
                }
            })

            showFreeHintPopupWindows?.let {
                try {
                    it.showAtLocation(
                        binding?.container,
                        Gravity.CENTER, 0, 0
                    )
                } catch (e: Throwable) {
                    e.printStackTrace()
                    CrashReport.postCatchedException(Throwable("LiveActivity showFreeHintPopup", e))
                }
            }
        }
    }

    /**
     * Points a guide bubble at the gift box, with the configured text when there is one. It is
     * marked as shown only when the screen is alive.
     */
    fun showGiftAnimation() {
        val tv = TextView(this)

        tv.text = resources.getString(R.string.activity_live_tv18)
        val gift = CommonConfig.getInstance().getGiftGuideTip()
        if (!gift.isNullOrBlank()) {
            tv.text = gift
        }
        tv.setTextColor(Color.parseColor("#201E1E"))
        tv.setPadding(QMUIDisplayHelper.dp2px(this, 20), 0, QMUIDisplayHelper.dp2px(this, 20), QMUIDisplayHelper.dp2px(this, 5))
        tv.gravity = Gravity.CENTER
        tv.layoutParams = android.view.ViewGroup.LayoutParams(-2, QMUIDisplayHelper.dp2px(this, 68))
        tv.setBackgroundResource(R.drawable.icon_gift_animation_bg)

        mGiftPopup = QMUIPopups.popup(this, -2)
            .preferredDirection(0)
            .view(tv)
            .edgeProtection(QMUIDisplayHelper.dp2px(this, 20))
            .offsetYIfBottom(QMUIDisplayHelper.dp2px(this, 5))
            .shadow(true)
            .arrow(true)
            .animStyle(3)

        if (!isFinishing && !isDestroyed) {
            binding?.let {
                it.liveGiftBox?.let { box ->
                    mGiftPopup?.show(box)
                }
            }
            isShowedGiftGuide = true
        }
    }

    fun showConsumeAnimation() {

        // The stub is inflated on the first charge. Its parent is null after that, so later
        // charges reuse the bound view.
        if (binding?.consumeAnimateLayoutVs?.parent != null) {
            consumeAnimateView = ActivityLiveConsumeAnimateLayoutBinding.bind(binding?.consumeAnimateLayoutVs?.inflate()!!)
        }

        consumeAnimateView?.consumePrice?.text = " -${getCoinsPerMin()} "

        consumeAnimateView?.consumeAnimateLayout?.visibility = View.VISIBLE
        // Fades in over 2000 ms, then on end hides the view and sets alpha to 0.01, so the next
        // charge fades it in again.
        consumeAnimateView?.consumeAnimateLayout?.animate()
            ?.alpha(1f)
            ?.setDuration(2000L)
            ?.setListener(object : Animator.AnimatorListener {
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


                    consumeAnimateView?.consumeAnimateLayout?.post {
                        consumeAnimateView?.consumeAnimateLayout?.visibility = View.GONE
                        consumeAnimateView?.consumeAnimateLayout?.alpha = 0.01f
                    }
                    DebugLogger.debug(TAG, "onAnimationEnd: ")
                }

                override fun onAnimationRepeat(animation: Animator) {
                }

            })
            ?.start()

    }

    fun showExitPopu(currentExit: Int) {
        // While the other user is in the room the exit popup is not shown.
        if (hasUser) return
        // The mode is saved on every call, before the popup is built or shown, so the cancel
        // button acts on the mode of the latest call.
        this.currentExit = currentExit
        if (exitPopup == null) {
            val cv = LayoutInflater.from(this).inflate(com.brasabex.video.live.R.layout.popu_exit_live, null)

            val cancel = cv.findViewById<TextView>(com.brasabex.video.live.R.id.exit)
            val ok = cv.findViewById<TextView>(com.brasabex.video.live.R.id.ok)

            cancel?.singleClick {
                onExitPopupCancelClick(this, it)
            }
            ok?.singleClick {
                onExitPopupOkClick(this, it)
            }

            exitPopup = QMUIPopups.popup(this, -2, -2)
                .preferredDirection(2)
                .view(cv)
                .dismissIfOutsideTouch(true)
                .dimAmount(0.6f)
                .arrow(false)
                .animStyle(3)
                .onDismiss { resetWindow() }
        }
        if (!isFinishing && !isDestroyed) {
            val json = JSONObject()
            try {
                json.put("page_url", "connecting")
                json.put("source_channel", "video_chat")
                json.put("roomid", currentData!!.roomInfo?.roomId)
                json.put("author_id_str", currentData?.girlId)
                UiLogHandler.getInstance().reportTask(SensorsLogConst.Tasks.STOP_CONNECTING_POP, json)
            } catch (e: Exception) {
                e.printStackTrace()
            }


            binding?.let {
                exitPopup?.show(it.liveGiftBox)
            }

        }
    }

    /**
     * Followed shows the unfollow style; anything else shows the follow style.
     */
    @Subscribe(thread = EventThread.MAIN_THREAD, tags = [Tag("FOLLOW_EVENT")])
    fun showFollowState(followModel: FollowEvent) {
        when (followModel.isFollowed) {
            true -> showUnLike()
            false -> showLike()
        }
    }

    fun showLike() {
        binding?.blurLike?.backgroundResource = R.drawable.icon_profile_like_background
        binding?.blurLike?.text = "Follow"

    }

    fun showLoading() {
        if (loading == null) {
            loading = ViewUtils.createLoadingDialog(this, "", false)
        }
        loading?.show()
    }

    /**
     * Switches to the connecting screen for the match. It fills the name, age and country, logs
     * the connecting event, stops the matching timers, picks a random fallback avatar, resets the
     * chat list for this girl and rebinds send.
     */
    override fun showLoading2(dataBean: VideoCallBean) {
        AppLogger.debug(TAG, "showLoading2")
        currentData = dataBean
        connectingStartTime = System.currentTimeMillis()
        stopPage = PageTracker.currentPage()
        binding?.loadingName?.text = dataBean.nickname + ""
        binding?.liveName?.text = dataBean.nickname
        binding?.loadingAge?.text = dataBean.age.toString()
        binding?.loadingLocale?.text = CountryHelper.getCountryDisplayName(dataBean.locale, "1")
        binding?.liveLocation?.text = CountryHelper.getCountryDisplayName(dataBean.locale, "1")
        binding?.liveLike?.text = dataBean.likeCount
        binding?.liveloading2?.visibility = View.VISIBLE
        binding?.liveLoading?.visibility = View.GONE
        isConnecting = false
        binding?.liveLoading2Animation?.visibility = View.VISIBLE
        AppLogger.debug("loading_name", "" + binding?.loadingName?.measuredWidth)
        AppLogger.debug("loading_name", "" + binding?.loadingName?.measuredHeight)
        AppLogger.debug("loading_name", "" + binding?.loadingName?.text?.length)

        val obj = JSONObject()
        try {
            obj.put("msg", dataBean.girlId)
            obj.put("library", dataBean.videoCallType)
            obj.put("source_channel", "video_chat")
            obj.put("if_charge", if (!getIsFree()) 1 else 0)
            obj.put("author_id_str", currentData?.girlId)

            UiLogHandler.getInstance().reportTask(SensorsLogConst.Tasks.VIDEO_CHAT_CALL_CONNECTING, obj)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        consumeTimer?.cancel()
        cancelMatchTimer()
        meassageTimer?.dispose()

        ThreadUtil.runOnMainThread {
            // pk calls hide chat and subtitles and show the gift surface. Other calls do the
            // reverse.
            if (currentData?.pk == true) {
                AppLogger.debug("live", "connect ---pk")
                binding?.liveSubscribe?.visibility = View.GONE
                binding?.hideMsg?.visibility = View.GONE
                binding?.subtitle?.visibility = View.GONE
                binding?.pkImg?.visibility = View.GONE
                binding?.liveChatList?.visibility = View.GONE
                binding?.videoGiftSurface?.visibility = View.VISIBLE
                binding?.hideMsg?.isSelected = true
                binding?.textureview?.setBackgroundColor(Color.WHITE)
                if (binding?.giftAnimationAdapter == null) {
                    socketPresenter.setPlane(PlaneObj())
                }
            } else {
                binding?.textureview?.setBackgroundColor(Color.TRANSPARENT)
                hideGiftSide()
                binding?.loadigBlur?.visibility = View.GONE
                binding?.showMsg?.visibility = View.GONE
                binding?.subtitle?.visibility = View.VISIBLE
                binding?.liveChatList?.visibility = View.VISIBLE
                binding?.videoGiftSurface?.visibility = View.GONE
            }

            AppLogger.debug("live", "connect ----localVideo:" + currentData?.localVideo + ", localAudio:" + currentData?.localAudio)
            if (currentData?.localVideo != true) {
                binding?.liveStreamCamera?.visibility = View.GONE
            }

            // The microphone row shows only when the call uses audio and recording is allowed.
            if (currentData?.localAudio == true && isMicroPhoneReady()) {
                if (micReady) {
                    micImg()
                }
            } else {
                binding?.llMicroPhone?.visibility = View.GONE
            }
        }

        hideSoftInput()
        binding?.liveLoadingAnimation?.cancelAnimation()
        binding?.liveLoading2Animation?.playAnimation()
        randomIcon = Random().nextInt(222) % 4

        dotAnimationSetVisibility(View.GONE)
        loadAuthorIcon()

        binding?.loadingGender?.let {
            it.imageResource = if (dataBean.gender == "female") R.drawable.female_icon else com.brasabex.video.live.R.drawable.male_icon
        }

        // The chat adapter is made once and then cleared and pointed at each new girl.
        binding?.liveChatList?.let {
            if (it.adapter != null) {
                (it.adapter as LiveChatAdapter).clearAllData()
                (it.adapter as LiveChatAdapter).updateAId(dataBean.girlId ?: "")
                (it.adapter as LiveChatAdapter).updateGender(dataBean.gender ?: "")
            } else {
                it.adapter =  LiveChatAdapter(dataBean.gender ?: "",
                        dataBean.girlId ?: "",
                        dataBean.avatar ?: "",
                        dataBean.nickname ?: "",
                        object : LiveChatAdapter.ChatActionListener {
                    override fun onItemClick(msg: ChatItem) {

                    }

                    override fun onReportClick(msg: ChatItem) {
                    }

                    override fun onTranslateClick(msgView: TextView, msg: ChatItem) {
                        if (msgView.text.isNullOrEmpty()) return
                        TranslateUtils.translateAsync(msg, { text ->
                            setMessageText(msgView, text)
                        })
                    }

                    override fun cancelGift(item: ChatItem, giftModel: GiftModel): Boolean {
                        showLoading()
                        return presenter?.cancelGift(item, giftModel) ?: false
                    }

                    override fun openRecharge(link: String) {
                        CommonConfig.AccountManager.getInstance().setPaySourceChannel("cg_recharge_link")
                        var urlLink = link ?: ""
                        // pay pages get the recharge source appended
                        if (urlLink.isNotEmpty() && urlLink.contains("new-pay")) {
                            urlLink += "&sourceChannel=cg_recharge_link"
                        }
                        val params = JSONObject()
                        try {
                            params.put(LogKeys.webview_extra_coin_pay_page_show_locale(), dataBean?.locale ?: "")
                            params.put(LogKeys.webview_extra_coin_pay_page_show_author_id(), dataBean?.girlId)
                            params.put(LogKeys.webview_extra_coin_pay_page_show_coin_num(), CommonConfig.AccountManager.getInstance().getCoins())
                            UiLogHandler.getInstance().reportEvent(SensorsLogSender.Events.extra_coin_pay_pageshow, params)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        LinkClickUtils.openLink("", "$urlLink&authorId=${dataBean?.girlId}")
                    }

                    private fun setMessageText(msgView: TextView, text: String) {
                        if (text.isEmpty()) return
                        msgView.text = text
                    }
                })
                (it.adapter as LiveChatAdapter).clearAllData()
            }
        }

        presenter?.loadGirlInfo(dataBean.girlId)
        // Each tap logs, shows loading and clears the input. Non-blank text goes to
        // presenter.sendText.
        binding?.send?.singleClick {
            onClickTrack()
            showLoading()
            val text = binding?.liveInputMsg?.text.toString()
            binding?.liveInputMsg?.setText("")
            if (text.isBlank()) {
                return@singleClick
            }
            presenter?.sendText(text)
            AppLogger.debug("ssl", "send msg：${text}")
        }
        // addTextChangedListener adds rather than replaces, so the watcher of an earlier
        // showLoading2 is removed first and only one sets the icon.
        inputTextWatcher?.let { binding?.liveInputMsg?.removeTextChangedListener(it) }
        inputTextWatcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s?.isNotEmpty() == true) {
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
     * Switches to the live layout: the blur is hidden, the free badge shows for free Zego types,
     * loading screens go, and the remote camera and the user's preview come on.
     */
    fun showLiveLayout() {
        currentData?.let { CommonConfig.AccountManager.getInstance().setLiveAuthorId(it.girlId) }
        AppLogger.debug(TAG, "showLiveLayout")
        hideBlur()
        if (videoCallType == "freeZego" || videoCallType == "subZego") {
            binding?.isFree?.visibility = View.VISIBLE
        } else {
            binding?.isFree?.visibility = View.INVISIBLE
        }
        isConnecting = true

        binding?.liveLayout?.visibility = View.VISIBLE
        binding?.liveLoading?.visibility = View.GONE
        binding?.liveloading2?.visibility = View.GONE
        binding?.loadingHungOut?.visibility = View.GONE
        binding?.liveStreamCamera?.visibility = View.VISIBLE
        binding?.liveLoading2Animation?.cancelAnimation()
        loadIcon(binding!!.liveIcon)
        previewUserCamera()
    }

    /**
     * The entry point for each match. It stores the match, card and type, syncs coins, sets
     * per-type call ids, fills the report, gift and game controls, and starts the type's path.
     */
    override fun showMatchResult(data: VideoCallBean) {
        isVideoFirstFrame = false
        if (isDestroyed || isFinishing) {
            pauseStream()
            logOutRoom(currentData?.roomInfo?.roomId)
            return
        }
        setAllowScreenCapture(false)
        updateSetScreenCapture()

        AppLogger.debug(TAG, "showMatchResult:" + data.nickname + "," + data.videoCallType)
        currentData = data
        cardId = currentData?.cardId
        currentData?.let {
            if (it.cardType != null) {
                cardType = it.cardType
            }
        }

        // freeZego stores both the girl and the call id, and payZego stores only the girl. Every
        // other type clears both.
        if ("freeZego" == data.videoCallType) {
            CommonConfig.getInstance().setCallGirlId(
                data.girlId
            )
            CommonConfig.getInstance().setCallId(
                data.roomInfo?.callId ?: ""
            )
        } else if ("payZego" == data.videoCallType) {
            CommonConfig.getInstance().setCallGirlId(
                data.girlId
            )
        } else {
            CommonConfig.getInstance().setCallGirlId(
                ""
            )
            CommonConfig.getInstance().setCallId(
                ""
            )
        }

        // A negative coin count means "not sent". Otherwise a changed balance is stored and
        // broadcast.
        if (data.coins >= 0) {
            if (CommonConfig.getInstance().getCoins() != data.coins) {
                CommonConfig.getInstance().setCoins(data.coins)
                RxBus.get().post("UPDATE_TASK", CommonConfig.getInstance().getCoins().toString())
            }
        }

        connectUsedTime = System.currentTimeMillis() - connectStartTime
        presenter.loadGirlInfo(data.girlId)
        videoCallType = if (data.videoCallType == null) "10s" else data.videoCallType
        AppLogger.debug(TAG, "videoCall: $videoCallType")

        CommonConfig.getInstance().setShowAppMsg(currentData!!.showAppMsg ?: true)
        showTips()
        if (currentData != null && currentData!!.showWhatsapp) {
            binding?.whatappNeedCoin?.visibility = View.VISIBLE
        } else {
            binding?.whatappNeedCoin?.visibility = View.GONE
        }

        binding?.hideCamera?.visibility = View.GONE

        val reportTypeList = currentData?.reportTypeMap
        if (reportTypeList.isNullOrEmpty()) {
            binding?.report?.visibility = View.GONE
        } else {
            binding?.report?.visibility = View.VISIBLE
        }

        // Options without stock get no gift
        val spinOptionList = currentData?.spinOptionList
        if (!spinOptionList.isNullOrEmpty()) {
            // Prize options without stock get giftId -1.
            currentData?.spinOptionList?.forEach { item ->
                if (item.num <= 0) {
                    item.giftId = -1
                }
            }
        }

        hideGiftMenu()
        val giftServeList = currentData?.giftServeList
        if (!giftServeList.isNullOrEmpty()) {
            binding?.ivGiftMenu?.visibility = View.VISIBLE
            giftMenuAdatper?.setList(currentData?.giftServeList)

        } else {
            binding?.ivGiftMenu?.visibility = View.GONE
        }
        when (videoCallType) {
            "10s" -> { // 10s模式
                // A "10s" match only caches the clip after 10 seconds.
                startTimer(10000) {
                    cacheVideo()
                }
                binding?.ivGame?.visibility = View.GONE
            }

            "payVideo" -> { // 真人逻辑

                startLeaveTimer()

                presenter?.startLoadHistory(currentData?.userType ?: "", true)
                cacheVideo()

                // With connectUsedTime 1200, continueVideo runs after 1800 ms; from 3000 up it
                // runs at once.
                val psLong = if (connectUsedTime < 3000) {
                    3000 - connectUsedTime
                } else {
                    0L
                }
                startTimer(psLong) {
                    continueVideo()
                }
                binding?.ivGame?.visibility = View.GONE
            }

            "freeVideo" -> { // 真人逻辑
                if (currentData?.showFreeWindow == true) {
                    showFreeHintPopup()
                }
                startLeaveTimer()
                presenter?.startLoadHistory(currentData?.userType ?: "", true)

                val psLong = if (connectUsedTime < 3000) {
                    3000 - connectUsedTime
                } else {
                    0L
                }
                startTimer(psLong) {
                    continueVideo()
                }
                binding?.ivGame?.visibility = View.GONE
            }

            "blurVideo" -> { // 模糊视频
                startLeaveTimer()

                presenter?.run {
                    startLoadHistory(currentData?.userType ?: "", true)
                }
                val psLong = if (connectUsedTime < 3000) {
                    3000 - connectUsedTime
                } else {
                    0L
                }
                startTimer(psLong) {
                    continueVideo()
                }
                binding?.ivGame?.visibility = View.GONE
            }

            "payZego" -> {// 付费ZEGO 房间
                // payZego asks for confirmation before joining. The popup's dismiss decides
                // whether to cancel or go on.
                showConfirmConsumePopupNew()

                if (currentData?.gameList.isNullOrEmpty()) {
                    binding?.ivGame?.visibility = View.GONE
                } else {
                    binding?.ivGame?.visibility = View.VISIBLE
                    gameController?.loadPrizes(currentData?.spinOptionList, currentData?.girlId,currentData?.roomInfo?.callId)
                }

                if (data.showBlurScreen) {
                    binding?.hideCamera?.visibility = View.VISIBLE
                }

            }

            "realZego" -> { // 真人逻辑改
                startLeaveTimer()
                loginRoom(data.roomInfo)
                binding?.ivGame?.visibility = View.GONE
            }

            "subZego" -> {// 订阅 房间
                startLeaveTimer()
                loginRoom(data.roomInfo)
                binding?.ivGame?.visibility = View.GONE
            }

            "freeZego" -> {// 免费 房间
                if (currentData?.showFreeWindow == true) {
                    showFreeHintPopup()
                }
                startLeaveTimer()
                loginRoom(data.roomInfo)

                if (currentData?.gameList.isNullOrEmpty()) {
                    binding?.ivGame?.visibility = View.GONE
                } else {
                    binding?.ivGame?.visibility = View.VISIBLE
                    gameController?.loadPrizes(currentData?.spinOptionList, currentData?.girlId,currentData?.roomInfo?.callId)
                }
            }

        }

        // realZego shows as followed; every other match shows the follow button.
        if (videoCallType == "realZego") {
            showUnLike()
        } else if (!hasClickBlurLike && (data.userType == "chatGirl" || data.userType == "mock")) {
            showLike()
        } else {
            showLike()
        }
        showDiscountCardWaiting()
        bannerInit()
    }

    /**
     * Drops focus from the input and hides the keyboard, then opens the purchase popup with the
     * presenter's no-coin tip as the reason.
     */
    fun showNoCoinPopu(authorId: String, avatar: String?, productType: Int) {
        binding?.liveInputMsg?.isFocusable = false
        hideSoftInput()
        val sourcePage = this.getResources().getString(R.string.Buy_Vip_And_Coins_tv52)
        val puchaseKey = presenter.getNoCoinTip()
        val showUrl: String = AvatarLoader.getInstance().resolveUrl(authorId, avatar ?: "")
        val sourceDesc = this.getResources().getString(R.string.Buy_Vip_And_Coins_tv39)
        val moreCallBack = ViewUtils.ClickCallBack { }
        val callBack = object : BillingRepository.BuyCallBack {}
        showBuyVipAndCoins(
            productType, 0, sourcePage, "", "", puchaseKey, authorId, showUrl,
            "", sourceDesc, "live_chat", moreCallBack, callBack, currentData?.locale ?: ""
        )
    }

    override fun showRemainTimes(remainTimes: Int) {
        binding?.llRemainTimes?.visibility = View.VISIBLE
        binding?.remainTimes?.text = remainTimes.toString()
    }


    /**
     * Shows the match's start alert, if it has one, over the whole window. Errors while showing
     * are ignored.
     */
    fun showStartAlertMsg() {
        if (currentData?.callStartAlertMsg.isNullOrBlank() == true) {
            return
        }
        val showHintPopu = PopuWindowsHint
        val string = currentData?.callStartAlertMsg
        val tipsText = resources.getString(R.string.pop_tips5)
        val showHintPopu2 = showHintPopu.createHintPopup(
            this,
            string.toString(),
            { },
            { },
            true,
            true,
            tipsText.toString(),
            resources.getString(R.string.cancel)
        )
        try {
            val posView = this.window.decorView
            if (posView != null) {
                showHintPopu2.showSafely(posView, this, "LiveActivity showStartAlertMsg showHintPopu")
            }
        } catch (e: Exception) {
        }
    }


    /**
     * The tip content starts hidden. The expand button shows when the match has a waiting tip.
     */
    fun showTips() {
        val alertUserDesc = currentData?.alertUserDesc // 等待中的提示
        if (!alertUserDesc.isNullOrEmpty()) {
            binding?.tipContent?.text = currentData?.alertUserDesc
            binding?.showTipsLl?.visibility = View.VISIBLE
        }

        binding?.tipContent?.visibility = View.GONE
        binding?.tipClose?.visibility = View.GONE
    }


    fun showUnLike() {
        binding?.blurLike?.backgroundResource = R.drawable.icon_profile_unlike_background
        binding?.blurLike?.text = "Followed"
    }


    /**
     * 开始记录剩余通话时间和全部通话时间。
     */
    fun startCountTime() {
        // 记录免费通话时间
        when (videoCallType) {
            "subZego", "freeZego", "blurVideo", "freeVideo" -> {
                binding?.apply {
                    freeRemainTimeTip?.text =
                        getFreeTimeRemainText(currentData?.playSec ?: 0)
                    llFreeRemainTimeTip?.visibility = View.VISIBLE
                }
                binding?.llFreeRemainTimeTip?.apply {
                    postInvalidate()
                }
            }
            "payZego" -> {
                binding?.llFreeRemainTimeTip?.visibility = View.INVISIBLE
                giftStartTimer?.cancel()
                startShowGiftAnimation()
            }
            else -> {
                binding?.llFreeRemainTimeTip?.visibility = View.INVISIBLE
            }
        }
        timeCountTimer?.cancel()
        timeCountLong = 0

        binding?.apply {
            liveFreeTime?.visibility = View.VISIBLE
        }
        timeCountTimer = object : CountDownTimer(Int.MAX_VALUE.toLong(), 1000L) {
            override fun onTick(millisUntilFinished: Long) {
                timeCountLong += 1
                val duration = TimeUtils.formatDuration(timeCountLong)

                binding?.apply {
                    liveFreeTime?.text = duration
                }

                // Free types show the remaining free seconds, never below 0: playSec 30 at tick 12
                // shows 18.
                when (videoCallType) {
                    "subZego", "freeZego", "blurVideo", "freeVideo" -> {
                        binding?.apply {
                            val playSec = currentData?.playSec ?: 0
                            var freeRemainSec = playSec - timeCountLong

                            if (freeRemainSec < 0) freeRemainSec = 0

                            freeRemainTimeTip?.text = getFreeTimeRemainText(freeRemainSec)
                            freeRemainTimeTip?.invalidate()
                        }
                    }
                }

                // Paid calls log their duration at 1 second and then at 61, 121 and so on.
                if (timeCountLong == 1 && ("payVideo" == videoCallType || "payZego" == videoCallType)) {
                    videoCallDurationBuried()
                } else if (timeCountLong%60 == 1 && ("payVideo" == videoCallType || "payZego" == videoCallType)) {
                    videoCallDurationBuried()
                }
            }

            override fun onFinish() {

            }
        }

        timeCountTimer?.start()

        currentData?.let {
            val remainSec = it.remainSec
            // A positive remainSec starts the remaining-time ring for that many seconds.
            if (remainSec > 0) {
                binding?.apply {
                    timeRemainCountDownCl?.visibility = View.VISIBLE
                    pbTimeRemain?.timeSecond = remainSec
                    pbTimeRemain?.start()
                }
            }
        }

        showStartAlertMsg()
    }

    /**
     * Shows the gift guide after giftShowDelaySec seconds, but never once it has been shown. It
     * does not cancel an earlier timer itself; its callers do.
     */
    fun startShowGiftAnimation() {
        if (isShowedGiftGuide) {
            return
        }

        val PAY_STATUS_GIFT_SHOW_SECONDS = CommonConfig.getInstance().giftShowDelaySec * 1000L
        giftStartTimer = object : CountDownTimer(PAY_STATUS_GIFT_SHOW_SECONDS, 1000L) {
            override fun onFinish() {
                showGiftAnimation()
            }

            override fun onTick(millisUntilFinished: Long) {
            }
        }
        giftStartTimer?.start()
    }

    fun stopPushStream() {
        engine?.stopPublishingStream()
    }

    /**
     * 结束通话并上报埋点。
     */
    fun stopVideoCall() {
        // Free and paid Zego calls report the stop with the time since connecting, then clear that
        // state. Pay and free calls of both kinds also log the duration.
        if (videoCallType == "freeZego" || videoCallType == "payZego") {
            // 具体埋点业务见 BuriedUtils
            currentData?.girlId?.let { girlId ->
                val duration = System.currentTimeMillis() - connectingStartTime
                BuriedUtils.callStop(
                    girlId,
                    currentData?.roomInfo?.callId ?: "",
                    videoCallType, stopPage,
                    duration.toInt()
                )
                connectingStartTime = 0
                stopPage = ""
            }
        }

        if (videoCallType == "payVideo" || videoCallType == "freeVideo" || videoCallType == "payZego" || videoCallType == "freeZego") {
            videoCallDurationBuried()
        }
    }

    /**
     * 暂停页面：取消计时器、暂停流并退出房间。
     */
    fun toPause() {
        DebugLogger.debug(TAG, "toPause")
        cancelCommonTimer()

        presenter?.stopMatching()

        matchTimer?.cancel()

        pauseStream()

        leaveHome()

        presenter?.cancelLoad()

        when (getCurrentPlayType()) {
            "real", "chatGirl" -> {
                pauseStream()
                logOutRoom(currentData?.roomInfo?.roomId)
            }
            "mock" -> {
                binding?.mockStreamCamera?.onVideoPause()
            }
        }
        binding?.apply {
            mockStreamCamera?.onVideoPause()
        }
    }

    @Subscribe(tags = [Tag("TRY_START_SPIN")], thread = EventThread.MAIN_THREAD)
    fun tryStartGame(msg: CommandModel?) {
        if (msg?.data == null || msg.data.callId.isNullOrEmpty()) {
            return
        }
        // Only a spin for this user's own id opens the game.
        if (msg.data.callId != CommonConfig.getInstance().getUserId()) {
            return
        }
        msg.data.toastDesc?.let { ToastUtils.showToast(it) }
        openGame()
    }

    @Subscribe(tags = [Tag("UPDATE_TASK")], thread = EventThread.MAIN_THREAD)
    fun updateCoin(i: String) {
        // Both coin labels show the account balance; the event's text is ignored.
        binding?.coinNum?.text = CommonConfig.getInstance().coins.toString()

        binding?.tvConnectedCoinNum?.text = CommonConfig.getInstance().coins.toString()
    }

    @Subscribe(tags = [Tag("REMAIN_MSG_TIME")], thread = EventThread.MAIN_THREAD)
    fun updateMsgTimes(time: String) {
        // Only counts not higher than the held one are taken, or any count when none is held. With
        // freeTime 5, 3 is taken and 7 ignored. Positive counts clear the hints; 0 or less
        // restores the default hint and resets to -1.
        if (time.toInt() <= freeTime ||
            freeTime == -1
        ) {
            if (time.toInt() > 0) {
                binding?.editFake?.hint = ""
                binding?.liveInputMsg?.hint = ""

                freeTime = time.toInt()
            } else if (time.toInt() < 0) {
                binding?.editFake?.hint =
                    resources.getString(com.example.config.R.string.square_details_edit_hint)
                binding?.liveInputMsg?.hint = ""
                freeTime = -1
            } else if (time.toInt() == 0) {
                binding?.editFake?.hint = resources.getString(com.example.config.R.string.square_details_edit_hint)
                binding?.liveInputMsg?.hint = ""
                freeTime = -1
            }
        }
    }

    override fun updateMsgView(anotherId: String?, chatId: Int, data: HistoryListModel) {
        presenter.onHistoryLoaded(anotherId, chatId, data)
    }

    /**
     * The flags come from the newcomer-task banner pages. A null status hides them.
     */
    @Subscribe(tags = [Tag("fwvs")], thread = EventThread.MAIN_THREAD)
    fun updateRewardTaskDot(taskStatus: Boolean?) {
        bannerImageLoader?.rewardFlagList?.forEach {
            if (taskStatus == true) {
                it.visibility = View.VISIBLE
            } else {
                it.visibility = View.GONE
            }
        }
    }

    override fun updateSayHelloMsgShow(sayHello: Boolean?) {
        ThreadUtil.runOnMainThread {
        }
    }

    /**
     * Reloads the remaining-time price and coin labels from the special SKU, with coins taken from
     * the title before its first space.
     */
    @Subscribe(tags = [Tag("HAS_BUY_SPECIAL")], thread = EventThread.MAIN_THREAD)
    fun updateSpecial(ignore: String) {
        val payOnce = ViewUtils.getSpecialSku()

        if (payOnce == null) {
            return
        }

        binding?.tvTimeRemainPrice?.text = "$" + payOnce.price
        binding?.tvTimeRemainCoins?.text = payOnce.title.substring(0, payOnce.title.indexOf(" "))
    }

    override fun updateStrategyMsgShow(msg: ChatItem, sayHello: Boolean?) {
        // Parses the content into a ChatContentModel. A failure is logged with the raw content.
        var strategy: ChatContentModel? = ChatContentModel()
        if (msg.content.isNotEmpty()) {
            try {
                val gson = CommonConfig.getInstance().getGson()
                strategy = gson!!.fromJson(
                    msg.content,
                    ChatContentModel::class.java
                )
            } catch (e: Exception) {
                DebugLogger.errorWithThrowable(TAG, msg.content, e)
            }
        }


        ThreadUtil.runOnMainThread {
        }
    }

    override fun updateWhatsapp(response: WhatsAppResponse) {
        var title = "The girl hasn't update her whatsapp"
         // Only a code-0 reply with a number, for a girl that is not "real", hides the unlock
         // button, shows the number and charges for it. Every other reply shows the default text.
         if (response.code == 0) {
            if (!response.data.isNullOrBlank() && currentData?.userType != "real") {
                binding?.whatappNeedCoin?.visibility = View.GONE

                if (response.data != null) {
                   title = "Whatsapp: " + response.data
                }
                CommonConfig.getInstance().consumeCoins(
                    "coinsPerWhatsapp",
                    currentData?.girlId ?: "",
                    getConsumeLogModel()
                )
            }
        }
        val hintPopu = PopuWindowsHint.createHintPopu(
            this@LiveActivity,
            title,
            {

            },
            {

            },
            showRevertReadingsButton = false,
            isFreeCall = false,
        )
        try {
            binding?.container?.let { container ->
                hintPopu.showSafely(container, this@LiveActivity, "LiveActivity updateWhatsapp showHintPopu")
            }
        }catch (e :Exception) {
            e.printStackTrace()
        }
    }

    fun videoCallDurationBuried() {
        // Rounds the seconds since connecting up: 61200 ms is logged as 62.
        val duration = ceil((System.currentTimeMillis() - connectingStartTime) / 1000.0).toLong()
        AnalyticsEventLogger.logVideoTime(duration.toString(), videoCallType)
    }

    /**
     * Shows the VIP / coins purchase popup, either for buying a gift or for unlocking the live video.
     */
    private fun showBuyPop(
        myBuyType: String,
        productType: Int,
        isVideoCall: Boolean,
        isInitLoading: Boolean,
        isGiftPop: Boolean = false
    ) {
        // Gift purchases get the gift texts and the "buy_live_gift" source. Everything else gets
        // the video texts with the per-minute price and "unlock_live_video".
        val title = if (myBuyType == "coinsBuyGift") {
            resources.getString(R.string.Buy_Vip_And_Coins_tv21)
        } else {
            resources.getString(R.string.Buy_Vip_And_Coins_tv22)
        }
        val subTitle = if (myBuyType == "coinsBuyGift") {
            resources.getString(R.string.Buy_Vip_And_Coins_tv23)
        } else {
            resources.getString(R.string.Buy_Vip_And_Coins_tv24)
        }
        val desc = if (myBuyType == "coinsBuyGift") {
            resources.getString(R.string.Buy_Vip_And_Coins_tv25)
        } else {
            String.format(
                resources.getString(R.string.Buy_Vip_And_Coins_tv26),
                getCoinsPerMin().toString()
            )
        }
        val source = if (myBuyType == "coinsBuyGift") "buy_live_gift" else "unlock_live_video"
        showBuyVipAndCoins(
            productType,
            0,
            title,
            subTitle,
            desc,
            source,
            currentData?.girlId ?: "",
            AvatarLoader.getInstance().resolveUrl(
                currentData?.girlId ?: "",
                currentData?.avatar ?: ""
            ),
            "",
            if (myBuyType == "coinsBuyGift") {
                resources.getString(R.string.Buy_Vip_And_Coins_tv27)
            } else {
                resources.getString(R.string.Buy_Vip_And_Coins_tv28)
            },
            myBuyType,
            {
                // With enough coins, a popup opened from the gift panel reopens the panel.
                if (isGiftPop) {
                    giftPanDialog?.show(supportFragmentManager)
                }
            },
            object : BillingRepository.BuyCallBack {
                override fun buySuccess(type: Int) {
                    // With isInitLoading true, a purchase finishes the screen.
                    if (isInitLoading) {
                        finish()
                    }
                }
            },
            currentData?.locale ?: ""
        )
    }

    /**
     * 赠送礼物动画
     */
    override fun showGiftAnimation(giftModel: GiftModel) {
        // The gift is taken out of the panel's stock first. Lucky gifts get the lucky animation.
        // Other gifts get the cached large animation, or the banner animation when none is cached.
        giftPanDialog?.decreaseStoreItem(giftModel)
        //是否中奖礼物，开中奖礼物动画
        if (giftModel.giftType == GiftTypeKeys.getLuckyType()) {
            showBigLuckyAnimation(giftModel)
        } else {
            //mp4 大礼物动画
            val showBigGiftMp4Animation =
                showBigGiftMp4Animation(giftModel)

            if (!showBigGiftMp4Animation) {
                //小礼物动画
                showSmallGiftAnimation(giftModel)
            }
        }
    }

    private fun closeSudGame() {
    }

    //使用sud游戏
    private fun openSudGame(mgId: Long) {
    }

    private fun sendExitMsg() {
    }

    @Subscribe(tags = [Tag("COIN_OUT_POP")], thread = EventThread.MAIN_THREAD)
    fun openCoinFinish(action: String) {
        // The coin runout popup opens only while this screen is in front.
        if (isFront) openCoinFinishPop2()
    }

    fun showChatGirl(dataBean: VideoCallBean) {

    }

    fun showConnectingMock(
        mockVideoCallInfo: MatchUserRespModel.DataBean.MockVideoCallInfoBean
    ) {

    }

    /** Marks the coin store as opened from [page], the page the user was on becoming the previous one. */
    private fun logStartMoneyPage(page: String) {
        SensorLogReporter.setSecondPageName(SensorLogReporter.getFirstPageName())
        SensorLogReporter.setFirstPageName(page)
    }

    /** Opens the coin store for the current girl; the purchase is credited to the page set by logStartMoneyPage. */
    private fun startOrder() {
        ViewUtils.openBuyCoins(
            1, 0, "", "", "", SensorLogReporter.getFirstPageName(),
            currentData?.girlId ?: "", currentData?.avatar ?: "", "", "", 0, true, null, this
        )
    }

    /** Debug builds only: tells the tester the matching animation is ready and which call type it waits for. */
    private fun liveLoadingDemo() {
        ToastUtils.showIfDebug("live loading ready: ${getCurrentPlayType()}")
    }

    /** Back on the consume confirmation closes it as a cancel; other keys go on as usual. */
    private fun onConfirmKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
        // Back, on key up, dismisses the popup, and its dismiss listener handles it as a cancel.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
            confirmConsumePopup?.dismiss()
            return true
        }
        return false
    }

    /** The pk call's room socket, which holds the plane its gifts are drawn on. */
    private val socketPresenter = SocketPresenter()

    /** The chat and the call's permissions are granted, so the microphone row can show. */
    private val micReady: Boolean
        get() = hasPermission

    /** Outside a pk call the gift side panel is not used. */
    private fun hideGiftSide() {
        binding?.giftAnimationAdapter?.visibility = View.GONE
    }

    /** The device lets the app record audio. */
    private fun isMicroPhoneReady(): Boolean =
        ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED

    /** Shows the microphone row of a call that uses the user's microphone. */
    private fun micImg() {
        binding?.llMicroPhone?.visibility = View.VISIBLE
    }

    /** Logs the tap on the chat's send button. */
    private fun onClickTrack() {
        try {
            val json = JSONObject()
            json.put(LogKeys.elementNameKey(), "send")
            json.put(LogKeys.elementTypeKey(), "BUTTON")
            json.put(LogKeys.actionKey(), "SEND")
            json.put("page_url", PageTracker.currentPage())
            json.put("source_channel", "video_chat")
            json.put("author_id_str", currentData?.girlId)
            UiLogHandler.getInstance().reportClick(json)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /** Unlocking the blurred call from the free tip's buy popup: as buy() does once the coins are there. */
    private fun blueTipClickCallBack() = ViewUtils.ClickCallBack { unlockBlurredCall() }

    /** A VIP bought from the free tip unlocks the call; bought coins bring the popup back to spend them. */
    private fun blueTipBuyCallBack() = object : BillingRepository.BuyCallBack {
        override fun buySuccess(type: Int) {
            if (type == 0) {
                RxBus.get().post("CHARGE_VIP", "")
                unlockBlurredCall()
            } else {
                binding?.freeTipLayout?.let { onBlueTipBuyClick(it) }
            }
        }
    }

    /** Video calls are charged one video call and play on; Zego calls only lose the blur and go on. */
    private fun unlockBlurredCall() {
        // Video types charge one video call, mark the clip as unlocked and resume. Zego types lose
        // the blur and continue the call.
        when (getCurrentPlayType()) {
            "blurVideo", "freeVideo", "payVideo" -> {
                CommonConfig.AccountManager.getInstance().consumeCoins(
                    "coinsPerVideoCall",
                    currentData?.girlId ?: "",
                    getConsumeLogModel()
                )
                hasUnlockMock = true
                hideBlur()
                continueVideo()
            }
            "subZego", "freeZego", "realZego", "payZego" -> {
                hideBlur()
                continueVideo()
            }
        }
    }

    /** The notifyGirl request is over; the call goes on with the room it left in currentData. */
    private fun onNotifyGirlComplete() {
        DebugLogger.debug(TAG, "notifyGirl complete: ${currentData?.girlId}")
    }

    /**
     * Feeds the banner: each page is inflated from item_banner_child_videocall, and displayImage
     * picks the icon by activity name. The newcomer-task flags are collected for
     * updateRewardTaskDot.
     */
    open class BannerImageLoader : ImageLoaderInterface<View> {
        var rewardFlagList: ArrayList<View> = arrayListOf()

        override fun createImageView(context: Context): View {
            AppLogger.info(TAG, "createImageView")
            return LayoutInflater.from(context).inflate(
                R.layout.item_banner_child_videocall, null
            )
        }

        override fun displayImage(context: Context, it: Any?, view: View) {
            // Expects every banner item to be a TempActivityOption, as bannerInit passes.
            val act = it as VideoCallBean.TempActivityOption

            AppLogger.info(TAG, "displayImage :" + act.activityName)
            when {
                act.activityName == NewcomerKeys.getNewcomerTask() -> {//新手任务
                    ImageLoader2
                        .with(context)
                        .load(R.drawable.icon_reward)
                        .into(view.findViewById<ImageView>(R.id.banner_iv))
                    view.findViewById<TextView>(R.id.tv_discount)?.apply { visibility = View.GONE }
                    val vFlag = view.findViewById<View>(R.id.v_flag)
                    // The dot shows while the quiz-task first-show config is true. Each flag is
                    // kept so later task events can toggle it.
                    if (CommonConfig.getInstance().getMarket_quiz_task_first_show()) {
                        vFlag.visibility = View.VISIBLE
                    } else {
                        vFlag.visibility = View.GONE
                    }
                    rewardFlagList.add(vFlag)
                }
                act.activityName == NewcomerKeys.getQuiz() -> {//问卷调查
                    ImageLoader2
                        .with(context)
                        .load(R.drawable.icon_quiz_carnival)
                        .into(view.findViewById<ImageView>(R.id.banner_iv))
                    view.findViewById<TextView>(R.id.tv_discount)?.apply { visibility = View.GONE }
                }
                act.activityName == NewcomerKeys.getLuckyGiftWindow() -> {
                    ImageLoader2
                        .with(context)
                        .load(R.drawable.lucky_entrance_video)
                        .into(view.findViewById<ImageView>(R.id.banner_iv))
                    view.findViewById<TextView>(R.id.tv_discount)?.apply { visibility = View.GONE }
                }

                else -> {
                    ImageLoader2
                        .with(context)
                        .load(R.drawable.icon_quiz_carnival)
                        .into(view.findViewById<ImageView>(R.id.banner_iv))
                    view.findViewById<TextView>(R.id.tv_discount)?.apply { visibility = View.GONE }
                }
            }
        }
    }
}
