/*
 * Builds the app's bottom-tab home screen and keeps its floating widgets in step with the selected
 * tab. The widgets are the recharge button, the treasure and feedback icons, the bind-phone bar,
 * the app notice banner and the tip bar. mList (pages), mTitles (display titles) and tabEntities
 * (bar entries) are built together from a configured list of tab names, or from a fixed four-tab
 * fallback, and then handed to initTab; currentPosition indexes all of them. Tab changes reach
 * selected either directly or through the pager's onPageSelected listener, and selected moves the
 * pager and bar and reruns the per-tab visibility checks. Most methods are RxBus subscribers that
 * turn tagged posts from other screens into tab switches, screen launches and dialogs on the main
 * thread. onCreate reports the launch, onViewCreated builds everything through initView, and
 * onDestroy cancels the delayed runnables the class posts.
 */
package lover.heart.date.sweet.sweetdate.home

import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.media.projection.MediaProjectionManager
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.MediaController

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager.widget.ViewPager

import app.analytics.LogKeys
import app.analytics.UserSession
import app.misc.MainThreadHelper
import app.navigation.AppNavigator
import network.ApiLocator

import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.example.PopuWindows.PopuWindowsHint
import com.example.coin.ui.add.AddFragment
import com.example.config.ThreadUtil
import com.example.config.AppLogger
import com.example.config.CacheKeyGlideUrl
import com.example.config.CommonConfig
import com.example.config.AppContextHolder
import com.example.config.DensityUtils
import com.example.config.ImageLoader2
import com.example.config.LinkClickUtils
import com.example.config.MmkvPreferences
import com.example.config.PopuWindows.HintPopup
import com.example.config.R
import com.example.config.RequestUrlBuilder
import com.example.config.StatusBarHelper
import com.example.config.SystemUtil
import com.example.config.ToastUtils
import com.example.config.ViewUtils
import com.example.config.base.BaseActivity
import com.example.config.base.fragment.BaseJavisFragment
import com.example.config.coin.AddActivity
import com.example.config.dialog.CollectionCoinsDialog
import com.example.config.log.umeng.log.SensorLogReporter
import com.example.config.log.umeng.log.SensorsLogSender
import com.example.config.log.umeng.log.UiLogHandler
import com.example.config.model.CallHistoryDaoUtils
import com.example.config.model.SlotShowLogNeed
import com.example.config.model.MomentsModelList
import com.example.config.model.ToLiveData
import com.example.config.model.MsgList
import com.example.other.chat.detail.ChatDetailActivity
import com.example.config.AppManager
import com.example.config.lottery.LotteryGameFragment
import com.example.config.tiger.TigerFragment
import com.example.config.model.CommandModel
import com.example.config.model.Girl
import com.example.config.BusAction
import com.example.config.model.liveroom.LiveRecommendItem
import com.example.config.model.liveroom.OpenLiveRoomBean
import com.example.config.singleClick
import com.example.config.view.BuyCountDownPopNewTwo
import com.example.config.view.BuyCountdownPopup
import com.example.config.view.NoScrollViewPager
import com.example.config.view.svgaframe.SvgaCache
import com.example.config.coin.PayWebActivity
import com.example.config.web.WebUrlConfig
import com.example.other.R as OtherR
import com.example.other.chat.HomeTabAdapter
import com.example.other.chat.list.ChatListFragment
import com.example.other.author.AuthorDetailActivity
import com.example.other.author.AuthorFragment
import com.example.other.outfit.OutfitStoreActivity
import com.example.other.rank.GirlRankTabFragment
import com.example.other.wealthlevel.WealthLevelActivity
import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import com.brasabex.video.live.MatchStartFragment
import com.brasabex.video.live.MatchTabFragment
import com.brasabex.video.live.live.LiveActivityMatchX

import tab.TabEntity

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList

import kotlin.jvm.JvmStatic

import lover.heart.date.sweet.sweetdate.R as AppR
import lover.heart.date.sweet.sweetdate.backpack.calls.FreeOrDiscountActivity
import lover.heart.date.sweet.sweetdate.databinding.FragmentHomeBinding
import lover.heart.date.sweet.sweetdate.databinding.LayoutBindPhoneBinding
import lover.heart.date.sweet.sweetdate.guide.GirlEnterActivity
import lover.heart.date.sweet.sweetdate.login.SelectLoginActivity
import lover.heart.date.sweet.sweetdate.meet.MeetTabFragment
import lover.heart.date.sweet.sweetdate.meet.RecommendTabFragment
import lover.heart.date.sweet.sweetdate.meet.recommend.RecommendFragment
import lover.heart.date.sweet.sweetdate.party.PartyActivity
import lover.heart.date.sweet.sweetdate.profile.AloneRankActivity
import lover.heart.date.sweet.sweetdate.profile.BlockedListActivity
import lover.heart.date.sweet.sweetdate.profile.ChargeRankActivity
import lover.heart.date.sweet.sweetdate.profile.CloseGirlActivity
import lover.heart.date.sweet.sweetdate.profile.dialog.PersonalInfoBottomSheetDialog
import lover.heart.date.sweet.sweetdate.view.dialog.HotGirlsDialog
import lover.heart.date.sweet.sweetdate.profile.ui.profile.ProfileFragment
import lover.heart.date.sweet.sweetdate.profile.ui.rank.HomeRankTabFragment
import lover.heart.date.sweet.sweetdate.spin.SpinFragment
import lover.heart.date.sweet.sweetdate.square.SquareFragment
import lover.heart.date.sweet.sweetdate.square.my.MySquareActivity
import lover.heart.date.sweet.sweetdate.square.details.SquareDetailsActivity
import lover.heart.date.sweet.sweetdate.square.details.SquareDetailsFragment
import lover.heart.date.sweet.sweetdate.view.showRateUs

import app.popup.PopupHelper

import medal.BackpackKeys
import medal.MsgListTabs
import app.constants.BooleanFlags
import app.constants.ChannelKeys
import app.constants.DeviceParams
import app.constants.EventTags
import app.constants.FreeOrDiscountKeys
import app.constants.HomeRoomKeys
import medal.LiveExtras
import app.constants.PageKeys
import app.constants.ParamKeys
import app.constants.PrefKeys
import app.constants.PurchaseSourceKeys
import medal.TabNames

import org.json.JSONException
import org.json.JSONObject

/**
 * The view is inflated once and cached in rootView, and the tab lists survive as fields, so a
 * second onCreateView reuses both instead of rebuilding the pager.
 */
class HomeFragment : BaseJavisFragment() {

    val TAG: String = HomeFragment::class.java.simpleName
    var mWidthPixels: Int = 0
    var isShowedGirlEnterGuide: Boolean = false
    /**
     * Index of the selected tab in mTitles, mList and the bar. It is set only by selected and
     * reset to 0 by refreshTab, and most readers bounds-check it against mTitles first because a
     * rebuild can shrink the list.
     */
    private var currentPosition = 0
    /**
     * Bound once from the cached rootView in onCreateView and never cleared here, so binding stays
     * usable for the fragment's lifetime; every access still goes through ?. because it is
     * nullable.
     */
    private var _binding: FragmentHomeBinding? = null

    private val binding get() = _binding
    var isStartScreen: Boolean = false
    var mDensityDpi: Int = 0
    var systemService: MediaProjectionManager? = null
    var showGirlEnterGuideLT: Long = 0
    private var mViewPager: NoScrollViewPager? = null
    /**
     * Pages handed to HomeTabAdapter, in bar order. initView builds tabs only while this is empty,
     * so a list restored in onActivityCreated or kept from an earlier view skips the rebuild.
     */
    private var mList: ArrayList<Fragment> = ArrayList()
    /**
     * Display titles such as "Call", "Meet" and "Message", looked up by exact string all through
     * the class (indexOf("Message"), contains("Call")). Per-tab checks lowercase them before
     * matching TabNames values.
     */
    private var mTitles: ArrayList<String> = ArrayList()
    private var viewpagerAdapter: HomeTabAdapter? = null
    /**
     * True only when the last Update_Show_Substep_Entrance post said to show and CommonConfig
     * holds substep data. controlRechargeCoinVis reads it to pick the special-offer label when no
     * SKU countdown is running.
     */
    var ivSubStep: Boolean = false
    /**
     * The ViewStub can inflate only once, so the inflated root is kept here, and a non-null value
     * tells chackBindPhoneNumberVisibility to reuse layoutBindPhoneBinding instead of inflating
     * again.
     */
    var bind_phone_vsRootView: View? = null
    private var layoutBindPhoneBinding: LayoutBindPhoneBinding? = null

    /**
     * The pending auto-hide for the app notice banner. Each path that hides the banner or
     * schedules a new timer cancels and nulls it first, so at most one timer is pending at a time.
     */
    var showAppNotifyRunnable: Runnable? = null
    private var buyCountDownPopPop: BuyCountdownPopup? = null
    private var buyCountDownPopPopTwo: BuyCountDownPopNewTwo? = null
    /**
     * Set by controlRechargeCoinVis only in its royal-pass branch and reset to false at the top of
     * each call. The recharge click reads it to add the royal-pass animation type or purchase
     * source.
     */
    private var isRoyalPassAnim: Boolean = false

    var mMediaController: MediaController? = null
    var intents: Intent? = null
    /**
     * Cached inflated layout, also used as the anchor view for the popups shown from this
     * fragment.
     */
    private var rootView: View? = null
    /**
     * Non-null while a girl-enter guide popup is scheduled or open. showGirlEnterGuide refuses to
     * schedule another, and either popup callback clears it.
     */
    var girlRunnable: Runnable? = null
    private var authorId = "-1"
    var mHeightPixels: Int = 0
    /**
     * Bar entries, one per tab, built beside mList and mTitles and passed to loveBar in initTab.
     */
    private var tabEntities = ArrayList<TabEntity>()
    private var param1: String? = null
    val REQUEST_CODE = 1
    private var param2: String? = null
    /**
     * The configured tab names last used to build the tabs. refreshTab compares incoming lists
     * against it; the fallback path in initView leaves it null.
     */
    private var mIndexTabList: List<String>? = null

    /**
     * Kept so initTab can replace it: the pager's listeners are cleared before this one is added,
     * so repeated rebuilds never stack listeners.
     */
    private var listener: ViewPager.OnPageChangeListener? = null

