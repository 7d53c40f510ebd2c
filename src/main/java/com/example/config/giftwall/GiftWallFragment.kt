/*
 * Shows the gift wall as a paged list with pull-to-refresh and load-more, fetching 20 entries at a
 * time from the API and handing rows to GiftWallAdapter. The showTop argument is read in
 * onCreateView before initView uses it to pick the header, background and list margin. The first
 * onResume starts an automatic refresh, which loads offset 0. Load-more then asks for the offset
 * equal to how many rows are already held. The list field and the adapter are updated together,
 * and all requests live in one CompositeDisposable that is cleared in onDestroy.
 */
package com.example.config.giftwall

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import app.network.ApiProvider
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.example.config.R
import com.example.config.singleClick
import com.example.config.dp
import com.example.config.StatusBarHelper
import com.example.config.base.fragment.BaseJavisFragment
import com.example.config.databinding.FragmentGiftWallBinding
import com.example.config.model.GiftWall
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import com.scwang.smart.refresh.layout.api.RefreshLayout

class GiftWallFragment : BaseJavisFragment(), OnRefreshListener, OnLoadMoreListener {

    private var _binding: FragmentGiftWallBinding? = null

    /**
     * Holds every row loaded so far; its size is the offset for the next page, so it must be
     * appended in step with the adapter.
     */
    private var list = ArrayList<GiftWall>()

    /**
     * Set on the first onResume so the automatic refresh runs once per instance; later resumes
     * keep the rows already shown.
     */
    var isLoadData = false

    private var showTop = true

    private var adapter: GiftWallAdapter? = null

    private val disposables = CompositeDisposable()


    /**
     * Both are finished because loadData does not know whether a refresh or a load-more gesture
     * started it.
     */
    private fun finishRefresh() {
        _binding?.refreshLayout?.finishRefresh()
        _binding?.refreshLayout?.finishLoadMore()
    }

    private fun initView() {
        if (!showTop) {
            _binding?.topLayout?.visibility = View.GONE
            _binding?.mainLayout?.setBackgroundResource(0)
        } else {
            _binding?.topLayout?.visibility = View.VISIBLE
            _binding?.mainLayout?.setBackgroundResource(R.drawable.gift_wall_bg)
        }

        // The list sits 50dp from the top when the header is shown and 9dp when it is hidden.
        setRefreshLayoutMargin(showTop)

        _binding?.back?.singleClick {
            activity?.finish()
        }

        _binding?.refreshLayout?.setEnableRefresh(true)
        _binding?.refreshLayout?.setEnableLoadMore(true)
        _binding?.refreshLayout?.setOnRefreshListener(this)
        _binding?.refreshLayout?.setOnLoadMoreListener(this)

        adapter = GiftWallAdapter(list)
        adapter!!.setListener(ItemClickListener())

        _binding?.listRv?.layoutManager = LinearLayoutManager(context)
        _binding?.listRv?.adapter = adapter
    }

    // start is the offset of the first item to fetch; 0 reloads the whole list
    private fun loadData(start: Int) {
        // Page size is 20, so after two full pages list.size is 40 and the next load-more requests
        // offset 40.
        disposables.add(ApiProvider.getApi().getGiftWallList(start, 20).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                finishRefresh()
                // An empty page during load-more changes nothing; an empty first page swaps the
                // list for the no-data tip.
                if (!it?.itemList.isNullOrEmpty()) {
                    _binding?.noDataTip?.visibility = View.GONE
                    _binding?.refreshLayout?.visibility = View.VISIBLE
                    // Offset 0 replaces both the field list and the adapter data, and any other
                    // offset appends to both.
                    if (start == 0) {
                        list.clear()
                        list.addAll(it!!.itemList!!)
                        adapter?.setList(it!!.itemList)
                    } else {
                        list.addAll(it!!.itemList!!)
                        adapter?.addData(it!!.itemList!!)
                    }
                } else if (start == 0) {
                    _binding?.noDataTip?.visibility = View.VISIBLE
                    _binding?.refreshLayout?.visibility = View.GONE
                }
            }, {
                finishRefresh()
                // Only a failed first page shows the no-data tip; a failed load-more keeps the
                // rows already shown.
                if (start == 0) {
                    _binding?.noDataTip?.visibility = View.VISIBLE
                    _binding?.refreshLayout?.visibility = View.GONE
                }
            }))
    }

    private fun setRefreshLayoutMargin(showTop: Boolean) {
        // This is null when the refresh layout is not inside a ConstraintLayout, and then no
        // margin is changed.
        var lp: ConstraintLayout.LayoutParams? =
            _binding?.refreshLayout?.layoutParams as? ConstraintLayout.LayoutParams
        if (showTop) {
            lp?.topMargin = dp(50f)
        } else {
            lp?.topMargin = dp(9f)
        }
        if (lp != null) {
            // The params are assigned back so the new margin is applied to the view.
            _binding?.refreshLayout?.layoutParams = lp
        }
    }



    companion object {
        const val PARAM_SHOW_TOP = "PARAM_SHOW_TOP"

        // showTop controls whether the top bar and the page background are shown
        @JvmStatic
        fun newInstance(
            showTop: Boolean = true
        ): GiftWallFragment {
            val fragment = GiftWallFragment()
            // The flag is passed through arguments so it is still there when the fragment is
            // recreated.
            fragment.arguments = Bundle()
            fragment.arguments?.putBoolean(PARAM_SHOW_TOP, showTop)
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        arguments?.let {
            // The header is shown when the argument is missing.
            showTop = it.getBoolean(PARAM_SHOW_TOP, true)
        }

        _binding = FragmentGiftWallBinding.inflate(inflater, container, false)
        return _binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        activity?.let { StatusBarHelper.fitStatusBar(it, _binding!!.topLayout!!) }
        initView()
    }

    override fun onDestroy() {
        // Disposing pending requests stops their callbacks from running after the fragment is
        // destroyed.
        disposables.clear()
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        if (!isLoadData) {
            isLoadData = true
            // autoRefresh puts the layout into its refreshing state, which calls onRefresh and so
            // loadData(0).
            _binding?.refreshLayout?.autoRefresh()
        }
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        loadData(0)
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        loadData(list.size)
    }
}
