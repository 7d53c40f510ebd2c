/*
 * Runs the recommendation screen: a tab strip over a ViewPager of feed pages, a filter panel of
 * area tags, like-me and rank entrances, and two notice bars. initView seeds the Hot and ILike
 * tabs with their fragments and builds the pager and its CommonNavigator in initTab.
 * refreshLiveTab then replaces both from the config's tab names or a REFRESH_LIVE_TAB event.
 * tabList and mList stay index-aligned: the navigator reads titles from tabList, the adapter pages
 * through mList, and the page listener indexes tabList by pager position. Most public methods are
 * RxBus main-thread subscribers that redraw badges, notices and area tags from
 * CommonConfig.AccountManager state.
 */
package lover.heart.date.sweet.sweetdate.meet

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.transition.AutoTransition
import android.transition.TransitionManager
import android.transition.TransitionSet
import android.util.ArrayMap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.LinearLayout
import android.widget.TextView

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.example.config.CommonConfig
import com.example.config.DebugLogger
import com.example.config.LinkClickUtils
import com.example.config.R as ConfigR
import com.example.config.StatusBarHelper
import com.example.config.ViewUtils
import com.example.config.area.FeedAreaListAdapter
import com.example.config.base.fragment.BaseViewPagerFragment
import com.example.config.dpToPx
import com.example.config.log.umeng.log.SensorsLogConst
import com.example.config.log.umeng.log.SensorsLogSender
import com.example.config.log.umeng.log.UiLogHandler
import com.example.config.model.BigAwardNoticeBean
import com.example.config.model.GiftWall
import com.example.config.model.LuckyGiftList
import com.example.config.model.SlotGlobalNotice
import com.example.config.model.SlotShowLogNeed
import com.example.config.model.TagData
import com.example.config.model.TagList
import com.example.config.runOnMainThreadDelayed
import com.example.config.singleClick
import com.example.config.view.titles.ScaleTransitionPagerTitleView
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import app.analytics.FeatureKeys
import app.analytics.LogKeys
import medal.TabNames
import app.analytics.UserSession
import app.constants.BooleanFlags
import app.navigation.AppNavigator
import app.network.ApiProvider
import app.notify.NoticeBar

import java.util.Locale

import lover.heart.date.sweet.sweetdate.R
import lover.heart.date.sweet.sweetdate.databinding.FragmentRecommendTabLayoutBinding
import lover.heart.date.sweet.sweetdate.meet.recommend.RecommendBaseFragment
import lover.heart.date.sweet.sweetdate.meet.recommend.RecommendFragment
import lover.heart.date.sweet.sweetdate.meet.recommend.RecommendLikeFragment
import lover.heart.date.sweet.sweetdate.meet.recommend.RecommendLiveFragment
import lover.heart.date.sweet.sweetdate.meet.recommend.RecommendNewFragment
import lover.heart.date.sweet.sweetdate.meet.recommend.RecommendPopularFragment
import lover.heart.date.sweet.sweetdate.party.RecommendMultLiveFragment

import me.jessyan.autosize.utils.AutoSizeUtils

import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.UIUtil
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.badge.BadgeAnchor
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.badge.BadgePagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.badge.BadgeRule

import org.json.JSONException
import org.json.JSONObject

/**
 * A BaseViewPagerFragment whose visibility callbacks are passed on to the page currently shown in
 * its own ViewPager.
 */
class RecommendTabFragment : BaseViewPagerFragment() {
    /**
     * Used as the tag for DebugLogger lines.
     */
    val TAG: String = RecommendTabFragment::class.java.simpleName
    /**
     * Set in onCreateView; until then every view access through binding?. does nothing.
     */
    private var _binding: FragmentRecommendTabLayoutBinding? = null
    private val binding: FragmentRecommendTabLayoutBinding? get() = _binding
    /**
     * Looked up by id in initView; calls made through ?. before that are no-ops.
     */
    var mViewPager: ViewPager? = null


    /**
     * Upper notice bar, used for big awards, gift walls, lucky gifts and the VIP status notice.
     */
    var allStationNotifyController: NoticeBar? = null
    /**
     * Second notice bar, used here only for the tiger jackpot notice.
     */
    var allStationNotifyController2: NoticeBar? = null
    /**
     * Views inflated from the two ViewStubs in initNotifyView; onViewCreated clears them so each
     * new view inflates its own.
     */
    var notifyRootView: View? = null
    var notifyRootView2: View? = null

    val bannerList = mutableStateListOf<String>()


    /**
     * Compose state; updateTigerLapNum writes the larger of two minimum coin values here as text.
     */
    var tigerCoins by mutableStateOf("")
    /**
     * Mirrors the last value passed to onFragmentVisibleChange.
     */
    var isPageShow by mutableStateOf(false)


    /**
     * Ordered tab names, one per pager page and in the same order as mList; compared
     * case-insensitively with Tab.TAB.
     */
    var tabList: MutableList<String> = ArrayList()


    /**
     * Page fragments in tabList order; RecommendTabAdapter is built over this same list.
     */
    val mList: ArrayList<Fragment> = ArrayList()
    var mAdapter: RecommendTabAdapter? = null
    var mAreaAdapter: FeedAreaListAdapter? = null
    var ivSubStep = false
    /**
     * Last position passed to onPageSelected; it stays 0 until the first callback, and
     * currentNewTag and currentHotTab read it.
     */
    var currentSelected = 0

    /**
     * Keys are upper-cased with Locale.ROOT ("HOT", "ILIKE"), so refreshLiveTab can reuse the Hot
     * fragment created in initView.
     */
    var mapFragment = ArrayMap<String, Fragment>()

    /**
     * Set by getTitleView only when the New tab gets a count badge, and read later to update or
     * remove that badge.
     */
    var newTabBadgePagerTitleView: BadgePagerTitleView? = null

    /**
     * TAB holds the names that come in config tab lists; every comparison ignores case, so "hot"
     * and "HOT" both match HOT.
     */
    enum class Tab(val TAB: String) {
        HOT("Hot"), LIKE("ILike"), LIVE("Live"), NEW("New"), POPULAR("Popular"), PARTY("Party")
    }


