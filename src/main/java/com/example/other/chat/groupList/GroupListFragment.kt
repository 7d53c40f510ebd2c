/*
 * Shows the user's group chat list with paged loading, plus a recommended-group list built at
 * runtime and an empty-state view inflated on demand. The GroupListPresenter, created in onCreate,
 * fetches the data and calls back through GroupListView (updateList, replaceList,
 * replaceRecommendGroupList, hideRefresh, updateMute). Pull-to-refresh and load-more gestures go
 * to the presenter, and the first page is requested at the end of initView. RxBus events on the
 * main thread change single rows in the same adapter that the presenter fills.
 */
package com.example.other.chat.groupList

import app.constants.PageNames
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.PopuWindows.PopuWindowsHint
import com.example.config.CommonConfig
import com.example.config.StatusBarHelper
import com.example.config.base.fragment.BaseJavisFragment
import com.example.config.databinding.CommonNoDataLayoutBinding
import com.example.config.log.umeng.log.SensorLogReporter
import com.example.config.model.CommandModel
import com.example.config.model.GroupChatListBean
import com.example.config.singleClick
import com.example.config.view.pullloadmorerecyclerview.PullLoadMoreRecyclerView
import com.example.other.author.AuthorDetailActivity
import com.example.other.author.AuthorFragment
import com.example.other.databinding.FragmentGroupListBinding
import com.example.other.groupChat.GroupChatActivity
import com.example.other.groupChat.GroupChatFragment
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import app.constants.ProfileSourceChannels

class GroupListFragment: BaseJavisFragment(), GroupListView {
    companion object {
        @JvmStatic fun newInstance(): GroupListFragment = GroupListFragment()

        /**
         * Compared with item.type in the recommend-list click handler; only items with this type
         * open the author page.
         */
        const val RecommendGroupChats = "RecommendGroupChats"
        const val RecommendGroupTitle = "RecommendGroupTitle"
    }

    /**
     * Assigned in onCreate, so it exists before initView, the scroll listeners and the mute popup
     * use it.
     */
    override lateinit var presenter: GroupListPresenter
    private var _binding: FragmentGroupListBinding? = null
    private val binding get() = _binding
    /**
     * Shared by the presenter callbacks and the three RxBus handlers; stays null until initView
     * runs, so events that arrive earlier are dropped by the safe calls.
     */
    private var adapter: GroupListAdapter? = null
    /**
     * Created lazily on the first non-empty recommend list and then reused, so the view is added
     * to rootLayout only once.
     */
    private var recommendGroupRv: RecyclerView? = null
    private var noDataBinding: CommonNoDataLayoutBinding? = null
    /**
     * Null until the first empty result inflates the ViewStub; showNoData uses it as the "already
     * inflated" flag.
     */
    private var noDataView: View? = null

    @Subscribe(thread = EventThread.MAIN_THREAD, tags = [Tag("UPDATE_GROUP_CHAT_NUM")])
    fun upDateGroupChatUnread(id: String?) {
        // A null id would match no row, so the event is ignored.
        id ?: return
        adapter?.upDateGroupChatUnread(id)
    }

    @Subscribe(thread = EventThread.MAIN_THREAD, tags = [Tag("QUIT_GROUP_CHAT")])
    fun removeGroupChatItem(id: String?) {
        id ?: return
        adapter?.removeData(id)
    }

