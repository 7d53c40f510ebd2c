/*
 * Shows a three-column grid of VIP window options, built from PayUtils for the golden medal level,
 * inside a pay fragment configured by four string arguments. newInstance stores the arguments,
 * onCreate copies them into fields, and onViewCreated hands data, type and vipType to
 * BuyEasyVipAdapter. It then scrolls to the entry equal to type and, after a short delay, plays an
 * animator on that item's view.
 */
package com.example.coin.ui.add

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.internal.StabilityInferred
import androidx.recyclerview.widget.GridLayoutManager
import com.example.config.AnimationUtil
import com.example.config.PayUtils
import com.example.config.R
import com.example.config.base.fragment.BasePayFragment
import com.example.config.databinding.FragmentPopBuyEasyVipBinding
import app.constants.MedalLevels

@StabilityInferred(parameters = 0)
class PopBuyEasyVipFragment : BasePayFragment() {

    /**
     * Set in onCreateView. Because binding is a nullable getter, every use goes through safe calls
     * and is skipped when the view is absent.
     */
    private var _binding: FragmentPopBuyEasyVipBinding? = null
    private val binding get() = _binding

    var data: String = ""
    var type: String = ""
    var price: String = ""
    var vipType: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Each field falls back to "" when arguments are missing or the key is absent.
        data = arguments?.getString(ARG_DATA, "") ?: ""
        type = arguments?.getString(ARG_TYPE, "") ?: ""
        price = arguments?.getString(ARG_PRICE, "") ?: ""
        vipType = arguments?.getString(ARG_VIP_TYPE, "") ?: ""
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = FragmentPopBuyEasyVipBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // All list setup, scrolling and animation are skipped if binding or popVipList is null.
        binding?.popVipList?.let { recyclerView ->
            recyclerView.layoutManager = GridLayoutManager(context, 3)

            // 使用PriceFormatter获取数据
            val vipTypes = PayUtils.getVipWindowTypes(MedalLevels.golden)
            val adapter = BuyEasyVipAdapter(
                R.layout.adapter_buy_easy_vip,
                vipTypes,
                data,
                type,
                vipType
            )
            recyclerView.adapter = adapter

            // 滚动到指定位置
            val position = vipTypes.indexOf(type)
            // indexOf gives -1 when type is not among vipTypes, so no scroll happens. If type is
            // the third entry, position is 2 and the grid scrolls there.
            if (position >= 0 && position < vipTypes.size) {
                recyclerView.scrollToPosition(position)
            }

            // Apply animation to the selected item
            recyclerView.postDelayed({
                // The 100 ms delay lets the RecyclerView lay out after the scroll. A null holder,
                // such as for position -1 or an item not yet bound, skips the animation.
                val itemView = recyclerView.findViewHolderForAdapterPosition(position)?.itemView
                itemView?.let {
                    val animator = AnimationUtil.createAnimator(it, 1f)
                    // With a repeatCount of 1, the animator runs twice in total. createAnimator
                    // may return null, and then nothing starts.
                    animator?.repeatCount = 1
                    animator?.start()
                }
            }, 100)
        }
    }

    override fun showError() {
    }

    companion object {
        val ARG_DATA = "ARG_DATA"
        val ARG_TYPE = "ARG_TYPE"
        val ARG_PRICE = "ARG_PRICE"
        val ARG_VIP_TYPE = "ARG_VIP_TYPE"

        /**
         * The privilegeType parameter is stored under ARG_TYPE, which becomes the type used for
         * scrolling and for the adapter.
         */
        @JvmStatic
        fun newInstance(data: String, privilegeType: String, price: String, vipType: String) =
            PopBuyEasyVipFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_DATA, data)
                    putString(ARG_TYPE, privilegeType)
                    putString(ARG_PRICE, price)
                    putString(ARG_VIP_TYPE, vipType)
                }
            }
    }
}
