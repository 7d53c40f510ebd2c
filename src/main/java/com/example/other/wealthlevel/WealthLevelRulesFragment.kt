/*
 * Shows the wealth level rules screen. onCreateView inflates the binding, and onViewCreated then
 * calls initView. initView sets the header for whichever host holds it and starts one API request.
 * The request runs on the IO scheduler and its result comes back on the main thread. There a
 * header row is added at the start of itemList and privilegeList, and each list is bound to its
 * own RecyclerView. The request's Disposable is kept so that onDestroyView can cancel it.
 */
package com.example.other.wealthlevel

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import app.network.ApiProvider
import com.example.config.DensityUtils
import com.example.config.StatusBarHelper
import com.example.config.base.fragment.BaseJavisFragment
import com.example.config.model.RulesItem
import com.example.config.singleClick
import com.example.config.view.DividerItemDecoration
import com.example.other.R
import com.example.other.databinding.FragmentWealthLevelRulesBinding
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class WealthLevelRulesFragment : BaseJavisFragment() {
    /**
     * Set in onCreateView and read through the nullable binding getter, so every view access uses
     * safe calls.
     */
    private var _binding: FragmentWealthLevelRulesBinding? = null
    private val binding get() = _binding
    private var rulesDisposable: Disposable? = null

    private fun initView() {
        // Inside the bottom sheet dialog, back dismisses the dialog, the top background is hidden
        // and the container becomes fully transparent (alpha 0). In any other host, back finishes
        // the activity and the top bar is moved for the status bar.
        when (val parent = parentFragment) {
            is WealthLevelRulesBottomSheetDialog -> {
                binding?.back?.singleClick { parent.dismiss() }
                binding?.topBg?.visibility = View.GONE
                binding?.allCl?.setBackgroundColor(0x00000000)
            }
            else -> {
                binding?.back?.singleClick { activity?.finish() }
                activity?.let { StatusBarHelper.adjustTopView(it, binding?.topCl!!) }
            }
        }
        // Stored so that onDestroyView can dispose it. Results are observed on the main thread
        // because the callback touches views.
        rulesDisposable = ApiProvider.getApi().getWealthLevelRule("")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // The returned lists are changed in place, so the header row becomes the adapter's
                // first item.
                it?.itemList?.let { list ->
                    // Header row shown above the level list
                    list.add(0, RulesItem(level = "Level", value = "Wealth value"))
                    binding?.rulesTwoRv?.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
                    binding?.rulesTwoRv?.isNestedScrollingEnabled = false
                    binding?.rulesTwoRv?.adapter = WealthLevelRulesOneAdapter(R.layout.adapter_wealth_level_rules_one, list)
                }
                it?.privilegeList?.let { list ->
                    list.add(0, RulesItem(level = "Level", value = "Wealth value"))
                    binding?.rulesThreeRv?.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
                    binding?.rulesThreeRv?.isNestedScrollingEnabled = false
                    // With its header row, each privilege row shows either a text value or a
                    // nested list of privileges.
                    binding?.rulesThreeRv?.adapter = WealthLevelRulesTwoAdapter(R.layout.adapter_wealth_level_rules_two, list)
                }
            }, {

            })
        // Added right after subscribing, before any result arrives. Both lists get the same 2dp
        // divider once per view creation.
        binding?.rulesTwoRv?.addItemDecoration(
            DividerItemDecoration(
                context, 0, DensityUtils.dp(2f), Color.parseColor("#FF2B1C2C")
            )
        )
        binding?.rulesThreeRv?.addItemDecoration(
            DividerItemDecoration(
                context, 0, DensityUtils.dp(2f), Color.parseColor("#FF2B1C2C")
            )
        )
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        _binding = FragmentWealthLevelRulesBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    override fun onDestroyView() {
        // Cancels a pending request so its callback cannot bind adapters after the view is torn
        // down.
        rulesDisposable?.dispose()
        rulesDisposable = null
        super.onDestroyView()
    }

    companion object FragmentFactory {
        fun newInstance(): WealthLevelRulesFragment {
            return WealthLevelRulesFragment()
        }
    }
}
