/*
 * Runs a one-to-one chat screen. onCreate reads the arguments and builds a ChatPresenterImpl with
 * this fragment as its view. onViewCreated then calls initData, initView, the presenter's history
 * and author loads and initGiftPan, because the history callbacks write into the ChatAdapter that
 * initView sets. The presenter answers through the ChatDetailView overrides, many of which post to
 * the main thread before they touch the list, header or panels. User actions run the other way:
 * sends, gifts, photos, calls and SMS reminders pass coin, VIP, call-limit and child-review
 * checks, then reach the presenter or a purchase screen.
 */
package com.example.other.chat.detail

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.app.Dialog
import android.os.Bundle
import android.os.CountDownTimer
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.graphics.toColorInt
import androidx.lifecycle.lifecycleScope
import app.notify.NoticeBar
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.example.config.CommonConfig
import com.example.config.AdManager
import com.example.config.PayUtils
import com.example.config.R
import com.example.config.TimeUtils
import com.example.config.ToastUtils
import com.example.config.ViewUtils
import com.example.config.adapter.ChatMoreFeaturesAdapter
import com.example.config.adapter.GiftMenuAdapter
import com.example.config.base.fragment.BaseViewPagerFragment
import com.example.config.dialog.AssistGirlDialog
import com.example.config.dialog.gift.GiftPanDialog2
import com.example.config.log.umeng.log.SensorsLogSender
import com.example.config.log.umeng.log.UiLogHandler
import com.example.config.model.AssistGirlInfo
import com.example.config.model.CallLimitInfo
import com.example.config.model.ChatContentModel
import com.example.config.model.ChatItem
import com.example.config.model.CpOutfitConfigBean
import com.example.config.model.Girl
import com.example.config.model.Video
import com.example.config.model.gift.GiftMenuModel
import com.example.config.view.BuyEasyPopupNew
import com.example.config.view.BuyEasyVipPopup
import com.example.config.view.BuyGuardGirlPopup
import com.example.other.author.AuthorLiveController
import com.example.other.chat.ChatTipAdapter
import com.example.other.databinding.AuthorLiveLayoutBinding
import com.example.other.databinding.FragmentChatBinding
import com.example.other.databinding.LayoutCallLimitTipBinding
import com.example.other.databinding.LayoutCallSwitchBinding
import com.example.other.databinding.LayoutChatDetailBottomBinding
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.qmuiteam.qmui.widget.popup.QMUIPopup
import app.constants.MedalLevels
import app.constants.MsgType
import app.constants.OpenedMarker
import java.util.ArrayList
import java.util.HashMap
import java.util.TimeZone
import keyboard.KeyboardHeightListener
import keyboard.KeyboardHeightProvider
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import com.zyyoona7.popup.EasyPopup
import app.analytics.LogKeys
import app.analytics.UserSession
import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import android.text.TextUtils
import app.capture.MediaDirs
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.target.ViewTarget
import com.example.cache.AvatarLoader
import com.example.config.AppContextHolder
import com.example.config.AppLogger
import com.example.config.ImageLoader2
import com.example.config.ThreadUtil
import com.example.config.coin.AddActivity
import com.example.config.dialog.gift.GiftDataFragment
import com.example.config.dialog.gift.GiftLiveAdapter
import com.example.config.log.umeng.log.SensorLogReporter
import com.example.config.model.gift.GiftModel
import com.example.config.view.CircleCropTransform
import java.io.File
import java.util.Locale
import transcode.TranscodeListener as TranscodeCallback
import app.constants.ContextProvider
import app.constants.GiftTypeKeys
import app.constants.GuardGirlTypes
import message.ChatMsgFactory
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import transcode.Transcoder
import app.analytics.AnalyticsEvents
import com.example.PopuWindows.PopuWindowsHint
import com.example.config.AnalyticsEventLogger
import com.example.config.KeyboardHelper
import com.example.config.TextHelper
import com.example.config.log.umeng.log.SensorsLogConst
import app.constants.VipPrivilegeKeys
import com.chad.library.adapter.base.BaseQuickAdapter
import com.example.config.AppManager
import com.example.config.SystemUtil
import com.example.config.ChannelInfo
import com.example.config.base.BaseActivity
import com.example.config.luckygift.LuckyGiftBottomPop
import com.example.config.model.ChatMoreFeature
import com.example.config.model.CommonResponse
import com.example.config.model.FeedbackNode
import com.hwangjr.rxbus.RxBus
import app.constants.ChatFeatureKeys
import app.constants.PageKeys
import constants.SmsRemindParams
import gift.LuckyGiftSource
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import app.network.ApiProvider
import android.view.KeyEvent
import android.view.MotionEvent
import com.example.config.DebugLogger
import com.example.config.MmkvPreferences
import com.example.config.view.CpNicknameView
import app.constants.PrefKeys
import android.content.Context
import android.widget.ArrayAdapter
import androidx.appcompat.widget.ListPopupWindow
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.example.config.CacheKeyGlideUrl
import com.example.config.DensityUtils
import com.example.config.MediaPathUtils
import com.example.other.chat.ChatAdapter
import com.tencent.bugly.crashreport.CrashReport
import android.animation.PropertyValuesHolder
import com.example.config.singleClick
import app.constants.CoinKeys
import app.constants.GiftSource
import app.analytics.GiftKeys
import android.view.LayoutInflater
import android.view.ViewGroup
import com.example.config.R as ConfigR
import com.example.config.dialog.BuyCpOutfitTabDialog
import com.example.config.log.umeng.log.SensorsLogConst.Tasks
import com.example.config.luckygift.dialog.GiftAnimDialog
import com.example.other.R as OtherR
import com.qmuiteam.qmui.widget.popup.QMUIPopups
import app.constants.AnimTypeKeys
import constants.BuySourceKeys
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import android.app.Activity
import android.graphics.Color
import com.example.config.PopuWindows.HintPopup
import com.example.config.model.ConfigData
import com.example.other.ChatImageActivity
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.core.view.ViewCompat
import androidx.fragment.app.FragmentActivity
import network.ApiLocator
import app.constants.CancelKeys
import app.constants.EntryChannelKeys
import app.constants.ProfileKeys
import com.example.coin.ui.add.AddVipActivity
import com.example.config.ViewClickUtils
import com.example.other.author.AuthorDetailActivity
import com.example.other.author.AuthorFragment
import com.example.other.chat.fansContent.FansContentActivity
import com.example.other.chat.list.ChatListFragment
import com.example.other.groupChat.GroupChatActivity
import com.example.other.groupChat.GroupChatFragment
import com.example.other.play.PlayVideoNewActivity
import app.constants.ProfileSourceChannels
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.textResource
import androidx.recyclerview.widget.LinearLayoutManager
import com.example.config.CountryHelper
import com.example.config.GiftImageLoader
import com.example.other.author.AuthorTagAdapter
import app.constants.ActivityEntryKeys
import android.content.ContentResolver
import android.media.MediaMetadataRetriever
import com.example.config.AnimFileManager
import com.example.config.DrawableConverter
import com.example.config.MediaPathUtil
import compress.TranscodeListener
import app.capture.UploadManager
import kotlin.jvm.internal.Ref
import com.example.config.model.ConsumeLogModel
import com.example.config.model.GiftWall
import com.example.other.chat.ChatViewHolder
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import io.reactivex.disposables.CompositeDisposable
import android.text.Editable
import android.text.TextWatcher
import androidx.recyclerview.widget.GridLayoutManager
import constants.ConsumeTypes
import consume.ConsumeRepository
import com.example.config.LinkClickUtils
import com.example.config.StatusBarHelper
import com.example.other.chat.FAQListAdapter
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import app.constants.PageNames
import app.constants.GreetingKeys
import kotlin.math.abs
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.widget.Toast
import androidx.core.content.res.ResourcesCompat
import com.example.config.BillingRepository
import com.example.config.AnimationUtil
import com.example.config.dialog.gift.lucky.LuckyGiftResultLauncher
import com.example.config.model.BigAwardNoticeBean
import com.example.config.model.CommandModel
import com.example.config.model.HistoryListModel
import com.example.config.model.LoveInfoUpdateBean
import com.example.config.model.WhatsAppResponse
import com.example.config.model.gift.WishGiftBean
import com.example.config.view.SpaceItemDecoration
import kotlin.jvm.JvmStatic

class ChatFragment : BaseViewPagerFragment(), ChatDetailView, KeyboardHeightListener {
    val TAG = ChatFragment::class.java.simpleName
    /**
     * Slot in mHits for the next tap. Only onDisplaySettingButton reads it and moves it forward.
     */
    private var index = 0
    /**
     * onCreate reads it only when ARG_AGE is present. initData reads it again with getInt, so a
     * Bundle without the key sets it back to 0.
     */
    private var authorAge = 0

    /**
     * "0" means no author id was passed. In that case onCreate shows a toast and finishes the
     * activity, unless the chat was opened from room-live.
     */
    var authorId = "0"

    /**
     * The values compared in this class are "real", "chatGirl" and "mock". They decide which
     * buttons show, how avatars load, which extras go to the profile and call screens, and whether
     * the more-features grid and couple space appear.
     */
    private var authorType = "mock"
    private var authorGender = "female"
    /**
     * The author's udid, when known. Menus, udid lookups and the couple-avatar check prefer it to
     * authorId, while getAuthorUdidValue prefers authorId.
     */
    private var authorUdid: String = ""
    private var authorNickName = ""
    var authorAvator = ""
    private var authorDesc = ""
    /**
     * The locale from the arguments. It goes to the adapter and is logged with the block action in
     * showMoveConfirm.
     */
    private var authorlocale = ""
    /**
     * Greeting kind from the HELLO argument. initData records the entrance bar only when it is
     * non-empty, and sendLike knows the values "like" and "hello".
     */
    private var hello = ""
    /**
     * Empty unless ARG_FROM is given. When it is non-empty, the back handlers set
     * ChatListFragment.TO_MSG_DETAIL as the activity result, and updateAuthorDetail returns early
     * for two vertical-video values.
     */
    private var from = ""
    /**
     * createFragment sets this directly. It is compared with room-live in many places: keeping the
     * fragment when the id is "0", fitting the status bar, the lucky-gift icon, the wish menu, the
     * live preview and the list background.
     */
    private var entranceType: String? = null
    /**
     * The Girl that initData reads from ARG_GIRL, falling back to girl. initData then copies it
     * into girl, and updataImageList stores whatever it is passed here.
     */
    private var girlDatas: Girl? = null

    /**
     * -1 means no free-message count is known. updateMsgTimes ignores any count larger than a
     * known one, so the count only goes down. For example, with 5 stored, 7 is ignored, 3 is
     * taken, and 0 resets the value to -1.
     */
    private var freeTime = -1


    /**
     * Compose state, so the CallLimitTips content that initView sets redraws when it changes. null
     * means no call limit. A non-null value passed through upDateCallLimitInfo also hides the
     * say-hello and strategy panels.
     */
    private var callLimitInfo = mutableStateOf<CallLimitInfo?>(null)
    /**
     * The quick-tip strip adapter that initView builds. A tap on one of its items sends that tip's
     * text through sendChatText.
     */
    @JvmField
    var adapter: ChatTipAdapter? = null
    /**
     * Page name sent as page_url in the CHAT task reports and passed to the buy popup built in
     * showBuyVipAndCoins.
     */
    val PAGE_URL = "Dialogue"

    /**
     * Sets the base class's PAGE when the object is constructed, before any argument is read.
     * clickGuard passes PAGE to the guard popup.
     */
    init {
        PAGE = "Dialogue"
    }

    /**
     * Set in onCreateView. binding below is just a read-only view of this field.
     */
    private var _binding: FragmentChatBinding? = null
    private val binding get() = _binding
    /**
     * Adapter for the rvMore grid, created in initView. initData runs first, so its updateMoreData
     * call finds this null and sets no list. The grid is filled on a later updateAssistInfo call.
     */
    private var chatMoreFeaturesAdapter: ChatMoreFeaturesAdapter? = null
    /**
     * Root of the inflated vsAllStationNotify stub. Keeping it lets initNotifyView inflate the
     * stub only once, since a ViewStub can be inflated a single time.
     */
    private var notifyRootView: View? = null
    /**
     * The couple-nickname popup. onKeyboardHeightChanged lifts its decor view by 100dp while the
     * keyboard shows and puts it back afterwards.
     */
    private var editCpPop: HintPopup? = null
    /**
     * The last config passed to cpOutfitConfig. showBuyCpOutfit does nothing until both this and
     * girl are non-null.
     */
    private var cpOutfit: CpOutfitConfigBean? = null
    /**
     * Blink animation of the gift hint popup. It is always cleared together with mGiftPopup.
     */
    private var animator: AnimatorSet? = null
    /**
     * The four icons of the emoji popup, found when showEmojiPopu first builds it. scaleEmoji and
     * reScaleEmoji animate them, and onEmojiPopuClick tells them apart by view id.
     */
    private var iconGifg: ImageView? = null
    private var iconPhoto: ImageView? = null
    private var iconVideo: ImageView? = null
    private var iconTranslate: ImageView? = null
    /**
     * The wish-gift items from updateGiftMenu. A non-empty list adds the herWish entry in
     * updateMoreData, except for room-live entry.
     */
    private var giftMenuList: ArrayList<GiftMenuModel>? = null
    /**
     * Text view inside the loading dialog. showLoading finds it once and then only changes its
     * text.
     */
    private var tipTv: TextView? = null
    /**
     * Set in onCreate when the room's couple avatar outfit belongs to this author's udid and has
     * an id above 0. It is passed to ChatAdapter and read in initView.
     */
    private var showCpAvatar = false
    private var buyEasyVipPopup: BuyEasyVipPopup? = null
    private var buyVipAndCoinEasyPopupNew: BuyEasyPopupNew? = null
    /**
     * Drives the menu: when true, "remove block" shows instead of "move". initData's background
     * lookup writes it only while blockedStateSet is still false.
     */
    private var blocked = false
    /**
     * Set once updateAuthor or updateBlockedState has given a block state. After that, the slower
     * lookup started in initData can no longer overwrite it.
     */
    private var blockedStateSet = false
    /**
     * V-account flag from the arguments. initData ORs its argument into it, so once on, it stays
     * on. It changes the tip bar in initView and the free-message text in updateMsgTimes.
     */
    private var isVAccount = false
    /**
     * Records that the first focus of the input has shown the VIP discount banner. The next focus
     * hides the banner instead of showing it again.
     */
    private var isDiscountVip = false
    /**
     * While true, onStop asks the presenter to sync the latest message to the chat list.
     * reportAuthor sets it to false for this author.
     */
    private var isUpdateChatList = true
    /**
     * Page names read from SensorLogReporter in onCreate. toAuthor, toVideoCall and onDestroyView
     * put them back before they set new names.
     */
    private var consumptionSecondPreviousPageBak = ""

    private var consumptionPreviousPageBak = ""
    private var consumptionTriggerPageBak = ""
    /**
     * Live preview controller. updateAuthor binds one only when none exists, and onPause releases
     * it.
     */
    private var liveController: AuthorLiveController? = null
    /**
     * The author shown in this chat. onCreate builds one from the separate arguments when none is
     * passed, and updateAuthor replaces it with server data.
     */
    var girl: Girl? = null

    /**
     * Id and text of the message being answered; empty means there is no reply. The list popup's
     * Reply item sets both, while replyHint sets only the text. They go on the outgoing ChatItem
     * and are cleared after a send or by the close button.
     */
    private var replyMsgId = ""
    private var  replyMsgStr = ""

    /**
     * Assist state from the presenter. updateAssistInfo rebuilds the grid only when the new value
     * differs by equals.
     */
    private var assistGirlInfo: AssistGirlInfo? = null

    /**
     * Created and started on the first onResume. Its listener is set in onResume and cleared in
     * onPause, and onDestroy closes it.
     */
    private var keyboardHeightProvider: KeyboardHeightProvider? = null

    private var lastTimeSmsAnim = 0L

    /**
     * Picker launcher registered in onCreate. Its result goes to onImagePicked, and fetchPhoto and
     * fetchVideo do nothing while it is null.
     */
    private var launcher: ActivityResultLauncher<*>? = null

    private var adChoicesContainer: LinearLayout? = null
    private var adView: View? = null
    /**
     * Notice bar over the inflated stub. bigGiftNotifyUpdate does nothing until initNotifyView has
     * created it.
     */
    private var allStationNotifyController: NoticeBar? = null
    /**
     * Cancelled and cleared in onDestroy.
     */
    private var assistCountDownTimer: CountDownTimer? = null
    private var buyTip: AppCompatTextView? = null
    private var cancelBtn: Button? = null
    /**
     * Read from ARG_CHAT_ID in onCreate and passed to the presenter when it is built.
     */
    private var chatId = 0
    /**
     * The emoji popup, built once by showEmojiPopu and then reused.
     */
    private var emojiPopup: QMUIPopup? = null

    private var giftHintRightEdge = 0
    /**
     * Built once by initGiftPan. openGiftPan only configures it and shows it.
     */
    private var giftPanDialog: GiftPanDialog2? = null
    private var giftPopu: QMUIPopup? = null
    private var giftView: ImageView? = null
    private var hasAddGiftView = false
    /**
     * Set when any history text came from the user, or when the paid-message tip has shown. After
     * that, the send path skips the tip until a new fragment.
     */
    private var isSendTips = false
    /**
     * Set on the first gift hint and never cleared, so each fragment shows at most one hint. The
     * dismiss listener calls showGiftAnimation again, and this flag stops it there.
     */
    private var isShowGiftHint = false
    /**
     * Time the typing indicator last showed. applyInputingState uses it to space indicators
     * TimeUtils.interval30s apart.
     */
    private var lastInputingShowTime = 0L
    /**
     * Built once by showLoading with the first text given. hideLoading dismisses it without
     * clearing it.
     */
    private var loadingDialog: Dialog? = null
    /**
     * The "Quickly reply" hint popup over the gift button. It is null whenever no hint is showing.
     */
    private var mGiftPopup: PopupWindow? = null
    /**
     * The bottom-sheet menu. Every item handler dismisses it before acting.
     */
    private var menuPop: BottomSheetDialog? = null
    /**
     * Image list stored by updataImageList; the methods here only write it.
     */
    private var momentsImageList: ArrayList<Video>? = null
    private var moveConfirmPop: EasyPopup? = null
    /**
     * Created in onCreate. The ChatDetailView callbacks below come from it, and most actions reach
     * it through presenter?., so they do nothing before onCreate.
     */
    var presenter: ChatPresenter? = null
    private var resendBtn: Button? = null
    /**
     * One failure popup shared by the send, photo, video, cover and resend paths. Whichever path
     * runs first builds it and finds its views.
     */
    private var sendPopup: EasyPopup? = null
    private var sendTip: TextView? = null

    // 发送s消息的提示
    private var sendedMsgTip = false

    // Whether the author's fans content is on offer, as the last history page said.
    private var fansContentShown = false

    // Whether the title is in short-name edit mode.
    private var isNicknameEdit = false

