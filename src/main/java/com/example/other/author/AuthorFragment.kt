/*
 * Runs an author profile page. onCreate reads the opening arguments and an optional passed-in
 * Girl, onViewCreated builds the views and click handlers, and the page then asks AuthorPresenter
 * for details. The page is repainted each time the presenter calls back through AuthorView methods
 * such as updateAuthorInfo, showVideos, showMoment and showRecommend. Purchases and unlocks go
 * through the inherited buy popups, and the inherited buyType field remembers which purchase a
 * later clickEnough should finish. Analytics page names are saved from SensorLogReporter in
 * onCreate and written back before each navigation and in onDestroyView. RxBus events with tags
 * such as FOLLOW_EVENT, UNLOCK_GIRL and UPDATE_CARD_USED refresh the follow buttons, unlocked
 * videos and loaded data.
 */
package com.example.other.author

import com.example.other.newplay.play.argAuthorId
import com.example.other.newplay.play.argAuthorType
import com.example.other.newplay.play.argData
import com.example.other.newplay.play.argList
import com.example.other.newplay.play.argLocked
import com.example.other.newplay.play.argPosition
import com.example.other.newplay.play.argUnlockNum
import android.app.Dialog
import android.media.MediaPlayer
import android.os.CountDownTimer
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.PopupWindow
import androidx.appcompat.widget.AppCompatTextView
import com.example.cache.AvatarLoader
import com.example.config.base.PopupButtonClickListener
import com.example.config.AnalyticsEventLogger
import com.example.config.BillingRepository
import com.example.config.CommonConfig
import com.example.config.PayUtils
import com.example.config.R
import com.example.config.ToastUtils
import com.example.config.ViewUtils
import com.example.config.adapter.CardDetailFragmentAdapter
import com.example.config.base.fragment.BasePayFragment
import com.example.config.dialog.gift.GiftPanDialog2
import com.example.config.follow.FollowModule
import com.example.config.log.umeng.log.SensorLogReporter
import com.example.config.log.umeng.log.SensorsLogSender
import com.example.config.log.umeng.log.UiLogHandler
import com.example.config.model.AuthorOtherBean
import com.example.config.model.Video
import com.example.config.model.gift.GiftInfo
import com.example.config.model.gift.GiftModel
import com.example.config.view.BuyEasyPopupNew
import com.example.config.view.BuyGuardGirlPopup
import com.example.other.databinding.FragmentAuthorBinding
import com.example.other.databinding.FragmentAuthorDiscountVideocallBinding
import com.example.other.databinding.FragmentAuthorFreeVideocallBinding
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import app.constants.CoinKeys
import app.constants.ProfileSourceChannels
import app.constants.GiftSource
import app.constants.GuardGirlTypes
import app.constants.PayScenes
import app.constants.PurchaseSourceKeys
import app.constants.TabCategories
import app.analytics.ActionNames
import app.analytics.GiftKeys
import app.analytics.LogKeys
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import app.constants.ChannelConfig
import app.constants.ContextProvider
import app.constants.VipPrivilegeKeys
import com.example.config.SystemUtil
import com.example.config.dialog.gift.GiftLiveAdapter
import com.example.other.play.PlayVideoNewActivity
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.example.config.AppManager
import com.example.config.CacheKeyGlideUrl
import com.example.config.ImageLoader2
import com.example.config.model.Girl
import app.constants.CallTypeKeys
import app.constants.SwipeActions
import com.hwangjr.rxbus.RxBus
import android.animation.ObjectAnimator
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.example.config.DensityUtils
import com.example.config.log.umeng.log.SensorsLogConst
import com.example.config.model.SwipeDetialModel
import com.example.config.setClickInterval
import com.example.other.swipecard2.SwipeDetailItemFragment
import app.constants.CardTypes
import app.constants.DeviceParams
import com.opensource.svgaplayer.SVGAParser
import app.analytics.UserSession
import android.content.Intent
import android.view.TextureView
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.example.config.LinkClickUtils
import com.example.config.coin.AddActivity
import com.example.config.model.PlayVideos
import com.example.config.model.liveroom.OpenLiveRoomBean
import com.example.other.chat.detail.ChatDetailActivity
import com.example.other.newplay.play.PlayActivityNew
import com.example.other.newplay.play.PlayFragmentNew
import com.tencent.bugly.crashreport.CrashReport
import app.constants.FragmentNameKeys
import app.constants.PageKeys
import app.network.ApiProvider
import android.content.Context
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import com.example.PopuWindows.PopuWindowsHint
import com.example.config.model.ConsumeLogModel
import app.constants.CancelKeys
import app.constants.EntryChannelKeys
import app.constants.ProfileKeys
import io.reactivex.disposables.CompositeDisposable
import androidx.core.app.ActivityCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.example.config.AppContextHolder
import com.example.config.AppLogger
import com.example.config.PopuWindows.HintPopup
import com.example.config.singleClick
import kotlin.jvm.internal.Ref
import tracking.PageTracker
import com.example.config.AdManager
import com.example.config.MmkvPreferences
import com.example.config.StatusBarHelper
import com.example.config.ThreadUtil
import com.example.config.ChannelInfo
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import app.constants.PrefKeys
import event.FollowEvent
import androidx.recyclerview.widget.RecyclerView
import constants.MomentsKeys
import com.example.config.model.MomentsModelList
import com.example.other.databinding.MomentsListLayoutBinding
import org.jetbrains.anko.backgroundResource
import com.example.config.CountryHelper
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import app.constants.MedalLevels
import kotlin.random.Random
import org.jetbrains.anko.textResource
import com.example.config.model.ChatItem
import com.example.config.model.CpOutfitConfigBean
import com.example.config.model.WhatsAppResponse
import com.example.config.view.DividerItemDecoration

/**
 * Implements AuthorView, so the presenter calls back into the override methods below. Members used
 * here without a declaration, such as buyType, compositeDisposable, rootView, resetWindow,
 * showNotEnough and the named-argument showBuyVipAndCoins, come from its supertypes.
 */
