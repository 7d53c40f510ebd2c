/*
 * Shows a bottom sheet with two rules pages in a ViewPager2, which can be switched by swiping, by
 * the two tab texts or by the two side images. Every path that changes the page also calls
 * selected(), which recolors the tabs and swaps the side images so the chrome matches the visible
 * page. The binding is created in getLayoutResView and must exist before initView wires the pager
 * and click handlers.
 */
package com.example.config.dialog

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.example.config.DensityUtils
import com.example.config.R
import com.example.config.adapter.TigerRulesPagerAdapter
import com.example.config.databinding.DialogTigerRulesBinding
import com.example.config.singleClick
import com.example.config.tiger.TigerRulesOneFragment
import com.example.config.tiger.TigerRulesTwoFragment
import kotlin.jvm.JvmStatic

public class TigerRulesBottomSheetDialog : BaseBottomSheetDialog() {

    companion object {
        fun create(): TigerRulesBottomSheetDialog {
            return TigerRulesBottomSheetDialog()
        }

        @JvmStatic
        fun newInstance(
        ): TigerRulesBottomSheetDialog = create()

    }

    /**
     * Null until getLayoutResView inflates it, so every access uses safe calls and does nothing
     * before inflation.
     */
    private var binding: DialogTigerRulesBinding? = null

    override fun getLayoutResView(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): View? {
        binding = DialogTigerRulesBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun setPeekHeight(): Int {
        // The peek height is 420 dp, converted to pixels for the current screen density.
        return DensityUtils.dp2px(420f)
    }

    /**
     * Page order here fixes the positions: index 0 is the first rules fragment and index 1 the
     * second, matching the cases in selected().
     */
    val mList = ArrayList<Fragment>()

    override fun getIntentData(bundle: Bundle?) {
    }

    override fun initView() {

        mList.add(TigerRulesOneFragment.newInstance())
        mList.add(TigerRulesTwoFragment.newInstance())

        // With only two pages, a limit of 2 keeps both fragments created, so switching never
        // rebuilds a page.
        binding?.viewpager?.offscreenPageLimit = 2
        binding?.viewpager?.adapter = TigerRulesPagerAdapter(mList, childFragmentManager, lifecycle)
        binding?.viewpager?.registerOnPageChangeCallback(object :
            ViewPager2.OnPageChangeCallback() {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            // Swipes do not go through the click handlers, so this callback is what keeps the tab
            // styling in step with a swiped page.
            override fun onPageSelected(position: Int) {
                selected(position)
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })

        // Styles page 0 directly instead of depending on the callback for the initial state.
        selected(0)
        binding?.viewpager?.setCurrentItem(0)

        binding?.tabOne?.apply {
            // A tap styles the page first, then moves the pager; the resulting onPageSelected
            // calls selected() again with the same position, which applies the same state twice.
            singleClick {
                selected(0)
                binding?.viewpager?.setCurrentItem(0)
            }
        }

        binding?.tabTwo?.apply {
            singleClick {
                selected(1)
                binding?.viewpager?.setCurrentItem(1)
            }
        }

        binding?.tigerRulesLeft?.apply {
            singleClick {
                selected(0)
                binding?.viewpager?.setCurrentItem(0)
            }
        }

        binding?.tigerRulesRight?.apply {
            singleClick {
                selected(1)
                binding?.viewpager?.setCurrentItem(1)
            }
        }

    }

    /**
     * Only positions 0 and 1 are handled; any other value leaves the current colors and images
     * unchanged. The left and right images swap between their _no and _ok drawables, so the two
     * images always take opposite variants.
     */
    private fun selected(position: Int) {
        when (position) {
            0 -> {
                binding?.tabOne?.setTextColor(Color.parseColor("#fffff042"))
                binding?.tabTwo?.setTextColor(Color.parseColor("#4Dffffff"))

                binding?.tigerRulesLeft?.setImageResource(R.drawable.tiger_rules_left_no)
                binding?.tigerRulesRight?.setImageResource(R.drawable.tiger_rules_right_ok)
            }

            1 -> {
                binding?.tabOne?.setTextColor(Color.parseColor("#4Dffffff"))
                binding?.tabTwo?.setTextColor(Color.parseColor("#fffff042"))

                binding?.tigerRulesLeft?.setImageResource(R.drawable.tiger_rules_left_ok)
                binding?.tigerRulesRight?.setImageResource(R.drawable.tiger_rules_right_no)
            }
        }
    }

}
