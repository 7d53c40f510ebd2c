/*
 * Shows the extra-coins rules as a list. It fetches the rules from the API on an IO thread and
 * binds them into a RecyclerView on the main thread. The binding is inflated in onCreateView,
 * initView runs from onViewCreated, and onDestroyView disposes the pending request. Inside
 * WealthLevelRulesBottomSheetDialog, back dismisses that dialog and the header background is
 * hidden. Elsewhere, back finishes the activity and the header gets the status-bar inset.
 */
package com.example.other.wealthlevel

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.internal.StabilityInferred
import androidx.recyclerview.widget.LinearLayoutManager
import app.constants.ProductKeys
import app.network.ApiProvider
import com.example.config.DensityUtils
import com.example.config.StatusBarHelper
import com.example.config.base.fragment.BaseJavisFragment
import com.example.config.model.WealthLevelRules
import com.example.config.singleClick
import com.example.config.view.DividerItemDecoration
import com.example.other.R
import com.example.other.databinding.FragmentWealthExtraCoinsRulesBinding
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

@StabilityInferred(parameters = 0)
class WealthExtraCoinsRulesFragment : BaseJavisFragment() {
    private var _binding: FragmentWealthExtraCoinsRulesBinding? = null
    /**
     * Nullable getter, so every use below goes through safe calls that do nothing once _binding is
     * null.
     */
    private val binding get() = _binding
    private var rulesDisposable: Disposable? = null

    companion object {
        fun newInstance(): WealthExtraCoinsRulesFragment {
            return WealthExtraCoinsRulesFragment()
        }
    }

    private fun initView() {
        val parent = parentFragment
        // Hosted inside the rules bottom sheet: back closes the dialog instead of the activity.
        if (parent != null && parent is WealthLevelRulesBottomSheetDialog) {
            binding?.back?.singleClick {
                parent.dismiss()
            }
            binding?.topBg?.visibility = View.GONE
            binding?.allCl?.setBackgroundColor(Color.TRANSPARENT)
        } else {
            // Elsewhere the header container gets the top status-bar inset.
            activity?.let { StatusBarHelper.applyTopInset(it,binding?.topCl!!) }
            binding?.back?.singleClick {
                activity?.finish()
            }
        }
        // Requests the rules keyed by ProductKeys.orderExtraCoins, then switches to the main
        // thread because the RecyclerView may only be touched there. A null extraCoinsList leaves
        // the list without an adapter. The empty error handler swallows failures, so the list
        // stays blank.
        rulesDisposable = ApiProvider.getApi().getWealthLevelRule(ProductKeys.orderExtraCoins).subscribeOn(
            Schedulers.io()
        ).observeOn(
            AndroidSchedulers.mainThread()
        )
            .subscribe({ rules: WealthLevelRules ->
                rules.extraCoinsList?.let { it1 ->
                    binding?.rulesRv?.layoutManager= LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
                    binding?.rulesRv?.isNestedScrollingEnabled=false
                    binding?.rulesRv?.adapter=
                        WealthExtraCoinsRulesAdapter(R.layout.adapter_wealth_extra_coins_rules,
                            it1
                        )
                }
            }, {

            })
        // The divider is 2dp high and spans full width. It is added right away, whatever the
        // request returns, and each run of initView adds one more.
        binding?.rulesRv?.addItemDecoration(
            DividerItemDecoration(
                context, 0,
                DensityUtils.dpToPx(2f),
                Color.parseColor("#FF2B1C2C")
            )
        )

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = FragmentWealthExtraCoinsRulesBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    override fun onDestroyView() {
        // Disposing here stops a late response from running the subscribe callback after the view
        // is gone.
        rulesDisposable?.dispose()
        rulesDisposable = null
        super.onDestroyView()
    }
}
