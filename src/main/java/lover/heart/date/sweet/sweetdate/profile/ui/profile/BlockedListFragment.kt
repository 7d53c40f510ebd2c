/*
 * Shows a paged list of blocked profiles fetched from the API, lets the user remove one after a
 * hint popup, and swaps in an empty-state image and tip when nothing is left. onCreateView
 * inflates the binding, onActivityCreated pads the top bar and calls initView, and the first
 * onResume triggers loadData. Paging state is shared through the fields start, mScrollDy and
 * mDisposable: a refresh resets the offset to 0, and scrolling to the end requests the next page
 * from the current offset. videoCall, toMessage and toProfile set analytics page names and then
 * open the video call or author detail screen for one Girl.
 */
package lover.heart.date.sweet.sweetdate.profile.ui.profile

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.annotation.Nullable
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.example.PopuWindows.PopuWindowsHint
import com.example.config.AppManager
import com.example.config.CommonConfig
import com.example.config.DensityUtils
import com.example.config.ImageLoader2
import com.example.config.R
import com.example.config.StatusBarHelper
import com.example.config.base.fragment.BaseJavisFragment
import com.example.config.log.umeng.log.SensorLogReporter
import com.example.config.log.umeng.log.UiLogHandler
import com.example.config.model.Girl
import com.example.config.singleClick
import com.example.config.view.SpaceItemDecoration
import com.example.other.author.AuthorDetailActivity
import com.example.other.author.AuthorFragment
import com.example.other.play.PlayVideoNewActivity
import com.tencent.bugly.crashreport.CrashReport
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import app.analytics.LogKeys
import app.analytics.MatchKeys
import app.analytics.UserSession
import app.constants.CancelKeys
import app.network.ApiProvider
import app.popup.CallPopupData
import app.popup.CallPopupListener
import app.popup.PopupHelper
import lover.heart.date.sweet.sweetdate.App
import lover.heart.date.sweet.sweetdate.R as AppR
import lover.heart.date.sweet.sweetdate.databinding.FragmentBlockedListPageBinding
import me.jessyan.autosize.utils.AutoSizeUtils
import org.json.JSONObject

@Suppress("UNUSED_EXPRESSION")
class BlockedListFragment : BaseJavisFragment() {
    /**
     * Holds the view binding from onCreateView. The binding getter is nullable, so every view
     * access goes through ?. and does nothing before the view exists.
     */
    private var _binding: FragmentBlockedListPageBinding? = null
    private val binding get() = _binding

    var modifyStatus = false
    var mLayoutManager: LinearLayoutManager? = null
    /**
     * Offset of the next page. loadData resets it to 0, and each successful response adds the
     * number of items it returned.
     */
    var start = 0
    /**
     * Page size sent with every request. It is also the threshold: scroll paging only starts once
     * the adapter holds at least this many rows.
     */
    val REQUEST_COUNT = 20

    /**
     * Makes sure only the first onResume triggers the initial load, so returning to the screen
     * does not refetch.
     */
    var isLoad = false

    var mAdapter: BlockedGirlListAdapter? = null
    /**
     * Last vertical delta from onScrolled. A positive value means the user was moving toward the
     * end, which the paging check requires.
     */
    var mScrollDy = 0
    /**
     * Subscription of the latest page request. While it exists and is not disposed, the scroll
     * listener will not start another page.
     */
    var mDisposable: Disposable? = null
    var deviceId = 0

