/*
 * Shows one author's videos and pictures as a horizontal, one-page-at-a-time list, with buttons to
 * send a gift, report the current item, start a video call, download the current item, and unlock
 * locked items. onCreate copies the arguments into fields and saves the three page values held by
 * SensorLogReporter. onViewCreated then calls initView, which builds the list and wires every
 * click. A scroll listener keeps currentP, and with it the report, download and
 * download-visibility logic, pointed at the visible page. Every unlock path ends in unlockView,
 * which clears locked and tells the adapter, and onDestroyView puts the saved page values back.
 */
package com.example.other.newplay.play

import app.analytics.GiftKeys
import app.analytics.LogKeys
import app.analytics.UserSession
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SnapHelper
import com.example.PopuWindows.PopuWindowsHint
import com.example.cache.AvatarLoader
import com.example.config.AnalyticsEventLogger
import com.example.config.AnimFileManager
import com.example.config.CommonConfig
import com.example.config.MmkvPreferences
import com.example.config.PayUtils
import com.example.config.R
import com.example.config.StatusBarHelper
import com.example.config.ThreadUtil
import com.example.config.ToastUtils
import com.example.config.base.PopupButtonClickListener
import com.example.config.base.fragment.BasePayFragment
import com.example.config.coin.AddActivity
import com.example.config.dialog.ReportDialog
import com.example.config.dialog.gift.GiftLiveAdapter
import com.example.config.dialog.gift.GiftPanDialog2
import com.example.config.log.umeng.log.SensorLogReporter
import com.example.config.log.umeng.log.SensorsLogSender
import com.example.config.log.umeng.log.UiLogHandler
import com.example.config.model.ChatItem
import com.example.config.model.CommonResponse
import com.example.config.model.ConsumeLogModel
import com.example.config.model.Girl
import com.example.config.model.PlayVideos
import com.example.config.model.Video
import com.example.config.model.gift.GiftModel
import com.example.config.model.util.GreenDaoManager
import com.example.config.singleClick
import com.example.config.view.SpeedLinearLayoutManger
import com.example.other.databinding.FragmentPlayNewBinding
import com.example.other.play.PlayVideoNewActivity
import com.hwangjr.rxbus.RxBus
import app.constants.CoinKeys
import app.constants.GiftSource
import app.constants.MediaTypes
import app.constants.PrefKeys
import app.constants.ProfileKeys
import app.constants.VipPrivilegeKeys
import io.reactivex.disposables.Disposable
import kotlin.jvm.JvmStatic
import app.network.ApiProvider
import org.json.JSONObject

class PlayFragmentNew : BasePayFragment() {
    val TAG = "PlayFragmentNew"
    /**
     * Set in onCreateView and cleared in onDestroyView. The nullable getter turns late callbacks,
     * such as scroll or click handlers after the view is gone, into no-ops instead of crashes.
     */
    private var _binding: FragmentPlayNewBinding? = null
    private val binding get() = _binding


    /**
     * Last and first completely visible positions seen by the scroll listener. Both start at 0 and
     * become -1 when the layout manager reports no position.
     */
    var lastLastP = 0
    var lastFirstP = 0
    /**
     * Adapter position used by report, download and checkDownloadVisibility. onCreate sets it to
     * pos, and the scroll listener then sets it to the last visible position, or -1.
     */
    var currentP: Int? = null
    /**
     * Stays true unless the arguments say otherwise or unlockView runs. It is handed to the
     * adapter once, at creation, and is read again on every checkDownloadVisibility call.
     */
    var locked = true
    var pos = 0
    var videos: PlayVideos? = null
    var girl: Girl? = null
    val pageUrl = "video_play"
    /**
     * Defaults to "0", which is not blank. So when no author-id argument is given, onCreate still
     * writes "0" onto girl.authorId.
     */
    var authorId = "0"

    var playNewLayoutManager: SpeedLinearLayoutManger? = null
    var authorType = ""

    /**
     * Copies of SensorLogReporter's alt, default and trigger page values, taken in onCreate.
     * toVideoCall reapplies them before shifting the chain, and onDestroyView restores them.
     */
    var consumptionSecondPreviousPageBak = ""
    var consumptionPreviousPageBak = ""
    var consumptionTriggerPageBak = ""
    /**
     * Built on the first initGiftPan call and reused after that, so the gift listener is attached
     * only once.
     */
    var giftPanDialog: GiftPanDialog2? = null

