/*
 * Shows a vertical, swipe-refreshable list of recommended live rooms and switches to an
 * empty-state layout when nothing is left to show. The fragment owns the view side and implements
 * RecommendView, while a RecommendPresenter created in onCreate fetches data and calls back into
 * replaceList, updateList, clearData, showError, checkError and the refresh-spinner methods.
 * initView must run after the binding is inflated, because it attaches the layout manager, the
 * adapter, the scroll listener that pages in more data, and the pull-to-refresh listener.
 * Streamers on a block list kept in preferences are dropped on a full replace and can also be
 * removed later from the adapter's current data.
 */
package lover.heart.date.sweet.sweetdate.party

import app.analytics.UserSession
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.config.DebugLogger
import com.example.config.MmkvPreferences
import com.example.config.R
import com.example.config.base.fragment.BasePayFragment
import com.example.config.log.umeng.log.SensorLogReporter
import com.example.config.model.liveroom.LiveRecommendItem
import com.example.config.singleClick
import com.example.config.view.SpaceItemDecoration
import com.example.config.view.SpeedLinearLayoutManger
import com.hwangjr.rxbus.RxBus
import io.reactivex.disposables.CompositeDisposable
import lover.heart.date.sweet.sweetdate.App
import lover.heart.date.sweet.sweetdate.databinding.FragmentRecommendBinding
import lover.heart.date.sweet.sweetdate.databinding.RecommendEmptyLayoutBinding
import lover.heart.date.sweet.sweetdate.meet.recommend.RecommendView
import me.jessyan.autosize.utils.AutoSizeUtils
import app.constants.EventTags
import app.constants.FragmentNameKeys
import app.constants.PrefKeys
import app.navigation.AppNavigator
import lover.heart.date.sweet.sweetdate.meet.recommend.IRecommendPresenter

/**
 * Every view access goes through the nullable binding, so presenter callbacks that arrive before
 * onCreateView do nothing.
 */
class RecommendMultLiveFragment : BasePayFragment(), RecommendView {
    /**
     * Stays null until the recommendVs stub is inflated by showError or replaceList, so the calls
     * that use it do nothing until then.
     */
    private var recommendEmptyLayoutBinding: RecommendEmptyLayoutBinding? = null

    override lateinit var presenter: IRecommendPresenter
    /**
     * When true, initView removes all padding from the root layout.
     */
    var isAlone = false
    /**
     * Updated only in onScrollStateChanged, and set to -1 when the layout manager is missing.
     */
    var lastFirstP = 0
    var lastLastP = 0
    private var _binding: FragmentRecommendBinding? = null
    private val binding get() = _binding

