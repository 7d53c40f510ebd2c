/*
 * Shows one period's PK points ranking, with the period read from the fragment arguments in
 * onCreate. After the view is created, initView makes a single ranking request. The response
 * either fills a vertical RecyclerView or shows a lazily inflated empty view. onDestroyView
 * cancels the request and drops every view reference. For the this-month type, the response's
 * userInfo is also posted on RxBus, so instances should come from createWithType to carry the
 * right type.
 */
package com.example.other.liveroom.pkwinrank

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.constants.RankKeys2
import app.constants.RankTypeConstants
import app.network.ApiProvider
import com.example.config.base.fragment.BaseJavisFragment
import com.example.config.dialog.CommonTipsBottomSheetDialog
import com.example.config.model.PKWinRankItem
import com.example.other.R
import com.example.other.databinding.FragmentPkPointsRankBinding
import com.hwangjr.rxbus.RxBus
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class PKPointsRankFragment : BaseJavisFragment() {

    /**
     * Set only between onCreateView and onDestroyView; every later access uses safe calls, so work
     * after the view is gone is skipped.
     */
    private var _binding: FragmentPkPointsRankBinding? = null
    private val binding get() = _binding

    /**
     * Inflated from noDataCl on the first empty result and then reused, so it is inflated at most
     * once per view.
     */
    var emptyView: View? = null

    /**
     * Kept so onDestroyView can cancel a response that has not arrived yet.
     */
    private var rankDisposable: Disposable? = null

    var type=RankTypeConstants.defaultType

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        type = arguments?.getString(ARG_TYPE) ?: RankTypeConstants.defaultType
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = FragmentPkPointsRankBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    override fun onDestroyView() {
        // Disposing before clearing the binding stops a late response from being delivered to a
        // destroyed view.
        rankDisposable?.dispose()
        rankDisposable = null
        emptyView = null
        _binding = null
        super.onDestroyView()
    }

    private fun initView() {
        binding?.pkPointsRankRl?.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        // The request runs on the io scheduler, and results come back on the main thread because
        // both callbacks touch views.
        rankDisposable = ApiProvider.getApi().girlPkRank(
            type,
            RankKeys2.points
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                val itemList = it.itemList

                // A null list and an empty list are both treated as no data.
                if (itemList == null || itemList.isEmpty()) {
                    if (emptyView == null) {
                        emptyView = binding?.noDataCl?.inflate()
                    }
                    emptyView?.visibility = View.VISIBLE
                } else {
                    // When the empty view was never inflated, this safe call does nothing.
                    emptyView?.visibility = View.GONE
                    itemList.run {
                        // The adapter gets a mutable copy of the response items.
                        val pkPointsRankAdapter = PKPointsRankAdapter(
                            R.layout.adapter_pk_points_rank,
                            this.toMutableList()
                        )
                        // Only taps on the see_all child are handled. They open a dialog with that
                        // row's reward details, or an empty string when those are null.
                        pkPointsRankAdapter.setOnItemChildClickListener { baseQuickAdapter, view, i ->
                            val pkWinRankItem =
                                baseQuickAdapter.data[i] as PKWinRankItem
                            when (view.id) {
                                R.id.see_all -> {
                                    // activity is null once the fragment is detached, and then no
                                    // dialog is shown.
                                    activity?.let {
                                        CommonTipsBottomSheetDialog.newInstance(
                                            resources.getString(com.example.config.R.string.reward_details),
                                            pkWinRankItem.rewardDetails ?: "", true
                                        ).show(it.supportFragmentManager, "CommonTipsBottomSheetDialog")
                                    }
                                }
                            }
                        }
                        binding?.pkPointsRankRl?.adapter = pkPointsRankAdapter
                        // Only the this-month ranking posts userInfo under this tag. Last month's
                        // response posts nothing.
                        if (type == RankTypeConstants.thisMonth){
                            RxBus.get().post("UPDATE_CURRENT_LIVE_PK_POINTS_RANK", it.userInfo)
                        }
                    }
                }
            }, {
                // errors are ignored
            })
    }

    companion object {
        val ARG_TYPE = "ARG_TYPE"

        @JvmStatic
        fun newInstance(type: String): PKPointsRankFragment {
            return createWithType(type)
        }
        /**
         * Stores the type under ARG_TYPE. Without it, onCreate falls back to
         * RankTypeConstants.defaultType.
         */
        fun createWithType(type: String): PKPointsRankFragment {
            val fragment = PKPointsRankFragment()
            val args = Bundle().apply {
                putString(ARG_TYPE, type)
            }
            fragment.arguments = args
            return fragment
        }
    }
}