    /**
     * Read from the arguments and passed as the adapter's last constructor argument.
     */
    var unLockNum = 0

    /**
     * Creates the gift panel on first use. Picking a gift sends it and then dismisses the panel.
     */
    private fun initGiftPan() {
        if (null == giftPanDialog)
            giftPanDialog = GiftPanDialog2.newInstance().apply {
                setGiftClickListener(
                    object : GiftLiveAdapter.GiftClickListener {
                        override fun onGiftSelected(gift: GiftModel) {
                            sendGift(gift)
                            giftPanDialog?.dismiss()
                        }
                    },
                )
            }
        // The dialog is still created when the fragment has no activity, but it is only shown,
        // with updateCoins("") first, when an activity exists.
        val activity = activity ?: return
        giftPanDialog?.updateCoins("")
        giftPanDialog?.apply {
            show(
                activity.supportFragmentManager,
                "GiftPanDialog2 PlayFragmentNew"
            )
        }
    }

    private fun pauseVideo(position: Int?) {
        if (position == -1)
            return
        val holder = binding?.list?.findViewHolderForAdapterPosition(
            position!!
        )
        if (holder is PlayNewHolder) {
        }
    }

    override fun showError() {
    }

    /**
     * A priced gift the user cannot afford opens the top-up screen. Otherwise the gift is sent as
     * an internal gift chat message. A click log is written in both cases, and result records only
     * which branch ran, before any server reply arrives.
     */
    private fun sendGift(
        gift: GiftModel,
    ) {
        var result = "fail"
        // Example: with 5 coins and a gift costing 10 that is not a free gift, the user goes to
        // AddActivity and result stays "fail". A missing config counts as 0 coins, so every
        // priced, non-free gift goes there.
        if (
            (CommonConfig.getInstance()?.getCoins() ?: 0) < gift.coins &&
            gift.costType != CoinKeys.freeGift
        ) {
            startActivity(Intent(activity, AddActivity::class.java))
        } else {
            result = "sucess"
            AnalyticsEventLogger.logGiftSent(gift)
            val chatItem = ChatItem().apply {
                fromId = "-1"
                msgType = "gift"
                sendTime = System.currentTimeMillis()
            }
            // Forced to 1 before the gift is serialized, so the message content always describes a
            // single gift.
            gift.giftNum = 1
            chatItem.content = CommonConfig.getInstance()?.getGson()?.toJson(gift)
            // The JSON of the gift becomes the message body, sent to authorId. The callbacks below
            // run when the request answers.
            ApiProvider.sendMessage(
                content = chatItem.content ?: "",
                type = chatItem.msgType,
                authorId = authorId,
                isInternal = true
            )
                .subscribe(
                    { t ->
                        if (t.code == 0) {
                            val data = t.data
                            // Only coin-priced gifts deduct the local balance, post the new
                            // balance on "UPDATE_TASK" and log consumption. Other cost types skip
                            // all three.
                            if (gift.costType == CoinKeys.coins) {
                                CommonConfig.getInstance()?.deductCoins(
                                    gift.coins
                                )
                                RxBus.get().post(
                                    "UPDATE_TASK",
                                    CommonConfig.getInstance().getCoins().toString()
                                )
                                girl?.apply {
                                    SensorLogReporter.logGiftConsume(this, gift)
                                }
                            }


                            // Every successful send, whatever its cost type, decreases the panel's
                            // store item and saves the message the server returned.
                            giftPanDialog?.decreaseStoreItem(gift)
                            // The returned ChatItem is tagged with this author so the saved row
                            // belongs to the author's conversation. The insert is handed to
                            // ThreadUtil's serial thread rather than run in the callback.
                            data.dbAuthorId = authorId
                            GreenDaoManager.getInstance().getmDaoSession().chatItemDao.apply {
                                ThreadUtil.runOnSerialThread {
                                    insertOrReplace(
                                        data
                                    )
                                }
                            }
                            // The chat index store is keyed by author id and holds the index of
                            // the newest saved message.
                            MmkvPreferences.getOrCreate(PrefKeys.chatIndexStore).putLong(
                                authorId, data.index.toLong()
                            )
                            ToastUtils.showToast("Send gift succeed")
                        }
                    },
                    { t ->
                        ToastUtils.showToast("Send gift failed")
                        t.printStackTrace()
                    }
                )
        }
        // Built whether or not the gift was sent. Any exception from the JSON puts or from
        // reporting is caught and printed, so logging cannot break the click.
        val obj = JSONObject()
        try {
            obj.put(LogKeys.giftName, gift.name)
            obj.put(LogKeys.entrance, "CARD")
            obj.put(LogKeys.getAction(), "OPEN")
            obj.put(LogKeys.girlCountry, girl?.locale ?: "")
            obj.put("author_id_str", girl?.authorId)
            obj.put("page_url", pageUrl)
            obj.put("library", result)
            obj.put("page_url_parameter", authorId)
            obj.put("project_type", gift.id)
            // 1 only for coin-priced gifts, and 0 for free and every other cost type.
            obj.put("if_charge", if (gift.costType == CoinKeys.coins) 1 else 0)
            val giftType =
                if (gift.giftSource == GiftSource.skill)
                    GiftKeys.getSkillGift()
                else
                    GiftKeys.getCommonGift()
            obj.put(LogKeys.giftType, giftType)

            UiLogHandler.getInstance().reportClick(obj)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }


    /**
     * Rebuilds the page chain from the values saved in onCreate, then shifts it one step before
     * opening the call screen for item.
     */
    private fun toVideoCall(item: Girl) {

        // Reapplying the saved values first means repeated taps shift from the same starting point
        // instead of stacking shifts.
        SensorLogReporter.setPreviousPageAlt(consumptionSecondPreviousPageBak)
        SensorLogReporter.setPreviousPageDefault(consumptionPreviousPageBak)
        SensorLogReporter.setTriggerPageDefault(consumptionTriggerPageBak)

        //记录跳转记录
        SensorLogReporter.run {
            // Example: with saved alt=A, default=B, trigger=C and a current page P, this ends with
            // alt=B, default=C and trigger=P. The second page name takes the old first page name,
            // and the first page name becomes P.
            setSecondPageName(getFirstPageName())
            setFirstPageName(UserSession.getPageName())

            setPreviousPageAlt(getPreviousPageDefault())
            setPreviousPageDefault(getTriggerPageDefault())
            setTriggerPageDefault(UserSession.getPageName())
        }
        startActivity(
            Intent(context, PlayVideoNewActivity::class.java).apply {
                putExtra(PlayVideoNewActivity.ARG_PARAM_DATA, item)
                // -1 is passed as the video extra instead of a list index.
                putExtra(PlayVideoNewActivity.ARG_PARAM_VIDEO, -1)
                putExtra(
                    PlayVideoNewActivity.ARG_PARAM_PAGE_URL,
                    "author"
                )
                // The same authorId fills both the id extra and the udid extra.
                putExtra(
                    PlayVideoNewActivity.ARG_PARAM_AUTHOR_ID,
                    authorId
                )
                putExtra(
                    PlayVideoNewActivity.ARG_PARAM_AUTHOR_UDID,
                    authorId
                )
                putExtra(
                    PlayVideoNewActivity.ARG_PARAM_AUTHOR_TYPE,
                    authorType
                )
                putExtra(
                    PlayVideoNewActivity.ARG_PARAM_AUTHOR_GENDER,
                    "female",
                )
                putExtra(
                    PlayVideoNewActivity.ARG_PARAM_AUTHOR_SOURCE_CHANNEL,
                    "author"
                )
            }
        )
    }

    /**
     * Each argument is read only when its key is present, so missing keys keep the field defaults.
     * A present key holding the wrong type throws at the `as` casts.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Taken before anything can shift the page chain, so toVideoCall and onDestroyView have
        // the values as they were on arrival.
        consumptionSecondPreviousPageBak = SensorLogReporter.getPreviousPageAlt()
        consumptionPreviousPageBak = SensorLogReporter.getPreviousPageDefault()
        consumptionTriggerPageBak = SensorLogReporter.getTriggerPageDefault()

        if (arguments?.get(ARG_PARAM_LIST) != null)
            videos =
                arguments?.getSerializable(ARG_PARAM_LIST) as PlayVideos
        if (arguments?.get(ARG_PARAM_LOCKED) != null)
            locked = arguments?.getBoolean(
                ARG_PARAM_LOCKED
            ) as Boolean
        if (arguments?.get(ARG_PARAM_POSITION) != null)
            pos = arguments!!.getInt(ARG_PARAM_POSITION)

        if (arguments?.get(ARG_DATA) != null)
            girl =
                arguments?.getSerializable(ARG_DATA) as Girl
        if (arguments?.get(ARG_PARAM_AUTHORID) != null)
            authorId = arguments?.getString(ARG_PARAM_AUTHORID)!!
        if (arguments?.get(ARG_PARAM_AU_TYPE) != null)
            authorType = arguments?.getString(ARG_PARAM_AU_TYPE)!!

        if (arguments?.get(ARG_PARAM_UNLOCK_NUM) != null)
            unLockNum = arguments!!.getInt(ARG_PARAM_UNLOCK_NUM)

        // Copies the argument author id onto the Girl, so later code reading girl.authorId sees
        // the same id the fragment uses.
        if (authorId.isNotBlank()) {
            girl?.authorId = authorId
        }
        // Until the first scroll event, report and download act on the start position.
        currentP = pos
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = FragmentPlayNewBinding.inflate(inflater, container, false)
        return binding?.root
    }

    /**
     * Cancels pending main-thread tasks from ThreadUtil and posts "SWIPE_CARD2_REPLAY" with an
     * empty payload for any subscriber.
     */
    override fun onDestroy() {
        super.onDestroy()
        ThreadUtil.cancelAllMainTasks()
        RxBus.get().post("SWIPE_CARD2_REPLAY", "")
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Puts back the page values saved in onCreate, undoing any shift toVideoCall made while
        // this view was showing.
        SensorLogReporter.run {
            setPreviousPageAlt(consumptionSecondPreviousPageBak)
            setPreviousPageDefault(consumptionPreviousPageBak)
            setTriggerPageDefault(consumptionTriggerPageBak)
        }
        _binding = null
    }

    override fun onPause() {
        super.onPause()
        // Pauses the shared GSYVideoManager player, not a player owned by this fragment.
        com.shuyu.gsyvideoplayer.GSYVideoManager.instance().pause()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        activity?.apply {
            // The report icon is passed for status-bar fitting. The `!!` relies on onCreateView
            // having set the binding before this runs.
            StatusBarHelper.fitStatusBar(this, binding?.ivReport!!)
        }

        initView()
    }

    fun initView() {
        binding?.ivBack?.apply {
            this.singleClick {
                activity?.finish()
            }
        }
        // Reports the item at currentP, using its video id as the target string together with
        // authorId and the profile resource key. Nothing happens without a position or a video
        // list.
        binding?.ivReport?.singleClick {
            if (currentP == null)
                return@singleClick
            if (null == videos || videos?.videos == null)
                return@singleClick
            val dataDTO = videos?.videos?.get(currentP!!)
            dataDTO?.id?.apply {
                activity?.supportFragmentManager?.also {
                    ReportDialog.newInstance(
                        authorId,
                        ProfileKeys.profileResource,
                        this.toString()
                    ).show(it, "ReportDialog")
                }
            }
        }

        binding?.apply {
            list.apply {
                // Horizontal and not reversed. Kept in a field so the scroll listener can ask for
                // visible positions.
                playNewLayoutManager =
                    SpeedLinearLayoutManger(context, LinearLayoutManager.HORIZONTAL, false)
                layoutManager = playNewLayoutManager
                // The adapter gets locked as it stands now. Later unlocks reach it only through
                // unlockVideo in unlockView.
                adapter = PlayNewAdapter(
                    locked, object : PlayNewAdapter.PlayItemListener {
                        override fun onLockedItemClick(
                            data: Video,
                            position: Int
                        ) {
                            // A user holding the profile-secret privilege unlocks right away.
                            // Everyone else is sent to a purchase flow.
                            if (PayUtils.hasPrivilege(VipPrivilegeKeys.unlockProfileSecret)) {
                                // 已购买VIP
                                if (authorType.isNotBlank()) {
                                    // Only authorType "chatGirl" unlocks with the fragment's
                                    // authorId. A blank or any other type uses the Girl's
                                    // authorId, and does nothing when there is no Girl.
                                    if (authorType == "chatGirl") {
                                        unlockWithVip(authorId)
                                    } else {
                                        girl?.apply {
                                            unlockWithVip(this.authorId)
                                        }
                                    }
                                } else {
                                    // 已拥有VIP
                                    girl?.apply {
                                        unlockWithVip(this.authorId)
                                    }
                                }
                            } else {
                                // The unlock popup's buy button (clickEnough) then unlocks with coins.
                                buyType = "unlockAuthor"
                                if (buyType == "unlockAuthor") {
                                }
                                // 未购买VIP
                                val currentCoin =
                                    CommonConfig.getInstance()?.getUnlockTimes() ?: 0
                                if (currentCoin == 0) {
                                    showNotEnough(
                                        BUY_TYPE_UNLOCK_AU,
                                        4,
                                        object : PopupButtonClickListener {
                                            override fun onBuyVipClick() {
                                                super.onBuyVipClick()
                                                // vip Button Click
                                                showBuyVipAndCoins(
                                                    1,
                                                    0,
                                                    resources.getString(R.string.Buy_Vip_And_Coins_tv13),
                                                    "",
                                                    resources.getString(R.string.Buy_Vip_And_Coins_tv13),
                                                    "unlock_the_video",
                                                    girl?.authorId?.toString() ?: "-1",
                                                    AvatarLoader.getInstance().resolveUrl(
                                                        girl?.authorId ?: "-1",
                                                        girl?.avatarList?.get(0)?.url ?: "-1"
                                                    ),
                                                    "",
                                                    resources.getString(R.string.Buy_Vip_And_Coins_tv14),
                                                    0,
                                                    locale = girl?.locale ?: ""
                                                )
                                            }

                                            override fun onBuyCoinClick() {
                                                super.onBuyCoinClick()
                                                // coins Button Click
                                                showBuyVipAndCoins(
                                                    0,
                                                    0,
                                                    resources.getString(R.string.Buy_Vip_And_Coins_tv13),
                                                    "",
                                                    resources.getString(R.string.Buy_Vip_And_Coins_tv13),
                                                    "unlock_the_video",
                                                    girl?.authorId?.toString() ?: "-1",
                                                    AvatarLoader.getInstance().resolveUrl(
                                                        girl?.authorId ?: "-1",
                                                        girl?.avatarList?.get(0)?.url ?: "-1"
                                                    ),
                                                    "",
                                                    resources.getString(R.string.Buy_Vip_And_Coins_tv14),
                                                    0,
                                                    locale = girl?.locale ?: "",
                                                    privilegeType = VipPrivilegeKeys.unlockProfileSecret,
                                                )
                                            }
                                        },
                                        1
                                    )
                                } else {
                                    // coins Button Click
                                    showBuyVipAndCoins(
                                        0,
                                        0,
                                        resources.getString(R.string.Buy_Vip_And_Coins_tv13),
                                        "",
                                        resources.getString(R.string.Buy_Vip_And_Coins_tv13),
                                        "unlock_the_video",
                                        girl?.authorId?.toString() ?: "-1",
                                        AvatarLoader.getInstance().resolveUrl(
                                            girl?.authorId ?: "-1",
                                            girl?.avatarList?.get(0)?.url ?: "-1"
                                        ),
                                        "",
                                        resources.getString(R.string.Buy_Vip_And_Coins_tv14),
                                        0,
                                        locale = girl?.locale ?: "",
                                        privilegeType = VipPrivilegeKeys.unlockProfileSecret,
                                    )
                                }
                            }
                        }

                        override fun onThumbClick(data: Video) {
                        }
                    }, unLockNum
                )

                // addData runs only for a non-empty list. An empty or missing list leaves the
                // adapter empty.
                if (videos != null && !videos?.videos.isNullOrEmpty()) {
                    adapter?.let {
                        (it as PlayNewAdapter).addData(videos?.videos)
                    }
                }
            }
            // Track the visible page so the current position and download button stay in sync
            list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                // Runs on scroll-state changes only, not on every scrolled pixel. When a
                // completely visible first or last position changes, it is stored and passed to
                // pauseVideo. A null position becomes -1, which pauseVideo ignores.
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    val firstP =
                        playNewLayoutManager?.findFirstCompletelyVisibleItemPosition()
                    if (firstP != lastFirstP) {
                        lastFirstP = firstP ?: -1
                        pauseVideo(lastFirstP)
                    }
                    val lastP =
                        playNewLayoutManager?.findLastCompletelyVisibleItemPosition()
                    if (lastP != lastLastP) {
                        lastLastP = lastP ?: -1
                        pauseVideo(lastLastP)
                    }
                    // Partly visible items count here, so currentP can move to an incoming page
                    // before it is fully shown. It is -1 when nothing is visible or no layout
                    // manager exists.
                    currentP = playNewLayoutManager?.findLastVisibleItemPosition() ?: -1

                    super.onScrollStateChanged(recyclerView, newState)
                    // Rechecked after currentP changes, so the download icon follows the page
                    // being shown.
                    checkDownloadVisibility()
                }

                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                }
            })
            // Makes each fling settle on a single item, which is what lets currentP stand for "the
            // page being shown".
            val helper: SnapHelper = PagerSnapHelper()
            helper.attachToRecyclerView(binding?.list!!)
            // Runs after the adapter has its data, so the start position exists to scroll to.
            list.scrollToPosition(pos)

            // Needs a Girl, since the call screen is opened with it.
            tvVideoCall.singleClick {
                girl?.also {
                    toVideoCall(it)
                }

            }

            this.ivGiftBox.singleClick {
                initGiftPan()
            }
            // Sets the initial download-icon state for the start position before any scroll.
            checkDownloadVisibility()
            ivDownload.singleClick {
                // Users with the save-photos privilege save the item at currentP. Others get a VIP
                // hint whose action opens the purchase sheet for that privilege.
                if (PayUtils.hasPrivilege(VipPrivilegeKeys.savePhotos)) {

                    // The download event is logged before any guard, so it is recorded even when
                    // nothing is saved.
                    val obj = JSONObject()
                    obj.put(LogKeys.girlUdid, girl?.udid)
                    obj.put(LogKeys.girlCountry, girl?.locale)
                    obj.put(LogKeys.cgLibrary, girl?.cgLibrary)
                    try {
                        UiLogHandler.getInstance().reportEvent(
                            SensorsLogSender.Events.download_picturevideo,
                            obj
                        )
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    // Saving goes ahead only when currentP lies in 0 to size-1. Example: with 4
                    // items, currentP 4 or -1 returns here.
                    if (null == videos || videos?.videos == null)
                        return@singleClick
                    if (null == currentP)
                        return@singleClick
                    if (videos?.videos?.size!! <= currentP!!)
                        return@singleClick
                    if (currentP!! < 0)
                        return@singleClick
                    val item = videos?.videos?.get(currentP!!) ?: return@singleClick

                    val position = currentP!!
                    if (item.type == MediaTypes.picture) {
                        // Pictures are saved from the bitmap already shown in the holder. An
                        // unbound holder or a drawable that is not a BitmapDrawable saves nothing.
                        val firstVisibleData = binding?.list?.findViewHolderForAdapterPosition(
                            position
                        ) as? PlayNewHolder ?: return@singleClick
                        (firstVisibleData.thumb?.drawable as? BitmapDrawable)?.bitmap?.let { bitmap ->
                            ToastUtils.showToastRes(R.string.saving)
                            // The save runs on a pool thread so the main thread is not blocked.
                            // The success toast follows in the same task.
                            ThreadUtil.runOnPoolThread {

                                context?.let {
                                    AnimFileManager.saveBitmap(it, bitmap)
                                }
                                ToastUtils.showToastRes(R.string.save_success)
                            }

                        }
                    } else if (item.type == MediaTypes.video) {
                        ToastUtils.showToastRes(R.string.saving)
                        ThreadUtil.runOnPoolThread {
                            context?.let {
                                // Only the first play URL is saved. A null or empty list skips
                                // saveVideo but still shows the success toast.
                                item.playUrlList
                                    ?.takeUnless { urls -> urls.isNullOrEmpty() }
                                    ?.get(0)
                                    ?.let { url -> AnimFileManager.saveVideo(it, url) }
                            }
                            ToastUtils.showToastRes(R.string.save_success)
                        }
                    }

                } else {
                    activity?.also {
                        // The hint image falls back from the first avatar URL, to avatar, to "".
                        PopuWindowsHint.showVipHint(
                            it,
                            girl?.avatarList?.get(0)?.url
                                ?: girl?.avatar
                                ?: "",
                            {
                                showBuyVipAndCoins(
                                    0,
                                    0,
                                    "",
                                    "",
                                    "",
                                    "",
                                    girl?.authorId?.toString() ?: "-1",
                                    AvatarLoader.getInstance().resolveUrl(
                                        girl?.authorId ?: "-1",
                                        girl?.avatarList?.get(0)?.url ?: "-1"
                                    ),
                                    "",
                                    "",
                                    0,
                                    locale = girl?.locale ?: "",
                                    privilegeType = VipPrivilegeKeys.savePhotos,
                                )
                            }
                        )

                    }
                }

            }
        }
    }

    /**
     * Hides the download icon on locked lists past the free items, and shows it on unlocked lists.
     * Example: with a free count of 3, positions 0 to 2 show it and 3 and above hide it. A null
     * currentP counts as 0, and -1 shows it.
     */
    fun checkDownloadVisibility() {
        if (locked) {
            if ((currentP ?: 0) > CommonConfig.getInstance().getFreeVideoCount() - 1) {
                binding?.ivDownload?.visibility = View.GONE
            } else
                binding?.ivDownload?.visibility = View.VISIBLE
        } else {
            binding?.ivDownload?.visibility = View.VISIBLE
        }
    }

    /**
     * After a locked-item click, a user without VIP unlocks with coins. Otherwise the
     * same routing as the locked-item click, but VIP is checked through isVip() and nothing runs
     * without a girl. When unlock times remain, the purchase sheet opens with 1 as its first
     * argument instead of 0.
     */
    override fun clickEnough() {
        // Runs the base behaviour first, then the unlock routing. Nothing after that runs when
        // there is no Girl.
        super.clickEnough()

        girl?.let { currentGirl ->
            if (CommonConfig.getInstance().isVip()) {
                // 已购买VIP
                if (authorType == "chatGirl") {
                    unlockWithVip(authorId)
                } else {
                    unlockWithVip(currentGirl.authorId)
                }
            } else {
                // 未购买VIP
                if (buyType == "unlockAuthor") {
                    unlockWithCoin(currentGirl.authorId)
                    return@let
                }
                val currentCoin = CommonConfig.getInstance()?.getUnlockTimes() ?: 0
                if (currentCoin == 0) {
                    // Same popup and listener as the locked-item click: the VIP button passes 1
                    // without a privilege, and the coin button passes 0 with the profile-secret
                    // privilege.
                    showNotEnough(BUY_TYPE_UNLOCK_AU, 4, object : PopupButtonClickListener {
                        override fun onBuyVipClick() {
                            super.onBuyVipClick()
                            // vip Button Click
                            showBuyVipAndCoins(
                                1,
                                0,
                                resources.getString(R.string.Buy_Vip_And_Coins_tv13),
                                "",
                                resources.getString(R.string.Buy_Vip_And_Coins_tv13),
                                "unlock_the_video",
                                girl?.authorId?.toString() ?: "-1",
                                AvatarLoader.getInstance().resolveUrl(
                                    girl?.authorId ?: "-1",
                                    girl?.avatarList?.get(0)?.url ?: "-1"
                                ),
                                "",
                                resources.getString(R.string.Buy_Vip_And_Coins_tv14),
                                0,
                                locale = girl?.locale ?: ""
                            )
                        }

                        override fun onBuyCoinClick() {
                            super.onBuyCoinClick()
                            // coins Button Click
                            showBuyVipAndCoins(
                                0,
                                0,
                                resources.getString(R.string.Buy_Vip_And_Coins_tv13),
                                "",
                                resources.getString(R.string.Buy_Vip_And_Coins_tv13),
                                "unlock_the_video",
                                girl?.authorId?.toString() ?: "-1",
                                AvatarLoader.getInstance().resolveUrl(
                                    girl?.authorId ?: "-1",
                                    girl?.avatarList?.get(0)?.url ?: "-1"
                                ),
                                "",
                                resources.getString(R.string.Buy_Vip_And_Coins_tv14),
                                0,
                                locale = girl?.locale ?: "",
                                privilegeType = VipPrivilegeKeys.unlockProfileSecret,
                            )
                        }
                    }, 1)
                } else {
                    showBuyVipAndCoins(
                        1,
                        0,
                        resources.getString(R.string.Buy_Vip_And_Coins_tv13),
                        "",
                        resources.getString(R.string.Buy_Vip_And_Coins_tv13),
                        "unlock_the_video",
                        girl?.authorId?.toString() ?: "-1",
                        AvatarLoader.getInstance().resolveUrl(
                            girl?.authorId ?: "-1",
                            girl?.avatarList?.get(0)?.url ?: "-1"
                        ),
                        "",
                        resources.getString(R.string.Buy_Vip_And_Coins_tv14),
                        0,
                        locale = girl?.locale ?: ""
                    )
                }
            }
        }


    }

    /**
     * Clears both the fragment's lock and the adapter's, then rechecks visibility, which always
     * shows the download icon once locked is false.
     */
    fun unlockView() {
        locked = false
        // Skipped when the view or adapter is gone. locked is still cleared, and that is what the
        // next initView hands the new adapter.
        if (binding?.list != null && binding?.list?.adapter != null)
            (binding?.list?.adapter as PlayNewAdapter).unlockVideo(false)
        checkDownloadVisibility()
    }

    /**
     * Shows a progress toast, then asks the server to unlock the author. Only code 0 with a Girl
     * present consumes coins and unlocks. Other codes change nothing, and errors only show a retry
     * toast.
     */
    fun unlockWithCoin(authorId: String) {
        ToastUtils.showToast("Unlocking ...")
        ApiProvider.unlockAuthor(
            authorId,
            object : io.reactivex.Observer<CommonResponse> {
                override fun onComplete() {
                }

                override fun onSubscribe(d: Disposable) {
                }

                override fun onNext(t: CommonResponse) {
                    if (t.code == 0) {
                        girl?.let { currentGirl ->
                            CommonConfig.getInstance().consumeCoins(
                                "coinsPerUnLock",
                                authorId,
                                ConsumeLogModel().apply {
                                    girlUdid = authorId

                                    girlCountry = currentGirl.locale ?: ""

                                    cgLibrary = currentGirl.cgLibrary ?: ""
                                }
                            )
                            unlockView()
                            // The unlock broadcast carries the Girl's authorId, not the parameter.
                            RxBus.get().post("UNLOCK_GIRL", currentGirl.authorId.toString())

                        }


                    }
                }

                override fun onError(e: Throwable) {
                    ToastUtils.showToast("unlock failed ,please try again")

                }
            }

        )
    }

    /**
     * Unlocks with the user's VIP standing instead of coins. The subscription is added to the base
     * class's compositeDisposable.
     */
    fun unlockWithVip(authorId: String) {
        ApiProvider.unlockAuthor(
            authorId,
            object : io.reactivex.Observer<CommonResponse> {
                override fun onComplete() {
                }

                override fun onSubscribe(d: Disposable) {
                    compositeDisposable?.add(d)
                }

                override fun onNext(t: CommonResponse) {

                    girl?.apply {
                        // Inside apply, this.locked is the Girl's own flag, while unlockView
                        // clears the fragment's locked. Without a Girl, neither happens and
                        // nothing is broadcast.
                        this.locked = false
                        unlockView()
                        // Broadcasts the Girl's authorId on "UNLOCK_GIRL".
                        RxBus.get().post("UNLOCK_GIRL", this.authorId)
                    }


                }

                override fun onError(e: Throwable) {
                    ToastUtils.showToast("unlock failed ,please try again")
                }


            }
        )
    }

    companion object {
        @JvmStatic
        fun newInstance(args: Bundle?): PlayFragmentNew {
            return PlayFragmentNew().apply {
                arguments = args
            }
        }

        /**
         * Key for the serialized Girl, read with getSerializable in onCreate.
         */
        private const val ARG_DATA = "arg_data"

        private const val ARG_PARAM_POSITION = "param_position"
        /**
         * Each private key is exposed through a getter so callers can build the argument bundle.
         */
        fun getArgPosition(): String {
            return ARG_PARAM_POSITION
        }

        private const val ARG_PARAM_LOCKED = "param_locked"
        fun getArgLocked(): String {
            return ARG_PARAM_LOCKED
        }

        private const val ARG_PARAM_LIST = "param_list"
        fun getArgList(): String {
            return ARG_PARAM_LIST
        }

        private const val ARG_PARAM_AUTHORID = "ARG_PARAM_AUTHORID"
        fun getArgAuthorId(): String {
            return ARG_PARAM_AUTHORID
        }
        private const val ARG_PARAM_AU_TYPE = "ARG_PARAM_AU_TYPE"
        fun getArgAuthorType(): String {
            return ARG_PARAM_AU_TYPE
        }

        /**
         * Read with getInt, and only when present. Otherwise unLockNum stays 0.
         */
        private const val ARG_PARAM_UNLOCK_NUM = "ARG_PARAM_UNLOCK_NUM"
        fun getArgUnlockNum(): String {
            return ARG_PARAM_UNLOCK_NUM
        }

        fun getArgData(): String {
            return ARG_DATA
        }
    }
}

/** The argument keys of PlayFragmentNew, read as properties. */
val PlayFragmentNew.Companion.argPosition: String get() = getArgPosition()
/**
 * Each property simply returns the matching companion getter.
 */
val PlayFragmentNew.Companion.argLocked: String get() = getArgLocked()
val PlayFragmentNew.Companion.argList: String get() = getArgList()
val PlayFragmentNew.Companion.argAuthorId: String get() = getArgAuthorId()
val PlayFragmentNew.Companion.argAuthorType: String get() = getArgAuthorType()
val PlayFragmentNew.Companion.argUnlockNum: String get() = getArgUnlockNum()
val PlayFragmentNew.Companion.argData: String get() = getArgData()
