/*
 * Shows a full-width tabbed gift panel whose tab set depends on the entrance type read from the
 * arguments. Every tab except the first is reordered by click counts stored per entrance. initView
 * builds the parallel titles, titlesDate and fragments lists; each page fragment reports taps back
 * through anonymous listeners. Here gift-type rules decide whether a gift is forwarded to the
 * outer giftClickListener, opens a popup, opens VIP purchase or opens a lucky-gift count chooser.
 * When the entrance is party and the host is live, the selected recipients are written into the
 * gift before forwarding. Event-bus handlers refresh coins, the lucky combo panel and the backpack
 * badge, and values that initView copies into pages must be set before the view is built.
 */
package com.example.config.dialog.gift

import app.analytics.UserSession
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.chad.library.adapter.base.BaseQuickAdapter
import com.example.PopuWindows.PopuWindowsHint
import com.example.coin.ui.add.AddVipActivity
import com.example.config.AppContextHolder
import com.example.config.CacheKeyGlideUrl
import com.example.config.CommonConfig
import com.example.config.DensityUtils
import com.example.config.GiftImageLoader
import com.example.config.ImageLoader2
import com.example.config.MmkvPreferences
import com.example.config.PayUtils
import com.example.config.R
import com.example.config.ToastUtils
import com.example.config.backpack.BackPackItemFragment
import com.example.config.coin.AddActivity
import com.example.config.databinding.DialogGiftPanTabBinding
import com.example.config.dialog.BaseDialogFragment
import com.example.config.dialog.gift.lucky.GiftChooseNumDialog
import com.example.config.dialog.gift.lucky.LuckyComboPanel
import com.example.config.dialog.gift.lucky.LuckyGiftResultDialog
import com.example.config.dialog.gift.lucky.LuckyGiftRuleDialog
import com.example.config.dialog.textimage.TextImageDialog
import com.example.config.log.umeng.log.SensorLogReporter
import com.example.config.model.AllCardList
import com.example.config.model.Girl
import com.example.config.model.gift.GiftModel
import com.example.config.model.liveroom.JoinUserInfo
import com.example.config.singleClick
import com.example.config.view.titles.ScaleTransitionPagerTitleView
import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import com.tencent.bugly.crashreport.CrashReport
import app.constants.BackpackMessages
import constants.BackpackScenes
import app.constants.CoinKeys
import app.constants.ContextProvider
import app.constants.GiftTypeKeys
import app.constants.PageNames
import app.constants.PrefKeys
import app.constants.StatusLabels
import app.constants.VipPrivilegeKeys
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import net.lucode.hackware.magicindicator.buildins.UIUtil
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.badge.BadgeAnchor
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.badge.BadgePagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.badge.BadgeRule
import network.ApiLocator

/**
 * Instances come from newInstance, which stores only the entrance type; everything else arrives
 * through setters. The show overloads at the bottom do nothing when the dialog is already added.
 */
class GiftPanDialog2 : BaseDialogFragment() {
    /**
     * Set in getLayoutResView and always read through safe calls, so view work done outside the
     * view lifetime is skipped rather than thrown.
     */
    private var binding: DialogGiftPanTabBinding? = null
    /**
     * Rebuilt by initMagicIndicator with one page per entry of titles in the same order.
     * decreaseStoreItem and getFragments depend on fragments[i] belonging to titles[i].
     */
    private var fragments: MutableList<Fragment> = ArrayList()
    private var girl: Girl? = null
    /**
     * Keeps the default until getIntentData reads the arguments. It chooses the tab set, the
     * click-count storage key, whether the recipient row appears and whether lucky gifts may be
     * sent.
     */
    private var entranceType = ContextProvider.getDefault()
    private var onDismissListener: DialogInterface.OnDismissListener? = null
    private var badgePager: BadgePagerTitleView? = null
    private var guardClickListener: GiftDataFragment.GuardClickListener? = null
    private var cardClickListener: LivebagCardAdapter.OnCardClickListener? = null
    private var giftServeMenuGifts: ArrayList<GiftModel>? = null
    private var originRecevUser: JoinUserInfo? = null
    private var giftClickListener: GiftLiveAdapter.GiftClickListener? = null
    /**
     * Holds the position of the free-gift tab after sorting. onPageSelected compares the selected
     * page against it to record that the tab was viewed.
     */
    private var freeIndex: Int = 1    //免费tab的index
    /**
     * Holds a caller code before initView, which setCurrentItem maps (1 to Lucky, 5 to free
     * ticket, anything else to Coins). After that it holds the pager position it resolved to.
     */
    private var defaultIndex: Int = 0   //默认选中的index
    private var sendToGirlText: String? = null //送给主播的文字
    /**
     * Set while the all-recipients switch is changed from code, so its change listener skips the
     * bulk reselect it performs on user toggles.
     */
    private var isSelfClick = false
    private var cgName: String? = null
    private var cgAvatar: String? = null
    private var guardStatus = StatusLabels.getNone()
    private var rechargeClickListener: View.OnClickListener? = null // 用于处理充值点击事件
    /**
     * Holds the candidate recipients for party sends, and the same list object is passed to the
     * recipient adapter. onDismiss clears it, which also empties the list given to setHostList,
     * because the reference is shared.
     */
    private var hostList: ArrayList<JoinUserInfo>? = ArrayList()
    /**
     * Tab keys used only when the entrance type matches none of the branches in initView.
     * titlesDate holds the display labels at the same indices.
     */
    private var titles: MutableList<String> = mutableListOf(
        PageNames.getCoins(),
        PageNames.getFree(),
        PageNames.getGuard2()
    )
    private var titlesDate: MutableList<String> = ArrayList()

    /**
     * Passed to each gift page when it is created, so a change made after initView does not reach
     * existing pages.
     */
    private var showOneCoin = false
    /**
     * Holds the backpack requests; onDestroyView clears it so that results arriving later do not
     * touch the panel.
     */
    private val backpackDisposables = CompositeDisposable()

    // 幸运礼物
    private val LUCKY_COMBO_COUNT = 118
    /**
     * Compose state read by LuckyComboPanel. showCombo increments it on every combo event, so the
     * panel recomposes even when the other values stay the same.
     */
    var updateComboCount by mutableStateOf(0)
    var luckyGiftNum by mutableStateOf(0) //记录点击的幸运礼物数量，连击时保证数量不变，点击新的礼物时更新
    private var chooseLuckyGift: GiftModel? = null
    /**
     * Starts at the first configured combo time, or 0 when none is configured. clearCombo restores
     * this same default.
     */
    var luckyComboTime by mutableStateOf(CommonConfig.getInstance().getLuckyComboTimes().firstOrNull() ?: 0)
    /**
     * Holds the number of recipients of the last party send, as set by setToIds, and is shown by
     * the combo panel. It resets to 1 on dismiss.
     */
    var usersCount by mutableStateOf(1)

    override fun getDialogWidth(): Int {
        return CommonConfig.getInstance().getScreenWidth()
    }

    override fun getDialogHeight(): Int {
        return -1
    }

    override fun setEnableBus(): Boolean {
        return true
    }


    /**
     * newInstance stores the entrance type with putSerializable. Because the value is a String,
     * getString reads it back, and it falls back to the default entrance when the key is absent.
     */
    override fun getIntentData(args: Bundle?) {
        args?.let {
            entranceType = it.getString(GiftPanDialog.EntranceType, ContextProvider.getDefault())
        }
    }

