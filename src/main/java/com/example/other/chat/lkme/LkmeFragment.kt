/*
 * Shows a two-column grid of users who liked the current account, and hides it behind an unlock
 * overlay while the account is not VIP. LkmePresenter is created in onCreate and reached through
 * the LkmeView callbacks. replaceList, updateList, showError and the refresh toggles decide which
 * of the list, noDataTip, the noNetworkTips panel, the swipe container, unlockBg and the lazily
 * inflated unLockVipView are visible. RxBus subscriber methods feed pushed list data and errors to
 * the presenter, remove reported authors, and react to VIP changes. The view is built in
 * onCreateView, but the adapter, listeners and first presenter.reset() wait until
 * onFragmentFirstVisible calls initView. Taps by users without access go to the inherited
 * showBuyVipAndCoins instead of opening the author page.
 */
package com.example.other.chat.lkme

import app.constants.EntryChannelKeys
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.IBinder
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.example.config.CacheKeyGlideUrl
import com.example.config.CommonConfig
import com.example.config.ImageLoader2
import com.example.config.AppContextHolder
import com.example.config.PayUtils
import com.example.config.R
import com.example.config.ViewUtils
import com.example.config.base.fragment.BasePayFragment
import com.example.config.coin.AddActivity
import com.example.config.log.umeng.log.SensorLogReporter
import com.example.config.log.umeng.log.SensorsLogSender
import com.example.config.log.umeng.log.UiLogHandler
import com.example.config.model.Girl
import com.example.config.model.GirlList
import com.example.config.singleClick
import com.example.config.view.CircleCropTransform
import com.example.config.view.SpaceItemDecoration
import com.example.config.view.SpeedGridLayoutManger
import com.example.other.CallNotificationManager
import com.example.other.author.AuthorDetailActivity
import com.example.other.author.AuthorFragment
import com.example.other.chat.detail.ChatDetailActivity
import com.example.other.databinding.FragmentLkmeBinding

import app.analytics.UserSession
import app.constants.EventTags
import app.constants.PurchaseSourceKeys
import app.constants.VipPrivilegeKeys

import com.hwangjr.rxbus.RxBus

import me.jessyan.autosize.utils.AutoSizeUtils

/***
 * 喜欢我了 fragment
 * **/
class LkmeFragment : BasePayFragment(), LkmeView {

    /**
     * Assigned only in onCreateView. Every view access goes through the nullable binding getter,
     * so callbacks and bus events that arrive with no view do nothing.
     */
    private var _binding: FragmentLkmeBinding? = null

    /**
     * Returns _binding as is. Callers must null-check it, which is why each view change below
     * repeats the binding != null test.
     */
    private val binding get() = _binding

    /**
     * Assigned in onCreate before any view callback. Being lateinit, reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    override lateinit var presenter: LkmeContract

    /**
     * Holds the two-span grid manager built in initList. It stays null until the list is first
     * initialised.
     */
    var ilkeLayoutManager: LinearLayoutManager? = null

    /**
     * Sets the inherited PAGE and buyType fields. PAGE is later passed as the page argument of the
     * countdown popup in the unlock click handler.
     */
    init {
        PAGE = "like_me"
        buyType = "coinsPerVideoCall"
    }

