package lover.heart.date.sweet.sweetdate.meet.recommend

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.constants.IntStatusCodes
import app.navigation.AppNavigator
import com.chad.library.adapter.base.delegate.BaseMultiTypeDelegate
import com.example.config.BusAction
import com.example.config.CommonConfig
import com.example.config.LinkClickUtils
import com.example.config.R
import com.example.config.base.fragment.BasePayFragment
import com.example.config.follow.FollowModule
import com.example.config.log.umeng.log.SensorLogReporter
import com.example.config.model.BannerModel
import com.example.config.model.Girl
import com.example.config.singleClick
import com.example.other.cpzone.CoupleZoneFragment
import event.FollowEvent
import io.reactivex.disposables.CompositeDisposable
import lover.heart.date.sweet.sweetdate.databinding.FragmentRecommendBinding
import lover.heart.date.sweet.sweetdate.databinding.RecommendEmptyLayoutBinding
import com.hwangjr.rxbus.RxBus
import lover.heart.date.sweet.sweetdate.R as AppR

/**
 * A two-column list of girls on the recommend screen (the hot, liked, new and popular tabs). The
 * list is paged by RecommendListPresenter for the tab's [fragmentType]; the cards are drawn by
 * RecommendAdapter. A card opens the girl's video page, its call button starts a call (or the
 * purchase before it), its follow button follows or unfollows her, and on the new and popular tabs
 * a blurred card asks a user without the privilege to buy VIP.
 */
abstract class RecommendBaseFragment : BasePayFragment(), RecommendView2 {

    /** The list each tab shows; RecommendListPresenter picks the request by it. */
    enum class FragmentType { HOT, LIKE, NEW, POPULAR }

    abstract val fragmentType: FragmentType

    /** The page name of the tab, used as its page and as the source of what it opens. */
    abstract val pageType: String

    /** The page name reported for the spending that starts from this tab. */
    abstract val consumptionStatisticsPageType: String

    /** Reads the tab's arguments before its list is built. */
    abstract fun getIntentData(args: Bundle?)

    private var _binding: FragmentRecommendBinding? = null
    val binding get() = _binding

    private var emptyBinding: RecommendEmptyLayoutBinding? = null
    var recommendAdapter: RecommendAdapter? = null
    lateinit var presenter: RecommendContract
    private var followModule: FollowModule? = null
    private var lastScrollDy = 0

    override val mCompositeDisposable: CompositeDisposable?
        get() = compositeDisposable

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        PAGE = pageType
        getIntentData(arguments)
        presenter = RecommendListPresenter(this, fragmentType)
        followModule = FollowModule(pageType, consumptionStatisticsPageType)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        _binding = FragmentRecommendBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    /** The first page loads when the tab is first shown. */
    override fun onFragmentFirstVisible() {
        super.onFragmentFirstVisible()
        presenter.refresh()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        followModule?.release()
        emptyBinding = null
    }

