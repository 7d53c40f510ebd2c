/*
 * Bottom sheet showing one host's gift ranking, chosen by girlUdid, on two pages: this week and
 * last week. newInstance stores the id in the arguments and getIntentData reads it back. initView
 * then builds one LiveGiftRankFragment per period inside a ViewPager2, with a tab strip above it.
 * The pager's scroll callbacks are passed on to the tab strip, and tab clicks set the pager's
 * current item, so the two stay in step. The sheet closes from its back button or when a
 * SHOW_GIFT_PAN bus event arrives.
 */
package com.example.other.liveroom.giftrank

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.example.config.DensityUtils
import com.example.config.R
import com.example.config.dialog.BaseBottomSheetDialog
import com.example.config.luckygift.AllLuckyGirlPagerAdapter
import com.example.config.singleClick
import com.example.config.view.CommonPagerIndicator
import com.example.other.databinding.LiveroomGiftRankBinding
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import app.constants.WeekPeriods
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView

/**
 * 直播间方的礼物排行榜底部弹出组件(BottomSheetDialogFragment形式)
 */
class LiveGiftRankBottomDialogFragment : BaseBottomSheetDialog() {
    // 整个布局
    private var binding: LiveroomGiftRankBinding? = null

    // Fragment集合
    var mFragments: MutableList<Fragment> = mutableListOf()
    /**
     * initView fills title and tabType in the same order as mFragments, so index i of each list
     * describes the same page.
     */
    val title: MutableList<String> = mutableListOf()
    val tabType: MutableList<String> = mutableListOf()

    /**
     * initView reads this when it creates the pages, so it must already be set by then.
     */
    var girlUdid : String = ""

    override fun getIntentData(arguments: Bundle?) {
        arguments?.let {
            // Falls back to an empty string when the key is missing.
            girlUdid = it.getString(LiveGiftRankFragment.PARAM_GIRL_UDID,"")
        }
    }

    override fun getLayoutResView(inflater: LayoutInflater, container: ViewGroup?): View? {
        binding = LiveroomGiftRankBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun initView() {

        notUseStateSettling()

        binding?.back?.singleClick {
            dismissAllowingStateLoss()
        }
        title.add(resources.getString(R.string.live_gift_rank_tab1))
        title.add(resources.getString(R.string.live_gift_rank_tab2))
        tabType.add(WeekPeriods.thisWeek)
        tabType.add(WeekPeriods.lastWeek)

        // Creation order sets the page order: page 0 is this week and page 1 is last week,
        // matching the titles above.
        mFragments.add(LiveGiftRankFragment.createFragment(WeekPeriods.thisWeek,girlUdid))
        mFragments.add(LiveGiftRankFragment.createFragment(WeekPeriods.lastWeek,girlUdid))

        // 设置ViewPager适配器
        binding?.giftRankVp?.apply {
            // There are only two pages, so a limit of 2 keeps both fragments alive and switching
            // tabs does not rebuild the other week.
            offscreenPageLimit = 2
            adapter =
                AllLuckyGirlPagerAdapter(
                    childFragmentManager,
                    mFragments,
                    lifecycle
                )
        }

        val commonNavigator =
            CommonNavigator(context).apply {
                setAdjustMode(true)
                adapter = object : CommonNavigatorAdapter() {
                    override fun getCount(): Int {
                        // The tab count follows title, so title must stay the same length as
                        // mFragments.
                        return title.size
                    }

                    override fun getIndicator(context: Context): IPagerIndicator {
                        // Each tab's indicator is a 140 by 35 dp drawable that eases between tabs
                        // with accelerate and decelerate interpolators.
                        return CommonPagerIndicator(context).apply {
                            mode = 2
                            startInterpolator = AccelerateInterpolator()
                            endInterpolator = DecelerateInterpolator(2.0f)
                            drawableHeight = DensityUtils.dpToPx(35f)
                            drawableWidth = DensityUtils.dpToPx(140f)
                            indicatorDrawable = ContextCompat.getDrawable(context,R.drawable.tiger_rank_tab_btn)
                        }
                    }

                    override fun getTitleView(context: Context, position: Int): IPagerTitleView {
                        return SimplePagerTitleView(context).apply {
                            text = title[position]
                            normalColor = Color.parseColor("#9E7AA4")
                            selectedColor = Color.parseColor("#FFFFFF")
                            textSize = 18f
                            typeface = ResourcesCompat.getFont(context, R.font.super_corn)
                            // Tapping a title only moves the pager. The highlight then follows
                            // through the page callbacks below.
                            this.singleClick {
                                binding?.giftRankVp?.currentItem = position
                            }
                        }
                    }
                }
            }


        // 设置标签指示器
        binding?.tabLayout?.apply {
            navigator = commonNavigator
        }

        // 绑定ViewPager滑动监听
        binding?.giftRankVp?.registerOnPageChangeCallback(object :
            ViewPager2.OnPageChangeCallback() {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
                // Passing on all three callbacks lets the tab strip animate its indicator in step
                // with swipes.
                binding?.tabLayout?.onPageScrolled(position, positionOffset, positionOffsetPixels)
            }

            override fun onPageSelected(position: Int) {
                binding?.tabLayout?.onPageSelected(position)
            }

            override fun onPageScrollStateChanged(state: Int) {
                binding?.tabLayout?.onPageScrollStateChanged(state)
            }
        })

    }

    override fun setPeekHeight() = 0
    /**
     * Turns on event-bus registration, which showGiftPanAction needs.
     */
    override fun setEnableBus() = true

    /**
     * Runs on the main thread when a SHOW_GIFT_PAN event is posted. The message is ignored. The
     * sheet closes while allowing state loss, so this still works after the state has been saved.
     */
    @Subscribe(tags = [Tag("SHOW_GIFT_PAN")], thread = EventThread.MAIN_THREAD)
    fun showGiftPanAction(msg: String?) {
        dismissAllowingStateLoss()
    }

    companion object {
        /**
         * Passing the id through the arguments keeps it across fragment recreation, when
         * getIntentData reads it again.
         */
        @JvmStatic
        fun newInstance(girlUdid: String): LiveGiftRankBottomDialogFragment {
            return LiveGiftRankBottomDialogFragment().apply {
                arguments = Bundle().apply {
                    putString(LiveGiftRankFragment.PARAM_GIRL_UDID, girlUdid)
                }
            }
        }
    }
}
