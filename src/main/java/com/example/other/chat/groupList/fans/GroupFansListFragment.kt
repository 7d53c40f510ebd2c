/*
 * Shows one fan list page, loading rows through a presenter built from the type and group id in
 * the fragment's arguments. The presenter answers through the FansListView methods: it replaces or
 * extends the adapter's rows, stops the refresh spinner or shows the empty state. Pull gestures
 * call refresh and loadMore. The first resume after each view creation triggers the initial
 * refresh. Pause, resume and destroy drive the adapter's frame animations and their release, and
 * an avatar tap records page names and opens the author detail screen.
 */
package com.example.other.chat.groupList.fans

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.example.config.base.fragment.BaseViewPagerFragment
import com.example.config.databinding.CommonNoDataLayoutBinding
import com.example.config.log.umeng.log.SensorLogReporter
import com.example.config.model.groupchat.GroupChatUserInfo
import com.example.config.view.pullloadmorerecyclerview.PullLoadMoreRecyclerView
import com.example.other.author.AuthorDetailActivity
import com.example.other.author.AuthorFragment
import com.example.other.databinding.FragmentGroupFansListBinding
import app.constants.FanGroupKeys
import app.analytics.UserSession

class GroupFansListFragment : BaseViewPagerFragment(), FansListView {

    /**
     * Set in onCreateView; all access goes through the nullable getter, so calls made while no
     * view exists do nothing.
     */
    private var _binding: FragmentGroupFansListBinding? = null
    private val binding get() = _binding

    private var noDataView: View? = null
    private var noDataBinding: CommonNoDataLayoutBinding? = null
    override lateinit var presenter: FansPresenter
    private var adapter: GroupFansListAdapter? = null

    /**
     * Stays the fans key when arguments are missing or lack PARAM_TYPE.
     */
    private var type: String = FanGroupKeys.fans
    private var groupUdid: String? = null

    /**
     * Guards the one-time refresh in onResume; onDestroyView sets it back so a re-created view
     * loads again.
     */
    private var firstLoad: Boolean = true

    companion object {

        const val PARAM_TYPE = "PARAM_TYPE"
        const val PARAM_GROUP_UDID = "PARAM_GROUP_UDID"

        @JvmStatic
        fun newInstance(type: String, groupUdid: String): GroupFansListFragment {
            return create(type, groupUdid)
        }

        fun create(type: String, groupUdid: String): GroupFansListFragment {
            val fragment = GroupFansListFragment()

            val bundle = Bundle()
            bundle.putString(PARAM_TYPE, type)
            bundle.putString(PARAM_GROUP_UDID, groupUdid)
            fragment.arguments = bundle
            return fragment
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            type = it.getString(PARAM_TYPE, FanGroupKeys.fans)
            groupUdid = it.getString(PARAM_GROUP_UDID)
        }

        // Built once per fragment instance; a missing group id is passed as an empty string.
        presenter = FansListPresenter(this, type, groupUdid ?: "")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = FragmentGroupFansListBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initView()
    }

    private fun initView() {
        // Pull-down refresh and scroll-to-end both go straight to the presenter, which answers
        // through replaceList or updateList.
        binding?.fansList?.setOnPullLoadMoreListener(object :
            PullLoadMoreRecyclerView.LoadMoreListener {
            override fun onRefresh() {
                presenter.refresh()
            }

            override fun onLoadMore() {
                presenter.loadMore()
            }
        })
        // Each created view gets a new adapter; only avatar taps reach toUserProfile.
        adapter = GroupFansListAdapter(object : GroupFansListAdapter.OnItemClickListener {
            override fun onItemClick(info: GroupChatUserInfo?, pos: Int) {
                toUserProfile(info)
            }
        })
        binding?.fansList?.recyclerView?.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        binding?.fansList?.recyclerView?.adapter = adapter
    }

    /**
     * A null page is ignored; otherwise rows are inserted at insertIndex and the empty state is
     * left as it is.
     */
    override fun updateList(data: MutableList<GroupChatUserInfo>?, insertIndex: Int) {
        if (data != null) {
            adapter?.updateData(data, insertIndex)
        }
    }

    override fun replaceList(data: MutableList<GroupChatUserInfo>?) {
        // This runs on every replace. On an empty result, the adapter is given an empty list so
        // no old rows stay in it.
        adapter?.release()
        if (data.isNullOrEmpty()) {
            adapter?.replaceData(mutableListOf())
            showNoData()
        } else {
            adapter?.replaceData(data)
            // Before the stub was ever inflated, noDataBinding is null and nothing happens.
            noDataBinding?.clRoot?.visibility = View.GONE
        }
    }

    override fun showError() {

    }

    override fun hideRefresh() {
        binding?.fansList?.stopRefreshing()
    }

    override fun showNoData() {
        // The stub is inflated only once per view. Later calls only toggle the visibility of the kept view.
        if (null == noDataView) {
            noDataView = binding?.noDataVs?.inflate()
            noDataBinding = CommonNoDataLayoutBinding.bind(noDataView!!)
        }
        noDataBinding?.clRoot?.visibility = View.VISIBLE
    }

    override fun onPause() {
        super.onPause()
        // Frame animations stop while the page is paused and start again in onResume.
        adapter?.stopAnim()
    }

    override fun onResume() {
        super.onResume()
        // Data is fetched only on the first resume after the view is created. Later resumes keep
        // the list and only restart the animations.
        if (firstLoad) {
            presenter.refresh()
            firstLoad = false
        }
        adapter?.resumeAnim()
    }

    private fun toUserProfile(userinfo: GroupChatUserInfo?) {
        // A null user does nothing. Otherwise the author screen gets the user id under
        // AuthorFragment's device id key and the fixed type "real", and page names are set on the
        // reporter before the activity starts.
        if (userinfo != null) {
            val bundle = Bundle()
            bundle.putString(AuthorFragment.getDeviceId(), userinfo.userId)
            bundle.putString(AuthorFragment.getAuthorTypeKey(), "real")

            SensorLogReporter.setSecondPageName(UserSession.lastPageName)
            SensorLogReporter.setFirstPageName(UserSession.getCurrentPageName())
            SensorLogReporter.setPreviousPageAlt(UserSession.previousPageAlt())
            SensorLogReporter.setPreviousPageDefault(UserSession.lastPageName)
            SensorLogReporter.setTriggerPageDefault(UserSession.getCurrentPageName())
            val intent = Intent(context, AuthorDetailActivity::class.java);
            intent.putExtras(bundle)
            startActivity(intent)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The inflated stub belonged to the destroyed view, so it is dropped here and showNoData
        // inflates the new view's stub again.
        noDataView = null
        noDataBinding = null
        firstLoad = true
    }

    override fun onDestroy() {
        // Frees the adapter's frame resources when the fragment ends; replaceList also releases
        // them before each full reload.
        adapter?.release()
        super.onDestroy()
    }
}