    override fun getLayoutResView(inflater: LayoutInflater, container: ViewGroup?): View? {
        binding = DialogGiftPanTabBinding.inflate(inflater, container, false)
        return binding?.root
    }

    /**
     * The order matters here. Guard stock is synced before any page exists, tabs are chosen and
     * sorted before the pager is built, and setCurrentItem runs last because it needs the sorted
     * titles and the adapter already in place.
     */
    override fun initView() {

        binding?.tipClick?.run {
            singleClick {
                hideTip()
            }
        }
        //同步守护礼物的免费数量
        handleGuardFree()
        // Resets the labels to match the default three-tab titles; the entrance branches below
        // replace both lists together.
        titlesDate = mutableListOf(
            resources.getString(R.string.gift_coins_str),
            resources.getString(R.string.backpack_dialog_tv7),
            resources.getString(R.string.backpack_title3)
        )

        // Each branch replaces titles and titlesDate as a pair of equal length and sets freeIndex
        // to the position of its free tab before sorting. For example, a party with no live host
        // and no guard open yields seven tabs, with the free ticket at index 6.
        when (entranceType) {
            ContextProvider.getPrivateChat(), ContextProvider.getImChat(), ContextProvider.getPk() -> {
                // Clearing empties the old list object before a new one is assigned; the
                // reassignment is what actually sets the tabs.
                titles.clear()
                // Private chat and PK get only Coins and Free, so freeIndex is 1.
                if (entranceType == ContextProvider.getPrivateChat() || entranceType == ContextProvider.getPk()) {
                    titles = mutableListOf(
                        PageNames.getCoins(), PageNames.getFree()
                    )
                    titlesDate = mutableListOf(
                        resources.getString(R.string.gift_coins_str),
                        resources.getString(R.string.backpack_dialog_tv7),

                        )
                    freeIndex = 1
                } else {
                    // IM chat gets five tabs and puts Free last, at index 4.
                    titles = mutableListOf(
                        PageNames.getCoins(),
                        PageNames.getLucky(),
                        PageNames.getGuard(),
                        PageNames.getLevel(),
                        PageNames.getFree()
                    )
                    titlesDate = mutableListOf(
                        resources.getString(R.string.gift_coins_str),
                        resources.getString(R.string.lucky),
                        resources.getString(R.string.guardian_tab),
                        resources.getString(R.string.level_tab),
                        resources.getString(R.string.backpack_dialog_tv7)
                    )
                    freeIndex = 4
                }
            }

            ContextProvider.getParty() -> {
                titles.clear()
                //主机 or 守护开启中
                if (CommonConfig.getInstance().isHostLive() || CommonConfig.getInstance().isGuardOpen()) {
                    titles = mutableListOf(
                        PageNames.getCoins(),
                        PageNames.getLucky(),
                        PageNames.getGlobal(),
                        PageNames.getSticker(),
                        PageNames.getFree()
                    )
                    titlesDate = mutableListOf(
                        resources.getString(R.string.gift_coins_str),
                        resources.getString(R.string.lucky),
                        resources.getString(R.string.global),
                        resources.getString(R.string.sticker),
                        resources.getString(R.string.backpack_dialog_tv7)
                    )
                    freeIndex = 4
                } else {
                    titles = mutableListOf(
                        PageNames.getCoins(),
                        PageNames.getLucky(),
                        PageNames.getGuard(),
                        PageNames.getLevel(),
                        PageNames.getGlobal(),
                        PageNames.getSticker(),
                        PageNames.getFreeTicket()
                    )
                    titlesDate = mutableListOf(
                        resources.getString(R.string.gift_coins_str),
                        resources.getString(R.string.lucky),
                        resources.getString(R.string.guardian_tab),
                        resources.getString(R.string.level_tab),
                        resources.getString(R.string.global),
                        resources.getString(R.string.sticker),
                        resources.getString(R.string.backpack_dialog_tv12)
                    )
                    freeIndex = 6
                }
            }

            ContextProvider.getGroup() -> {
                titles.clear()
                // A group room adds Guard2, which initMagicIndicator turns into the backpack page.
                titles = mutableListOf(
                    PageNames.getCoins(),
                    PageNames.getLucky(),
                    PageNames.getGuard(),
                    PageNames.getLevel(),
                    PageNames.getFree(),
                    PageNames.getGuard2()
                )
                titlesDate = mutableListOf(
                    resources.getString(R.string.gift_coins_str),
                    resources.getString(R.string.lucky),
                    resources.getString(R.string.guardian_tab),
                    resources.getString(R.string.level_tab),
                    resources.getString(R.string.backpack_dialog_tv7),
                    resources.getString(R.string.backpack_title3)
                )
                freeIndex = 4
            }

            ContextProvider.getMultiRoom() -> {
                titles.clear()
                // A multi-room gets no Lucky tab, so Free sits at index 3.
                titles = mutableListOf(
                    PageNames.getCoins(),
                    PageNames.getGuard(),
                    PageNames.getLevel(),
                    PageNames.getFree(),
                    PageNames.getGuard2()
                )
                titlesDate = mutableListOf(
                    resources.getString(R.string.gift_coins_str),
                    resources.getString(R.string.guardian_tab),
                    resources.getString(R.string.level_tab),
                    resources.getString(R.string.backpack_dialog_tv7),
                    resources.getString(R.string.backpack_title3)
                )
                freeIndex = 3
            }
        }
        // The free tab is found by its key before sorting and looked up again afterwards. For
        // example, if Free in a group room has the most stored clicks, it moves to index 1 and
        // freeIndex follows it. An entrance that matched no branch keeps freeIndex 1, which is
        // Free in the default list.
        val freeTitle = titles.getOrNull(freeIndex)
        sortTabs(titles, titlesDate)
        freeTitle?.let { freeIndex = titles.indexOf(it) }
        initMagicIndicator()
        //金币充值入口
        binding?.giftCoin?.run {
            singleClick {
                if (rechargeClickListener != null) {
                    rechargeClickListener?.onClick(it)
                } else {
                    SensorLogReporter.setFirstPageName(UserSession.getBackPack())
                    SensorLogReporter.setSecondPageName(UserSession.getStrict())
                    startActivity(Intent(this@GiftPanDialog2.context, AddActivity::class.java))
                }
            }
        }
        binding?.container?.run {
            singleClick {
                dismiss()
            }
        }

        // Shows the cached coin balance; the UPDATE_TASK handler refreshes it later.
        binding?.coinNum?.text =
            CommonConfig.getInstance().getCoins().toString()

        // Applied only if setSendToGirlText was called before the view was built.
        sendToGirlText?.run {
            binding?.sendToTv?.text = this
        }
        //PK时展示头像、昵称和提示文字
        if (entranceType == ContextProvider.getPk()) {
            binding?.pkSendTip?.visibility = View.VISIBLE
            binding?.sendToTv?.visibility = View.GONE
            ImageLoader2.with(binding?.sendToAvatar!!).load(CacheKeyGlideUrl(cgAvatar))
                .error(R.drawable.default_icon_round).into(binding?.sendToAvatar!!)
            binding?.sendToName?.text = cgName
        } else {
            binding?.pkSendTip?.visibility = View.GONE
            binding?.sendToTv?.visibility = View.VISIBLE
        }
        //幸运礼物连击面板
        initComboView()

        //给谁，或者全部 控件
        initPartyUsers()
        //确认默认的index
        setCurrentItem()
    }