class AuthorFragment : BasePayFragment(), AuthorView {
    /**
     * Holds the argument keys, with getters that let callers fill the Bundle that initData and
     * onCreate read back. The key strings must match on both sides, so renaming a constant changes
     * how a caller's Bundle is read. The private click helpers take the fragment as a parameter
     * and reach its private state directly.
     */
    companion object {
        private const val ARG_DATA = "arg_data"
        private const val ARG_CHAT_ID = "ARG_CHAT_ID"
        private const val ARG_DATA_FROM = "arg_from"
        private const val ARG_FROM_MATCH = "from_match"
        private const val ARG_FROM_SPIN = "from_spin"
        private const val ARG_AUTHOR_ID = "arg_author_id"
        private const val ARG_AUTHOR_NAME = "ARG_AUTHOR_NAME"
        private const val ARG_AUTHOR_AVATOR = "arg_author_avator"
        private const val ARG_AUTHOR_TYPE = "ARG_AUTHOR_TYPE"
        private const val ARG_VIDEO_ID = "ARG_VIDEO_ID"
        private const val ARG_AUTHOR_UDID = "ARG_AUTHOR_UDID"
        private const val ARG_AUTHOR_AGE = "ARG_AUTHOR_AGE"
        private const val ARG_AUTHOR_LIKED = "ARG_AUTHOR_LIKED"
        private const val WHATSAPP = "unLockWhatsappNum"
        private const val ARG_DEVICE_ID = "deviceId"
        private const val SWIPE_VIDEO_URL = "video_url"
        private const val IS_FROM_SWIPE = "is_from_swipe"
        private const val ARG_PARAM_SWIPE_CUR_POS = "swipe_cur_pos"
        private const val SOURCE_CHANNEL = "source_channel"
        private const val ARG_LABEL = "ARG_LABEL"
        /**
         * Sent as page_url in the click logs and passed to FollowModule in onCreate, so changing
         * it changes both the log value and the follow module's page.
         */
        val pageUrl = "author"
        val openMomentsKey = "open_moments"

        /**
         * Opens the report popup at the tapped icon and passes the current block state and liked
         * flag. The first callback toggles follow from followStatus: "Followed" unfollows,
         * "Follow" follows and then calls SystemUtil.afterFollow, and any other value does
         * nothing. The second callback stores the new blocked flag and updates the buttons through
         * setBlockedState. Without an attached activity the tap does nothing.
         */
        private fun onAuthorIconClick(fragment: AuthorFragment, integer: ImageView) {
            val activity: FragmentActivity? = fragment.getActivity()
            if (activity != null) {
                PopuWindowsHint.showReportWithContent(
                    activity,
                    fragment.authorId,
                    integer,
                    fragment.authorType,
                    ProfileKeys.getProfile(),
                    fragment.presenter?.getGirl()?.locale ?: "",
                    EntryChannelKeys.getOther(),
                    fragment.blocked,
                    fragment.presenter.getGirl()?.liked,
                    "",
                    {
                        // Marks the change as coming from a button, so showUnLike in live call
                        // mode plays the follow animation instead of running the guard check.
                        fragment.isFollowBtn = true
                        if ("Followed" == fragment.followStatus) {
                            if (fragment.followModule != null) {
                                fragment.followModule!!.follow(
                                    FollowModule.FollowType.UNFOLLOW,
                                    fragment.authorId,
                                    fragment.presenter?.getGirl()?.locale ?: "",
                                    fragment.presenter?.getGirl()?.nickname ?: ""
                                )
                            }
                        } else if ("Follow" == fragment.followStatus) {
                            if (fragment.followModule != null) {
                                fragment.followModule!!.follow(
                                    FollowModule.FollowType.FOLLOW,
                                    fragment.authorId,
                                    fragment.presenter?.getGirl()?.locale ?: "",
                                    fragment.presenter?.getGirl()?.nickname ?: ""
                                )
                            }
                            val activity = fragment.getActivity()
                            if (activity != null) {
                                SystemUtil.afterFollow(activity)
                            }
                        }
                    },
                    { isBlocked: Boolean ->
                        fragment.blocked = isBlocked
                        // The block button and the like button are updated right away from the
                        // popup's answer.
                        fragment.setBlockedState()
                    })
            }
        }

        /**
         * Sends the cancel block state for this author and clears the local flag at once, without
         * waiting for the request, so setBlockedState hides the blocked button and brings back the
         * like button outside live call mode.
         */
        private fun onUnblockClick(fragment: AuthorFragment, integer: TextView) {
            ApiProvider.updateBlockState(
                fragment.authorId,
                fragment.authorType,
                CancelKeys.getCancel()
            )
            fragment.blocked = false
            fragment.setBlockedState()
        }

        /**
         * Opens ChatDetailActivity for the loaded girl. With no girl it shows a toast and returns
         * before the page trail is changed.
         */
        private fun onChatClick(fragment: AuthorFragment, integer: View) {
            if (fragment.presenter.getGirl() == null) {
                ToastUtils.showToast("Load ad failed ,please try again")
                return
            }
            // Restore the saved consumption pages, then shift the page history for the chat screen
            SensorLogReporter.setPreviousPageAlt(fragment.consumptionSecondPreviousPageBak)
            SensorLogReporter.setPreviousPageDefault(fragment.consumptionPreviousPageBak)
            SensorLogReporter.setTriggerPageDefault(fragment.consumptionTriggerPageBak)
            SensorLogReporter.setSecondPageName(UserSession.lastPageName)
            SensorLogReporter.setFirstPageName(UserSession.getCurrentPageName())
            // Order matters here. The alternate previous page is read from getPreviousPageDefault
            // only after the restored value has been written, and only then is the default moved
            // to UserSession.lastPageName and the trigger to the current page.
            SensorLogReporter.setPreviousPageAlt(SensorLogReporter.getPreviousPageDefault())
            SensorLogReporter.setPreviousPageDefault(UserSession.lastPageName)
            SensorLogReporter.setTriggerPageDefault(UserSession.getCurrentPageName())
            val intent = Intent(fragment.getContext(), ChatDetailActivity::class.java)
            val bundle = Bundle()
            bundle.putString(ChatDetailActivity.getAuthorIdKey(), fragment.authorId!!)
            bundle.putString(
                ChatDetailActivity.getNicknameKey(),
                fragment.presenter.getGirl()?.nickname
            )
            // Uses the girl's first avatar url. A null avatar list gives a null avatar extra.
            bundle.putString(
                ChatDetailActivity.getAvatarKey(),
                fragment.presenter.getGirl()?.avatarList?.get(0)?.url
            )
            bundle.putSerializable(ChatDetailActivity.Companion.getDataKey(), fragment.presenter.getGirl())
            bundle.putString(
                ChatDetailActivity.getAuthorTypeKey(),
                fragment.authorType
            )
            // Only the chatGirl and mock author types send the female gender extra; every other
            // type leaves it out.
            if ("chatGirl" == fragment.authorType || "mock" == fragment.authorType) {
                bundle.putString(ChatDetailActivity.getGenderKey(), "female")
            }
            intent.putExtras(bundle)
            fragment.startActivity(intent)

            // The click log is built after the activity starts, so a failure while building it is
            // printed and does not undo the navigation.
            try {
                val event = JSONObject()
                event.put(LogKeys.elementKey(), "message")
                event.put(LogKeys.elementTypeKey(), "BUTTON")
                event.put(LogKeys.actionKey(), "REDIRECT")
                event.put("author_id_str", fragment.authorId)
                event.put("page_url", pageUrl)
                event.put(
                    "page_url_parameter",
                    "author_id=" + fragment.authorId
                )
                UiLogHandler.getInstance().reportClick(event)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        /**
         * Each getter below returns one key constant, not a value, for code outside this class
         * that builds or reads this page's Bundle. getAuthorLiked, getChatId, getDataFrom,
         * getFromMatch and the others follow the same pattern.
         */
        fun getAuthorAgeKey(): String {
            return ARG_AUTHOR_AGE
        }

        fun getAuthorAvatorKey(): String {
            return ARG_AUTHOR_AVATOR
        }

        fun getAuthorIdKey(): String {
            return ARG_AUTHOR_ID
        }

        fun getAuthorLiked(): String {
            return ARG_AUTHOR_LIKED
        }

        fun getAuthorNameKey(): String {
            return ARG_AUTHOR_NAME
        }

        fun getAuthorTypeKey(): String {
            return ARG_AUTHOR_TYPE
        }

        fun getAuthorUdidKey(): String {
            return ARG_AUTHOR_UDID
        }

        fun getChatId(): String {
            return ARG_CHAT_ID
        }

        fun getDataKey(): String {
            return ARG_DATA
        }

        fun getDataFrom(): String {
            return ARG_DATA_FROM
        }

        fun getDeviceId(): String {
            return ARG_DEVICE_ID
        }

        fun getFromMatch(): String {
            return ARG_FROM_MATCH
        }

        fun getFromSpin(): String {
            return ARG_FROM_SPIN
        }

        fun getLabelKey(): String {
            return ARG_LABEL
        }

        fun getParamSwipeCurPos(): String {
            return ARG_PARAM_SWIPE_CUR_POS
        }

        fun getVideoIdKey(): String {
            return ARG_VIDEO_ID
        }

        fun getIsFromSwipe(): String {
            return IS_FROM_SWIPE
        }

        fun getSourceChannelKey(): String {
            return SOURCE_CHANNEL
        }

        fun getSwipeVideoUrlKey(): String {
            return SWIPE_VIDEO_URL
        }

        fun getWhatsapp(): String {
            return WHATSAPP
        }

        /**
         * Attaches an empty Bundle. initData still runs but finds no keys, so authorId and
         * authorUdid stay "-1" unless the presenter already holds a girl, and refreshLoadData then
         * has no id to load.
         */
        fun create(): AuthorFragment {
            val fragment = AuthorFragment()
            fragment.arguments = Bundle()
            return fragment
        }

        /**
         * A null Bundle makes initData skip all of its reads, so every field keeps its default,
         * for example authorId "-1", videoId "0" and an empty authorType.
         */
        fun createWithArgs(arguments: Bundle?): AuthorFragment {
            val fragment = AuthorFragment()
            fragment.arguments = arguments
            return fragment
        }

        /**
         * JvmStatic lets Java callers write AuthorFragment.newInstance(...) without the Companion
         * qualifier. It does the same thing as createWithArgs.
         */
        @JvmStatic
        fun newInstance(arguments: Bundle?): AuthorFragment {
            return createWithArgs(arguments)
        }
    }

    private val ARG_PARAM1 = "param1"
    private val ARG_PARAM2 = "param2"

    //消费前第二个页面
    private var consumptionSecondPreviousPageBak = ""

    //sensorLogsPreviousPageBak
    private var consumptionPreviousPageBak = ""

    //消费触发页面
    private var consumptionTriggerPageBak = ""
    /**
     * Filled in onCreateView. binding exposes it read-only, and almost every view access goes
     * through binding?., so such calls do nothing while there is no view.
     */
    private var _binding: FragmentAuthorBinding? = null
    private var buyTip: AppCompatTextView? = null
    /**
     * Created in onCreate before initData reads its fallbacks. Any access before onCreate throws
     * the lateinit UninitializedPropertyAccessException.
     */
    override lateinit var presenter: AuthorPresenter


    val binding: FragmentAuthorBinding?
        get() = _binding

    /**
     * Video url handed over by toAuthor from the previous girl's first play url. setTopVp uses it
     * only when the girl has no play url of her own.
     */
    private var swipeVideoUrl: String = ""

    /**
     * Read from IS_FROM_SWIPE. It switches the page between the swipe layout, with the paged
     * header and swipe buttons, and the plain layout with the avatar thumb and message button,
     * both in onViewCreated and in updateAuthorInfo.
     */
    private var isFromSwipe = false
    /**
     * Start page of the header pager in setTopVp, and the index of the first highlighted dot.
     */
    private var swipePos = 0

    //来源渠道
    private var sourceChannel = ProfileSourceChannels.otherChannel
    private var label: String = TabCategories.getOther()
    /**
     * Copied from the passed-in girl in onCreate, defaulting to true. Only false puts the video
     * page before the avatar page in setTopVp; true and null put the avatar first.
     */
    private var showAvatarFirst:Boolean? = true
    /**
     * Posted in onViewCreated with a delay of stayProfileLongSeconds times 1000, so 10 gives
     * 10,000 ms, and cancelled in onDestroyView. If it fires while an activity is attached, it
     * calls presenter.postStatus with DELAY_STAY_PROFILE_LONG and logs the sensorProfileDepth10s
     * event with the current girl.
     */
    private var stayProfileLongRunnable =
        Runnable {
            if (activity != null) {
                presenter.postStatus(false, AuthorUtils.DELAY_STAY_PROFILE_LONG, "", "")

                presenter.sensorProfileDepth10s(
                    authorId,
                    pageUrl,
                    ActionNames.profileAction,
                    presenter.currentGirl(),
                    GiftKeys.profileStay()
                )
            }
        }

    /**
     * Created in onCreate and released in onDestroyView. The follow handlers reach it through ?.
     * or a null check, so a tap before creation sends nothing.
     */
    private var followModule: FollowModule? = null

    /**
     * Set just before a follow or unfollow is sent from a button. showUnLike reads it in live call
     * mode to choose between the follow animation and the guard check.
     */
    internal var isFollowBtn = false
    /**
     * Holds "Follow" or "Followed" and is written only by showLike and showUnLike. Every follow
     * handler compares against these exact strings, so any other value makes a follow tap do
     * nothing.
     */
    private var followStatus = "Follow"
    /**
     * Rows of the profile grid. updateAuthorWhatsapp hands this list to otherAdapter;
     * updateAuthorInfo clears it first and then rebuilds it, so rows never pile up across
     * repaints.
     */
    private var otherList: MutableList<AuthorOtherBean> = mutableListOf()

    private var loading: Dialog? = null
    var otherAdapter: AuthorOtherAdapter? = null
    // 推荐 adapter
    private var recommendAdapter: AuthorRecommendAdapter? = null
    private var adView: View? = null
    private var adChoicesContainer: LinearLayout? = null
    private var adRequestPopu: PopupWindow? = null
    /**
     * Limits the interstitial to one per fragment instance; onResume sets it just before showing
     * the ad.
     */
    private var isShowAd = false
    /**
     * Starts as "-1", meaning no id. initData takes it from the arguments or the passed-in girl.
     * updateAuthorInfo then replaces it with the girl's udid for chatGirl authors, or with her
     * authorId otherwise, and this changes the id that UNLOCK_GIRL and the click logs use
     * afterwards.
     */
    var authorId = "-1"
    /**
     * Taken from the arguments or the girl, and set to authorId when missing or "-1".
     * refreshLoadData uses its length to choose between loadAuthorDetail and loadGirlInfo.
     */
    private var authorUdid = ""

    /**
     * Copied from the girl's blocked flag on each updateAuthorInfo, and changed locally by the
     * report popup and the unblock button. setBlockedState turns it into button visibility.
     */
    private var blocked = false
    /**
     * When this is true while updateAuthorInfo runs, the avatar is loaded again through
     * loadOptionIcon, which retries over the avatar list.
     */
    var avatarLoadFailed = false
    /**
     * Number passed in under the WHATSAPP key. When present, the whatsapp row shows it directly
     * and tapping the row returns without a purchase.
     */
    private var whatsappAccount = ""
    var authorAvator: String? = ""
    private var authorName = ""


    /*
     * 视频的id.
     */
    private var videoId = "0"


    //入口资料卡卡片id
    private var cardId:Int? = null
    /**
     * Holds an empty string, ARG_FROM_MATCH or ARG_FROM_SPIN. It picks how the follow buttons
     * start in initView() and how they are repainted in updateAuthorInfo.
     */
    private var argFrom = ""
    /**
     * The values "chatGirl" and "mock" change ids, prices, unlock counts and gender extras across
     * the page. Any other value, empty included, takes the default paths.
     */
    private var authorType = ""
    /**
     * A value of "0" or empty means no age was passed, and updateAuthorInfo then shows the girl's
     * own age.
     */
    private var authorAge = "0"
    /**
     * Like flag from the arguments. The favorite handlers in initView() store their returned state
     * here, and clickLike acts on the follow step only while it is false.
     */
    private var liked = false
    /**
     * Next free slot in mHits for onDisplaySettingButton; the hidden action fires when it reaches
     * 10.
     */
    private var index = 0

    /**
     * Video list shared by reference with AuthorAdapter, and wrapped in PlayVideos when the player
     * opens. showVideos and showError read its size to choose between the list and the empty tip.
     */
    private val data = ArrayList<Video>()
    private var momentsLayout: View? = null
    private val giftData = ArrayList<GiftInfo.GiftInfoBean.GiftInfoListBean>()
    /**
     * Replaced on every voice tap after the previous player is released, and released again in
     * onDestroyView.
     */
    private var mediaPlayer = MediaPlayer()
    private var timer: CountDownTimer? = null
    /**
     * Built on the first initGiftPan() call and reused after that, so its gift listener is set
     * only once.
     */
    private var giftPanDialog: GiftPanDialog2? = null
    // 卡片
    private var cardDetailFragmentAdapter: CardDetailFragmentAdapter? = null
    /**
     * These stay null until showVideoCallStyle first inflates their ViewStub. After inflation the
     * stub has no parent, so the stored binding is reused instead of inflating again.
     */
    private var discountBinding: FragmentAuthorDiscountVideocallBinding? = null
    private var freeBinding: FragmentAuthorFreeVideocallBinding? = null
    /**
     * Created in updateAuthorInfo only when the girl's room has a positive play time and no
     * controller exists yet; released in onPause.
     */
    private var liveController: AuthorLiveController? = null
    /**
     * Created on the first showUnlockPopup call in a non-zero popup mode and shown again on later
     * calls.
     */
    private var unlockPopup: BuyEasyPopupNew? = null

    /**
     * False from onCreate until onDestroyView. Once it is true, refreshLoadData reloads only when
     * no video has arrived, and showMoment no longer inflates the strip.
     */
    private var hasDestroy = false
    private var hasAddItemGap = false

    /**
     * Receives taps from the video list adapter built by initList and showVideos.
     */
    private var authorCallback = object : AuthorAdapter.Callback {
        // Opens the player at the tapped position with the whole list, then logs a card click with
        // the current girl.
        override fun onPictureClick(video: Video, position: Int) {
            toImageDetail(video, position)
            SensorLogReporter.logClickWithGirl(
                pageUrl,
                presenter.currentGirl(),
                ActionNames.profileAction,
                "CARD",
                "REDIRECT",
                SensorsLogSender.Events.CLICK
            )
        }

        // Unlocks the moments at once when the current girl allows it. Otherwise it sets buyType
        // to "unlockAuthor", which clickEnough later maps to presenter.unlockAuthor, and
        // momentsUnlockMode picks the popup. Mode 0 shows the not-enough popup. Any other mode
        // shows the cheapest VIP countdown offer, or the full VIP and coins popup when there is no
        // such offer. The click log is sent in every case.
        override fun onUnlockClick(authorId: String) {
            if (presenter.currentGirl()?.canUnlockMoments == true) {
                presenter.unlockMoments(authorId)
            } else {
                buyType = "unlockAuthor"
                if (CommonConfig.getInstance().momentsUnlockMode() == 0) {
                    showNotEnough(
                        BUY_TYPE_UNLOCK_AU,
                        4,
                        object : PopupButtonClickListener {
                            // Moments are unlocked only through the popup's coins button.
                            override fun onBuyCoinClick() {
                                presenter.unlockMoments(authorId)
                            }
                        },
                        1
                    )
                } else {
                    // When PayUtils finds a low price VIP, its countdown popup is centered on
                    // privateTip. Its "more" action opens the full VIP and coins popup, and its
                    // buy callbacks have no action here.
                    val findLowPriceVip = PayUtils.findLowPriceVip()
                    if (findLowPriceVip != null) {
                        val buyCountDownPopPop = ViewUtils.showBuyCountDownPop(
                            activity!!,
                            findLowPriceVip,
                            PAGE,
                            "-1",
                            object : BillingRepository.BuyCallBack {
                                override fun buySuccess(type: Int) {
                                }

                                override fun buyFailed(reason: String) {
                                }
                            },
                            source = PurchaseSourceKeys.unlockMoments,
                            onMoreClick = {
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
                                    locale = presenter.currentGirl()?.locale ?: "",
                                    privilegeType = PayScenes.unlockMoments()
                                )
                            }
                        )
                        buyCountDownPopPop?.showAtLocation(binding?.privateTip!!, Gravity.CENTER, 0, 0)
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
                            locale = presenter.currentGirl()?.locale ?: "",
                            privilegeType = PayScenes.unlockMoments()
                        )
                    }
                }
            }

            val json = JSONObject()
            try {
                json.put(LogKeys.getElementType(), "CARD")
                json.put(LogKeys.elementName(), "unlock_the_video")
                json.put("page_url", pageUrl)
                json.put("author_id_str", authorId)
                json.put(LogKeys.localeKey(), presenter.currentGirl()?.locale ?: "")
                UiLogHandler.getInstance().reportClick(json)
            } catch (e: Exception) {
                e.printStackTrace()
            }


        }

        // Hands the video and position to presenter.openVideo, then logs the card click with the
        // video id and its tag names. The tag array is empty when the video has no tags.
        override fun onVideoClick(video: Video, position: Int) {
            presenter.openVideo(video, position)

            val json = JSONObject()
            try {
                json.put(LogKeys.elementName(), "author_video")
                json.put(LogKeys.getElementType(), "CARD")
                json.put(LogKeys.actionType, "REDIRECT")
                json.put(LogKeys.authorIdKey(), authorId)
                json.put(LogKeys.localeKey(), presenter.currentGirl()?.locale ?: "")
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
    }

    // Click timestamps kept for multi-click detection
    private var mHits = LongArray(10)

    /**
     * Shows the guard purchase popup for the first available SKU at the bottom of the root view.
     * Nothing happens without an activity, a current girl or a non-empty SKU list. On a successful
     * purchase the guard row shows the first SKU's num as days left, so num 7 gives "7 days left",
     * and the video call and guard containers hide.
     */
    private fun clickGuard() {
        val ac = activity ?: return
        val girl = presenter.currentGirl() ?: return
        var guardList = PayUtils.getAvailableSkus()
        if (!guardList.isNullOrEmpty()) {
            val popup = ViewUtils.showGuardGirlPop(
                ac,
                guardList!![0],
                PAGE,
                "-1",
                object : BillingRepository.BuyCallBack {
                    override fun buySuccess(type: Int) {
                        otherAdapter?.upDateGuard(
                            AuthorOtherBean(
                                AuthorOtherBean.guardGirl,
                                R.drawable.profile_guard,
                                resources.getString(R.string.guard_girl),
                                guardList!![0].num.toString() + " days left"
                            )
                        )
                        binding?.videoCallCl?.visibility = View.GONE
                        binding?.guardCl?.visibility = View.GONE
                    }

                    override fun buyFailed(reason: String) {

                    }
                },
                girl = girl,
                authorId = authorId,
                sourceCare = "profile", callback = object: BuyGuardGirlPopup.LoveLevelClickListener{
                }, source2 = GuardGirlTypes.profile()
            )
            val root = rootView
            if (root != null && popup != null) {
                popup.showAtLocation(root, Gravity.BOTTOM, 0, 0)
            }
        }
    }

    /**
     * Only gifts whose cost type is coins are checked against the balance. With 50 coins and a 100
     * coin gift, a toast and the gift buy popup appear and the result is "fail". Every other case,
     * including gifts paid another way, sends the gift through the presenter and counts it. The UI
     * log is sent in both cases with that result.
     */
    private fun checkAvailableNumSendGift(gift: GiftModel) {
        val result: String
        if (CommonConfig.getInstance().getCoins() < gift.coins && gift.costType == CoinKeys.coins) {
            ToastUtils.showToast("coins not enough to send gift~")
            // The four-argument call reaches the override showBuyPop near the end of the class,
            // which picks the gift texts for "coinsBuyGift". The three-argument private showBuyPop
            // is a separate method.
            showBuyPop("coinsBuyGift", 1, true, false)
            result = "fail"
        } else {
            presenter.sendGift(authorId, authorType, gift)
            AnalyticsEventLogger.logGiftSent(gift)
            result = "sucess"
        }
        val json = JSONObject()
        try {
            json.put(LogKeys.elementName(), gift.name)
            json.put(LogKeys.getElementType(), "CARD")
            json.put(LogKeys.actionType, "OPEN")
            json.put(LogKeys.authorIdKey(), authorId)
            json.put(LogKeys.localeKey(), presenter.currentGirl()?.locale ?: "")
            json.put("page_url", "live_chat")
            json.put("library", result)
            json.put("project_type", gift.id)
            json.put("if_charge", if (gift.costType == CoinKeys.coins) 1 else 0)
            // Only gifts whose giftSource equals GiftSource.special are tagged with the special
            // source. Every other gift gets the default source.
            json.put(LogKeys.getGiftSourceKey(), if (gift.giftSource == GiftSource.special) GiftKeys.specialSource() else GiftKeys.defaultSource())
            UiLogHandler.getInstance().reportClick(json)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }


    /**
     * Reads the opening arguments into fields. It runs at the end of onCreate, after the presenter
     * and the ARG_DATA girl are set, so the avatar, name, id and udid can fall back to that girl
     * when a key is missing. Keys checked with arg[...] != null keep their defaults when absent;
     * the remaining fields are always overwritten.
     */
    private fun initData() {
        val arg: Bundle? = arguments
        if (arg != null) {
            if (arg[SOURCE_CHANNEL] != null) {
                sourceChannel = arg.getString(SOURCE_CHANNEL) ?: ""
            }
            if (arg[ARG_LABEL] != null) {
                label = arg.getString(ARG_LABEL) ?: TabCategories.getOther()
            }
            if (arg[IS_FROM_SWIPE] != null) {
                isFromSwipe = arg.getBoolean(IS_FROM_SWIPE) ?: false
            }
            if (arg[SWIPE_VIDEO_URL] != null) {
                swipeVideoUrl = arg.getString(SWIPE_VIDEO_URL) ?: ""
            }
            if (arg[ARG_PARAM_SWIPE_CUR_POS] != null) {
                swipePos = arg.getInt(ARG_PARAM_SWIPE_CUR_POS) ?: 0
            }
            // When the video id key is present but holds no string, the result is "-1". An absent
            // key leaves the default "0".
            if (arg[ARG_VIDEO_ID] != null) {
                videoId = arg.getString(ARG_VIDEO_ID, "-1") ?: "-1"
            }
            // 防止 arguments 中有空数据
            authorAvator =
                arg.getString(ARG_AUTHOR_AVATOR) ?: presenter.getGirl()?.avatarList?.get(0)?.url
                        ?: ""
            authorName = arg.getString(ARG_AUTHOR_NAME) ?: presenter.getGirl()?.nickname ?: ""
            argFrom = arg.getString(ARG_DATA_FROM, "") ?: ""
            // The id falls back first to the girl's authorId and then to "-1", which the rest of
            // the page treats as no id.
            authorId = arg.getString(ARG_AUTHOR_ID) ?: presenter.getGirl()?.authorId ?: "-1"
            authorUdid = arg.getString(ARG_AUTHOR_UDID) ?: presenter.getGirl()?.udid ?: "-1"
            // A missing, empty or "-1" udid falls back to authorId, which may itself be "-1".
            if (authorUdid.isNullOrEmpty() || authorUdid == "-1") { //如果authorUdid没有，就赋值为authorId
                authorUdid = authorId
            }
            authorAge = arg.getString(ARG_AUTHOR_AGE, "0") ?: "0"
            whatsappAccount = arg.getString(WHATSAPP, "") ?: ""
            authorType = arg.getString(ARG_AUTHOR_TYPE, "") ?: ""
            liked = arg.getBoolean(ARG_AUTHOR_LIKED, false)
            // For chatGirl authors the passed-in girl gets the argument's authorId, so her
            // authorId matches what the caller sent.
            if (authorType == "chatGirl") {
                presenter.getGirl()?.authorId = authorId
            }
            // A missing CARD_ID reads as -1. That value, or any other negative one, leaves cardId
            // null, so showVideoCallStyle falls back to the first card.
            val card: Int = arg.getInt(PlayVideoNewActivity.CARD_ID, -1)
            if (card >= 0) {
                cardId = card
            }
        }
    }

    /**
     * Hides the keyboard, then shows the gift panel. The dialog is created once, with a listener
     * that sends the chosen gift through checkAvailableNumSendGift and closes the panel. The
     * send-to text uses authorName, or the girl's nickname when that is empty, and a generic text
     * when both are empty. The panel is shown only with an attached activity, after its coin text
     * is reset.
     */
    fun initGiftPan() {
        hideSoftInput()
        if (giftPanDialog == null) {
            giftPanDialog = GiftPanDialog2.newInstance(ContextProvider.getContext())
            giftPanDialog?.setGiftClickListener(object : GiftLiveAdapter.GiftClickListener {
                override fun onGiftSelected(gift: GiftModel) {
                    checkAvailableNumSendGift(gift)
                    giftPanDialog?.dismiss()
                }
            })
        }

        var name = authorName
        if (name.isNullOrEmpty()) {
            name = presenter.getGirl()?.nickname ?: ""
        }
        if (!name.isNullOrEmpty()) {
            giftPanDialog?.setSendToGirlText(
                String.format(resources.getString(R.string.popu_gift_pan_tv3), name)
            )
        } else
            giftPanDialog?.setSendToGirlText(resources.getString(R.string.popu_gift_pan_tv1))

        val activity: FragmentActivity? = activity
        activity?.let {

            giftPanDialog?.updateCoins("")
            giftPanDialog?.show(it.supportFragmentManager, "GiftPanDialog2 AuthorFragment")
        }
    }

    /**
     * Builds a new AuthorAdapter over data for the loaded girl, which must be non-null here
     * because of the !!. Mock authors take the configured mock unlock price; others take the
     * presenter's price, or 0. updateAuthorInfo calls this again, so each author repaint replaces
     * the list adapter.
     */
    private fun initList() {
        binding?.list?.adapter = AuthorAdapter(
            data,
            presenter.getGirl()!!,
            authorCallback,
            ChannelConfig.channel,
            if (authorType == "mock") CommonConfig.getInstance().getMockUnlockPrice() else presenter.getUnlockPrice() ?: 0
        )
    }

    /**
     * Wires the first group of buttons. It is called in onViewCreated before initView(), and the
     * later setOnClickListener on follow in initView() replaces the follow listener set here.
     */
    fun initView(view: View) {


        // Feeds the hidden ten-tap counter with source 2.
        binding?.settingButton?.setOnClickListener { onDisplaySettingButton(2) }

        initList()

        // Clears the reported flag on the local girl and hides the overlay; nothing else is
        // changed here.
        binding?.reported?.setOnClickListener {
            presenter.getGirl()?.reported = false
            updateReportedOverlay(false)
        }

        binding?.close?.setOnClickListener { onBackPressedCompat() }

        // 锁定时：有权限直接解锁，否则弹出购买
        binding?.coins?.setOnClickListener {
            // Acts only while the girl is locked. With the unlockVideo privilege it unlocks at
            // once. Otherwise it offers the countdown SKU popup, whose buy action opens the VIP
            // and coins popup, or opens that popup directly when there is no countdown SKU.
            if (presenter?.getGirl()?.locked == true) {
                if (PayUtils.hasPrivilege(VipPrivilegeKeys.unlockVideo)) {
                    presenter.unlock(authorId)
                } else {
                    val sku = PayUtils.getCountDownSku()
                    if (sku != null) {
                        val buyCountDownPopPop = ViewUtils.showBuyCountDownPop(
                            activity!!,
                            sku,
                            PAGE,
                            "-1",
                            object : ViewUtils.BuyCountDownListener {},
                            source = PurchaseSourceKeys.unlockVideo,
                            onBuy = {
                                val title = resources.getString(R.string.Buy_Vip_And_Coins_tv13)
                                val content = resources.getString(R.string.Buy_Vip_And_Coins_tv13)
                                val id = presenter.getGirl()?.authorId?.toString() ?: "-1"
                                val avatar = AvatarLoader.getInstance().resolveUrl(
                                    presenter.getGirl()?.authorId ?: "-1",
                                    presenter.getGirl()?.avatarList?.get(0)?.url ?: "-1"
                                )
                                val tip = resources.getString(R.string.Buy_Vip_And_Coins_tv14)
                                showBuyVipAndCoins(
                                    0, 0, title, "", content, "unlock_the_video", id, avatar, "", tip, 0,
                                    locale = presenter.getGirl()?.locale ?: "",
                                    privilegeType = VipPrivilegeKeys.unlockVideo
                                )
                            }
                        )
                        buyCountDownPopPop?.showAtLocation(binding?.privateTip!!, 17, 0, 0)
                    } else {
                        val title = resources.getString(R.string.Buy_Vip_And_Coins_tv13)
                        val content = resources.getString(R.string.Buy_Vip_And_Coins_tv13)
                        val id = presenter.getGirl()?.authorId?.toString() ?: "-1"
                        val avatar = AvatarLoader.getInstance().resolveUrl(
                            presenter.getGirl()?.authorId ?: "-1",
                            presenter.getGirl()?.avatarList?.get(0)?.url ?: "-1"
                        )
                        val tip = resources.getString(R.string.Buy_Vip_And_Coins_tv14)
                        showBuyVipAndCoins(
                            0, 0, title, "", content, "unlock_the_video", id, avatar, "", tip, 0,
                            locale = presenter.getGirl()?.locale ?: "",
                            privilegeType = VipPrivilegeKeys.unlockVideo
                        )
                    }
                }
            }
        }

        //关注按钮
        binding?.follow?.setOnClickListener {
            // Sends unfollow or follow depending on followStatus. The status itself changes only
            // later, when showLike or showUnLike runs.
            isFollowBtn = true
            when (followStatus) {
                "Followed" -> followModule?.follow(
                    FollowModule.FollowType.UNFOLLOW, authorId,
                    presenter?.getGirl()?.locale ?: "", presenter?.getGirl()?.nickname ?: ""
                )

                "Follow" -> {
                    followModule?.follow(
                        FollowModule.FollowType.FOLLOW, authorId,
                        presenter?.getGirl()?.locale ?: "", presenter?.getGirl()?.nickname ?: ""
                    )
                    activity?.let { SystemUtil.onFollow(it) }
                }
            }
        }
    }

    /**
     * Builds the recommend and profile grid adapters, binds the remaining clicks, starts the
     * avatar load, and paints the first follow state from argFrom. It runs after initView(view),
     * so any listener it sets with setOnClickListener on the same view replaces the earlier one.
     * Views are filled from the passed-in girl before any detail request answers.
     */
    fun initView() {
        // 推荐列表 Adapter
        recommendAdapter = AuthorRecommendAdapter(object : AuthorRecommendAdapter.OnItemClickListener {
            // A recommended girl opens a new author page through toAuthor, then the similar-girl
            // click is logged with the current girl.
            override fun onItemClick(bean: Girl, position: Int) {
                toAuthor(bean)
                SensorLogReporter.logClickWithGirl(PAGE, presenter.getCurrentGirl(),
                    PageTracker.currentPage(), "CARD", "REDIRECT",
                    SensorsLogSender.Events.click_recommend_similarCG)
            }
        })
        
        // 个人信息列表 Adapter（包含：亲密度、守护、排行等）
        otherAdapter = com.example.other.author.AuthorOtherAdapter(context!!, object : com.example.other.author.AuthorOtherAdapter.OnOtherClickListener {
            override fun onOtherClick(bean: AuthorOtherBean) {
                // Each row type runs its own action and logs its own event. Love level opens the
                // intimacy popup, whose second action opens the gift panel. Guard runs clickGuard.
                // Rank posts CHARGE_RANK_JUMP with the current girl. Whatsapp may open the buy
                // popup.
                if (bean.type == AuthorOtherBean.loveLevel) {
                    // 亲密度等级
                    var popup: HintPopup? = null
                    activity?.let { act ->
                        presenter.getCurrentGirl()?.let { girl ->
                            popup = PopuWindowsHint.createIntimacyPopup(act, {}, {
                                initGiftPan()
                            }, girl = girl)
                        }
                    }
                    rootView?.let { root ->
                        popup?.show(root, activity, "AuthorFragment showIntimacyPrivilegeUpgrade")
                    }

                    try {
                        UiLogHandler.getInstance().reportEvent(SensorsLogSender.Events.click_cgProfile_loveDetail, JSONObject())
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } else if (bean.type == AuthorOtherBean.guardGirl) {
                    // 点击 Guard 图标
                    clickGuard()

                    try {
                        UiLogHandler.getInstance().reportEvent(SensorsLogSender.Events.click_cgProfile_guard, JSONObject())
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } else if (bean.type == AuthorOtherBean.girlRank) {
                    // 点击 girl 榜图标
                    presenter?.getCurrentGirl()?.let { girl ->
                        RxBus.get().post("CHARGE_RANK_JUMP", girl)
                    }

                    try {
                        UiLogHandler.getInstance().reportEvent(SensorsLogSender.Events.click_cgProfile_rank, JSONObject())
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } else if (bean.type == AuthorOtherBean.whatsApp) {
                    // Whatapp 查看入口
                    if (!whatsappAccount.isNullOrBlank()) {
                        // 有 whatsapp 号时无需购买查看
                        return
                    }
                    // Together with the next check, this returns whenever the current girl already
                    // has unLockWhatsappNum set, with or without a number. So the buy popup opens
                    // only for a girl without that flag, or when there is no current girl.
                    if (presenter.getCurrentGirl() != null && presenter.getCurrentGirl()!!.unLockWhatsappNum) {
                        if (presenter.getCurrentGirl()!!.whatsAppNum.isNullOrBlank()) {
                            return
                        }
                    }

                    if (presenter.getCurrentGirl() != null && presenter.getCurrentGirl()!!.unLockWhatsappNum) {
                        if (!presenter.getCurrentGirl()!!.whatsAppNum.isNullOrBlank()) {
                            return
                        }
                    }

                    // 解锁 whatsapp view
                    buyType = "coinsPerWhatsapp"

                    // The popup's button checks coins for "coinsPerWhatsapp". Too few coins opens
                    // the VIP and coins popup. Enough coins calls clickEnough, which asks the
                    // presenter for the number, and updateWhatsapp handles the answer.
                    activity?.let { act ->
                        PopuWindowsHint.createWhatsAppBuyPopup(
                            act,
                            resources.getString(R.string.pop_whats_app_title),
                            resources.getString(R.string.pop_whats_app_desc),
                            resources.getString(R.string.pop_whats_app_btn,
                                CommonConfig.getInstance().whatsappCoins.toString()),
                            onBtnClicked = {
                                if (!CommonConfig.getInstance().isCoinsEnough(buyType)) {
                                    showBuyVipAndCoins(1, 0,
                                        resources.getString(R.string.Buy_Vip_And_Coins_tv15),
                                        resources.getString(R.string.Buy_Vip_And_Coins_tv16),
                                        resources.getString(R.string.Buy_Vip_And_Coins_tv15),
                                        "unlock_whatsapp", authorId ?: "-1",
                                        AvatarLoader.getInstance().resolveUrl(authorId, authorAvator ?: "-1"),
                                        "",
                                        resources.getString(R.string.Buy_Vip_And_Coins_tv17),
                                        0,
                                        locale = presenter.getCurrentGirl()?.locale ?: "")
                                } else {
                                    clickEnough()
                                }
                            }).show(binding?.recommendList, act, "showWhatsAppBuyPopup AuthorFragment ")
                    }
                }
            }
        })
        
        // Recommendations scroll horizontally, and the profile rows use a two-column grid.
        binding?.recommendList?.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        binding?.recommendList?.adapter = recommendAdapter
        binding?.profileOtherList?.layoutManager = GridLayoutManager(context, 2)
        binding?.profileOtherList?.adapter = otherAdapter

        // Tapping the name closes the page, the same as the back button.
        binding?.girlName?.setOnClickListener {
            onBackPressedCompat()
        }

        binding?.reportedRemove?.singleClick {
            rootView?.let { root ->
                PopuWindowsHint.createRemovedInfoPopup(binding?.reportedRemove, requireActivity())?.show(
                    root, requireActivity(), "Remove info Popup"
                )
            }
        }

        rootView

        binding?.back?.singleClick {
            onBackPressedCompat()
        }

        binding?.privateTip?.singleClick {
            showIntimacyPrivilegeGrowPopup(presenter.getCurrentGirl(), false)
        }

        if (!authorName.isNullOrEmpty()) {
            binding?.girlName?.text = authorName.toString()
        }

        // A match opens the page in the followed state and repaints it as soon as a girl is
        // loaded. Spin leaves the buttons as they are. An empty origin uses the like flags and
        // binds the favorite buttons.
        if (argFrom == ARG_FROM_MATCH) {
            showUnLike()
            if (presenter.getCurrentGirl() != null) {
                updateAuthorInfo()
            }
        } else if (argFrom == ARG_FROM_SPIN) {
            // 来自 spin 时不处理
        } else if (argFrom == "") {
            AppLogger.error("fuck", liked.toString() + " ~ " + presenter.getCurrentGirl()?.liked)

            if (liked) {
                showUnLike()
            } else {
                showLike()
            }

            // This second check runs after the argument check and always decides the final state:
            // followed only when a current girl exists and her liked flag is true.
            if (presenter.getCurrentGirl() != null && presenter.getCurrentGirl()!!.liked) {
                showUnLike()
            } else {
                showLike()
            }
            
            // The follow container and the like button both toggle the favorite with the current
            // liked value and keep the returned state; a null result leaves liked unchanged.
            binding?.followCl?.singleClick {
                presenter.handleFavoriteClicked(didLike = liked)?.let { newLikeState ->
                    liked = newLikeState
                }
            }

            binding?.like?.singleClick {
                presenter.handleFavoriteClickedV2(didLike = liked)?.let { newLikeState ->
                    liked = newLikeState
                }
            }

        }

        // Any girl already held is painted now, without waiting for refreshLoadData.
        if (presenter.getCurrentGirl() != null) {
            updateAuthorInfo()
        }

        // The ObjectRef carries the avatar url to AuthorAvatarLoadListener along with this
        // fragment and the numeric id, which is null when authorId is not a number. The image goes
        // into thumb, and DiskCacheStrategy.DATA caches the downloaded data on disk.
        val ref = Ref.ObjectRef<String?>()
        ref.element = authorAvator
        ImageLoader2.with(AppContextHolder.appContext).load(CacheKeyGlideUrl(ref.element))
            .listener(AuthorAvatarLoadListener(
                ref = ref, fragment = this@AuthorFragment,
                authorIdLong = authorId?.toLongOrNull())
            )
            .skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.DATA)
            .into(binding?.thumb!!)
        binding?.list?.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        binding?.message?.singleClick {
            // 点击 message 图标
            binding?.message?.let { onChatClick(this@AuthorFragment, it) }
        }

        binding?.guardCl?.singleClick {
            // 点击 Guard 图标
            clickGuard()
        }

        binding?.videoCall?.singleClick {
            // 点击 video 图标
            clickEnough()
        }

        // The card-style buttons record the swipe action through clickDisLike and clickLike.
        // Dislike then closes the page, and like also follows when the girl is not liked yet.
        binding?.dislike2?.singleClick {
            clickDisLike(presenter.getCurrentGirl(), false)
        }

        binding?.like2?.singleClick {
            clickLike(presenter.getCurrentGirl(), false)
        }

        binding?.message2?.singleClick {
            // 点击 message 图标
            binding?.message?.let { onChatClick(this@AuthorFragment, it) }
        }

        binding?.video2?.singleClick {
            // 点击 video 图标
            clickEnough()
        }

        // Shows the current girl's price per minute, or the configured default when there is no
        // girl or no price, followed by a tab character.
        binding?.girlCoinPeerMinute?.apply {
            val coinsPerMin = presenter?.getCurrentGirl()?.coinsPerMin ?: CommonConfig.getInstance().defaultCoinsPerMin

            text = "${coinsPerMin}\t"
        }

        // Both message views open the chat through toMsg when a girl is loaded and log the same
        // click; without a girl the tap does nothing.
        binding?.msgLayout?.setOnClickListener {
            var girl = presenter.getGirl()
            if (girl != null) {
                toMsg(girl)
                val json = JSONObject()
                try {
                    json.put(LogKeys.nameKey(), "message")
                    json.put(LogKeys.typeKey(), "BUTTON")
                    json.put(LogKeys.actionKey(), "REDIRECT")
                    json.put("author_id_str", authorId)
                    json.put("page_url", pageUrl)
                    json.put("page_url_parameter", "author_id=${authorId}")
                    UiLogHandler.getInstance().reportClick(json)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        binding?.msg?.setOnClickListener {
            var girl = presenter.getGirl()
            if (girl != null) {
                toMsg(girl)
                val json = JSONObject()
                try {
                    json.put(LogKeys.nameKey(), "message")
                    json.put(LogKeys.typeKey(), "BUTTON")
                    json.put(LogKeys.actionKey(), "REDIRECT")
                    json.put("author_id_str", authorId)
                    json.put("page_url", pageUrl)
                    json.put("page_url_parameter", "author_id=${authorId}")
                    UiLogHandler.getInstance().reportClick(json)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }


        // Both video call views go through ViewUtils.checkVideoCall first and only then through
        // toVideoCallPop, which decides between the confirmation popup and a direct call.
        binding?.videoCall?.setOnClickListener {
            val girl = presenter.getGirl()
            if (girl != null) {
                ViewUtils.checkVideoCall(activity, girl, "author_video_call") {
                    toVideoCallPop(girl)
                }
            }
        }
        binding?.videoCallLayout?.setOnClickListener {
            val girl = presenter.getGirl()
            if (girl != null && activity != null) {
                ViewUtils.checkVideoCall(activity, girl, "author_video_call") {
                    toVideoCallPop(girl)
                }
            }
        }

        binding?.guardLayout?.setOnClickListener {
            clickGuard()
        }

        // Replaces the follow listener from initView(view). This one calls SystemUtil.afterFollow
        // after a follow instead of SystemUtil.onFollow.
        binding?.follow?.setOnClickListener {
            isFollowBtn = true
            when (followStatus) {
                "Followed" -> {
                    followModule?.follow(
                        FollowModule.FollowType.UNFOLLOW,
                        authorId,
                        presenter?.getGirl()?.locale ?: "",
                        presenter?.getGirl()?.nickname ?: ""
                    )
                }

                "Follow" -> {
                    followModule?.follow(
                        FollowModule.FollowType.FOLLOW,
                        authorId,
                        presenter?.getGirl()?.locale ?: "",
                        presenter?.getGirl()?.nickname ?: ""
                    )
                    activity?.let { SystemUtil.afterFollow(it) }
                }
            }
        }
        // The page starts closing at once, and the skip or like action is posted on SWIPE_BUTTON
        // 500 ms later.
        binding?.skipSwipeBtn?.setOnClickListener {
            ThreadUtil.runOnMainThreadDelayed({
                RxBus.get().post("SWIPE_BUTTON", SwipeActions.skip)
            }, 500
            )
            onBackPressedCompat()
        }

        binding?.likeSwipeBtn?.setOnClickListener {
            ThreadUtil.runOnMainThreadDelayed({
                RxBus.get().post("SWIPE_BUTTON", SwipeActions.like)
            }, 500
            )
            onBackPressedCompat()
        }
    }

    // 根据拉黑状态切换 blockedBtn 和 like 的显示
    private fun setBlockedState() {
        // Blocked shows the blocked button and hides like; unblocked does the reverse. In live
        // call mode the like button is left alone, because showLike and showUnLike already hide it
        // there.
        if (blocked) {
            binding?.blockedBtn?.visibility = View.VISIBLE
            if (CommonConfig.getInstance().getCallType() != CallTypeKeys.live) {
                binding?.like?.visibility = View.GONE
            }
        } else {
            binding?.blockedBtn?.visibility = View.GONE
            if (CommonConfig.getInstance().getCallType() != CallTypeKeys.live) {
                binding?.like?.visibility = View.VISIBLE
            }
        }
    }

    // 加载头像
    fun loadIcon(
        url: String?,
        list: ArrayList<Girl.AvatarBean>?
    ) {
        // Resolves the url through AvatarLoader, falling back to authorAvator and then to an empty
        // string, and loads it into thumb with the error drawable on failure.
        // AuthorIconRetryListener gets the resolved url, the avatar list and the numeric author
        // id, which is null when authorId does not parse as a number.
        val avatarLoader = AvatarLoader.getInstance()
        val targetUrl = avatarLoader.resolveUrl(
            authorId,
            url ?: authorAvator ?: ""
        )
        ImageLoader2.with(
            AppManager.appContext
        ).load(CacheKeyGlideUrl(targetUrl))
            .listener(
                AuthorIconRetryListener(
                    authorUrl = targetUrl,
                    list = list,
                    receiver = this,
                    authorId = authorId?.toLongOrNull()
                )
            )
            .error(R.drawable.error)
            .skipMemoryCache(false)
            .diskCacheStrategy(DiskCacheStrategy.DATA).into(binding?.thumb!!)
    }

    /**
     * Does nothing without a thumb view. Otherwise it hands the girl's first avatar url, or
     * authorAvator when there is none, together with her authorId and avatar list, to
     * AvatarLoader.loadAvatarWithRetry with the error drawable and data disk caching.
     */
    fun loadOptionIcon() {
        if (binding?.thumb != null) {
            val avatarLoader = AvatarLoader.getInstance()
            val defaultUrl = presenter.getGirl()?.avatarList?.getOrNull(0)?.url ?: authorAvator
            val primaryAvatarUrl = presenter.getGirl()?.authorId
            val avatarList = presenter.getGirl()?.avatarList
            avatarLoader.loadAvatarWithRetry(
                rawUrl = defaultUrl,
                authorId = primaryAvatarUrl,
                list = avatarList,
                view = binding?.thumb!!,
                requestOption = RequestOptions()
                    .error(R.drawable.error)
                    .skipMemoryCache(false)
                    .diskCacheStrategy(DiskCacheStrategy.DATA),
                transitionOptions = DrawableTransitionOptions(),
            )
        }
    }
    /**
     * Builds the header pager once; later calls return at once because the adapter is already set.
     * The pages are a video page, taken from the girl's first play url or else swipeVideoUrl, and
     * an avatar page, ordered by showAvatarFirst. For example, showAvatarFirst false with both
     * urls gives [video, avatar], two dots and a visible indicator. An avatar alone gives one page
     * and a hidden indicator, and no urls leave the pager untouched.
     */
    private fun setTopVp(girl: Girl?) {
        if(cardDetailFragmentAdapter != null) return
        val videoUrl = mutableListOf<SwipeDetialModel>()
        if(showAvatarFirst == false){
            val playUrl = girl?.resourceList?.getOrNull(0)?.playUrlList?.getOrNull(0)
            if(!playUrl.isNullOrEmpty()){
                videoUrl.add(SwipeDetialModel(playUrl,true,girl))
            }else{
                if (!swipeVideoUrl.isNullOrEmpty()){
                    videoUrl.add(SwipeDetialModel(swipeVideoUrl,true,girl))
                }
            }
            val avatarUrl = girl?.avatarList?.get(0)?.url
            if(!avatarUrl.isNullOrEmpty()){
                videoUrl.add(SwipeDetialModel(avatarUrl,false,girl))
            }
        }else{
            val avatarUrl = girl?.avatarList?.get(0)?.url
            if(!avatarUrl.isNullOrEmpty()){
                videoUrl.add(SwipeDetialModel(avatarUrl,false,girl))
            }
            val playUrl = girl?.resourceList?.getOrNull(0)?.playUrlList?.getOrNull(0)
            if(!playUrl.isNullOrEmpty()){
                videoUrl.add(SwipeDetialModel(playUrl,true,girl))
            }else{
                if (!swipeVideoUrl.isNullOrEmpty()){
                    videoUrl.add(SwipeDetialModel(swipeVideoUrl,true,girl))
                }
            }
        }
        if(videoUrl.isNotEmpty()){
            binding?.indicatorContainer?.removeAllViews()
            val size = videoUrl.size
            if(size>1){
                binding?.indicatorContainer?.visibility = View.VISIBLE
            }else{
                binding?.indicatorContainer?.visibility = View.GONE
            }
            val fragments = mutableListOf<Fragment>()
            val dotViews = mutableListOf<View>()
            // Each page gets a dot of equal weight with a 10 dp end margin, and a
            // SwipeDetailItemFragment with the first cover of the girl's first resource, or an
            // empty string when there is none.
            for (i in 0 until size) {
                val dotView = View(context)
                binding?.indicatorContainer?.addView(dotView)
                dotView.setBackgroundResource(R.drawable.small_coner_white_33)
                val layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    1f
                )
                layoutParams.marginEnd = DensityUtils.dp(10f)
                dotView.layoutParams = layoutParams
                dotViews.add(dotView)
                fragments.add(
                    SwipeDetailItemFragment.createInstance(
                        videoUrl[i],
                        0,
                        true,
                        if (girl?.resourceList.isNullOrEmpty().not() && (girl?.resourceList?.size?:0) >0 && girl?.resourceList?.get(0)?.coverList.isNullOrEmpty().not() && (girl?.resourceList?.get(0)?.coverList?.size?:0) >0) girl?.resourceList?.get(0)?.coverList?.get(0)?:"" else ""
                    )
                )
            }
            cardDetailFragmentAdapter = CardDetailFragmentAdapter(fragments, this)
            // Finger swiping is off, so pages change only through the left and right tap areas
            // below.
            binding?.personalVp?.isUserInputEnabled = false
            binding?.personalVp?.adapter = cardDetailFragmentAdapter
            binding?.personalVp?.registerOnPageChangeCallback(
                TopVpPageChangeCallback(
                    videoUrl,
                    this
                )
            )
            // The pager starts at swipePos without animation. Its dot is highlighted only when
            // swipePos is in range, so swipePos 2 with two pages highlights none.
            binding?.personalVp?.setCurrentItem(swipePos,false)
            var pos = swipePos
            if(pos < dotViews.size) dotViews[pos].setBackgroundResource(R.drawable.white_20_corner)
            // Both tap areas share pos. Stepping before the first page plays a 200 ms shift of the
            // pager to -30 px and keeps pos at 0. Otherwise the pager moves to pos and only that
            // page's dot is highlighted.
            binding?.clickLeft?.setOnClickListener {
                pos -= 1
                if (pos < 0) {
                    val animator = ObjectAnimator.ofFloat(binding?.personalVp!!, "translationX", 0f, -30f)
                    animator.duration = 200 // 设置动画持续时间
                    animator.addListener(LeftAnimatorListener(this@AuthorFragment,animator))
                    animator.start()
                    pos = 0
                } else {
                    binding?.personalVp?.setCurrentItem(pos)
                    for (i in 0 until dotViews.size){
                        dotViews[i].setBackgroundResource(R.drawable.small_coner_white_33)
                    }
                    if(pos<dotViews.size) dotViews[pos].setBackgroundResource(R.drawable.white_20_corner)
                }
            }
            // Mirrors the left area. Stepping past the last page shifts the pager by 30 px and
            // keeps pos at the last index, so with two pages pos stays 1.
            binding?.clickRight?.setOnClickListener {
                pos += 1
                if (pos >= dotViews.size) {
                    val animator = ObjectAnimator.ofFloat(binding?.personalVp!!, "translationX", 0f, 30f)
                    animator.duration = 200 // 设置动画持续时间
                    animator.addListener(RightAnimatorListener(this@AuthorFragment,animator))
                    animator.start()
                    pos = dotViews.size -1
                } else {
                    binding?.personalVp?.setCurrentItem(pos)
                    for (i in 0 until dotViews.size){
                        dotViews[i].setBackgroundResource(R.drawable.small_coner_white_33)
                    }
                    if(pos<dotViews.size) dotViews[pos].setBackgroundResource(R.drawable.white_20_corner)
                }
            }

            // Taps on the play control are forwarded as SWIPE_VIDEO_PLAY_CONTAINER_CLICK with "0".
            binding?.playControl?.setClickInterval {
                RxBus.get().post("SWIPE_VIDEO_PLAY_CONTAINER_CLICK", "0")
            }
        }
    }
    /**
     * Builds the popup once and reuses it, centered on the video list. The ok button only logs and
     * closes. The coins button unlocks the given id when presenter.canUnlock() is true, or opens
     * the coins page through toAdd otherwise, then logs and closes. Every show also reports the
     * UNLOCK_MORE_WORKS_POP task.
     */
    private fun showAdRequestPopu(id: String) {
        if(adRequestPopu == null) {
            val inflate =
                LayoutInflater.from(context)
                    .inflate(R.layout.popu_show_ad_request_author, null)
            adRequestPopu = PopupWindow(
                inflate,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                true
            )
            val hint = inflate.findViewById<AppCompatTextView>(R.id.buy_number_et)
            hint.text = resources.getString(R.string.fragment_author_tv14)
            inflate.findViewById<View>(R.id.ok).setClickInterval {
                val jsonObject = JSONObject()
                try {
                    jsonObject.put(LogKeys.elementTypeKey(), "BUTTON")
                    jsonObject.put(LogKeys.elementNameKey(), "Watch_Videos")
                    jsonObject.put(LogKeys.actionKey(), "REDIRECT")
                    jsonObject.put("page_url", pageUrl)
                    jsonObject.put("task_name", "unlock_more_works_pop")
                    UiLogHandler.getInstance().reportClick(jsonObject)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                adRequestPopu!!.dismiss()
            }
            inflate.findViewById<View>(R.id.btn_chat).setClickInterval {
                if (presenter.canUnlock()) {
                    presenter.unlock(id)
                } else {
                    toAdd()
                }
                val jsonObject = JSONObject()
                try {
                    jsonObject.put(LogKeys.elementTypeKey(), "BUTTON")
                    jsonObject.put(LogKeys.elementNameKey(), "Use_Coins")
                    jsonObject.put(LogKeys.actionKey(), "REDIRECT")
                    jsonObject.put("page_url", pageUrl)
                    jsonObject.put("task_name", "unlock_more_works_pop")
                    UiLogHandler.getInstance().reportClick(jsonObject)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                adRequestPopu!!.dismiss()
            }
            // Outside touches do not close the popup, and a transparent ColorDrawable is set as
            // its background.
            adRequestPopu!!.isOutsideTouchable = false
            adRequestPopu!!.setOnDismissListener {
            }
            adRequestPopu!!.setBackgroundDrawable(ColorDrawable(0))
        }
        adRequestPopu!!.showAtLocation(
            binding?.list!!,
            Gravity.CENTER,
            0,
            0
        )
        val jsonObject = JSONObject()
        try {
            jsonObject.put("page_url", pageUrl)
            UiLogHandler.getInstance().reportTask(SensorsLogConst.Tasks.UNLOCK_MORE_WORKS_POP, jsonObject)
        }catch (e :Exception){
            e.printStackTrace()
        }
    }

    /**
     * Stores myBuyType in buyType for a later clickEnough, then opens the VIP and coins popup with
     * the video call texts or the whatsapp texts. productType 0 asks for the unlockProfileSecret
     * privilege; 1 and every other value pass VipPrivilegeKeys.emptyString.
     */
    private fun showBuyPop(myBuyType: String, productType: Int, isVideoCall: Boolean) {
        buyType = myBuyType
        var title = ""
        if (isVideoCall) {
            title = getString(R.string.Buy_Vip_And_Coins_tv22)
            showBuyVipAndCoins(productType, 0, title, "", "", "author_video_call",
                authorId?.toString() ?: "-1", AvatarLoader.getInstance().resolveUrl(authorId, authorAvator ?: "-1"), "",
                getString(R.string.Buy_Vip_And_Coins_tv19), 0, locale = presenter.getGirl()?.locale ?: ""
                , privilegeType = when (productType) {
                    0 -> VipPrivilegeKeys.unlockProfileSecret
                    1 -> VipPrivilegeKeys.emptyString
                    else -> VipPrivilegeKeys.emptyString
                }
            )
        } else {
            title = getString(R.string.Buy_Vip_And_Coins_tv15)
            showBuyVipAndCoins(productType, 0, title, getString(R.string.Buy_Vip_And_Coins_tv16),
                getString(R.string.Buy_Vip_And_Coins_tv15), "unlock_whatsapp",
                authorId?.toString() ?: "-1", AvatarLoader.getInstance().resolveUrl(authorId, authorAvator ?: "-1"), "",
                getString(R.string.Buy_Vip_And_Coins_tv17), 0, locale = presenter.getGirl()?.locale ?: ""
                , privilegeType = when (productType) {
                    0 -> VipPrivilegeKeys.unlockProfileSecret
                    1 -> VipPrivilegeKeys.emptyString
                    else -> VipPrivilegeKeys.emptyString
                }
            )
        }
    }

    /**
     * Shows the call and guard containers and swaps the static guard icon for the
     * profile_guard.svga animation from assets. The play and load callbacks both get the view and
     * this fragment. Without a context nothing is decoded, and the icon stays invisible.
     */
    fun showGuardBtn() {
        binding?.videoCallCl?.visibility = View.VISIBLE
        binding?.guardCl?.visibility = View.VISIBLE
        binding?.toGuard?.run {
            binding?.guardIv?.visibility = View.INVISIBLE
            callback = GuardSvgaPlayCallback(this, this@AuthorFragment)
            context?.let {
                SVGAParser(it).decodeFromAssets("profile_guard.svga", GuardSvgaLoadCallback(this,this@AuthorFragment))
            }
        }
    }

    /**
     * Adds the love level row, "Lv." followed by the level, and the guard row, but only when the
     * girl has loveInfo and the fragment has a context. guardExpireDays "5" gives "5 days left".
     */
    private fun showGuardGirl(girldata: Girl){
        if (girldata.loveInfo != null&&context != null) {
            val girlGuardInfo = girldata.loveInfo
            girlGuardInfo?.run {
                otherList.add(AuthorOtherBean(dataType = AuthorOtherBean.loveLevel, icon = R.drawable.profile_love_level, title = resources.getString(R.string.love_level), desc = "Lv." + loveLevel.toString()))
                // Without a positive number of remaining days the guard entry has no description
                if (guardExpireDays.isNullOrEmpty() || guardExpireDays!!.toInt() <= 0){
                    otherList.add(AuthorOtherBean(dataType = AuthorOtherBean.guardGirl, icon = R.drawable.profile_guard, title = resources.getString(R.string.guard_girl), desc = ""))
                }else {
                    otherList.add(AuthorOtherBean(dataType = AuthorOtherBean.guardGirl, icon = R.drawable.profile_guard,title = resources.getString(R.string.guard_girl), desc = guardExpireDays + " " + "days left"))
                }
            }
        }
    }


    // 我点击朋友圈
    private fun showMomentClick(binding: AuthorFragment, view: View) {
        // Posts START_MOMENTS_ACTIVITY with type "author" and a udid chosen by author type.
        // chatGirl authors use authorUdid. Others use authorId, or the girl's authorId when
        // authorId is "-1"; with no girl in that case the key is left out.
        val bundle = Bundle()
        binding.run {
            if (authorType.isNullOrBlank() || !authorType.equals("chatGirl")) {
                if (authorId != "-1") {
                    bundle.putString(DeviceParams.udid, authorId)
                } else {
                    presenter.getGirl()?.let {
                        bundle.putString(DeviceParams.udid, it.authorId)
                    }
                }
            } else {
                bundle.putString(DeviceParams.udid, authorUdid)
            }
        }


        bundle.putString(DeviceParams.type, "author")
        RxBus.get().post("START_MOMENTS_ACTIVITY", bundle)
    }

    /**
     * Adds the rank row only for a non-empty avatar list, and the avatars travel inside the row to
     * the adapter.
     */
    private fun showRankList(rankUserAvatarList: List<String>?) {
        if (!rankUserAvatarList.isNullOrEmpty()) {
            otherList.add(AuthorOtherBean(dataType = AuthorOtherBean.girlRank,R.drawable.icon_profile_rank, title = resources.getString(R.string.girl_rank),"",rankUserAvatarList))
        }
    }

    /**
     * Popup mode 0 unlocks the author at once through the presenter. Other modes show a popup
     * created on first use, and only its enoughClick with type 0 unlocks. Dismissing the popup
     * calls resetWindow.
     */
    private fun showUnlockPopup(girl: Girl) {
        if (CommonConfig.AccountManager.getInstance().popupMode == 0) {
            presenter?.unlockAuthor(authorId)
        } else {
            if (unlockPopup == null) {
                unlockPopup = ViewUtils.createPopup(
                    activity!!, "author", price = 0,
                    oriPrice = 0,
                    coinsPerUnLock = "coinsPerUnLock",
                    clickCallBack = object : ViewUtils.ClickCallBack {
                        override fun enoughClick(type: Int) {
                            if (type == 0) {
                                presenter?.unlockAuthor(authorId)
                            }
                        }
                    }, dismissListener = object : ViewUtils.PopDismissListener {
                        override fun onDismiss() {
                            resetWindow()
                        }

                    },
                    favoriteListener = UnlockBuyCountDownPopCallback(),
                    domain = getString(R.string.Buy_Vip_And_Coins_tv5), productType = "",
                    getVipVersionPrice = "",
                    whatGoodPrice = "unlock_the_video",
                    dataConnectId = authorId?:"",
                    icon = AvatarLoader.getInstance().resolveUrl(authorId, authorAvator ?: "-1"),
                    coinPackTid = "",
                    text = getString(R.string.Buy_Vip_And_Coins_tv20),
                    0,
                    locale = presenter.getGirl()?.locale ?: ""
                )
            }

            unlockPopup?.let {
                it.showAtLocation(binding?.girlName!!, Gravity.BOTTOM, 0, 0)
            }
        }
    }

    /**
     * Chooses between a discount panel, a free panel and the plain price row, based on the
     * presenter's card list. With no cards only the coin row is shown. The card used is the one
     * whose id equals cardId, or else the first card, whose id then becomes cardId so that
     * toVideoCall passes the same choice on.
     */
    private fun showVideoCallStyle() {
        var cardList = presenter?.getCardList()
        if (cardList.isNullOrEmpty()) {
            binding?.llCoin?.visibility = View.VISIBLE
            return
        }
        binding?.llCoin?.visibility = View.GONE

        val sourceList = presenter?.getCardList()
        var currentCard = sourceList?.get(0)
        // Keep the selected card if it is still in the list, otherwise fall back to the first one
        var matched = false
        val selectedId = cardId
        if (selectedId != null && selectedId >= 0) {
            presenter?.getCardList()?.forEach {
                if (it.id == selectedId) {
                    matched = true
                    currentCard = it
                }
            }
        }
        if (!matched) {
            cardId = currentCard?.id
        }

        // 折扣
        val cardType = currentCard?.cardType
        // Both prices fall back to the configured default, so with no girl they are equal and the
        // discount panel cannot show.
        val discountVideoPrice = presenter?.getGirl()?.coinsPerMin ?: CommonConfig.AccountManager.getInstance().defaultCoinsPerMin
        val originVideoPrice = presenter?.getGirl()?.oriCoinsPerMin ?:  CommonConfig.AccountManager.getInstance().defaultCoinsPerMin

        // The discount panel needs a discount card and a real price drop, for example 60 against
        // 100 coins per minute. A discount card with equal prices falls through to the last
        // branch.
        if (cardType == CardTypes.discount && discountVideoPrice < originVideoPrice) {
            if(binding?.vsDiscount?.parent != null) {
                discountBinding =
                    FragmentAuthorDiscountVideocallBinding.bind(binding?.vsDiscount?.inflate()!!)
            }

            discountBinding?.clDiscountRoot?.visibility = View.VISIBLE

            // Discounts from 1 to 99 show the label, so 30 fills the tv18 text with "30". A
            // discount of 0, of 100, null, or any other value outside the range hides the label.
            val range = 1..99
            if (currentCard?.configDetail?.discount in range) {
                discountBinding?.tvDiscount?.visibility = View.VISIBLE
                discountBinding?.tvDiscount?.text = resources.getString(
                    R.string.fragment_author_tv18,
                    currentCard?.configDetail?.discount.toString()
                )

            } else {
                discountBinding?.tvDiscount?.visibility = View.GONE
            }
            discountBinding?.tvDiscountPrice?.text = resources.getString(
                R.string.fragment_author_tv16,
                discountVideoPrice.toString()
            )
            discountBinding?.tvDiscountOriPrice?.text = resources.getString(
                R.string.fragment_author_tv16,
                originVideoPrice.toString()
            )
            freeBinding?.clFreeRoot?.visibility = View.GONE
            binding?.videoCallIcon?.visibility = View.GONE
            binding?.tvVideoCallPrice?.visibility = View.GONE
            binding?.llCoin?.visibility = View.GONE
        } else if (cardType == CardTypes.free) {
            if(binding?.vsFree?.parent != null) {
                freeBinding = FragmentAuthorFreeVideocallBinding.bind(binding?.vsFree?.inflate()!!)
            }

            freeBinding?.clFreeRoot?.visibility = View.VISIBLE
            freeBinding?.tvFreeOriPrice?.text = resources.getString(
                R.string.fragment_author_tv16,
                discountVideoPrice.toString()
            )
            discountBinding?.clDiscountRoot?.visibility = View.GONE
            binding?.videoCallIcon?.visibility = View.GONE
            binding?.tvVideoCallPrice?.visibility = View.GONE
            binding?.llCoin?.visibility = View.GONE
        } else {
            freeBinding?.clFreeRoot?.visibility = View.GONE
            discountBinding?.clDiscountRoot?.visibility = View.GONE
            binding?.videoCallIcon?.visibility = View.VISIBLE
            binding?.tvVideoCallPrice?.visibility = View.VISIBLE
            binding?.llCoin?.visibility = View.VISIBLE
        }
    }

    /** Likes the girl from the page's card buttons: the like is recorded and she is followed. */
    private fun clickLike(girl: Girl?, fromSwipe: Boolean) {
        // The udid is preferred unless it is blank. A null girl returns before anything is
        // recorded. The follow step runs only while liked is false, so a second tap records the
        // like again without unfollowing.
        val id = girl?.let { if (it.udid.isBlank()) it.authorId else it.udid } ?: return
        ApiProvider.recordAction(id, SwipeActions.like)
        if (!liked) {
            presenter.handleFavoriteClicked(didLike = false)?.let { liked = it }
        }
    }

    /** Skips the girl from the page's card buttons: the skip is recorded and the page closes. */
    private fun clickDisLike(girl: Girl?, fromSwipe: Boolean) {
        // Uses the same id choice as clickLike; the page closes only when the tap did not come
        // from the swipe flow.
        val id = girl?.let { if (it.udid.isBlank()) it.authorId else it.udid } ?: return
        ApiProvider.recordAction(id, SwipeActions.skip)
        if (!fromSwipe) {
            onBackPressedCompat()
        }
    }

    /** Shows what the love level with the girl brings; upgrading it goes through guarding her. */
    private fun showIntimacyPrivilegeGrowPopup(girl: Girl?, fromChat: Boolean) {
        val activity = activity ?: return
        if (girl == null) return
        PopuWindowsHint.createIntimacyPrivilegeUpgradePopup(activity, {}, { clickGuard() }, girl, "")
    }

    /**
     * Sets the page names to the author page and the coin page before opening AddActivity.
     */
    private fun toAdd() {
        SensorLogReporter.setSecondPageName(UserSession.authorPage)
        SensorLogReporter.setFirstPageName(UserSession.coinPage())
        val openAddIntent = Intent(context, AddActivity::class.java)
        startActivity(openAddIntent)
    }


    /**
     * Opens the player on the whole video list at the tapped index, with the current girl, her
     * locked flag and an unlock count. The count is the configured mock number for mock authors,
     * and presenter.unlockNum() or 0 otherwise. Does nothing without a context.
     */
    private fun toImageDetail(video: Video, index:Int) {
        context?.let {
            val bundle = Bundle()
            val bundleData = PlayVideos(data)
            bundle.putSerializable(PlayFragmentNew.argList, bundleData)
            bundle.putSerializable(PlayFragmentNew.argData, presenter.currentGirl())
            // The locked flag follows the current girl's locked state and is false when there is
            // no current girl.
            bundle.putBoolean(PlayFragmentNew.argLocked, presenter.currentGirl()?.locked ?: false)
            bundle.putInt(PlayFragmentNew.argPosition, index)
            bundle.putString(PlayFragmentNew.argAuthorId, authorId)
            bundle.putString(PlayFragmentNew.argAuthorType, authorType)
            bundle.putInt(PlayFragmentNew.argUnlockNum,
                if (authorType == "mock") CommonConfig.AccountManager.getInstance().mockUnlockNum() else presenter.unlockNum() ?: 0)

            val intent = Intent(context, PlayActivityNew::class.java)
            intent.putExtras(bundle)
            startActivity(intent)
        }
    }

    /**
     * Works like onChatClick but with fixed page names, the author page and the chat page, and
     * with the girl given by the caller.
     */
    private fun toMsg(item: Girl) {

        SensorLogReporter.setPreviousPageAlt(consumptionSecondPreviousPageBak)
        SensorLogReporter.setPreviousPageDefault(consumptionPreviousPageBak)
        SensorLogReporter.setTriggerPageDefault(consumptionTriggerPageBak)
        SensorLogReporter.setSecondPageName(UserSession.authorPage)
        SensorLogReporter.setFirstPageName(UserSession.chatPage())
        // Order matters here. The alternate previous page is read from getSourcePageName after the
        // backups are written back, before the default and trigger are moved to the author and
        // chat pages.
        SensorLogReporter.setPreviousPageAlt(SensorLogReporter.getSourcePageName())
        SensorLogReporter.setPreviousPageDefault(UserSession.authorPage)
        SensorLogReporter.setTriggerPageDefault(UserSession.chatPage())

        //跳到聊天页面
        val openNIMChatIntent = Intent(context, ChatDetailActivity::class.java)
        val acitivityBundle = Bundle()
        acitivityBundle.putString(ChatDetailActivity.getAuthorIdKey(), item.authorId)
        acitivityBundle.putString(ChatDetailActivity.getNicknameKey(), item.nickname)
        acitivityBundle.putString(ChatDetailActivity.getAvatarKey(), item.avatarList?.get(0)?.url)
        acitivityBundle.putSerializable(ChatDetailActivity.getDataKey(), item)
        acitivityBundle.putString(ChatDetailActivity.getAuthorTypeKey(),authorType)
        if ("chatGirl" == authorType || "mock"== authorType) {
            acitivityBundle.putString(ChatDetailActivity.getGenderKey(), "female");
        }
        openNIMChatIntent.putExtras(acitivityBundle)
        startActivity(openNIMChatIntent)
    }

    /**
     * Opens the call screen for the girl from the current activity. The click is logged only when
     * isRecommend is false, and a non-empty consumptionTriggerPage replaces the saved trigger
     * page.
     */
    private fun toVideoCall(item: Girl, isRecommend:Boolean = false, consumptionTriggerPage:String? = null) {
        if(!isRecommend) {
            val jsonClick = JSONObject()
            try {
                jsonClick.put(
                    LogKeys.getElementType(),
                    "BUTTON"
                )
                jsonClick.put(LogKeys.elementName(), "video_call")
                jsonClick.put(
                    LogKeys.getAction(),
                    "REDIRECT"
                )
                jsonClick.put("page_url",pageUrl)
                jsonClick.put("author_id_str",authorId)
                UiLogHandler.getInstance().reportClick(jsonClick)
            } catch (e1: Exception) {
                e1.printStackTrace()
            }
        }

        SensorLogReporter.setPreviousPageAlt(consumptionSecondPreviousPageBak)
        SensorLogReporter.setPreviousPageDefault(consumptionPreviousPageBak)
        if(consumptionTriggerPage.isNullOrEmpty()){
            SensorLogReporter.setTriggerPageDefault(consumptionTriggerPageBak)
        }else{
            SensorLogReporter.setTriggerPageDefault(consumptionTriggerPage)
        }
        SensorLogReporter.setSecondPageName(SensorLogReporter.getFirstPageName())
        SensorLogReporter.setFirstPageName(UserSession.videoCallPage())
        SensorLogReporter.setPreviousPageAlt(SensorLogReporter.getSourcePageName())
        SensorLogReporter.setPreviousPageDefault(SensorLogReporter.getSourcePageName())
        SensorLogReporter.setTriggerPageDefault(UserSession.videoCallPage())
        // The intent carries the page's id, udid and type, plus IS_THREESOME from the arguments,
        // false when absent. The source channel is "author" unless the page came from the free
        // call lottery, and cardId is added only once it is set.
        val intent = Intent(AppManager.getCurrentActivity(), PlayVideoNewActivity::class.java)
        intent.putExtra(PlayVideoNewActivity.ARG_PARAM_DATA, item)
        intent.putExtra(PlayVideoNewActivity.ARG_PARAM_VIDEO, -1)
        intent.putExtra(PlayVideoNewActivity.ARG_PARAM_FROM, "author")
        intent.putExtra(PlayVideoNewActivity.ARG_PARAM_CHATID, authorId)
        intent.putExtra(PlayVideoNewActivity.ARG_PARAM_AUTHOR_UDID, authorUdid)
        intent.putExtra(PlayVideoNewActivity.ARG_PARAM_AUTHOR_TYPE, authorType)
        intent.putExtra(PlayVideoNewActivity.ARG_PARAM_AUTHOR_GENDER, "female")
        intent.putExtra(PlayVideoNewActivity.ARG_PARAM_AUTHOR_SOURCE_CHANNEL, "author")
        intent.putExtra(PlayVideoNewActivity.IS_THREESOME, arguments?.getBoolean(PlayVideoNewActivity.IS_THREESOME, false))
        if (sourceChannel == PageKeys.freecallLottery) {
            intent.putExtra(
                PlayVideoNewActivity.ARG_PARAM_AUTHOR_SOURCE_CHANNEL,
                sourceChannel
            )
        }
        cardId?.let { intent.putExtra(PlayVideoNewActivity.CARD_ID, it) }
        startActivity(intent)
    }

    //视频通话弹窗：购买会员和金币
    private fun toVideoCallPopBuy() {
        // Opens the VIP and coins popup for private calls at the configured call VIP level, with
        // the current girl's id and avatar, or "-1" when either is missing.
        val title = resources.getString(R.string.Buy_Vip_And_Coins_tv13)
        val subTitle = resources.getString(R.string.Buy_Vip_And_Coins_tv13)
        val girlAuthorId = presenter.currentGirl()?.authorId?.toString() ?: "-1"
        val avatar = AvatarLoader.getInstance().resolveUrl(
            presenter.currentGirl()?.authorId ?: "-1",
            presenter.currentGirl()?.avatarList?.get(0)?.url ?: "-1"
        )
        val content = resources.getString(R.string.Buy_Vip_And_Coins_tv14)
        val locale = presenter.currentGirl()?.locale ?: ""
        showBuyVipAndCoins(
            0, 0, title, "", subTitle, "author_video_call", girlAuthorId, avatar, "", content, 0,
            locale = locale,
            privilegeType = VipPrivilegeKeys.privateCall,
            vipTabType = CommonConfig.AccountManager.getInstance().callVipLevel(),
            title = resources.getString(R.string.Buy_Vip_And_Coins_tv59)
        )
    }

    //视频通话弹窗：直接拨打
    private fun toVideoCallPopCall(girl: Girl) {
        // Calls straight away, skipping the interval check in toVideoCallPop.
        toVideoCall(girl)
    }

    //点击直播小窗，进入直播间
    private fun onLiveDragLayoutClick(girl: Girl, draglayoutIt: TextureView) {
        // Hides the live window after posting OPEN_LIVE_ROOM_ACTIVITY with the girl and this
        // fragment's name key.
        SensorLogReporter.setSecondPageName(UserSession.liveRoomPage)
        SensorLogReporter.setFirstPageName(UserSession.authorPage)
        val bean = OpenLiveRoomBean(null, FragmentNameKeys.authorFragment, girl)
        RxBus.get().post("OPEN_LIVE_ROOM_ACTIVITY", bean)
        binding?.includeAuthorLive?.liveDraglayout?.visibility = View.GONE
    }

    private fun onLiveDragLayoutClose() {
        binding?.includeAuthorLive?.liveDraglayout?.visibility = View.GONE
    }

    /**
     * Acts only with a current girl: it starts a call and hides the live window. Without a girl
     * the window stays as it is.
     */
    private fun onLiveDragLayoutCall() {
        val girl = presenter.currentGirl()
        if (girl != null) {
            toVideoCall(girl)
            binding?.includeAuthorLive?.liveDraglayout?.visibility = View.GONE
        }
    }

    /**
     * Nothing happens for a null link. Otherwise the pay source channel is set, a link containing
     * "new-pay" gets "&sourceChannel=cg_recharge_link", every link gets "&authorId=" plus the id,
     * and a page-show event is logged before the link opens. So a new-pay link ends in
     * "&sourceChannel=cg_recharge_link&authorId=" followed by the id.
     */
    private fun onRechargeLinkClick(girl: Girl, cl: ImageView) {
        var rechargeLink = girl.rechargeLink
        if (rechargeLink != null) {
            CommonConfig.AccountManager.getInstance().setPaySourceChannel("cg_recharge_link")
            if (rechargeLink.isNotEmpty() && rechargeLink.contains("new-pay")) {
                rechargeLink = "$rechargeLink&sourceChannel=cg_recharge_link"
            }
            val jsonShow = JSONObject()
            try {
                jsonShow.put(LogKeys.locale(), presenter.currentGirl()?.locale ?: "")
                jsonShow.put(LogKeys.authorId(), authorId)
                jsonShow.put(LogKeys.vipStatus(), CommonConfig.AccountManager.getInstance().getVipStatus())
                UiLogHandler.getInstance().reportEvent(SensorsLogSender.Events.extra_coin_pay_pageshow, jsonShow)
            } catch (e1: Exception) {
                e1.printStackTrace()
            }
            LinkClickUtils.openLink("", "$rechargeLink&authorId=$authorId")
        }
    }

    /**
     * Opens the same popup as toVideoCallPopBuy, but the VIP tab comes from the discount's
     * vipLevel.
     */
    private fun onVipCallDiscountClick(vip: Girl.VipCallDiscountInfo, view: ConstraintLayout) {
        val title = resources.getString(R.string.Buy_Vip_And_Coins_tv13)
        val subTitle = resources.getString(R.string.Buy_Vip_And_Coins_tv13)
        val girlAuthorId = presenter.currentGirl()?.authorId?.toString() ?: "-1"
        val avatar = AvatarLoader.getInstance().resolveUrl(
            presenter.currentGirl()?.authorId ?: "-1",
            presenter.currentGirl()?.avatarList?.get(0)?.url ?: "-1"
        )
        val content = resources.getString(R.string.Buy_Vip_And_Coins_tv14)
        val locale = presenter.currentGirl()?.locale ?: ""
        showBuyVipAndCoins(
            0, 0, title, "", subTitle, "author_video_call", girlAuthorId, avatar, "", content, 0,
            locale = locale,
            privilegeType = VipPrivilegeKeys.privateCall,
            vipTabType = vip.vipLevel,
            title = resources.getString(R.string.Buy_Vip_And_Coins_tv59)
        )
    }

    //播放博主语音
    private fun onVoiceClick(view: LinearLayout) {
        // Starts the animation, releases the previous player, and prepares a new one for the
        // girl's voice url asynchronously. onVoicePrepared starts playback and onVoiceCompletion
        // stops the animation. A failure is reported twice to CrashReport, the second time with
        // the author id in the message.
        binding?.voiceAnimation?.playAnimation()
        try {
            mediaPlayer.release()
            val player = MediaPlayer()
            mediaPlayer = player
            player.setDataSource(presenter?.currentGirl()?.voice?.voiceUrl)
            mediaPlayer?.prepareAsync()
            mediaPlayer?.setOnPreparedListener { player1 -> onVoicePrepared(player1) }
            mediaPlayer?.setOnCompletionListener { player1 -> onVoiceCompletion(player1) }
        } catch (e1: Exception) {
            e1.printStackTrace()
            CrashReport.postCatchedException(e1)
            CrashReport.postCatchedException(Throwable("authorId:$authorId Exception: $e1"))
        }
    }

    /**
     * Starts the mediaPlayer field, not the player passed in; the two are the same object unless
     * another voice tap has replaced the field.
     */
    private fun onVoicePrepared(player: MediaPlayer) {
        try {
            mediaPlayer!!.start()
        } catch (e1: Exception) {
            e1.printStackTrace()
            CrashReport.postCatchedException(e1)
        }
    }

    /**
     * Sets progress to 1.0 after cancelling, so the animation rests on its last frame.
     */
    private fun onVoiceCompletion(player: MediaPlayer) {
        binding?.voiceAnimation?.cancelAnimation()
        binding?.voiceAnimation?.progress = 1.0f
    }

    /**
     * Shows or hides all four reported views together.
     */
    private fun updateReportedOverlay(show: Boolean) {
        val visibility = if (show) View.VISIBLE else View.GONE
        binding?.reportedHeaderMask?.visibility = visibility
        binding?.reportedUnderReview?.visibility = visibility
        binding?.reportedRemove?.visibility = visibility
        binding?.reportedRemoveUnderline?.visibility = visibility
    }

    /**
     * Finishes the purchase named by buyType. "coinsPerWhatsapp" asks for the whatsapp number and
     * "unlockAuthor" unlocks the author; any other value does nothing.
     */
    override fun clickEnough() {
        val buyType = this.buyType
        if (buyType == "coinsPerWhatsapp") {
            presenter?.getWhatsapp(authorId)
        } else if (buyType == "unlockAuthor") {
            presenter?.unlockAuthor(authorId)
        }
    }

    /**
     * Creates the CompositeDisposable on first use and stores it in compositeDisposable for later
     * calls.
     */
    override fun getmCompositeDisposable(): CompositeDisposable {
        return compositeDisposable ?: CompositeDisposable().also { compositeDisposable = it }
    }

    /**
     * girlUdid takes the page's authorId, which after updateAuthorInfo is the udid for chatGirl
     * authors. A null girl leaves the country and library empty.
     */
    fun getConsumeLogModel(girl: com.example.config.model.Girl?): ConsumeLogModel {
        val consumeLogModel = ConsumeLogModel()
        consumeLogModel.girlUdid = authorId ?: ""
        consumeLogModel.girlCountry = girl?.locale ?: ""
        consumeLogModel.cgLibrary = girl?.cgLibrary ?: ""
        return consumeLogModel
    }

    /**
     * Always "author"; assignments are ignored.
     */
    override var PAGE: String
        get() = "author"
        set(value) {
        }

    override fun hideLoading() {
        loading?.dismiss()
    }

    /**
     * Puts the buttons into the followed state through showUnLike.
     */
    override fun hideLike() {
        showUnLike()
    }

    /**
     * Closes the keyboard for the activity window; initGiftPan() calls this before showing the
     * panel.
     */
    fun hideSoftInput() {
        val imm =
            context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(activity?.window?.decorView?.windowToken, 0)
    }

    /**
     * Builds the same bundle as toImageDetail, except the unlock number: mock authors get
     * mockPlayCount and others get the presenter's current position, or 0.
     */
    override fun navigatePlayVideo(video: Video, position: Int) {
        context?.let { ctx ->
            val bundle = Bundle()
            val videos = PlayVideos(data)
            bundle.putSerializable(PlayFragmentNew.argList, videos)
            bundle.putSerializable(PlayFragmentNew.argData, presenter.getCurrentGirl())
            bundle.putBoolean(PlayFragmentNew.argLocked, presenter.getCurrentGirl()?.locked ?: false)
            bundle.putInt(PlayFragmentNew.argPosition, position)
            bundle.putString(PlayFragmentNew.argAuthorId, authorId)
            bundle.putString(PlayFragmentNew.argAuthorType, authorType)
            bundle.putInt(PlayFragmentNew.argUnlockNum,
                if (authorType == "mock") CommonConfig.getInstance().mockPlayCount else (presenter.getCurrentPosition() ?: 0))

            val intent = Intent(ctx, PlayActivityNew::class.java)
            intent.putExtras(bundle)
            startActivity(intent)
        }
    }

    /**
     * Finishes the attached activity after its shared element transition; with no activity nothing
     * happens.
     */
    fun onBackPressedCompat() {
        activity?.let { activityCompat ->
            ActivityCompat.finishAfterTransition(activityCompat)
        }
    }

    /**
     * Saves the analytics page names so navigations and onDestroyView can write them back, and
     * counts this open for the interstitial in onResume. It then creates the follow module and the
     * presenter. The presenter and the ARG_DATA girl must exist before initData, which falls back
     * to that girl.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        consumptionSecondPreviousPageBak = SensorLogReporter.getPreviousPageAlt()
        consumptionPreviousPageBak = SensorLogReporter.getPreviousPageDefault()
        consumptionTriggerPageBak = SensorLogReporter.getFirstPageName()
        CommonConfig.AccountManager.getInstance().authorPageOpenCount =
            CommonConfig.AccountManager.getInstance().authorPageOpenCount + 1
        hasDestroy = false
        followModule  = FollowModule(pageUrl, EntryChannelKeys.other)
        // The feed cache singleton takes this fragment's disposables, and the presenter gets
        // ARG_DATA_FROM, or an empty string when it is absent.
        presenter = AuthorPresenterImpl(AuthorFeedCache.getInstance().apply {
            disposables = compositeDisposable
        }, this, arguments?.getString(ARG_DATA_FROM, "") ?: "")
        if (arguments?.get(ARG_DATA) != null) {
            // roomInfo is cleared on the passed-in girl, so updateAuthorInfo does not start a live
            // preview from the passed data. showAvatarFirst defaults to true.
            presenter.girl = arguments?.get(ARG_DATA) as Girl
            presenter.girl?.roomInfo = null
            showAvatarFirst = (presenter.girl?.showAvatarFirst ?: true)
        }
        initData()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // rootView is set here, and the guard, intimacy and call popups anchor to it.
        _binding = FragmentAuthorBinding.inflate(inflater, container, false)
        rootView = binding?.root
        return rootView
    }

    /**
     * Cancels the stay timer, writes the saved page names back and shifts them in the order below,
     * marks the view destroyed, and then releases the follow module and the voice player.
     */
    override fun onDestroyView() {
        ThreadUtil.cancelMainTask(stayProfileLongRunnable)
        SensorLogReporter.setPreviousPageAlt(consumptionSecondPreviousPageBak)
        SensorLogReporter.setPreviousPageDefault(consumptionPreviousPageBak)
        SensorLogReporter.setFirstPageName(consumptionTriggerPageBak)
        SensorLogReporter.setSecondPageName(UserSession.currentPage())
        SensorLogReporter.setFirstPageName(UserSession.currentPage())
        // Order matters here: each getter runs after the writes above it, so moving a line changes
        // which name lands in which slot.
        SensorLogReporter.setFirstPageName(SensorLogReporter.getPreviousPageDefault())
        SensorLogReporter.setPreviousPageDefault(SensorLogReporter.getPreviousPageAlt())
        SensorLogReporter.setPreviousPageAlt(UserSession.currentPage())
        hasDestroy = true
        super.onDestroyView()
        followModule?.release()
        mediaPlayer.release()
    }

    // Ten taps, each within 500 ms of the previous one, trigger the hidden action for the given source
    fun onDisplaySettingButton(from:Int) {
        // A zero in mHits[0] marks an empty record, and a gap of more than 500 ms starts a new
        // record with this tap. Taps at t, t+300 and so on up to t+2,700 fill all ten slots and
        // fire; a 600 ms pause after the fifth tap restarts the count at one. Source 1 flips debug
        // mode. Source 2 sets the banner flag and copies the user id and a stored preference
        // string to the clipboard.
        val time = System.currentTimeMillis()

        if (mHits[0] == 0L) {
            mHits[0] = time
            index = 1
        } else if (time - mHits[index - 1] > 500) {
            mHits = LongArray(10)
            mHits[0] = time
            index = 1
        } else {
            mHits[index++] = time
        }

        // Clearing mHits after a trigger makes the next tap start a new count, because mHits[0] is
        // zero again.
        if (index == 10) {
            ToastUtils.showToast("success")
            mHits = LongArray(10)
            if (from==1){
                CommonConfig.AccountManager.getInstance().isDebugMode = !CommonConfig.AccountManager.getInstance()
                    .isDebugMode
            }else if (from==2){
                MmkvPreferences.getDefault().apply {
                    putBoolean(PrefKeys.Flags.KEY_BANNER_DATA, true)
                    SystemUtil.copyToClipboard(
                        ChannelInfo.getUserId() + "\n" + getString(PrefKeys.Common.ADJUST_TOKEN, "")
                        , this@AuthorFragment.context!!)
                }
            }
        }
    }

    /**
     * Releases the live preview when the page pauses.
     */
    override fun onPause() {
        liveController?.release()
        super.onPause()
    }

    /**
     * Shows at most one interstitial per fragment, when ads are configured and the open count
     * minus one is a multiple of adInterval. The first open never shows one; with adInterval 3,
     * the fourth, seventh and tenth opens do.
     */
    override fun onResume() {
        super.onResume()
        if (AdManager.isConfigAvailable()) {
            if (CommonConfig.AccountManager.getInstance().authorPageOpenCount > 1
                        && (CommonConfig.AccountManager.getInstance().authorPageOpenCount - 1) % CommonConfig.AccountManager.getInstance()
                    .adInterval == 0 && !isShowAd
            ) {
                isShowAd = true
                AdManager.showInterstitialAd()
            }
        }
    }

    /**
     * Stops playback off the main thread. MediaPlayer throws IllegalStateException when called in
     * the wrong state, for example after release, and that exception is only printed.
     */
    override fun onStop() {
        super.onStop()
        ThreadUtil.runOnPoolThread {
            // The author's voice stops when the page is left.
            try {
                if (mediaPlayer.isPlaying) mediaPlayer.stop()
            } catch (e: IllegalStateException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Lays out the header for swipe or plain mode, then wires the views with initView(view) and
     * initView(), requests data, and starts the stay timer. In swipe mode the status bar is
     * transparent, the scroll view is padded by the status bar height, and the first gap grows by
     * 17 dp. In plain mode the info block moves down by 192 dp.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (isFromSwipe) {
            activity?.let {
                StatusBarHelper.setTransparentStatusBar(it)
                binding?.scroll?.setPadding(0, StatusBarHelper.getStatusBarHeight(it), 0, 0)
                binding?.gapLine1?.layoutParams?.height =
                    StatusBarHelper.getStatusBarHeight(it) + DensityUtils.dp2px(17f)
            }
            (binding?.info1?.layoutParams as ConstraintLayout.LayoutParams).apply {
                topMargin = 0
            }.let {
                binding?.info1?.layoutParams = it
            }
        } else {
            activity?.let {
                StatusBarHelper.setDefaultStatusBar(it)
                binding?.gapLine1?.layoutParams?.height =
                    StatusBarHelper.getStatusBarHeight(it)
            }
            binding?.scroll?.setPadding(0, 0, 0, 0)
            (binding?.info1?.layoutParams as ConstraintLayout.LayoutParams)
                .apply {
                    topMargin = DensityUtils.dp2px(192f)
                }.let {
                    binding?.info1?.layoutParams = it
                }

        }
        initView(view)
        initView()
        refreshLoadData()

        ThreadUtil.runOnMainThreadDelayed(stayProfileLongRunnable, CommonConfig.AccountManager.getInstance().stayProfileLongSeconds*1000L)
    }

     /**
      * Authors other than chatGirl whose udid is empty or at most 10 characters load through
      * loadAuthorDetail; every other case loads through loadGirlInfo with the udid. The fallback
      * udid "-1" takes the detail path, while a 16-character udid takes the girl info path. While
      * the view exists, authorId is used, or the girl's id when authorId is "-1". After
      * onDestroyView the data reloads only when no video has arrived and a girl is held, and the
      * presenter is released first.
      */
     fun refreshLoadData() {
        if ((authorType.isNullOrBlank() || !authorType.equals("chatGirl")) &&
            (authorUdid.isNullOrEmpty() || authorUdid.length <= 10)
        ) {
            if (!hasDestroy) {
                if (authorId != "-1") {
                    presenter.loadAuthorDetail(authorId, videoId)
                } else {
                    val girl = presenter.girl
                    if (girl != null) {
                        presenter.loadAuthorDetail(girl.authorId, videoId)
                    }
                }
            } else {
                if (data.size == 0 && presenter.girl != null) {
                    presenter.release()
                    presenter.loadAuthorDetail(authorId, videoId)
                }
            }
        } else {
            presenter.loadGirlInfo(authorUdid, 1)
        }
    }

    /**
     * Opens the easy buy popup at the bottom of the message button, and only while the activity is
     * neither finishing nor destroyed. Any Throwable raised while showing it is caught, and
     * dismissing it calls resetWindow.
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
        param: ViewUtils.ClickCallBack,
        param1: BillingRepository.BuyCallBack
    ) {

        if (!activity?.isFinishing!! && !activity?.isDestroyed!!) {
            ViewUtils.createBuyEasyPopup(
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
                locale = presenter.girl?.locale ?: "")?.apply {
                try {
                    this.showAtLocation(
                        binding?.message!!,
                        Gravity.BOTTOM,
                        0,
                        0
                    )
                } catch (e: Throwable) {
                }
            }
        }
    }

    /**
     * Switches to the empty tip only when no video has loaded, so an error that follows earlier
     * videos keeps them on screen.
     */
    override fun showError() {
        if (data.size == 0) {
            binding?.list?.visibility = View.GONE
            binding?.emptyTip?.visibility = View.VISIBLE
        }
    }

    /**
     * Handles FOLLOW_EVENT on the main thread: it stores the follow state on the girl and repaints
     * the buttons.
     */
    @Subscribe(tags = [Tag("FOLLOW_EVENT")], thread = EventThread.MAIN_THREAD)
    fun showFollowState(followModel: FollowEvent) {
        presenter.girl?.liked=followModel.isFollowed
        when (followModel.isFollowed) {
            true -> showUnLike()
            false -> showLike()
        }
    }

    /**
     * Paints the not-followed state and sets followStatus to "Follow". In live call mode the like
     * and call buttons hide and the follow container shows. Otherwise the call and like buttons
     * show with the "Follow" text.
     */
    fun showLike() {
        binding?.let {
            val videoCallCl = it.videoCallCl
            videoCallCl?.visibility = View.VISIBLE
        }
        if (CommonConfig.getInstance().getCallType() == CallTypeKeys.live) {
            binding?.like?.visibility = View.GONE
            binding?.videoCall?.visibility = View.GONE
            binding?.guardCl?.visibility = View.GONE
            binding?.followCl?.visibility = View.VISIBLE
            binding?.followIv?.visibility = View.VISIBLE
        } else {
            binding?.videoCall?.visibility = View.VISIBLE
            binding?.like?.visibility = View.VISIBLE
            binding?.like?.let { it.backgroundResource = R.drawable.icon_profile_like_background_new }
            binding?.like?.text = "Follow"
        }
        followStatus = "Follow"
    }

    /**
     * Paints the followed state and sets followStatus to "Followed" on every path. Outside live
     * call mode the like button shows the liked text. In live mode a button tap plays the follow
     * animation; otherwise the follow container hides, and a guard with days left, such as "3",
     * also hides the call and guard containers.
     */
    fun showUnLike() {
        if (CommonConfig.getInstance().getCallType() == CallTypeKeys.live) {
            binding?.like?.visibility = View.GONE
            binding?.videoCall?.visibility = View.GONE
            when {
                isFollowBtn -> {
                    val toFollow = binding?.toFollow
                    if (toFollow != null) {
                        binding?.followIv?.visibility = View.INVISIBLE
                        toFollow.setCallback(FollowSvgaPlayCallback(toFollow, this))
                        toFollow.context?.let {
                            SVGAParser(it).decodeFromAssets("profile_follow.svga", FollowSvgaLoadCallback(toFollow, this))
                        }
                    }
                }
                else -> {
                    binding?.followCl?.visibility = View.GONE
                    // A running guard period hides the video call and guard entries
                    if (presenter.getGirl() != null && presenter.getGirl()!!.loveInfo != null &&
                        !presenter.getGirl()!!.loveInfo!!.guardExpireDays.isNullOrEmpty() &&
                        Integer.parseInt(presenter.getGirl()!!.loveInfo!!.guardExpireDays!!) > 0
                    ) {
                        binding?.videoCallCl?.visibility = View.GONE
                        binding?.guardCl?.visibility = View.GONE
                        followStatus = "Followed"
                        return
                    }
                    binding?.videoCallCl?.visibility = View.VISIBLE
                    binding?.guardCl?.visibility = View.VISIBLE
                    binding?.guardIv?.visibility = View.VISIBLE
                }
            }
        } else {
            binding?.videoCallCl?.visibility = View.VISIBLE
            binding?.videoCall?.visibility = View.VISIBLE
            binding?.like?.visibility = View.VISIBLE
            binding?.like?.let { it.backgroundResource = R.drawable.icon_profile_like_background_new }
            if (context != null) {
                binding?.like?.text = resources.getString(R.string.recommend_tab_ILike)
            }
        }
        followStatus = "Followed"
    }

    override fun showLikeResult(message: String) {
        ToastUtils.showToast(message)
    }

    /**
     * Inflates the moments strip once, while the view is alive, and after that only toggles its
     * visibility; a null or empty list hides it. Tapping a moment posts START_MOMENTS_ACTIVITY
     * with the udid for chatGirl authors, otherwise authorId, or the girl's authorId when authorId
     * is "-1". Tapping the strip itself clicks toMoments.
     */
    override fun showMoment(dataList: ArrayList<MomentsModelList>?) {
        if (dataList != null && dataList.isNotEmpty()) {
            if (momentsLayout == null && !hasDestroy) {
                momentsLayout = binding?.momentsListVs?.inflate()
                val momentsListLayoutBinding = MomentsListLayoutBinding.bind(momentsLayout!!)
                momentsLayout?.visibility = View.VISIBLE
                // 配置momentsList
                momentsListLayoutBinding.momentsList?.let { momentsList ->
                    momentsList.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
                }
                momentsListLayoutBinding.momentsList?.isNestedScrollingEnabled = false
                momentsListLayoutBinding.momentsList?.isFocusable = false
                // 设置自定义适配器
                momentsListLayoutBinding.momentsList?.adapter = AuthorMomentsAdapter(dataList, object :
                    AuthorMomentsAdapter.OnMomentClickListener {
                    override fun onMomentClick(bean: MomentsModelList) {
                        val bundle = Bundle()
                        when {
                            !authorType.isNullOrBlank() && authorType.equals("chatGirl") -> bundle.putString(MomentsKeys.authorIdKey, authorUdid)
                            authorId != "-1" -> bundle.putString(MomentsKeys.authorIdKey, authorId)
                            else -> {
                                val girl = presenter.getGirl()
                                girl?.let { bundle.putString(MomentsKeys.authorIdKey, it.authorId) }
                            }
                        }

                        bundle.putString(MomentsKeys.sourceKey, "author")
                        RxBus.get().post("START_MOMENTS_ACTIVITY", bundle)
                        SensorLogReporter.logClickWithGirl(
                            pageUrl,
                            presenter.getGirl(),
                            "",
                            "CARD",
                            "REDIRECT",
                            SensorsLogSender.Events.click_author_moment
                        )
                    }
                })
                momentsLayout?.let {
                    it.singleClick {
                        binding?.toMoments?.performClick()
                    }
                }
            } else {
                momentsLayout?.visibility = View.VISIBLE
            }
        } else {
            momentsLayout?.visibility = View.GONE
        }
    }


    /**
     * The recommend section shows only when there is at least one girl.
     */
    override fun showRecommend(dataList: java.util.ArrayList<Girl>?, startPosition: Int) {
        if (dataList != null && dataList.isNotEmpty()) {
            binding?.recommendListLayout?.visibility = View.VISIBLE
            recommendAdapter?.setDate(dataList)
        } else {
            binding?.recommendListLayout?.visibility = View.GONE
        }
    }

    /**
     * Reuses the list's adapter or creates one, using the mock video limit for mock authors or the
     * presenter's limit otherwise, and then inserts the videos. If creating the adapter fails, the
     * failure is reported and the videos are not inserted. The list or the empty tip is then
     * chosen from the size of data.
     */
    override fun showVideos(videos: ArrayList<Video>) {

        if (binding?.list != null) {
            var adapter: RecyclerView.Adapter<*>? = binding?.list?.adapter
            if (adapter == null) {
                try {
                    adapter = AuthorAdapter(
                        data, presenter.getGirl()!!, authorCallback, ChannelConfig.channel, if (authorType == "mock") CommonConfig.getInstance().getMockVideoLimit() else
                            presenter.getVideoLimit()?.toInt() ?: 0
                    )
                    binding?.list?.adapter = adapter
                } catch (e: Exception) {
                    CrashReport.postCatchedException(e)
                }
            }
            if (adapter != null) {
                (adapter as AuthorAdapter).insertVideos(videos)
            }
        }

        if (data.size != 0) {
            binding?.list?.visibility = View.VISIBLE
            binding?.emptyTip?.visibility = View.GONE
        } else {
            binding?.list?.visibility = View.GONE
            binding?.emptyTip?.visibility = View.VISIBLE
        }
    }


    /**
     * Lowers the gift's stored count in the panel after a send succeeds.
     */
    override fun showSendGiftSuccess(giftModel: GiftModel) {
        giftPanDialog?.decreaseStoreItem(giftModel)
    }


    /**
     * Creates the loading dialog once, which needs a context on that first call.
     */
    fun showLoading() {
        if (loading == null) {
            loading = ViewUtils.createLoadingDialog(context!!, "", true)
        }
        loading?.show()
    }

    /**
     * Lets the list adapter unlock the girl's videos, if the list already has an adapter.
     */
    override fun unlockView(girl: Girl) {
        binding?.list?.let {
            val adapter = it.adapter

            if (adapter != null) {
                (adapter as AuthorAdapter).unlockVideo(girl)
            }
        }
    }

    /**
     * Opens AuthorDetailActivity for another girl, after shifting the saved page names, using the
     * same argument keys that initData reads. The type is added only when it is non-empty, and the
     * swipe video url only when the girl has a first play url.
     */
    fun toAuthor(girl: Girl?) {
        // Restore the saved page trail, then shift it so the author page becomes the current one
        SensorLogReporter.setPreviousPageAlt(consumptionSecondPreviousPageBak)
        SensorLogReporter.setPreviousPageDefault(consumptionPreviousPageBak)
        SensorLogReporter.setTriggerPageDefault(consumptionTriggerPageBak)
        SensorLogReporter.setSecondPageName(SensorLogReporter.getFirstPageName())
        SensorLogReporter.setFirstPageName(UserSession.currentPage())
        SensorLogReporter.setPreviousPageAlt(SensorLogReporter.getPreviousPageDefault())
        SensorLogReporter.setPreviousPageDefault(SensorLogReporter.getTriggerPageDefault())
        SensorLogReporter.setTriggerPageDefault(UserSession.currentPage())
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
        // A null or empty resourceList or playUrlList leaves the video url out.
        if (!girl?.resourceList?.getOrNull(0)?.playUrlList?.getOrNull(0).isNullOrEmpty()) {
            bundle.putString(SWIPE_VIDEO_URL, girl?.resourceList?.getOrNull(0)?.playUrlList?.getOrNull(0))
        }
        val intent = Intent(context, AuthorDetailActivity::class.java)
        intent.putExtras(bundle)
        startActivity(intent)
    }


    fun toVideoCallPop(girl: Girl) {
        // The confirmation popup is shown only once the configured interval has passed
        if (System.currentTimeMillis() - CommonConfig.getInstance().getLastVideoCallPopTime() >= CommonConfig.getInstance().getVideoCallPopInterval()) {
            // For example, with an interval of 5,000 and the last popup 3,000 earlier, the call
            // starts directly; at 5,000 or more the popup offers adding coins or calling. Without
            // an activity nothing happens.
            activity?.let {
                PopuWindowsHint.showMakeVideoCallPop(
                    it,
                    girl,
                    { toAdd() },
                    { toVideoCall(girl) }
                )?.let { it1 ->
                    rootView?.let { root ->
                        it1.showPopup(
                            root,
                            it,
                            "showMakeVideoCallPopup AuthorFragment ",
                        )
                    }
                }
            }
        } else {
            toVideoCall(girl)
        }
    }

    /**
     * RANK_TO_VIDEO_CALL runs whichever click handler videoCall holds at that moment.
     */
    @Subscribe(thread = EventThread.MAIN_THREAD, tags = [Tag("RANK_TO_VIDEO_CALL")])
    fun toVideoall(s: String) {
        binding?.videoCall?.performClick()
    }

    /**
     * Repaints the page from the presenter's girl, and returns without a context or a girl. It can
     * run several times, so it rebuilds the list adapter and the profile rows each time, while the
     * live controller, gift divider and header pager are set up only once. authorId changes here
     * to the udid for chatGirl authors.
     */
    override fun updateAuthorInfo() {
        if (context == null) {
            return
        }
        presenter.getGirl()?.let { author ->
            author.roomInfo?.let { roomInfo ->
                if (roomInfo.getPlaySec() > 0 && liveController == null) {
                    liveController = AuthorLiveController()
                    val avatarUrl = author.avatarList?.getOrNull(0)?.url ?: ""
                    binding?.includeAuthorLive?.run {
                        liveTextureview.singleClick {
                            onLiveDragLayoutClick(author, liveTextureview)
                        }
                    }
                    liveController?.run {
                        val liveTextureview = binding?.includeAuthorLive?.liveTextureview!!
                        val liveDraglayout = binding?.includeAuthorLive?.liveDraglayout!!
                        // the flag before the callbacks keeps its default value
                        bind(
                            liveTextureview, liveDraglayout, activity, roomInfo, avatarUrl,
                            closeAction = { onLiveDragLayoutClose() },
                            callAction = { onLiveDragLayoutCall() },
                            onLoading = { binding?.includeAuthorLive?.liveLoadingIcon?.playAnimation() },
                            onPrepared = {
                                binding?.includeAuthorLive?.liveLoadingIcon?.visibility = View.GONE
                                binding?.includeAuthorLive?.liveTextureview?.visibility = View.VISIBLE
                            }
                        )
                    }
                    liveController?.onResume()
                }
            }
            blocked = author.blocked
            updateReportedOverlay(author.reported)

            setBlockedState()
            authorId = if (authorType == "chatGirl") {
                author.udid
            } else {
                author.authorId
            }
            // The recharge icon shows only for a non-empty link, but its click is bound either
            // way.
            if (author.rechargeLink.isNullOrEmpty()) {
                binding?.coinsLink?.visibility = View.GONE
            } else {
                binding?.coinsLink?.visibility = View.VISIBLE
            }
            binding?.coinsLink?.singleClick {
                onRechargeLinkClick(author, it as ImageView)
            }
            // A free description takes priority over the VIP discount, and neither shows in live
            // call mode. BRONZE, SILVER and GOLD are the only labels set; other levels leave the
            // previous text.
            if (!author.freeDesc.isNullOrEmpty() && CommonConfig.getInstance().getCallType() != CallTypeKeys.live) {
                binding?.discountCl?.visibility = View.VISIBLE
                binding?.discountImage?.visibility = View.GONE
                binding?.discountTv?.text = author.freeDesc
                binding?.vipGradeTv?.visibility = View.GONE
            } else {
                val vipCallDiscountInfo = author.vipCallDiscountInfo
                if (vipCallDiscountInfo != null && CommonConfig.getInstance().getCallType() != CallTypeKeys.live) {
                    binding?.discountCl?.visibility = View.VISIBLE
                    binding?.discountImage?.visibility = View.VISIBLE
                    binding?.discountTv?.text = "${vipCallDiscountInfo.vipCallPrice}/min"
                    when (vipCallDiscountInfo.vipLevel) {
                        MedalLevels.bronze -> binding?.vipGradeTv?.text = "BRONZE"
                        MedalLevels.silver -> binding?.vipGradeTv?.text = "SILVER"
                        MedalLevels.golden -> binding?.vipGradeTv?.text = "GOLD"
                    }
                    binding?.discountCl?.singleClick {
                        onVipCallDiscountClick(vipCallDiscountInfo, it as ConstraintLayout)
                    }
                }
            }
            // The voice row needs a non-blank url. Any positive duration shows the fixed duration
            // string, not the number itself.
            if (author.voice != null && !author.voice?.voiceUrl.isNullOrBlank()) {
                binding?.info3?.visibility = View.VISIBLE
                if ((author.voice?.duration ?: 0L) > 0L) {
                    binding?.durationTv?.run {
                        visibility = View.VISIBLE
                        this@AuthorFragment.context?.let {
                            var showStr :String=this@AuthorFragment.getString(R.string.fragment_author_tv11)
                            text = showStr
                        }
                    }
                } else {
                    binding?.durationTv?.visibility = View.GONE
                }
                binding?.info3?.singleClick {
                    onVoiceClick(it as LinearLayout)
                }
            } else {
                binding?.info3?.visibility = View.INVISIBLE
            }
            // With showFree set, the coin row hides and the price text shows the fixed free
            // string.
            if (!author.showFree) {
                binding?.girlCoinPeerMinute?.text =
                    "${author.coinsPerMin ?: CommonConfig.getInstance().getDefaultCoinsPerMin()}\t"
            } else {
                binding?.llCoin?.visibility = View.GONE
                var showStr :String=this@AuthorFragment.getString(R.string.fragment_author_tv12)
                binding?.tvVideoCallPrice?.text = showStr
            }
            binding?.apply {
                girlName.text = author.nickname
                if (author.description.isNullOrBlank()) {
                    // With no description, an activeTime of 0 or 1 shows the fixed text, and 15
                    // shows "Active 15minutes ago".
                    if (author.activeTime == 0L || author.activeTime == 1L) {
                        var showStr :String=this@AuthorFragment.getString(R.string.fragment_author_tv13)
                        girlDesc.text = showStr
                    } else {
                        girlDesc.text = "Active ${author.activeTime}minutes ago"
                    }
                } else {
                    author.description?.let {
                        girlDesc.text = it
                    }
                }

                if (avatarLoadFailed) {
                    loadOptionIcon()
                }
                location.text = CountryHelper.getCountryName(author.locale, authorId)
                reply.text = "${author.replyRate}%"
                // When no age was passed, a girl age of 0 is replaced by a random age from 21 to
                // 30. The value is stored on the girl, so later repaints keep it.
                if (authorAge.isNullOrEmpty() || "0" == authorAge) {
                    if (author.age == 0) {
                        author.age = Random.nextInt(21, 31)
                        age.text = "${author.age}"
                    } else {
                        age.text = "${author.age}"
                    }
                } else {
                    age.text = authorAge
                }
               // Tags show with their counts in a wrapping row layout; with no tags, the label and
               // the list hide.
               if(!author.showTagList.isNullOrEmpty()){
                   userTagRv?.let { rv ->
                       tvLabel?.visibility=View.VISIBLE
                       rv.visibility=View.VISIBLE
                       val map = FlexboxLayoutManager(context)
                       map.flexDirection = FlexDirection.ROW
                       map.justifyContent = JustifyContent.FLEX_START
                       rv.run {
                           isNestedScrollingEnabled = false
                           isFocusable = false
                           layoutManager = map
                           val tagAdapter =
                               AuthorTagNumAdapter(
                                   R.layout.adapter_item_user_tag_num,
                                   author.showTagList
                               ).apply {
                                   setShowNum(true)
                               }
                           adapter = tagAdapter
                       }
                   }
               }else{
                   tvLabel?.visibility=View.GONE
                   userTagRv?.visibility=View.GONE
               }
                // Fills the gift strip with the girl's own gifts, or with the configured ones.
                initGiftPan(author.giftInfo?.giftInfoList)
                // Repaints the follow buttons. A match is always followed, spin is followed when
                // the follow container exists, and an empty origin follows the girl's liked flag.
                when (argFrom) {
                    ARG_FROM_MATCH -> {
                        showUnLike()
                    }
                    ARG_FROM_SPIN -> if (followCl != null) {
                        showUnLike()
                    }
                    "" -> if (author.liked) {
                        if (followCl != null) {
                            showUnLike()
                        }
                    } else if (followCl != null) {
                        showLike()
                    }
                }
                likeNum.text = "${author.likeCount}"
                report.singleClick {
                    onAuthorIconClick(this@AuthorFragment, it as ImageView)
                }
                blockedBtn.singleClick {
                    onUnblockClick(this@AuthorFragment, it as TextView)
                }
                message.singleClick {
                    onChatClick(this@AuthorFragment, it as LinearLayout)
                }
                // Rebuilds the adapter, then rebuilds otherList in a fixed order.
                // updateAuthorWhatsapp has to run after the other rows are added, because it is
                // the step that hands the rows to the adapter.
                initList()
                otherList.clear()
                showGuardGirl(author)
                showRankList(author.rankUserAvatarList)
                updateAuthorWhatsapp(author)
                showVideoCallStyle()
                // An activePeriod of "9-18" shows the active-time text with 9 and 18. A value
                // without "-", or with an empty side such as "9-", hides it.
                if (!author.activePeriod.isNullOrEmpty()) {
                    author.activePeriod?.let {
                        val l = it.split("-")
                        var d= ""
                        var k= ""
                        if(!l.isNullOrEmpty()&&l.size>1){
                            d = l[0]
                            k = if(l.size>1) l[1] else ""
                        }
                        if (d.isNotEmpty() && k.isNotEmpty()) {
                            tvActiveTime?.run {
                                visibility = View.VISIBLE
                                text = this@AuthorFragment.context?.getString(R.string.fragment_author_active_time, d, k)
                            }
                        } else {
                            tvActiveTime?.visibility = View.GONE
                        }
                    }
                } else {
                    tvActiveTime?.visibility = View.GONE
                }
                // Swipe mode hides the thumb, message button and call container, shows the pager
                // with a 430 dp header, and builds the pages through setTopVp. Plain mode uses a
                // 143 dp header.
                if (isFromSwipe) {
                    //显示向上滑动查看更多
                    binding?.clickControlLayout?.visibility=View.VISIBLE
                    binding?.swipeControlLayout?.visibility=View.VISIBLE
                    binding?.message?.visibility=View.GONE
                    binding?.thumb?.visibility=View.GONE
                    binding?.videoCallCl?.visibility=View.GONE
                    personalVp.visibility = View.VISIBLE
                    indicatorContainer.visibility = View.VISIBLE
                    val layoutParams = binding?.placeView?.layoutParams
                    layoutParams?.height = DensityUtils.dp(430f)
                    binding?.placeView?.layoutParams = layoutParams
                    binding?.placeViewBottom?.visibility=View.GONE
                    setTopVp(author)
                } else {
                    personalVp.visibility = View.GONE
                    indicatorContainer.visibility = View.GONE
                    binding?.clickControlLayout?.visibility=View.GONE
                    binding?.swipeControlLayout?.visibility=View.GONE
                    binding?.placeViewBottom?.visibility=View.VISIBLE
                    binding?.thumb?.visibility=View.VISIBLE
                    binding?.message?.visibility=View.VISIBLE
                    val layoutParams = binding?.placeView?.layoutParams
                    layoutParams?.height = DensityUtils.dp(143f)
                    binding?.placeView?.layoutParams = layoutParams
                }

                // sayHello switches the message button to the larger say-hi icon and text; false
                // leaves the button as it is.
                if (author.sayHello == true) {
                    ivMsg.layoutParams?.width = DensityUtils.dp(35f)
                    ivMsg.layoutParams?.height = DensityUtils.dp(35f)
                    ivMsg.setImageResource(
                        R.drawable.icon_author_fragment_say_hi
                    )
                    tvMsg.textResource = R.string.fragment_author_say_hi
                }
            }
        }
    }

    /**
     * Adds the whatsapp row and pushes otherList to the adapter, or does nothing without a
     * context. A passed number is shown as it is. An unlocked girl with a number shows that
     * number, an unlocked girl without one gets no row, and any other girl gets the buy text.
     */
    override fun updateAuthorWhatsapp(it: Girl) {
        if (context == null) return
        if (!whatsappAccount.isNullOrBlank()) {
            otherList.add(
                AuthorOtherBean(
                    AuthorOtherBean.whatsApp,
                    R.drawable.profile_whats_app,
                    resources.getString(R.string.whats_app),
                    whatsappAccount
                )
            )
        } else {
            if (it.unLockWhatsappNum && it.whatsAppNum.isNullOrBlank()) {
                // unlocked but no number yet: no whatsapp row
            } else if (it.unLockWhatsappNum && !it.whatsAppNum.isNullOrBlank()) {
                otherList.add(
                    AuthorOtherBean(
                        AuthorOtherBean.whatsApp,
                        R.drawable.profile_whats_app,
                        resources.getString(R.string.whats_app),
                        it.whatsAppNum.toString()
                    )
                )
            } else {
                otherList.add(
                    AuthorOtherBean(
                        AuthorOtherBean.whatsApp,
                        R.drawable.profile_whats_app,
                        resources.getString(R.string.whats_app),
                        resources.getString(R.string.buy_coin_vip_pop_new_tv7)
                    )
                )
            }
        }
        otherAdapter?.setDate(otherList)
    }

    /**
     * UPDATE_CARD_USED reloads the author data through refreshLoadData.
     */
    @Subscribe(tags = [Tag("UPDATE_CARD_USED")], thread = EventThread.MAIN_THREAD)
    fun updateCardUsed(arg: Int?) {
        refreshLoadData()
    }

    /**
     * Repaints the follow state from the girl and refreshes the list's unlock state; the list step
     * expects a loaded girl.
     */
    override fun updateSpinInfo() {
        val girl = presenter.getGirl()
        if (girl != null) {
            if (girl.liked) {
                showUnLike()
            } else {
                showLike()
            }
        }
        if (binding?.list != null) {
            (binding?.list?.adapter as AuthorAdapter?)?.refreshUnlock(presenter.getGirl()!!)
        }
    }

    /**
     * UNLOCK_GIRL matches the event id against authorId, so for chatGirl authors the event must
     * carry the udid once updateAuthorInfo has run.
     */
    @Subscribe(tags = [Tag("UNLOCK_GIRL")], thread = EventThread.MAIN_THREAD)
    fun updateUnlock(girlId: String) {
        if (girlId == authorId.toString()) {
            val girl = presenter.getGirl()
            if (girl != null) {
                girl.locked = false
                unlockView(girl)
            }
        }
    }

    /**
     * Picks the gift texts for "coinsBuyGift" and the call texts otherwise, the latter with the
     * girl's price per minute. Its click callback reloads the data only for non-gift purchases,
     * and the buy callbacks do nothing.
     */
    override fun showBuyPop(myBuyType: String, productType: Int, isVideoCall: Boolean, isInit: Boolean) {
        val title = if (myBuyType == "coinsBuyGift") {
            resources.getString(R.string.Buy_Vip_And_Coins_tv21)
        } else {
            resources.getString(R.string.Buy_Vip_And_Coins_tv22)
        }

        val content = if (myBuyType == "coinsBuyGift") {
            resources.getString(R.string.Buy_Vip_And_Coins_tv23)
        } else {
            resources.getString(R.string.Buy_Vip_And_Coins_tv24)
        }

        val hint = if (myBuyType == "coinsBuyGift") {
            resources.getString(R.string.Buy_Vip_And_Coins_tv25)
        } else {
            String.format(
                resources.getString(R.string.Buy_Vip_And_Coins_tv26),
                (presenter.getGirl()?.coinsPerMin ?: CommonConfig.getInstance().getCoinsPerMin()).toString()
            )
        }
        val hint2 = if (myBuyType == "coinsBuyGift") {
            resources.getString(R.string.Buy_Vip_And_Coins_tv27)
        } else {
            resources.getString(R.string.Buy_Vip_And_Coins_tv28)
        }

        val tag = if (myBuyType == "coinsBuyGift") "buy_live_gift" else "unlock_live_video"
        val profileId = authorId ?: ""
        val profileAvatar = authorAvator ?: ""
        val callId = ""
        showBuyVipAndCoins(
            productType, 0, title, content, hint, tag, profileId, profileAvatar, callId,
            hint2, myBuyType, {
                if (myBuyType != "coinsBuyGift") {
                    refreshLoadData()
                }
            }, object : BillingRepository.BuyCallBack {
                override fun buySuccess(type: Int) {}
                override fun buyFailed(reason: String) {}
            }
        )
    }

    /**
     * A code of 0 with a non-blank number charges the whatsapp coins with the girl's consume log
     * model and shows the number. Any other answer shows a toast and resets the row.
     */
    override fun updateWhatsapp(whatsAppResponse: WhatsAppResponse) {
        val url = whatsAppResponse.code
        if (url == 0 && !whatsAppResponse.data.isNullOrBlank()) {
            CommonConfig.getInstance().consumeCoins(
                "coinsPerWhatsapp",
                authorId.toString(),
                getConsumeLogModel(presenter.getGirl())
            )
            otherAdapter?.upDateWhatsApp(
                AuthorOtherBean(
                    AuthorOtherBean.whatsApp,
                    R.drawable.profile_whats_app,
                    resources.getString(R.string.whats_app),
                    whatsAppResponse.data.toString()
                )
            )
        } else {
            ToastUtils.showToast("The girl hasn't update her whatsapp")
            otherAdapter?.upDateWhatsApp(null)
        }
    }

    /**
     * Fills giftData for the gift strip in the profile. A non-empty list from the girl is used as
     * it is, with isDown false. A null or empty list takes the configured gifts, copying name and
     * coins, with isDown true. Tapping a gift logs the click and opens the gift panel.
     */
    private fun initGiftPan(giftList: List<GiftInfo.GiftInfoBean.GiftInfoListBean>?) {
        giftData.clear()
        var isDown = true
        // without gifts of its own, the panel falls back to the configured gift list
        giftList?.let { list ->
            if (list.isEmpty()) {
                val temp = CommonConfig.getInstance().getGiftList()
                temp?.forEach {
                    val bean = GiftInfo.GiftInfoBean.GiftInfoListBean()
                    bean.name = it.name
                    bean.num = it.coins
                    giftData.add(bean)
                }
            } else {
                isDown = false
                giftData.addAll(list)
            }
        } ?: run {
            val temp = CommonConfig.getInstance().getGiftList()
            temp?.forEach {
                val bean = GiftInfo.GiftInfoBean.GiftInfoListBean()
                bean.name = it.name
                bean.num = it.coins
                giftData.add(bean)
            }
        }
        context?.let {
            val linearLayoutManager2 = LinearLayoutManager(it, LinearLayoutManager.HORIZONTAL, false)
            binding?.giftList?.layoutManager = linearLayoutManager2
            binding?.giftList?.adapter = AuthorGiftAdapter(
                giftData,
                object : AuthorGiftAdapter.GiftSelectListener {

                    override fun onGiftSelected(gift: GiftInfo.GiftInfoBean.GiftInfoListBean) {
                        val uiLogJson = JSONObject()
                        try {
                            UiLogHandler.getInstance()
                                .reportEvent(SensorsLogSender.Events.click_cgProfile_gift, uiLogJson)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        initGiftPan()
                    }
                },
                isDown
            )
            // The divider is added only once, because updateAuthorInfo can run this method more
            // than once.
            if (binding?.giftList?.itemDecorationCount == 0) binding?.giftList?.addItemDecoration(DividerItemDecoration(it, LinearLayoutManager.HORIZONTAL))
        }
    }

    override fun insertMsg(msg: ChatItem, isSend: Boolean) {
    }

    override fun showFansContents(list: List<Girl.FansContentBean>?) {
    }

    @Subscribe(tags = [Tag("UPDATE_TASK")], thread = EventThread.MAIN_THREAD)
    fun updateTimes(ignore: String) {
    }

    override fun cpOutfitConfig(it: CpOutfitConfigBean?) {
    }

}
