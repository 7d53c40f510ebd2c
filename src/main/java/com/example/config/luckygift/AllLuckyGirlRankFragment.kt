/*
 * Shows a two-page ViewPager2 of ChildLuckyGirlRankFragment instances, girl at index 0 and boy at
 * index 1, with a MagicIndicator tab strip on top. The strip follows the pager because every
 * page-change event is forwarded to it, and tapping a title moves the pager. After the first
 * selection, each page change posts the page's type on RxBus under "UI_LUCKY_MY_RANK". A
 * subscriber on "UI_LUCKY_GIRL_RANK" resizes the pager from a height stored in AccountManager, and
 * onDestroy resets a stored rank state to 0.
 */
package com.example.config.luckygift

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import androidx.compose.runtime.internal.StabilityInferred
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.example.config.CommonConfig
import com.example.config.R
import com.example.config.base.fragment.BaseJavisFragment
import com.example.config.databinding.FragmentLuckyGirlRankAllBinding
import com.example.config.dp2px
import com.example.config.singleClick
import com.example.config.view.CommonPagerIndicator
import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import app.constants.RankEventKeys
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView

@StabilityInferred(parameters = 0)
class AllLuckyGirlRankFragment : BaseJavisFragment() {
    /**
     * Page fragments, kept in the same order as title and tabType so that one position indexes all
     * three lists.
     */
    var mFragments = mutableListOf<Fragment>()
    private var _binding: FragmentLuckyGirlRankAllBinding? = null
    private val binding get() = _binding
    /**
     * Stays false until the first onPageSelected call, which switches it to true for good.
     */
    var isTab = false
    val title = mutableListOf<String>()
    val tabType = mutableListOf<String>()

    /**
     * Clearing the lists first keeps entries from being added twice if the fragment instance
     * outlives its view and initView runs again.
     */
    private fun initView() {
        title.clear()
        tabType.clear()
        mFragments.clear()
        title.add(resources.getString(R.string.lucky_rank_girl_tab))
        title.add(resources.getString(R.string.lucky_rank_boy_tab))

        tabType.add(RankEventKeys.girlType())
        tabType.add(RankEventKeys.boyType())

        mFragments.add(ChildLuckyGirlRankFragment.create(RankEventKeys.girlType()))
        mFragments.add(ChildLuckyGirlRankFragment.create(RankEventKeys.boyType()))

        binding?.luckyRankVp?.let {

            // With a limit of 2, both pages stay alive, so switching tabs does not recreate a
            // child ranking.
            it.offscreenPageLimit = 2
            // Uses childFragmentManager and this fragment's lifecycle, so the pages belong to this
            // fragment and not to the activity.
            it.adapter = AllLuckyGirlPagerAdapter(
                childFragmentManager,
                mFragments,
                lifecycle
            )
        }
        val tabNavigator = CommonNavigator(context)
        // Adjust mode makes the two titles share the strip's width instead of scrolling.
        tabNavigator.isAdjustMode = true
        tabNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return title.size
            }

            override fun getTitleView(
                context: Context,
                index: Int,
            ): IPagerTitleView {
                val simplePagerTitleView = SimplePagerTitleView(context)
                simplePagerTitleView.text = title[index]
                simplePagerTitleView.setNormalColor(Color.parseColor("#FFA47A8D"))
                simplePagerTitleView.setSelectedColor(Color.parseColor("#FFDA3E8B"))
                simplePagerTitleView.textSize = 16f
                simplePagerTitleView.typeface =
                    ResourcesCompat.getFont(context, R.font.lora_bold)
                // Only the pager is changed here; the indicator then moves through the page-change
                // callback registered below.
                simplePagerTitleView.singleClick {
                    binding?.luckyRankVp?.currentItem = index
                }

                return simplePagerTitleView
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                // Draws the drawable resource at 140×35 dp as a moving selection background, and
                // the interpolators ease its start and end edges as it slides.
                val linePagerIndicator = CommonPagerIndicator(context)
                linePagerIndicator.mode = 2
                linePagerIndicator.startInterpolator = AccelerateInterpolator()
                linePagerIndicator.endInterpolator = DecelerateInterpolator(2.0f)
                linePagerIndicator.drawableHeight = 35f.dp2px()
                linePagerIndicator.drawableWidth = 140f.dp2px()
                linePagerIndicator.indicatorDrawable = ContextCompat.getDrawable(
                    context,
                    R.drawable.lucky_girl_rank_tab_btn
                )

                return linePagerIndicator
            }
        }
        binding?.tabLayout?.navigator = tabNavigator

        // Without this forwarding, the CommonNavigator would never learn about swipes and would
        // stay on its first tab.
        binding?.luckyRankVp?.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
                binding?.tabLayout?.onPageScrolled(position, positionOffset, positionOffsetPixels)
            }

            override fun onPageScrollStateChanged(state: Int) {
                binding?.tabLayout?.onPageScrollStateChanged(state)
            }

            override fun onPageSelected(position: Int) {
                // The first selection comes from the initial setCurrentItem and is not posted
                if (isTab) {
                    // Posts the type for the page that is now shown: the girl type at position 0
                    // and the boy type at position 1.
                    RxBus.get().post("UI_LUCKY_MY_RANK", tabType[position])
                }
                isTab = true
                binding?.tabLayout?.onPageSelected(position)
            }
        })
        // Opens on the boy tab. This causes the first onPageSelected(1), which only marks the tab
        // and posts nothing.
        binding?.luckyRankVp?.currentItem = 1
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?): View? {

        _binding = FragmentLuckyGirlRankAllBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    @Subscribe(
        thread = EventThread.MAIN_THREAD,
        tags = [Tag("UI_LUCKY_GIRL_RANK")]
    )
    /**
     * The posted height string is not used; the height comes from AccountManager as a dp value and
     * is converted to pixels.
     */
    fun setViewPagerHeight(height: String) {
        val layoutParams = binding?.luckyRankVp?.layoutParams
        layoutParams?.height =
            CommonConfig.AccountManager.getInstance().getLuckyRankPagerHeight().dp2px()
        // Reassigning layoutParams makes the pager request a new layout with the new height.
        binding?.luckyRankVp?.layoutParams = layoutParams
    }

    override fun onDestroy() {
        super.onDestroy()
        CommonConfig.AccountManager.getInstance().setLuckyRankState(0)
    }

    companion object {
        @JvmStatic
        fun newInstance() = create()

        /**
         * Takes no arguments, so the bundle is empty.
         */
        fun create() = AllLuckyGirlRankFragment().apply {
            arguments = Bundle().apply {

            }
        }
    }
}