    @Subscribe(thread = EventThread.MAIN_THREAD, tags = [Tag("UPDATE_GROUP_LIST_MSG")])
    fun upDateGroupItem(data: CommandModel.DataBean?) {
        // The payload goes to the adapter as is, even when null.
        adapter?.upDateItem(data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter = GroupListPresenterImpl(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = FragmentGroupListBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    private fun initView(){
        activity?.let {
            // The !! throws if the binding or barLayout is null, so this must run after
            // onCreateView has set _binding.
            StatusBarHelper.fitStatusBar(it, binding?.barLayout!!)
        }
        binding?.back?.singleClick {
            activity?.finish()
        }
        binding?.groupSetting?.singleClick { rootView ->
            // 弹出设置窗口
            activity?.let {
                // Mute is treated as off when there is no room status data or no groupChatMute
                // value.
                val isMute = CommonConfig.getInstance().getRoomStatusData()?.groupChatMute ?: false
                val mPopupWindow = PopuWindowsHint.createGroupMutePopup(it, isMute) {
                    // The popup callback only asks the presenter to toggle; the list is redrawn
                    // later through updateMute.
                    presenter.toggleMute()
                }
                mPopupWindow?.show(rootView, it, "showFansGroupChatsSettingPop")
            }
        }
        binding?.groupList?.apply {
            setOnPullLoadMoreListener(object:PullLoadMoreRecyclerView.LoadMoreListener{
                override fun onLoadMore() {
                    presenter.loadMore()
                }

                override fun onRefresh() {
                    presenter.refresh()
                }

            })
        }

        // Tapping a group sets the analytics page names first, so they are already set when the
        // chat screen starts.
        adapter = GroupListAdapter(object: GroupListAdapter.OnGroupClickListener {
            override fun onGroupClick(item: GroupChatListBean) {
                SensorLogReporter.setSecondPageName(PageNames.groupListSecondPage())
                SensorLogReporter.setFirstPageName(PageNames.groupListFirstPage())
                SensorLogReporter.setPreviousPageAlt(PageNames.groupListSecondPage())
                SensorLogReporter.setPreviousPageDefault(PageNames.groupListSecondPage())
                SensorLogReporter.setTriggerPageDefault(PageNames.groupListFirstPage())
                val intent = Intent(context, GroupChatActivity::class.java)
                val bundle = Bundle()
                // ownerUdid is sent as both the group id and the girl id, so the chat screen gets
                // the same value under two keys.
                bundle.putString(GroupChatFragment.Companion.getArgGroupId(), item.ownerUdid)
                bundle.putString(GroupChatFragment.Companion.getArgGirlAvatar(), item.avatar)
                bundle.putString(GroupChatFragment.Companion.getArgGirlName(), item.nickname)
                bundle.putString(GroupChatFragment.Companion.getArgGirlId(), item.ownerUdid)
                bundle.putString(GroupChatFragment.Companion.getArgGirlCountry(), item.locale)
                bundle.putString(GroupChatFragment.Companion.getArgGirlLibrary(), item.cgLibrary)
                bundle.putString(GroupChatFragment.Companion.getArgPreviousPage(), PageNames.groupListSecondPage())
                intent.putExtras(bundle)
                startActivity(intent)
            }

        })

        binding?.groupList?.recyclerView?.run{
            layoutManager = LinearLayoutManager(this@GroupListFragment.context, RecyclerView.VERTICAL, false)
            adapter = this@GroupListFragment.adapter
        }

        // Initial fetch: the first page goes through loadMore, not refresh.
        presenter.loadMore()
    }

    override fun updateList(list: List<GroupChatListBean>?, insertIndex: Int) {
        // A null page is ignored; insertIndex goes to the adapter unchanged.
        list ?: return
        adapter?.updateData(list, insertIndex)
    }

    override fun replaceList(list: List<GroupChatListBean>?) {
        // Both null and empty clear the adapter and hide the divider, so stale rows never stay
        // next to the empty-state view.
        if(list.isNullOrEmpty()) {
            binding?.divideCl?.visibility = View.GONE
            adapter?.replaceData(emptyList())
            showNoData()
            return
        }
        binding?.divideCl?.visibility = View.VISIBLE
        adapter?.replaceData(list)
        // Before the first empty result the no-data view was never inflated, so noDataBinding is
        // null and this does nothing.
        noDataBinding?.clRoot?.visibility = View.GONE
    }

    override fun replaceRecommendGroupList(list: List<GroupChatListBean>?) {
        if (list.isNullOrEmpty()) {
            // If the view was never created, this is a no-op, and nothing is added to the layout.
            recommendGroupRv?.visibility = View.GONE
            return
        } else {
            if (recommendGroupRv == null) {
                // If the fragment has no context, recommendGroupRv stays null and the next call
                // tries to create it again.
                recommendGroupRv = context?.let {
                    RecyclerView(it).apply {
                        // ConstraintSet refers to views by id, so the new view needs a generated
                        // id before the constraint is connected.
                        id = View.generateViewId()
                        layoutManager = LinearLayoutManager(it)
                        layoutParams = ConstraintLayout.LayoutParams(
                            ConstraintLayout.LayoutParams.MATCH_PARENT,
                            ConstraintLayout.LayoutParams.WRAP_CONTENT
                        )

                    }
                }
                binding?.rootLayout?.addView(recommendGroupRv)

                // pin the recommend list to the bottom of the root layout
                val constraintSet = ConstraintSet()
                // Cloning copies the current constraints of every child, so applyTo keeps the
                // existing layout and only adds the bottom anchor for the new list.
                constraintSet.clone(binding!!.rootLayout)
                constraintSet.connect(
                    recommendGroupRv!!.id,
                    ConstraintSet.BOTTOM,
                    ConstraintSet.PARENT_ID,
                    ConstraintSet.BOTTOM
                )
                constraintSet.applyTo(binding!!.rootLayout)
            } else {
                recommendGroupRv?.visibility = View.VISIBLE
            }

        }
        // Runs on every non-empty call, including reuse, and replaces the layout manager set above
        // with a vertical one.
        recommendGroupRv?.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        // A new adapter is built on each call, so the old rows and listener are dropped instead of
        // merged.
        val recommendGroupAdapter = GroupListAdapter(object : GroupListAdapter.OnGroupClickListener {
            override fun onGroupClick(item: GroupChatListBean) {
                // Items of any other type fall through the when, so tapping them does nothing.
                when (item.type) {
                    RecommendGroupChats -> {
                        SensorLogReporter.setSecondPageName(PageNames.recommendGroupSecondPage())
                        SensorLogReporter.setFirstPageName(PageNames.recommendGroupFirstPage())
                        SensorLogReporter.setPreviousPageAlt(PageNames.recommendGroupSecondPage())
                        SensorLogReporter.setPreviousPageDefault(PageNames.recommendGroupSecondPage())
                        SensorLogReporter.setTriggerPageDefault(PageNames.recommendGroupFirstPage())
                        val bundle = Bundle()
                        bundle.putString(
                            AuthorFragment.Companion.getAuthorUdidKey(),
                            item.ownerUdid
                        )
                        bundle.putString(
                            AuthorFragment.Companion.getAuthorAvatorKey(),
                            item.avatar
                        )
                        bundle.putString(
                            AuthorFragment.Companion.getAuthorNameKey(),
                            item.nickname
                        )
                        // The author screen gets the fixed type "chatGirl" and the "other" source
                        // channel, not values from the item.
                        bundle.putString(
                            AuthorFragment.Companion.getAuthorTypeKey(),
                            "chatGirl"
                        )
                        bundle.putString(
                            AuthorFragment.Companion.getSourceChannelKey(),
                            ProfileSourceChannels.otherChannel
                        )
                        val intent = Intent(context, AuthorDetailActivity::class.java)
                        intent.putExtras(bundle)
                        startActivity(intent)
                    }

                }
            }
        })
        recommendGroupRv?.adapter = recommendGroupAdapter
        // Binding the adapter before filling it lets the RecyclerView show the full list in its
        // first layout pass.
        recommendGroupAdapter.replaceData(list)
    }

    override fun hideRefresh() {
        // Called by the presenter once a refresh finishes, to hide the pull-to-refresh indicator.
        binding?.groupList?.stopRefreshing()
    }

    override fun updateMute() {
        // A full rebind after a mute toggle, so every visible row draws again.
        adapter?.notifyDataSetChanged()
    }

    fun showNoData(){
        // A ViewStub can be inflated only once, so it is inflated on the first call and the
        // binding is cached for later calls.
        if(noDataView == null) {
            noDataView = binding?.noDataVs?.inflate()
            // The !! throws if the stub could not be inflated because the binding was null.
            noDataBinding = CommonNoDataLayoutBinding.bind(noDataView!!)
        }
        noDataBinding?.clRoot?.visibility = View.VISIBLE
    }
}
