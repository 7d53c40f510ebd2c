/*
 * Shows a package's SKUs as a tab strip over a ViewPager2, one page per product, with a shared buy
 * button and price area. newInstance packs the package and a title into arguments, and onCreate
 * reads them back. onViewCreated then calls initView, which turns each product id into a SkuModel,
 * fills three lists that share indexes, and calls initMagicIndicator to wire up the pager, the
 * tabs and the page callback. A swipe or a tab click goes through selectTab, which updates
 * skuModel and the prices, and the buy button passes that skuModel and the title to the listener
 * given to setClickListener.
 */
package com.example.config.RechargePack

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.compose.runtime.internal.StabilityInferred
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.example.config.AppContextHolder
import com.example.config.DensityUtils
import com.example.config.R
import com.example.config.base.fragment.BaseJavisFragment
import com.example.config.databinding.FragmentRechargePackTabBinding
import com.example.config.model.PackageProducts
import com.example.config.model.SkuModel
import com.example.config.singleClick
import com.example.config.PayUtils
import com.example.config.view.comment.CommonVP2Adapter
import com.example.config.view.titles.ClipPagerTitleViewNew
import kotlin.jvm.JvmStatic
import me.jessyan.autosize.utils.AutoSizeUtils
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView

@StabilityInferred(parameters = 0)
class RechargePackTabFragment : BaseJavisFragment() {