    /**
     * Argument keys used by other screens when they create this fragment; onCreate reads TERMINATE
     * and BACKSTART from the arguments.
     */
    companion object {
        private const val AUTHOR_ID = "authorId"
        private const val TERMINATE = "terminatePath"
        private const val BACKSTART = "backStart"
        private const val NOTIFICATION = "notification"
        private const val NOTIFY_CHANNEL_ID = "notifyChannelId"
        val authorId: String
            get() = AUTHOR_ID
        val terminate: String
            get() = TERMINATE
        val backStart: String
            get() = BACKSTART
        val notification: String
            get() = NOTIFICATION
        val notifyChannelId: String
            get() = NOTIFY_CHANNEL_ID

        /**
         * Stores the given name in the arguments under "key_play"; the other argument keys above
         * are not set here.
         */
        @JvmStatic
        fun newInstance(name: String): HomeFragment {
            val fragment = HomeFragment()
            val args = Bundle()
            args.putString("key_play", name)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A non-blank BACKSTART argument makes CommonConfig reinitialise session, account and
        // config data before anything else reads them. The TERMINATE value is read and discarded.
        arguments?.let {
            it.getString(TERMINATE, "")
            val isBackStart = it.getString(BACKSTART, "")
            if (!isBackStart.isNullOrBlank()) {
                CommonConfig.getInstance().initSessionData()
                CommonConfig.getInstance().initAccountUtil()
                CommonConfig.getInstance().initConfig()
            }
        }

        val DEFAULT: MmkvPreferences = MmkvPreferences.getDefault()
        // firstLaunchKey defaults to true, so the very first onCreate on a device reports launch
        // type 1 and then stores false; every later onCreate reports 0.
        val isFirstLaunch: Boolean = DEFAULT.getBoolean(PrefKeys.firstLaunchKey, true)

        // 1 when the install time lies less than three minutes back
        val isRecentInstall = if (System.currentTimeMillis() - MmkvPreferences.getDefault()
                .getLong(PrefKeys.AdKeysHolder.installTimeKey, 0L) < 3 * 60 * 1000L
        ) 1 else 0
        // A saved region wins; only an empty or missing value falls back to
        // SystemUtil.getRegion().
        val savedRegion: String = MmkvPreferences.getDefault().getString(PrefKeys.AdKeysHolder.regionKey, "") ?: ""
        val region = if (savedRegion.isEmpty()) SystemUtil.getRegion() else savedRegion
        // The gender defaults to "male" when nothing is saved and is lowercased before it is
        // reported, so "Female" goes out as "female".
        val gender: String? = MmkvPreferences.getDefault().getString(PrefKeys.AdKeysHolder.genderKey, "male")
        val lowerGender = gender?.lowercase() ?: "male"
        val avatar: String? = MmkvPreferences.getDefault().getString(PrefKeys.AdKeysHolder.avatarKey(), "")
        // An avatar that is a local file path (containing "file:/") or missing is reported as "",
        // so only a non-local value reaches reportLaunch.
        val avatarUrl: String = if (avatar == null || avatar.contains("file:/")) {
            ""
        } else {
            avatar
        }
        // Example: on first launch, with the install time saved 120000 ms ago, 120000 < 180000
        // gives isRecentInstall 1, and reportLaunch receives (1, 1, region, avatarUrl, gender).
        // With no install time saved, the default 0 makes the difference huge, so isRecentInstall
        // is 0.
        if (isFirstLaunch) {
            MmkvPreferences.getDefault().putBoolean(PrefKeys.firstLaunchKey, false)
            ApiLocator.reportLaunch(1, isRecentInstall, region, avatarUrl, lowerGender)
        } else {
            ApiLocator.reportLaunch(0, isRecentInstall, region, avatarUrl, lowerGender)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // When the saved state carries a value under "product", it replaces mList; a non-empty
        // list then makes initView skip building the tabs.
        val savedList = savedInstanceState?.getSerializable("product")
        if (savedList != null) {
            mList = savedList as ArrayList<Fragment>
        }
    }

    /**
     * Posted by initTab ten seconds after the adapter is set, so the off-screen page limit is
     * raised only after the first pages have loaded; onDestroy cancels it.
     */
    var updateLimitRunnable = Runnable {
        updateViewOffScreenPageLimit()
    }

    /**
     * initView needs the binding created in onCreateView, so it runs here rather than earlier.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        // The installment popup is shown at most once while the flag stays set: the flag is
        // written inside the delayed block, 500 ms later, right after the popup is requested.
        if (!CommonConfig.getInstance().isInstallmentPopShown()) {
            MainThreadHelper.postDelayed({
                AppLogger.info(TAG, "showInstallmentPop")
                CommonConfig.getInstance().showInstallmentPop()
                CommonConfig.getInstance().setInstallmentPopShown(true)
            }, 500)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        AppLogger.info(TAG, "onCreateView begin")
        // Inflation and binding happen only on the first call; later calls return the same
        // rootView, which keeps the pager, its adapter and the lists from being rebuilt.
        if (rootView == null) {
            rootView = inflater.inflate(
                AppR.layout.fragment_home, container, false
            )
            rootView?.let {
                _binding = FragmentHomeBinding.bind(it)
            }
        }
        AppLogger.info(TAG, "onCreateView end")
        return rootView
    }

    override fun onResume() {
        super.onResume()
        // A return reward that came after home was built (a match's command) shows once back home.
        if (!CommonConfig.getInstance().isBackRewardShown()) showBackRewardIfNeeded()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Case-insensitive, order-sensitive comparison with mIndexTabList. Example: stored
     * ["match","message"] and incoming ["MATCH","Message"] match, while ["message","match"] does
     * not. A null stored list counts as size 0, so any non-empty list differs from it.
     */
    fun isCompareSameTabList(indexTabList: List<String>): Boolean {
        if (indexTabList.size == (mIndexTabList?.size ?: 0)) {
            mIndexTabList?.forEachIndexed { index, tabName ->
                if (tabName.uppercase() != indexTabList[index].uppercase()) {
                    return false
                }
            }
            return true
        }

        return false

    }

    /**
     * Caches the display's density and pixel size from the given context's resources into the
     * three fields.
     */
    fun initData(it: Context) {
        val dm = it.resources.displayMetrics
        mDensityDpi = dm.densityDpi
        mWidthPixels = dm.widthPixels
        mHeightPixels = dm.heightPixels
    }

    /**
     * Keeps every page but the current one alive off screen. Example: 4 titles give a limit of 3,
     * so no page is destroyed when switching tabs. The early return skips the write when the limit
     * already matches.
     */
    private fun updateViewOffScreenPageLimit() {
        if (mViewPager?.offscreenPageLimit == mTitles.size - 1) {
            return
        }
        mViewPager?.offscreenPageLimit = mTitles.size - 1

    }

    /**
     * Builds the tabs on first use and wires the floating widgets' clicks; initView is called from
     * onViewCreated and expects binding to be set.
     */
    private fun initView() {
        if (CommonConfig.getInstance().needAdaptScreen()) {
            activity?.let {
                ViewUtils.adaptScreen(it)
            }
        }

        activity?.let {
            // The status-bar setup is handed the notice banner container, so the banner sits clear
            // of the status bar.
            StatusBarHelper.setup(it, binding?.appNotifyCl!!)
        }

        rootView?.let { v ->
            mViewPager = v.findViewById(AppR.id.viewpager)
            // Building runs only while mList is empty, so a cached view or a restored list keeps
            // its existing tabs.
            if (mList.size == 0) {
                mList = ArrayList()

                val mIndexTabNames = CommonConfig.getInstance().getIndexTabList()
                // When CommonConfig has no tab list in memory, it is refilled from the list
                // persisted in MMKV, so a cold start still uses the last configured tabs.
                if (mIndexTabNames == null || mIndexTabNames.isEmpty()) {
                    CommonConfig.getInstance().setIndexTabList(
                        MmkvPreferences.getDefault().getList(PrefKeys.indexTabListKey, String::class.java)
                    )
                }

                val indexTabData = CommonConfig.getInstance().getIndexTabList()
                // With a configured list, each name yields one page via addFragment and one bar
                // entry. "match" is renamed "call" for the page and the icons, but the original
                // name goes to getShowTitle, so "match" is labelled "Match".
                if (indexTabData != null && indexTabData.isNotEmpty()) {
                    val indexTabList = CommonConfig.getInstance().getIndexTabList()

                    mIndexTabList = indexTabList
                    indexTabList?.let {
                        if (mList.size > 0) {
                            mList.clear()
                        }
                        it.forEach { tab ->
                            val showTitle = if (tab == "match") {
                                "call"
                            } else {
                                tab
                            }

                            // addFragment always appends a page when a branch matches but adds a
                            // title only if it is not already in mTitles. So index alignment
                            // between mList and mTitles needs configured names that map to
                            // distinct titles. A name no branch matches adds neither a page nor a
                            // title, yet a bar entry is still added below.
                            addFragment(showTitle)

                            val tabEntity =
                                TabEntity(showTitle)
                            tabEntity.updateIcon(getTabIcons(showTitle)[0])
                            tabEntity.updatePressedIcon(getTabIcons(showTitle)[1])
                            tabEntity.updateTitle(getShowTitle(tab))
                            tabEntities.add(tabEntity)
                        }
                    }
                } else {
                    // Fallback when no list is configured: a fixed Call, Meet, Message and Profile
                    // set whose pages, titles and bar entries are added in the same order.
                    // mIndexTabList stays null, so the first non-empty REFRESH_HOME_TAB post
                    // always rebuilds.
                    if (mList.size > 0) {
                        mList.clear()
                    }
                    mList.add(MatchTabFragment.newInstance())
                    mList.add(RecommendTabFragment.newInstance())
                    mList.add(ChatListFragment.newInstance(1, HomeRoomKeys.home))
                    mList.add(ProfileFragment.newInstance())
                    val fallbackTabs = listOf(
                        TabNames.callTab(),
                        TabNames.meetRecommendTab(),
                        TabNames.messageTab(),
                        TabNames.profileTab()
                    )
                    mTitles.add("Call")
                    mTitles.add("Meet")
                    mTitles.add("Message")
                    mTitles.add("Profile")

                    fallbackTabs.forEach { mTitle ->
                        val tabEntity = TabEntity(mTitle)
                        tabEntity.updateIcon(getTabIcons(mTitle)[0])
                        tabEntity.updatePressedIcon(getTabIcons(mTitle)[1])
                        tabEntity.updateTitle(getShowTitle(mTitle))
                        tabEntities.add(tabEntity)
                    }
                }
                // Runs only when tabs were just built; otherwise the pager keeps the adapter it
                // already has.
                initTab()
            }
        }


        binding?.rechargeCoin?.let { rechargeCoin ->
            rechargeCoin.singleClick {
                // currentPosition picks the title the click happened under; it decides both the
                // logged entrance page and where the click leads.
                val tabName = mTitles[currentPosition]
                val properties = JSONObject()
                try {
                    // The lowercased title is matched against TabNames values to tag the coin
                    // entrance event, and anything unmatched is logged as the main page. A JSON
                    // failure is only printed and does not stop the navigation below.
                    when (tabName.lowercase()) {
                        TabNames.messageTab() -> {
                            properties.put(LogKeys.coinEntrancePage, UserSession.messagePage)
                        }

                        TabNames.meetRecommendTab() -> {
                            properties.put(LogKeys.coinEntrancePage, UserSession.homePage)
                        }

                        TabNames.callTab() -> {
                            properties.put(LogKeys.coinEntrancePage, UserSession.callPage)
                        }

                        else -> {
                            properties.put(LogKeys.coinEntrancePage, UserSession.mainPage)
                        }
                    }
                    UiLogHandler.getInstance()
                        .reportEvent(SensorsLogSender.Events.click_coinEntrance, properties)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // On the Message tab the click opens the full add-coins screen. On every other tab
                // it opens the quick-buy popup at the bottom of the window.
                when (tabName.lowercase()) {
                    TabNames.messageTab() -> {
                        if (context != null) {
                            SensorLogReporter.setPreviousPageDefault(UserSession.mainPage)
                            SensorLogReporter.setFirstPageName(UserSession.addCoinsPage)
                            SensorLogReporter.setGameTriggerName(UserSession.rechargeButton)

                            val intent = Intent(context, AddActivity::class.java)
                            // isRoyalPassAnim was set by the last controlRechargeCoinVis call, so
                            // the royal-pass animation type is added only while the button shows
                            // the royal-pass label.
                            if (isRoyalPassAnim) {
                                intent.putExtra(AddFragment.animTypeKey, PurchaseSourceKeys.royalPass)

                            }
                            intent.putExtra(AddFragment.buyReasonKey, PageKeys.rechargeFloating)
                            startActivity(intent)
                        }
                    }

                    else -> {
                        SensorLogReporter.setPreviousPageDefault(UserSession.mainPage)
                        SensorLogReporter.setFirstPageName(UserSession.rechargePopPage)
                        SensorLogReporter.setGameTriggerName(UserSession.rechargeButton)

                        // The popup's item callback opens a live room only when the tapped item is
                        // a Girl and the fragment still has a context, tagging the entry as
                        // "home_coin_pack".
                        activity?.let {
                            val popView = ViewUtils.showBuyEasyPopup(
                                it,
                                "recharge_floating",
                                1,
                                0,
                                "",
                                { it1 ->
                                    if (context != null) {
                                        (it1 as? Girl)?.let { girl ->
                                            AppNavigator.openLiveRoomFromGirl(
                                                girl,
                                                requireContext(),
                                                "home_coin_pack"
                                            )
                                        }
                                    }
                                },
                                HomePopDismissListener(),
                                HomePopBuyCallback(),
                                "",
                                "",
                                "",
                                PageKeys.rechargeFloating,
                                "0",
                                "",
                                "",
                                "",
                                -1,
                                purchaseSource = if (isRoyalPassAnim) {
                                    PurchaseSourceKeys.royalPass
                                } else {
                                    ""
                                },
                            )
                            val window = it.window
                            // Anchored to the activity window's decor view so the popup spans the
                            // screen bottom regardless of which tab page is showing.
                            popView?.showAtLocation(window?.decorView, Gravity.BOTTOM, 0, 0)
                        }
                    }
                }
            }
        }

        // Sets the treasure icon for the tab selected at build time; selected repeats this on
        // every tab change.
        checkTreasureVisibility()

        binding?.treasureIv?.let { treasureIv ->
            treasureIv.singleClick {
                val intent = Intent(activity, PayWebActivity::class.java)
                val bundle = Bundle()
                val params = mutableMapOf<String, String>()
                // The query string comes from an empty parameter map, so the URL is the treasure
                // URL plus whatever buildQueryString produces for no parameters.
                bundle.putString("URL", WebUrlConfig.treasureUrl() + RequestUrlBuilder.buildQueryString(params))
                intent.putExtras(bundle)
                startActivity(intent)

                // tabName turns the profile tab into "Account", so the logged page_url for a click
                // there reads "Account" rather than the title.
                val pageURL = this.tabName
                val properties = JSONObject()
                try {
                    properties.put(LogKeys.getElementType(), "ICON")
                    properties.put(LogKeys.elementName(), "earn_coins")
                    properties.put(LogKeys.actionType, "REDIRECT")
                    properties.put("page_url", pageURL)

                    UiLogHandler.getInstance().reportClick(properties)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        val ivHead = context
        if (ivHead != null) {
            // Without an official-account avatar in the config, the bundled feedback icon is
            // shown; either way the image is cropped to a circle.
            if (CommonConfig.getInstance().getConfigData()?.officialAccount?.avatar.isNullOrEmpty()) {
                ImageLoader2.with(ivHead).load(R.drawable.icon_feedback).circleCrop()
                    .into(binding?.feedbackIv!!)
            } else {
                ImageLoader2.with(ivHead)
                    .load(CacheKeyGlideUrl(CommonConfig.getInstance().getConfigData()?.officialAccount?.avatar))
                    .circleCrop().into(binding?.feedbackIv!!)
            }
        }
        // The page-name setters run before openFeedback so the feedback screen's events are
        // attributed to the main page as their source.
        binding?.feedbackIv?.let { feedbackLayout ->
            feedbackLayout.singleClick {
                activity?.let {
                    SensorLogReporter.setPreviousPageDefault(UserSession.feedbackPage)
                    SensorLogReporter.setFirstPageName(UserSession.feedbackChatPage)
                    SensorLogReporter.setPreviousPageAlt(UserSession.mainPage)
                    SensorLogReporter.setFirstPageName(UserSession.feedbackPage)
                    SensorLogReporter.setTriggerPageDefault(UserSession.feedbackChatPage)
                    AppNavigator.openFeedback(it)
                }
            }
        }

        // Checked on first build; onResume asks again later while the shown flag is still false.
        showBackRewardIfNeeded()
    }

    /**
     * Shows the return-reward popup at most once per cleared flag. The check runs 500 ms after the
     * call, and when no reward data exists the flag is set as well, so later onResume calls skip
     * it until the flag is cleared.
     */
    private fun showBackRewardIfNeeded() {
        MainThreadHelper.postDelayed({
            val isRewardBackData = CommonConfig.getInstance().getBackRewardData()
            if (isRewardBackData != null && !CommonConfig.getInstance().isBackRewardShown()) {
                activity?.let { a ->
                    var pop: HintPopup? = null
                    var isData = false
                    // The callback passed last runs on the popup's claim action; title,
                    // description and coin count come straight from the reward data.
                    pop = PopuWindowsHint.showRegressionPopup(a,
                        CommonConfig.getInstance().getBackRewardData()!!.title,
                        CommonConfig.getInstance().getBackRewardData()!!.desc,
                        CommonConfig.getInstance().getBackRewardData()!!.freeCoins.toString(),
                        ""
                    ) {
                        // isData blocks a second request while one is in flight; both result
                        // handlers reset it, so a failed claim can be retried.
                        if (!isData) {
                            isData = true
                            ApiLocator.getApi().getBackFreeCoins()
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread()).subscribe({
                                    isData = false
                                    // Example: with 100 coins and a reward of 50, code 0 stores
                                    // 150 and posts "150" under UPDATE_TASK so listeners can
                                    // refresh their coin count. Any other code shows the server
                                    // message, or a default when it is null.
                                    if (it?.code == 0) {
                                        CommonConfig.getInstance().setCoins(
                                            CommonConfig.getInstance().getCoins() + CommonConfig.getInstance().getBackRewardData()!!.freeCoins
                                        )
                                        RxBus.get().post("UPDATE_TASK", CommonConfig.getInstance().getCoins().toString())
                                        ToastUtils.showToast("Return reward received successfully")
                                        PopuWindowsHint.showRewardSuccess(
                                            a,
                                            CommonConfig.getInstance().getBackRewardData()!!.freeCoins.toString()
                                        )
                                    } else {
                                        val message = it?.msg ?: "Return reward failed"
                                        ToastUtils.showToast(message)
                                    }
                                }, {
                                    // A network or parsing error reaches here rather than the
                                    // success handler; it only toasts, and the coin count is left
                                    // unchanged.
                                    isData = false
                                    ToastUtils.showToast("Return reward failed")
                                })


                            // The claim click is logged with the reward amount even while the
                            // request is still pending.
                            val properties = JSONObject()
                            try {
                                properties.put(LogKeys.elementName(), "claim")
                                properties.put(
                                    LogKeys.actionType, "REDIRECT"
                                )
                                properties.put(
                                    LogKeys.freeCoins,
                                    CommonConfig.getInstance().getBackRewardData()!!.freeCoins
                                )
                                UiLogHandler.getInstance()
                                    .reportEvent(SensorsLogSender.Events.click_free_coins_for_back, properties)

                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                        // The popup closes on every claim tap, including taps ignored because a
                        // request was already in flight.
                        pop?.dismiss()
                    }
                    rootView?.let {
                        // showSafely gets the activity as well as the anchor, presumably to guard
                        // against a closing host; the popup appears only when rootView exists.
                        pop?.showSafely(it, a, "HomeFragment showRegressPop")
                    }
                    // Set as soon as the popup is requested, not on claim, so dismissing without
                    // claiming also counts as shown.
                    CommonConfig.getInstance().setBackRewardShown(true)
                    val properties = JSONObject()
                    try {
                        properties.put(
                            LogKeys.freeCoins,
                            CommonConfig.getInstance().getBackRewardData()!!.freeCoins
                        )
                        UiLogHandler.getInstance()
                            .reportEvent(SensorsLogSender.Events.free_coins_for_back_pop, properties)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            } else {
                // No reward data, or already shown: the flag is set so onResume stops calling
                // this.
                CommonConfig.getInstance().setBackRewardShown(true)
            }
        }, 500)
    }

    @Subscribe(
        tags = [Tag("OPEN_BACK_PACK")],
        thread = EventThread.MAIN_THREAD
    )
    /**
     * A null tab name opens the backpack on its default tab.
     */
    fun openBackpack(a: String?) {
        activity?.let {
            AppNavigator.openBackpack(it, a ?: BackpackKeys.defaultTab)
        }
    }

    @Subscribe(
        tags = [Tag("OPEN_LIVE_ROOM_ACTIVITY")],
        thread = EventThread.MAIN_THREAD
    )
    fun openLiveRoomActivity(openLiveRoomBean: OpenLiveRoomBean?) {
        // A live recommendation takes priority over a girl when the post carries both; a null
        // channel becomes "".
        if (openLiveRoomBean?.liveRecommendItem != null) {
            openLiveRoomBean.let {
                it.liveRecommendItem?.let { live ->
                    AppNavigator.openLiveRoom(
                        live,
                        activity as Context,
                        openLiveRoomBean.inputChanncel ?: ""
                    )
                }
            }

        } else {
            // With neither a recommendation nor a girl in the post, nothing opens.
            if (openLiveRoomBean?.girl != null) {
                openLiveRoomBean.girl?.let {
                    AppNavigator.openLiveRoomFromGirl(
                        it,
                        activity as Context,
                        openLiveRoomBean.inputChanncel ?: ""
                    )
                }
            }
        }

    }

    @Subscribe(
        tags = [Tag("OPEN_PARTY_ACTIVITY")],
        thread = EventThread.MAIN_THREAD
    )
    /**
     * The argument is ignored; any post opens the party screen.
     */
    fun openPartyActivity(a: String?) {
        startActivity(Intent(activity, PartyActivity::class.java))
    }

    @Subscribe(
        tags = [Tag("OPEN_PLAY_VIDEO")],
        thread = EventThread.MAIN_THREAD
    )
    /**
     * A null bundle or a missing activity does nothing. The girl must be present under
     * freeOrDiscountData, and a missing id is passed as -1.
     */
    fun openPlayVideo(arg: Bundle?) {
        activity?.let { a ->
            if (arg == null) return@let
            val rechargeFrom = arg.getString(FreeOrDiscountKeys.freeOrDiscountType) ?: ""
            val girl: Girl = arg.getSerializable(FreeOrDiscountKeys.freeOrDiscountData) as Girl
            val freeBtnBundleDefValue = -1
            var freeBtnBundle = arg.getInt(FreeOrDiscountKeys.freeOrDiscountId, freeBtnBundleDefValue)
            AppNavigator.openVideoPlayer(a, girl, rechargeFrom, freeBtnBundle)
        }
    }

    @Subscribe(
        tags = [Tag("START_FREE_OR_DISCOUNT")],
        thread = EventThread.MAIN_THREAD
    )
    /**
     * Reads the type and id from the FreeOrDiscountKeys entries and always sets the previous page
     * to the backpack. A missing id becomes 0, which is getInt's default.
     */
    fun startFreeOrDiscount(arg: Bundle?) {
        arg?.let {
            val intent = Intent(activity, FreeOrDiscountActivity::class.java)
            val rechargeFrom = arg.getString(FreeOrDiscountKeys.freeOrDiscountType, "")
            intent.putExtra("PARAMS_TYPE", rechargeFrom)
            var freeBtnBundle = arg.getInt(FreeOrDiscountKeys.freeOrDiscountId)
            intent.putExtra("PARAMS_ID", freeBtnBundle)
            intent.putExtra("PREVIOUS_PAGE", UserSession.backpackPage)
            startActivity(intent)
        }
    }

    @Subscribe(
        tags = [Tag("START_BACKPACK_AUTHOR_LIST_ACTIVITY")],
        thread = EventThread.MAIN_THREAD
    )
    /**
     * Same screen as startFreeOrDiscount, but reads ParamKeys entries and takes the previous page
     * from the bundle instead of fixing it to the backpack.
     */
    fun startFreeOrDiscountActivity(data: Bundle?) {
        data?.let {
            val intent = Intent(activity, FreeOrDiscountActivity::class.java)
            val type = data.getString(ParamKeys.paramsType) ?: ""
            intent.putExtra("PARAMS_TYPE", type)
            var freeBtnBundle = data.getInt(ParamKeys.paramsId)
            intent.putExtra("PARAMS_ID", freeBtnBundle)
            val page = data.getString(ParamKeys.previousPage) ?: ""
            intent.putExtra("PREVIOUS_PAGE", page)
            startActivity(intent)
        }
    }

    @Subscribe(
        tags = [Tag("PARTY_UPDATE_SIDE_BTN_TYPE_VISIBILITY")],
        thread = EventThread.MAIN_THREAD
    )
    /**
     * The flag is not read; any post makes CommonConfig refresh the side button.
     */
    fun partySwitchTipBarVisibility(isVisibility: String) {
        CommonConfig.getInstance().refreshSideBtn()
    }

    @Subscribe(
        tags = [Tag("REFRESH_HOME_TAB")],
        thread = EventThread.MAIN_THREAD
    )
    /**刷新首页*/
    fun refreshTab(indexTabList: ArrayList<String>) {
        // An empty list is ignored, so tabs are never emptied through this event.
        if (indexTabList.isEmpty()) return
        // An unchanged list (same names, ignoring case, in the same order) leaves the pager, the
        // pages and the selection untouched.
        if (!isCompareSameTabList(
                indexTabList
            )
        ) {
            // Rebuilds all three lists from scratch and clears the bar entries first so the bar
            // never holds entries for pages that no longer exist.
            mIndexTabList = indexTabList
            run {
                if (mList.size > 0) {
                    mList.clear()
                }
                mTitles.clear()
                binding?.loveBar?.setTabEntities(null)
                binding?.loveBar?.setShowBottomText(false)
                tabEntities.clear()
                // Selection returns to the first tab because the old index may not exist in the
                // new list.
                currentPosition = 0

                indexTabList.forEach { tab ->
                    val showTitle = if (tab == "match") {
                        "call"
                    } else {
                        tab
                    }

                    addFragment(showTitle)

                    val tabEntity =
                        TabEntity(showTitle)
                    tabEntity.updateIcon(getTabIcons(showTitle)[0])
                    tabEntity.updatePressedIcon(getTabIcons(showTitle)[1])
                    tabEntity.updateTitle(getShowTitle(tab))
                    tabEntities.add(tabEntity)
                }
            }
            // Creates a fresh adapter over the rebuilt mList and reselects tab 0.
            initTab()
        }
    }


    @Subscribe(
        tags = [Tag("REPORT_AUTHOR")],
        thread = EventThread.MAIN_THREAD
    )
    /**
     * Removes the reported user's call history entries when a user id is posted.
     */
    fun reportAuthor(udid: String?) {
        udid?.let {
            CallHistoryDaoUtils.deleteDaoUtils(it)
        }
    }

    @Subscribe(
        tags = [Tag("SHOW_ADMIN_CHAT_DETILA")],
        thread = EventThread.MAIN_THREAD
    )
    /**
     * The Boolean argument is ignored; any post opens the admin chat.
     */
    fun showAdminChatDetail(arg: Boolean?) {
        activity?.let {
            AppNavigator.openAdminChat(it)
        }
    }

    @Subscribe(
        tags = [Tag("SHOW_BLOCK_LIST_ACTIVITY")],
        thread = EventThread.MAIN_THREAD
    )
    fun showBlockListActivity(a: String?) {
        startActivity(Intent(activity, BlockedListActivity::class.java))
    }

    @Subscribe(
        tags = [Tag("SHOW_LOGIN_ACTIVITY")],
        thread = EventThread.MAIN_THREAD
    )
    fun showLogin(a: String?) {
        startActivity(Intent(activity, SelectLoginActivity::class.java))
    }

    @Subscribe(
        tags = [Tag("SHOW_APP_NOTIFY_SMALL_WINDOW")],
        thread = EventThread.MAIN_THREAD
    )
    /**
     * Re-evaluates the notice banner for the current tab after CommonConfig's notice changes.
     */
    fun updateAppNotify(arg: String?) {
        controlAppNotifyVis(currentPosition)
    }

    @Subscribe(
        tags = [Tag("NEW_EXPIRE_TIME")],
        thread = EventThread.MAIN_THREAD
    )
    fun updateCountDown(expireTime: String) {
        // Waits 300 ms before refreshing the recharge button, so the new expiry time is in place
        // first; the posted value itself is not read.
        ThreadUtil.runOnMainThreadDelayed({ controlRechargeCoinVis(currentPosition) }, 300)
    }

    @Subscribe(
        tags = [Tag("UPDATE_SHOW_FEED_BACK")],
        thread = EventThread.MAIN_THREAD
    )
    /**
     * Recomputes the feedback icon for the current tab after its config flag changes.
     */
    fun updateFeedBackIcon(arg: String?) {
        chackFeedBackVisibility()
    }

    @Subscribe(
        tags = [Tag("UPDATE_HOME_ROYAL_PASS")],
        thread = EventThread.MAIN_THREAD
    )
    fun updateRoyalPass(ignore: String) {
        controlRechargeCoinVis(currentPosition)
    }

    @Subscribe(
        tags = [Tag("BIND_PHONE_NUMBER")],
        thread = EventThread.MAIN_THREAD
    )
    /**
     * Recomputes the bind-phone bar after its reward amount changes.
     */
    fun updateShowBindPhoneNumber(arg: String?) {
        chackBindPhoneNumberVisibility()
    }

    @Subscribe(
        tags = [Tag("UPDATE_SHOW_DUOBAO")],
        thread = EventThread.MAIN_THREAD
    )
    /**
     * Recomputes the treasure icon for the current tab after its config flag changes.
     */
    fun updateShowDuoBao(arg: String?) {
        checkTreasureVisibility()
    }

    @Subscribe(tags = [Tag("Update_Show_Substep_Entrance")], thread = EventThread.MAIN_THREAD)
    fun updateShowSubstepEntrance(isShow: Boolean?) {
        AppLogger.info(TAG, "updateShowSubstepEntrance")
        // The entrance shows only when the post says true and substep data exists; a null post
        // counts as false.
        ivSubStep = isShow == true && CommonConfig.getInstance().getSubstepData() != null
        controlRechargeCoinVis(currentPosition)
    }

    @Subscribe(
        tags = [Tag("UPDATE_SIDE_BTN_TYPE")],
        thread = EventThread.MAIN_THREAD
    )
    fun updateSideBtnType(arg: String?) {
        // Posting the type already stored is a no-op. A null type is stored as the default type
        // before the tip bar is re-evaluated.
        if (CommonConfig.getInstance().getSideBtnType() == arg) {
            return
        }
        CommonConfig.getInstance().setSideBtnType(arg ?: ChannelKeys.defaultType)
        checkUpdateTipBarVisibility()
    }

    @Subscribe(
        tags = [Tag("HAS_BUY_SPECIAL")],
        thread = EventThread.MAIN_THREAD
    )
    fun updateSpecial(ignore: String) {
        controlRechargeCoinVis(currentPosition)
    }

    @Subscribe(
        tags = [Tag("SHOW_MSG_LIST"), Tag("PUSH_NOTIFICATION_PROFILE"), Tag("PUSH_NOTIFICATION_INDEX_TAB")],
        thread = EventThread.MAIN_THREAD
    )
    /**
     * Maps message, call and profile push tags to their tabs by exact title. When a title is
     * missing, indexOf returns -1, so selected moves nothing but still reruns the checks for the
     * current tab.
     */
    fun showTab(tabName: String) {
        if (tabName == EventTags.showMsgList
            || tabName == EventTags.pushMessage
            || tabName == EventTags.pushSystemMessage
            || tabName == EventTags.pushOfficialMessage
        ) {
            // Both push message kinds first switch to the Message tab and then open their own
            // screen on top of it.
            selected(mTitles.indexOf("Message"))
            if (tabName == EventTags.pushSystemMessage) {
                activity?.let {
                    AppNavigator.openSystemMessage(it)
                }
            } else if (tabName == EventTags.pushOfficialMessage) {
                activity?.let {
                    AppNavigator.openOfficialChat(it)
                }
            }
        } else if (tabName == EventTags.pushCall || tabName == EventTags.pushMatch) {
            // Call and match pushes both land on the "Call" tab, the title addFragment uses for
            // the call tab.
            selected(mTitles.indexOf("Call"))
        } else if (tabName == EventTags.pushProfile) {
            selected(mTitles.indexOf("Profile"))
        } else if (tabName == TabNames.momentsTab()) {
            // The moments tab's title is stored as the TabNames value itself, so the posted name
            // can be looked up directly; a missing tab leaves the selection unchanged.
            val tabIndex = mTitles.indexOf(tabName)
            if (tabIndex >= 0 && tabIndex < mTitles.size) {
                selected(tabIndex)
            }
        } else if (tabName == TabNames.meetRecommendTab()) {
            val tabIndex = mTitles.indexOf("Meet")
            if (tabIndex >= 0 && tabIndex < mTitles.size) {
                selected(tabIndex)
            }
        } else if (tabName == TabNames.messageTab()) {
            val tabIndex = mTitles.indexOf("Message")
            if (tabIndex >= 0 && tabIndex < mTitles.size) {
                selected(tabIndex)
            }
        } else if (tabName == MsgListTabs.likeTab) {
            // The profile's "Who likes me": the Message tab, with the like-me page over it.
            selected(mTitles.indexOf("Message"))
            activity?.let { AppNavigator.openLikePage(it) }
        } else {
            // Any tag not listed falls back to the second tab.
            selected(1)
        }

    }

    @Subscribe(
        tags = [Tag("START_MOMENTS_ACTIVITY")],
        thread = EventThread.MAIN_THREAD
    )
    fun startMomentsActivity(deviceId: Bundle?) {

        // A null bundle does nothing; missing fields are sent as "".
        deviceId?.let {
            val intent = Intent(context, MySquareActivity::class.java)
            intent.putExtra("DEVICEID", deviceId.getString(DeviceParams.deviceId) ?: "")
            intent.putExtra("USERUDID", deviceId.getString(DeviceParams.udid) ?: "")
            intent.putExtra("TYPE", deviceId.getString(DeviceParams.type) ?: "")
            startActivity(intent)
        }
    }

    // The entrances of the tabs and of the screens opened over home post these; home opens the screen each names.

    @Subscribe(tags = [Tag("SHOW_ALONE_RANK")], thread = EventThread.MAIN_THREAD)
    fun showAloneRank(toType: String?) {
        // The target section is passed through unchanged, including null.
        startActivity(Intent(activity, AloneRankActivity::class.java).putExtra(HomeRankTabFragment.TO_TYPE, toType))
    }

    @Subscribe(tags = [Tag("HOME_SHOW_TIGER"), Tag("SHOW_TIGER")], thread = EventThread.MAIN_THREAD)
    fun showTiger(need: SlotShowLogNeed?) {
        // The tiger game is shown against the pager as its anchor, so before the view is built the
        // post is dropped.
        val pager = mViewPager ?: return
        activity?.let { TigerFragment.newInstance("").show(it, pager, need?.pageName ?: "", need?.source ?: "") }
    }

    @Subscribe(tags = [Tag("HOME_SHOW_LOTTERY_GAME")], thread = EventThread.MAIN_THREAD)
    fun showLotteryGame(a: String?) {
        val pager = mViewPager ?: return
        activity?.let { LotteryGameFragment.newInstance().show(it, pager) }
    }

    @Subscribe(tags = [Tag("TO_SPIN")], thread = EventThread.MAIN_THREAD)
    fun toSpin(a: String?) {
        // Switches only when a "Spin" tab exists; otherwise the post is ignored.
        val tabIndex = mTitles.indexOf("Spin")
        if (tabIndex >= 0) selected(tabIndex)
    }

    @Subscribe(tags = [Tag("CHARGE_RANK_JUMP")], thread = EventThread.MAIN_THREAD)
    fun showChargeRank(girl: Girl) {
        startActivity(Intent(activity, ChargeRankActivity::class.java).putExtra(GirlRankTabFragment.girlKey, girl))
    }

    @Subscribe(tags = [Tag("OPEN_FOLLOW_GIRL_TAB_PAGE")], thread = EventThread.MAIN_THREAD)
    fun openFollowGirlTab(a: String?) {
        activity?.let { AppNavigator.openFollowGirlTab(it) }
    }

    /** The loved girls of the user whose id it carries; none (or "null") for one's own. */
    @Subscribe(tags = [Tag("CLOSE_GIRL_RANK_JUMP")], thread = EventThread.MAIN_THREAD)
    fun showCloseGirlRank(deviceId: String?) {
        // A null id is passed through as is, which the doc above treats as the user's own list.
        startActivity(Intent(activity, CloseGirlActivity::class.java).putExtra("deviceId", deviceId))
    }

    @Subscribe(tags = [Tag("CP_SPACE_JUMP")], thread = EventThread.MAIN_THREAD)
    fun openCoupleSpace(data: Bundle?) {
        activity?.let { AppNavigator.openCoupleZone(it, data) }
    }

    @Subscribe(tags = [Tag("JS_JUMP_GIRL_PROFILE")], thread = EventThread.MAIN_THREAD)
    fun openGirlProfile(girl: Girl) {
        // Opens the host's detail page with id, avatar, nickname and type taken from the posted
        // girl.
        val extras = Bundle()
        extras.putString(AuthorFragment.getAuthorUdidKey(), girl.udid)
        extras.putString(AuthorFragment.getAuthorAvatorKey(), girl.avatar)
        extras.putString(AuthorFragment.getAuthorNameKey(), girl.nickname)
        extras.putString(AuthorFragment.getAuthorTypeKey(), girl.type)
        startActivity(Intent(activity, AuthorDetailActivity::class.java).putExtras(extras))
    }

    /** A user's (not a host's) page, by the device id it carries. */
    @Subscribe(tags = [Tag("JUMP_TO_USER_DETAIL")], thread = EventThread.MAIN_THREAD)
    fun openUserDetail(deviceId: String?) {
        val extras = Bundle()
        extras.putString(AuthorFragment.getDeviceId(), deviceId)
        extras.putString(AuthorFragment.getAuthorTypeKey(), "real")
        startActivity(Intent(activity, AuthorDetailActivity::class.java).putExtras(extras))
    }

    @Subscribe(tags = [Tag("OPEN_OUTFIT_STORE")], thread = EventThread.MAIN_THREAD)
    fun openOutfitStore(data: Bundle?) {
        // A null bundle is replaced by an empty one so putExtras always gets a bundle.
        startActivity(Intent(activity, OutfitStoreActivity::class.java).putExtras(data ?: Bundle()))
    }

    @Subscribe(tags = [Tag("SHOW_LEVEL_HOME")], thread = EventThread.MAIN_THREAD)
    fun showLevelHome(tabType: String?) {
        // The tab type is passed through unchanged, including null.
        startActivity(Intent(activity, WealthLevelActivity::class.java).putExtra("TAB_TYPE", tabType))
    }

    /** The girls the backend recommends to a user with no likes yet (the I-like tab's list). */
    @Subscribe(tags = [Tag(BusAction.SHOW_HOT_GIRL)], thread = EventThread.MAIN_THREAD)
    fun showHotGirls(girls: ArrayList<Girl>) {
        activity?.let { HotGirlsDialog.newInstance(girls).show(it.supportFragmentManager, HotGirlsDialog.TAG) }
    }

    /** Shown over the screen on top (the shop or the purchase popup that posted it). */
    @Subscribe(tags = [Tag("TO_PERSONAL_INFO")], thread = EventThread.MAIN_THREAD)
    fun showPersonalInfo(a: String?) {
        (AppManager.getCurrentActivity() as? FragmentActivity)?.let {
            // Uses the activity on top of the app rather than this fragment's, so the sheet
            // appears over whichever screen posted the event.
            PersonalInfoBottomSheetDialog.newInstance().show(it.supportFragmentManager, PersonalInfoBottomSheetDialog.TAG)
        }
    }

    /** The can-call banner's host who is live: her room. */
    @Subscribe(tags = [Tag("TO_LIVE_ROOM_WITH_GIRL_INFO")], thread = EventThread.MAIN_THREAD)
    fun toLiveRoom(data: ToLiveData) {
        // Without a girl in the data, nothing opens.
        val girl = data.girl ?: return
        activity?.let { AppNavigator.openLiveRoomFromGirl(girl, it, data.inputChannel ?: "") }
    }

    /** A tapped message banner (CallNotificationManager) and a chat row in a live room's inbox: her chat, over the screen on show. */
    @Subscribe(tags = [Tag("OPEN_LIVE_ROOM_DETAIL_CHAT")], thread = EventThread.MAIN_THREAD)
    fun openDetailChat(item: MsgList.ItemList) {
        // A message without a user does nothing; otherwise the chat opens with that user's id,
        // name, avatar, type and gender plus the chat id.
        val user = item.user ?: return
        val extras = Bundle()
        extras.putString(ChatDetailActivity.getAuthorIdKey(), user.id)
        extras.putString(ChatDetailActivity.getNicknameKey(), user.nickname)
        extras.putString(ChatDetailActivity.getAvatarKey(), user.avatar)
        extras.putInt(ChatDetailActivity.getChatIdKey(), item.chatId)
        extras.putString(ChatDetailActivity.getAuthorTypeKey(), user.type)
        extras.putString(ChatDetailActivity.getGenderKey(), user.gender)
        startActivity(Intent(activity, ChatDetailActivity::class.java).putExtras(extras))
    }

    /** A guest in a live room, or an account the server signed out: the sign-in page. */
    @Subscribe(tags = [Tag("SHOW_LOGIN_PAGE"), Tag("KICKED_OUT")], thread = EventThread.MAIN_THREAD)
    fun showLoginPage(a: String?) {
        // Both tags share the login screen that SHOW_LOGIN_ACTIVITY opens.
        showLogin(a)
    }

    /** A moment shared in a chat: its detail page. */
    @Subscribe(tags = [Tag("JUMP_MOMENT_DETAIL")], thread = EventThread.MAIN_THREAD)
    fun openMomentDetail(item: MomentsModelList) {
        // The moment's author supplies the udid and country extras, so the item must carry a user.
        val intent = Intent(activity, SquareDetailsActivity::class.java)
        intent.putExtra(SquareDetailsFragment.getSourceChannel(), item.source_channel)
        intent.putExtra("SQUARE_ID", item.id)
        intent.putExtra("AUTHOR_UDID", item.user.udid)
        intent.putExtra("AUTHOR_COUNTRY", item.user.country)
        startActivity(intent)
    }

    @Subscribe(tags = [Tag("SHOW_RATE")], thread = EventThread.MAIN_THREAD)
    fun showRate(a: String?) {
        // The rate-us prompt is shown on the host activity; with no activity, nothing happens.
        activity?.showRateUs(null)
    }

    @Subscribe(
        tags = [Tag("SWITCH_PAGE")],
        thread = EventThread.MAIN_THREAD
    )
    /**
     * Only "0" is acted on, moving to the first tab; other values are ignored.
     */
    fun switchPage(page: String) {
        if ("0" == page) {
            selected(0)
        }
    }

    @Subscribe(
        tags = [Tag("UPDATE_UNREAD")],
        thread = EventThread.MAIN_THREAD
    )
    fun updateUnread(t: String) {
        if (mTitles.contains("Message")) {
            // The count must be an integer string. Zero or less clears the Message badge with an
            // empty string, and a positive count is shown as posted. Without a Message tab,
            // nothing changes.
            if (Integer.parseInt(t) <= 0) {
                binding?.loveBar?.setUnreadCount(mTitles.indexOf("Message"), "")
            } else {
                binding?.loveBar?.setUnreadCount(mTitles.indexOf("Message"), t)
            }
        }
    }

    /**
     * The picture-in-picture live room is closed first via the bus, then the page names are set
     * and the match live screen starts with the match data under "data".
     */
    fun toLive() {
        RxBus.get().post("CLOSE_LIVE_ROOM_PICTURE_IN_PICTURE", "")
        SensorLogReporter.setFirstPageName(UserSession.livePage)
        SensorLogReporter.setPreviousPageDefault(UserSession.matchLivePage)
        SensorLogReporter.setTriggerPageDefault(UserSession.livePage)
        SensorLogReporter.setFirstPageName(UserSession.matchLivePage)
        SensorLogReporter.setPreviousPageAlt(UserSession.mainPage)
        val intent = Intent(context, LiveActivityMatchX::class.java)
        intent.putExtra("data", LiveExtras.matchData)
        startActivity(intent)
    }

    /**
     * Called from the bar's tap listener. Moving the pager fires onPageSelected, and so selected,
     * only when the item actually changes.
     */
    private fun onTabSelected(position: Int) {
        CommonConfig.getInstance().setCurrentTabIndex(position)
        mViewPager?.setCurrentItem(position, false)
        if (mTitles[position] == "Message") {
            // Tapping Message posts SHOW_MSG_LIST, which showTab here also receives, so the
            // Message tab is selected again through that path.
            RxBus.get().post("SHOW_MSG_LIST", EventTags.showMsgList)
        }
        // The recharge button is updated here and in initTab but not in selected, so a tap path
        // must call it explicitly.
        controlRechargeCoinVis(position)

        val properties = JSONObject()
        try {
            properties.put(LogKeys.elementName(), mTitles[position])
            properties.put(LogKeys.getElementType(), "TAB")
            properties.put(LogKeys.actionType, "REDIRECT")
            UiLogHandler.getInstance().reportClick(properties)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    @Subscribe(
        tags = [Tag("HIDE_LINE")],
        thread = EventThread.MAIN_THREAD
    )
    /**
     * "1" hides the divider on the Call tab; any other value shows it.
     */
    fun hideLine(hide: String) {
        if ("1" == hide) {
            binding?.loveBar?.setLineVisible(mTitles.indexOf("Call"), false)
        } else {
            binding?.loveBar?.setLineVisible(mTitles.indexOf("Call"), true)
        }
    }

    /**
     * The selected tab's title for logging, "" when currentPosition is out of range. The profile
     * tab is reported as "Account".
     */
    val tabName: String
        get() {
            var pageURL = ""
            if (currentPosition < mTitles.size && currentPosition >= 0) {
                pageURL = mTitles[currentPosition]
            }
            return when (pageURL.lowercase()) {
                TabNames.profileTab() -> {
                    "Account"
                }

                else -> {
                    pageURL
                }
            }
        }

    /**
     * The feedback icon shows only on the Message tab and only when the config allows it; an
     * out-of-range position leaves it as it is.
     */
    fun chackFeedBackVisibility() {
        if (currentPosition < mTitles.size && currentPosition >= 0) {
            when (mTitles[currentPosition].lowercase()) {
                TabNames.messageTab() -> {
                    if (CommonConfig.getInstance()
                            .isShowFeedback()
                    ) binding?.feedbackIv?.visibility = View.VISIBLE else binding?.feedbackIv?.visibility =
                        View.GONE
                }

                else -> {
                    binding?.feedbackIv?.visibility = View.GONE
                }
            }
        }
    }

    /**
     * The bar shows on rank, profile and meet-recommend tabs while an unclaimed reward (coins > 0)
     * exists; both click handlers store 0, which hides it on later checks.
     */
    fun chackBindPhoneNumberVisibility() {
        if (currentPosition < mTitles.size && currentPosition >= 0) {
            val showString: String = mTitles[currentPosition]
            val accountPhoneStatus: Int = CommonConfig.getInstance().getBindPhoneCoins()!!
            val lowerName: String = showString.lowercase()
            if (accountPhoneStatus > 0 && (lowerName == TabNames.rankTab() || lowerName == TabNames.profileTab() || lowerName == TabNames.meetRecommendTab())) {
                // The first time the bar is needed, the ViewStub is inflated and bound; later
                // calls reuse that binding.
                if (bind_phone_vsRootView == null) {
                    bind_phone_vsRootView = binding?.bindPhoneVs?.inflate()
                    layoutBindPhoneBinding = bind_phone_vsRootView?.let {
                        LayoutBindPhoneBinding.bind(
                            it
                        )
                    }
                }
                layoutBindPhoneBinding?.bindPhoneCl?.visibility = View.VISIBLE

                layoutBindPhoneBinding?.bindPhoneCl?.let { clBindPhone ->
                    clBindPhone.singleClick {
                        // The dialog is shown on the app's current activity, with the reward
                        // amount in the title and in the formatted description.
                        CommonConfig.getInstance().getBindPhoneCoins()?.let { lixBindPhoneThree ->
                            val fragActivity: FragmentActivity? = (AppContextHolder.getCurrentActivity() as? FragmentActivity)
                            fragActivity?.let {
                                val dataBean = CommandModel.DataBean()
                                dataBean.coins = lixBindPhoneThree
                                dataBean.title = resources
                                    .getString(R.string.collection_coins_layout_tv1)
                                dataBean.desc = String.format(
                                    resources.getString(R.string.collection_coins_layout_tv3),
                                    lixBindPhoneThree
                                )
                                val data = CommandModel()
                                data.data = dataBean
                                val fragment = CollectionCoinsDialog.newInstance(data)
                                fragment.show(it.supportFragmentManager, "CollectionCoinsDialog")

                                // Claiming hides the bar and zeroes the reward so the bar stays
                                // hidden on every tab afterwards.
                                layoutBindPhoneBinding?.bindPhoneCl?.visibility = View.GONE
                                CommonConfig.getInstance().setBindPhoneCoins(0)
                            }
                        }
                    }
                }

                layoutBindPhoneBinding?.bindClose?.let { bindClose ->
                    bindClose.singleClick {
                        // Closing discards the reward the same way as claiming, without showing
                        // the dialog.
                        layoutBindPhoneBinding?.bindPhoneCl?.visibility = View.GONE
                        CommonConfig.getInstance().setBindPhoneCoins(0)
                    }
                }
            } else {
                // Every other tab, and a zero reward, hides the bar; before first inflation this
                // does nothing because the binding is still null.
                layoutBindPhoneBinding?.bindPhoneCl?.visibility = View.GONE
            }
        }
    }

    /**
     * The treasure icon is hidden on the call and recommend tabs; on every other tab the config
     * decides.
     */
    private fun checkTreasureVisibility() {
        if (currentPosition < mTitles.size && currentPosition >= 0) {
            when (mTitles[currentPosition].lowercase()) {
                TabNames.callTab() -> {
                    binding?.treasureIv?.visibility = View.GONE
                }

                TabNames.recommendTab(), TabNames.meetRecommendTab() -> {
                    binding?.treasureIv?.visibility = View.GONE
                }

                else -> {
                    treasureVisibilitySet()
                }
            }
        }
    }

    /**
     * Shows or hides the treasure icon purely from CommonConfig's isShowTreasure flag.
     */
    private fun treasureVisibilitySet() {
        if (CommonConfig.getInstance().isShowTreasure()) {
            binding?.treasureIv?.visibility = View.VISIBLE
        } else {
            binding?.treasureIv?.visibility = View.GONE
        }
    }

    /**
     * Chooses a flag per tab and hands it to partySwitchTipBarVisibility, which calls
     * CommonConfig's refreshSideBtn.
     */
    fun checkUpdateTipBarVisibility() {
        if (currentPosition < mTitles.size && currentPosition >= 0) {
            when (mTitles[currentPosition].lowercase()) {
                TabNames.meetRecommendTab() -> {
                    if (currentPosition < mList.size) {
                        // On the meet-recommend tab, the flag depends on whether the recommend
                        // page currently shows its hot sub-tab; any other page type there gives
                        // false.
                        if (mList[currentPosition] is RecommendTabFragment) {
                            if ((mList[currentPosition] as RecommendTabFragment).currentHotTab()) {
                                partySwitchTipBarVisibility(BooleanFlags.trueFlag)
                            } else {
                                partySwitchTipBarVisibility(BooleanFlags.falseFlag)
                            }
                        } else {
                            partySwitchTipBarVisibility(BooleanFlags.falseFlag)
                        }
                    }
                }

                TabNames.callTab() -> {
                    partySwitchTipBarVisibility(BooleanFlags.trueFlag)
                }

                TabNames.profileTab() -> {
                    partySwitchTipBarVisibility(BooleanFlags.trueFlag)
                }

                TabNames.messageTab() -> {
                    // The Message tab passes true only when a tip-bar notice text is present.
                    val notice = CommonConfig.getInstance().getTipBarNotice()
                    if (notice.isNullOrEmpty()) {
                        partySwitchTipBarVisibility(BooleanFlags.falseFlag)
                    } else {
                        partySwitchTipBarVisibility(BooleanFlags.trueFlag)
                    }
                }

                else -> {
                    partySwitchTipBarVisibility(BooleanFlags.falseFlag)
                }
            }
        }
    }

    /**
     * The profile tab clears the host's screen-capture setting and other tabs update it; hosts
     * that are not BaseActivity are left alone.
     */
    fun checkUpdateScreenCapture() {
        if (currentPosition < mTitles.size && currentPosition >= 0) {
            when (mTitles[currentPosition].lowercase()) {
                TabNames.profileTab() -> {
                    (activity as? BaseActivity)?.clearSetScreenCapture()
                }

                else -> {
                    (activity as? BaseActivity)?.updateSetScreenCapture()
                }

            }

        }
    }

    /**
     * Stops the countdown and clears the SVGA cache before the base teardown, then cancels the
     * girl-guide, notice and page-limit runnables so none run after the fragment is gone.
     */
    override fun onDestroy() {
        binding?.rechargeCoin?.stopCountDown()
        SvgaCache.clear()
        super.onDestroy()
        girlRunnable?.let { MainThreadHelper.cancel(it) }
        showAppNotifyRunnable?.let {
            MainThreadHelper.cancel(it)
            showAppNotifyRunnable = null
        }

        MainThreadHelper.cancel(updateLimitRunnable)
    }
    /**
     * Stops the countdown again at detach, in case the fragment detaches without onDestroy having
     * stopped it.
     */
    override fun onDetach() {
        binding?.rechargeCoin?.stopCountDown()
        super.onDetach()
    }

    /**
     * Skips out-of-range indexes and a detached fragment. The notice's visibility depends only on
     * whether CommonConfig holds a notice, not on which tab is selected.
     */
    fun controlAppNotifyVis(currentTabIndex: Int) {
        if (currentTabIndex < 0 || currentTabIndex >= mTitles.size || context == null) {
            return
        }
        // With no notice, the auto-hide timer is cancelled and the banner hidden.
        if (CommonConfig.getInstance().getAppNotify() == null) {
            showAppNotifyRunnable?.let {
                MainThreadHelper.cancel(it)
                showAppNotifyRunnable = null
            }
            binding?.appNotifyCl?.visibility = View.GONE
        } else {
            CommonConfig.getInstance().getAppNotify()?.let {
                // A positive showSec replaces any pending timer. Example: showSec 5 hides the
                // banner and clears the notice after 5 × 1000 = 5000 ms. A zero or null showSec
                // keeps the banner up until closed.
                if ((it.showSec ?: 0L) > 0L) {
                    showAppNotifyRunnable?.let { it2 ->
                        MainThreadHelper.cancel(it2)
                        showAppNotifyRunnable = null
                    }
                    showAppNotifyRunnable = Runnable {
                        binding?.appNotifyCl?.visibility = View.GONE
                        CommonConfig.getInstance().setAppNotify(null)
                        showAppNotifyRunnable = null
                    }
                    MainThreadHelper.postDelayed(showAppNotifyRunnable!!, it.showSec!! * 1000)
                }
                binding?.appNotifyCl?.visibility = View.VISIBLE
                binding?.notifyContent?.text = it.msg
                // A single-line marquee scrolls only while the text view is selected or focused,
                // so both are set here.
                binding?.notifyContent?.ellipsize = TextUtils.TruncateAt.MARQUEE
                binding?.notifyContent?.isSingleLine = true
                binding?.notifyContent?.isSelected = true
                binding?.notifyContent?.isFocusable = true
                binding?.notifyContent?.isFocusableInTouchMode = true
                binding?.notifyContent?.requestFocus()
                // The close button cancels the timer and clears the stored notice, so later calls
                // keep the banner hidden.
                binding?.notifyCloseIv?.let { notifyCloseIv ->
                    notifyCloseIv.singleClick { _ ->
                        showAppNotifyRunnable?.let { it2 ->
                            MainThreadHelper.cancel(it2)
                            showAppNotifyRunnable = null
                        }
                        binding?.appNotifyCl?.visibility = View.GONE
                        CommonConfig.getInstance().setAppNotify(null)
                    }
                }
                binding?.appNotifyCl?.let { appNotifyCl ->
                    appNotifyCl.singleClick { _ ->
                        if (it.clickClose == true) {
                            showAppNotifyRunnable?.let { it2 ->
                                MainThreadHelper.cancel(it2)
                                showAppNotifyRunnable = null
                            }
                            binding?.appNotifyCl?.visibility = View.GONE
                            CommonConfig.getInstance().setAppNotify(null)
                        }
                        it.uri?.let { uri ->
                            LinkClickUtils.openLink("", uri)
                        }
                    }
                }
            }
        }
    }

    /**
     * The recharge button shows only on the meet-recommend, message and call tabs. Its label and
     * countdown come from, in order: an active SKU offer, the substep entrance, the royal pass, or
     * nothing.
     */
    fun controlRechargeCoinVis(currentTabIndex: Int) {
        if (currentTabIndex < 0 || currentTabIndex >= mTitles.size || context == null) {
            return
        }
        // Reset first so only the royal-pass branch below leaves it true.
        isRoyalPassAnim = false
        if (mTitles[currentTabIndex].lowercase() == TabNames.meetRecommendTab() || mTitles[currentTabIndex].lowercase() == TabNames.messageTab() || mTitles[currentTabIndex].lowercase() == TabNames.callTab()
        ) {
            binding?.rechargeCoin?.visibility = View.VISIBLE
            val currentTime = System.currentTimeMillis()
            val layoutParams =
                binding?.rechargeCoin?.layoutParams as? ConstraintLayout.LayoutParams
            // The call tab gets a 50 dp bottom margin and the other two tabs 15 dp; the params are
            // written back so the new margin takes effect.
            if (mTitles[currentTabIndex].lowercase() == TabNames.callTab()) {
                layoutParams?.bottomMargin = DensityUtils.dp2px(50f)
            } else {
                layoutParams?.bottomMargin = DensityUtils.dp2px(15f)
            }
            binding?.rechargeCoin?.layoutParams = layoutParams
            // An offer counts as active only when its expiry time is later than now.
            if (CommonConfig.getInstance().getSkuModel() != null && CommonConfig.getInstance().getSkuModel()?.expireTime != null && CommonConfig.getInstance().getSkuModel()?.expireTime!! > currentTime
            ) {
                // A free-coins state of 0 picks the "new" free-coins label; any other state picks
                // the plain one.
                if (CommonConfig.getInstance().getFreeCoinsState() == 0) {
                    binding?.rechargeCoin?.setNewExtraCoins(resources.getString(R.string.free_coins_new))
                } else {
                    binding?.rechargeCoin?.setNewExtraCoins(resources.getString(R.string.free_coins))
                }
                // Example: an expiry 90000 ms ahead starts a 90000 ms countdown on the button.
                binding?.rechargeCoin?.setCountDown(
                    CommonConfig.getInstance().getSkuModel()?.expireTime!! - currentTime
                )
            } else {
                // Without an active offer, any running countdown is stopped. The substep label
                // takes precedence over the royal-pass label, which also arms isRoyalPassAnim.
                if (ivSubStep) {
                    buyCountDownPopPop?.dismissCountDown()
                    buyCountDownPopPopTwo?.dismissCountDown()
                    binding?.rechargeCoin?.stopCountDown()
                    binding?.rechargeCoin?.setNewExtraCoins(resources.getString(R.string.home_special_title))
                } else if (CommonConfig.getInstance().isRoyalPassOpen()) {
                    isRoyalPassAnim = true
                    buyCountDownPopPop?.dismissCountDown()
                    buyCountDownPopPopTwo?.dismissCountDown()
                    binding?.rechargeCoin?.stopCountDown()
                    binding?.rechargeCoin?.setNewExtraCoins(resources.getString(R.string.royal_pass_str))
                } else {
                    buyCountDownPopPop?.dismissCountDown()
                    buyCountDownPopPopTwo?.dismissCountDown()
                    binding?.rechargeCoin?.stopCountDown()
                }
            }
        }
        else {
            // On every other tab the button is hidden and its countdown stopped.
            buyCountDownPopPop?.dismissCountDown()
            buyCountDownPopPopTwo?.dismissCountDown()
            binding?.rechargeCoin?.visibility = View.GONE
            binding?.rechargeCoin?.stopCountDown()
        }
    }

    /**
     * Returns [normal, pressed] drawables for a lowercased tab name, and callers read index 0 and
     * 1. Names with no branch get the spin icons, as the meet-recommend tab does.
     */
    private fun getTabIcons(title: String): IntArray {
        val mIcon: Int
        val mIconPressed: Int
        when (title.lowercase()) {
            TabNames.callTab() -> {
                mIcon = R.drawable.icon_call
                mIconPressed = R.drawable.icon_call_pressed
            }
            TabNames.meetTab() -> {
                mIcon = R.drawable.tabbar_icon_show
                mIconPressed = R.drawable.tabbar_icon_show_pressed
            }
            TabNames.meetRecommendTab() -> {
                mIcon = R.drawable.tabbar_icon_spin
                mIconPressed = R.drawable.tabbar_icon_spin_pressed
            }
            TabNames.recommendTab() -> {
                mIcon = R.drawable.tabbar_icon_recommend
                mIconPressed =
                    R.drawable.tabbar_icon_recommend_pressed
            }
            TabNames.loveTab() -> {
                mIcon = R.drawable.tabbar_icon_recommend
                mIconPressed =
                    R.drawable.tabbar_icon_recommend_pressed
            }
            TabNames.rankTab() -> {
                mIcon = R.drawable.tabbar_icon_vip_normal
                mIconPressed = R.drawable.tabbar_icon_vip_press
            }
            TabNames.spinTab() -> {
                mIcon = R.drawable.tabbar_icon_spin
                mIconPressed = R.drawable.tabbar_icon_spin_pressed
            }
            TabNames.messageTab() -> {
                mIcon = R.drawable.tabbar_icon_message
                mIconPressed =
                    R.drawable.tabbar_icon_message_pressed
            }
            TabNames.momentsTab() -> {
                mIcon = R.drawable.tabbar_icon_moments
                mIconPressed = R.drawable.tabbar_icon_moments_pressed
            }
            TabNames.profileTab() -> {
                mIcon = R.drawable.tabbar_icon_account
                mIconPressed =
                    R.drawable.tabbar_icon_account_pressed
            }
            else -> {
                mIcon = R.drawable.tabbar_icon_spin
                mIconPressed = R.drawable.tabbar_icon_spin_pressed
            }
        }
        return intArrayOf(mIcon, mIconPressed)
    }


    /**
     * Appends the page for a tab name (lowercased before matching) and its display title. A null
     * name or a name no branch matches adds nothing.
     */
    private fun addFragment(title: String?) {
        title?.let { t ->
            when (t.lowercase()) {
                TabNames.callTab() -> {
                    mList.add(MatchTabFragment.newInstance())
                    // The title is added once even if the name repeats, while a page is appended
                    // every time; callers rely on distinct names to keep indexes aligned.
                    if (!mTitles.contains("Call")) {
                        mTitles.add("Call")
                    }
                }

                TabNames.meetTab() -> {
                    mList.add(MeetTabFragment.newInstance())
                    if (!mTitles.contains("Meet")) {
                        mTitles.add("Meet")
                    }
                }

                TabNames.momentsTab() -> {
                    mList.add(SquareFragment.newInstance())
                    if (!mTitles.contains(TabNames.momentsTab())) {
                        mTitles.add(TabNames.momentsTab())
                    }
                }

                TabNames.rankTab() -> {
                    mList.add(HomeRankTabFragment.create())
                    if (!mTitles.contains("Rank")) {
                        mTitles.add("Rank")
                    }
                }

                TabNames.meetRecommendTab() -> {
                    mList.add(RecommendTabFragment.newInstance())
                    if (!mTitles.contains("Meet")) {
                        mTitles.add("Meet")
                    }
                }

                TabNames.spinTab() -> {
                    mList.add(SpinFragment.newInstance())
                    if (!mTitles.contains("Spin")) {
                        mTitles.add("Spin")
                    }
                }

                TabNames.recommendTab() -> {
                    mList.add(RecommendFragment.newInstance())
                    if (!mTitles.contains("Recommend")) {
                        mTitles.add("Recommend")
                    }
                }

                TabNames.loveTab() -> {
                    mList.add(MatchStartFragment.newInstance())
                    if (!mTitles.contains("Love")) {
                        mTitles.add("Love")
                    }
                }

                TabNames.messageTab() -> {
                    mList.add(ChatListFragment.newInstance(1, HomeRoomKeys.home))
                    if (!mTitles.contains("Message")) {
                        mTitles.add("Message")
                    }
                }

                TabNames.profileTab() -> {
                    mList.add(ProfileFragment.newInstance())
                    if (!mTitles.contains("Profile")) {
                        mTitles.add("Profile")
                    }
                }

                // The legacy video chat (MatchFragment hosts LiveChatStartFragment), under its key.
                app.constants.VideoChatKeys.getVideoChatKey() -> {
                    // Unlike the other branches, the video chat key adds its title without a
                    // duplicate check and keeps the name as given, not a fixed display title.
                    mList.add(com.brasabex.video.live.MatchFragment.newInstance())
                    mTitles.add(t)
                }
            }
        }
    }
    /**
     * Installs the adapter, listener and bar for the lists just built. It must run after mList,
     * mTitles and tabEntities are complete, and every call creates a new adapter.
     */
    private  fun initTab() {
        viewpagerAdapter = HomeTabAdapter(childFragmentManager, mList)
        // Each call schedules the page-limit update ten seconds later; until then, the pager keeps
        // its default off-screen limit.
        MainThreadHelper.postDelayed(updateLimitRunnable, 10000)
        mViewPager?.adapter = viewpagerAdapter

        listener = object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                updateViewOffScreenPageLimit()
                selected(position)
                binding?.loveBar?.setCurrentTab(position)

            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        }
        // Clearing first means a rebuild replaces the old listener instead of adding another, so
        // swipes call selected once.
        mViewPager?.clearOnPageChangeListeners()
        if (listener != null) {
            mViewPager?.addOnPageChangeListener(listener!!)
        }
        // Applies the selection and per-tab checks for currentPosition before the bar gets its
        // entries; after refreshTab this is 0.
        selected(currentPosition)
        controlRechargeCoinVis(currentPosition)
        controlAppNotifyVis(currentPosition)
        // The navigation text under icons is shown only when the config enables it; a missing
        // config hides it.
        binding?.loveBar?.setTabEntities(tabEntities)
        binding?.loveBar?.setShowBottomText(CommonConfig.getInstance().getConfigData()?.showNavigateText ?: false)

        binding?.loveBar?.setTabSelectListener {
            onTabSelected(it)
        }
        // The bar always starts on its first entry, which matches currentPosition after an initial
        // build or refreshTab.
        binding?.loveBar?.setCurrentTab(0)
    }

    /**
     * Maps a tab name to the bar label. Call and "match" both read "Match", meet-recommend reads
     * "Home", null and "" give "", and unknown names pass through unchanged.
     */
    private fun getShowTitle(tab :String?): String {
        tab?.let {
            return when(it){
                "" -> {
                    ""
                }
                TabNames.meetRecommendTab() -> {
                    "Home"
                }
                TabNames.callTab(), "match" -> {
                    "Match"
                }
                TabNames.messageTab() -> {
                    "Message"
                }
                TabNames.profileTab() -> {
                    "Profile"
                }
                TabNames.momentsTab() ->{
                    "Moments"
                }
                app.constants.VideoChatKeys.getVideoChatKey() -> {
                    "Video chat"
                }
                else -> {
                 it
                }
            }
        }?: return ""
    }

    /**
     * Moves the bar and pager to tab p and reruns the per-tab widget checks. A negative p skips
     * the move but still reruns the checks for the current tab.
     */
    private fun selected(p: Int) {
        if (p >= 0) {
            binding?.loveBar?.setCurrentTab(p)
            // Tells any subscriber which title is now visible, so pages can react to becoming
            // hidden or shown.
            RxBus.get().post("MATCH_VISIBLE_CHANGE", mTitles[p])
            mViewPager?.setCurrentItem(p, false)
            currentPosition = p
            CommonConfig.getInstance().setCurrentTabIndex(p)
            try {
                // A playing shared video is paused so it doesn't keep playing behind the new tab;
                // any error from the player is swallowed so a tab switch never fails on it.
                if (com.shuyu.gsyvideoplayer.GSYVideoManager.instance().isPlaying) {
                    com.shuyu.gsyvideoplayer.GSYVideoManager.instance().pause()
                }
            } catch (_: Throwable) {
            }
        }
        // Uses currentPosition rather than p so a skipped move still reads the tab on screen;
        // opening Message clears the app's notifications.
        val showTitle = mTitles[currentPosition]
        when (showTitle.lowercase()) {
            TabNames.messageTab() -> {
                activity?.let {
                    SystemUtil.cancelAllNotifications(it)
                }
            }
        }
        // Each check reads currentPosition, so they must run after it is updated above.
        checkUpdateTipBarVisibility()
        chackFeedBackVisibility()
        chackBindPhoneNumberVisibility()
        checkTreasureVisibility()
        checkUpdateScreenCapture()
    }

    /**
     * Schedules the guide only for female users who haven't seen it (per the stored flag, cached
     * in isShowedGirlEnterGuide), haven't entered yet, and have no guide already pending.
     */
    fun showGirlEnterGuide() {
        if ("female" == CommonConfig.getInstance().getGender().lowercase() && !(PrefKeys.guideShownKey
                .let {
                    isShowedGirlEnterGuide =
                        MmkvPreferences.getDefault().getBoolean(it, false)
                    isShowedGirlEnterGuide
                }) &&
            !CommonConfig.getInstance().isGirlEntered() && girlRunnable == null
        ) {
            // Runs 500 ms later and does nothing if the host is finishing or destroyed by then.
            girlRunnable = Runnable {
                val activity = context as Activity
                if (activity.isFinishing || activity.isDestroyed) {
                    return@Runnable
                }

                val popView = context?.let {
                    PopupHelper.createStartPopup(
                        it, {
                            // Both popup actions clear girlRunnable, so a later call can schedule
                            // the guide again; the second action also opens the girl-enter screen.
                            girlRunnable = null
                        }, {
                            startActivity(Intent(context, GirlEnterActivity::class.java))
                            girlRunnable = null
                        }
                    )
                }

                // Anchored on rootView; without a cached view, the popup is not shown.
                rootView?.let { popView?.showSafely(it, activity, "HomeFragment showGirlStartPopu") }
            }
            MainThreadHelper.postDelayed(girlRunnable!!, 500L)
        }
    }

    /**
     * Shown only while the pager's current page is titled "Call". The posted value is the top
     * padding in pixels, parsed as a float and truncated, so "120.7" gives 120.
     */
    @Subscribe(tags = [Tag("SHOW_HOME_GUIDE")], thread = EventThread.MAIN_THREAD)
    fun showHomeGuide(y: String) {
        if (mViewPager != null && "Call" == mTitles[mViewPager!!.currentItem]) {
            binding?.guideLayout?.setPadding(0, y.toFloat().toInt(), 0, 0)
            binding?.guideLayout?.visibility = View.VISIBLE
            binding?.guideAnimation?.playAnimation()
            binding?.guideAnimation?.repeatCount = ValueAnimator.INFINITE
            // Any touch on the overlay stops the looping animation and hides it, and returning
            // true keeps the touch from reaching the views below.
            binding?.guideLayout?.setOnTouchListener { _, _ ->
                binding?.guideAnimation?.cancelAnimation()
                binding?.guideLayout?.visibility = View.GONE
                true
            }
        }
    }

    /**
     * Builds a full-screen, dimmed guide popup over the chat list. Its image loads through Glide
     * into a custom target, so the bitmap is set whenever loading finishes, possibly after the
     * popup is shown.
     */
    fun showListGuidePopu() {
        var richPopup: com.qmuiteam.qmui.widget.popup.QMUIPopup? = null
        val view =
            LayoutInflater.from(context).inflate(OtherR.layout.layout_chat_list_guide, null)
        var imageView: ImageView = view.findViewById(OtherR.id.guide_image)
        context?.let {
            ImageLoader2.with(it).asBitmap().load(R.drawable.chat_list_guide_image)
                .into(object : CustomTarget<Bitmap>() {
                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        imageView.setImageBitmap(resource)
                    }

                    override fun onLoadCleared(placeholder: Drawable?) {
                    }
                })
        }
        // richPopup is assigned below, so the click reads it at tap time, by which point it holds
        // the popup.
        imageView.singleClick {
            richPopup?.dismiss()
        }
        // 2 and 3 are the popup's direction and animation style
        richPopup = com.qmuiteam.qmui.widget.popup.QMUIPopups.popup(
            context, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        ).preferredDirection(2).view(view).dismissIfOutsideTouch(true)
            .dimAmount(0.6f).arrow(false).animStyle(3)
            .onDismiss {

            }
        // Nothing is shown over a finishing or destroyed activity; the checks run after the popup
        // is built, so only the display is skipped.
        if (activity?.isFinishing == true) {
            return
        } else if (activity?.isDestroyed == true) {
            return
        }
        // Shown against rootView; without a cached view, the popup is built but never shown.
        rootView?.let { richPopup?.show(it) }

    }

}
