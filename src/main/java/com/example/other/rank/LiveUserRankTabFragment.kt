/*
 * Builds a rank screen in which a ViewPager2 of rank pages is paired with a MagicIndicator tab
 * strip. After the activity is created, initView reads the UserInfo argument. initMagicIndicator
 * then turns the rank key list into titles and GirlReceiveRankFragment pages and builds navigator
 * tabs from those titles. The pager and the strip are kept in step both ways: tapping a tab sets
 * the pager's current item, and a page callback forwards scroll and selection events to the strip.
 * Every view access goes through the binding, so onCreateView must have run before initView.
 */
package com.example.other.rank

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
import com.example.config.AppContextHolder
import com.example.config.CommonConfig
import com.example.config.DensityUtils
import com.example.config.R
import com.example.config.base.fragment.BaseJavisFragment
import com.example.config.model.Girl
import com.example.config.model.liveroom.UserInfo
import com.example.config.singleClick
import com.example.config.view.titles.ClipPagerTitleViewNew
import com.example.other.databinding.FragmentLiveUserRankTabBinding
import app.constants.RankKeys
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import me.jessyan.autosize.utils.AutoSizeUtils
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import java.io.Serializable
import com.example.config.dialog.gift.GiftTabPageAdapter

class LiveUserRankTabFragment : BaseJavisFragment() {

    private var _binding: FragmentLiveUserRankTabBinding? = null
    /**
     * Returns the nullable backing field itself, so callers use safe calls and view work is
     * silently skipped when no view exists.
     */
    private val binding get() = _binding

    var girlData: UserInfo? = null

    /**
     * Default rank keys, replaced in initMagicIndicator by the config list when that list is
     * non-empty.
     */
    val rankList = mutableListOf("dailyRank", "weeklyRank")

    /**
     * These defaults are cleared before use; titles are rebuilt so that index i of titles always
     * matches index i of fragments.
     */
    var titles = mutableListOf<String>("Daily Rank", "Weekly Rank")

    var fragments = mutableListOf<Fragment>()



    private fun initMagicIndicator() {

        // A non-empty rank list from the config replaces the default tabs
        val temp = CommonConfig.AccountManager.getInstance().getRankTabList()
        if (temp.isNotEmpty()) {
            rankList.clear()
            rankList.addAll(temp)
        }

        // Clearing both lists keeps titles and fragments aligned by index; without it a repeated
        // call would append duplicate tabs and pages.
        titles.clear()
        fragments.clear()
        // Only keys matching one of the three RankKeys branches get a tab. For example,
        // [RankKeys.dailyRank, "x", RankKeys.allRank] yields two titles and two pages, because "x"
        // hits continue before any fragment is made.
        for (rank in rankList) {
            when (rank) {
                RankKeys.dailyRank -> {
                    titles.add(resources.getString(R.string.girlRankTabFragment_title1))
                }

                RankKeys.weeklyRank -> {
                    titles.add(resources.getString(R.string.girlRankTabFragment_title2))
                }

                RankKeys.allRank -> {
                    titles.add(resources.getString(R.string.girlRankTabFragment_title3))
                }

                else -> continue
            }

            // A null girlData passes null to the page; otherwise null udid, avatar or nickname
            // fields become empty strings in the Girl.
            fragments.add(GirlReceiveRankFragment.newInstance(girlData?.let { info ->
                Girl(info.udid ?: "", info.avatar ?: "", info.nickname ?: "").apply { udid = info.udid }
            }, rank))
        }

        // The adapter gets the same fragments list the titles were built beside, so page position
        // equals tab index.
        binding?.pager?.adapter = GiftTabPageAdapter(
            fragments,
            childFragmentManager,
            lifecycle
        )

        val commonNavigator = CommonNavigator(context)
        // Adjust mode splits the strip width among the tabs instead of letting them scroll.
        commonNavigator.isAdjustMode = true
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return titles.size
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                val indicator = LinePagerIndicator(context)
                // The line is 30dp tall with a radius of half that, so it draws as a pill behind
                // the title; at a density of 3 that is 90px high with a 45px radius.
                val sizeR = AutoSizeUtils.dp2px(this@LiveUserRankTabFragment.context, 30f)
                indicator.lineHeight = sizeR.toFloat()
                indicator.roundRadius = (sizeR / 2).toFloat()
                indicator.setColors(Color.parseColor("#33ff4444"))
                return indicator
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val clipPagerTitleView = ClipPagerTitleViewNew(context)
                clipPagerTitleView.init(context)
                clipPagerTitleView.text = titles[index]
                clipPagerTitleView.setTextColor(Color.parseColor("#66FFFFFF"))
                clipPagerTitleView.setClipColor(Color.parseColor("#FFFF4444"))
                clipPagerTitleView.textSize = DensityUtils.sp2px(12F).toFloat()
                val androidSDKVersion = Build.VERSION.SDK_INT
                // Resources.getFont exists only from API 26, so older devices fall back to
                // sans-serif, normal here and bold for the clip typeface below.
                var tfNormal = if (androidSDKVersion >= 26) {
                    val typeface =
                        AppContextHolder.appContext.resources.getFont(R.font.metropolis_medium)
                    typeface
                } else {
                    // process it in old way
                    Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL)
                }
                clipPagerTitleView.setTypeface(tfNormal)

