/*
 * Shows the match area as a ViewPager of child pages, with up to two tab labels above it. The
 * pages and their order come from the account's match tab tags; when no tags are set, it falls
 * back to a video chat page followed by a video match page. onViewCreated builds mList and
 * mTitles, wires the labels, adapter and page listener, then sets up the recharge buttons, the
 * backpack icon and the rank icon. Every tab method reads those two lists, so they must be filled
 * before initTab and selectTab1 run. RxBus subscribers let other screens switch tabs, refresh the
 * backpack entrance and its red dot, and restart or stop the special-offer countdown on the coin
 * button.
 */
package com.brasabex.video.live

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.example.config.BillingRepository
import com.example.config.ClickUtils
import com.example.config.CommonConfig
import com.example.config.ImageLoader2
import com.example.config.LinkClickUtils
import com.example.config.MmkvPreferences
import com.example.config.R
import com.example.config.PayUtils
import com.example.config.StatusBarHelper
import com.example.config.ThreadUtil
import com.example.config.ViewUtils
import com.example.config.base.fragment.BaseViewPagerFragment
import com.example.config.coin.AddActivity
import com.example.config.log.umeng.log.UiLogHandler
import com.example.config.log.umeng.log.SensorLogReporter
import com.example.config.log.umeng.log.SensorsLogSender
import com.example.config.model.AllCardList
import com.example.config.model.ConsumeLogModel
import com.example.config.model.FloatEntranceData
import com.example.config.model.SkuModel
import com.example.config.model.SlotShowLogNeed
import com.example.config.view.BuyCountDownPopNewTwo
import com.example.config.view.BuyEasyPopupNew
import com.example.config.view.BuyCountdownPopup
import com.example.match.swipecard.SwipeCardFragment2
import com.example.match.swipecard.SwipeCardMainFragment
import com.example.other.chat.HomeTabAdapter
import com.example.other.wealthlevel.WealthLevelActivity
import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import com.brasabex.video.live.databinding.FragmentMatchTabBinding
import com.youth.banner.loader.ImageLoaderInterface
import constant.BackpackTypes
import constant.BuyFromTypes
import app.constants.PrefKeys
import constant.ConsumeFunctions
import constant.FloatEntranceTypes
import constant.LinkTypes
import constant.MatchTabTags
import constant.WealthTabTypes
import java.util.Locale
import kotlin.jvm.JvmStatic
import org.json.JSONObject
import track.ClickNames
import track.ClickTargets
import app.analytics.LogKeys
import app.constants.PageNames
import track.SlotSources
import entrance.EntranceBanner

/**
 * Acts as the MatchTabView for the presenter built in onCreate. Visibility changes from
 * BaseViewPagerFragment are passed on to the child page currently shown and to the floating
 * entrance banner state.
 */
class MatchTabFragment : BaseViewPagerFragment(), MatchTabView {
    /**
     * Returned by getTAG.
     */
    private val TAG = "MatchTabFragment"

    /**
     * Assigned in onCreate; being lateinit, reading it before then throws
     * UninitializedPropertyAccessException.
     */
    override lateinit var presenter: MatchTabPresenter

    companion object {
        @JvmStatic
        fun newInstance(): MatchTabFragment {
            // Comes with an empty arguments Bundle; none of the code here reads any argument from
            // it.
            val fragment = MatchTabFragment()
            fragment.arguments = Bundle()
            return fragment
        }
    }

    /**
     * Child pages in pager order, rebuilt in onViewCreated and handed to HomeTabAdapter in
     * initTab. A repeated tag adds another page but no new title, so this list can become longer
     * than mTitles.
     */
    private var mList: ArrayList<Fragment> = ArrayList()
    /**
     * One tag per distinct page kind, in the order the tags were first seen. Position i is looked
     * up here by logTab and currentSwipeTab, and by index in showLiveInfo, showMatch and
     * showSwipe.
     */
    private var mTitles: ArrayList<String> = ArrayList()
    private var viewpagerAdapter: HomeTabAdapter? = null
    /**
     * Set true in onStop and cleared in onResume. It is also reachable through getHasStop and
     * setHasStop.
     */
    private var hasStop = false
    /**
     * Pager position last reported by onPageSelected; currentSwipeTab uses it to index mTitles.
     */
    private var currentSelected = 0
    /**
     * Popup created by showBuyVipAndCoins and exposed through the getter and setter pair below.
     */
    private var buyVipAndCoinPopup: BuyEasyPopupNew? = null
    /**
     * Refreshed from PayUtils in showRechargeIcon. When it is non-null, the VIP button is the one
     * shown, and clicking it opens a purchase popup for this SKU.
     */
    private var lowPriceVip: SkuModel? = null
    // 特殊商品
    private var buyCountDownPopPopTwo: BuyCountDownPopNewTwo? = null

    /**
     * Holds the ordinary purchase popup opened from either recharge button. updateSpecial calls
     * dismissCountDown on it.
     */
    private var buyCountDownPopPop: BuyCountdownPopup? = null

    /**
     * Page-change listener created in initTab and added to the viewpager.
     */
    private var listener: ViewPager.OnPageChangeListener? = null
    /**
     * Both banner close flags are only read and written through the getters and setters near the
     * end of the class.
     */
    private var bannerExpiredTimeClose = false
    private var bannerHandClose = false

    /**
     * Set in onCreateView; it is null before that.
     */
    private var _binding: FragmentMatchTabBinding? = null

    /**
     * Every view access goes through ?. on this, so view updates do nothing while _binding is
     * null.
     */
    private val binding get() = _binding

    var hasPermission = false

    var isBannerInit: Boolean = false

    /**
     * Snapshot state list read by the EntranceBanner composable. It is cleared and refilled by
     * updateLittleBanner, and each change triggers recomposition.
     */
    val littlerBannerList: SnapshotStateList<FloatEntranceData> = mutableStateListOf<FloatEntranceData>()

    /**
     * Compose state passed to EntranceBanner. updateTigerLapNum writes it only while isPageShow is
     * true.
     */
    var tigerCoins by mutableStateOf("")
    /**
     * Mirrors the visibility passed to onFragmentVisibleChange and is read by the entrance banner
     * and updateTigerLapNum.
     */
    var isPageShow by mutableStateOf(false)

    private var bannerImageLoader: BannerImageLoader? = null


    /**
     * Banner item binder for backpack cards. createImageView inflates one item view, and
     * displayImage fills it from an AllCardList: it picks the image by card type and shows either
     * the discount text or, for reward cards, a new-reward flag.
     */
    open class BannerImageLoader : ImageLoaderInterface<View> {
        /**
         * Each reward-card bind appends its flag view here. displayImage only adds entries, and
         * the list is replaced only through setRewardFlagList.
         */
        private var rewardFlagList: ArrayList<View> = ArrayList()