    /**
     * Runs only for a party with neither a live host nor guard open, or for a multi-room, which
     * are the two entrances whose tab sets include Guard here. For each free gift with a positive
     * count whose gift type is the CP type, every entry with the same id in the cached gift list
     * gets that count as storeNum. For example, a free entry with num 3 for a CP gift sets
     * storeNum 3 on each matching gift.
     */
    private fun handleGuardFree() {

        if ((entranceType == ContextProvider.getParty()
                    && !CommonConfig.getInstance().isHostLive()
                    && !CommonConfig.getInstance().isGuardOpen())
            || entranceType == ContextProvider.getMultiRoom()
        ) {
            // 免费礼物列表为空时直接返回
            val finalGuardList = CommonConfig.getInstance().getFreeGiftList() ?: return

            // 遍历finalGuardList并检查条件
            for (item in finalGuardList) {
                // Entries with a null or zero count are skipped and leave any existing storeNum
                // unchanged.
                val num = item.num ?: 0
                if (num > 0) {
                    // 通过id找到对应的礼物
                    val giftModel = item.id?.toLong()?.let { GiftImageLoader.findGiftById(it) }
                    // 是守护礼物时，在礼物列表中找到对应礼物并设置storeNum
                    if (giftModel != null && giftModel.giftType == GiftTypeKeys.getCpType()) {
                        // A missing gift list skips only the current free entry, not the whole
                        // loop.
                        val giftList = CommonConfig.getInstance().getGiftList() ?: continue
                        for (giftModelWithLocalData in giftList) {
                            if (giftModelWithLocalData.id == giftModel.id) {
                                giftModelWithLocalData.storeNum = item.num ?: 0
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Keeps the first tab fixed. The remaining tabs with at least three stored clicks move ahead
     * in descending count order, and the rest follow in their original order. sortedWith is
     * stable, so tied counts keep their branch order. For example, rest [Lucky 5, Guard 1, Level
     * 7, Free 3] becomes [Level, Lucky, Free, Guard].
     */
    private fun sortTabs(
        titles: MutableList<String>,
        titlesDate: MutableList<String>
    ) {
        // first() needs a non-empty list, and every assignment in initView provides one, led by
        // Coins.
        val fixedFirst = titles.first() to titlesDate.first()

        // Pairs each key with its label so the two lists move together; zip stops at the shorter
        // list.
        val rest = titles.drop(1).zip(titlesDate.drop(1))

        // 分组：点击次数不少于3次的按次数降序排在前面
        val lessThanThree = rest.filter {
            // Counts are stored per entrance type, under the tab key, with a default of 0. The tab
            // click handler in initMagicIndicator writes them.
            val key = PrefKeys.getCoinsKey() + entranceType
            MmkvPreferences.getOrCreate(key).getInt(it.first, 0) < 3
        }
        val moreThanThree = rest.filter {
            val key = PrefKeys.getCoinsKey() + entranceType
            MmkvPreferences.getOrCreate(key).getInt(it.first, 0) >= 3
        }

        val sortedMoreThanThree = moreThanThree.sortedWith(Comparator { a, b ->
            val key = PrefKeys.getCoinsKey() + entranceType
            val countA = MmkvPreferences.getOrCreate(key).getInt(a.first, 0)
            val countB = MmkvPreferences.getOrCreate(key).getInt(b.first, 0)
            countB.compareTo(countA)
        })

        // Concatenates the fixed first tab, the frequently used tabs and then the remaining tabs.
        val sortedList = listOf(fixedFirst) + sortedMoreThanThree + lessThanThree

        // 赋值给 titles 和 titlesDate
        titles.clear()
        titlesDate.clear()
        sortedList.forEach {
            titles.add(it.first)
            titlesDate.add(it.second)
        }
    }

    /**
     * Builds one page per title in order, so pager positions, tab indices and fragments indices
     * all line up.
     */
    private fun initMagicIndicator() {
        fragments.clear()

        for (listTitles in titles) {
            when (listTitles) {
                // The free ticket tab uses LivebagFragment. Card taps are forwarded with the panel
                // container as the popup parent, and gift taps go straight to the outer listener
                // without the checks applied to the other pages.
                PageNames.getFreeTicket() -> {
                    val livebagFragment =
                        LivebagFragment.newInstance(entranceType, listTitles, showOneCoin)
                    livebagFragment.cardClickListener = (object : LivebagCardAdapter.OnCardClickListener {
                        override fun onCardClick(
                            card: AllCardList?,
                            popupRealParentView: View?
                        ) {
                            // The view the page supplies is ignored; the popup is anchored to this
                            // panel's container.
                            cardClickListener?.onCardClick(card, binding?.container)
                        }

                    })
                    livebagFragment.giftClickListener = (object : GiftLiveAdapter.GiftClickListener {
                        override fun onGiftSelected(gift: GiftModel) {
                            giftClickListener?.onGiftSelected(gift)
                        }

                    })
                    fragments.add(livebagFragment)
                }
                // Guard2 becomes the backpack page. loadBackPack is started at the same time so
                // that the cached backpack and this tab's badge get refreshed.
                PageNames.getGuard2() -> {
                    loadBackPack()
                    fragments.add(
                        BackPackItemFragment.newInstance(
                            BackpackMessages.getBackPack(),
                            BackpackScenes.getBackPack()
                        )
                    )
                }
                else -> {
                    // Each of the remaining tabs becomes a GiftDataFragment. The values set here
                    // are copies taken now, so setters called later do not reach this page, except
                    // guard status, which setGuardStatus also posts on the bus.
                    val giftDataFragment =
                        GiftDataFragment.newInstance(entranceType, listTitles, showOneCoin)
                    giftDataFragment.giftServeMenuGifts = giftServeMenuGifts
                    giftDataFragment.guardStatus = guardStatus
                    giftDataFragment.loveInfo = girl?.loveInfo
                    giftDataFragment.cgName = cgName
                    giftDataFragment.cgAvatar = cgAvatar
                    giftDataFragment.guardClickListener = (object :
                        GiftDataFragment.GuardClickListener {
                        override fun onGuardClick(guardView: View?) {
                            // The page's own view is replaced by the panel container before the
                            // outer guard listener is called.
                            guardClickListener?.onGuardClick(binding?.container)
                        }
                    })
                    giftDataFragment.giftClickListener = (object : GiftLiveAdapter.GiftClickListener {
                        override fun onGiftSelected(gift: GiftModel) {
                            // For a normal gift, if tryShowGiftPop returns false the gift is not
                            // forwarded. The panel switches to the Level tab and may show the
                            // intimacy popup. When it returns true, the remaining checks below
                            // still run.
                            if (gift.giftType == GiftTypeKeys.getNormalType()) {
                                if (!PopuWindowsHint.tryShowGiftPop(
                                        activity,
                                        gift,
                                        girl?.loveInfo,
                                        binding?.container
                                    )
                                ) {
                                    // toTab does nothing when the current tab set has no Level
                                    // page.
                                    toTab(PageNames.getLevel())
                                    girl?.let { currentGirl ->
                                        val lastTime =
                                            MmkvPreferences.getDefault().getLong(
                                                PrefKeys.getIntimacyTimeKey() + (currentGirl.authorId ?: "0"),
                                                0L
                                            )
                                        // Limits the popup to once every three minutes (3 * 60 *
                                        // 1000 = 180000 ms). For example, a second tap 100000 ms
                                        // after the last popup shows nothing.
                                        if (System.currentTimeMillis() - lastTime > 3 * 60 * 1000) {
                                            val itemView = activity?.let { act ->
                                                girl?.let { popupGirl ->
                                                    PopuWindowsHint.showIntimacyPopup(
                                                        act,
                                                        {},
                                                        {},
                                                        girl = popupGirl
                                                    )
                                                }
                                            }
                                            // The popup is shown only while the activity is alive,
                                            // but the timestamp below is written either way, which
                                            // still starts a new three-minute window.
                                            activity?.run {
                                                if (!isFinishing && !isDestroyed) {
                                                    binding?.container?.let { container ->
                                                        itemView?.show(
                                                            container, activity,
                                                            "GiftPanDialog2 showIntimacyPrivilegeUpgrade"
                                                        )
                                                    }
                                                }
                                            }
                                            MmkvPreferences.getDefault().putLong(
                                                PrefKeys.getIntimacyTimeKey() + (currentGirl.authorId ?: "0"),
                                                System.currentTimeMillis()
                                            )
                                        }
                                    }

                                    return
                                }
                            }
                            // Guard-type gifts need the VIP gift privilege. With it, recipients
                            // are filled in and the gift is forwarded. Without it, the panel
                            // closes and the VIP purchase screen opens.
                            if (gift.giftType == GiftTypeKeys.getGuardType()) {
                                if (PayUtils.hasPrivilege(VipPrivilegeKeys.getVipGift())) {
                                    setToIds(gift)
                                    giftClickListener?.onGiftSelected(gift)
                                    return
                                }
                                dismiss()
                                showVipBuyPop(VipPrivilegeKeys.getVipGift())
                                return
                            }
                            // 金币礼物有限定使用场景时，不可在此赠送
                            if (gift.costType == CoinKeys.getCoins() && gift.useLimitScenes?.isNotEmpty() == true
                                && entranceType == ContextProvider.getDefault()
                            ) {
                                ToastUtils.showToastRes(R.string.free_gift_limit_tip)
                                return
                            }
                            // Starts from the room's default bet multiplier and steps down the
                            // configured list until the balance covers multiplier times price. For
                            // example, with list [1, 10, 66], default 10, price 50 and balance
                            // 300: 10 × 50 = 500 is too much, so the search steps to index 0, 1 ×
                            // 50 fits, and maxIndex is 0. An empty list opens no chooser at all.
                            if (gift.giftType == GiftTypeKeys.getLuckyType()) { //幸运礼物 点击后选择数量弹窗
                                val coins = gift.coins
                                var betNum =
                                    CommonConfig.getInstance().getRoomStatusData()?.newLuckyGiftDefaultBetNum ?: 1
                                val luckySize =
                                    CommonConfig.getInstance().getRoomStatusData()?.newLuckyGiftBetNumList?.size ?: 0
                                var numIndex =
                                    CommonConfig.getInstance().getRoomStatusData()?.newLuckyGiftBetNumList?.indexOf(betNum) ?: 0
                                if (luckySize > 0) {
                                    // Stays 0 when no multiplier is affordable, so the chooser
                                    // still opens, limited to the first entry.
                                    var maxIndex = 0
                                    // 从默认倍数往下找，取用户金币能支付的倍数
                                    while (true) {
                                        if (betNum * coins <= CommonConfig.getInstance().getCoins()) {
                                            maxIndex = numIndex
                                            break
                                        }
                                        if (numIndex <= 0) {
                                            break
                                        }
                                        // An index beyond the list size jumps to the last entry;
                                        // otherwise the search steps down by one.
                                        numIndex = if (numIndex > luckySize) luckySize - 1 else numIndex - 1
                                        betNum = CommonConfig.getInstance().getRoomStatusData()
                                            ?.newLuckyGiftBetNumList?.get(numIndex) ?: 1
                                    }

                                    // The chooser sends as soon as a count is picked;
                                    // sendLuckyGift applies the recipients and then forwards the
                                    // gift.
                                    GiftChooseNumDialog.newInstance(maxIndex, gift).also { numDialog ->
                                        numDialog.setListener(object : GiftChooseNumDialog.NumChangeListener {
                                            override fun onNumChanged(num: Int) {
                                                sendLuckyGift(gift, num)
                                            }
                                        })
                                        activity?.run {
                                            if (!isFinishing && !isDestroyed) {
                                                numDialog.show(supportFragmentManager, "GiftChooseNumDialog GiftPanDialog2")
                                            }
                                        }
                                    }
                                }
                            } else {//非幸运礼物要判定是否直接赠送给全员
                                setToIds(gift)
                                giftClickListener?.onGiftSelected(gift)
                            }


                        }
                    })
                    // Tapping a page's empty state returns the pager to the first tab, which is
                    // always Coins.
                    giftDataFragment.emptyClickListener = (object : View.OnClickListener {
                        override fun onClick(view: View?) {
                            binding?.giftPager?.currentItem = 0
                        }
                    })
                    fragments.add(giftDataFragment)
                }
            }

        }
        // 设置ViewPager
        binding?.giftPager?.offscreenPageLimit = 3
        // A reused panel builds new tab fragments: the pages saved with its last view name ones that are gone.
        binding?.giftPager?.isSaveEnabled = false
        // Pages are owned by the child fragment manager and follow this dialog's lifecycle.
        binding?.giftPager?.adapter = GiftTabPageAdapter(
            fragments, childFragmentManager, lifecycle
        )
        DensityUtils.dp2px(2f)

        // 创建MagicIndicator
        val commonNavigator = CommonNavigator(context)
        // The navigator reads titles and titlesDate at the moment it is asked, using the same
        // index for both.
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return titles.size
            }

            // A fixed 10dp by 4dp line with a corner radius of half its height, which gives it
            // round ends.
            override fun getIndicator(context: Context): IPagerIndicator {
                val indicator = LinePagerIndicator(context)
                indicator.mode = LinePagerIndicator.MODE_EXACTLY
                indicator.lineHeight = DensityUtils.dp2px(4f).toFloat()
                indicator.lineWidth = DensityUtils.dp2px(10f).toFloat()
                indicator.roundRadius = indicator.lineHeight / 2
                indicator.setColors(Color.parseColor("#FF4444"))
                return indicator
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val badgeView = BadgePagerTitleView(context)
                val colorTransitionPagerTitleView = ScaleTransitionPagerTitleView(context)


                // The label text comes from titlesDate, while the decisions below compare against
                // the key in titles at the same index.
                colorTransitionPagerTitleView.text = titlesDate[index]
                when {
                    // The Free tab shows a solid dot while the free gift list is non-empty.
                    titles[index] == PageNames.getFree() &&
                            !CommonConfig.getInstance().getFreeGiftList().isNullOrEmpty() -> {
                        colorTransitionPagerTitleView.setCompoundDrawablesWithIntrinsicBounds(
                            0,
                            0,
                            R.drawable.top_red_dot,
                            0
                        )
                    }

                    // The free ticket tab shows the hollow dot when there are pending items, free
                    // gifts or a positive unread count; otherwise it shows no dot.
                    titles[index] == PageNames.getFreeTicket() -> {
                        when {
                            //有待处理项或免费礼物时显示空心红点
                            !CommonConfig.getInstance().getPending().isNullOrEmpty()
                                    || !CommonConfig.getInstance().getFreeGiftList().isNullOrEmpty() -> {
                                colorTransitionPagerTitleView.setCompoundDrawablesWithIntrinsicBounds(
                                    0,
                                    0,
                                    R.drawable.top_red_dot_stroke,
                                    0
                                )
                            }
                            //有未读红点
                            (CommonConfig.getInstance().getUnread() ?: 0) > 0 -> {
                                colorTransitionPagerTitleView.setCompoundDrawablesWithIntrinsicBounds(
                                    0,
                                    0,
                                    R.drawable.top_red_dot_stroke,
                                    0
                                )
                            }

                            else -> {
                                colorTransitionPagerTitleView.setCompoundDrawablesWithIntrinsicBounds(
                                    0,
                                    0,
                                    0,
                                    0
                                )
                            }
                        }
                    }

                    else -> {
                        // Drawables are cleared explicitly so a title view never keeps a dot that
                        // does not apply to its tab.
                        colorTransitionPagerTitleView.setCompoundDrawablesWithIntrinsicBounds(
                            0,
                            0,
                            0,
                            0
                        )
                    }
                }

                colorTransitionPagerTitleView.compoundDrawablePadding = DensityUtils.dp2px(2f)
                // 未选中的颜色
                colorTransitionPagerTitleView.setNormalColor(Color.parseColor("#999999"))
                //选中时的颜色
                colorTransitionPagerTitleView.setSelectedColor(Color.parseColor("#FFFFFF"))
                //设置最小的缩放比例
                colorTransitionPagerTitleView.minScale = 1.0F
                //未选中时字体的大小
                colorTransitionPagerTitleView.deselectedTextSize = 11F
                //选中时字体的大小
                colorTransitionPagerTitleView.selectedTextSize = 16F
                //未选中时的字体
                colorTransitionPagerTitleView.setNormalTypeface(
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        AppContextHolder.appContext
                            .resources.getFont(R.font.metropolis_bold)
                    } else {
                        Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD)
                    }
                )
                //选中时的粗体格式
                colorTransitionPagerTitleView.setSelectedTypeface(
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        AppContextHolder.appContext
                            .resources.getFont(R.font.metropolis_extrabold)
                    } else {
                        Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD)
                    }
                )

                // A tap switches the page and, for every tab except Coins, adds one to that tab's
                // stored count. For example, the third tap on Lucky brings its count to 3, and the
                // next time the panel opens for this entrance, sortTabs moves Lucky forward.
                colorTransitionPagerTitleView.singleClick {
                    binding?.giftPager?.currentItem = index
                    // 记录非金币tab的点击次数，用于tab排序
                    if (titles[index] != PageNames.getCoins()) {
                        val key = PrefKeys.getCoinsKey() + entranceType
                        val count = MmkvPreferences.getOrCreate(key).getInt(titles[index], 0)
                        MmkvPreferences.getOrCreate(key).putInt(titles[index], count + 1)
                    }
                }

                badgeView.innerPagerTitleView = colorTransitionPagerTitleView

                // Centers the title inside the badge wrapper at its own width.
                val layoutParams = colorTransitionPagerTitleView.layoutParams as FrameLayout.LayoutParams
                layoutParams.width = FrameLayout.LayoutParams.WRAP_CONTENT
                layoutParams.gravity = Gravity.CENTER

                // 配置TextView
                if (titles[index] == PageNames.getGuard2()) {
                    val badgeTextView = TextView(context).apply {
                        width = DensityUtils.dp2px(8F)
                        height = DensityUtils.dp2px(8F)
                        gravity = Gravity.CENTER
                        setBackgroundResource(R.drawable.new_msg_unread_status)
                    }
                    //可以配置添加到左上或者右上方红点的位置
                    badgeView.xBadgeRule = BadgeRule(BadgeAnchor.CONTENT_RIGHT, -UIUtil.dip2px(context, 8.0))
                    val listSize =
                        CommonConfig.getInstance().getBackPack()?.allCardList?.size ?: 0
                    if (listSize > 0) {
                        badgeTextView.visibility = View.VISIBLE
                    } else {
                        badgeTextView.visibility = View.GONE
                    }


                    badgeView.setBadgeView(badgeTextView)
                    // Keeps the dot when the tab is selected; only loadBackPack hides it.
                    badgeView.setAutoCancelBadge(false)
                    badgePager = badgeView
                }
                return badgeView
            }
        }

        // 设置MagicIndicator
        binding?.tab?.navigator = commonNavigator

        // 绑定ViewPager和MagicIndicator
        binding?.giftPager?.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
                binding?.tab?.onPageScrolled(position, positionOffset, positionOffsetPixels)
            }

            override fun onPageSelected(position: Int) {
                binding?.tab?.onPageSelected(position)
                //进入免费tab后记录已查看
                if (position == freeIndex) {
                    MmkvPreferences.getDefault().putBoolean(PrefKeys.ChatCacheHolder.getWelcome(), true)
                }
            }

            override fun onPageScrollStateChanged(state: Int) {

                binding?.tab?.onPageScrollStateChanged(state)
            }
        })

        //如果小于等于4个 右侧渐变不展示
        if (titles.size <= 4) {
            binding?.endShadow?.visibility = View.GONE
        } else {
            binding?.endShadow?.visibility = View.VISIBLE
        }

    }

    /**
     * Stores the gift and its count for later combo taps. The combo time is replaced only by a
     * positive value from the gift, and the panel is then shown or refreshed.
     */
    @Subscribe(tags = [Tag("LUCKY_GIFT_SHOW_COMBO")], thread = EventThread.MAIN_THREAD)
    fun updateComboButton(gift: GiftModel?) {
        gift?.let {
            luckyGiftNum = it.giftNum
            chooseLuckyGift = it
            if (it.luckyComboTime > 0) {
                luckyComboTime = it.luckyComboTime
            }
        }
        showCombo()
    }

    /**
     * A combo tap posted on the bus resends the gift with its own count, subject to the entrance
     * checks in sendLuckyGift.
     */
    @Subscribe(tags = [Tag("COMBO_LUCKY_GIFT")], thread = EventThread.MAIN_THREAD)
    fun clickComboButton(gift: GiftModel?) {
        gift?.let {
            sendLuckyGift(it, it.giftNum)
        }
    }

    /**
     * The argument is ignored; the balance is always reread from CommonConfig.
     */
    @Subscribe(tags = [Tag("UPDATE_TASK")], thread = EventThread.MAIN_THREAD)
    fun updateCoins(arg: String) {
        binding?.coinNum?.text =
            CommonConfig.getInstance().getCoins().toString()
    }

    /**
     * Both branches increment the counter, so every event triggers a recomposition; only the
     * hidden case also makes the panel visible.
     */
    private fun showCombo() {
        if (binding?.comboView?.visibility == View.VISIBLE) {
            updateComboCount = updateComboCount + 1
        } else {
            updateComboCount = updateComboCount + 1
            binding?.comboView?.visibility = View.VISIBLE
        }
    }

    /**
     * Does nothing for private chat, the default entrance or a null gift. Otherwise it writes the
     * chosen count into the gift, fills party recipients and forwards the gift to the outer
     * listener.
     */
    fun sendLuckyGift(gift: GiftModel?, num: Int) {
        if (entranceType == ContextProvider.getPrivateChat() || entranceType == ContextProvider.getDefault() || gift == null) {
            return
        }
        gift.giftNum = num
        setToIds(gift)
        giftClickListener?.onGiftSelected(gift)
    }

    /**
     * The composable reads the state fields while composing, so later assignments to them
     * recompose the panel. The combo button resends the stored gift with the stored count.
     */
    private fun initComboView() {
        binding?.comboView?.visibility = View.GONE
        binding?.comboView?.setContent {
            LuckyComboPanel(
                updateComboCount,
                luckyGiftNum,
                usersCount,
                luckyComboTime,
                LUCKY_COMBO_COUNT,
                onClickCombo = { chooseLuckyGift?.let { sendLuckyGift(it, luckyGiftNum) } },
                onClosePanel = { hideCombo() }
            )
        }
    }

    private fun hideCombo() {
        binding?.comboView?.visibility = View.GONE

    }

    /**
     * The recipient row appears only for a party with a live host; every other entrance shows the
     * single send-to line.
     */
    private fun initPartyUsers() {
        if (entranceType == ContextProvider.getParty() && CommonConfig.getInstance().isHostLive()) {
            binding?.sendToLayout?.visibility = View.GONE
            binding?.partSendUsersLayout?.visibility = View.VISIBLE
            binding?.partyUsersRv?.run {
                val mLayoutManager = LinearLayoutManager(context)
                mLayoutManager.orientation = RecyclerView.HORIZONTAL
                layoutManager = mLayoutManager
                val adapter = PartySendToAdapter(R.layout.item_party_gift_send_to, hostList)
                // Toggles one recipient, but not when the list holds a single user. The switch is
                // updated with isSelfClick set so that its listener does no bulk change. If the
                // toggle left nobody selected, it is undone, so at least one recipient always
                // stays selected.
                adapter.setOnItemChildClickListener { adapter: BaseQuickAdapter<*, *>, _, position: Int ->
                    if (position < (adapter.data?.size ?: 0) && (adapter.data?.size ?: 0) != 1) {
                        if (adapter is PartySendToAdapter) {
                            isSelfClick = true
                            val joinUserInfo = adapter.getItem(position)
                            if (joinUserInfo !is JoinUserInfo) {
                                return@setOnItemChildClickListener
                            }
                            joinUserInfo.isSelected = !joinUserInfo.isSelected
                            var allSelect = true
                            var fixUIStatus = false
                            adapter.data?.forEach { user ->
                                if (!user.isSelected) {
                                    allSelect = false
                                } else {
                                    fixUIStatus = true
                                }
                            }
                            binding?.allSwitch?.isChecked = allSelect
                            isSelfClick = false
                            // For example, with three users and only B selected, tapping B finds
                            // no one selected and restores B; the switch has already been set to
                            // unchecked, which it was anyway.
                            if (!fixUIStatus) {//至少保留一个选中的用户
                                joinUserInfo.isSelected = !joinUserInfo.isSelected
                                return@setOnItemChildClickListener
                            }
                            adapter.updateItem(joinUserInfo)
                        }

                    }
                }
                setAdapter(adapter)
            }
            // Moves the switch label to the opposite side and recolours it. Changes made by the
            // user also change the selection: checking selects every user, and unchecking leaves
            // only originRecevUser selected, matched by udid.
            binding?.allSwitch?.setOnCheckedChangeListener { _, isChecked ->
                val allSwitchTv = binding?.allSwitchTv
                val params = allSwitchTv?.layoutParams as? ConstraintLayout.LayoutParams
                if (isChecked) {
                    params?.startToStart = R.id.all_switch
                    params?.endToEnd = -1
                    params?.marginStart = DensityUtils.dp2px(5f)
                    params?.marginEnd = 0
                    binding?.allSwitchTv?.setTextColor(Color.parseColor("#FF7833"))

                    // Only items that change are redrawn, one notifyItemChanged per newly selected
                    // user.
                    if (!isSelfClick) {
                        binding?.partyUsersRv?.run {
                            val partyAdapter = adapter
                            if (partyAdapter is PartySendToAdapter) {
                                partyAdapter.data?.forEachIndexed { index, obj ->
                                    val joinUserInfo = obj as JoinUserInfo
                                    if (!joinUserInfo.isSelected) {
                                        joinUserInfo.isSelected = true
                                        partyAdapter.notifyItemChanged(index)
                                    }
                                }
                            }
                        }
                    }
                } else {
                    params?.startToStart = -1
                    params?.endToEnd = R.id.all_switch
                    params?.marginEnd = DensityUtils.dp2px(5f)
                    params?.marginStart = 0
                    binding?.allSwitchTv?.setTextColor(Color.parseColor("#FFFFFF"))

                    if (!isSelfClick) {
                        binding?.partyUsersRv?.run {
                            val partyAdapter = adapter
                            if (partyAdapter is PartySendToAdapter) {
                                // For example, with hosts A, B and C and origin user B, only B
                                // stays selected. apply returns the same objects, so the hostList
                                // items are updated too.
                                hostList?.let { list ->
                                    val modifyList = list.map {
                                        val isSelect = it.udid == originRecevUser?.udid
                                        it.apply { isSelected = isSelect }
                                    }.toMutableList()
                                    // modifyList is built before the adapter data is cleared, so
                                    // the refill does not depend on what the clear removes.
                                    partyAdapter.data?.clear()
                                    partyAdapter.data?.addAll(modifyList)
                                    partyAdapter.notifyItemRangeChanged(0, partyAdapter.data?.size ?: 0)
                                }
                            }
                        }
                    }
                }
                binding?.allSwitchTv?.layoutParams = params
                // Resets the flag after every change, so only the first callback after a
                // programmatic set is treated as programmatic.
                isSelfClick = false
            }

            // Sets the switch to match the initial selection once the adapter exists.
            checkSwitchAllSelect()
            isSelfClick = false
        } else {
            binding?.sendToLayout?.visibility = View.VISIBLE
            binding?.partSendUsersLayout?.visibility = View.GONE
        }
    }

    /**
     * Hides the switch when there are no users. Otherwise the switch is checked if every user is
     * selected, and also when data is null. The update is posted to run after the current layout,
     * and the switch accepts taps only when there is more than one user.
     */
    private fun checkSwitchAllSelect() {
        val partyUsersAdapter = binding?.partyUsersRv?.adapter
        if (partyUsersAdapter != null && partyUsersAdapter is PartySendToAdapter) {
            isSelfClick = true
            val allSelect = if (partyUsersAdapter.itemCount <= 0) {
                binding?.switchLayout?.visibility = View.GONE
                false
            } else {
                binding?.switchLayout?.visibility = View.VISIBLE
                partyUsersAdapter.data?.all {
                    it.isSelected
                } ?: true
            }
            binding?.allSwitch?.post {
                binding?.allSwitch?.isChecked = allSelect
                //只有一个用户时不可点击全选
                binding?.allSwitch?.isClickable = partyUsersAdapter.itemCount != 1
            }
        }
    }

    /**
     * Drops any backpack subscriptions before the view goes away, so their callbacks no longer
     * touch the badge.
     */
    override fun onDestroyView() {
        backpackDisposables.clear()
        super.onDestroyView()
    }

    /**
     * The switch listener is removed before the switch is unchecked, so the reset does not
     * reselect recipients. The combo state and the host list are cleared, and the caller's dismiss
     * listener runs after the base dismissal.
     */
    override fun onDismiss(dialog: DialogInterface) {
        binding?.allSwitch?.setOnCheckedChangeListener(null)
        binding?.allSwitch?.isChecked = false
        clearCombo()
        isSelfClick = false
        hostList?.clear()
        super.onDismiss(dialog)
        onDismissListener?.onDismiss(dialog)
    }

    /**
     * Restores every lucky combo value to the defaults it had at construction.
     */
    private fun clearCombo() {
        binding?.comboView?.visibility = View.GONE
        chooseLuckyGift = null
        luckyComboTime = CommonConfig.getInstance().getLuckyComboTimes().firstOrNull() ?: 0
        luckyGiftNum = 0
        usersCount = 1
    }

    /**
     * Maps the caller's code to a tab key and then finds that tab's sorted position. If the key is
     * missing from this entrance's tabs, indexOf gives -1 and the pager stays on page 0. For
     * example, code 1 in private chat finds no Lucky tab.
     */
    private fun setCurrentItem() {
        val target = when (defaultIndex) {
            //幸运礼物
            1 -> {
                PageNames.getLucky()
            }

            5 -> {
                PageNames.getFreeTicket()
            }
            //金币
            else -> {
                PageNames.getCoins()
            }
        }
        if (!target.isNullOrEmpty()) {
            defaultIndex = titles.indexOf(target)
        } else {
            defaultIndex = 0
        }

        if (defaultIndex < titles.size && defaultIndex >= 0) {
            binding?.giftPager?.currentItem = defaultIndex
        }
    }

    /**
     * Only a party with a live host changes the recipients. The gift gets a fresh list of the
     * currently selected users, and usersCount is updated for the combo panel. Other entrances
     * leave partySendToList as it was.
     */
    private fun setToIds(gift: GiftModel?) {
        if (entranceType == ContextProvider.getParty() && CommonConfig.getInstance().isHostLive()) {
            gift?.partySendToList?.clear()
            gift?.partySendToList = ArrayList()
            //处理选中的用户 发送
            binding?.partyUsersRv?.run {
                val partyAdapter = adapter
                if (partyAdapter is PartySendToAdapter) {
                    partyAdapter.data?.filter {
                        it.isSelected
                    }?.forEach {
                        if (gift != null) {
                            gift.partySendToList?.add(it)
                        }
                    }
                    usersCount = gift?.partySendToList?.size ?: 1
                }
            }
        }
    }


    /**
     * Private chat, IM chat and party entrances skip the fetch. The request runs on the IO
     * scheduler and its result is handled on the main thread, where it is cached, the Guard2 badge
     * is toggled and a refresh event is posted for the backpack page. Errors are ignored.
     */
    private fun loadBackPack() {
        if (entranceType == ContextProvider.getPrivateChat() || entranceType == ContextProvider.getImChat() || entranceType == ContextProvider.getParty()) {
            return
        }


        backpackDisposables.add(ApiLocator.getApi().getMyBackpack()
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({
                CommonConfig.getInstance().saveBackPack(it)
                val size = it.allCardList.size
                // badgePager stays null until the Guard2 title view has been built; in that case
                // only the cache is updated and the event is still posted.
                val textView = badgePager?.badgeView as? TextView
                if (size > 0) {
                    textView?.visibility = View.VISIBLE
                } else {
                    textView?.visibility = View.GONE
                }
                RxBus.get().post("BACKPACK_REFRESH_SUCCESS", BackpackScenes.getBackPack())
            }, {

            }))
    }

    /**
     * Card use and backpack refresh events both refetch the backpack, under the same entrance
     * restrictions.
     */
    @Subscribe(tags = [Tag("UPDATE_CARD_USED")], thread = EventThread.MAIN_THREAD)
    fun updateCardUsed(flag: Int?) {
        loadBackPack()
    }

    @Subscribe(tags = [Tag("BACKPACK_REFRESH")], thread = EventThread.MAIN_THREAD)
    fun updateCardUsedOne(bundle: Bundle?) {
        loadBackPack()
    }

    fun getShowOneCoin(): Boolean {
        return showOneCoin
    }

    fun setShowOneCoin(showOneCoin: Boolean) {
        this.showOneCoin = showOneCoin
    }

    /**
     * Posts only on an actual change, so setting the same status again sends no event to the open
     * pages.
     */
    fun setGuardStatus(value: String) {
        if (this.guardStatus != value) {
            this.guardStatus = value
            handleGuardStatusChanged()
        }
    }

    fun setGuardClickListener(guardClickListener: GiftDataFragment.GuardClickListener?) {
        this.guardClickListener = guardClickListener
    }

    fun setCardClickListener(cardClickListener: LivebagCardAdapter.OnCardClickListener?) {
        this.cardClickListener = cardClickListener
    }

    fun setGiftServeMenuGifts(giftServeMenuGifts: ArrayList<GiftModel>?) {
        this.giftServeMenuGifts = giftServeMenuGifts
    }

    fun setRechargeClickListener(rechargeClickListener: View.OnClickListener?) {
        this.rechargeClickListener = rechargeClickListener
    }

    fun setGirl(girl: Girl?) {
        this.girl = girl
    }

    /**
     * All three show overloads skip the call when the dialog is already added, and report
     * exceptions instead of throwing them. This variant returns -1 when nothing was shown.
     */
    override fun show(transaction: FragmentTransaction, tag: String?): Int {
        try {
            return if(!this.isAdded) {
                super.show(transaction, tag)
            } else {
                -1
            }
        } catch (e: Exception) {
            e.printStackTrace()
            CrashReport.postCatchedException(e)
        }
        return -1
    }

    override fun show(manager: FragmentManager, tag: String?) {
        try {
            if (!this.isAdded) {
                super.show(manager, tag)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            CrashReport.postCatchedException(e)
        }
    }

    override fun show(manager: FragmentManager) {
        try {
            if (!this.isAdded) {
                super.show(manager)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            CrashReport.postCatchedException(e)
        }
    }

    //通知守护状态变化
    private fun handleGuardStatusChanged() {
        RxBus.get().post("UPDATE_GIFT_PAN_GUARD_STATUS", guardStatus)
    }

    fun setOriginRecevUser(user: JoinUserInfo?) {
        originRecevUser = user
    }

    fun setHostList(list: ArrayList<JoinUserInfo>?) {
        hostList = list
    }

    fun setSendToGirlText(string: String?) {
        sendToGirlText = string
    }

    fun setCgName(cgName: String?) {
        this.cgName = cgName
    }

    fun setCgAvatar(cgAvatar: String?) {
        this.cgAvatar = cgAvatar
    }

    fun setOnDismissListener(listener: DialogInterface.OnDismissListener?) {
        onDismissListener = listener
    }

    /**
     * Only coin-cost gifts are handled. A CP-type gift with stock loses one unit, and both the
     * Guard page and the Coins page are told. Any other coin gift is taken off the last Free or
     * free ticket page. A missing tab falls back to index 0.
     */
    fun decreaseStoreItem(gift: GiftModel) {
        if (gift.costType == CoinKeys.getCoins()) {
            //守护礼物且有库存时，扣减守护页和金币页的库存
            if (gift.giftType == GiftTypeKeys.getCpType() && gift.storeNum > 0) {
                gift.storeNum = gift.storeNum - 1
                if (gift.storeNum < 0) {
                    gift.storeNum = 0
                }
                // 未找到对应tab时取第0个
                val guardIndex = titles.indexOfLast { title ->
                    title == PageNames.getGuard()
                }.coerceAtLeast(0)
                val coinsIndex = titles.indexOfLast { title ->
                    title == PageNames.getCoins()
                }.coerceAtLeast(0)
                fragments.getOrNull(guardIndex)?.let { fragment ->
                    if (fragment is GiftDataFragment) {
                        fragment.decreaseStoreGuardItem(gift)
                    }
                }
                fragments.getOrNull(coinsIndex)?.let { fragment ->
                    if (fragment is GiftDataFragment) {
                        fragment.decreaseStoreGuardItem(gift)
                    }
                }
            } else {
                // The stock page is the last tab whose key is Free or free ticket, and both
                // GiftDataFragment and LivebagFragment pages are handled.
                val storeIndex = titles.indexOfLast { title ->
                    title == PageNames.getFree() || title == PageNames.getFreeTicket()

                }.coerceAtLeast(0)
                fragments.getOrNull(storeIndex)?.let { fragment ->
                    if (fragment is GiftDataFragment) {
                        fragment.decreaseStoreItem(gift)
                    } else if (fragment is LivebagFragment) {
                        fragment.decreaseStoreItem(gift)

                    }
                }
            }
        }
    }

    private fun showTip() {
        binding?.tipClick?.visibility = View.VISIBLE
        binding?.tvStroeTip?.visibility = View.VISIBLE

    }

    private fun hideTip() {
        binding?.tipClick?.visibility = View.GONE
        binding?.tvStroeTip?.visibility = View.GONE
    }

    fun getFragments(): List<Fragment> {
        return fragments
    }


    fun getEntranceType(): String {
        return entranceType
    }


    fun getOnDismissListener(): DialogInterface.OnDismissListener? {
        return onDismissListener
    }

    /**
     * Sets the same field as setDefaultIndex; it has to be called before initView to choose the
     * opening tab.
     */
    fun setIndex(index: Int) {
        defaultIndex = index
    }

    /**
     * Does nothing when the tab is absent or is already showing.
     */
    private fun toTab(tag: String) {
        titles.indexOf(tag).let {
            if (it < titles.size && it >= 0  && binding?.giftPager?.currentItem != it) {
                binding?.giftPager?.currentItem = it
            }
        }
    }

    private fun showLuckyGiftResult(gift: GiftModel, rewardCoins: Int, bonusNum: Int) {
        val resultDialog = LuckyGiftResultDialog.newInstance(gift, rewardCoins, bonusNum)
        activity?.run {
            if (!isFinishing && !isDestroyed) {
                resultDialog.show(supportFragmentManager, "LuckyGiftResultDialog GiftPanDialog2")
            }
        }
    }

    private fun showGlobalGiftIntro() {
        val title = getString(R.string.global_gift_intro_title)
        val subtitle = getString(R.string.global_gift_intro_content)
        val actionText = getString(R.string.ok)
        val imageResId = R.drawable.global_gift_intro
        val introDialog = TextImageDialog.newInstance(
            title,
            subtitle,
            actionText,
            imageResId
        )
        activity?.run {
            if (!isDestroyed && !isFinishing) {
                introDialog.show(supportFragmentManager, "TextImageDialog GiftPanDialog2")
            }
        }
    }

    /**
     * Sets the analytics page names first, then opens the VIP purchase screen with the privilege
     * and source passed as extras.
     */
    private fun showVipBuyPop(privilege: String?) {
        SensorLogReporter.setFirstPageName(UserSession.getVipGiftPage())
        SensorLogReporter.setSecondPageName(UserSession.getVipSource())
        val intent = Intent(activity, AddVipActivity::class.java)
        intent.putExtra("PARAMS_ARG2", privilege)
        intent.putExtra("PARAMS_ARG1", "vip_gift")
        startActivity(intent)
    }

    private fun showLuckyGiftRules() {
        val rulesDialog = LuckyGiftRuleDialog.newInstance()
        activity?.run {
            if (!isDestroyed && !isFinishing) {
                rulesDialog.show(supportFragmentManager, "LuckyGiftRuleDialog GiftPanDialog2")
            }
        }
    }



    companion object {
        val EntranceType = "EntranceType"
        val GiftType = "GiftType"
        val SHOW_ONE_COIN = "SHOW_ONE_COIN"

        /**
         * Only the entrance type goes into the arguments; listeners, recipients and display values
         * have to be set through the setters before the dialog is shown.
         */
        @JvmStatic
        fun newInstance(entranceType: String = ContextProvider.getDefault()): GiftPanDialog2 {
            val dialog = GiftPanDialog2()
            val args = Bundle()
            args.putSerializable(EntranceType, entranceType)
            dialog.arguments = args
            return dialog
        }

    }

    fun getTitles(): List<String> {
        return titles
    }

    fun setTitles(titles: MutableList<String>) {
        this.titles = titles
    }

    fun getTitlesDate(): List<String> {
        return titlesDate
    }

    fun getDefaultIndex(): Int {
        return defaultIndex
    }

    fun setDefaultIndex(defaultIndex: Int) {
        this.defaultIndex = defaultIndex
    }

    fun getChooseLuckyGift(): GiftModel? {
        return chooseLuckyGift
    }

    fun setChooseLuckyGift(chooseLuckyGift: GiftModel?) {
        this.chooseLuckyGift = chooseLuckyGift
    }

    fun setTitlesDate(titlesDate: MutableList<String>) {
        this.titlesDate = titlesDate
    }

    fun isSelfClick(): Boolean {
        return isSelfClick
    }

    fun setSelfClick(value: Boolean) {
        this.isSelfClick = value
    }

    fun getCgName(): String? {
        return cgName
    }

    fun getCgAvatar(): String? {
        return cgAvatar
    }

    fun getRechargeClickListener(): View.OnClickListener? {
        return rechargeClickListener
    }

    fun getFreeIndex(): Int {
        return freeIndex
    }

    /**
     * initView overwrites this for every entrance that matches a branch, and again after sorting,
     * so a value set earlier only survives for an entrance that matches no branch.
     */
    fun setFreeIndex(freeIndex: Int) {
        this.freeIndex = freeIndex
    }

    fun getBadgePager(): BadgePagerTitleView? {
        return badgePager
    }

    fun setBadgePager(badgePager: BadgePagerTitleView?) {
        this.badgePager = badgePager
    }

    fun getGiftClickListener(): GiftLiveAdapter.GiftClickListener? {
        return giftClickListener
    }

    fun setGiftClickListener(giftClickListener: GiftLiveAdapter.GiftClickListener?) {
        this.giftClickListener = giftClickListener
    }

    fun getHostList(): ArrayList<JoinUserInfo>? {
        return hostList
    }

    fun getGuardClickListener(): GiftDataFragment.GuardClickListener? {
        return guardClickListener
    }

    fun getCardClickListener(): LivebagCardAdapter.OnCardClickListener? {
        return cardClickListener
    }

    fun getGuardStatus(): String {
        return guardStatus
    }

    fun getGiftServeMenuGifts(): ArrayList<GiftModel>? {
        return giftServeMenuGifts
    }

    fun getGirl(): Girl? {
        return girl
    }

    fun setFragments(fragments: MutableList<Fragment>) {
        this.fragments = fragments
    }

    fun setEntranceType(entranceType: String) {
        this.entranceType = entranceType
    }

    fun getOriginRecevUser(): JoinUserInfo? {
        return originRecevUser
    }

    fun getSendToGirlText(): String? {
        return sendToGirlText
    }


}