    init {
        // Page name stored in the base class field PAGE.
        PAGE = "RecommendTabFragment"
    }

    companion object {
        /**
         * One minute in milliseconds: 60 * 1000 = 60000.
         */
        private val minShowAreaTipsInterval = 60 * 1000
        private var lastShowAreaTime = 0L

        /**
         * Builds the fragment with an empty arguments Bundle.
         */
        fun create(): RecommendTabFragment {
            val fragment = RecommendTabFragment()
            val bundle = Bundle()
            fragment.arguments = bundle
            return fragment
        }

        @JvmStatic
        fun newInstance(): RecommendTabFragment {
            return create()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // Inflated without attaching; the fragment framework adds the returned root to the
        // container.
        _binding = FragmentRecommendTabLayoutBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Runs after onCreateView, so the binding already exists; the !! on the tab strip relies
        // on that order.
        activity?.let {
            StatusBarHelper.applyTo(it, binding?.recommendTab!!)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        rootView = view
        // Dropping the old bars and views makes initNotifyView inflate the stubs of this view
        // instead of keeping bars tied to an earlier hierarchy.
        notifyRootView = null
        notifyRootView2 = null
        allStationNotifyController = null
        allStationNotifyController2 = null
        initView()
    }


    fun initView() {
        // Seeds the two default tabs; the fragments added to mList below must match this order.
        tabList.clear()
        tabList.add(Tab.HOT.TAB)
        tabList.add(Tab.LIKE.TAB)

        // The event is logged first; a failure while building it is caught and printed, so the
        // like page still opens.
        binding?.clLikeMe?.singleClick {
            try {
                val like_me_obj = JSONObject()
                like_me_obj.put(LogKeys.sourceKey(), UserSession.getUserId())
                UiLogHandler.getInstance().reportEvent(
                    SensorsLogSender.Events.click_likeMeEntrance,
                    like_me_obj
                )
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
            activity?.let {
                AppNavigator.openLikePage(it)
            }
        }
        // Fetches area tag data to fill the second-level tab row; the result arrives
        // asynchronously.
        updateTagList("")

        // If rootView is null, no pager, adapter or tabs are built.
        rootView?.run {
            mViewPager = findViewById(R.id.viewpager)
            val fragmentWhat = RecommendFragment.create()
            val fragmentILike = RecommendLikeFragment.createInstance()

            mList.clear()
            mList.add(fragmentWhat)
            mList.add(fragmentILike)

            // Keys use Locale.ROOT upper case, the same form refreshLiveTab uses to look up the
            // Hot fragment.
            mapFragment[Tab.HOT.TAB.uppercase(Locale.ROOT)] = fragmentWhat
            mapFragment[Tab.LIKE.TAB.uppercase(Locale.ROOT)] = fragmentILike

            // Must run after mList is filled and mViewPager is found, because the adapter holds
            // mList and the navigator reads tabList.
            initTab()
            // The launch's config, with its feed tabs, came before this page could hear REFRESH_LIVE_TAB.
            CommonConfig.getInstance().getConfigData()?.showTabList?.let { refreshLiveTab(ArrayList(it)) }
        }

        // Applies the current config's rank-entrance setting before any RECOMMEND_RANK_SHOW event
        // arrives.
        updateRankEntrance("")
        binding?.llRank?.singleClick {
            try {
                val like_me_obj = JSONObject()
                like_me_obj.put(LogKeys.sourceKey(), UserSession.getUserId())
                UiLogHandler.getInstance().reportEvent(
                    SensorsLogSender.Events.click_cgTopRankIcon,
                    like_me_obj
                )
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
            // The rank button itself only posts SHOW_ALONE_RANK with an empty payload, after
            // logging the click.
            RxBus.get().post("SHOW_ALONE_RANK", "")
        }
        // Must come before vipStatusNotifyUpdate, which needs allStationNotifyController to show
        // or hide the VIP notice.
        initNotifyView()
        vipStatusNotifyUpdate("")

        // The filter button opens the tag panel and the close button hides it; both swap the same
        // four views.
        binding?.tabFilter?.singleClick {
            openFilterTab("")
        }

        binding?.filterClose?.singleClick {
            hideFilterTab()
        }

    }

    /**
     * Called both from the filter button and from the OPEN_FEED_FILTER_TAB event. It rebuilds one
     * row of tags per tagMap group, then animates the panel open. If the panel scroll view is
     * already visible, it returns at once, so rows are not rebuilt while shown.
     */
    @Subscribe(thread = EventThread.MAIN_THREAD, tags = [Tag("OPEN_FEED_FILTER_TAB")])
    fun openFilterTab(source: String) {
        if (binding != null && binding?.tagLlNsv != null) {
            if (binding!!.tagLlNsv!!.visibility != View.GONE) {
                return
            }
        }
        if(binding != null && binding?.tagLl != null){
            val tagLl = binding?.tagLl
            // Clears old rows so that opening the panel again does not stack duplicate groups.
            tagLl!!.removeAllViews()
            // Each tagMap entry is one group: the key names it in areaSelections and the value is
            // its list of TagList choices.
            CommonConfig.AccountManager.getInstance().tagData()?.tagMap?.let { it ->
                for (item in it) {
                    val view = LayoutInflater.from(context)
                        .inflate(R.layout.layout_area_bottom_item, null)
                    val recyclerview = view.findViewById<RecyclerView>(R.id.recyclerview)
                    // ROW with FLEX_END wraps the tags onto as many lines as needed and packs each
                    // line toward the end edge.
                    val layoutManager = FlexboxLayoutManager(context)
                    layoutManager.flexDirection = FlexDirection.ROW
                    layoutManager.justifyContent = JustifyContent.FLEX_END
                    // Nested scrolling is off so that the outer tag_ll_nsv scroll view handles
                    // scrolling for all rows.
                    recyclerview!!.isNestedScrollingEnabled = false
                    recyclerview.isFocusable = false
                    recyclerview.layoutManager = layoutManager
                    val adapter = FeedAreaListAdapter(R.layout.feed_area_list_layout, item.value as MutableList<TagList>)
                    // Restores the highlight from the saved selection; indexOf uses equals, and a
                    // saved item missing from the list gives -1, which is passed on unchanged.
                    CommonConfig.AccountManager.getInstance().areaSelections()[item.key]?.let {
                        adapter.setLocation(item.value.indexOf(it))
                    }
                    recyclerview.adapter = adapter
                    // While the area is locked, taps are ignored. Otherwise the pick is saved
                    // under this group's key and AREA_CHOOSE_ITEM is posted, which areaRefresh
                    // here uses to sync the second-level row. The row is then highlighted and the
                    // panel closes 500 ms later.
                    adapter.setOnItemClickListener { a, v, p ->
                        if (CommonConfig.AccountManager.getInstance().isAreaLocked()) return@setOnItemClickListener

                        CommonConfig.AccountManager.getInstance().areaSelections()[item.key] =
                            a.data[p] as TagList
                        RxBus.get().post("AREA_CHOOSE_ITEM", "")
                        adapter.setLocation(p)
                        adapter.notifyDataSetChanged()
                        runOnMainThreadDelayed({hideFilterTab() }, 500L)
                    }
                    tagLl.addView(view)

                }
            }
        }

        if (binding != null && binding?.feedFilterCl != null){
            binding?.feedFilterCl?.let{
                // Clones the live constraints and changes only visibilities, so positions stay as
                // laid out in XML.
                val origin = ConstraintSet()
                origin.clone(binding!!.feedFilterCl)//将要改变约束的view克隆出一个新的约束集
                origin.setVisibility(R.id.filter_close,View.VISIBLE)
                origin.setVisibility(R.id.tag_ll_nsv,View.VISIBLE)
                // The second-level tab row and the filter button hide while the panel shows;
                // hideFilterTab restores exactly these four views.
                origin.setVisibility(R.id.level_tow_tab,View.GONE)
                origin.setVisibility(R.id.tab_filter,View.GONE)
                var transition: TransitionSet = AutoTransition()
                transition.setDuration(100)
                // beginDelayedTransition must run before applyTo, so it can record the start state
                // and animate the change over 100 ms.
                TransitionManager.beginDelayedTransition(binding!!.feedFilterCl, transition)//对即将执行动画的view开启一个监听，记录状态
                origin.applyTo(binding!!.feedFilterCl)
            }
        }

    }

    /**
     * Reverse of the panel swap in openFilterTab, with the same 100 ms AutoTransition; it does
     * nothing when the binding or the container is missing.
     */
    private fun hideFilterTab(){
        if(binding != null && binding?.feedFilterCl != null){
            val origin = ConstraintSet()
            origin.clone(binding!!.feedFilterCl)//将要改变约束的view克隆出一个新的约束集
            origin.setVisibility(R.id.filter_close, View.GONE)
            origin.setVisibility(R.id.tag_ll_nsv, View.GONE)
            origin.setVisibility(R.id.level_tow_tab,View.VISIBLE)
            origin.setVisibility(R.id.tab_filter,View.VISIBLE)
            var transition: TransitionSet = AutoTransition()
            transition.setDuration(100)
            TransitionManager.beginDelayedTransition(binding!!.feedFilterCl, transition)//对即将执行动画的view开启一个监听，记录状态
            origin.applyTo(binding!!.feedFilterCl)
        }
    }

    /**
     * Compares sizes first, then each name ignoring case: with tabList [Hot, ILike], the list
     * [HOT, ilike] gives true, while [Hot] or [ILike, Hot] give false.
     */
    fun isCompareSameTabList(list: ArrayList<String>): Boolean {
        if (list.size != tabList.size) {
            return false
        }
        tabList.forEachIndexed { index, s ->
            if (s.uppercase(Locale.getDefault()) != list[index].uppercase(Locale.getDefault())) {
                return false
            }
        }
        return true
    }

    @Subscribe(thread = EventThread.MAIN_THREAD, tags = [Tag("REFRESH_LIVE_TAB")])
    fun refreshLiveTab(mTabList: ArrayList<String>) {
        val listFragment: MutableList<Fragment> = ArrayList()
        val knownTabs = ArrayList(mTabList.filter { name -> Tab.values().any { it.TAB.uppercase(Locale.getDefault()) == name.uppercase(Locale.getDefault()) } })
        if (knownTabs.isNotEmpty()) {
            if (isCompareSameTabList(knownTabs)) {
                return
            }
            tabList.clear()
            tabList.addAll(knownTabs)

            for (tab in tabList) {
                // Only Hot reuses a fragment from mapFragment; every other tab gets a new instance
                // each time the list changes.
                val fragment: Fragment? = when (tab.uppercase(Locale.getDefault())) {
                    Tab.HOT.TAB.uppercase(Locale.getDefault()) -> {
                        mapFragment[tab.uppercase(Locale.ROOT)] ?: RecommendFragment.create()
                    }
                    Tab.LIVE.TAB.uppercase(Locale.getDefault()) -> {
                        RecommendLiveFragment.newInstance()

                    }
                    Tab.LIKE.TAB.uppercase(Locale.getDefault()) -> {
                        RecommendLikeFragment.createInstance()
                    }
                    Tab.NEW.TAB.uppercase(Locale.getDefault()) -> {
                        RecommendNewFragment.newInstance()
                    }
                    Tab.POPULAR.TAB.uppercase(Locale.getDefault()) -> {
                        RecommendPopularFragment.newInstance()
                    }
                    Tab.PARTY.TAB.uppercase(Locale.getDefault()) -> {
                        RecommendMultLiveFragment.newInstance(false)
                    }
                    else -> {
                        null
                    }
                }
                if (fragment != null) {
                    listFragment.add(fragment)
                }
            }
            // The navigator rebuilds its titles through getCount and getTitleView, which read
            // tabList, already replaced above.
            binding?.recommendTab?.navigator?.notifyDataSetChanged()
            mList.clear()
            mList.addAll(listFragment)
            mAdapter?.updateData(listFragment)
            //跳转
            if (listFragment.size > 0) {
                // After a change, selection always returns to the first page.
                mViewPager?.setCurrentItem(0)
            }
        }
    }

    @Subscribe(thread = EventThread.MAIN_THREAD, tags = [Tag("SWITCH_LIVE_TAB")])
    fun showLiveTab(live: String) {
        var index = -1
        tabList.forEachIndexed { i, s ->
            if (s.uppercase(Locale.getDefault()) == live.uppercase(Locale.getDefault())) {
                index = i
                return@forEachIndexed
            }
        }
        if (index != -1) {
            mViewPager?.setCurrentItem(index, true)
        }
    }


    @Subscribe(thread = EventThread.MAIN_THREAD, tags = [Tag("GAME_BIG_AWARD_NOTICE")])
    fun showGameBigAwardNotification(bigAwardNoticeBean: BigAwardNoticeBean?) {
        if (bigAwardNoticeBean == null) return
        allStationNotifyController?.showBigAward(bigAwardNoticeBean) {

            LinkClickUtils.openGame(
                bigAwardNoticeBean.gameType ?: "",
                "false",
                UserSession.userToken(),
                FeatureKeys.getFlagHot(),
                UserSession.getUserId()
                )
        }


    }


    @Subscribe(thread = EventThread.MAIN_THREAD, tags = [Tag("BIG_GIFT_NOTIFY")])
    fun bigGiftNotifyUpdate(giftWallNotice: GiftWall?) {
        if (giftWallNotice == null) return
        allStationNotifyController?.showGiftWall(giftWallNotice)

    }

    @Subscribe(thread = EventThread.MAIN_THREAD, tags = [Tag("LUCKY_NOTIFY")])
    fun luckyNotifyUpdate(luckyNotice: LuckyGiftList.LuckyNotice?) {
        val vipStatusDesc = CommonConfig.AccountManager.getInstance().vipStatusDesc()
        vipStatusDesc?.let {
            if (it.isNotEmpty()) return
        }
        if (luckyNotice == null || luckyNotice.gifts == null) {
            return
        }
        allStationNotifyController?.showLuckyCongrats(
            ArrayList(luckyNotice.gifts!!),
            luckyNotice.nickName ?: "Guest"
        )
    }


    /**
     * Each step runs only while its field is still null, so repeated calls inflate nothing twice.
     * Both bars get a width of the screen width minus 42.4 dp.
     */
    fun initNotifyView() {
        if (notifyRootView == null) {
            //初始化通知
            notifyRootView = binding?.vsAllStationNotify?.inflate()
            // Once the first bar exists, the pager's top is constrained to the bottom of
            // all_notify_layout so the pages start below the bar; the cast requires the pager to
            // sit in a ConstraintLayout.
            val layoutParams = binding?.viewpager?.layoutParams as ConstraintLayout.LayoutParams
            layoutParams.topToBottom = R.id.all_notify_layout
            binding?.viewpager?.requestLayout()
        }

        if (allStationNotifyController == null) {
            // If the stub gave no view, the controller stays null and every notice call on it
            // passes through ?. doing nothing.
            allStationNotifyController = notifyRootView?.run {
                NoticeBar(
                    this,
                    CommonConfig.AccountManager.getInstance().getScreenWidth() - dpToPx(42.4f)
                )
            }
        }

        if (notifyRootView2 == null) {
            notifyRootView2 = binding?.vsAllStationNotify2?.inflate()
        }

        if (allStationNotifyController2 == null) {
            allStationNotifyController2 = notifyRootView2?.run {
                NoticeBar(
                    this,
                    CommonConfig.AccountManager.getInstance().getScreenWidth() - dpToPx(42.4f)
                )
            }
        }
    }

    @Subscribe(
        thread = EventThread.MAIN_THREAD,
        tags = [Tag("TIGER_JACKPOT_NOTIFY")]
    )
    /**
     * A null notice is ignored. The jackpot shows on the second bar, and a tap posts
     * HOME_SHOW_TIGER with a SlotShowLogNeed built from the token and the hot flag.
     */
    fun showTigerJackpotNotification(slotGlobalNotice: SlotGlobalNotice?) {
        if (slotGlobalNotice == null) return
        allStationNotifyController2?.showTigerJackpot(
            slotGlobalNotice.avatar,
            slotGlobalNotice.nickname,
            slotGlobalNotice.coins.toString()
            ) {
                val  slotShowLogNeed  = SlotShowLogNeed(

                    UserSession.userToken(), FeatureKeys.getFlagHot() )
                RxBus.get().post("HOME_SHOW_TIGER", slotShowLogNeed)
        }
    }


    /**
     * Wires the adapter, RTL mirroring, the page listener, and the navigator with its indicator
     * and title views, then binds the navigator to the pager.
     */
    private fun initTab() {
        mAdapter = RecommendTabAdapter(childFragmentManager, mList)
        // Keeps up to five pages alive on each side of the current one; with at most six tabs,
        // every page stays created.
        mViewPager?.offscreenPageLimit = 5
        mViewPager?.adapter = mAdapter
        // In RTL layouts the whole pager is mirrored with rotationY 180; otherwise the rotation is
        // reset to 0.
        if (ViewUtils.isRtl()) {
            mViewPager?.run {
                rotationY = 180F
            }
        } else {
            mViewPager?.run {
                rotationY = 0F
            }
        }
        mViewPager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int, positionOffset: Float, positionOffsetPixels: Int
            ) {
            }

            // Records the position, posts the side-button visibility flag (false on Hot or Party,
            // true otherwise) and shows the filter bar only on Hot. It then moves the notice
            // layout's top margin to 34 dp on Hot or 8 dp elsewhere, and checks whether the New
            // badge should go.
            override fun onPageSelected(position: Int) {
                position.let {
                    if (it < 0) return@let
                    currentSelected = it
                }
                // currentHotTab reads the currentSelected set just above, so this order matters.
                if (currentHotTab()) {
                    RxBus.get().post("PARTY_UPDATE_SIDE_BTN_TYPE_VISIBILITY", BooleanFlags.falseFlag)
                } else {
                    RxBus.get().post("PARTY_UPDATE_SIDE_BTN_TYPE_VISIBILITY", BooleanFlags.trueFlag)
                }
                // Indexes tabList by pager position, which is correct only while tabList and mList
                // stay aligned.
                if (tabList[position].equals(Tab.HOT.TAB, true)) {
                    binding?.feedFilterCl?.visibility = View.VISIBLE
                    val layout = binding?.allNotifyLayout?.layoutParams as ConstraintLayout.LayoutParams
                    layout.run {
                        topMargin = dpToPx(34F)
                        // The layout params are assigned back so the margin change triggers a new
                        // layout.
                        binding?.allNotifyLayout?.layoutParams = this
                    }
                } else {
                    binding?.feedFilterCl?.visibility = View.GONE
                    val layout = binding?.allNotifyLayout?.layoutParams as ConstraintLayout.LayoutParams
                    layout.run {
                        topMargin = dpToPx(8F)
                        binding?.allNotifyLayout?.layoutParams = this
                    }
                }
                checkHideNewBadge()
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })
        binding?.recommendTab?.setPadding(0, 0, dpToPx(15F), 0)
        val commonNavigator = CommonNavigator(activity)

        commonNavigator.setAdapter(object : CommonNavigatorAdapter() {


            // With MODE_EXACTLY the line keeps a fixed width of 10 dp, 4 dp high, with 4 dp
            // corners and a 5 dp offset from the bottom. The differing start and end interpolators
            // make the line's two ends move at different rates during a swipe.
            override fun getIndicator(context: Context): IPagerIndicator? {
                val indicator = LinePagerIndicator(context)
                indicator.mode = LinePagerIndicator.MODE_EXACTLY
                indicator.yOffset = AutoSizeUtils.dp2px(context, 5f).toFloat()
                indicator.lineHeight = AutoSizeUtils.dp2px(context, 4f).toFloat()

                indicator.lineWidth = UIUtil.dip2px(context, 10.0).toFloat()
                indicator.roundRadius = UIUtil.dip2px(context, 4.0).toFloat()
                indicator.startInterpolator = AccelerateInterpolator()
                indicator.endInterpolator = DecelerateInterpolator(2.0f)
                indicator.setColors(Color.parseColor("#ff4e68"))
                return indicator
            }

            // Read from tabList, so notifyDataSetChanged on the navigator picks up a replaced
            // list.
            override fun getCount(): Int {
                return tabList.size
            }

            // Known names get localized titles and any other name is shown as it is. Text grows
            // from 14 to 20 sp when selected, and a tap logs the tab and switches the page. The
            // title is wrapped in a BadgePagerTitleView, and for non-VIP users with a positive New
            // count the New tab gets a red count badge.
            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val colorTransitionPagerTitleView: ScaleTransitionPagerTitleView =
                    ScaleTransitionPagerTitleView(context)
                if (tabList[index].equals(Tab.HOT.TAB, true)) {
                    colorTransitionPagerTitleView.text =
                        resources.getString(ConfigR.string.recommend_tab_Hot)
                } else if (tabList[index].equals(Tab.LIKE.TAB, true)) {
                    colorTransitionPagerTitleView.text =
                        resources.getString(ConfigR.string.recommend_tab_ILike)
                } else if (tabList[index].equals(Tab.LIVE.TAB, true)) {
                    colorTransitionPagerTitleView.text =
                        resources.getString(ConfigR.string.recommend_tab_Live)
                } else if (tabList[index].equals(Tab.NEW.TAB, true)) {
                    colorTransitionPagerTitleView.text =
                        resources.getString(ConfigR.string.recommend_tab_New)
                } else if (tabList[index].equals(Tab.POPULAR.TAB, true)) {
                    colorTransitionPagerTitleView.text =
                        resources.getString(ConfigR.string.recommend_tab_Popular)
                } else if (tabList[index].equals(Tab.PARTY.TAB, true)) {
                    colorTransitionPagerTitleView.text =
                        resources.getString(ConfigR.string.recommend_tab_Party)
                } else {
                    colorTransitionPagerTitleView.text = tabList[index]
                }
                colorTransitionPagerTitleView.normalColor = ContextCompat.getColor(
                    context, ConfigR.color.tab_not_selected_color
                )
                colorTransitionPagerTitleView.selectedColor = ContextCompat.getColor(
                    context, ConfigR.color.tab_select_color
                )

                colorTransitionPagerTitleView.deselectedTextSize = 14f
                colorTransitionPagerTitleView.selectedTextSize = 20f
                colorTransitionPagerTitleView.minScale = 1f

                // Padding sizes in dp: 12 for normal sides, 25 beside a wide badge, 16 beside a
                // one-digit badge, and 10 at the start of a New tab without a badge.
                val normalPadding = UIUtil.dip2px(context, 12.0)
                val rightPadding = UIUtil.dip2px(context, 25.0)
                val smallRightPadding = UIUtil.dip2px(context, 16.0)
                val LivePadding = UIUtil.dip2px(context, 10.0)
                // Logs the tab by name before switching; the index is the tab's position in
                // tabList.
                colorTransitionPagerTitleView.singleClick {
                    selectLog(index)
                    //用tab的下标来标识
                    mViewPager?.let {
                        mViewPager?.currentItem = index
                    }
                }
                val badgePagerTitleView = BadgePagerTitleView(context)
                badgePagerTitleView.innerPagerTitleView = colorTransitionPagerTitleView
                //判断是否存在为匹配新人
                if (tabList[index].equals(Tab.NEW.TAB, true) && !CommonConfig.AccountManager.getInstance().isVip() ) {
                    val newCount = CommonConfig.AccountManager.getInstance().newTabCount() ?: 0
                    if (newCount > 0) {
                        val textView = TextView(context)
                        // For example, 7 shows "7" and 150 shows "99+".
                        textView.text = getNewTabCountText(newCount)
                        textView.setTextColor(Color.WHITE)
                        textView.textSize = 10F
                        textView.setPadding(
                            UIUtil.dip2px(context, 4.0),
                            0,
                            UIUtil.dip2px(context, 4.0),
                            0
                        )
                        textView.setBackgroundResource(ConfigR.drawable.num_red_bg)
                        badgePagerTitleView.badgeView = textView
                        // Three ranges: below 10, 10 to 99, and above 99; the last two are laid
                        // out alike. Example, LTR with count 42: the end padding becomes 25 dp and
                        // the badge sits at the content's right edge pulled back 10 dp.
                        when {
                            newCount < 10 -> {

                                //图标显示的位置
                                if (ViewUtils.isRtl()) {
                                    colorTransitionPagerTitleView.run {
                                        setPadding(
                                            smallRightPadding,
                                            0,
                                            normalPadding,
                                            0
                                        )
                                    }
                                    // In RTL a one-digit badge still anchors to the content's
                                    // right, offset by -(16 - 4) = -12 dp.
                                    var xoffset = -(smallRightPadding - UIUtil.dip2px(context, 4.0))
                                    badgePagerTitleView.setXBadgeRule(
                                        BadgeRule(
                                            BadgeAnchor.CONTENT_RIGHT, xoffset
                                        )
                                    )
                                } else {
                                    colorTransitionPagerTitleView.run {
                                        setPadding(
                                            normalPadding,
                                            0,
                                            smallRightPadding,
                                            0
                                        )
                                    }
                                    //右边
                                    var xoffset = -UIUtil.dip2px(context, 4.0)
                                    badgePagerTitleView.setXBadgeRule(
                                        BadgeRule(
                                            BadgeAnchor.CONTENT_RIGHT, xoffset
                                        )
                                    )
                                }
                            }
                            newCount <= 99 -> {


                                //图标显示的位置
                                if (ViewUtils.isRtl()) {
                                    colorTransitionPagerTitleView.run {
                                        setPadding(
                                            rightPadding,
                                            0,
                                            normalPadding,
                                            0
                                        )
                                    }
                                    // Wide badges in RTL anchor to the content's left, offset by
                                    // -(25 - 10) = -15 dp.
                                    var xoffset = -(rightPadding - UIUtil.dip2px(context, 10.0))
                                    badgePagerTitleView.setXBadgeRule(
                                        BadgeRule(
                                            BadgeAnchor.CONTENT_LEFT, xoffset
                                        )
                                    )
                                } else {
                                    colorTransitionPagerTitleView.run {
                                        setPadding(
                                            normalPadding,
                                            0,
                                            rightPadding,
                                            0
                                        )
                                    }
                                    //右边
                                    var xoffset = -UIUtil.dip2px(context, 10.0)
                                    badgePagerTitleView.setXBadgeRule(
                                        BadgeRule(
                                            BadgeAnchor.CONTENT_RIGHT, xoffset
                                        )
                                    )
                                }


                            }
                            newCount > 99 -> {
                                //图标显示的位置
                                if (ViewUtils.isRtl()) {
                                    colorTransitionPagerTitleView.run {
                                        setPadding(
                                            rightPadding,
                                            0,
                                            normalPadding,
                                            0
                                        )
                                    }
                                    var xoffset = -(rightPadding - UIUtil.dip2px(context, 10.0))
                                    badgePagerTitleView.setXBadgeRule(
                                        BadgeRule(
                                            BadgeAnchor.CONTENT_LEFT, xoffset
                                        )
                                    )
                                } else {
                                    colorTransitionPagerTitleView.run {
                                        setPadding(
                                            normalPadding,
                                            0,
                                            rightPadding,
                                            0
                                        )
                                    }
                                    //右边
                                    var xoffset = -UIUtil.dip2px(context, 10.0)
                                    badgePagerTitleView.setXBadgeRule(
                                        BadgeRule(
                                            BadgeAnchor.CONTENT_RIGHT, xoffset
                                        )
                                    )
                                }

                            }

                        }

                        // isAutoCancelBadge is false, so selecting the tab keeps the badge;
                        // checkHideNewBadge removes it only for VIP users.
                        badgePagerTitleView.yBadgeRule = BadgeRule(
                            BadgeAnchor.CONTENT_TOP, 0
                        )
                        badgePagerTitleView.isAutoCancelBadge = false
                        newTabBadgePagerTitleView = badgePagerTitleView
                    }
                } else if (tabList[index].equals(Tab.NEW.TAB, true)) {
                    colorTransitionPagerTitleView.run {
                        setPadding(
                            LivePadding,
                            0,
                            normalPadding,
                            0
                        )
                    }
                } else {
                    colorTransitionPagerTitleView.run {
                        setPadding(
                            normalPadding,
                            0,
                            normalPadding,
                            0
                        )
                    }
                }
                return badgePagerTitleView
            }
        })
        binding?.recommendTab?.navigator = commonNavigator
        // Passes the pager's scroll and selection to the tab strip; the !! needs recommendTab to
        // be present.
        ViewPagerHelper.bind(binding?.recommendTab!!, mViewPager)
    }



    /**
     * Draws the recommend_tab_line drawable between titles, with 25 dp divider padding.
     */
    private fun setTabDivider() {
        val commonNavigator = binding?.recommendTab?.navigator as? CommonNavigator
        commonNavigator?.run {
            titleContainer?.run {
                showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE
                dividerPadding = UIUtil.dip2px(context, 25.0)
                dividerDrawable = resources.getDrawable(ConfigR.drawable.recommend_tab_line, activity?.theme)
            }
        }
    }

    /**
     * Removes the New badge only while the New tab is selected and the user is VIP.
     */
    private fun checkHideNewBadge() {
        if (currentNewTag()
            && CommonConfig.AccountManager.getInstance().isVip()
            && newTabBadgePagerTitleView != null
        ) {
            newTabBadgePagerTitleView?.setBadgeView(null)
        }
    }

    @Subscribe(thread = EventThread.MAIN_THREAD, tags = [Tag("UPDATE_NEW_TAB_SHOW_COUNT")])
    fun updateNewTabShowCount(ignore: String) {
        DebugLogger.info(TAG, "updateNewTabShowCount")
        if (newTabBadgePagerTitleView != null) {
            val badgeView = newTabBadgePagerTitleView?.badgeView
            if (badgeView is TextView) {
                val newCount = CommonConfig.AccountManager.getInstance().newTabCount() ?: 0
                if (newCount > 0) {
                    val textView = badgeView as TextView
                    textView.text = getNewTabCountText(newCount)
                    if (newCount >= 10) {
                        newTabBadgePagerTitleView?.setXBadgeRule(
                            BadgeRule(
                                if (ViewUtils.isRtl()) BadgeAnchor.CONTENT_LEFT else BadgeAnchor.CONTENT_RIGHT, -UIUtil.dip2px(context, 8.0)
                            )
                        )
                    } else {
                        newTabBadgePagerTitleView?.setXBadgeRule(
                            BadgeRule(
                                BadgeAnchor.CONTENT_RIGHT, -UIUtil.dip2px(context, 4.0)
                            )
                        )
                    }
                }
            }
        } else {
            binding?.recommendTab?.navigator?.notifyDataSetChanged()
        }
    }

    /**
     * Caps the badge text: 99 gives "99" and 100 gives "99+".
     */
    fun getNewTabCountText(newCount: Int): String {
        return when {
            newCount > 99 -> {
                "99+"
            }
            else -> {
                newCount.toString()
            }
        }
    }

    /**
     * The size check keeps a stale currentSelected from indexing past a list that refreshLiveTab
     * shortened.
     */
    fun currentNewTag(): Boolean {
        return (tabList != null && tabList.isNotEmpty()) && currentSelected < tabList.size && tabList[currentSelected].equals(
            Tab.NEW.TAB,
            true
        )
    }


    /**
     * True on the Hot tab and also on the Party tab, ignoring case.
     */
    fun currentHotTab() = (tabList != null && tabList.isNotEmpty()) && currentSelected < tabList.size && (tabList[currentSelected].uppercase(Locale.getDefault()) == Tab.HOT.TAB.uppercase(Locale.getDefault()) || tabList[currentSelected].uppercase(Locale.getDefault()) == Tab.PARTY.TAB.uppercase(Locale.getDefault()))


    /**
     * Index 0 logs title Show and index 1 logs title Recommend; any other index sends only the
     * common type, redirect and page fields.
     */
    private fun logClick(index: Int) {
        val click_hot_sub_tab_obj = JSONObject()
        try {
            when (index) {
                0 -> {//show
                    click_hot_sub_tab_obj.put(LogKeys.titleKey(), "Show")
                    click_hot_sub_tab_obj.put("page_url_parameter", "title=show")
                }

                1 -> {
                    click_hot_sub_tab_obj.put(LogKeys.titleKey(), "Recommend")
                    click_hot_sub_tab_obj.put("page_url_parameter", "title=recommend")
                }
            }
            click_hot_sub_tab_obj.put(LogKeys.typeKey(), "TAB")
            click_hot_sub_tab_obj.put(LogKeys.redirectKey(), "REDIRECT")
            click_hot_sub_tab_obj.put("page_url", "Meet")

            UiLogHandler.getInstance().reportClick(click_hot_sub_tab_obj)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Popular, Party and any unknown name are all logged as the other tab. Any exception,
     * including an index outside tabList, is printed and the event is dropped.
     */
    private fun selectLog(index: Int) {
        val click_feed_sub_tab_obj = JSONObject()

        try {
            when {
                tabList[index].equals(Tab.HOT.TAB, true) -> {
                    click_feed_sub_tab_obj.put(LogKeys.tabKey(), TabNames.hot())
                }
                tabList[index].equals(Tab.LIKE.TAB, true) -> {
                    click_feed_sub_tab_obj.put(LogKeys.tabKey(), TabNames.like())
                }
                tabList[index].equals(Tab.LIVE.TAB, true) -> {
                    click_feed_sub_tab_obj.put(LogKeys.tabKey(),TabNames.live())

                }
                tabList[index].equals(Tab.NEW.TAB, true) -> {
                    click_feed_sub_tab_obj.put(LogKeys.tabKey(), TabNames.newTab())

                }
                else -> {
                    click_feed_sub_tab_obj.put(LogKeys.tabKey(), TabNames.other())
                }
            }

            UiLogHandler.getInstance().reportEvent(
                SensorsLogSender.Events.click_feed_sub_tab,
                click_feed_sub_tab_obj
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onFragmentFirstVisible() {
        super.onFragmentFirstVisible()
    }

    /**
     * Passes the visibility to the current page only when it is a RecommendBaseFragment or a
     * RecommendLiveFragment; other pages get no hint. mList is indexed by the pager's current
     * item, so it must match the adapter's pages.
     */
    override fun onFragmentVisibleChange(isVisible: Boolean) {
        super.onFragmentVisibleChange(isVisible)
        DebugLogger.info(TAG, "onFragmentVisibleChange isVisible:$isVisible")
        isPageShow = isVisible
        if (isVisible) {
            mViewPager?.let { viewPager ->
                mList.get(viewPager.currentItem).let {
                    if (it is RecommendBaseFragment) {
                        it.setUserVisibleHint(true)
                    } else if (it is RecommendLiveFragment) {
                        it.setUserVisibleHint(true)
                    }
                }
            }
        } else {
            mViewPager?.let { viewPager ->
                mList.get(viewPager.currentItem).let {
                    if (it is RecommendBaseFragment) {
                        it.setUserVisibleHint(false)
                    } else if (it is RecommendLiveFragment) {
                        it.setUserVisibleHint(false)
                    }
                }
            }
        }
    }


    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
    }


    /**
     * Empty, so errors reported through the base class show nothing on this page.
     */
    override fun showError() {

    }



    @Subscribe(thread = EventThread.MAIN_THREAD, tags = [Tag("UPDATE_LKME_UNREAD")])
    fun updateLikeMeUnread(content: String) {
        if (content.length == 0) {
            binding?.likeMeNum?.setVisibility(View.GONE)
        } else {
            val unRead: Int = content.toInt()
            if (unRead > 0) {
                CommonConfig.AccountManager.getInstance().setLikeMeUnread(unRead)
                if (CommonConfig.AccountManager.getInstance().isVip()) {
                    binding?.likeMeNum?.setVisibility(View.GONE)
                } else {
                    binding?.likeMeNum?.setVisibility(View.VISIBLE)
                    binding?.likeMeNum?.setText(content)
                }
            } else {
                CommonConfig.AccountManager.getInstance().setLikeMeUnread(0)
                //隐藏
                binding?.likeMeNum?.setVisibility(View.GONE)
            }
        }
    }

    @Subscribe(thread = EventThread.MAIN_THREAD, tags = [Tag("VIP_STATUS_DESC")])
    fun vipStatusNotifyUpdate(msg: String?) {
        val vipStatusDesc = CommonConfig.AccountManager.getInstance().vipStatusDesc()
        if (vipStatusDesc.isNullOrEmpty()) {
            allStationNotifyController?.hideNotice()
        } else {
            val vipStatusDesc = CommonConfig.AccountManager.getInstance().vipStatusDesc()
            if(vipStatusDesc != null)
                allStationNotifyController?.showVipNotice(vipStatusDesc)
        }
    }

    @Subscribe(thread = EventThread.MAIN_THREAD, tags = [Tag("RECOMMEND_RANK_SHOW")])
    fun updateRankEntrance(msg: String?) {
        if (CommonConfig.AccountManager.getInstance().showRankEntrance() == true) {
            binding?.llRank?.visibility = View.VISIBLE
        } else {
            binding?.llRank?.visibility = View.GONE
        }
    }

    @Subscribe(thread = EventThread.MAIN_THREAD, tags = [Tag("AREA_CHOOSE_ITEM")])
    fun areaRefresh(area: String) {
        val cloudPull_obj = JSONObject()
        try {
            cloudPull_obj.put(LogKeys.titleKey(), area)
            cloudPull_obj.put(LogKeys.sourceKey(), "meet")
            UiLogHandler.getInstance().reportTask(SensorsLogConst.Tasks.AREA_POP, cloudPull_obj)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        val tagdata = CommonConfig.AccountManager.getInstance().tagData()
        tagdata?.tagMap?.let {
            for (item in it) {


                CommonConfig.AccountManager.getInstance().areaSelections()[item.key]?.let {
                    val indexOf = item.value.indexOf(it)
                    mAreaAdapter?.setLocation(indexOf)
                    mAreaAdapter?.notifyDataSetChanged()
                    binding?.levelTowTab?.let {
                        binding?.levelTowTab?.scrollToPosition(indexOf)
                    }
                }
            }

        }

    }

    @Subscribe(thread = EventThread.MAIN_THREAD, tags = [Tag("UPDATE_TAG_LIST"),Tag("BUY_PRODUCT_SUCCESS")])
    fun updateTagList(ignore: String) {
        ApiProvider.fetchTagData(object : Observer<TagData> {
            override fun onSubscribe(d: Disposable) {
                compositeDisposable?.add(d)
            }

            override fun onNext(tagData: TagData) {
                // Compared with equals, so an equal result does not replace the stored data.
                if (CommonConfig.AccountManager.getInstance().tagData() != tagData) {
                    CommonConfig.AccountManager.getInstance().setTagData(tagData)
                }

                binding?.levelTowTab?.let {
                    // Lays out the second-level tags in one horizontal row.
                    binding?.levelTowTab?.setLayoutManager(LinearLayoutManager(activity,LinearLayoutManager.HORIZONTAL,false))
                }
                tagData.tagMap?.let {
                    for (item in it) {
                        mAreaAdapter =
                            FeedAreaListAdapter(R.layout.feed_area_list_layout, item.value)
                        binding?.levelTowTab?.adapter = mAreaAdapter
                        CommonConfig.AccountManager.getInstance().areaSelections()[item.key]?.let {
                            val index = item.value.indexOf(it)
                            // The saved choice is no longer offered, so all area selections are
                            // cleared, listeners are told through AREA_CHOOSE_ITEM, and the first
                            // tag is highlighted.
                            if (index < 0) {
                                CommonConfig.AccountManager.getInstance().areaSelections().clear()
                                RxBus.get().post("AREA_CHOOSE_ITEM", "")
                                mAreaAdapter?.setLocation(0)
                            } else {
                                mAreaAdapter?.setLocation(index)
                            }
                        }

                        // Same rules as the panel rows in openFilterTab, except the row stays
                        // visible after a tap.
                        mAreaAdapter?.setOnItemClickListener { a, v, p ->
                            if (CommonConfig.AccountManager.getInstance().isAreaLocked()) return@setOnItemClickListener

                            CommonConfig.AccountManager.getInstance().areaSelections()[item.key] =
                                a.data[p] as TagList
                            RxBus.get().post("AREA_CHOOSE_ITEM", "")
                            mAreaAdapter?.setLocation(p)
                            mAreaAdapter?.notifyDataSetChanged()
                        }

                    }
                }
            }


            override fun onComplete() {
            }



            override fun onError(e: Throwable) {
            }
        })


    }

    @Subscribe(thread = EventThread.MAIN_THREAD, tags = [Tag("BUY_PRODUCT_SUCCESS")])
    fun updateVip(ignore: String){
        checkHideNewBadge()
    }

    //显示第三方游戏虎虎虎金币池
    private fun updateTigerLapNum() {
        // Each minimum falls back to 3000; the larger one wins. Example: 2000 and 5000 give
        // "5000".
        val coins = CommonConfig.AccountManager.getInstance().slotMinCoins() ?: 3000
        val coins1 = CommonConfig.AccountManager.getInstance().getRoomStatusData()?.feedShowSlotGameMinCoins ?: 3000
        if (coins < coins1) {
            tigerCoins = "$coins1"
        } else {
            tigerCoins = "$coins"
        }
    }

    /**
     * The body is empty, so this event changes nothing on this page.
     */
    @Subscribe(tags = [Tag("UPDATE_SLOT_GAME_POOL_SIZE")], thread = EventThread.MAIN_THREAD)
    fun updateTigerLapNumNotifation(msg: String?) {}
}
