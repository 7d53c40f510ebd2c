/*
 * Shows a two-page ranking bottom sheet, one page for boys and one for girls, switched by tapping
 * a tab or by swiping. newInstance stores the chosen type in the fragment arguments and
 * getIntentData reads it back. initView then builds the matching title, type and fragment lists,
 * links the MagicIndicator tab bar to the ViewPager2, and opens the page for that type. Page
 * changes reach onPageSelected, which moves the tab indicator and calls showIntro to swap the
 * intro text, its icon and the rules button.
 */
package com.example.config.tiger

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
import app.constants.GenderTypes
import com.example.PopuWindows.PopuWindowsHint
import com.example.config.DensityUtils
import com.example.config.R
import com.example.config.databinding.DialogTigerRankBinding
import com.example.config.dialog.BaseBottomSheetDialog
import com.example.config.luckygift.AllLuckyGirlPagerAdapter
import com.example.config.singleClick
import com.example.config.view.CommonPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView

/**
 * Bottom sheet for the tiger rank. It has a boy and a girl page with their tab titles; the type
 * passed to newInstance picks the page shown first, and the intro text follows the page shown.
 */
class TigerRankBottomSheetDialog : BaseBottomSheetDialog() {

    /**
     * Set in getLayoutResView, and every later access uses safe calls, so nothing runs against a
     * missing view.
     */
    private var binding : DialogTigerRankBinding?=null
    /**
     * Stays null when the arguments lack PARAM_TYPE; initView then falls back to the boy type.
     */
    private var type : String?=null

    companion object {
        /**
         * Shared key: newInstance writes it and getIntentData reads it.
         */
        const val PARAM_TYPE = "PARAM_TYPE"

        @JvmStatic
        fun newInstance(type: String): TigerRankBottomSheetDialog {
            val dialog = TigerRankBottomSheetDialog()
            val args = Bundle().apply {
                putString(PARAM_TYPE, type)
            }
            // Keeping the type in arguments rather than a field means it comes back when the
            // system re-creates the fragment.
            dialog.arguments = args
            return dialog
        }
    }

    /**
     * These three lists run in parallel by page position: index 0 is the boy title, type and page,
     * and index 1 is the girl ones.
     */
    var mFragments: MutableList<Fragment> = mutableListOf()
    val title: MutableList<String> = mutableListOf()
    val tabType : MutableList<String> = mutableListOf()

    override fun setPeekHeight() = 0

    override fun getIntentData(args: Bundle?) {
        args?.let {
            type = it.getString(PARAM_TYPE)
        }
    }

    override fun getLayoutResView(inflater: LayoutInflater, container: ViewGroup?): View? {
        binding = DialogTigerRankBinding.inflate(inflater, container, false)
        return binding?.root
    }


    override fun initView() {
        // 调用非高调方法
        notUseStateSettling()

        binding?.back?.singleClick {
            this.dismissAllowingStateLoss()
        }

        // The add order here sets the page order; titles, types and fragments must keep the same
        // index for the tabs and showIntro to line up.
        title.add(resources.getString(R.string.tiger_rank_boy_tab))
        title.add(resources.getString(R.string.tiger_rank_girl_tab))
        tabType.add(GenderTypes.getBoy())
        tabType.add(GenderTypes.getGirl())

        // One page per tab, in the same order as the tab titles.
        tabType.forEach { mFragments.add(TigerRankFragment.newInstance(it)) }

        binding?.luckyRankVp?.apply {
            // With only two pages, a limit of 2 keeps both pages alive, so neither is rebuilt when
            // switching tabs.
            offscreenPageLimit = 2
            // childFragmentManager and this dialog's lifecycle make the rank pages nested children
            // of the sheet.
            adapter = AllLuckyGirlPagerAdapter(childFragmentManager, mFragments, lifecycle)
        }

        val commonNavigator = CommonNavigator(context)
        // Adjust mode spreads the two titles evenly across the bar instead of letting it scroll.
        commonNavigator.isAdjustMode = true
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int = title.size

            override fun getIndicator(context: Context): IPagerIndicator? {
                val indicator = CommonPagerIndicator(context)
                indicator.mode = 2
                indicator.startInterpolator = AccelerateInterpolator()
                indicator.endInterpolator = DecelerateInterpolator(2.0f)
                indicator.drawableHeight = DensityUtils.dp2px(35f)
                indicator.drawableWidth = DensityUtils.dp2px(140f)
                indicator.indicatorDrawable = ContextCompat.getDrawable(context, R.drawable.tiger_rank_tab_btn)
                return indicator
            }

            // A tap only moves the pager; the pager's onPageSelected then updates the indicator
            // and the intro.
            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val simpleScroller = SimplePagerTitleView(context).apply {
                    text = title[index]
                    normalColor = Color.parseColor("#9E7AA4")
                    selectedColor = Color.parseColor("#FFFFFF")
                    textSize = 18f
                    typeface = ResourcesCompat.getFont(context, R.font.super_corn)
                    singleClick {
                        binding?.luckyRankVp?.setCurrentItem(index)
                    }
                }
                return simpleScroller
            }
        }

        binding?.tabLayout?.navigator = commonNavigator

        // The tab bar is not bound to ViewPager2 directly, so every scroll event is forwarded to
        // it by hand.
        binding?.luckyRankVp?.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageScrollStateChanged(state: Int) {
                binding?.tabLayout?.onPageScrollStateChanged(state)
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
                binding?.tabLayout?.onPageScrolled(position, positionOffset, positionOffsetPixels)
            }

            override fun onPageSelected(position: Int) {
                binding?.tabLayout?.onPageSelected(position)
                showIntro(tabType[position])
            }
        })
        // With no type given, the boy page is shown first.
        binding?.luckyRankVp?.setCurrentItem(tabType.indexOf(type?:GenderTypes.getBoy()).coerceAtLeast(0), false)
        // An unknown type gives indexOf -1, which coerceAtLeast turns into 0, the boy page. The
        // intro is set directly here because selecting the page that is already current may fire
        // no onPageSelected.
        showIntro(tabType[binding?.luckyRankVp?.currentItem ?: 0])
        // This button is only visible on the girl page, as showIntro hides it otherwise.
        binding?.rankGirlExplain?.singleClick {
            val mContext = activity
            mContext?.let { context ->
                val popupSuccess = PopuWindowsHint.showConfirmPopup(
                    context,
                    getString(R.string.rules_str),
                    getString(R.string.tiger_rank_girl_rules),
                    getString(R.string.ok),
                    onOk = {
                    }
                )
                // The popup is shown only while the activity is alive, since attaching a window to
                // a finishing or destroyed activity fails.
                if (!context.isFinishing && !context.isDestroyed) {
                    popupSuccess.show(binding?.titleIv, context, "rankGirlExplain")
                }
            }
        }
    }

    /**
     * The intro follows the page shown: the boy page shows the boy intro, the girl page the girl
     * intro with the heart icon and the rules button.
     */
    private fun showIntro(pageType: String) {
        // Only the boy type is checked, so any other value gets the girl layout.
        if(pageType==GenderTypes.getBoy()){
            binding?.introTv?.text=getString(R.string.tiger_rank_boy)
            // All zeros removes any heart icon left over from the girl page.
            binding?.introTv?.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0)
            binding?.rankGirlExplain?.visibility=View.GONE
        } else {
            binding?.introTv?.text=getString(R.string.tiger_rank_girl)
            // The heart goes in the end (right) slot of the intro text.
            binding?.introTv?.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.icon_tiger_rank_heart,0)
            binding?.rankGirlExplain?.visibility=View.VISIBLE
        }
    }
}
