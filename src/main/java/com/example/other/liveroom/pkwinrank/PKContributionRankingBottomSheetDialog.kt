/*
 * Shows a bottom sheet listing the users who contributed to one PK ranking entry, fetched page by
 * page from the server. newInstance stores the entry and rank type in the arguments, and
 * getIntentData reads them back. initView then fills the header, seeds the list with the entry's
 * topUsers and requests the first page. loadData, refresh, replaceList and updateList share the
 * start offset and the noData and isLoad flags: pull to refresh resets them, load more continues
 * from start, and each finished request stops the refresh spinner.
 */
package com.example.other.liveroom.pkwinrank

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.example.config.AppContextHolder
import com.example.config.DensityUtils
import com.example.config.CacheKeyGlideUrl
import com.example.config.singleClick
import com.example.config.dialog.BaseBottomSheetDialog
import com.example.config.model.PKWinRankItem
import com.example.config.model.liveroom.PKTopUser
import com.example.config.view.CircleCropTransform
import com.example.config.view.pullloadmorerecyclerview.PullLoadMoreRecyclerView
import com.example.other.R
import com.example.other.databinding.PkContributionRankingDialogLayoutBinding

import app.network.ApiProvider
import app.constants.RankTypeConstants

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlin.jvm.JvmStatic

class PKContributionRankingBottomSheetDialog : BaseBottomSheetDialog() {

    private var binding: PkContributionRankingDialogLayoutBinding? = null
    private var item: PKWinRankItem? = null
    /**
     * Offset of the next page; it grows by the number of rows each non-empty page returns.
     */
    private var start = 0
    /**
     * Page size sent with every request.
     */
    private var num = 10
    /**
     * Set when a page comes back empty; until refresh clears it, later loads only stop the
     * spinner.
     */
    private var noData = false
    /**
     * True while a request is in flight, so a load-more during it is dropped.
     */
    private var isLoad = false
    private var type = RankTypeConstants.defaultType

    companion object {
        const val ARG_DATA = "ARG_DATA"
        const val ARG_TYPE = "ARG_TYPE"

        @JvmStatic
        fun newInstance(item: PKWinRankItem, type: String): PKContributionRankingBottomSheetDialog {
            return PKContributionRankingBottomSheetDialog().apply {
                arguments = Bundle().apply {
                    putSerializable(ARG_DATA, item)
                    putString(ARG_TYPE, type)
                }
            }
        }
    }

    /**
     * The guards run in this order: past the end of the list only the spinner is stopped, while a
     * request is running the call returns without touching the spinner.
     */
    private fun loadData() {
        if (noData) {
            hideRefresh()
            return
        }

        if (isLoad) return

        isLoad = true

        // The request runs on the io scheduler and its result is handled on the main thread, where
        // the adapter is changed.
        val disposable = ApiProvider.getApi().girlPkTopUserRank(
            item!!.udid,
            start,
            num,
            type
        ).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                isLoad = false
                it.itemList?.let { list ->

                    val size = list.size
                    // Example: a first page of 10 rows replaces the seeded topUsers and sets start
                    // to 10, a later page of 4 rows is appended and start becomes 14, and a page
                    // of 0 rows sets noData. An empty first page leaves the seeded rows in place,
                    // and a null itemList changes neither start nor noData.
                    if (start == 0) {
                        if (list.isNotEmpty()) replaceList(list)
                    } else {
                        if (list.isNotEmpty()) updateList(list)
                    }

                    if (size > 0) start += size else noData = true
                }

                hideRefresh()
            }, {
                // On error isLoad is reset and the spinner stops. start is unchanged, so the next
                // load asks for the same page.
                isLoad = false
                hideRefresh()
            })
        // If compositeDisposable is null, the subscription is not kept.
        compositeDisposable?.add(disposable)
    }

    /**
     * Resetting start makes the next response go through replaceList rather than being appended.
     */
    private fun refresh() {
        start = 0
        noData = false
        loadData()
    }

    private fun replaceList(itemList: ArrayList<PKTopUser>) {
        val adapter = binding?.dialogList?.recyclerView?.adapter as? PKContributionRankingAdapter
        adapter?.let {
            it.data.clear()
            it.data.addAll(itemList)
            it.notifyDataSetChanged()
        }
    }

    private fun updateList(itemList: ArrayList<PKTopUser>) {
        val adapter = binding?.dialogList?.recyclerView?.adapter as? PKContributionRankingAdapter
        adapter?.let {
            // The old size is where the new rows begin, so only that range is announced: with 10
            // rows and 4 new ones, positions 10 to 13 are inserted.
            val pos = it.data.size
            it.data.addAll(itemList)
            it.notifyItemRangeInserted(pos, itemList.size)
        }
    }

    override fun getIntentData(args: Bundle?) {
        item = args?.getSerializable(ARG_DATA) as? PKWinRankItem
        // Falls back to the default rank type when no type was passed.
        type = arguments?.getString(ARG_TYPE) ?: RankTypeConstants.defaultType
    }

    override fun getLayoutResView(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): View? {
        binding = PkContributionRankingDialogLayoutBinding.inflate(
            inflater,
            container,
            false
        )
        return binding?.root
    }

    fun hideRefresh() {
        binding?.dialogList?.stopRefreshing()
    }

    override fun initView() {
        // dismiss does not return here; when item is null the item?.let below skips the header,
        // the adapter and the first load.
        if (item == null) dismiss()

        binding?.dialogList?.setOnPullLoadMoreListener(object :
            PullLoadMoreRecyclerView.LoadMoreListener {
            override fun onRefresh() {
                refresh()
            }

            override fun onLoadMore() {
                loadData()
            }
        })

        item?.let {
            binding?.girlAvatar?.let { imageView ->
                Glide.with(AppContextHolder.appContext).load(CacheKeyGlideUrl(it.avatar))
                    .placeholder(com.example.config.R.drawable.default_icon_round)
                    .error(com.example.config.R.drawable.default_icon_round)
                    .transform(CircleCropTransform(context))
                    .into(imageView)
            }
            binding?.girlName?.text = it.nickname

            binding?.dialogList?.recyclerView?.layoutManager =
                LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            binding?.dialogList?.recyclerView?.adapter =
                PKContributionRankingAdapter(R.layout.adapter_contribution_ranking, it.topUsers?.toMutableList())

            loadData()
        }

        binding?.dialogBack?.singleClick {
            dismiss()
        }
    }

    /**
     * Peek height of 390 dp, converted to pixels.
     */
    override fun setPeekHeight() = DensityUtils.dp2px(390f)

    override fun setScrollState() = false
}
