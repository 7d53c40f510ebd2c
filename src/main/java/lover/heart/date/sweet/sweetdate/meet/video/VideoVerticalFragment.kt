/*
 * Shows a vertically paged feed of Girl items, where each page plays its own video, and routes
 * item actions to author, chat, video-call and gift flows. A HotGirlPresenter created in onCreate
 * loads data, and the fragment feeds it into VideoVerticalAdapter through replaceList and
 * updateList. A ViewPagerLayoutManager reports page selection and release, and the fragment then
 * starts or pauses the matching holder's player and records it in currentPlayer and
 * currentPosition. Playback counts as visible only when the fragment is visible and the current
 * tab is 1; pauses are deferred by 500 ms so that quick returns do not stop the video. On each
 * page change the next item's media is preloaded through toCache.
 */
package lover.heart.date.sweet.sweetdate.meet.video

import app.analytics.LogKeys
import app.analytics.UserSession
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.cache.AvatarLoader
import com.example.cache.SampleCoverVideo
import com.example.cache.VideoCacheManager
import com.example.config.AppManager
import com.example.config.CommonConfig
import com.example.config.R as ConfigR
import com.example.config.ThreadUtil
import com.example.config.base.fragment.BasePayFragment
import com.example.config.coin.AddActivity
import com.example.config.log.umeng.log.SensorLogReporter
import com.example.config.log.umeng.log.UiLogHandler
import com.example.config.model.ChatItem
import com.example.config.model.ChatItemDao
import com.example.config.model.Girl
import com.example.config.model.gift.GiftModel
import com.example.config.model.util.GreenDaoManager
import com.example.config.singleClick
import com.example.config.view.DividerItemDecoration
import com.example.config.view.OnViewPagerListener
import com.example.config.view.ViewPagerLayoutManager
import com.example.other.R
import com.example.other.author.AuthorDetailActivity
import com.example.other.author.AuthorFragment
import com.example.other.chat.detail.ChatDetailActivity
import com.example.other.play.GiftAdapter
import com.example.other.play.PlayVideoNewActivity
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import com.qmuiteam.qmui.widget.popup.QMUIPopup
import com.qmuiteam.qmui.widget.popup.QMUIPopups
import app.constants.VipPrivilegeKeys
import io.reactivex.disposables.CompositeDisposable
import lover.heart.date.sweet.sweetdate.databinding.VideoVerticalBinding
import org.json.JSONException
import org.json.JSONObject

class VideoVerticalFragment : BasePayFragment(), GirlListView {
    /**
     * The DAO is fetched when the fragment is constructed and is used only to look up the latest
     * chatId for a gift recipient.
     */
    val dao: ChatItemDao = GreenDaoManager.getInstance().mDaoSession.chatItemDao
    var videoAdapter: VideoVerticalAdapter? = null
    /**
     * Holds the player of the page last started, so the visibility and lifecycle callbacks know
     * which player to resume or pause.
     */
    var currentPlayer: SampleCoverVideo? = null
    var currentPosition = 0
    private var _binding: VideoVerticalBinding? = null
    private val binding get() = _binding
    var videoListLayoutManager: ViewPagerLayoutManager? = null
    var giftPopu: QMUIPopup? = null
    /**
     * Set on every gift request, so the popup, which is built only once, acts on the girl most
     * recently chosen.
     */
    private var giftGirl: Girl? = null
    var giftCoinNum: AppCompatTextView? = null
    var isToVideoCall = false
    var chatId: Int = 0
    var userVisible = false
    /**
     * Assigned in onCreate; any presenter call before that throws because the property is
     * lateinit.
     */
    override lateinit var presenter: GirlListPresenter


    val giftData = ArrayList<GiftModel>()
    var isFirstIn = true

    companion object {
        @JvmStatic
        fun newInstance(): VideoVerticalFragment = VideoVerticalFragment()
    }

    init {
        PAGE = "show"
    }

