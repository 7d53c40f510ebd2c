/*
 * Shows one tab of moment posts, chosen by momentsType, and lets the user like, report, delete,
 * translate or open each post. onCreate reads the tab type and creates the presenter and follow
 * module. onViewCreated then builds a two-column staggered grid and asks the presenter for the
 * first page. The presenter answers through the SquarePresenterCallback methods: replaceList for a
 * fresh list, updateList for the next page and hideRefresh to end the spinner. RxBus handlers for
 * follow, refresh, delete and report events keep the rows in step with actions taken on other
 * screens. Network subscriptions are added to compositeDisposable.
 */
package lover.heart.date.sweet.sweetdate.square

import app.analytics.EventKeys
import app.analytics.LogKeys
import app.analytics.UserSession
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.example.PopuWindows.PopuWindowsHint
import com.example.coin.ui.add.AddVipActivity
import com.example.config.ThreadUtil
import com.example.config.CommonConfig
import com.example.config.R as ConfigR
import com.example.config.ChannelInfo
import com.example.config.base.fragment.BaseJavisFragment
import com.example.config.dialog.SquareReportDialog
import com.example.config.follow.FollowModule
import com.example.config.log.umeng.log.SensorLogReporter
import com.example.config.log.umeng.log.SensorsLogSender
import com.example.config.log.umeng.log.UiLogHandler
import com.example.config.model.BannerModel
import com.example.config.model.Girl
import com.example.config.model.MomentsModelList
import com.example.config.model.MomentsUser
import com.example.config.singleClick
import com.example.config.view.WrapContentLinearLayoutManager
import com.example.config.view.pullloadmorerecyclerview.ViewPager2PullLoadMoreRecyclerView
import com.example.other.chat.fansContent.FansContentActivity
import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import app.constants.EntryChannelKeys
import app.constants.PageKeys
import app.constants.UserTabKeys
import app.constants.ZeroTwoCodes
import event.FollowEvent
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import lover.heart.date.sweet.sweetdate.R
import lover.heart.date.sweet.sweetdate.databinding.CommonEmptyLayoutBinding
import lover.heart.date.sweet.sweetdate.databinding.FragmentSquareItemBinding
import lover.heart.date.sweet.sweetdate.square.adapter.SquareItemAdapter
import lover.heart.date.sweet.sweetdate.square.adapter.SquareStaggeredGridItemAdapter
import lover.heart.date.sweet.sweetdate.square.details.SquareDetailsActivity
import lover.heart.date.sweet.sweetdate.square.details.SquareDetailsFragment
import app.navigation.AppNavigator
import app.network.ApiProvider
import org.json.JSONObject

/**
 * Implements SquarePresenterCallback so the presenter can push loaded pages, refresh state and its
 * disposable container back to this fragment.
 */
class SquareItemFragment : BaseJavisFragment(), SquarePresenterCallback {

    private val TAG = SquareItemFragment::class.java.simpleName

    /**
     * Set in onCreateView. Every view access goes through the nullable binding with safe calls, so
     * calls made before the view exists do nothing instead of crashing.
     */
    private var _binding: FragmentSquareItemBinding? = null
    private val binding: FragmentSquareItemBinding?
        get() = _binding
    /**
     * Bound the first time an empty result inflates the ViewStub, and null until then. A non-empty
     * result before that point therefore has no empty view to hide.
     */
    private var commonEmptyLayoutBinding: CommonEmptyLayoutBinding? = null
    /**
     * Both adapters are held at once. Data, delete and report updates go to each one that is
     * non-null, so whichever adapter the list uses stays current.
     */
    private var squareItemAdapter: SquareItemAdapter? = null
    private var staggeredGridItemAdapter: SquareStaggeredGridItemAdapter? = null

    private val ICON_MARGIN = 8

    /**
     * Assigned in onCreate. Calling loadData, refreshData or the SQUARE_REFRESH handler before
     * that throws UninitializedPropertyAccessException, because the property is lateinit.
     */
    override lateinit var presenter: SquareItemPresenter

    /**
     * Tab type passed to every presenter load and refresh. It is replaced from the fragment
     * arguments in onCreate and by any non-empty SQUARE_REFRESH payload.
     */
    var momentsType: String = UserTabKeys.getRecommend()

    /**
     * Guard that ignores further follow taps once one is in flight. It is set true on a follow tap
     * and reset to false in showFollowState, the FOLLOW_EVENT handler.
     */
    var clickFollow = false
    /**
     * Built in onCreate with the "Moments" source and the square entry channel. Its follow result
     * comes back as a FOLLOW_EVENT.
     */
    var followModule: FollowModule? = null

