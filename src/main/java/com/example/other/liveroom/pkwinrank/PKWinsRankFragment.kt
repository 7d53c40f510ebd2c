/*
 * Shows one PK wins leaderboard, for this week or last week depending on the string passed in its
 * arguments. onCreate reads the type, and onViewCreated calls initView. initView fetches the list
 * on an IO thread and builds the adapter on the main thread; an empty list or an error shows an
 * empty layout, inflated on first use. Row taps open bottom sheet dialogs, and onDestroyView
 * disposes the request before dropping the binding.
 */
package com.example.other.liveroom.pkwinrank

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import app.constants.RankKeys2
import app.constants.RankTypeConstants
import app.network.ApiProvider
import com.example.other.R
import com.example.config.base.fragment.BaseJavisFragment
import com.example.config.dialog.CommonTipsBottomSheetDialog
import com.example.config.model.PKWinRankItem
import com.example.other.databinding.FragmentPkWinsRankBinding
import com.hwangjr.rxbus.RxBus
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * describe PK排行榜
 */
class PKWinsRankFragment : BaseJavisFragment() {

    /**
     * Non-null only between onCreateView and onDestroyView, so every access goes through binding
     * with ?.
     */
    private var _binding: FragmentPkWinsRankBinding? = null
    private val binding: FragmentPkWinsRankBinding? get() = _binding

    companion object {
        @JvmStatic
        fun newInstance(type: String) = createWithType(type)
        val ARG_TYPE = "ARG_TYPE"
        /**
         * Putting the type in the arguments bundle keeps it across fragment recreation, which a
         * constructor value would not survive.
         */
        fun createWithType(type: String): PKWinsRankFragment {
            val fragment = PKWinsRankFragment()
            val bundle = Bundle()
            bundle.putString(ARG_TYPE, type)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Holds the this-week default until onCreate replaces it with the argument; a missing argument
     * leaves it at this week.
     */
    var type = RankTypeConstants.thisWeek
    /**
     * Inflated from the noDataCl stub on the first empty or failed result, then kept so later
     * results only toggle its visibility; cleared with the view.
     */
    var emptyView: View? = null // 空布局
    private var rankDisposable: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        type = arguments?.getString(ARG_TYPE) ?: RankTypeConstants.thisWeek
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        _binding = FragmentPkWinsRankBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    override fun onDestroyView() {
        // Disposing first stops a late response from touching the old binding or empty view.
        rankDisposable?.dispose()
        rankDisposable = null
        emptyView = null
        _binding = null
        super.onDestroyView()
    }

    private fun initView() {
        binding?.pkWinsRankRl?.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        // Requests the wins ranking for type; the call runs on Schedulers.io(), and both handlers
        // run on the main thread, where the RecyclerView can be updated.
        rankDisposable = ApiProvider.getApi().girlPkRank(type, RankKeys2.wins).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                if (!it.itemList.isNullOrEmpty()) {
                    emptyView?.visibility = View.GONE
                    // A new adapter is set for each result; the !! holds because the check above
                    // rejected a null or empty list.
                    val adapter = PKWinsRankAdapter(R.layout.adapter_pk_wins_rank, it.itemList!!.toMutableList())
                    binding?.pkWinsRankRl?.adapter = adapter
                    // 添加事件
                    adapter.setOnItemChildClickListener { adapter, view, position ->
                        val item = adapter.data[position] as PKWinRankItem
                        // position comes from the adapter's own click, so it indexes the adapter's
                        // current data, and each row is cast to PKWinRankItem.
                        when (view.id) {
                            R.id.top_user_cl -> {
                                // 顶部第一列数据点击事件
                                activity?.let {
                                    // The contribution dialog gets both the tapped item and this
                                    // page's rank type.
                                    val dialog = PKContributionRankingBottomSheetDialog.newInstance(item, type)
                                    dialog.show(
                                        it.supportFragmentManager,
                                        "PKContributionRankingBottomSheetDialog"
                                    )
                                }
                            }
                            R.id.see_all -> {
                                // A null rewardDetails is shown as an empty string rather than
                                // skipping the dialog.
                                activity?.let {
                                    // 显示奖励详情弹窗：
                                    val dialog = CommonTipsBottomSheetDialog.newInstance(
                                        this.getResources().getString(com.example.config.R.string.reward_details),
                                        item.rewardDetails ?: "",
                                        true
                                    )
                                    dialog.show(
                                        it.supportFragmentManager, "CommonTipsBottomSheetDialog"
                                    )
                                }
                            }
                        }
                    }
                    // 本周榜单时通知更新当前直播PK排名
                    if (type == RankTypeConstants.thisWeek) {
                        // The event tag is a plain string, so a subscriber must use exactly this
                        // text to receive the userInfo.
                        RxBus.get().post("UPDATE_CURRENT_LIVE_PK_RANK", it.userInfo)
                    }
                    it.userInfo?.rank
                    it.userInfo?.charmValue
                } else {
                    // 空布局
                    if (emptyView == null) {
                        // The null check means the stub is inflated only once, even after several
                        // empty results.
                        emptyView = binding?.noDataCl?.inflate()
                    }
                    emptyView?.visibility = View.VISIBLE
                }
            }, {
                // A failed request is handled like an empty list: the same empty layout is shown
                // and no adapter is set.
                if (emptyView == null) {
                    emptyView = binding?.noDataCl?.inflate()
                }
                emptyView?.visibility = View.VISIBLE
            })
    }
}
