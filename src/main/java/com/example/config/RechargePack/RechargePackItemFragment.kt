package com.example.config.RechargePack

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.config.model.SkuModel

/** One page of the recharge pack: the rewards of its product in a grid. */
class RechargePackItemFragment : Fragment() {
    private var sku: SkuModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        sku = arguments?.getSerializable(ARG_SKU) as? SkuModel
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        RecyclerView(inflater.context).apply {
            layoutManager = GridLayoutManager(inflater.context, SPAN)
            adapter = RechargePackItemAdapter(sku?.rewardList?.toMutableList() ?: mutableListOf())
        }

    companion object {
        private const val ARG_SKU = "ARG_SKU"
        private const val SPAN = 3

        fun create(sku: SkuModel): RechargePackItemFragment = RechargePackItemFragment().apply {
            arguments = Bundle().apply { putSerializable(ARG_SKU, sku) }
        }
    }
}
