/*
 * Shows the moments one user has posted in a two-column staggered grid with pull-to-refresh and
 * load-more. Pages are loaded through a MomentsPresenterImpl that is built with this fragment as
 * its view. newInstance packs the ids into arguments, and onCreate reads them back and builds the
 * presenter. onViewCreated then runs initView, which sets up the header and buttons, installs the
 * grid adapter and asks for the first page. Page results come back through replaceList and
 * updateList. Item clicks branch on the tapped view's id, and RxBus-tagged methods let other
 * screens remove items, trigger a refresh or update the badge.
 */
package lover.heart.date.sweet.sweetdate.square.my

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import network.ApiLocator
import com.example.PopuWindows.PopuWindowsHint
import com.example.coin.ui.add.AddVipActivity
import com.example.config.CommonConfig
import com.example.config.ChannelInfo
import com.example.config.ThreadUtil
import com.example.config.PopuWindows.HintPopup
import com.example.config.R
import com.example.config.StatusBarHelper
import com.example.config.base.fragment.BaseJavisFragment
import com.example.config.dialog.SquareReportDialog
import com.example.config.log.umeng.log.UiLogHandler
import com.example.config.log.umeng.log.SensorLogReporter
import com.example.config.log.umeng.log.SensorsLogSender
import com.example.config.model.Girl
import com.example.config.model.MomentsModelList
import com.example.config.singleClick
import com.example.config.view.pullloadmorerecyclerview.ViewPager2PullLoadMoreRecyclerView
import com.example.other.chat.fansContent.FansContentActivity
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import lover.heart.date.sweet.sweetdate.R as AppR
import lover.heart.date.sweet.sweetdate.databinding.CommonEmptyLayoutBinding
import lover.heart.date.sweet.sweetdate.databinding.FragmentMySquareItemBinding
import lover.heart.date.sweet.sweetdate.login.SelectLoginActivity
import lover.heart.date.sweet.sweetdate.square.SquareNotificationActivity
import lover.heart.date.sweet.sweetdate.square.SquareSendActivity
import lover.heart.date.sweet.sweetdate.square.adapter.SquareItemAdapter
import lover.heart.date.sweet.sweetdate.square.adapter.SquareStaggeredGridItemAdapter
import lover.heart.date.sweet.sweetdate.square.details.SquareDetailsActivity
import lover.heart.date.sweet.sweetdate.square.details.SquareDetailsFragment
import org.json.JSONObject
import constants.DetailSources
import tracking.EventParams
import app.constants.PageNames
import tracking.VipEntrances
import app.navigation.AppNavigator
import java.util.ArrayList

/**
 * Serves as the MomentsView for the presenter, so the override methods below are the view side of
 * that contract. View access goes through the nullable binding with ?. calls, so callbacks that
 * arrive after onDestroyView change nothing.
 */
