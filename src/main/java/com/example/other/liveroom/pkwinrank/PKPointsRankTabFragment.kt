/*
 * Hosts the this-month and last-month points rankings as two ViewPager2 pages, with a tab strip
 * built on CommonNavigator. initView fills tabList and list in the same order, so title i labels
 * page i. initTab then wires the pager adapter, the navigator and the page callbacks. Swipes are
 * forwarded from the pager to the indicator, and tapping a title calls selectTab to move the
 * pager. As a result, the indicator and the pager stay in step whichever one the user touches.
 */
package com.example.other.liveroom.pkwinrank

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import app.constants.RankTypeConstants
import com.example.config.AppManager
import com.example.config.DensityUtils
import com.example.config.R
import com.example.config.base.fragment.BaseJavisFragment
import com.example.config.singleClick
import com.example.config.view.titles.ClipPagerTitleViewNew
import com.example.other.databinding.FragmentPkWinsRankTabBinding
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import me.jessyan.autosize.utils.AutoSizeUtils
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import com.example.config.dialog.gift.GiftTabPageAdapter

class PKPointsRankTabFragment : BaseJavisFragment() {
    private var _binding: FragmentPkWinsRankTabBinding? = null
    private val binding get() = _binding

    /**
     * Title i here must match fragment i in list. getCount and getTitleView both index into this
     * list.
     */
    val tabList: MutableList<String> = ArrayList()
    var list: MutableList<Fragment> = ArrayList()

    companion object {

        @JvmStatic
        fun newInstance(): PKPointsRankTabFragment {
            return create()
        }
        fun create(): PKPointsRankTabFragment {
            return PKPointsRankTabFragment()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = FragmentPkWinsRankTabBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    private fun initView() {
        // Clearing first means a recreated view does not append a second pair of tabs and pages.
        tabList.clear()
        list.clear()
        tabList.add(resources.getString(R.string.this_month))
        tabList.add(resources.getString(R.string.last_month))
        // Each page gets its own period type as an argument, which picks the ranking it loads.
        list.add(PKPointsRankFragment.createWithType(RankTypeConstants.thisMonth))
        list.add(PKPointsRankFragment.createWithType(RankTypeConstants.lastMonth))

        initTab()
    }

    fun initTab() {


        binding?.pkTabRankVp?.adapter =
            GiftTabPageAdapter(list, childFragmentManager, lifecycle)
        // With only two pages, a limit of 2 keeps both pages created. So both rankings are
        // requested when the pager is first shown, not on first swipe.
        binding?.pkTabRankVp?.offscreenPageLimit = 2;
        val commonNavigator = CommonNavigator(context);
        // Adds 20dp of padding on each side of the title row.
        commonNavigator.rightPadding = DensityUtils.dp(20f)
        commonNavigator.leftPadding = DensityUtils.dp(20f)
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return tabList.size
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                val indicator = LinePagerIndicator(context)
                // Lines are 30dp high with a corner radius of half that. For example, 90px of
                // height gives a 45px radius, which draws a pill behind the selected title.
                val lineHeight = AutoSizeUtils.dp2px(this@PKPointsRankTabFragment.context , 30f)
                indicator.lineHeight = lineHeight.toFloat()
                indicator.roundRadius = (lineHeight / 2).toFloat()
                indicator.setColors(Color.parseColor("#33FF4444"))
                return indicator
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val clipPagerTitleView = ClipPagerTitleViewNew(context)
                clipPagerTitleView.init(context)
                clipPagerTitleView.text = tabList[index]
                clipPagerTitleView.setTextColor(Color.parseColor("#66FFFFFF"))
                clipPagerTitleView.setClipColor(Color.parseColor("#FFFF4444"))
                clipPagerTitleView.setTextSize(DensityUtils.sp(12f).toFloat());
                // Loading a font from resources needs API 26 (O). Older devices fall back to sans
                // serif, normal for plain titles and bold for the highlighted (clip) text.
                clipPagerTitleView.setTypeface(if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) AppManager.appContext.getResources().getFont(R.font.metropolis_medium) else Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL))
                clipPagerTitleView.setClipTypeface(if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) AppManager.appContext.getResources().getFont(R.font.metropolis_extrabold) else Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
                clipPagerTitleView.setBackgroundResource(R.drawable.tab_rank_indicator_bg)
                // Tapping a title selects the page at the same index.
                clipPagerTitleView.singleClick {
                    selectTab(this@PKPointsRankTabFragment, index, it)
                }

                return clipPagerTitleView;
            }
        };
        // Deferred with post, so the navigator is attached once the indicator view has been laid
        // out. The divider setup runs after the assignment because the title container is taken
        // from the already attached navigator. A null container is skipped by the safe call.
        binding?.pkTabRankIndicator?.post {
            binding?.pkTabRankIndicator?.navigator = commonNavigator
            commonNavigator.getTitleContainer()?.apply {
                showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE
                // SHOW_DIVIDER_MIDDLE draws the spacing drawable only between titles, not before
                // the first or after the last.
                dividerDrawable = resources.getDrawable(R.drawable.tab_line_width_10dp, activity?.theme)
            }
        }

        // Passes each scroll state, offset and selection to the indicator, so its highlight
        // follows swipes.
        binding?.pkTabRankVp?.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageScrollStateChanged(state: Int) {
                binding?.pkTabRankIndicator?.onPageScrollStateChanged(state)
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
                binding?.pkTabRankIndicator?.onPageScrolled(
                    position,
                    positionOffset,
                    positionOffsetPixels
                )
            }

            override fun onPageSelected(position: Int) {
                binding?.pkTabRankIndicator?.onPageSelected(position)
            }
        })


    }

    /**
     * Only index is used. Moving the pager fires onPageSelected, which then updates the indicator.
     */
    private fun selectTab(
        mPkPointsRankTabFragment: PKPointsRankTabFragment,
        index: Int,
        it: ClipPagerTitleViewNew?
    ) {
        binding?.pkTabRankVp?.setCurrentItem(index)
    }
}
