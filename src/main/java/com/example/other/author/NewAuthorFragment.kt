/*
 * Shows one author's profile page and routes its buttons to chat, video call, gifts, follow,
 * purchases, live rooms and group chat. onCreate saves the three consumption page names from
 * SensorLogReporter, creates the FollowModule and an AuthorPresenterImpl over AuthorFeedCache,
 * then runs initData to fill the fields from the arguments. onViewCreated sizes the title bar,
 * runs initView to wire the listeners, and calls refreshLoadData. The presenter then calls back
 * through the AuthorView methods (updateAuthorInfo, showVideos, showRecommend and others), which
 * read the Girl model it holds. Purchase flows set buyType before a popup opens, so clickEnough
 * knows what to buy once coins suffice. RxBus subscribers keep the follow, unlock, love and card
 * state current, and onDestroyView restores the saved page names and releases the keyboard
 * provider, follow module and media player.
 */
package com.example.other.author

import android.app.Dialog
import android.media.MediaPlayer
import android.os.Bundle
import android.os.CountDownTimer
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.PopupWindow
import androidx.appcompat.widget.AppCompatTextView
import com.example.cache.AvatarLoader
import com.example.config.AnalyticsEventLogger
import com.example.config.BillingRepository
import com.example.config.CommonConfig
import com.example.config.PayUtils
import com.example.config.PopuWindows.HintPopup
import com.example.config.R
import com.example.config.ToastUtils
import com.example.config.ViewUtils
import com.example.config.base.fragment.BasePayFragment
import com.example.config.dialog.gift.GiftPanDialog2
import com.example.config.follow.FollowModule
import com.example.config.log.umeng.log.SensorLogReporter
import com.example.config.log.umeng.log.SensorsLogSender
import com.example.config.log.umeng.log.UiLogHandler
import com.example.config.model.Video
import com.example.config.model.gift.GiftInfo
import com.example.config.model.gift.GiftModel
import com.example.config.view.BuyEasyPopupNew
import com.example.config.view.BuyGuardGirlPopup
import com.example.other.databinding.FragmentAuthorNewBinding
import app.analytics.ActionNames
import app.analytics.GiftKeys
import app.analytics.LogKeys
import app.constants.CoinKeys
import app.constants.ProfileSourceChannels
import app.constants.GiftSource
import app.constants.PurchaseSourceKeys
import app.constants.VipPrivilegeKeys
import keyboard.KeyboardHeightListener
import keyboard.KeyboardHeightProvider
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import android.graphics.drawable.Drawable
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.ImageSpan
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.example.PopuWindows.PopuWindowsHint
import com.example.config.AppManager
import com.example.config.DensityUtils
import com.example.config.dialog.BuyCpOutfitTabDialog
import com.example.config.dialog.gift.GiftLiveAdapter
import com.example.config.model.CpOutfitConfigBean
import com.example.other.play.PlayVideoNewActivity
import com.hwangjr.rxbus.RxBus
import app.constants.ChannelConfig
import app.constants.ContextProvider
import app.constants.CoupleFeatureKeys
import app.constants.CoupleItemKeys
import app.constants.DeviceParams
import app.constants.GuardGirlTypes
import app.constants.MedalLevels
import app.constants.OpenedMarker
import android.widget.TextView
import com.example.config.SystemUtil
import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.example.config.ChannelInfo
import com.example.config.singleClick
import com.example.config.log.umeng.log.SensorsLogConst.Tasks
import com.example.config.view.CircleCropTransform
import com.example.other.aiphoto.AIPhotoActivity
import kotlin.math.abs
import com.example.config.CacheKeyGlideUrl
import com.example.config.ImageLoader2
import com.example.config.model.Girl
import com.example.other.chat.fansContent.FansContentActivity
import app.constants.CardTypes
import app.analytics.UserSession
import app.constants.CallTypeKeys
import com.example.config.AnimationUtil
import com.example.config.coin.AddActivity
import com.example.config.model.CommonResponse
import com.example.config.model.PlayVideos
import com.example.other.newplay.play.PlayActivityNew
import com.example.other.newplay.play.PlayFragmentNew
import android.view.TextureView
import constants.ChannelSource
import app.constants.FragmentNameKeys
import app.constants.LiveRoomModes
import com.example.config.LinkClickUtils
import com.example.config.model.liveroom.ChatGirlRoomInfo
import com.example.config.model.liveroom.LiveRecommendItem
import com.example.config.model.liveroom.OpenLiveRoomBean
import com.example.config.model.liveroom.RoomInfo
import com.example.other.chat.detail.ChatDetailActivity
import com.example.other.groupChat.GroupChatActivity
import com.example.other.groupChat.GroupChatFragment
import app.constants.PageNames
import app.constants.EntryChannelKeys
import com.example.config.MmkvPreferences
import com.tencent.bugly.crashreport.CrashReport
import app.constants.ExpiredMarker
import constants.LiveEntryKeys
import app.constants.PrefKeys
import constants.SceneKeys
import constants.SourceKeys
import android.content.Context
import android.view.inputmethod.InputMethodManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.example.config.DebugLogger
import com.example.config.model.ConsumeLogModel
import io.reactivex.disposables.CompositeDisposable
import kotlin.jvm.internal.Ref
import tracking.PageTracker
import android.app.Activity
import android.view.ViewGroup
import androidx.core.app.ActivityCompat
import com.example.config.AdManager
import com.example.config.StatusBarHelper
import com.example.config.ThreadUtil
import com.example.config.model.LoveInfoUpdateBean
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import com.example.config.log.umeng.log.LogParams
import com.example.config.model.MomentsModelList
import com.example.other.databinding.FansContentsListLayoutBinding
import event.FollowEvent
import java.util.ArrayList
import android.annotation.SuppressLint
import android.os.Build
import android.text.TextUtils
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.example.config.BadgeMedalHelper
import com.example.config.CountryHelper
import com.example.config.model.RoomStatusData
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import app.constants.StatusLabels
import kotlin.random.Random
import org.jetbrains.anko.textResource
import com.example.config.model.ChatItem
import com.example.config.model.WhatsAppResponse
import com.example.config.view.DividerItemDecoration
import com.example.config.base.PopupButtonClickListener

/**
 * Acts as the view for the presenter (AuthorView) and as the keyboard height listener that lifts
 * the couple nickname edit popup. Most view work goes through the nullable binding, so calls made
 * before onCreateView or without a layout do nothing instead of throwing.
 */
class NewAuthorFragment : BasePayFragment(), KeyboardHeightListener, AuthorView {

    /**
     * Set in onCreateView and read through the binding getter.
     */
    private var _binding: FragmentAuthorNewBinding? = null

    /**
     * Assigned in onCreate before initData runs. Any method that touches the presenter before
     * onCreate throws UninitializedPropertyAccessException, so the click listeners and presenter
     * callbacks all depend on onCreate having finished.
     */
    override lateinit var presenter: AuthorPresenter
    /**
     * Initial follow state taken from ARG_AUTHOR_LIKED. It is read only in initView's branch for
     * an empty argFrom, and girl.liked then overrides it there.
     */
    private var liked = false
    /**
     * Makes checkPrivilege run at most once per fragment instance, because nothing sets it back to
     * false.
     */
    private var isChecking = false
    /**
     * Copied from girl.blocked in updateAuthorInfo and updated by the author menu callback. The pk
     * level, badge, coins link, voice, report, message and group chat handlers show a toast
     * instead of acting while it is true.
     */
    private var blocked = false
    /**
     * Holds "Follow" or "Followed" and is set only by showLike and showUnLike. The follow click
     * picks FOLLOW or UNFOLLOW from it, and any other value makes the click do nothing.
     */
    private var followStatus = "Follow"
    private val ARG_PARAM1 = "param1"
    private val ARG_PARAM2 = "param2"
    /**
     * The three fields below record the analytics page chain as it was when this page opened
     * (captured in onCreate). toMsg, toVideoCall, toAuthor and onDestroyView write them back
     * before shifting, so each navigation starts from the entry state and not from whatever an
     * earlier jump left behind.
     */
    private var consumptionSecondPreviousPageBak = ""
    private var consumptionPreviousPageBak = ""
    private var consumptionTriggerPageBak = ""
    /**
     * Selected call card id. initData sets it only when the CARD_ID argument is >= 0.
     * showCardBtnTips may replace it with the first card, and showVideoCallStyle may replace it
     * with a free card. toVideoCall passes it on only when it is non-null.
     */
    private var cardId: Int? = null
    /**
     * Starts as ProfileSourceChannels.otherChannel and is replaced by the data-from argument when
     * that key is present. toVideoCall and the group chat guide in updateAuthorInfo compare
     * against it.
     */
    private var sourceChannel = ProfileSourceChannels.otherChannel

    private var buyTip: AppCompatTextView? = null

    private var adChoicesContainer: LinearLayout? = null
    private var adView: View? = null

    /**
     * Built once by showAdRequestPopu and reused on later calls.
     */
    private var adRequestPopu: PopupWindow? = null

    /**
     * Created lazily by showLoading and dismissed by hideLoading.
     */
    private var loading: Dialog? = null

    //解锁弹窗
    private var unlockPopup: BuyEasyPopupNew? = null
    private var timer: CountDownTimer? = null

    /**
     * Inflated once from the fans view stub. Null means the stub has not been inflated yet, which
     * showFansContents uses to tell a first list apart from later ones.
     */
    private var fansContentsLayout: View? = null
    /**
     * False from onCreate and true once onDestroyView runs. refreshLoadData and showFansContents
     * take different paths once the view has been destroyed.
     */
    private var hasDestroy = false


    /**
     * Keeps the interstitial in onResume to at most one showing per fragment instance.
     */
    private var isShowAd = false

    private var isFollowBtn = false
    private var hasAddItemGap = false

    /**
     * Launch argument telling which couple feature to highlight. initViewIntimacyClick maps it
     * through getLovePrivilegeType and then clears it, so only the first intimacy popup is feature
     * specific.
     */
    private var privilegeType: String = ""
    private var showPrivilegePop: Boolean = false
    private var needShowPrivilegeExpired = false

    /**
     * Created in onCreate with this page's url and released in onDestroyView. A follow click
     * before onCreate does nothing because of the null check at the call site.
     */
    private var followModule: FollowModule? = null
    private var xHeight = 0

    //弹窗
    private var editCpPop: HintPopup? = null
    /**
     * Created and started on the first onResume. Its listener is detached in onPause and attached
     * again in onResume, and it is closed in onDestroyView.
     */
    private var keyboardHeightProvider: KeyboardHeightProvider? = null
    /**
     * Drives the live or party preview. updateAuthorInfo creates and binds it only while it is
     * null, so the preview is bound at most once per fragment. onPause calls release on it.
     */
    private var liveController: AuthorLiveController? = null
    private var recommendAdapter: AuthorRecommendAdapter? = null

    /**
     * Posted in onViewCreated with a delay of getStayProfileLongSeconds() * 1000 ms (for example,
     * 15 s becomes 15000 ms) and cancelled in onDestroyView. The account flag is therefore set
     * only when the page stays open that long.
     */
    private var stayProfileLongRunnable = Runnable {
        CommonConfig.AccountManager.getInstance().setStayProfileLong(true)
    }
    /**
     * Fires the click listener that initView set on loveLevelCl, which opens the intimacy
     * privilege popup through initViewIntimacyClick.
     */
    private fun checkPrivilegeLoveLevel() {
        binding?.loveLevelCl?.performClick()
    }

    /**
     * Holds the argument keys shared with the screens that open this page, plus the factory
     * methods. Every factory only attaches the given bundle, or an empty one, as arguments.
     */
    companion object {

        private val ARG_DATA = "arg_data"
        private val ARG_CHAT_ID = "ARG_CHAT_ID"
        private val ARG_DATA_FROM = "arg_from"
        /**
         * Value of the data-from argument (argFrom) that makes the page start in the followed
         * state in both initView and updateAuthorInfo.
         */
        val ARG_FROM_MATCH = "from_match"
        /**
         * An argFrom of this value leaves the follow button as it is in initView. updateAuthorInfo
         * shows the followed state for it.
         */
        val ARG_FROM_SPIN = "from_spin"
        private val ARG_AUTHOR_ID = "arg_author_id"
        private val ARG_AUTHOR_NAME = "ARG_AUTHOR_NAME"
        private val ARG_AUTHOR_AVATOR = "arg_author_avator"
        private val ARG_AUTHOR_TYPE = "ARG_AUTHOR_TYPE"
        private val ARG_VIDEO_ID = "ARG_VIDEO_ID"
        private val ARG_AUTHOR_UDID = "ARG_AUTHOR_UDID"
        private val ARG_AUTHOR_AGE = "ARG_AUTHOR_AGE"
        private val ARG_AUTHOR_LIKED = "ARG_AUTHOR_LIKED"
        /**
         * Used both as the argument key for a WhatsApp number that is already known and read into
         * whatsappAccount by initData.
         */
        val WHATSAPP = "unLockWhatsappNum"
        private val ARG_DEVICE_ID = "deviceId"
        val SWIPE_VIDEO_URL = "video_url"
        val ARG_PARAM_SWIPE_CUR_POS = "swipe_cur_pos"
        val SOURCE_CHANNEL = "source_channel"
        val ARG_LABEL = "ARG_LABEL"

        /**
         * Sent as page_url in the click logs and passed to FollowModule as the page name.
         */
        val pageUrl = "author"

        val NEED_SHOW_PRIVILEGE_EXPIRED = "NEED_SHOW_PRIVILEGE_EXPIRED"
        // 开通会员弹窗类型
        val ARG_PRIVILEGE_TYPE = "ARG_PRIVILEGE_TYPE"
        // 是否显示会员过期弹窗
        val SHOW_PRIVILEGE_POP = "SHOW_PRIVILEGE_POP"


        /**
         * With an empty bundle, initData keeps the defaults (authorId "-1", authorAge "0") unless
         * the presenter already holds a girl to fall back on.
         */
        fun newInstance6(): NewAuthorFragment {
            val fragment = NewAuthorFragment()
            val bundle = Bundle()
            fragment.arguments = bundle
            return fragment
        }

        /**
         * A null bundle is allowed. initData then skips every argument read, so all fields keep
         * their declared defaults.
         */
        fun newInstance(bundle: Bundle?): NewAuthorFragment {
            val fragment = NewAuthorFragment()
            fragment.arguments = bundle
            return fragment
        }
        fun newInstance2(bundle: Bundle): NewAuthorFragment {
            val fragment = NewAuthorFragment()
            fragment.arguments = bundle
            return fragment
        }

        fun newInstance4(): NewAuthorFragment {
            val fragment = NewAuthorFragment()
            fragment.arguments = Bundle()
            return fragment
        }

        /**
         * The three getters below expose key names so that other screens can build this page's
         * arguments.
         */
        fun getNeedShowPrivilegeExpired(): String {
            return NEED_SHOW_PRIVILEGE_EXPIRED
        }

        fun getArgPrivilegeType(): String {
            return ARG_PRIVILEGE_TYPE
        }

        fun getShowPrivilegePop(): String {
            return SHOW_PRIVILEGE_POP
        }

        fun newInstance(): NewAuthorFragment {
            val fragment = NewAuthorFragment()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }

        /**
         * @param args Bundle
         * @return NewAuthorFragment
         */
        fun newInstance5(args: Bundle): NewAuthorFragment {
            val fragment = NewAuthorFragment()
            fragment.arguments = args
            return fragment
        }

        /**
         * Sends the presenter's girl to AIPhotoActivity under "param_girl". Nothing happens when
         * no girl is loaded or the fragment has no context.
         */
        private fun openAiPhoto(it: NewAuthorFragment, it1: ImageView) {
            it.presenter?.getGirl()?.let { it2 ->
                val bundle = Bundle()
                bundle.putSerializable("param_girl", it2)
                it.context?.let { ctx ->
                    val intent = Intent(ctx, AIPhotoActivity::class.java)
                    intent.putExtras(bundle)
                    it.startActivity(intent)
                }
            }
        }

        /**
         * Asks the couple space screen to open through the RxBus tag "CP_SPACE_JUMP". The girl id
         * prefers udid, then authorId, then "".
         */
        private fun openCpSpace(it: NewAuthorFragment, it1: ImageView) {
            it.presenter?.getGirl()?.let { it2 ->
                val bundle = Bundle()
                bundle.putString("PARAM_USERID", ChannelInfo.instance.getUserId())
                bundle.putString("PARAM_GIRLID", it2.udid ?: (it2.authorId?:""))
                RxBus.get().post("CP_SPACE_JUMP", bundle)
            }
        }

        /**
         * Runs on every scroll of the profile and switches between the large header and the
         * compact title bar. It compares the top of the content background with the bottom of the
         * title bar in screen coordinates. With no binding both rects stay at zero, the difference
         * is 0, and nothing changes.
         */
        private fun updateTitleBar(it: NewAuthorFragment) {

            val group1 = Rect()

            it.binding?.topTitle?.getGlobalVisibleRect(group1)
            val group2 = Rect()
            it.binding?.viewBg?.getGlobalVisibleRect(group2)


            // React only when the content top is more than 10px away from the title bar bottom
            if (abs(group2.top - group1.bottom) > 10) {
                val group1VisibilityOld = it.binding?.girlNameTop?.visibility == View.GONE
                // True once the content has scrolled under the bar. For example, bar bottom 200
                // and content top 150 gives a difference of 50 (> 10), so the name shows with a
                // white bar and dark icons, but only if the name was GONE. A content top of 300
                // reverses this. A top of 195 lies within 10 px and leaves the state as it is.
                val group1Visibility = group2.top < group1.bottom
                if (group1Visibility && (group1VisibilityOld)
                ) {
                    it.binding?.girlNameTop?.visibility = View.VISIBLE
                    if (it.context != null) {
                        it.binding?.topTitle?.setBackgroundColor(Color.WHITE)
                    }
                    it.binding?.report?.setImageResource(R.drawable.icon_report_black_background)
                    it.binding?.back?.setImageResource(R.drawable.icon_back_black_background)
                }
                else if (!group1Visibility && it.binding?.girlNameTop?.visibility == View.VISIBLE
                ) {
                    it.binding?.girlNameTop?.visibility = View.GONE
                    it.binding?.back?.setImageResource(R.drawable.icon_back_white_background)
                    it.binding?.report?.setImageResource(R.drawable.icon_report_width_background)
                    if (it.context != null) {
                        it.binding?.topTitle?.setBackgroundColor(Color.TRANSPARENT)
                    }
                }
            }
        }
        /**
         * Releases the current player. onVoiceClick always replaces the field before playing
         * again.
         */
        private fun stopMediaPlayer(it: NewAuthorFragment) {
            it.mediaPlayer?.release()
        }

        fun newInstanceWithBundle(bundle: Bundle?): NewAuthorFragment {
            val fragment = NewAuthorFragment()
            fragment.arguments = bundle
            return fragment
        }

        /**
         * Argument keys shared with other screens. Nothing in this class reads them.
         */
        val isFromSwipe = "is_from_swipe"
        val fromCoupleZone = "from_couple_zone"
    }

