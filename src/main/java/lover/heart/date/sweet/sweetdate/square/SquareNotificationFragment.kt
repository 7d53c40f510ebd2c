/*
 * Shows a paged list of moment notifications: initView wires the pull-to-refresh list to refresh
 * and loadData, attaches a SquareNotificationAdapter, and starts the first load. loadData fetches
 * pages of 10 from ApiProvider at the offset held in start. It replaces the adapter data when
 * start is 0 and appends otherwise. The fields isLoadingData, noData and start are shared between
 * these calls: refresh resets start and noData before loading, and each successful non-empty page
 * advances start. An empty first page inflates and shows an empty-state layout whose button closes
 * the activity.
 */
package lover.heart.date.sweet.sweetdate.square

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import app.constants.NotificationType
import app.network.ApiProvider
import com.example.config.StatusBarHelper
import com.example.config.base.fragment.BaseJavisFragment
import com.example.config.model.CommentModelData
import com.example.config.model.MomentsModelList
import com.example.config.model.MomentsUser
import com.example.config.model.square.NotificationItem
import com.example.config.singleClick
import com.example.config.view.SpeedLinearLayoutManger
import com.example.config.view.pullloadmorerecyclerview.PullLoadMoreRecyclerView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import lover.heart.date.sweet.sweetdate.R
import lover.heart.date.sweet.sweetdate.databinding.CommonEmptyLayoutBinding
import lover.heart.date.sweet.sweetdate.databinding.FragmentSquareNotificationBinding

class SquareNotificationFragment : BaseJavisFragment() {

    companion object {

        val TAG = SquareNotificationFragment::class.java.simpleName

        /**
         * Sets the given bundle as the fragment's arguments; a null bundle leaves the fragment
         * without arguments.
         */
        fun newInstance(bundle: Bundle?): SquareNotificationFragment {
            val fragment = SquareNotificationFragment()
            fragment.arguments = bundle
            return fragment
        }

    }

    /**
     * ViewBinding
     */
    var binding: FragmentSquareNotificationBinding? = null

    /**
     * 是否正在加载数据
     */
    var isLoadingData = false

    /**
     * 是否没有更多数据了
     */
    var noData = false

    /**
     * 当前面板的条目数量
     */
    var start = 0

    /**
     * 基础控件
     */
    var layoutManager: LinearLayoutManager? = null

    /**
     * Empty-state view, bound once after the stub is inflated
     */
    private var emptyLayoutBinding: CommonEmptyLayoutBinding? = null

    private fun getData(): ArrayList<NotificationItem> {
        val momentsUser = MomentsUser(
            "", "", "", "",
            "http://images.example/c435c8a7aacda0860ea9c8e95af5dea5_1648472864198.jpg",
            "name", "", "", false, ""
        )
        val momentsModelList = MomentsModelList(
            "38", momentsUser, "moment content", "", "",
            ArrayList(), 0, "", false, System.currentTimeMillis(), ""
        )

        val squareNotificationList = ArrayList<NotificationItem>()

        //follow
        val squareNotificationItem = NotificationItem()
        squareNotificationItem.user = momentsUser
        squareNotificationItem.type = NotificationType.followType()
        squareNotificationList.add(squareNotificationItem)

        //praise
        val squareNotificationItem2 = NotificationItem()
        squareNotificationItem2.createTime = System.currentTimeMillis() - 2 * 60 * 1000
        squareNotificationItem2.user = momentsUser
        squareNotificationItem2.type = NotificationType.praiseType()
        squareNotificationItem2.moment = momentsModelList
        squareNotificationList.add(squareNotificationItem2)

        //comment
        val squareNotificationItem3 = NotificationItem()
        squareNotificationItem3.createTime = System.currentTimeMillis()
        squareNotificationItem3.type = NotificationType.commentType()
        squareNotificationItem3.moment = momentsModelList
        val element = CommentModelData(
            "1", momentsUser, momentsUser, "1", "", "", "comment content",
            0, false, System.currentTimeMillis(), 0, 0, false, ArrayList()
        )
        squareNotificationItem3.comment = element
        squareNotificationItem3.user = momentsUser
        squareNotificationList.add(squareNotificationItem3)

        //reply
        val squareNotificationItem4 = NotificationItem()
        squareNotificationItem4.moment = momentsModelList
        squareNotificationItem4.type = NotificationType.replyType()
        squareNotificationItem4.comment = element
        squareNotificationItem4.replyComment = CommentModelData(
            "1", momentsUser, momentsUser, "1", "", "", "src comment content",
            0, false, System.currentTimeMillis(), 0, 0, false, ArrayList()
        )
        squareNotificationItem4.user = momentsUser
        squareNotificationList.add(squareNotificationItem4)
        return squareNotificationList
    }