    /**
     * Shows the error state when the list has no adapter yet or its adapter is empty. With one or
     * more items it changes nothing, so loaded data stays on screen.
     */
    override fun checkError() {
        val bindingnotNull = binding
        if (bindingnotNull?.list!! != null) {
            var adapter =
                if (binding != null && binding!!.list != null) binding!!.list.adapter else {
                    null
                }
            // A null adapter means initList has not run, so there is nothing to count and the
            // error state is shown at once.
            if (adapter == null) {
                showError()
                return
            } else {
                if (adapter!!.itemCount == 0) {
                    showError()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The presenter receives this fragment as its view, so its results come back through
        // replaceList, updateList, showError and the refresh methods.
        presenter = LkmePresenter(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager attaches the returned root itself.
        _binding = FragmentLkmeBinding.inflate(inflater, container, false)
        // Clearing the overlay reference forces updateTvChargeTipVisibility to inflate noVipView
        // from this new binding instead of reusing a view from an earlier layout. Until then
        // showNormal returns early.
        unLockVipView = null
        return if (binding != null) {
            binding!!.getRoot()
        } else {
            null
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    /**
     * The list, its listeners and the first presenter.reset() are deferred to first visibility
     * rather than onViewCreated, so an unseen tab does not start loading.
     */
    override fun onFragmentFirstVisible() {
        super.onFragmentFirstVisible()
        initView()
    }

    /**
     * Re-checks VIP status every time the fragment becomes visible, so a purchase made elsewhere
     * removes the overlay. Becoming hidden changes nothing.
     */
    override fun onFragmentVisibleChange(isVisible: Boolean) {
        super.onFragmentVisibleChange(isVisible)
        if (isVisible) {
            if (CommonConfig.AccountManager.getInstance().isVip()) {
                showNormal()
                return
            }
            showNoVip()
        }
    }

    companion object {
        private val ARG_PARAM1: String = "param1"
        private val ARG_PARAM2: String = "param2"
        private val ARG_PARAM3: String = "param3"
        private val ARG_PARAM4: String = "from"

        /**
         * Creates a new fragment with the given arguments.
         */
        @JvmStatic
        fun newInstance(bundle: Bundle?): LkmeFragment {
            // The given bundle, which may be null, becomes the arguments unchanged.
            val fragment = LkmeFragment()
            fragment.setArguments(bundle)
            return fragment
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs the inherited resetWindow on every resume, not only on first creation.
        resetWindow()
    }

    @com.hwangjr.rxbus.annotation.Subscribe(
        thread = com.hwangjr.rxbus.thread.EventThread.MAIN_THREAD,
        tags = [com.hwangjr.rxbus.annotation.Tag(value = "REPORT_AUTHOR")]
    )
    /**
     * Removes the reported author from the grid by udid. It is ignored when the udid is null, when
     * there is no view, or when initList has not yet installed an adapter. The cast relies on
     * initList being the only code here that sets the adapter.
     */
    fun reportAuthor(udid: String?) {
        if (udid != null) {
            val bindingnotNull = binding
            if (bindingnotNull != null && bindingnotNull.list != null) {
                var adapter =
                    if (binding != null && binding!!.list != null) binding!!.list.adapter else {
                        null
                    }
                if (adapter != null) {
                    (adapter as LkmeAdapterNew).removeById(udid)
                }
            }
        }
    }

    @com.hwangjr.rxbus.annotation.Subscribe(
        thread = com.hwangjr.rxbus.thread.EventThread.MAIN_THREAD,
        tags = [com.hwangjr.rxbus.annotation.Tag(value = "UPDATE_LIKEME_LIST")]
    )
    /**
     * Pushed list data goes to the presenter rather than straight into the adapter. Any change on
     * screen then arrives through the LkmeView callbacks.
     */
    fun updateLikeMeList(i: GirlList) {
        presenter.onDataLoaded(i)
    }

    @com.hwangjr.rxbus.annotation.Subscribe(
        thread = com.hwangjr.rxbus.thread.EventThread.MAIN_THREAD,
        tags = [com.hwangjr.rxbus.annotation.Tag(value = "UPDATE_LIKEME_LIST_ERROR")]
    )
    /**
     * The payload is not read. Every error event leads to presenter.onLoadError.
     */
    fun updateLikemeListError(i: GirlList) {
        presenter.onLoadError()
    }

    @com.hwangjr.rxbus.annotation.Subscribe(
        thread = com.hwangjr.rxbus.thread.EventThread.MAIN_THREAD,
        tags = [com.hwangjr.rxbus.annotation.Tag(value = "SHOW_MSG_LIST")]
    )
    /**
     * Acts only when the payload equals EventTags.msgListTab(). It replaces the grid contents with
     * CallNotificationManager.getHandledLikes() and then applies the same visibility rules as
     * replaceList.
     */
    fun switchTab(i: String) {
        if (i == EventTags.msgListTab()) {
            val bindingnotNull = binding
            if (bindingnotNull != null && bindingnotNull.list != null) {
                var adapter =
                    if (binding != null && binding!!.list != null) binding!!.list.adapter else {
                        null
                    }
                if (adapter != null) {
                    (adapter as LkmeAdapterNew).replace(CallNotificationManager.getHandledLikes())
                    if (CommonConfig.AccountManager.getInstance().isVip()) {
                        // For VIP users, a non-empty handled list shows the grid. An empty one
                        // shows noDataTip and hides both the grid and the no-network panel, so
                        // only one empty-state message is visible.
                        if (CallNotificationManager.getHandledLikes().isNotEmpty()) {
                            if (binding != null && binding!!.noDataTip != null) {
                                binding!!.noDataTip.visibility = View.GONE
                            }
                            if (binding != null && binding!!.list != null) {
                                binding!!.list.visibility = View.VISIBLE
                            }
                        } else {
                            if (binding != null && binding!!.noNetworkTips != null &&
                                binding!!.noNetworkTips.noDataCl != null
                            ) {
                                binding!!.noNetworkTips.noDataCl.visibility = View.GONE
                            }
                            if (binding != null && binding!!.noDataTip != null) {
                                binding!!.noDataTip.visibility = View.VISIBLE
                            }
                            if (binding != null && binding!!.list != null) {
                                binding!!.list.visibility = View.GONE
                            }
                        }
                        showNormal()
                    } else {
                        // Non-VIP users still get the new contents in the adapter, but the overlay
                        // stays in front of them.
                        showNoVip()
                    }
                }
            }
        }
    }

    @com.hwangjr.rxbus.annotation.Subscribe(
        thread = com.hwangjr.rxbus.thread.EventThread.MAIN_THREAD,
        tags = [com.hwangjr.rxbus.annotation.Tag(value = "UPDATE_UNREAD")]
    )
    fun updateUnread(i: String) {
    }

    @com.hwangjr.rxbus.annotation.Subscribe(
        thread = com.hwangjr.rxbus.thread.EventThread.MAIN_THREAD,
        tags = [com.hwangjr.rxbus.annotation.Tag(value = "UPDATE_TASK")]
    )
    /**
     * This event can only remove the overlay, and only when the account is now VIP. It never shows
     * the overlay.
     */
    fun hideNoVipNew(i: String) {
        if (CommonConfig.AccountManager.getInstance().isVip()) {
            showNormal()
        }
    }

    @com.hwangjr.rxbus.annotation.Subscribe(
        thread = com.hwangjr.rxbus.thread.EventThread.MAIN_THREAD,
        tags = [com.hwangjr.rxbus.annotation.Tag(value = "CHARGE_VIP")]
    )
    /**
     * Unlike the UPDATE_TASK handler, this hides the overlay without checking isVip.
     */
    fun hideNoVip(i: String) {
        showNormal()
    }

    /**
     * Replaces the whole grid. If no adapter exists yet, initList builds one first. Because
     * initList ends with presenter.reset(), a replace that arrives before first visibility also
     * starts a reload.
     */
    override fun replaceList(data: List<Girl>) {
        val bindingnotNull = binding
        if (bindingnotNull == null) {
            return
        }
        if (binding != null && binding!!.list != null) {
            if (binding!!.list.adapter == null) {
                initList()
            }
            var adapter = binding!!.list.adapter
            if (adapter != null) {
                (adapter as LkmeAdapterNew).replace(data)
                if (CommonConfig.AccountManager.getInstance().isVip()) {
                    // The choice uses the incoming data, not the adapter count. Replacing 10 items
                    // with an empty list therefore switches to the no-data tip.
                    if (data.isNotEmpty()) {
                        if (binding != null && binding!!.noDataTip != null) {
                            binding!!.noDataTip.visibility = View.GONE
                        }
                        if (binding != null && binding!!.list != null) {
                            binding!!.list.visibility = View.VISIBLE
                        }
                    } else {
                        if (binding != null && binding!!.noNetworkTips != null &&
                            binding!!.noNetworkTips.noDataCl != null
                        ) {
                            binding!!.noNetworkTips.noDataCl.visibility = View.GONE
                        }
                        if (binding != null && binding!!.noDataTip != null) {
                            binding!!.noDataTip.visibility = View.VISIBLE
                        }
                        if (binding != null && binding!!.list != null) {
                            binding!!.list.visibility = View.GONE
                        }
                    }
                    showNormal()
                } else {
                    showNoVip()
                }
            }
        }
    }

    /**
     * Appends a page to the grid. Unlike replaceList it does not create an adapter, so data
     * arriving before initList has run is dropped.
     */
    override fun updateList(data: List<Girl>) {
        val bindingnotNull = binding
        if (bindingnotNull == null) {
            return
        }
        if (binding != null && binding!!.list != null) {
            var adapter = binding!!.list.adapter
            if (adapter != null) {
                (adapter as LkmeAdapterNew).addData(data)
                if (CommonConfig.AccountManager.getInstance().isVip()) {
                    // This branch checks the adapter's total count after the append. For example,
                    // appending an empty page to 10 shown items keeps the grid visible because
                    // itemCount is 10.
                    if (adapter.itemCount > 0) {
                        if (binding != null && binding!!.noDataTip != null) {
                            binding!!.noDataTip.visibility = View.GONE
                        }
                        if (binding != null && binding!!.list != null) {
                            binding!!.list.visibility = View.VISIBLE
                        }
                    } else {
                        if (binding != null && binding!!.noNetworkTips != null &&
                            binding!!.noNetworkTips.noDataCl != null
                        ) {
                            binding!!.noNetworkTips.noDataCl.visibility = View.GONE
                        }
                        if (binding != null && binding!!.noDataTip != null) {
                            binding!!.noDataTip.visibility = View.VISIBLE
                        }
                        if (binding != null && binding!!.list != null) {
                            binding!!.list.visibility = View.GONE
                        }
                    }
                    showNormal()
                } else {
                    showNoVip()
                }
            }
        }
    }

    /**
     * Builds a vertical grid with 2 spans, an LkmeAdapterNew whose listener gates clicks on
     * account status, and a spacing decoration. It then asks the presenter to reload. Both callers
     * run it only while the adapter is null, so the decoration is added once per view.
     */
    private fun initList() {
        if (binding != null) {
            var recyclerView = binding!!.list
            if (recyclerView != null) {
                var context = recyclerView.getContext()
                ilkeLayoutManager =
                    SpeedGridLayoutManger(context, 2, RecyclerView.VERTICAL, false)
                recyclerView.setLayoutManager(ilkeLayoutManager)
                var adapter = LkmeAdapterNew(false,
                    object : LkmeAdapterNew.LkmeListener {
                        // Tapping an item opens the author page only for VIP users. Others get the
                        // purchase dialog with the "unlock_like_me" source and the tv4 text.
                        override fun onItemClick(girl: Girl) {
                            if (!CommonConfig.AccountManager.getInstance().isVip()) {
                                showBuyVipAndCoins(
                                    0,
                                    0,
                                    recyclerView.resources.getString(R.string.Buy_Vip_And_Coins_tv1),
                                    recyclerView.resources.getString(R.string.Buy_Vip_And_Coins_tv2),
                                    "",
                                    "unlock_like_me",
                                    "0",
                                    "",
                                    "",
                                    recyclerView.resources.getString(R.string.Buy_Vip_And_Coins_tv4),
                                    0,
                                    true,
                                    "",
                                    EntryChannelKeys.other,
                                    VipPrivilegeKeys.getWhoLikeMe(),
                                    null,
                                    "",
                                    UserSession.currentPage()
                                )
                                return
                            }
                            toAuthor(girl)
                        }

                        // The video-call tap is gated by isVideoCallUnlocked, not isVip. Without
                        // that flag the dialog opens with the "video_call" source, the tv3 text
                        // and false where the item tap passes true.
                        override fun onVideoCallClick(girl: Girl) {
                            if (CommonConfig.AccountManager.getInstance()
                                    .isVideoCallUnlocked()
                            ) {
                                toAuthor(girl)
                                return
                            }
                            showBuyVipAndCoins(
                                0,
                                0,
                                recyclerView.resources.getString(R.string.Buy_Vip_And_Coins_tv1),
                                recyclerView.resources.getString(R.string.Buy_Vip_And_Coins_tv2),
                                "",
                                "video_call",
                                "0",
                                "",
                                "",
                                recyclerView.resources.getString(R.string.Buy_Vip_And_Coins_tv3),
                                0,
                                false,
                                "",
                                EntryChannelKeys.other,
                                VipPrivilegeKeys.getWhoLikeMe(),
                                null,
                                "",
                                UserSession.currentPage()
                            )
                        }

                        /**
                         * 没有喜欢列表数据
                         * */
                        override fun showNoData() {
                            // Called by the adapter when it has nothing to show. VIP users see
                            // noDataTip instead of the no-network panel; the grid's own visibility
                            // is left as it is. Non-VIP users get the overlay.
                            if (CommonConfig.AccountManager.getInstance().isVip()) {
                                if (binding != null && binding!!.noDataTip != null
                                ) {
                                    binding!!.noDataTip.visibility = View.VISIBLE
                                }
                                if (binding != null && binding!!.noNetworkTips != null &&
                                    binding!!.noNetworkTips.noDataCl != null
                                ) {
                                    binding!!.noNetworkTips.noDataCl.visibility = View.GONE
                                }
                                showNormal()
                            } else {
                                showNoVip()
                            }
                        }
                    })
                // Set before the adapter is attached, so the first bind already uses the status
                // display.
                adapter.isShowStatus = true
                recyclerView.setAdapter(adapter)
                // A freshly built adapter is normally empty. VIP users therefore see the no-data
                // tip right away, until the presenter's reload delivers items through replaceList
                // or updateList.
                if (adapter.getItemCount() == 0) {
                    if (CommonConfig.AccountManager.getInstance().isVip()) {
                        // showNormal does nothing while the overlay has never been inflated, so
                        // this only hides an overlay that already exists.
                        showNormal()
                        if (binding != null && binding!!.noDataTip != null) {
                            binding!!.noDataTip.visibility = View.VISIBLE
                        }
                        if (binding != null && binding!!.noNetworkTips != null &&
                            binding!!.noNetworkTips.noDataCl != null
                        ) {
                            binding!!.noNetworkTips.noDataCl.visibility = View.GONE
                        }
                    }
                }
                // Adds 3dp as the first spacing argument and 0dp as the second, converted with the
                // app context.
                recyclerView
                    .addItemDecoration(
                        SpaceItemDecoration(
                            AutoSizeUtils.dp2px(
                                AppContextHolder.appContext,
                                3f
                            ),
                            AutoSizeUtils.dp2px(
                                AppContextHolder.appContext,
                                0f
                            )
                        )
                    )
            }
        }
        // Runs outside the binding check, so the reload request is made even when no view exists.
        presenter.reset()
    }

    private fun hideSoftInput() {
        var imm =
            getContext()?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        var token: IBinder? = null
        if (activity != null) {
            if (activity!!.getWindow() != null) {
                var decorView = activity!!.getWindow()!!.getDecorView()
                if (decorView != null) {
                    token = decorView.windowToken
                }
            }
        }
        imm.hideSoftInputFromWindow(token, 0)
    }

    private fun toMsg(item: Girl) {
        SensorLogReporter.setSecondPageName(UserSession.currentPage())
        SensorLogReporter.setFirstPageName(UserSession.getTriggerPage())
        SensorLogReporter.setPreviousPageAlt(UserSession.getSourcePage())
        SensorLogReporter.setPreviousPageDefault(UserSession.currentPage())
        SensorLogReporter.setTriggerPageDefault(UserSession.getTriggerPage())
        var intent = Intent(getContext(), ChatDetailActivity::class.java)
        var bundle = Bundle()
        bundle.putString(ChatDetailActivity.getAuthorIdKey(), item.authorId)
        bundle.putString(ChatDetailActivity.getNicknameKey(), item.nickname)
        bundle.putString(
            ChatDetailActivity.getAuthorTypeKey(),
            item.type
        )
        bundle.putString(ChatDetailActivity.getGenderKey(), item.gender ?: "female")
        // For "chatGirl" items, the udid extra carries the authorId. All other items send the
        // udid.
        if ("chatGirl".equals(item.type)) {
            bundle.putString(
                ChatDetailActivity.getUdidKey(),
                item.authorId
            )
        } else {
            bundle.putString(ChatDetailActivity.getUdidKey(), item.udid)
        }
        bundle.putString(
            ChatDetailActivity.getAvatarKey(),
            item.avatarList?.get(0)?.url ?: ""
        )
        bundle.putSerializable(ChatDetailActivity.getDataKey(), item)
        intent.putExtras(bundle)
        startActivity(intent)
    }

    /**
     * Uses authorId as the author key and falls back to udid when authorId is null or blank. The
     * type falls back to "mock" in the same way. udid, nickname and the first avatar URL are
     * always passed, with null when avatarList is null.
     */
    private fun toAuthor(item: Girl) {
        var bundle = Bundle()
        if (!item.authorId.isNullOrBlank()) {
            bundle.putString(AuthorFragment.getAuthorIdKey(), item.authorId)
        } else {
            bundle.putString(AuthorFragment.getAuthorIdKey(), item.udid)
        }
        bundle.putString(AuthorFragment.getAuthorUdidKey(), item.udid)
        bundle.putString(AuthorFragment.getAuthorAvatorKey(), item.avatarList?.get(0)?.url)
        bundle.putString(AuthorFragment.getAuthorNameKey(), item.nickname)
        if (!item.type.isNullOrBlank()) {
            bundle.putString(AuthorFragment.getAuthorTypeKey(), item.type)
        } else {
            bundle.putString(AuthorFragment.getAuthorTypeKey(), "mock")
        }
        SensorLogReporter.setSecondPageName(UserSession.currentPage())
        // Unlike the chat path, the first page and the default trigger page are taken from
        // UserSession.getPreviousPage(), not getTriggerPage().
        SensorLogReporter.setFirstPageName(UserSession.getPreviousPage())
        SensorLogReporter.setPreviousPageAlt(UserSession.getSourcePage())
        SensorLogReporter.setPreviousPageDefault(UserSession.currentPage())
        SensorLogReporter.setTriggerPageDefault(UserSession.getPreviousPage())
        var intent = Intent(getContext(), AuthorDetailActivity::class.java)
        intent.putExtras(bundle)
        startActivity(intent)
    }

    /**
     * Null means the overlay has not been inflated for the current view.
     * updateTvChargeTipVisibility fills it on first use, and onCreateView clears it.
     */
    var unLockVipView: View? = null
    private fun toAddCoin() {
        SensorLogReporter.setSecondPageName(UserSession.getSourcePage())
        SensorLogReporter.setFirstPageName(UserSession.getRootPage())
        startActivity(Intent(getContext(), AddActivity::class.java))
    }

    /**
     * Stops the pull-to-refresh spinner. It is ignored when there is no view.
     */
    override fun hideRefresh() {
        if (binding != null && binding!!.swipe != null) {
            binding!!.swipe.isRefreshing = false
        }
    }

    /**
     * Shows the pull-to-refresh spinner. It is ignored when there is no view.
     */
    override fun showRefresh() {
        if (binding != null && binding!!.swipe != null) {
            binding!!.swipe.isRefreshing = true
        }
    }

    /**
     * When items are already shown, the grid stays visible and the no-network panel is hidden, so
     * a failed reload keeps the old data. With no items, the no-network panel replaces both the
     * grid and noDataTip, and its refresh button is bound to presenter.reset().
     */
    override fun showError() {
        if (binding != null && binding!!.list != null) {
            var adapter = binding!!.list.adapter
            if (adapter != null && (adapter!!).getItemCount() > 0) {
                if (binding != null && binding!!.noNetworkTips != null &&
                    binding!!.noNetworkTips.noDataCl != null
                ) {
                    binding!!.noNetworkTips.noDataCl.visibility = View.GONE
                }
                if (binding != null && binding!!.list != null) {
                    binding!!.list.visibility = View.VISIBLE
                }
            } else {
                if (binding != null && binding!!.noDataTip != null) {
                    binding!!.noDataTip.visibility = View.GONE
                }
                if (binding != null && binding!!.noNetworkTips != null &&
                    binding!!.noNetworkTips.noDataCl != null
                ) {
                    binding!!.noNetworkTips.noDataCl.visibility = View.VISIBLE
                }
                if (binding != null && binding!!.list != null) {
                    binding!!.list.visibility = View.GONE
                }
                if (binding != null && binding!!.noNetworkTips != null &&
                    binding!!.noNetworkTips.noNetworkRefresh != null
                ) {
                    // The click handler is bound again on each error with no items, so the last
                    // binding is the one that runs.
                    singleClick(binding!!.noNetworkTips.noNetworkRefresh) {
                        presenter.reset()
                    }
                }
            }
        }
    }

    /**
     * Applies the overlay state first. It then builds the list only if no adapter exists, and
     * wires the match button and pull-to-refresh, each of which triggers a presenter.reset() or a
     * bus post.
     */
    fun initView() {
        if (CommonConfig.AccountManager.getInstance().isVip()) {
            showNormal()
        } else {
            showNoVip()
        }
        if (binding?.list?.adapter == null) {
            initList()
        }
        if (binding != null && binding!!.matchBtn != null) {
            // Posts EventTags.showMsgList on the SHOW_MSG_LIST tag and then finishes the host
            // activity.
            singleClick(binding!!.matchBtn) {
                RxBus.get().post("SHOW_MSG_LIST", EventTags.showMsgList)
                getActivity()?.finish()
            }
        }
        if (binding != null && binding!!.swipe != null) {
            binding!!.swipe.setEnabled(true)
        }
        if (binding != null && binding!!.swipe != null) {
            binding!!.swipe.setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener {
                presenter.reset()
            })
        }
    }

    /**
     * Always goes through updateTvChargeTipVisibility, which inflates the overlay if needed before
     * showing it.
     */
    override fun showNoVip() {
        updateTvChargeTipVisibility(View.VISIBLE)
    }

    /**
     * If the overlay was never inflated there is nothing to hide, so it returns early rather than
     * inflating a view only to set it GONE.
     */
    override fun showNormal() {
        if (null == unLockVipView) {
            return
        }
        updateTvChargeTipVisibility(View.GONE)
    }

    /**
     * On first call it inflates noVipView and keeps it in unLockVipView. Each call restyles the
     * unlock button and texts, sets vip_btn_tip_cl to the given state, swaps unlockBg and the
     * swipe container to match, loads the user's avatar and binds the unlock click.
     */
    fun updateTvChargeTipVisibility(state: Int) {
        val context = context
        val activity = activity
        if (unLockVipView == null) {
            unLockVipView = binding?.noVipView?.inflate()
        }
        val rlVipTip = unLockVipView?.findViewById<ConstraintLayout>(R.id.vip_btn_tip_cl)
        val tvVipBtn = unLockVipView?.findViewById<TextView>(R.id.vip_btn)

        val tip3 = unLockVipView?.findViewById<TextView>(R.id.tip_tv)
        val iv = unLockVipView?.findViewById<ImageView>(R.id.user_avatar)
        tvVipBtn?.setCompoundDrawablesWithIntrinsicBounds(R.drawable.goldvip_big, 0, 0, 0)
        tvVipBtn?.setTextColor(Color.WHITE)
        if (context != null) {
            tvVipBtn?.typeface = ResourcesCompat.getFont(context, R.font.metropolis_extrabold)
        }
        tip3?.visibility = View.VISIBLE
        // Text is read from resources only while the fragment is attached and has a context.
        if (isAdded && context != null) {
            if (null != tip3) {
                tip3.text = resources.getString(R.string.unlock_vip_desc)
            }
            tvVipBtn?.text = resources.getString(R.string.check_who_like_me)
        }
        // unlockBg and the swipe container are toggled only inside this check, so an overlay
        // without vip_btn_tip_cl leaves both as they are.
        if (rlVipTip != null) {
            // The adapter is rebound only when the tip actually changes state. Calling showNoVip
            // repeatedly while it is already visible does not refresh the grid.
            if (rlVipTip.visibility != state) {
                rlVipTip.visibility = state
                if (binding != null && binding!!.list != null &&
                    binding!!.list.adapter != null
                ) {
                    binding!!.list.adapter!!.notifyDataSetChanged()
                }
            }
            // VISIBLE shows unlockBg and hides the whole swipe container with the grid. Any other
            // state, in practice GONE, reverses the two.
            if (state == View.VISIBLE) {
                if (binding != null && binding!!.unlockBg != null) {
                    binding!!.unlockBg.visibility = View.VISIBLE
                }
                if (binding != null && binding!!.swipe != null) {
                    binding!!.swipe.visibility = View.GONE
                }
            } else {
                if (binding != null && binding!!.unlockBg != null) {
                    binding!!.unlockBg.visibility = View.GONE
                }
                if (binding != null && binding!!.swipe != null) {
                    binding!!.swipe.visibility = View.VISIBLE
                }
            }
        }
        // An account avatar that is null or empty loads the round default drawable without
        // cropping. Otherwise the URL is loaded through CacheKeyGlideUrl with the default as
        // placeholder and error image, and cropped to a circle. Both loads run only while the
        // fragment is attached and has a context and an activity.
        val url = CommonConfig.AccountManager.getInstance().getUserAvatar()
        if (url == null || url.length == 0) {
            if (iv != null && isAdded && context != null && activity != null) {
                ImageLoader2.with(this)
                    .load(R.drawable.default_icon_round)
                    .error(R.drawable.default_icon_round)
                    .into(iv)
            }
        } else {
            if (iv != null && isAdded && context != null && activity != null) {
                ImageLoader2.with(this)
                    .load(CacheKeyGlideUrl(url))
                    .placeholder(R.drawable.default_icon_round)
                    .error(R.drawable.default_icon_round)
                    .transform(CircleCropTransform(context))
                    .into(iv)
            }
        }
        if (rlVipTip != null) {
            // The click reports click_likeMe_unlock with an empty JSON object. A failure in
            // reporting is printed and ignored, so the purchase flow still runs.
            singleClick(rlVipTip) {
                //他喜欢我点击
                val jsonObject = org.json.JSONObject()
                try {
                    UiLogHandler.getInstance()
                        .reportEvent(SensorsLogSender.Events.click_likeMe_unlock, jsonObject)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // When PayUtils.findLowPriceVip returns a model, a countdown popup for it is shown
                // centred on noVipBtn. Its trailing lambda opens the same purchase dialog.
                var model = PayUtils.findLowPriceVip()
                if (model != null) {
                    var buyCountdownPopup = ViewUtils.showCountdownPopup(
                        getActivity()!!,
                        model,
                        PAGE,
                        "-1",
                        BuyCountDownPopPop(),
                        null,
                        PurchaseSourceKeys.getVip(),
                        null
                    ) {
                        showBuyVipAndCoins(
                            0,
                            0,
                            resources.getString(R.string.Buy_Vip_And_Coins_tv1),
                            resources.getString(R.string.Buy_Vip_And_Coins_tv2),
                            "",
                            "unlock_like_me",
                            "0",
                            "",
                            "",
                            resources.getString(R.string.Buy_Vip_And_Coins_tv4),
                            0,
                            true,
                            "",
                            EntryChannelKeys.other,
                            VipPrivilegeKeys.getWhoLikeMe(),
                            null,
                            "",
                            UserSession.currentPage()
                        )
                    }
                    if (buyCountdownPopup != null) {
                        buyCountdownPopup.showAtLocation(
                            binding?.noVipBtn!!,
                            Gravity.CENTER,
                            0,
                            0
                        )
                    }
                } else {
                    // With no model found, it goes straight to the same purchase dialog used by
                    // the grid's item tap.
                    showBuyVipAndCoins(
                        0,
                        0,
                        resources.getString(R.string.Buy_Vip_And_Coins_tv1),
                        resources.getString(R.string.Buy_Vip_And_Coins_tv2),
                        "",
                        "unlock_like_me",
                        "0",
                        "",
                        "",
                        resources.getString(R.string.Buy_Vip_And_Coins_tv4),
                        0,
                        true,
                        "",
                        EntryChannelKeys.other,
                        VipPrivilegeKeys.getWhoLikeMe(),
                        null,
                        "",
                        UserSession.currentPage()
                    )
                }
            }
        }
    }
}
