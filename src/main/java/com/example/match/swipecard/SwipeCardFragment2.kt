/*
 * Runs a swipe screen that shows a stack of Girl profiles in a CardStackView, records like and
 * skip actions, loads more cards near the end of the stack, and shows an end panel with a
 * countdown and a VIP offer when the cards run out. The first time the fragment becomes visible,
 * loadData fills the stack from the cached list or asks the presenter, and setData applies each
 * loaded page. Card callbacks index the data list by adapter position, so data must hold the same
 * items in the same order as the adapter. Button taps, RxBus events and the report popup all go
 * through onSwipe, which swipes the top card so it ends in onCardSwiped like a finger swipe.
 * FreeEndTimer and SvgaLoadCallback reach back into the internal fields for the countdown text,
 * end panel, presenter and binding.
 */
package com.example.match.swipecard

import android.app.Activity
import android.app.ActivityOptions
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Html
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.ScaleAnimation
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.DefaultItemAnimator
import com.example.PopuWindows.PopuWindowsHint
import com.example.cache.AvatarLoader
import com.example.config.AppManager
import com.example.config.CommonConfig
import com.example.config.CacheKeyGlideUrl
import com.example.config.DensityUtils
import com.example.config.ImageLoader2
import com.example.config.MmkvPreferences
import com.example.config.PayUtils
import com.example.config.R as ConfigR
import com.example.config.SharedIntHolder
import com.example.config.StatusBarHelper
import com.example.config.TimeUtils
import com.example.config.ViewUtils
import com.example.config.base.fragment.BasePayFragment
import com.example.config.log.umeng.log.SensorLogReporter
import com.example.config.log.umeng.log.SensorsLogSender
import com.example.config.log.umeng.log.UiLogHandler
import com.example.config.model.Girl
import com.example.config.model.SkuModel
import com.example.config.model.WhatsAppResponse
import com.example.config.singleClick
import com.example.config.view.BuyCountdownPopup
import com.example.config.view.CircleCropTransform
import com.example.match.R
import com.example.match.databinding.FragmentSwipeCard2Binding
import com.example.match.hunt.CardStackAdapter
import com.example.match.hunt.HuntPresenter
import com.example.match.hunt.HuntPresenter2
import com.example.match.hunt.HuntView
import com.example.match.hunt.MatchRepository
import com.example.other.author.AuthorDetailActivity
import com.example.other.author.AuthorFragment
import com.example.other.chat.detail.ChatDetailActivity
import com.example.other.play.PlayVideoNewActivity
import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import com.yuyakaido.android.cardstackview.CardStackLayoutManager
import com.yuyakaido.android.cardstackview.CardStackListener
import com.yuyakaido.android.cardstackview.Direction
import com.yuyakaido.android.cardstackview.Duration
import com.yuyakaido.android.cardstackview.StackFrom
import com.yuyakaido.android.cardstackview.SwipeAnimationSetting
import com.yuyakaido.android.cardstackview.SwipeableMethod
import app.analytics.ActionNames
import app.analytics.LogKeys
import app.analytics.UserSession
import app.constants.EntryChannelKeys
import app.constants.PageKeys
import app.constants.PrefKeys
import app.constants.PurchaseSourceKeys
import app.constants.SwipeActions
import app.constants.VipPrivilegeKeys
import app.constants.ProfileSourceChannels
import app.network.ApiProvider
import com.opensource.svgaplayer.SVGAParser
import org.json.JSONObject

class SwipeCardFragment2 : BasePayFragment(), HuntView, CardStackListener {
    private var _binding: FragmentSwipeCard2Binding? = null
    /**
     * Null before onCreateView, so every use goes through a safe call; it is internal so
     * SvgaLoadCallback can reach the loading view.
     */
    internal val binding get() = _binding

    /**
     * Assigned in onCreate, so loadList from loadData, paging or FreeEndTimer always finds it set.
     */
    override lateinit var presenter: HuntPresenter

    /**
     * Mirrors the adapter's list: replaced on a fresh load, appended on load-more, and read by
     * position in onCardAppeared and onCardDisappeared.
     */
    private var data: ArrayList<Girl>? = arrayListOf()
    /**
     * The card most recently reported by onCardAppeared; submitSwipe treats it as the card that
     * was swiped.
     */
    private var currentGirl: Girl? = null
    /**
     * Swipes counted by this fragment instance only, compared with the config's rate-us threshold;
     * it starts again at 0 with a new instance.
     */
    private var swipes = 0

