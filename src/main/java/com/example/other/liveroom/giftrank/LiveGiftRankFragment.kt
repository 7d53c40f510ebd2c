/*
 * Shows one live-room gift ranking, chosen by a period type and a girl udid passed in the fragment
 * arguments. onCreate reads those arguments, onCreateView inflates the binding, and onViewCreated
 * builds the list and then starts one request. Its result fills the list and the viewer's own rank
 * row, and an error shows the empty state. Tapping a row child or the viewer's avatar posts a
 * profile-jump event on RxBus, and the help button posts a gift-panel event. onDestroyView
 * disposes any pending request.
 */
package com.example.other.liveroom.giftrank

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.example.config.CacheKeyGlideUrl
import com.example.config.AppManager
import com.example.config.singleClick
import com.example.config.R.drawable
import com.example.config.base.fragment.BaseJavisFragment
import com.example.config.model.Girl
import com.example.config.model.LiveGiftRankData
import com.example.config.model.RankItem
import com.example.config.view.CircleCropTransform
import com.example.other.R.layout
import com.example.other.databinding.FragmentLiveGiftRankBinding
import com.hwangjr.rxbus.RxBus
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import app.network.ApiProvider
import app.constants.WeekPeriods
import com.chad.library.adapter.base.listener.OnItemChildClickListener

class LiveGiftRankFragment : BaseJavisFragment() {

    private var _binding: FragmentLiveGiftRankBinding? = null
    /**
     * Returns the nullable backing field, so every view access goes through ?. and does nothing
     * until onCreateView assigns it.
     */
    private val binding get() = _binding

    private var adapter: LiveGiftRankAdapter? = null
    private var mData: LiveGiftRankData? = null
    private var disposable: Disposable? = null
    /**
     * Sent to the API as is and compared with WeekPeriods.thisWeek in setView; it is empty when
     * the argument is missing.
     */
    var type: String = ""
    var girlUdid: String = ""

    companion object {
        val FRAGMENT_TYPE = "FRAGMENT_TYPE"
        val PARAM_GIRL_UDID = "PARAM_GIRL_UDID"

        @JvmStatic
        fun newInstance(type: String, girlUdid: String): LiveGiftRankFragment {
            return createFragment(type, girlUdid)
        }

        /**
         * Both values go into the arguments Bundle, so they survive when the system recreates the
         * fragment and are read back in onCreate.
         */
        fun createFragment(type: String, girlUdid: String): LiveGiftRankFragment {
            val fragment = LiveGiftRankFragment()
            val bundle = Bundle()
            bundle.putString(FRAGMENT_TYPE, type)
            bundle.putString(PARAM_GIRL_UDID, girlUdid)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        type = arguments?.getString(FRAGMENT_TYPE) ?: ""
        girlUdid = arguments?.getString(PARAM_GIRL_UDID) ?: ""
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = FragmentLiveGiftRankBinding.inflate(inflater, container, false)
        return _binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initView attaches the adapter before the request starts, so setView can fill it with
        // setList when the result arrives.
        initView()
        getData()
    }

    override fun onDestroyView() {
        // Stops a late result from calling setView on a view that is gone.
        disposable?.dispose()
        super.onDestroyView()
    }

    private fun getData() {
        // Runs the request on the io scheduler and delivers the result on the main thread, because
        // setView changes views; any error only shows the empty state.
        disposable = ApiProvider.getApi().getLiveGiftRankData(type, girlUdid)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                setView(it)
            }, {
                showNoData()
            })
    }

    private fun initView() {
        adapter = LiveGiftRankAdapter(layout.item_live_gift_rank, mutableListOf()).apply {
            setOnItemChildClickListener(object : OnItemChildClickListener {
                // The clicked item is cast with as?, so an item that is not a RankItem is ignored.
                override fun onItemChildClick(
                    adapter: BaseQuickAdapter<*, *>,
                    view: View,
                    position: Int,
                ) {
                    (adapter.getItem(position) as? RankItem)?.let {
                        toAuthor(it)
                    }
                }
            })
        }
        binding?.rankRv?.layoutManager = LinearLayoutManager(context)
        binding?.rankRv?.adapter = adapter

        binding?.helpHerTv?.singleClick {
            RxBus.get().post("SHOW_GIFT_PAN", "")
        }
    }

    private fun setView(liveGiftRankData: LiveGiftRankData?) {
        // A null or empty list hides the list and the own-rank row; otherwise both are shown.
        if (liveGiftRankData?.itemList.isNullOrEmpty()) {
            showNoData()
        } else {
            hideNoData()
        }

        // Non-null data with an empty list still goes on, so the block below can make the own-rank
        // row visible again when userInfo exists.
        if (liveGiftRankData == null) return
        mData = liveGiftRankData

        if (liveGiftRankData.userInfo == null) {
            binding?.myRankLayout?.visibility = View.GONE
        } else {
            binding?.myRankLayout?.visibility = View.VISIBLE
        }
        liveGiftRankData.userInfo?.let {
            // Loads the viewer's avatar as a circle with a 2-wide border in the given colour,
            // falling back to the round default icon.
            Glide.with(AppManager.appContext).load(CacheKeyGlideUrl(it.avatar))
                .placeholder(drawable.default_icon_round).error(drawable.default_icon_round)
                .transform(
                    CircleCropTransform(
                        context, 2,
                        Color.parseColor("#669b00ff"),
                    )
                )
                .into(binding?.myAvatar!!)
            binding?.myName?.text = it.nickname
            binding?.coinsTv?.text = it.charmValue.toString()
            // Ranks up to 99 are shown exactly, and larger ones are capped: for example 7 gives
            // "No.7" and 150 gives "No.99+".
            binding?.myRankTv?.text =
                if (it.rank <= 99) "No." + it.rank else "No.99+"
            binding?.myAvatar?.singleClick { _ ->
                toAuthor(it)
            }

            // Only the this-week ranking reports the viewer's rank, posted as an Int payload.
            if (type == WeekPeriods.thisWeek) {
                RxBus.get().post("UPDATE_LIVE_RANK_INDEX", it.rank)
            }
        }

        // An empty list leaves the adapter's current rows as they are.
        if (liveGiftRankData.itemList.isNullOrEmpty()) return
        adapter?.setList(liveGiftRankData.itemList)
    }

    private fun showNoData() {
        binding?.rankRv?.visibility = View.GONE
        binding?.myRankLayout?.visibility = View.GONE
        binding?.noDataLayout?.clRoot?.visibility = View.VISIBLE
    }

    private fun hideNoData() {
        binding?.rankRv?.visibility = View.VISIBLE
        binding?.myRankLayout?.visibility = View.VISIBLE
        binding?.noDataLayout?.clRoot?.visibility = View.GONE
    }


    private fun toAuthor(rankItem: RankItem?) {
        // Returns without posting when the item or its udid is null.
        rankItem?.udid ?: return
        // The avatar and nickname default to empty strings, and the Girl is posted as the
        // JS_JUMP_GIRL_PROFILE payload.
        Girl(rankItem.udid, rankItem.avatar ?: "", rankItem.nickname ?: "").also { girl ->
            girl.udid = rankItem.udid

            RxBus.get().post(
                "JS_JUMP_GIRL_PROFILE",
                girl
            )
        }
    }
}
