/*
 * Shows the coin log as a pull-to-refresh, load-more list and serves as the WalletView for the
 * WalletPresenterImpl created in onCreate. onViewCreated sets up the views, shows the refresh
 * spinner and requests the first page; a pull calls loadData and loading more calls loadMore. The
 * presenter answers through replaceList, updateList, showError and hideRefresh, which replace or
 * append rows in the WalletAdapter and switch between the list and the no-data tip. Tapping a VIP
 * row opens a confirmation popup with the coin log tips text.
 */
package com.example.config.coin.log

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.example.PopuWindows.PopuWindowsHint
import com.example.config.AppContextHolder
import com.example.config.R
import com.example.config.StatusBarHelper
import com.example.config.base.fragment.BasePayFragment
import com.example.config.databinding.FragmentWalletBinding
import com.example.config.model.CoinItem
import com.example.config.singleClick
import com.example.config.view.SpaceItemDecoration
import com.example.config.view.SpeedLinearLayoutManger
import com.example.config.view.pullloadmorerecyclerview.PullLoadMoreRecyclerView
import io.reactivex.disposables.CompositeDisposable
import me.jessyan.autosize.utils.AutoSizeUtils

class WalletFragment : BasePayFragment(), WalletView {
    private var _binding: FragmentWalletBinding? = null
    /**
     * Returns the nullable _binding, so every view access uses safe calls and does nothing while
     * the binding is null.
     */
    private val binding
        get() = _binding

    companion object {
        fun newInstance(): WalletFragment {
            return WalletFragment()
        }
    }

    /**
     * Assigned in onCreate, before onViewCreated calls loadData; reading it earlier throws because
     * it is lateinit.
     */
    override lateinit var presenter: WalletPresenter
    var layoutManager: LinearLayoutManager? = null
    var lastFirstP = 0
    var lastLastP = 0

    init {
        PAGE = "CoinLog"
    }

    override fun getmCompositeDisposable(): CompositeDisposable {
        return compositeDisposable!!
    }

    override fun hideRefresh() {
        binding?.pullLoadMoreRv?.stopRefreshing()
    }

    fun initView() {
        // On API level 35 and newer the top inset goes to barLayout through StatusBarHelper; older
        // versions set fitsSystemWindows on the root instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            val act = activity
            if (act != null) StatusBarHelper.applyTopInset(act, binding?.barLayout)
        } else {
            binding?.root?.fitsSystemWindows = true
        }
        binding?.pullLoadMoreRv?.setOnPullLoadMoreListener(object : PullLoadMoreRecyclerView.LoadMoreListener {
            override fun onRefresh() {
                presenter.loadData()
            }

            override fun onLoadMore() {
                presenter.loadMore()
            }
        })
        // Both matchBtn and logBack close the hosting activity.
        binding?.matchBtn?.singleClick {
            activity?.finish();
        }

        // Runs only when the RecyclerView exists; its layout manager is also kept in the
        // layoutManager field.
        binding?.pullLoadMoreRv?.recyclerView?.also { recyclerview ->
            layoutManager = SpeedLinearLayoutManger(context, LinearLayoutManager.VERTICAL, false)
            recyclerview.layoutManager = layoutManager
            recyclerview.adapter = WalletAdapter(object : WalletAdapter.ItemClickListener {
                override fun onItemClick(coinItem: CoinItem, v: View) {
                    if (coinItem.coinType == "VIP") {
                        // The popup is built only while the fragment has a context; its confirm
                        // action does nothing.
                        context?.let { ctx ->
                            PopuWindowsHint.showConfirmPopup(
                                ctx,
                                "",
                                resources.getString(R.string.coins_log_tips),
                                resources.getString(R.string.ok),
                                {

                                },
                                false
                            ).show(binding?.pullLoadMoreRv, activity, "WalletFragment itemClick")
                        }
                    }
                }
            })
            // SpaceItemDecoration gets 0 and 1dp converted to pixels with AutoSizeUtils.
            recyclerview.addItemDecoration(
                SpaceItemDecoration(
                    0,
                    AutoSizeUtils.dp2px(
                        AppContextHolder.appContext,
                        1f
                    )
                )
            )
        }
        binding?.logBack?.singleClick {
            activity?.finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.presenter = WalletPresenterImpl(this);
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        _binding = FragmentWalletBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initView must attach the adapter before loadData, because replaceList and updateList do
        // nothing while the adapter is null.
        initView()
        showRefresh()
        presenter.loadData()
    }


    override fun showRefresh() {
        binding?.pullLoadMoreRv?.setRefreshing(true)
    }

    /**
     * An empty result shows the no-data tip, yet the adapter is still replaced with the empty
     * list, so old rows are cleared.
     */
    override fun replaceList(data: List<CoinItem?>) {
        val adapter = binding?.pullLoadMoreRv?.recyclerView?.adapter
        if (adapter != null) {
            if (data.isNotEmpty()) {
                // 数据不为空，隐藏提示信息
                binding?.noDataTip?.visibility = View.GONE
                binding?.pullLoadMoreRv?.visibility = View.VISIBLE
            } else {
                showError()
            }
            (adapter as WalletAdapter).replace(data as List<CoinItem>)
        }
    }

    /**
     * Appends a page; an empty page leaves visibility unchanged, so rows already loaded stay
     * visible instead of the no-data tip.
     */
    override fun updateList(data: List<CoinItem?>) {
        val adapter = binding?.pullLoadMoreRv?.recyclerView?.adapter
        if (adapter != null) {
            if (data.isNotEmpty()) {
                // 数据不为空，隐藏提示信息
                binding?.noDataTip?.visibility = View.GONE
                binding?.pullLoadMoreRv?.visibility = View.VISIBLE
            }
            (adapter as WalletAdapter).addData((data as List<CoinItem>))
        }
    }

    /**
     * Hides the list and shows noDataTip; replaceList also calls it for an empty result.
     */
    override fun showError() {
        binding?.noDataTip?.visibility = View.VISIBLE
        binding?.pullLoadMoreRv?.visibility = View.GONE
    }
}