    private var manager: CardStackLayoutManager? = null
    private var adapter: CardStackAdapter? = null


    /**
     * True until the first page or cached list arrives; while true and no data exists, visibility
     * changes pause or resume the loading animation.
     */
    private var isLoading = true
    /**
     * Chooses append over replace in setData and keeps an empty load-more page from opening the
     * end panel.
     */
    private var isLoadMore = false
    /**
     * Makes the loading setup in onFragmentVisibleChangeNew run only on the first visible call.
     */
    private var isFristLoad = true
    val pageUrl = "swipe_new"

    /**
     * Inflated end-panel stub; null means not yet inflated, so showFreeEnd inflates it and looks
     * up the panel views once per layout.
     */
    private var vsEndView: View? = null
    internal var cl_free_end_root: ConstraintLayout? = null
    private var tv_free_reset: TextView? = null
    private var tv_desc: TextView? = null
    internal var tv_free_count_down: TextView? = null
    private var tv_buy_vip: TextView? = null

    /**
     * At most one countdown runs; FreeEndTimer sets this back to null on finish and onDestroy
     * cancels it.
     */
    internal var freeEndTimer: CountDownTimer? = null
    private fun freeEndTimerStart(time: Long) {
        // The old timer is cancelled first so two timers never write to the same countdown text.
        freeEndTimer?.cancel()
        freeEndTimer = FreeEndTimer(time, this).also { it.start() }
    }


    @Subscribe(tags = [Tag("SWIPE_BUTTON")], thread = EventThread.MAIN_THREAD)
    fun onSwipe(arg: String) {
        if (SwipeActions.skip == arg) {
            val setting: SwipeAnimationSetting? = SwipeAnimationSetting.Builder().setDirection(Direction.Left)
                .setDuration(Duration.Slow.duration)
                .setInterpolator(AccelerateInterpolator())
                .build()
            // swipe() takes its direction from the manager's current animation setting, so the
            // setting has to be in place before the call.
            manager?.setSwipeAnimationSetting(setting)
            binding?.cardStackView?.swipe()
        } else if (SwipeActions.like == arg) {
            val setting: SwipeAnimationSetting? = SwipeAnimationSetting.Builder().setDirection(Direction.Right).setDuration(Duration.Slow.duration)
                .setInterpolator(AccelerateInterpolator()).build()
            manager?.setSwipeAnimationSetting(setting)
            binding?.cardStackView?.swipe()
        }
    }

    /**
     * Needs manager and adapter to exist; onViewCreated creates both before calling this,
     * otherwise the safe calls would quietly skip the setup.
     */
    private fun initCardStackView() {
        manager?.setStackFrom(StackFrom.Top)
        // 卡片可见数量
        manager?.setVisibleCount(3)
        //卡片间距
        manager?.setTranslationInterval(8.0f)
        //卡片缩放比例
        manager?.setScaleInterval(0.9f)
        //滑动阈值
        manager?.setSwipeThreshold(0.3f)
        manager?.setMaxDegree(20.0f)
        //滑动方向
        manager?.setDirections(Direction.HORIZONTAL)
        manager?.setCanScrollHorizontal(true)
        manager?.setCanScrollVertical(true)
        // Lets both the programmatic swipe() from onSwipe and finger drags remove cards.
        manager?.setSwipeableMethod(SwipeableMethod.AutomaticAndManual)
        manager?.setOverlayInterpolator(LinearInterpolator())
        binding?.cardStackView?.layoutManager = manager
        binding?.cardStackView?.adapter = adapter
        if (binding != null && binding?.cardStackView != null) {
            val itemAnimator = binding?.cardStackView?.itemAnimator
            if (itemAnimator is DefaultItemAnimator) {
                // With change animations off, item change notifications redraw cards in place
                // instead of cross-fading them.
                itemAnimator.supportsChangeAnimations = false
            }
        }
    }


    override fun showList(itemList: List<Girl>) {
    }

    override fun showLikeResult(msg: String) {
    }

    override fun showLoadDialog() {
    }

    override fun dismissDialog() {
    }

    override fun naviagteToAuthor(girl: Girl) {
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Built here, before any view callback, so later loadList calls have a presenter.
        presenter = HuntPresenter2(MatchRepository.create(compositeDisposable), this)
    }

