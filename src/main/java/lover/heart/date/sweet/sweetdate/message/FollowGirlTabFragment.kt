/*
 * Shows two tabbed pages, a follow list and a loved-girl ranking, in a ViewPager2 linked to a
 * MagicIndicator tab strip. onCreate reads the start argument, which picks the tab that opens
 * first. onCreateView inflates the binding, and onActivityCreated then fills tabList and
 * tabFragmentList before initTab builds the adapter and navigator from them. The two lists must
 * stay the same length and in the same order, because the title at index i selects page i.
 */
package lover.heart.date.sweet.sweetdate.message

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.example.config.R
import com.example.config.StatusBarHelper
import com.example.config.base.fragment.BaseJavisFragment
import com.example.config.singleClick
import com.example.config.view.titles.ScaleTransitionPagerTitleView
import com.example.other.chat.ilke.IlkeFragment
import com.example.config.DensityUtils
import kotlin.jvm.JvmStatic
import lover.heart.date.sweet.sweetdate.databinding.FragmentFollowGirllTabBinding
import lover.heart.date.sweet.sweetdate.profile.ui.rank.CloseRankPageFragment
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import com.example.config.dialog.gift.GiftTabPageAdapter

class FollowGirlTabFragment: BaseJavisFragment() {
    /**
     * Set in onCreateView; before that it is null, and every binding?. access is skipped.
     */
    private var _binding: FragmentFollowGirllTabBinding? = null
    private val binding get() = _binding
    /**
     * True unless the arguments say otherwise; false opens the second tab.
     */
    private var isFollow = true
    var tabList = ArrayList<String>()
    var tabFragmentList = ArrayList<Fragment>()


    companion object {
        const val ARG_IS_FOLLOW = "isFollow"

        @JvmStatic
        fun newInstance(isFollow: Boolean): FollowGirlTabFragment {
            val fragment = FollowGirlTabFragment()
            // Arguments are kept when the fragment is recreated, unlike constructor parameters, so
            // the flag travels in the bundle.
            fragment.arguments = Bundle()
            fragment.arguments?.putBoolean(ARG_IS_FOLLOW, isFollow)
            return fragment
        }
    }

    fun initTab() {
        binding?.viewPager?.offscreenPageLimit = 1
        // Pages come from tabFragmentList in order, so its indices must match the titles in
        // tabList.
        binding?.viewPager?.adapter =
            GiftTabPageAdapter(tabFragmentList, childFragmentManager, lifecycle)
        val commonNavigator =
            CommonNavigator(context)
        // Adjust mode spreads the titles across the strip's width instead of letting the strip
        // scroll.
        commonNavigator.isAdjustMode = true
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return tabList.size
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                val indicator = LinePagerIndicator(context)
                indicator.mode = 2
                // Sizes are given in dp and converted to pixels, so the indicator keeps its size
                // across screen densities.
                indicator.yOffset = DensityUtils.dip2px(context, 4.0).toFloat()
                indicator.lineHeight = DensityUtils.dip2px(context, 3.0).toFloat()
                indicator.lineWidth = DensityUtils.dip2px(context, 14.0).toFloat()
                indicator.roundRadius = DensityUtils.dip2px(context, 1.5).toFloat()
                indicator.startInterpolator = AccelerateInterpolator()
                indicator.endInterpolator = DecelerateInterpolator(2.0f)
                // The fragment must be attached to an activity when the navigator asks for its
                // indicator; otherwise activity!! throws.
                indicator.setColors(ContextCompat.getColor(activity!!, R.color.ranking_tab_selected_text))
                return indicator
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val simplePagerTitleView = ScaleTransitionPagerTitleView(context)
                simplePagerTitleView.text = tabList[index]
                // Both colors share the same RGB and differ only in alpha, so an unselected title
                // is a translucent version of the selected one.
                simplePagerTitleView.normalColor = Color.parseColor("#87E8E8E9")
                simplePagerTitleView.selectedColor = Color.parseColor("#FFE8E8E9")
                // Titles scale between 18 and 20 as their page becomes selected.
                simplePagerTitleView.deselectedTextSize = 18f
                simplePagerTitleView.selectedTextSize = 20f
                // A tap moves the pager, and the page callback below then updates the strip.
                simplePagerTitleView.singleClick {
                    binding?.viewPager?.currentItem = index
                }
                return simplePagerTitleView
            }
        }
        binding?.tab?.navigator = commonNavigator
        // The strip does not listen to the pager by itself, so each scroll event is forwarded to
        // keep the indicator following swipes.
        binding?.viewPager?.registerOnPageChangeCallback(object :
            ViewPager2.OnPageChangeCallback() {
            override fun onPageScrollStateChanged(state: Int) {
                binding?.tab?.onPageScrollStateChanged(state)
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                binding?.tab?.onPageScrolled(position, positionOffset, positionOffsetPixels)
            }

            override fun onPageSelected(position: Int) {
                binding?.tab?.onPageSelected(position)
            }
        })
        // Non-follow mode starts on the second tab; the size check keeps a single-tab list on the
        // first tab.
        if (!isFollow && tabList.size > 1) {
            binding?.viewPager?.currentItem = 1
        }
    }

    fun initView() {
        activity?.let {
            // tab!! throws if the binding is missing, which does not happen here because
            // onActivityCreated runs after onCreateView.
            StatusBarHelper.fitStatusBar(it, binding?.tab!!)
        }
        // Clearing first keeps a repeated call from adding the tabs twice.
        tabList.clear()
        tabFragmentList.clear()

        tabList.add(resources.getString(R.string.message_follow_tab))
        tabFragmentList.add(IlkeFragment.newInstance(null))

        tabList.add(resources.getString(R.string.message_loved_girl_tab))
        // The ranking page is created with its show-top flag set to false.
        val closeRankPageFragment = CloseRankPageFragment.newInstance(Bundle().apply {
            putBoolean(CloseRankPageFragment.getShowTopKey(), false)
        })
        tabFragmentList.add(closeRankPageFragment)
        initTab()
        // The back button closes the whole activity, not just this fragment.
        binding?.back?.singleClick {
            activity?.finish()
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Built here so the activity is available for the status bar fit and the indicator color.
        initView()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // A missing key falls back to true, which opens the follow tab.
            isFollow = it.getBoolean(ARG_IS_FOLLOW, true)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToParent is false because the fragment manager adds the returned root itself.
        _binding = FragmentFollowGirllTabBinding.inflate(inflater, container, false)
        return binding?.root
    }
}
