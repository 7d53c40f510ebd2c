/*
 * Shows a paged list of Girl entries fetched from ApiLocator.getRelationList for the deviceId
 * given in the fragment arguments. The list supports pull-to-refresh, paging on scroll, a delete
 * mode with a server-side delete, opening a profile, and a video-call flow, and it can show a
 * banner ad. The fields start, isLoad and mScrollDy are shared between the scroll listener and
 * requestData: start holds the offset of the next page, and isLoad blocks a second page request
 * while one is pending. The lifecycle sets things up in order: onCreate reads the arguments,
 * onCreateView inflates the binding, and onActivityCreated calls initView before loadData, so the
 * adapter exists before any reply arrives.
 */
package lover.heart.date.sweet.sweetdate.profile.ui.rank

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.constants.EventTags
import app.constants.VipPrivilegeKeys
import app.analytics.EventKeys
import app.analytics.LogKeys
import app.constants.PageNames
import network.ApiLocator
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.example.PopuWindows.PopuWindowsHint
import com.example.coin.ui.add.AddVipActivity
import com.example.config.AdManager
import com.example.config.CommonConfig
import com.example.config.ImageLoader2
import com.example.config.AppContextHolder
import com.example.config.model.Girl
import com.example.config.StatusBarHelper
import com.example.config.ViewUtils
import com.example.config.R as ConfigR
import com.example.config.base.fragment.BaseJavisFragment
import com.example.config.singleClick
import com.example.config.view.BuyEasyVipPopup
import com.example.config.view.SpaceItemDecoration
import com.example.config.log.umeng.log.SensorLogReporter
import com.example.config.log.umeng.log.UiLogHandler
import com.example.other.author.AuthorDetailActivity
import com.example.other.author.AuthorFragment
import com.example.other.play.PlayVideoNewActivity
import com.hwangjr.rxbus.RxBus
import com.scwang.smart.refresh.header.MaterialHeader
import io.reactivex.disposables.Disposable
import lover.heart.date.sweet.sweetdate.App
import lover.heart.date.sweet.sweetdate.R
import lover.heart.date.sweet.sweetdate.databinding.AdmobBannerBinding
import lover.heart.date.sweet.sweetdate.databinding.FragmentCloseGirlPageBinding
import me.jessyan.autosize.utils.AutoSizeUtils
import org.json.JSONObject

class CloseRankPageFragment : BaseJavisFragment() {
    /**
     * Page size sent with every request, and also the minimum row count before scroll paging is
     * allowed, so a first page with fewer than 20 rows never loads more.
     */
    val REQUEST_COUNT = 20
    /**
     * Sent as the third argument of getRelationList; parsed from a string argument in onCreate and
     * left at 0 if parsing fails.
     */
    var deviceId: Int = 0
    /**
     * True from the moment a request starts until its reply or error arrives; while true, the
     * scroll listener requests nothing.
     */
    var isLoad: Boolean = false
    var mAdapter: CloseRankListAdapter? = null

    var mDisposable: Disposable? = null
    var mLayoutManager: LinearLayoutManager? = null
    /**
     * Holds the dy of the latest onScrolled call; a positive value means the list last moved
     * downward, which paging requires.
     */
    var mScrollDy: Int = 0
    /**
     * Delete-mode flag, flipped by deleteIv and copied into the adapter so rows can show their
     * remove control.
     */
    var modifyStatus: Boolean = false
    /**
     * Offset of the next page: reset to 0 by loadData and advanced by each reply's item count,
     * e.g. 0 → 20 → 40 after two full pages.
     */
    var start: Int = 0

    /**
     * When false, initView hides the back view and the bar.
     */
    var showTop = true

    private var _binding: FragmentCloseGirlPageBinding? = null

    private val binding: FragmentCloseGirlPageBinding?
        get() = _binding

    private var admobBannerBinding: AdmobBannerBinding? = null

