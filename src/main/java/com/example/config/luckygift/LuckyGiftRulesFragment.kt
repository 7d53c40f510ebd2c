/*
 * Shows the lucky gift rules as three tiers, gold, silver and copper, each with a price line and a
 * list of gifts. The rule model comes either from the fragment arguments or, if none was passed,
 * from an API request. The request runs on the io scheduler and its result is delivered on the
 * main thread. updateUI then copies each tier's gifts into the list backing that tier's adapter
 * and notifies it. initView must create the adapters before updateUI runs, and onDestroyView
 * disposes the pending request.
 */
package com.example.config.luckygift

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import app.constants.AnimTypeKeys
import app.network.ApiProvider
import com.example.config.GiftImageLoader
import com.example.config.R
import com.example.config.base.fragment.BaseJavisFragment
import com.example.config.databinding.FragmentLuckyGiftRulesBinding
import com.example.config.luckygift.adapter.LuckyGiftRuleAdapter
import com.example.config.model.LuckyGiftRuleModel
import com.example.config.model.gift.GiftModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlin.jvm.JvmStatic

class LuckyGiftRulesFragment : BaseJavisFragment() {

    /**
     * Assigned only in onCreateView; the nullable getter is why every view access below goes
     * through a safe call.
     */
    private var _binding: FragmentLuckyGiftRulesBinding? = null
    private val binding: FragmentLuckyGiftRulesBinding?
        get() = _binding
    private var goldAdapter: LuckyGiftRuleAdapter? = null
    private var silverAdapter: LuckyGiftRuleAdapter? = null
    private var copperAdapter: LuckyGiftRuleAdapter? = null
    private var ruleModel: LuckyGiftRuleModel? = null
    private var ruleDisposable: Disposable? = null

    /**
     * updateUI refills these same list objects in place and then notifies the adapter each was
     * passed to, so they are never reassigned.
     */
    private var goldList = arrayListOf<GiftModel>()
    private var silverList = arrayListOf<GiftModel>()
    private var copperList = arrayListOf<GiftModel>()
    /**
     * Fallback prices used when no gift with the matching lamp name is found. For example, if the
     * gold lamp is missing, the gold rule text shows 500.
     */
    private var goldPlayPerCoins = 500
    private var silverPlayPerCoins = 200
    private var copperPlayPerCoins = 50

    companion object {
        val PARAM_DATA = "PARAM_DATA"

        @JvmStatic
        fun newInstance(data: LuckyGiftRuleModel?) =
            LuckyGiftRulesFragment().apply {
                arguments = Bundle().apply {
                    if (data != null) {
                        putSerializable(PARAM_DATA, data)
                    }
                }
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // Guards the cast so that an absent key keeps ruleModel null rather than failing the
            // cast.
            if (it.getSerializable(PARAM_DATA) != null) {
                ruleModel = it.getSerializable(PARAM_DATA) as LuckyGiftRuleModel
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        _binding = FragmentLuckyGiftRulesBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initView()

    }

    override fun onDestroyView() {
        // Disposing here stops the success callback from calling updateUI after the view is gone.
        ruleDisposable?.dispose()
        ruleDisposable = null
        super.onDestroyView()
    }

    /**
     * 动态获取playPerCoins
     */
    private fun getLampPrice() {
        // Each tier looks up its gift by name, overwrites the default coins when found, and writes
        // the formatted rule text at once.
        val goldLampData = GiftImageLoader.findGiftByName(AnimTypeKeys.goldLampName())
        if (goldLampData != null) goldPlayPerCoins = goldLampData.coins
        binding?.goldRule?.text = getString(R.string.gold_rule, goldPlayPerCoins.toString())

        val silverLampData = GiftImageLoader.findGiftByName(AnimTypeKeys.silverLampName())
        if (silverLampData != null) silverPlayPerCoins = silverLampData.coins
        binding?.silverRule?.text = getString(R.string.silver_rule, silverPlayPerCoins.toString())

        val copperLampData = GiftImageLoader.findGiftByName(AnimTypeKeys.copperLampName())
        if (copperLampData != null) copperPlayPerCoins = copperLampData.coins
        binding?.copperRule?.text = getString(R.string.copper_rule, copperPlayPerCoins.toString())
    }

    private fun getLuckyGiftRule() {
        // On success the response replaces ruleModel and refreshes the UI. The error, completion
        // and subscribe callbacks do nothing.
        ruleDisposable = ApiProvider.getApi().getLuckyGiftRule()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { model ->
                    ruleModel = model
                    updateUI()
                }, { error -> },
                { }, { d -> })
    }


    private fun initView() {

        // Prices come from the local gift lookup, not from ruleModel, so they are set whether or
        // not rules are loaded.
        getLampPrice()

        goldAdapter = LuckyGiftRuleAdapter(goldList)
        binding?.goldRuleRv?.layoutManager = LinearLayoutManager(context)
        binding?.goldRuleRv?.adapter = goldAdapter

        silverAdapter = LuckyGiftRuleAdapter(silverList)
        binding?.silverRuleRv?.layoutManager = LinearLayoutManager(context)
        binding?.silverRuleRv?.adapter = silverAdapter

        copperAdapter = LuckyGiftRuleAdapter(copperList)
        binding?.copperRuleRv?.layoutManager = LinearLayoutManager(context)
        binding?.copperRuleRv?.adapter = copperAdapter

        // The adapters above must exist before this point, because updateUI only notifies adapters
        // that are already attached.
        if (ruleModel == null) {
            getLuckyGiftRule()
        } else {
            updateUI()
        }
    }


    private fun updateUI() {
        // A null model leaves the view unchanged.
        ruleModel?.let { model ->

            model.ruleDetail?.let { ruleDetail ->
                if (ruleDetail.isNotEmpty()) {
                    binding?.ruleTv?.text = model.ruleDetail
                }
            }

            model.goldLampList?.let {
                // A null list keeps the previous contents, while an empty list clears the tier.
                goldList.clear()
                goldList.addAll(it)
                goldAdapter?.notifyDataSetChanged()
            }

            model.silverLampList?.let {
                silverList.clear()
                silverList.addAll(it)
                silverAdapter?.notifyDataSetChanged()
            }

            model.copperLampList?.let {
                copperList.clear()
                copperList.addAll(it)
                copperAdapter?.notifyDataSetChanged()
            }

        }
    }

}
