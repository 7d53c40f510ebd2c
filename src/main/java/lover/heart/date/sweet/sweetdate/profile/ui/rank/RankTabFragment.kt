/*
 * Hosts a tab strip and a ViewPager2 of ranking pages, both built from the tab type passed in the
 * fragment arguments. initView reads that type once the activity exists, and initMagicIndicator
 * then builds matching lists of titles and page fragments: week pages for wins, month pages for
 * points, and otherwise one page per configured rank key. The titles feed a CommonNavigator whose
 * taps move the pager, and a page-change callback forwards pager scrolling back to the strip so
 * both stay in step. Setup needs the binding, which exists only between onCreateView and
 * onDestroyView.
 */
package lover.heart.date.sweet.sweetdate.profile.ui.rank

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import app.constants.RankKeys2 as RankKeys
import app.constants.RankTypeConstants
import com.example.config.AppContextHolder
import com.example.config.CommonConfig
import com.example.config.DensityUtils
import com.example.config.R.color
import com.example.config.R.drawable
import com.example.config.R.font
import com.example.config.R.string
import com.example.config.base.fragment.BaseJavisFragment
import com.example.config.singleClick
import com.example.config.view.titles.ClipPagerTitleViewNew
import lover.heart.date.sweet.sweetdate.databinding.FragmentRankTabBinding
import lover.heart.date.sweet.sweetdate.profile.RankActivity
import me.jessyan.autosize.utils.AutoSizeUtils
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import com.example.config.dialog.gift.GiftTabPageAdapter
import com.example.other.liveroom.pkwinrank.PKWinsRankFragment
import com.example.other.liveroom.pkwinrank.PKPointsRankFragment

/**
 * Description: 排行
 */
class RankTabFragment : BaseJavisFragment() {
    /**
     * Set in onCreateView and cleared in onDestroyView, and every use goes through binding with
     * safe calls, so view work after destruction does nothing.
     */
    private var _binding: FragmentRankTabBinding? = null

    private val binding get() = _binding