    var buyEasyVipPopup: BuyEasyVipPopup?
        get() = null
        set(value) {}

    /**
     * Sets up a vertical list with a 4dp item spacing and an empty adapter, wires row and child
     * clicks, and adds the scroll listener that triggers paging.
     */
    fun initRecyclerView() {
        this.mLayoutManager = LinearLayoutManager(this.context, 1, false)
        binding?.rankList?.layoutManager = this.mLayoutManager
        binding?.rankList?.addItemDecoration(
            SpaceItemDecoration(
                AutoSizeUtils.dp2px(App.getInstance(), 0f),
                AutoSizeUtils.dp2px(App.getInstance(), 4f)
            )
        )
        this.mAdapter = CloseRankListAdapter(R.layout.rank_close_list_item_layout, null)
        binding?.rankList?.adapter = this.mAdapter
        mAdapter?.setOnItemClickListener { adapter, view, i ->
            toProfile(adapter.data[i] as Girl)
        }
        mAdapter?.setOnItemChildClickListener { adapter, view, i ->
            if (i >= 0) {
                val girl = adapter.data[i] as Girl
                when (view.id) {
                    R.id.remove_iv -> {
                        // The first callback does nothing; the second runs the server delete.
                        val hintPopup = PopuWindowsHint.showHint(
                            AppContextHolder.appContext, AppContextHolder.appContext.getResources().getString(ConfigR.string.pop_tips20),
                            { Unit }, {
                                // The row is removed locally only after the server delete
                                // succeeds. The row's current position is looked up again when
                                // the reply arrives.
                                ApiLocator.deleteGirl(girl.udid)
                                    .subscribe({ commonResponse ->
                                        val pos = adapter.data.indexOf(girl)
                                        // pos is -1 if the row is already gone, for example after
                                        // a refresh replaced the data while the delete was
                                        // pending.
                                        if (pos >= 0) {
                                            adapter.data.removeAt(pos)
                                            adapter.notifyItemRemoved(pos)
                                        }
                                        // Shows the empty tip once the last row has been deleted.
                                        if (adapter.data.isEmpty()) {
                                            binding?.noDataTip?.visibility = View.VISIBLE
                                        } else {
                                            binding?.noDataTip?.visibility = View.GONE
                                        }
                                    }, { throwable -> throwable.printStackTrace() },
                                        { },
                                        { disposable -> compositeDisposable?.add(disposable) })
                            },
                            cancelText = AppContextHolder.appContext.getResources().getString(ConfigR.string.cancel)
                        )
                        // A failure to show the popup is only logged, so the click never crashes
                        // the list.
                        try {
                            hintPopup.show(view, activity, "CloseRankPageFragment remove_iv showHintPopu")
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    R.id.video_call -> {
                        videoCall(girl)
                    }
                    else -> {}
                }
            }
        }
        binding?.rankList?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Example: with 20 rows, if item 19 is fully visible, 19 + 1 >= 20 holds, and a
                // downward scroll coming to rest requests the page at offset start.
                val lastVisibleItem = mLayoutManager?.findLastCompletelyVisibleItemPosition()
                // load the next page once the last item is reached while scrolling down
                if (!isLoad && (mAdapter?.data?.size ?: 0) >= REQUEST_COUNT
                    && lastVisibleItem!! + 1 >= (mAdapter?.data?.size
                        ?: 0) && mScrollDy > 0
                ) {
                    requestData(start)
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Only the latest delta is kept, so the direction seen in onScrollStateChanged is
                // that of the last scroll step.
                mScrollDy = dy
            }
        })
    }

