/*
 * Shows a paged list of girls for one backpack card, either the free type or another type, and
 * routes taps to a video call, a live room or an author profile. newInstance stores the type, card
 * id and previous page in arguments. onCreate reads them back and creates the presenter, then
 * onViewCreated runs initView. initView builds the list, loads the first page and wires refresh,
 * load-more and click handling, but only when both the id and the type are set. The view callbacks
 * replace, append or show an empty state with recommendations, and every navigation first writes
 * page names into SensorLogReporter.
 */
package lover.heart.date.sweet.sweetdate.backpack.calls

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import app.analytics.UserSession
import app.constants.CardTypes
import app.constants.FragmentNameKeys
import app.navigation.AppNavigator
import com.example.config.StatusBarHelper
import com.example.config.ViewUtils
import com.example.config.adapter.BackPackDialogAdapter
import com.example.config.base.fragment.BasePayFragment
import com.example.config.log.umeng.log.SensorLogReporter
import com.example.config.model.Girl
import com.example.config.singleClick
import com.example.config.view.SpaceItemDecoration
import com.example.config.view.pullloadmorerecyclerview.PullLoadMoreRecyclerView
import com.example.other.author.AuthorDetailActivity
import com.example.other.author.AuthorFragment
import com.example.other.play.PlayVideoNewActivity
import java.util.ArrayList
import lover.heart.date.sweet.sweetdate.R
import lover.heart.date.sweet.sweetdate.databinding.FragmentFreeOrDiscountBinding
import lover.heart.date.sweet.sweetdate.databinding.FreeOrDiscountEmptyBinding
import me.jessyan.autosize.utils.AutoSizeUtils

class FreeOrDiscountFragment : BasePayFragment(), BackpackListView {

    /**
     * Created only inside initView's guard, so while it is null replaceList and updateList do
     * nothing.
     */
    var adapter: FreeOrDiscountAdapter? = null

    /**
     * Compared with CardTypes.free to pick the title and the first-page tracking name; any other
     * value, including empty, takes the non-free branch.
     */
    var type = ""

    /**
     * -1 means no card id was supplied, and initView then skips list setup and loading.
     */
    var cardId = -1

    var previous_page = ""

    /**
     * Captured from SensorLogReporter when the view is set up and restored before a video call, so
     * the call reports the trigger page seen on entry.
     */
    var backPackTriggerPage = ""

    /**
     * Stays null until the empty-state stub is first inflated in replaceListEmpty.
     */
    private var freeOrDiscountEmptyBinding: FreeOrDiscountEmptyBinding? = null

    /**
     * Assigned in onCreate, which runs before onViewCreated calls initView, so it is set when
     * refreshData first uses it.
     */
    override lateinit var presenter: BackpackPresenter

    private var _binding: FragmentFreeOrDiscountBinding? = null

    /**
     * Every view access goes through ?. on this getter, so a call made while _binding is null does
     * nothing.
     */
    private val binding get() = _binding