class MySquareFragment : BaseJavisFragment(), MomentsView {
    private val TAG = MySquareFragment::class.java.simpleName
    /**
     * Assigned in onCreate. Reading a lateinit property earlier throws
     * UninitializedPropertyAccessException, so nothing before onCreate may use it.
     */
    override lateinit var presenter: MomentsPresenter
    /**
     * Holds the inflated layout from onCreateView until onDestroyView sets it back to null. This
     * way the fragment does not keep a destroyed view hierarchy alive.
     */
    private var _binding: FragmentMySquareItemBinding? = null
    /**
     * Nullable on purpose. Every binding?.x becomes a no-op while no view exists, for example when
     * a network reply lands after the view has been torn down.
     */
    private val binding get() = _binding
    /**
     * List adapter created by initListLinearLayoutView. replaceList, updateList and the delete and
     * report handlers reach it through ?. calls, so they skip it while it is null.
     */
    private var squareItemAdapter: SquareItemAdapter? = null
    /**
     * Grid adapter created by initStaggeredGridView. It is fed by the same presenter callbacks and
     * released in onDestroy.
     */
    private var staggeredGridItemAdapter: SquareStaggeredGridItemAdapter? = null
    /**
     * Profile id read from arguments. It is compared with the logged-in user's id to choose the
     * title and to decide whether the post button shows, and it is passed to every presenter load.
     */
    var deviceId: String? = null
    /**
     * Second id forwarded to the presenter's refresh and loadMore calls; null is sent as an empty
     * string.
     */
    var userUdid: String? = null
    /**
     * Read only by initView, where the value "author" selects the alternate other-user title.
     */
    var type: String? = null
    /**
     * Binding of the empty-state layout. It is created the first time empty(true) inflates the
     * stub, reused afterwards, and cleared in onDestroyView along with the main binding.
     */
    private var commonEmptyLayoutBinding: CommonEmptyLayoutBinding? = null
    companion object {
        /**
         * Argument keys shared by newInstance and onCreate. Both sides must use the same
         * constants, or onCreate reads back the empty default.
         */
        const val DEVICEID = "DEVICEID"
        const val USERUDID = "USERUDID"
        const val TYPE = "TYPE"
        /**
         * Stores the three values in the arguments Bundle, which the framework keeps when it
         * re-creates the fragment. Plain fields would be lost in that case.
         */
        fun newInstance(deviceId: String, userUdid: String, type: String) = MySquareFragment().apply {
            arguments = Bundle().apply {
                putString(DEVICEID, deviceId)
                putString(USERUDID, userUdid)
                putString(TYPE, type)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The presenter is built before any view exists, so initView can call loadMore on it
        // straight away.
        presenter = MomentsPresenterImpl(this)
        // getString with a default returns "" when the key is missing, but null when there are no
        // arguments at all. Later code treats null and "" the same way.
        deviceId = arguments?.getString(DEVICEID, "")
        userUdid = arguments?.getString(USERUDID, "")
        type = arguments?.getString(TYPE, "")
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated without attaching, because the fragment manager adds the returned root to the
        // container itself.
        _binding = FragmentMySquareItemBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // All view wiring starts here once the view exists, including the first page request.
        initView()
    }

    override fun onDestroy() {
        // Asks the grid adapter to release what it holds before the fragment itself is destroyed.
        staggeredGridItemAdapter?.release()
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The empty-state binding points into the old view tree, so it is dropped along with it.
        // The next empty(true) inflates a fresh one.
        commonEmptyLayoutBinding = null
        _binding = null
    }

    /**
     * Sets up a vertical single-column list with the simple item adapter and requests a page. Its
     * click handling follows the grid version's, with translation toggling added and without the
     * fans-content and blur cases.
     */
    private fun initListLinearLayoutView() {
        // The whole setup is skipped when the fragment is not attached, because the layout manager
        // and adapter need a Context.
        context?.let { context ->
            binding?.squareList?.recyclerView?.setLayoutManager(LinearLayoutManager(context, RecyclerView.VERTICAL, false))

            squareItemAdapter = SquareItemAdapter(context)
            binding?.squareList?.recyclerView?.setAdapter(squareItemAdapter)
            // The page is requested after the adapter is in place, so results arriving through
            // replaceList have an adapter to land in.
            presenter.loadMore(deviceId?:"",userUdid?:"")

            squareItemAdapter?.setSquareOnItemClickListener(object : SquareItemAdapter.SquareItemClickListener {
                override fun onItemClick(view: View, position: Int, data: MomentsModelList) {
                    // The adapter reports which child view was tapped, and that id picks the
                    // action. Any id not listed opens the detail screen.
                    when(view.id) {
                        AppR.id.item_translate -> {
                            // Flips a flag on the model object itself and redraws that row; the
                            // adapter decides how the flag is rendered.
                            data.isTranslate = !data.isTranslate
                            squareItemAdapter?.notifyItemChanged(position)
                        }
                        AppR.id.item_area -> {
                            // Page names are set on SensorLogReporter before navigating, so the
                            // author page's analytics record that it was reached from the moments
                            // user area.
                            this@MySquareFragment.context?.let { ctx ->
                                SensorLogReporter.setFirstPageName(PageNames.moments())
                                SensorLogReporter.setSecondPageName(PageNames.userArea())

                                SensorLogReporter.setSourcePageName(PageNames.moments())
                                SensorLogReporter.setPreviousPageAlt(PageNames.userArea())

                                AppNavigator.openAuthorDetail(ctx, data.user)
                            }
                        }
                        AppR.id.square_like_ll -> {
                            // Sends the opposite of the current state: a liked post gets a dislike
                            // call, any other post gets a like call. The model changes only on a
                            // reply with code 0. For example, a liked post with likeCount 5
                            // becomes unliked with 4. Any other code, or an error, leaves it
                            // untouched.
                            if(data.liked) {
                                // The request runs on the io scheduler and the result is handled
                                // on the main thread, where the model and adapter may be touched.
                                ApiLocator.getApi().squareDisLike(data.id).subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe({
                                        if (it != null && it.code == 0) {
                                            data.liked = false
                                            data.likeCount = data.likeCount - 1
                                            squareItemAdapter?.notifyItemChanged(position)
                                        }
                                    }, {

                                    }, {

                                    }, {
                                        // The subscription joins the inherited compositeDisposable
                                        // as soon as it starts, so clearing that container cancels
                                        // a request still in flight.
                                        compositeDisposable?.add(it)
                                    })
                            } else {
                                // Same pattern as the dislike branch: on code 0, liked becomes
                                // true and the count rises by one, for example from 5 to 6.
                                ApiLocator.getApi().squareLike(data.id).subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe({
                                        if (it != null && it.code == 0) {
                                            data.liked = true
                                            data.likeCount = data.likeCount + 1
                                            squareItemAdapter?.notifyItemChanged(position)
                                        }
                                    }, {

                                    }, {

                                    }, {
                                        compositeDisposable?.add(it)
                                    })
                            }
                        }
                        AppR.id.square_report -> {
                            // A post whose author udid equals ChannelInfo's user id gets a delete
                            // confirmation. Anyone else's post gets the report dialog.
                            activity?.let { activity ->
                                if(ChannelInfo.getUserId() == data.user.udid) {
                                    var tips1: String = resources.getString(R.string.square_pop_delete)
                                    var tips2: String = resources.getString(R.string.square_pop_delete_content)
                                    var confirmTips: String = resources.getString(R.string.pop_confirm)
                                    var leftTips: String = resources.getString(R.string.popu_show_no_coin_tv2)
                                    // Two-button popup whose callback sends the delete request. It
                                    // is shown only if creation returned a popup.
                                    var popuTmp: HintPopup? = PopuWindowsHint.createTwoButtonHint(
                                        activity,
                                        tips1, tips2,
                                        confirmTips, leftTips,
                                        {
                                            // The post leaves the screen only after the server
                                            // confirms with code 0. deleteSquare then also shows
                                            // the deleted hint and switches to the empty state
                                            // when no rows remain.
                                            ApiLocator.getApi().squareDel(data.id).subscribeOn(Schedulers.io())
                                                .observeOn(AndroidSchedulers.mainThread())
                                                .subscribe({
                                                    if (it != null && it.code == 0) {
                                                        deleteSquare(data)
                                                    }
                                                }, {},
                                                    {}, {
                                                        compositeDisposable?.add(it)
                                                    }
                                                )
                                        }
                                    )
                                    popuTmp?.let {
                                        it.show(view,activity,"MySquareFragment square_reportsssss")
                                    }
                                } else {
                                    this@MySquareFragment.activity?.apply {
                                        // Shown through the host activity's fragment manager under
                                        // the tag "SquareReportDialog".
                                        supportFragmentManager?.let { fm ->
                                            var dialog2 = SquareReportDialog.newInstance(data)
                                            dialog2.show(fm, "SquareReportDialog")
                                        }
                                    }
                                }
                            }
                        }
                        else -> {
                            // The detail screen receives the post id and author data as extras
                            // keyed by plain strings, so the receiving side must read exactly
                            // these keys.
                            var intent = Intent(context, SquareDetailsActivity::class.java)
                            intent.putExtra("SQUARE_ID", data.id)
                            intent.putExtra("AUTHOR_UDID", data.user.udid)
                            intent.putExtra("AUTHOR_COUNTRY", data.user.country)

                            // The source-channel extra tells the detail view it was opened from
                            // this screen. It uses the key that SquareDetailsFragment supplies.
                            intent.putExtra(SquareDetailsFragment.getSourceChannel(), DetailSources.mySquare())
                            startActivity(intent)
                        }
                    }
                }
            })
        }
    }

    /**
     * Grid counterpart of the list setup, and the one initView calls. It configures two columns on
     * the pull-load view, installs its own adapter and requests the first page.
     */
    private fun initStaggeredGridView() {
        context?.let { context ->
            binding?.squareList?.setStaggeredGridLayout(2)
            staggeredGridItemAdapter = SquareStaggeredGridItemAdapter(context)
            // Replaces whatever adapter the RecyclerView had, so rows shown come from this
            // adapter.
            binding?.squareList?.recyclerView?.adapter = staggeredGridItemAdapter
            presenter.loadMore(deviceId?:"", userUdid?:"")

            // Same id-based dispatch as the list listener, but without the translate case and with
            // extra handling for fans-only and blurred posts in the fallback branch.
            staggeredGridItemAdapter?.setSquareOnItemClickListener(object : SquareStaggeredGridItemAdapter.SquareItemAdapterListener {
                override fun onItemClick(view: View, position: Int, data: MomentsModelList) {
                    when(view.id) {
                        AppR.id.item_area -> {
                            this@MySquareFragment.context?.let { ctx ->
                                SensorLogReporter.setFirstPageName(PageNames.moments())
                                SensorLogReporter.setSecondPageName(PageNames.userArea())

                                SensorLogReporter.setSourcePageName(PageNames.moments())
                                SensorLogReporter.setPreviousPageAlt(PageNames.userArea())
                                AppNavigator.openAuthorDetail(ctx, data.user)
                            }
                        }
                        // Like toggling mirrors the list version, but the row is redrawn through
                        // the grid adapter at the same position.
                        AppR.id.square_like_ll -> {
                            if(data.liked) {
                                ApiLocator.getApi().squareDisLike(data.id).subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe({
                                        if (it != null && it.code == 0) {
                                            data.liked = false
                                            data.likeCount = data.likeCount - 1
                                            staggeredGridItemAdapter?.notifyItemChanged(position)
                                        }
                                    }, {

                                    }, {

                                    }, {
                                        compositeDisposable?.add(it)
                                    })
                            } else {
                                ApiLocator.getApi().squareLike(data.id).subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe({
                                        if (it != null && it.code == 0) {
                                            data.liked = true
                                            data.likeCount = data.likeCount + 1
                                            staggeredGridItemAdapter?.notifyItemChanged(position)
                                        }
                                    }, {

                                    }, {

                                    }, {
                                        compositeDisposable?.add(it)
                                    })
                            }
                        }
                        AppR.id.square_report -> {
                            // Own posts get the delete confirmation and other posts get the report
                            // dialog, exactly as in the list listener.
                            activity?.let { activity ->
                                if(ChannelInfo.getUserId() == data.user.udid) {
                                    var tips1: String = resources.getString(R.string.square_pop_delete)
                                    var tips2: String = resources.getString(R.string.square_pop_delete_content)
                                    var confirmTips: String = resources.getString(R.string.pop_confirm)
                                    var leftTips: String = resources.getString(R.string.popu_show_no_coin_tv2)
                                    var popuTmp: HintPopup? = PopuWindowsHint.createTwoButtonHint(activity,
                                        tips1, tips2, confirmTips, leftTips, {
                                                ApiLocator.getApi().squareDel(data.id).subscribeOn(Schedulers.io())
                                                    .observeOn(AndroidSchedulers.mainThread())
                                                    .subscribe({
                                                        if (it != null && it.code == 0) {
                                                            deleteSquare(data)
                                                        }
                                                    }, {

                                                    }, {

                                                    }, {
                                                        compositeDisposable?.add(it)
                                                    })
                                        }
                                    )
                                    popuTmp?.let {
                                        it.show(
                                            view,
                                            activity,
                                            "MySquareFragment square_report"
                                        )
                                    }
                                } else {
                                    this@MySquareFragment.activity?.apply {
                                        supportFragmentManager?.let { fm ->
                                            var dialog2 = SquareReportDialog.newInstance(data)
                                            dialog2.show(fm, "SquareReportDialog")
                                        }
                                    }
                                }
                            }
                        }
                        else -> {
                            // Compared with == true, so a null flag counts as false and the normal
                            // detail path is taken.
                            if(data.ifFansContent == true) {
                                // Builds a Girl from the post's author to hand to the fans-content
                                // screen; a null udid becomes an empty string.
                                var tmpData: Girl = Girl(
                                    data.user?.udid ?: "",
                                    data.user.avatar,
                                    data.user.nickname
                                ).apply {
                                locale = data.user.country
                                guardStatus = data.user.guardStatus
                            }
                                val intent = Intent(
                                    this@MySquareFragment.context,
                                    FansContentActivity::class.java
                                ).apply {
                                    putExtra(
                                        "ARG_PREVIOUS_PAGE",
                                        PageNames.moments()
                                    )
                                    // The Girl object travels as an intent extra, so it has to be
                                    // a type that Intent.putExtra accepts.
                                    putExtra("ARG_GIRL_DATA", tmpData)
                                }
                                startActivity(intent)
                            } else {
                                // The fallback tap has three outcomes. A blurred post seen by a
                                // non-VIP user opens a VIP upsell popup. A blurred post seen by a
                                // VIP calls refreshItem on that position instead of navigating. An
                                // unblurred post opens the detail screen.
                                if(data.showBlur == true && !CommonConfig.getInstance().isVip) {
                                    this@MySquareFragment.context?.let { ctx ->
                                        var popuTmp: HintPopup? = PopuWindowsHint.createOneButtonHint(ctx,
                                                resources.getString(R.string.unlock_moments_title),
                                                resources.getString(R.string.unlock_moments),
                                                resources.getString(R.string.fragment_swipe_card_become_vip),
                                                {
                                                    // Page names are set before the VIP screen starts,
                                                    // so its analytics attribute the visit to moments.
                                                    SensorLogReporter.setFirstPageName(PageNames.moments())
                                                    SensorLogReporter.setSecondPageName(PageNames.becomeVip())
                                                    var intent = Intent(this@MySquareFragment.context, AddVipActivity::class.java)
                                                    // The entrance value tells the VIP screen that this
                                                    // visit started from unlocking a moment.
                                                    intent.putExtra("PARAMS_ARG1", VipEntrances.momentUnlock())
                                                    startActivity(intent)
                                                })
                                        popuTmp?.let {
                                            // The popup is anchored to the list view rather than
                                            // to the tapped item.
                                            it.show(
                                                binding?.squareList!!,
                                                activity,
                                                "MySquareFragment squareItemOnClick"
                                            )
                                        }
                                    }
                                } else if(data.showBlur == true) {
                                    staggeredGridItemAdapter?.refreshItem(position)
                                } else {
                                    var intent =
                                        Intent(this@MySquareFragment.context, SquareDetailsActivity::class.java).apply {
                                            putExtra("SQUARE_ID", data.id)
                                            putExtra(
                                                "AUTHOR_UDID",
                                                data.user.udid
                                            )
                                            putExtra(
                                                "AUTHOR_COUNTRY",
                                                data.user.country
                                            )

                                            putExtra(SquareDetailsFragment.getSourceChannel(), DetailSources.mySquare())
                                        }
                                    startActivity(intent)
                                }
                            }
                        }
                    }
                }
            })
        }
    }

    private fun initView() {
        // Fitting the title bar to the status bar needs the host activity, so this step is skipped
        // when the fragment is detached.
        activity?.let { activity ->
            StatusBarHelper.fitStatusBar(activity, binding?.squareTitleCl!!)
        }
        binding?.clRoot?.setPadding(0,0,0,0)

        // Chooses the title in order. Viewing one's own profile (deviceId equals the user id as a
        // string) shows the "my moments" text. Otherwise a type of "author" shows the first
        // other-user text, and anything else the second. A deviceId of "" never passes the first
        // test.
        if(deviceId != null && deviceId != "" && CommonConfig.getInstance().getUserId().toString() == deviceId) {
            binding?.tvTitle?.text = resources.getString(R.string.square_my_moments)
        }else if(type != null && type != "" && type == "author") {
            binding?.tvTitle?.text = resources.getString(R.string.square_his_moments1)
        }else {
            binding?.tvTitle?.text = resources.getString(R.string.square_his_moments)
        }

        // The post button first logs a click event with entrance "moment_my". It then opens the
        // composer, or opens the login screen when CommonConfig.isLoaded is false.
        binding?.squareEditImage?.let {
            it.singleClick {
                val postJson = JSONObject()
                postJson.put(EventParams.entrance(), "moment_my")
                UiLogHandler.getInstance().reportEvent(SensorsLogSender.Events.click_moment_edit_button, postJson)
                if(CommonConfig.getInstance().isLoaded) {
                    startActivity(Intent(context, SquareSendActivity::class.java))
                }else {
                    startActivity(Intent(activity, SelectLoginActivity::class.java))
                }
            }
        }
        // The post button shows only on the user's own page and only while isInteractive is set.
        // showPostStatusBtn repeats the same check when its bus event arrives.
        if( CommonConfig.getInstance().isInteractive && deviceId != null
            && deviceId != "" && CommonConfig.getInstance().getUserId().toString() == deviceId
        ) {
            binding?.squareEditImage?.visibility = View.VISIBLE
        }else {
            binding?.squareEditImage?.visibility = View.GONE
        }

        binding?.ivNotification?.let {
            it.singleClick {
                startActivity(Intent(context, SquareNotificationActivity::class.java))
                // Opening notifications hides the badge at once and clears both flags in
                // CommonConfig, so the next initView does not show the badge again.
                binding?.notificationNum?.visibility = View.GONE
                CommonConfig.getInstance().setHasNewNotification(false)
                CommonConfig.getInstance().setSquareNotification(false)
            }
        }
        // The badge is restored from CommonConfig each time the view is created, showing the
        // stored count.
        if(CommonConfig.getInstance().isSquareNotification) {
            binding?.notificationNum?.visibility = View.VISIBLE
            binding?.notificationNum?.setText(CommonConfig.getInstance().getSquareNotificationNum().toString())
        }

        // Grid setup and the first load happen before the pull listener is attached. Refresh and
        // load-more both send the same ids, with null sent as "".
        initStaggeredGridView()
        binding?.squareList?.setOnPullLoadMoreListener(object : ViewPager2PullLoadMoreRecyclerView.PullLoadMoreListener {
            override fun onRefresh() {
                presenter.refresh(deviceId?:"", userUdid?:"")
            }

            override fun onLoadMore() {
                presenter.loadMore(deviceId?:"", userUdid?:"")
            }
        })
    }

    /**
     * Replaces the whole page. A non-empty list goes to both adapters. A null or empty list keeps
     * the old rows and only switches to the empty state.
     */
    override fun replaceList(it: ArrayList<MomentsModelList>?) {
        if(it != null && !it.isEmpty()) {
            staggeredGridItemAdapter?.setData(it)
            squareItemAdapter?.setData(it)
        }

        empty(it == null || it.isEmpty())
    }

    /**
     * Hands a later page to both adapters' upData without touching the empty state, so an empty
     * page leaves the screen as it was.
     */
    override fun updateList(its: ArrayList<MomentsModelList>) {
        staggeredGridItemAdapter?.upData(its)
        squareItemAdapter?.upData(its)
    }

    override fun showRefresh() {
        binding?.squareList?.setRefreshing(true)
    }

    override fun hideRefresh(){
        binding?.squareList?.stopRefreshing()
    }

    /**
     * Receives RxBus events tagged DELETE_SQUARE on the main thread. It is also called directly
     * after a successful delete request.
     */
    @Subscribe(tags = [Tag("DELETE_SQUARE")], thread = EventThread.MAIN_THREAD)
    fun deleteSquare(data: MomentsModelList) {
        // Shows the deleted hint and hides it again through ThreadUtil.postDelayed with 2000. The
        // hide goes through binding?, so it does nothing if the view is gone by then.
        binding?.hintDeleted?.visibility = View.VISIBLE
        ThreadUtil.postDelayed({
            binding?.hintDeleted?.visibility = View.GONE
        }, 2000)

        // Removal is tried on both adapters, because either one may be holding the rows.
        squareItemAdapter?.deleteItem(data)
        squareItemAdapter?.deleteItem(data)
        staggeredGridItemAdapter?.deleteItem(data)
        // Counts the remaining rows from the grid first, then the list. For example, grid 0 and
        // list 3 gives 3, while both 0 gives 0 and shows the empty state.
        val itemCount = if ((staggeredGridItemAdapter?.itemCount ?: 0) > 0) {
            staggeredGridItemAdapter?.itemCount!!
        } else if ((squareItemAdapter?.itemCount ?: 0) > 0) {
            squareItemAdapter?.itemCount!!
        } else {
            0
        }
        empty(itemCount == 0)
    }

    /**
     * Handles REPORT_SQUARE. The reported post leaves both adapters, the empty state is updated as
     * for deletes, and the report hint is shown with 2000 passed to postDelayed.
     */
    @Subscribe(tags = [Tag("REPORT_SQUARE")], thread = EventThread.MAIN_THREAD)
    fun reportSquare(data: MomentsModelList) {
        squareItemAdapter?.deleteItem(data)
        staggeredGridItemAdapter?.deleteItem(data)

        val itemCount = if ((staggeredGridItemAdapter?.itemCount ?: 0) > 0) {
            staggeredGridItemAdapter?.itemCount!!
        } else if ((squareItemAdapter?.itemCount ?: 0) > 0) {
            squareItemAdapter?.itemCount!!
        } else {
            0
        }
        empty(itemCount == 0)
        binding?.squareHint?.clRoot?.visibility = View.VISIBLE
        ThreadUtil.postDelayed({
            hideSquareHint()
        }, 2000)

    }

    private fun hideSquareHint() {
        binding?.squareHint?.clRoot?.visibility = View.GONE
    }

    /**
     * Any SQUARE_REFRESH event reloads from the first page; the payload string is ignored.
     */
    @Subscribe(tags = [Tag("SQUARE_REFRESH")], thread = EventThread.MAIN_THREAD)
    fun refresh(data: String) {
        presenter.refresh(deviceId?:"",userUdid?:"")
    }

    override fun checkError() {

    }

    /**
     * Switches between the list and the empty-state panel. The empty layout is inflated lazily
     * from a stub the first time it is needed.
     */
    fun empty(isEmpty: Boolean) {
        if(isEmpty) {
            binding?.squareList?.visibility = View.GONE
            // If the host activity is finishing or destroyed, the list is hidden but no empty
            // layout is inflated.
            if (activity?.isFinishing!! || activity?.isDestroyed!!) {
                return
            }
            var inflateView: View? = null
            // A ViewStub has a parent only until its first inflate, which replaces it in the tree.
            // Later calls find no parent, skip inflation and reuse commonEmptyLayoutBinding.
            if(binding?.squareEmptyIn?.parent != null) {
                inflateView = binding?.squareEmptyIn?.inflate()
            }
            if(inflateView != null) {
                commonEmptyLayoutBinding = CommonEmptyLayoutBinding.bind(inflateView)
            }
            commonEmptyLayoutBinding?.squareEmptyCl?.visibility = View.VISIBLE
            // The empty-state button closes the host activity.
            commonEmptyLayoutBinding?.squareEmptyBtn?.let {
                it.singleClick {
                    activity?.finish()
                }
            }
            commonEmptyLayoutBinding?.squareEmptyTv?.setText(resources.getString(R.string.moments_empty))
        }else {
            // Hiding the panel does nothing if it was never inflated, because
            // commonEmptyLayoutBinding is still null.
            binding?.squareList?.visibility = View.VISIBLE
            commonEmptyLayoutBinding?.squareEmptyCl?.visibility = View.GONE
        }
    }

    /**
     * Shows the badge with the event's string as the count, without updating the stored values in
     * CommonConfig.
     */
    @Subscribe(tags = [Tag("SQUARE_NOTIFICATION_NUM")], thread = EventThread.MAIN_THREAD)
    fun showNotificationNumber(data: String) {
        binding?.notificationNum?.visibility = View.VISIBLE
        binding?.notificationNum?.setText(data)
    }

    /**
     * When a SQUARE_SHOW_POST_STATUS_BTN event arrives, re-evaluates the post button with the same
     * rule as initView; the payload is ignored.
     */
    @Subscribe(tags = [Tag("SQUARE_SHOW_POST_STATUS_BTN")], thread = EventThread.MAIN_THREAD)
    fun showPostStatusBtn(data: String) {
        if( CommonConfig.getInstance().isInteractive && deviceId != null
            && deviceId != "" && CommonConfig.getInstance().getUserId().toString() == deviceId
        ) {
            binding?.squareEditImage?.visibility = View.VISIBLE
        }else {
            binding?.squareEditImage?.visibility = View.GONE
        }
    }

    /**
     * Exposes the inherited compositeDisposable, the same container that the like, dislike and
     * delete requests are added to.
     */
    override fun getmCompositeDisposable(): CompositeDisposable? {
        return compositeDisposable
    }
}