    /**
     * Holds only the dy of the latest onScrolled call; a positive value means the last movement
     * was downward, which is required before the next page is loaded.
     */
    var mScrollDy = 0
    var recLayoutManager: SpeedLinearLayoutManger? = null
    /**
     * Kept as a field so that initView reuses the same adapter and its data when the view is
     * created again.
     */
    var recommendAdapter: RecommendMultLiveAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing argument bundle or key counts as false.
        isAlone = arguments?.getBoolean(IsAloneARG) ?: false
        presenter = RecommendPresenter(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        _binding = FragmentRecommendBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    /**
     * The first load happens on first visibility; later visibility changes only refresh, and only
     * once initView has attached an adapter.
     */
    override fun onFragmentFirstVisible() {
        super.onFragmentFirstVisible()
        presenter.loadData()
    }

    override fun onFragmentVisibleChange(isVisible: Boolean) {
        super.onFragmentVisibleChange(isVisible)
        if (isVisible) {
            if (binding?.recommendRv?.adapter != null) {
                presenter.refresh()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes the child-attach and scroll listeners that initView added.
        binding?.recommendRv?.clearOnChildAttachStateChangeListeners()
        binding?.recommendRv?.clearOnScrollListeners()
    }

    fun initView() {
        if (isAlone) {
            binding?.rootViewCl?.setPadding(0, 0, 0, 0)
        }
        binding?.recommendRv?.apply {
            recLayoutManager = SpeedLinearLayoutManger(this@RecommendMultLiveFragment.context, LinearLayoutManager.VERTICAL, false)
            DebugLogger.error("---", "recycler init ")
            layoutManager = recLayoutManager
            addOnChildAttachStateChangeListener(object : RecyclerView.OnChildAttachStateChangeListener {
                override fun onChildViewAttachedToWindow(view: View) {
                }

                override fun onChildViewDetachedFromWindow(view: View) {
                }
            })
            // An adapter that already exists is reattached. Otherwise a new one is built whose
            // item click opens the live room and whose showNoData goes to showError.
            recommendAdapter?.let {
                adapter = it
            } ?: run {
                val adapter = RecommendMultLiveAdapter(object : RecommendMultLiveAdapter.RecommendMultLiveListener {
                    override fun onItemClick(liveRecommendItem: LiveRecommendItem, view: View?, position: Int) {
                        this@RecommendMultLiveFragment.context?.let {
                            // Both page names are recorded before navigating to the live room.
                            SensorLogReporter.setSecondPageName(UserSession.currentPage())
                            SensorLogReporter.setFirstPageName(UserSession.getFirstPageName())
                            AppNavigator.openLiveRoom(liveRecommendItem, it, FragmentNameKeys.recommendMultLiveFragment)
                        }
                    }

                    override fun showNoData() {
                        showError()
                    }
                })
                recommendAdapter = adapter
                this.adapter = adapter
            }

            addItemDecoration(
                SpaceItemDecoration(
                    AutoSizeUtils.dp2px(App.getInstance(), 3.0f),
                    AutoSizeUtils.dp2px(App.getInstance(), 0.0f)
                )
            )

            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    // The back-to-top button appears once the first fully visible item is past
                    // index 2; for example fl = 3 shows it and fl = 2 hides it. Its click handler
                    // is registered again on each scroll-state change.
                    val fl = recLayoutManager?.findFirstCompletelyVisibleItemPosition()
                    DebugLogger.error("---state---", newState.toString())
                    if (fl != null) {
                        if (fl > 2) {
                            binding?.backTop?.apply {
                                visibility = View.VISIBLE
                                singleClick {
                                    // Scrolls smoothly back to position 0.
                                    recLayoutManager?.smoothScrollToPosition(binding?.recommendRv!!, null, 0)
                                }
                            }
                        } else {
                            binding?.backTop?.visibility = View.GONE
                        }
                    }
                    // A null position from a missing layout manager is stored as -1.
                    if (fl != lastFirstP) {
                        lastFirstP = fl ?: -1
                    }
                    val ll = recLayoutManager?.findLastCompletelyVisibleItemPosition()
                    if (ll != lastLastP) {
                        lastLastP = ll ?: -1
                    }

                    recLayoutManager?.findLastVisibleItemPosition()
                    // Load the next page once the end of the list comes close while scrolling down
                    if ((ll!! + 5) >= presenter.page && presenter.page > 4 && mScrollDy > 0) {
                        presenter.loadData()
                    }
                    super.onScrollStateChanged(recyclerView, newState)
                }

                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    // Only the last delta is kept, so a final small upward move blocks the next
                    // load.
                    mScrollDy = dy
                    DebugLogger.error("---dy---", dy.toString())
                }
            })
        }