    companion object {
        /**
         * Argument key under which newFragment stores the tab type and initView reads it back.
         */
        val fragmentType: String get() = FRAGMENT_TYPE
        private val FRAGMENT_TYPE = "fragment_type"

        @JvmStatic
        fun newInstance(arg: String): RankTabFragment {
            return newFragment(arg)
        }

        /**
         * Puts the tab type in a fresh Bundle set as the fragment's arguments, which the framework
         * keeps across recreation.
         */
        fun newFragment(tabType: String): RankTabFragment {
            val fragment = RankTabFragment()
            val bundle = Bundle()
            bundle.putString(fragmentType, tabType)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Holds its default only until initView replaces it from the arguments.
     */
    var tabType: String = "received"
    /**
     * Rank keys that drive the generic branch, and their order is the tab order.
     */
    val rankList = mutableListOf("dailyRank", "weeklyRank")
    var titles: MutableList<String> = mutableListOf("Daily Rank", "Weekly Rank")
    var fragments: MutableList<Fragment> = mutableListOf()

    private fun initMagicIndicator() {
        // the configured rank tabs replace the defaults when present
        val rankTabList = CommonConfig.getInstance().getRankTabList()
        if (rankTabList.isNotEmpty()) {
            rankList.clear()
            rankList.addAll(rankTabList)
        }
        // Both lists are emptied first so a second call rebuilds them instead of appending, since
        // the navigator counts titles while the pager shows fragments and tab index i must match
        // page i.
        titles.clear()
        fragments.clear()
        if (tabType == RankKeys.wins) {
            titles.add(resources.getString(string.this_week))
            titles.add(resources.getString(string.last_week))
            fragments.add(PKWinsRankFragment.createWithType(RankTypeConstants.thisWeek))
            fragments.add(PKWinsRankFragment.createWithType(RankTypeConstants.lastWeek))
        } else if (tabType == RankKeys.points) {
            titles.add(resources.getString(string.this_month))
            titles.add(resources.getString(string.last_month))
            fragments.add(PKPointsRankFragment.createWithType(RankTypeConstants.thisMonth))
            fragments.add(PKPointsRankFragment.createWithType(RankTypeConstants.lastMonth))
        } else {
            // Example: tabType newGirls with keys dailyRank, weeklyRank and allRank gives two
            // titles and two RankPageFragments, with allRank dropped from both. For cp, a
            // CPRankPageFragment is made for every key.
            rankList.forEach {
                when (it) {
                    "dailyRank" -> titles.add(resources.getString(string.girlRankTabFragment_title1))
                    "weeklyRank" -> titles.add(resources.getString(string.girlRankTabFragment_title2))
                    "allRank" -> {
                        if (tabType != RankKeys.newGirls) {
                            titles.add(resources.getString(string.girlRankTabFragment_title3))
                        }
                    }
                }
                if (tabType == RankKeys.cp) {
                    fragments.add(CPRankPageFragment.createFragment(tabType, it))
                } else {
                    // allRank gets a page only outside newGirls, following the same rule as its
                    // title, and any other key always gets a page.
                    if (it == "allRank" && tabType != RankKeys.newGirls) {
                        fragments.add(RankPageFragment.newInstance(tabType, it))
                    } else if (it != "allRank") {
                        fragments.add(RankPageFragment.newInstance(tabType, it))
                    }
                }

            }
        }
        binding?.pager?.adapter = GiftTabPageAdapter(fragments, childFragmentManager, lifecycle)
        // 5 dp of padding inside the rounded tab background.
        var padding = DensityUtils.dp2px(5f)
        binding?.rankTab?.setBackgroundResource(drawable.round_indicator_bg_new)
        binding?.rankTab?.setPadding(padding, padding, padding, padding)
        // The strip gets a fixed width for newGirls (207 dp) and for the two PK types (250 dp),
        // and other types keep the layout's width.
        if (tabType == RankKeys.newGirls) {
            val layoutParams = binding?.rankTab?.layoutParams
            layoutParams?.width = DensityUtils.dp2px(207f)
            binding?.rankTab?.layoutParams = layoutParams
        } else if (tabType == RankKeys.wins || tabType == RankKeys.points) {
            val layoutParams = binding?.rankTab?.layoutParams
            layoutParams?.width = DensityUtils.dp2px(250f)
            binding?.rankTab?.layoutParams = layoutParams
        }
        val commonNavigator = CommonNavigator(context)
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return titles.size
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                val indicator = LinePagerIndicator(context)
                // A 30 dp tall line with half that as its corner radius draws a pill behind the
                // selected title.
                var round = AutoSizeUtils.dp2px(this@RankTabFragment.context, 30f)
                indicator.lineHeight = round.toFloat()
                indicator.roundRadius = (round / 2).toFloat()
                indicator.setColors(Color.parseColor("#FFFF6B44"))
                return indicator
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val clipPagerTitleView = ClipPagerTitleViewNew(context)
                clipPagerTitleView.init(context)
                clipPagerTitleView.setPadding(DensityUtils.dp2px(30f), 0, DensityUtils.dp2px(30f), 0)
                clipPagerTitleView.setText(titles[index])
                clipPagerTitleView.setTextSize(DensityUtils.sp2px(14f).toFloat())
                // Titles are white inside RankActivity and otherwise take the ranking_tab_no_text
                // colour, and the activity!! throws if the fragment is detached.
                if (AppContextHolder.getCurrentActivity() is RankActivity) {
                    clipPagerTitleView.setTextColor(Color.WHITE)
                } else {
                    clipPagerTitleView.setTextColor(
                        ContextCompat.getColor(
                            activity!!,
                            color.ranking_tab_no_text
                        )
                    )
                }
                clipPagerTitleView.setClipColor(Color.WHITE)

                var font1: Typeface? = null
                // Resources.getFont exists only from API 26, so older devices use the system
                // sans-serif, normal for the title and bold for the clipped part.
                if (Build.VERSION.SDK_INT >= 26) {
                    font1 =
                        AppContextHolder.appContext.resources.getFont(font.metropolis_medium)
                } else {
                    font1 =
                        Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL)
                }
                clipPagerTitleView.setTypeface(font1!!)

                var clipFont1: Typeface? = null
                if (Build.VERSION.SDK_INT >= 26) {
                    clipFont1 =
                        AppContextHolder.appContext.resources.getFont(font.metropolis_bold)
                } else {
                    clipFont1 =
                        Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD)
                }
                clipPagerTitleView.setClipTypeface(clipFont1!!)

                // A tap selects the page at the same index, which depends on titles and fragments
                // sharing positions.
                clipPagerTitleView.singleClick {
                    binding?.pager?.setCurrentItem(index)
                }
                return clipPagerTitleView
            }
        }
        binding?.rankTab?.setNavigator(commonNavigator)
        // Forwards every pager scroll, selection and state change to the tab strip so its
        // indicator tracks swipes as well as taps.
        binding?.pager?.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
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


    fun initView() {
        // With no arguments the safe call yields null and toString turns it into the text "null",
        // which matches no key, so the "received" fallback applies only when arguments exist
        // without this key.
        tabType = arguments?.getString(FRAGMENT_TYPE, "received").toString()
        initMagicIndicator()
    }

    /**
     * Runs after onCreateView, so the binding already exists when the indicator and pager are
     * built.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initView()
    }


    override fun onCreateView( inflater: LayoutInflater,  container: ViewGroup?,  savedInstanceState: Bundle?): View? {
        _binding = FragmentRankTabBinding.inflate(inflater, container, false)

        return binding?.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops the list's references to the page fragments created in initMagicIndicator.
        fragments.clear()
    }
}