        override fun createImageView(context: Context?): View {
            // Inflated with no parent, so the item layout's root layout parameters are not applied
            // at this point.
            return LayoutInflater.from(context).inflate(R.layout.item_banner_child_backpack, null)!!
        }

        override fun displayImage(context: Context, path: Any?, view: View) {
            // The banner path must be an AllCardList; any other object makes this cast throw
            // ClassCastException.
            val data = path as AllCardList

            // Every branch sets the image, and every branch sets the discount text's visibility. A
            // view bound earlier for another card type therefore never keeps stale discount text.
            when (data.cardType) {
                BackpackTypes.discountCard ->
                {
                    ImageLoader2.with(context)
                        .load(R.drawable.banner_discount)
                        .into(view.findViewById<ImageView?>(R.id.banner_iv))
                    val tvDiscount = view.findViewById<TextView?>(R.id.tv_discount)

                    // A null config or discount fails the range check, because Kotlin's
                    // IntRange.contains treats a null Int? as absent. For example, 30 shows the
                    // text, while 0, 100 or null hide it.
                    if (data.configDetail?.discount in 1..99) {
                        tvDiscount?.visibility = android.view.View.VISIBLE
                        tvDiscount?.text = context.getString(
                            R.string.fragment_author_tv18,
                            data.configDetail?.discount.toString()
                        )
                    } else {
                        tvDiscount?.visibility = android.view.View.GONE
                    }
                }
                BackpackTypes.extraCoinsCard ->
                {
                    ImageLoader2.with(context)
                        .load(R.drawable.banner_extra_coins)
                        .into(view.findViewById<ImageView?>(R.id.banner_iv))
                    view.findViewById<TextView?>(R.id.tv_discount)?.visibility = android.view.View.GONE
                }
                BackpackTypes.extraVipCard ->
                {
                    ImageLoader2.with(context)
                        .load(R.drawable.banner_extra_vip)
                        .into(view.findViewById<ImageView?>(R.id.banner_iv))
                    view.findViewById<TextView?>(R.id.tv_discount)?.visibility = android.view.View.GONE
                }
                BackpackTypes.rewardCard ->
                {
                    ImageLoader2.with(context)
                        .load(R.drawable.icon_home_banner_reward)
                        .into(view.findViewById<ImageView?>(R.id.banner_iv))
                    view.findViewById<TextView?>(R.id.tv_discount)?.visibility = android.view.View.GONE
                    val flagView = view.findViewById<View>(R.id.v_flag)
                    // The flag reflects hasNewReward at the moment of binding. Later changes only
                    // show up after a rebind or through the views kept in rewardFlagList.
                    if (CommonConfig.AccountManager.getInstance()!!.hasNewReward) {
                        flagView.visibility = android.view.View.VISIBLE
                    } else {
                        flagView.visibility = android.view.View.GONE
                    }
                    rewardFlagList.add(flagView)
                }

                BackpackTypes.luckyCard ->
                {
                    ImageLoader2.with(context)
                        .load(R.drawable.lucky_entrance_match_tab)
                        .into(view.findViewById<ImageView?>(R.id.banner_iv))
                    view.findViewById<TextView?>(R.id.tv_discount)?.visibility = android.view.View.GONE
                }

                else ->
                {
                    ImageLoader2.with(context)
                        .load(R.drawable.banner_free)
                        .into(view.findViewById<ImageView?>(R.id.banner_iv))

                    view.findViewById<TextView?>(R.id.tv_discount)?.visibility = android.view.View.GONE
                }
            }
        }

        fun getRewardFlagList(): ArrayList<View> {
            return rewardFlagList
        }

        fun setRewardFlagList(rewardFlagList: ArrayList<View>) {
            this.rewardFlagList = rewardFlagList
        }
    }

    /**
     * The icon is made INVISIBLE so it keeps its layout space, while the red dot is made GONE.
     */
    private fun hideBackpack() {
        isBannerInit = false
        binding?.ivBackpack?.visibility = android.view.View.INVISIBLE
        binding?.ivRedDot?.visibility = android.view.View.GONE
    }

