/*
 * Shows a paged list of the user's gift records, fetched 15 at a time from the gift-log API and
 * drawn by UserGiftHistoryAdapter. onCreate inflates the binding and then calls initView, which
 * sets up the list, the pull-to-refresh and load-more callbacks, and starts the first loadData.
 * loadData and the refresh callback share the fields start, isLoadingData, noData and
 * loadDisposable. start is the offset of the next page, isLoadingData blocks overlapping requests,
 * and noData stops paging once an empty page arrives. Tapping a row's avatar opens
 * AuthorDetailActivity for that record's girlInfo.
 */
package com.example.other.author

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.analytics.UserSession
import app.network.ApiProvider
import com.example.config.StatusBarHelper
import com.example.config.base.BaseActivity
import com.example.config.log.umeng.log.SensorLogReporter
import com.example.config.model.Girl
import com.example.config.model.UserGiftHistoryModel
import com.example.config.singleClick
import com.example.config.view.pullloadmorerecyclerview.ViewPager2PullLoadMoreRecyclerView
import com.example.other.databinding.ActivityUserGiftHistoryBinding
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class UserGiftHistoryActivity : BaseActivity() {
    private var binding: ActivityUserGiftHistoryBinding? = null
    private var userGiftHistoryAdapter: UserGiftHistoryAdapter? = null

    /**
     * Offset passed as the first argument of getUserGiftLogs; it grows by each page's item count
     * and goes back to 0 on refresh.
     */
    private var start: Int = 0

    private var isLoadingData: Boolean = false
    /**
     * Set once a page comes back empty; after that loadData only stops the refresh indicator until
     * onRefresh clears the flag.
     */
    private var noData: Boolean = false

    private var loadDisposable: Disposable? = null

    private fun hideRefresh() {
        binding?.listRv?.stopRefreshing()
    }

    private fun initView() {
        StatusBarHelper.applyStatusBarPadding(this,binding?.barLayout)
        binding?.listRv?.recyclerView?.let {
            it.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
            val userGiftHistoryAdapter = UserGiftHistoryAdapter(object : UserGiftHistoryAdapter.OnAvatarClickListener{
                override fun onAvatarClick(item: UserGiftHistoryModel) {
                    // Records without girlInfo ignore the avatar tap.
                    item.girlInfo?.let {
                        toAuthor(it)
                    }
                }
            })
            it.adapter = userGiftHistoryAdapter
            this.userGiftHistoryAdapter = userGiftHistoryAdapter
        }
        binding?.listRv?.setOnPullLoadMoreListener(object : ViewPager2PullLoadMoreRecyclerView.PullLoadMoreListener {
            override fun onLoadMore() {
                loadData()
            }

            override fun onRefresh() {
                // Refresh resets the paging state and disposes any request in flight so its result
                // cannot land after the reset; isLoadingData must be cleared too, or the guard in
                // loadData would drop this reload.
                start = 0
                noData = false
                loadDisposable?.dispose()
                isLoadingData = false
                loadData()
            }
        })
        binding?.back?.singleClick { finish() }
        // The first load runs with start 0, so its result fills the list through replaceData.
        loadData()

    }

    @SuppressLint("CheckResult")
    private fun loadData(){
        // noData is checked before the busy flag, so a load-more gesture after the last page still
        // gets its spinner stopped.
        if (noData) {
            hideRefresh()
            return
        }
        if (isLoadingData) return
        isLoadingData = true
        // Asks for 15 items from offset start on an IO thread and handles the result on the main
        // thread. Example: pages of 15 and then 7 items move start from 0 to 15 to 22; only a
        // later empty page sets noData, so a short page alone does not end paging.
        loadDisposable = ApiProvider.getApi().getUserGiftLogs(start,15)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ it->
                isLoadingData = false
                // A null itemList leaves start, noData and the list untouched; only the refresh
                // indicator is stopped.
                it.itemList?.let {
                    val size = it.size
                    // Offset 0 means a first page or a refresh, so the list is replaced, and the
                    // empty-state view is shown only when that page has no items.
                    if (start == 0) {
                        if (it.isNotEmpty()) {
                            userGiftHistoryAdapter?.replaceData(it)
                            binding?.noData?.clRoot?.visibility = View.GONE
                        } else {
                            userGiftHistoryAdapter?.replaceData(it)
                            binding?.noData?.clRoot?.visibility = View.VISIBLE
                        }
                    } else {
                        if (it.isNotEmpty()) userGiftHistoryAdapter?.addData(it)
                    }
                    if (size > 0) {
                        start += size
                    } else  {
                        noData = true
                    }
                }
                hideRefresh()
            }) {
                // On error the busy flag is cleared so the next gesture can retry with the same
                // start.
                isLoadingData = false
                hideRefresh()
            }
    }

    /**
     * Passes the author's udid, avatar, nickname and a fixed type to AuthorDetailActivity under
     * AuthorFragment's keys, after recording the current and last page names from UserSession in
     * SensorLogReporter.
     */
    private fun toAuthor(item: Girl){
        val bundle = Bundle()
        bundle.putString(AuthorFragment.getAuthorUdidKey(), item.udid)
        bundle.putString(AuthorFragment.getAuthorAvatorKey(), item.avatar)
        bundle.putString(AuthorFragment.getAuthorNameKey(), item.nickname)
        bundle.putString(AuthorFragment.getAuthorTypeKey(), "chatGirl")
        SensorLogReporter.also {
            it.setSecondPageName(UserSession.currentPage())
            it.setFirstPageName(UserSession.getLastPage())

            it.setPreviousPageAlt(UserSession.currentPage())
            it.setPreviousPageDefault(UserSession.currentPage())

            it.setTriggerPageDefault(UserSession.getLastPage())

        }
        val intent = Intent(this,AuthorDetailActivity::class.java)
        intent.putExtras(bundle)
        startActivity(intent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The binding must exist before initView runs, because initView reaches every view through
        // it.
        binding = ActivityUserGiftHistoryBinding.inflate(
            layoutInflater
        )
        setContentView(binding?.root)
        initView()
    }
}
