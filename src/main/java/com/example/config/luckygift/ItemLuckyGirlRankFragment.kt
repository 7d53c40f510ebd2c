/*
 * Shows one ranking page for a given type and period. It reads the two strings from the fragment
 * arguments in onCreate. Once the view exists, it requests the rank list on the IO scheduler and
 * renders the result on the main thread. The first three entries fill fixed header views, and any
 * later entries go into a vertical RecyclerView. When the page's type and time match the
 * RankEventKeys values, the response also stores the user's own rank and score in CommonConfig and
 * posts an RxBus event. The request's Disposable is kept so onDestroyView can cancel it.
 */
package com.example.config.luckygift

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.constants.RankEventKeys
import app.network.ApiProvider
import com.bumptech.glide.Glide
import com.example.config.AppContextHolder
import com.example.config.CommonConfig
import com.example.config.CacheKeyGlideUrl
import com.example.config.R
import com.example.config.base.fragment.BaseJavisFragment
import com.example.config.databinding.FragmentLuckyGirlRankItemBinding
import com.example.config.luckygift.adapter.LuckyGirlRankAdapter
import com.example.config.model.RankUserItem
import com.example.config.view.CircleCropTransform
import com.hwangjr.rxbus.RxBus
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class ItemLuckyGirlRankFragment: BaseJavisFragment() {

    /**
     * Assigned in onCreateView. The getter is nullable, so every view access goes through safe
     * calls.
     */
    private var _binding: FragmentLuckyGirlRankItemBinding? = null
    private val binding
        get() = _binding

    /**
     * Set from the arguments in onCreate, or to an empty string when absent. These values are
     * passed unchanged to getPrayRank and compared against RankEventKeys.
     */
    var type = ""
    var time = ""

    /**
     * Holds the in-flight rank request so onDestroyView can dispose it.
     */
    private var rankDisposable: Disposable? = null

    /**
     * Runs from onViewCreated, after the binding has been inflated, because the success callback
     * writes into binding views.
     */
    private fun initView() {
        rankDisposable = ApiProvider.getApi().getPrayRank(type, time)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // Only the matching type/period updates the user's own rank and score
                if (RankEventKeys.typeKey() == type && RankEventKeys.timeKey() == time) {
                    it.rank?.let {
                        CommonConfig.getInstance().setMyRank(it)
                    }
                    it.score?.let {
                        CommonConfig.getInstance().setMyScore(it)
                    }
                    RxBus.get().post("UI_LUCKY_MY_RANK", type)
                }
                // A null or empty list returns here before any view is touched, so the header
                // views keep their inflated defaults.
                if (it.itemList.isNullOrEmpty()) return@subscribe

                setTopThree(it.itemList)
                if (it.itemList!!.size > 3) {
                    // Entries from the fourth onward become the RecyclerView's data.
                    val otherList = it.itemList!!.drop(3) as MutableList<RankUserItem>
                    // The value grows by 65 per remaining entry on a base of 250; for example, 5
                    // remaining entries give 250 + 5 * 65 = 575. The stored threshold is only ever
                    // raised, and the event is posted only when a raise happens.
                    val myThreshold = 250 + otherList.size * 65
                    if (CommonConfig.getInstance().getGirlRankThreshold() < myThreshold) {
                        CommonConfig.getInstance().setGirlRankThreshold(myThreshold)
                        RxBus.get().post("UI_LUCKY_GIRL_RANK", "")
                    }
                    // The layout manager and adapter are set only when there are more than three
                    // entries; otherwise the list stays as inflated.
                    binding?.rankRv?.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
                    binding?.rankRv?.isNestedScrollingEnabled = false
                    binding?.rankRv?.adapter = LuckyGirlRankAdapter(R.layout.adapter_lucky_girl_rank, otherList)
                }
            }, {

            })
    }

    /**
     * Indices 0, 1 and 2 map to the first, second and third header slots. Any later index matches
     * no branch and is ignored.
     */
    private fun setTopThree(itemList: List<RankUserItem>?) {
        itemList?.forEachIndexed { index, it ->
            when(index) {
                0 -> {
                    Glide.with(this)
                        .load(CacheKeyGlideUrl(it.avatar))
                        .placeholder(R.drawable.default_icon_round)
                        .error(R.drawable.default_icon_round)
                        .transform(CircleCropTransform(AppContextHolder.appContext))
                        .into(binding?.oneHeader!!)
                    binding?.oneName?.text = it.nickname
                    binding?.coinsTv1?.setText(it.score)
                }
                1 -> {
                    Glide.with(this)
                        .load(CacheKeyGlideUrl(it.avatar))
                        .placeholder(R.drawable.default_icon_round)
                        .error(R.drawable.default_icon_round)
                        .transform(CircleCropTransform(AppContextHolder.appContext))
                        .into(binding?.twoHeader!!)
                    binding?.twoName?.text = it.nickname
                    binding?.coinsTv2?.setText(it.score)
                }
                2 -> {
                    Glide.with(this)
                        .load(CacheKeyGlideUrl(it.avatar))
                        .placeholder(R.drawable.default_icon_round)
                        .error(R.drawable.default_icon_round)
                        .transform(CircleCropTransform(AppContextHolder.appContext))
                        .into(binding?.threeHeader!!)
                    binding?.threeName?.text = it.nickname
                    binding?.coinsTv3?.setText(it.score)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Reads the keys written by createInstance.
        type = arguments?.getString(FRAGMENT_TYPE) ?: ""
        time = arguments?.getString(FRAGMENT_TIME) ?: ""
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned root to the
        // container itself.
        _binding = FragmentLuckyGirlRankItemBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    override fun onDestroyView() {
        // Disposed before super so a late response no longer reaches the views of the destroyed
        // layout.
        rankDisposable?.dispose()
        rankDisposable = null
        super.onDestroyView()
    }

    companion object FragmentFactory {

        /**
         * Private argument keys, exposed through getTypeKey and getTimeKey.
         */
        private const val FRAGMENT_TYPE = "FRAGMENT_TYPE"
        private const val FRAGMENT_TIME = "FRAGMENT_TIME"

        fun getTypeKey(): String {
            return FRAGMENT_TYPE
        }

        fun getTimeKey(): String {
            return FRAGMENT_TIME
        }

        /**
         * Stores type and time under the argument keys so onCreate can restore them, including
         * after the fragment is recreated.
         */
        fun createInstance(type: String, time: String): ItemLuckyGirlRankFragment {
            val fragment = ItemLuckyGirlRankFragment()
            val bundle = Bundle()
            bundle.putString(getTypeKey(), type)
            bundle.putString(getTimeKey(), time)
            fragment.arguments = bundle
            return fragment
        }

        /**
         * Annotated for static access from Java, and delegates to createInstance.
         */
        @JvmStatic
        fun newInstance(type: String, time: String): ItemLuckyGirlRankFragment {
            return createInstance(type, time)
        }
    }
}
