/*
 * Builds a social feed screen: a tabbed pager of SquareItemFragment pages, an auto-playing image
 * banner, a Compose strip of floating entrance icons, and header buttons for posting,
 * notifications, the user's own moments, wealth level and rank. onCreateView inflates the binding.
 * onViewCreated then runs initView, which wires the click handlers and calls initTab, showRankIcon
 * and littleBannerInit in that order. onDestroyView clears the binding, so every view access goes
 * through binding?. The fields littlerBannerList, tigerCoins and isPageShow are Compose state read
 * by EntranceBanner, so changing them redraws the icon strip. Methods annotated with @Subscribe
 * update badges, buttons and banners on the main thread when RxBus delivers their tags, and the
 * filter popup broadcasts SQUARE_REFRESH.
 */
package lover.heart.date.sweet.sweetdate.square

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import androidx.viewpager2.widget.ViewPager2

import com.example.config.CommonConfig
import com.example.config.DensityUtils
import com.example.config.GameInfoHelper
import com.example.config.LinkClickUtils
import com.example.config.R
import com.example.config.StatusBarHelper
import com.example.config.SystemUtil
import com.example.config.ChannelInfo
import com.example.config.base.fragment.BaseJavisFragment
import com.example.config.log.umeng.log.SensorLogReporter
import com.example.config.log.umeng.log.UiLogHandler
import com.example.config.log.umeng.log.SensorsLogSender
import com.example.config.model.BannerModel
import com.example.config.model.ConsumeLogModel
import com.example.config.model.FloatEntranceData
import com.example.config.model.SlotShowLogNeed
import com.example.config.singleClick
import com.example.config.view.titles.ScaleTransitionPagerTitleView
import com.example.other.wealthlevel.WealthLevelActivity
import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread

import org.json.JSONObject

import entrance.EntranceBanner

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView

import lover.heart.date.sweet.sweetdate.databinding.FragmentSquareBinding
import lover.heart.date.sweet.sweetdate.login.SelectLoginActivity
import lover.heart.date.sweet.sweetdate.square.my.MySquareActivity

import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator

import app.constants.CardTypes
import app.constants.EntryChannelKeys
import app.constants.FeatureKeys
import app.constants.GameTypes
import app.constants.LinkTargets
import app.constants.UserTabKeys
import app.constants.WealthTaskKeys

import app.analytics.ActionNames
import app.analytics.EntranceKeys
import app.analytics.LogKeys
import app.constants.PageNames
import com.example.config.dialog.gift.GiftTabPageAdapter
import lover.heart.date.sweet.sweetdate.square.adapter.SquareItemAdapter.BannerImageLoader

class SquareFragment : BaseJavisFragment(){

    /**
     * Backing field for the view binding: set in onCreateView and reset to null in onDestroyView,
     * so it is null outside the view's lifetime.
     */
    private var _binding: FragmentSquareBinding? = null

    /**
     * Nullable accessor, so callbacks that arrive after the view is destroyed do nothing instead
     * of touching stale views.
     */
    private val binding get() = _binding

    // Containers for fragments and their titles
    val mList = ArrayList<Fragment>()
    /**
     * tabList and mList are index-aligned: tabList[i] is the title shown for page mList[i], and
     * initTab clears and refills both together.
     */
    var tabList = mutableListOf<String>()
    // Popup menu selection: all dynamics/female dynamics/male dynamics
    var momentsType = UserTabKeys.getNewTab()
    /**
     * Snapshot state list, so EntranceBanner recomposes whenever updateLittleBanner clears and
     * refills it.
     */
    val littlerBannerList: SnapshotStateList<FloatEntranceData> = mutableStateListOf()
    /**
     * Prize pool text passed to EntranceBanner. It stays empty until updateTigerLapNum runs while
     * the page is shown.
     */
    var tigerCoins by mutableStateOf("")
    /**
     * Set from setUserVisibleHint. It gates updateTigerLapNum and is also passed into
     * EntranceBanner.
     */
    var isPageShow by mutableStateOf(false)