    /**
     * 加载数据
     */
    private fun loadData() {
        // Once a page has come back empty, later load-more requests only stop the refresh
        // indicator; refresh() clears noData so loading can start again.
        if (noData) {
            hideRefresh()
            return
        }
        // Ignores the call while a request is in flight; the flag is cleared in both the success
        // and the error callbacks.
        if (isLoadingData) {
            return
        }
        isLoadingData = true
        // Requests up to 10 notifications starting at offset start; the call runs on the io
        // scheduler and the callbacks run on the main thread.
        val call = ApiProvider.getApi().getMomentNotificationMessages(start, 10)
        call.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ data ->
                isLoadingData = false
                val itemList = data.itemList
                // A null list leaves start and noData unchanged, so the next load asks for the
                // same offset again.
                if (itemList != null) {
                    val size = itemList.size
                    // start is 0 only for the first page after refresh, so this branch replaces
                    // the whole list rather than appending to it.
                    if (start == 0) {
                        if (!itemList.isEmpty()) {
                            replaceList(itemList)
                            emptyLayoutBinding?.squareEmptyCl?.visibility = View.GONE
                        } else {
                            // Replacing with the empty list clears any items that were shown
                            // before the refresh.
                            replaceList(itemList)
                            // The stub is inflated only once per view; the cached binding is reset
                            // in onCreateView whenever a new view is created.
                            if (emptyLayoutBinding == null) {
                                emptyLayoutBinding =
                                    CommonEmptyLayoutBinding.bind(
                                        binding?.squareMessageEmptyCl?.inflate()!!
                                    )
                            }
                            emptyLayoutBinding?.squareEmptyTv?.setText(resources.getString(com.example.config.R.string.message_notification_empty))
                            emptyLayoutBinding?.squareEmptyBtn?.singleClick {
                                activity?.finish()
                            }
                            emptyLayoutBinding?.squareEmptyCl?.visibility = View.VISIBLE
                        }
                    } else {
                        if (!itemList.isEmpty()) {
                            updateList(itemList)
                        }
                    }
                    // Example: pages of 10 and then 4 items move start to 10 and then 14; a
                    // following empty page sets noData, which ends load-more until the next
                    // refresh.
                    if (size > 0) {
                        start += size
                    } else {
                        noData = true
                    }
                }
                hideRefresh()
            }, {
                isLoadingData = false
                hideRefresh()
            }, {
            }, {
                // The subscription is handed to the base fragment's compositeDisposable.
                compositeDisposable?.add(it)
            })

    }

    /**
     * 下拉刷新
     */
    private fun refresh() {
        // Resetting start to 0 makes the next response replace the list instead of appending to
        // it.
        start = 0
        noData = false
        loadData()
    }

    /**
     * 替换列表
     */
    @Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
    private fun replaceList(itemList: ArrayList<NotificationItem>) {
        val adapter = binding?.pullLoadMoreRv?.recyclerView?.adapter
        // Does nothing unless the adapter set in initView is in place.
        if (adapter is SquareNotificationAdapter) {
            adapter.setNewInstance(itemList)
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * 更新列表
     */
    private fun updateList(itemList: ArrayList<NotificationItem>) {
        val adapter = binding?.pullLoadMoreRv?.recyclerView?.adapter
        if (adapter is SquareNotificationAdapter) {
            // New items are appended after the current end, e.g. with 10 items shown and 4 new
            // ones, inserts are notified at positions 10 to 13.
            val currentSize = adapter.data.size
            adapter.data.addAll(itemList)
            adapter.notifyItemRangeInserted(currentSize, itemList.size)
        }
    }

    /**
     * 刷新停止
     */
    fun hideRefresh() {
        // Called after every response and on the noData early return, so the pull indicator does
        // not stay visible.
        binding?.pullLoadMoreRv?.stopRefreshing()
    }

    /**
     * 初始化View
     */
    fun initView() {
        //下拉刷新
        binding?.pullLoadMoreRv?.setOnPullLoadMoreListener(object :
            PullLoadMoreRecyclerView.LoadMoreListener {
            override fun onLoadMore() {
                loadData()
            }

            override fun onRefresh() {
                refresh()
            }
        })
        binding?.pullLoadMoreRv?.recyclerView?.let {
            // The layout manager is kept in the layoutManager field as well as being set on the
            // list.
            layoutManager = SpeedLinearLayoutManger(context, LinearLayoutManager.VERTICAL, false)
            it.layoutManager = layoutManager
            // The adapter starts with no data; replaceList and updateList fill it once loading
            // completes.
            it.adapter = SquareNotificationAdapter(
                R.layout.adapter_square_notification_item, null
            )
        }
        //点击返回
        binding?.logBack?.singleClick {
            activity?.finish()
        }
        //加载数据
        refresh()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentSquareNotificationBinding.inflate(inflater)
        // A new view brings a new empty-state stub, so the cached binding from any earlier view is
        // dropped.
        emptyLayoutBinding = null
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        activity?.let {
            StatusBarHelper.fitStatusBar(
                it,
                binding?.barLayout
            )
        }
        // initView runs after the status bar has been fitted, and it triggers the first load.
        initView()
    }

}
