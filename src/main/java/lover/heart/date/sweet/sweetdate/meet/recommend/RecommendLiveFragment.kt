/*
 * Shows live-room recommendations in a two-column grid fed by a presenter, with pull-to-refresh,
 * load-more on scroll, a back-to-top button and an empty layout inflated once from a view stub.
 * The presenter is created in onCreate, the list is wired in onViewCreated through initView, and
 * the first load runs on first visibility with the page reset to 0. The presenter reports back
 * through the RecommendView callbacks: replaceList swaps the whole list, updateList appends, and
 * showError shows the empty state. Streamers are removed by udid using a block list stored in MMKV
 * and RxBus events, and every view access goes through the nullable binding because it is cleared
 * in onDestroyView.
 */
package lover.heart.date.sweet.sweetdate.meet.recommend

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.example.config.MmkvPreferences
import com.example.config.DebugLogger
import com.example.config.LinkClickUtils
import com.example.config.R
import com.example.config.singleClick
import com.example.config.base.fragment.BasePayFragment
import com.example.config.log.umeng.log.SensorLogReporter
import com.example.config.model.liveroom.LiveRecommendItem
import com.example.config.model.liveroom.RoomInfo
import com.example.config.view.SpaceItemDecoration
import com.example.config.view.SpeedGridLayoutManger
import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import io.reactivex.disposables.CompositeDisposable
import lover.heart.date.sweet.sweetdate.App
import lover.heart.date.sweet.sweetdate.databinding.FragmentRecommendBinding
import lover.heart.date.sweet.sweetdate.databinding.RecommendEmptyLayoutBinding
import me.jessyan.autosize.utils.AutoSizeUtils
import app.analytics.ActionNames
import app.analytics.LinkParams
import app.analytics.UserSession
import app.constants.EventTags
import app.constants.FragmentNameKeys
import app.constants.LiveRoomModes
import app.constants.PrefKeys
import app.navigation.AppNavigator

class RecommendLiveFragment : BasePayFragment(), RecommendView {

    companion object {
        private val TAG = RecommendLiveFragment::class.java.simpleName

        /**
         * The arguments are set to an empty Bundle, so they are not null even though no values are
         * passed.
         */
        fun newFragment(): RecommendLiveFragment {
            val fragment = RecommendLiveFragment()
            fragment.arguments = Bundle()
            return fragment
        }

        @JvmStatic
        fun newInstance(): RecommendLiveFragment {
            return RecommendLiveFragment.newFragment()
        }
    }
    /**
     * This is non-null only between onCreateView and onDestroyView, so callers must handle the
     * null binding.
     */
    private var _binding: FragmentRecommendBinding? = null
    private val binding get() = _binding

    /**
     * This is assigned in onCreate; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    override lateinit var presenter: IRecommendPresenter
    var recommendAdapter: RecommendLiveAdapter? = null
    var recLayoutManager: SpeedGridLayoutManger? = null
    /**
     * These hold the last fully visible first and last positions seen on a scroll-state change, or
     * -1 when the layout manager returns null.
     */
    var lastFirstP = 0
    var lastLastP = 0

    /**
     * This is the dy of the most recent onScrolled call; a positive value means the user last
     * scrolled toward the end, which load-more requires.
     */
    var mScrollDy = 0

    override fun getmCompositeDisposable(): CompositeDisposable? {
        return compositeDisposable
    }

    /**
     * The empty state is shown when no adapter is attached or it has zero items; nothing happens
     * while the view is gone.
     */
    override fun checkError() {
        binding?.recommendRv?.let {
            val adapter = it.adapter
            if (adapter == null) {
                showError()
            } else if(adapter.itemCount == 0) {
                showError()
            }
        }
    }