    private fun initView() {
        activity?.let {
            // Pads the top bar by the status bar height so its content sits below the status bar.
            binding?.barCl?.setPadding(0,StatusBarHelper.getStatusBarHeight(it),0,0)
        }
        if (type == CardTypes.free) {
            binding?.titleTv?.text = resources.getString(com.example.config.R.string.backpack_title)
        } else {
            binding?.titleTv?.text = resources.getString(com.example.config.R.string.backpack_title1)
        }
        // Missing arguments give -1 or "" (see onCreate), which skips all of the setup below.
        if (cardId != -1 && type.isNotEmpty()) {
            backPackTriggerPage = SensorLogReporter.getTriggerPageAlt()
            adapter = FreeOrDiscountAdapter(type)
            binding?.listRv?.recyclerView?.layoutManager =
                LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            binding?.listRv?.recyclerView?.adapter = adapter
            binding?.listRv?.recyclerView?.addItemDecoration(
                SpaceItemDecoration(
                    0,
                    AutoSizeUtils.dp2px(context, 5f)
                )
            )
            // Loads the first page before the listeners exist; refresh and load-more then reuse
            // the same cardId and type.
            presenter.refreshData(cardId, type)
            binding?.listRv?.setOnPullLoadMoreListener(object: PullLoadMoreRecyclerView.LoadMoreListener{
                override fun onLoadMore() {
                    presenter.loadMoreData(cardId, type)
                }

                override fun onRefresh() {
                    presenter.refreshData(cardId, type)
                }
            })
            adapter?.setOnFreeOrDiscountItemClickListener(object :
                FreeOrDiscountAdapter.OnItemClickListener {
                override fun onItemClick(view: View, girl: Girl) {
                    // The to_message view starts a video call; a tap on any other view goes to the
                    // live room, or to the profile when the girl is not live.
                    if (view.id == R.id.to_message) {
                        // Order matters: the alt trigger is restored first, so the default trigger
                        // copied from it two lines later is the captured entry page.
                        SensorLogReporter.setTriggerPageAlt(backPackTriggerPage)
                        SensorLogReporter.setPreviousPageDefault(previous_page)
                        SensorLogReporter.setTriggerPageDefault(SensorLogReporter.getTriggerPageAlt())
                        activity?.let {
                            // The callback passes the girl it receives, with this card's type and
                            // id, to the call-or-purchase flow.
                            ViewUtils.startVideoCall(activity, girl, "backpack_video_call") { girl1 ->
                                AppNavigator.startVideoCallOrPurchase(it, girl1!!, type, view, cardId)
                            }
                        }
                    } else {
                        // A girl who is not live opens her author profile, and the return skips
                        // the live room.
                        if (!girl.living) {
                            toAuthor(girl)
                            return
                        }
                        // Both branches set the same second page; only the first page differs: the
                        // free page name for free cards and the general first page name for
                        // others.
                        if (type == CardTypes.free) {
                            SensorLogReporter.setSecondPageName(UserSession.getSecondPageName())
                            SensorLogReporter.setFirstPageName(UserSession.getFreePageName())
                        } else {
                            SensorLogReporter.setSecondPageName(UserSession.getSecondPageName())
                            SensorLogReporter.setFirstPageName(UserSession.getFirstPageName())
                        }
                        context?.let {
                            AppNavigator.openLiveRoomFromGirl(
                                girl,
                                it,
                                FragmentNameKeys.getRecommendFragment()
                            )
                        }
                    }
                }

            })
            // Registered inside the guard, so when the id or type is missing the back button gets
            // no handler here.
            binding?.back?.singleClick {
                activity?.finish()
            }
        }
    }

    /**
     * Passes udid, avatar, nickname, the fixed type "chatGirl" and this card's id to
     * AuthorDetailActivity as extras.
     */
    private fun toAuthor(girl: Girl) {
        val bundle = Bundle()
        bundle.putString(AuthorFragment.getAuthorUdidKey(), girl.udid)
        bundle.putString(AuthorFragment.getAuthorAvatorKey(), girl.avatar)
        bundle.putString(AuthorFragment.getAuthorNameKey(), girl.nickname)
        bundle.putString(AuthorFragment.getAuthorTypeKey(), "chatGirl")
        bundle.putInt(PlayVideoNewActivity.CARD_ID, cardId)
        // Record page tracking before opening the author profile
        SensorLogReporter.setTriggerPageAlt(UserSession.getTriggerPageName())
        SensorLogReporter.setSourcePageName(previous_page)
        if (type == CardTypes.free) {
            SensorLogReporter.setSecondPageName(UserSession.getSecondPageName())
            SensorLogReporter.setFirstPageName(UserSession.getFreePageName())
        } else {
            SensorLogReporter.setSecondPageName(UserSession.getSecondPageName())
            SensorLogReporter.setFirstPageName(UserSession.getFirstPageName())
        }
        // The two default setters below copy the source page and alt trigger set above, so they
        // must come after those setters.
        SensorLogReporter.setPreviousPageAlt(UserSession.getSecondPageName())
        SensorLogReporter.setPreviousPageDefault(SensorLogReporter.getSourcePageName())
        SensorLogReporter.setTriggerPageDefault(SensorLogReporter.getTriggerPageAlt())

        val intent = Intent(context, AuthorDetailActivity::class.java)
        intent.putExtras(bundle)
        // Nothing starts when the fragment has no context.
        context?.startActivity(intent)
    }