    fun initView() {
        if (!showTop) {
            binding?.backView?.visibility = View.GONE
            binding?.bar?.visibility = View.GONE
        }
        initRecyclerView()

        binding?.rankRefresh?.setRefreshHeader(MaterialHeader(AppContextHolder.appContext))
        binding?.rankRefresh?.setOnRefreshListener {
            loadData()
        }
        binding?.deleteIv?.singleClick {
            // The toggle does nothing until the adapter exists. Each tap flips the mode, swaps the
            // icon, and redraws every row so each one picks up the new mode.
            mAdapter?.let {
                if (modifyStatus) {
                    modifyStatus = false
                    binding?.deleteIv?.setImageResource(ConfigR.drawable.ic_icon_delete)
                } else {
                    modifyStatus = true
                    binding?.deleteIv?.setImageResource(ConfigR.drawable.icon_modify_complete_white)
                }
                it.modifyStatus = modifyStatus
                it.notifyDataSetChanged()
            }
        }

        binding?.back?.singleClick {
            activity?.finish()
        }

        binding?.matchBtn?.singleClick {
            // Posts the showMsgList event before closing the hosting activity.
            RxBus.get().post("SHOW_MSG_LIST", EventTags.showMsgList)
            activity?.finish()
        }

        // The banner is attached now if its views are ready; otherwise AdManager.adListener is set
        // to attach it later, replacing any listener stored there before.
        if (AdManager.isConfigAvailable()) {
            if (AdManager.hasBannerViews) {
                // addBanner is inflated only while it still has a parent, which keeps it from
                // being inflated a second time.
                if (binding?.addBanner?.parent != null) {
                    val viewBanner = binding?.addBanner?.inflate()
                    viewBanner?.let {
                        admobBannerBinding = AdmobBannerBinding.bind(viewBanner)
                    }
                }
                // Bottom padding equal to the banner height keeps the list content above the
                // banner.
                binding?.contentCl?.setPadding(0, 0, 0, AdManager.bannerHeight)
                admobBannerBinding?.bannerAdContainer?.let {
                    AdManager.attachBannerToContainer(it)
                }
            } else {
                AdManager.adListener = (object : AdManager.AdCallback {
                    override fun onAdReady() {
                        if (binding?.addBanner?.parent != null) {
                            val viewBanner = binding?.addBanner?.inflate()
                            viewBanner?.let {
                                admobBannerBinding = AdmobBannerBinding.bind(viewBanner)
                            }
                        }
                        binding?.contentCl?.setPadding(0, 0, 0, AdManager.bannerHeight)
                        admobBannerBinding?.bannerAdContainer?.let {
                            AdManager.attachBannerToContainer(it)
                        }
                    }
                })
            }
        }
    }

    /**
     * Starts over from offset 0; used for the first load and for pull-to-refresh.
     */
    fun loadData() {
        start = 0
        requestData(start)
    }

    /**
     * The parameter shadows the field: it decides whether the reply replaces or extends the rows,
     * while the field is advanced afterwards.
     */
    private fun requestData(start: Int) {
        // Cancels any pending request, so a refresh drops a page load that is still in flight and
        // its reply can't append stale rows.
        mDisposable?.dispose()
        isLoad = true
        mDisposable =
            ApiLocator.getRelationList(start, REQUEST_COUNT, deviceId).subscribe({ relationList ->
                isLoad = false
                binding?.rankRefresh?.finishRefresh()
                // Offset 0 means a first page, which replaces all rows; any other offset appends
                // to them.
                if (start == 0) {
                    // On an empty first page the adapter rows are cleared and the empty tip and
                    // its image are shown.
                    if (relationList.itemList.isNullOrEmpty()) {
                        mAdapter?.data?.clear()
                        mAdapter?.notifyDataSetChanged()
                        binding?.noDataTip?.visibility = View.VISIBLE
                        context?.let {
                            ImageLoader2.with(it)
                                .asBitmap()
                                .load(ConfigR.drawable.close_girl_list_empty)
                                .into(object : SimpleTarget<Bitmap>() {
                                    override fun onResourceReady(
                                        resource: Bitmap,
                                        transition: Transition<in Bitmap>?
                                    ) {
                                        binding?.emptyImg?.setImageBitmap(resource)
                                    }
                                })
                        }
                    } else {
                        // Clearing before addData makes a refresh replace the rows instead of
                        // adding to them.
                        binding?.noDataTip?.visibility = View.GONE
                        mAdapter?.data?.clear()
                        mAdapter?.addData(relationList.itemList)
                    }
                } else {
                    // A null item list on a later page adds nothing.
                    relationList.itemList?.let { mAdapter?.addData(it) }
                }
                // An empty or null page leaves start unchanged, so the next qualifying scroll asks
                // for the same offset again.
                this.start += relationList.itemList?.size ?: 0
            }, { throwable ->
                isLoad = false
                binding?.rankRefresh?.finishRefresh()
                throwable.printStackTrace()
            })
    }

