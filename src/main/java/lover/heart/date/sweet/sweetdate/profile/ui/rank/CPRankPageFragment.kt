package lover.heart.date.sweet.sweetdate.profile.ui.rank

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import app.network.ApiProvider
import com.example.config.base.fragment.BaseJavisFragment
import com.example.config.model.CPRankItem
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import lover.heart.date.sweet.sweetdate.R
import lover.heart.date.sweet.sweetdate.databinding.FragmentCpRankPageBinding

/**
 * One period (daily, weekly or all-time) of the couple rank: the couples by love value, first
 * place first, with their framed avatars. Pulling the list down loads it again.
 */
class CPRankPageFragment : BaseJavisFragment() {
    private var _binding: FragmentCpRankPageBinding? = null
    private val binding get() = _binding
    private var adapter: CPRankListAdapter? = null
    private var rankType = ""

    companion object {
        private const val FRAGMENT_TYPE = "fragment_type"
        private const val RANK_TYPE = "rank_type"

        /** [tabType] is the rank tab (cp), [rankType] the period key (dailyRank, weeklyRank, allRank). */
        @JvmStatic
        fun createFragment(tabType: String, rankType: String): CPRankPageFragment {
            return CPRankPageFragment().apply {
                arguments = Bundle().apply {
                    putString(FRAGMENT_TYPE, tabType)
                    putString(RANK_TYPE, rankType)
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        _binding = FragmentCpRankPageBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        rankType = arguments?.getString(RANK_TYPE) ?: ""
        val listAdapter = CPRankListAdapter(R.layout.item_cp_rank_layout, mutableListOf())
        adapter = listAdapter
        binding?.rankList?.layoutManager = LinearLayoutManager(context)
        binding?.rankList?.adapter = listAdapter
        binding?.rankRefresh?.setOnRefreshListener { loadData() }
        loadData()
    }

    private fun loadData() {
        binding?.rankRefresh?.isRefreshing = true
        ApiProvider.getApi().getCpRankList(rankType)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ model ->
                binding?.rankRefresh?.isRefreshing = false
                showList(model.itemList)
            }, {
                binding?.rankRefresh?.isRefreshing = false
                showList(adapter?.data ?: emptyList())
            }).let { compositeDisposable?.add(it) }
    }

    private fun showList(list: List<CPRankItem>) {
        adapter?.setList(list.sortedBy { it.rank })
        binding?.emptyTip?.visibility = if (list.isEmpty()) View.VISIBLE else View.GONE
    }

    override fun onResume() {
        super.onResume()
        adapter?.resumeAnim()
    }

    override fun onPause() {
        super.onPause()
        adapter?.stopAnim()
    }

    override fun onDestroyView() {
        adapter?.release()
        super.onDestroyView()
        _binding = null
    }
}