    override fun clearData() {
        binding?.recommendRv?.let {
            val adapter = (it.adapter as RecommendLiveAdapter)
            if (adapter.itemCount > 0) {
                adapter.data?.clear()
                adapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * This drops every item whose streamer udid appears in the list, then redraws the whole
     * adapter.
     */
    fun fiterBlockData(list: List<String>) {
        recommendAdapter?.data?.removeAll {
           list?.contains(it?.streamerInfo?.udid) == true
        }
        recommendAdapter?.notifyDataSetChanged()
    }

    override fun hideRefresh() {
        binding?.recommendRefresh?.isRefreshing = false
    }

    fun initView() {
        binding?.recommendRv?.let { rv ->
            recLayoutManager = SpeedGridLayoutManger(context, 2, RecyclerView.VERTICAL, false).apply {
                setListener { }
            }
            DebugLogger.error("---", "recycler init ")
            recLayoutManager?.spanSizeLookup = RecommendSpanSizeLookup()
            rv.layoutManager = recLayoutManager
            rv.addOnChildAttachStateChangeListener(RecommendAttachStateListener())
            // The adapter lives on the fragment, not the view, so its data survives onDestroyView
            // (which detaches it) and is reattached to the new RecyclerView here.
            if (recommendAdapter == null) {
                recommendAdapter = RecommendLiveAdapter(object : RecommendLiveAdapter.RecommendListener {
                    override fun onItemClick(
                        liveRecommendItem: LiveRecommendItem,
                        view: View,
                        position: Int
                    ) {
                        // Feed cards open their uri through the link handler and stop here, and a
                        // card without a uri does nothing; room logic only runs for non-card
                        // items.
                        if (liveRecommendItem.feedCardItem != null) {
                            liveRecommendItem.feedCardItem?.uri?.let {
                                LinkClickUtils.openLink(
                                    "",
                                    it,
                                    false,
                                    0.0,
                                    LinkParams.recommendSource(),
                                    null,
                                    false
                                )
                            }
                            return
                        }
                        // A click after the fragment has detached has no context and is ignored.
                        val context = this@RecommendLiveFragment.context ?: return
                        // Party items get a RoomInfo built from the party id (0 if missing) in
                        // party mode, so openLiveRoom can treat them like a live room.
                        if (liveRecommendItem.partyInfo != null) {
                            liveRecommendItem.roomInfo = RoomInfo(
                                "",
                                "",
                                "",
                                liveRecommendItem?.partyInfo?.partyId ?: 0,
                                LiveRoomModes.partyMode()
                            )
                        }
                        // The source and second page names are set before navigation, and the
                        // enter-room click is logged after the room is opened.
                        SensorLogReporter.setSourcePageName(
                            UserSession.recommendTab()
                        )
                        SensorLogReporter.setSecondPageName(
                            UserSession.liveList()
                        )
                        AppNavigator.openLiveRoom(liveRecommendItem, context, FragmentNameKeys.getRecommendLiveFragment())
                        SensorLogReporter.logClickEvent(
                            ActionNames.enterRoom(),
                            UserSession.recommendLivePage()
                        )
                    }


                    override fun showNoData() {
                        showError()
                    }
                })
                rv.adapter = recommendAdapter
            } else {
                rv.adapter = recommendAdapter
            }
            // This adds 3dp spacing around items (0dp for the second value); each new RecyclerView
            // from a recreated view gets its own decoration.
            rv.addItemDecoration(
                SpaceItemDecoration(
                    AutoSizeUtils.dp2px(
                        App.getInstance(),
                        3f
                    ), AutoSizeUtils.dp2px(App.getInstance(), 0f)
                )
            )
            rv.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    val firstPostion = recLayoutManager?.findFirstCompletelyVisibleItemPosition()
                    DebugLogger.error("---state---", "$newState")
                    firstPostion?.let { first ->
                        if(first > 2) {
                            binding?.backTop?.apply {
                                visibility = View.VISIBLE
                                singleClick {
                                    recLayoutManager?.smoothScrollToPosition(binding?.recommendRv!!, null, 0)
                                }
                            }
                        }else {
                            binding?.backTop?.visibility = View.GONE
                        }
                    }
                    if (firstPostion != lastFirstP) {
                        lastFirstP = firstPostion ?: -1
                    }
                    val lastPostion = recLayoutManager?.findLastCompletelyVisibleItemPosition()
                    if (lastPostion != lastLastP) {
                        lastLastP = lastPostion ?: -1
                    }
                    recLayoutManager?.findLastVisibleItemPosition()
                    // load more once the last fully visible item is within 5 of the loaded count
                    val nextToLast = lastPostion?.plus(5)!!
                    // Load more runs only when the last fully visible position plus 5 reaches
                    // presenter.page, the page is above 4 and the last scroll went down. For
                    // example, with page 20 and last position 16, 21 ≥ 20 triggers loadData, while
                    // page 4 never triggers it here.
                    if (nextToLast >= presenter.page && (presenter.page) > 4 && mScrollDy > 0) {
                        presenter.loadData()
                    }
                    super.onScrollStateChanged(recyclerView, newState)
                }

                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    // Only the latest delta is kept, so the load-more check sees the direction of
                    // the final scroll step.
                    mScrollDy = dy
                    DebugLogger.error("---dy---", "$dy")
                }
            })
        }
        // Pull-to-refresh hands off to the presenter, which is expected to stop the spinner
        // through hideRefresh.
        binding?.recommendRefresh?.setOnRefreshListener {
            presenter.refresh()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The presenter is created before any view exists, so callbacks that reach it early find
        // the binding null and do nothing.
        presenter = RecommendPresenterImpl(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        _binding = FragmentRecommendBinding.inflate(inflater, container, false)
        return binding?.root
    }

    /**
     * Listeners are cleared and the adapter detached before the bindings are dropped, so the old
     * RecyclerView no longer references the adapter the fragment keeps.
     */
    override fun onDestroyView() {
        binding?.recommendRv?.clearOnChildAttachStateChangeListeners()
        binding?.recommendRv?.clearOnScrollListeners()
        binding?.recommendRv?.adapter = null
        _binding = null
        recommendEmptyLayoutBinding = null
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        binding?.recommendRv?.clearOnChildAttachStateChangeListeners()
        binding?.recommendRv?.clearOnScrollListeners()
    }

    override fun onFragmentFirstVisible() {
        super.onFragmentFirstVisible()
        // The page counter resets to 0 so the first load starts from the beginning.
        presenter.page = 0
        presenter.loadData()
    }

    override fun onFragmentVisibleChange(isVisible: Boolean) {
        super.onFragmentVisibleChange(isVisible)
        // A refresh on becoming visible needs an attached adapter, which means initView has
        // already run.
        if (isVisible && binding?.recommendRv?.adapter != null) {
            presenter.refresh()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    /**
     * The event payload is ignored; the current adapter data is run back through replaceList,
     * which re-reads the stored block list.
     */
    @Subscribe(tags = [Tag("BLOCK_LIST")], thread = EventThread.MAIN_THREAD)
    fun refreshBlockList(list: String) {
        replaceList(recommendAdapter?.data!!)
    }

    override fun replaceList(data: List<LiveRecommendItem>) {
        // The block list is read fresh from MMKV on each call, so newly blocked streamers are
        // filtered out at once.
        val blockList = MmkvPreferences.getDefault().getList(PrefKeys.AdKeysHolder.blockListKey(), String::class.java)
        val seletedList: MutableList<LiveRecommendItem> = ArrayList()
        data.forEach {
            val isBlocked = blockList?.contains(it?.streamerInfo?.udid)
            if (!isBlocked!!) {
                seletedList.add(it)
            }
        }
        binding?.recommendRv?.let {
            val adapter = it.adapter
            if (adapter != null) {
                if (seletedList.isNotEmpty()) {
                    recommendEmptyLayoutBinding?.emptyTip?.visibility = View.GONE
                    binding?.recommendRv?.visibility = View.VISIBLE
                } else {
                    // A null activity counts as finishing because of the != false check, so the
                    // empty state is not shown and the adapter is not updated.
                    if (activity?.isFinishing != false) return
                    if (activity?.isDestroyed != false) return
                    // A ViewStub has a parent only until it is inflated, so the empty layout is
                    // inflated and bound once and the saved binding is reused afterward.
                    val viewParent = binding?.recommendVs?.parent
                    if (viewParent != null) {
                        binding?.recommendVs?.inflate()?.let { view ->
                            recommendEmptyLayoutBinding = RecommendEmptyLayoutBinding.bind(view)
                        }
                    }
                    binding?.recommendRv?.visibility = View.GONE
                    recommendEmptyLayoutBinding?.emptyTip?.visibility = View.VISIBLE
                }
                // The adapter is replaced with the filtered list even when that list is empty, so
                // old items never stay under the empty layout.
                val recommendEmptyAdapter = (adapter as RecommendLiveAdapter)
                recommendEmptyAdapter.replace(seletedList)
            }
        }
    }

    /**
     * A reported author's items are removed by udid, and a null udid is ignored.
     */
    @Subscribe(tags = [Tag("REPORT_AUTHOR")], thread = EventThread.MAIN_THREAD)
    fun reportAuthor(udid: String?) {
        udid?.let {
            recommendAdapter?.removeById(it)
        }
    }

    /**
     * The same one-time stub inflation as in replaceList is used here; the empty layout's button
     * posts SHOW_MSG_LIST with the message-list tab tag instead of reloading.
     */
    override fun showError() {
        if (activity?.isFinishing != false) return
        if (activity?.isDestroyed != false) return
        val viewParent = binding?.recommendVs?.parent
        if (viewParent != null) {
            val view = binding?.recommendVs?.inflate()
            view?.let {
                recommendEmptyLayoutBinding = RecommendEmptyLayoutBinding.bind(it)
            }
        }
        recommendEmptyLayoutBinding?.emptyTip?.visibility = View.VISIBLE
        recommendEmptyLayoutBinding?.noDataTip?.text = resources.getString(R.string.fragment_recommend_tv5)
        binding?.recommendRv?.visibility = View.GONE
        recommendEmptyLayoutBinding?.refreshBtn?.let {
            it.singleClick {
                RxBus.get().post("SHOW_MSG_LIST", EventTags.msgListTab())
            }
        }
    }

    override fun showRefresh() {
        binding?.recommendRefresh?.isRefreshing = true
    }

    /**
     * This is set when the stub is first inflated and cleared in onDestroyView along with the main
     * binding.
     */
    private var recommendEmptyLayoutBinding: RecommendEmptyLayoutBinding? = null

    /**
     * Paged results are appended; an empty page leaves the visibility unchanged and never shows
     * the empty state from here.
     */
    override fun updateList(data: List<LiveRecommendItem>) {
        binding?.recommendRv?.let {
            val adapter = it.adapter
            if (adapter != null) {
                if (data.isNotEmpty()) {
                    recommendEmptyLayoutBinding?.emptyTip?.visibility = View.GONE
                    binding?.recommendRv?.visibility = View.VISIBLE
                }
                val recommendEmptyAdapter = (adapter as RecommendLiveAdapter)
                recommendEmptyAdapter.addData(data)
                DebugLogger.error("---", "adapter count${adapter.itemCount}")
            }
        }
    }
}
