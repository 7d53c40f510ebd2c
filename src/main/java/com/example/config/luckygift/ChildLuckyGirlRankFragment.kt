/*
 * Shows one ranking type, read from its arguments, as a two-page ViewPager2 of
 * ItemLuckyGirlRankFragment instances, day at index 0 and week at index 1, with two text tabs. The
 * tabs and the pager keep each other in step. A tap calls setTabStart or setTabEnd with true,
 * which moves the pager and recolours the tabs. A swipe fires onPageSelected, which calls them
 * with false, so only the colours change. Building it through create() places the type in the
 * arguments; onCreate reads it there before initView uses it in onViewCreated.
 */
package com.example.config.luckygift

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.internal.StabilityInferred
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.example.config.base.fragment.BaseJavisFragment
import com.example.config.databinding.FragmentLuckyGirlRankChildBinding
import com.example.config.singleClick
import app.constants.RankEventKeys

@StabilityInferred(parameters = 0)
class ChildLuckyGirlRankFragment: BaseJavisFragment() {
    var mFragments = arrayListOf<Fragment>()
    /**
     * Stays empty when there are no arguments or no string under fragmentTypeKey().
     */
    var type: String = ""
    private var _binding: FragmentLuckyGirlRankChildBinding? = null
    private val binding get() = _binding

    private fun initView() {
        mFragments.clear()
        mFragments.add(ItemLuckyGirlRankFragment.createInstance(type, RankEventKeys.dayTime()))
        mFragments.add(ItemLuckyGirlRankFragment.createInstance(type, RankEventKeys.weekTime()))
        binding?.rankVp?.let {

            it.offscreenPageLimit = 2
            it.adapter = AllLuckyGirlPagerAdapter(
                childFragmentManager,
                mFragments,
                lifecycle
            )
            // Passes false because the pager is already on the selected page; only the tab colours
            // need updating.
            it.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    if (position == 0) {
                        setTabStart(false)
                    } else {
                        setTabEnd(false)
                    }
                }
            })
        }
        binding?.tabChildStart?.singleClick {
            setTabStart(true)
        }
        binding?.tabChildEnd?.singleClick {
            setTabEnd(true)
        }
        // Starts on the week page. Setting currentItem to 1 also fires the callback above, which
        // recolours the tabs the same way a second time.
        setTabEnd(true)
    }

    /**
     * True when the user tapped the tab, so the pager must move; false when the pager itself
     * reported the change.
     */
    private fun setTabStart(buttonClick: Boolean) {
        if (buttonClick) {
            binding?.rankVp?.currentItem  = 0
        }
        binding?.tabChildStart?.setTextColor(Color.parseColor("#FF8771FF"))
        binding?.tabChildEnd?.setTextColor(Color.parseColor("#80A89FDA"))
    }

    private fun setTabEnd(buttonClick: Boolean) {
        if (buttonClick) {
            binding?.rankVp?.currentItem  = 1
        }
        binding?.tabChildStart?.setTextColor(Color.parseColor("#80A89FDA"))
        binding?.tabChildEnd?.setTextColor(Color.parseColor("#FF8771FF"))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            type = it.getString(fragmentTypeKey()) ?: ""
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = FragmentLuckyGirlRankChildBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    companion object {
        private const val FRAGMENT_TYPE = "FRAGMENT_TYPE"
        fun fragmentTypeKey() = FRAGMENT_TYPE

        fun create(type: String) = ChildLuckyGirlRankFragment().apply {
            arguments = Bundle().apply {
                putString(fragmentTypeKey(), type)
            }
        }
        @JvmStatic
        fun newInstance(type: String) = create(type)
    }
}
