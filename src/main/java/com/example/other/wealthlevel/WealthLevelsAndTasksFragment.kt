/*
 * Hosts a two-page pager of wealth-level privileges and level tasks under a tab strip, with header
 * actions for going back, opening the rules screen and opening the royal pass. The starting tab
 * comes from the TAB_TYPE argument, which onCreate reads. onViewCreated then calls initView, which
 * wires the header and ends by calling initTab to build the pages and tabs. SOURCE_CHANNEL is
 * shared state: the page callback and the reward-task start case write it, and the royal pass
 * click reads it when launching.
 */
package com.example.other.wealthlevel

import com.example.config.dialog.gift.GiftTabPageAdapter
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import androidx.viewpager2.widget.ViewPager2
import com.example.config.AppContextHolder
import com.example.config.CommonConfig
import com.example.config.DensityUtils
import com.example.config.R
import com.example.config.StatusBarHelper
import com.example.config.ViewClickUtils
import com.example.config.base.fragment.BaseJavisFragment
import com.example.config.log.umeng.log.SensorLogReporter
import com.example.config.royalpass.RoyalPassActivity
import com.example.config.view.titles.ScaleTransitionPagerTitleView
import com.example.other.databinding.FragmentWealthLevelAndTasksBinding
import com.example.other.wealthlevel.leveltask.WealthLevelTaskFragment
import androidx.fragment.app.Fragment
import app.analytics.UserSession
import app.constants.FragmentType
import app.constants.SourceChannel
import app.constants.WealthTaskKeys
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator

class WealthLevelsAndTasksFragment : BaseJavisFragment() {

    /**
     * Holds the inflated view binding, which onCreateView sets; every access goes through the
     * nullable binding getter, so a step is skipped while no view exists.
     */
    private var _binding: FragmentWealthLevelAndTasksBinding? = null
    private val binding: FragmentWealthLevelAndTasksBinding? get() = _binding

    /**
     * Tab titles and pages are matched by index, so tabList[0] labels mList[0]; initTab rebuilds
     * both lists together.
     */
    var tabList = mutableListOf<String>()
    val mList = arrayListOf<Fragment>()
    /**
     * Holds the wealth-level key until onCreate replaces it with the argument value.
     */
    var tabType = WealthTaskKeys.getWealthLevel()
    /**
     * Channel passed to RoyalPassActivity; it starts as the default channel, which matches page 0.
     */
    var SOURCE_CHANNEL = SourceChannel.getDefault()

    companion object {
        // Stores tabType in the arguments bundle so that onCreate can read it back, including
        // after the fragment is recreated; passing the reward-task key opens the fragment on the
        // task page.
        fun newInstance(tabType: String): WealthLevelsAndTasksFragment {
            return WealthLevelsAndTasksFragment().apply {
                arguments = Bundle().apply {
                    putString(TAB_TYPE, tabType)

                }
            }
        }

        const val TAB_TYPE = "TAB_TYPE"

    }

    private fun initView() {
        // Pads the top bar for the status bar, but only while the fragment is attached to an
        // activity.
        activity?.let { activity->
            StatusBarHelper.fitStatusBar(activity, binding?.topCl!!)
        }
        binding?.back?.let {
            // Back closes the whole host activity, not just this fragment.
            ViewClickUtils.singleClick(it) {
                activity?.finish()
            }
        }

        binding?.wealthLevelRules?.let {
            ViewClickUtils.singleClick(it) {
                // Opens the rules screen with the rules page type as its PAGE_TYPE extra.
                Intent(context, WealthLevelRulesActivity::class.java).apply {
                    putExtra("PAGE_TYPE", FragmentType.getRulesPage())
                    startActivity(this)
                }
            }
        }

        // The royal pass entry is shown only when the shared config enables it; its click handler
        // is attached either way.
        if (CommonConfig.getInstance().isRoyalPassEnabled()) {
            binding?.royalPassLl?.visibility = View.VISIBLE
        } else {
            binding?.royalPassLl?.visibility = View.GONE
        }

        binding?.royalPassLl?.let {
            ViewClickUtils.singleClick(it) {
                // Sets the second and first page names on the log reporter before the royal pass
                // screen is started.
                SensorLogReporter.apply {
                    setSecondPageName(UserSession.getRoyalPassPage())
                    setFirstPageName(getGameTriggerName())
                }

                Intent(context, RoyalPassActivity::class.java).apply {
                    // SOURCE_CHANNEL is read at click time, so it reflects the tab selected at
                    // that moment, e.g. the task channel after a swipe to page 1.
                    putExtra("ARG_SOURCE_CHANNEL", SOURCE_CHANNEL)
                    startActivity(this)
                }
            }
        }

        // Tabs are built last, after the header views are wired.
        initTab()

    }