    /** The short-name input, made inside show_nickname_rl the first time it is needed. */
    private val et_nickname_input: EditText?
        get() {
            // Returns null before the view exists. When the holder's first child is already an
            // EditText, that child is the input made on an earlier read.
            val holder = binding?.showNicknameRl ?: return null
            (holder.getChildAt(0) as? EditText)?.let { return it }
            // Otherwise a single-line EditText is added across the holder's width. Later reads
            // find it as child 0 and reuse it.
            return EditText(holder.context).also {
                it.setSingleLine()
                holder.addView(
                    it,
                    RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT
                    )
                )
            }
        }
    /**
     * The delayed runnable that insertList posts. It is kept so onDestroy can cancel it, and
     * runShowGiftHint clears it when it runs.
     */
    private var showGiftHintRb: Runnable? = null
    private var xHeight = 0

    // Hides the "typing" indicator
    private var hideInputingRunnable = Runnable {
        // Only tvInputing is hidden here. The animated lavInputing is stopped by hideInputing.
        binding?.tvInputing?.visibility = View.GONE
    }

    /**
     * tap times of the hidden setting button, 10 quick taps trigger it
     */
    private var mHits = LongArray(10)

    /**
     * Used when no banner view is ready at initView. Once the ad is ready, the stub is inflated if
     * needed, the container is found by id and handed to AdManager.
     */
    private val onBannerAdListener: AdManager.AdCallback =
        object : AdManager.AdCallback {
            override fun onAdReady() {
                // A ViewStub has a parent only until it is inflated. This check keeps the stub
                // from being inflated a second time.
                val parent = if (binding != null && binding!!.bannerAdContainer != null) {
                    binding!!.bannerAdContainer.parent
                } else {
                    null
                }

                if (parent != null) {
                    if (binding != null) {
                        binding!!.bannerAdContainer.inflate()
                    }
                }
                // Expects the root view to contain banner_ad_container by this point; conn!!
                // throws when it does not.
                val conn = rootView?.findViewById<RelativeLayout>(com.example.other.R.id.banner_ad_container)
                AdManager.attachBannerToContainer(conn!!)
            }
        }

    /**
     * True while the emoji popup is closed. showEmojiPopu toggles on it, and resetEmojiIcon sets
     * it back when the popup dismisses.
     */
    private var emojiPopupDimiss = true

    /**
     * Ranks medal names for updateCoin. An unknown own level maps to -2 and an unknown required
     * level to -1. So silver (2) lifts a bronze (1) limit, keeps a golden (3) one, and an unknown
     * own level never lifts any limit.
     */
    private val levelMap: Map<String, Int> = mapOf(
        MedalLevels.bronze to 1,
        MedalLevels.silver to 2,
        MedalLevels.golden to 3
    )

    /**
     * Request code for ChatImageActivity. onActivityResult unlocks the ChatItem that comes back
     * with it.
     */
    private var playRequestCode = 2322
    private val RESULT_PICK_IMAGE = 232
    private val RESULT_PICK_VIDEO = 233
    /**
     * Shared by toAuthor and toVideoCall. A RESULT_OK under this code reruns initView and reloads
     * the author info and the history.
     */
    private val videoCallRequestCode = 666

    /**
     * Compose state set from the keyboard height. The call-limit tip hides while it is true, the
     * list scrolls on shrink, and showBuyVipAndCoins waits 300 ms for the keyboard to close.
     */
    private var isKeyboardShow by mutableStateOf(false)

    /**
     * Builds a fresh fragment; the receiver's own fields are not used. isVAccount is stored as a
     * Boolean under its own key.
     */
    fun newInstance(item: Girl, from: String?, entranceType: String, hello: String): ChatFragment {
        // A fresh fragment, so nothing in this receiver leaks into the new one.
        val fragment = ChatFragment()
        val args = Bundle()
        // Null fields of item are skipped. onCreate and initData then keep their own defaults for
        // those keys. Only the first avatar's url is stored.
        item.authorId?.let {
            args.putString(ARG_AUTHOR_ID, it)
        }
        item.nickname?.let {
            args.putString(ARG_NICKNAME, it)
        }
        item.avatarList?.firstOrNull()?.let {
            args.putString(ARG_AVATAR, it.url)
        }
        // from and several of the strings below may be null. initData's ?: keeps its previous
        // value for a null string.
        args.putString(ARG_FROM, from)
        // The whole Girl is stored as well. onCreate uses it in place of building a Girl from the
        // separate fields.
        args.putSerializable(ARG_GIRL, item)
        item.age?.let {
            args.putInt(ARG_AGE, it)
        }
        args.putString(ARG_LOCALE, item.locale)
        args.putString(ARG_DESC, item.description)
        args.putString(ARG_AUTHOR_TYPE, item.type)
        args.putString(ARG_GENDER, item.gender)
        args.putString(ARG_UDID, item.udid)
        // Girl carries no V-account flag, so the chat opens as a normal one.
        args.putBoolean(ARG_VACCOUNT_PARAM, false)
        // createFragment sets entranceType on the field instead. initData reads this key only when
        // it is present.
        args.putString(ENTRANCE_TYPE_KEY, entranceType)
        args.putString(HELLO, hello)
        fragment.arguments = args
        return fragment
    }

    /**
     * Runs from onViewCreated before initView. It re-reads the arguments, runs the profile tip
     * loop, sizes the status bar, fills the name and avatar, wires listeners, looks up the block
     * state off the main thread, adds the call system line and sets up the notice bar. binding!!
     * means it must run while the view exists.
     */
    @SuppressLint("NewApi")
    private fun initData() {
        // A string missing from the arguments keeps the value onCreate read (or its default). A
        // missing age reads as 0.
        arguments?.let { it ->
            authorId = it.getString(ARG_AUTHOR_ID) ?: authorId
            authorNickName = it.getString(ARG_NICKNAME) ?: authorNickName
            authorAvator = it.getString(ARG_AVATAR) ?: authorAvator
            from = it.getString(ARG_FROM) ?: from
            // When ARG_GIRL is absent or null, girlDatas falls back to girl, which onCreate may
            // have built from the separate fields.
            girlDatas = it.getSerializable(ARG_GIRL) as Girl? ?: girl
            authorAge = it.getInt(ARG_AGE)
            authorDesc = it.getString(ARG_DESC) ?: authorDesc
            authorType = it.getString(ARG_AUTHOR_TYPE) ?: authorType
            authorUdid = it.getString(ARG_UDID) ?: authorUdid
            // The OR keeps a flag that onCreate already set, whatever the argument now says.
            isVAccount = isVAccount || it.getBoolean(ARG_VACCOUNT_PARAM, false)
            authorGender = it.getString(ARG_GENDER) ?: authorGender
            authorlocale = it.getString(ARG_LOCALE) ?: authorlocale
            // Unlike the other strings, a missing HELLO resets hello to empty instead of keeping
            // onCreate's value.
            hello = it.getString(HELLO, "")

        }
        // girl follows girlDatas from here on, so a Girl from the arguments replaces the one
        // onCreate built.
        girl = girlDatas
        // Only a present key changes entranceType, so the value set by createFragment survives
        // otherwise.
        arguments?.getString(ENTRANCE_TYPE_KEY)?.let { entranceType = it }

        // Only a non-empty greeting records the entrance bar. An exception from the record is
        // printed and ignored.
        try {
            hello.let {
                if (it.isNotEmpty()) {
                    RegisterAbManager.saveEntranceBar(authorId, entranceType)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // ChatTipAdapter.isProfileOpen is a shared static flag. When it is off, the profile tip
        // shows and a coroutine sets a random chat tip every 10 s, for as long as the fragment's
        // lifecycle scope runs. An empty tip list gives an empty text.
        if (ChatTipAdapter.isProfileOpen) {
            binding!!.openProfile.visibility = View.GONE
        } else {
            binding!!.openProfile.visibility = View.VISIBLE
            lifecycleScope.launch(Dispatchers.Main) {
                while (true) {
                    binding!!.openProfile.text = CommonConfig.getInstance().chatTips().randomOrNull() ?: ""
                    delay(10 * 1000L)
                }
            }
        }

        // The statusBar spacer takes the device's status bar height. The cast requires its parent
        // to be a LinearLayout.
        binding!!.statusBar.apply {
            val lp = layoutParams as LinearLayout.LayoutParams
            lp.height = StatusBarHelper.getStatusBarHeight(requireContext())
            layoutParams = lp
        }

        // -1 when CALL_FREE_TIME_KEY is absent, the same "no count" value that updateMsgTimes
        // uses.
        freeTime = arguments?.getInt(CALL_FREE_TIME_KEY, -1) ?: -1
        // The call limit is derived from girlDatas before any author info has loaded.
        // upDateCallLimitInfo replaces it later.
        callLimitInfo.value = CallAvailabilityChecker.getCallLimitInfo(girlDatas)

        // authorNickName and authorAvator are non-null Strings, so both lets always run, even with
        // an empty url.
        authorNickName?.let {
            binding!!.authorName.text = it
        }
        binding!!.authorName.requestFocus()
        authorAvator?.let {
            Glide.with(requireContext())
                .load(it)
                .apply(RequestOptions.circleCropTransform())
                .placeholder(R.drawable.default_icon)
                .into(binding!!.devider)
        }

        // initView builds the grid adapter later, so this call finds no adapter and sets no list.
        updateMoreData()
        initListener()

        // The block lookup needs a context and runs on the IO dispatcher; its result is applied on
        // the main thread. It is dropped when updateAuthor or updateBlockedState has already set
        // blockedStateSet.
        lifecycleScope.launch(Dispatchers.IO) {
            val isBlocked = AuthorInteractions.isAuthorBlocked(requireContext(), authorId)
            withContext(Dispatchers.Main) {
                if (liveController == null) liveController = AuthorLiveController()
                if (!blockedStateSet) blocked = isBlocked
            }
        }


        // Only a call type with the "normal" time-limit type adds the local system line. Any other
        // limit type, or a missing call type, adds nothing.
        val type: String? = arguments?.getString(CALL_TYPE_KEY)
        val timeLimitType: String? = arguments?.getString(CALL_TIME_LIMIT_TYPE_KEY)
        if (timeLimitType == CALL_TIME_LIMIT_TYPE_NORMAL) {
            type?.let {
                callMsg(it) //通话生成系统消息
            }
        }
        // initView calls initNotifyView again. The stub is inflated only on the first of these
        // calls.
        initNotifyView()
    }

    /** Shows the short name given to the author, or her nickname, and closes the input. */
    private fun updateNicknameDisplay() {
        binding?.showNicknameRl?.visibility = View.GONE
        // shortName wins over nickname when it is set. initView's title click calls this after
        // saving a new short name.
        binding?.nickname?.text = girl?.shortName ?: girl?.nickname
    }

    /** Sends [text] through the send button's checks (coins, free messages, feedback). */
    private fun sendChatText(text: String) {
        // Called after the send button's showLoading, so the dialog closes first. Putting the text
        // back into editMsg lets onSendClick read it from the input, as it does for typed text.
        hideLoading()
        binding?.editMsg?.setText(text)
        binding?.send?.let { onSendClick(it) }
    }

    /** Feedback chats are free: the text goes straight out and the input is cleared. */
    private fun pushUserChatFeedbackText(text: String) {
        hideLoading()
        // The input is cleared first. sendMsg then queues the text without the coin, VIP and tip
        // checks of onSendClick.
        binding?.editMsg?.setText("")
        sendMsg(text)
    }

    /**
     * The content of the newest message on screen (an empty model when there is none), priced at the WhatsApp offer's
     * coins (coinsPerWhatsApp, as showWhatsAppBuyPop reads it).
     */
    private fun retrieveMsgModel(): ChatContentModel {
        // Reads the adapter's newest item. The safe cast gives null when the list has another
        // adapter or none.
        val last = (binding?.list?.adapter as? ChatAdapter)?.data?.lastOrNull()
        // Null or unparsable content, or a missing Gson, ends in the empty ChatContentModel below.
        val model = try {
            CommonConfig.getInstance().getGson()?.fromJson(last?.content, ChatContentModel::class.java)
        } catch (e: Exception) {
            null
        }
        // coins is overwritten for every model, so callers always get the configured WhatsApp
        // price, never the message's own coins.
        return (model ?: ChatContentModel()).also { it.coins = CommonConfig.getInstance().coinsPerWhatsApp }
    }

    /** Quotes [model]'s text above the input as the message being answered. */
    private fun replyHint(model: ChatContentModel?) {
        val text = model?.text
        // A null or empty text leaves the current reply as it is. replyMsgId is not touched, so a
        // reply made here carries only the text.
        if (text.isNullOrEmpty()) return
        replyMsgStr = text
        binding?.replyHintCl?.visibility = View.VISIBLE
        binding?.replyHintTv?.text = text
    }

    /** Asks the server for the author's WhatsApp when [coins] are there to pay for it. */
    private fun toWhatsappBrowse(authorId: String, coins: Int) {
        // Equal coins are enough. With 40 coins and a price of 40 the request goes out; with 39
        // the buy popup shows the price 40.
        if (CommonConfig.getInstance().getCoins() >= coins) {
            presenter?.getWhatsapp(authorId)
        } else {
            showWhatsAppBuyPop(coins)
        }
    }

    /** Hooks the screen's views up to their click, touch and key handlers. */
    private fun initListener() {
        // Does nothing when the view is gone. initView, which runs later, sets its own handlers on
        // several of these views.
        val b = binding ?: return
        b.msgTip.setOnClickListener { onMsgTipClick(b.msgTip) }
        b.replyHintClose.setOnClickListener { onRemoveReplyClick(b.replyHintClose) }
        b.ivSmsClose.setOnClickListener { onSmsCloseClick(b.ivSmsClose) }
        b.tvSmsSend.setOnClickListener { onSmsSendClick(b.tvSmsSend) }
        b.ivSmsQuestion.setOnClickListener { onSmsQuestionClick(b.ivSmsQuestion) }
        b.ivGiftLucky.setOnClickListener { onLuckyGiftClick(b.ivGiftLucky) }
        b.ivMore.setOnClickListener { onMoreIconClick(b.ivMore) }
        b.cpZone.setOnClickListener { onCpSpaceClick(b.cpZone) }
        b.fansGroupChat.setOnClickListener { onGroupChatClick(b.fansGroupChat) }
        b.fansContnt.setOnClickListener { onFanBoxClick(b.fansContnt) }
        b.adminWhatsapp.setOnClickListener { onAdminWsClick(b.adminWhatsapp) }
        b.faqHideShow.setOnClickListener { onFaqHideShowClick(b.faqHideShow) }
        b.back.setOnClickListener { onBackClick(b.back) }
        b.closeTip.setOnClickListener { onTipCloseClick(b.closeTip) }
        // A view holds one key listener. initView later sets another one on the fragment's root
        // view, and that one replaces this.
        view?.setOnKeyListener { v, keyCode, event -> onBackKeyPressed(v, keyCode, event) }
        // The title's click edits the nickname (initView); each tap on it also counts toward the hidden switch.
        b.titleTop.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_UP) onNicknameClick(b.titleTop)
            // Returning false lets the title's own click handling run after the tap is counted.
            false
        }
        b.ivTranslateSwitch.setOnClickListener { onTranslateClick(b.ivTranslateSwitch) }
        b.infoLayout.setOnClickListener { onAuthorClick(b.infoLayout) }
        b.getCoin.setOnClickListener { onAddCoinClick(b.getCoin) }
        b.tip.setOnClickListener { onAddCoinTextClick(b.tip) }
        // onListTouch returns false, so the list still scrolls after closing the panels. initView
        // later sets a new touch listener on the list, which replaces this one.
        b.list.setOnTouchListener { v, event -> onListTouch(v, event) }
        // Layout-change listeners accumulate rather than replace each other, so the listener that
        // initView adds also runs.
        b.list.addOnLayoutChangeListener(::onListLayoutChange)
        b.gift.setOnClickListener { onGiftClick(b.gift) }
        b.whatappAccountLayout.setOnClickListener { onWhatsAppLayoutClick(b.whatappAccountLayout) }
        b.whatappNeedCoin.setOnClickListener { onWhatsAppBuyClick(b.whatappNeedCoin) }
        b.video.setOnClickListener { onVideoCallClick(b.video) }
        b.photo.setOnClickListener { onPhotoClick(b.photo) }
        // initView sets editMsg's touch listener again, and that one replaces this.
        b.editMsg.setOnTouchListener { v, event -> onMessageTouch(v, event) }
        // initView later sets a focus listener that calls onEditFocusChange and also swaps the
        // background, replacing this direct assignment.
        b.editMsg.onFocusChangeListener = onEditFocusChange
        b.sendHintClose.setOnClickListener { onSendHintCloseClick(b.sendHintClose) }
        b.send.setOnClickListener { onSendClick(b.send) }
        b.discountCl.setOnClickListener { onVipFreeClick(b.discountCl) }
        b.ivVipFreeText.setOnClickListener { onVipFreeCloseClick(b.ivVipFreeText) }
        b.ivGiftMenuClose.setOnClickListener { onGiftMenuCloseClick(b.ivGiftMenuClose) }
    }

    /** Shows the call that opened this chat as a local system line naming the call type. */
    private fun callMsg(type: String) {
        // A local system line showing the call type. It is handed to insertLocalMsg instead of
        // being sent.
        val item = ChatItem()
        item.msgType = "systemType"
        item.fromId = authorId
        // The raw call type is the content itself, not the JSON model the other messages use.
        item.content = type
        presenter?.insertLocalMsg(item)
    }

    /**
     * Opens the assist dialog only when uses remain and the last assist has expired. An assist
     * still running gives a toast. With no info only the click is reported, and a used-up count
     * shows its toast and returns before the report.
     */
    private fun assistClick() {
        if (assistGirlInfo != null) {
            if (assistGirlInfo!!.assistLeftCount <= 0) {
                ToastUtils.showToast(getString(R.string.assist_use_up))
                return
            } else if (assistGirlInfo!!.assistExpireTime < System.currentTimeMillis()) {
                assistGirl(authorId, assistGirlInfo!!.assistRatio, assistGirlInfo!!.assistLeftCount)
            } else {
                ToastUtils.showToast(getString(R.string.assist_msg))
            }
        }
        val jsonObject = JSONObject()
        try {
            UiLogHandler.getInstance().reportEvent(SensorsLogSender.Events.click_msg_detail_assistGodCard, jsonObject)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun assistGirl(girlId: String, ratio: Double, leftCount: Int) {
        // A finishing or destroyed activity, or a fragment that is not added, cannot host a dialog
        // on childFragmentManager, so this returns.
        if (activity == null || activity!!.isFinishing || activity!!.isDestroyed) {
            return
        }
        if (!isAdded) {
            return
        }
        val dialog = AssistGirlDialog.newInstance(ratio, leftCount)
        // The listener receives the girl id, this fragment and the ratio. The dialog gets the
        // ratio and the uses left.
        dialog.setListener(AssistGirlListener(girlId,this,ratio))
        dialog.show(childFragmentManager, "AssistGirlDialog ChatFragment")
    }

    /**
     * Adds local greeting lines in two special chats. The current user's own id gets the assistant
     * welcome and, when the room has an admin number, a WhatsApp card. The feedback id, while
     * feedback is off, gets the default message and a work-time line. It is called after
     * first-load results in handleLatestMsgInserted and replaceMsg.
     */
    private fun checkCreateWelcome() {
        if (authorId == CommonConfig.AccountManager.getInstance().getCurrentUserId()) {
            val item = ChatItem()
            // Built like a received message: fromId is the author and insertMsg gets isSend false.
            // The content is the JSON of the model.
            item.id = 0L
            item.dbAuthorId = authorId
            item.msgType = "text"
            item.fromId = authorId
            val model = ChatContentModel()
            model.setType("text")
            val content =
                activity?.getString(R.string.fragment_chat_assistant_welcome) ?: ""
            model.setText(content)
            val jsonText: String? =
                CommonConfig.AccountManager.getInstance().getGson()?.toJson(model)

            item.contentModel = model
            item.content = jsonText
            insertMsg(item, false)
            // The card's type comes from MsgType.whatsappType(). The card carries the admin number
            // and the tips text.
            val type: String = MsgType.whatsappType()
            if (CommonConfig.AccountManager.getInstance()
                    .getRoomStatusData()?.adminWs?.isNotEmpty() == true
            ) {
                val item2 = ChatItem()
                item2.id = 0L
                item2.msgType = type
                item2.fromId = authorId
                item2.dbAuthorId = authorId
                val model = ChatContentModel()
                model.setType(type)
                model.text = activity?.getString(R.string.admin_whatsapp_tips)

                val whats = CommonConfig.AccountManager.getInstance().getRoomStatusData()?.adminWs ?: "123456789"
                model.whatsappNum= whats
                val jsonText = CommonConfig.AccountManager.getInstance().getGson()?.toJson(model)

                item2.contentModel = model
                item2.content = jsonText
                insertMsg(item2, false)
            }
        } else if (authorId == CommonConfig.AccountManager.getInstance().getFeedbackUserId() && CommonConfig.AccountManager.getInstance()
                .isFeedbackEnabled().not()
        ) {
            // A missing default message skips that item, but the work-time line below is still
            // added.
            CommonConfig.AccountManager.getInstance().getConfigData()?.feedbackDefaultMsg?.let {
                val item = ChatItem()
                item.id = 0L
                item.dbAuthorId = authorId
                item.msgType = "text"
                item.fromId = authorId
                val model = ChatContentModel()
                model.setType("text")
                model.text= it
                val jsonText: String? =
                    CommonConfig.AccountManager.getInstance().getGson()?.toJson(model)

                item.contentModel = model
                item.content = jsonText
                insertMsg(item, false)
            }

            // Work hours 10:00-20:00 (UTC+9) shifted into the device's time zone
            val offset = 9 - TimeZone.getDefault().rawOffset / TimeUtils.hourMillis
            // Example: at UTC+0 the offset is 9, so 10-9=1 and 20-9=11, shown as 01:00-11:00. The
            // branches below wrap by a day: 34-offset equals 10-offset+24, and -14-offset equals
            // 10-offset-24. getRawOffset leaves out daylight saving time.
            var start = 10 - offset
            var end = 20 - offset
            if (start < 0) {
                // At UTC-10 the offset is 19. start 10-19=-9 becomes 34-19=15, and end is 20-19=1,
                // giving 15:00-01:00.
                start = 34 - offset
            } else if (start >= 24) {
                start = -14 - offset
            }
            if (end < 0) {
                end = 44 - offset
            } else if (end >= 24) {
                // At UTC+14 the offset is -5. start is 15, and end 25 becomes -4+5=1, again
                // 15:00-01:00; 44 and -4 are 20+24 and 20-24.
                end = -4 - offset
            }
            val item1 = ChatItem()
            item1.id = 0L
            item1.msgType = "systemType"
            // %02d pads to two digits, so 1 shows as 01. The line is added as a system item with
            // no fromId.
            item1.content = "Work time: " + String.format("%02d", start) + ":00-" +
                String.format("%02d", end) + ":00 \nAverage response time:2h"
            insertMsg(item1, false)
        }
    }

    override fun onGetMockSeconds(data: MockSecondsModel) {
        // Shows the subtitle followed by "!". binding!! expects the view to exist.
        binding!!.tvFriendsTime.text = "${data.subtitle}!"
    }

    override fun onGetFreeSmsTimesFailed() {
    }

    override fun onGiveFreeMsgTimes(data: GiveFreeTimesItem) {
    }

    override fun onErrorGiveFreeMsgTimes() {
    }

    override fun onGiveFreeCallTimes(data: GiveFreeTimesItem) {
    }

    override fun onErrorGiveFreeCallTimes() {
    }

    /**
     * Sets the call area from the interaction flags. With free calls, the limit tip shows, and a
     * limited call greys out the video button. Without them and with the profile flag off,
     * everything in the call area hides and the method returns. With the flag on, the call switch
     * shows the limit text and the trigger is wired.
     */
    override fun onUpdateUserInteract(data: UserInteractModel) {
        if (data.isCallIsFree) {
            binding!!.layoutCallLimitTip.root.visibility = View.VISIBLE

            // With the profile flag off, the bottom call bar gives way to a fixed text notice.
            if (ChatTipAdapter.isProfileOpen.not()) {
                binding!!.layoutChatDetailBottom.root.visibility = View.GONE
                binding!!.facebookChatFreetiptext.visibility = View.VISIBLE
                binding!!.facebookChatFreetiptext.text = "Go to Sample Talk app for higher-quality communication"
            }

            if (data.isCallLimit) {
                // The grey filter marks a limited call. layoutCall is disabled only while the
                // profile flag is on.
                binding!!.layoutChatDetailBottom.ivBtnVideoCall.setColorFilter("#BCBCBC".toColorInt())
                if (ChatTipAdapter.isProfileOpen) {
                    binding!!.layoutChatDetailBottom.layoutCall.isEnabled = false
                }
                binding!!.tvFreeCall.visibility = View.GONE
            } else {
                binding!!.layoutChatDetailBottom.ivBtnVideoCall.clearColorFilter()
                binding!!.layoutChatDetailBottom.layoutCall.isEnabled = true
                binding!!.tvFreeCall.visibility = View.VISIBLE
            }
        } else {
            if (ChatTipAdapter.isProfileOpen.not()) {
                binding!!.layoutChatDetailBottom.root.visibility = View.GONE
                binding!!.facebookChatFreetiptext.visibility = View.GONE
                binding!!.layoutCallSwitch.root.visibility = View.GONE
                binding!!.layoutCallLimitTip.root.visibility = View.GONE
                return
            }

            // From here the profile flag is on: the free-call badge and the limit tip hide, and
            // the switch with its text shows.
            binding!!.tvFreeCall.visibility = View.GONE
            binding!!.layoutCallSwitch.root.visibility = View.VISIBLE
            binding!!.layoutCallLimitTip.root.visibility = View.GONE
            binding!!.layoutChatDetailBottom.ivBtnVideoCall.clearColorFilter()
            binding!!.layoutChatDetailBottom.layoutCall.isEnabled = true
            binding!!.videoCallLimitText.text = data.callLimitText

            // The trigger shows the limit popup 500 ms later on the main dispatcher. The empty
            // exception handler drops any error thrown inside it, such as requireActivity on a
            // detached fragment.
            data.setCallLimitTiggerListener {
                lifecycleScope.launch(Dispatchers.Main + CoroutineExceptionHandler { _, _ -> }) {
                    delay(500)
                    ViewUtils.showCallLimitPopup(requireActivity(),
                        authorId,
                        authorNickName,
                        authorAvator,
                        authorDesc,
                        authorGender)
                }
            }

        }
    }

    override fun onGiveFreeTimes(data: GiveFreeTimesItem) {
    }

    override fun onGiveFreeQuestions(data: GiveFreeTimesItem) {
    }

    /**
     * Opens the guard purchase for the current girl with the first available SKU. Without an
     * activity, a girl or SKUs it does nothing. The popup hangs below showView when one is given,
     * and below levelLl otherwise.
     */
    private fun clickGuard(showView: View? = null, privilegeType: String = "") {
        val activity = activity
        activity?.let {
            girl?.let { girl ->
                val skuModels = PayUtils.getAvailableSkus()
                if (skuModels.isNullOrEmpty()) {
                    return  // Exit early if no SKU models are available
                }

                // "-1" and "message_detail" are passed as they are. BuyGuardGirlCallback receives
                // the girl, the whole SKU list and this fragment.
                val basePopup = ViewUtils.createBuyGuardGirlPopup(activity, skuModels[0], PAGE, "-1", BuyGuardGirlCallback(girl, skuModels, this), null, null, girl, authorId, "message_detail", object : BuyGuardGirlPopup.LoveLevelClickListener {}, privilegeType)

                if (showView != null) {
                    basePopup?.onShowAsDropDown(showView, Gravity.BOTTOM, 0, 0)
                } else {
                    basePopup?.onShowAsDropDown(
                        binding?.levelLl!!,
                        Gravity.BOTTOM,
                        0,
                        0
                    )
                }
            }
        }
    }

    private fun closeGiftMenu() {
        // The wish list, its close button and its title always hide together. herWish in
        // onMoreItemClick shows the same three.
        binding?.let {
            binding!!.rvGiftMenu.visibility = View.GONE
            binding!!.ivGiftMenuClose.visibility = View.GONE
            binding!!.tvGiftMenuTitle.visibility = View.GONE
        }
    }

    /**
     * Extension usable on any view inside this class. It swings translationX by 25, 15 and 6 px
     * each way and ends at 0, so the view settles where it began, over durationInMills (500 ms by
     * default).
     */
    fun <T : View> T.shakeAnim(durationInMills: Long = 500L) {
        this.let { targetView ->
            val animator = ObjectAnimator.ofFloat(
                targetView,
                "translationX",
                0f,
                25f,
                -25f,
                25f,
                -25f,
                15f,
                -15f,
                6f,
                -6f,
                0f
            ).apply {
                duration = durationInMills
            }

            animator.start()
        }
    }

    /**
     * Copies the fields a resend needs from a cached item. id, chatId and the other fields of
     * chatItem stay as they were.
     */
    private fun copyMsg(chatItem: ChatItem, cachedImg: ChatItem) {
        chatItem.msgType = cachedImg.msgType
        chatItem.fromId = cachedImg.fromId
        chatItem.localContentUri = cachedImg.localContentUri
        chatItem.localPath = cachedImg.localPath
        chatItem.localCoverPath = cachedImg.localCoverPath
        chatItem.localCoverContentUri = cachedImg.localCoverContentUri
        chatItem.content = cachedImg.content
        chatItem.sendTime = cachedImg.sendTime
    }

    /**
     * Argument keys and shared state. Being static, giftMenuAdatper, lastShowGiftTime and
     * smsSendTimeMap outlive any single fragment, so the SMS wait and the gift-hint gap hold
     * across chat screens.
     */
    companion object {
        /**
         * Static, so the latest updateGiftMenu call from any ChatFragment replaces it.
         */
        private var giftMenuAdatper: GiftMenuAdapter? = null
        private const val ARG_AUTHOR_ID = "param1"
        private const val ARG_NICKNAME = "param2"
        private const val ARG_AVATAR = "param3"
        private const val ARG_FROM = "from"
        private const val ARG_GIRL = "data"
        private const val ARG_AGE = "age"
        private const val ARG_LOCALE = "locale"
        private const val ARG_DESC = "desc"
        private const val ARG_AUTHOR_TYPE = "type"
        private const val ARG_UDID = "udid"
        private const val ARG_VACCOUNT_PARAM = "vaccount"
        private const val ARG_CHAT_ID = "param10"
        private const val ARG_GENDER = "gender"
        private const val ARG_OUTFIT_ID = "ARG_OUTFIT_ID"
        private const val ARG_OUTFIT_TIME = "ARG_OUTFIT_TIME"
        private const val ARG_GIRL_AWARD_GEMS = "ARG_GIRL_AWARD_GEMS"

        private const val HELLO = "like"
        private const val ENTRANCE_TYPE_KEY = "entranceType"
        private const val CALL_FREE_TIME_KEY = "callFreeTime"
        private const val CALL_TYPE_KEY = "callType"
        private const val CALL_TIME_LIMIT_TYPE_KEY = "callTimeLimitType"
        /**
         * Only this value of CALL_TIME_LIMIT_TYPE_KEY makes initData add the call line.
         */
        private const val CALL_TIME_LIMIT_TYPE_NORMAL = "normal"
        private const val WHATSAPP = "unLockWhatsappNum"
        /**
         * Argument whose non-blank text onViewCreated sends as a user text through sendSysMsg.
         */
        private const val SYSMSG = "SYSMSG"
        /**
         * Shared by every instance. showGiftAnimation needs more than minShowGiftHintInterval
         * since this time before it builds a new hint.
         */
        private var lastShowGiftTime = 0L

        // Last time an SMS reminder was sent, keyed by author udid
        private var smsSendTimeMap = HashMap<String, Long>()
        /**
         * An outfit whose couple nickname is opened edits that nickname with cpNicknameOutfitId,
         * or -1 when it is null. Every other status opens the outfit purchase. Nothing happens for
         * the edit when the fragment has no girl.
         */
        private fun cpOutfitConfigClick(
            outfit: CpOutfitConfigBean,
            fragment: ChatFragment,
            iv: AppCompatImageView
        ) {
            if (outfit.cpNicknameStatus == OpenedMarker.opened) {
                fragment.girl?.let {
                    fragment.showEditCoupleNicknamePopup(outfit.cpNicknameOutfitId ?: -1, it)
                }
            } else {
                fragment.showBuyCpOutfit()
            }
        }

        /**
         * 60 000 ms. It is an Int, compared against a Long difference in showGiftAnimation.
         */
        private const val minShowGiftHintInterval = 60 * 1000

        /**
         * Key getters so other classes can build the Bundle that createFragment takes.
         */
        fun getAuthorIdKey() = ARG_AUTHOR_ID
        fun getNicknameKey() = ARG_NICKNAME
        fun getAvatarKey() = ARG_AVATAR

        fun getLocaleKey() = ARG_LOCALE
        fun getDescKey() = ARG_DESC
        fun getChatIdKey() = ARG_CHAT_ID
        fun getGenderKey() = ARG_GENDER

        fun getOutfitIdKey() = ARG_OUTFIT_ID
        fun getOutfitTimeKey() = ARG_OUTFIT_TIME
        fun getGirlAwardGemsKey() = ARG_GIRL_AWARD_GEMS

        /**
         * Takes the Bundle as given and sets entranceType directly. initData overrides it only
         * when the Bundle also carries ENTRANCE_TYPE_KEY.
         */
        fun createFragment(args: Bundle?, from: String?): ChatFragment {
            return ChatFragment().apply {
                arguments = args
                entranceType = from
            }
        }

        /**
         * Java-visible alias for createFragment.
         */
        @JvmStatic
        fun newInstance(args: Bundle?, from: String?): ChatFragment {
            return createFragment(args, from)
        }
    }

    /**
     * Transcodes the picked image into the transcode directory. uploadToAliYun then sends the
     * output, with the original uri as the cache key. A failure in the callback or in setting up
     * the job hides the loading dialog and shows a toast.
     */
    private fun decodeAndUploadImg(b: Uri) {
        val outputDir =
            MediaDirs.getTranscodeDir(AppContextHolder.appContext) + File.separator
        try {
            /*在 callback 中处理 文件转换 的数据。如：onStart(),onError(),onSuccess()*/
            Transcoder.with(context).load(b)
                .ignoreBy(0)
                .setTargetDir(outputDir)
                /*一些处理数据的过滤条件：跳过空路径和 gif 文件*/
                .filter {
                    !TextUtils.isEmpty(it) &&
                        !it!!.lowercase(Locale.getDefault()).endsWith(".gif")
                }
                .setCompressListener(object : TranscodeCallback {
                    override fun onSuccess(file: File?) {
                        AppLogger.debug(TAG, file?.absolutePath + "")
                        // A null file passes an empty path. The uri string lets uploadToAliYun
                        // find an earlier send of the same image.
                        uploadToAliYun(file?.path ?: "", b.toString())
                    }

                    override fun onError(e1: Throwable?) {
                        e1?.printStackTrace()
                        AppLogger.debug(TAG, "onError :" + e1)
                        ToastUtils.showToast("transcode img failed")
                        hideLoading()
                    }

                    override fun onStart() {
                        /*转码开始*/
                        ToastUtils.showIfDebug("start transcode")
                    }
                }).launch() //开始转码

        } catch (e: Throwable) {
            hideLoading()
            val err = "transcode img failed:" + e.localizedMessage
            ToastUtils.showToast(err)
            AppLogger.debug(TAG, err)
        }
    }
    /**
     * Marks the popup closed at once so the next toggle reopens it, shrinks the icons over 300 ms,
     * and dismisses 200 ms later.
     */
    private fun dismissEmojiPopu() {
        emojiPopupDimiss = true
        reScaleEmoji()
        ThreadUtil.runOnMainThreadDelayed({
            emojiPopup?.dismiss()
        }, 200L)
    }

    /**
     * Handles texts in the feedback chat while feedback is offline. The text shows as sent, an
     * automatic reply built by ChatMsgFactory follows 1 s later, and true tells onSendClick to
     * skip its normal path. Other chats, or feedback online, return false.
     */
    private fun feedbackReply(chatMsg: ChatItem): Boolean {
        if (authorId == CommonConfig.getInstance().getFeedbackAuthorId()) {
            if (CommonConfig.getInstance().isFeedbackOnline()) {
                return false
            }
            chatMsg.dbAuthorId = authorId
            insertMsg(chatMsg, true)
            ThreadUtil.runOnMainThreadDelayed({
                // The reply fields are read when the runnable runs, one second after the send.
                val msg = ChatMsgFactory.createMsg(null, replyMsgId, replyMsgStr)
                insertMsg(msg, false)
            }, 1000L)
            return true
        }
        return false
    }

    /**
     * Returns authorId when it is non-empty, otherwise authorUdid when that is non-empty,
     * otherwise the empty authorId. It keys the SMS send-time map and is the id of the reminder
     * call.
     */
    private fun getAuthorUdidValue(): String {
        val currentAuthorId: String = this.authorId ?: ""
        if (!this.authorId.isNullOrEmpty()) {
            return this.authorId ?: ""
        }
        if (!authorUdid.isNullOrEmpty()) {
            return authorUdid ?: ""
        }
        return currentAuthorId
    }

    /**
     * Builds the gift dialog once and wires its gift, recharge and guard clicks. openGiftPan only
     * shows it, so opening before this runs shows nothing.
     */
    fun initGiftPan() {
        if (giftPanDialog == null) {
            giftPanDialog =
                GiftPanDialog2.newInstance(ContextProvider.get())
            giftPanDialog?.apply {
                setGiftClickListener(object : GiftLiveAdapter.GiftClickListener {
                    override fun onGiftSelected(gift: GiftModel) {
                        // A new-lucky gift that did send keeps the panel open when no threshold is
                        // configured, or when its unit coins are below the threshold. With a
                        // threshold of 100, a 50-coin gift keeps the panel and a 100-coin gift
                        // closes it. Every other result dismisses.
                        if (sendGift(gift, true) && gift.giftType == GiftTypeKeys.newLuckyType) {
                            //新版本幸运礼物 未达到配置的金币数时保持礼物窗口
                            if (CommonConfig.getInstance().getConfigData()?.hideGiftMenuMinCoins == null
                                || gift.coins < CommonConfig.getInstance().getConfigData()?.hideGiftMenuMinCoins!!
                            ) {
                                return
                            }
                        }
                        //其他情况 隐藏礼物窗口
                        giftPanDialog?.dismiss()
                    }
                })
            }
            giftPanDialog?.setRechargeClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    try {
                        val data = JSONObject().apply {
                            put(LogKeys.buttonId, "recharge")    //商品或按钮的唯一标识符
                            put(LogKeys.buttonType, "BUTTON")    //按钮类型
                            put(LogKeys.buttonAction, "OPEN")    //按钮操作
                            put("author_id_str", girl?.authorId)    //虚拟女生ID
                            put("page_url", "Dialogue")    //页面名称
                            put("page_url_parameter", authorId)    //虚拟女生ID
                        }

                        UiLogHandler.getInstance().reportClick(data)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    // Page names are copied from UserSession before AddActivity starts, as in the
                    // other recharge paths.
                    SensorLogReporter.setSecondPageName(UserSession.getSecondPageName())
                    SensorLogReporter.setFirstPageName(UserSession.getFirstPageName())
                    startActivity(Intent(activity, AddActivity::class.java))
                }
            })

            giftPanDialog?.setGuardClickListener(object : GiftDataFragment.GuardClickListener {
                override fun onGuardClick(showView: View?) {
                    val message = getString(R.string.click_guard_gift_toast)
                    ToastUtils.showToast(message)
                    // 触发守护操作的逻辑
                    clickGuard(showView, GuardGirlTypes.guardPrivilege)
                }
            })
        }
    }

    /**
     * Loads a circular avatar into the menu's icon. Without an avatar list the default icon loads.
     * "real" authors use authorAvator. Others try the first list url with retries, then
     * authorAvator, then the assistant icon for the assistant id, then the default icon.
     */
    private fun initIcon(imageview: ImageView) {
        if (!girl?.avatarList.isNullOrEmpty()) {
            if ("real" == authorType) {
                val target: ViewTarget<ImageView, Drawable> = if (!authorAvator.isNullOrBlank()) {
                    ImageLoader2.with(AppContextHolder.appContext)
                        .load(CacheKeyGlideUrl(authorAvator))
                        .error(R.drawable.default_icon)
                        .skipMemoryCache(false)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .transform(CircleCropTransform(AppContextHolder.appContext))
                        .into(imageview)
                } else {
                    ImageLoader2.with(AppContextHolder.appContext)
                        .load(R.drawable.default_icon)
                        .error(R.drawable.default_icon)
                        .skipMemoryCache(false)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .transform(CircleCropTransform(AppContextHolder.appContext))
                        .into(imageview)
                }
            } else {
                if (!girl?.avatarList.isNullOrEmpty() && !girl?.avatarList?.get(0)?.url.isNullOrEmpty()) {
                    AvatarLoader.getInstance().loadAvatarWithRetry(
                        girl?.avatarList?.get(0)?.url ?: authorAvator,
                        authorId,
                        girl?.avatarList,
                        imageview,
                        RequestOptions()
                            .error(R.drawable.error)
                            .skipMemoryCache(false)
                            .transform(CircleCropTransform(AppContextHolder.appContext))
                            .diskCacheStrategy(DiskCacheStrategy.ALL),
                        DrawableTransitionOptions.withCrossFade()
                    )
                } else if (!authorAvator.isNullOrBlank()) {
                    ImageLoader2.with(AppContextHolder.appContext)
                        .load(CacheKeyGlideUrl(authorAvator))
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .skipMemoryCache(false)
                        .transform(CircleCropTransform(AppContextHolder.appContext))
                        .into(imageview)
                } else if (authorId == CommonConfig.getInstance().assistantId()) {
                    ImageLoader2.with(AppContextHolder.appContext)
                        .load(R.drawable.icon_assistant_circle)
                        .skipMemoryCache(false)
                        .diskCacheStrategy(DiskCacheStrategy.DATA)
                        .transform(CircleCropTransform(AppContextHolder.appContext))
                        .error(R.drawable.icon_assistant_circle)
                        .into(imageview)

                } else {
                    ImageLoader2.with(AppContextHolder.appContext)
                        .load(R.drawable.default_icon)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .skipMemoryCache(false)
                        .transform(CircleCropTransform(AppContextHolder.appContext))
                        .into(imageview)
                }
            }
        } else {
            ImageLoader2.with(AppContextHolder.appContext)
                .load(R.drawable.default_icon)
                .skipMemoryCache(false)
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .transform(CircleCropTransform(AppContextHolder.appContext))
                .error(R.drawable.default_icon)
                .into(imageview)
        }
    }

    private fun hideGiftPan() {
        // A DialogFragment has a fragment manager only while it is added, so dismiss is called
        // only on a dialog that is showing.
        if (giftPanDialog?.fragmentManager != null) {
            giftPanDialog?.dismiss()
        }
    }

    private fun hideInputing() {
        // Restores the title that applyInputingState replaced and stops the typing animation.
        showNickname(girl)
        binding?.lavInputing?.pauseAnimation()
        binding?.lavInputing?.visibility = View.GONE
    }
    private fun hideStrategyMsgLayout() {
        // The strategy panel goes INVISIBLE and keeps its space, while the say-hello panel goes
        // GONE. The input returns unless this is the hidden-chat author, and the message tip is
        // checked again.
        binding?.strategyReplyInc?.replyRootcl?.visibility = View.INVISIBLE
        binding?.sayHelloReplyInc?.clSendSayHi?.visibility = View.GONE
        setChatLayoutVisibility(View.VISIBLE)
        msgTipShow()
        pauseSayHiHandAnim()
    }
    private fun initAnim() {
        // Decodes the say_hi asset on every call. On success the hand plays from frame 0; on
        // failure nothing shows.
        SVGAParser(context).decodeFromAssets("say_hi.svga",object : SVGAParser.ParseCompletion {
            override fun onComplete(videoItem: SVGAVideoEntity) {
                binding?.sayHelloReplyInc?.svgaIvHand?.setVideoItem(videoItem)
                showSayHiHandAnim()
            }

            override fun onError() {

            }
        })
    }
    /**
     * Sends the text in the input. Empty text gives a toast. Text that fails TextHelper.isClean
     * shows failTipTv. A feedback chat while offline is answered locally. Otherwise the text is
     * queued directly, or behind a tip or avatar popup, depending on free chat, coins, VIP and
     * guard state.
     */
    private val onSendClick: (TextView) -> Unit = send@{ v ->
        if (binding?.editMsg?.getText() == null || binding?.editMsg?.getText().toString().length == 0) {
            ToastUtils.showToast("empty msg")
            return@send
        }
        // isClean checks the lower-cased text, while the text that is sent keeps its case.
        if (TextHelper.isClean(binding?.editMsg?.getText().toString().lowercase())) {
            val item = ChatItem()
            item.msgType = "text"
            item.fromId = "-1"
            val contentModel = ChatContentModel()
            contentModel.type = "text"
            contentModel.text = binding?.editMsg?.getText()?.toString()
            val gson = CommonConfig.getInstance().getGson()
            val content = gson?.toJson(contentModel)
            item.setContentModel(contentModel)
            item.setReplyMsgId(replyMsgId)
            item.setReplyMsgStr(replyMsgStr)
            item.content = content
            val checkFeedbackResult = feedbackReply(item)
            if (checkFeedbackResult) {
                binding?.editMsg?.setText("")
                binding?.send?.setBackgroundResource(R.drawable.chat_send_no_bg)
                scrollList()
            } else {
                // isFreeTime stays false when there is no presenter.
                var isFreeTime = false
                isFreeTime = presenter?.isFreeChat() ?: false
                if (authorType == "real" || authorType == "chatGirl") {
                }
                // The paid-message tip shows at most once per three minutes, never for VIP or guarded chats
                if ((!isFreeTime || presenter == null || presenter!!.hasEnoughCoins()) &&
                    (presenter == null || !presenter!!.hasEnoughCoins() ||
                            !isSendTips && (System.currentTimeMillis() - CommonConfig.getInstance()
                        .lastSendTipTime()) >= 3 * 60 * 1000) &&
                    !CommonConfig.getInstance().isVip() &&
                    (girl?.loveInfo?.guardExpireDays.isNullOrEmpty() || girl?.loveInfo?.guardExpireDays!!.toInt() <= 0)
                ) {
                    // Worked cases: a free chat without coins skips this block and sends. A chat
                    // with coins gets the tip popup at most once per 3 minutes and otherwise
                    // sends. A paid chat without coins, for a user who is neither VIP nor guarded,
                    // still queues the message and then shows the avatar popup.
                    if (presenter != null && presenter!!.hasEnoughCoins()) {
                        // The saved time is global in CommonConfig, while isSendTips belongs to
                        // this fragment. Either one keeps the popup from returning.
                        isSendTips = true
                        CommonConfig.getInstance()
                            .setLastSendTipTime(System.currentTimeMillis())
                        activity?.let { KeyboardHelper.hideKeyboard(it) }
                        activity?.let {
                            // One callback opens the chat coin purchase. The trailing one queues
                            // the message, reports it, clears the input and the reply fields.
                            val avatorPopup =
                                PopuWindowsHint.showSendMsgTipPopup(
                                    it,
                                    resources.getString(R.string.chat_send_msg_pop_tv1),
                                    resources.getString(R.string.chat_send_msg_pop_tv2),
                                    resources.getString(R.string.chat_send_msg_pop_tv3),
                                    resources.getString(R.string.chat_send_msg_pop_tv4),
                                    {
                                        showBuyPop("coinsPerChat", 0, false)
                                    },
                                    true
                                ) {
                                    // The message is queued only inside this callback, when the
                                    // popup's send action runs.
                                    presenter?.addPendingMsg(item)
                                    val data = JSONObject()
                                    try {
                                        data.put("author_id_str", authorId)
                                        data.put("page_url", PAGE_URL)
                                        data.put(LogKeys.localeKey(), girl?.locale)
                                        UiLogHandler.getInstance()
                                            .reportTask(
                                                SensorsLogConst.Tasks.CHAT,
                                                data
                                            )
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }
                                    binding?.editMsg?.setText("")
                                    binding?.send?.setBackgroundResource(R.drawable.chat_send_no_bg)
                                    scrollList()
                                    if (isFreeTime) {
                                        AnalyticsEventLogger.logEvent(AnalyticsEvents.freeChatEvent(), null)
                                    } else if (CommonConfig.getInstance()
                                            .isVip()
                                    ) {
                                        AnalyticsEventLogger.logEvent(AnalyticsEvents.vipChatEvent(), null)
                                    } else if (presenter != null && presenter!!.hasEnoughCoins()) {
                                        AnalyticsEventLogger.logVirtualCurrency(
                                            AnalyticsEvents.coinChatEvent(),
                                            CommonConfig.getInstance()
                                                .getCoins().toString()
                                        )
                                    }
                                    replyMsgId = ""
                                    replyMsgStr = ""
                                }
                            // Anchored on the send button. The keyboard was hidden first.
                            avatorPopup?.show(binding?.send!!, it, "ChatFragment send")
                        }
                    } else {
                        // Without coins the message is still queued. The avatar popup follows 500
                        // ms later, and its call action opens the no-coin purchase.
                        activity?.let { KeyboardHelper.hideKeyboard(it) }
                        presenter?.addPendingMsg(item)
                        var url = authorAvator
                        // The first avatar url replaces authorAvator only when the list has a
                        // non-empty first url.
                        if (girl?.avatarList?.isEmpty() == true || girl?.avatarList?.get(0)?.url.isNullOrEmpty()) {
                        } else {
                            url = girl?.avatarList?.get(0)?.url ?: ""
                        }
                        ThreadUtil.runOnMainThreadDelayed({
                            activity?.let { it1 ->
                                PopuWindowsHint.showAvatarPopup(
                                    it1,
                                    url,
                                    authorId,
                                    girl?.nickname ?: "",
                                    girl?.locale ?: "",
                                    call = {
                                        if (context != null) {
                                            showNoCoinPopu()
                                        }
                                    },
                                )
                            }
                        }, 500)
                        replyMsgId = ""
                        replyMsgStr = ""
                    }
                } else {
                    // The common path: queue, report the CHAT task, clear the input and scroll to
                    // the end.
                    presenter?.addPendingMsg(item)
                    val data = JSONObject()
                    try {
                        data.put("author_id_str", authorId)
                        data.put("page_url", PAGE_URL)
                        data.put(LogKeys.localeKey(), girl?.locale)
                        UiLogHandler.getInstance().reportTask(SensorsLogConst.Tasks.CHAT, data)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    binding?.editMsg?.setText("")
                    binding?.send?.setBackgroundResource(R.drawable.chat_send_no_bg)
                    scrollList()
                    // The analytics event follows the first state that holds: free chat, then VIP,
                    // then enough coins.
                    if (isFreeTime) {
                        AnalyticsEventLogger.logEvent(AnalyticsEvents.freeChatEvent(), null)
                    } else if (CommonConfig.getInstance().isVip()) {
                        AnalyticsEventLogger.logEvent(AnalyticsEvents.vipChatEvent(), null)
                    } else if (presenter != null && presenter!!.hasEnoughCoins()) {
                        AnalyticsEventLogger.logVirtualCurrency(
                            AnalyticsEvents.coinChatEvent(),
                            CommonConfig.getInstance().getCoins().toString()
                        )
                    }
                    replyMsgId = ""
                    replyMsgStr = ""
                }
            }
            // After any clean send, the reply bar, the message tip and the quick-tip strip all
            // hide.
            binding?.replyHintCl?.setVisibility(View.GONE)
            binding?.msgTip?.setVisibility(View.GONE)
            binding?.chatTipRecyclerView?.setVisibility(View.GONE)
        } else {
            binding?.failTipTv?.setVisibility(View.VISIBLE)
        }
    }

    private val onEditFocusChange =
        View.OnFocusChangeListener { v: View?, hasFocus: Boolean ->
            if (authorId != CommonConfig.getInstance().getUserId() && authorId != CommonConfig.getInstance().systemId() && authorId != CommonConfig.getInstance().mockId()) {
                // This only runs for other people's chats; the user's own, system and mock ids are
                // skipped. Losing focus resets the banners through vip_free_text_guide_close.
                if (!hasFocus) {
                    vip_free_text_guide_close()
                } else {
                    hideAnimation()
                    if (!CommonConfig.getInstance().isVip()) {
                        // Only the first focus shows the discount banner; it sets isDiscountVip.
                        // So focus, blur, focus shows the banner once and then keeps it hidden.
                        // VIP users get the free-message hint instead.
                        if (isDiscountVip) {
                            binding?.discountCl?.setVisibility(View.GONE)
                            binding?.ivVipFreeText?.setVisibility(View.GONE)
                            binding?.editMsg?.setHint("")
                        } else {
                            binding?.discountCl?.setVisibility(View.VISIBLE)
                            binding?.ivVipFreeText?.setVisibility(View.VISIBLE)
                            binding?.editMsg?.setHint("")
                            isDiscountVip = true
                            binding?.msgTip?.setVisibility(View.GONE)
                            binding?.chatTipRecyclerView?.setVisibility(View.GONE)
                        }
                    } else {
                        binding?.discountCl?.setVisibility(View.GONE)
                        binding?.ivVipFreeText?.setVisibility(View.GONE)
                        binding?.editMsg?.setHint(getResources().getString(R.string.chat_fragment_enjoy_vip_free_now))
                    }
                }
            }
        }

    /**
     * Opens the VIP purchase for unlimited messages and reports the click.
     */
    private val onVipFreeClick: (ConstraintLayout) -> Unit = { cl ->
        showVipBuyPop(VipPrivilegeKeys.unlimitedMsg)
        val data = JSONObject()
        try {
            UiLogHandler.getInstance().reportEvent(SensorsLogSender.Events.click_msg_detail_msgFreeVip, data)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private val onVipFreeCloseClick: (ImageView) -> Unit = { cl ->
        vip_free_text_guide_close()
    }

    /**
     * Puts the quick message into the input and clicks send, so it goes through the send button's
     * listener and its checks. sendedMsgTip then keeps msgTipShow from showing the tip again.
     */
    private fun onQuickMsgItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        binding?.editMsg?.setText(CommonConfig.getInstance().quickMsgList[position])
        binding?.send?.performClick()
        binding?.msgTip?.visibility = View.GONE
        binding?.chatTipRecyclerView?.visibility = View.GONE
        sendedMsgTip = true
        val json = JSONObject()
        try {
            UiLogHandler.getInstance().reportEvent(SensorsLogSender.Events.click_msg_detail_quickMsg, json)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun onMsgTipClick(view: LinearLayout) {
        // INVISIBLE keeps the tip's space while the strip shows in its place.
        binding?.msgTip?.visibility = View.INVISIBLE
        binding?.chatTipRecyclerView?.visibility = View.VISIBLE
    }

    private fun onRemoveReplyClick(view: ImageView) {
        replyMsgId = ""
        replyMsgStr = ""
        binding?.replyHintCl?.visibility = View.GONE
    }

    private fun onSmsCloseClick(view: ImageView) {
        binding?.clSms?.visibility = View.GONE
    }

    /**
     * With the SMS reminder privilege, a reminder goes out only when reminders remain and
     * TimeUtils.smsRemindInterval has passed since the last one for this author. Without the
     * privilege the VIP purchase opens.
     */
    private fun onSmsSendClick(view: TextView) {
        if (PayUtils.hasPrivilege(VipPrivilegeKeys.smsReminder)) {
            var smsRemindNum = CommonConfig.getInstance().smsRemindNum ?: 0
            // The map is static and kept in memory, so the wait starts over when the process
            // restarts.
            val lastSendTime = smsSendTimeMap[getAuthorUdidValue()] ?: 0L
            val elapsed = System.currentTimeMillis() - lastSendTime
            if (smsRemindNum > 0 && elapsed > TimeUtils.smsRemindInterval) {
                // subscribeOn IO and observeOn main, so the response handler may touch views.
                ApiProvider.getApi().smsRemind(getAuthorUdidValue(), SmsRemindParams.source)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ response: CommonResponse ->
                        if (response.code == 0 && smsRemindNum > 0) {
                            // On code 0 the send time is recorded, and the stored count drops by
                            // one from the value read before the call.
                            smsSendTimeMap[getAuthorUdidValue()] = System.currentTimeMillis()
                            CommonConfig.getInstance().setSmsRemindNum(smsRemindNum - 1)
                        }
                        // Any other code shows the server message when there is one.
                        if (response.code != 0) {
                            if (!response.msg.isNullOrEmpty()) {
                                ToastUtils.showToast(response.msg!!)
                            }
                        }
                        // The button is refreshed after every response. Errors go to the empty
                        // handler and change nothing.
                        smsSendBtnUpdateStatus()
                    }, { })
            }
        } else {
            showVipBuyPop(VipPrivilegeKeys.smsReminder, PageKeys.msgDetailSms, authorId, girl?.locale ?: "")
        }
    }

    private fun onSmsQuestionClick(view: ImageView) {
        // Shows an info popup on the decor view. Its OK action is empty.
        activity?.let { fragmentActivity ->
            val hintPop = PopuWindowsHint.createHintPop(
                fragmentActivity,
                fragmentActivity.getString(R.string.fragment_chat_sms_question_title),
                fragmentActivity.getString(R.string.fragment_chat_sms_question_desc),
                fragmentActivity.getString(R.string.ok),
                { }
            )
            fragmentActivity.window?.decorView?.let { decorView ->
                hintPop.show(decorView, activity, "ChatFragment ivSmsQuestion")
            }
        }
    }

    /**
     * Uses the app's current activity rather than this fragment's, and does nothing when that is
     * not a FragmentActivity.
     */
    private fun onLuckyGiftClick(view: ImageView) {
        (AppManager.getCurrentActivity() as? FragmentActivity)?.let { activity ->
            LuckyGiftBottomPop.create(activity, previousPage = LuckyGiftSource.chat)
                .showAtLocation(activity.window.decorView, 80, 0, 0)
        }
    }

    /**
     * Opening the grid closes the gift hint, the keyboard, the gift panel and the SMS panel, and
     * refreshes the features. A second click only hides the grid. The input stays unfocusable
     * until onMessageTouch restores it.
     */
    private fun onMoreIconClick(view: ImageView) {
        if (binding?.rvMore?.visibility == View.GONE) {
            mGiftPopup?.dismiss()
            binding?.rvMore?.visibility = View.VISIBLE
            binding?.editMsg?.isFocusable = false
            activity?.let { KeyboardHelper.hideKeyboard(it) }
            hideGiftPan()
            binding?.clSms?.visibility = View.GONE
            updateMoreData()
        } else {
            binding?.rvMore?.visibility = View.GONE
        }
    }

    private fun onRefreshMessages() {
        presenter?.fetchHistory()
    }

    /**
     * Dispatches on the feature key of the clicked item. Out-of-range positions and unknown keys
     * do nothing.
     */
    private fun onMoreItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        if (position >= 0 && position < (adapter.data?.size ?: 0)) {
            val feature = (adapter.data?.get(position) as ChatMoreFeature).feature
            when (feature) {
                ChatFeatureKeys.assist -> {
                    assistClick()
                }
                // Shows the wish list with its close button and title, and reports the click.
                ChatFeatureKeys.herWish -> {
                    SensorLogReporter.reportHerWishClick(PAGE_URL, authorId, girl?.locale ?: "")
                    binding?.rvGiftMenu?.visibility = View.VISIBLE
                    binding?.ivGiftMenuClose?.visibility = View.VISIBLE
                    binding?.tvGiftMenuTitle?.visibility = View.VISIBLE
                    val json = JSONObject()
                    try {
                        UiLogHandler.getInstance().reportEvent(SensorsLogSender.Events.click_msg_detail_herWish, json)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                // sms() is a call, evaluated as a when condition each time. The SMS panel replaces
                // the grid and the button state refreshes.
                ChatFeatureKeys.sms() -> {
                    closeGiftMenu()
                    binding?.rvMore?.visibility = View.GONE
                    binding?.clSms?.visibility = View.VISIBLE
                    smsSendBtnUpdateStatus()
                    val json = JSONObject()
                    try {
                        UiLogHandler.getInstance().reportEvent(SensorsLogSender.Events.click_msg_detail_smsNotify, json)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    private fun onCpSpaceClick(view: ImageView) {
        // Posts CP_SPACE_JUMP with the user id and the girl's udid, or her authorId when there is
        // no udid, or an empty string.
        girl?.let { girl ->
            val bundle = Bundle()
            bundle.putString("PARAM_USERID", ChannelInfo.userId)
            bundle.putString("PARAM_GIRLID", girl.udid ?: girl.authorId ?: "")
            RxBus.get().post("CP_SPACE_JUMP", bundle)
        }
    }

    private fun onGroupChatClick(view: LinearLayout) {
        startGroupChat()
    }

    private fun onFanBoxClick(view: LinearLayout) {
        toFansContent()
    }

    private fun onAdminWsClick(view: AppCompatImageView) {
        // Does nothing without an admin number in the room status.
        CommonConfig.getInstance().roomStatusData?.adminWs?.let { adminWs ->
            activity?.let { SystemUtil.openWs(it, adminWs) }
        }
    }

    private fun onFeedbackSubNodeClick(node: FeedbackNode, adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // Selects the sub node at the clicked position. An empty or null list does nothing.
        if (!node.subNodeItemList.isNullOrEmpty()) {
            selectFeedBackNode(node.subNodeItemList!![position])
        }
    }

    private fun onFaqHideShowClick(view: ImageView) {
        if (binding?.faqTipRecyclerView?.visibility == View.VISIBLE) {
            binding?.faqTipRecyclerView?.visibility = View.GONE
            binding?.faqHideShow?.setImageResource(R.drawable.icon_faq_show)
        } else {
            binding?.faqTipRecyclerView?.visibility = View.VISIBLE
            binding?.faqHideShow?.setImageResource(R.drawable.icon_faq_hide)
        }
    }

    private fun onBackClick(view: ImageView) {
        // A non-empty from sets ChatListFragment.TO_MSG_DETAIL as the result before going back
        // through BaseActivity.
        if (from.isNotEmpty()) {
            activity?.setResult(ChatListFragment.TO_MSG_DETAIL)
        }
        (activity as BaseActivity?)?.onBackPressedCompat()
    }

    private fun onSettingClick(view: ImageView) {
        // Menu actions use the udid when it is known, else authorId. showMenuPop builds the sheet
        // on the main thread.
        if (authorUdid.isNotEmpty()) {
            showMenuPop(authorUdid, binding?.back!!)
        } else {
            showMenuPop(authorId, binding?.back!!)
        }
        val json = JSONObject()
        try {
            UiLogHandler.getInstance().reportEvent(SensorsLogSender.Events.click_msg_detail_setting, json)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /** Remembers that the tip was closed and hides the tip views. */
    private fun onTipCloseClick(view: ImageView) {
        // The flag is saved, so the tip does not come back later.
        MmkvPreferences.getDefault().putBoolean(PrefKeys.getDisplayKey(), true)
        binding?.tip?.visibility = View.GONE
        binding?.getLayout?.visibility = View.GONE
        binding?.closeTip?.visibility = View.GONE
    }

    private fun onBackKeyPressed(v: View?, keyCode: Int, event: KeyEvent): Boolean {
        // Handles only the key-up of BACK and consumes it. Every other key event returns false.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
            && event.action == KeyEvent.ACTION_UP
        ) {
            if (from.isNotEmpty()) {
                activity?.setResult(ChatListFragment.TO_MSG_DETAIL)
            }
            (activity as BaseActivity?)?.onBackPressedCompat()
            return true
        }
        return false
    }

    private fun onNicknameClick(view: CpNicknameView) {
        // Each tap feeds the ten-tap counter in onDisplaySettingButton.
        onDisplaySettingButton()
    }

    /** Toggles translation; without the privilege only the own accounts may use it. */
    private fun onTranslateClick(view: ImageView) {
        // The three own accounts bypass the privilege check, as they do in onPhotoClick.
        if (!PayUtils.hasPrivilege(VipPrivilegeKeys.translate) &&
            authorId != CommonConfig.getInstance().selfId &&
            authorId != CommonConfig.getInstance().twinId &&
            authorId != CommonConfig.getInstance().partnerId
        ) {
            showVipBuyPop(VipPrivilegeKeys.translate)
            return
        }
        val jsonObject = JSONObject()
        try {
            jsonObject.put(LogKeys.buttonName, "translate")
            jsonObject.put(LogKeys.getAction(), "SWITCH")
            // The logged status is the state after the toggle: ON when translation was off before.
            jsonObject.put(LogKeys.getActionStatus(), if (presenter?.isTranslateOn() == true) "OFF" else "ON")
            jsonObject.put("page_url", "Dialogue")
            jsonObject.put("author_id_str", authorId)
            jsonObject.put("page_url_parameter", authorId)
            UiLogHandler.getInstance().reportClick(jsonObject)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        presenter?.startAutoTranslate()
    }

    private fun onAuthorClick(view: ConstraintLayout) {
        toAuthor()
    }

    private fun onAddCoinClick(view: TextView) {
        toAddCoin()
    }

    private fun onAddCoinTextClick(view: TextView) {
        toAddCoin()
    }

    private fun onListTouch(view: View?, event: MotionEvent?): Boolean {
        // Touching the list makes the input unfocusable and closes the keyboard, gift panel, wish
        // list, grid and SMS panel. Returning false lets the list handle the touch.
        binding?.editMsg?.isFocusable = false
        activity?.let { act ->
            KeyboardHelper.hideKeyboard(act)
        }
        hideGiftPan()
        closeGiftMenu()
        binding?.let {
            it.rvMore.visibility = View.GONE
            it.clSms.visibility=View.GONE
        }
        return false
    }

    /** Scrolls to the last message when the list gets shorter, e.g. when the keyboard opens. */
    private fun onListLayoutChange(
        view: View?,
        left: Int, top: Int, right: Int, bottom: Int,
        oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
    ) {
        // bottom < oldBottom means the list got shorter, as when the keyboard rises. Only then
        // does it smooth-scroll toward the end.
        if (bottom < oldBottom) {
            binding?.list?.let {
                val adapter = it.adapter
                if (adapter != null) {
                    val itemCount = adapter.itemCount

                    it.layoutManager?.smoothScrollToPosition(binding?.list!!, null, itemCount)
                }
            }
        }
    }

    private fun onGiftClick(view: ImageView) {
        // openGiftPan shows the dialog only after initGiftPan has built it.
        hideAnimation()
        openGiftPan()
    }

    private fun onWhatsAppLayoutClick(view: LinearLayout) {
        // Without a number it returns; otherwise the number shows in a confirm popup on the
        // account row.
        if (girl?.whatsAppNum.isNullOrEmpty()) return
        context?.let { ctx ->
            PopuWindowsHint.showConfirmPopup(
                ctx,
                resources.getString(R.string.whats_app),
                girl?.whatsAppNum ?: "",
                resources.getString(R.string.ok),
            ) {
                onWhatsAppDialogConfirm()
            }.show(
                binding?.whatappAccountLayout,
                activity, "ChatFragment whatappAccountLayout"
            )
        }
    }

    private fun onWhatsAppDialogConfirm() {
    }

    private fun onWhatsAppBuyClick(view: ImageView) {
        showWhatsAppBuyPop()
    }

    private fun onVideoCallClick(view: ImageView) {
        // A call-limit popup, when shown, ends the click. Under child review, a user who is not a
        // verified adult gets the age popup, whose OK starts the call. Otherwise
        // videoCallButtonClick runs.
        activity?.let { act ->
            if (PopuWindowsHint.showCallLimitPopIfNeeded(
                    act, "video",
                    callLimitInfo.value, authorId,
                    { onSendCallLimitGifts() },
                    { onCallLimitVipClick() })) {
                return
            }
            if (CommonConfig.getInstance().configData?.reviewForChild == true &&
                !CommonConfig.getInstance().isVerifiedAdult()
            ) {
                val hintPopup = PopuWindowsHint.showAgeConfirmPopup(
                    act, "",
                    resources.getString(R.string.tips_18_years_old),
                    resources.getString(R.string.ok),
                    resources.getString(R.string.cancel),
                    { onVideoRetryClick() },
                    false,
                    onCancel = { onAgeDialogDismiss() }
                )
                act.window.decorView.also {
                    if (it != null) {
                        hintPopup.show(it, act, "ChatFragment video")
                    }
                }
                // The flag is written every time the popup shows. This path checks
                // isVerifiedAdult, not this flag.
                CommonConfig.getInstance().setReviewShown(true)
            } else {
                videoCallButtonClick()
            }
        }
    }

    private fun onSendCallLimitGifts() {
        // Sends the cheapest eligible gift that costs at least the limit's coins.
        callLimitInfo.value!!.callLimitGiftCoins?.let {
            sendGiftsWorthCoins(it)
        }
    }

    private fun onCallLimitVipClick() {
        callLimitInfo.value!!.callLimitVipLevel?.let {
            showVipBuyPop(VipPrivilegeKeys.getPrivateCall(), vipTabType = it)
        }
    }

    private fun onVideoRetryClick() {
        videoCallButtonClick()
    }

    private fun onAgeDialogDismiss() {
    }

    private fun onPhotoClick(view: ImageView) {
        // The send-photo privilege, or one of the three own accounts, opens the picker through the
        // presenter. Everyone else gets a confirm popup that leads to the VIP purchase.
        if (PayUtils.hasPrivilege(VipPrivilegeKeys.getSendPhotoInMsg()) ||
            authorId == CommonConfig.getInstance().selfId ||
            authorId == CommonConfig.getInstance().twinId ||
            authorId == CommonConfig.getInstance().partnerId
        ) {
            presenter?.fetchPhoto()
        } else context?.let { acy ->
            PopuWindowsHint.showConfirmPopup(
                acy,
                resources.getString(R.string.pop_buy_photo_title),
                resources.getString(R.string.pop_buy_photo_desc),
                resources.getString(R.string.pop_buy_photo_btn),
            ) {
                onPhotoVipBuyClick()
            }.show(binding?.photo, activity, "ChatFragment photo")
        }
    }

    private fun onPhotoVipBuyClick() {
        showVipBuyPop(
            VipPrivilegeKeys.getSendPhotoInMsg(),
            UserSession.getPhotoSource(),
            source_channel = UserSession.getPhotoSource()
        )
    }

    private fun onMessageTouch(view: View, event: MotionEvent): Boolean {
        // Makes the input focusable again after onListTouch or onMoreIconClick made it
        // unfocusable, and closes the panels. Returning false lets the EditText handle the touch.
        DebugLogger.debug("edit_msg" , "Touch:${event.action}")
        binding?.editMsg?.isFocusable = true
        hideGiftPan()
        closeGiftMenu()
        binding?.let {
            it.rvMore.visibility = View.GONE
            it.clSms.visibility=View.GONE
        }
        binding?.editMsg?.isFocusableInTouchMode = true
        return false
    }

    private fun onSendHintCloseClick(view: ImageView) {
        binding?.sendHintCl?.visibility = View.GONE
    }

    /**
     * 初始化头像
     */
    private fun initViewWithOutNet() {
        // "real" and untyped authors load authorAvator, or the default icon when it is blank.
        // "chatGirl" loads the first avatar in the girl's list, or authorAvator, through
        // AvatarLoader's retry.
        if ("real" == authorType) {
            if (authorAvator != null && !authorAvator.isBlank()) {
                ImageLoader2.with(AppManager.appContext)
                    .load(CacheKeyGlideUrl(authorAvator))
                    .error(R.drawable.default_icon)
                    .skipMemoryCache(false)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .transform(CircleCropTransform(AppManager.appContext))
                    .into(binding?.icon?.avatarIv!!)
            } else {
                ImageLoader2.with(AppManager.appContext)
                    .load(R.drawable.default_icon)
                    .error(R.drawable.default_icon)
                    .skipMemoryCache(false)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .transform(CircleCropTransform(AppManager.appContext))
                    .into(binding?.icon?.avatarIv!!)
            }
        } else if ("chatGirl" == authorType) {
            val url: String? = girl?.avatarList?.get(0)?.url ?: authorAvator

            AvatarLoader.getInstance().loadAvatarWithRetry(
                url,  // 优先使用girl自身的头像
                authorId,
                girl?.avatarList,
                binding?.icon?.avatarIv!!,
                RequestOptions()
                    .error(R.drawable.error)
                    .skipMemoryCache(false)
                    .transform(CircleCropTransform(AppManager.appContext))
                    .diskCacheStrategy(DiskCacheStrategy.ALL),
                DrawableTransitionOptions.withCrossFade()
            )
        } else {
            if (authorAvator != null && !authorAvator.isBlank()) {
                ImageLoader2.with(AppManager.appContext)
                    .load(CacheKeyGlideUrl(authorAvator))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .skipMemoryCache(false)
                    .transform(CircleCropTransform(AppManager.appContext))
                    .into(binding?.icon?.avatarIv!!)
            } else {
                ImageLoader2.with(AppManager.appContext)
                    .load(R.drawable.default_icon)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .skipMemoryCache(false)
                    .transform(CircleCropTransform(AppManager.appContext))
                    .into(binding?.icon?.avatarIv!!)
            }
        }
    }

    /**
     * Initialize an instance of a list popup menu
     *
     * @param v list view item
     */
    private fun initializeListPopupMenu(v: View, msg: ChatItem) {
        // Returns when the fragment has no context.
        val activity: Context = context ?: return

        val listPopupWindow = ListPopupWindow(
            activity, null,
            androidx.appcompat.R.attr.listPopupWindowStyle
        )


        // The only item is Reply, so any item click sets up a reply.
        val list = ArrayList<String>()
        list.add("Reply")

        val listAdapter = ArrayAdapter(
            activity,
            com.example.other.R.layout.layout_repley_text,
            list
        )

        listPopupWindow.verticalOffset += DensityUtils.dp2px(6f)

        // Bubbles up to 90dp wide get the end-aligned background; wider ones get the plain one.
        if (v.width <= DensityUtils.dp2px(90f)) {
            listPopupWindow.setBackgroundDrawable(
                ContextCompat.getDrawable(
                    activity,
                    R.drawable.list_popup_window_chat_end
                )
            )
        } else {
            listPopupWindow.setBackgroundDrawable(
                ContextCompat.getDrawable(
                    activity,
                    R.drawable.list_popup_window_chat
                )
            )
        }

        listPopupWindow.setAdapter(listAdapter)
        listPopupWindow.anchorView = v

        // item listener
        listPopupWindow.setOnItemClickListener { _, _, _, _ ->

            var msgContent: ChatContentModel? = null
            msgContent = ChatContentModel()
            // On a parse failure the reply is not set; the error is logged and reported to
            // CrashReport, and the popup still closes.
            try {
                msgContent = CommonConfig.AccountManager.getInstance().gson!!
                    .fromJson(msg.content, ChatContentModel::class.java)
                // chatId, not id, identifies the replied message.
                replyMsgId = msg.chatId.toString()
                replyMsgStr = msgContent.text
                binding?.replyHintCl?.visibility = View.VISIBLE
                binding?.replyHintTv?.text = msgContent.text
            } catch (e: Exception) {
                DebugLogger.errorWithThrowable("msg_error", msg.content, e)
                val ee = Throwable("chat msg:" + msg.content)
                CrashReport.postCatchedException(ee)
            }
            listPopupWindow.dismiss()
        }

        listPopupWindow.show()
    }

    /**
     * 最新消息插入,带延迟插入动画，让消息看起来是一条一条冒出来的
     */
    private fun insertLatestMsgDelayed(
        data: List<ChatItem>, adapter: RecyclerView.Adapter<*>,
        chatFragment: ChatFragment
    ) {
        // Item i is inserted i seconds later. Three items therefore appear at 0, 1 and 2 s, each
        // followed by a jump to the last row.
        for (i in data.indices) {
            ThreadUtil.runOnMainThreadDelayed({
                (adapter as ChatAdapter).insertMsg(data[i], false)
                var lastIndex = adapter.itemCount
                chatFragment.binding?.apply {
                    list?.scrollToPosition(lastIndex - 1)
                }
            }, i * 1000L)
        }
    }

    private fun handleLatestMsgInserted(
        data: List<ChatItem>, chatFragment: ChatFragment
    ) {
        // Shows the gift hint when the user's last text is more than 30 s old, inserts all the
        // items at once and jumps to the end.
        if (data.size > 0) {
            if (chatFragment.checkLastMsgSendTime(data)) {
                chatFragment.showGiftAnimation()
            }

            chatFragment.binding?.list?.apply {
                this.adapter?.let {
                    val chatAdapter = it as ChatAdapter
                    chatAdapter.insertLatestMsg(data)
                    var lastIndex = chatAdapter.itemCount
                    chatFragment.binding?.apply {
                        list?.scrollToPosition(lastIndex - 1)
                    }
                }
            }
        }
        // Runs even for an empty list, so special chats always get their greetings.
        chatFragment.checkCreateWelcome()
    }

    private fun runShowGiftHint(chatFragment: ChatFragment) {
        chatFragment.showGiftAnimation()
        chatFragment.showGiftHintRb = null
    }

    private fun updateHistoryAndScroll(
        adapter: RecyclerView.Adapter<*>,
        historyList: ArrayList<ChatItem>, chatFragment: ChatFragment
    ) {
        (adapter as ChatAdapter).updateHistoryMsg(historyList)
        var lastIndex = adapter.itemCount
        // An empty history leaves the scroll alone instead of jumping to -1.
        if (lastIndex > 0) {
            chatFragment.binding?.apply {
                list?.scrollToPosition(lastIndex - 1)
            }
        }
    }

    private fun insertMsgAndScroll(chatFragment: ChatFragment, msg: ChatItem, isSend: Boolean) {
        chatFragment.binding?.list?.apply {
            if (this == null) {
                return  // reference is null
            }

            // Nothing is inserted before initView has set the adapter.
            if (this.adapter == null) {
                return
            }
            (chatFragment.binding?.list?.adapter as ChatAdapter)!!.insertMsg(
                    msg,
                    isSend
                )
            chatFragment.binding?.list?.apply {
                this.scrollToPosition(this.adapter!!.getItemCount() - 1);
            }

            chatFragment.updataImageList(chatFragment.girlDatas, chatFragment.momentsImageList)
        }
    }

    private fun onImagePicked(fragment: ChatFragment, images: List<Uri>) {
        // Only the first uri is used. The list is expected to hold at least one.
        val uri = images[0]
        // The MIME type from the ContentResolver decides between the image and video paths; other
        // types do nothing.
        val cr = fragment.activity?.getContentResolver()
        // Accepts MIME types starting with either "image/" or "images/"; a video is uploaded and
        // sent by uploadVideo.
        if (cr != null && (cr?.getType(uri)?.startsWith("image/") == true || cr?.getType(uri)
                ?.startsWith("images/") == true)
        ) {
            // Own and account chats, and holders of the photo privilege, transcode and upload the
            // image. Everyone else sends an image message that points at the local path, with no
            // upload.
            if (fragment.authorId == CommonConfig.AccountManager.getInstance()
                    .userId || fragment.authorId == CommonConfig.AccountManager.getInstance().accountId
                || PayUtils.hasPrivilege(VipPrivilegeKeys.getSendPhotoInMsg())
            ) {
                fragment.showLoading("")
                fragment.decodeAndUploadImg(uri)
            } else {
                // without the photo privilege the image message is built and sent on a pool thread
                ThreadUtil.runOnPoolThread {
                    val imgChatItem = ChatItem()
                    imgChatItem.msgType = "image"
                    imgChatItem.fromId = "-1"
                    //create chat content model（图片）
                    val msgContent = ChatContentModel()
                    val context = fragment.context
                    if (context != null) {
                        // When no path resolves, the pool task stops and nothing is sent. Without
                        // a context the message is sent with no imageUrl.
                        val url = MediaPathUtils.getPath(context, uri) ?: return@runOnPoolThread
                        msgContent.imageUrl = url
                    }
                    msgContent.type = "image"
                    //prepare message
                    val msgGson: String?
                    msgGson = CommonConfig.AccountManager.getInstance().gson?.toJson(msgContent)
                    imgChatItem.contentModel = msgContent
                    imgChatItem.content = msgGson
                    // A free message, if any is left, is used up before the image is sent.
                    fragment.presenter?.consumeFreeMsg()

                    if ("real" == fragment.authorType) {
                    } else if ("chatGirl" == fragment.authorType) {
                    } else {
                    }
                    //send message
                    fragment.presenter?.addPendingMsg(imgChatItem)
                    val messageReportUrlParam = JSONObject()
                    try {
                        messageReportUrlParam.put("author_id_str", fragment.authorId)
                        messageReportUrlParam.put("page_url", fragment.PAGE_URL)
                        messageReportUrlParam.put(
                            LogKeys.localeKey(),
                            fragment.girl?.locale
                        )
                        UiLogHandler.getInstance().reportTask(
                            SensorsLogConst.Tasks.CHAT,
                            messageReportUrlParam
                        )
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        } else if (cr?.getType(uri)?.startsWith("video/") == true) {
            // A video whose path does not resolve returns before any upload. Index 1 makes
            // uploadVideoTask show the local item first.
            fragment.uploadVideo(MediaPathUtils.getPath(fragment.context, uri) ?: return, uri.toString(), 1)
        }
    }

    /**
     * 连续点击10次（每次间隔不超过500ms）触发隐藏设置
     */
    private fun onDisplaySettingButton() {
        // Ten taps, each within 500 ms of the one before, turn on the hidden environment flag and
        // copy the user id and ad key. Example: taps at 0, 300 and 700 ms count 3; a tap at 1300
        // ms starts over at 1.
        val currentTime = System.currentTimeMillis()
        if (mHits[0] == 0L) {
            mHits[0] = currentTime
            index = 1
            return
        }
        // The gap is measured from the previous tap, not from the first one.
        if (currentTime - mHits[index - 1] > 500L) {
            index = 1
            mHits = LongArray(10)
            mHits[0] = currentTime
            return
        }
        mHits[index++] = currentTime
        // After a success the array is cleared, so the next tap starts a new count through the
        // first branch.
        if (index == 10) {
            ToastUtils.showToast("success")
            mHits = LongArray(10)
            MmkvPreferences.getDefault()
                .putBoolean(PrefKeys.EnvKeys.getKey(), true)
            val activity = activity
            if (activity != null) {
                val systemText = ChannelInfo.userId + "\n" +
                        MmkvPreferences.getDefault()
                            .getString(PrefKeys.AdKeysHolder.adKey())
                SystemUtil.copyText(systemText, activity)
            }
        }
    }

    /**
     * Logs the click, hides the keyboard, refreshes the panel's girl data and shows the panel on
     * the activity's fragment manager at tab index. Tab 0 is the default, and openGiftPopToTab
     * opens tab 1.
     */
    internal fun openGiftPan(index: Int = 0) {
        val messageReportUrlParam = JSONObject()
        try {
            messageReportUrlParam.put(LogKeys.actionKey(), "BUTTON")
            messageReportUrlParam.put(LogKeys.getTargetKey(), "gift")
            messageReportUrlParam.put(LogKeys.typeKey(), "REDIRECT")
            messageReportUrlParam.put("page_url", "Dialogue")
            messageReportUrlParam.put("author_id_str", authorId)
            UiLogHandler.getInstance().reportClick(messageReportUrlParam)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        val activity = activity
        if (activity != null) {
            KeyboardHelper.hideKeyboard(activity)
        }
        giftPanDialog?.updateCoins("")
        giftPanDialog?.setIndex(index) //设置打开tab
        giftPanDialog?.setGuardStatus(girl?.guardStatus ?: "")
        giftPanDialog?.setGirl(girl)
        giftPanDialog?.setCgName(authorNickName)
        giftPanDialog?.setCgAvatar(authorAvator)
        activity?.apply {
            giftPanDialog?.show(this.supportFragmentManager, "GiftPanDialog2 ChatFragment")
        }
    }

    private fun openMorePopup() {
        showEmojiPopu()
    }

    private fun pauseSayHiHandAnim() {
        binding?.sayHelloReplyInc?.svgaIvHand?.stopAnimation()
    }

    /**
     * Shrinks all four icons together from full size to 0 over 300 ms. scaleEmoji runs the same
     * set in reverse.
     */
    private fun reScaleEmoji() {
        val pvhTranslationX = PropertyValuesHolder.ofFloat("scaleX", 1f, 0f)
        val pvhTranslationY = PropertyValuesHolder.ofFloat("scaleY", 1f, 0f)
        val objectAnimator1 = ObjectAnimator.ofPropertyValuesHolder(iconTranslate, pvhTranslationX, pvhTranslationY)
        val objectAnimator2 = ObjectAnimator.ofPropertyValuesHolder(iconPhoto, pvhTranslationX, pvhTranslationY)
        val objectAnimator3 = ObjectAnimator.ofPropertyValuesHolder(iconVideo, pvhTranslationX, pvhTranslationY)
        val objectAnimator4 = ObjectAnimator.ofPropertyValuesHolder(iconGifg, pvhTranslationX, pvhTranslationY)
        val animatorSet = AnimatorSet()
        animatorSet.setDuration(300)
        animatorSet.play(objectAnimator3).with(objectAnimator2).with(objectAnimator4).with(objectAnimator1)
        animatorSet.start()
    }

    /**
     * Replaces the adapter data and jumps to the last row without animation.
     */
    private fun scrollListToLastItem(adapter: RecyclerView.Adapter<*>, data: List<ChatItem>, en: ChatFragment) {
        (adapter as ChatAdapter).apply {
            updateMsg(data)
            if (itemCount > 0) {
                en.binding?.list?.scrollToPosition(itemCount - 1);
            }
        }
    }
    /**
     * Reuses the shared failure popup. Each show rebinds cancel and resend to this item and path,
     * so the buttons act on the latest failure.
     */
    private fun showResendCoverPopup(en: ChatFragment, chatItem: ChatItem,sourcePath: String, contentUri: String) {
        if (sendPopup == null) {
            sendPopup = EasyPopup.create().setContentView(activity, R.layout.popu_send_failed).setFocusAndOutsideEnable(false).apply().also {
                sendTip = it.findViewById(R.id.text)
                resendBtn = it.findViewById(R.id.resend)
                cancelBtn = it.findViewById(R.id.canel)
            }
        }
        // re-bound on every call so cancel removes the message this popup is shown for
        cancelBtn?.singleClick {
            sendPopup?.dismiss()
            presenter?.deleteMsg(chatItem)
        }
        sendTip?.text = resources.getString(R.string.popu_send_failed_tv4)
        // Resend goes through uploadToAliYun, which resends the cached item when the uri is
        // already in the sent-message cache.
        resendBtn?.singleClick {
            uploadToAliYun(sourcePath, contentUri)
            sendPopup?.dismiss()
        }
        sendPopup?.showAtLocation(binding?.send!!, Gravity.CENTER, 0, 0)
    }


    private fun showResendVideoPopup(en: ChatFragment, chatItem: ChatItem,sourcePath: String, contentUri: String) {
        if (sendPopup == null) {
            sendPopup = EasyPopup.create().setContentView(activity, R.layout.popu_send_failed).setFocusAndOutsideEnable(false).apply().also {
                sendTip = it.findViewById(R.id.text)
                resendBtn = it.findViewById(R.id.resend)
                cancelBtn = it.findViewById(R.id.canel)
            }
        }
        // re-bound on every call so cancel removes the message this popup is shown for
        cancelBtn?.singleClick {
            sendPopup?.dismiss()
            presenter?.deleteMsg(chatItem)
        }
        sendTip?.text = resources.getString(R.string.popu_send_failed_tv5)
        // Index 2 stops uploadVideoTask from inserting the local item a second time.
        resendBtn?.singleClick {
            uploadVideo(sourcePath, contentUri,2)
            sendPopup?.dismiss()
        }
        sendPopup?.showAtLocation(binding?.send!!, Gravity.CENTER, 0, 0)
    }

    private fun scaleEmoji() {
        val pvhTranslationX = PropertyValuesHolder.ofFloat("scaleX", 0f, 1f)
        val pvhTranslationY = PropertyValuesHolder.ofFloat("scaleY", 0f, 1f)
        val objectAnimator1 = ObjectAnimator.ofPropertyValuesHolder(iconTranslate, pvhTranslationX, pvhTranslationY)
        val objectAnimator2 = ObjectAnimator.ofPropertyValuesHolder(iconPhoto, pvhTranslationX, pvhTranslationY)
        val objectAnimator3 = ObjectAnimator.ofPropertyValuesHolder(iconVideo, pvhTranslationX, pvhTranslationY)
        val objectAnimator4 = ObjectAnimator.ofPropertyValuesHolder(iconGifg, pvhTranslationX, pvhTranslationY)
        val animatorSet = AnimatorSet()
        animatorSet.setDuration(300)
        animatorSet.play(objectAnimator3).with(objectAnimator2).with(objectAnimator4).with(objectAnimator1)
        animatorSet.start()
    }

    /**
     * Smooth-scrolls to the last row. An empty list, or an adapter that is not a ChatAdapter,
     * scrolls nowhere.
     */
    private fun scrollList() {
        var count = 0
        if (binding?.list?.adapter != null) {
            count = (binding?.list?.adapter as? ChatAdapter)?.itemCount ?: 0
        }
        if (count > 0) binding?.list?.smoothScrollToPosition(count - 1)
    }

    /**
     * A node marked for the server flags this and sends its title as a real pending message. Other
     * nodes show the title locally as a sent item. In both cases an automatic reply for the node
     * id arrives 1 s later.
     */
    private fun selectFeedBackNode(feedbackNode: FeedbackNode) {
        if (feedbackNode.ifSendServer == true) {
            CommonConfig.AccountManager.getInstance().markSendServer(true)

            // A null title sends nothing, but the reply below still follows.
            feedbackNode.nodeShowTitle?.let {
                sendMsg(it, feedbackNode)
            }
        } else {

            val msg = ChatItem()
            msg.id = 0L
            msg.dbAuthorId = authorId
            msg.msgType = "text"
            msg.fromId = (-1).toString()

            val chatContentModel = ChatContentModel()
            chatContentModel.type = "text"
            chatContentModel.text = feedbackNode.nodeShowTitle
            val gson = CommonConfig.AccountManager.getInstance().getGson()
            val jsonString = gson?.toJson(chatContentModel)
            msg.contentModel = chatContentModel
            msg.content = jsonString
            msg.feedbackNode = feedbackNode
            insertMsg(msg, true)
        }
        ThreadUtil.runDelayed({
            val msg = ChatMsgFactory.createMsg(feedbackNode.id, replyMsgId, replyMsgStr)
            insertMsg(msg, false)
        }, 1000L)
    }

    /**
     * Returns true when the gift was handed to the presenter, and also when the CP check declined
     * it. Returns false when the VIP check or a coin shortage stopped it. initGiftPan keeps the
     * panel open only on true.
     */
    private fun sendGift(gift: GiftModel, isGiftPop: Boolean = false): Boolean {

        // VIP gifts need the VIP-gift privilege; without it the VIP purchase opens.
        if (gift.giftType == GiftTypeKeys.getVipType() && !PayUtils.hasPrivilege(VipPrivilegeKeys.getVipGift())) {
            showVipBuyPop(
                    VipPrivilegeKeys.getVipGift(),
                    source_channel = PageKeys.getSendImageVipPrompt()
            )
            return false
        }

        if (gift.giftType == GiftTypeKeys.getCpType()) {


            // The CP check's callback reopens the gift panel when it is not visible.
            val canSend = PopuWindowsHint.checkCanSendCpGift(activity, gift, girl?.loveInfo, binding?.gift) {
                if (!(giftPanDialog?.isVisible == true)) {
                    openGiftPan()
                }
            }
            if (!canSend) {
                return true;
            }
        }
        // new lucky need coins
        var coins = gift.coins;
        // A new-lucky gift costs its coins times giftNum, so 3 of a 10-coin gift need 30 coins.
        if (gift.giftType == GiftTypeKeys.getNewLuckyType() && gift.giftNum > 0) {
            coins = gift.coins * gift.giftNum;
        }

        var sendResult = ""
        // Free-cost gifts skip the coin check. Otherwise fewer coins than needed open the buy
        // popup and record the result "fail".
        if (CommonConfig.AccountManager.getInstance().getCoins() < coins && gift.costType != CoinKeys.getFreeGift()) {
            ToastUtils.showToast("coins not enough to send gift~")

            showBuyVipAndCoins(1, 0, resources.getString(R.string.Buy_Vip_And_Coins_tv21), "", "",
                    "send_gift", authorId, AvatarLoader.getInstance().resolveUrl(authorId, girl?.avatarList?.get(0)?.url ?: ""), "", "", "chatGift",
                    ChatFragmentSendGiftSuccess(isGiftPop, this), ChatFragmentSendGiftCancel(), girl?.locale ?: "")

            sendResult = "fail"
        } else {

            // The call-limit gift coins, or null when there is no limit, go to the presenter along
            // with the gift.
            presenter?.sendGift(gift, callLimitInfo.value?.callLimitGiftCoins)

            AnalyticsEventLogger.logGiftSent(gift)

            sendResult = "sucess"
        }

        // 统计点击
        val reportGiftClickParams = JSONObject();
        try {
            reportGiftClickParams.put(LogKeys.getGiftNameKey(), gift.name);
            reportGiftClickParams.put(LogKeys.typeKey(), "CARD");
            reportGiftClickParams.put(LogKeys.statusKey, "OPEN");
            reportGiftClickParams.put(LogKeys.localeKey(), girl?.locale ?: "");
            reportGiftClickParams.put("author_id_str", girl?.authorId);
            reportGiftClickParams.put("page_url", "Dialogue");
            reportGiftClickParams.put("library", sendResult);
            reportGiftClickParams.put("page_url_parameter", authorId);
            reportGiftClickParams.put("project_type", gift.id);
            // if_charge is 1 only for gifts that cost coins.
            reportGiftClickParams.put("if_charge", if (gift.costType == CoinKeys.getCoins()) 1 else 0);
            reportGiftClickParams.put(LogKeys.getGiftSourceKey(), if (gift.giftSource == GiftSource.skill) GiftKeys.getSkillGift() else GiftKeys.getCommonGift());

            UiLogHandler.getInstance().reportClick(reportGiftClickParams);
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return sendResult == "sucess"
    }

    /**
     * Sorts by coins, ascending. A null gift counts as 0.
     */
    private class GiftCoinsComparator : Comparator<GiftModel> {
        override fun compare(o1: GiftModel, o2: GiftModel): Int {
            return (o1?.coins ?: 0) - (o2?.coins ?: 0)
        }
    }

    /**
     * Sends the cheapest gift that costs at least the given coins, skipping VIP and lucky types.
     * With gifts of 10, 50 (VIP) and 80 coins and a limit of 40, the 80-coin gift goes out. With
     * no such gift nothing is sent.
     */
    private fun sendGiftsWorthCoins(callLimitGiftCoins: Int) {
        CommonConfig.AccountManager.getInstance().getGiftList()?.sortedWith(GiftCoinsComparator())?.toCollection(ArrayList())?.forEach {
            if (it.coins >= callLimitGiftCoins) {
                if (it.giftType == GiftTypeKeys.getVipType() || it.giftType == GiftTypeKeys.getLuckyType()) {
                } else {
                    sendGift(it)
                    return
                }
            }
        }
    }

    /**
     * Queues text without the coin checks of onSendClick and reports a CHAT task. The feedback
     * node, when one is given, travels on the item.
     */
    private fun sendMsg(txt: String, feedbackNode: FeedbackNode? = null) {
        val chatItem = ChatItem()
        chatItem.msgType = "text"
        chatItem.fromId = "-1"
        chatItem.feedbackNode = feedbackNode

        val chatModel = ChatContentModel()
        chatModel.setType("text")
        chatModel.setText(txt)
        val json: String? = CommonConfig.getInstance().getGson()?.toJson(chatModel)
        chatItem.setContentModel(chatModel)
        chatItem.content = json
        presenter?.addPendingMsg(chatItem)

        val properties = JSONObject()
        try {
            properties.put("author_id_str", authorId)
            properties.put("page_url", PAGE_URL)
            properties.put(LogKeys.localeKey(), girl?.locale)
            UiLogHandler.getInstance().reportTask(Tasks.CHAT, properties)
        } catch (e1: Exception) {
            e1.printStackTrace()
        }
    }

    
    /**
     * Plays the full-screen animation only for a named gift that is already cached locally, and
     * only while the activity lives. The return value says whether it tried to show.
     */
    fun showBigGiftMp4Animation(giftModel: GiftModel?): Boolean {
        var isDisplay = false
        if (!giftModel?.name.isNullOrEmpty() && GiftImageLoader.isGiftCached(giftModel?.name ?: "")) {
            activity?.let {
                if (!it.isFinishing && !it.isDestroyed) {
                    isDisplay = true
                    try {
                        var avatarUrl = girl?.avatar
                        if (avatarUrl.isNullOrEmpty()) {
                            val avatarList = girl?.avatarList
                            if (!avatarList.isNullOrEmpty()) {
                                avatarUrl = girl?.avatarList?.get(0)?.url
                            }
                        }
                        val userId = CommonConfig.getInstance().getUserNickname()
                        val token = CommonConfig.getInstance().getUserAvatar()
                        // The name is non-empty here, so `!!` cannot throw.
                        val giftAnimDialog = GiftAnimDialog.newInstance(giftModel?.name!!,token,userId,avatarUrl,girl?.nickname)
                        val fragmentManager = it.supportFragmentManager
                        giftAnimDialog.show(
                            fragmentManager,
                            "GiftAnimDialog showBigGiftMp4Animation"
                        )
                    } catch (e: Exception) {
                        e.printStackTrace()
                        CrashReport.postCatchedException(e)
                    }
                }
            }
        }
        return isDisplay
    }

    /**
     * Only the three named lucky animations play. The listener receives the gift and this
     * fragment.
     */
    private fun showBigLuckyAnimation(giftModel: GiftModel?): Boolean {
        var isDisplay = false
        if (!giftModel?.name.isNullOrEmpty() && (giftModel?.name == AnimTypeKeys.getFirstLuckyGift() || giftModel?.name == AnimTypeKeys.getSecondLuckyGift() || giftModel?.name == AnimTypeKeys.getThirdLuckyGift())) {
            activity?.let {
                if (!it.isFinishing && !it.isDestroyed) {
                    isDisplay = true
                    val giftAnimDialog = GiftAnimDialog.newInstance(giftModel?.name!!)
                    giftAnimDialog.setListener(GiftAnimListener(giftModel, this))
                    try {
                        val fragmentManager = it.supportFragmentManager
                        giftAnimDialog.show(
                            fragmentManager,
                            "GiftAnimDialog showBigLuckyAnimation"
                        )
                    } catch (e: Exception) {
                        e.printStackTrace()
                        CrashReport.postCatchedException(e)
                    }
                }
            }
        }
        return isDisplay
    }

    /**
     * Needs both girl and cpOutfit. The listener receives the dialog wrapped in a Ref, this
     * fragment and the outfit.
     */
    private fun showBuyCpOutfit() {
        if (girl != null && cpOutfit != null) {
            var buyCpOutfitDialog = BuyCpOutfitTabDialog.newInstance(girl!!, cpOutfit!!)
            buyCpOutfitDialog.myListener = BuyCpOutfitPurchaseListener(Ref.ObjectRef<BuyCpOutfitTabDialog>().also { it.element = buyCpOutfitDialog }, this, cpOutfit!!)
            buyCpOutfitDialog.show(
                childFragmentManager,
                "BuyCpOutfitTabDialog"
            )
        }
    }

    private fun showBuyFailedDialog(context: ChatFragment, tips: String) {
        try {
            var dialog = if (context.activity != null) Dialog(context.activity!!) else null
            val contentView =
                LayoutInflater.from(context.activity).inflate(ConfigR.layout.popu_success, null)
            dialog?.setContentView(contentView)
            dialog?.show()
            dialog?.setCancelable(false)
            contentView.findViewById<TextView>(OtherR.id.buy_number_et).text = tips
            contentView.findViewById<TextView>(OtherR.id.ok).singleClick {
                dialog?.dismiss()
            }
        } catch (ignore: Throwable) {
        }
    }

    /**
     * Opens the coin-and-VIP popup. For a video call it uses the call texts, the configured buy
     * source and the private-call privilege. Otherwise it uses the WhatsApp-unlock texts, the
     * default source and the whatsapp privilege.
     */
    private fun showBuyPop(myBuyType: String, productType: Int, isVideoCall: Boolean) {
        var title = ""
        var desc = ""
        var des = ""
        var firstAnonymousAuthorId = ""
        var firstAnonymousAuthorIdAvatarUrl=""
        var authorTitle = ""
        if(isVideoCall){
            title = resources.getString(ConfigR.string.Buy_Vip_And_Coins_tv22)
            firstAnonymousAuthorId = authorId
            firstAnonymousAuthorIdAvatarUrl = AvatarLoader.getInstance().resolveUrl(authorId,girl?.avatarList?.getOrNull(0)?.url?:"")
            authorTitle = resources.getString(ConfigR.string.Buy_Vip_And_Coins_tv17)
            val girlInvite = object : ViewUtils.ClickCallBack {
                override fun enoughClick(type: Int) {
                    // Type 0 from the popup requests the girl's WhatsApp through the presenter.
                    if (type == 0 && girl!=null) {
                        presenter?.getWhatsapp(girl!!.authorId)
                    }
                }
            }
            val buyPopCallBackA = BuyPopCallBackA()
            var gl = girl?.locale?:""
            var he = CommonConfig.getInstance().getBuySource()
            var vaTips = resources.getString(ConfigR.string.Buy_Vip_And_Coins_tv59)
            showBuyVipAndCoins(productType,0,title,desc,des,"chat_video_call",firstAnonymousAuthorId,firstAnonymousAuthorIdAvatarUrl,"",authorTitle,myBuyType,girlInvite, buyPopCallBackA,gl,he,
                vaTips,VipPrivilegeKeys.privateCall
            )
        }else{
            title = resources.getString(ConfigR.string.Buy_Vip_And_Coins_tv15)
            desc = resources.getString(ConfigR.string.Buy_Vip_And_Coins_tv16)
            des = resources.getString(ConfigR.string.Buy_Vip_And_Coins_tv15)
            firstAnonymousAuthorId = authorId
            firstAnonymousAuthorIdAvatarUrl = AvatarLoader.getInstance().resolveUrl(authorId,girl?.avatarList?.getOrNull(0)?.url?:"")
            authorTitle = resources.getString(ConfigR.string.Buy_Vip_And_Coins_tv17)
            val girlInvite = object : ViewUtils.ClickCallBack {
                override fun enoughClick(type: Int) {
                    if (type == 0 && girl!=null) {
                        presenter?.getWhatsapp(girl!!.authorId)
                    }
                }
            }

            val buyPopCallBackB =
                BuyPopCallBackB()
            var gl = girl?.locale?:""
            var he = BuySourceKeys.getDefaultSource()
            var vaTips = ""
            showBuyVipAndCoins(
                productType,
                0,
                title,
                desc,
                des,
                "unlock_whatsapp",
                firstAnonymousAuthorId,
                firstAnonymousAuthorIdAvatarUrl,
                "",
                authorTitle,
                myBuyType,
                girlInvite,
                buyPopCallBackB,
                gl,
                he,
                vaTips,
                VipPrivilegeKeys.whatsapp
            )
        }
    }

    private fun showBuyVipAndCoinsPopup(context: ChatFragment,) {
        if ((context.activity != null && context.activity!!.isFinishing)) return
        if ((context.activity != null && context.activity!!.isDestroyed)) return
        context.binding?.list?.let {
            context.buyVipAndCoinEasyPopupNew?.showAtLocation(it, Gravity.BOTTOM, 0, 0)
        }
    }


    /**
     * The callback writes the second nickname only when the couple bean's other udid is this user,
     * then redraws the title.
     */
    private fun showEditCoupleNicknamePopup(id: Int, myGirl: Girl) {
        editCpPop = PopuWindowsHint.createEditCpNicknamePopup(
            getContext()!!,
            id,
            myGirl
        ) {
            if (presenter?.getCpNicknameBean()?.getAnotherUdid() == ChannelInfo.getUserId()) {
                presenter?.getCpNicknameBean()?.setNickname2(
                    CommonConfig.getInstance().cpNickname()
                )
                showNickname(myGirl)
            }
        }
        editCpPop?.let {
            it.show(binding?.btnCpName!!, activity, "chat showEditCoupleNicknamePopup")
        }
    }

    /**
     * Toggles: a call while the popup is open dismisses it. The popup is built once. The translate
     * icon follows the presenter's state, and the icons grow in after the popup shows.
     */
    private fun showEmojiPopu() {
        if (!emojiPopupDimiss) {
            dismissEmojiPopu()
            return
        }
        if (emojiPopup == null) {
            val contentView =
                LayoutInflater.from(activity).inflate(OtherR.layout.popu_emoji_chat, null)
            iconTranslate = contentView.findViewById(OtherR.id.emoji_1)
            iconPhoto = contentView.findViewById(OtherR.id.emoji_3)
            iconVideo = contentView.findViewById(OtherR.id.emoji_4)
            iconGifg = contentView.findViewById(OtherR.id.emoji_5)
            val ocl = View.OnClickListener { onEmojiPopuClick(it) }
            iconTranslate!!.setOnClickListener(ocl)
            iconPhoto!!.setOnClickListener(ocl)
            iconVideo!!.setOnClickListener(ocl)
            iconGifg!!.setOnClickListener(ocl)
            emojiPopup = QMUIPopups.popup(
                activity,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
                .preferredDirection(0)
                .view(contentView)
                .offsetYIfTop(QMUIDisplayHelper.dp2px(activity, 10))
                .offsetYIfBottom(QMUIDisplayHelper.dp2px(activity, 5))
                .dismissIfOutsideTouch(true)
                .dimAmount(0.6f)
                .arrow(false)
                .animStyle(4)
                .onDismiss { resetEmojiIcon() }
        }
        // The icon is set on every open, since translation may have changed since the last one.
        if (presenter != null && presenter!!.isTranslateOn()) {
            iconTranslate?.setImageResource(ConfigR.drawable.translateon)
        } else {
            iconTranslate?.setImageResource(ConfigR.drawable.translateoff)
        }
        emojiPopupDimiss = false
        emojiPopup?.show(binding?.editMsg!!)
        scaleEmoji()
    }

    /**
     * Every branch ends by closing the popup.
     */
    private fun onEmojiPopuClick(v: View) {
        v?.let {
            when (v.getId()) {
                OtherR.id.emoji_1 -> {
                    // Toggles translation and logs the state after the toggle.
                    presenter?.startAutoTranslate()
                    //点击log 翻译
                    val jsonObject = JSONObject()
                    try {
                        jsonObject.put(
                            LogKeys.elementNameKey(),
                            "translate"
                        )
                        jsonObject.put(LogKeys.elementTypeKey(), "BUTTON")
                        jsonObject.put(
                            LogKeys.actionKey(),
                            if (presenter?.isTranslateOn() == true)"OFF" else "ON"
                        )
                        jsonObject.put("author_id_str", authorId)
                        jsonObject.put("page_url", "Dialogue")
                        jsonObject.put("page_url_parameter", authorId)
                        UiLogHandler.getInstance().reportClick(jsonObject)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                OtherR.id.emoji_3 -> {
                    fetchPhoto()
                }

                // The same checks as onVideoCallClick, but the age notice depends on
                // isAdultTipsShown, so it shows only once.
                OtherR.id.emoji_4 -> {
                    var activity: Activity? = activity
                    if (activity != null) {
                        val result: Boolean = PopuWindowsHint.showCallLimitPopIfNeeded(
                            activity,
                            "emoji_4",
                            callLimitInfo.value,
                            authorId,
                            {
                                var callLimitGiftCoins =
                                    callLimitInfo.value!!.callLimitGiftCoins
                                if ((callLimitGiftCoins != null)) {
                                    sendGiftsWorthCoins(callLimitGiftCoins.toInt())
                                }
                            },
                            {
                                var callLimitVipLevel = callLimitInfo.value!!.callLimitVipLevel
                                if ((callLimitVipLevel != null)) {
                                    showVipBuyPop(
                                        VipPrivilegeKeys.privateCall,
                                        vipTabType = callLimitVipLevel
                                    )
                                }
                            }
                        )
                        if (!result) {
                            val data: ConfigData? = CommonConfig.getInstance().getConfigData()
                            if (data?.reviewForChild == true && !CommonConfig.getInstance().isAdultTipsShown()) {
                                val tips = getResources().getString(ConfigR.string.tips_18_years_old)
                                val okStr = getResources().getString(ConfigR.string.ok)
                                val cancelStr = getResources().getString(ConfigR.string.cancel)
                                val result: HintPopup = PopuWindowsHint.createHintPop(
                                    activity,
                                    "",
                                    tips,
                                    okStr,
                                    cancelStr,
                                    {
                                        videoCallButtonClick()
                                    },
                                    false
                                ) { }
                                activity.getWindow().getDecorView()
                                    ?.let { view ->
                                        result.show(
                                            view,
                                            activity,
                                            "ChatFragment emoji_4"
                                        )
                                    }

                                CommonConfig.getInstance().setAdultTipsShown(true)
                            } else {
                                videoCallButtonClick()
                            }
                        }
                    }
                    var jsonObject = JSONObject()
                    try {
                        jsonObject.put(LogKeys.elementNameKey(), "video")
                        jsonObject.put(LogKeys.elementTypeKey(), "BUTTON")
                        jsonObject.put(LogKeys.actionKey(), "REDIRECT")
                        jsonObject.put("author_id_str", girl?.authorId)
                        jsonObject.put("page_url", "Dialogue")
                        jsonObject.put("page_url_parameter", authorId)
                        UiLogHandler.getInstance().reportClick(jsonObject)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                OtherR.id.emoji_5 -> {
                    activity?.let {
                        KeyboardHelper.hideKeyboard(it)
                    }
                    // The keyboard is hidden now and again 300 ms later, right before the gift
                    // panel opens.
                    ThreadUtil.runOnMainThreadDelayed(object : Runnable {
                        override fun run() {
                            activity?.let {
                                KeyboardHelper.hideKeyboard(it)
                            }
                            openGiftPan()
                        }
                    }, 300)

                    var jsonObject = JSONObject()
                    try {
                        jsonObject.put(LogKeys.elementNameKey(), "gift")
                        jsonObject.put(LogKeys.elementTypeKey(), "BUTTON")
                        jsonObject.put(LogKeys.actionKey(), "OPEN")
                        jsonObject.put("author_id_str", girl?.authorId)
                        jsonObject.put("page_url", "Dialogue")
                        jsonObject.put("page_url_parameter", authorId)
                        UiLogHandler.getInstance().reportClick(jsonObject)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }

        }
        dismissEmojiPopu()
    }

    private fun resetEmojiIcon() {
        // Runs on dismiss, so an outside tap also resets the toggle flag and the photo icon.
        emojiPopupDimiss = true
        binding?.photo?.setImageResource(ConfigR.drawable.btn_open_more)
    }

    private fun onGiftPopupDismiss() {
        DebugLogger.info(TAG, "onDismiss")
        animator?.let {
            animator?.cancel()
        }
        animator = null
        mGiftPopup = null
    }

    /**
     * Shows the love level for ordinary authors. With no guard days left, only "Lv." and the level
     * show; with days left, the days show too. A tap opens the guard purchase when unguarded, or
     * the intimacy popup otherwise. Service, system and official ids hide the level.
     */
    fun showGuardGirl(girldata: Girl) {
        if (girldata?.loveInfo != null && authorId != CommonConfig.getInstance().getServiceAccountId() && authorId !=
            CommonConfig.getInstance().getSystemAccountId() && authorId != CommonConfig.getInstance().getOfficialAccountId()) {
            var loveInfo: Girl.LoveInfo? = girldata?.loveInfo
            if (loveInfo != null) {
                binding?.levelLl?.setVisibility(View.VISIBLE)
                // guardExpireDays is a numeric string. "0" counts as unguarded, while "3" shows "3
                // days left".
                if (loveInfo?.guardExpireDays
                        .isNullOrEmpty() || Integer.parseInt(loveInfo!!.guardExpireDays!!) <= 0
                ) {
                    binding?.levelTv?.setVisibility(View.VISIBLE)
                    binding?.levelGroup?.setVisibility(View.GONE)
                    binding?.levelTv?.setText("Lv." + loveInfo!!.loveLevel)
                } else {
                    binding?.levelTv?.setVisibility(View.GONE)
                    binding?.levelGroup?.setVisibility(View.VISIBLE)
                    binding?.levelIvOne?.setText("Lv." + loveInfo!!.loveLevel)
                    binding?.doubleLoveDays?.setText(loveInfo!!.guardExpireDays + " days left")
                }
                // The click re-checks the days from the same loveInfo object, so a later
                // updateLoveInfo does not change this branch.
                binding?.levelLl?.let { levelLl ->
                    levelLl.singleClick {
                        if (loveInfo?.guardExpireDays
                                .isNullOrEmpty() || Integer.parseInt(loveInfo!!.guardExpireDays!!) <= 0
                        ) {
                            clickGuard(privilegeType = GuardGirlTypes.levelEntry())
                        } else {
                            var layout: HintPopup? = activity?.let {
                                PopuWindowsHint.createIntimacyPop(
                                    it,
                                    {},
                                    {
                                        openGiftPan()

                                    },
                                    girl = girldata
                                )
                            }
                            rootView?.let { view ->
                                layout?.show(
                                    view, getActivity(), "ChatFragment levelLl showIntimacyPrivilegeUpgrade"
                                )
                            }

                        }

                        val jsonObject = JSONObject()
                        try {
                            UiLogHandler.getInstance().reportEvent(
                                SensorsLogSender.Events.click_msg_detail_loveDetail,
                                jsonObject
                            )
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        Unit
                    }

                }
            }
        } else {
            binding?.levelLl?.setVisibility(View.GONE)
        }
    }

    /**
     * The result returns through onActivityResult under playRequestCode, where a returned item is
     * unlocked.
     */
    fun showImageDetail(msg: ChatItem) {
        val intent = Intent(getActivity(), ChatImageActivity::class.java)
        intent.putExtra(ChatImageActivity.getSourceArg(), "chat")
        intent.putExtra("data", msg)
        intent.putExtra(ChatImageActivity.getGirlArg(), girl)
        startActivityForResult(intent, playRequestCode)
    }

    private fun dismissListGuidePopu(
        popuWindowsGuide: QMUIPopup?,
        likeIcon: ImageView
    ) {
        popuWindowsGuide?.dismiss()
    }

    private fun markGuideShown() {
        MmkvPreferences.getDefault().putBoolean(
            PrefKeys.listGuideShown(),
            true
        )
    }

    /**
     * Builds the bottom-sheet menu on the main thread on every call. Like and its divider hide for
     * a liked girl. A blocked chat shows "remove block" instead of "move". Every item dismisses
     * the sheet before acting.
     */
    private fun showMenuPop(authorId: String, location: View) {
        ThreadUtil.runOnMainThread(object : Runnable {
            override fun run() {
                val inflater = LayoutInflater.from(activity)
                val view = inflater.inflate(ConfigR.layout.pop_menu_layput, null)
                val girlIcon = view.findViewById<View>(OtherR.id.girl_icon) as ImageView
                initIcon(girlIcon)

                // likeSuccess sets liked, so the item disappears from the next menu.
                if (girl?.liked == true) {
                    view.findViewById<TextView>(ConfigR.id.pop_like)?.visibility = View.GONE
                    view.findViewById<View>(ConfigR.id.pop_line1)?.visibility = View.GONE
                } else {
                    view.findViewById<TextView>(ConfigR.id.pop_like)?.visibility = View.VISIBLE
                    view.findViewById<View>(ConfigR.id.pop_line1)?.visibility = View.VISIBLE
                }
                val removeChat = view.findViewById<TextView>(ConfigR.id.pop_remove_chat)
                view.findViewById<View>(ConfigR.id.pop_line4)?.visibility = View.VISIBLE
                removeChat?.visibility = View.VISIBLE
                removeChat?.let {
                    it.singleClick { textView ->
                        menuDeleteChat(authorId, it)
                    }
                }
                view.findViewById<TextView>(ConfigR.id.pop_like)?.let {
                    it.singleClick { textView ->
                        menuLike(authorId, it)
                    }
                }
                val moveTxt = view.findViewById<TextView>(ConfigR.id.pop_move)
                val removeBlock = view.findViewById<TextView>(ConfigR.id.pop_remove_block)
                if (blocked) {
                    moveTxt?.visibility = View.GONE
                    removeBlock?.visibility = View.VISIBLE
                    view.findViewById<View>(ConfigR.id.pop_line3)?.visibility = View.GONE
                    view.findViewById<View>(ConfigR.id.pop_line2)?.visibility = View.VISIBLE
                } else {
                    moveTxt?.visibility = View.VISIBLE
                    removeBlock?.visibility = View.GONE
                    view.findViewById<View>(ConfigR.id.pop_line3)?.visibility = View.VISIBLE
                    view.findViewById<View>(ConfigR.id.pop_line2)?.visibility = View.GONE
                }

                moveTxt?.let {
                    it.singleClick { textView ->
                        menuMove(authorId, location, it)
                    }
                }
                removeBlock?.let {
                    it.singleClick { textView ->
                        menuBlock(location, authorId, it)
                    }
                }
                view.findViewById<ConstraintLayout>(ConfigR.id.pop_report_cl)?.let {
                    it.singleClick { layout ->
                        menuReport(authorId, location, it)
                    }
                }


                view.findViewById<TextView>(ConfigR.id.pop_cancel)?.let {
                    it.singleClick { textView ->
                        menuCancel(it)
                    }
                }

                menuPop = activity?.let { BottomSheetDialog(it) }
                menuPop?.setContentView(view)
                // Not cancelable, so back and outside taps leave it open; only an item closes it.
                menuPop?.setCancelable(false)
                // Clears the sheet container's background so the layout's own shape shows. A
                // failed cast is only printed.
                try {
                    (view.parent as ViewGroup).setBackgroundColor(Color.TRANSPARENT)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                menuPop?.show()
            }

        })
    }

    /**
     * Confirming reports the action and clears the history through the presenter.
     */
    private fun menuDeleteChat(authorId: String, it: TextView) {
        menuPop?.dismiss()
        val confirmPop = PopuWindowsHint.showConfirmPopup(
            activity!!,
            "",
            resources.getString(R.string.delete_chat_history_desc),
            resources.getString(R.string.ok),
            resources.getString(R.string.cancel),
            {
                val logInfo = JSONObject()
                try {
                    logInfo.put(LogKeys.getUserIdKey(), authorId)
                    logInfo.put(LogKeys.localeKey(), girl?.locale?:"")
                    logInfo.put(LogKeys.typeKey(), "Dialogue")
                    UiLogHandler.getInstance().reportEvent(SensorsLogSender.Events.clear_message, logInfo)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                presenter?.clearChatHistory()

            },
            false
        )
        confirmPop.show(binding?.list, activity, "ChatFragment remove_chat")
    }

    /**
     * Reports the like and sends it through the presenter. likeSuccess updates girl when the
     * LIKE_GIRL event arrives.
     */
    private fun menuLike(authorId: String, it: TextView) {
        menuPop?.dismiss()
        val extraInfo = JSONObject()
        try {
            extraInfo.put(LogKeys.actionKey(), "like")
            extraInfo.put(LogKeys.elementKey(), "BUTTON")
            extraInfo.put(LogKeys.getValueKey(), "LIKE")
            extraInfo.put(LogKeys.getUserIdKey(), authorId)
            extraInfo.put(LogKeys.typeKey(), "message_detail")
            extraInfo.put(LogKeys.localeKey(), girl?.locale?:"")
            extraInfo.put(LogKeys.sourceKey(), "Other")
            UiLogHandler.getInstance().reportClick(extraInfo)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        presenter?.sendLike()
    }

    private fun menuMove(authorId: String, location: View, it: TextView) {
        menuPop?.dismiss()
        showMoveConfirm(authorId, location)
    }

    /**
     * Reached from the remove-block item. Confirming calls blockUser with CancelKeys.cancel and
     * clears blocked.
     */
    private fun menuBlock(
        location: View,
        authorId: String,
        it: TextView
    ) {
        menuPop?.dismiss()
        var hintPopup: HintPopup? = null
        context?.apply {
            val string = resources.getString(R.string.pop_tips2)

            hintPopup = PopuWindowsHint.showBlockPopup(this, string,
                { },
                {
                    presenter?.blockUser(
                        authorId,
                        authorType,
                        CancelKeys.cancel
                    )
                    blocked = false
                },
            true,
            confirmText = resources.getString(R.string.pop_tips3),
            cancelText = resources.getString(R.string.cancel))
        }
        hintPopup?.let {hp->
            hp.show(
                location,
                activity,
                "ChatFragment pop_remove_block"
            )
        }
    }

    private fun menuReport(
        authorId: String,
        location: View,
        it: ConstraintLayout,
    ) {
        menuPop?.dismiss()
        showReportPopu(authorId, location)
    }

    private fun menuCancel(it: TextView) {
        menuPop?.dismiss()
    }

    /**
     * Confirming blocks with CancelKeys.empty, logs it and finishes the activity. Cancel does
     * nothing.
     */
    private fun showMoveConfirm(authorId: String, location: View) {
        ThreadUtil.runOnMainThread {
            activity?.apply {
                val title = resources.getString(R.string.move_to_block_confirm_tv1)
                val desc =
                    resources.getString(R.string.move_to_block_confirm_tv2)
                val ok = resources.getString(R.string.move_to_block_confirm_tv4)
                val cancel = resources.getString(R.string.move_to_block_confirm_tv3)
                val showConfirmPopup = PopuWindowsHint.showConfirmPopup(this, title, desc, ok, cancel,
                    {
                        presenter?.blockUser(
                            authorId, authorType,
                            CancelKeys.empty
                        )
                        blocked = true
                        SensorLogReporter.logBlockClick(UserSession.getSourcePageName(),authorId,authorlocale, EntryChannelKeys.other)
                        // The activity closes right after the block request is sent.
                        this@ChatFragment.activity?.finish()
                    },
                    true, onCancel = {
                        // close nothing need
                    })
                showConfirmPopup.show(location, this, "showMoveConfirm")
            }
        }
    }

    //显示标题昵称，有 CP 装扮时使用 CP 样式
    private fun showNickname(girl: Girl?) {
        // A couple outfit id above 0 shows both nicknames in the outfit style, with "AA" and "BB"
        // standing in for missing names.
        if ((presenter?.getCpNicknameBean()?.outfitId ?:0) > 0){
            binding?.let { binding ->
                binding.titleTop?.let { view ->
                    view.setEndNickname(presenter?.getCpNicknameBean()?.nickname2 ?: "BB")
                        .setStartNickname(presenter?.getCpNicknameBean()?.nickname1 ?: "AA")
                        .setCpBackground(presenter?.getCpNicknameBean()?.outfitId!!)
                        .enableCpNickname(true,20)
                        .setTextSize(10f)
                }
            }

        }else{
            // Without an outfit, a single name shows, cut to 25 by ViewUtils.truncate, with the
            // plain title style.
            binding?.let { binding ->
                binding.titleTop?.let { view ->
                    view.setNickname(
                        ViewUtils.truncate(
                            girl?.nickname ?: authorNickName,
                            25
                        )
                    )
                        .setTextColor(ContextCompat.getColor(AppContextHolder.appContext, R.color.common_textcolor))
                        .setTypeface(R.font.metropolis_bold)
                        .setBackgrounds(null)
                        .enableCpNickname(false,0)
                        .setTextSize(12f)
                }
            }

        }

    }

    private fun photoFailedDismiss(it: Button) {
        sendPopup?.dismiss()
    }

    /**
     * 点击只关闭弹窗
     *
     * @param it
     */
    private fun photoFailedDismiss2(it: Button) {
        sendPopup?.dismiss()
    }

    /**
     * Shows text in a hint popup with a close button. onUrlClick uses it for urls in messages.
     */
    private fun showReplyHint(msg:String){
        context?.let {ctx->
            val confirmPopup =
                PopuWindowsHint.showHintPopup(
                    ctx, "", msg, "close",
                    {}, false,
                    onDismiss = {})
            confirmPopup.show(
                binding?.list,
                activity,
                "ChatFragment showReplyHint"
            )
        }

    }

    /**
     * Builds a full-screen report popup on the main thread. Reasons come from the config's
     * reportTypeMap, one radio button each. Reporting needs a selected reason; it then sends the
     * reason with the note, posts REPORT_AUTHOR and finishes the activity.
     */
    private fun showReportPopu(authorId: String, location: View) {
        ThreadUtil.runOnMainThread {
            val popu: EasyPopup? = EasyPopup.create().setContentView(
                activity, R.layout.popu_report, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
                .setFocusAndOutsideEnable(false)
                .apply()
            var reportReason = ""
            context?.apply {
                val reportReasonData =
                    CommonConfig.AccountManager.getInstance().configData?.reportTypeMap

                // Ids start at 1 and are set by hand, so checkedRadioButtonId can find the chosen
                // button.
                var id = 1
                // Without configured reasons, the layout's own group stays as it is.
                if (!reportReasonData.isNullOrEmpty()) {
                    popu?.findViewById<RadioGroup>(R.id.group)?.removeAllViews()
                    for (entry in reportReasonData.entries) {
                        val rb = RadioButton(this)
                        val lp =
                            RadioGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT
                            )
                        lp.topMargin = DensityUtils.dpToPx(20f)
                        rb.id = id
                        rb.setButtonDrawable(getDrawable(R.drawable.popup_report_rb_select))
                        rb.tag = entry.key
                        rb.layoutParams = lp
                        rb.text = entry.value.toString()
                        rb.setTextColor(Color.WHITE)
                        rb.textDirection = View.TEXT_DIRECTION_LTR
                        ViewCompat.setLayoutDirection(rb, ViewCompat.LAYOUT_DIRECTION_RTL)
                        popu?.findViewById<RadioGroup>(R.id.group)?.addView(rb)
                        id++
                    }
                }
            }

            val editText = popu?.findViewById<EditText>(com.example.other.R.id.edit_msg)

            popu?.findViewById<View>(com.example.other.R.id.close)?.let {
                it.singleClick { popu?.dismiss() }
            }
            popu?.findViewById<View>(com.example.other.R.id.report)?.let {
                it.singleClick {
                    // "-1" is treated as no author.
                    if (authorId == "-1") {
                        ToastUtils.showToast("Wrong author information")
                        return@singleClick
                    }
                    popu?.apply {
                        val reportId = findViewById<RadioGroup>(R.id.group)?.checkedRadioButtonId
                        //取到你选中的按钮
                        val button = reportId?.let {
                            findViewById<RadioGroup>(R.id.group)?.findViewById<RadioButton>(it)
                        }
                        // Only a tagged button sets the reason, and the reason is the map key, not
                        // the label.
                        if (button?.tag != null) {
                            reportReason = button.tag.toString()
                        }
                        if (reportReason.isEmpty()) {
                            ToastUtils.showToast("Please select a reason")
                            return@singleClick
                        }
                        // The report goes out before REPORT_AUTHOR is posted. reportAuthor then
                        // stops the list sync in onStop.
                        ApiLocator.reportUser(
                            authorId, reportReason, editText?.text?.toString(),
                            ProfileKeys.chatMessage, CommonConfig.getInstance().getUserId()
                        )
                        RxBus.get().post("REPORT_AUTHOR", authorId)
                        dismiss()
                        this@ChatFragment.activity?.finish()
                    }
                }
            }
            popu?.showAtLocation(location, Gravity.CENTER, 0, 0)
        }
    }


    /**
     * 打招呼手掌 SVGA 动画，从第 0 帧开始播放
     */
    private fun showSayHiHandAnim() {
        binding?.sayHelloReplyInc?.svgaIvHand?.stepToFrame(0, true)
    }

    /**
     * 发送失败弹窗：关闭弹窗
     */
    private fun onSendFailedDismiss(button: Button) {
        sendPopup?.dismiss()
    }

    /**
     * 发送失败弹窗：重新发送消息后关闭弹窗
     */
    private fun onSendFailedRetry(msg: ChatItem, button: Button) {
        presenter?.sendPendingMsg(msg)
        sendPopup?.dismiss()
    }

    /**
     * 显示成功提示的弹窗
     */
    private fun showSuccessPopuDialog(content: String) {
        try {
            val builder: Dialog? = activity?.let {
                Dialog(
                    it
                )
            }
            val inflate = LayoutInflater.from(activity).inflate(R.layout.popu_success, null)
            builder?.setContentView(inflate)
            builder?.show()
            builder?.setCancelable(false)
            inflate.findViewById<TextView>(com.example.other.R.id.buy_number_et).text = content
            ViewClickUtils.singleClick(inflate.findViewById<TextView>(com.example.other.R.id.ok)) {
                builder?.dismiss()
            }
        } catch (e: Throwable) {
        }
    }

    /**
     * 视频失败弹窗：关闭弹窗
     */
    private fun onVideoFailedDismiss(button: Button) {
        sendPopup?.dismiss()
    }

    /**
     * 视频失败弹窗：重试后关闭弹窗
     */
    private fun onVideoFailedRetry(button: Button) {
        presenter?.loadVideo()
        sendPopup?.dismiss()
    }

    /**
     * 打开VIP购买页面
     */
    private fun showVipBuyPop(
        privilegeType: String,
        buyReason: String = "",
        author_id: String = "",
        author_country: String = "",
        vipTabType: String = MedalLevels.getEmptyString(),
        source_channel: String = ""
    ) {
        // Sets the page names by privilege, then opens AddVipActivity with the tab, privilege,
        // reason and channel as extras. Nothing happens without an activity.
        if (activity != null) {
            // setSecondPageName
            if (privilegeType == VipPrivilegeKeys.getSendPhotoInMsg()) {
                SensorLogReporter.setSecondPageName(UserSession.vipPageName())
            } else if (privilegeType == VipPrivilegeKeys.getVipGift()) {
                SensorLogReporter.setSecondPageName(UserSession.getPageName())
            } else {
                SensorLogReporter.setSecondPageName(UserSession.chatPageName())
            }

            val firstPageName = UserSession.buyPageName()
            SensorLogReporter.setFirstPageName(firstPageName)

            val intent = Intent(context, AddVipActivity::class.java)
            intent.putExtra("PARAMS_ARG", vipTabType)
            intent.putExtra("PARAMS_ARG2", privilegeType)
            intent.putExtra("PARAMS_ARG1", buyReason)
            intent.putExtra("PARAMS_ARG3", source_channel)
            startActivity(intent)
        }
    }

    /**
     * 显示购买whatsApp的弹窗
     * @param coinsPerWhatsAppParam Int?   购买whatsApp的定价
     */
    private fun showWhatsAppBuyPop(coinsPerWhatsAppParam: Int? = null) {
        // The price defaults to the config's coinsPerWhatsApp. Confirming checks coins: too few
        // open the coin purchase, enough request the WhatsApp for the girl's id. A missing girl or
        // presenter stops the request.
        val coinsPerWhatsApp: Int =
            coinsPerWhatsAppParam ?: CommonConfig.getInstance().coinsPerWhatsApp
        activity?.let {
            PopuWindowsHint.createHintPopup(
                it,
                resources.getString(R.string.pop_whats_app_title),
                resources.getString(R.string.pop_whats_app_desc),
                resources.getString(R.string.pop_whats_app_btn, coinsPerWhatsApp.toString()),
                {
                    if (!CommonConfig.getInstance().isCoinsEnough("coinsPerWhatsapp")) {
                        showBuyVipAndCoins(
                            1,
                            0,
                            resources.getString(R.string.Buy_Vip_And_Coins_tv15),
                            resources.getString(R.string.Buy_Vip_And_Coins_tv16),
                            resources.getString(R.string.Buy_Vip_And_Coins_tv15),
                            "unlock_whatsapp",
                            authorId ?: "",
                            AvatarLoader.getInstance().resolveUrl(
                                authorId,
                                girl?.avatarList?.get(0)?.url ?: ""
                            ),
                            "",
                            resources.getString(R.string.Buy_Vip_And_Coins_tv17),
                            "coinsPerWhatsapp",
                            WhatsAppPopCallback2(this@ChatFragment),
                            WhatsAppPopCallback3(),
                            girl?.locale ?: ""

                        )
                    } else {
                        var g = girl ?: return@createHintPopup
                        var p = presenter ?: return@createHintPopup
                        p.getWhatsapp(g.authorId.toString())

                    }
                }
            ).show(
                binding?.whatappNeedCoin,
                it,
                "showWhatsAppBuyPopup ChatFragment"
            )


        }


    }

    /**
     * 更新短信发送按钮的状态
     */
    private fun smsSendBtnUpdateStatus() {
        //短信功能提示
        binding?.tvSmsDesc?.let { tvSmsDesc ->
            val string = resources.getString(R.string.fragment_chat_sms_desc)
            // A null limit shows 1 in the description.
            val reward = CommonConfig.getInstance().smsSendLimit
            tvSmsDesc.text = String.format(string, (reward ?: 1).toString())
        }

        //判断是否有短信提醒权限
        if (!PayUtils.hasPrivilege(VipPrivilegeKeys.getSmsReminder())) {
            // Without the privilege the button offers the VIP purchase.
            binding?.tvSmsSend?.textResource = R.string.fragment_chat_sms_buy_vip
            binding?.tvSmsSend?.backgroundResource = R.drawable.sms_send_btn_bg

        } else {
            //剩余发送条数
            val remaining = CommonConfig.getInstance().smsRemainingCount ?: 0
            // Shown as remaining/limit, for example 2/5.
            val allNum = CommonConfig.getInstance().smsSendLimit ?: 0
            binding?.tvSmsSend?.text = context?.getString(
                R.string.fragment_chat_sms_send,
                "$remaining/$allNum"
            )
            //剩余条数为零或距上次发送时间过短时，按钮置灰
            val l = smsSendTimeMap[getAuthorUdidValue()] ?: 0L
            val time = System.currentTimeMillis() - l
            // Grey when no reminders remain or within TimeUtils.interval10m of this author's last
            // send; normal otherwise.
            if (remaining <= 0 || time <= TimeUtils.interval10m) {
                binding?.tvSmsSend?.backgroundResource = R.drawable.sms_send_btn_grey_bg
            } else {
                binding?.tvSmsSend?.backgroundResource = R.drawable.sms_send_btn_bg
            }
        }
    }

    /**
     * 跳转到群聊页面
     */
    private fun startGroupChat() {

        // Sets the page names for the group screen before starting it.
        SensorLogReporter.setSecondPageName(UserSession.chatPageName())
        SensorLogReporter.setFirstPageName(UserSession.groupPageName())
        SensorLogReporter.setPreviousPageAlt(UserSession.chatPageName())
        SensorLogReporter.setPreviousPageDefault(UserSession.chatPageName())
        SensorLogReporter.setTriggerPageDefault(UserSession.groupPageName())

        val intent = Intent(context, GroupChatActivity::class.java)
        val bundle = Bundle()
        // The avatar is the girl's avatar, else the first list url, else empty.
        bundle.run {
            putString(GroupChatFragment.getArgGroupId(), authorId)
            putString(
                GroupChatFragment.getArgGirlAvatar(),
                girl?.avatar ?: girl?.avatarList?.get(0).let { if (it != null) it.url else "" }
            )
            putString(GroupChatFragment.getArgGirlName(), girl?.nickname)
            putString(GroupChatFragment.getArgGirlId(), authorId)
            putString(GroupChatFragment.getArgGirlCountry(), girl?.locale)
            putString(GroupChatFragment.getArgGirlLibrary(), girl?.cgLibrary)
            putString(GroupChatFragment.getArgPreviousPage(), UserSession.chatPageName())
        }

        intent.putExtras(bundle)

        startActivity(intent)

        SensorLogReporter.logFansChatIconClick(
            UserSession.chatPageName()
        )
    }


    /**
     * 显示充值页面
     */
    private fun toAddCoin() {
        // Sets the page names, then opens the recharge screen.
        SensorLogReporter.setSecondPageName(UserSession.chatPageName())
        SensorLogReporter.setFirstPageName(UserSession.getCoinPageName())
        startActivity(
            Intent(
                activity,
                AddActivity::class.java
            )
        )
    }

    /**
     * 跳转到用户主页
     */
    private fun toAuthor() {
        // "real" authors and the user's own id have no profile page.
        if (authorType == "real" || authorId == CommonConfig.getInstance().userId) return
        val intent = Bundle()
        intent.run {
            putString(AuthorFragment.getAuthorAgeKey(), "" + authorAge)
            putString(AuthorFragment.getAuthorIdKey(), authorId)
            putInt(AuthorFragment.getChatId(), CommonConfig.getInstance().chatId)
            putString(
                AuthorFragment.getAuthorUdidKey(),
                if (!authorUdid.isNullOrEmpty()) authorUdid else girl?.udid
            )
            putString(AuthorFragment.getAuthorAvatorKey(), authorAvator)
            putString(AuthorFragment.getAuthorNameKey(), authorNickName)
            putBoolean(AuthorFragment.getAuthorLiked(), girl?.liked ?: false)
            putSerializable(AuthorFragment.getDataKey(), girl)
            if (!authorType.isNullOrBlank()) putString(
                AuthorFragment.getAuthorTypeKey(),
                authorType
            )
            // The number shown on screen goes along only while its row is visible and non-blank.
            binding?.whatappAccount?.let {
                if (it.visibility == View.VISIBLE && !it.text.isNullOrBlank()) {
                    putString(
                        AuthorFragment.getWhatsapp(),
                        binding?.whatappAccount?.text.toString()
                    )
                }
            }
            putString(AuthorFragment.getSourceChannelKey(), ProfileSourceChannels.chatChannel)
        }

        // The saved page names are restored first, then the chat-to-author path is set on top of
        // them.
        SensorLogReporter.run {
            setPreviousPageAlt(consumptionSecondPreviousPageBak)
            setPreviousPageDefault(consumptionPreviousPageBak)
            setTriggerPageDefault(consumptionTriggerPageBak)
            setSecondPageName(UserSession.chatPageName())

            setFirstPageName(UserSession.authorPageName())
            setPreviousPageAlt(getFirstPageName())
            setPreviousPageDefault(UserSession.chatPageName())
            setTriggerPageDefault(UserSession.authorPageName())
        }

        val intent1 = Intent(activity, AuthorDetailActivity::class.java)
        intent1.putExtras(intent)
        // The result comes back under videoCallRequestCode, which reruns initView.
        startActivityForResult(intent1, videoCallRequestCode)
    }

    private fun toFansContent() {
        // Passes the chat page and the girl to the fans screen.
        val intent = Intent(context, FansContentActivity::class.java)
        intent.putExtra(
            "ARG_PREVIOUS_PAGE",
            UserSession.chatPageName()
        )
        intent.putExtra("ARG_GIRL_DATA", girl)
        startActivity(intent)
    }

    /**
     * 跳转到播放视频页
     */
    private fun toVideoCall(item: Girl?) {
        // Reports the click, sets the page names and opens the video screen for this girl. The
        // result returns under videoCallRequestCode.
        val videoOptions = JSONObject()
        try {
            // 上报点击行为数据
            videoOptions.run {
                put(LogKeys.keyType, "BUTTON")
                put(LogKeys.getKeyName(), "video_call")
                put(LogKeys.getKeyResult(), "REDIRECT")
                put("page_url", "Dialogue")
                put("author_id_str", authorId)
                put(LogKeys.keyLocale, item?.locale ?: "")
            }

            UiLogHandler.getInstance().reportClick(videoOptions)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

        SensorLogReporter.run {

            setPreviousPageAlt(consumptionSecondPreviousPageBak)

            setPreviousPageDefault(consumptionPreviousPageBak)

            setTriggerPageDefault(consumptionTriggerPageBak)

            setSecondPageName(getFirstPageName())

            setFirstPageName(UserSession.playPageName())

            setPreviousPageAlt(getFirstPageName())

            setPreviousPageDefault(getTriggerPageAlt())

            setTriggerPageDefault(UserSession.playPageName())
        }

        // ARG_MUST_THIS_GIRL keeps the video screen on this girl; the video index is -1.
        val intent = Intent(activity, PlayVideoNewActivity::class.java).apply {
            putExtra(PlayVideoNewActivity.ARG_PARAM_DATA, item)
            putExtra(PlayVideoNewActivity.ARG_PARAM_VIDEO, -1)
            putExtra(PlayVideoNewActivity.ARG_MUST_THIS_GIRL, true)
            putExtra(PlayVideoNewActivity.ARG_PARAM_PAGE_URL, "Dialogue")
            putExtra(PlayVideoNewActivity.ARG_PARAM_CHATID, presenter?.getChatId() ?: 0)
            if (!authorType.isNullOrBlank()) {
                putExtra(PlayVideoNewActivity.ARG_PARAM_AUTHOR_TYPE, authorType)
            } else {
                putExtra(PlayVideoNewActivity.ARG_PARAM_AUTHOR_TYPE, "mock") // 如果不存在就默认为mock
            }
            // Gender and id go only for "real" and "chatGirl" authors.
            if (authorType == "real" || authorType == "chatGirl") {
                putExtra(PlayVideoNewActivity.ARG_PARAM_AUTHOR_GENDER, authorGender)
                putExtra(PlayVideoNewActivity.ARG_PARAM_AUTHOR_ID, authorId)
            }
            putExtra(PlayVideoNewActivity.ARG_PARAM_FROM, "chatDetail")
            putExtra(
                PlayVideoNewActivity.ARG_PARAM_AUTHOR_SOURCE_CHANNEL,
                "Dialogue"
            )
            // The udid falls back to authorId.
            putExtra(
                PlayVideoNewActivity.ARG_PARAM_AUTHOR_UDID,
                if (!authorUdid.isNullOrEmpty()) authorUdid else authorId
            )
        }

        startActivityForResult(intent, videoCallRequestCode)
    }

    private fun hideAuthorLive() {
        binding?.includeAuthorLive?.liveDraglayout?.visibility = View.GONE
    }

    private fun onAuthorLiveCallClick() {
        activity?.let { activity ->
            // Returns true when a call-limit popup took over the click
            val handled = PopuWindowsHint.showCallLimitPopIfNeeded(
                activity,
                "AuthorLiveController",
                callLimitInfo.value,
                authorId,
                {
                    callLimitInfo.value!!.callLimitGiftCoins?.let { sendGiftsWorthCoins(it.toInt()) }
                },
                {
                    callLimitInfo.value!!.callLimitVipLevel?.let {
                        showVipBuyPop(VipPrivilegeKeys.callLimit, vipTabType = it)
                    }
                }
            )
            if (!handled) {
                val configData: ConfigData? = CommonConfig.AccountManager.getInstance().getConfigData()
                // Under child review, the age notice is shown once before the call
                if (configData?.reviewForChild == true && !CommonConfig.AccountManager.getInstance().isAdultTipShown()) {
                    val tip = resources.getString(ConfigR.string.tips_18_years_old)
                    val ok = resources.getString(ConfigR.string.ok)
                    val cancel = resources.getString(ConfigR.string.cancel)
                    val popup = PopuWindowsHint.createTipPop(
                        activity, "", tip, ok, cancel, { videoCallButtonClick() }, false
                    ) {}
                    val decorView: View? = activity.window.decorView
                    if (decorView != null) {
                        popup.show(decorView, activity, "ChatFragment callAction")
                    }
                    CommonConfig.AccountManager.getInstance().setAdultTipShown(true)
                } else {
                    videoCallButtonClick()
                }
            }
        }
    }

    private fun applyCancelGiftStatus(msg: ChatItem) {
        // Closes the loading that canSendGift opened, then updates the gift item in the adapter.
        hideLoading();
        binding?.list?.let {
            if (it.adapter == null) return;
            (binding?.list?.adapter as ChatAdapter).updateCancelGiftStatus(msg);
        }
    }

    /**
     * Refreshes the header from server author info: avatar with retries, frame, name, country,
     * tags, gender, adapter icons and the couple-space entry. It returns first for two
     * vertical-video from values.
     */
    private fun updateAuthorDetail(girlInfo: Girl?) {
        var girl = girlInfo

        if (from == "video_vertical_1" || from == "video_vertical_2") return;
        val option = RequestOptions().skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.DATA)
            .transform(CircleCropTransform(AppManager.appContext));
        binding?.icon?.avatarIv?.let {
            AvatarLoader.getInstance().loadAvatarWithRetry(
                girlInfo?.avatarList?.firstOrNull()?.url,
                girlInfo?.authorId,
                girlInfo?.avatarList,
                it,
                option,
                DrawableTransitionOptions()
            )
        }
        // The frame id is stored in the presenter before the header resets and draws it; -1 means
        // none.
        presenter?.setAvatarFrameOutfitId(girlInfo?.avatarFrameOutfitId ?: -1)
        binding?.icon?.reset()
        binding?.icon?.setFrameFromServer(girlInfo?.avatarFrameOutfitId ?: -1)
        showNickname(girlInfo)
        val country =
            CountryHelper.getCountryName(girlInfo?.locale, girlInfo?.authorId ?: "0")
        try {
            binding?.location?.text = girlInfo?.authorId?.let { CountryHelper.getCountryName(country, it) }
        } catch (e: Throwable) {
        }
        // A null or empty tag list hides the tag row. A non-empty one gets a new horizontal
        // adapter.
        if (girlInfo?.showTagList == null || girlInfo.showTagList?.isEmpty() == true) {
            binding?.chatTag?.visibility = View.GONE
        }
        girlInfo?.showTagList?.let {
            val layoutManager =
                LinearLayoutManager(AppManager.appContext, RecyclerView.HORIZONTAL, false)
            binding?.chatTag?.layoutManager = layoutManager
            val tagAdapter = AuthorTagAdapter(OtherR.layout.adapter_item_chat_tag, it)
            binding?.chatTag?.adapter = tagAdapter
        }
        // Any gender other than "female", ignoring case, shows the male icon.
        if (!girlInfo?.gender.isNullOrEmpty()) {
            if ("female" == girlInfo?.gender?.lowercase()) {
                binding?.genderIv?.setImageResource(ConfigR.drawable.profile_icon_female)
            } else {
                binding?.genderIv?.setImageResource(ConfigR.drawable.profile_icon_male)
            }
        }

        // Passes the girl to the adapter for its message avatars.
        if (binding?.list?.adapter != null) {
            girlInfo?.let { (binding?.list?.adapter as ChatAdapter).updateIcon(it) }
            updataImageList(girlDatas, momentsImageList)
        }

        // Mock, system, service and official authors never show the couple space. Others show it
        // when showCoupleSpace is true.
        if (authorType.isNullOrEmpty() || authorType == "mock" || authorId == CommonConfig.AccountManager.getInstance()
                .getSystemAuthorId() || authorId == CommonConfig.AccountManager.getInstance()
                .getCustomerServiceAuthorId() || authorId == CommonConfig.AccountManager.getInstance().getOfficialAuthorId()
        ) {
            binding?.cpZone?.visibility = View.GONE;
        } else {
            // 根据是否开启CP空间显示对应布局
            if (girl?.showCoupleSpace == true) {
                binding?.cpZone?.visibility = View.VISIBLE;
            } else {
                binding?.cpZone?.visibility = View.GONE;
            }
        }

    }

    /**
     * Shows "<nickname> typing" with an animation at most once per TimeUtils.interval30s, and
     * hideInputingRunnable runs 10 s later. A false state moves lastInputingShowTime 10 s ahead:
     * shown at 0 s and stopped at 5 s, the next indicator can show only after 40 s, not 30 s.
     */
    fun applyInputingState(isInputing: Boolean) {
        if (isInputing) {
            val currentTime: Long = System.currentTimeMillis()
            if ((currentTime - lastInputingShowTime) > TimeUtils.interval30s) {
                binding?.titleTop?.setNickname(girl?.nickname.toString() + " " + resources.getString(ConfigR.string.fragment_chat_inputing))
                    ?.setTextColor(
                        ContextCompat.getColor(AppManager.appContext, ConfigR.color.common_textcolor)
                    )
                    ?.setTypeface(ConfigR.font.metropolis_bold)
                    ?.setBackgrounds(null)
                    ?.enableCpNickname(false, 0)
                    ?.setTextSize(12.0f)

                binding?.lavInputing?.visibility = View.VISIBLE
                binding?.lavInputing?.playAnimation()

                // Only tvInputing is hidden by this runnable. The title and the animation return
                // when a false state calls hideInputing.
                ThreadUtil.runOnMainThreadDelayed(hideInputingRunnable, 10000)
                lastInputingShowTime = System.currentTimeMillis()
            }
        } else {
            lastInputingShowTime += 10 * 1000
            hideInputing()
        }
    }

    /**
     * Builds the grid in this order: assist when assist info exists; herWish when wish gifts
     * exist, outside room-live entry; SMS for non-real ordinary authors whose girl enables the SMS
     * icon.
     */
    private fun updateMoreData() {
        val list: ArrayList<ChatMoreFeature> = ArrayList()
        if (assistGirlInfo != null) {
            val assistFeature: ChatMoreFeature = ChatMoreFeature()
            assistFeature.feature = ChatFeatureKeys.assist
            assistFeature.assistGirlInfo = (assistGirlInfo)
            list.add(assistFeature)
        }
        if (giftMenuList != null && !giftMenuList!!.isEmpty() && ActivityEntryKeys.roomLive != entranceType) {
            val giftFeature = ChatMoreFeature()
            giftFeature.setFeature(ChatFeatureKeys.herWish)
            list.add(giftFeature)
        }
        if (girl?.showSmsNotifyCgIcon == true) {
            if (authorType != "real"
                && authorId != CommonConfig.AccountManager.getInstance().getSystemAuthorId() && authorId != CommonConfig.AccountManager.getInstance()
                    .getCustomerServiceAuthorId() && authorId != CommonConfig.AccountManager.getInstance().getOfficialAuthorId()
            ) {
                val uploadPhotoFeature: ChatMoreFeature = ChatMoreFeature()
                uploadPhotoFeature.setFeature(ChatFeatureKeys.sms())
                list.add(uploadPhotoFeature)
            }
        }
        // Nothing is set while initView has not built the adapter.
        chatMoreFeaturesAdapter?.setList(list)
    }

    private fun onGiftMenuCloseClick(view: ImageView) {
        closeGiftMenu()
    }

    /**
     * Copies the gift named by the menu item, tags it with the menu source and sends it. Unknown
     * names send nothing.
     */
    private fun onGiftMenuItemClick(baseQuickAdapter: BaseQuickAdapter<*, *>, view: View, i: Int) {
        giftMenuList?.let {
            if (it.isEmpty() || i < 0 || i >= it.size) return
            val giftMenuModel = it.get(i)
            val echoGiftModel: GiftModel? = GiftImageLoader.copyGiftByName(giftMenuModel?.giftName ?: "")
            echoGiftModel?.apply {
                this.giftSource = GiftSource.menuSource
                sendGift(this)
            }
        }
    }

    override fun updateSayHelloMsgShow(sayHello: Boolean?) {
        // Posts to the main thread before touching views.
        ThreadUtil.runOnMainThread({
            applySayHelloMsgShow(sayHello)
        })
    }

    private fun applySayHelloMsgShow(sayHello: Boolean?) {
        // The say-hello panel shows only when asked for, outside system and service chats, and
        // while there is no call limit. It hides the input and the tips until tapped.
        if (sayHello == true
            && authorId != CommonConfig.AccountManager.getInstance().getSystemAuthorId()
            && authorId != CommonConfig.AccountManager.getInstance().getServiceAuthorId()
            && callLimitInfo.value == null
        ) {
            binding?.sayHelloReplyInc?.clSendSayHi?.visibility = View.VISIBLE
            binding?.strategyReplyInc?.replyRootcl?.visibility = View.INVISIBLE
            binding?.chatTipRecyclerView?.visibility = View.GONE
            binding?.msgTip?.visibility = View.GONE
            setChatLayoutVisibility(View.GONE)

            // Tapping reports a page view, restores the input and logs the tap.
            binding?.sayHelloReplyInc?.clSendSayHi?.singleClick {
                presenter?.reportPageView(PAGE_URL)
                hideStrategyMsgLayout()
                SensorLogReporter.logSayHiClick(authorId, girl?.locale ?: "")
            }

            // Each show decodes the hand animation again.
            initAnim()

        } else {
            hideStrategyMsgLayout()
        }

    }

    /**
     * Shows the strategy reply options of the latest message. With no model or a null or empty
     * option list this falls back to the say-hello check.
     */
    private fun applyStrategyMsgShow(
        chatMsg: ChatContentModel?,
        sayHello: Boolean?
    ) {

        if (chatMsg?.optionList != null && chatMsg.optionList.isNotEmpty()) {
            //显示消息推荐
            binding?.strategyReplyInc?.options1Tv?.singleClick {
                // Each option sends its current text through sendMsg, which skips the coin checks,
                // then hides the panel.
                val msg = binding?.strategyReplyInc?.options1Tv?.text
                sendMsg(msg.toString())
                hideStrategyMsgLayout()
            }
            binding?.strategyReplyInc?.options2Tv?.singleClick {
                val msg = binding?.strategyReplyInc?.options2Tv?.text
                sendMsg(msg.toString())
                hideStrategyMsgLayout()
            }

            // Showing options hides the say-hello panel, its animation, the tips and the input.
            binding?.strategyReplyInc?.replyRootcl?.visibility =  View.VISIBLE
            binding?.sayHelloReplyInc?.clSendSayHi?.visibility = View.GONE
            pauseSayHiHandAnim()

            binding?.chatTipRecyclerView?.visibility = View.GONE
            binding?.msgTip?.visibility = View.GONE
            setChatLayoutVisibility(View.GONE)


            if (chatMsg.getText().isNullOrEmpty()) {
                binding?.strategyReplyInc?.titleMsg?.text = ""
            } else {
                binding?.strategyReplyInc?.titleMsg?.text = chatMsg.getText()
            }
            // Only the first two options show. With one option, the second button keeps whatever
            // text it had before.
            if (chatMsg.optionList.size > 0) {
                binding?.strategyReplyInc?.options1Tv?.text = chatMsg.optionList[0]
            }
            if (chatMsg.optionList.size > 1) {
                binding?.strategyReplyInc?.options2Tv?.text = chatMsg.optionList[1]
            }
        } else {
            updateSayHelloMsgShow(sayHello)
        }

    }

    /**
     * Marks the path as not uploaded. A uri already in the sent-message cache resends that item
     * with a new time and closes loading. Otherwise a new image item, with the content uri as its
     * image url, is uploaded through UploadManager, and VideoUploadListener gets the result.
     */
    private fun uploadToAliYun(pickImage: String, contentUri: String) {
        CommonConfig.AccountManager.getInstance().getUploadStates()[pickImage] = false
        val chatItem = ChatItem()
        //缓存中已有的消息直接重发
        val cachedImg = CommonConfig.AccountManager.getInstance().getSentMsgCache()[contentUri]
        if (cachedImg != null) {
            copyMsg(chatItem, cachedImg)
            chatItem.sendTime = System.currentTimeMillis()
            presenter?.sendMsgWithFlag(chatItem, true)
            hideLoading()
            return
        } else {
            chatItem.msgType = "image"
            chatItem.fromId = "-1"
            chatItem.localContentUri = contentUri
            chatItem.localPath = pickImage
            val msg = ChatContentModel()
            msg.setImageUrl(contentUri)
            msg.setType("image")
            chatItem.content = CommonConfig.AccountManager.getInstance().getGson()!!.toJson(msg)

            // The listener receives the item, this fragment, the uri and the local path.
            val imageUploadListener = VideoUploadListener(chatItem,this,contentUri,pickImage)
            UploadManager.getInstance().upload("", pickImage, imageUploadListener)
        }
    }

    /**
     * A missing file gives a toast and stops. Otherwise the path is marked not uploaded, and the
     * cached item for the uri, if any, goes to uploadVideoTask on a pool thread.
     */
    private fun uploadVideo(pickImage: String, contentUri: String, currentIndex: Int) {
        val video = File(pickImage)
        if (!video.exists()) {
            hideLoading()
            ToastUtils.showToast("File doesn't exit")
            return
        }
        CommonConfig.AccountManager.getInstance().getUploadStates()[pickImage] = false
        val cachedImg = CommonConfig.AccountManager.getInstance().getSentMsgCache()[contentUri]
        ThreadUtil.runOnPoolThread { 
            uploadVideoTask(cachedImg,pickImage,contentUri,currentIndex)
        }
    }

    private fun uploadVideoTask(
        cachedImg: ChatItem?,
        pickImage: String,
        contentUri: String,
        currentIndex: Int
    ) {
        val chatItem = ChatItem()
        var videoPlayerUrl = ""

        if (cachedImg != null) {
            val msg = CommonConfig.getInstance().getGson()!!.fromJson(
                cachedImg.content,
                ChatContentModel::class.java
            )

            //以 content 开头说明仍是本地文件
            val isPlayUrl = msg.getPlayUrl()?.startsWith(ContentResolver.SCHEME_CONTENT) ?: false
            val isCover = msg.cover?.startsWith(ContentResolver.SCHEME_CONTENT) ?: false
            copyMsg(chatItem, cachedImg)

            if (isPlayUrl || isCover) {
                if (!isPlayUrl) {
                    if (!cachedImg.localCoverPath.isNullOrEmpty()) {
                        uploadVideoCover(
                            chatItem.localCoverPath,
                            contentUri,
                            pickImage,
                            chatItem
                        )
                    } else {
                        // frameAtTime gives a representative frame, or null. release runs even
                        // when setDataSource throws.
                        val mediaMetadataRetriever = MediaMetadataRetriever()
                        val frameAtTime = try {
                            mediaMetadataRetriever.setDataSource(pickImage)
                            mediaMetadataRetriever.frameAtTime
                        } finally {
                            mediaMetadataRetriever.release()
                        }
                        if (frameAtTime != null) {
                            DrawableConverter.saveBitmap(frameAtTime, { thumb, _ ->
                                videoPlayerUrl = thumb
                                // Only a first attempt (index 1) shows the local item. Retries
                                // with 2 do not add it again.
                                if (currentIndex == 1) {
                                    chatItem.fromId = ChannelInfo.getUserId()
                                    chatItem.localCoverPath = videoPlayerUrl
                                    chatItem.localCoverContentUri =
                                        AnimFileManager.getFileUri(activity!!, File(videoPlayerUrl))?.toString()
                                    presenter?.insertLocalMsg(chatItem)
                                }

                                // A finished transcode uploads the output as the cover. A failed
                                // one uploads the saved thumbnail, so a cover is sent either way.
                                val imageDir =
                                    MediaPathUtil.getTranscodeImageDir(AppContextHolder.appContext) + File.separator
                                Transcoder.with(activity)
                                    .load(videoPlayerUrl)
                                    .ignoreBy(100)
                                    .setTargetDir(imageDir)
                                    .filter { compressFile ->
                                        !TextUtils.isEmpty(compressFile) && !compressFile!!.lowercase(
                                            Locale.getDefault()
                                        ).endsWith(".gif")
                                    }
                                    .setCompressListener(object : TranscodeListener {
                                        override fun onTranscodeStart(videoWidth: Int, videoHeight: Int) {

                                        }

                                        override fun onProgress(status: Int, progress: Int, speed: Int) {

                                        }

                                        override fun onTranscodeComplete(outPutPath: String) {
                                            uploadVideoCover(outPutPath, contentUri, chatItem.localPath, chatItem)
                                        }

                                        override fun onTranscodeFailed(outPutPath: String) {
                                            uploadVideoCover(videoPlayerUrl, contentUri, chatItem.localPath, chatItem)
                                        }
                                    }).launch()

                            }, { _ ->
                                ToastUtils.showToast("get cover failed")
                            })
                        }
                    }
                } else if (!isCover) {

                    // Only the play url is local here, so the item is shown again on a first
                    // attempt and the video goes up with an empty cover path.
                    if (currentIndex == 1) {
                        chatItem.fromId = ChannelInfo.getUserId()
                        chatItem.localContentUri = contentUri
                        presenter?.insertLocalMsg(chatItem)
                    }
                    if (!cachedImg.localPath.isNullOrEmpty()) {
                        uploadVideoCover(
                            "",
                            contentUri,
                            chatItem.localPath,
                            chatItem
                        )
                    }

                } else {
                    //都是内容档，不用上传

                }
            } else {
                // Both urls are remote already, so the item is resent with a fresh time.
                chatItem.sendTime = System.currentTimeMillis()
                presenter?.sendMsgWithFlag(chatItem, true)
            }
        } else {
            val mediaMetadataRetriever = MediaMetadataRetriever()
            val frameAtTime = try {
                mediaMetadataRetriever.setDataSource(pickImage)
                mediaMetadataRetriever.frameAtTime
            } finally {
                mediaMetadataRetriever.release()
            }

            // A new video item from the user, with the content uri as its play url.
            chatItem.sendTime = System.currentTimeMillis()
            chatItem.msgType = "video"
            chatItem.fromId = ChannelInfo.getUserId()
            chatItem.localContentUri = contentUri
            chatItem.localPath = pickImage

            val msg = ChatContentModel()
            msg.setPlayUrl(contentUri)
            msg.setType("video")
            chatItem.content =
                CommonConfig.AccountManager.getInstance().getGson()!!.toJson(msg)


            // Cached before upload, so a retry with the same uri finds the item through
            // uploadVideo.
            CommonConfig.AccountManager.getInstance().getSentMsgCache()[contentUri] = chatItem
            // Without a frame, no cover is made and nothing is uploaded from here.
            if (frameAtTime != null) {
                DrawableConverter.saveBitmap(frameAtTime, { thumb, _ ->
                    videoPlayerUrl = thumb
                    chatItem.localCoverPath = thumb
                    chatItem.localCoverContentUri =
                        AnimFileManager.getFileUri(activity!!, File(videoPlayerUrl))?.toString()
                    if (currentIndex == 1) {
                        chatItem.fromId = ChannelInfo.getUserId()
                        chatItem.localContentUri = contentUri
                        presenter?.insertLocalMsg(chatItem)
                    }

                    val compressDirPath =
                        MediaPathUtil.getTranscodeDir(activity) + File.separator + System.currentTimeMillis()
                    val imageDir =
                        MediaPathUtil.getTranscodeImageDir(AppContextHolder.appContext) + File.separator
                    Transcoder.with(activity)
                        .load(videoPlayerUrl)
                        .ignoreBy(100)
                        .setTargetDir(imageDir)
                        .filter { compressFile ->
                            !TextUtils.isEmpty(compressFile) && !compressFile!!.lowercase(
                                Locale.getDefault()
                            ).endsWith(".gif")
                        }
                        .setCompressListener(object : TranscodeListener {
                            override fun onTranscodeStart(videoWidth: Int, videoHeight: Int) {

                            }

                            override fun onProgress(status: Int, progress: Int, speed: Int) {

                            }

                            override fun onTranscodeComplete(outPutPath: String) {
                                uploadVideoCover(outPutPath, contentUri, chatItem.localPath, chatItem)
                            }

                            override fun onTranscodeFailed(outPutPath: String) {
                                uploadVideoCover(videoPlayerUrl, contentUri, chatItem.localPath, chatItem)
                            }
                        }).launch()

                }, { _ ->
                    ToastUtils.showToast("get cover failed")
                })
            }

        }
    }


    //弹出视频气泡
    private fun videoCallButtonClick() {
        // Without a girl nothing happens. When the configured hint interval has passed since the
        // last hint, a popup offers buying or calling. Otherwise the call starts at once: with a
        // 60 s interval and a hint 30 s ago, it calls directly.
        val item = girl ?: return
        val currentTimeMillis = System.currentTimeMillis()
        if (currentTimeMillis - CommonConfig.getInstance().getLastVideoCallHintTime() >= CommonConfig.getInstance().getVideoCallHintInterval()) {
            activity?.let { activity ->
                val popup = PopuWindowsHint.showMakeVideoCallPop(
                    activity,
                    item,
                    {
                        showBuyPop(
                            "",
                            0,
                            true
                        )
                    },
                    {
                        toVideoCall(item)
                    }
                )
                rootView?.let { root ->
                    popup?.show(root, activity, "showMakeVideoCallPopup ChatFragment")
                }
            }
        } else {
            toVideoCall(item)
        }
    }


    private fun vip_free_text_guide_close() {
        // Hides both banners. Only VIP users get the free-message hint back.
        if (!CommonConfig.getInstance().isVip()) {
            binding?.discountCl?.visibility = View.GONE
            binding?.ivVipFreeText?.visibility = View.GONE
            binding?.editMsg?.hint = ""
        } else {
            binding?.discountCl?.visibility = View.GONE
            binding?.ivVipFreeText?.visibility = View.GONE
            binding?.editMsg?.hint = resources.getString(R.string.chat_fragment_enjoy_vip_free_now)
        }
    }


    /**
     * A null item returns. Null paths go up as empty strings, and CoverUploadListener receives the
     * item, the uri and this fragment.
     */
    fun uploadVideoCover(thumbPath: String?, contentUri: String?, videoPath: String?,item: ChatItem?) {
        val chatItem = item ?: return
        UploadManager.getInstance().upload(
            videoPath ?: "",
            thumbPath ?: "",
            CoverUploadListener(chatItem, contentUri ?: "", this)
        )
    }

    /**
     * Service, system and official chats hide the couple-nickname button, and so does a null
     * config. A config shows the button and routes its click through cpOutfitConfigClick.
     */
    override fun cpOutfitConfig(it: CpOutfitConfigBean?) {
        if (authorId == CommonConfig.getInstance().getServiceAccountId() ||
            authorId == CommonConfig.getInstance().getSystemAccountId() ||
            authorId == CommonConfig.getInstance().getOfficialAccountId()
        ) {
            binding?.btnCpName?.visibility = View.GONE
            return
        }
        if (it != null) {
            cpOutfit = it
            binding?.btnCpName?.visibility = View.VISIBLE
            // An opened couple nickname is edited; otherwise the couple outfit is offered.
            binding?.btnCpName?.singleClick { _ ->
                if (requireActivity().isFinishing) return@singleClick
                binding?.btnCpName?.let { button -> cpOutfitConfigClick(it, this, button) }
            }
        } else {
            binding?.btnCpName?.visibility = View.GONE
        }
    }


    /**
     * Does nothing until initNotifyView has created the bar.
     */
    @Subscribe(tags = [Tag("BIG_GIFT_NOTIFY")], thread = EventThread.MAIN_THREAD)
    fun bigGiftNotifyUpdate(giftWallNotice: GiftWall?) {
        giftWallNotice?.let { allStationNotifyController?.showGiftWall(it) }
    }


    /**
     * Opens the given author's chat through the presenter.
     */
    fun fetchMsg(anotherId: String?, chatId: Int?, hideMsgWindow: Boolean?) {
        presenter?.openAuthorChat(anotherId, chatId, hideMsgWindow)
    }

    // True when the last text message came from the current user more than 30 seconds ago.
    fun checkLastMsgSendTime(msgList: List<ChatItem>): Boolean {
        if (msgList.isEmpty()) {
            return false
        }
        // Looks only at the newest text item; gifts or images after it are ignored. A user text
        // sent at 12:00:00 returns true once more than 30 s have passed.
        val chatItem = msgList.findLast {
            it.msgType == "text"
        }
        return if (chatItem != null && chatItem.fromId == ChannelInfo.getUserId()) {
            chatItem.sendTime + 30000 < System.currentTimeMillis()
        } else {
            false
        }
    }

    /**
     * The service chat with photos turned off gets an automatic local reply instead of the picker.
     */
    override fun fetchPhoto() {
        if (authorId == CommonConfig.getInstance().getServiceAccountId() && !CommonConfig.getInstance().isServicePhotoEnabled()) {
            val chatItem = ChatMsgFactory.createMsg(null, replyMsgId, replyMsgStr)
            insertMsg(chatItem, isSend = false)
        } else {
            launcher?.let {
                SystemUtil.launchPicker(it, "PICK_IMAGE_VIDEO")
            }
        }

    }

    /**
     * Opens the picker for videos only, when the launcher exists.
     */
    override fun fetchVideo() {
        launcher?.let {
            SystemUtil.launchPicker(it, "PICK_VIDEO")
        }
    }


    /**
     * Removes the item from the adapter when the list has one.
     */
    override fun deleteMsg(msg: ChatItem) {
        binding?.list?.let {
            val adapter = it.adapter
            if (adapter != null) {
                (adapter as ChatAdapter).removeMsg(msg)
                updataImageList(girlDatas, momentsImageList)
            }
        }
    }


    /**
     * On screen, the item's holder hides its progress and cancel views, and the item's fromId
     * becomes the user's. An item off screen only gets the adapter update.
     */
    override fun hideProgress(msg: ChatItem) {
        binding?.list?.let {
            val adapter = it.adapter
            if (adapter != null) {
                val position: Int = (adapter as ChatAdapter).hideProgress(msg)
                var holder: RecyclerView.ViewHolder? = null
                binding?.list?.let {
                    holder = it.findViewHolderForLayoutPosition(position)
                }
                if (holder is ChatViewHolder) {
                    val chatViewHolder: ChatViewHolder = holder as ChatViewHolder
                    chatViewHolder.progress.visibility = View.GONE
                    chatViewHolder.cancel.visibility = View.GONE
                    msg.fromId = ChannelInfo.getUserId()
                }
            }
        }
    }


    /**
     * Sets the current chat id to -1 before finishing the activity.
     */
    fun finish() {
        CommonConfig.getInstance().setCurrentChatId(-1)
        activity?.finish()
    }


    /**
     * Creates the base class's disposable on first use and keeps it.
     */
    override fun getmCompositeDisposable(): CompositeDisposable {
        return compositeDisposable ?: CompositeDisposable().also { compositeDisposable = it }
    }

    /**
     * Used by updateWhatsapp when it charges the WhatsApp coins.
     */
    override fun getConsumeLogModel(): ConsumeLogModel {
        return ConsumeLogModel().apply {
            girlUdid = authorId ?: ""
            girlCountry = girl?.locale?:""
            cgLibrary = girl?.cgLibrary?:""
        }

    }

    /**
     * Cancels the blink and dismisses the hint while the activity lives. The dismissal calls
     * showGiftAnimation again, which isShowGiftHint stops. When the activity is finishing, only
     * the popup reference is dropped.
     */
    fun hideGiftHintAnimation() {
        if (activity?.isFinishing != true && activity?.isDestroyed != true) {
            try {
                if (animator != null) {
                    animator!!.cancel()
                }
                if (mGiftPopup != null) {
                    mGiftPopup!!.dismiss()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            animator = null
            mGiftPopup = null
        } else {
            mGiftPopup = null
        }
    }

    /**
     * Dismisses without clearing, so showLoading reuses the dialog.
     */
    fun hideLoading() {
        if(loadingDialog!=null){
            loadingDialog!!.dismiss()
        }
    }

    // Inflates the all-station notice bar on first use and places the chat layout below it.
    fun initNotifyView() {
        var clNotify = notifyRootView
        if (clNotify == null) {
            // After inflating, the layout below is constrained under the notice root and laid out
            // again.
            clNotify = binding?.vsAllStationNotify?.inflate()
            this.notifyRootView = clNotify
            (binding?.getLayoutAll?.layoutParams as ConstraintLayout.LayoutParams).topToBottom =
                R.id.cl_notify_rootview
            binding?.getLayoutAll?.requestLayout()
        }
        // The bar's width is the screen width minus 42.4dp.
        if (allStationNotifyController == null) {
            notifyRootView?.let { rootView ->
                allStationNotifyController = NoticeBar(
                    rootView,
                    CommonConfig.getInstance().getScreenWidth() - DensityUtils.dp2px(42.4f)
                )
            }

        }
    }

    /**
     * Builds the screen after initData: banner ad, call-limit tip, visibility by author kind, the
     * feedback FAQ, listeners, title editing, avatar, the ChatAdapter and its callbacks, input
     * watchers, the SMS panel and the grid. onActivityResult runs it again after a profile or call
     * returns, which sets listeners and adapters anew.
     */
    private fun initView() {
        val am = CommonConfig.getInstance()

        // Room-live entry leaves the status bar as it is.
        if (entranceType != ActivityEntryKeys.getRoomLive()) {
            activity?.let { StatusBarHelper.fitStatusBar(it, binding?.bar) }
        }
        // 加载顶部横幅广告（仅在配置可用时）
        if (AdManager.isConfigAvailable()) {
            // With banner views ready, the stub is inflated now. Otherwise onBannerAdListener does
            // that once the ad is ready.
            if (AdManager.hasBannerViews) {
                if (binding?.bannerAdContainer?.parent != null) {
                    binding?.bannerAdContainer?.inflate()
                }

                val bannerAdContainer =
                    rootView?.findViewById<RelativeLayout>(OtherR.id.banner_ad_container) as RelativeLayout
                AdManager.adContainer = (bannerAdContainer)
            } else {
                AdManager.adListener = (onBannerAdListener)
            }
        }

        // Recomposes on isKeyboardShow and callLimitInfo, both Compose state. The tip hides while
        // typing and when there is no limit.
        binding?.chatCallTipsComp?.setContent {
            if(!isKeyboardShow){
                val currentCallLimitInfo = callLimitInfo.value
                if (currentCallLimitInfo != null) {
                    CallLimitTips(
                        callLimitInfo = currentCallLimitInfo,
                        onVipPopClick = {
                            currentCallLimitInfo.callLimitVipLevel?.let { vipLevel ->
                                showVipBuyPop(VipPrivilegeKeys.callLimit, vipTabType = vipLevel)
                            }
                        },
                        onGiftPopClick = {
                            currentCallLimitInfo.callLimitGiftCoins?.let { coins ->
                                sendGiftsWorthCoins(coins)
                            }
                        }
                    )
                }
            }
        }
        // The fans entries act only when the last history said fans content is on offer.
        binding?.fansGroupChat?.let { layout ->
            layout.singleClick {
                if (fansContentShown) {
                    toFansContent()
                }
            }
        }
        binding?.fansContnt?.let { layout ->
            layout.singleClick {
                if (fansContentShown) {
                    toFansContent()
                }
            }
        }

        // 确定作者并设置UI的显示情况
        when {
            // Feedback and assistant chats hide WhatsApp, call, gift, report and tags. "real"
            // hides WhatsApp, call and photo. Other types show call and photo.
            authorId == am.feedbackId() || authorId == am.assistantId() -> {
                binding?.whatsappLl?.visibility = View.GONE
                binding?.video?.visibility = View.GONE
                binding?.gift?.visibility = View.GONE
                giftHintRightEdge = 66
                binding?.report?.visibility = View.GONE
                binding?.chatTag?.visibility = View.GONE
            }

            authorType == "real" -> {
                binding?.whatsappLl?.visibility = View.GONE
                binding?.video?.visibility = View.GONE
                binding?.photo?.visibility = View.GONE
                giftHintRightEdge = 66
            }

            authorType == "chatGirl" -> {
                binding?.whatsappLl?.visibility = View.GONE
                binding?.video?.visibility = View.VISIBLE
                binding?.photo?.visibility = View.VISIBLE
                giftHintRightEdge = 0
            }

            else -> {
                binding?.whatsappLl?.visibility = View.GONE
                binding?.video?.visibility = View.VISIBLE
                binding?.photo?.visibility = View.VISIBLE
            }
        }

        // Only the assistant chat with an admin number in room status shows the admin contact
        // button.
        if ((authorId == am.assistantId()) && !am.getRoomStatusData()?.adminWs.isNullOrEmpty()) {
            binding?.adminWhatsapp?.visibility = View.VISIBLE
            binding?.adminWhatsapp?.let { ws ->
                ws.singleClick {
                    onAdminWsClick(ws)
                }
            }
        } else {
            binding?.adminWhatsapp?.visibility = View.GONE
        }

        // The feedback chat shows the FAQ sub nodes in a wrapping flex list. Any item tap passes
        // the root node to selectFeedBackNode.
        if (authorId == am.feedbackId()) {
            val config = ChatMsgFactory.feedbackNode()
            if (config != null) {
                binding?.faqTipRecyclerView?.apply {
                    visibility = View.VISIBLE
                    binding?.faqHideShow?.visibility = View.VISIBLE
                    setNestedScrollingEnabled(false)
                    val flexboxLayoutManager = FlexboxLayoutManager(this@ChatFragment.context)
                    flexboxLayoutManager.flexDirection = FlexDirection.ROW
                    flexboxLayoutManager.justifyContent = JustifyContent.FLEX_START
                    layoutManager = flexboxLayoutManager

                    adapter = FAQListAdapter(OtherR.layout.adapter_faq_list, config.subNodeItemList)
                        .apply {
                            setOnItemClickListener { adapter, view, position ->
                                selectFeedBackNode(config)
                            }
                        }
                }
            }

        } else if (authorId == am.notificationId()) {
            binding?.faqTipRecyclerView?.visibility = View.GONE
        } else {
            // Other ids load the author info unless the id is empty. The FAQ list stays hidden.
            if (authorId.isNullOrEmpty()) {
                binding?.faqTipRecyclerView?.visibility = View.GONE
            } else {
                presenter?.loadAuthorInfo(authorType)
                binding?.faqTipRecyclerView?.visibility = View.GONE
            }
        }
        binding?.faqHideShow?.let { view ->
            view.singleClick {

                if (binding?.faqTipRecyclerView?.visibility == View.VISIBLE) {
                    binding?.faqTipRecyclerView?.visibility =
                        View.GONE
                } else {
                    binding?.faqTipRecyclerView?.visibility =
                        View.VISIBLE
                }
            }
        }
        // Back here finishes the activity directly, without the TO_MSG_DETAIL result that
        // onBackClick sets.
        binding?.back?.let { view ->
            view.singleClick { activity?.finish() }
        }
        binding?.report?.let { view ->
            view.singleClick {
                onSettingClick(view)
            }
        }

        // V-accounts whose nickname contains "Feedback" keep a text tip with no buy buttons; other
        // V-accounts hide the Get bar. Normal chats show the free messages left out of the total.
        if (isVAccount) {
            if (authorNickName.contains("Feedback")) {
                binding?.getCoin?.visibility = View.GONE
                binding?.getVip?.visibility = View.GONE
                binding?.tip?.text = resources.getString(ConfigR.string.fragment_chat_tv8)
            } else {
                binding?.getLayout?.visibility = View.GONE
            }
        } else {
            val count = am.getRemainingFreeMsg()
            binding?.tip?.text = String.format(
                resources.getString(ConfigR.string.fragment_chat_tv9), count,
                am.totalCount()
            )
        }
        if (authorId == am.notificationId()) {
            binding?.chatTag?.visibility = View.GONE
            setChatLayoutVisibility(View.GONE)
        }

        if (entranceType == ActivityEntryKeys.getRoomLive()) {
            binding?.getLayout?.visibility = View.GONE
            // 消息列表背景改为深紫色
            binding?.chatLayout?.setBackgroundColor(Color.parseColor("#FF260125"))
        }

        // 关闭消息顶部tip
        binding?.closeTip?.let { view ->
            view.singleClick {
                binding?.msgTip?.visibility = View.GONE
            }
        }

        // 添加返回键监听，处理增值功能栏的收回
        view?.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
                // BACK released while the grid is open closes the grid and is consumed. Otherwise
                // false leaves back to the activity.
                if (binding?.rvMore?.visibility == View.VISIBLE) {
                    binding?.rvMore?.visibility = View.GONE
                    // 只改变rvMore的显示状态，不改变输入框的位置

                    // 恢复sendHintCl的顶部约束
                    val sendHintParams = binding?.sendHintCl?.layoutParams as RelativeLayout.LayoutParams
                    // sendHintCl is put back above edit_layout, and the player activity is told to
                    // hide its keyboard panel.
                    sendHintParams.addRule(RelativeLayout.ABOVE, OtherR.id.edit_layout)
                    binding?.sendHintCl?.layoutParams = sendHintParams

                    // 强制重绘，确保布局更新
                    binding?.editLayout?.requestLayout()

                    // 隐藏当前键盘类型
                    (activity as? ChatViewPagerPlayerActivity)?.updateKeyboardAndMediaVisibility(false, 0)

                    return@setOnKeyListener true
                }
            }
            false
        }

        // Draws the title from girl before any server data arrives.
        showNickname(girl)


        // 标题点击：编辑昵称
        binding?.titleTop?.let { view ->
            view.singleClick {
                // et_nickname_input is a getter that creates the input on first read, so this
                // check also creates it.
                if (isNicknameEdit && et_nickname_input != null) {
                    // 保存修改
                    val newName = et_nickname_input?.text?.toString()?.trim() ?: ""
                    // An empty name shows a toast and stays in edit mode.
                    if (newName.isNotEmpty()) {
                        girl?.shortName = newName
                        binding?.nickname?.visibility = View.VISIBLE

                        activity?.let { KeyboardHelper.hideKeyboard(it) }
                        if (et_nickname_input?.windowToken != null) {
                            et_nickname_input?.clearFocus()
                        }

                        isNicknameEdit = false
                        updateNicknameDisplay()
                    } else {
                        ToastUtils.showToast(getString(ConfigR.string.name_empty))
                    }
                }else{
                    // Entering edit mode fills the input with the current short name and puts the
                    // cursor at its end.
                    isNicknameEdit = true
                    binding?.nickname?.visibility =View.GONE
                    binding?.showNicknameRl?.visibility = View.VISIBLE
                    et_nickname_input?.setText(girl?.shortName)
                    et_nickname_input?.setSelection(girl?.shortName?.length ?: 0)
                }
            }
        }

        // The country is looked up from the locale, then looked up again from that result. An
        // error leaves the text as it was.
        val locale = CountryHelper.getCountryName(girl?.locale, girl?.authorId ?: "0")
        try {
            val location = CountryHelper.getCountryName(locale, girl?.authorId ?: "0")
            binding?.location?.text = location
        } catch (e: Throwable) {
        }
        binding?.age?.text = (girl?.age).toString()
        if (!girl?.gender.isNullOrEmpty()) {
            if ("female" == girl?.gender?.lowercase()) {
                binding?.genderIv?.setImageResource(ConfigR.drawable.profile_icon_female)

            } else {
                binding?.genderIv?.setImageResource(ConfigR.drawable.profile_icon_male)
            }
        }

        // 翻译开关
        binding?.ivTranslateSwitch?.let { view ->
            view.singleClick {
                // The switch's own handler (privilege check, then the translation of the shown messages).
                onTranslateClick(view)
                // Reads the switch after onTranslateClick has run. Selected means it was on, so it
                // turns off: translate "0", the on label and the translate row shown.
                val isTranslateOn = binding?.ivTranslateSwitch?.isSelected == true
                if (isTranslateOn) {
                    girl?.translate = "0"
                    binding?.tvTranslate?.setText(ConfigR.string.item_msg_translate_on)
                    binding?.ivTranslateSwitch?.isSelected = false
                    binding?.translateLl?.visibility = View.VISIBLE
                } else {
                    girl?.translate = "1"
                    binding?.tvTranslate?.setText(ConfigR.string.item_msg_translate_off)
                    binding?.ivTranslateSwitch?.isSelected = true
                    binding?.translateLl?.visibility = View.GONE
                }
            }
        }


        val avatarList = girl?.avatarList

        // Avatar order: the default icon without a girl or avatars; "real" uses authorAvator;
        // others use the first list url with retries, then authorAvator, then the assistant icon,
        // then the default.
        if (girl == null || avatarList.isNullOrEmpty()) {
            ImageLoader2.with(AppContextHolder.appContext)
                .load(ConfigR.drawable.default_icon)
                .skipMemoryCache(false)
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .transform(CircleCropTransform(AppContextHolder.appContext))
                .error(ConfigR.drawable.default_icon)
                .into(binding?.icon?.avatarIv!!)
        } else {

            // real类型优先用authorAvator
            if (authorType == "real") {
                if (authorAvator.isNotBlank()) {
                    ImageLoader2.with(AppContextHolder.appContext)
                        .load(CacheKeyGlideUrl(authorAvator))
                        .error(ConfigR.drawable.default_icon)
                        .skipMemoryCache(false)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .transform(CircleCropTransform(AppContextHolder.appContext))
                        .into(binding?.icon?.avatarIv!!)
                } else {
                    ImageLoader2.with(AppContextHolder.appContext)
                        .load(ConfigR.drawable.default_icon)
                        .error(ConfigR.drawable.default_icon)
                        .skipMemoryCache(false)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .transform(CircleCropTransform(AppContextHolder.appContext))
                        .into(binding?.icon?.avatarIv!!)
                }
            } else {
                if (girl?.avatarList.isNullOrEmpty() || girl?.avatarList?.get(0)?.url.isNullOrEmpty()) {
                    if (authorAvator.isNotBlank()) {
                        ImageLoader2.with(AppContextHolder.appContext)
                            .load(CacheKeyGlideUrl(authorAvator))
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .skipMemoryCache(false)
                            .transform(CircleCropTransform(AppContextHolder.appContext))
                            .into(binding?.icon?.avatarIv!!)
                    } else {
                        if (authorId == am.assistantId()) {
                            ImageLoader2.with(AppContextHolder.appContext)
                                .load(ConfigR.drawable.icon_assistant_circle)
                                .skipMemoryCache(false)
                                .diskCacheStrategy(DiskCacheStrategy.DATA)
                                .transform(CircleCropTransform(AppContextHolder.appContext))
                                .error(ConfigR.drawable.icon_assistant_circle)
                                .into(binding?.icon?.avatarIv!!)
                        } else {
                            ImageLoader2.with(AppContextHolder.appContext)
                                .load(ConfigR.drawable.default_icon)
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .skipMemoryCache(false)
                                .transform(CircleCropTransform(AppContextHolder.appContext))
                                .into(binding?.icon?.avatarIv!!)
                        }
                    }
                } else {
                    AvatarLoader.getInstance().loadAvatarWithRetry(
                        if (avatarList.isNotEmpty()) (avatarList[0].url
                            ?: authorAvator) else authorAvator,
                        authorId,
                        girl?.avatarList,
                        binding?.icon?.avatarIv!!,
                        RequestOptions()
                            .error(ConfigR.drawable.error)
                            .skipMemoryCache(false)
                            .transform(CircleCropTransform(AppContextHolder.appContext))
                            .diskCacheStrategy(DiskCacheStrategy.ALL),
                        DrawableTransitionOptions.withCrossFade()
                    )
                }
            }
        }

        if (showCpAvatar) {
            val coupleName = am.coupleName()
            if (coupleName.isNullOrEmpty()) {
                binding?.icon?.setCpAvatar(
                    am.getRoomStatusData()?.coupleOutfitBean?.curCpAvatarOutfitId ?: -1,
                    "",
                    ConfigR.drawable.default_icon_round
                )
            } else {
                binding?.icon?.setCpAvatar(
                    am.getRoomStatusData()?.coupleOutfitBean?.curCpAvatarOutfitId ?: -1,
                    am.coupleName(),
                    -1
                )
            }
        }

        // 设置头像框
        presenter?.setAvatarFrameOutfitId(girl?.avatarFrameOutfitId ?: -1)

        // 重置并设置头像框
        binding?.icon?.reset()
        // reset clears the old frame before the server frame id, or -1 when none, is drawn.
        binding?.icon?.setFrameFromServer(girl?.avatarFrameOutfitId ?: -1)

        binding?.infoLayout?.let { layout ->
            layout.singleClick {
                toAuthor()
            }
        }
        binding?.getVip?.let { view ->
            view.singleClick {
                showVipBuyPop(am.vipDiscountConfig().orEmpty())
            }
        }
        binding?.getCoin?.let { view ->
            view.singleClick {
                toAddCoin()
            }
        }

        // 根据设置隐藏底部"Get"提示栏
        if (MmkvPreferences.getDefault()
                .getBoolean(PrefKeys.hideGetLayout(), false)
        ) {
            // A saved preference can hide the Get bar for good.
            binding?.getLayout?.visibility = View.GONE
        }
        binding?.list?.let { recyclerView ->
            recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
            // The adapter gets the author data and a listener whose callbacks send taps on
            // messages back here.
            val chatAdapter = ChatAdapter(
                authorId = authorId,
                authorAvator = authorAvator,
                authorNickname = authorNickName,
                authorAge = authorAge,
                authorlocale = authorlocale,
                authorDesc =  authorDesc,
                girl = girl,
                listener = object : ChatAdapter.ChatAdapterListener {

                    // Resends the gift through sendGift's checks.
                    override fun onGiftSent(
                        chatItem: ChatItem?,
                        giftModel: GiftModel
                    ){
                        sendGift(giftModel)
                    }

                    override fun onRefresh() {
                        openGiftPan()
                    }

                    // Recharge links containing "new-pay" get the source channel added. The link
                    // passed on always gets "&authorId=" appended.
                    override fun onTextClick(url: String?) {
                        am.setCoinSource("cg_recharge_link")
                        val link = if (!url.isNullOrEmpty() && url.contains("new-pay")) {
                            "$url&sourceChannel=cg_recharge_link"
                        } else {
                            url ?: ""
                        }
                        // 埋点,跳转充值页
                        val dataParams = JSONObject()
                        try {
                            dataParams.put(LogKeys.country(), girl?.locale ?: "")
                            dataParams.put(LogKeys.authorId(), authorId)
                            dataParams.put(LogKeys.userId(), am.getUserId())
                            UiLogHandler.getInstance()
                                .reportEvent(SensorsLogSender.Events.extra_coin_pay_pageshow, dataParams)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        LinkClickUtils.handleLink("", "$link&authorId=$authorId")
                    }

                    // Parses the item for the girl id and ratio, copying a translation the item
                    // lacks. Then the assist dialog opens only when uses remain and no assist is
                    // active; an expire time equal to now still counts as active here.
                    override fun onResend(chatItem: ChatItem) {
                        var model = ChatContentModel()
                        if (chatItem.content.isNotEmpty()) {
                            try {
                                val gson = am.getGson()!!
                                model = gson.fromJson(chatItem.content, ChatContentModel::class.java)
                                if (chatItem.translateStr.isNullOrEmpty() && !model.translateStr.isNullOrEmpty()) {
                                    chatItem.translateStr = model.translateStr
                                }
                            } catch (e: Exception) {
                                DebugLogger.errorWithThrowable("msg_error", chatItem.content, e)
                                CrashReport.postCatchedException(Throwable("chat msg:" + chatItem.content))
                            }
                        }
                        // 助攻次数已用完
                        if ((assistGirlInfo?.assistLeftCount ?: 0) <= 0) {
                            ToastUtils.showToast(getString(ConfigR.string.assist_use_up))
                            return
                        }
                        // 助攻仍在生效中
                        if ((assistGirlInfo?.assistExpireTime ?: 0L) >= System.currentTimeMillis()) {
                            ToastUtils.showToast(getString(ConfigR.string.assist_msg))
                            return
                        }
                        assistGirl(model.girlId, model.assistRatio, assistGirlInfo?.assistLeftCount ?: 0)
                    }

                    // Shows the intimacy-upgrade popup on the list's root view. Its second action
                    // opens the gift panel.
                    override fun onDelete(chatItem: ChatItem) {
                        var popup: HintPopup? = null
                        val currentActivity = activity
                        if (currentActivity != null) {
                            val currentGirl = girl
                            if (currentGirl != null) {
                                popup = PopuWindowsHint.createIntimacyUpgradePopup(
                                    currentActivity,
                                    { },
                                    { openGiftPan() },
                                    girl = currentGirl
                                )
                            }
                        }
                        val rootView: View? = recyclerView.getRootView()
                        if (rootView != null) {
                            popup?.show(
                                rootView, activity,
                                "ChatFragment showIntimacyPrivilegeUpgrade"
                            )
                        }
                    }

                    // Opens the admin WhatsApp when room status has one.
                    override fun onLoadMore() {
                        val adminWs = am.getRoomStatusData()?.adminWs
                        if (!adminWs.isNullOrEmpty()) {
                            am.getRoomStatusData()?.let { status ->
                                status.adminWs?.let {
                                    activity?.let { it1 -> SystemUtil.openWhatsApp(it1, it) }
                                }
                            }
                        }
                    }

                    override fun onAvatarClick(chatItem: ChatItem) {
                        toFansContent()
                    }

                    // Shows the WhatsApp purchase at the message's coins. A parse failure uses the
                    // empty model's coins.
                    override fun onReport(chatItem: ChatItem) {
                        //打开whatspp
                        var model = ChatContentModel()
                        try {
                            val gson = am.getGson()!!
                            model = gson.fromJson(chatItem.content, ChatContentModel::class.java)
                        } catch (e: Exception) {
                            DebugLogger.errorWithThrowable("msg_error", chatItem.content, e)
                            CrashReport.postCatchedException(Throwable("chat msg:" + chatItem.content))
                        }
                        showWhatsAppBuyPop(model.coins)
                    }

                    // Unlock popup for a locked image, priced at the model's coins or 40 when
                    // those are null. With enough coins the photo unlocks through
                    // ConsumeRepository and the item opens. With too few, the unlock purchase
                    // opens, and its success callback does the same.
                    override fun onTranslate(chatItem: ChatItem) {
                        var contentModel = ChatContentModel()
                        try {
                            val gson = am.getGson()!!
                            contentModel = gson.fromJson(chatItem.content, ChatContentModel::class.java)
                        } catch (e: Exception) {
                            DebugLogger.errorWithThrowable("msg_error", chatItem.content, e)
                            CrashReport.postCatchedException(Throwable("chat msg:" + chatItem.content))
                        }
                        // The price is stored in config before the popup, and the unlock call
                        // reads it back through unlockPhotoCoins.
                        am.setUnlockPhotoCoins(contentModel?.coins ?: 40)
                        activity?.let { currentActivity ->
                            PopuWindowsHint.showUnlockPopup(
                                currentActivity,
                                girl?.avatarList?.firstOrNull()?.url ?: authorAvator,
                                girl?.nickname ?: "",
                                contentModel?.coins ?: 40,
                                "image",
                                {
                                    // 金币足够时直接解锁图片，否则弹出购买VIP和金币
                                    if (am.isCoinsEnough("coinsPerUnlockPhoto")) {
                                        chatItem.locale = girl?.locale ?: ""
                                        val consumeLogModel = ConsumeLogModel()
                                        consumeLogModel.girlUdid = authorId
                                        consumeLogModel.girlCountry = girl?.locale ?: ""
                                        consumeLogModel.cgLibrary = girl?.cgLibrary ?: ""
                                        ConsumeRepository.unlockMessagePhoto(
                                            am.unlockPhotoCoins(),
                                            ConsumeTypes.unlockPhoto(),
                                            presenter?.getChatId() ?: -1,
                                            authorId,
                                            chatItem.id,
                                            consumeLogModel
                                        )
                                        updateLockedMsg(chatItem)
                                        showImageDetail(chatItem)
                                    } else {
                                        val title = recyclerView.resources.getString(ConfigR.string.Buy_Vip_And_Coins_tv48)
                                        val subTitle = recyclerView.resources.getString(ConfigR.string.Buy_Vip_And_Coins_tv49)
                                        val coinsText = String.format(
                                            recyclerView.resources.getString(ConfigR.string.Buy_Vip_And_Coins_tv50),
                                            contentModel.coins.toString()
                                        )
                                        val avatarUrl = AvatarLoader.getInstance().resolveUrl(
                                            authorId,
                                            girl?.avatarList?.firstOrNull()?.url ?: ""
                                        )
                                        val buttonText = recyclerView.resources.getString(ConfigR.string.Buy_Vip_And_Coins_tv51)
                                        showBuyVipAndCoins(
                                            1,
                                            0,
                                            title,
                                            subTitle,
                                            coinsText,
                                            "unlock_msg_picture",
                                            authorId,
                                            avatarUrl,
                                            "",
                                            buttonText,
                                            "coinsPerUnlockPhoto",
                                            {
                                                updateLockedMsg(chatItem)
                                                showImageDetail(chatItem)
                                            },
                                            object : BillingRepository.BuyCallBack {},
                                            girl?.locale ?: ""
                                        )
                                    }
                                }
                            )
                        }
                    }

                    override fun onEditPhoto(chatItem: ChatItem) {
                        chatItem.locale = girl?.locale ?: ""
                        showImageDetail(chatItem)
                    }

                    // Paid chats without coins get the no-coin purchase; otherwise nothing
                    // happens.
                    override fun onAssistClick(chatItem: ChatItem?) {
                        if (presenter?.isFreeChat() == false && !am.hasCoins()){
                            showNoCoinPopu()
                        }
                    }

                    override fun onCollapse(chatItem: ChatItem) {
                        chatItem.locale = girl?.locale ?: ""
                        showImageDetail(chatItem)
                    }

                    override fun onAuthorAvatarClick(chatItem: ChatItem) {
                        toAuthor()
                    }

                    // Feedback and notification chats tag "new-pay" links with their source and
                    // leave the country empty. Other chats pass the url as it is, with the girl's
                    // country.
                    override fun onLinkClick(title: String?, url: String?) {
                        DebugLogger.info(TAG, "title-->$title,url-->$url")
                        var country = ""
                        val sourceUrl = when (authorId) {
                            am.feedbackId() -> {
                                am.setCoinSource("feed_back_service")
                                if (!url.isNullOrEmpty() && url.contains("new-pay")) {
                                    "$url&sourceChannel=feed_back_service"
                                } else {
                                    url ?: ""
                                }
                            }
                            am.notificationId() -> {
                                am.setCoinSource("notification")
                                if (!url.isNullOrEmpty() && url.contains("new-pay")) {
                                    "$url&sourceChannel=notification"
                                } else {
                                    url ?: ""
                                }
                            }
                            else -> {
                                val link = url ?: ""
                                country = girl?.locale ?: ""
                                link
                            }
                        }
                        // 埋点,跳转充值页
                        val dataParams = JSONObject()
                        try {
                            dataParams.put(LogKeys.country(), country)
                            dataParams.put(LogKeys.authorId(), authorId)
                            dataParams.put(
                                LogKeys.userId(),
                                am.getUserId()
                            )
                            UiLogHandler.getInstance()
                                .reportEvent(SensorsLogSender.Events.extra_coin_pay_pageshow, dataParams)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        SensorLogReporter.setSecondPageName(UserSession.getSecondPageName())
                        SensorLogReporter.setFirstPageName(UserSession.getFirstPageName())
                        LinkClickUtils.handleLink(title, sourceUrl, thirdUp = UserSession.getFirstPageName())
                    }

                    override fun onUrlClick(url: String) {
                        showReplyHint(url)
                    }

                    override fun onCardClick() {
                        clickGuard(privilegeType = GuardGirlTypes.fromChat())
                    }

                    // A couple-nickname invite opens the edit popup only before expireTime. An
                    // invite whose expireTime has passed does nothing.
                    override fun onContentClick(contentModel: ChatContentModel?) {
                        if (contentModel?.outfitId != null) {
                            val nowTime = System.currentTimeMillis()
                            val expireTime = contentModel.expireTime ?: 0L
                            if (nowTime - expireTime < 0) {
                                // 打开编辑情侣昵称对话框
                                girl?.let {
                                    showEditCoupleNicknamePopup(
                                        contentModel.outfitId,
                                        it
                                    )
                                }
                            }
                        }
                    }

                    // The Reply popup is offered everywhere except feedback, notification and
                    // assistant chats.
                    override fun onItemClick(view: View, msg: ChatItem) {
                        if (authorId != am.feedbackId()
                            && authorId != am.notificationId()
                            && authorId != am.assistantId()
                        ) {
                            initializeListPopupMenu(view, msg)
                        }
                    }

                    override fun onContentClick2(contentModel: ChatContentModel?) {
                        showBuyCpOutfit()
                    }

                    // Shows loading and returns the presenter's cancel result.
                    // applyCancelGiftStatus hides the loading later.
                    override fun canSendGift(
                        chatItem: ChatItem?,
                        gift: GiftModel
                    ): Boolean {
                        showLoading("")
                        return presenter?.cancelGift(chatItem, gift) ?: false
                    }

                    // The same path as the call button: the limit popup, then the age notice under
                    // child review, then videoCallButtonClick.
                    override fun onItemClick(chatItem: ChatItem) {
                        activity?.let {
                            if (!PopuWindowsHint.showCallLimitPopIfNeeded(
                                    it,
                                    "ChatAdapter",
                                    callLimitInfo.value,
                                    authorId,
                                    onGiftPopClick = {
                                        callLimitInfo.value!!.callLimitGiftCoins?.let { coins ->
                                            sendGiftsWorthCoins(coins)
                                        }
                                    },
                                    onVipPopClick = {
                                        callLimitInfo.value!!.callLimitVipLevel?.let { vipLevel ->
                                            showVipBuyPop(VipPrivilegeKeys.callLimit, vipTabType = vipLevel)
                                        }
                                    }
                                )
                            ) {
                                // If the limit check didn't display popup, continue
                                val configData: ConfigData? = am.getConfigData()
                                if (configData != null && configData.reviewForChild == true) {
                                    // Under child review, a user who is not a minor sees the age
                                    // notice on every tap, and its OK starts the call.
                                    if (!am.isMinor()) {
                                        val confirmText: String = recyclerView.resources.getString(ConfigR.string.tips_18_years_old)
                                        val okText: String = recyclerView.resources.getString(ConfigR.string.ok)
                                        val cancelText: String = recyclerView.resources.getString(ConfigR.string.cancel)

                                        val popup = PopuWindowsHint.createHintPopup(
                                            activity = it,
                                            titleConfirm = "",
                                            confirmText = confirmText,
                                            okText = okText,
                                            cancelText = cancelText,
                                            onOkClick = { videoCallButtonClick() },
                                            callback = false,
                                            onCancelClick = { }
                                        )
                                        val decorView: View? = it.window.decorView
                                        if (decorView != null) {
                                            popup.show(
                                                decorView,
                                                it,
                                                "ChatFragment toVideoCall"
                                            )
                                        }
                                        am.setChildPromptShown(true)
                                        return
                                    }
                                }
                                videoCallButtonClick()
                            }
                        }
                    }

                    override fun onFeedbackSelect(feedbackNode: FeedbackNode) {
                        selectFeedBackNode(feedbackNode)
                    }

                    override fun onAssistantClick() {
                        toAuthor()
                    }
                },
                isShowTranslated = presenter?.isTranslateOn() ?: false, authorType = authorType,
                authorGender = authorGender,
                showCpAvatar = showCpAvatar,
                avatarFrameId = girl?.avatarFrameOutfitId?:-1
            )

            // The adapter shares the fragment's disposable, and onDestroy releases the adapter.
            chatAdapter.compositeDisposable = compositeDisposable
            recyclerView.adapter = chatAdapter

            // Replaces initListener's touch handler on the list. Down and move events ask the
            // player activity to close its keyboard and media panel, and false keeps scrolling.
            recyclerView.setOnTouchListener { v, event ->
                if (event.action == MotionEvent.ACTION_DOWN || event.action == MotionEvent.ACTION_MOVE) {
                    // 通知Activity关闭键盘
                    if (activity is ChatViewPagerPlayerActivity) {
                        (activity as ChatViewPagerPlayerActivity).updateKeyboardAndMediaVisibility(
                            false,
                            0
                        )
                    }
                }
                false
            }
            // Scrolls to the end when the list shrinks while the keyboard shows, except for the
            // audio keyboard. Empty lists are skipped.
            recyclerView.addOnLayoutChangeListener { v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
                try {
                    // 检查adapter和数据是否为空
                    recyclerView.adapter?.let { adapter ->
                        if (adapter.itemCount <= 0) {
                            return@addOnLayoutChangeListener
                        }

                        // 键盘弹出时滚动到最后一条消息
                        if (bottom < oldBottom && (isKeyboardShow)) {
                            (activity as? ChatViewPagerPlayerActivity?)?.keyboardType?.let {
                                if(it != KeyboardManager.KeyboardType.AUDIO) {
                                    scrollList()
                                }
                            }
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        binding?.gift?.let { view ->
            view.singleClick {
                openGiftPan()
            }
        }

        binding?.whatappAccountLayout?.let { view ->
            view.singleClick {

                // An empty authorId falls back to the assistant id for the purchase.
                val tempAuthorId = when {
                    authorId.isNullOrEmpty() -> am.assistantId()
                    else -> authorId
                }

                // Always priced at the configured WhatsApp coins, whatever the newest message
                // holds.
                val model = retrieveMsgModel()
                let {
                    PopuWindowsHint.showWhatsAppAccountPopup(
                        url = authorAvator ?: "",
                        coins = model.coins,
                        context = context,
                        quickPay = am.quickPayStatus() == OpenedMarker.opened,
                        quickPayPrice = am.quickPayPrice(),
                        onBuyClick = {
                            toWhatsappBrowse(
                                tempAuthorId,
                                model.coins
                            )
                        },
                        toUsClick = {
                            openGiftPan()
                        }
                    )
                }

            }
        }

        binding?.whatappNeedCoin?.let { view ->
            view.singleClick {
                // 兜底不可以信任authorId的情况
                val tempAuthorId = when {
                    authorId.isNullOrEmpty() -> am.assistantId()
                    else -> authorId
                }

                val model = retrieveMsgModel()

                // The unlock popup's actions: buy, several gift-panel openers, the VIP purchase,
                // and quoting the newest message as a reply.
                PopuWindowsHint.showWhatsAppUnlockPopup(requireActivity(), "ChatContentAdapter whatsapp_view",
                    authorAvator, binding?.thumb?.context, model.coins,
                    am.quickPayStatus() == OpenedMarker.opened,
                    am.quickPayPrice(),
                    {
                        toWhatsappBrowse(
                            tempAuthorId,
                            model.coins
                        )
                    }, {

                        if(authorId.isEmpty()){
                            openGiftPan()
                        }else{
                            openGiftPan()
                        }
                    }, {
                        openGiftPan()
                    },
                    {

                        showVipBuyPop(am.vipDiscountConfig().orEmpty())
                    },
                    {

                        replyHint(model)
                    }
                )

            }

        }

        // 通话
        binding?.video?.let { view ->
            view.singleClick {

                // A call-limit popup, when shown, ends the click.
                activity?.let {
                    if (!PopuWindowsHint.showCallLimitPopIfNeeded(
                            it,
                            "Screenshot",
                            callLimitInfo.value,
                            authorId,
                            onGiftPopClick = {
                                callLimitInfo.value?.callLimitGiftCoins?.let { coins ->
                                    sendGiftsWorthCoins(coins)
                                }
                            },
                            onVipPopClick = {
                                callLimitInfo.value?.callLimitVipLevel?.let { vipLevel ->
                                    showVipBuyPop(VipPrivilegeKeys.callLimit, vipTabType = vipLevel)
                                }
                            }
                        )
                    ) {
                        // If the limit check didn't display popup, continue
                        val configData: ConfigData? = am.getConfigData()
                        if (configData != null && configData.reviewForChild == true) {
                            if (!am.isMinor()) {
                                val confirmText: String = it.getString(ConfigR.string.tips_18_years_old)
                                val okText: String = it.getString(ConfigR.string.ok)
                                val cancelText: String = it.getString(ConfigR.string.cancel)

                                val popup = PopuWindowsHint.createHintPopup(
                                    activity = it,
                                    titleConfirm = "",
                                    confirmText = confirmText,
                                    okText = okText,
                                    cancelText = cancelText,
                                    onOkClick = { videoCallButtonClick() },
                                    callback = false,
                                    onCancelClick = { }
                                )
                                popup.show(
                                    it.window.decorView,
                                    it,
                                    "ChatFragment toVideoCall"
                                )

                                // The prompt flag is saved, and the call waits for the popup's OK.
                                am.setChildPromptShown(true)

                                return@let
                            }
                        }

                        videoCallButtonClick()
                    }
                }
            }

        }


        // 照片
        binding?.photo?.let { view ->
            view.singleClick {
                // With the send-photo privilege the picker opens (onPhotoClick); the popups below offer it to the others.
                if (PayUtils.hasPrivilege(VipPrivilegeKeys.getSendPhotoInMsg())) return@singleClick onPhotoClick(view)
                // Without the privilege: a girl with avatars shows the check-photo popup;
                // otherwise the add-photo popup offers the picker and the reply bar quotes the
                // newest message.
                val model = retrieveMsgModel()
                if (girl?.avatarList?.isNotEmpty() == true ) {
                    activity?.let { it1 ->
                        PopuWindowsHint.showCheckPhotoPopup(
                            it1,
                            am.vipDiscountConfig().orEmpty(),
                            "check_photo",
                            requireView()
                        )
                    }
                }else{
                    activity?.let { it1 ->
                        PopuWindowsHint.showAddPhotoPopup(
                            it1,
                            "user_send", "",
                            ConfigR.drawable.icon_fanli_coins_one,
                            getString(ConfigR.string.add_photo),
                            model.coins
                        ) {
                            presenter?.fetchPhoto()
                        }
                        replyHint(model)
                    }
                }
            }
        }
        // 编辑聊天信息框
        binding?.editMsg?.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_UP) {
                // Releasing a touch moves focus to the player activity's input and opens its
                // keyboard. false lets the EditText handle the touch as well.
                if (activity is ChatViewPagerPlayerActivity) {
                    (activity as ChatViewPagerPlayerActivity?)!!.editMsg.apply {
                        requestFocus()
                        showKeyboard()
                    }
                }
            }
            false
        }
        // 儿童模式提示
        if (am.getConfigData()?.reviewForChild == true) {
            // Under child review the send hint shows until closed.
            binding?.sendHintCl?.visibility = View.VISIBLE
        }

        binding?.sendHintClose?.let {
            it.singleClick {
                binding?.sendHintCl?.visibility = View.GONE
            }
        }

        binding?.send?.let { view ->
            view.singleClick {
                // Each return path hides the loading. sendChatText hides it before sending.
                showLoading("")
                val chat: String = binding?.editMsg?.text.toString()
                if (chat.isNullOrEmpty()) {
                    ToastUtils.showToast(resources.getString(ConfigR.string.msg_cant_be_empty))
                    hideLoading()
                    return@singleClick
                }

                // The check runs on the text with all whitespace removed and zero-width spaces
                // trimmed from its ends. The original text is what gets sent.
                var newstr = chat.filter { !it.isWhitespace() }.trim('\u200B')
                if (!TextHelper.isClean(newstr)) {
                    ToastUtils.showToast(resources.getString(ConfigR.string.msg_cant_be_empty))
                    hideLoading()
                    return@singleClick
                }

                when (authorId) {
                    am.feedbackId() -> {
                        pushUserChatFeedbackText(chat)
                    }

                    else -> {
                        // Feedback chats use the feedback channel. Otherwise authors with fans
                        // content take the text at once, and plain text is sent only while the
                        // author is not locked.
                        if (fansContentShown) { // 是粉丝统计
                            sendChatText(chat)
                        } else if (girl?.locked != true) {
                            sendChatText(chat)
                        } else {
                            hideLoading()
                        }
                    }
                }
            }
        }

        // Replaces the earlier focus listener: it runs onEditFocusChange, then swaps the input
        // background.
        binding?.editMsg?.setOnFocusChangeListener { v, hasFocus ->
            onEditFocusChange.onFocusChange(v, hasFocus)
            if (hasFocus) {
                binding?.editMsgRl?.setBackgroundResource(ConfigR.drawable.bg_msg_input_focus)
            } else {
                binding?.editMsgRl?.setBackgroundResource(ConfigR.drawable.edit_layout_edit_msg_bg)
            }
        }

        binding?.discountCl?.let { view ->
            view.singleClick {
                showVipBuyPop(am.vipDiscountConfig().orEmpty())
            }
        }
        binding?.ivVipFreeText?.let { view ->
            view.singleClick {
                showVipBuyPop(am.vipDiscountConfig().orEmpty())
            }
        }
        // 创建一个EditText变动监听的用于显示发送按钮的颜色组件程序段
        binding?.editMsg?.addTextChangedListener(
            object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                    DebugLogger.debug("edit_msg", "beforeTextChanged:${s?.toString()}")
                }

                override fun onTextChanged(
                    s: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                    DebugLogger.debug("edit_msg", "onTextChanged:${s?.toString()}")
                    s?.let {
                        val s1 = s.toString()
                        // Clean non-empty text turns send active and hides the fail tip. Clean
                        // empty text greys send. Unclean text greys send and shows the tip.
                        if (TextHelper.isClean(
                                s1.lowercase()
                            )
                        ) {
                            if (s1.isNotEmpty()) {
                                binding?.send?.setBackgroundResource(ConfigR.drawable.chat_send_ok_bg)
                                binding?.failTipTv?.visibility = View.GONE
                            } else {
                                binding?.send?.setBackgroundResource(ConfigR.drawable.chat_send_no_bg)
                            }
                        } else {
                            binding?.send?.setBackgroundResource(ConfigR.drawable.chat_send_no_bg)
                            binding?.failTipTv?.visibility = View.VISIBLE
                        }
                    }
                }

                override fun afterTextChanged(s: Editable?) {

                }

            }
        )

        msgTipShow()

        binding?.chatTipRecyclerView?.let { view ->

            view.layoutManager =
                LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
            //设置适配器
            adapter = ChatTipAdapter(
                OtherR.layout.item_chat_tip_layout_new,
                null
            ).apply {
                // The strip shows the configured chat tips. A tap sends the tip at that index
                // through sendChatText.
                addData(am.chatTips())
                setOnItemClickListener { adapter, view, i ->
                    // i: 下标
                    val chatTipList = am.chatTips()
                    if (i in chatTipList.indices) {
                        sendChatText(chatTipList[i])
                    }
                }
            }
            view.adapter = adapter


        }
        binding?.msgTip?.let { view ->
            view.singleClick {
                onMsgTipClick(view)
            }
        }
        binding?.replyHintClose?.let { view ->
            view.singleClick {
                onRemoveReplyClick(view)
            }
        }

        // Set feedback-specific hint text
        if (authorId == am.feedbackId()) {
            // The feedback chat gets its own input hint.
            binding?.editMsg?.hint = getString(ConfigR.string.item_msg_feedback_edit_hint)
        }

        binding?.ivSmsClose?.let { close ->
            close.singleClick {
                onSmsCloseClick(close)
            }
        }
        binding?.tvSmsSend?.let { view ->
            view.singleClick {
                // A selected send button ignores the click.
                if (binding?.tvSmsSend?.isSelected == true) return@singleClick
                binding?.tvSmsSend?.let { onSmsSendClick(it) }
            }
        }
        binding?.ivSmsQuestion?.let { view ->
            view.singleClick {
                onSmsQuestionClick(view)
            }
        }
        // Draws the SMS button's state before the panel is ever opened.
        smsSendBtnUpdateStatus()

        // 控制抽盒入口显示/隐藏
        if (am.luckyGiftEnabled() && entranceType != ActivityEntryKeys.getRoomLive()) {
            binding?.ivGiftLucky?.visibility = View.VISIBLE
        } else {
            binding?.ivGiftLucky?.visibility = View.GONE
        }

        // 抽盒入口点击事件
        binding?.ivGiftLucky?.let { view ->
            view.singleClick {
                onLuckyGiftClick(view)
            }
        }

        initNotifyView()
        // 初始化增值功能按钮
        if (authorType.isEmpty() || authorType == "mock"
            || authorId == am.feedbackId()
            || authorId == am.notificationId()
            || authorId == am.assistantId()
                ) {
            // Empty or mock types and feedback, notification and assistant chats hide the more
            // button. updateAuthor may show it again later.
            binding?.ivMore?.visibility = View.GONE
        }

        binding?.ivMore?.let { view ->
            view.singleClick {
                // 切换rvMore的可见性
                binding?.rvMore?.visibility = if (binding?.rvMore?.visibility == View.VISIBLE) {
                    View.GONE
                } else {
                    // 隐藏键盘
                    activity?.let { KeyboardHelper.hideKeyboard(it) }
                    View.VISIBLE
                }
            }
        }
        // The grid starts hidden, with four columns.
        binding?.rvMore?.visibility = View.GONE
        binding?.rvMore?.let { recyclerView ->
            recyclerView.layoutManager = GridLayoutManager(context, 4)
        }

        chatMoreFeaturesAdapter = ChatMoreFeaturesAdapter(ConfigR.layout.chat_more_adapter_features, mutableListOf())
            .apply {
                assistTimeFinishCallback = {
                    adapter?.notifyDataSetChanged()
                }
            }

        // Only the assist entry maps to type 1. Every other feature maps to 0 and goes to
        // onMoreItemClick.
        chatMoreFeaturesAdapter?.setOnItemClickListener { adapter, view, position ->
            val currentData = (adapter as? ChatMoreFeaturesAdapter)?.data
            if (currentData != null && position >= 0 && position < currentData.size) {
                val item = currentData[position]
                // The assist entry is type 1; the other features go to onMoreItemClick.
                val type = if (item.feature == ChatFeatureKeys.assist) 1 else 0
                when (type) {
                    // Assist needs coins in paid chats. Otherwise the dialog opens with ratio 0.3
                    // and the uses left, and the grid hides.
                    1 -> {
                        // Special Assistant
                        if (presenter?.isFreeChat() == false && !am.hasCoins()){
                            showNoCoinPopu()
                            // 隐藏增值功能栏
                            binding?.rvMore?.visibility = View.GONE
                        } else {
                            assistGirl(girl?.authorId!!, 0.3, assistGirlInfo?.assistLeftCount ?: 0)
                            // 隐藏增值功能栏
                            binding?.rvMore?.visibility = View.GONE
                        }
                    }
                    2 -> {
                        // Video Call
                        videoCallButtonClick()
                    }
                    3 -> {
                        // Pic
                        val model = retrieveMsgModel()
                        if (girl?.avatarList?.isNotEmpty() == true) {
                            activity?.let { activityInstance ->
                                PopuWindowsHint.showCheckPhotoPopup(
                                    activityInstance,
                                    am.vipDiscountConfig().orEmpty(),
                                    "check_photo",
                                    requireView()
                                )
                                // 隐藏增值功能栏
                                binding?.rvMore?.visibility = View.GONE
                            }
                        } else {
                            activity?.let { activityInstance ->
                                PopuWindowsHint.showAddPhotoPopup(
                                    activityInstance,
                                    "user_send", "",
                                    ConfigR.drawable.icon_fanli_coins_one,
                                    getString(ConfigR.string.add_photo),
                                    model.coins
                                ) {
                                    presenter?.fetchPhoto()
                                    // 隐藏增值功能栏
                                    binding?.rvMore?.visibility = View.GONE
                                }
                                replyHint(model)
                                // 隐藏增值功能栏
                                binding?.rvMore?.visibility = View.GONE
                            }
                        }
                    }
                    4 -> {
                        // Unlock
                        // 隐藏增值功能栏
                        binding?.rvMore?.visibility = View.GONE
                        toWhatsappBrowse(
                            authorId,
                            retrieveMsgModel().coins
                        )
                    }
                    5 -> {
                        // Upgrade
                        // 隐藏增值功能栏
                        binding?.rvMore?.visibility = View.GONE
                        showVipBuyPop(am.vipDiscountConfig().orEmpty())
                    }
                    else -> onMoreItemClick(adapter, view, position)
                }
            }
        }

        // The grid shows whatever list updateMoreData sets later.
        binding?.rvMore?.adapter = chatMoreFeaturesAdapter

        // 初始化CP专区选项
        binding?.cpZone?.let { view ->
            view.singleClick {
                // The couple-space button toggles the grid and hides the keyboard when it opens.
                binding?.rvMore?.visibility = if (binding?.rvMore?.visibility == View.VISIBLE) {
                    View.GONE
                } else {
                    // 隐藏键盘
                    activity?.let { KeyboardHelper.hideKeyboard(it) }
                    View.VISIBLE
                }
            }
        }
    }

  /**
   * Reloads the history when the presenter asks for a rearrange. Otherwise it inserts the items
   * one per second and plays the newest recent gift animation.
   */
  override fun insertLatestMsg(data: List<ChatItem>, isNeedArrange: Boolean) {
    if (isNeedArrange) {
      ToastUtils.showIfDebug("need arrange again")
      presenter?.loadHistoryLater(authorType)
    } else {
      if (data.isNotEmpty()) {
        val checkSendTime = checkLastMsgSendTime(data)
        if (checkSendTime) {
          showGiftAnimation()
        }
        binding?.list?.run {
          adapter?.let {
            it as ChatAdapter
            ThreadUtil.runOnMainThread {
              insertLatestMsgDelayed(data, it, this@ChatFragment)
            }
          }
          //礼物动画
          for (i in data.indices.reversed()) {
            // A gift counts as recent from 20 s before now up to 10 s ahead. Searching from the
            // newest item and breaking at the first match plays only one animation.
            if (data[i].msgType == "gift"
              && data[i].sendTime <= System.currentTimeMillis() + 10000
              && data[i].sendTime > System.currentTimeMillis() - 20000
            ) {
              var gift = GiftModel()
              if (data[i].content.isNotEmpty()) {
                try {
                  gift = CommonConfig.AccountManager.getInstance().getGson()!!
                    .fromJson(
                      data[i].content, GiftModel::class.java
                    )
                } catch (e: Exception) {
                  DebugLogger.errorWithThrowable("msg_error", data[i].content, e)
                }
              }
              showBigGiftMp4Animation(gift)
              break
            }
          }
        }
      }
    }
    DebugLogger.error("11", "insertLatestMsg")
  }

  /**
   * Same rearrange check. Otherwise all items go in at once, and special chats get their
   * greetings.
   */
  override fun insertFirstLatestMsg(data: List<ChatItem>, isNeedArrange: Boolean) {
    if (isNeedArrange) {
      ToastUtils.showIfDebug("need arrange again")
      presenter?.loadHistoryLater(authorType)
    } else {
      ThreadUtil.runOnMainThread {
        handleLatestMsgInserted(data, this@ChatFragment)
      }
    }
    DebugLogger.error("11", "insertLatestMsg")
  }

  /**
   * Applies a history page. It schedules the gift hint 1 s later when the user's last text is over
   * 30 s old, sets isSendTips when any text came from the user, and replaces the list on the main
   * thread.
   */
  override fun insertList(historyList: ArrayList<ChatItem>) {
    val checkSendTime = checkLastMsgSendTime(historyList)
    if (checkSendTime) {
      showGiftHintRb = Runnable {
        runShowGiftHint(this@ChatFragment)
      }.apply {
        ThreadUtil.runOnMainThreadDelayed(this, 1000)
      }
    }
    for (msgItem in historyList) {
      if ((msgItem.fromId == ChannelInfo.getUserId() && msgItem.msgType == "text")) {
        isSendTips = true
      }
    }
    binding?.list?.let {
      it.adapter?.let { adapter ->
        adapter as ChatAdapter
        ThreadUtil.runOnMainThread {
          updateHistoryAndScroll(adapter, historyList, this@ChatFragment)
        }
      }
    }
  }

  /**
   * Posts to the main thread, so it can be called from any thread.
   */
  override fun insertMsg(msg: ChatItem, isSend: Boolean) {
    ThreadUtil.runOnMainThread {
      insertMsgAndScroll(this@ChatFragment, msg, isSend)
    }
  }

  @Subscribe(tags = [Tag("LIKE_GIRL")], thread = EventThread.MAIN_THREAD)
  fun likeSuccess(expireTime: String) {
    girl?.liked = true
    ToastUtils.showToast("Like her success")
  }

  /**
   * Records "-1" as the back state and returns false, leaving back handling to the caller.
   */
  fun onBackPressed(): Boolean {
    CommonConfig.AccountManager.getInstance().setBackPressedState("-1")
    return false
  }

  /** 获取最新消息  */
  @Subscribe(tags = [Tag("LOAD_LATEST_MSG")], thread = EventThread.MAIN_THREAD)
  fun loadMsg(content: String) {
    presenter?.fetchHistory()
  }

  /**
   * The tip shows only when the user has friends, is not a V-account, the chat is not self, couple
   * or second user, and no quick message has been sent yet.
   */
  fun msgTipShow() {
    val account = CommonConfig.AccountManager.getInstance()
    if (!account.getFriendList().isNullOrEmpty()
      && !isVAccount
      && authorId != CommonConfig.AccountManager.getInstance().getUserId()
      && authorId != CommonConfig.AccountManager.getInstance().getCoupleUserId()
      && authorId != CommonConfig.AccountManager.getInstance().getSecondUserId()) {
      if (!sendedMsgTip) {
        binding?.msgTip?.visibility = View.VISIBLE
      }
    } else {
      binding?.msgTip?.visibility = View.GONE
    }
  }

  /**
   * Refreshes the last row and scrolls to it.
   */
  override fun notifyLastItemChange(msg: ChatItem) {
    binding?.list?.adapter?.let {
      val adapter = it as ChatAdapter
      adapter.notifyLastItemChange(msg)
      binding?.list?.smoothScrollToPosition(adapter.data.size - 1)
    }
  }


  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    // Image-viewer results unlock the returned item in the presenter and the adapter.
    if (requestCode == playRequestCode && data != null) {
      val result = data.getSerializableExtra("result") as ChatItem?
      if (result != null) {
        presenter?.unlockMsg(result)
        binding?.also {
          it.list.adapter?.let { adapter ->
            adapter as ChatAdapter
            adapter.unlockMsg(result)
            updataImageList(girlDatas, momentsImageList)
          }
        }
      }
    } else if (requestCode == videoCallRequestCode && resultCode == Activity.RESULT_OK) {
      // A successful profile or call return rebuilds the view and reloads the author and the
      // history.
      presenter?.let {
        initView()
        it.setPendingRefresh(true)
        it.loadAuthorInfo(authorType)
        it.loadHistoryLater(authorType)
      }
    }
  }

  /**
   * Registers the picker, refreshes the account and saves the page names. It then reads each
   * argument that is present, builds the presenter from those fields, and makes a Girl from them
   * when none came in.
   */
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    DebugLogger.info(TAG, "onCreate")

    launcher = SystemUtil.registerLauncher(this, 1) {
      onImagePicked(this@ChatFragment, it)
    }
    CommonConfig.AccountManager.getInstance().refreshAccount()

    consumptionSecondPreviousPageBak = SensorLogReporter.getPreviousPageAlt()
    consumptionPreviousPageBak = SensorLogReporter.getPreviousPageDefault()
    consumptionTriggerPageBak = SensorLogReporter.getTriggerPageDefault()
    // An id of "0" gives a toast and finishes the activity, unless the chat is in room-live.
    authorId = arguments?.getString(ARG_AUTHOR_ID) ?: "0"
    if (authorId == "0") {
      ToastUtils.showToast("wrong id")
      if (entranceType != ActivityEntryKeys.roomLive) {
        finish()
        return
      }
    }

    if (arguments != null && arguments!!.containsKey(ARG_GIRL)) {
      girl = arguments?.getSerializable(ARG_GIRL) as Girl?
    }
    if (arguments != null && arguments!!.containsKey(ARG_AGE)) {
      authorAge = arguments?.getInt(ARG_AGE, 0) ?: 0
    }
    if (arguments != null && arguments!!.containsKey(ARG_LOCALE)) {
      authorlocale = arguments?.getString(ARG_LOCALE) ?: ""
    }
    if (arguments != null && arguments!!.containsKey(ARG_DESC)) {
      authorDesc = arguments?.getString(ARG_DESC) ?: ""
    }

    if (arguments != null && arguments!!.containsKey(ARG_NICKNAME)) {
      authorNickName = arguments?.getString(ARG_NICKNAME) ?: ""
    }
    if (arguments != null && arguments!!.containsKey(ARG_AVATAR)) {
      authorAvator = arguments?.getString(ARG_AVATAR) ?: ""
    }
    if (arguments != null && arguments!!.containsKey(ARG_CHAT_ID)) {
      chatId = arguments?.getInt(ARG_CHAT_ID, 0) ?: 0
    }
    if (arguments != null && arguments!!.containsKey(ARG_AUTHOR_TYPE)) {
      authorType = arguments?.getString(ARG_AUTHOR_TYPE) ?: "mock"
    }
    if (arguments != null && arguments!!.containsKey(ARG_GENDER)) {
      authorGender = arguments?.getString(ARG_GENDER) ?: ""
    }
    if (arguments != null && arguments!!.containsKey(ARG_UDID)) {
      authorUdid = arguments?.getString(ARG_UDID) ?: ""
    }
    if (arguments != null && arguments!!.containsKey(ARG_VACCOUNT_PARAM)) {
      isVAccount = arguments?.getBoolean(ARG_VACCOUNT_PARAM) ?: false
    }
    // The presenter is built from the fields as read so far, before ARG_FROM and HELLO.
    presenter = ChatPresenterImpl(
      ChatSingleton.getInstance(),
      this@ChatFragment, authorId.toString(), authorNickName, authorAvator, chatId
    )
    // "default" is used only when the key exists with a null value.
    if (arguments != null && arguments!!.containsKey(ARG_FROM)) {
      from = arguments?.getString(ARG_FROM) ?: "default"

    }
    if (arguments != null && arguments!!.containsKey(HELLO)) {
      if (!arguments?.getString(HELLO).isNullOrBlank()) {
        hello = arguments?.getString(HELLO).orEmpty()
      }
    }
    // Without an argument Girl, one is made from the separate fields, with gender and type set
    // afterwards.
    if (girl == null) {
      girl = Girl(authorId, authorAvator, authorNickName, authorAge, authorlocale, authorDesc)
      girl!!.gender = authorGender
      girl?.type = authorType
    }
    presenter?.setGirl(girl!!)
    val room = CommonConfig.AccountManager.getInstance().getRoomStatusData()
    if (room != null) {
      room.coupleOutfitBean?.let {
        val udid = if (authorUdid.isNotEmpty()) {
          authorUdid
        } else {
          girl?.udid
        }
        // The couple avatar shows only for this author's udid when the outfit id is above 0; a
        // null id counts as 0.
        if (it.getCurCpAvatarOutfitGirlUdid() == udid && it.getCurCpAvatarOutfitId() ?: 0 > 0) {
          showCpAvatar = true
        }
      }
    }
  }

  override fun onCreateView(
    inflater: LayoutInflater, container: ViewGroup?,
    savedInstanceState: Bundle?,
  ): View? {
    // rootView is the base class's field, and the banner code and popups use it as an anchor.
    _binding = FragmentChatBinding.inflate(inflater, container, false)
    rootView = binding?.root
    return rootView
  }

  override fun onDestroy() {
    // Releases the frame, the adapter, the timer, the ad listener, the keyboard provider, the
    // pending gift hint and UploadManager.
    binding?.icon?.reset()
    (binding?.list?.adapter as? ChatAdapter)?.release()
    assistCountDownTimer?.cancel()
    assistCountDownTimer = null
    if (AdManager.isSdkInitialized) {
      AdManager.clearAdListener(onBannerAdListener)
    }
    super.onDestroy()
    keyboardHeightProvider?.close()
    showGiftHintRb?.let {
      ThreadUtil.cancelMainTask(it)
      showGiftHintRb = null
    }
    UploadManager.getInstance().release()

  }

  override fun onDestroyView() {
    // Restores the page names saved in onCreate, then shifts them one step: trigger takes the
    // saved previous, previous takes the saved second-previous, and the current page becomes the
    // second-previous.
    SensorLogReporter.setPreviousPageAlt(consumptionSecondPreviousPageBak)
    SensorLogReporter.setPreviousPageDefault(consumptionPreviousPageBak)
    SensorLogReporter.setTriggerPageDefault(consumptionTriggerPageBak)
    SensorLogReporter.setFirstPageName(PageNames.getCurrentPage())
    SensorLogReporter.setSecondPageName(PageNames.getCurrentPage())
    SensorLogReporter.setTriggerPageDefault(SensorLogReporter.getPreviousPageDefault())
    SensorLogReporter.setPreviousPageDefault(SensorLogReporter.getPreviousPageAlt())
    SensorLogReporter.setPreviousPageAlt(PageNames.getCurrentPage())
    super.onDestroyView()
    // Posts the typing hider again 10 s later. It uses binding?., so it does nothing once the view
    // is gone.
    ThreadUtil.runOnMainThreadDelayed(hideInputingRunnable, 10000)
  }
    /**
     * Absolute value of the last non-positive height, added to the bottom margin when the keyboard
     * shows. After a reading of -30, an 800 px keyboard gives an 830 px margin.
     */
    private var heightOffset: Int = 0


    /**
     * Closes the gift hint, records whether the keyboard shows and lifts the chat layout above it.
     * At 0 or below, the margin returns to 0 and the couple popup moves back.
     */
    override fun onKeyboardHeightChanged(height: Int, orientation: Int) {
        DebugLogger.info(TAG, "onKeyboardHeightChanged height:$height")
        if (!(activity == null || activity!!.isFinishing || activity!!.isDestroyed)) {
            if (mGiftPopup != null) {
                mGiftPopup!!.dismiss()
            }
        }
        isKeyboardShow = height > 0
        val params: ViewGroup.MarginLayoutParams?
        if (height > 0) {
            params = binding?.chatLayout?.layoutParams as? ConstraintLayout.LayoutParams?
            if (params != null) {
                params.bottomMargin = height + heightOffset
            }
            binding?.chatLayout?.layoutParams = params
            scrollList()
            editCpPop?.decorView?.translationY = -DensityUtils.dp2px(100f).toFloat()
        } else {
            heightOffset = abs(height)
            DebugLogger.info(TAG, "xHeight:$heightOffset")
            params =  binding?.chatLayout?.layoutParams as? ConstraintLayout.LayoutParams?
            if (params != null) {
                params.bottomMargin = 0
            }
            binding?.chatLayout?.layoutParams = params
            editCpPop?.decorView?.translationY = 0f
        }
    }

    override fun onPause() {
        // Stops the live preview and detaches the keyboard listener; onResume attaches it again.
        liveController?.release()
        super.onPause()
        DebugLogger.info(TAG, "onPause")
        keyboardHeightProvider?.setListener(null)
    }

    override fun onResume() {
        super.onResume()
        // Keeps one provider, created and started here on the first resume. onWindowFocusChanged
        // starts it again when focus returns.
        if (keyboardHeightProvider==null){
            keyboardHeightProvider = KeyboardHeightProvider(activity).also { it.start() }
        }
        keyboardHeightProvider?.setListener(this)
        DebugLogger.info(TAG, "onResume")
        presenter?.resumeLoad()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The current girl is written under ARG_GIRL.
        outState.putSerializable(ARG_GIRL, girl)
        DebugLogger.info(TAG, "onSaveInstanceState-1")
    }

    override fun onStop() {
        // Syncs the latest message to the list unless this author was reported, cancels loads and
        // hides the gift hint.
        if (isUpdateChatList) {
            presenter?.syncLatestMsgToList()
        }
        presenter?.cancelLoad()
        super.onStop()
        DebugLogger.info(TAG, "onStop")
        hideGiftHintAnimation()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initData fills the fields and binds the basic views. initView then sets the adapter that
        // the history callbacks write into, so the loads below come after both.
        initData()
        initView()

        presenter?.loadHistoryLater(authorType)
        presenter?.loadAuthorInfo(authorType)


        MmkvPreferences.getDefault().getInt(PrefKeys.getChatEnterKey(), 0)
        // Notifies the shared config that a chat was entered.
        CommonConfig.getInstance().onEnterChat()

        initGiftPan()


        // A non-blank SYSMSG argument is sent as a user text each time the view is created.
        if (arguments!=null && arguments!!.containsKey(SYSMSG) && !arguments?.getString(SYSMSG).isNullOrBlank()){

            val content = arguments?.getString(SYSMSG)
            if (content != null) {
                sendSysMsg(content)
            }

        }

    }

    /**
     * Forwarded by the host, since a fragment has no window-focus callback of its own.
     */
    fun onWindowFocusChanged(hasFocus: Boolean) {
        if (hasFocus) {
            keyboardHeightProvider?.start()
        }
    }

    /**
     * 打开礼物tab
     */
    @Subscribe(
        thread = EventThread.MAIN_THREAD,
        tags = [Tag("OPEN_NEW_LUCKY_GIFT")],
    )
    /**
     * Opens the gift panel at tab 1, except in room-live entry.
     */
    fun openGiftPopToTab(gift:String?){
        if (entranceType != ActivityEntryKeys.getRoomLive()) {
            openGiftPan(1)
        }
    }

    /**
     * PRIVILEGE_UPGRADE 权益升级
     */
    @Subscribe(
        thread = EventThread.MAIN_THREAD,
        tags = [Tag("PRIVILEGE_UPGRADE")],
    )
    /**
     * Refreshes the account and reloads the author info after a privilege upgrade.
     */
    fun privilegeUpgrade(message: String) {
        CommonConfig.getInstance().refreshAccount()
        presenter?.loadAuthorInfo(authorType)
    }

    /**
     * Rebinds every row, so translations appear or disappear.
     */
    override fun refreshTranslatedMsg() {
        binding?.list?.adapter?.notifyDataSetChanged()
    }

    /**
     * Either rearranges by reloading, or replaces the list data. It also shows the gift hint when
     * due and, on the first load, adds the special-chat greetings.
     */
    override fun replaceMsg(itemList: MutableList<ChatItem>, needArrange: Boolean, isFirstLoadedMsg: Boolean) {
        if (needArrange) {
            ToastUtils.showIfDebug("need arrange again")
            presenter?.loadHistoryLater(authorType)
        } else {
            if (itemList.size > 0) {
                if (checkLastMsgSendTime(itemList)) {
                    showGiftAnimation()
                }

                val adapter = binding?.list?.adapter
                if (adapter != null) {
                    adapter as ChatAdapter
                    ThreadUtil.runOnMainThread { scrollListToLastItem(adapter, itemList, this) }
                }
            }
            if (isFirstLoadedMsg) {
                checkCreateWelcome()
            }
        }
        DebugLogger.error(TAG, "replaceMsg")
    }

    @Subscribe(thread = EventThread.MAIN_THREAD, tags = [Tag("REPORT_AUTHOR")])
    fun reportAuthor(udid: String?) {
        // Ignores reports for other authors, matching on authorId or authorUdid. A match stops
        // onStop from syncing this chat to the list.
        if (udid == null || udid != authorId && udid != authorUdid) {
            return
        }
        isUpdateChatList = false
    }

    /**
     * Shows the cover resend popup on the main thread.
     */
    fun resendCover(contentUri: String, path: String, chatItem: ChatItem) {
        ThreadUtil.runOnMainThread { showResendCoverPopup(this, chatItem, path, contentUri) }
    }

    /**
     * Shows the video resend popup on the main thread.
     */
    fun resendVideoAndImage(videoPath: String, contentUri: String, chatItem: ChatItem) {
        ThreadUtil.runOnMainThread { showResendVideoPopup(this, chatItem, videoPath, contentUri) }
    }

    /**
     * 监听CP名字变化的消息，如果变化的消息来自当前Fragment的作者，则将CP名字相关内容发送给作者
     */
    @Subscribe(thread = EventThread.MAIN_THREAD, tags = [Tag("SEND_CP_NICKNAME_MSG")])
    fun sendCpNickname(arg: Bundle?) {
        arg?.apply {
            val udid = getString(ARG_AUTHOR_ID)
            val outfitId = getInt(ARG_OUTFIT_ID)
            val outfitTime = getLong(ARG_OUTFIT_TIME)
            val girlAwardGems = getInt(ARG_GIRL_AWARD_GEMS)
            // The Bundle's ARG_AUTHOR_ID is compared with authorId; only a match sends the invite.
            if (udid == authorId) {
                sendCpNickname(outfitTime, outfitId, girlAwardGems)
            }
        }
    }

    /**
     * Acts only with a greeting: it sends the like, queues an icon message with text for "like" or
     * "hello", and marks the girl liked. Another hello value queues an item with the "like" type,
     * no text and no msgType.
     */
    override fun sendLike() {
        if (hello.isNotEmpty()) {
            presenter?.sendLike()
            val item = ChatItem()
            item.fromId = "-1"
            val contentModel = ChatContentModel()
            contentModel.setType("like")
            when (hello) {
                "like" -> {
                    item.msgType = "icon"
                    contentModel.setText("Hi," + authorNickName + "! I liked you! Could u be my girl?")
                    contentModel.name = GreetingKeys.getLike()
                }
                "hello" -> {
                    item.msgType = "icon"
                    contentModel.setText("Hi," + authorNickName + "! Nice to meet u!")
                    contentModel.name = GreetingKeys.getHello()
                }
            }
            val gson = CommonConfig.getInstance().getGson()
            val jsonStr = gson?.toJson(contentModel)
            item.setContentModel(contentModel)
            item.content = jsonStr
            presenter?.addPendingMsg(item)
            presenter?.markLiked()
        }
    }
    /**
     * Queues non-empty text as a user text with fromId "-1", without the coin checks.
     */
    fun sendSysMsg(sysMsg: String) {
        if (sysMsg.isNotEmpty()) {
            val item = ChatItem()
            item.fromId = "-1"
            val contentModel = ChatContentModel()
            item.msgType = "text"
            contentModel.setType("text")
            contentModel.setText(sysMsg)
            val gson = CommonConfig.getInstance().getGson()
            val jsonStr = gson?.toJson(contentModel)
            item.setContentModel(contentModel)
            item.content = jsonStr
            presenter?.addPendingMsg(item)
        }
    }



    fun setChatLayoutVisibility(visibility: Int) {
        // The hidden-chat author's input can be hidden, but this method never shows it again.
        if (visibility == View.VISIBLE && authorId == CommonConfig.getInstance().getHiddenChatAuthorId()) return
        binding?.chatLayout?.visibility = visibility
    }

    /**
     * Only the switch icon changes; the adapter is left alone.
     */
    override fun setTranslateSwitchStatus(translateSwitch: Boolean) {
        if (translateSwitch) {
            binding?.ivTranslateSwitch?.setImageResource(R.drawable.ic_translateon)
        } else {
            binding?.ivTranslateSwitch?.setImageResource(R.drawable.ic_translateoff)
        }
    }

    /**
     * Shows a toast on the main thread.
     */
    fun showBuyFailed(s: String) {
        com.example.config.ThreadUtil.runOnMainThread {
            Toast.makeText(context, s, Toast.LENGTH_SHORT).show()
        }
    }

    @Subscribe(tags = [Tag("SHOW_BUY_POP")], thread = EventThread.MAIN_THREAD)
    fun showBuyView(msg: String) {
        showNoCoinPopu()
    }

    /**
     * Type 0 opens AddVipActivity with the tab, privilege and reason. Any other type builds the
     * coin-and-VIP popup, which clears itself on dismiss. The show below waits 300 ms when the
     * keyboard is up; errors are dropped.
     */
    fun showBuyVipAndCoins(type: Int, index: Int, btnStr: String, notEnoughStr: String, notEnoughBtStr: String, buyReason: String, author_id: String, girlIconUrl: String, checkBoxStr: String, buyLabelStr: String, buyType: String, clickCallBack: ViewUtils.ClickCallBack, buyCallBack: BillingRepository.BuyCallBack, author_country: String, vipTabType: String? = MedalLevels.emptyString, title: String = "", privilegeType: String = VipPrivilegeKeys.emptyString) {
        if (activity?.isFinishing == true) {
            return
        }
        if (type == 0) {
            SensorLogReporter.setSecondPageName(UserSession.getSecondPage())
            SensorLogReporter.setFirstPageName(UserSession.firstPage)
            val intent = Intent(getContext(), AddVipActivity::class.java)
            intent.putExtra("PARAMS_ARG", vipTabType)
            intent.putExtra("PARAMS_ARG2", privilegeType)
            intent.putExtra("PARAMS_ARG1", buyReason)
            startActivity(intent)
        } else {
            // The page names shift one step before the popup is built.
            SensorLogReporter.setSecondPageName(SensorLogReporter.getFirstPageName())
            SensorLogReporter.setFirstPageName(UserSession.getSecondPage())

            buyVipAndCoinEasyPopupNew = activity?.let {
                ViewUtils.createBuyEasyPopup(
                    it, PAGE_URL, type, index, buyType, clickCallBack,
                    object : ViewUtils.PopDismissListener {
                        override fun onDismiss() {
                            buyVipAndCoinEasyPopupNew = null
                            resetWindow()
                        }
                    }, buyCallBack, btnStr, notEnoughStr, notEnoughBtStr, buyReason, author_id, girlIconUrl, checkBoxStr, buyLabelStr, presenter?.getChatId()
                        ?: 0, author_country = author_country
                )
            }
        }
        try {
            if (activity?.supportFragmentManager == null) {
                return
            }
            if (activity?.isFinishing == true) {
                return
            }
            if (activity?.isDestroyed == true) {
                return
            }
            activity?.let {
                if (isKeyboardShow || KeyboardHelper.isSoftInputVisible(it)) {
                    DebugLogger.info(TAG, "KeyboardUtils.isSoftInputVisible")
                    KeyboardHelper.hideSoftInput(it)
                    // The 300 ms delay lets the keyboard go down before the popup is anchored at
                    // the bottom of the list.
                    com.example.config.ThreadUtil.runOnMainThreadDelayed({
                        binding?.list?.let { list ->
                            buyVipAndCoinEasyPopupNew?.showAtLocation(list, Gravity.BOTTOM, 0, 0)
                        }
                    }, 300)
                } else {
                    binding?.list?.let { list ->
                        buyVipAndCoinEasyPopupNew?.showAtLocation(list, Gravity.BOTTOM, 0, 0)
                    }
                }
            }
        } catch (e: Throwable) {
        }
    }

    /**
     * Stores the flag that the fans entries check.
     */
    override fun showFansContent(isShow: Boolean) {
        fansContentShown = isShow
        // The group chat entry shows for safe users in ordinary non-mock chats.
        if (CommonConfig.getInstance().getRoomStatusData()?.safeUser == true && authorId != CommonConfig.getInstance().getUserId() && authorId != CommonConfig.getInstance().getGuestId() && authorId != CommonConfig.getInstance().getServiceId() && authorType != "mock") {
            binding?.fansGroupChat?.visibility = View.VISIBLE
        } else {
            binding?.fansGroupChat?.visibility = View.GONE
        }
        // The content entry shows when offered. Otherwise it is INVISIBLE when safeUser is true or
        // unknown in ordinary chats, and GONE in every other case.
        if (isShow && authorType != "mock") {
            binding?.fansContnt?.visibility = View.VISIBLE
        } else if (CommonConfig.getInstance().getRoomStatusData()?.safeUser != false && authorId != CommonConfig.getInstance().getUserId() && authorId != CommonConfig.getInstance().getGuestId() && authorId != CommonConfig.getInstance().getServiceId() && authorType != "mock") {
            binding?.fansContnt?.visibility = View.INVISIBLE
        } else {
            binding?.fansContnt?.visibility = View.GONE
        }
    }

    fun showGiftAnimation() {
        // The hint is shown only when the last gift was sent more than getHourMillis() ago and no
        // hint has been shown yet.
        if (System.currentTimeMillis() - ChatAdapter.lastSendGiftTime > TimeUtils.hourMillis && !isShowGiftHint) {
            if (binding?.gift != null && binding?.gift?.visibility == View.VISIBLE) {
                isShowGiftHint = true
                // Builds a 74x27dp "Quickly reply" popup over the gift button, at most once a
                // minute across all fragments, blinks it and dismisses it when the blink ends.
                if (mGiftPopup == null) {
                    val currentTime = System.currentTimeMillis()
                    if (currentTime - lastShowGiftTime > minShowGiftHintInterval) {
                        lastShowGiftTime = currentTime

                        // Create a TextView to display "Quickly reply"
                        if (activity == null) {
                            return
                        }
                        if (activity?.isFinishing == true) {
                            return
                        }
                        if (activity?.isDestroyed == true) {
                            return
                        }
                        val textView = TextView(requireActivity())
                        textView.text = "Quickly reply"
                        textView.setTextColor(resources.getColor(R.color.chat_quickly_reply))
                        if (getContext() != null) {
                            textView.setTypeface(ResourcesCompat.getFont(getContext()!!, R.font.metropolis_bold))
                        }
                        textView.textSize = 10f
                        textView.setPadding(0, 0, 0, QMUIDisplayHelper.dp2px(requireActivity(), 5))
                        textView.gravity = Gravity.CENTER
                        textView.layoutParams = ViewGroup.LayoutParams(
                            QMUIDisplayHelper.dp2px(requireActivity(), 74), QMUIDisplayHelper.dp2px(
                                requireActivity(), 27
                            )
                        )
                        textView.setBackgroundResource(R.drawable.icon_chat_gift_animation_bg)

                        // Create a PopupWindow holding the TextView
                        mGiftPopup = PopupWindow(QMUIDisplayHelper.dp2px(
                            requireActivity(), 74), QMUIDisplayHelper
                            .dp2px(
                                requireActivity(), 27
                            )).apply {
                            contentView = textView
                        }
                        // Dismissing calls this method again. isShowGiftHint is already true by
                        // then, so nothing more shows.
                        mGiftPopup?.setOnDismissListener {
                            showGiftAnimation()
                        }
                        if (activity?.isFinishing == true) {
                            mGiftPopup = null
                            return
                        }
                        if (activity?.isDestroyed == true) {
                            mGiftPopup = null
                            return
                        }
                        // Get the location of the gift ImageView on screen
                        val location = IntArray(2)
                        // Placed at the button's left edge, with its top half the popup height
                        // above the button's top.
                        binding?.gift?.getLocationOnScreen(location)
                        try {
                            // Show the PopupWindow above the gift ImageView
                            mGiftPopup?.showAtLocation(
                                binding?.gift, Gravity.NO_GRAVITY, location[0], // X coordinate of the gift ImageView
                                location[1] - (mGiftPopup?.height ?: 0) / 2
                            )

                            // repeatCount 5 plays the blink animator six times in all.
                            val blinkAnimator = AnimationUtil.createBlinkAnimator(textView, 3, 800)!!
                            blinkAnimator.repeatCount = 5

                            animator = AnimatorSet().apply {
                                play(blinkAnimator) // Adds the blink animator to the set
                            }

                            animator?.addListener(object : AnimatorListenerAdapter() {
                                override fun onAnimationEnd(animation: Animator) {
                                    super.onAnimationEnd(animation)
                                    if (activity?.isFinishing == true) {
                                        mGiftPopup = null
                                        return
                                    }
                                    if (activity?.isDestroyed == true) {
                                        mGiftPopup = null
                                        return
                                    }
                                    try {
                                        mGiftPopup?.dismiss()
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                        animator = null
                                        mGiftPopup = null
                                    }
                                }
                            })

                            animator?.start()
                        } catch (e: Exception) {
                            e.printStackTrace()
                            animator?.cancel()
                            animator = null
                            mGiftPopup = null
                        }
                    }
                }
            }
        }
    }

    @Subscribe(tags = [(Tag("SHOW_GIFT_HINT_CHAT_DETAIL"))], thread = EventThread.MAIN_THREAD)
    fun showGiftEvent(arg: String) {
        showGiftAnimation()
    }

    @Subscribe(tags = [(Tag("SHOW_INPUTING_STATUS"))], thread = EventThread.MAIN_THREAD)
    /**
     * Only events for this author id start the typing indicator.
     */
    fun showInputingStatus(girlUdid: String) {
        if (girlUdid == authorId) {
            updateInputing(true)
        }
    }

    fun showListGuidePopu() {
        if (getContext() == null) return

        var popu: QMUIPopup? = null

        val rootView = LayoutInflater.from(requireContext()).inflate(com.example.other.R.layout.layout_chat_list_guide_one, null)
        val guideImage = rootView.findViewById<ImageView>(com.example.other.R.id.guide_image)

        getContext()?.let { context ->
            com.example.config.ImageLoader2.with(context).asBitmap()
                .load(R.drawable.chat_list_guide_image_one).into(BitmapTarget(Ref.ObjectRef<ImageView>().apply { element = guideImage }))
        }

        // 点击事件
        guideImage.singleClick {
            popu?.dismiss()
        }

        popu = QMUIPopups.popup(requireContext(), -1, -1)
            .preferredDirection(2).view(rootView).dismissIfOutsideTouch(true)
            .dimAmount(0.6f).arrow(false).animStyle(3).onDismiss { }

        if (activity?.isFinishing == true) return

        if (activity?.isDestroyed == true) return
    }


    class ChatFragmentNoCoinPopup1 : ViewUtils.ClickCallBack {
        override fun enoughClick(type: Int) {
        }
    }

    class ChatFragmentNoCoinPopup2 : BillingRepository.BuyCallBack

    @Subscribe(tags = [ Tag("UPDATE_BLOCKED_STATE") ], thread = EventThread.MAIN_THREAD)
    fun updateBlockedState(state: String) {
        blocked = state != CancelKeys.cancel
        blockedStateSet = true
    }
    
    /**
     * Applies server author data: type, block state, the more button, love level and header, the
     * live preview and the WhatsApp area.
     */
    override fun updateAuthor( girlInfo: Girl) {
        girl = girlInfo
        authorType = girlInfo.type
        blocked = girlInfo.blocked
        blockedStateSet = true
        if (!authorType.isNullOrEmpty() && authorType != "mock"
            && authorId != CommonConfig.getInstance().getUserId()
            && authorId != CommonConfig.getInstance().assistId()
            && authorId != CommonConfig.getInstance().getGuestId()) {
            binding?.ivMore?.visibility = View.VISIBLE
        } else {
            binding?.ivMore?.visibility = View.GONE
        }

        showGuardGirl(girlInfo)
        updateAuthorDetail(girlInfo)
        if (entranceType != ActivityEntryKeys.roomLive) {
            val roomInfo = girlInfo.roomInfo
            // The live preview binds once, when the room has play time, outside room-live entry
            // and with no controller yet.
            if ((roomInfo != null) && (roomInfo.playSec > 0) && (liveController == null)) {
                liveController = AuthorLiveController()
                val url = girlInfo.avatarList?.get(0)?.url ?: ""
                liveController?.bind(binding?.includeAuthorLive?.liveTextureview!!, binding?.includeAuthorLive?.liveDraglayout!!, getActivity(), roomInfo,
                    url,
                    closeAction = {
                        hideStrategyMsgLayout()
                    },
                    callAction = {
                        showNoCoinPopu()
                    }
                )
                liveController?.onResume()
            }
        }

        // WhatsApp: unlocked with no number hides the row. Unlocked with a number shows it for
        // non-real authors. Locked shows the unlock button with a one-repeat pulse, except for
        // "real" authors.
        if ((girlInfo.unLockWhatsappNum  == true && (girlInfo.whatsAppNum.isNullOrBlank()))) {
            binding?.whatsappLl?.visibility = View.GONE
        } else if((girlInfo.unLockWhatsappNum  == true && (!girlInfo.whatsAppNum.isNullOrBlank()))) {
            if (authorType != "real") {
                binding?.whatsappLl?.visibility = View.VISIBLE
                binding?.whatappNeedCoin?.visibility = View.GONE
                binding?.whatappAccountLayout?.visibility = View.VISIBLE
                binding?.whatappAccount?.text = girlInfo.whatsAppNum.toString()
            }
        } else {
            if (authorType == "real") {
                binding?.whatsappLl?.visibility = View.GONE
            } else {
                binding?.whatsappLl?.visibility = View.VISIBLE
                binding?.whatappAccountLayout?.visibility = View.GONE
                binding?.whatappNeedCoin?.visibility = View.VISIBLE

                binding?.whatappNeedCoin!!.let {
                    val animator = AnimationUtil
                        .createAnimator(it, 1.0f)
                    animator?.apply {
                        repeatCount = 1
                        start()
                    }
                }
            }
        }
    }

    override fun showPhotoFailed() {
        // One popup is shared by the photo, message and video failures. It is built only once; its
        // cancel button is wired again on every show.
        if (sendPopup == null) {
            sendPopup = EasyPopup.create().setContentView(activity, R.layout.popu_send_failed)
                .setFocusAndOutsideEnable(false).apply()
            sendTip = sendPopup!!.findViewById<TextView?>(R.id.text)
            resendBtn = sendPopup!!.findViewById<Button?>(R.id.resend)
            cancelBtn = sendPopup!!.findViewById<Button?>(R.id.canel)
        }
        cancelBtn?.singleClick { _ ->
            sendPopup?.dismiss()
        }
        sendTip?.text = resources.getString(R.string.popu_send_failed_tv4)
        // Retry reopens the photo picker.
        resendBtn?.singleClick { _ ->
            presenter?.fetchPhoto()
            sendPopup?.dismiss()
        }
        sendPopup?.showAtLocation(binding?.send!!, Gravity.CENTER, 0, 0)
    }

    override fun showSendFailed(msg: ChatItem) {
        if (sendPopup == null) {
            sendPopup = EasyPopup.create().setContentView(activity, R.layout.popu_send_failed)
                .setFocusAndOutsideEnable(false).apply()
            sendTip = sendPopup!!.findViewById<TextView?>(R.id.text)
            resendBtn = sendPopup!!.findViewById<Button?>(R.id.resend)
            cancelBtn = sendPopup!!.findViewById<Button?>(R.id.canel)
        }
        cancelBtn?.singleClick { _ ->
            sendPopup?.dismiss()
        }
        sendTip?.text = resources.getString(R.string.popu_send_failed_tv1)
        // Retry resends this pending item.
        resendBtn?.singleClick { _ ->
            presenter?.sendPendingMsg(msg)
            sendPopup?.dismiss()
        }
        sendPopup?.showAtLocation(binding?.send!!, Gravity.CENTER, 0, 0)
    }
    
    override fun showVideoFailed() {
        if (sendPopup == null) {
            sendPopup = EasyPopup.create().setContentView(activity, R.layout.popu_send_failed)
                .setFocusAndOutsideEnable(false).apply()
            sendTip = sendPopup!!.findViewById<TextView?>(R.id.text)
            resendBtn = sendPopup!!.findViewById<Button?>(R.id.resend)
            cancelBtn = sendPopup!!.findViewById<Button?>(R.id.canel)
        }
        cancelBtn?.singleClick { _ ->
            sendPopup?.dismiss()
        }
        sendTip?.text = resources.getString(R.string.popu_send_failed_tv5)
        // Retry loads the video again.
        resendBtn?.singleClick { _ ->
            presenter?.loadVideo()
            sendPopup?.dismiss()
        }
        sendPopup?.showAtLocation(binding?.send!!, Gravity.CENTER, 0, 0)
    }
   
    // content has the form "<authorId>_<last message>"
    @Subscribe(tags = [Tag("NEW_MESSAGE_AUTHOR_ID")], thread = EventThread.MAIN_THREAD)
    fun update(content: String) {
        if (content.trim().length > 0) {
            try {
                val messageContent = content.split("_")
                // Needs exactly one underscore. "12_hi" splits into two parts and fetches history
                // for author 12, while "12_hi_there" gives three parts and is ignored.
                if (messageContent.isNotEmpty() && messageContent.size == 2) {
                    val authorId = messageContent[0]
                    val last = messageContent[1]
                    if (!authorId.isBlank() && authorId == this.authorId.toString()) {
                        presenter?.fetchHistory()
                    }
                }
            } catch (e: Throwable) {
            }
        }
    }
    
    override fun showNoCoinPopu() {
        // The input loses focusability before the coin popup opens.
        binding?.editMsg?.isFocusable = false

        val title = resources.getString(R.string.Buy_Vip_And_Coins_tv52)
        // The presenter's last id goes in as the buy reason.
        val lastId = presenter?.getLastId() ?: ""
        val authorId = this.authorId ?: ""
        val avatarUrl = AvatarLoader.getInstance().resolveUrl(
            this@ChatFragment.authorId,
            girl?.avatarList?.get(0)?.url ?: ""
        )
        val biId = ""
        val buttonText = resources.getString(R.string.Buy_Vip_And_Coins_tv53)
        val type = "coinsPerChat"
        val dialogIn = ChatFragmentNoCoinPopup1()
        val dialogOut = ChatFragmentNoCoinPopup2()
        showBuyVipAndCoins(
             type = 1,
             index = 0,
             btnStr = title,
             notEnoughStr = "",
             notEnoughBtStr = "",
             buyReason = lastId,
             author_id = authorId,
             girlIconUrl = avatarUrl,
             checkBoxStr = biId,
             buyLabelStr = buttonText,
             buyType = type,
             clickCallBack = dialogIn,
             buyCallBack = dialogOut,
             author_country = girl?.locale ?: ""
        )
    }
    
    override fun updateAssistInfo( assistGirlInfo: AssistGirlInfo?) {
        // Info equal to the current one, by equals, skips the grid rebuild.
        if (assistGirlInfo == this.assistGirlInfo) {
            return
        }
        this.assistGirlInfo = assistGirlInfo
        updateMoreData()
    }
    
    /**
     * Clears the adapter's messages when the list has a ChatAdapter.
     */
    override fun updataChatHistory() {
        (binding?.list?.adapter as ChatAdapter?)?.clearChatHistory()
    }
    
    /**
     * Stores both values as they are given.
     */
    fun updataImageList(girlData: Girl?, imageList: ArrayList<Video>?) {
        this.momentsImageList = imageList
        this.girlDatas = girlData
    }
    

    override fun showLuckyGiftResult(gift: GiftModel?, awardCoins: Int?) {
        // Shows the lucky-gift result dialog while the fragment has an activity.
        activity?.let {
            LuckyGiftResultLauncher.showResultDialogDelayed(it, gift, awardCoins)
        }
    }

    /**
     * Builds the dialog once with the first text. Later calls only change the text. It needs an
     * attached activity.
     */
    fun showLoading(s: String) {
        if (loadingDialog == null) {
            loadingDialog = ViewUtils.createLoadingDialog(activity!!, s, false)
            tipTv = loadingDialog!!.findViewById<TextView?>(R.id.text)
        }
        tipTv?.text = s
        loadingDialog!!.show()
    }

    fun showSuccessPopu(content: String) {
        // Shows a toast only while the fragment is added.
        ThreadUtil.runOnMainThread{
            if (isAdded) {
                ToastUtils.showToast(content)
            }
        }
    }

    override fun showSendGiftSuccess(gift: GiftModel) {
        // Takes the gift out of the panel's store and posts LUCKY_GIFT_SHOW_COMBO for new-lucky
        // gifts. It then plays the lucky animation for lucky gifts, or the cached full-screen
        // animation for other gifts.
        giftPanDialog?.decreaseStoreItem(gift)
        if (gift.giftType == GiftTypeKeys.newLuckyType) {
            RxBus.get().post("LUCKY_GIFT_SHOW_COMBO", gift)
        }

        if (gift.giftType == GiftTypeKeys.luckyType) {
            showBigLuckyAnimation(gift)
        } else {
            showBigGiftMp4Animation(gift)
        }
    }


    override fun showSwitchOff() {
        binding?.ivTranslateSwitch?.setImageResource(R.drawable.translateoff)
        binding?.list?.adapter?.apply {
            (this as ChatAdapter).setTranslateSwitch(false)
        }
    }

    override fun showSwitchOn() {
        ToastUtils.showToast("translation feature enabled")
        binding?.ivTranslateSwitch?.setImageResource(R.drawable.translateon)
        binding?.list?.adapter?.apply {
            (this as ChatAdapter).setTranslateSwitch(true)
        }
    }

    /**
     * Stores the limit. A non-null limit also hides the say-hello and strategy panels.
     */
    override fun upDateCallLimitInfo(info: CallLimitInfo?) {
        callLimitInfo.value = info
        if (info != null) {
            hideStrategyMsgLayout()
        }
    }

    @Subscribe(tags = [Tag("UPDATE_CANCEL_GIFT")], thread = EventThread.MAIN_THREAD)
    fun updateCancelGift(model: CommandModel?) {
        // Passes the command to the presenter.
        presenter?.handleCommand(model)
    }

    override fun updateCancelGiftStauts(msg: ChatItem) {
        // Posts to the main thread.
        ThreadUtil.runOnMainThread {
            applyCancelGiftStatus(msg)
        }
    }

    override fun updateCoin() {

    }

    override fun updateGiftMenu(wishGiftBean: WishGiftBean?) {
        // Stores the wish list. An empty list returns and leaves the old adapter on screen.
        giftMenuList = wishGiftBean?.itemList

        if (giftMenuList.isNullOrEmpty()) {
            return
        }

        giftMenuAdatper = GiftMenuAdapter(R.layout.adapter_gift_menu_item, giftMenuList!!)
        binding?.ivGiftMenuClose?.singleClick {
            closeGiftMenu()
        }

        binding?.rvGiftMenu?.apply {
            adapter = giftMenuAdatper
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            // The spacing decoration is added only once, however often the menu updates.
            if (this.itemDecorationCount == 0) {
                addItemDecoration(
                    SpaceItemDecoration(0, DensityUtils.dp2px(7.5f))
                )
            }

            giftMenuAdatper?.setOnItemClickListener { adapter, view, position ->
                onGiftMenuItemClick(adapter, view, position)
            }
        }
    }

    override fun updateInputing(girlInputing: Boolean) {
        // Posts to the main thread.
        ThreadUtil.runOnMainThread {
            applyInputingState(girlInputing)
        }
    }

    fun updateLockedMsg(msg: ChatItem) {
        // Unlocks in the presenter, then in the adapter when the list has one.
        presenter?.unlockMsg(msg)
        val chatAdapter = binding?.list?.adapter as ChatAdapter?
        if (chatAdapter != null) {
            chatAdapter.unlockMsg(msg)
            updataImageList(girlDatas, momentsImageList)
        }
    }

    @Subscribe(tags = [Tag("UPDATE_LOVE_INFO")], thread = EventThread.MAIN_THREAD)
    fun updateLoveInfo(loveInfoBean: LoveInfoUpdateBean?) {
        // Applies only to the current girl, matched by udid. Missing values become 0 and the
        // privilege status is cleared; no view is redrawn here.
        if (loveInfoBean == null) return
        val curId = if (authorUdid.isNotEmpty()) authorUdid else girl?.udid

        if (loveInfoBean.girlId != curId) return
        girl?.loveInfo?.loveValue = loveInfoBean.loveValue ?: 0
        girl?.loveInfo?.loveLevel = loveInfoBean.loveLevel ?: 0
        girl?.loveInfo?.lovePrivilegeStatus = ""
    }

    @Subscribe(tags = [Tag("REMAIN_MSG_TIME")], thread = EventThread.MAIN_THREAD)
    fun updateMsgTimes(time: String) {
        // With 5 stored, a reported 7 is ignored. Any count goes through while freeTime is -1.
        if ((time.toInt() > freeTime) && (freeTime != -1)) {
            return
        }
        // V-accounts keep their own tip text.
        if (!isVAccount) binding?.tip?.text = String.format(
            resources.getString(ConfigR.string.fragment_chat_tv9), time, CommonConfig.getInstance().totalCount()
        )
        // A positive count is stored. Zero or below resets freeTime to -1, so the next count of
        // any size is taken.
        if (time.toInt() > 0) {
            freeTime = time.toInt()
            if ((authorId != CommonConfig.getInstance().getServiceAccountId())
                && (authorId != CommonConfig.getInstance().getOfficialAccountId())
            ) {
                binding?.editMsg?.hint = ""
            }
        } else if (time.toInt() <= 0) {
            freeTime = -1
            if ((authorId != CommonConfig.getInstance().getServiceAccountId())
                && (authorId != CommonConfig.getInstance().getOfficialAccountId())
            ) {
                binding?.editMsg?.hint = ""
            }
        }
    }

    fun updateMsgView(anotherId: String?, chatId: Int, data: HistoryListModel) {
        // Hands the remaining message count and the page to the presenter.
        presenter?.onHistoryResult(anotherId, data.remainingMsgNum, data)
    }

    override fun updateStrategyMsgShow(msg: ChatItem, sayHello: Boolean?) {
        // A parse failure keeps the empty model, which falls back to the say-hello check.
        var model: ChatContentModel? = ChatContentModel()
        if (msg.content.isNotEmpty()) {
            try {
                model = CommonConfig.getInstance().getGson()!!.fromJson(msg.content, ChatContentModel::class.java)
            } catch (e: Exception) {
                DebugLogger.errorWithThrowable(TAG, msg.content, e)
            }
        }
        ThreadUtil.runOnMainThread {
            applyStrategyMsgShow(model, sayHello)
        }
    }

    override fun updateWhatsapp(response: WhatsAppResponse) {
        // Code 0 with a number shows it and charges coinsPerWhatsapp for this author with the
        // consume log. Anything else, and every "real" author, gets a toast and hides the row.
        if (response.code == 0 && !response.data.isNullOrBlank() && authorType != "real") {
            binding?.whatsappLl?.visibility = View.VISIBLE
            binding?.whatappNeedCoin?.visibility = View.GONE
            binding?.whatappAccountLayout?.visibility = View.VISIBLE
            binding?.whatappAccount?.text = response.data.toString()
            girl?.whatsAppNum = response.data
            CommonConfig.getInstance().consumeCoins("coinsPerWhatsapp", authorId.toString(), this.consumeLogModel)
        } else {
            ToastUtils.showToast("The girl hasn't update her whatsapp")
            binding?.whatsappLl?.visibility = View.GONE
        }
    }

    @Subscribe(tags = [Tag("BUY_PRODUCT_SUCCESS")], thread = EventThread.MAIN_THREAD)
    fun updateCoin(i: String) {
        // Runs after any purchase. With a VIP level needed for calls and the user now VIP, the
        // limit is lifted when the user's rank is at least the required one. The SMS button
        // refreshes either way.
        if (callLimitInfo.value != null && !callLimitInfo.value?.callLimitVipLevel.isNullOrEmpty()) {
            if (CommonConfig.getInstance().isVip()) {
                // Lift the call limit once the user's VIP rank reaches the required one
                val myInt = levelMap[CommonConfig.getInstance().getVipLevel()] ?: -2
                val otherInt = levelMap[callLimitInfo.value?.callLimitVipLevel] ?: -1

                if (myInt >= otherInt) {
                    upDateCallLimitInfo(null)
                }
            }
        }
        smsSendBtnUpdateStatus()
    }

    /**
     * Queues a couple-nickname system invite.
     */
    fun sendCpNickname(expireTime: Long?, outfitId: Int, girlAwardGems: Int) {
        val msg = ChatItem()
        msg.msgType = MsgType.systemMsgType()
        msg.fromId = "-1"
        val model = ChatContentModel()
        model.setType(MsgType.cpNicknameType())
        model.msg = "Inviting you to wear couple nickname"
        model.outfitId = outfitId
        // A null expire time becomes 0, which onContentClick treats as already expired.
        model.expireTime = expireTime ?: 0L
        model.girlAwardGems = girlAwardGems
        val json = CommonConfig.getInstance().getGson()?.toJson(model)
        msg.setContentModel(model)
        msg.content = json
        presenter?.addPendingMsg(msg)
    }


    private fun hideAnimation() {
    }

    @Subscribe(tags = [Tag("HIDE_POPUP")], thread = EventThread.MAIN_THREAD)
    fun hidePop(content: String) {

    }

    override fun showError() {

    }

    @Subscribe(tags = [Tag("GAME_BIG_AWARD_NOTICE")], thread = EventThread.MAIN_THREAD)
    fun showGameBigAwardNotification(bigAwardNoticeBean: BigAwardNoticeBean?) {

    }
}