    /**
     * Exposes the base fragment's disposable container to the GirlListView contract so the
     * presenter can attach its subscriptions.
     */
    override fun getmCompositeDisposable(): CompositeDisposable? {
        return compositeDisposable
    }

    override fun cache(girl: Girl) {
        toCache(girl)
    }

    override fun replaceList(data: MutableList<out Girl>) {
        // The cast assumes the list's adapter is a VideoVerticalAdapter. Empty data leaves the
        // list's visibility unchanged, and non-empty data makes it visible before the adapter's
        // data is replaced.
        binding?.videoList?.adapter?.let { it as VideoVerticalAdapter }?.let {
            if (data.isNotEmpty()) {
                binding?.videoList?.visibility = View.VISIBLE
            }
            it.replace(data)
        }
    }

    override fun updateList(data: MutableList<out Girl>) {
        // Same as replaceList, but the new items are appended to the adapter instead of replacing
        // its contents.
        binding?.videoList?.adapter?.let { it as VideoVerticalAdapter }?.let {
            if (data.isNotEmpty()) {
                binding?.videoList?.visibility = View.VISIBLE
            }
            it.addData(data)
        }
    }

    private fun initList() {
        videoAdapter ?: run {
            videoAdapter = VideoVerticalAdapter(object : VideoVerticalAdapter.OnItemActionListener {
                override fun showNoData() {
                }

                override fun onItemClick(girl: Girl, view: View) {
                    toAuthor(girl)
                }

                override fun onChatClick(girl: Girl) {
                    toChatDetail(girl)

                    try {
                        val obj = JSONObject()
                        obj.put(LogKeys.eventNameKey(), "message")
                        obj.put(LogKeys.elementTypeKey(), "BUTTON")
                        obj.put(LogKeys.actionTypeKey(), "REDIRECT")
                        // The analytics author id falls back to udid when authorId is blank or the
                        // literal "0".
                        if (girl.authorId.isNullOrBlank() || "0" == girl.authorId) {
                            obj.put("author_id_str", girl.udid)
                        } else {
                            obj.put("author_id_str", girl.authorId)
                        }
                        obj.put("library", girl.type)
                        obj.put("page_url", "Meet")
                        obj.put("page_url_parameter", "title=show")
                        UiLogHandler.getInstance().reportClick(obj)
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }

                override fun onSendGiftClick(girl: Girl) {
                    sendGirlGift(girl)
                }

                override fun onCallClick(girl: Girl) {
                    toVideoPlay(girl)
                }

                override fun onReportClick(girl: Girl) {
                    // Unlike the other actions, reporting prefers udid and uses authorId only when
                    // udid is blank.
                    var id = girl.authorId
                    if (!girl.udid.isNullOrBlank()) {
                        id = girl.udid
                    }
                    this@VideoVerticalFragment.showReportPopu(id ?: "", this@VideoVerticalFragment.binding?.next!!)
                }


                override fun onPlayerReady(gsyVideoPlayer: SampleCoverVideo) {
                    // The adapter hands over each player once it is ready, so currentPlayer can be
                    // resumed before any page-selected event arrives.
                    currentPlayer = gsyVideoPlayer
                }
            })
        }
        binding?.videoList?.setAdapter(videoAdapter)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter = HotGirlPresenter(this)
    }

    private fun isVisibleToUser(): Boolean {
        // Both conditions must hold: the base class must report the fragment visible, and the
        // shared config must have tab 1 selected.
        return userVisible && CommonConfig.getInstance().getCurrentTab() == 1
    }

    override fun onFragmentVisibleChange(isVisible: Boolean) {
        super.onFragmentVisibleChange(isVisible)
        userVisible = isVisible
        if (isVisibleToUser()) {
            // Data is requested here only when the adapter is empty; an existing list is kept as
            // it is.
            if (videoAdapter?.itemCount == 0) {
                presenter.loadGirls()
            }
            CommonConfig.getInstance().setVideoPageVisible(true)
            currentPlayer?.resumePlay()
        } else {
            CommonConfig.getInstance().setVideoPageVisible(false)
            // The pause is delayed by 500 ms on the main thread. It is skipped if the page became
            // visible again within that window.
            currentPlayer?.let { gvpV4 ->
                ThreadUtil.runOnMainThreadDelayed({
                    if (!this@VideoVerticalFragment.isVisibleToUser()) {
                        gvpV4.onVideoPause()
                    }
                }, 500)
            }
        }
    }

    /**
     * The pause is delayed by 500 ms and then skipped if the fragment has been resumed again
     * within that time.
     */
    override fun onPause() {
        super.onPause()
        currentPlayer?.let { gvpV4 ->
            ThreadUtil.runOnMainThreadDelayed({
                if (!this@VideoVerticalFragment.isResumed) {
                    gvpV4.onVideoPause()
                }
            }, 500)
        }
    }

    override fun onResume() {
        super.onResume()
        // Resumes only when the page is really on screen, so coming back to the activity while
        // another tab is selected does not start audio.
        if (isVisibleToUser()) {
            currentPlayer?.resumePlay()
        }
    }

    override fun onFragmentFirstVisible() {
        super.onFragmentFirstVisible()

        // Loads on first visibility regardless of the selected tab; later loads depend on an empty
        // adapter, reaching the bottom, or a short buffer in initView.
        presenter.loadGirls()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        _binding = VideoVerticalBinding.inflate(inflater, container, false)
        return binding?.getRoot()

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    fun initView() {
        binding?.videoList?.apply {
            binding?.price?.let {
                // Shows the configured call price with a "/min" suffix, for example 60 becomes
                // "60/min".
                it.setText("${CommonConfig.getInstance().getCallPrice()}/min")
            }
            binding?.back?.singleClick {
                activity?.finish()
            }
            binding?.next?.singleClick {
                switchToNext()
            }
            binding?.scaleDown?.singleClick {
                switchToNext()
            }
            // Stays null when there is no context; the listener and layout manager assignments
            // below then do nothing useful.
            videoListLayoutManager = context?.let {
                ViewPagerLayoutManager(
                    it,
                    RecyclerView.VERTICAL,
                    false
                )
            }

            videoListLayoutManager?.let { it1 ->
                it1.setOnViewPagerListener(object : OnViewPagerListener {
                    override fun onInitComplete() {
                        // Starts the first page 400 ms after layout completes, which gives the
                        // view holders time to bind, and only while the page is visible to the
                        // user.
                        if (currentPosition >= 0 && this@VideoVerticalFragment.isVisibleToUser()) {
                            ThreadUtil.runOnMainThreadDelayed({
                                playCurrentPage()
                            }, 400)
                        } else videoAdapter?.getAllData()
                    }

                    // Pauses the player of the page leaving the screen. If that holder can no
                    // longer be found at the position, nothing is paused.
                    override fun onPageRelease(isNext: Boolean, position: Int) {
                        val viewHolder =
                            this@VideoVerticalFragment.binding?.videoList?.findViewHolderForLayoutPosition(position)


                        viewHolder?.let {
                            if (it is VideoVerticalViewHolder) {
                                it.gsyVideoPlayer.onVideoPause()
                            }
                            if (it is VideoVerticalAdViewHolder) {
                                it.gsyVideoPlayer.onVideoPause()
                            }
                        }
                    }

                    // isBottom signals that the last page has been reached, so more items are
                    // requested from the presenter.
                    override fun onPageSelected(position: Int, isBottom: Boolean) {
                        currentPosition = position
                        if (isBottom) {
                            presenter.loadGirls()
                        }
                        this@VideoVerticalFragment.binding?.videoList?.let { list ->
                            list.findViewHolderForLayoutPosition(position)?.let {
                                if (it is VideoVerticalViewHolder) {
                                    this@VideoVerticalFragment.binding?.next?.visibility = View.VISIBLE
                                    it.gsyVideoPlayer.startPlayLogic()

                                    currentPlayer = it.gsyVideoPlayer
                                } else if (it is VideoVerticalAdViewHolder) {
                                    this@VideoVerticalFragment.binding?.next?.visibility = View.VISIBLE
                                    it.gsyVideoPlayer.startPlayLogic()

                                    currentPlayer = it.gsyVideoPlayer
                                }
                            } ?: run {
                                try {
                                    if (com.shuyu.gsyvideoplayer.GSYVideoManager.instance().isPlaying) {
                                        com.shuyu.gsyvideoplayer.GSYVideoManager.instance().pause()
                                    }
                                } catch (e: Throwable) {
                                }
                            }
                        }


                        videoAdapter?.getAllData()?.apply {
                            // Preloads the following item. For example, with 4 items and position
                            // 2, item 3 is cached; at position 3 nothing is cached, and a 1-item
                            // list never preloads.
                            if (this.size > 1 && position < this.size - 1) toCache(this[position + 1])
                        }
                    }
                })
            }

            // The layout manager is set before initList attaches the adapter, so the pager
            // listener is in place for the first layout pass.
            layoutManager = videoListLayoutManager

            initList()
            // The elvis binds tighter than the comparison, so a null adapter or null data counts
            // as 0 remaining and triggers a load. With 5 items and currentPosition 3, 2 remain and
            // a load starts; with 5 items at position 0 no load starts.
            if (videoAdapter?.getAllData()?.let { it.size - currentPosition } ?: 0 < 3) {
                presenter.loadGirls()
            }
        }
    }

    private fun playCurrentPage() {
        // Used for the delayed first play. It mirrors onPageSelected but reads the stored
        // currentPosition instead of an event position.
        this@VideoVerticalFragment.binding?.videoList?.findViewHolderForLayoutPosition(currentPosition)?.let {
            if (it is VideoVerticalViewHolder) {
                this@VideoVerticalFragment.binding?.next?.visibility = View.VISIBLE
                it.gsyVideoPlayer.startPlayLogic()
                currentPlayer = it.gsyVideoPlayer
            } else if (it is VideoVerticalAdViewHolder) {
                this@VideoVerticalFragment.binding?.next?.visibility = View.VISIBLE
                it.gsyVideoPlayer.startPlayLogic()
                currentPlayer = it.gsyVideoPlayer
            }
        }
    }

    fun toCache(girl: Girl) {
        // The first cover of the first resource is always preloaded, with an empty string when any
        // part of the path is missing.
        VideoCacheManager.preload(
            girl.resourceList?.getOrNull(0)?.coverList?.getOrNull(0) ?: ""
        )
        if (girl.video) {
            try {
                if (!girl.resourceList.isNullOrEmpty()) {
                    // For videos the first play URL and link of the first resource are preloaded.
                    // The callback inserts the returned url at index 0 of playUrlList, so it
                    // becomes the first entry tried. Exceptions, such as a null url in the
                    // callback, are printed and swallowed.
                    VideoCacheManager.getInstance().preload(
                        AppManager.appContext,

                        girl.resourceList!![0].playUrlList?.get(0),

                        girl.resourceList!![0].link,

                        null
                    ) { url ->
                        girl.resourceList!![0].playUrlList?.add(0, url!!)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            try {
                if (!girl.resourceList.isNullOrEmpty()) {
                    // For non-video items the first cover is preloaded again inside a try, so a
                    // missing list or cover only prints a stack trace.
                    VideoCacheManager.preload(
                        girl.resourceList?.get(0)!!.coverList?.get(0)
                    )
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    @Subscribe(thread = EventThread.MAIN_THREAD, tags = [Tag("LOAD_SHOW_LIST")])
    fun loadMsg(i: String) {
        presenter.reload()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the shared video-visible flag and pauses immediately, with no delay, because the
        // fragment is going away.
        CommonConfig.getInstance().setVideoPageVisible(false)
        currentPlayer?.onVideoPause()
    }

    /**
     * currentPosition is advanced by one and the new value is passed. onPageSelected later sets
     * it to whichever page the list actually settles on.
     */
    private fun switchToNext() {
        videoListLayoutManager?.smoothScrollToPosition(
            binding?.videoList!!,
            null,
            ++currentPosition
        )
    }

    private fun toAuthor(it: Girl) {
        isToVideoCall = false
        val bundle = Bundle()
        // The author id falls back to udid when blank. The avatar is the first avatar's url, or
        // null when there is no avatar list. A blank type is sent as "mock".
        if (it.authorId.isNullOrBlank()) {
            bundle.putString(AuthorFragment.getAuthorIdKey(), it.udid)
        } else {
            bundle.putString(AuthorFragment.getAuthorIdKey(), it.authorId)
        }
        bundle.putString(AuthorFragment.getAuthorUdidKey(), it.udid)
        bundle.putString(
            AuthorFragment.getAuthorAvatorKey(),
            it.avatarList?.let { it1 -> it1.get(0).url }
        )
        bundle.putString(AuthorFragment.getAuthorNameKey(), it.nickname)
        if (it.type.isNullOrBlank()) {
            bundle.putString(AuthorFragment.getAuthorTypeKey(), "mock")
        } else {
            bundle.putString(AuthorFragment.getAuthorTypeKey(), it.type)
        }
        // The analytics page names are set before the activity starts so its events see this page
        // as the previous one.
        SensorLogReporter.setSecondPageName(UserSession.showPage())
        SensorLogReporter.setFirstPageName(UserSession.authorPage)
        SensorLogReporter.setPreviousPageAlt(UserSession.showPage())
        SensorLogReporter.setPreviousPageDefault(UserSession.showPage())
        SensorLogReporter.setTriggerPageDefault(UserSession.authorPage)
        val intent = Intent(context, AuthorDetailActivity::class.java)
        intent.putExtras(bundle)
        startActivity(intent)
    }

    /**
     * isToVideoCall is reset because this navigation is not a call.
     */
    private fun toChatDetail(it: Girl) {
        isToVideoCall = false
        SensorLogReporter.setSecondPageName(UserSession.showPage())
        SensorLogReporter.setFirstPageName(UserSession.chatPage())
        SensorLogReporter.setPreviousPageAlt(UserSession.showPage())
        SensorLogReporter.setPreviousPageDefault(UserSession.showPage())
        SensorLogReporter.setTriggerPageDefault(UserSession.chatPage())
        val intent = Intent(context, ChatDetailActivity::class.java)
        val bundle = Bundle()
        if (it.authorId.isNullOrBlank()) {
            bundle.putString(ChatDetailActivity.getAuthorIdKey(), it.udid)
        } else {
            bundle.putString(ChatDetailActivity.getAuthorIdKey(), it.authorId)
        }
        bundle.putString(ChatDetailActivity.getNicknameKey(), it.nickname)
        bundle.putString(
            ChatDetailActivity.getAvatarKey(),
            it.avatarList?.let { it1 -> it1.get(0).url } ?: ""
        )
        bundle.putSerializable(ChatDetailActivity.getDataKey(), it)
        bundle.putString(ChatDetailActivity.getAuthorTypeKey(), it.type)
        bundle.putString(ChatDetailActivity.getFromKey(), "video_vertical_1")
        bundle.putString(ChatDetailActivity.getGenderKey(), "female")
        // Only "chatGirl" items use udid as the chat udid; every other type passes authorId, which
        // may be null.
        if (it.type == "chatGirl") {
            bundle.putString(ChatDetailActivity.getUdidKey(), it.udid)
        } else {
            bundle.putString(ChatDetailActivity.getUdidKey(), it.authorId)
        }
        intent.putExtras(bundle)
        startActivity(intent)
    }

    //    Video Call button 消息处理
    private fun toVideoPlay(girlItem: Girl) {
        // The flag is raised before navigation. Nothing is logged or started when the fragment has
        // no context.
        isToVideoCall = true
        context?.let {
            try {
                val obj = JSONObject()
                obj.put(LogKeys.eventNameKey(), "video_call")
                obj.put(LogKeys.elementTypeKey(), "BUTTON")
                obj.put(LogKeys.actionTypeKey(), "REDIRECT")
                obj.put(LogKeys.localeKey(), girlItem.locale ?: "")
                obj.put("author_id_str", girlItem.authorId)
                obj.put("page_url", "recommend_video_play")
                UiLogHandler.getInstance().reportClick(obj)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            val intent = Intent(it, PlayVideoNewActivity::class.java)
            intent.putExtra(PlayVideoNewActivity.ARG_PARAM_DATA, girlItem)
            intent.putExtra(PlayVideoNewActivity.ARG_PARAM_VIDEO, -1)
            intent.putExtra(PlayVideoNewActivity.ARG_PARAM_PAGE_URL, "play_vertical")
            intent.putExtra(PlayVideoNewActivity.IS_FROM_VERTICAL, true)
            intent.putExtra(PlayVideoNewActivity.ARG_PARAM_AUTHOR_GENDER, "female")
            if (girlItem.type.isNullOrBlank()) {
                intent.putExtra(PlayVideoNewActivity.ARG_PARAM_AUTHOR_TYPE, "mock")
            } else {
                intent.putExtra(PlayVideoNewActivity.ARG_PARAM_AUTHOR_TYPE, girlItem?.type)
            }
            // The id and udid extras each fall back to the other field when blank, so a girl with
            // only one of them still sends both.
            if (girlItem.authorId.isNullOrBlank()) {
                intent.putExtra(PlayVideoNewActivity.ARG_PARAM_AUTHOR_ID, girlItem?.udid)
            } else {
                intent.putExtra(PlayVideoNewActivity.ARG_PARAM_AUTHOR_ID, girlItem?.authorId)
            }
            if (girlItem.udid.isNullOrBlank()) {
                intent.putExtra(PlayVideoNewActivity.ARG_PARAM_AUTHOR_UDID, girlItem?.authorId)
            } else {
                intent.putExtra(PlayVideoNewActivity.ARG_PARAM_AUTHOR_UDID, girlItem?.udid)
            }
            intent.putExtra(PlayVideoNewActivity.ARG_PARAM_AUTHOR_SOURCE_CHANNEL, "show_page")
            startActivity(intent)
        }
    }

    fun showBuyPop(productType: Int, isVideoCall: Boolean, isInit: Boolean, girl: Girl, chatId: Int = 0) {
        // Writes the fallback udid back into the passed Girl, so later use of this object sees the
        // normalised authorId.
        if (girl.authorId.isNullOrBlank() || "0" == girl.authorId) {
            girl.authorId = girl.udid
        }
        val string1 = resources.getString(ConfigR.string.Buy_Vip_And_Coins_tv7)
        val string2 = resources.getString(ConfigR.string.Buy_Vip_And_Coins_tv8)
        val string3 = resources.getString(ConfigR.string.Buy_Vip_And_Coins_tv9)
        val authorIdText = girl.authorId.toString()
        // local avatar path, "-1" when the girl has no avatar url
        val avatarPath = AvatarLoader.getInstance().resolveUrl(
            girl.authorId ?: "",
            girl.avatarList?.get(0)?.url ?: "-1"
        )
        val string4 = resources.getString(ConfigR.string.Buy_Vip_And_Coins_tv10)
        // Delegates to the base pay fragment with the localized texts, the "buy_recommend_gift"
        // source tag, the chat id and the VIP gift privilege; the second argument is fixed at 0.
        showBuyVipAndCoins(
            productType,
            0,
            string1,
            string2,
            string3,
            "buy_recommend_gift",
            authorIdText,
            avatarPath,
            "",
            string4,
            chatId,
            locale = girl.locale ?: "",
            privilegeType = VipPrivilegeKeys.vipGift
        )
    }

    private fun sendGirlGift(it: Girl?) {
        // Normalises authorId in place, using udid or an empty string, because the chat lookup and
        // the mock gift path key on authorId.
        if (it?.authorId.isNullOrBlank() || it?.authorId == "0") {
            it?.authorId = it?.udid ?: ""
        }
        // Chat rows for this author are ordered by ascending Id, so the last row holds the newest
        // chatId. For example, rows with Id 3 and 7 give the chatId of row 7; no rows give 0.
        val chats = dao.queryBuilder()
            .where(ChatItemDao.Properties.DbAuthorId.eq(it?.authorId))
            .orderAsc(ChatItemDao.Properties.Id).build()
        chatId = if (chats.list().size > 0) {
            (chats.list().get(chats.list().size - 1) as ChatItem).chatId
        } else {
            0
        }
        giftGirl = it
        // The popup and its gift list are built only on the first request. giftData is filled from
        // the config gift list at that point and not refreshed later.
        giftPopu ?: run {
            val giftViewRoot =
                LayoutInflater.from(context).inflate(R.layout.popu_gift_pan, null) as View
            val giftList = giftViewRoot?.findViewById<RecyclerView>(R.id.gift_list)
            val container = giftViewRoot?.findViewById<View>(R.id.container)
            giftCoinNum = giftViewRoot?.findViewById(R.id.coin_num)
            val recharge = giftViewRoot?.findViewById<AppCompatTextView>(R.id.recharge)
            giftData.clear()
            CommonConfig.getInstance().getGiftList()?.let { list ->
                giftData.addAll(list)
            }
            // Gifts are laid out in a 4-column vertical grid.
            giftList?.layoutManager = GridLayoutManager(context, 4, GridLayoutManager.VERTICAL, false)
            giftList?.adapter = GiftAdapter(giftData, object : GiftAdapter.OnGiftClickListener {
                override fun onGiftClick(giftModel: GiftModel) {
                    val girl = giftGirl
                    // When the balance is below the gift's price, the buy dialog opens with
                    // product type 1. Otherwise "mock" authors receive the gift by authorId and
                    // all other types by udid, and nothing is sent when that id is null.
                    if (CommonConfig.getInstance().getCoins() < giftModel.coins) {
                        showBuyPop(1, true, false, girl!!, chatId)
                    } else if (girl!!.type == "mock") {
                        girl.authorId?.let { authorId ->
                            presenter.sendGift(authorId, girl.type, giftModel, chatId, girl)
                        }
                    } else {
                        girl.udid?.let { udid ->
                            presenter.sendGift(udid, girl.type, giftModel, chatId, girl)
                        }
                    }

                    // The popup closes after every gift tap, including when the buy dialog was
                    // opened instead.
                    giftPopu?.dismiss()
                }
            })

            giftList?.addItemDecoration(
                DividerItemDecoration(
                    context,
                    2
                )
            )

            recharge?.singleClick {
                // The page names are set before the recharge screen opens, like the other
                // navigations.
                SensorLogReporter.setSecondPageName(UserSession.showPage())
                SensorLogReporter.setFirstPageName(UserSession.rechargePage())
                startActivity(Intent(context, AddActivity::class.java))
            }
            giftPopu = QMUIPopups.popup(
                context,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            ).preferredDirection(0)
                .view(giftViewRoot).dismissIfOutsideTouch(true)
                .dimAmount(0.6f).arrow(false)
                .animStyle(3).onDismiss { }

            container?.singleClick {
                giftPopu?.dismiss()
            }
        }
        // The coin balance is refreshed on every show, because the popup view is reused across
        // calls.
        giftCoinNum?.text = "${CommonConfig.getInstance().getCoins()}"
        giftPopu?.show(binding?.videoList!!)
    }

    override fun checkError() {

    }

    override fun showError() {
    }
}