        binding?.recommendRefresh?.apply {
            setOnRefreshListener {
                presenter.refresh()
            }
        }
    }

    /**
     * Returns early when the activity is finishing or destroyed. A ViewStub is removed from its
     * parent once it is inflated, so the parent check makes the inflation happen only once. The
     * list is then hidden, the empty tip is shown, and the refresh button posts the showMsgList
     * event on RxBus.
     */
    override fun showError() {
        if (activity!!.isFinishing || activity!!.isDestroyed) {
            return
        }
        binding?.recommendVs?.parent?.let {
            binding?.recommendVs?.inflate()?.let { view ->
                recommendEmptyLayoutBinding = RecommendEmptyLayoutBinding.bind(view)
            }
        }
        recommendEmptyLayoutBinding?.emptyTip?.visibility = View.VISIBLE
        recommendEmptyLayoutBinding?.noDataTip?.text = resources.getString(R.string.fragment_recommend_tv5)
        binding?.recommendRv?.visibility = View.GONE
        recommendEmptyLayoutBinding?.refreshBtn?.singleClick {
            RxBus.get().post("SHOW_MSG_LIST", EventTags.showMsgList)
        }
    }

    /**
     * Removes every current item whose streamer udid is in the list and then redraws the whole
     * list. Items without streamerInfo have a null udid and stay unless the list contains null.
     */
    fun fiterBlockData(list: List<String>) {
        recommendAdapter?.data?.removeAll {
            list.contains(it.streamerInfo?.udid)
        }
        recommendAdapter?.notifyDataSetChanged()
    }

    override fun replaceList(data: List<LiveRecommendItem>) {
        // Reads the block list from preferences and drops matching streamers. For example, 3 items
        // with 1 blocked leaves 2, and the list is shown.
        val filterList = MmkvPreferences.getDefault().getList(PrefKeys.AdKeysHolder.blockListKey(), String::class.java)
        val filterRecommandList = data.filter {
            !(filterList?.contains(it.streamerInfo?.udid)!!)
        }.toMutableList()
        binding?.recommendRv?.adapter?.let {
            val adapter = it as RecommendMultLiveAdapter
            if (filterRecommandList.isNotEmpty()) {
                recommendEmptyLayoutBinding?.emptyTip?.visibility = View.GONE
                binding?.recommendRv?.visibility = View.VISIBLE
            } else {
                if (activity!!.isFinishing || activity!!.isDestroyed) {
                    return
                }
                if (binding?.recommendVs?.parent != null) {
                    binding?.recommendVs?.inflate()?.let { view ->
                        recommendEmptyLayoutBinding = RecommendEmptyLayoutBinding.bind(view)
                    }
                }
                binding?.recommendRv?.visibility = View.GONE
                recommendEmptyLayoutBinding?.emptyTip?.visibility = View.VISIBLE
            }
            // Runs in both branches, so an empty result also clears the items shown before.
            adapter.replace(filterRecommandList)
        }
    }

    /**
     * Appends a page without block-list filtering. Empty data leaves the current visibility state
     * unchanged.
     */
    override fun updateList(data: List<LiveRecommendItem>) {
        binding?.recommendRv?.adapter?.let {
            val adapter = it as RecommendMultLiveAdapter
            if (data.isNotEmpty()) {
                recommendEmptyLayoutBinding?.emptyTip?.visibility = View.GONE
                binding?.recommendRv?.visibility = View.VISIBLE
            }
            adapter.addData(data)
            DebugLogger.error("---", "adapter count${adapter.itemCount}")
        }
    }

    /**
     * Shows the error view when no adapter is attached or when it holds zero items.
     */
    override fun checkError() {
        binding?.recommendRv?.let { recyclerView ->
            recyclerView.adapter.let {
                if (it == null) {
                    showError()
                } else {
                    if (it.itemCount == 0) {
                        showError()
                    }
                }
            }
        }
    }

    /**
     * Ends the swipe-refresh spinner. showRefresh below starts it.
     */
    override fun hideRefresh() {
        binding?.recommendRefresh?.isRefreshing = false
    }

    override fun showRefresh() {
        binding?.recommendRefresh?.isRefreshing = true
    }

    /**
     * Hands the base fragment's disposable container to RecommendView callers.
     */
    override fun getmCompositeDisposable(): CompositeDisposable? {
        return compositeDisposable
    }

    /**
     * Clears and redraws only when the adapter holds at least one item.
     */
    override fun clearData() {
        binding?.recommendRv?.let {
            val adapter = it.adapter as RecommendMultLiveAdapter
            if (adapter.itemCount > 0) {
                adapter.data?.clear()
                adapter.notifyDataSetChanged()
            }
        }
    }

    companion object {
        val TAG: String = RecommendMultLiveFragment::class.java.simpleName

        /**
         * Argument key for the isAlone flag
         */
        val IsAloneARG: String = "IsAloneARG"

        /**
         * The flag is stored in the arguments bundle, which the framework restores when the
         * fragment is recreated, and onCreate reads it back from there.
         */
        @JvmStatic
        fun newInstance(isAlone: Boolean): RecommendMultLiveFragment {
            val fragment = RecommendMultLiveFragment()
            fragment.arguments = Bundle()
            fragment.arguments?.putBoolean(IsAloneARG, isAlone)
            return fragment
        }
    }
}