    /**
     * Logs a video_call click, records page names, then opens PlayVideoNewActivity for the girl.
     * It does nothing if the fragment has no context.
     */
    private fun toMessage(girl: Girl) {
        context?.let { mContext ->
            val jSONObject = JSONObject()
            // JSON or reporting errors are caught, so a logging failure never blocks the activity
            // launch.
            try {
                jSONObject.put(LogKeys.getEventTypeKey(), "video_call")
                jSONObject.put(LogKeys.elementKey(), "BUTTON")
                jSONObject.put(LogKeys.actionKey(), "REDIRECT")
                jSONObject.put("page_url_parameter", "title=rank")
                jSONObject.put("page_url", "show")
                // Prefers udid and falls back to authorId only when udid is null.
                jSONObject.put("author_id_str", (girl.udid ?: girl.authorId))
                jSONObject.put(LogKeys.localeKey(), girl.locale ?: "")
                UiLogHandler.getInstance().reportClick(jSONObject)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            SensorLogReporter.apply {
                setFirstPageName(PageNames.getFirstPageName())
                setSecondPageName(PageNames.getCurrentPageName())
                setTriggerPageDefault(PageNames.getFirstPageName())
                setPreviousPageDefault(PageNames.getCurrentPageName())
                setPreviousPageAlt(PageNames.getPageAltName())
            }
            val intent = Intent(mContext, PlayVideoNewActivity::class.java)
            with(PlayVideoNewActivity) {
                intent.putExtra(ARG_PARAM_DATA, girl)
                intent.putExtra(ARG_PARAM_VIDEO, -1)
                intent.putExtra(ARG_PARAM_PAGE_URL, "rank_page")
                intent.putExtra(IS_FROM_VERTICAL, true)
                intent.putExtra(ARG_PARAM_AUTHOR_GENDER, "female")
                // A blank type is sent as "mock".
                if (!girl.type.isNullOrBlank()) intent.putExtra(ARG_PARAM_AUTHOR_TYPE, girl.type)
                else intent.putExtra(ARG_PARAM_AUTHOR_TYPE, "mock")
                // Author id and udid each fall back to the other field when blank; e.g. authorId
                // "" with udid "u1" sends "u1" for both extras.
                if (!girl.authorId.isNullOrBlank()) intent.putExtra(
                    ARG_PARAM_AUTHOR_ID,
                    girl.authorId
                )
                else intent.putExtra(ARG_PARAM_AUTHOR_ID, girl.udid)
                if (!girl.udid.isNullOrBlank()) intent.putExtra(ARG_PARAM_AUTHOR_UDID, girl.udid)
                else intent.putExtra(ARG_PARAM_AUTHOR_UDID, girl.authorId)
                intent.putExtra(ARG_PARAM_AUTHOR_SOURCE_CHANNEL, "rank_page")
            }
            startActivity(intent)
        }
    }

    /**
     * Only entries whose type is "chatGirl" open AuthorDetailActivity with udid, avatar, nickname
     * and type; other types are ignored.
     */
    fun toProfile(item: Girl) {
        if (item.type == "chatGirl") {
            AuthorFragment.apply {
                val bundle = Bundle()
                bundle.putString(getAuthorUdidKey(), item.udid)
                bundle.putString(getAuthorAvatorKey(), item.avatar)
                bundle.putString(getAuthorNameKey(), item.nickname)
                bundle.putString(getAuthorTypeKey(), item.type)
                SensorLogReporter.apply {
                    setSecondPageName(PageNames.getCurrentPageName())
                    setFirstPageName(PageNames.getTriggerPageName())
                    setPreviousPageAlt(PageNames.getPageAltName())
                    setPreviousPageDefault(PageNames.getCurrentPageName())
                    setTriggerPageDefault(PageNames.getTriggerPageName())
                }
                val mintent = Intent(context, AuthorDetailActivity::class.java)
                mintent.putExtras(bundle)
                startActivity(mintent)
            }
        }
    }

    fun toVideoCall(girl: Girl) {
        // Once the time since sessionStart reaches CommonConfig's pageIndex value, a popup offers
        // a choice; before that, toMessage runs directly.
        if (System.currentTimeMillis() - CommonConfig.getInstance().sessionStart >= CommonConfig.getInstance().pageIndex) {
            activity?.let {
                // The first callback opens AddVipActivity with the call-discount key and the rank
                // video-call event key; the second goes on to toMessage.
                val popupView = PopuWindowsHint.showMakeVideoCallPop(it, girl, {
                    SensorLogReporter.apply {
                        setSecondPageName(PageNames.getCurrentPageName())
                        setFirstPageName(PageNames.getNextPageName())
                    }
                    val intent = Intent(context, AddVipActivity::class.java)
                    intent.putExtra("PARAMS_ARG2", VipPrivilegeKeys.getCallDiscount())
                    intent.putExtra("PARAMS_ARG1", EventKeys.getRankVideoCall())
                    startActivity(intent)
                }, { toMessage(girl) })
                activity?.window?.decorView?.let { decorView ->
                    popupView?.show(decorView, it, "showMakeVideoCallPopup CloseRankPageFragment")
                }
            }
            // Returns so toMessage is not also called. If there is no activity, nothing happens at
            // all.
            return
        }
        toMessage(girl)
    }

    fun videoCall(item: Girl) {
        // toVideoCall runs only inside the callback given to ViewUtils.checkAndRun, and it
        // receives the original item.
        ViewUtils.checkAndRun(activity, item, "rank_video_call") { girl ->
            toVideoCall(item)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        activity?.let {
            // Top padding equal to the status bar height keeps the content below the status bar.
            binding?.mainLayout?.setPadding(0, StatusBarHelper.getStatusBarHeight(it), 0, 0)
        }
        initView()
        loadData()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try {
            // The device id comes in as a string with a default of "0". If toInt throws, the catch
            // leaves deviceId at 0 and also skips reading showTop, which stays true.
            this.deviceId = arguments?.getString(ARG_DEVICE_ID, "0")?.toInt() ?: 0
            this.showTop = arguments?.getBoolean(ARG_SHOW_TOP, true) ?: true
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // binding stays nullable, and every use goes through safe calls, so code running without a
        // view does nothing.
        _binding = FragmentCloseGirlPageBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels a pending list request; delete requests are added to compositeDisposable
        // instead.
        if (mDisposable != null && !mDisposable!!.isDisposed) {
            mDisposable!!.dispose()
        }
    }

    override fun onResume() {
        super.onResume()
    }

    companion object {
        private const val ARG_DEVICE_ID = "deviceId"

        private const val ARG_SHOW_TOP = "ARG_SHOW_TOP"

        /**
         * Exposes the show-top key so callers can build the bundle passed to newInstance.
         */
        fun getShowTopKey(): String = ARG_SHOW_TOP

        @JvmStatic
        fun newInstance(bundle: Bundle?): CloseRankPageFragment = CloseRankPageFragment().apply {
            arguments = bundle
        }
    }
}