    /**
     * "-1" means the id is not yet known. initData fills it from the arguments or the girl.
     * updateAuthorInfo later overwrites it with girl.udid for chatGirl authors and girl.authorId
     * for all others, and refreshLoadData treats "-1" as missing.
     */
    var authorId = "-1"
    /**
     * Falls back to authorId in initData when it is empty or "-1". A value longer than 10
     * characters makes refreshLoadData load through loadGirlInfo instead of loadAuthorDetail.
     */
    private var authorUdid = ""
    /**
     * Non-blank means the number is already known: it came from the arguments or from a successful
     * updateWhatsapp. onWhatsappClick then shows it directly with no purchase.
     */
    private var whatsappAccount = ""
    var authorAvator = ""
    private var authorName = ""
    /**
     * Passed to loadAuthorDetail together with the author id. "-1" is used when the argument
     * exists but has no string value.
     */
    private var videoId = "0"

    /**
     * 从哪个页面默认进入详情
     */
    private var argFrom = ""
    var chatId = -1
    private var authorType = ""
    /**
     * "0" or empty means unknown. updateAuthorInfo then shows girl.age instead.
     */
    private var authorAge = "0"

    /**
     * The same list object goes to AuthorAdapter and into the PlayVideos extras for the player
     * screens. showVideos and showError use its size to decide whether the video row is visible.
     */
    private val data: ArrayList<Video> = ArrayList()
    /**
     * Cleared and refilled on each initGiftPan(list) call, and shared with the AuthorGiftAdapter
     * built there.
     */
    private val giftData: ArrayList<GiftInfo.GiftInfoBean.GiftInfoListBean> = ArrayList()

    /**
     * Next free slot in mHits for the hidden tap counter in onDisplaySettingButton.
     */
    private var index = 0
    /**
     * Public so that the avatar load listeners can set it. When it is true, updateAuthorInfo
     * reloads both avatars through loadOptionIcon.
     */
    var avatarLoadFailed = false
    /**
     * Only one player is live at a time. onVoiceClick releases it and creates a fresh one for each
     * play, and onDestroyView releases the last one.
     */
    private var mediaPlayer = MediaPlayer()