    open fun initView() {
        val rv = binding?.recommendRv ?: return
        val layoutManager = GridLayoutManager(context, 2)
        rv.layoutManager = layoutManager
        // The adapter outlives the view, so a recreated list keeps the items already loaded.
        val adapter = recommendAdapter ?: createAdapter().also { recommendAdapter = it }
        rv.adapter = adapter
        rv.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                lastScrollDy = dy
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // The next page is asked for when the last card shown is within 5 of the end
                // and the list was moving down.
                val last = layoutManager.findLastVisibleItemPosition()
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastScrollDy > 0 &&
                    last + 5 >= adapter.itemCount
                ) {
                    presenter.loadNextPage()
                }
            }
        })
        binding?.recommendRefresh?.setOnRefreshListener { presenter.refresh() }
        binding?.backTop?.visibility = View.GONE
    }

    private fun createAdapter(): RecommendAdapter {
        val adapter = RecommendAdapter(AppR.layout.item_recommend_layout, null, fragmentType)
        adapter.setMultiTypeDelegate(object : BaseMultiTypeDelegate<Girl>() {
            override fun getItemType(data: List<Girl>, position: Int): Int = data[position].recommendAdapterType
        }.apply {
            addItemType(IntStatusCodes.codeZero, AppR.layout.item_recommend_layout)
            addItemType(IntStatusCodes.codeOne, AppR.layout.item_recommend_party_banner)
            addItemType(IntStatusCodes.codeTwo, AppR.layout.item_square_banner_list_layout)
            addItemType(IntStatusCodes.codeThree, AppR.layout.item_recommend_native_ad)
            addItemType(IntStatusCodes.codeFour, AppR.layout.item_recommend_cp_space)
        })
        // Banners, the party banner and ads take the whole row; cards take one column.
        adapter.setGridSpanSizeLookup { _, viewType, _ ->
            when (viewType) {
                IntStatusCodes.codeOne, IntStatusCodes.codeTwo, IntStatusCodes.codeThree -> 2
                else -> 1
            }
        }
        adapter.setOnItemClickListener { _, view, position ->
            adapter.data.getOrNull(position)?.let { onCardClick(it, view, position) }
        }
        adapter.setOnItemChildClickListener { _, view, position ->
            adapter.data.getOrNull(position)?.let { onCardChildClick(it, view, position) }
        }
        return adapter
    }

    private fun onCardClick(girl: Girl, view: View, position: Int) {
        val activity = activity ?: return
        when {
            girl.feedCardItem != null -> openFeedCard(girl)
            girl.recommendAdapterType == IntStatusCodes.codeOne ->
                RxBus.get().post("OPEN_PARTY_ACTIVITY", "") // home opens the party rooms
            girl.recommendAdapterType == IntStatusCodes.codeFour ->
                girl.coupleSpaceCard?.let { card ->
                    AppNavigator.openCoupleZone(activity, Bundle().apply {
                        putString(CoupleZoneFragment.PARAM_USERID, card.userInfo?.udid)
                        putString(CoupleZoneFragment.PARAM_GIRLID, card.girlInfo?.udid)
                    })
                }
            isLockedForUser() -> lockVip(girl)
            girl.living -> AppNavigator.openLiveRoomFromGirl(girl, activity, pageType)
            else -> {
                SensorLogReporter.setFirstPageName(consumptionStatisticsPageType)
                AppNavigator.openVideoPlayer(activity, girl, pageType, position)
            }
        }
    }

    private fun onCardChildClick(girl: Girl, view: View, position: Int) {
        val activity = activity ?: return
        when (view.id) {
            AppR.id.to_follow_default -> {
                // The current state picks the direction; the FOLLOW_EVENT that follows updates the
                // card.
                followModule?.follow(
                    if (girl.liked) FollowModule.FollowType.UNFOLLOW else FollowModule.FollowType.FOLLOW,
                    girl.authorId,
                    girl.locale ?: "",
                    girl.nickname ?: ""
                )
            }

            AppR.id.to_message -> {
                SensorLogReporter.setFirstPageName(consumptionStatisticsPageType)
                AppNavigator.startVideoCallOrPurchase(activity, girl, pageType, view, position)
            }

            AppR.id.iv_recommend_bg -> {
                if (girl.feedCardItem != null) openFeedCard(girl) else lockVip(girl)
            }

            else -> onCardClick(girl, view, position)
        }
    }

    private fun openFeedCard(girl: Girl) {
        girl.feedCardItem?.uri?.let { LinkClickUtils.openLink("", it) }
    }

    /**
     * The new and popular tabs show blurred cards to users who are neither premium nor special,
     * as RecommendAdapter draws them.
     */
    private fun isLockedForUser(): Boolean =
        (fragmentType == FragmentType.NEW || fragmentType == FragmentType.POPULAR) &&
            !CommonConfig.getInstance().isVip() && CommonConfig.getInstance().isSpecialUser != true

    /**
     * Offers VIP to unlock the cards of this tab, with the girl whose card was tapped as the
     * reason.
     */
    fun lockVip(girl: Girl) {
        showBuyVipAndCoins(
            0, 0, "", "", "",
            "Unlock ${girl.nickname ?: "her"} with VIP",
            girl.authorId,
            girl.avatarList?.firstOrNull()?.url ?: "",
            "", "", 0,
            previousPage = pageType
        )
    }

    /** A reported girl leaves the list. */
    fun reportAuthorBase(udid: String?) {
        udid?.let { recommendAdapter?.removeById(it) }
    }

    /** A follow made anywhere updates the matching cards, with their animation. */
    fun showFollowState(followModel: FollowEvent) {
        recommendAdapter?.upDataLike(followModel.isFollowed, followModel.udid ?: "")
    }

    override fun showRefresh() {
        binding?.recommendRefresh?.isRefreshing = true
    }

    override fun hideRefresh() {
        binding?.recommendRefresh?.isRefreshing = false
    }

    override fun replaceList(
        girlList: ArrayList<Girl>,
        isContainsCachedVideoChatBanner: Boolean?,
        bannerList: ArrayList<BannerModel>?
    ) {
        emptyBinding?.emptyTip?.visibility = View.GONE
        binding?.recommendRv?.visibility = View.VISIBLE
        recommendAdapter?.replace(girlList)
    }

    override fun updateList(girlList: ArrayList<Girl>, bannerList: ArrayList<BannerModel>?) {
        recommendAdapter?.addData(girlList)
    }

    override fun clearList() {
        recommendAdapter?.replace(arrayListOf())
    }

    override fun checkError() {
        if ((recommendAdapter?.data?.size ?: 0) == 0) {
            showError()
        }
    }

    /**
     * The girls the backend recommends (the liked tab before any like): home shows them in the hot
     * girls dialog.
     */
    override fun showRecList(recGirlList: ArrayList<Girl>) {
        if (recGirlList.isNotEmpty()) RxBus.get().post(BusAction.SHOW_HOT_GIRL, recGirlList)
    }

    /**
     * Shows the empty layout (inflated once) in place of the list; its button loads the list
     * again.
     */
    override fun showError() {
        val activity = activity ?: return
        if (activity.isFinishing || activity.isDestroyed) return
        if (emptyBinding == null) {
            binding?.recommendVs?.inflate()?.let { emptyBinding = RecommendEmptyLayoutBinding.bind(it) }
        }
        emptyBinding?.emptyTip?.visibility = View.VISIBLE
        emptyBinding?.noDataTip?.text = resources.getString(R.string.fragment_recommend_tv5)
        emptyBinding?.refreshBtn?.singleClick { presenter.refresh() }
        binding?.recommendRv?.visibility = View.GONE
    }
}