    fun initRecyclerView() {
        mLayoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        binding?.rankList?.layoutManager = mLayoutManager
        binding?.rankList?.addItemDecoration(
            SpaceItemDecoration(
                AutoSizeUtils.dp2px(App.getInstance(), 0f),
                AutoSizeUtils.dp2px(App.getInstance(), 4f)
            )
        )
        // The adapter starts with no data. Rows arrive only through requestData.
        mAdapter = BlockedGirlListAdapter(AppR.layout.blocked_list_item_layout, null)
        binding?.rankList?.adapter = mAdapter
        // Only remove_iv clicks are handled. The Girl is read from the clicked position at click
        // time and captured for the later request.
        mAdapter?.setOnItemChildClickListener { adapter, view, position ->
            val item = adapter.data[position] as Girl
            when (view.id) {
                AppR.id.remove_iv -> {
                    var textX = resources.getString(R.string.pop_tips2)
                    // The request is sent from the onCancel callback; onOk is empty. The
                    // cancelText label is the cancel string.
                    val popupWindow = PopuWindowsHint.createHintPopup(
                        AppManager.appContext, textX,
                        onOk = {

                        }, onCancel = {
                            ApiProvider.getApi().block(item.udid, item.type,
                                CancelKeys.cancel)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread()).subscribe(
                                    { resp ->
                                        val index = adapter.data.indexOf(item)
                                        // The index is looked up again when the response arrives,
                                        // because the list may have been refreshed or paged since
                                        // the click. indexOf gives -1 if the item is gone, and
                                        // then nothing is removed.
                                        if (index >= 0) {
                                            adapter.data.removeAt(index)
                                            adapter.notifyItemRemoved(index)
                                        }
                                        // When the last row is removed, the empty drawable loads
                                        // as a bitmap in the background. emptyImg becomes visible
                                        // only in the callback, while noDataTip is shown at once.
                                        if (adapter.data.isEmpty()) {
                                            context?.let {
                                                ImageLoader2.with(it)
                                                    .asBitmap().
                                                    load(R.drawable.close_girl_list_empty)
                                                    .into(object : SimpleTarget<Bitmap?>() {
                                                        override fun onResourceReady(bitmap: Bitmap,
                                                            @Nullable transition: Transition<in Bitmap?>?) {

                                                            binding?.emptyImg?.visibility =
                                                                View.VISIBLE
                                                            binding?.emptyImg?.setImageBitmap(
                                                                bitmap)
                                                        }
                                                    })
                                            }

                                            binding?.noDataTip?.visibility = View.VISIBLE

                                        } else {
                                            binding?.emptyImg?.visibility = View.GONE
                                            binding?.noDataTip?.visibility = View.GONE
                                        }
                                    }, { t ->
                                        t.printStackTrace()
                                    }, {

                                    }, {
                                        // The fourth lambda receives the subscription as it starts
                                        // and adds it to compositeDisposable, not to mDisposable.
                                        // Removal requests therefore never block paging.
                                        compositeDisposable?.add(it)
                                    })


                        }, cancelText = resources.getString(R.string.cancel))
                    // Any exception from showing the popup is printed and the click is otherwise
                    // ignored.
                    try {
                        popupWindow.show(view, activity, "BlockedListFragment remove_iv showHintPopu")
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

            }
        }

        binding?.rankList?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // A page is requested when four things hold: the list has at least 20 rows, the
                // last fully visible position plus one reaches the size, the last scroll was
                // downward, and mDisposable is null or disposed. For example, with 20 rows and
                // position 19 visible, 19+1 >= 20, so requestData(20) runs.
                val layoutManager = mLayoutManager
                //获取最后一个完全显示的ItemPosition
                val into = layoutManager?.findLastCompletelyVisibleItemPosition()
                mAdapter?.let { adapter ->
                    if ((adapter.data?.size ?: 0) >= REQUEST_COUNT) {
                        //最后一个已经完全呈现，准备请求加载数据
                        if (into?.plus(1)!! >= (adapter.data?.size ?: 0) && mScrollDy > 0 &&
                            mDisposable?.isDisposed != false) {
                            requestData(start)
                        }
                    }
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Only the most recent delta is kept. A final upward scroll suppresses loading
                // even if the list earlier moved down.
                mScrollDy = dy
            }
        })


    }

    fun initView() {
        initRecyclerView()


        binding?.rankRefresh?.setColorSchemeResources(R.color.gnt_red)
        // Pull-to-refresh reruns the same first-page load as the initial resume.
        binding?.rankRefresh?.setOnRefreshListener(OnRefreshListener { loadData() })

        // Back finishes the whole host activity, not just this fragment.
        binding?.back?.singleClick {
            activity?.finish()
        }

    }


    /**
     * Disposing first stops an older page response from appending rows after the offset is reset
     * to 0.
     */
    fun loadData() {
        binding?.rankRefresh?.isRefreshing = true
        mDisposable?.dispose()
        start = 0
        requestData(start)
    }

    /**
     * The parameter start shadows the field. It chooses between replacing and appending, while
     * this.start is the field the response advances.
     */
    private fun requestData(start: Int) {


        var blocListObser = ApiProvider.getApi().getBlocklist(start, REQUEST_COUNT)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

        mDisposable = blocListObser.subscribe(
            { result ->
                binding?.rankRefresh?.isRefreshing = false
                if (start == 0) {
                    // A non-empty first page replaces all rows and hides the empty state. A null
                    // or empty one shows the empty state instead.
                    if (result.itemList != null && result.itemList.isNotEmpty()) {
                        binding?.emptyImg?.visibility = View.GONE
                        binding?.noDataTip?.visibility = View.GONE
                        mAdapter?.data?.clear()
                        mAdapter?.addData(result.itemList)
                    } else {
                        binding?.noDataTip?.visibility = View.VISIBLE
                        context?.let {
                        ImageLoader2.with(it)
                        .asBitmap().load(R.drawable.close_girl_list_empty).into(object : SimpleTarget<Bitmap?>() {
                            override fun onResourceReady(resource: Bitmap, @Nullable transition: Transition<in Bitmap?>?) {

                                binding?.emptyImg?.visibility = View.VISIBLE

                                binding?.emptyImg?.setImageBitmap(resource)
                            }
                        })
                    }

                        // Clearing and notifying in the empty branch removes rows left from before
                        // the refresh.
                        mAdapter?.data?.clear()
                        mAdapter?.notifyDataSetChanged()

                    }
                } else {
                    // Later pages are appended. A null list appends nothing.
                    result.itemList?.let { mAdapter?.addData(it) }
                }
                // For example, the field is 20 and the page returns 7, so it becomes 27. A null or
                // empty page adds 0, leaving the offset unchanged.
                this.start += result.itemList?.size ?: 0
            }, {
                // On error the spinner stops and the offset is not advanced, so the next
                // qualifying scroll asks for the same offset again.
                binding?.rankRefresh?.isRefreshing = false
                it.printStackTrace()
            })


    }

    /**
     * Does nothing without a context. Otherwise it reports a click log, sets the analytics page
     * names, and opens PlayVideoNewActivity for the given Girl.
     */
    private fun toMessage(girl: Girl) {
        if (this.context == null) {
            return
        }

        // A failure while building or reporting the log is printed and does not stop the
        // navigation below.
        try {
            val log = JSONObject()
            log.put(LogKeys.actionKey(), "video_call")
            log.put(LogKeys.elementKey(), "BUTTON")
            log.put(LogKeys.jumpKey, "REDIRECT")
            log.put("page_url_parameter", "title=rank")
            log.put("page_url", "show")
            // The logged author id prefers udid and falls back to authorId when udid is null.
            log.put("author_id_str", girl.udid?:girl.authorId)
            log.put(LogKeys.localeKey(), girl.locale?:"")
            UiLogHandler.getInstance().reportClick(log)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        SensorLogReporter.setFirstPageName(UserSession.matchPage)
        SensorLogReporter.setSecondPageName(UserSession.rankPage)
        SensorLogReporter.setTriggerPageDefault(UserSession.matchPage)
        SensorLogReporter.setPreviousPageDefault(UserSession.rankPage)
        SensorLogReporter.setPreviousPageAlt(UserSession.rankPage)


        val intent = Intent(context, PlayVideoNewActivity::class.java)
        intent.putExtra(PlayVideoNewActivity.ARG_PARAM_DATA, girl)
        intent.putExtra(PlayVideoNewActivity.ARG_PARAM_VIDEO, -1)
        intent.putExtra(PlayVideoNewActivity.ARG_PARAM_PAGE_URL, "rank_page")
        intent.putExtra(PlayVideoNewActivity.IS_FROM_VERTICAL, true)
        intent.putExtra(PlayVideoNewActivity.ARG_PARAM_AUTHOR_GENDER, "female")
        // A blank or null type is sent as "mock". The id and udid extras each fall back to the
        // other field, so both carry a value whenever either field is set.
        if (girl.type.isNullOrBlank()) {
            intent.putExtra(PlayVideoNewActivity.ARG_PARAM_AUTHOR_TYPE, "mock")
        } else {
            intent.putExtra(PlayVideoNewActivity.ARG_PARAM_AUTHOR_TYPE, girl.type)
        }
        if (girl.authorId.isNullOrBlank()) {
            intent.putExtra(PlayVideoNewActivity.ARG_PARAM_AUTHOR_ID, girl.udid)
        } else {
            intent.putExtra(PlayVideoNewActivity.ARG_PARAM_AUTHOR_ID, girl.authorId)
        }
        if (girl.udid.isNullOrBlank()) {
            intent.putExtra(PlayVideoNewActivity.ARG_PARAM_AUTHOR_UDID, girl.authorId)
        } else {
            intent.putExtra(PlayVideoNewActivity.ARG_PARAM_AUTHOR_UDID, girl.udid)
        }
        intent.putExtra(PlayVideoNewActivity.ARG_PARAM_AUTHOR_SOURCE_CHANNEL, "rank_page")
        startActivity(intent)
    }

    /**
     * By this point onCreateView has run, so binding is set. The top padding equals the status bar
     * height so the bar sits below the transparent status bar.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        activity?.let {
            binding?.bar?.setPadding(0, StatusBarHelper.statusBarHeight(it), 0,
                DensityUtils.dp2px(10f))

            StatusBarHelper.setStatusBarTransparent(it)
        }

        initView()

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try {
            // The id arrives as a string defaulting to "0". A non-numeric value throws in toInt,
            // the exception is printed, and deviceId stays 0.
            val devId = arguments?.getString(ARG_DEVICE_ID, "0")
            deviceId = devId?.toInt() ?: 0
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = FragmentBlockedListPageBinding.inflate(inflater, container, false)
        return binding?.root
    }

    /**
     * Only the page request is disposed here. Removal requests live in compositeDisposable.
     */
    override fun onDestroy() {
        super.onDestroy()
        mDisposable?.let {
            if (!it.isDisposed) {
                it.dispose()
            }
        }

    }

    override fun onResume() {
        super.onResume()

        // isLoad is set before loading, so a later resume never starts a second initial load.
        if (!isLoad) {
            isLoad = true
            loadData()
        }


    }

    fun toProfile(item: Girl) {
        // Only items whose type is exactly "chatGirl" open the author page. Any other type does
        // nothing.
        if (item.type == "chatGirl") {
            var bundle = Bundle()
            bundle.putString(AuthorFragment.getAuthorUdidKey(), item.udid)
            bundle.putString(AuthorFragment.getAuthorAvatorKey(), item.avatar)
            bundle.putString(AuthorFragment.getAuthorNameKey(), item.nickname)
            bundle.putString(AuthorFragment.getAuthorTypeKey(), item.type)

            SensorLogReporter.setSecondPageName(UserSession.rankPage)
            SensorLogReporter.setFirstPageName(UserSession.profilePage)
            SensorLogReporter.setPreviousPageAlt(UserSession.rankPage)
            SensorLogReporter.setPreviousPageDefault(UserSession.rankPage)
            SensorLogReporter.setTriggerPageDefault(UserSession.profilePage)

            val intent = Intent(context, AuthorDetailActivity::class.java)
            intent.putExtras(bundle)
            startActivity(intent)

        }
    }


    /**
     * If the config allows it and coins cover a video call, a confirm popup is shown first.
     * Otherwise toMessage runs at once.
     */
    fun videoCall(item: Girl) {
        val model = CommonConfig.getInstance()
        if (model.canShowMore() && model.isCoinsEnough("coinsPerVideoCall")) {
            val callPopupData = CallPopupData()
            callPopupData.bindGirl(item)
            // Without an attached activity the popup is null and nothing happens, not even the
            // direct toMessage fallback.
            val confirmPopupWindow: PopupWindow? =
                activity?.let {
                    PopupHelper.createConfirmPopup(it, callPopupData,
                        object : CallPopupListener {
                            override fun onCancel() {
                                SensorLogReporter.logConnectingCancel(item.authorId,
                                    MatchKeys.getVideoCall())
                            }

                            // Confirming opens the call screen and then logs the connecting event.
                            // Cancelling only logs.
                            override fun onConfirm() {
                                toMessage(item)
                                SensorLogReporter.logConnectingGotIt(item.authorId,
                                    MatchKeys.getVideoCall())
                            }
                        })
                }
            if (confirmPopupWindow != null) {
                try {
                    // The popup is centered on the activity's decor view. A failure is printed and
                    // also posted to CrashReport wrapped with a label naming this method.
                    confirmPopupWindow.showAtLocation(activity?.window?.decorView, Gravity.CENTER,
                        0,
                        0)
                } catch (e: Throwable) {
                    e.printStackTrace()
                    CrashReport.postCatchedException(Throwable("BlockedListFragment videoCall", e))
                }
            }
        } else {
            toMessage(item)
        }
    }


    companion object {
        /**
         * Key read in onCreate from the arguments passed to newInstance.
         */
        private const val ARG_DEVICE_ID = "deviceId"

        /**
         * Creates a new instance of this fragment with the given arguments.
         */
        @JvmStatic
        fun newInstance(args: Bundle?): BlockedListFragment {

            // The given Bundle, which may be null, becomes the fragment's arguments unchanged.
            val fragment = BlockedListFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