    /**
     * Set in onCreateView and read only through safe calls, so any call made while there is no
     * view does nothing.
     */
    private var binding: FragmentRechargePackTabBinding? = null
    private var packageProducts: PackageProducts? = null
    /**
     * tabList, list and productList are filled together in initView, so one index gives a tab
     * label, its page and its SKU.
     */
    private val tabList = mutableListOf<String>()
    private var list = mutableListOf<Fragment>()
    private var productList: MutableList<SkuModel> = mutableListOf()
    /**
     * The SKU the buy button sends; selectTab moves it to follow the selected page.
     */
    private var skuModel: SkuModel? = null
    private var buyListener: BuyClickListener? = null
    private var title = ""
    /**
     * initView does not reset this, so if no SKU is flagged default it keeps 0 or the value from
     * an earlier run.
     */
    private var defaultPosition = 0
    companion object {
        const val ARG_DATA = "ARG_DATA"
        const val ARG_TITLE = "ARG_TITLE"

        @JvmStatic
        fun newInstance(packageProducts: PackageProducts, title: String): RechargePackTabFragment {
            return RechargePackTabFragment().apply {
                arguments = Bundle().apply {
                    // putSerializable requires PackageProducts to be Serializable; onCreate reads
                    // it back with a safe cast.
                    putSerializable(ARG_DATA, packageProducts)
                    putString(ARG_TITLE, title)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing or wrongly typed argument leaves packageProducts null, and initView then
        // builds nothing.
        packageProducts = arguments?.getSerializable(ARG_DATA) as? PackageProducts
        title = arguments?.getString(ARG_TITLE, "")?:""
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentRechargePackTabBinding.inflate(inflater, container, false)
        return binding?.root
    }


    fun setClickListener(buyClickListener: BuyClickListener) {
        this.buyListener = buyClickListener
    }

    private fun initView() {
        // Clearing first lets initView run again on a recreated view without doubling the tabs or
        // pages.
        tabList.clear()
        list.clear()
        productList.clear()
        // Elvis binds tighter than >, so this reads (size ?: 0) > 0; a null package or an empty id
        // list skips all setup.
        if (packageProducts?.productIdList?.size?:0>0) {
            packageProducts?.let {
                it.productIdList?.forEachIndexed { index, skuId ->
                    val sku = PayUtils.findPackageSkuById(skuId)
                    // An unknown product id aborts the whole setup, tabs and buy button included
                    if (sku == null) return
                    sku.apply {
                        productList.add(this)
                        tabList.add(PayUtils.getPriceLabel(this))
                        list.add(RechargePackItemFragment.create(this))
                        // If several SKUs are flagged default, the last one wins. Its index
                        // matches its productList position because a missing SKU returns before
                        // any later one is added.
                        if (this.ifDefault) {
                            defaultPosition = index
                            skuModel = this
                        }
                    }
                }
            }
            initMagicIndicator()


            // A click with no SKU chosen or no listener set is dropped.
            binding?.buyBtn?.singleClick {
                skuModel?.let {
                    buyListener?.onBuyClick(it, title)

                }
            }


        }
    }



    private fun selectTab(position: Int) {
        // An out-of-range position is ignored, so the previous skuModel and prices stay shown.
        if (position in 0 until productList.size) {
            val item = productList[position]
            skuModel = item
            skuModel?.let { skuM ->
                binding?.buyPrice?.setText(
                    PayUtils.getPriceLabel(skuM)
                )
                binding?.buyOriPrice?.setText(
                    PayUtils.getDiscountedPriceText(skuM)
                )
            }

        }

    }


    fun initMagicIndicator() {


        binding?.viewPager?.adapter =
            CommonVP2Adapter(list, childFragmentManager, lifecycle)
        // Keeping every page offscreen means no item fragment is destroyed while swiping. When
        // reached from initView the list holds at least one page, since the size check and the
        // early return come first.
        binding?.viewPager?.offscreenPageLimit = list!!.size

        val commonNavigator = CommonNavigator(context)
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                // tabList has the same size as list, so the tab count matches the page count.
                return tabList!!.size
            }


            override fun getIndicator(context: Context): IPagerIndicator? {
                val indicator = LinePagerIndicator(context)
                // The height and radius both come from 30dp, and the radius is half the height, so
                // the indicator is drawn as a pill behind the title. For example, dp2px returning
                // 90 gives a height of 90 and a radius of 45.
                val dp30 = AutoSizeUtils.dp2px(context, 30f)
                indicator.lineHeight = dp30.toFloat()  // 高度设置为 挡板高度
                indicator.roundRadius = (dp30 / 2).toFloat()  // 半圆角
                indicator.setColors(Color.parseColor("#33FF4444"))
                return indicator
            }


            override fun getTitleView(context: Context, index: Int): IPagerTitleView? {
                val clipPagerTitleView = ClipPagerTitleViewNew(context)
                clipPagerTitleView.init(context, -10)


                clipPagerTitleView.text = tabList[index]
                clipPagerTitleView.textColor = Color.parseColor("#66FFFFFF")
                clipPagerTitleView.clipColor = Color.parseColor("#FFFF4444")
                clipPagerTitleView.textSize = DensityUtils.sp(12f).toFloat()
                // Resources.getFont exists only from API 26 (O), so older devices fall back to a
                // system sans-serif face: normal for the plain text and bold for the clipped text.
                clipPagerTitleView.setTypeface(if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    AppContextHolder.appContext.resources.getFont(R.font.metropolis_extrabold)
                } else {
                    Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL)
                })

                clipPagerTitleView.setClipTypeface(if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    AppContextHolder.appContext.resources.getFont(R.font.metropolis_extrabold)
                } else {
                    Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD)
                })
                clipPagerTitleView.setBackgroundResource(R.drawable.tab_rank_indicator_bg)
                //头部按钮点击事件
                clipPagerTitleView.singleClick {
                    // Setting currentItem fires onPageSelected below, which calls selectTab, so
                    // tab clicks and swipes share one path.
                    binding?.viewPager?.currentItem = index
                }
                return clipPagerTitleView
            }
        }

        // The navigator is attached inside post, and titleContainer is checked for null before
        // dividers are shown between the titles.
        binding?.tabLayout?.post {
            binding?.tabLayout?.navigator = commonNavigator
            val commonUtils = commonNavigator.titleContainer
            if (commonUtils != null) {
                commonUtils.showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE
                commonUtils.dividerDrawable =
                    commonUtils.resources.getDrawable(R.drawable.tab_line_width_8dp, activity?.theme)
            }
        }
        // The pager's callbacks are forwarded to the tab strip so its indicator follows the swipe
        // offset, and each selected page also updates the price area.
        binding?.viewPager?.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                binding?.tabLayout?.onPageScrolled(position, positionOffset, positionOffsetPixels);

            }

            override fun onPageSelected(position: Int) {
                binding?.tabLayout?.onPageSelected(position)
                selectTab(position)
            }

            override fun onPageScrollStateChanged(state: Int) {
                binding?.tabLayout?.onPageScrollStateChanged(state)
            }
        })
        // selectTab is called directly so the prices and skuModel are set at once rather than
        // waiting for a page callback; setCurrentItem then moves the pager to the default page.
        selectTab(defaultPosition)
        binding?.viewPager?.setCurrentItem(defaultPosition)

    }

    /**
     * The host implements this and passes it in through setClickListener; skuTitle receives the
     * title from ARG_TITLE.
     */
    interface BuyClickListener {
        fun onBuyClick(sku: SkuModel,skuTitle:String)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initView runs here, after onCreateView has created binding, because it writes into the
        // pager, the tab strip and the buy button.
        initView()
    }




}