    private fun initTab() {
        // Clearing first keeps a repeated initTab call from doubling the two tabs and pages.
        tabList.clear()
        mList.clear()
        resources.getString(R.string.privileges).let { tabList.add(it) }
        resources.getString(R.string.task).let { tabList.add(it) }

        // Page order must match tabList order, with privileges at 0 and tasks at 1; onPageSelected
        // and the reward-task jump both rely on index 1 being the task page.
        mList.add(WealthLevelFragment.newInstance(""))
        mList.add(WealthLevelTaskFragment.newInstance(false))

        // A limit of 2 keeps both pages alive while the other one is shown.
        binding?.viewpager?.offscreenPageLimit = 2
        binding?.viewpager?.adapter = GiftTabPageAdapter(mList, childFragmentManager, lifecycle)

        // Adjust mode spreads the titles across the strip width instead of letting them scroll.
        val commonNavigator = CommonNavigator(context).apply {
            setAdjustMode(true)
            adapter = object : CommonNavigatorAdapter() {
                override fun getCount(): Int {
                    return tabList.size
                }

                override fun getIndicator(context: Context): IPagerIndicator {
                    val indicator = LinePagerIndicator(context)
                    // Mode 2 is the library's exact mode, so the line is drawn at the fixed 10dp
                    // width rather than at the title's width.
                    indicator.mode = 2
                    indicator.yOffset = DensityUtils.dp(7f).toFloat()
                    indicator.lineHeight = DensityUtils.dp(4f).toFloat()
                    indicator.lineWidth = DensityUtils.dp(10f).toFloat()
                    indicator.roundRadius = DensityUtils.dp(2f).toFloat()
                    indicator.startInterpolator = AccelerateInterpolator()
                    indicator.endInterpolator = DecelerateInterpolator(2.0f)
                    indicator.setColors(Color.parseColor("#FFFF4444"))
                    return indicator
                }

                override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                    val pagerTitleView = ScaleTransitionPagerTitleView(context)
                    pagerTitleView.normalColor = Color.parseColor("#99ffffff")
                    pagerTitleView.selectedColor = Color.parseColor("#FFFF4444")
                    pagerTitleView.deselectedTextSize = 18f
                    pagerTitleView.selectedTextSize = 20f
                    // Resources.getFont needs API 26, so older devices fall back to bold
                    // sans-serif; both states get the same face, so selection changes only size
                    // (18 to 20) and color.
                    val normalTypeface = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                        AppContextHolder.appContext.resources.getFont(R.font.metropolis_extrabold)
                    else
                        Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD)
                    pagerTitleView.setNormalTypeface(normalTypeface!!)

                    val selectedTypeface = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                        AppContextHolder.appContext.resources.getFont(R.font.metropolis_extrabold)
                    else
                        Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD)
                    pagerTitleView.setSelectedTypeface(selectedTypeface!!)


                    pagerTitleView.text = tabList[index]
                    // Tapping a title moves the pager, and the strip then follows through the page
                    // callback below.
                    ViewClickUtils.singleClick(pagerTitleView) {
                        binding?.viewpager?.currentItem = index
                    }
                    return pagerTitleView
                }
            }
        }
        binding?.wealthLevelTaskTab?.navigator = commonNavigator
        // Forwards the pager's scroll events to the tab strip so the indicator and title scaling
        // follow swipes.
        binding?.viewpager?.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                binding?.wealthLevelTaskTab?.onPageScrolled(position, positionOffset, positionOffsetPixels)
            }

            override fun onPageSelected(position: Int) {
                // The selected tab decides the source channel reported when opening the royal pass
                if (position == 0) {
                    SOURCE_CHANNEL = SourceChannel.getDefault()
                    binding?.wealthLevelRules?.visibility = View.VISIBLE
                }else{
                    SOURCE_CHANNEL = SourceChannel.getTask()
                    binding?.wealthLevelRules?.visibility = View.GONE
                }
                binding?.wealthLevelTaskTab?.onPageSelected(position)
            }

            override fun onPageScrollStateChanged(state: Int) {
                binding?.wealthLevelTaskTab?.onPageScrollStateChanged(state)
            }
        })

        // For the reward-task entry, the fragment starts on the task page and sets the task
        // channel directly rather than leaving it only to the page callback.
        if (tabType.equals(WealthTaskKeys.getRewardTask())) {
            SOURCE_CHANNEL = SourceChannel.getTask()
            binding?.viewpager?.currentItem = 1
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing bundle or missing key falls back to the wealth-level tab, which is page 0.
        tabType = arguments?.getString(TAB_TYPE) ?: WealthTaskKeys.getWealthLevel()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToParent is false because the fragment manager adds the returned root to the
        // container itself.
        _binding = FragmentWealthLevelAndTasksBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }
}
