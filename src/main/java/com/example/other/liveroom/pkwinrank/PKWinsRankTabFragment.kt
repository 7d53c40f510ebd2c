/*
 * Hosts two PKWinsRankFragment pages, this week and last week, in a ViewPager2 and drives a
 * MagicIndicator tab strip for them. initView fills tabList and list in matching order, so tab i
 * names page i. It then calls initTab, which sets up the pager adapter, builds the navigator with
 * its titles and indicator, and forwards pager events to the indicator. A tab tap moves the pager,
 * and the pager's callbacks move the indicator, which keeps the two in step.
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
import me.jessyan.autosize.utils.AutoSizeUtils
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import com.example.config.dialog.gift.GiftTabPageAdapter

/**
 * describe PK排行榜 tab切换
 */
class PKWinsRankTabFragment : BaseJavisFragment() {

    companion object {
        @JvmStatic
        fun newInstance() = createDefault()
        fun createDefault(): PKWinsRankTabFragment {
            val fragment = PKWinsRankTabFragment()
            fragment.arguments = Bundle()
            return fragment
        }
    }

    /**
     * Non-null only between onCreateView and onDestroyView; posted code and pager callbacks read
     * it through binding?., so they do nothing once the view is gone.
     */
    private var _binding: FragmentPkWinsRankTabBinding? = null
    private val binding: FragmentPkWinsRankTabBinding? get() = _binding
    /**
     * tabList and list must keep the same size and order: getCount uses tabList, while the pager
     * shows list.
     */
    val tabList = mutableListOf<String>()
    var list = mutableListOf<Fragment>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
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
        // Clearing first keeps a recreated view on the same instance from adding duplicate tabs
        // and pages.
        tabList.clear()
        list.clear()
        tabList.add(this.getResources().getString(R.string.this_week))
        tabList.add(this.getResources().getString(R.string.last_week))

        // New page fragments are built on each call; index 0 loads this week and index 1 loads
        // last week.
        list.add(PKWinsRankFragment.createWithType(RankTypeConstants.thisWeek))
        list.add(PKWinsRankFragment.createWithType(RankTypeConstants.lastWeek))
        initTab()
    }

    fun initTab() {
        binding?.pkTabRankVp?.adapter = GiftTabPageAdapter(list, childFragmentManager, lifecycle)
        // With a limit of 2 and only two pages, both pages stay created, so switching tabs keeps
        // the other list loaded.
        binding?.pkTabRankVp?.offscreenPageLimit = 2
        val commonNavigator = CommonNavigator(context)
        commonNavigator.rightPadding = DensityUtils.dp(20f)
        commonNavigator.leftPadding = DensityUtils.dp(20f)
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int = tabList.size

            override fun getIndicator(context: Context): IPagerIndicator? {
                val indicator = LinePagerIndicator(context)
                // The line is 30dp tall and its radius is half that, which rounds the ends fully;
                // at 3x density that is 90px with a 45px radius, and integer division rounds an
                // odd height such as 91 down to 45.
                val lineHeight = AutoSizeUtils.dp2px(context, 30f)
                indicator.lineHeight = lineHeight.toFloat()
                indicator.roundRadius = (lineHeight / 2).toFloat()
                indicator.setColors(
                    Color.parseColor("#33FF4444")
                )
                return indicator
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val clipPagerTitleView = ClipPagerTitleViewNew(context)
                clipPagerTitleView.init(context)
                // The title text comes from tabList at the same index the pager uses for its page.
                clipPagerTitleView.text = tabList[index]

                clipPagerTitleView.textColor = Color.parseColor("#66FFFFFF")
                clipPagerTitleView.clipColor = Color.parseColor("#FFFF4444")

                clipPagerTitleView.textSize = DensityUtils.sp(12f).toFloat()
                // Resources.getFont needs API 26 (O); older devices fall back to the system
                // sans-serif face, normal here and bold for the clip typeface below.
                val typeface = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    AppManager.appContext.resources.getFont(R.font.metropolis_medium)
                } else {
                    Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL)
                }
                clipPagerTitleView.setTypeface(typeface)
                val clipTypeface = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    AppManager.appContext.resources.getFont(R.font.metropolis_extrabold)
                } else {
                    Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD)
                }
                clipPagerTitleView.setClipTypeface(clipTypeface)
                clipPagerTitleView.setBackgroundResource(R.drawable.tab_rank_indicator_bg)
                //点击
                clipPagerTitleView.singleClick {
                    // The tap only changes the pager's page; the indicator then follows through
                    // the page change callback registered below.
                    binding?.pkTabRankVp?.currentItem = index
                }
                return clipPagerTitleView
            }
        }

        //设置导航器，并用分割线在标题之间留出间距
        binding?.pkTabRankIndicator?.post {
            // Runs in a post, on a later main-thread pass; titleContainer is read only after the
            // navigator is attached, and ?. skips the divider setup if it is still null.
            binding?.pkTabRankIndicator?.navigator = commonNavigator
            commonNavigator.titleContainer?.apply {
                // SHOW_DIVIDER_MIDDLE places the tab_line_width_10dp drawable only between titles,
                // not before the first or after the last.
                showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE
                dividerDrawable =
                    this.resources.getDrawable(R.drawable.tab_line_width_10dp, this@PKWinsRankTabFragment.activity?.getTheme())
            }
        }

        //ViewPager2的切换监听
        binding?.pkTabRankVp?.apply {
            // Nothing else links the indicator to the pager here, so each of the three pager
            // events is passed to it by hand.
            registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    binding?.pkTabRankIndicator?.onPageSelected(position)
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

                override fun onPageScrollStateChanged(state: Int) {
                    binding?.pkTabRankIndicator?.onPageScrollStateChanged(state)

                }
            })
        }
    }
}
