/*
 * Shows a paged list of history entries in a bottom sheet, fetched from the API 20 at a time.
 * initView builds the adapter, divider and refresh layout, then loads the first page.
 * Pull-to-refresh reloads from offset 0, and load-more asks for the next page starting at the
 * current item count. getData serves all three cases: it fetches on the IO scheduler, handles
 * results on the main thread, stops both refresh indicators, and then replaces the list, appends
 * to it, or shows the empty view. Tapping a child view in a row posts that row's deviceId on RxBus
 * under "JUMP_TO_USER_DETAIL".
 */
package com.example.config.tiger

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.example.config.R
import com.example.config.databinding.DialogTigerHistoryBinding
import com.example.config.dialog.BaseBottomSheetDialog
import com.example.config.dpToPx
import com.example.config.model.TigerHistoryUserItem
import com.example.config.singleClick
import com.example.config.view.DividerItemDecoration
import com.hwangjr.rxbus.RxBus
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import app.network.ApiProvider

class TigerHistoryBottomSheetDialog : BaseBottomSheetDialog(), OnRefreshListener, OnLoadMoreListener {
    private var binding:DialogTigerHistoryBinding ?= null
    private var adapter:TigerHistoryAdapter ?= null
    /**
     * Page size passed as the count to getTigerHistory; load-more offsets advance by the number of
     * items already held, not by this constant.
     */
    private val REQUEST_NUM = 20

    override fun getIntentData(args: Bundle?) {
    }

    override fun getLayoutResView(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): View? {
        // Kept in a nullable field, so every later binding?. access does nothing while it is null.
        binding = DialogTigerHistoryBinding.inflate(inflater , container , false)
        return binding?.root
    }

    override fun initView() {
        notUseStateSettling()
        binding?.back?.let {
            it.singleClick {
                dismissAllowingStateLoss()
            }
        }

        // The adapter starts empty; the first getData(0) fills it through setList.
        adapter  = TigerHistoryAdapter(R.layout.item_tiger_history,ArrayList())
        // The bounds check and safe cast mean that an out-of-range position, or a row that is not
        // a TigerHistoryUserItem, posts nothing.
        adapter?.setOnItemChildClickListener { adapter, view, position ->
            val itemAdapter = adapter.data.let { dataList ->
                if (position in 0 until dataList.size) {
                    adapter.getItem(position) as? TigerHistoryUserItem // 类型转换，转换失败返回 null
                } else {
                    null // 索引越界，返回 null
                }
            }
            itemAdapter?.let {
                RxBus.get().post("JUMP_TO_USER_DETAIL",it.deviceId.toString())
            }
        }
        binding?.rvHistory?.layoutManager = LinearLayoutManager(context)
        //色块分割线
        binding?.rvHistory?.addItemDecoration(
            DividerItemDecoration(
                context,
                0,
                dpToPx(2F),
                Color.parseColor("#4E2159")
            )
        )
        binding?.rvHistory?.adapter = adapter
        binding?.refreshLayout?.setEnableRefresh(true)
        binding?.refreshLayout?.setEnableLoadMore(true)
        binding?.refreshLayout?.setOnRefreshListener(this)
        binding?.refreshLayout?.setOnLoadMoreListener(this)
        // The first load uses offset 0, the same path as a refresh.
        getData(0)

    }

    companion object {
        @JvmStatic
        fun newInstance():TigerHistoryBottomSheetDialog{
            return create()
        }

        fun create():TigerHistoryBottomSheetDialog{
            return TigerHistoryBottomSheetDialog()
        }
    }

    override fun setPeekHeight(): Int {
        return 0
    }


    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // The next page starts at the count already shown: with 40 items loaded, the request asks
        // for 20 items starting at 40. With no adapter it falls back to 0.
        val count = adapter?.data?.size ?: 0
        getData(count)
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        getData(0)
    }

    @SuppressLint("CheckResult")
    private fun getData(start: Int) {
        // Results are delivered on the main thread because both callbacks change views.
        compositeDisposable?.add(ApiProvider.getApi()
            .getTigerHistory(start, REQUEST_NUM)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { commonUserList ->
                    binding?.refreshLayout?.finishLoadMore()
                    // Both indicators are finished on every response, so whichever gesture started
                    // the call stops spinning.
                    binding?.refreshLayout?.finishRefresh()
                    // An empty page during load-more returns early and leaves the list and
                    // visibility unchanged; only an empty page at offset 0 shows the no-data
                    // layout.
                    if (commonUserList.itemList.isNullOrEmpty()) {
                        /** start>0 时为加载更多，没有下一页数据了 */
                        if (start > 0) {
                            return@subscribe
                        }
                        binding?.rvHistory?.visibility = View.GONE
                        binding?.noDataLayout?.clRoot?.visibility = View.VISIBLE
                    } else {
                        binding?.rvHistory?.visibility = View.VISIBLE
                        binding?.noDataLayout?.clRoot?.visibility = View.GONE
                        // Offset 0 replaces the whole list (initial load or refresh); any other
                        // offset appends the page.
                        if (start == 0) {
                            adapter?.setList(commonUserList.itemList)
                        } else {
                            adapter?.addData(commonUserList.itemList!!)
                        }
                    }
                },
                { _ ->
                    binding?.refreshLayout?.finishLoadMore()
                    binding?.refreshLayout?.finishRefresh()
                    // On any error, for any offset, the list is hidden and the no-data layout is
                    // shown.
                    binding?.rvHistory?.visibility = View.GONE
                    binding?.noDataLayout?.clRoot?.visibility = View.VISIBLE
                }
            ))
    }

}