    companion object {
        const val ARG_ROLE_TYPE = "ARG_ROLE_TYPE"

        /**
         * Stores roleType under ARG_ROLE_TYPE. onCreate reads it back and uses the recommend type
         * when the argument is missing.
         */
        fun newInstance(roleType: String): SquareItemFragment {
            return SquareItemFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_ROLE_TYPE, roleType)
                }
            }
        }
    }

    /**
     * Sets up a vertical single-column list with SquareItemAdapter, starts the first load and
     * wires row clicks. It returns at once, doing nothing, when the fragment has no context.
     */
    private fun initListLinearLayoutView() {
        val context = context ?: return
        binding?.squareList?.recyclerView?.layoutManager =
            WrapContentLinearLayoutManager(context, RecyclerView.VERTICAL, false)

        squareItemAdapter = SquareItemAdapter(context)
        binding?.squareList?.recyclerView?.adapter = squareItemAdapter

        // The load starts only after the adapter is attached, so the replaceList call that follows
        // has an adapter to fill.
        presenter.loadData(momentsType)
        squareItemAdapter?.setSquareOnItemClickListener(object : SquareItemAdapter.SquareItemClickListener {
            override fun onItemClick(view: View, position: Int, momentsModelList: MomentsModelList) {
                // Routes the click by the id of the tapped child view. Any id not matched here
                // opens the post detail screen.
                when (view.getId()) {
                    R.id.square_report -> {
                        activity?.let {
                            // The current user's own post gets a delete confirmation popup. Anyone
                            // else's post opens the report dialog.
                            if (momentsModelList.user.udid == ChannelInfo.getUserId()) {
                                val title = resources.getString(ConfigR.string.square_pop_delete)
                                val contentTitle = resources.getString(ConfigR.string.square_pop_delete_content)
                                val top = resources.getString(ConfigR.string.pop_confirm)
                                val bottom = resources.getString(ConfigR.string.popu_show_no_coin_tv2)

                                // The confirm callback calls the delete API. Only a response with
                                // code 0 removes the row locally through deleteSquare, and error
                                // and completion callbacks are empty. The onSubscribe callback
                                // adds the Disposable to compositeDisposable.
                                val popup =
                                    PopuWindowsHint.showChoicePopup(it, title, contentTitle, top, bottom, {
                                        ApiProvider.getApi().squareDel(momentsModelList.id)
                                            .subscribeOn(Schedulers.io())
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .subscribe({ response ->
                                                if (response != null && response.code == 0) {
                                                    deleteSquare(momentsModelList)
                                                }
                                            }, {

                                            },{

                                            }, {
                                                compositeDisposable?.add(it)
                                            })
                                    })
                                popup.show(view, it, "square_reportsss")
                            } else {
                                activity?.let {
                                    SquareReportDialog.newInstance(momentsModelList)
                                        .show(it.getSupportFragmentManager(), "SquareReportDialog")
                                }
                            }
                        }
                    }
                    R.id.item_translate -> {
                        // Flips the per-post translate flag and redraws only that row, so the
                        // adapter can switch between original and translated text.
                        momentsModelList.isTranslate = !momentsModelList.isTranslate
                        squareItemAdapter?.notifyItemChanged(position)
                    }
                    R.id.square_like_ll -> {
                        // The current liked state picks unlike or like. Local state changes only
                        // after a code 0 reply. For example, liked = true with count 5 becomes
                        // liked = false with count 4 after a successful unlike, and the row at
                        // position is redrawn.
                        if (momentsModelList.liked) {
                            ApiProvider.getApi().squareDisLike(momentsModelList.id)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe({ response ->
                                    if (response != null && response.code == 0) {
                                        momentsModelList.liked = false
                                        momentsModelList.likeCount = momentsModelList.likeCount - 1
                                        squareItemAdapter?.notifyItemChanged(position)
                                    }
                                }, {

                                }, {

                                }, {
                                    compositeDisposable?.add(it)
                                })
                        } else {
                            // The tap_moment_like analytics event is built and sent only on the
                            // like path, before the request, with the post id, author id, page key
                            // "moment_tab" and author country.
                            val jsonObject = JSONObject().apply {
                                put(LogKeys.momentIdKey(), momentsModelList.id)
                                put(LogKeys.authorIdKey(), momentsModelList.user.udid)
                                put(LogKeys.getPageKey(), "moment_tab")
                                put(LogKeys.countryKey(), momentsModelList.user.country)
                            }
                            UiLogHandler.getInstance().reportEvent(SensorsLogSender.Events.tap_moment_like, jsonObject)

                            ApiProvider.getApi().squareLike(momentsModelList.id)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe({ response ->
                                    if (response != null && response.code == 0) {
                                        momentsModelList.liked = true
                                        momentsModelList.likeCount = momentsModelList.likeCount + 1
                                        squareItemAdapter?.notifyItemChanged(position)
                                    }
                                }, {

                                }, {

                                }, {
                                    compositeDisposable?.add(it)
                                })
                        }
                    }
                    R.id.item_follow_ll -> {
                        // While clickFollow is true, follow taps are dropped until a FOLLOW_EVENT
                        // arrives. If followModule is null, the flag is still set.
                        if (!clickFollow) {
                            clickFollow = true
                            // The author's current followed flag picks UNFOLLOW or FOLLOW. The row
                            // is not changed here; showFollowState updates it when the result
                            // event arrives.
                            if (momentsModelList.user.followed) {
                                followModule?.let {
                                    it.follow(
                                        FollowModule.FollowType.UNFOLLOW,
                                        momentsModelList.user.udid,
                                        momentsModelList.user.country,
                                        momentsModelList.user.nickname
                                    )
                                }
                            } else {
                                followModule?.let {
                                    it.follow(
                                        FollowModule.FollowType.FOLLOW,
                                        momentsModelList.user.udid,
                                        momentsModelList.user.country,
                                        momentsModelList.user.nickname
                                    )
                                }
                            }
                        }
                    }
                    R.id.item_area -> {
                        context?.let {
                            // Page-name fields are set before navigation so the author page's
                            // analytics record the square as their source.
                            SensorLogReporter.setSecondPageName(UserSession.squarePageName())
                            SensorLogReporter.setFirstPageName(UserSession.profilePageName())
                            SensorLogReporter.setPreviousPageAlt(UserSession.profileSourceName())
                            SensorLogReporter.setPreviousPageDefault(UserSession.squarePageName())
                            SensorLogReporter.setTriggerPageDefault(UserSession.profilePageName())
                            AppNavigator.openAuthorDetail(it, momentsModelList.user)
                        }
                    }
                    else -> {
                        // Opens the post detail screen with the moment tab as source channel, plus
                        // the post id, author udid and author country as extras.
                        val intent = Intent(context, SquareDetailsActivity::class.java)
                        intent.putExtra(SquareDetailsFragment.getSourceChannel(), PageKeys.getMomentTab())
                        intent.putExtra("SQUARE_ID", momentsModelList.id)
                        intent.putExtra("AUTHOR_UDID", momentsModelList.user.udid)
                        intent.putExtra("AUTHOR_COUNTRY", momentsModelList.user.country)

                        startActivity(intent)
                    }
                }
            }
        })
    }

    /**
     * Releases the staggered adapter first, then shows or hides the empty view. An empty list
     * inflates the stub once and makes the empty area retry loadData on tap. Every call also stops
     * the refresh spinner and hands the list to both adapters.
     */
    override fun replaceList(it: ArrayList<MomentsModelList>, bannerList: ArrayList<BannerModel>?) {
        staggeredGridItemAdapter?.release()
        if (it.isEmpty()) {
            // A ViewStub loses its parent once inflated. A non-null parent therefore means this is
            // the first empty result, and later empty results reuse commonEmptyLayoutBinding.
            if (binding?.squareEmptyIn?.parent != null) {
                val view = binding?.squareEmptyIn?.inflate()
                if (view != null) {
                    commonEmptyLayoutBinding = CommonEmptyLayoutBinding.bind(view)
                }
            }
            commonEmptyLayoutBinding?.squareEmptyCl?.visibility = View.VISIBLE
            commonEmptyLayoutBinding?.squareEmptyCl?.singleClick {
                presenter.loadData(momentsType)
            }
        } else {
            commonEmptyLayoutBinding?.squareEmptyCl?.visibility = View.GONE
        }
        // Only the SquareFragment.getType2() tab posts UPDATE_SQUARE_BANNER, and bannerList may be
        // null in that post.
        if (momentsType == SquareFragment.getType2()) RxBus.get().post("UPDATE_SQUARE_BANNER", bannerList)
        binding?.squareList?.stopRefreshing()

        squareItemAdapter?.setData(it)
        staggeredGridItemAdapter?.setData(it)
    }

    /**
     * Inserts a placeholder row at index 0 that carries bannerList, unless some row already has
     * the type-two adapterType. The list is changed in place. For example, [a, b] with no type-two
     * row becomes [placeholder, a, b], and a second call leaves it unchanged. An empty list is
     * never touched.
     */
    fun insertBannerList(datas: ArrayList<MomentsModelList>, bannerList: ArrayList<BannerModel>?) {
        if (datas.isNotEmpty()) {
            var haveBanner = false
            datas.forEach {
                if (it.adapterType == ZeroTwoCodes.getTwo()) {
                    haveBanner = true
                }
            }
            if (!haveBanner) {
                // Filled with empty strings, zeros and false. The adapterType set below is what
                // marks it as the banner row.
                val momentsModelList = MomentsModelList(
                    "", MomentsUser(
                        "", "", "", "", "", "name", "", "", false, ""
                    ), "moment content", "", "", ArrayList(), 0L, "", false, 0L, ""
                )
                momentsModelList.adapterType = ZeroTwoCodes.getTwo()
                momentsModelList.bannerList = bannerList
                datas.add(0, momentsModelList)
            }
        }
    }

    /**
     * Hands the next page to both adapters' upData, unlike replaceList, which replaces the data
     * with setData.
     */
    override fun updateList(its: ArrayList<MomentsModelList>) {
        squareItemAdapter?.upData(its)
        staggeredGridItemAdapter?.upData(its)
    }

    /**
     * Lets the presenter add its own request subscriptions to the fragment's compositeDisposable.
     */
    override fun getmCompositeDisposable(): CompositeDisposable? {
        return compositeDisposable
    }

    /**
     * Called by the presenter to end the pull-to-refresh spinner without changing the list.
     */
    override fun hideRefresh() {
        binding?.squareList?.stopRefreshing()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Falls back to the recommend type both when the key is absent and when there are no
        // arguments at all.
        momentsType = arguments?.getString(ARG_ROLE_TYPE, UserTabKeys.getRecommend()) ?: UserTabKeys.getRecommend()
        followModule = FollowModule("Moments", EntryChannelKeys.squareChannel())
        // Must run before onViewCreated, because initStaggeredGridView calls presenter.loadData
        // straight away.
        presenter = SquareItemPresenterImpl(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val viewDataBinding = FragmentSquareItemBinding
            .inflate(inflater, container, false)
        // Kept in _binding so every later view access reads it through the nullable binding
        // getter.
        this._binding = viewDataBinding
        return this._binding?.root
    }

    /**
     * Releases the staggered adapter before the base class tears down. replaceList also releases
     * it before each new list.
     */
    override fun onDestroy() {
        staggeredGridItemAdapter?.release()
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        // Stops the grid's animations while the fragment is not visible. onResume restarts them.
        staggeredGridItemAdapter?.stopAnim()
    }

    override fun onResume() {
        super.onResume()
        staggeredGridItemAdapter?.resumeAnim()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    /**
     * Builds the grid first, which also starts the first load, then wires pull-down to refreshData
     * and scroll-to-end to loadData with the current momentsType.
     */
    private fun initView() {
        initStaggeredGridView()
        binding?.squareList?.setLoadUi(false)
        binding?.squareList?.setOnPullLoadMoreListener(object : ViewPager2PullLoadMoreRecyclerView.PullLoadMoreListener {
            override fun onRefresh() {
                presenter.refreshData(momentsType)
            }

            override fun onLoadMore() {
                presenter.loadData(momentsType)
            }
        })
    }

    private fun initStaggeredGridView() {
        val context = context ?: return
        // Two columns. This returns early and leaves the list empty when the fragment has no
        // context.
        binding?.squareList?.setStaggeredGridLayout(2)

        staggeredGridItemAdapter = SquareStaggeredGridItemAdapter(context)
        binding?.squareList?.recyclerView?.adapter = staggeredGridItemAdapter

        // As in the linear setup, the load starts only once staggeredGridItemAdapter is attached,
        // so replaceList can fill it.
        presenter.loadData(momentsType)
        staggeredGridItemAdapter?.setSquareOnItemClickListener(object : SquareStaggeredGridItemAdapter.SquareItemAdapterListener {
            override fun onItemClick(view: View, position: Int, momentsModelList: MomentsModelList) {
                when (view.getId()) {
                    // Both report buttons behave the same: delete for the user's own post, report
                    // dialog otherwise.
                    R.id.square_report, R.id.square_report1 -> {
                        activity?.let {
                            if (momentsModelList.user.udid == ChannelInfo.getUserId()) {
                                val title = resources.getString(ConfigR.string.square_pop_delete)
                                val contentTitle = resources.getString(ConfigR.string.square_pop_delete_content)
                                val top = resources.getString(ConfigR.string.pop_confirm)
                                val bottom = resources.getString(ConfigR.string.popu_show_no_coin_tv2)

                                val popup =
                                    PopuWindowsHint.showChoicePopup(it, title, contentTitle, top, bottom, {
                                        ApiProvider.getApi().squareDel(momentsModelList.id)
                                            .subscribeOn(Schedulers.io())
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .subscribe({ response ->
                                                if (response != null && response.code == 0) {
                                                    // Same rule as the linear list: only a code 0 reply
                                                    // removes the post, through deleteSquare, which
                                                    // updates both adapters and shows the deleted hint.
                                                    deleteSquare(momentsModelList)
                                                }
                                            }, {

                                            },{

                                            }, {
                                                compositeDisposable?.add(it)
                                            })
                                    })
                                popup.show(view, it, "SquareItemFragment square_report")
                            } else {
                                activity?.let {
                                    SquareReportDialog.newInstance(momentsModelList)
                                        .show(it.getSupportFragmentManager(), "SquareReportDialog")
                                }
                            }
                        }
                    }
                    R.id.square_like_ll -> {
                        if (momentsModelList.liked) {
                            ApiProvider.getApi().squareDisLike(momentsModelList.id)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe({ response ->
                                    if (response != null && response.code == 0) {
                                        momentsModelList.liked = false
                                        momentsModelList.likeCount = momentsModelList.likeCount - 1
                                        // Same rule as the linear list: only a code 0 reply flips
                                        // liked and lowers likeCount by one, and only this grid
                                        // row is redrawn.
                                        staggeredGridItemAdapter?.notifyItemChanged(position)
                                    }
                                }, {

                                }, {

                                }, {
                                    compositeDisposable?.add(it)
                                })
                        } else {
                            val jsonObject = JSONObject().apply {
                                put(LogKeys.momentIdKey(), momentsModelList.id)
                                put(LogKeys.authorIdKey(), momentsModelList.user.udid)
                                put(LogKeys.getPageKey(), "moment_tab")
                                put(LogKeys.countryKey(), momentsModelList.user.country)
                            }
                            // Analytics for the like tap is sent before the request, so it is
                            // recorded even if the like then fails.
                            UiLogHandler.getInstance().reportEvent(SensorsLogSender.Events.tap_moment_like, jsonObject)

                            ApiProvider.getApi().squareLike(momentsModelList.id)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe({ response ->
                                    if (response != null && response.code == 0) {
                                        momentsModelList.liked = true
                                        momentsModelList.likeCount = momentsModelList.likeCount + 1
                                        staggeredGridItemAdapter?.notifyItemChanged(position)
                                    }
                                }, {

                                }, {

                                }, {
                                    compositeDisposable?.add(it)
                                })
                        }
                    }
                    R.id.item_area -> {
                        context?.let {
                            SensorLogReporter.setSecondPageName(UserSession.squarePageName())
                            SensorLogReporter.setFirstPageName(UserSession.profilePageName())
                            SensorLogReporter.setPreviousPageAlt(UserSession.profileSourceName())
                            SensorLogReporter.setPreviousPageDefault(UserSession.squarePageName())
                            SensorLogReporter.setTriggerPageDefault(UserSession.profilePageName())
                            // Sets the same page-name fields as the linear list before opening the
                            // author's profile.
                            AppNavigator.openAuthorDetail(it, momentsModelList.user)
                        }
                    }
                    else -> {
                        // 判断是否是粉丝贴文
                        if (momentsModelList.ifFansContent == true) {
                            // The fan-content screen gets the author as a Girl built from udid
                            // (empty when user is null), avatar and nickname, plus locale and
                            // guard status. It returns before the premium check below.
                            val author = Girl(
                                momentsModelList.user?.udid ?: "",
                                momentsModelList.user.avatar,
                                momentsModelList.user.nickname
                            )
                            author.locale = momentsModelList.user.country
                            author.guardStatus = momentsModelList.user.guardStatus

                            val intentFans = Intent(context, FansContentActivity::class.java).apply {
                                putExtra("ARG_GIRL_DATA", author)
                                putExtra("ARG_PREVIOUS_PAGE", UserSession.squarePageName())
                            }
                            startActivity(intentFans)
                            return
                        }

                        // 检查是否是高级贴文且用户未解锁
                        val isPremium = momentsModelList.showBlur == true

                        // A post whose showBlur is true opens only for VIP users. Other users get
                        // an upgrade popup, and a null or false showBlur goes straight to the
                        // detail screen.
                        if (isPremium && !CommonConfig.getInstance().isVip()) {
                            // 弹出升级提示
                            context?.let {
                                val title = resources.getString(ConfigR.string.unlock_moments_title)
                                val content = resources.getString(ConfigR.string.unlock_moments)
                                val btnText = resources.getString(ConfigR.string.fragment_swipe_card_become_vip)

                                // The popup's confirm button sets page names and opens
                                // AddVipActivity with the square VIP source, so the purchase flow
                                // knows where it started.
                                val popup = PopuWindowsHint.showConfirmPopup(it, title, content, btnText, {
                                    SensorLogReporter.setSecondPageName(UserSession.squarePageName())
                                    SensorLogReporter.setFirstPageName(UserSession.vipPageName())

                                    // 升级 VIP
                                    val intent = Intent(context, AddVipActivity::class.java).apply {
                                        putExtra("PARAMS_ARG1", EventKeys.squareVipSource())
                                    }
                                    startActivity(intent)
                                })
                                // The popup is anchored to the list view and shown only when
                                // showConfirmPopup returned one.
                                popup?.let { p ->
                                    p.show(binding!!.squareList, activity, "SquareItemFragment squareItemOnClick")
                                }
                            }
                        } else {
                            // 正常打开详情
                            val intent = Intent(context, SquareDetailsActivity::class.java)
                            intent.putExtra(SquareDetailsFragment.getSourceChannel(), PageKeys.getMomentTab())
                            intent.putExtra("SQUARE_ID", momentsModelList.id)
                            intent.putExtra("AUTHOR_UDID", momentsModelList.user.udid)
                            intent.putExtra("AUTHOR_COUNTRY", momentsModelList.user.country)
                            startActivity(intent)
                        }
                    }
                }
            }
        })
    }

    @Subscribe(tags = [Tag("FOLLOW_EVENT")], thread = EventThread.MAIN_THREAD)
    fun showFollowState(followModel: FollowEvent) {
        clickFollow = false
        squareItemAdapter?.upLike(followModel.isFollowed, followModel.udid)
    }

    fun showRefresh() {
        // Shows the pull-to-refresh spinner. replaceList and hideRefresh stop it again.
        binding?.squareList?.setRefreshing(true)
    }

    @Subscribe(tags = [Tag("SQUARE_REFRESH")], thread = EventThread.MAIN_THREAD)
    fun refresh(args: String?) {
        if (!args.isNullOrEmpty()) {
            momentsType = args
        }
        presenter.refreshData(momentsType)
    }

    @Subscribe(tags = [Tag("DELETE_SQUARE")], thread = EventThread.MAIN_THREAD)
    fun deleteSquare(args: MomentsModelList) {
        binding?.hintDeleted?.visibility = View.VISIBLE
        ThreadUtil.runOnMainThreadDelayed({
            binding?.hintDeleted?.visibility = View.GONE
        }, 2000L)
        squareItemAdapter?.deleteItem(args)
        staggeredGridItemAdapter?.deleteItem(args)
    }

    @Subscribe(tags = [Tag("REPORT_SQUARE")], thread = EventThread.MAIN_THREAD)
    fun reportSquare(args: MomentsModelList) {
        squareItemAdapter?.deleteItem(args)
        staggeredGridItemAdapter?.deleteItem(args)
        binding?.squareHint?.clRoot?.visibility = View.VISIBLE
        ThreadUtil.runOnMainThreadDelayed({
            binding?.squareHint?.clRoot?.visibility = View.GONE
        }, 2000L)
    }

    @Subscribe(tags = [Tag("REPORT_AUTHOR")], thread = EventThread.MAIN_THREAD)
    fun reportAuthor(authorId: String?) {
        squareItemAdapter?.deleteItemsByAuthorId(authorId)
        staggeredGridItemAdapter?.deleteItemsByAuthorId(authorId)
    }

    override fun checkError() {
    }
}