    @Suppress("DEPRECATION")
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Needs the view binding, which onCreateView has already set by the time this runs.
        activity?.let { StatusBarHelper.fitStatusBar(it, binding?.filterIv!!) }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // A new layout brings a new ViewStub, so the end panel views are looked up again.
        vsEndView = null
        _binding = FragmentSwipeCard2Binding.inflate(inflater, container, false)
        return binding?.root
    }


    override fun showloading() {
    }

    override fun hideloading() {
    }

    override fun showError() {
    }

    override fun updateWhatsapp(whatsAppResponse: WhatsAppResponse) {
    }

    /**
     * Example: a first page of 0 items shows the end panel; an empty load-more page leaves the
     * remaining cards, and the end panel waits for the last card to disappear.
     */
    override fun setData(t: ArrayList<Girl>, isFromLocal: Boolean) {
        isLoading = false
        binding?.svgaLoading?.stopAnimation()
        binding?.loadingLayout?.visibility = View.GONE
        if (t.isEmpty()) {
            if (!isLoadMore) {
                showFreeEnd()
            }
        } else if (t.isNotEmpty()) {
            // Any non-empty page ends the free-end countdown and brings the stack back in place of
            // the end panel.
            freeEndTimer?.cancel()
            cl_free_end_root?.visibility = View.GONE
            binding?.cardStackView?.visibility = View.VISIBLE
            if (!isLoadMore) {
                // data gets the same list as the adapter, in the same order, so positions keep
                // matching.
                data?.clear()
                data?.addAll(t)
                adapter?.setData(t)
            } else {
                // Load-more appends to both lists together, keeping positions aligned.
                data?.addAll(t)
                adapter?.addData(t)
            }
        } else {
            if (!isLoadMore) {
                showFreeEnd()
            }
        }


    }

    /**
     * A non-empty cached list fills the stack at once and skips the presenter; only a null or
     * empty cache falls through to loadList.
     */
    private fun loadData() {
        isLoadMore = false
        CommonConfig.AccountManager.getInstance().cachedGirls?.takeIf { it.isNotEmpty() }?.let {
            data?.clear()
            data?.addAll(CommonConfig.AccountManager.getInstance().cachedGirls!!)
            adapter?.setData(CommonConfig.AccountManager.getInstance().cachedGirls)
            isLoading = false
            binding?.loadingAnimLayout?.clearAnimation()
            binding?.svgaLoading?.stopAnimation()
            binding?.loadingLayout?.visibility = View.GONE
            binding?.cardStackView?.visibility = View.VISIBLE
            // Leaves loadData, so presenter.loadList below only runs without a cached list.
            return
        }
        presenter.loadList()
    }

    override fun onCardSwiped(direction: Direction?) {
        CommonConfig.AccountManager.getInstance().recordSwipe()
        // The rate-us window follows the config's rateUsAfterSlideNum swipes, once per install.
        if (++swipes == CommonConfig.getInstance().getConfigData()?.rateUsAfterSlideNum && !MmkvPreferences.getDefault().getBoolean("hasRate", false)) {
            // When the config or rateUsAfterSlideNum is null, the count never matches, so no
            // prompt is posted; the flag is written before the post.
            MmkvPreferences.getDefault().putBoolean("hasRate", true)
            RxBus.get().post("SHOW_RATE", "s")
        }
        // Runs after the count, so every swipe is counted whatever its direction.
        submitSwipe(direction)
    }

    /**
     * Right records a like and, when callLimitInfos is null, offers a call popup; Left records a
     * skip unless the card is already liked; other directions do nothing.
     */
    private fun submitSwipe(direction: Direction?) {
        when (direction) {
            Direction.Right -> {
                currentGirl?.let { g ->
                    g.authorId?.let {
                        ApiProvider.recordAction(it, SwipeActions.like)
                    }
                    if (g.callLimitInfos == null) {
                        activity?.let { activity ->
                            PopuWindowsHint.showCallConfirmPopup(
                                activity,
                                g.avatarList?.get(0)?.url ?: ""
                            ) {
                                // A null type falls back to "mock", and cardId -1 means toCall
                                // adds no CARD_ID extra.
                                toCall(activity, g, g.type ?: "mock", -1)
                            }
                        }
                    }
                }
            }

            Direction.Left -> {
                currentGirl?.let { g ->
                    if (!g.liked) {
                        ApiProvider.recordAction(g.authorId, SwipeActions.skip)
                    }
                }
            }

            else -> {
            }
        }
    }

    override fun onCardDragging(direction: Direction?, ratio: Float) {
    }

    override fun onCardCanceled() {
    }

    override fun onCardAppeared(view: View?, position: Int) {
        // Requires data to hold at least position + 1 items, which setData and loadData keep by
        // filling data and the adapter together.
        currentGirl = data?.get(position)
        val jsonObject = JSONObject()

        // Errors while building the log object are printed and do not stop the rest of the
        // callback.
        try {
            jsonObject.put(LogKeys.pageUrlKey, pageUrl)
            jsonObject.put(LogKeys.authorIdKey(), currentGirl?.authorId)
            jsonObject.put(LogKeys.localeKey(), currentGirl?.locale ?: "")
            UiLogHandler.getInstance().reportCardShow(jsonObject)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        if (position == 0) {
            // The guide is shown once per install: the preference defaults to true and is set to
            // false the first time the first card appears.
            if (MmkvPreferences.getDefault().getBoolean(PrefKeys.clickGuide, true)) {
                MmkvPreferences.getDefault().putBoolean(PrefKeys.clickGuide, false)
                binding?.clickGuide?.visibility=View.VISIBLE
                binding?.clickGuide?.singleClick {
                    binding?.clickGuide?.visibility=View.GONE
                }
            }
        }

        // Publishes the visible position; onCardDisappeared sets -1 when the last card leaves.
        SharedIntHolder.instance.value = position
        RxBus.get().post("SWIPE_APPEARD_POSITION", position.toString())
        // Example: with 10 cards, positions 7, 8 and 9 each ask for more, since 10 − 7 = 3 already
        // meets the limit; each later appearance asks again until the list grows.
        if (data != null && data!!.size - position <= 3) {//开始分页
            isLoadMore = true
            presenter.loadList()
        }
    }


    override fun onCardDisappeared(view: View?, position: Int) {
        RxBus.get().post("SWIPE_DISAPPEARD_POSITION", position.toString())

        // Example: with 10 cards, only position 9 leaving opens the end panel; an empty or null
        // data list compares against −1.
        if (position == (data?.size ?: 0) - 1) {
            showFreeEnd()
            SharedIntHolder.instance.value = -1
        }
    }

    override fun onCardRewound() {
    }

    /**
     * Inflates the end panel on first use, then fills the reset time, countdown, description and
     * VIP button from the account config and makes the panel visible.
     */
    private fun showFreeEnd() {
        binding?.cardStackView?.visibility = View.GONE

        // A ViewStub can be inflated only once, so the looked-up views are kept and reused until
        // onCreateView clears vsEndView.
        if (vsEndView == null) {
            vsEndView = binding?.vsEnd?.inflate()
            cl_free_end_root = vsEndView?.findViewById(R.id.cl_free_end_root)
            tv_free_reset = vsEndView?.findViewById(R.id.tv_free_reset)
            tv_desc = vsEndView?.findViewById(R.id.tv_desc)
            tv_free_count_down = vsEndView?.findViewById(R.id.tv_free_count_down)
            tv_buy_vip = vsEndView?.findViewById(R.id.tv_buy_vip)
        }
        val config = CommonConfig.AccountManager.getInstance()

        val freeEndTime = config.freeEndTime?.toLong()
        // A null end time leaves the reset and countdown views as they were.
        if (freeEndTime != null) {
            if (freeEndTime > 0) {
                tv_free_reset?.visibility = View.VISIBLE
                // The formatted reset time is wrapped in a red font tag and inserted into the
                // localized description.
                tv_free_reset?.text = Html.fromHtml(
                    resources.getString(
                        ConfigR.string.fragment_swipe_card_free_end_reset_desc,
                        "<font color='#FF4444'>${TimeUtils.formatDateTimeMinutes(freeEndTime)}</font>"
                    )
                )
                // Example: an end time 90000 ms after now starts a 90-second countdown; a time
                // already past keeps the reset text but hides the countdown.
                val diff = freeEndTime - System.currentTimeMillis()
                if (diff > 0) {
                    tv_free_count_down?.visibility = View.VISIBLE
                    freeEndTimerStart(diff)
                } else {
                    tv_free_count_down?.visibility = View.INVISIBLE
                }
            } else {
                tv_free_reset?.visibility = View.INVISIBLE
                tv_free_count_down?.visibility = View.INVISIBLE
            }
        }


        // Users who hold the unlimitedMatch privilege do not see the buy button.
        if (PayUtils.hasPrivilege(VipPrivilegeKeys.unlimitedMatch)) {
            tv_buy_vip?.visibility = View.INVISIBLE
        } else {
            tv_buy_vip?.visibility = View.VISIBLE
        }

        config.freeEndDesc?.let {
            tv_desc?.text = it
        }

        cl_free_end_root?.visibility = View.VISIBLE
        tv_buy_vip?.singleClick {
            // When a lowest-price VIP SKU exists, a countdown popup is shown; its last lambda
            // opens the same general buy dialog as the branch without a SKU.
            val model: SkuModel? = PayUtils.findLowPriceVip()
            if (model != null) {
                val popup: BuyCountdownPopup? = ViewUtils.showBuyCountdownPopup(
                    activity!!,
                    model,
                    PAGE,
                    "-1",
                    BuyCountDownCallback(),
                    null,
                    PurchaseSourceKeys.vip, EntryChannelKeys.swipeNew,
                    {
                        val name = activity?.getString(ConfigR.string.fragment_swipe_card_become_vip) ?: ""
                        showBuyVipAndCoins(
                            0,
                            0,
                            name,
                            "",
                            "", "Swipe Become Vip", "0", "", "", "",
                            0,
                            true,
                            "",
                            EntryChannelKeys.swipeNew,
                            VipPrivilegeKeys.unlimitedMatch
                        )
                    })
                // A null popup means nothing is shown for this tap.
                if (popup != null) {
                    popup.showAtLocation(tv_buy_vip, Gravity.CENTER, 0, 0)
                }
            } else {

                val name = activity?.getString(ConfigR.string.fragment_swipe_card_become_vip) ?: ""
                showBuyVipAndCoins(
                    0,
                    0,
                    name,
                    "",
                    "", "Swipe Become Vip", "0", "", "", "",
                    0,
                    true,
                    "",
                    EntryChannelKeys.swipeNew,
                    VipPrivilegeKeys.unlimitedMatch
                )
            }
        }
    }


    override fun showNoData() {
    }

    override fun initViewData(restNum: Int?) {
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The fragment is the layout manager's listener, so the card callbacks below arrive here.
        manager = CardStackLayoutManager(context, this)
        adapter = CardStackAdapter(this)
        adapter?.setClickListener(object : CardStackAdapter.OnCardClickListener {
            override fun onLikeClick(currentGirl: Girl) {
                // The like button goes through onSwipe so the card animates out and onCardSwiped
                // records the like.
                onSwipe(SwipeActions.like)
                SensorLogReporter.logRedirectClick(
                    pageUrl, currentGirl.authorId,
                    currentGirl.locale ?: "",
                    ActionNames.likeAction, SensorsLogSender.Events.CLICK
                )
            }

            override fun onDislikeClick(currentGirl: Girl) {
                onSwipe(SwipeActions.skip)
                SensorLogReporter.logRedirectClick(
                    pageUrl, currentGirl.authorId,
                    currentGirl.locale ?: "",
                    "",
                    SensorsLogSender.Events.click_swipe_dislike
                )
            }

            override fun onDetailClick(view: View, currentGirl: Girl, position: Int) {
                toAuthor(view, currentGirl, position)
            }

            override fun onVideoClick(currentGirl: Girl) {
                // Example: with swipeInterval 5000 and the last swipe 2000 ms ago, the call opens
                // at once; otherwise a popup offers buying VIP and coins or calling.
                if (System.currentTimeMillis() - CommonConfig.AccountManager.getInstance().lastSwipeTime < CommonConfig.AccountManager.getInstance().swipeInterval) {
                    toVideoCall(currentGirl)
                } else {
                    activity?.let {
                        val builder = PopuWindowsHint.showMakeVideoCallPop(
                            it,
                            currentGirl,
                            {
                                showBuyVipAndCoins(
                                    0,
                                    0,
                                    resources.getString(ConfigR.string.Buy_Vip_And_Coins_tv13),
                                    "",
                                    resources.getString(ConfigR.string.Buy_Vip_And_Coins_tv13),
                                    "swipe_video_call",
                                    currentGirl.authorId?.toString() ?: "-1",
                                    AvatarLoader.getInstance().resolveUrl(
                                        currentGirl.authorId ?: "-1",
                                        currentGirl.avatarList?.get(0)?.url ?: "-1"
                                    ), "", resources.getString(ConfigR.string.Buy_Vip_And_Coins_tv14),
                                    0, false, currentGirl.locale ?: "", null,
                                    VipPrivilegeKeys.callDiscount,
                                    CommonConfig.AccountManager.getInstance().userId,
                                    resources.getString(ConfigR.string.Buy_Vip_And_Coins_tv59)
                                )
                            },
                            {
                                toVideoCall(currentGirl)
                            }

                        )
                        // The popup is shown only when both the root view and the builder exist.
                        if (null != rootView && builder != null) builder.show(
                            rootView!!,
                            it,
                            "showMakeVideoCallPopup SwipeCardFragment2"
                        )
                    }
                }
                SensorLogReporter.logRedirectClick(
                    pageUrl, currentGirl.authorId,
                    currentGirl.locale ?: "",
                    "",
                    SensorsLogSender.Events.click_swipe_videocall
                )
            }

            override fun onMessageClick(currentGirl: Girl) {
                toMsg(currentGirl)
                SensorLogReporter.logRedirectClick(
                    pageUrl, currentGirl.authorId,
                    currentGirl.locale ?: "",
                    "",
                    SensorsLogSender.Events.click_swipe_message
                )
            }

            override fun onReportClick(currentGirl: Girl, view: View) {
                activity?.let {
                    // Both the report callback and the trailing "continue" lambda skip the card
                    // through onSwipe.
                    PopuWindowsHint.showReportOrContinue(
                        it,
                        currentGirl.authorId,
                        view,
                        currentGirl.type,
                        pageUrl,
                        currentGirl.locale
                            ?: "",
                        EntryChannelKeys.swipeNew,
                        SwipeDialogCallback(this@SwipeCardFragment2),
                    ) {
                        onSwipe(SwipeActions.skip)
                    }
                }
            }
        })
        // Runs last, after manager and adapter exist.
        initCardStackView()
    }

    private fun toAuthor(view: View, currentGirl: Girl?, paramSwipeCurPos: Int) {
        val bundle = Bundle()
        bundle.putString(
            AuthorFragment.getAuthorAgeKey(),
            currentGirl?.age?.toString()
        )
        bundle.putString(AuthorFragment.getAuthorIdKey(), currentGirl?.authorId)
        bundle.putString(AuthorFragment.getAuthorUdidKey(), currentGirl?.udid)
        bundle.putString(AuthorFragment.getAuthorAvatorKey(), currentGirl?.avatar)
        bundle.putString(AuthorFragment.getAuthorNameKey(), currentGirl?.nickname)
        bundle.putInt(AuthorFragment.getParamSwipeCurPos(), paramSwipeCurPos)
        bundle.putSerializable(AuthorFragment.getDataKey(), currentGirl)
        bundle.putBoolean(AuthorFragment.getIsFromSwipe(), true)
        bundle.putString(AuthorFragment.getSourceChannelKey(), ProfileSourceChannels.otherChannel)
        // The video URL is added only when the first resource has a non-empty first play URL;
        // getOrNull keeps missing lists from throwing.
        currentGirl?.resourceList?.getOrNull(0)?.playUrlList?.getOrNull(0)?.takeIf { it.isNotEmpty() }?.let {
            bundle.putString(
                AuthorFragment.getSwipeVideoUrlKey(),
                currentGirl.resourceList?.get(0)?.playUrlList?.get(0)
            )
        }
        bundle.putString(
            AuthorFragment.getAuthorTypeKey(),
            currentGirl?.type
        )

        SensorLogReporter.setSecondPageName(UserSession.swipePageName)
        SensorLogReporter.setFirstPageName(UserSession.matchPageName)
        // The old previous page is copied to the alt slot before being overwritten on the next
        // line; swapping these two lines would lose it.
        SensorLogReporter.setPreviousPageAlt(SensorLogReporter.getPreviousPageDefault())
        SensorLogReporter.setPreviousPageDefault(UserSession.swipePageName)
        SensorLogReporter.setTriggerPageDefault(UserSession.matchPageName)
        // The tapped view is shared with the detail screen under the transition name "view".
        val options = ActivityOptions.makeSceneTransitionAnimation(activity, view, "view")
        val intent1 = Intent(activity, AuthorDetailActivity::class.java)
        intent1.putExtras(bundle)
        startActivity(intent1, options.toBundle())
    }


    private fun toMsg(item: Girl) {
        SensorLogReporter.setSecondPageName(UserSession.matchPageName)
        SensorLogReporter.setFirstPageName(UserSession.swipePageName)
        SensorLogReporter.setPreviousPageAlt(SensorLogReporter.getPreviousPageDefault())
        SensorLogReporter.setPreviousPageDefault(UserSession.matchPageName)
        SensorLogReporter.setTriggerPageDefault(UserSession.swipePageName)
        val intent = Intent(context, ChatDetailActivity::class.java)
        val bundle = Bundle()
        bundle.putString(ChatDetailActivity.getAuthorIdKey(), item.authorId)
        bundle.putString(ChatDetailActivity.getNicknameKey(), item.nickname)
        bundle.putString(ChatDetailActivity.getAvatarKey(), item.avatarList?.get(0)?.url)
        bundle.putSerializable(ChatDetailActivity.getDataKey(), item)
        bundle.putString(ChatDetailActivity.getAuthorTypeKey(), item.type)
        // Only chatGirl and mock types get the female gender extra.
        if ("chatGirl" == item.type || "mock" == item.type) {
            bundle.putString(ChatDetailActivity.getGenderKey(), "female")
        }
        intent.putExtras(bundle)
        startActivity(intent)
    }

    private fun toVideoCall(it: Girl) {
        // The old first page becomes the second page before the first is overwritten; the same
        // copy-first order applies to the previous and trigger pages below.
        SensorLogReporter.setSecondPageName(SensorLogReporter.getFirstPageName())
        SensorLogReporter.setFirstPageName(UserSession.videoPageName)
        SensorLogReporter.setPreviousPageAlt(SensorLogReporter.getPreviousPageDefault())
        SensorLogReporter.setPreviousPageDefault(SensorLogReporter.getTriggerPageDefault())
        SensorLogReporter.setTriggerPageDefault(UserSession.videoPageName)
        // Started from the current foreground activity from AppManager, not from this fragment's
        // activity.
        val intent = Intent(AppManager.getCurrentActivity(), PlayVideoNewActivity::class.java)
        intent.putExtra(PlayVideoNewActivity.ARG_PARAM_DATA, it)
        intent.putExtra(PlayVideoNewActivity.ARG_PARAM_VIDEO, -1)
        intent.putExtra(PlayVideoNewActivity.ARG_PARAM_PAGE_URL, pageUrl)
        intent.putExtra(PlayVideoNewActivity.ARG_PARAM_AUTHOR_ID, it.authorId)
        intent.putExtra(PlayVideoNewActivity.ARG_PARAM_AUTHOR_UDID, it.udid)
        intent.putExtra(PlayVideoNewActivity.ARG_PARAM_AUTHOR_TYPE, it.type)
        intent.putExtra(PlayVideoNewActivity.ARG_PARAM_AUTHOR_GENDER, "female")
        intent.putExtra(PlayVideoNewActivity.ARG_PARAM_AUTHOR_SOURCE_CHANNEL, PageKeys.swipeNew)
        startActivity(intent)
    }

    /**
     * Example: authorId "" and udid "u1" put "u1" in both the author id and udid extras; a blank
     * type is sent as "mock", and cardId -1 leaves out CARD_ID.
     */
    fun toCall(activity: Activity, girl: Girl, type: String, cardId: Int) {
        SensorLogReporter.setSecondPageName(UserSession.callPageName)
        SensorLogReporter.setFirstPageName(UserSession.videoPageName)
        SensorLogReporter.setPreviousPageAlt(SensorLogReporter.getPreviousPageDefault())
        SensorLogReporter.setPreviousPageDefault(UserSession.callPageName)
        SensorLogReporter.setTriggerPageDefault(UserSession.videoPageName)
        val intent = Intent(activity, PlayVideoNewActivity::class.java)
        intent.putExtra(PlayVideoNewActivity.ARG_PARAM_DATA, girl)
        intent.putExtra(PlayVideoNewActivity.ARG_PARAM_VIDEO, -1)
        intent.putExtra(PlayVideoNewActivity.ARG_PARAM_PAGE_URL, pageUrl)
        intent.putExtra(PlayVideoNewActivity.IS_FROM_VERTICAL, true)
        intent.putExtra(PlayVideoNewActivity.ARG_PARAM_AUTHOR_GENDER, "female")
        if (!girl.type.isNullOrBlank()) {
            intent.putExtra(PlayVideoNewActivity.ARG_PARAM_AUTHOR_TYPE, girl.type)
        } else {
            intent.putExtra(PlayVideoNewActivity.ARG_PARAM_AUTHOR_TYPE, "mock")
        }
        if (!girl.authorId.isNullOrBlank()) {
            intent.putExtra(PlayVideoNewActivity.ARG_PARAM_AUTHOR_ID, girl.authorId)
        } else {
            intent.putExtra(PlayVideoNewActivity.ARG_PARAM_AUTHOR_ID, girl.udid)
        }
        if (!girl.udid.isNullOrBlank()) {
            intent.putExtra(PlayVideoNewActivity.ARG_PARAM_AUTHOR_UDID, girl.udid)
        } else {
            intent.putExtra(PlayVideoNewActivity.ARG_PARAM_AUTHOR_UDID, girl.authorId)
        }
        if (cardId != -1) {
            intent.putExtra(PlayVideoNewActivity.CARD_ID, cardId)
        }
        intent.putExtra(PlayVideoNewActivity.ARG_PARAM_AUTHOR_SOURCE_CHANNEL, PageKeys.swipeNew)
        activity.startActivity(intent)
    }

    override fun startReal(id: Long) {
    }

    override fun onDestroy() {
        // Cancelled so onFinish cannot touch the panel or presenter after the fragment is gone.
        freeEndTimer?.cancel()
        super.onDestroy()
    }

    /**
     * On the first visible call it loads data and runs the loading intro; on every call it posts
     * the visibility and, while loading with no cards, pauses or resumes the loading animation.
     */
    override fun onFragmentVisibleChangeNew(isVisible: Boolean) {
        super.onFragmentVisibleChangeNew(isVisible)
        if (isFristLoad && isVisible) {
            isFristLoad = false
            loadData()
            // Shown even when loadData just filled the stack from cache; the scale animation's end
            // then hides it again because data is non-empty.
            binding?.loadingLayout?.visibility = View.VISIBLE
            ImageLoader2.with(this).load(CacheKeyGlideUrl(CommonConfig.AccountManager.getInstance().userAvatar))
                .override(DensityUtils.dp(125f))
                .placeholder(ConfigR.drawable.default_icon_round)
                .error(ConfigR.drawable.default_icon_round).transform(CircleCropTransform(AppManager.appContext)).into(binding?.avatar!!)
            val scaleAnimation: Animation = ScaleAnimation(
                0f,
                1f,
                0f,
                1f,
                Animation.RELATIVE_TO_SELF,
                0.5f,
                Animation.RELATIVE_TO_SELF,
                0.5f
            )
            // 3 × 100 = 300 ms for the avatar to scale in from its centre.
            scaleAnimation.setDuration(3 * 100L)
            scaleAnimation.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation?) {
                }

                override fun onAnimationEnd(animation: Animation?) {
                    if (null != data && !data!!.isEmpty()) {
                        binding?.loadingLayout?.visibility = View.GONE
                        return
                    }
                    // With no cards yet, the looping loading animation is decoded from assets and
                    // handed to SvgaLoadCallback.
                    SVGAParser(context).decodeFromAssets("swipe_loading.svga", SvgaLoadCallback(this@SwipeCardFragment2))
                }

                override fun onAnimationRepeat(animation: Animation?) {
                }
            })
            binding?.loadingAnimLayout?.startAnimation(scaleAnimation)
        }
        RxBus.get().post("SWIPE_CARD_FRAGMENT_VISIABLE_CHANGE", isVisible.toString())
        // Once cards exist there is no loading animation left to pause or resume.
        if (null != data && !data!!.isEmpty()) {
            return
        }
        if (isLoading) {
            if (!isVisible) {
                if (binding?.svgaLoading != null) {
                    binding?.svgaLoading?.pauseAnimation()
                }
            } else {
                binding?.svgaLoading?.startAnimation()
            }
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(): SwipeCardFragment2 {
            return SwipeCardFragment2()
        }
    }

}