                tfNormal = if (androidSDKVersion >= 26) {
                    val typeface =
                        AppContextHolder.appContext.resources.getFont(R.font.metropolis_semibold)
                    typeface
                } else {
                    // process it in old way
                    Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD)
                }
                // The semibold or bold face is used for the clipped, highlighted part of the
                // title, and the normal face for the rest.
                clipPagerTitleView.setClipTypeface(tfNormal)
                clipPagerTitleView.setBackgroundResource(R.drawable.feed_area_list_normal_bg)

                // Tapping a tab jumps the pager to that index; the page callback below then moves
                // the indicator.
                clipPagerTitleView.singleClick {
                    binding?.pager?.let {
                        it.currentItem = index
                    }
                }
                return clipPagerTitleView
            }
        }
        binding?.rankTab?.let {
            it.navigator = commonNavigator
        }

        // The title container is read only after the navigator has been set on rankTab; if it is
        // null, the dividers are skipped.
        val titleContainer = commonNavigator.titleContainer
        if (titleContainer != null) {
            titleContainer.showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE
            titleContainer.dividerDrawable = titleContainer.resources.getDrawable(
                R.drawable.live_user_rank_tab_line,
                activity?.theme
            )
        }
        binding?.pager?.let {
            // Each pager event is passed to the tab strip so the indicator follows swipes as well
            // as taps.
            it.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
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
    }

    /**
     * Runs after onCreateView, so the binding is already set when initView builds the tabs.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initView()
    }

    private fun initView() {
        // A missing argument, or anything other than a UserInfo, leaves girlData null, and the
        // pages are then created with no Girl.
        val serializable: Serializable? = arguments?.getSerializable(ARG_GIRL_DATA)
        girlData = if (serializable is UserInfo) {
            serializable
        } else {
            null
        }

        initMagicIndicator()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        _binding = FragmentLiveUserRankTabBinding.inflate(inflater, container, false)
        return binding?.root
    }

    companion object {
        const val ARG_GIRL_DATA = "ARG_GIRL_DATA"

        /**
         * Puts info in the arguments Bundle, which the FragmentManager keeps when the fragment is
         * recreated; a null info is stored and later read back as null.
         */
        @JvmStatic
        fun newInstance(info: UserInfo?): LiveUserRankTabFragment {
            val fragment = LiveUserRankTabFragment()

            val args = Bundle().apply {
                putSerializable(ARG_GIRL_DATA, info)
            }
            fragment.arguments = args

            return fragment
        }

        /**
         * Alias of newInstance with the same argument handling.
         */
        fun create(info: UserInfo?): LiveUserRankTabFragment = newInstance(info)
    }

}
