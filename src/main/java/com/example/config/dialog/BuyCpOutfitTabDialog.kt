/*
 * Shows a dialog of swipeable pages built from a Girl and a CpOutfitConfigBean passed as fragment
 * arguments. newInstance stores both in the bundle and getIntentData restores them. initView then
 * creates one BuyCpOutfitFragment for each present configuration, nickname and avatar, and every
 * page gets the shared purchase listener. initTab wires those pages into a ViewPager2 and a
 * MagicIndicator title strip, sending title clicks to the pager and pager events back to the strip
 * so both stay in step. The dialog's size comes from values held by the account manager.
 */
package com.example.config.dialog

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
import app.constants.CoupleItemKeys
import com.example.config.CommonConfig
import com.example.config.DensityUtils
import com.example.config.R
import com.example.config.singleClick
import com.example.config.onSingleClick
import com.example.config.couple.BuyCpOutfitFragment
import com.example.config.couple.BuyCpOutfitItemFragment
import com.example.config.databinding.DialogBuyCpOutfitBinding
import com.example.config.model.CpOutfitConfigBean
import com.example.config.model.Girl
import com.example.config.view.comment.CommonVP2Adapter
import com.example.config.view.titles.ScaleTransitionPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator

/**
 * 购买情侣装备tab
 */
class BuyCpOutfitTabDialog : BaseDialogFragment() {

    /**
     * Copied into each page when initView creates it, so it must be set before the view is built,
     * and later assignments do not reach existing pages.
     */
    var myListener: BuyCpOutfitItemFragment.OnPurchaseListener? = null

    companion object {
        const val ARG_GIRL_DATA = "ARG_GIRL_DATA"
        const val ARG_OUTFIT_DATA = "ARG_OUTFIT_DATA"

        @JvmStatic
        fun newInstance(girl: Girl, data: CpOutfitConfigBean): BuyCpOutfitTabDialog {
            val buyCpOutfitTabDialog = BuyCpOutfitTabDialog()
            val b = Bundle()
            b.putSerializable(ARG_GIRL_DATA, girl)
            b.putSerializable(ARG_OUTFIT_DATA, data)
            buyCpOutfitTabDialog.arguments = b
            return buyCpOutfitTabDialog
        }
    }

    private var girl: Girl? = null
    private var data: CpOutfitConfigBean? = null

    /**
     * Both lists are appended to in initView and never cleared here, so that method is expected to
     * run once per instance.
     */
    private val tabList = mutableListOf<String>()
    private var fragmentList = mutableListOf<Fragment>()
    private var binding: DialogBuyCpOutfitBinding? = null

    private fun initTab() {
        binding?.viewPager?.adapter = CommonVP2Adapter(fragmentList, childFragmentManager, lifecycle)
        // ViewPager2 rejects a limit below one other than its default, so the limit is set only
        // when pages exist; 2 pages gives a limit of 2, which keeps both alive.
        if (fragmentList.size > 0) {
            binding?.viewPager?.offscreenPageLimit = fragmentList.size
        }

        val commonNavigator = CommonNavigator(context)
        val padding = DensityUtils.dp2px(15f)
        binding?.let { viewBinding ->
            viewBinding.tabLayout?.setPadding(padding, 0, padding, 0)
        }
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return tabList.size
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                val indicator = LinePagerIndicator(context)
                // Exact mode draws a fixed 14 dp line, and the accelerating start with a
                // decelerating end makes the line stretch and then catch up during a swipe.
                indicator.mode = LinePagerIndicator.MODE_EXACTLY
                indicator.lineHeight = DensityUtils.dip2px(context, 3.0).toFloat()
                indicator.lineWidth = DensityUtils.dip2px(context, 14.0).toFloat()
                indicator.roundRadius = DensityUtils.dip2px(context, 3.0).toFloat()
                indicator.startInterpolator = AccelerateInterpolator()
                indicator.endInterpolator = DecelerateInterpolator(2.0f)
                indicator.setColors(ContextCompat.getColor(activity!!, R.color.ranking_tab_selected_text))
                return indicator
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val simplePagerTitleView = ScaleTransitionPagerTitleView(
                    context)
                simplePagerTitleView.text = tabList[index]
                simplePagerTitleView.minScale = 1f
                simplePagerTitleView.normalColor = Color.parseColor("#99ffffff")
                simplePagerTitleView.selectedColor = Color.WHITE
                simplePagerTitleView.selectedTextSize = 16f
                simplePagerTitleView.deselectedTextSize = 14f
                onSingleClick(simplePagerTitleView) {
                    // A title click only moves the pager, and the strip's own selection follows
                    // through the page callback below.
                    binding?.viewPager?.setCurrentItem(index)
                }
                return simplePagerTitleView
            }
        }

        binding?.tabLayout?.navigator = commonNavigator
        // The title strip learns about scrolling and selection only through these forwarded
        // events, which keep its indicator in step with swipes.
        binding?.viewPager?.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageScrollStateChanged(state: Int) {
                binding?.tabLayout?.onPageScrollStateChanged(state)
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                binding?.tabLayout?.onPageScrolled(position, positionOffset, positionOffsetPixels)
            }

            override fun onPageSelected(position: Int) {
                binding?.tabLayout?.onPageSelected(position)
            }
        })
    }

    override fun getDialogHeight(): Int {
        return CommonConfig.AccountManager.getInstance().getDialogHeight()
    }

    override fun getDialogWidth(): Int {
        return CommonConfig.AccountManager.getInstance().getDialogWidth()
    }

    override fun getIntentData(args: Bundle?) {
        // Safe casts leave a field null when its key is missing or holds another type, instead of
        // throwing.
        girl = args?.getSerializable(ARG_GIRL_DATA) as? Girl
        data = args?.getSerializable(ARG_OUTFIT_DATA) as? CpOutfitConfigBean
    }

    override fun getLayoutResView(inflater: LayoutInflater, container: ViewGroup?): View? {
        // The binding is kept so that initView and initTab can reach the pager, the title strip
        // and the close button.
        binding = DialogBuyCpOutfitBinding.inflate(inflater, container, false)
        return binding?.root
    }

    public override fun initView() {
        tabList.add(resources.getString(R.string.couple_name_str))
        tabList.add(resources.getString(R.string.couple_avatar_str))

        // A page exists only for a present configuration, and nickname is added before avatar, so
        // with both present nickname is index 0 and avatar is index 1.
        if (data?.cpNicknameConfig != null) {
            fragmentList.add(BuyCpOutfitFragment.create(CoupleItemKeys.cpNickname, girl, data?.cpNicknameConfig).also {
                it.myListener = myListener
            })
        }
        if (data?.cpAvatarConfig != null) {
            fragmentList.add(BuyCpOutfitFragment.create(CoupleItemKeys.cpAvatar, girl, data?.cpAvatarConfig).also {
                it.myListener = myListener
            })
        }

        binding?.let { binding ->
            binding.closeIv?.let {
                onSingleClick(it) { dismiss() }
            }
        }

        // Tabs are wired last because the offscreen limit uses the list size at this point and the
        // adapter receives the already filled list.
        initTab()
    }
}