    override fun hideRefresh() {
        binding?.listRv?.stopRefreshing()
    }


    /**
     * Left empty, so an error shows nothing from this fragment.
     */
    override fun checkError() {
    }

    override fun showError() {
    }

    override fun replaceList(it: java.util.ArrayList<Girl>) {
        adapter?.setData(it)
    }

    override fun replaceListEmpty(
        girls: java.util.ArrayList<Girl>?,
        recommendEmptyDesc: String,
        guessLikeDesc: String
    ) {
        // A ViewStub has a parent only until it is inflated, so this inflates once and later calls
        // reuse freeOrDiscountEmptyBinding.
        if (binding?.emptyVs?.parent != null) {
            val view = binding?.emptyVs?.inflate()
            view?.let {
                freeOrDiscountEmptyBinding = FreeOrDiscountEmptyBinding.bind(it)
            }
        }
        // With recommendations, shows the guess section as a 3-column grid; with a null or empty
        // list it hides that section and leaves emptyTv unchanged.
        if (!girls.isNullOrEmpty()) {
            freeOrDiscountEmptyBinding?.guessTv?.visibility = View.VISIBLE
            freeOrDiscountEmptyBinding?.discountRl?.visibility = View.VISIBLE
            freeOrDiscountEmptyBinding?.emptyTv?.text = recommendEmptyDesc
            freeOrDiscountEmptyBinding?.guessTv?.text = guessLikeDesc
            freeOrDiscountEmptyBinding?.discountRl?.layoutManager = GridLayoutManager(context, 3)
            // A new adapter is built on every call, so the click listener below always reads the
            // latest girls list.
            val adapter = BackPackDialogAdapter(girls, "", 0)
            freeOrDiscountEmptyBinding?.discountRl?.adapter = adapter
            // The decoration is added only when none exists, because this method can run again and
            // decorations would stack.
            if (freeOrDiscountEmptyBinding?.discountRl?.itemDecorationCount == 0) {
                freeOrDiscountEmptyBinding?.discountRl?.addItemDecoration(
                    SpaceItemDecoration(
                        AutoSizeUtils.dp2px(context, 2.5f),
                        0
                    )
                )
            }
            adapter.setOnBackPackDialogItemClickListener(object : BackPackDialogAdapter.BackPackDialogItemClickListener {
                override fun onItemClick(view: View, position: Int) {
                    activity?.let {
                        // Passes -1 as the card id because these recommendations belong to no
                        // card.
                        AppNavigator.startVideoCallOrPurchase(it, girls[position], type, view, -1)
                    }
                }
            })
        } else {
            freeOrDiscountEmptyBinding?.guessTv?.visibility = View.GONE
            freeOrDiscountEmptyBinding?.discountRl?.visibility = View.GONE
        }
    }

    fun showRefresh() {
        binding?.listRv?.setRefreshing(true)
    }

    override fun updateList(it: java.util.ArrayList<Girl>) {
        adapter?.upData(it)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Absent arguments fall back to "" and -1, the values that make initView's guard false.
        type = arguments?.getString(PARAMS_TYPE, "") ?: ""
        cardId = arguments?.getInt(PARAMS_ID, -1) ?: -1
        previous_page = arguments?.getString(PREVIOUS_PAGE, "") ?: ""
        presenter = FreeOrDiscountPresenter(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment returns the root and the framework attaches
        // it.
        _binding = FragmentFreeOrDiscountBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    companion object {
        const val PARAMS_TYPE = "PARAMS_TYPE"

        const val PARAMS_ID = "PARAMS_ID"

        const val PREVIOUS_PAGE = "PREVIOUS_PAGE"

        /**
         * Stores under the same keys that onCreate reads, so a fragment built here passes
         * initView's guard when id is not -1 and activityType is not empty.
         */
        fun newInstance(activityType: String, id: Int, previous_page: String): FreeOrDiscountFragment {
            val fragment = FreeOrDiscountFragment()
            val bundle = Bundle()
            bundle.putString(PARAMS_TYPE, activityType)
            bundle.putInt(PARAMS_ID, id)
            bundle.putString(PREVIOUS_PAGE, previous_page)
            fragment.arguments = bundle
            return fragment
        }
    }
}
