package com.example.other.rank

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import app.constants.RankKeys
import com.example.config.CommonConfig
import com.example.config.DensityUtils
import com.example.config.R
import com.example.config.base.fragment.BaseJavisFragment
import com.example.config.dialog.gift.GiftTabPageAdapter
import com.example.config.model.Girl
import com.example.config.singleClick
import com.example.config.view.titles.ClipPagerTitleViewNew
import com.example.other.databinding.FragmentLiveUserRankTabBinding
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator

/**
 * The ranks of a girl's supporters: one GirlReceiveRankFragment page per rank key (daily, weekly,
 * all), with a title strip kept in step with the pager.
 */
class GirlRankTabFragment : BaseJavisFragment() {

    private var _binding: FragmentLiveUserRankTabBinding? = null
    private val binding get() = _binding

    private var girl: Girl? = null
    private val rankList = mutableListOf(RankKeys.dailyRank, RankKeys.weeklyRank)
    private val titles = mutableListOf<String>()
    private val fragments = mutableListOf<Fragment>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        _binding = FragmentLiveUserRankTabBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        girl = arguments?.getSerializable(girlKey) as? Girl
        // A non-empty rank list from the config replaces the default tabs.
        val configured = CommonConfig.AccountManager.getInstance().getRankTabList()
        if (configured.isNotEmpty()) {
            rankList.clear()
            rankList.addAll(configured)
        }
        titles.clear()
        fragments.clear()
        for (rank in rankList) {
            titles.add(
                when (rank) {
                    RankKeys.weeklyRank -> getString(R.string.girlRankTabFragment_title2)
                    RankKeys.allRank -> getString(R.string.girlRankTabFragment_title3)
                    else -> getString(R.string.girlRankTabFragment_title1)
                }
            )
            fragments.add(GirlReceiveRankFragment.newInstance(girl, rank))
        }
        binding?.pager?.adapter = GiftTabPageAdapter(fragments, childFragmentManager, lifecycle)
        initIndicator()
    }

    private fun initIndicator() {
        val navigator = CommonNavigator(context)
        navigator.isAdjustMode = true
        navigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int = titles.size

            override fun getIndicator(context: Context): IPagerIndicator {
                val indicator = LinePagerIndicator(context)
                val height = DensityUtils.dp2px(30f)
                indicator.lineHeight = height.toFloat()
                indicator.roundRadius = (height / 2).toFloat()
                indicator.setColors(Color.parseColor("#33ff4444"))
                return indicator
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val titleView = ClipPagerTitleViewNew(context)
                titleView.init(context)
                titleView.text = titles[index]
                titleView.setTextColor(Color.parseColor("#66FFFFFF"))
                titleView.setClipColor(Color.parseColor("#FFFF4444"))
                titleView.textSize = DensityUtils.sp2px(12F).toFloat()
                titleView.singleClick { binding?.pager?.currentItem = index }
                return titleView
            }
        }
        binding?.rankTab?.navigator = navigator
        binding?.pager?.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                binding?.rankTab?.onPageScrolled(position, positionOffset, positionOffsetPixels)
            }

            override fun onPageSelected(position: Int) {
                binding?.rankTab?.onPageSelected(position)
            }

            override fun onPageScrollStateChanged(state: Int) {
                binding?.rankTab?.onPageScrollStateChanged(state)
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    companion object {
        /** The argument (and intent extra) under which the girl is passed. */
        const val girlKey = "ARG_GIRL"

        fun create(girl: Girl?): GirlRankTabFragment = createFragment(girl)

        @JvmStatic
        fun createFragment(girl: Girl?): GirlRankTabFragment {
            return GirlRankTabFragment().apply {
                arguments = Bundle().apply { putSerializable(girlKey, girl) }
            }
        }
    }
}