    /**
     * Routes the clicks from AuthorAdapter's video cards to the presenter, the image viewer or the
     * unlock purchase flow.
     */
    private var authorCallback: AuthorAdapter.Callback = object : AuthorAdapter.Callback {
        override fun onVideoClick(video: Video, position: Int) {
            // The presenter opens the video first. The click log follows, and a JSON error there
            // does not undo the navigation. A null or empty tag list gives an empty tag_name
            // array.
            presenter.openVideo(video, position)
            val json = JSONObject()
            try {
                json.put(LogKeys.getElementContent(), "author_video")
                json.put(LogKeys.getElementType(), "CARD")
                json.put(LogKeys.actionType, "REDIRECT")
                json.put(LogKeys.authorId(), authorId)
                json.put(LogKeys.getAuthorLocale(), presenter.getGirl()?.locale ?: "")
                json.put("video_id", video.id)
                json.put("page_url", pageUrl)
                val array = JSONArray()
                if (video.tagList != null && video.tagList!!.size > 0) {
                    for (i in 0 until video.tagList!!.size) {
                        array.put(video.tagList!![i].name)
                    }
                }
                json.put("tag_name", array)
                json.put("card_type", "video_card")
                UiLogHandler.getInstance().reportClick(json)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        override fun onImageClick(video: Video, position: Int) {
            toImageDetail(video, position)
            SensorLogReporter.logClickWithGirl(
                pageUrl,
                presenter.getGirl(),
                ActionNames.clickImage,
                "CARD",
                "REDIRECT",
                SensorsLogSender.Events.CLICK
            )
        }

        // The authorId parameter shadows the fragment field, so both the unlock call and the
        // avatar lookup below use the id the adapter passes in. When the girl allows unlocking
        // moments the unlock starts at once. Otherwise buyType becomes "unlockAuthor" and a
        // purchase popup opens. Pop mode 0 uses showNotEnough, whose buy callback retries the
        // unlock. Other modes use the countdown SKU popup, whose VIP button opens
        // showBuyVipAndCoins, or go straight to showBuyVipAndCoins when there is no such SKU.
        override fun unlock(authorId: String) {
            if (presenter?.getGirl()?.canUnlockMoments == true) {
                presenter.unlockMoments(authorId)
            } else {
                buyType = "unlockAuthor"
                if (CommonConfig.AccountManager.getInstance().getUnlockBuyPopMode() == 0) {
                    showNotEnough(BUY_TYPE_UNLOCK_AU, 4, object : PopupButtonClickListener {
                        override fun onBuyCoinClick() {
                            presenter.unlockMoments(authorId)
                        }
                    }, 1)
                } else {
                    val model = PayUtils.getCountDownSku()
                    if (model != null) {
                        val buyCountDownPopPop = ViewUtils.showBuyCountDownPop(
                            activity!!,
                            model,
                            PAGE,
                            "-1",
                            object : BillingRepository.BuyCallBack {
                                override fun buySuccess(type: Int) {}

                                override fun buyFailed(reason: String) {}
                            },
                            buyFrom = PurchaseSourceKeys.unlockMoments,
                            onVipClick = {
                                showBuyVipAndCoins(
                                    0,
                                    0,
                                    resources.getString(R.string.author_moments_vip_btn),
                                    "",
                                    resources.getString(R.string.author_moments_vip_btn),
                                    "unlock_the_video",
                                    authorId.toString(),
                                    AvatarLoader.getInstance().resolveUrl(authorId, authorAvator ?: "-1"),
                                    "",
                                    resources.getString(R.string.Buy_Vip_And_Coins_tv14),
                                    0,
                                    locale = presenter.getGirl()?.locale ?: "",
                                    privilegeType = VipPrivilegeKeys.unlockMoments,
                                )
                            }
                        )
                        // Anchored on privateTip, so the layout must already be inflated when this
                        // branch runs.
                        buyCountDownPopPop?.onShowAsDropDown(binding?.privateTip!!, Gravity.CENTER, 0, 0)
                    } else {
                        showBuyVipAndCoins(
                            0,
                            0,
                            resources.getString(R.string.author_moments_vip_btn),
                            "",
                            resources.getString(R.string.author_moments_vip_btn),
                            "unlock_the_video",
                            authorId.toString(),
                            AvatarLoader.getInstance().resolveUrl(authorId, authorAvator ?: "-1"),
                            "",
                            resources.getString(R.string.Buy_Vip_And_Coins_tv14),
                            0,
                            locale = presenter.getGirl()?.locale ?: "",
                            privilegeType = VipPrivilegeKeys.unlockMoments,
                        )
                    }
                }
            }
            // This click log is sent on every path above, including the one where the unlock
            // starts at once.
            val json = JSONObject()
            try {
                json.put(LogKeys.getElementType(), "CARD")
                json.put(LogKeys.getElementContent(), "unlock_the_video")
                json.put("page_url", pageUrl)
                json.put("author_id_str", authorId)
                json.put(LogKeys.getAuthorLocale(), presenter.getGirl()?.locale ?: "")
                UiLogHandler.getInstance().reportClick(json)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Timestamps of up to 10 rapid taps, used by onDisplaySettingButton. A fresh zeroed array
     * means no tap has been counted yet.
     */
    private var mHits = LongArray(10)

    /**
     * The balance is checked only for gifts paid in coins. For example, 50 coins against a 100
     * coin gift shows a toast and the gift purchase popup and logs "fail". A gift with another
     * costType is sent whatever the balance. The click log is sent in both cases, with if_charge 1
     * for coin gifts and 0 for others.
     */
    private fun checkAvailableNumSendGift(gift: GiftModel) {
        var s = "sucess"
        if (CommonConfig.AccountManager.getInstance().getCoins() < gift.coins && gift.costType == CoinKeys.getCoins()) {
            ToastUtils.showToast("coins not enough to send gift~")
            // This 4-argument call goes to the AuthorView override, which forwards to the
            // 3-argument showBuyPop; the "coinsBuyGift" key then takes its first branch.
            showBuyPop("coinsBuyGift", 1, true, false)
            s = "fail"
        } else {
            val authorId = authorId
            presenter.sendGift(authorId, authorType, gift)
            // 成功日志统计
            AnalyticsEventLogger.logGiftSent(gift)
        }
        val json = JSONObject()
        try {
            json.put(LogKeys.getElementContent(), gift.name)
            json.put(LogKeys.getElementType(), "CARD")
            json.put(LogKeys.actionType, "OPEN")
            json.put(LogKeys.authorId(), authorId)
            json.put(LogKeys.getAuthorLocale(), presenter.getGirl()?.locale ?: "")
            json.put("page_url", "live_chat")
            json.put("library", s)
            json.put("project_type", gift.id)
            json.put("if_charge", if (gift.costType == CoinKeys.getCoins()) 1 else 0)
            json.put(LogKeys.giftType, if (gift.giftSource == GiftSource.skill) GiftKeys.getSkillGift() else GiftKeys.getCommonGift())
            UiLogHandler.getInstance().reportClick(json)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Needs both the activity and a loaded girl and uses only the first available SKU. A null or
     * empty SKU list opens nothing. A purchase success switches the guard icon to the completed
     * style at once.
     */
    private fun clickGuard(privilegeType: String) {
        val activity = activity ?: return
        val plant = presenter.getGirl() ?: return
        PayUtils.getAvailableSkus()?.also {
            if (it.isEmpty()) return
            val guardPopup = ViewUtils.showBuyGuardGirlPop(
                activity,
                it[0],
                PAGE,
                "-1",
                object : BillingRepository.BuyCallBack {
                    override fun buySuccess(type: Int) {
                        binding?.guardImage?.setImageResource(R.drawable.icon_common_completed_guard)
                    }

                    override fun buyFailed(reason: String) {}
                },
                girlInfo = plant,
                guardId = this.authorId,
                from = "profile",
                clickListener = object : BuyGuardGirlPopup.LoveLevelClickListener {},
                privilegeType = privilegeType
            )
            val root = rootView
            // The popup is anchored at the bottom of the page root, so nothing shows before
            // onCreateView has set rootView.
            if (root != null && guardPopup != null) {
                guardPopup.onShowAsDropDown(root, Gravity.BOTTOM, 0, 0)
            }
        }
    }

    //礼物弹窗
    private var giftPanDialog: GiftPanDialog2? = null
    /**
     * Every view access in this class goes through this nullable getter.
     */
    val binding get() = _binding

    /**
     * Builds the intimacy privilege popup for the loaded girl. Its upgrade action opens the gift
     * panel through initViewIntimacyUpgrade. The popup shows only when there is an activity, a
     * girl and a root view, but the loveDetail event is logged on every click.
     */
    private fun initViewIntimacyClick(fragment: NewAuthorFragment, it: ConstraintLayout) {
        var popuWindows: HintPopup? = null
        fragment.activity?.let { activity ->
            fragment.presenter?.getGirl()?.let { girl ->
                val privilegePop = PopuWindowsHint.createIntimacyPrivilegePopup(
                    activity,
                    {

                    }, {
                        fragment.initViewIntimacyUpgrade(fragment)
                    },
                    girl = girl,
                    privilegeType = fragment.getLovePrivilegeType(fragment.privilegeType)
                )
                popuWindows = privilegePop
            }
        }

        // Cleared after the popup is built, so later taps on the love level open the popup without
        // a feature highlight.
        fragment.privilegeType = ""
        fragment.rootView?.let { rootView ->
            popuWindows?.apply {
                showOn(rootView, fragment.activity, "NewAuthorFragment showIntimacyPrivilegeUpgrade ")
            }
        }
        // add log
        val jo = JSONObject()
        try {
            UiLogHandler.getInstance().reportEvent(SensorsLogSender.Events.click_cgProfile_loveDetail, jo)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Maps a couple item key to the feature key the popup expects. For example, cpNickname gives
     * coupleName and cpAvatar gives coupleAvatar, while aiCouplePhoto passes through unchanged.
     * Null or any other value gives "".
     */
    fun getLovePrivilegeType(type: String?): String {
        return when(type) {
            CoupleItemKeys.cpNickname -> {
                CoupleFeatureKeys.coupleName
            }
            CoupleItemKeys.cpAvatar -> {
                CoupleFeatureKeys.coupleAvatar
            }
            CoupleFeatureKeys.aiCouplePhoto -> {
                CoupleFeatureKeys.aiCouplePhoto
            }
            else -> {
                ""
            }
        }
    }

    // Handles a click on a couple outfit item
    private fun cpOutfitConfigClick(
        fragment: NewAuthorFragment,
        itemData: CpOutfitConfigBean,
        iv: View
    ) {
        // Does nothing without a loaded girl. When the couple nickname outfit is already opened it
        // opens the edit popup, using outfit id -1 if none is set. Otherwise it opens the purchase
        // dialog.
        val girl = fragment.presenter.getGirl()
        if (girl != null) {
            if (itemData.cpNicknameStatus == OpenedMarker.opened) {
                val cpNicknameOutfitId = itemData.cpNicknameOutfitId ?: -1
                fragment.showEditCoupleNicknamePopup(cpNicknameOutfitId, girl)
                return
            }

            val dialog = BuyCpOutfitTabDialog.newInstance(girl, itemData)
            // The callback reads the dialog through a reference, so it can close it when a result
            // arrives.
            val dialogRef = Ref.ObjectRef<BuyCpOutfitTabDialog?>()
            dialogRef.element = dialog
            dialog.myListener = CpOutfitCallback(dialogRef, fragment, itemData)
            dialog.show(fragment.childFragmentManager, "BuyCpOutfitTabDialog")
        }
    }

    /**
     * Builds the price line, with "[GIFT]" placeholder text that an ImageSpan draws as an icon.
     * With no vipType it gives price, coin icon, then the per-minute text: "60" gives "60", a
     * coin, then the min string. With a vipType the price is left out and it gives level icon,
     * "<Level> VIP:<oriProce>", coin, then the privilege text. For example, bronze with "40" gives
     * "Bronze VIP:40". Any vipType other than bronze or silver is shown as Golden. Without a
     * context it returns an empty builder.
     */
    private fun getDiscountText(price: String, vipType: String, oriProce: String?): SpannableStringBuilder {
        val spannableStringBuilder = SpannableStringBuilder()
        if (context == null) {
            return spannableStringBuilder
        }
        var spaceSpan: SpannableString

        spaceSpan = SpannableString(if (vipType.isEmpty()) price else "")

        val img1 = AppManager.appContext.resources.getDrawable(R.drawable.recommend_coins)
        img1.setBounds(0, 0, DensityUtils.dp2px(12f), DensityUtils.dp2px(12f))
        val span1 = ImageSpan(img1, ImageSpan.ALIGN_BASELINE)

        if(vipType.isEmpty()) {
            spannableStringBuilder.append(spaceSpan)
            spaceSpan = SpannableString("[GIFT]")
            spannableStringBuilder.append(spaceSpan)
            // The span covers only the placeholder just appended: its start is the new length
            // minus the placeholder length.
            spannableStringBuilder.setSpan(span1, spannableStringBuilder.length - spaceSpan.length, spannableStringBuilder.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            spannableStringBuilder.append(resources.getString(R.string.fragment_swipe_card_main_min))
        } else {
            val span2 = ImageSpan(img1, ImageSpan.ALIGN_BASELINE)
            val span3: ImageSpan

            val img: Drawable
            val vip: String
            if (vipType == MedalLevels.bronze) {
                img = ContextCompat.getDrawable(context!!, R.drawable.icon_vip_bronze)!!
                vip = "Bronze"
            } else if (vipType == MedalLevels.silver) {
                img = ContextCompat.getDrawable(context!!, R.drawable.icon_vip_silver)!!
                vip = "Silver"
            } else {
                img = ContextCompat.getDrawable(context!!, R.drawable.icon_vip_gold)!!
                vip = "Golden"
            }
            img.setBounds(0, 0, DensityUtils.dp2px(12f), DensityUtils.dp2px(12f))
            span3 = ImageSpan(img, ImageSpan.ALIGN_BASELINE)
            spannableStringBuilder.append(spaceSpan)
            spaceSpan = SpannableString("[GIFT]")
            spannableStringBuilder.append(spaceSpan)
            spannableStringBuilder.setSpan(span3, spannableStringBuilder.length - spaceSpan.length, spannableStringBuilder.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            spannableStringBuilder.append("$vip VIP:${oriProce}")
            spaceSpan = SpannableString("[GIFT]")
            spannableStringBuilder.append(spaceSpan)
            spannableStringBuilder.setSpan(span2, spannableStringBuilder.length - spaceSpan.length, spannableStringBuilder.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            spannableStringBuilder.append(resources.getString(R.string.vip_privilege_tv17))
        }
        return spannableStringBuilder
    }

    /**
     * Gives "<name> " followed by a coin icon and the privilege text. For example, "60" gives "60
     * ", a coin, then that text. The icon is sized to 12dp square so it sits on the text baseline.
     */
    private fun getTextDesc(name: String): SpannableStringBuilder {
        val spannableStringBuilder = SpannableStringBuilder()
        spannableStringBuilder.append(SpannableString("$name "))
        val imgSpan = spannableStringBuilder.length
        spannableStringBuilder.append(SpannableString("[GIFT]"))
        val img = resources.getDrawable(R.drawable.recommend_coins)
        img.setBounds(0, 0, DensityUtils.dp2px(12f), DensityUtils.dp2px(12f))
        val span = ImageSpan(img, ImageSpan.ALIGN_BASELINE)

        spannableStringBuilder.setSpan(span, imgSpan, spannableStringBuilder.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        spannableStringBuilder.append(SpannableString(AppManager.appContext.resources.getString(R.string.vip_privilege_tv17)))
        return spannableStringBuilder
    }

    /**
     * Every field prefers its argument, then the presenter's girl (which onCreate may already have
     * set from ARG_DATA), then a default. For example, with no ARG_AUTHOR_ID and a girl whose
     * authorId is "123", authorId becomes "123". An authorUdid left at "-1" then becomes "123"
     * too.
     */
    private fun initData() {
        if (arguments != null) {
            // The presence check keeps the default sourceChannel when the key is missing; get
            // would return null there.
            arguments?.get(AuthorFragment.getDataFrom())?.let {
                sourceChannel = arguments?.getString(AuthorFragment.getDataFrom()) ?: ""
            }
            arguments?.get(ARG_VIDEO_ID)?.let {
                videoId = arguments?.getString(ARG_VIDEO_ID, "-1") ?: "-1"
            }
            authorAvator = arguments?.getString(ARG_AUTHOR_AVATOR)?: presenter.getGirl()?.avatarList?.get(0)?.url ?: ""
            authorName = arguments?.getString(ARG_AUTHOR_NAME)?:presenter.getGirl()?.nickname?:""
            argFrom = arguments?.getString(ARG_DATA_FROM, "")?:""
            authorId = arguments?.getString(ARG_AUTHOR_ID)?:presenter.getGirl()?.authorId?:"-1"
            authorUdid = arguments?.getString(ARG_AUTHOR_UDID)?:presenter.getGirl()?.udid?:"-1"
            if ((authorUdid.isNullOrEmpty() || authorUdid == "-1")) authorUdid = authorId
            chatId = arguments?.getInt(ARG_CHAT_ID, -1) ?: -1
            authorAge = arguments?.getString(ARG_AUTHOR_AGE, "0") ?: "0"
            whatsappAccount = arguments?.getString(WHATSAPP, "") ?: ""
            authorType = arguments?.getString(ARG_AUTHOR_TYPE, "")?: ""
            liked = arguments?.getBoolean(ARG_AUTHOR_LIKED, false) ?: false
            needShowPrivilegeExpired = arguments?.getBoolean(NEED_SHOW_PRIVILEGE_EXPIRED, false) ?: false
            showPrivilegePop = arguments?.getBoolean(SHOW_PRIVILEGE_POP, false) ?: false
            privilegeType = arguments?.getString(ARG_PRIVILEGE_TYPE, "") ?: ""
            // chatGirl profiles store the argument id back into the girl, so later reads of
            // girl.authorId match this page's id.
            if (authorType == "chatGirl") {
                presenter.getGirl()?.authorId = authorId
            }
            // Only a non-negative card id is kept. A missing key gives -1, which leaves cardId
            // null.
            val curIndex = arguments?.getInt(PlayVideoNewActivity.CARD_ID, -1) ?: -1
            if (curIndex >= 0) {
                cardId = curIndex
            }
        }
    }

    /**
     * Closes the keyboard and opens the gift panel, creating the dialog and its listener only
     * once. Picking a gift runs the coin check and send in checkAvailableNumSendGift, then
     * dismisses the panel. The title names authorName, then the girl's nickname, and uses the
     * generic text when both are empty. The panel opens only while an activity is attached.
     */
    fun initGiftPan() {
        hideSoftInput()
        if (giftPanDialog == null) {
            giftPanDialog = GiftPanDialog2.newInstance(ContextProvider.giftSource)
            giftPanDialog?.setGiftClickListener(object : GiftLiveAdapter.GiftClickListener {
                override fun onGiftSelected(gift: GiftModel) {
                    checkAvailableNumSendGift(gift)
                    giftPanDialog?.dismiss()
                }
            })
        }

        val nickname = if (authorName.isNullOrEmpty()) {
            val girl = presenter.getGirl()
            girl?.nickname ?: ""
        } else {
            authorName
        }
        if (!nickname.isNullOrEmpty()) {
            giftPanDialog?.setSendToGirlText(
                String.format(resources.getString(R.string.popu_gift_pan_tv3), nickname)
            )
        } else {
            giftPanDialog?.setSendToGirlText(resources.getString(R.string.popu_gift_pan_tv1))
        }

        activity?.let {
            giftPanDialog?.updateCoins("")
            giftPanDialog?.show(it.supportFragmentManager, "GiftPanDialog2 NewAuthorFragment")
        }
    }

    /**
     * Replaces the video row adapter with a new AuthorAdapter over the shared data list. The
     * presenter must hold a girl here. Mock authors take the adapter value from config and all
     * others from the presenter, with 0 when that is null.
     */
    private fun initList() {
        binding?.list?.let {
            it.adapter = AuthorAdapter(
                data, presenter.getGirl()!!, authorCallback,
                ChannelConfig.channel,
                if (authorType=="mock") CommonConfig.getInstance().getMockAuthorAdapterValue() else presenter.getAuthorAdapterValue() ?: 0,
            )
        }
    }

    /**
     * Posts the loaded girl on "CHARGE_RANK_JUMP" for the rank screen. The rank event is logged
     * even when no girl is loaded.
     */
    private fun initViewRankClick(fragment: NewAuthorFragment, it: ConstraintLayout) {
        fragment.presenter?.getGirl()?.let {
            RxBus.get().post("CHARGE_RANK_JUMP", it)
        }

        val jo = JSONObject()
        try {
            UiLogHandler.getInstance().reportEvent(SensorsLogSender.Events.click_cgProfile_rank, jo)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Picks the id for the moments screen in this order. A chatGirl uses authorUdid. Otherwise
     * authorId is used when known, else the girl's authorId. For example, authorType "chatGirl"
     * with udid "abc" sends "abc". The request goes out on "START_MOMENTS_ACTIVITY" with type
     * "author".
     */
    private fun initViewMomentsClick(fragment: NewAuthorFragment, it: ConstraintLayout) {
        val bundle = Bundle()

        if (!fragment.authorType.isNullOrBlank() && fragment.authorType.equals("chatGirl")) {
            bundle.putString(DeviceParams.udid, fragment.authorUdid)
        } else if (fragment.authorId != "-1") {
            bundle.putString(DeviceParams.udid, fragment.authorId)
        } else {
            fragment.presenter.getGirl()?.run {
                bundle.putString(DeviceParams.udid, authorId)
            }
        }
        bundle.putString(DeviceParams.type, "author")
        RxBus.get().post("START_MOMENTS_ACTIVITY", bundle)
        val priceTag = fragment.presenter.getGirl()
        SensorLogReporter.logClickWithGirl(pageUrl, priceTag, "", "CARD", "REDIRECT", SensorsLogSender.Events.click_author_moment)
    }

    /**
     * Opens the guard purchase popup in the plain guard mode and logs the guard click.
     */
    private fun initViewGuardClick(fragment: NewAuthorFragment, it: ImageView) {
        fragment.clickGuard(GuardGirlTypes.guard)
        // add log
        val jo = JSONObject()
        try {
            UiLogHandler.getInstance().reportEvent(SensorsLogSender.Events.click_cgProfile_guard, jo)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun reloadGiftPan() {
        initGiftPan()
    }

    /**
     * Uses the buyType that onWhatsappClick set to "coinsPerWhatsapp". When the balance does not
     * cover it, the coin purchase popup opens. Otherwise clickEnough asks the presenter for the
     * number.
     */
    private fun onBuyWhatsappCoins() {
        if (!CommonConfig.AccountManager.getInstance().isCoinsEnough(buyType)) {
            val title = "" + resources.getString(R.string.Buy_Vip_And_Coins_tv15)
            val desc = "" + resources.getString(R.string.Buy_Vip_And_Coins_tv16)
            val btn = "" + resources.getString(R.string.Buy_Vip_And_Coins_tv15)
            val authorIdStr = authorId?.toString() ?: "-1"
            val authorImg = AvatarLoader.getInstance().resolveUrl(authorId, authorAvator)
            val nickname = "" + resources.getString(R.string.Buy_Vip_And_Coins_tv17)
            val type = 0

            showBuyVipAndCoins(
                1,
                0,
                title,
                desc,
                btn,
                "unlock_whatsapp",
                authorIdStr,
                authorImg,
                "",
                nickname,
                type,
                locale = presenter.girl?.locale ?: ""
            )

        } else {
            clickEnough()
        }
    }

    /**
     * Counts taps toward the hidden 10-tap trigger in its environment mode (2).
     */
    private fun onSettingClick(view: View) {
        onDisplaySettingButton(2)
    }

    /**
     * This only clears the reported flag on the loaded profile and hides the overlay.
     */
    // ---- Click handlers wired in initView.

    private fun onLoverRankClick(view: ConstraintLayout) = initViewRankClick(this, view)

    private fun onMomentsClick(view: ConstraintLayout) = initViewMomentsClick(this, view)

    private fun onGuardImageClick(view: ImageView) = initViewGuardClick(this, view)

    private fun onLoveLevelClick(view: ConstraintLayout) = initViewIntimacyClick(this, view)

    private fun onWhatsAppClick(view: ImageView) = onWhatsappClick(view)

    /**
     * Tapping the large name closes the page, the same as the back button.
     */
    private fun onGirlNameClick(view: View) = onBackPressedCompat()

    private fun onReportedRemoveClick(view: TextView) = onReportUndoClick(view)

    /**
     * Goes to the no-argument follow toggle, which acts on followStatus.
     */
    private fun onFollowDefaultClick(view: TextView) = onFollowClick()

    /** Every scroll of the profile re-checks whether the small title bar should show. */
    private fun onProfileScrollChanged() = updateTitleBar(this)

    private fun onCpZoneClick(view: ImageView) = openCpSpace(this, view)

    /** Opens the AI couple photo page for this girl. */
    private fun onAiPhotoClick(view: View) {
        // Returns without opening anything when no girl is loaded or the fragment has no context.
        val girl = presenter.getGirl() ?: return
        val intent = Intent(context ?: return, AIPhotoActivity::class.java)
        intent.putExtra(AIPhotoActivity.PARAM_GIRL, girl)
        startActivity(intent)
    }

    /** The upgrade button of the intimacy privilege popup opens the gift panel to raise it. */
    internal fun initViewIntimacyUpgrade(fragment: NewAuthorFragment) = fragment.initGiftPan()

    /** The action button of the "privilege locked" popup: the gift panel opens to raise intimacy. */
    private fun onPrivilegeLaterAction() = initViewIntimacyUpgrade(this)

    /**
     * Clears the reported flag only on the loaded profile in memory and hides the overlay. The
     * presenter is not called here.
     */
    private fun onReportUndoClick(it: TextView) {
        presenter.girl?.reported = false
        updateReportedOverlay(false)
    }

    private fun onBackClick(it: ImageView) {
        onBackPressedCompat()
    }

    /**
     * Acts only on a locked girl. With the unlockProfileSecret privilege the presenter unlocks at
     * once. Otherwise the cheapest VIP SKU opens the countdown popup, whose fallback button opens
     * the VIP purchase. With no such SKU the VIP purchase opens directly. An unlocked girl makes
     * the tap do nothing.
     */
    private fun onPrivateTipClick(it: TextView) {
        presenter?.let {
            if (presenter.girl?.locked == true) {
                if(PayUtils.hasPrivilege(VipPrivilegeKeys.unlockProfileSecret)) {
                    presenter.unlockVideo(authorId)
                }else {
                    val sku = PayUtils.findLowPriceVip()
                    if (sku != null) {
                        val popup = ViewUtils.showBuyCountdownPop(
                            activity!!, sku, PAGE, "-1",
                            UnlockBuyCountDownPopCallback(),
                            source = PurchaseSourceKeys.privateVideo,
                            onFallbackClick = {
                                val mTitle = "${getResources().getString(R.string.Buy_Vip_And_Coins_tv13)}"
                                val mDesc = "${getResources().getString(R.string.Buy_Vip_And_Coins_tv13)}"
                                val mPage = "unlock_the_video"
                                val mAuthorId = "${presenter.girl?.authorId ?: "-1"}"
                                val mAuthorName = presenter.girl?.authorId ?: "-1"
                                val mAuthorImg = AvatarLoader.getInstance().resolveUrl(mAuthorName, presenter.girl?.avatarList?.getOrNull(0)?.url ?:"-1")
                                val mBtn1Content = "${getResources().getString(R.string.Buy_Vip_And_Coins_tv14)}"
                                val mPosition = ""
                                val mLocale = presenter.girl?.locale?:""
                                showBuyVipAndCoins(0,
                                    0,
                                    mTitle,
                                    "",
                                    mDesc,
                                    mPage,
                                    mAuthorId,
                                    mAuthorImg,
                                    mPosition,
                                    mBtn1Content,
                                    0,
                                    locale = mLocale,
                                    privilegeType = VipPrivilegeKeys.unlockProfileSecret)
                            },
                        )
                        // Shown centered on privateTip, so the layout must be inflated.
                        popup?.showAtLocation(binding?.privateTip!!, Gravity.CENTER, 0, 0)
                    } else {
                        val mTitle = "${getResources().getString(R.string.Buy_Vip_And_Coins_tv13)}"
                        val mDesc = "${getResources().getString(R.string.Buy_Vip_And_Coins_tv13)}"
                        val mPage = "unlock_the_video"
                        val mAuthorId = "${presenter.girl?.authorId ?: "-1"}"
                        val mAuthorName = presenter.girl?.authorId ?: "-1"
                        val mAuthorImg = AvatarLoader.getInstance().resolveUrl(mAuthorName, presenter.girl?.avatarList?.getOrNull(0)?.url ?:"-1")
                        val mBtn1Content = "${getResources().getString(R.string.Buy_Vip_And_Coins_tv14)}"
                        val mPosition = ""
                        val mLocale = presenter.girl?.locale?:""
                        showBuyVipAndCoins(0,
                            0,
                            mTitle,
                            "",
                            mDesc,
                            mPage,
                            mAuthorId,
                            mAuthorImg,
                            mPosition,
                            mBtn1Content,
                            0,
                            locale = mLocale,
                            privilegeType = VipPrivilegeKeys.unlockProfileSecret)
                    }
                }
            }
        }
    }

    private fun onFollowClick(it: ImageView) {
        isFollowBtn = true
        if (followStatus == "Followed") {
            followModule?.follow(
                FollowModule.FollowType.UNFOLLOW,
                authorId ?: "",
                presenter?.girl?.locale ?: "",
                presenter?.girl?.nickname ?: ""
            )
        } else if (followStatus == "Follow") {
            followModule?.follow(
                FollowModule.FollowType.FOLLOW,
                authorId ?: "",
                presenter?.girl?.locale ?: "",
                presenter?.girl?.nickname ?: ""
            )
            activity?.let {
                SystemUtil.afterFollow(it)
            }
        }
    }

    /**
     * Needs a loaded girl. It opens the chat screen first and then logs the message click.
     */
    private fun onMessageClick(it: View) {
        presenter?.girl?.let {
            toMsg(it)
            val jsonObject = JSONObject()
            try {
                jsonObject.put(LogKeys.EVENT_TYPE, "message")
                jsonObject.put(LogKeys.CLICK_TYPE, "BUTTON")
                jsonObject.put(LogKeys.ACTION, "REDIRECT")
                jsonObject.put("author_id_str", authorId)
                jsonObject.put("page_url", pageUrl)
                jsonObject.put("page_url_parameter", "author_id=${authorId}")
                UiLogHandler.getInstance().reportClick(jsonObject)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Runs the video call permission check and, once it passes, the interval-gated call popup.
     */
    private fun onVideoCallClick(it: View) {
        val girl = presenter?.girl ?: return
        val currentActivity = activity ?: return
        ViewUtils.checkVideoCallPermission(
            currentActivity,
            girl,
            "author_video_call"
        ) {
            toVideoCallPop(girl)
        }
    }

    /**
     * The cases are checked in this order. A known whatsappAccount shows that number. An unlocked
     * girl with no number shows nothing. An unlocked girl with a number shows her number.
     * Otherwise a purchase offer opens with the configured coin price in its button: a price of 30
     * puts "30" into the button text.
     */
    private fun onWhatsappClick(it: ImageView) {
        if (whatsappAccount.isNullOrBlank()) {
            // Unlocked but no number on record: nothing to show
            if ((presenter.girl?.unLockWhatsappNum == true) && presenter.girl?.whatsAppNum.isNullOrBlank()) {
                return
            }
            if ((presenter.girl?.unLockWhatsappNum == true) && !presenter.girl?.whatsAppNum.isNullOrBlank()) {
                context?.run {
                    PopuWindowsHint.showConfirmPopup(
                        this,
                        resources.getString(R.string.whats_app),
                        presenter.girl?.whatsAppNum ?: "",
                        resources.getString(R.string.ok),
                        {}
                    ).show(
                        binding?.whatsAppIv,
                        activity,
                        "NewAuthorFragment whatsAppIv1"
                    )
                }
            } else {
                // Must be set before the offer opens so onBuyWhatsappCoins and clickEnough route
                // to the WhatsApp purchase.
                buyType = "coinsPerWhatsapp"
                val currentActivity = activity ?: return
                PopuWindowsHint.createPopupWithAction(
                    currentActivity,
                    resources.getString(R.string.pop_whats_app_title),
                    resources.getString(R.string.pop_whats_app_desc),
                    resources.getString(
                        R.string.pop_whats_app_btn,
                        CommonConfig.AccountManager.getInstance().getWhatsappCoins().toString()
                    ),
                    {
                        onBuyWhatsappCoins()
                    }
                ).show(
                    binding?.recommendList,
                    currentActivity,
                    "showWhatsAppBuyPopup NewAuthorFragment "
                )
            }
        } else {
            context?.run {
                PopuWindowsHint.showConfirmPopup(
                    this,
                    resources.getString(R.string.whats_app),
                    whatsappAccount,
                    resources.getString(R.string.ok),
                    {}
                ).show(
                    binding?.whatsAppIv,
                    activity,
                    "NewAuthorFragment whatsAppIv"
                )
            }
        }
    }


    /**
     * Reloads both avatars through the retry loader. The url prefers the girl's first avatar and
     * falls back to authorAvator. Only the small avatar is circle-cropped, and Glide's
     * DiskCacheStrategy.DATA keeps the fetched source data on disk.
     */
    fun loadOptionIcon() {
        binding?.let {
            it.thumb.avatarIv?.let { iv ->
                AvatarLoader.getInstance().loadAvatarWithRetry(
                    rawUrl = presenter.getGirl()?.avatarList?.getOrNull(0)?.url ?: authorAvator,
                    authorId = presenter.getGirl()?.authorId,
                    list = presenter.getGirl()?.avatarList,
                    view = binding!!.thumb.avatarIv!!,
                    requestOption = RequestOptions()
                        .error(R.drawable.error)
                        .transform(
                            CircleCropTransform(
                                AppManager.appContext
                            )
                        ).skipMemoryCache(false)
                        .diskCacheStrategy(DiskCacheStrategy.DATA),
                    transitionOptions = DrawableTransitionOptions()
                )
            }
        }

        binding?.let {
            it.avatarBig?.let { iv ->
                AvatarLoader.getInstance().loadAvatarWithRetry(
                    rawUrl = presenter.getGirl()?.avatarList?.getOrNull(0)?.url ?: authorAvator,
                    authorId = presenter.getGirl()?.authorId,
                    list = presenter.getGirl()?.avatarList,
                    view = binding!!.avatarBig!!,
                    requestOption = RequestOptions()
                        .error(R.drawable.error)
                        .skipMemoryCache(false)
                        .diskCacheStrategy(DiskCacheStrategy.DATA),
                    transitionOptions = DrawableTransitionOptions()
                )
            }
        }
    }

    /**
     * Resets the thumbnail frame, then applies the couple frame only when the account's current
     * couple avatar outfit points at this girl and has an id above 0. For example, outfit 5 for
     * this girl gives couple frame 5, and an id of 0 gives the plain frame. The frame image comes
     * from the configured url, or the default round icon when that url is empty.
     */
    private fun setCoupleAvatar() {
        binding?.thumb?.reset()
        val user = CommonConfig.getInstance().getRoomStatusData()
        if (user?.coupleOutfitBean != null
            && user.coupleOutfitBean?.curCpAvatarOutfitGirlUdid == presenter.getGirl()?.authorId
            && (user.coupleOutfitBean?.curCpAvatarOutfitId ?: -1) > 0
        ) {
            val url = CommonConfig.getInstance().getCpAvatarFrameUrl()
            if (url.isNullOrEmpty()) {
                binding?.thumb?.setFrameFromServer(
                    presenter?.getGirl()?.avatarFrameOutfitId ?: -1,
                    user.coupleOutfitBean?.curCpAvatarOutfitId ?: -1,
                    R.drawable.default_icon_round
                )
            } else {
                binding?.thumb?.setFrameFromServer(
                    presenter?.getGirl()?.avatarFrameOutfitId ?: -1,
                    user.coupleOutfitBean?.curCpAvatarOutfitId ?: -1,
                    CommonConfig.getInstance().getCpAvatarFrameUrl()
                )
            }
        } else {
            binding?.thumb?.setFrameFromServer(presenter?.getGirl()?.avatarFrameOutfitId ?: -1)
        }

    }

    /**
     * Builds the popup and its two button handlers on the first call only. The watch button logs
     * and dismisses. The coin button unlocks with coins when the presenter allows it, or opens the
     * coin screen otherwise, then logs and dismisses. Every call shows the popup over the video
     * list and reports the pop task.
     */
    private fun showAdRequestPopu(id: String) {
        if (adRequestPopu == null) {
            val popuView = LayoutInflater.from(
                context
            )
                .inflate(R.layout.popu_show_ad_request_author, null)
            adRequestPopu = PopupWindow(popuView, -2, -2, true)
            val tv: AppCompatTextView = popuView.findViewById(com.example.other.R.id.buy_number_et)
            tv.text = "${resources.getString(R.string.fragment_author_tv14)}"
            popuView.findViewById<View>(com.example.other.R.id.ok).singleClick {
                val jsonObject = JSONObject()
                try {
                    jsonObject.put(LogKeys.getElementType(), "BUTTON")
                    jsonObject.put(LogKeys.elementName(), "Watch_Videos")
                    jsonObject.put(LogKeys.getAction(), "REDIRECT")
                    jsonObject.put("page_url", pageUrl)
                    jsonObject.put("task_name", "unlock_more_works_pop")
                    UiLogHandler.getInstance().reportClick(jsonObject)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                adRequestPopu!!.dismiss()
            }
            popuView.findViewById<View>(R.id.btn_chat).singleClick {
                if (presenter.canUnlockWithCoins()) {
                    presenter.unlockWithCoins(id)
                } else {
                    toAdd()
                }
                val jsonObject = JSONObject()
                try {
                    jsonObject.put(LogKeys.getElementType(), "BUTTON")
                    jsonObject.put(LogKeys.elementName(), "Use_Coins")
                    jsonObject.put(LogKeys.getAction(), "REDIRECT")
                    jsonObject.put("page_url", pageUrl)
                    jsonObject.put("task_name", "unlock_more_works_pop")
                    UiLogHandler.getInstance().reportClick(jsonObject)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                adRequestPopu!!.dismiss()
            }

            // The popup cannot be closed by an outside tap, so only its two buttons dismiss it.
            adRequestPopu!!.isOutsideTouchable = false

            adRequestPopu!!.setOnDismissListener { }
            adRequestPopu!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        adRequestPopu!!.showAtLocation(binding?.list!!, 17, 0, 0)
        val jsonObject = JSONObject()
        try {
            jsonObject.put("page_url", pageUrl)
            UiLogHandler.getInstance().reportTask(Tasks.UNLOCK_MORE_WORKS_POP, jsonObject)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Stores buyType for clickEnough and opens the purchase popup with texts chosen by the case.
     * "coinsBuyGift" uses the gift texts and returns. A video call uses the call texts. Anything
     * else uses the WhatsApp texts. The unlockProfileSecret privilege is attached only when
     * productType is 0.
     */
    private fun showBuyPop(myBuyType: String, productType: Int, isVideoCall: Boolean) {
        buyType = myBuyType
        // A gift the balance cannot cover opens the coin purchase with the gift texts.
        if (myBuyType == "coinsBuyGift") {
            showBuyVipAndCoins(
                productType, 0, resources.getString(R.string.Buy_Vip_And_Coins_tv21),
                resources.getString(R.string.Buy_Vip_And_Coins_tv23), resources.getString(R.string.Buy_Vip_And_Coins_tv25),
                "buy_live_gift", authorId ?: "-1", AvatarLoader.getInstance().resolveUrl(authorId, authorAvator), "",
                resources.getString(R.string.Buy_Vip_And_Coins_tv27), 0,
                locale = presenter.girl()?.locale ?: "",
            )
            return
        }
        if (isVideoCall) {
            val title = resources.getString(R.string.Buy_Vip_And_Coins_tv22)
            val buyEventId = authorId ?: "-1"
            val buyAvatar = AvatarLoader.getInstance().resolveUrl(authorId, authorAvator)
            val videoCallTitle = resources.getString(R.string.Buy_Vip_And_Coins_tv19)
            showBuyVipAndCoins(
                productType, 0, title,
                "",
                "",
                "author_video_call",
                buyEventId,
                buyAvatar,
                "",
                videoCallTitle, 0,
                locale = presenter.girl()?.locale ?: "",
                privilegeType = if (productType == 0) VipPrivilegeKeys.unlockProfileSecret else VipPrivilegeKeys.emptyString,
            )
            return
        }
        val title = resources.getString(R.string.Buy_Vip_And_Coins_tv15)
        val coinTitle = resources.getString(R.string.Buy_Vip_And_Coins_tv16)
        val btnTitle = resources.getString(R.string.Buy_Vip_And_Coins_tv15)
        val buyEventId = authorId ?: "-1"
        val buyAvatar = AvatarLoader.getInstance().resolveUrl(authorId, authorAvator)
        showBuyVipAndCoins(
            productType, 0, title, coinTitle, btnTitle,
            "unlock_whatsapp", buyEventId, buyAvatar, "",
            resources.getString(R.string.Buy_Vip_And_Coins_tv17), 0,
            locale = presenter.girl()?.locale ?: "",
            privilegeType = if (productType == 0) VipPrivilegeKeys.unlockProfileSecret else VipPrivilegeKeys.emptyString,
        )
    }

    /**
     * Shows the card price bar. It looks for the card whose id equals cardId and, when there is
     * none, falls back to the first card and stores its id in cardId. A duplicate id keeps the
     * last match. A discount card with a per-minute price below the original shows both, for
     * example "40" and "60/min". A fixed-price card hides the bar and shows the free text.
     * Anything else shows the coins text.
     */
    private fun showCardBtnTips(coins: String) {
        binding?.discountCl?.visibility = View.VISIBLE
        binding?.discountClView?.visibility = View.VISIBLE
        binding?.allCl?.setPadding(0, 0, 0, DensityUtils.dp2px(100f))
        var cardItem = presenter.cardList()?.get(0)
        var found = false
        if (cardId != null && cardId!! >= 0) {
            for (li in presenter.cardList().orEmpty()) {
                if (li.id == cardId) {
                    found = true
                    cardItem = li
                }
            }
        }
        // Fall back to the first card when the selected one is missing
        if (!found) {
            cardId = cardItem?.id
        }
        val cardType = cardItem?.cardType
        val coinsPricePerMin = presenter.girl()?.coinsPerMin ?: CommonConfig.AccountManager.getInstance()
            .getDefaultCoinsPerMin()
        val oriCoinsPerMin = presenter.girl()?.oriCoinsPerMin ?: CommonConfig.AccountManager.getInstance()
            .getDefaultCoinsPerMin()
        if (cardType == CardTypes.discount && coinsPricePerMin < oriCoinsPerMin) {
            binding?.discountTv?.text =
                getDiscountText(coinsPricePerMin.toString(), "", "")
            binding?.oriPrice?.visibility = View.VISIBLE
            binding?.oriPrice?.text = oriCoinsPerMin.toString() + resources.getString(R.string.fragment_swipe_card_main_min)
        } else if (cardType == CardTypes.fixedPrice) {
            binding?.allCl?.setPadding(0, 0, 0, DensityUtils.dp2px(80f))
            binding?.discountCl?.visibility = View.GONE
            binding?.discountClView?.visibility = View.GONE
            binding?.tvVideoCallPrice?.text = resources.getString(R.string.fragment_author_tv12)
        } else {
            binding?.discountTv?.text = getDiscountText(coins, "", "")
        }
    }


    /**
     * 显示编辑情侣昵称弹窗
     */
    private fun showEditCoupleNicknamePopup(
        outfitId: Int,
        girl: Girl
    ) {
        // On save, when the edited relation's other party is the current user, the saved couple
        // nickname is copied into nickname2 and the name is drawn again.
        editCpPop = PopuWindowsHint.createEditCpNicknamePop(requireContext(), outfitId, girl) {
            val myCpRelation = presenter.cpNicknameBean()
            //修改了我的昵称
            if (myCpRelation?.anotherUdid == ChannelInfo.userId) {
                presenter.cpNicknameBean()?.nickname2 =
                    CommonConfig.AccountManager.getInstance().cpNickname()
                showNackname(girl)
            }
        }
        // Anchored on btnCpName, so the layout must be inflated.
        editCpPop?.show(binding!!.btnCpName,activity,"author showEditCoupleNicknamePopup")

    }

    private fun showFansContentsClick(fragment: NewAuthorFragment, it: View) {
        val intent = Intent(fragment.context, FansContentActivity::class.java)
        intent.putExtra("ARG_PREVIOUS_PAGE", UserSession.authorPageName())
        intent.putExtra("ARG_GIRL_DATA", fragment.presenter.girl())
        fragment.startActivity(intent)
    }

    /**
     * Shows "Lv.<loveLevel>" and picks the guard icon from guardExpireDays. For example, "3" gives
     * the completed icon, while "0", null or empty gives the plain one. Nothing changes when
     * loveInfo is null or the fragment has no context.
     */
    private fun showGuardGirl(girldata: Girl) {
        if (girldata.loveInfo != null && context != null) {
            girldata.loveInfo?.let {
                binding?.loveLevelNum?.text = "Lv.${it.loveLevel}"
                var isGuardExpired = false
                if(!it.guardExpireDays.isNullOrEmpty() && it.guardExpireDays!!.toInt() > 0){
                    isGuardExpired = true
                }

                if (isGuardExpired) {
                    binding?.guardImage?.setImageResource(R.drawable.icon_common_completed_guard)
                } else {
                    binding?.guardImage?.setImageResource(R.drawable.icon_common_guard)
                }
            }
        }
    }


    /**
     * A couple nickname outfit id above 0 draws both couple names in 14sp on that outfit
     * background, with "AA" and "BB" when a name is missing. Otherwise the plain nickname is drawn
     * in 20sp bold with no background.
     */
    private fun showNackname(girl: Girl) {
        val outfitId = presenter.cpNicknameBean()?.outfitId
        if ((outfitId ?: 0) > 0) {
            binding?.girlName
                ?.setEndNickname(presenter.cpNicknameBean()?.nickname2 ?: "BB")
                ?.setStartNickname(presenter.cpNicknameBean()?.nickname1 ?: "AA")
                ?.setCpBackground(presenter.cpNicknameBean()?.outfitId!!)
                ?.enableCpNickname(true, 25)
                ?.setTextSize(14f)
        } else {
            binding?.girlName?.setNickname(girl.nickname ?: "")
                ?.setTextColor(
                    ContextCompat.getColor(
                        AppManager.appContext,
                        R.color.profile_name_color
                    )
                )
                ?.setTypeface(R.font.metropolis_bold)
                ?.setBackgrounds(null)
                ?.enableCpNickname(false, 0)
                ?.setTextSize(20f)
        }
    }

    /**
     * Loads up to three ranked avatars in order. For example, two urls fill slots one and two, and
     * slot three is hidden. A null or empty list shows the rank icon in slot one. A failed load
     * shows the default round icon.
     */
    private fun showRankList(rankUserAvatarList: List<String>?) {
        if (!rankUserAvatarList.isNullOrEmpty()) {
            if (rankUserAvatarList.size >= 3) {
                binding?.rankAvatarOne?.let {
                    ImageLoader2.with(this).load(CacheKeyGlideUrl(rankUserAvatarList[0]))
                        .error(R.drawable.default_icon_round).into(it)
                }
                binding?.rankAvatarTwo?.visibility = View.VISIBLE
                binding?.rankAvatarThree?.visibility = View.VISIBLE
                binding?.rankAvatarTwo?.let {
                    ImageLoader2.with(this).load(CacheKeyGlideUrl(rankUserAvatarList[1]))
                        .error(R.drawable.default_icon_round).into(it)
                }

                binding?.rankAvatarThree?.let {
                    ImageLoader2.with(this).load(CacheKeyGlideUrl(rankUserAvatarList[2]))
                        .error(R.drawable.default_icon_round).into(it)
                }
            } else if (rankUserAvatarList.size >= 2) {
                binding?.rankAvatarOne?.let {
                    ImageLoader2.with(this).load(CacheKeyGlideUrl(rankUserAvatarList[0]))
                        .error(R.drawable.default_icon_round).into(it)
                }
                binding?.rankAvatarTwo?.let {
                    ImageLoader2.with(this).load(CacheKeyGlideUrl(rankUserAvatarList[1]))
                        .error(R.drawable.default_icon_round).into(it)
                }
                binding?.rankAvatarTwo?.visibility = View.VISIBLE
                binding?.rankAvatarThree?.visibility = View.GONE

            } else if (rankUserAvatarList.size >= 1) {
                binding?.rankAvatarOne?.let {
                    ImageLoader2.with(this).load(CacheKeyGlideUrl(rankUserAvatarList[0]))
                        .error(R.drawable.default_icon_round).into(it)
                }
                binding?.rankAvatarTwo?.visibility = View.GONE
                binding?.rankAvatarThree?.visibility = View.GONE

            } else {
                binding?.rankAvatarOne?.setImageResource(R.drawable.icon_profile_rank)
            }
        } else {
            binding?.rankAvatarOne?.setImageResource(R.drawable.icon_profile_rank)
        }

    }



    /**
     * Unlock type 0 starts the unlock at once. Otherwise the purchase popup is built on first use
     * and reused. Its enough-coins click with type 0 unlocks the author, and its dismissal resets
     * the window.
     */
    private fun showUnlockPopup(girl: Girl?) {
        run {
            if (CommonConfig.AccountManager.getInstance().getUnlockType() == 0) {
                presenter?.unlockAuthor(authorId)
            } else {
                if (null == unlockPopup) {
                    unlockPopup = ViewUtils.createBuyPopup(this.activity!!
                            , "author", 0, 0, "coinsPerUnLock", object : ViewUtils.ClickCallBack {
                        override fun enoughClick(type: Int) {
                            when (type) {
                                0 -> {
                                    presenter?.unlockAuthor(authorId)

                                }
                            }
                        }

                    }, object : ViewUtils.PopDismissListener {
                        override fun onDismiss() {
                            resetWindow()
                        }

                    }, object : ViewUtils.BuyVipCallBack {

                        override fun continuePlay() {

                        }

                        override fun getNativeData() {

                        }

                    }, resources.getString(R.string.Buy_Vip_And_Coins_tv5)
                            , "", ""
                            , "unlock_the_video"
                            , authorId ?: ""
                            , AvatarLoader.getInstance().resolveUrl(authorId, authorAvator), ""
                            , resources.getString(R.string.Buy_Vip_And_Coins_tv20)
                            , 0, false, null
                            , null, null, presenter?.getGirl()?.locale ?: "")
                }
                // Anchored on girlName, so the layout must be inflated.
                unlockPopup?.showAtLocation(binding?.girlName!!, Gravity.BOTTOM, 0, 0)
            }
        }
    }




    /**
     * 视频通话
     */
    private fun showVideoCallStyle(girl: Girl) {
        // The old price line is hidden first and shown again only by the VIP discount branch.
        binding?.tvVideoCallOldPrice?.visibility = View.GONE
        //在有卡券优惠的情况下，不展示其余优惠
        if (cardId != null && cardId!! > 0 && !presenter.allCards().isNullOrEmpty()) {
            // Branches in order of priority. First, a positive cardId with cards shows card tips.
            // Second, a free description, unless the current card type is live. Third, the free
            // flag. Fourth, the VIP call discount, unless live. Fifth, any cards. Last, the plain
            // price. For example, cardId 7 with cards takes the first branch even when freeDesc is
            // set. The price falls back to the default per-minute value when the girl has none.
            showCardBtnTips((if (girl.coinsPerMin != null) girl.coinsPerMin else CommonConfig.AccountManager.getInstance().getDefaultCoinsPerMin()).toString())
        } else {
            if (!girl.freeDesc.isNullOrEmpty() && (CommonConfig.AccountManager.getInstance().getCurrentCardType() != CallTypeKeys.getLive())) {
                /**
                 * 视频通话有优惠
                 */
                binding?.allCl?.setPadding(0,0,0,
                    DensityUtils.dpToPx(100f))
                binding?.discountCl?.visibility = View.VISIBLE
                binding?.discountClView?.visibility = View.VISIBLE
                binding?.oriPrice?.visibility = View.GONE
                binding?.discountTv?.text = girl.freeDesc
                // Takes the id of a free card so the call starts with it. With several free cards
                // the last one in the list wins.
                presenter?.allCards()?.forEach { i ->
                    if (i.cardType == CardTypes.free) {
                        cardId = i.id
                    }
                }

            } else if (girl.showFree) {
                /**
                 * 是否可以视频通话免费观看
                 */
                binding?.allCl?.setPadding(0,0,0,
                    DensityUtils.dpToPx(80f))
                binding?.discountCl?.visibility = View.GONE
                binding?.discountClView?.visibility = View.GONE
                binding?.tvVideoCallPrice?.text = resources.getString(R.string.fragment_author_tv12)
                presenter?.allCards()?.forEach { i ->
                    if (i.cardType == CardTypes.free) {
                        cardId = i.id
                    }
                }
            } else if (girl.vipCallDiscountInfo != null && (CommonConfig.AccountManager.getInstance().getCurrentCardType() != CallTypeKeys.getLive())) {
                /**
                 * vip通话有优惠
                 */
                var vipCallDiscount = girl.vipCallDiscountInfo
                if (vipCallDiscount != null) {
                    binding?.discountCl?.visibility = View.VISIBLE
                    binding?.discountClView?.visibility = View.VISIBLE
                    binding?.allCl?.setPadding(0,0,0,
                        DensityUtils.dpToPx(100f))
                    // Draws the VIP line with the girl's level (empty when null) and the VIP call
                    // price.
                    binding?.discountTv?.text = getDiscountText((if (girl.coinsPerMin != null) girl.coinsPerMin else CommonConfig.AccountManager.getInstance().getDefaultCoinsPerMin()).toString()
                            , (if (vipCallDiscount.vipLevel != null) vipCallDiscount.vipLevel else "")
                            , vipCallDiscount.vipCallPrice.toString())

                    binding?.tvVideoCallOldPrice?.visibility = View.VISIBLE
                    binding?.tvVideoCallOldPrice?.text = getTextDesc(girl.coinsPerMin.toString())

                }

            } else if (!presenter.allCards().isNullOrEmpty()) {
                /**
                 * 有视讯卡观看
                 */
                showCardBtnTips((if (girl.coinsPerMin != null) girl.coinsPerMin else CommonConfig.AccountManager.getInstance().getDefaultCoinsPerMin()).toString())
            } else {
                binding?.allCl?.setPadding(0,0,0,
                    DensityUtils.dpToPx(100f))
                binding?.discountCl?.visibility = View.VISIBLE
                binding?.discountClView?.visibility = View.VISIBLE
                binding?.discountTv?.text = getDiscountText((if (girl.coinsPerMin != null) girl.coinsPerMin else CommonConfig.AccountManager.getInstance().getDefaultCoinsPerMin()).toString(), "", "")
            }
        }

        // The price bar click is decided again at click time. With a VIP call discount outside
        // live mode it opens the VIP purchase with the discount privilege. Otherwise it runs the
        // call check and the call popup. The price tips event is logged either way.
        binding?.discountCl?.singleClick {
            if (girl.vipCallDiscountInfo != null && (CommonConfig.AccountManager.getInstance().getCurrentCardType() != CallTypeKeys.getLive())) {
                showBuyVipAndCoins(0, 0, resources.getString(R.string.Buy_Vip_And_Coins_tv13),
                        "", resources.getString(R.string.Buy_Vip_And_Coins_tv13), "author_video_call",
                        presenter?.getGirl()?.authorId?.toString() ?: "-1",
                        AvatarLoader.getInstance().resolveUrl(presenter?.getGirl()?.authorId
                                ?: "-1", presenter?.getGirl()?.avatarList?.getOrNull(0)?.url ?: "-1")
                        , "",
                        resources.getString(R.string.Buy_Vip_And_Coins_tv14),
                        0, false, presenter?.getGirl()?.locale ?: "", null,
                        VipPrivilegeKeys.getCallDiscount(), girl.vipCallDiscountInfo!!.vipLevel, resources.getString(R.string.Buy_Vip_And_Coins_tv59))
            } else {
                val currentGirl = presenter?.getGirl()
                if (currentGirl != null && activity != null) {
                    ViewUtils.checkVideoCall(activity, currentGirl, "author_video_call") {
                        toVideoCallPop(currentGirl)
                    }
                }
            }


            try {
                UiLogHandler.getInstance().reportEvent(SensorsLogSender.Events.click_cgProfile_priceTips, JSONObject())
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    /**
     * Shows the WhatsApp icon and plays its animator with repeatCount 1. The icon must exist in
     * the layout.
     */
    private fun showWhatsAppImage() {
        binding?.whatsAppIv?.visibility = View.VISIBLE
        var animation = AnimationUtil.createAnimator(binding?.whatsAppIv!!, 1.0f)
        animation?.repeatCount = 1
        animation?.start()
    }

    private fun onStayProfileLongResponse(response: CommonResponse) {

    }

    private fun onStayProfileLongError(throwable: Throwable) {

    }

    /**
     * Records the page names before opening the coin screen so its logs carry this page as their
     * source.
     */
    private fun toAdd() {
        SensorLogReporter.setSecondPageName(UserSession.getSecondPage())
        SensorLogReporter.setFirstPageName(UserSession.firstPage)
        startActivity(Intent(context, AddActivity::class.java))
    }

    /**
     * Opens the full-screen player with the shared video list, the girl, its locked flag, the
     * tapped position, the id and the type. The unlock count is the mock minutes for mock authors
     * and the presenter's selected index otherwise, with 0 when that is null. Nothing opens
     * without a context.
     */
    private fun toImageDetail(it: Video, position: Int) {
        if (context != null) {
            val bundle = Bundle()
            val i = PlayVideos(data)
            bundle.putSerializable(PlayFragmentNew.getArgList(), i)
            bundle.putSerializable(PlayFragmentNew.getArgData(), presenter?.getGirl())
            bundle.putBoolean(PlayFragmentNew.getArgLocked(), presenter?.getGirl()?.locked ?: false)
            bundle.putInt(PlayFragmentNew.getArgPosition(), position)
            bundle.putString(PlayFragmentNew.getArgAuthorId(), authorId)
            bundle.putString(PlayFragmentNew.getArgAuthorType(), authorType)
            bundle.putInt(PlayFragmentNew.getArgUnlockNum(), if (authorType == "mock") CommonConfig.AccountManager.getInstance().getMockMinutes() else presenter?.getSelectedIndex()
                    ?: 0)
            val intent = Intent(context, PlayActivityNew::class.java)
            intent.putExtras(bundle)
            startActivity(intent)
        }
    }

    /**
     * Opens the party room in multi-host mode with the party id (0 when null), then hides the
     * floating preview.
     */
    private fun openLiveRoomAndHideDrag(roomInfoBean: ChatGirlRoomInfo, data: Girl, draglayoutIt: TextureView) {
        val liveRecommendItem: LiveRecommendItem = LiveRecommendItem()
        liveRecommendItem.roomInfo = RoomInfo(
            "",
            "",
            "",
            roomInfoBean.partyId ?: 0,
            LiveRoomModes.multiHosts
        )

        val openLiveRoomBean = OpenLiveRoomBean(liveRecommendItem, FragmentNameKeys.profile, data)
        SensorLogReporter.setSecondPageName(UserSession.liveRoomPage)
        SensorLogReporter.setFirstPageName(UserSession.authorPage)
        RxBus.get().post("OPEN_LIVE_ROOM_ACTIVITY", openLiveRoomBean)
        binding?.includeAuthorLive?.liveDraglayout?.visibility = View.GONE
    }

    /**
     * Same request as the method above, used by the party preview's tap and call actions.
     */
    private fun openLiveRoomAndHide(roomInfoBean: ChatGirlRoomInfo, data: Girl) {
        val liveRecommendItem: LiveRecommendItem = LiveRecommendItem()
        liveRecommendItem.roomInfo = RoomInfo(
            "",
            "",
            "",
            roomInfoBean.partyId ?: 0,
            LiveRoomModes.multiHosts
        )

        val openLiveRoomBean = OpenLiveRoomBean(liveRecommendItem, FragmentNameKeys.profile, data)
        SensorLogReporter.setSecondPageName(UserSession.liveRoomPage)
        SensorLogReporter.setFirstPageName(UserSession.authorPage)
        RxBus.get().post("OPEN_LIVE_ROOM_ACTIVITY", openLiveRoomBean)
        binding?.includeAuthorLive?.liveDraglayout?.visibility = View.GONE
    }

    private fun hideLiveDrag() {
        binding?.includeAuthorLive?.liveDraglayout?.visibility = View.GONE
    }

    /**
     * Hides the group chat guide, records the page chain, and opens the group chat. The author id
     * serves as both group id and girl id, and the avatar prefers the girl's avatar field over her
     * first avatar.
     */
    private fun openGroupChatFromAuthor(view: ImageView) {
        //begin 关闭引导浮层
        binding?.groupChatGuideTop?.visibility = View.GONE
        binding?.groupChatGuideDesc?.visibility = View.GONE
        //end 关闭引导浮层

        SensorLogReporter.setSecondPageName(UserSession.authorPage)
        SensorLogReporter.setFirstPageName(UserSession.groupChatPage)
        SensorLogReporter.setPreviousPageAlt(UserSession.authorPage)
        SensorLogReporter.setPreviousPageDefault(UserSession.authorPage)
        SensorLogReporter.setTriggerPageDefault(UserSession.groupChatPage)

        val intent = Intent(context, GroupChatActivity::class.java)
        val bundle = Bundle()
        bundle.putString(GroupChatFragment.ARG_GROUP_ID, authorId)
        bundle.putString(
            GroupChatFragment.ARG_GIRL_AVATAR,
            presenter.authorGirl()?.avatar ?: presenter.authorGirl()?.avatarList?.get(0)?.url ?: ""
        )
        bundle.putString(GroupChatFragment.ARG_GIRL_NAME, presenter.authorGirl()?.nickname)
        bundle.putString(GroupChatFragment.ARG_GIRL_ID, authorId)
        bundle.putString(GroupChatFragment.ARG_GIRL_COUNTRY, presenter.authorGirl()?.locale)
        bundle.putString(GroupChatFragment.ARG_GIRL_LIBRARY, presenter.authorGirl()?.cgLibrary)
        bundle.putString(GroupChatFragment.ARG_PREVIOUS_PAGE, UserSession.groupChatSourcePage)
        intent.putExtras(bundle)
        startActivity(intent)
        SensorLogReporter.logFansChatIconClick(UserSession.authorPage)
    }

    private fun toMsg(girl: Girl) {
        // The saved values are written back first and then shifted. The end result is
        // previousPageAlt = consumptionPreviousPageBak, previousPageDefault = author page and triggerPageDefault
        // = chat page, so the write on this line is always overwritten.
        SensorLogReporter.setPreviousPageAlt(consumptionSecondPreviousPageBak)
        SensorLogReporter.setPreviousPageDefault(consumptionPreviousPageBak)
        SensorLogReporter.setTriggerPageDefault(consumptionTriggerPageBak)
        SensorLogReporter.setSecondPageName(UserSession.authorPage)
        SensorLogReporter.setFirstPageName(UserSession.chatPage())
        SensorLogReporter.setPreviousPageAlt(SensorLogReporter.getPreviousPageDefault())
        SensorLogReporter.setPreviousPageDefault(UserSession.authorPage)
        SensorLogReporter.setTriggerPageDefault(UserSession.chatPage())

        val intent = Intent(context, ChatDetailActivity::class.java)
        val bundle = Bundle()
        bundle.putString(ChatDetailActivity.getAuthorIdKey(), girl.authorId)
        bundle.putString(ChatDetailActivity.getNicknameKey(), girl.nickname)
        bundle.putString(ChatDetailActivity.getAvatarKey(), girl.avatarList?.get(0)?.url)
        bundle.putSerializable(ChatDetailActivity.getDataKey(), girl)
        bundle.putString(ChatDetailActivity.getAuthorTypeKey(), authorType)
        // Chat opened for chatGirl or mock authors also gets the gender "female".
        if ("chatGirl" == authorType || "mock" == authorType) {
            bundle.putString(ChatDetailActivity.getGenderKey(), "female")
        }
        intent.putExtras(bundle)
        startActivity(intent)
    }

    /**
     * Logs the call button unless the call comes from a recommendation card. It then rebuilds the
     * page chain and opens the call screen.
     */
    private fun toVideoCall(girl: Girl, isRecommend: Boolean = false, consumptionTriggerPage: String? = null) {
        if (!isRecommend) {//推荐卡片不打这个埋点
            val jsonObject = JSONObject()
            try {
                jsonObject.put(LogKeys.buttonType, "BUTTON")
                jsonObject.put(LogKeys.buttonName, "video_call")
                jsonObject.put(LogKeys.buttonAction, "REDIRECT")
                jsonObject.put("page_url", pageUrl)
                jsonObject.put("author_id_str", authorId)
                UiLogHandler.getInstance().reportClick(jsonObject)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // Tracing the writes below for a trigger page "x": previousPageAlt ends as
        // consumptionPreviousPageBak, previousPageDefault ends as "x", and triggerPageDefault ends
        // as the video call page. With no trigger page, consumptionTriggerPageBak takes the place
        // of "x".
        SensorLogReporter.setPreviousPageAlt(consumptionSecondPreviousPageBak)
        SensorLogReporter.setPreviousPageDefault(consumptionPreviousPageBak)
        if (!consumptionTriggerPage.isNullOrEmpty()) {
            SensorLogReporter.setTriggerPageDefault(consumptionTriggerPage)
        } else {
            SensorLogReporter.setTriggerPageDefault(consumptionTriggerPageBak)
        }
        // Order matters here: secondPageName takes the old firstPageName before it is replaced.
        // Likewise, previousPageAlt and previousPageDefault shift down one slot before triggerPageDefault becomes
        // the video call page.
        SensorLogReporter.setSecondPageName(SensorLogReporter.getFirstPageName())
        SensorLogReporter.setFirstPageName(UserSession.videoCallPage())
        SensorLogReporter.setPreviousPageAlt(SensorLogReporter.getPreviousPageDefault())
        SensorLogReporter.setPreviousPageDefault(SensorLogReporter.getTriggerPageDefault())
        SensorLogReporter.setTriggerPageDefault(UserSession.videoCallPage())

        // Uses the app's current activity as the context, not this fragment's.
        val intent = Intent(AppManager.getCurrentActivity(), PlayVideoNewActivity::class.java)
        intent.putExtra(PlayVideoNewActivity.ARG_PARAM_DATA, girl)
        intent.putExtra(PlayVideoNewActivity.ARG_PARAM_VIDEO, -1)
        intent.putExtra(PlayVideoNewActivity.ARG_PARAM_PAGE_URL, "author")
        intent.putExtra(PlayVideoNewActivity.ARG_PARAM_AUTHOR_ID, authorId)
        intent.putExtra(PlayVideoNewActivity.ARG_PARAM_AUTHOR_UDID, authorUdid)
        intent.putExtra(PlayVideoNewActivity.ARG_PARAM_AUTHOR_TYPE, authorType)
        intent.putExtra(PlayVideoNewActivity.ARG_PARAM_AUTHOR_GENDER, "female")
        intent.putExtra(PlayVideoNewActivity.ARG_PARAM_AUTHOR_SOURCE_CHANNEL, "author")
        // Copied from the arguments and false when missing.
        intent.putExtra(PlayVideoNewActivity.IS_THREESOME, arguments?.getBoolean(PlayVideoNewActivity.IS_THREESOME, false))
        // A forwarded channel replaces the "author" source channel set above.
        if (this@NewAuthorFragment.sourceChannel == ChannelSource.forwardedChannel) {
            intent.putExtra(PlayVideoNewActivity.ARG_PARAM_AUTHOR_SOURCE_CHANNEL, sourceChannel)
        }
        cardId?.let {
            intent.putExtra(PlayVideoNewActivity.CARD_ID, it)
        }
        startActivity(intent)
    }

    private fun toVideoCallPopBuy() {
        val willVip = resources.getString(R.string.Buy_Vip_And_Coins_tv13)
        val sourceChannel = resources.getString(R.string.Buy_Vip_And_Coins_tv13)
        val chatGirlId = presenter.authorGirl()?.authorId ?: "-1"
        val photo = AvatarLoader.getInstance().resolveUrl(presenter.authorGirl()?.authorId ?: "-1", presenter.authorGirl()?.avatarList?.get(0)?.url ?: "-1")

        val title = resources.getString(R.string.Buy_Vip_And_Coins_tv14)
        val countryCode = presenter.authorGirl()?.locale ?: ""
        val bannerImgNavigation = VipPrivilegeKeys.callDiscount
        val bannerImg = CommonConfig.getInstance().getCallBannerImg()
        val period = resources.getString(R.string.Buy_Vip_And_Coins_tv59)
        showBuyVipAndCoins(0, 0, willVip, "", sourceChannel, "author_video_call", chatGirlId, photo,
            "",
            title, 0, locale = countryCode, privilegeType = bannerImgNavigation, vipTabType = bannerImg,
            title = period)
    }

    private fun toVideoCallPopRetry(girl: Girl) {
        toVideoCall(girl)
    }

    private fun showPkLevelFromView(view: ConstraintLayout) {
        activity?.let { PopuWindowsHint.showPkLevelExplainPop(it, view) }
    }

    private fun showPkBadgeFromView(view: ConstraintLayout) {
        activity?.let { PopuWindowsHint.showPkBadgeExplainPop(it, view) }
    }

    /**
     * The confirm action does something only when the girl has a recharge link. It stores
     * "cg_recharge_link" as the pay source channel and appends it when the link contains
     * "new-pay". It then logs the page show and always appends the author id. For example, a link
     * L containing "new-pay" becomes L&sourceChannel=cg_recharge_link&authorId=<id>. Without a
     * context nothing is shown.
     */
    private fun showGirlHelpPop(girl: Girl, cl: ImageView) {
        context?.let {
            val title = resources.getString(R.string.pop_girl_help_title)
            val summary = resources.getString(R.string.pop_girl_help_desc)
            val actionBtn = resources.getString(R.string.pop_girl_help_btn)
            val dialog = PopuWindowsHint.showConfirmPopup(it, title, summary, actionBtn) {
                val rechargeLink = girl.rechargeLink
                if (rechargeLink != null) {//充值链接
                    val sourceChannel = "cg_recharge_link"
                    CommonConfig.getInstance().setPaySourceChannel(sourceChannel)
                    var link: String = rechargeLink
                    if (link.isNotEmpty() && link.contains("new-pay")) {
                        link += "&sourceChannel=$sourceChannel"
                    }
                    val jsonObject = JSONObject()
                    try {
                        jsonObject.put(LogKeys.countryCode, presenter.authorGirl()?.locale ?: "")
                        jsonObject.put(LogKeys.authorId(), authorId)
                        jsonObject.put(LogKeys.paySourceChannel, CommonConfig.getInstance().getPaySourceChannel())
                        UiLogHandler.getInstance().reportEvent(SensorsLogSender.Events.extra_coin_pay_pageshow, jsonObject)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    link = "$link&authorId=$authorId"
                    LinkClickUtils.handleLink("", link)
                }
            }
            if (dialog != null) {
                dialog.showOn(binding?.coinsLink, activity, "NewAuthorFragment coinsLink")
            }
        }
    }

    /**
     * Starts the animation, releases the previous player and prepares a fresh one asynchronously
     * from the girl's voice url. Playback starts in onVoicePrepared, and onVoiceCompletion stops
     * the animation. A setup failure is printed and reported twice to the crash reporter, once on
     * its own and once with the author id.
     */
    private fun onVoiceClick(view: LinearLayout) {
        binding?.voiceAnimation?.playAnimation()
        try {
            mediaPlayer.release()
            val player = MediaPlayer()
            mediaPlayer = player
            player.setDataSource(presenter?.getGirl()?.voice?.voiceUrl)
            mediaPlayer?.prepareAsync()
            mediaPlayer?.setOnPreparedListener { preparedPlayer -> onVoicePrepared(preparedPlayer) }
            mediaPlayer?.setOnCompletionListener { completedPlayer -> onVoiceCompletion(completedPlayer) }
        } catch (e: Exception) {
            e.printStackTrace()
            CrashReport.postCatchedException(e)
            CrashReport.postCatchedException(Throwable("authorId:$authorId Exception: $e"))
        }
    }

    /**
     * Starts the current field player. That is the player passed in unless another tap has already
     * replaced it.
     */
    private fun onVoicePrepared(player: MediaPlayer) {
        try {
            mediaPlayer!!.start()
        } catch (e: Exception) {
            e.printStackTrace()
            CrashReport.postCatchedException(e)
        }
    }

    /**
     * Stops the animation and leaves it on its last frame.
     */
    private fun onVoiceCompletion(player: MediaPlayer) {
        binding?.voiceAnimation?.cancelAnimation()
        binding?.voiceAnimation?.progress = 1.0f
    }

    /**
     * Opens the author menu with the current blocked and liked state. The menu's follow action
     * goes to the follow toggle, and its block result updates blocked.
     */
    private fun onMoreClick(view: ImageView) {
        activity?.let { activity ->
            PopuWindowsHint.showAuthorMenu(
                activity,
                authorId,
                view,
                authorType,
                SceneKeys.authorScene,
                presenter?.getGirl()?.locale ?: "",
                SourceKeys.authorSource,
                blocked,
                presenter.getGirl()?.liked,
                "",
                { onFollowClick() },
                { isBlocked -> onBlockedChanged(isBlocked) }
            )
        }
    }

    /**
     * Only sends the request through FollowModule. The button itself changes through showLike and
     * showUnLike, for example when showFollowState receives a FOLLOW_EVENT. The follow-success
     * hook runs only on FOLLOW.
     */
    private fun onFollowClick() {
        isFollowBtn = true
        when (followStatus) {
            "Followed" -> {
                followModule?.follow(
                    FollowModule.FollowType.UNFOLLOW,
                    authorId ?: "",
                    presenter?.getGirl()?.locale ?: "",
                    presenter?.getGirl()?.nickname ?: ""
                )
            }
            "Follow" -> {
                followModule?.follow(
                    FollowModule.FollowType.FOLLOW,
                    authorId ?: "",
                    presenter?.getGirl()?.locale ?: "",
                    presenter?.getGirl()?.nickname ?: ""
                )
                activity?.let { SystemUtil.onFollowSuccess(it) }
            }
        }
    }

    private fun onBlockedChanged(isBlocked: Boolean) {
        blocked = isBlocked
    }

    private fun onChatClick(view: ConstraintLayout) {
        if (presenter.getGirl() == null) {
            ToastUtils.showToast("Load ad failed ,please try again")
            return
        }
        // Restore the saved consumption pages, then shift them for the chat page
        SensorLogReporter.setPreviousPageAlt(consumptionSecondPreviousPageBak)
        SensorLogReporter.setPreviousPageDefault(consumptionPreviousPageBak)
        SensorLogReporter.setTriggerPageDefault(consumptionTriggerPageBak)
        SensorLogReporter.setSecondPageName(PageNames.authorPage)
        SensorLogReporter.setFirstPageName(PageNames.chatPage)
        SensorLogReporter.setPreviousPageAlt(SensorLogReporter.getPreviousPageDefault())
        SensorLogReporter.setPreviousPageDefault(PageNames.authorPage)
        SensorLogReporter.setTriggerPageDefault(PageNames.chatPage)

        val intent = Intent(context, ChatDetailActivity::class.java)
        val bundle = Bundle()
        bundle.putString(ChatDetailActivity.getAuthorIdKey(), authorId!!)
        bundle.putString(ChatDetailActivity.getNicknameKey(), presenter.getGirl()?.nickname)
        bundle.putString(ChatDetailActivity.getAvatarKey(), presenter.getGirl()?.avatarList?.getOrNull(0)?.url)
        bundle.putSerializable(ChatDetailActivity.getDataKey(), presenter.getGirl())
        bundle.putString(ChatDetailActivity.getAuthorTypeKey(), authorType)
        if ("chatGirl" == authorType || "mock" == authorType) {
            bundle.putString(ChatDetailActivity.getGenderKey(), "female")
        }
        intent.putExtras(bundle)
        startActivity(intent)

        val jsonObject = JSONObject()
        try {
            jsonObject.put(LogKeys.elementName(), "message")
            jsonObject.put(LogKeys.getElementType(), "BUTTON")
            jsonObject.put(LogKeys.actionType, "REDIRECT")
            jsonObject.put("author_id_str", authorId)
            jsonObject.put("page_url", pageUrl)
            jsonObject.put("page_url_parameter", "author_id=$authorId")
            UiLogHandler.getInstance().reportClick(jsonObject)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Opens the live room for this girl with the author page as entry, then hides the floating
     * preview.
     */
    private fun onLiveRoomClick(girl: Girl, draglayoutIt: TextureView) {
        val bean = OpenLiveRoomBean(null, LiveEntryKeys.authorPage, girl)
        SensorLogReporter.setSecondPageName(PageNames.livePage)
        SensorLogReporter.setFirstPageName(PageNames.authorPage)
        RxBus.get().post("OPEN_LIVE_ROOM_ACTIVITY", bean)
        binding?.includeAuthorLive?.liveDraglayout?.visibility = View.GONE
    }

    /**
     * The live preview's call action starts a call for the loaded girl and hides the preview.
     */
    private fun onLiveVideoCall() {
        presenter.getGirl()?.let { girl ->
            toVideoCall(girl)
            binding?.includeAuthorLive?.liveDraglayout?.visibility = View.GONE
        }
    }

    /**
     * Shows or hides all five parts of the reported overlay together.
     */
    private fun updateReportedOverlay(show: Boolean) {
        val visibility = if (show) View.VISIBLE else View.GONE
        binding?.reportedHeaderMask?.visibility = visibility
        binding?.reportedAvatarMask?.visibility = visibility
        binding?.reportedUnderReview?.visibility = visibility
        binding?.reportedRemove?.visibility = visibility
        binding?.reportedRemoveUnderline?.visibility = visibility
    }

    /**
     * Runs once per instance. An expired love privilege shows the locked popup when more than 24 h
     * have passed since it was last shown, or when the page was opened with
     * NEED_SHOW_PRIVILEGE_EXPIRED. For example, last shown 10 h ago gives nothing, and 25 h ago
     * gives the popup and a new timestamp. A forced showing keeps the old timestamp. Without an
     * expired privilege, a couple feature privilegeType opens the intimacy popup.
     */
    fun checkPrivilege() {
        if (isChecking) return
        isChecking = true
        presenter.getGirl()?.let { girl ->
            if (girl.loveInfo?.lovePrivilegeStatus == ExpiredMarker.expired) {
                val sharedPreferences = MmkvPreferences.getOrCreate(girl.udid)
                val lastShowTime = sharedPreferences.getLong(PrefKeys.privilegeExpiredShowTime, 0L)
                // 86,400,000 ms, which fits in an Int.
                val oldHours = 24 * 60 * 60 * 1000
                if (System.currentTimeMillis() - lastShowTime > oldHours || needShowPrivilegeExpired) {
                    activity?.let { activity ->
                        PopuWindowsHint.createHintPopup(
                            activity,
                            activity.getString(R.string.privilege_locked),
                            activity.getString(R.string.privilege_love_locked_content),
                            activity.getString(R.string.active_str),
                            activity.getString(R.string.later_str),
                            {
                                onPrivilegeLaterAction()
                            }).apply {
                            // Returns only from the inner let, so the popup is skipped when the
                            // activity is going away or the fragment is not attached.
                            if (activity.isFinishing || activity.isDestroyed || !isAdded) return@let
                            binding?.loveLevelCl?.let { levelCl ->
                                this.showOn(
                                    levelCl,
                                    activity,
                                    "NewAuthorFragment checkPrivilege"
                                )
                            }
                        }
                    }
                    // 更新保存时间，24小时内只显示一次弹窗
                    if (!needShowPrivilegeExpired) {
                        MmkvPreferences.getOrCreate(girl.udid)
                            .putLong(PrefKeys.privilegeExpiredShowTime, System.currentTimeMillis())
                    }
                }
            } else {
                val lovePrivilegeType = getLovePrivilegeType(privilegeType)
                when (lovePrivilegeType) {
                    CoupleFeatureKeys.coupleName, CoupleFeatureKeys.coupleAvatar, CoupleFeatureKeys.aiCouplePhoto -> {
                        binding?.loveLevelCl?.performClick()
                    }
                }
            }
        }
    }

    /**
     * A SHOW_PRIVILEGE_POP launch opens the intimacy popup directly and skips the expiry check.
     */
    private fun onPrivilegeCheck() {
        if (showPrivilegePop) {
            binding?.loveLevelCl?.performClick()
        } else {
            checkPrivilege()
        }
    }

    private fun hideLiveDraglayout() {
        binding?.includeAuthorLive?.liveDraglayout?.visibility = View.GONE
    }

    /**
     * Called once coins suffice. "coinsPerWhatsapp" fetches the number and "unlockAuthor" unlocks
     * the author. Any other buyType does nothing.
     */
    override fun clickEnough() {
        if (buyType == "coinsPerWhatsapp") {
            presenter?.getWhatsapp(authorId)
        } else if (buyType == "unlockAuthor") {
            presenter?.unlockAuthor(authorId)
        }
    }

    /**
     * A null config hides the couple name button. A non-null one shows it and points its click at
     * cpOutfitConfigClick with this config.
     */
    override fun cpOutfitConfig(it: CpOutfitConfigBean?) {
        if (it != null) {
            binding?.btnCpName?.visibility = View.VISIBLE
            val config = it
            // The couple-name button opens the cp nickname purchase (or the edit popup when the
            // nickname outfit is already opened).
            binding?.btnCpName?.let { iv ->
                iv.singleClick { cpOutfitConfigClick(this, config, iv) }
            }
        } else {
            binding?.btnCpName?.visibility = View.GONE
        }

    }

    /**
     * The udid comes from this page's authorId, not from the girl. Country and library are "" when
     * the girl or its field is null.
     */
    fun getConsumeLogModel(girl: Girl?): ConsumeLogModel {
        val consumeLogModel = ConsumeLogModel()
        consumeLogModel.girlUdid = authorId ?: ""
        consumeLogModel.girlCountry =girl?.locale ?: ""
        consumeLogModel.cgLibrary = girl?.cgLibrary ?: ""
        return consumeLogModel
    }

    /**
     * Puts the button into the followed state.
     */
    override fun hideLike() {

         showUnLike()
    }

    /**
     * Creates the container on first use and stores it, so later calls return the same instance.
     */
    override fun getmCompositeDisposable(): CompositeDisposable {
        return compositeDisposable ?: CompositeDisposable().also { compositeDisposable = it }
    }

    /**
     * Always "author". The setter ignores its value.
     */
    override var PAGE: String
        get() = "author"
        set(value) {
        }

    override fun hideLoading() {
        loading?.dismiss()
    }

    /**
     * Closes the soft keyboard for the activity's window.
     */
    fun hideSoftInput() {
        val manager = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        manager.hideSoftInputFromWindow(activity?.window?.decorView?.windowToken, 0)
    }

    /**
     * Wires the click handlers and fills what is known before the data arrives: the name from the
     * arguments and both avatars from authorAvator. The rank entry shows only outside limited mode
     * and for non-mock authors. When the presenter already holds a girl, updateAuthorInfo runs
     * here and fills the rest.
     */
    fun initView() {
        recommendAdapter = AuthorRecommendAdapter(object : AuthorRecommendAdapter.OnItemClickListener {
            override fun onItemClick(girl: Girl, position: Int) {
                toAuthor(girl)
                SensorLogReporter.logClickWithGirl(
                    pageUrl,
                    presenter.getGirl(),
                    PageTracker.currentPage(),
                    "CARD",
                    "REDIRECT",
                    SensorsLogSender.Events.click_recommend_similarCG
                )
            }
        })
        if (!CommonConfig.getInstance().isLimitedMode() && "mock" != authorType) {
            binding?.loverRankCl?.visibility = View.VISIBLE
        } else {
            binding?.loverRankCl?.visibility = View.GONE
        }
        binding?.loverRankCl?.singleClick { onLoverRankClick(it) }
        binding?.momentsCl?.singleClick { onMomentsClick(it) }
        binding?.guardImage?.singleClick { onGuardImageClick(it) }
        binding?.loveLevelCl?.singleClick { onLoveLevelClick(it) }
        binding?.whatsAppIv?.singleClick { onWhatsAppClick(it) }
        binding?.recommendList?.layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        binding?.recommendList?.adapter = recommendAdapter
        binding?.girlName?.setOnClickListener { onGirlNameClick(it) }
        binding?.reportedRemove?.singleClick { onReportedRemoveClick(it) }
        rootView
        binding?.back?.singleClick { onBackClick(it) }
        binding?.privateTip?.singleClick { onPrivateTipClick(it) }

        if (!authorName.isNullOrEmpty()) {
            binding?.girlName?.let { girlName ->
                girlName.setNickname(authorName.toString())
                    .setTextColor(ContextCompat.getColor(AppManager.appContext, R.color.profile_name_color))
                    .setTypeface(R.font.metropolis_bold)
                    .setBackgrounds(null)
                    .enableCpNickname(false, 0)
                    .setTextSize(20.0f)
            }
            binding?.girlNameTop?.text = authorName.toString()
        }

        // A match launch starts followed. A spin launch leaves the button as it is. An empty
        // argFrom applies liked and then girl.liked, so the girl wins: liked true with girl.liked
        // false ends in the follow state. Only the empty case wires the default follow button
        // here. A match launch with a loaded girl runs updateAuthorInfo twice, once here and once
        // below.
        when (argFrom) {
            ARG_FROM_MATCH -> {
                showUnLike()
                if (presenter.getGirl() != null) {
                    updateAuthorInfo()
                }
            }
            // Coming from the spin page leaves the like state and follow button untouched.
            ARG_FROM_SPIN -> {
            }
            "" -> {
                DebugLogger.debug("fuck", "$liked ~ ${presenter.getGirl()?.liked}")
                if (liked) {
                    showUnLike()
                } else {
                    showLike()
                }
                if (presenter.getGirl()?.liked == true) {
                    showUnLike()
                } else {
                    showLike()
                }
                binding?.toFollowDefault?.singleClick { onFollowDefaultClick(it) }
            }
        }
        if (presenter.getGirl() != null) {
            updateAuthorInfo()
        }

        // Shared with the load listeners, which may replace the avatar url.
        val avatarRef = Ref.ObjectRef<String?>()
        avatarRef.element = authorAvator
        ImageLoader2.with(AppManager.appContext)
            .load(CacheKeyGlideUrl(avatarRef.element))
            .listener(AvatarRetryListener(this, authorId?.toLongOrNull(), avatarRef))
            .skipMemoryCache(false)
            .transform(CircleCropTransform(AppManager.appContext))
            .diskCacheStrategy(DiskCacheStrategy.DATA)
            .into(binding?.thumb?.avatarIv!!)
        // Applied between the two loads so the frame is set before the large avatar is requested.
        setCoupleAvatar()
        ImageLoader2.with(AppManager.appContext)
            .load(CacheKeyGlideUrl(avatarRef.element))
            .listener(AvatarRetryFallbackListener(this, authorId?.toLongOrNull(), avatarRef))
            .skipMemoryCache(false)
            .diskCacheStrategy(DiskCacheStrategy.DATA)
            .into(binding?.avatarBig!!)

        binding?.list?.layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        binding?.message?.singleClick { onMessageClick(it) }
        binding?.loveLevelTv?.setShadowLayer(
            3.0f, DensityUtils.dp2px(0.0f).toFloat(), DensityUtils.dp2px(1.0f).toFloat(),
            ContextCompat.getColor(AppManager.appContext, R.color.shadow_color4)
        )
        binding?.loverRankTv?.setShadowLayer(
            3.0f, DensityUtils.dp2px(0.0f).toFloat(), DensityUtils.dp2px(1.0f).toFloat(),
            ContextCompat.getColor(AppManager.appContext, R.color.shadow_color4)
        )
        binding?.momentsTv?.setShadowLayer(
            3.0f, DensityUtils.dp2px(0.0f).toFloat(), DensityUtils.dp2px(1.0f).toFloat(),
            ContextCompat.getColor(AppManager.appContext, R.color.shadow_color4)
        )
        binding?.videoCall?.singleClick { onVideoCallClick(it) }
        // Every scroll re-checks the title bar state through updateTitleBar.
        binding?.scrollView?.viewTreeObserver?.addOnScrollChangedListener { onProfileScrollChanged() }
        binding?.cpZone?.singleClick { onCpZoneClick(it) }
        binding?.aiPhotoBtn?.singleClick { onAiPhotoClick(it) }
    }


    /**
     * Applies love changes posted for this author onto the loaded girl. Null values become 0.
     */
    @Subscribe(
        thread = EventThread.MAIN_THREAD,
        tags = [Tag("UPDATE_LOVE_INFO")]
    )
    fun loveInfoUpdate(loveInfoBean: LoveInfoUpdateBean?) {
        if (loveInfoBean != null) {
            if (loveInfoBean.girlId == authorId) {
                val girlDetail = presenter.getGirl()
                if (girlDetail != null) {
                    girlDetail.loveInfo?.loveValue = loveInfoBean.loveValue ?: 0
                    girlDetail.loveInfo?.loveLevel = loveInfoBean.loveLevel ?: 0
                    // Clearing the status stops checkPrivilege's expired branch from matching this
                    // girl.
                    girlDetail.loveInfo?.lovePrivilegeStatus = ""
                }
            }
        }
    }

    /**
     * 执行播放视频
     */
    override fun navigatePlayVideo(video: Video, position: Int) {
        if (context == null) {
            return
        }
        val bundle = Bundle()
        val videos = PlayVideos(data)
        bundle.putSerializable(PlayFragmentNew.getArgList(), videos)
        bundle.putSerializable(PlayFragmentNew.getArgData(),
            presenter.getGirl())
        bundle.putBoolean(PlayFragmentNew.getArgLocked(),
            presenter.getGirl()?.locked ?: false)
        bundle.putInt(PlayFragmentNew.getArgPosition(), position)
        bundle.putString(PlayFragmentNew.getArgAuthorId(), authorId)
        bundle.putString(PlayFragmentNew.getArgAuthorType(), authorType)

        bundle.putInt(PlayFragmentNew.getArgUnlockNum(),
            if (authorType == "mock") {
                (CommonConfig.getInstance().getMockOpenMomentsNum())
            } else {
                (presenter.getOpenMomentsNum() ?: 0)
            })
        val intent = Intent(context, PlayActivityNew::class.java)
        intent.putExtras(bundle)
        startActivity(intent)
    }

    /**
     * 返回键
     */
    fun onBackPressedCompat() {
        // Finishes the host activity, letting a shared element transition play if one is set.
        activity?.let { ActivityCompat.finishAfterTransition(it) }
    }


    /**
     * Saves the page chain before anything can navigate, and counts the page opening for the
     * interstitial rule in onResume. The presenter gets the cache repository, whose disposables
     * are this fragment's container. initData runs last so its fallbacks can read the girl passed
     * in ARG_DATA.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        consumptionSecondPreviousPageBak = SensorLogReporter.getPreviousPageAlt()
        consumptionPreviousPageBak = SensorLogReporter.getPreviousPageDefault()
        consumptionTriggerPageBak = SensorLogReporter.getTriggerPageDefault()
        val appConfig = CommonConfig.getInstance()
        appConfig.setAuthorPageOpenCount(appConfig.getAuthorPageOpenCount() + 1)
        hasDestroy = false

        followModule =
            FollowModule(pageUrl, EntryChannelKeys.other)

        val repository = AuthorFeedCache.getInstance()
        repository.disposables = compositeDisposable
        presenter = AuthorPresenterImpl(repository, this, arguments?.getString(ARG_DATA_FROM, "") ?: "")
        val bundle = arguments

        if (arguments?.get(ARG_DATA) != null) {
            presenter.setGirl(bundle?.get(ARG_DATA) as Girl)
            val girl = presenter.getGirl()
            // Clears the passed-in girl's room info, so updateAuthorInfo does not start the live
            // preview from the launch data.
            girl?.roomInfo=null
        }
        initData()

    }

    /**
     * 创建了绑定的资源
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        _binding =
            FragmentAuthorNewBinding.inflate(inflater, container, false)
        // rootView anchors several popups, so it must be set before any of them opens.
        rootView = binding?.root
        return rootView
    }

    /**
     * 销毁页面绑定的资源
     */
    override fun onDestroyView() {
        // Cancelled first so the stay flag is not set after the page is gone. The writes below
        // restore the entry chain and then shift it. They end with both page names as the current
        // page, triggerPageDefault as consumptionPreviousPageBak, previousPageDefault as
        // consumptionSecondPreviousPageBak, and previousPageAlt as the current page.
        ThreadUtil.cancelMainTask(stayProfileLongRunnable)
        SensorLogReporter.setPreviousPageAlt(consumptionSecondPreviousPageBak)
        SensorLogReporter.setPreviousPageDefault(consumptionPreviousPageBak)
        SensorLogReporter.setTriggerPageDefault(consumptionTriggerPageBak)
        SensorLogReporter.setFirstPageName(UserSession.getCurrentPageName())
        SensorLogReporter.setSecondPageName(UserSession.getCurrentPageName())
        SensorLogReporter.setTriggerPageDefault(SensorLogReporter.getPreviousPageDefault())
        SensorLogReporter.setPreviousPageDefault(SensorLogReporter.getPreviousPageAlt())
        SensorLogReporter.setPreviousPageAlt(UserSession.getCurrentPageName())
        hasDestroy = true
        keyboardHeightProvider?.close()
        binding?.thumb?.releaseAnim()
        super.onDestroyView()
        followModule?.release()
        mediaPlayer.release()

    }

    //500毫秒内连续点击10次后触发
    fun onDisplaySettingButton(mode: Int) {
        // Counts taps that each come within 500 ms of the previous one. The first tap fills slot
        // 0, and each following tap fills the next slot. On the tenth the toast shows and the
        // array resets. A gap over 500 ms restarts the count with that tap as the first. Mode 1
        // toggles the debug switch. Mode 2 sets the environment flag and copies the user id and
        // the stored info text.
        val curTime = System.currentTimeMillis()
        if (mHits[0] == 0.toLong()) {
            mHits[0] = curTime
            index = 1
            return
        } else if (curTime - mHits[index - 1] > 500) {
            mHits = LongArray(10)
            mHits[0] = curTime
            index = 1
            return
        } else {
            mHits[index] = curTime
        }
        index++
        if (index == 10) {
            ToastUtils.showToast("success")
            mHits = LongArray(10)
            if (mode == 1) {
                val accountHolder = CommonConfig.getInstance()
                accountHolder.setDebugSwitchOn(!accountHolder.isDebugSwitchOn())
            }
            if (mode == 2) {

                val prefs = MmkvPreferences.getDefault()
                prefs.putBoolean(PrefKeys.EnvKeys.getEnvFlagKey(), true)
                SystemUtil.copyText(ChannelInfo.userId + "\n" + prefs.getString(
                    PrefKeys.AdKeysHolder.getInfoKey(), ""), context!!)
            }
        }
    }

    override fun onKeyboardHeightChanged(height: Int, orientation: Int) {
        if (height > 0) {
            // Any positive keyboard height lifts the couple nickname popup by a fixed 100dp. Zero
            // or negative drops it back.
            editCpPop?.decorView?.setTranslationY(-DensityUtils.dpToPx(100F).toFloat())
        } else {
            xHeight = abs(height)
            editCpPop?.decorView?.translationY = 0f

        }
    }

    override fun onPause() {
        // Stops the live preview and detaches the keyboard listener while the page is not in
        // front.
        liveController?.release()
        keyboardHeightProvider?.setListener(null)
        super.onPause()

    }

    override fun onResume() {
        super.onResume()
        // Creates and starts the keyboard provider once, then reattaches this listener on every
        // resume.
        if (keyboardHeightProvider == null) {
            keyboardHeightProvider = KeyboardHeightProvider(activity).apply { start() }
        }
        keyboardHeightProvider?.setListener(this)

        if (AdManager.isConfigAvailable()) {
            // Shows the interstitial when the open count minus one is a multiple of the configured
            // interval and no ad has shown yet. For example, with interval 3 it shows on the 4th,
            // 7th and 10th opening, never on the first, and at most once per instance.
            if (CommonConfig.getInstance().getAuthorPageOpenCount() > 1 && (CommonConfig.getInstance()
                    .getAuthorPageOpenCount() - 1) % CommonConfig.getInstance().getAdInterval() == 0 && !isShowAd
            ) {
                isShowAd = true
                AdManager.showInterstitialAd()
            }
        }

        val activity = activity
        if (activity != null) {
            // Sets RESULT_OK on the host activity on every resume.
            activity.setResult(Activity.RESULT_OK)
        }
    }

    override fun onStop() {
        super.onStop()
        ThreadUtil.runOnPoolThread {
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val activity = activity
        if (activity != null) {
            // Makes the status bar translucent and grows the title bar to 48dp plus the status bar
            // height. The top padding keeps its icons below the status bar.
            StatusBarHelper.setTranslucent(activity)

            // 获取状态栏高度
            val statusBarHeight = StatusBarHelper.getStatusBarHeight(activity)
            val topTitleHeight = DensityUtils.dpToPx(48f) + statusBarHeight


            // 设置顶部View的高度
            val layoutParams = binding?.topTitle?.layoutParams
            layoutParams?.height = topTitleHeight
            binding?.topTitle?.layoutParams = layoutParams
            binding?.topTitle?.setPadding(0,
                StatusBarHelper.getStatusBarHeight(activity),
                0, 0
            )
        }

        // Listeners are wired before the load starts so the presenter's callbacks find them in
        // place.
        initView()
        refreshLoadData()

        ThreadUtil.runOnMainThreadDelayed(stayProfileLongRunnable,
            (CommonConfig.getInstance().getStayProfileLongSeconds() * 1000).toLong())
    }

    /**
     * Not a fragment lifecycle method, so it runs only if the host activity forwards focus
     * changes. Regaining focus restarts the keyboard provider.
     */
    fun onWindowFocusChanged(hasFocus: Boolean) {
        if (hasFocus) {
            keyboardHeightProvider?.start()
        }
    }

    /**
     * A chatGirl, or a udid longer than 10 characters, loads by udid: a 13-character udid goes to
     * loadGirlInfo. Before destruction, a known authorId loads the detail, else the girl's
     * authorId does. After destruction, a reload happens only when no videos are held and a girl
     * is loaded, and it releases the presenter first.
     */
    fun refreshLoadData() {
        if ((authorType.isNotBlank() && authorType == "chatGirl") ||
            (authorUdid.isNotEmpty() && authorUdid.length > 10)
        ) {
            presenter.loadGirlInfo(authorUdid, 1)
            return
        }
        if (!hasDestroy) {
            if (authorId != "-1") {
                presenter.loadAuthorDetail(authorId, videoId)
                return
            }
            presenter.getGirl()?.let {
                presenter.loadAuthorDetail(it.authorId, videoId)
            }
        } else if (data.isEmpty()) {
            presenter.getGirl()?.let {
                presenter.release()
                presenter.loadAuthorDetail(authorId, videoId)
            }
        }
    }

    fun showLoading() {
        if (loading == null) {
            // Builds the loading dialog once, so later calls only show it again.
            loading = ViewUtils.getLoadingDialog(context!!, "", true)
        }

        loading?.show()
    }


    /**
     * Follow state: the follow button shows and the guard icon hides.
     */
    fun showLike() {
        binding?.toFollowDefault?.visibility = View.VISIBLE
        binding?.guardImage?.visibility = View.GONE
        followStatus = "Follow"

    }

    /**
     * Followed state: the follow button hides and the guard icon shows.
     */
    fun showUnLike() {
        binding?.toFollowDefault?.visibility = View.GONE
        binding?.guardImage?.visibility = View.VISIBLE
        followStatus = "Followed"
    }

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
        param: ViewUtils.ClickCallBack,
        param1: BillingRepository.BuyCallBack
    ) {
        // Does nothing while the activity is finishing or destroyed. The popup's dismissal resets
        // the window, and any error while showing it is swallowed.
        if (activity?.isFinishing!!) return
        if (activity?.isDestroyed!!) return

        val bepn = ViewUtils.createBuyEasyPopup(
            activity!!,
            "view_play",
            type,
            index,
            buyType,
            param,
            object : ViewUtils.PopDismissListener {
                override fun onDismiss() {
                    resetWindow()
                }
            },
            param1,
            btnStr,
            notEnoughStr,
            notEnoughBtStr,
            buyReason,
            author_id,
            girlIconUrl,
            checkBoxStr,
            buyLabelStr,
            -1,
            locale = presenter.getGirl()?.locale ?: ""
        )
        // Show the popup at the bottom of the screen
        if (bepn != null) {
            try {
                // Anchored at the bottom of the message button, so the layout must be inflated.
                bepn.showAtLocation(binding?.message!!, Gravity.BOTTOM, 0, 0)
            } catch (ignore: Throwable) {
            }
        }
    }

    override fun showLikeResult(s: String) {
        ToastUtils.showToast(s)
    }

    /**
     * Hides the video row only when no videos have been loaded, so a failed refresh keeps the
     * items already shown.
     */
    override fun showError() {
        if (data.size == 0) {
            binding?.list?.visibility = View.GONE
            binding?.listLayout?.visibility = View.GONE
        }
    }

    /**
     * Acts only when the account's room status has safeUser true and the author is not mock. An
     * empty list hides the block. The first non-empty list inflates the stub and builds the
     * adapter. Later lists only make the block visible again. Tapping an item or the whole block
     * opens FansContentActivity with the loaded girl.
     */
    override fun showFansContents(list: List<Girl.FansContentBean>?) {
        if (CommonConfig.getInstance().getRoomStatusData()?.safeUser == true && "mock" != authorType) {
            if (list.isNullOrEmpty()) {
                fansContentsLayout?.visibility = View.GONE
            } else if (fansContentsLayout == null && !hasDestroy) {
                val view = binding?.fansListVs?.inflate()
                fansContentsLayout = view
                val fansBinding = FansContentsListLayoutBinding.bind(view!!)
                fansContentsLayout?.visibility = View.VISIBLE
                fansBinding.fansList?.layoutManager =
                    LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
                fansBinding.fansList?.isNestedScrollingEnabled = false
                fansBinding.fansList?.isFocusable = false
                fansBinding.fansList?.adapter = AuthorFansContentsAdapter(
                    list!!.toMutableList(),
                    object : AuthorFansContentsAdapter.FansContentClickListener {
                        override fun onContentClick(bean: Girl.FansContentBean) {
                            val intent = Intent(context, FansContentActivity::class.java)
                            intent.putExtra("ARG_PREVIOUS_PAGE", UserSession.getPreviousPage())
                            intent.putExtra("ARG_GIRL_DATA", presenter.getGirl())
                            startActivity(intent)
                        }
                    }
                )
                fansContentsLayout?.singleClick {
                    val intent = Intent(context, FansContentActivity::class.java)
                    intent.putExtra("ARG_PREVIOUS_PAGE", UserSession.getPreviousPage())
                    intent.putExtra("ARG_GIRL_DATA", presenter.getGirl())
                    startActivity(intent)
                }
            } else {
                fansContentsLayout?.visibility = View.VISIBLE
            }
        }
    }

    /**
     * The first call creates the adapter over the shared data list, priced by mock config or by
     * the presenter (0 when null). A construction failure is reported, the adapter stays null, and
     * nothing is inserted. The row is then shown or hidden by the size of data.
     */
    override fun showVideos(t: ArrayList<Video>) {
        if (binding?.list != null) {
            var adapter = binding?.list?.adapter
            if (adapter == null) {
                var authorAdapter: AuthorAdapter? = null
                try {
                    authorAdapter = AuthorAdapter(
                        data,
                        presenter.getGirl()!!,
                        authorCallback,
                        ChannelConfig.channel,
                        if ("mock" == authorType) CommonConfig.getInstance().getMockUnlockPrice()
                        else (presenter.getUnlockPrice() ?: 0)
                    )
                    binding?.list?.adapter = authorAdapter
                } catch (e: Exception) {
                    CrashReport.postCatchedException(e)
                }
                adapter = authorAdapter
            }
            if (adapter != null) {
                (adapter as AuthorAdapter).insertVideos(t)
            }
        }
        if (data.size != 0) {
            binding?.list?.visibility = View.VISIBLE
            binding?.listLayout?.visibility = View.VISIBLE
        } else {
            binding?.list?.visibility = View.GONE
            binding?.listLayout?.visibility = View.GONE
        }

    }

    /**
     * Does nothing without a layout or adapter. Otherwise the adapter refreshes its cards for the
     * unlocked girl.
     */
    override fun unlockView(girl: Girl) {
        if (binding == null || binding!!.list == null) return
        val adapter = binding!!.list.adapter
        (adapter as AuthorAdapter?)?.unlockVideo(girl)
    }

    override fun showSendGiftSuccess(gift: GiftModel) {
        giftPanDialog?.decreaseStoreItem(gift)
    }

    /**
     * Stores the new follow state on the loaded girl and switches the button to match.
     */
    @Subscribe(tags = [Tag("FOLLOW_EVENT")], thread = EventThread.MAIN_THREAD)
    fun showFollowState(followModel: FollowEvent) {
        presenter.getGirl()?.liked = followModel.isFollowed
        if (followModel.isFollowed) {
            showUnLike()
        } else {
            showLike()
        }
    }

    /**
     * A non-empty list shows the recommendation row and hands the girls to its adapter. Null or
     * empty hides the row.
     */
    override fun showRecommend(t: ArrayList<Girl>?, count: Int) {
        if (!t.isNullOrEmpty()) {
            binding?.recommendListLayout?.visibility = View.VISIBLE
            recommendAdapter?.setDate(t)
        } else {
            binding?.recommendListLayout?.visibility = View.GONE
        }
    }

    /**
     * Only hides the moments entry for mock authors or an empty list. Nothing here shows it again.
     */
    override fun showMoment(list: ArrayList<MomentsModelList>?) {
        if ("mock" == authorType || list == null || list.isEmpty()) {
            binding?.momentsCl?.visibility = View.GONE
        }
    }

    /**
     * Shifts the LogParams page chain from the saved entry values, then opens another profile for
     * the recommended girl. Her type goes in only when non-empty, and her first play url only when
     * one exists.
     */
    fun toAuthor(girl: Girl?) {
        LogParams.setConsumptionSecondPreviousPage(consumptionSecondPreviousPageBak)
        LogParams.setConsumptionPreviousPage(consumptionPreviousPageBak)
        LogParams.setConsumptionTriggerPage(consumptionTriggerPageBak)
        LogParams.setSecondPreviousPage(LogParams.getPreviousPage())
        LogParams.setPreviousPage(UserSession.currentPage())
        LogParams.setConsumptionSecondPreviousPage(LogParams.getSecondPreviousPage())
        LogParams.setConsumptionPreviousPage(LogParams.getLastPage())
        LogParams.setConsumptionTriggerPage(UserSession.currentPage())
        val bundle = Bundle()
        bundle.putString(ARG_AUTHOR_AGE, girl?.age?.toString())
        bundle.putString(ARG_AUTHOR_ID, girl?.authorId)
        bundle.putString(ARG_AUTHOR_UDID, girl?.udid)
        bundle.putString(ARG_AUTHOR_AVATOR, girl?.avatar)
        bundle.putString(ARG_AUTHOR_NAME, girl?.nickname)
        if (!girl?.type.isNullOrEmpty()) {
            bundle.putString(ARG_AUTHOR_TYPE, girl?.type)
        }
        bundle.putSerializable(ARG_DATA, girl)
        if (!girl?.resourceList?.getOrNull(0)?.playUrlList?.getOrNull(0).isNullOrEmpty()) {
            bundle.putString(SWIPE_VIDEO_URL, girl?.resourceList?.getOrNull(0)?.playUrlList?.getOrNull(0))
        }
        val intent = Intent(context, AuthorDetailActivity::class.java)
        intent.putExtras(bundle)
        startActivity(intent)
    }

    /**
     * Shows the call confirmation popup only when the configured interval has passed since the
     * last one. For example, an interval of 10 min with the last popup 5 min ago skips the popup
     * and calls at once. The popup's confirm starts the call. Without an activity inside the
     * interval branch nothing happens.
     */
    fun toVideoCallPop(it: Girl) {
        val currentTimeMillis = System.currentTimeMillis()
        // The popup is shown again only after the configured interval has passed
        if (currentTimeMillis - CommonConfig.getInstance().getLastCallPopTime() >=
            CommonConfig.getInstance().getCallPopInterval()
        ) {
            activity?.let { activity ->
                val popup: HintPopup? = PopuWindowsHint.makeVideoCallPopup(
                    activity,
                    it,
                    { resetWindow() },
                    { toVideoCall(it) }
                )
                val rootView = rootView
                if (rootView != null && popup != null) {
                    popup.show(rootView, activity, "showMakeVideoCallPopup NewAuthorFragment")
                }
            }
            return
        }
        toVideoCall(it)
    }

    /**
     * A rank screen request on "RANK_TO_VIDEO_CALL" goes through the same path as a tap on the
     * call button.
     */
    @Subscribe(tags = [Tag("RANK_TO_VIDEO_CALL")], thread = EventThread.MAIN_THREAD)
    fun toVideoall(s: String) {
        binding?.videoCall?.performClick()
    }

    @SuppressLint("SetTextI18n")
    override fun updateAuthorInfo() {
        // Fills the whole page from the presenter's girl and does nothing without a context or a
        // girl. A live room with playSec > 0 starts the live preview. Otherwise a party room can
        // start it, since the controller is created only once.
        if (context == null) return
        val girl = presenter.girl
        if (girl != null) {
            val roomInfo = girl.roomInfo
            // Tapping the preview opens the live room, and its call action starts a video call.
            if (roomInfo != null && roomInfo.playSec > 0 && liveController == null) {
                liveController = AuthorLiveController()
                val imgUrl = girl.avatarList?.firstOrNull()?.url ?: ""
                binding?.includeAuthorLive?.liveTextureview?.singleClick {
                    // The preview opens the live room; nothing happens until authorId is known.
                    if (TextUtils.isEmpty(authorId)) return@singleClick
                    binding?.includeAuthorLive?.liveTextureview?.let { onLiveRoomClick(girl, it) }
                }
                liveController?.bind(
                    binding?.includeAuthorLive?.liveTextureview!!,
                    binding?.includeAuthorLive?.liveDraglayout!!,
                    this@NewAuthorFragment.activity,
                    roomInfo,
                    imgUrl,
                    closeAction = { hideLiveDrag() },
                    callAction = { onLiveVideoCall() },
                    onLoading = {
                        binding?.includeAuthorLive?.liveLoadingIcon?.playAnimation()
                    },
                    onPrepared = {
                        binding?.includeAuthorLive?.liveLoadingIcon?.isVisible = false
                        binding?.includeAuthorLive?.liveTextureview?.isVisible = true
                    }
                )
                liveController?.onResume()
            }
            val partyRoomInfo = girl.partyRoomInfo
            // A party room gets its own gradient frame, an 87.5dp avatar and the partying icon,
            // whether or not a live preview is already running.
            if (partyRoomInfo != null) {
                binding?.thumb?.avatarIv?.isGradient(true)
                context?.let { context ->
                    binding?.thumb?.avatarIv?.setGradientColor(ContextCompat.getColor(context, R.color.profile_live_avatar_frame_color3), ContextCompat.getColor(context, R.color.profile_live_avatar_frame_color4))
                }
                binding?.thumb?.avatarIv?.setBorderWidth(2)
                val layoutParams1 = binding?.thumb?.layoutParams
                layoutParams1?.width = DensityUtils.dp2px(87.5f)
                layoutParams1?.height = DensityUtils.dp2px(87.5f)
                binding?.thumb?.layoutParams = layoutParams1

                binding?.partyingIv?.visibility = View.VISIBLE
                if (liveController == null) {
                    liveController = AuthorLiveController()
                    val imgUrl = girl.avatarList?.firstOrNull()?.url ?: ""
                    binding?.includeAuthorLive?.liveTextureview?.singleClick {
                        // The preview opens the party room; nothing happens until authorId is known.
                        if (TextUtils.isEmpty(authorId)) return@singleClick
                        openLiveRoomAndHide(partyRoomInfo, girl)
                    }
                    liveController?.bind(
                        binding?.includeAuthorLive?.liveTextureview!!,
                        binding?.includeAuthorLive?.liveDraglayout!!,
                        this@NewAuthorFragment.activity,
                        partyRoomInfo,
                        imgUrl,
                        true,
                        closeAction = { hideLiveDraglayout() },
                        callAction = { openLiveRoomAndHide(partyRoomInfo, girl) },
                        onLoading = {
                            binding?.includeAuthorLive?.liveLoadingIcon?.playAnimation()
                        },
                        onPrepared = {
                            binding?.includeAuthorLive?.liveLoadingIcon?.isVisible = false
                            binding?.includeAuthorLive?.liveTextureview?.isVisible = true
                        }
                    )
                    liveController?.onResume()
                }
            }
            blocked = girl.blocked
            updateReportedOverlay(girl.reported)

            // From here on authorId is the loaded id: the udid for chatGirl authors and authorId
            // for all others.
            if ("chatGirl" == authorType) authorId =
                girl.udid else authorId =
                girl.authorId
            // 情侣圈头像
            setCoupleAvatar()
            val roomStatus: RoomStatusData? = CommonConfig.AccountManager.getInstance().getRoomStatusData()
            // The group chat entry shows only for safeUser and non-mock authors. Arriving from a
            // channel other than otherChannel, the guide is skipped once this author is stored, or
            // when the guard status is neither fans nor opened. From otherChannel it shows every
            // time. Showing it stores the author as true.
            run groupChatGuide@{
                if (roomStatus?.safeUser == true && "mock" != authorType) {
                    binding?.groupChat?.visibility = View.VISIBLE
                    val joined = MmkvPreferences.getOrCreate(PrefKeys.SettingsStore.getUserKey())
                        .getBoolean(authorId, false)
                    if (sourceChannel != ProfileSourceChannels.otherChannel) {
                        if (joined) return@groupChatGuide
                        if (girl.guardStatus != StatusLabels.getFans() && girl.guardStatus != StatusLabels.getOpened()) return@groupChatGuide
                    }
                    binding?.groupChatGuideTop?.visibility = View.VISIBLE
                    binding?.groupChatGuideDesc?.visibility = View.VISIBLE
                    MmkvPreferences.getOrCreate(PrefKeys.SettingsStore.getUserKey())
                        .putBoolean(authorId, true)
                } else {
                    binding?.groupChat?.visibility = View.GONE
                }
            }
            binding?.groupChat?.singleClick {
                // Opens the group chat only after the guide has stored this author as true, and
                // never while blocked.
                if (!MmkvPreferences.getOrCreate(PrefKeys.SettingsStore.getUserKey(), Context.MODE_PRIVATE).getBoolean(authorId, false)) return@singleClick
                if (blocked) {
                    ToastUtils.showToast(getString(R.string.blocked_enter_dis))
                    return@singleClick
                }
                binding?.groupChat?.let { openGroupChatFromAuthor(it) }
            }

            // link
            val rechargeLink = girl.rechargeLink
            // The coins link shows only for a non-empty recharge link.
            if (rechargeLink == null || rechargeLink.isEmpty()) binding?.coinsLink?.visibility = View.GONE else binding?.coinsLink?.visibility = View.VISIBLE

            val showCoupleSpace = girl.showCoupleSpace
            if (showCoupleSpace == true) {
                binding?.cpZone?.visibility = View.VISIBLE
            } else {
                binding?.cpZone?.visibility = View.GONE
            }
            if (girl.showAiCouplePhoto == true) {
                binding?.aiPhotoBtn?.visibility = View.VISIBLE
            } else {
                binding?.aiPhotoBtn?.visibility = View.GONE
            }


            // The pk level shows only above 0, for example "Lv.3".
            if ((girl.pkLevel ?: 0) > 0) {
                binding?.pkLevelCl?.visibility = View.VISIBLE
                binding?.pkLevelTv?.text = "Lv." + girl.pkLevel
            } else {
                binding?.pkLevelCl?.visibility = View.GONE
            }
            binding?.pkLevelCl?.singleClick {
                if (blocked) {
                    ToastUtils.showToast(getString(R.string.blocked_enter_dis))
                    return@singleClick
                }
                showPkLevelFromView(it as ConstraintLayout)
            }
            binding?.pkBadgeCl?.singleClick {
                if (blocked) {
                    ToastUtils.showToast(getString(R.string.blocked_enter_dis))
                    return@singleClick
                }
                showPkBadgeFromView(it as ConstraintLayout)
            }
            if (girl.badgeBean!=null) {
                binding?.pkBadgeCl?.visibility = View.VISIBLE
                binding?.pkBadgeIv?.setImageResource(BadgeMedalHelper.getMedalIcon(girl.badgeBean?.badgeType?:""))
                binding?.pkBadgeTv?.text = BadgeMedalHelper.getMedalName(girl.badgeBean?.badgeType?:"")
            } else {
                binding?.pkBadgeCl?.visibility = View.GONE
            }
            // A non-empty badge list shows the medal row with a click listener that does nothing.
            if (!girl.badgeBeanList.isNullOrEmpty()) {
                binding?.medalList?.visibility = View.VISIBLE
                binding?.badgeTv?.visibility = View.VISIBLE
                binding?.medalList?.layoutManager =
                    LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
                binding?.medalList?.adapter = MedalAdapter(girl.badgeBeanList!!, NoOpBadgeClickListener(), false)
            } else {
                binding?.badgeTv?.visibility = View.GONE
                binding?.medalList?.visibility = View.GONE
            }

            binding?.coinsLink?.singleClick {
                if (blocked) {
                    ToastUtils.showToast(getString(R.string.blocked_enter_dis))
                    return@singleClick
                }
                showGirlHelpPop(girl, it as ImageView)
            }
            // The voice row hides when there is no url. The duration label shows only for a
            // duration above 0, and a tap plays only while that label is visible.
            if (girl.voice == null || girl.voice?.voiceUrl.isNullOrBlank()) {
                binding?.info3?.visibility = View.GONE
            } else {
                binding?.info3?.visibility = View.VISIBLE
                if ((girl.voice?.duration
                        ?: 0L) > 0L
                ) {
                    binding?.durationTv?.visibility = View.VISIBLE
                    if (context != null) {
                        binding?.durationTv?.text = resources.getString(R.string.fragment_author_tv11)
                    }
                } else {
                    binding?.durationTv?.visibility = View.GONE
                }
                binding?.info3?.singleClick {
                    if (blocked) {
                        ToastUtils.showToast(getString(R.string.blocked_enter_dis))
                        return@singleClick
                    }
                    if (binding?.durationTv?.isVisible == false) return@singleClick
                    onVoiceClick(it as LinearLayout)
                }
            }

            // 填充数据
            showNackname(girl)
            binding?.girlNameTop?.text = girl.nickname
            // A blank description shows the fixed text when activeTime is 0 or 1, and otherwise
            // text built from activeTime: 15 gives "Active 15minutes ago".
            if (girl.description.isNullOrBlank()) {
                if (girl.activeTime == 0L || girl.activeTime == 1L) {
                    binding?.girlDesc?.setText(resources.getString(R.string.fragment_author_tv13))
                } else {
                    binding?.girlDesc?.text = "Active " + girl.activeTime + "minutes ago"
                }
            } else {
                girl.description?.let { binding?.girlDesc?.text = it }
            }

            if (avatarLoadFailed)
                loadOptionIcon()

            // A living author gets the live gradient frame, an 87.5dp avatar and the living icon.
            if (girl.living) {
                binding?.thumb?.avatarIv?.isGradient(true)
                context?.let { context ->
                    binding?.thumb?.avatarIv?.setGradientColor(ContextCompat.getColor(context, R.color.profile_live_avatar_frame_color), ContextCompat.getColor(context, R.color.profile_live_avatar_frame_color1))
                }
                binding?.thumb?.avatarIv?.setBorderWidth(2)
                val layoutParams1 = binding?.thumb?.layoutParams
                layoutParams1?.width = DensityUtils.dp2px(87.5f)
                layoutParams1?.height = DensityUtils.dp2px(87.5f)
                binding?.thumb?.layoutParams = layoutParams1

                binding?.livingIv?.visibility = View.VISIBLE

            }
            binding?.location?.text = CountryHelper.getCountryName(girl.locale,authorId)
            // The argument age wins unless it is empty or "0". An age of 0 on the girl is replaced
            // by a random 21 to 30 and stored on her, so later updates show the same number.
            if (!(TextUtils.isEmpty(authorAge)) && "0" != authorAge) {
                binding?.age?.text = authorAge
            } else if (0 == girl.age) {
                girl.age = Random.nextInt(21, 31)
                binding?.age?.text = girl.age.toString()
            } else {
                binding?.age?.text = girl.age.toString()
            }
            // addLabel
            if (girl.showTagList.isNullOrEmpty()) {
                binding?.tvLabel?.visibility = View.GONE
                binding?.userTagRv?.visibility = View.GONE
            } else {
                binding?.userTagRv?.apply {
                    binding?.tvLabel?.visibility = View.VISIBLE
                    visibility = View.VISIBLE
                    val layoutManager = FlexboxLayoutManager(this@NewAuthorFragment.context)
                    layoutManager.flexDirection =
                        FlexDirection.ROW
                    layoutManager.justifyContent = JustifyContent.FLEX_START
                    isNestedScrollingEnabled = false
                    isFocusable = false
                    this.layoutManager = layoutManager
                    this.adapter = AuthorTagNumAdapter(R.layout.adapter_item_user_tag_num, girl.showTagList).apply {
                        showNum = true
                    }
                }
            }
            // Rebuilds the gift row from the girl's gift list, or from the configured gifts when
            // she has none.
            initGiftPan(girl.giftInfo?.giftInfoList)

            // A null argFrom matches none of the branches, so the follow button is left unchanged;
            // only an empty argFrom follows girl.liked.
            if (argFrom == ARG_FROM_MATCH) {
                showUnLike()
            } else if (argFrom == ARG_FROM_SPIN) {
                if (binding?.toFollowDefault != null) {
                    showUnLike()
                }
            } else if (argFrom == "") {
                if (girl.liked) {
                    if (binding?.toFollowDefault != null) showUnLike()
                } else {
                    if (binding?.toFollowDefault != null) showLike()
                }
            }
            binding?.report?.singleClick {
                if (blocked) {
                    ToastUtils.showToast(getString(R.string.blocked_action_dis))
                    return@singleClick
                }
                // The report button opens the report screen.
                startActivity(Intent(context, ReportActivity::class.java))
            }
            binding?.message?.singleClick {
                if (blocked) {
                    ToastUtils.showToast(getString(R.string.blocked_action_dis))
                    return@singleClick
                }
                onMessageClick(it as ConstraintLayout)
            }
            // Builds a new adapter on every update, replacing any adapter showVideos set up
            // earlier.
            initList()

            showGuardGirl(girl)
            showRankList(girl.rankUserAvatarList)
            updateAuthorWhatsapp(girl)
            showVideoCallStyle(girl)

            // 打招呼: 展示 Say Hi 按钮
            binding?.message?.visibility = View.VISIBLE
            // A say-hello girl gets a 35dp hi icon and the "say hi" label in place of the message
            // button's icon and text.
            if (girl.sayHello == true) {
                // 修改样式为 "Say Hi"
                binding?.ivMsg?.layoutParams?.width = DensityUtils.dp2px(35f)
                binding?.ivMsg?.layoutParams?.height = DensityUtils.dp2px(35f)
                binding?.ivMsg?.setImageResource(R.drawable.icon_author_fragment_say_hi)
                binding?.tvMsg?.textResource = R.string.fragment_author_say_hi
            }
        }
    }

    /**
     * A known number, or any girl without an unlocked blank number, shows the WhatsApp icon. An
     * unlocked girl with a blank number hides it. For example, unLockWhatsappNum true with ""
     * hides the icon. Nothing changes without a context.
     */
    override fun updateAuthorWhatsapp(girl: Girl) {

        context?.let {
            val tmp = whatsappAccount
            if (!tmp.isNullOrBlank()) {
                showWhatsAppImage()
                return
            }
            if (girl.unLockWhatsappNum && girl.whatsAppNum.isNullOrBlank()) {
                binding?.whatsAppIv?.visibility = View.GONE
                return
            }
            if (girl.unLockWhatsappNum && !girl.whatsAppNum.isNullOrBlank()) {
                showWhatsAppImage()
                return
            }
            showWhatsAppImage()
        }
    }

    @Subscribe(
        tags = [Tag("UPDATE_CARD_USED")],
        thread = EventThread.MAIN_THREAD
    )
    /**
     * A used call card reloads the profile so the prices and cards shown match.
     */
    fun updateCardUsed(type: Int?) {
        refreshLoadData()
    }

    /**
     * Applies the author's liked state to the button, then refreshes the unlock state of the video
     * cards. The second step needs getAuthorInfo to be non-null once an adapter exists.
     */
    override fun updateSpinInfo() {
        //showLike
        val authorInfo = presenter.getAuthorInfo()
        authorInfo?.let {
            if (it.liked) {
                showUnLike()
            } else {
                showLike()
            }
        }

        binding?.list?.adapter?.let {
            (it as AuthorAdapter).refreshUnlock(
                presenter.getAuthorInfo()!!
            )
        }
    }

    @Subscribe(
        tags = [Tag("UNLOCK_GIRL")],
        thread = EventThread.MAIN_THREAD
    )
    /**
     * Acts only when the posted id matches this page's author. It marks the author unlocked and
     * refreshes the cards.
     */
    fun updateUnlock(id: String) {
        if (id == authorId.toString()) {
            val mAuthorInfo = presenter.getAuthorInfo()
            mAuthorInfo?.let {
                it.locked = false
                unlockView(it)
            }

        }
    }

    override fun updateWhatsapp(response: WhatsAppResponse) {
        // Success needs code 0 and a non-blank number. The coins are then charged locally under
        // "coinsPerWhatsapp", and the number is stored so later taps show it directly. Any other
        // response shows a toast and hides the icon.
        if (response.code == 0 && !response.data.isNullOrBlank()) {

            CommonConfig.AccountManager.getInstance().consumeCoins(
                "coinsPerWhatsapp",
                this.authorId.toString(),getConsumeLogModel(presenter.getAuthorInfo())
            )
            showWhatsAppImage()
            whatsappAccount = response.data.toString()
        } else {
            ToastUtils.showToast(
                "The girl hasn't update her whatsapp"
            )
            binding?.whatsAppIv?.visibility = View.GONE

        }
    }

    override fun insertMsg(chatMsg: ChatItem, isFirst: Boolean) {

    }

    @Subscribe(
        tags = [Tag("UPDATE_TASK")],
        thread = EventThread.MAIN_THREAD
    )
    fun updateTimes(ignore: String) {

    }

    /**
     * An empty or null list fills the row from the configured gifts, using their coins as num and
     * passing true to the adapter. A given list is used as is and passes false. giftData is
     * refilled even when there is no context, but the row is set up only with one. Tapping a gift
     * logs and opens the gift panel. The divider is added only while the row has no decoration
     * yet.
     */
    fun initGiftPan(giftInfoList : List<GiftInfo.GiftInfoBean.GiftInfoListBean>?){
        // true when the gifts come from the local config instead of the given list
        var flag = true
        giftData.clear()
        if (giftInfoList.isNullOrEmpty()) {
            val giftList =
                CommonConfig.AccountManager.getInstance().getGiftList()
            giftList?.let {
                for (giftInfo in it) {
                    val giftInfoListBean =
                        GiftInfo.GiftInfoBean.GiftInfoListBean()
                    giftInfoListBean.name = giftInfo.name
                    giftInfoListBean.num = giftInfo.coins
                    giftData.add(giftInfoListBean)
                }
            }
        }else {
            giftData.addAll(giftInfoList)
            flag =false
        }
        val ctx = context ?: return
        binding?.giftList?.layoutManager =
            LinearLayoutManager(ctx, LinearLayoutManager.HORIZONTAL, false)
        binding?.giftList?.adapter = AuthorGiftAdapter(
            giftData,
            object : AuthorGiftAdapter.GiftSelectListener {
                override fun onGiftSelected(gift: GiftInfo.GiftInfoBean.GiftInfoListBean) {
                    val obj = JSONObject()
                    try {
                        UiLogHandler.getInstance()
                            .reportEvent(
                                SensorsLogSender.Events.click_cgProfile_gift,
                                obj
                            )
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    initGiftPan()
                }

            },flag
        )
        if (binding?.giftList?.itemDecorationCount == 0) binding?.giftList?.addItemDecoration(
            DividerItemDecoration(
                ctx, LinearLayoutManager.HORIZONTAL
            )
        )
    }

    /**
     * The presenter asks for the purchase popup (for example "coinsBuyGift" when a gift cannot be
     * paid). It opens the same popup as the page's own buy buttons.
     */
    override fun showBuyPop(
        buyPositionKey: String,
        location: Int,
        isPlayMsg: Boolean,
        isUnlockFirst: Boolean
    ) {
        // isUnlockFirst is dropped, and isPlayMsg becomes the video call flag. A "coinsBuyGift"
        // key takes the gift branch whatever that flag is.
        showBuyPop(buyPositionKey, location, isPlayMsg)
    }

}