    /**
     * Called from onViewCreated and from the two backpack entrance events. checkBackpackEntrance
     * runs first, and backpackEnable is read only after it.
     */
    private fun backpackBannerInit() {
        CommonConfig.AccountManager.getInstance()!!.checkBackpackEntrance()

        // 没有开关的就不要初始化了
        if (!CommonConfig.AccountManager.getInstance()!!.backpackEnable) {
            hideBackpack()
            return
        }
        binding?.ivBackpack?.visibility = android.view.View.VISIBLE

        binding?.ivBackpack?.let {
            // The click clears the dot both on screen and in configData. It then posts
            // UPDATE_BACK_PACK_RED_DOT, which also reaches updateBackPackRedDot in this class;
            // that method recomputes from the now-false backpackRedTips and keeps the dot hidden.
            ClickUtils.singleClick(it) {
                binding?.ivRedDot?.visibility = android.view.View.GONE
                CommonConfig.AccountManager.getInstance()?.configData?.backpackRedTips = false
                RxBus.get()?.post("UPDATE_BACK_PACK_RED_DOT", false)

                // logInfo is the SensorLogReporter object itself, so the page names set here are
                // already in place when buildPageChain runs below.
                val logInfo = SensorLogReporter
                logInfo.setSecondPageName(PageNames.matchTab)
                logInfo.setFirstPageName(PageNames.mainPage)
                logInfo.setTriggerPageAlt(PageNames.backpackIcon)
                logInfo.setSourcePageName(PageNames.backpackSource)
                val jsonObject = JSONObject()
                try {
                    jsonObject.put(LogKeys.clickType, "ICON")
                    jsonObject.put(LogKeys.clickAction(), "REDIRECT")
                    jsonObject.put(LogKeys.pageChain, logInfo.buildPageChain())
                    UiLogHandler.getInstance().reportEvent(
                        SensorsLogSender.Events.click_backpack,
                        jsonObject
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                // The open request is posted only while the fragment is attached to an activity.
                if (activity != null) {
                    RxBus.get()?.post(
                        "OPEN_BACK_PACK",
                        BackpackTypes.backpackTab
                    )
                }
            }
        }

        // Syncs the dot with the stored flag each time the entrance is initialised; the argument
        // is ignored by updateBackPackRedDot.
        updateBackPackRedDot(CommonConfig.AccountManager.getInstance()?.configData?.backpackRedTips)
    }

    fun getTAG(): String {
        return TAG
    }

    override fun showError() {

    }

    /**
     * Created here, so the presenter exists before any view callback can reach the view interface.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter = MatchTabPresenterImpl(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated with attachToParent false, because the fragment framework adds the returned
        // root to the container itself.
        _binding = FragmentMatchTabBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Runs after onCreateView, so binding is set here. The `!!` still throws if mTabSegment
        // comes back null.
        activity?.let { StatusBarHelper.fitStatusBar(it, binding?.mTabSegment!!) }
    }

    /**
     * Binds the floating entrance row. The composable gets sizes, the entrance list, the coin text
     * and the page-shown state, plus two callbacks: one on page change that refreshes the coin
     * text when a slot entry comes into view, and one on click that dispatches by entrance type
     * and then logs the click.
     */
    private fun littleBannerInit() {
        // Stays hidden until updateLittleBanner finds at least one entrance.
        binding?.composeView?.visibility  = android.view.View.GONE
        binding?.composeView?.setContent {
            // The page index wraps over the list size. With 3 entrances, page 7 gives index 1, so
            // the coins are refreshed only if entry 1 is a slot.
            EntranceBanner(80, 64, littlerBannerList,
                tigerCoins,
                isPageShow,
                { page ->
                    if (littlerBannerList.size > 0
                        && page % littlerBannerList.size < littlerBannerList.size
                        && littlerBannerList[page % littlerBannerList.size].type == FloatEntranceTypes.slot
                    ) {
                        updateTigerLapNum()
                    }
                },
                { position ->
                    if (position < littlerBannerList.size) {
                        // An entrance type not listed here does nothing on click, but it is still
                        // logged below.
                        when (littlerBannerList[position].type) {
                            FloatEntranceTypes.wealthLevel -> {
                                val jsonObject = JSONObject()
                                try {
                                    jsonObject.put(LogKeys.clickName(), ClickTargets.wealthLevel)
                                    jsonObject.put(LogKeys.clickPosition, "chatList_floating")
                                    UiLogHandler.getInstance().reportEvent(SensorsLogSender.Events.CLICK, jsonObject)
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                                SensorLogReporter.setSecondPageName(PageNames.matchTab)
                                SensorLogReporter.setFirstPageName(PageNames.mainPage)
                                startActivity(Intent(context, WealthLevelActivity::class.java))
                            }
                            FloatEntranceTypes.backpack -> {
                                SensorLogReporter.setSecondPageName(PageNames.matchTab)
                                SensorLogReporter.setFirstPageName(PageNames.mainPage)
                                SensorLogReporter.setTriggerPageAlt(PageNames.floatEntrance)
                                SensorLogReporter.setSourcePageName(PageNames.backpackSource)
                                val jsonObject = JSONObject()
                                try {
                                    jsonObject.put(LogKeys.clickType, "ICON")
                                    jsonObject.put(LogKeys.clickAction(), "REDIRECT")
                                    jsonObject.put(LogKeys.pageChain, SensorLogReporter.buildPageChain())
                                    UiLogHandler.getInstance().reportEvent(
                                        SensorsLogSender.Events.click_backpack,
                                        jsonObject
                                    )
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                                if (activity != null) {
                                    RxBus.get()?.post("OPEN_BACK_PACK", BackpackTypes.backpackTab)
                                }
                            }
                            // This and the slot, lottery and backpack entries only post RxBus
                            // events; the listening screens handle the navigation.
                            FloatEntranceTypes.spin -> {
                                RxBus.get()?.post("TO_SPIN")
                            }
                            FloatEntranceTypes.slot -> {
                                val need = SlotShowLogNeed(PageNames.slotTrigger, SlotSources.floatEntrance)
                                RxBus.get()?.post("HOME_SHOW_TIGER", need)
                            }
                            FloatEntranceTypes.wealthTab -> {
                                SensorLogReporter.setSecondPageName(PageNames.matchTab)
                                SensorLogReporter.setFirstPageName(PageNames.mainPage)
                                val intent = Intent(activity, WealthLevelActivity::class.java)
                                intent.putExtra("TAB_TYPE", WealthTabTypes.entranceTab)
                                startActivity(intent)
                            }
                            FloatEntranceTypes.lottery -> {
                                RxBus.get()?.post("HOME_SHOW_LOTTERY_GAME", "")
                            }
                            // Opens recharge with a ConsumeLogModel tagged as coming from the
                            // float entrance.
                            FloatEntranceTypes.consumeLink -> {
                                val model = ConsumeLogModel()
                                model.function = ConsumeFunctions.floatEntrance
                                model.trigger_page = PageNames.triggerPage
                                model.previous_page = PageNames.previousPage
                                LinkClickUtils.goRecharge("false", model)
                            }
                            FloatEntranceTypes.webLink -> {
                                LinkClickUtils.openLink(
                                    PageNames.previousPage,
                                    PageNames.linkPage,
                                    PageNames.linkPage,
                                    littlerBannerList[position].uri,
                                    "false",
                                    LinkTypes.floatEntrance,
                                    true
                                )
                            }
                        }
                        // Every in-range click is logged with its entrance type, whichever branch
                        // ran above.
                        val jsonObject = JSONObject()
                        try {
                            jsonObject.put(LogKeys.entranceType(), littlerBannerList[position].type)
                            jsonObject.put(LogKeys.pageName, PageNames.currentPage)
                            UiLogHandler.getInstance().reportEvent(
                                SensorsLogSender.Events.click_entranceIconList,
                                jsonObject
                            )
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                })
        }

        // Fills the list after setContent, and the state list change makes the banner recompose
        // with it.
        updateLittleBanner()
    }

    /**
     * Rebuilds the entrance list from roomStatusData each call. A null status or null list leaves
     * it empty, which hides the compose view.
     */
    private fun updateLittleBanner() {
        littlerBannerList.clear()
        CommonConfig.AccountManager.getInstance()!!.roomStatusData?.floatEntranceList?.let {
            littlerBannerList.addAll(it)
        }
        if (littlerBannerList.size > 0) {
            binding?.composeView?.visibility = android.view.View.VISIBLE
        } else {
            binding?.composeView?.visibility = android.view.View.GONE
        }
    }

    /**
     * Works out the slot coin label. The pool defaults to 3000 when it is null, and it is raised
     * to the minimum, which also defaults to 3000. For example, a pool of 1200 with minimum 3000
     * gives "3000", while a pool of 5000 gives "5000".
     */
    private fun updateTigerLapNum() {
        var coins = CommonConfig.AccountManager.getInstance()!!.slotPoolCoins ?: 3000
        val minCoins =
            CommonConfig.AccountManager.getInstance()!!.roomStatusData?.feedShowSlotGameMinCoins ?: 3000
        if (coins < minCoins) {
            coins = minCoins
        }
        // While the page is hidden, the label keeps its old value even though the clamped number
        // was worked out.
        if (!isPageShow) {
            return
        }
        tigerCoins = coins.toString()
    }

    /**
     * Tells SwipeCardMainFragment first, then lets the base class react, then records isPageShow
     * for the banner.
     */
    override fun onFragmentVisibleChange(isVisible: Boolean) {
        SwipeCardMainFragment.setMatchTabFragmentIsVisible(isVisible)

        super.onFragmentVisibleChange(isVisible)

        // 只是为了控制小角标banner页面显示
        isPageShow = isVisible

        // Only the child page currently in the pager gets the new visibility hint, and only when
        // its index is within mList and it is a BaseViewPagerFragment. For example, with 2 pages
        // and current item 1, mList[1] receives it.
        val fragmentList = mList
        binding?.let {
            if (it.viewpager != null && it.viewpager.currentItem < fragmentList.size && it.viewpager.currentItem >= 0) {
                val fragment = fragmentList[it.viewpager.currentItem]
                if (fragment is BaseViewPagerFragment) {
                    fragment.userVisibleHint = isVisible
                }
            }
        }
    }

    /**
     * Marks that the fragment went through onStop; onResume clears the mark again.
     */
    override fun onStop() {
        super.onStop()
        hasStop = true
    }


    override fun onResume() {
        super.onResume()
        if (hasStop) {
            hasStop = false
        }
    }

    override fun onPause() {
        super.onPause()
    }

    /**
     * Stops the coin button's countdown before the fragment is destroyed.
     */
    override fun onDestroy() {
        binding?.rechargeCoin?.stopCountDown()
        super.onDestroy()
    }

    /**
     * Order matters. The recharge buttons are set up first, then the page lists are built, and
     * only then do initTab and selectTab1 run, because both depend on mList and mTitles.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Decides which recharge button is visible and refreshes lowPriceVip before the VIP click
        // handler reads it.
        showRechargeIcon()

        binding?.rechargeVip?.let {
            ClickUtils.singleClick(it) {
                val aty = activity
                // Copied into a local so the null check and the popup use the same SKU. If there
                // is no low-price VIP, PROFILE_VIP_POPU is posted straight away; otherwise it is
                // posted when the popup is dismissed.
                val currentLowPriceVip = lowPriceVip
                if (currentLowPriceVip != null) {
                    // `aty!!` requires the click to happen while the fragment is attached to an
                    // activity.
                    buyCountDownPopPop = ViewUtils.showPopup(
                        aty!!, currentLowPriceVip, "match_chat_tab", "-1",
                        object : BillingRepository.BuyCallBack {
                            override fun buySuccess(type: Int) {
                            }

                            override fun buyFailed(reason: String) {
                            }
                        },
                        buyFrom = BuyFromTypes.lowPriceVip,
                        dismissCallBack = {
                            RxBus.get()?.post("PROFILE_VIP_POPU", PAGE)
                        }
                    )
                    buyCountDownPopPop?.showAtLocation(binding?.rechargeVip!!, Gravity.CENTER, 0, 0)
                } else {
                    RxBus.get()?.post("PROFILE_VIP_POPU", PAGE)
                }
            }
        }
        binding?.rechargeCoin?.let {
            // After 300 ms, a positive expireTime starts the coin countdown with the time left.
            // For example, an expiry 60000 ms from now gives 60000. With a newSpecialBean, the
            // label shows base plus extra coins, so 100 and 20 give "120". Either coin count being
            // null throws at the `!!`.
            ThreadUtil.postDelayed(
                {
                    if (CommonConfig.AccountManager.getInstance()!!
                            .skuModel != null && CommonConfig.AccountManager.getInstance()!!
                            .skuModel?.expireTime != null &&
                        CommonConfig.AccountManager.getInstance()!!
                            .skuModel?.expireTime!! > 0
                    ) {
                        it.setCountDown(
                            CommonConfig.AccountManager.getInstance()!!
                                .skuModel?.expireTime!! - System.currentTimeMillis()
                        )

                        if (CommonConfig.AccountManager.getInstance()!!
                                .skuModel!!.newSpecialBean != null) {
                            it.setNewExtraCoins((CommonConfig.AccountManager.getInstance()!!
                                .skuModel!!.newSpecialBean!!.baseCoins!! + CommonConfig.AccountManager.getInstance()!!
                                .skuModel!!.newSpecialBean!!.extraCoins!!).toString())
                        }
                    }
                }, 300
            )
            // The click is always logged first. Then, while the countdown runs and a SKU exists,
            // it opens the special popup if the SKU has a newSpecialBean, or the ordinary popup if
            // not. Otherwise it opens AddActivity.
            ClickUtils.singleClick(it) {
                try {
                    val json = JSONObject()
                    json.put(
                        LogKeys.clickType,
                        "BUTTON"
                    )
                    json.put(
                        LogKeys.clickName(),
                        "recharge"
                    )
                    json.put(LogKeys.clickAction(), "REDIRECT")
                    json.put("page_url", "Call")
                    json.put(
                        "page_url_parameter",
                        "title=video_chat"
                    )
                    UiLogHandler.getInstance().reportClick(json)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                // A null binding makes this comparison false, so the click falls through to the
                // recharge screen.
                if (binding?.rechargeCoin?.isCountingDown() == true && CommonConfig.AccountManager.getInstance()!!.skuModel != null) {
                    if (CommonConfig.AccountManager.getInstance()!!
                            .skuModel!!.newSpecialBean != null
                    ) {
                        SensorLogReporter.setSecondPageName(PageNames.mainPage)
                        SensorLogReporter.setFirstPageName(PageNames.specialOffer)
                        buyCountDownPopPopTwo = ViewUtils.showBuyPopupTwo(
                            activity!!,
                            CommonConfig.AccountManager.getInstance()!!.skuModel!!, "match_chat_tab",
                            "-1",
                            object : BillingRepository.BuyCallBack {
                                override fun buySuccess(type: Int) {
                                }

                                override fun buyFailed(reason: String) {
                                }
                            }
                        )
                        buyCountDownPopPopTwo?.showAtLocation(
                            binding?.rechargeCoin!!, Gravity.CENTER, 0, 0
                        )
                    } else { // 普通
                        buyCountDownPopPop = ViewUtils.showPopup(
                            activity!!,
                            CommonConfig.AccountManager.getInstance()!!.skuModel!!, "match_chat_tab",
                            "-1",
                            object : BillingRepository.BuyCallBack {
                                override fun buySuccess(type: Int) {
                                }

                                override fun buyFailed(reason: String) {
                                }
                            },
                            dismissCallBack = {
                            }
                        )
                        buyCountDownPopPop?.showAtLocation(
                            binding?.rechargeCoin!!,
                            Gravity.CENTER,
                            0,
                            0
                        )
                    }
                } else {
                    // With no context, the click does nothing beyond the log above.
                    if (context != null) {
                        SensorLogReporter.setSecondPageName(PageNames.mainPage)
                        SensorLogReporter.setFirstPageName(PageNames.rechargePage)
                        val intent = Intent(context, AddActivity::class.java)
                        startActivity(intent)
                    }
                }
            }
        }
        // The page and title lists start fresh each time the view is built.
        mList = arrayListOf()
        mTitles = arrayListOf()
        // With no configured tags, the default two pages are used: video chat on tab 1 and video
        // match on tab 2. The clear below finds the list already empty, because it was just
        // replaced.
        if (CommonConfig.AccountManager.getInstance()!!.matchTabs.isNullOrEmpty()) {
            if (mList!!.size > 0) {
                mList!!.clear()
            }
            mList!!.add(MatchXFragment.newInstance())
            mList!!.add(MatchStartFragment.newInstance())
            mTitles.add(MatchTabTags.videoChatTag)
            mTitles.add(MatchTabTags.videoMatchTag)

            initTab1(resources.getString(R.string.fragment_match_tab_tv1))
            initTab2(resources.getString(R.string.fragment_match_tab_tv2))
        } else {
            // Each tag is matched by addFragment, and tags it does not know are skipped. If every
            // tag is unknown, mList stays empty.
            CommonConfig.AccountManager.getInstance()!!.matchTabs?.let {
                for (tag in it) {
                    addFragment(tag)
                }
            }
        }

        // The guide hook is only set when there is more than one page. On a system UI visibility
        // change, SHOW_HOME_GUIDE is posted with the tab bar's y unless both guide preferences are
        // non-zero; for example, if either one is 0, the post goes out.
        if (mList!!.size > 1) {
            binding?.mTabSegment?.setOnSystemUiVisibilityChangeListener {
                val isShowGuide = MmkvPreferences.getDefault()
                    .getInt(PrefKeys.isShowHomeLiveFuncGuide, 0) != 0
                    && MmkvPreferences.getDefault().getInt(PrefKeys.isShowHomeAloneRankGuide, 0) != 0
                if (!isShowGuide) {
                    RxBus.get()?.post("SHOW_HOME_GUIDE", binding?.mTabSegment?.y.toString())
                }
            }
        }
        // Both calls need the finished lists; selectTab1 chooses its branch by mList.size.
        initTab()
        selectTab1()
        // 背包入口
        backpackBannerInit()
        //首页排行榜小按钮
        showRankIcon("")

        // Posted once here, and again on every page selection in initTab.
        RxBus.get()?.post("UPDATE_SHOW_DUOBAO", "")
    }

    /**
     * Shows the first label with the given text; a tap selects the first page.
     */
    private fun initTab1(text: String) {
        binding?.tab1Tip?.visibility = android.view.View.VISIBLE
        binding?.tab1Tip?.text = text
        binding?.tab1Tip?.let { it ->
            ClickUtils.singleClick(it) {
                selectTab1()
            }
        }
    }

    private fun initTab2(text: String) {
        binding?.tab2Tip?.visibility = android.view.View.VISIBLE
        binding?.tab2Tip?.text = text
        binding?.tab2Tip?.let {
            ClickUtils.singleClick(it) {
                selectTab2()
                // The match tab is marked as clicked only when there are exactly two pages and the
                // second title is the video match tag.
                if (mList!!.size == 2 && mTitles[1] == MatchTabTags.videoMatchTag) {
                    CommonConfig.AccountManager.getInstance()!!.markMatchTabClicked()
                }
            }
        }
    }

    /**
     * Matches the tag case-insensitively with the default locale and appends its page. The first
     * new title sets the tab 1 label and any later one sets tab 2, so a third distinct title
     * overwrites tab 2's text. For example, tags [swipe, videoChat] label tab 1 with tv2 and tab 2
     * with tv1.
     */
    private fun addFragment(tag: String) {
        when {
            tag.lowercase(Locale.getDefault()) == MatchTabTags.videoChatTag.lowercase(Locale.getDefault()) -> {
                mList!!.add(MatchXFragment.newInstance())
                if (!mTitles.contains(MatchTabTags.videoChatTag)) {
                    mTitles.add(MatchTabTags.videoChatTag)
                    if (mTitles.size == 1) {
                        initTab1(resources.getString(R.string.fragment_match_tab_tv1))
                    } else {
                        initTab2(resources.getString(R.string.fragment_match_tab_tv1))
                    }
                }
            }
            tag.lowercase(Locale.getDefault()) == MatchTabTags.videoMatchTag.lowercase(Locale.getDefault()) -> {
                mList!!.add(MatchStartFragment.newInstance())
                if (!mTitles.contains(MatchTabTags.videoMatchTag)) {
                    mTitles.add(MatchTabTags.videoMatchTag)
                    if (mTitles.size == 1) {
                        initTab1(resources.getString(R.string.fragment_match_tab_tv2))
                    } else {
                        initTab2(resources.getString(R.string.fragment_match_tab_tv2))
                    }
                }
            }
            // Both swipe kinds use the same tv2 label string as video match.
            tag.lowercase(Locale.getDefault()) == MatchTabTags.swipe.lowercase(Locale.getDefault()) -> {
                mList!!.add(SwipeCardMainFragment.newInstance())
                if (!mTitles.contains(MatchTabTags.swipe)) {
                    mTitles.add(MatchTabTags.swipe)
                    if (mTitles.size == 1) {
                        initTab1(resources.getString(R.string.fragment_match_tab_tv2))
                    } else {
                        initTab2(resources.getString(R.string.fragment_match_tab_tv2))
                    }
                }
            }
            tag.lowercase(Locale.getDefault()) == MatchTabTags.swipe3.lowercase(Locale.getDefault()) -> {
                mList!!.add(SwipeCardFragment2.newInstance())
                if (!mTitles.contains(MatchTabTags.swipe3)) {
                    mTitles.add(MatchTabTags.swipe3)
                    if (mTitles.size == 1) {
                        initTab1(resources.getString(R.string.fragment_match_tab_tv2))
                    } else {
                        initTab2(resources.getString(R.string.fragment_match_tab_tv2))
                    }
                }
            }
        }
    }

    /**
     * Keeps all but one page alive beside the current one; for example, 2 titles give a limit of
     * 1. ViewPager raises values below 1 to 1, which covers the zero- and one-title cases.
     */
    private fun initTab() {
        viewpagerAdapter = HomeTabAdapter(childFragmentManager, mList!!)
        binding?.viewpager?.offscreenPageLimit = mTitles.size - 1
        binding?.viewpager?.adapter = viewpagerAdapter
        listener = object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
                // ignore
            }
            // A selection records the position, logs the tab, updates the labels, rechecks the
            // backpack entrance, and posts UPDATE_SHOW_DUOBAO, in that order.
            override fun onPageSelected(position: Int) {
                if (position >= 0) {
                    setCurrentSelected(position)
                }
                logTab(position)
                selectTab(position)
                checkUpdateBackPackVisibility()

                RxBus.get()?.post("UPDATE_SHOW_DUOBAO", "")

            }

            override fun onPageScrollStateChanged(state: Int) { // ignore
            }
        }
        binding?.viewpager?.addOnPageChangeListener(listener!!)


        // The tab bar is made INVISIBLE only for exactly one page; with zero or several pages it
        // stays visible.
        binding?.viewpager?.setCurrentItem(0)
        if (mList!!.isNotEmpty() && mList!!.size == 1) {
            binding?.mTabSegment?.visibility = android.view.View.INVISIBLE
        } else {
            binding?.mTabSegment?.visibility = android.view.View.VISIBLE

        }
    }

    /**
     * Only positions 0 and 1 map to labels; any other position leaves them unchanged.
     */
    private fun selectTab(position: Int) {
        when (position) {
            0 -> {
                selectTab1()
            }
            1 -> {
                selectTab2()
            }
        }
    }

    /**
     * Switches the labels and pager to the video chat page, if that page is present.
     */
    override fun showLiveInfo() {
        if (mTitles.isNotEmpty()) {
            val index = mTitles.indexOf(MatchTabTags.videoChatTag)
            if (index != -1) {
                selectTab(index)
            }
        }
    }

    /**
     * Returns false when there are no titles or the stored position is past them. Otherwise it
     * compares the current title case-insensitively with both swipe tags.
     */
    fun currentSwipeTab(): Boolean {
        if (mTitles.isEmpty() || currentSelected >= mTitles.size) {
            return false
        }
        val currentTab = mTitles[currentSelected]
        if (currentTab.lowercase(Locale.getDefault()) == MatchTabTags.swipe.lowercase(Locale.getDefault())
            || currentTab.lowercase(Locale.getDefault()) == MatchTabTags.swipe3.lowercase(Locale.getDefault())
            ) {
            return true
        }
        return false
    }

    /**
     * The backpack entrance is rechecked only when the current page is not a swipe page.
     */
    private fun checkUpdateBackPackVisibility() {
        if (!currentSwipeTab()) {
            CommonConfig.AccountManager.getInstance()!!.checkBackpackEntrance()
        }
    }

    /**
     * Highlights tab 1 and shows page 0, but only for one or two pages; any other count changes
     * nothing. With two pages, the page switch and the visibility hint are posted with a zero
     * delay, so they run after the current message.
     */
    private fun selectTab1() {
        when (mList!!.size) {
            1 -> {
                binding?.tab1Tip?.visibility = android.view.View.VISIBLE
                binding?.tab1Tip?.background = resources.getDrawable(R.drawable.login_confirm_bg, null)
                binding?.tab2Tip?.visibility=  android.view.View.GONE
                binding?.viewpager?.setCurrentItem(0)

                val tempFragment = mList!![0]!!
                tempFragment.setUserVisibleHint(true)
            }
            2 -> {
                binding?.tab1Tip?.visibility = android.view.View.VISIBLE
                binding?.tab2Tip?.visibility = android.view.View.VISIBLE

                binding?.tab2Tip?.background = resources.getDrawable(R.drawable.translate_circle)
                binding?.tab2Tip?.background = resources.getDrawable(R.drawable.translate_circle, null)
                binding?.tab1Tip?.background = resources.getDrawable(R.drawable.login_confirm_bg, null)

                ThreadUtil.postDelayed(
                    {
                        binding?.viewpager?.setCurrentItem(0)

                        val tempFragment = mList!![0]!!
                        tempFragment.setUserVisibleHint(true)
                    },
                    0
                )
            }
        }
    }

    /**
     * Highlights tab 2. With one page, tab 1's label is hidden and the pager stays on page 0; with
     * two pages, it moves to page 1. Unlike selectTab1, it sets no visibility hint on the child.
     */
    private fun selectTab2() {
        when (mList!!.size) {
            1 -> {
                binding?.tab2Tip?.visibility = android.view.View.VISIBLE
                binding?.tab2Tip?.background = resources.getDrawable(R.drawable.login_confirm_bg, null)
                binding?.tab1Tip?.visibility = android.view.View.GONE
                binding?.viewpager?.setCurrentItem(0)
            }
            2 -> {
                binding?.tab2Tip?.visibility = android.view.View.VISIBLE
                binding?.tab1Tip?.visibility = android.view.View.VISIBLE

                binding?.tab1Tip?.background = resources.getDrawable(R.drawable.translate_circle)
                binding?.tab2Tip?.background = resources.getDrawable(R.drawable.login_confirm_bg, null)
                binding?.tab1Tip?.background = resources.getDrawable(R.drawable.translate_circle, null)

                binding?.viewpager?.setCurrentItem(1)
            }
        }
    }

    /**
     * Maps the selected title to a click log. Video chat uses the live log, and the other three
     * tags use the match log with their own click name; any other title logs nothing.
     */
    private fun logTab(position: Int) {
        val function: String? = mTitles[position]
        if (function == MatchTabTags.videoChatTag) {
            logClickLive()
        } else if (function == MatchTabTags.videoMatchTag) {
            logClickMatch(ClickNames.videoMatch)
        } else if (function == MatchTabTags.swipe) {
            logClickMatch(ClickNames.swipeCard)
        }else if (function == MatchTabTags.swipe3) {
            logClickMatch(ClickNames.swipeNew)
        }

    }

    /**
     * Logs a card click that redirects to Match with the video chat title parameter.
     */
    fun logClickLive() {
        val jsonObject = JSONObject()
        try {
            jsonObject.put(
                LogKeys.clickType,
                "CARD"
            )
            jsonObject.put(
                LogKeys.clickName(),
                "video_chat"
            )
            jsonObject.put(LogKeys.clickAction(), "REDIRECT")
            jsonObject.put("page_url", "Match")
            jsonObject.put("page_url_parameter", "title=video_chat")
            UiLogHandler.getInstance().reportClick(jsonObject)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Same payload shape as logClickLive, but with the caller's click name and the video match
     * title parameter.
     */
    fun logClickMatch(clickName: String) {
        val jsonObject = JSONObject()
        try {
            jsonObject.put(
                LogKeys.clickType,
                "CARD"
            )
            jsonObject.put(LogKeys.clickName(), clickName)
            jsonObject.put(LogKeys.clickAction(), "REDIRECT")
            jsonObject.put("page_url", "Match")
            jsonObject.put("page_url_parameter", "title=video_match")
            UiLogHandler.getInstance().reportClick(jsonObject)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Switches to the video match page when it is present.
     */
    override fun showMatch() {
        if (mTitles.isNotEmpty()) {
            val index = mTitles.indexOf(MatchTabTags.videoMatchTag)
            if (index != -1) {
                selectTab(index)
            }
        }
    }

    /**
     * With at least two titles, this selects page 0 unless video match sits at index 0, in which
     * case it selects page 1. For example, [videoMatch, swipe] selects 1, and [videoChat, swipe]
     * selects 0.
     */
    override fun showSwipe() {
        if (mTitles.isNotEmpty()) {
            val index = mTitles.indexOf(MatchTabTags.videoMatchTag)
            if (mTitles.size > 1) {
                selectTab(if (index != 0) 0 else 1)
            }
        }
    }

    /**
     * For example, 150 gives "99+", while 99 gives "99"; zero and negatives are returned as they
     * are.
     */
    fun getNewTabCountText(num: Int): String {
        if (num > 99) { //大于99，显示99+
            return "99+"
        }
        return num.toString()
    }


    /**
     * After a special purchase, this stops the button countdown and the countdowns in both popups,
     * but only while the binding exists.
     */
    @Subscribe(tags = [Tag("HAS_BUY_SPECIAL")], thread = EventThread.MAIN_THREAD)
    fun updateSpecial(ignore: String) {
        binding?.rechargeCoin?.let {
            it.stopCountDown()
            buyCountDownPopPop?.dismissCountDown()
            buyCountDownPopPopTwo?.dismissCountDown()

        }
    }

    /**
     * Waits 300 ms, then takes the expiry and coin counts from the account's skuModel rather than
     * from the event text. The coin label needs both counts to be non-null, or the `!!` throws.
     */
    @Subscribe(tags = [Tag("NEW_EXPIRE_TIME")], thread = EventThread.MAIN_THREAD)
    fun updateCountDown(expireTime: String) {
        ThreadUtil.postDelayed({
            binding?.rechargeCoin?.let {
                val specialSku = CommonConfig.AccountManager.getInstance()!!.skuModel
                if (specialSku != null) {
                    if (CommonConfig.AccountManager.getInstance()!!
                            .skuModel!!.newSpecialBean != null) {
                        it.setNewExtraCoins((CommonConfig.AccountManager.getInstance()!!
                            .skuModel!!.newSpecialBean!!.baseCoins!! + CommonConfig.AccountManager.getInstance()!!
                            .skuModel!!.newSpecialBean!!.extraCoins!!).toString())
                    }
                    it.setCountDown(specialSku.expireTime - System.currentTimeMillis())
                }
            }
        }, 300)
    }

    /**
     * Re-runs the VIP-or-coin button choice whenever the low-price VIP changes.
     */
    @Subscribe(tags = [Tag("LOW_PRICE_VIP_CHANGE")], thread = EventThread.MAIN_THREAD)
    fun upRechargeIcon(i: String) {
        showRechargeIcon()
    }

    fun setCurrentSelected(selectCurrent: Int) {
        currentSelected = selectCurrent
    }

    /**
     * The value set here is replaced on the next showRechargeIcon call.
     */
    fun setLowPriceVip(lowPriceVip: SkuModel?) {
        this.lowPriceVip = lowPriceVip
    }

    /**
     * Chooses one of the two buttons. A low-price VIP, or a rechargeType of "vip", shows the VIP
     * button; anything else, including a null rechargeType, shows the coin button.
     */
    private fun showRechargeIcon() {
        lowPriceVip = PayUtils.getLowPriceVip()

        if (lowPriceVip != null) {
            binding?.rechargeCoin?.visibility = android.view.View.GONE
            binding?.rechargeVip?.visibility = android.view.View.VISIBLE
        } else {
            if (CommonConfig.AccountManager.getInstance()!!.rechargeType != null &&
                CommonConfig.AccountManager.getInstance()!!.rechargeType == "vip"
            ) {
                binding?.rechargeCoin?.visibility = android.view.View.GONE
                binding?.rechargeVip?.visibility = android.view.View.VISIBLE
            } else {
                binding?.rechargeCoin?.visibility = android.view.View.VISIBLE
                binding?.rechargeVip?.visibility = android.view.View.GONE
            }
        }
    }



    fun getCurrentSelected(): Int {
        return currentSelected
    }

    fun getBannerHandClose(): Boolean {
        return bannerHandClose
    }

    fun getBannerExpiredTimeClose(): Boolean {
        return bannerExpiredTimeClose
    }

    fun setBannerExpiredTimeClose(close: Boolean) {
        bannerExpiredTimeClose = close
    }

    fun setBannerHandClose(close: Boolean) {
        bannerHandClose = close
    }

    fun getBannerImageLoader(): BannerImageLoader? {
        return bannerImageLoader
    }

    fun setBannerImageLoader(bannerImageLoader: BannerImageLoader?) {
        this.bannerImageLoader = bannerImageLoader
    }

    fun getBuyVipAndCoinPopup(): BuyEasyPopupNew? {
        return buyVipAndCoinPopup
    }

    fun setBuyVipAndCoinPopup(fastCoinsVip: BuyEasyPopupNew?) {
        buyVipAndCoinPopup = fastCoinsVip
    }

    fun getHasStop(): Boolean {
        return hasStop
    }

    fun setHasStop(hasStop: Boolean) {
        this.hasStop = hasStop
    }

    fun getLowPriceVip(): SkuModel? {
        return lowPriceVip
    }

    /**
     * requireActivity throws when the fragment is detached. Inside the UI-thread block, any
     * failure building or showing the dialog is caught. The dialog cannot be cancelled, so it
     * closes only through its OK button.
     */
    fun showSuccessPopu(content: String) {
        requireActivity().runOnUiThread {
            try {
                val ctx = context
                if (ctx != null) {
                    val dialog: Dialog = Dialog(ctx)
                    val popuView: android.view.View = LayoutInflater.from(context).inflate(
                        R.layout.popu_success,
                        null
                    )
                    dialog.setContentView(popuView)
                    dialog.show()
                    dialog.setCancelable(false)
                    (popuView.findViewById(R.id.buy_number_et) as TextView).text = content
                    ClickUtils.singleClick(popuView.findViewById<View>(R.id.ok)) {
                        dialog.dismiss()
                    }
                }
            } catch (t: Throwable) {
            }
        }
    }

    /**
     * Reuses the success layout for the failure text. Only the show call is guarded, so an error
     * while inflating or binding is not caught here.
     */
    fun showBuyFailed(s: String) {
        requireActivity().runOnUiThread {
            val ctx = context
            if (ctx != null) {
                val dialog: Dialog = Dialog(ctx)
                val popuView: android.view.View = LayoutInflater.from(context).inflate(
                    R.layout.popu_success,
                    null
                )
                dialog.setContentView(popuView)
                try {
                    dialog.show()
                } catch (e: Throwable) {
                }
                dialog.setCancelable(false)
                val tv = popuView.findViewById<TextView>(R.id.buy_number_et)
                tv.text = s
                ClickUtils.singleClick(popuView.findViewById<View>(R.id.ok)) {
                    dialog.dismiss()
                }
            }
        }
    }



    /**
     * Builds the quick-buy popup only while the activity is alive. It is anchored to the bottom of
     * the tab 2 label, and dismissing it calls resetWindow. Any exception while showing it,
     * including one from a null binding, is caught and dropped.
     */
    fun showBuyVipAndCoins(
            type: Int, index: Int,
            btnStr: String,
            notEnoughStr: String,
            notEnoughBtStr: String,
            buyReason: String,
            author_id: String,
            girlIconUrl: String,
            checkBoxStr: String,
            buyLabelStr: String,
            buyType: String,
            callBack: ViewUtils.ClickCallBack,
            purchaseCallback: BillingRepository.BuyCallBack,
            ) {
        val currentActivity = activity
        if (currentActivity != null && !currentActivity.isFinishing && activity?.isDestroyed == false) {

            buyVipAndCoinPopup = ViewUtils.showBuyEasyPopup(activity!!, "view_play",
                            type, index,
                            buyType, callBack, object : ViewUtils.PopDismissListener {
                        override fun onDismiss() {
                            resetWindow()
                        }
                    }, purchaseCallback,
                    btnStr, notEnoughStr, notEnoughBtStr, buyReason, author_id,
                    girlIconUrl, checkBoxStr, buyLabelStr, -1
            )

            try {
                if (activity?.isFinishing == false && activity?.isDestroyed == false && fragmentManager != null) {
                    if (activity?.isFinishing != true) {
                        if (activity?.isDestroyed == false) {
                            if (buyVipAndCoinPopup != null) {
                                buyVipAndCoinPopup?.showAtLocation(binding?.tab2Tip!!, Gravity.BOTTOM, 0, 0)
                            }
                        }
                    }
                }
            } catch (e: Throwable) {
            }
        }
    }

    /**
     * Event entry point for showSwipe; the payload is ignored.
     */
    @Subscribe(tags = [Tag("SHOW_TAB_SWIPE")], thread = EventThread.MAIN_THREAD)
    fun showSwipe(i: String) {
        showSwipe()
    }

    /**
     * This handler and showMatch(String) subscribe to the same tag, so a single post reaches both.
     */
    @Subscribe(tags = [Tag("SHOW_CHAT_TABssfsf")], thread = EventThread.MAIN_THREAD)
    fun showVideoChat(i: String) {
        showLiveInfo()
    }



    @Subscribe(tags = [Tag("SHOW_CHAT_TABssfsf")], thread = EventThread.MAIN_THREAD)
    fun showMatch(i: String) {
        showMatch()
    }

    /**
     * Ignores its argument and recomputes from state: the dot shows only when backpackRedTips is
     * true and the backpack is enabled.
     */
    @Subscribe(tags = [Tag("UPDATE_BACK_PACK_RED_DOT")], thread = EventThread.MAIN_THREAD)
    fun updateBackPackRedDot(arg: Boolean?) {
        val isShowRedDot = (CommonConfig.AccountManager.getInstance()?.configData
            ?.backpackRedTips == true) &&
            CommonConfig.AccountManager.getInstance()!!.backpackEnable

        if (isShowRedDot) {
            binding?.ivRedDot?.visibility = android.view.View.VISIBLE
        } else {
            binding?.ivRedDot?.visibility = android.view.View.GONE
        }
    }




    /**
     * true rebuilds the entrance through backpackBannerInit; false or null hides it.
     */
    @Subscribe(tags = [Tag("UPDATE_BACK_PACK_ENTRANCE")], thread = EventThread.MAIN_THREAD)
    fun updateBackpackEntrance(arg: Boolean?) {
        if (arg == true) {
            backpackBannerInit()
        } else {
            hideBackpack()
        }
    }

    /**
     * Always rebuilds the entrance, whatever the payload is.
     */
    @Subscribe(tags = [Tag("UPDATE_BACK_PACK_ENTRANCE_NEW")], thread = EventThread.MAIN_THREAD)
    fun updateBackpackEntranceNew(arg: String?) {
        backpackBannerInit()
    }

    @Subscribe(tags = [Tag("REFRESH_FEED_ENTRANCE_ICON_LIST")], thread = EventThread.MAIN_THREAD)
    fun updateBannerEntrance(arg: String?) {
    }

    @Subscribe(tags = [Tag("UPDATE_SLOT_GAME_POOL_SIZE")], thread = EventThread.MAIN_THREAD)
    fun updateTigerLapNumNotifation(arg: String?) {
    }

    /**
     * Called with "" from onViewCreated, and again on each RECOMMEND_RANK_SHOW event. A click logs
     * the current page and then posts SHOW_ALONE_RANK.
     */
    @Subscribe(tags = [Tag("RECOMMEND_RANK_SHOW")], thread = EventThread.MAIN_THREAD)
    fun showRankIcon(arg: String) {
        if (CommonConfig.AccountManager.getInstance()?.rankIconEnable == true) {
            binding?.ivRank?.visibility = android.view.View.VISIBLE
            binding?.ivRank?.let {
                ClickUtils.singleClick(it) {
                    val jsonObject = JSONObject()
                    try {
                        jsonObject.put(LogKeys.pageName, PageNames.currentPage)
                        UiLogHandler.getInstance().reportEvent(
                            SensorsLogSender.Events.click_cgTopRankIcon,
                            jsonObject
                        )
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    RxBus.get()?.post("SHOW_ALONE_RANK", "")
                }
            }
        } else {
            binding?.ivRank?.visibility = android.view.View.GONE
        }
    }
}
