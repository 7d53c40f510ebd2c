/*
 * Shows a bottom sheet with two tabs, one for each side of a PK. Each tab's page is a
 * PKGiftRankFragment that loads the gift rank for one id. The two ids are written into the Bundle
 * arguments by create and read back in getIntentData. initView then fills tabList and list in the
 * same order and builds the ViewPager2 and the MagicIndicator tab strip. Tapping a tab moves the
 * pager, and the pager's callbacks are passed on to the indicator, so the two stay in step
 * whichever one the user touches.
 */
package com.example.other.liveroom.pkgiftrank

import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator

import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2

import com.example.config.DensityUtils
import com.example.config.R
import com.example.config.dialog.BaseBottomSheetDialog
import com.example.config.singleClick
import com.example.config.view.titles.ScaleTransitionPagerTitleView
import com.example.other.databinding.PkGiftRankDialogLayoutBinding
import net.lucode.hackware.magicindicator.buildins.UIUtil

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView

import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import com.example.config.dialog.gift.GiftTabPageAdapter

class PKGiftRankBottomSheetDialog : BaseBottomSheetDialog() {

    var ourId = ""

    var otherId = ""

    /**
     * A missing bundle or key leaves the id as an empty string rather than null. initView builds
     * the pages from these values, so they must be set before it runs.
     */
    override fun getIntentData(bundle: Bundle?) {
        ourId = bundle?.getString(ARG_OUR_ID) ?: ""
        otherId = bundle?.getString(ARG_OHTER_ID) ?: ""
    }

    private var binding: PkGiftRankDialogLayoutBinding? = null
    override fun getLayoutResView(inflater: LayoutInflater, container: ViewGroup?): View? {
        binding = PkGiftRankDialogLayoutBinding.inflate(inflater, container, false)
        return binding?.root
    }

    companion object {
        private const val ARG_OUR_ID = "ARG_OUR_ID"

        private const val ARG_OHTER_ID = "ARG_OHTER_ID"

        val OtherIdKey get() = ARG_OHTER_ID

        val OurIdKey get() = ARG_OUR_ID

        /**
         * Writes both ids under the same keys that getIntentData reads, so the pair travels with
         * the fragment arguments and is still there when the dialog is recreated.
         */
        fun create(
            ourId: String,
            otherId: String,
        ) = PKGiftRankBottomSheetDialog().apply {
            arguments = Bundle().apply {
                putString(OurIdKey, ourId)
                putString(OtherIdKey, otherId)
            }
        }

        @JvmStatic
        fun newInstance(ourId: String, otherId: String) = create(ourId, otherId)
    }

    /**
     * Titles and fragments are added in the same order: index 0 is our side and index 1 is the
     * other side. Tapping the tab at index i selects page i, so the two lists must stay aligned.
     */
    override fun initView() {
        tabList.add(resources.getString(R.string.our_side))
        tabList.add(resources.getString(R.string.other_side))
        list.add(PKGiftRankFragment.create(ourId))
        list.add(PKGiftRankFragment.create(otherId))
        initTab()
    }

    /**
     * getCount reads tabList while the pager adapter reads list, so adding to one without the
     * other makes the tabs and pages disagree.
     */
    val tabList: MutableList<String> = mutableListOf()
    var list: MutableList<Fragment> = mutableListOf()
    private fun initTab() {
        // 绑定ViewPager
        binding?.pkRankVp?.adapter =
            GiftTabPageAdapter(list, childFragmentManager, lifecycle)
        // With only two pages, this keeps the page that is not in view alive. Switching tabs
        // therefore does not rebuild its view and does not send its rank request again from
        // onViewCreated.
        binding?.pkRankVp?.offscreenPageLimit = 2
        //构造CommonNavigator、ViewPager和MagicIndicator。
        val commonNavigator = CommonNavigator(context)
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return tabList.size
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView? {

                return ScaleTransitionPagerTitleView(context).apply {
                    minScale = 1.0f
                    text = tabList[index]
                    normalColor = Color.parseColor("#FF999999")
                    selectedColor = Color.WHITE
                    textSize = 14f
                    //单击绑定
                    singleClick {
                        binding?.pkRankVp?.currentItem = index
                    }
                }
            }

            override fun getIndicator(context: Context): IPagerIndicator? {
                return LinePagerIndicator(context).apply {
                    mode = LinePagerIndicator.MODE_EXACTLY
                    // The sizes are in dp and converted to pixels for the current screen; for
                    // example, 10dp at density 3.0 gives about 30px. MODE_EXACTLY makes the line
                    // use lineWidth instead of the title's width.
                    lineHeight = UIUtil.dip2px(context, 4.0).toFloat()
                    lineWidth = UIUtil.dip2px(context, 10.0).toFloat()
                    roundRadius = UIUtil.dip2px(context, 4.0).toFloat()
                    startInterpolator = AccelerateInterpolator()
                    endInterpolator = DecelerateInterpolator(2.0f)
                    setColors(Color.parseColor("#FFFF4444"))
                }
            }
        }
        binding?.pkRankIndicator?.navigator = commonNavigator
        // The indicator is not bound to the pager in any other way here. Each of the three
        // ViewPager2 callbacks is therefore passed through unchanged, which moves the line and
        // switches the selected title both during swipes and after tab taps.
        binding?.pkRankVp?.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageScrollStateChanged(state: Int) {
                binding?.pkRankIndicator?.onPageScrollStateChanged(state)
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int,
            ) {
                binding?.pkRankIndicator?.onPageScrolled(position, positionOffset, positionOffsetPixels)
            }

            override fun onPageSelected(position: Int) {
                binding?.pkRankIndicator?.onPageSelected(position)
            }
        })

    }

    override fun setPeekHeight(): Int {
        // Returns 390dp converted to pixels as the sheet's peek height.
        return DensityUtils.dpToPx(390f)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
    }

    override fun setEnableBus(): Boolean {
        return true
    }
}