    companion object{
        fun newInstance(): SquareFragment = SquareFragment()
        // Shared by all instances, and read through getType2. With the default tabs it holds the
        // new-tab key; with configured tabs it holds the last configured key, because initTab
        // overwrites it on each loop pass.
        private var type: String = ""

        fun getType2(): String{
            return type
        }
    }

    /**
     * Sets up the banner with an image loader, the given images and a click handler, turns on
     * autoplay with an 1800 ms delay, and starts it. Nothing happens when the banner view is
     * absent, because the whole block sits inside let.
     */
    private fun initBanner(bannerList: ArrayList<BannerModel>) {
        binding?.bannerIc?.banner?.let {
            binding?.bannerIc?.banner?.setImageLoader(BannerImageLoader())
            binding?.bannerIc?.banner?.setImages(bannerList)
            binding?.bannerIc?.banner?.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

                override fun onPageSelected(position: Int) {}

                override fun onPageScrollStateChanged(state: Int) {}
            })
            binding?.bannerIc?.banner?.setOnBannerListener { position ->
                val bannerModel = bannerList[position]
                LinkClickUtils.openLink(bannerModel.title, bannerModel.clickUrl, true)
            }

            it.isAutoPlay(true)
            binding?.bannerIc?.banner?.setDelayTime(1800)
            it.setBannerStyle(1)
            binding?.bannerIc?.banner?.start()

        }

    }
    /**
     * Rebuilds the pager's tabs and pages from scratch. If CommonConfig returns no tabs (null or
     * empty), it uses three fixed titles whose pages are keyed by the recommend, new and follow
     * keys. Otherwise it creates one page per configured key and uses the key itself as the title.
     */
    private fun initTab(){

        tabList.clear()
        mList.clear()
        if (CommonConfig.getInstance().getSquareTabs().isNullOrEmpty()){
            tabList.add("Recommend")
            tabList.add("New")
            tabList.add("Follow")
            type = UserTabKeys.getNewTab()
            mList.add(SquareItemFragment.newInstance(UserTabKeys.getRecommend()))
            mList.add(SquareItemFragment.newInstance(UserTabKeys.getNewTab()))
            mList.add(SquareItemFragment.newInstance(UserTabKeys.getFollow()))
        }else{
            // Example: configured tabs ["a", "b"] give titles a and b, two SquareItemFragment
            // pages, and leave type set to "b".
            CommonConfig.getInstance().getSquareTabs()?.forEach {
                type = it
                tabList.add(it)
                mList.add(SquareItemFragment.newInstance(it))
            }
        }

        // context!! and activity!! throw if the fragment is detached. This method is reached only
        // from initView during onViewCreated, when both are present.
        val mWidth = DensityUtils.getScreenWidth(context!!)
        val mHeight = DensityUtils.getScreenHeight(activity!!)


        val params = binding?.viewpager?.layoutParams
        // Initial height estimate: screen height minus 157dp, the status bar, and 16% of the
        // screen width less 16dp. Example with density 3, a 1080x1920 screen and a 72 px status
        // bar: 1920 - 471 - 72 - (int)(1032 × 0.16 = 165.12) = 1212 px. setViewPagerHeights later
        // replaces this with the measured height.
        params?.height = mHeight - DensityUtils.dp2px(157f) - DensityUtils.getStatusBarHeight(context!!) - (((mWidth - DensityUtils.dp2px(16f)) * 0.16).toInt())
        binding?.viewpager?.layoutParams = params
        // Keeps up to three pages on each side of the current one alive, so all three default tabs
        // stay created while the user swipes.
        binding?.viewpager?.setOffscreenPageLimit(3)
        // Pages come from mList, which must already be filled above before the adapter is set.
        binding?.viewpager?.adapter = GiftTabPageAdapter(mList, childFragmentManager, lifecycle)

        val commonNavigator = CommonNavigator(context)
        // Count and titles are read from tabList on each call, so they match the pages built
        // above.
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return tabList.size
            }

            // Fixed-size indicator: a 10dp × 4dp red line with 2dp rounded corners, offset 7dp. It
            // accelerates at its start edge and decelerates at its end edge while moving between
            // tabs.
            override fun getIndicator(context: Context): IPagerIndicator {
                val indicator = LinePagerIndicator(context)
                indicator.mode = LinePagerIndicator.MODE_EXACTLY
                indicator.yOffset = DensityUtils.dp2px(7f).toFloat()
                indicator.lineHeight = DensityUtils.dp2px(4f).toFloat()
                indicator.lineWidth = DensityUtils.dp2px(10f).toFloat()
                indicator.roundRadius = DensityUtils.dp2px(2f).toFloat()
                indicator.startInterpolator = AccelerateInterpolator()
                indicator.endInterpolator = DecelerateInterpolator(2.0f)
                indicator.setColors(Color.parseColor("#FFFF4444"))
                return indicator
            }

            // Each title grows from 14 to 16 text size when selected. Tapping a title sets the
            // pager's current item, and the page callback below then moves the indicator.
            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val simplePagerTitleView = ScaleTransitionPagerTitleView(context)
                simplePagerTitleView.setNormalColor(Color.parseColor("#99ffffff"))
                simplePagerTitleView.setSelectedColor(Color.parseColor("#FFFF4444"))
                simplePagerTitleView.deselectedTextSize = 14F
                simplePagerTitleView.selectedTextSize = 16F
                simplePagerTitleView.text = tabList[index]
                simplePagerTitleView.singleClick {
                    binding?.viewpager?.currentItem = index
                }

                return simplePagerTitleView
            }
        }

        binding?.squareTab?.setNavigator(commonNavigator)

        //Initialize ViewPager and bind Indicator
        binding?.viewpager?.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback(){
            override fun onPageScrollStateChanged(state: Int) {
                binding?.squareTab?.onPageScrollStateChanged(state)
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int,
            ) {
                binding?.squareTab?.onPageScrolled(position, positionOffset, positionOffsetPixels)
            }

            override fun onPageSelected(position: Int) {
                binding?.squareTab?.onPageSelected(position)
            }
        })

        // Queues a one-shot layout pass that overrides the estimate above with momentAllCl's real
        // height.
        setViewPagerHeights()

    }

    /**
     * Runs once per view creation from onViewCreated. It wires the header controls, then builds
     * the tabs, the rank icon state and the entrance strip.
     */
    private fun initView() {

        // binding is non-null at this point because the method runs inside onViewCreated, after
        // onCreateView set it.
        activity?.let { StatusBarHelper.adjustTopPadding(it, binding!!.line) }

        binding?.squareEditImage?.singleClick {
            // Report the edit-button click before opening the composer or the login page
            UiLogHandler.getInstance()
                .reportEvent(SensorsLogSender.Events.click_moment_edit_button, JSONObject().apply {
                    put(LogKeys.getPageKey(), "moment_tab")
                })
            // Logged-in users go to the post composer; everyone else goes to the login chooser.
            // The click is logged in both cases.
            if (CommonConfig.getInstance().isLoggedIn()){
                this.startActivity(Intent(this@SquareFragment.context, SquareSendActivity::class.java))
            }else{
                this.startActivity(Intent(activity, SelectLoginActivity::class.java))
            }
        }

        // Visibility follows CommonConfig. showPostStatusBtn repeats this check so the button can
        // be updated later without rebuilding the view.
        if (CommonConfig.getInstance().canPostMoment()){
            binding?.squareEditImage?.visibility = View.VISIBLE
        }else{
            binding?.squareEditImage?.visibility = View.GONE
        }

        // Opening notifications hides the badge and clears both unread flags in CommonConfig, so
        // the badge stays hidden until SQUARE_NOTIFICATION_NUM shows it again.
        binding?.ivNotification?.singleClick {
            startActivity(Intent(context, SquareNotificationActivity::class.java))
            binding?.notificationNum?.visibility = View.GONE
            CommonConfig.getInstance().setNotificationUnread(false)
            CommonConfig.getInstance().setSquareNotification(false)
        }

        binding?.myMoments?.singleClick {
            val intent = Intent(context, MySquareActivity::class.java)
            // The user id is passed as a string, along with the channel user id and an empty TYPE
            // extra.
            intent.putExtra("DEVICEID", CommonConfig.getInstance().getUserId().toString())
            intent.putExtra("USERUDID", ChannelInfo.getUserId())
            intent.putExtra("TYPE", "")
            startActivity(intent)
        }

        // Acts as a toggle: a tap while the popup is visible hides it; otherwise showMenu shows it
        // and rebinds its item listeners.
        binding?.selectType?.setOnClickListener {
            if (binding?.popMenus?.visibility == View.VISIBLE) {
                binding?.popMenus?.visibility = View.GONE
            } else
                showMenu()
        }

        initTab()
        updateShowWealthLevelIcon("")
        // Logs the click with source moment_floating, sets the first and second page names for the
        // reporter, then opens the wealth level screen. The launch sits outside the try, so a
        // logging failure does not block navigation.
        binding?.wealthLevelIv?.singleClick {

            val mobilePostProperties = JSONObject()
            try {
                mobilePostProperties.put(LogKeys.actionKey(), ActionNames.getClickAction())
                mobilePostProperties.put(LogKeys.sourceKey(), "moment_floating")
                UiLogHandler.getInstance()
                    .reportEvent(SensorsLogSender.Events.CLICK, mobilePostProperties)
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
            SensorLogReporter.setSecondPageName(PageNames.getSecondPageName())
            SensorLogReporter.setFirstPageName(PageNames.getFirstPageName())
            startActivity(Intent(context, WealthLevelActivity::class.java))
        }
        // Posts SHOW_ALONE_RANK with an empty payload for another subscriber to act on, then logs
        // the click with the first page name.
        binding?.ivRankMonent?.singleClick {
            RxBus.get().post("SHOW_ALONE_RANK", "")
            val json = JSONObject()
            try {
                json.put(LogKeys.getPageKey(), PageNames.getFirstPageName())
                UiLogHandler.getInstance()
                    .reportEvent(SensorsLogSender.Events.click_cgTopRankIcon, json)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // Called directly with an empty argument to set the initial visibility. The same method
        // later handles RECOMMEND_RANK_SHOW.
        showRankIcon("")
        littleBannerInit()
    }

    /**
     * Hides the ComposeView, sets its content once, and fills the entrance list through
     * updateLittleBanner. EntranceBanner receives the state list, coin text and visibility flag,
     * plus two index callbacks. The first wraps its index by list size, and the second handles a
     * clicked entry and then logs it.
     */
    private fun littleBannerInit() {
        binding?.composeView?.visibility = View.GONE
        binding?.composeView?.setContent {
            EntranceBanner(
                80,
                64,
                littlerBannerList,
                tigerCoins,
                isPageShow,
                { index ->
                    // Refresh the slot prize pool when the slot entry is shown
                    if (littlerBannerList.size > 0 && index % littlerBannerList.size < littlerBannerList.size && littlerBannerList[index % littlerBannerList.size].uri == GameTypes.tigerGame) {
                        updateTigerLapNum()
                    }
                },
                { index ->
                    if (index >= littlerBannerList.size) return@EntranceBanner
                    // Dispatches on the entry type. appLink entries are routed by URI path, web
                    // entries open in the app, outWeb entries go to the system, and any other type
                    // is treated as a game key.
                    when (littlerBannerList[index].type) {
                        LinkTargets.appLink -> {
                            // Only the URI path is compared, so scheme, host and query are
                            // ignored. Any path not matched below falls to openLink with the full
                            // uri.
                            when (Uri.parse(littlerBannerList[index].uri).path) {
                                FeatureKeys.userLevelPrivilege -> {
                                    val mobilePostProperties = JSONObject()
                                    try {
                                        mobilePostProperties.put(
                                            LogKeys.actionKey(),
                                            ActionNames.getClickAction()
                                        )
                                        mobilePostProperties.put(
                                            LogKeys.sourceKey(),
                                            "chatList_floating"
                                        )
                                        UiLogHandler.getInstance()
                                            .reportEvent(SensorsLogSender.Events.CLICK, mobilePostProperties)
                                    } catch (e: java.lang.Exception) {
                                        e.printStackTrace()
                                    }
                                    SensorLogReporter.setSecondPageName(PageNames.getSecondPageName())
                                    SensorLogReporter.setFirstPageName(PageNames.getFirstPageName())
                                    startActivity(Intent(context, WealthLevelActivity::class.java))
                                }
                                FeatureKeys.backpack -> {
                                    SensorLogReporter.setSecondPageName(PageNames.getSecondPageName())
                                    SensorLogReporter.setFirstPageName(PageNames.getFirstPageName())
                                    SensorLogReporter.setTriggerPageAlt(PageNames.getTriggerPage())
                                    SensorLogReporter.setSourcePageName(PageNames.getSourcePage())
                                    val properties = JSONObject()
                                    try {
                                        properties.put(
                                            LogKeys.typeKey(), "ICON"
                                        )
                                        properties.put(
                                            LogKeys.resultKey(),
                                            "REDIRECT"
                                        )
                                        properties.put(
                                            LogKeys.triggerPageKey(),
                                            SensorLogReporter.getTriggerPageAlt()
                                        )
                                        UiLogHandler.getInstance()
                                            .reportEvent(SensorsLogSender.Events.click_backpack, properties)
                                    } catch (e: java.lang.Exception) {
                                        e.printStackTrace()
                                    }
                                    // Posts the open request with the backpack card type only
                                    // while the fragment is attached to an activity. The click is
                                    // logged first either way.
                                    if (activity != null) RxBus.get().post("OPEN_BACK_PACK", CardTypes.backpackCard)
                                }
                                FeatureKeys.spinGirl -> {
                                    RxBus.get().post("TO_SPIN")
                                }
                                // Both keys trigger the same slot popup with moment-floating
                                // entrance info, matching the identical case in the game branch
                                // below.
                                FeatureKeys.slotGame,
                                LinkTargets.slot -> {
                                    val need = SlotShowLogNeed(
                                        PageNames.getSlotPage(),
                                        EntranceKeys.getFloatingMoments()
                                    )
                                    RxBus.get().post("HOME_SHOW_TIGER", need)
                                }
                                FeatureKeys.userLevelTask -> {
                                    SensorLogReporter.setSecondPageName(PageNames.getSecondPageName())
                                    SensorLogReporter.setFirstPageName(PageNames.getFirstPageName())
                                    val intent =
                                        Intent(activity, WealthLevelActivity::class.java)
                                    intent.putExtra(
                                        "TAB_TYPE",
                                        WealthTaskKeys.getRewardTask()
                                    )
                                    startActivity(intent)
                                }
                                FeatureKeys.luckyWheel -> {
                                    RxBus.get().post("HOME_SHOW_LOTTERY_GAME", "")
                                }
                                // Fills a consume log model with an "other" function, the current
                                // trigger page and the previous page, then lets openGameFromLog
                                // open the game.
                                FeatureKeys.carRace -> {
                                    val consumeLogModel = ConsumeLogModel()
                                    consumeLogModel.function = EntryChannelKeys.getOther()
                                    consumeLogModel.trigger_page = PageNames.getCurrentTriggerPage()
                                    consumeLogModel.previous_page = PageNames.getPreviousPage()
                                    LinkClickUtils.openGameFromLog("false", consumeLogModel)
                                }
                                // Opens the game center URL with page context and the new-tab flag
                                // set to true.
                                FeatureKeys.greedy -> {
                                    LinkClickUtils.openGame(
                                        PageNames.getPreviousPage(),
                                        PageNames.getCurrentPage(),
                                        PageNames.getCurrentPage(),
                                        GameInfoHelper.getGameUrl(GameTypes.gameCenter),
                                        "false",
                                        GameTypes.gameCenter,
                                        true
                                    )
                                }
                                else -> {
                                    LinkClickUtils.openLink(
                                        "",
                                        littlerBannerList[index].uri
                                    )
                                }
                            }
                        }
                        LinkTargets.web -> {
                            LinkClickUtils.openLink(
                                "",
                                littlerBannerList[index].uri
                            )
                        }
                        LinkTargets.outWeb -> {
                            activity?.let {
                                SystemUtil.openUri(
                                    it,
                                    littlerBannerList[index].uri
                                        ?: ""
                                )
                            }
                        }
                        else -> {
                            // For game entries the uri names the game; for any other unmatched
                            // type the type string itself is used. Example: type game with uri
                            // equal to the slot key reaches the slot case, while an unknown type X
                            // is looked up as game X.
                            var type =
                                if (littlerBannerList[index].type == LinkTargets.game) {
                                    littlerBannerList[index].uri
                                } else {
                                    littlerBannerList[index].type
                                }
                            type?.let { t ->
                                when (t) {
                                    LinkTargets.slot, FeatureKeys.slotGame -> {
                                        val need =
                                            SlotShowLogNeed(
                                                PageNames.getSlotPage(),
                                                EntranceKeys.getFloatingMoments()
                                            )
                                        RxBus.get().post("HOME_SHOW_TIGER", need)
                                    } else -> {
                                        val gameUrl = GameInfoHelper.getGameUrl(t)
                                        // The new-tab flag is true only for the game center; every
                                        // other game opens with false.
                                        val isNewTabGame = t == GameTypes.gameCenter

                                        // Nothing opens when GameInfoHelper returns null or an
                                        // empty URL for the key.
                                        gameUrl?.let { url ->
                                            if (url.isNotEmpty()) {
                                                LinkClickUtils.openGame(
                                                    PageNames.getPreviousPage(),
                                                    t,
                                                    t,
                                                    url,
                                                    "false",
                                                    t,
                                                    isNewTabGame
                                                )
                                            }
                                        }
                                    }
                                }
                            }

                        }
                    }
                    // Runs after every branch above, including games that found no URL, logging
                    // the clicked entry and the first page name.
                    val properties = JSONObject()
                    try {
                        properties.put(LogKeys.getBannerKey(), littlerBannerList[index])
                        properties.put(LogKeys.getPageKey(), PageNames.getFirstPageName())
                        UiLogHandler.getInstance().reportEvent(SensorsLogSender.Events.click_entranceIconList, properties)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            )
        }
        // Fills the list and sets the view's visibility, so the strip appears only when there are
        // entries.
        updateLittleBanner()
    }

    /**
     * Shows the popup and assigns the three item listeners again on each call. Each item hides the
     * popup, sets the label text, stores its filter key in momentsType and posts SQUARE_REFRESH
     * with that key.
     */
    private fun showMenu() {
        binding?.popMenus?.visibility = View.VISIBLE
        binding?.allSquare?.setOnClickListener {
            binding?.popMenus?.visibility = View.GONE
            binding?.selectType?.text = this.resources.getString(R.string.pop_moments_type1)
            momentsType = UserTabKeys.getNewTab()
            RxBus.get().post("SQUARE_REFRESH", momentsType)
        }
        binding?.girlSquare?.setOnClickListener {
            binding?.popMenus?.visibility = View.GONE
            binding?.selectType?.text = this.resources.getString(R.string.pop_moments_type2)
            momentsType = UserTabKeys.getGirl()
            RxBus.get().post("SQUARE_REFRESH", momentsType)
        }
        binding?.boySquare?.setOnClickListener {
            binding?.popMenus?.visibility = View.GONE
            binding?.selectType?.text = this.resources.getString(R.string.pop_moments_type3)
            momentsType = UserTabKeys.getUser()
            RxBus.get().post("SQUARE_REFRESH", momentsType)
        }

    }

    /**
     * Replaces the whole list with the room status entrance entries. When the room data or its
     * list is null, the list stays empty and the Compose strip is hidden.
     */
    private fun updateLittleBanner() {
        littlerBannerList.clear()
        CommonConfig.getInstance().getRoomStatusData()?.floatEntranceList?.let { floatEntranceList ->
            littlerBannerList.addAll(floatEntranceList)
        }
        if (littlerBannerList.size > 0) {
            binding?.composeView?.visibility = View.VISIBLE
        } else {
            binding?.composeView?.visibility = View.GONE
        }
    }

    /**
     * Computes the pool as the larger of the stored slot coins and the server minimum, each
     * defaulting to 3000 when null. Example: coins 1200 with minimum 3000 give 3000, and coins
     * 5000 give 5000. The text is published only while the page is shown.
     */
    private fun updateTigerLapNum() {
        val base = CommonConfig.getInstance().getSlotGameCoins() ?: 3000
        val limit = CommonConfig.getInstance().getRoomStatusData()?.feedShowSlotGameMinCoins ?: 3000
        var newPool = if (base < limit) {
            limit
        } else {
            base
        }
        if (!isPageShow) return
        tigerCoins = newPool.toString()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // attachToRoot is false because the fragment framework adds the returned root view to the
        // container itself.
        _binding = FragmentSquareBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared after super, so later RxBus or click callbacks see a null binding and skip their
        // view work.
        _binding = null
    }

    //Once laid out, obtain the view height and set it to ViewPager
    fun setViewPagerHeights() {
        binding?.momentAllCl?.getViewTreeObserver()
            ?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    val number = binding?.momentAllCl?.height
                    var params = binding?.viewpager?.getLayoutParams()
                    if (number != null) {
                        params?.height = number
                    }
                    binding?.viewpager?.setLayoutParams(params)
                    binding?.momentAllCl?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
                }
            })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()

    }
    /**
     * Visibility reported by the parent pager is copied into Compose state, which the entrance
     * strip and updateTigerLapNum read.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        isPageShow = isVisibleToUser
    }

    /**
     * Shows the badge with the given text. It stays visible until the notification icon is tapped.
     */
    @Subscribe(tags = [Tag("SQUARE_NOTIFICATION_NUM")], thread = EventThread.MAIN_THREAD)
    fun showNotificationNumber(args: String){
        binding?.notificationNum?.visibility = View.VISIBLE
        binding?.notificationNum?.text = args
    }

    /**
     * The argument is ignored; visibility is re-read from CommonConfig using the same rule as
     * initView.
     */
    @Subscribe(tags = [Tag("SQUARE_SHOW_POST_STATUS_BTN")], thread = EventThread.MAIN_THREAD)
    fun showPostStatusBtn(args: String){
        if (CommonConfig.getInstance().canPostMoment()){
            binding?.squareEditImage?.visibility = View.VISIBLE
        }else{
            binding?.squareEditImage?.visibility = View.GONE
        }
    }

    /**
     * Only an explicit true from getRankIconShow shows the icon; false or null hide it.
     */
    @Subscribe(tags = [Tag("RECOMMEND_RANK_SHOW")], thread = EventThread.MAIN_THREAD)
    fun showRankIcon(arg: String){
        if (CommonConfig.getInstance().getRankIconShow() == true){
            binding?.ivRankMonent?.visibility = View.VISIBLE
        }else{
            binding?.ivRankMonent?.visibility = View.GONE
        }
    }

    /**
     * A null or empty list hides the banner; otherwise the banner is shown and rebuilt with the
     * new images. The pager is remeasured in both cases because the banner's visibility changes
     * the space left for it.
     */
    @Subscribe(tags = [Tag("UPDATE_SQUARE_BANNER")], thread = EventThread.MAIN_THREAD)
    fun updateBanner(bannerList: ArrayList<BannerModel>?){
        if (bannerList.isNullOrEmpty()){
            binding?.bannerIc?.banner?.visibility = View.GONE
        }else{
            binding?.bannerIc?.banner?.visibility = View.VISIBLE
            initBanner(bannerList)
            binding?.viewpager?.getLayoutParams()
        }
        setViewPagerHeights()
    }

    /**
     * The argument is ignored; the entrance list is reloaded from the current room status data.
     */
    @Subscribe(tags = [Tag("REFRESH_FEED_ENTRANCE_ICON_LIST")], thread = EventThread.MAIN_THREAD)
    fun updateBannerEntrance( arg: String?) {
        updateLittleBanner()
    }
    @Subscribe(tags = [Tag("UPDATE_SHOW_WEALTH_LEVEL")], thread = EventThread.MAIN_THREAD)
    fun updateShowWealthLevelIcon(arg: String) {
    }

    @Subscribe(tags = [Tag("UPDATE_SLOT_GAME_POOL_SIZE")], thread = EventThread.MAIN_THREAD)
    fun updateTigerLapNumNotifation(arg: String?) {
    }

}
