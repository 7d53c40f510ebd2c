/*
 * Shows a ranking screen with two pages in a ViewPager2, switched by a MagicIndicator tab strip
 * above them. onCreate inflates the binding, sizes the status bar spacer, then wires the back
 * button, tabs and background image. Tabs and pager are linked both ways: tapping a title sets the
 * pager's current item, and the pager's page-change callback forwards scroll and selection events
 * back to the indicator. Every view access goes through the nullable binding, so nothing happens
 * if it is not yet assigned.
 */
package lover.heart.date.sweet.sweetdate.profile

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import androidx.viewpager2.widget.ViewPager2
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.example.config.DisplayUtils
import com.example.config.ImageLoader2
import com.example.config.R
import com.example.config.base.BaseActivity
import com.example.config.singleClick
import com.example.config.view.titles.ScaleTransitionPagerTitleView
import com.example.config.DensityUtils
import lover.heart.date.sweet.sweetdate.R as AppR
import lover.heart.date.sweet.sweetdate.databinding.ActivityRankBinding
import lover.heart.date.sweet.sweetdate.profile.ui.rank.RankTabFragment
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import com.example.config.dialog.gift.GiftTabPageAdapter

class RankActivity : BaseActivity() {
    private var binding: ActivityRankBinding? = null
    /**
     * Titles are matched to pages by index, so this order must follow the fragment list in
     * initTab: index 0 titles the "received" page and index 1 the "sent" page.
     */
    val tabList = mutableListOf("Charming Girl", "Handsome Richer")

    /**
     * Stretches the spacer view to full width and to the system status bar height, so the content
     * below starts under the bar. Reassigning layoutParams afterwards makes the view lay itself
     * out again with the new size.
     */
    fun initStatusBar() {
        binding?.statusBar?.apply {
            val layoutParams = layoutParams
            layoutParams?.apply {
                width = ViewGroup.LayoutParams.MATCH_PARENT
                height = DisplayUtils.getStatusBarHeight()
            }
            this.layoutParams = layoutParams
        }
    }

    fun initTab() {
        binding?.rankPager?.apply {
            // The list position of each fragment is the page index that title clicks set as
            // currentItem.
            adapter = GiftTabPageAdapter(
                mutableListOf(
                    RankTabFragment.newFragment("received"),
                    RankTabFragment.newFragment("sent")
                ), supportFragmentManager, lifecycle
            )
        }
        // Inside with, this is the MagicIndicator, which the page callback below reaches as
        // this@with.
        with(findViewById<MagicIndicator>(AppR.id.rank_tab)) {
            val commonNavigator = CommonNavigator(this@RankActivity)
            commonNavigator.adapter = object : CommonNavigatorAdapter() {

                override fun getCount(): Int = tabList.size

                override fun getIndicator(context: Context): IPagerIndicator {
                    //灵动的指示器LinePagerIndicator，这个样式是下面有个横线
                    return LinePagerIndicator(context).apply {
                        // In this mode the line keeps the fixed lineWidth of 20dp, whatever the
                        // width of the title text.
                        mode = LinePagerIndicator.MODE_EXACTLY
                        //指示器距底部
                        yOffset = DensityUtils.dp(context, 5.0).toFloat()
                        //指示器的厚度
                        lineHeight = DensityUtils.dp(context, 5.0).toFloat()
                        //指示器的宽度
                        lineWidth = DensityUtils.dp(context, 20.0).toFloat()
                        //指示器半径
                        roundRadius = DensityUtils.dp(context, 3.0).toFloat()
                        //指示器加速度起始速率y=x^2
                        startInterpolator = AccelerateInterpolator()
                        //指示器加速度结束速率y=1-(1-x)^4
                        endInterpolator = DecelerateInterpolator(2.0f)
                        //指示器颜色
                        setColors(Color.WHITE)
                    }
                }

                override fun getTitleView(context: Context, position: Int): IPagerTitleView {
                    return ScaleTransitionPagerTitleView(context).apply {
                        // The navigator asks for positions from 0 up to getCount minus one, so
                        // this index always stays within tabList.
                        text = tabList[position]
                        //内容正常颜色
                        setNormalColor(Color.WHITE)
                        //内容选中颜色
                        setSelectedColor(Color.WHITE)
                        //内容文字大小
                        textSize = 20f
                        // A tap changes only the pager; the indicator then moves through the
                        // page-change callback that forwards the pager's events.
                        singleClick {
                            binding?.rankPager?.currentItem = position
                        }
                    }
                }
            }
            navigator = commonNavigator
            // 页面切换时同步指示器
            binding?.rankPager?.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                // Position plus offset places the line between titles. For example, position 0
                // with offset 0.5 draws it halfway toward the second tab.
                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                    this@with.onPageScrolled(position, positionOffset, positionOffsetPixels)
                }

                override fun onPageSelected(position: Int) {
                    this@with.onPageSelected(position)
                }

                override fun onPageScrollStateChanged(state: Int) {
                    this@with.onPageScrollStateChanged(state)
                }
            })
        }
    }

    fun initView() {
        binding?.back?.singleClick {
            finish()
        }
        initTab()
        // The drawable is decoded to a Bitmap off the view, and onResourceReady puts it on the
        // background image once it is loaded.
        ImageLoader2.with(this@RankActivity).asBitmap().load(R.drawable.icon_rank_bg_new)
            .into(object : SimpleTarget<Bitmap>() {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    binding?.background?.setImageBitmap(resource)
                }
            })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The binding must be assigned before initStatusBar and initView run, because both reach
        // their views only through it.
        binding = ActivityRankBinding.inflate(layoutInflater).apply {
            setContentView(root)
        }
        initStatusBar()
        initView()
    }
}
