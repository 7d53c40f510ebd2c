/*
 * Shows PK ranking pages in a bottom sheet: a ViewPager2 with a MagicIndicator tab strip above it,
 * and a footer row with one user's avatar, name, rank and count. initView fills the tab titles and
 * page fragments in parallel, and initTab then wires the pager, the navigator and a page callback.
 * Rank items arrive through two RxBus subscribers and are stored per tab. showMyRank picks the
 * stored item for the selected page, and onPageSelected updates that page index, so the footer
 * follows the tab. Dismissing the sheet posts a bus event.
 */
package com.example.other.liveroom.pkwinrank

import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2

import com.bumptech.glide.Glide
import com.example.config.CacheKeyGlideUrl
import com.example.config.CommonConfig
import com.example.config.AppContextHolder
import com.example.config.DensityUtils
import com.example.config.R
import com.example.config.dialog.BaseBottomSheetDialog
import com.example.config.dialog.CommonTipsBottomSheetDialog
import com.example.config.model.PKWinRankItem
import com.example.config.singleClick
import com.example.config.view.CircleCropTransform
import com.example.config.view.titles.ScaleTransitionPagerTitleView
import com.example.other.databinding.PkWinsRankDialogLayoutBinding
import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import net.lucode.hackware.magicindicator.buildins.UIUtil
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView

import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.badge.BadgeAnchor
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.badge.BadgeRule
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.badge.BadgePagerTitleView
import com.example.config.dialog.gift.GiftTabPageAdapter

class PKWinsRankBottomSheetDialog : BaseBottomSheetDialog() {
    /**
     * Called when the supportHer view is clicked; if it is null, the click does nothing.
     */
    var clickListener: OnSupportClickListener? = null
    /**
     * Tab titles; index i names the fragment at list[i], and the navigator's tab count is this
     * list's size.
     */
    val tabList = mutableListOf<String>()
    private var binding: PkWinsRankDialogLayoutBinding? = null
    /**
     * The latest items from the two bus events; each stays null until its first event, and
     * showMyRank draws nothing while the item for the selected tab is null.
     */
    var pkWinsRank : PKWinRankItem? = null
    var pkPointsRank : PKWinRankItem? = null
    /**
     * Selected page: 0 is the wins tab, and any other value means the points tab, both for the
     * item shown and for the unit text in getWinsStr.
     */
    var currentIndex = 0

    companion object {
        @JvmStatic
        fun newInstance(): PKWinsRankBottomSheetDialog {
            // Arguments are an empty Bundle; getIntentData reads nothing from them.
            val fragment = PKWinsRankBottomSheetDialog()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }
    }

    override fun setPeekHeight(): Int {
        // Peek height of 390 dp, converted to pixels.
        return DensityUtils.dp2px(390f)
    }

    override fun setEnableBus(): Boolean {
        return true
    }

    override fun getLayoutResView(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): View? {
        // The binding is kept nullable, and every later access goes through a safe call.
        binding = PkWinsRankDialogLayoutBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun getIntentData(bundle: Bundle?) {
    }

    override fun initView() {
        val configData = CommonConfig.getInstance().getConfigData()
        // A true flag gives two tabs; a false flag or null config gives only the wins tab. The add
        // order matters, because currentIndex 1 is read as the points tab.
        if (configData?.showLivePkPointRank == true) {
            tabList.add(resources.getString(R.string.pk_wins_rank))
            tabList.add(resources.getString(R.string.pk_points_rank))
            list.add(PKWinsRankTabFragment.newInstance())
            list.add(PKPointsRankTabFragment.create())
        } else {
            tabList.add(resources.getString(R.string.pk_wins_rank))
            list.add(PKWinsRankTabFragment.newInstance())
        }

        binding?.supportHer?.singleClick {
            // Forwards the support click to the listener set by the host.
            clickListener?.onSupportClick()
        }
        // Must run after tabList and list are filled, since the adapter and the navigator read
        // them.
        initTab()
    }

    /**
     * Index 1 always gives "N points". Otherwise counts of 1 or less are singular: 0 gives "0
     * win", 1 gives "1 win" and 5 gives "5 wins".
     */
    private fun getWinsStr(winsNum : Int): String {
        return if (currentIndex == 1) {
            "$winsNum points"
        } else {
            if (winsNum <= 1) {
                "$winsNum win"
            } else {
                "$winsNum wins"
            }
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Posts the tag with an empty string payload after the base dismiss has run.
        RxBus.get().post("DISMISS_PK_WINS_RANK_POP", "")
    }

    @Subscribe(
        tags = [
            Tag("UPDATE_CURRENT_LIVE_PK_RANK")
        ],
        thread = EventThread.MAIN_THREAD
    )
    /**
     * Stores the wins item and redraws the footer. If the points tab is selected, the redraw shows
     * the stored points item instead.
     */
    fun upDateMyRank(rankItem: PKWinRankItem) {
        pkWinsRank = rankItem
        showMyRank()
    }

    @Subscribe(
        tags = [
            Tag("UPDATE_CURRENT_LIVE_PK_POINTS_RANK")
        ],
        thread = EventThread.MAIN_THREAD
    )
    /**
     * Same as upDateMyRank, but for the points tab's item.
     */
    fun upDateMyPointsRank(rankItem: PKWinRankItem) {
        pkPointsRank = rankItem
        showMyRank()
    }

    private fun showMyRank() {
        // Page 0 uses the wins item; every other index uses the points item.
        val rankItem =
            if (currentIndex == 0)
                pkWinsRank
            else
                pkPointsRank
        rankItem?.let {
            // Glide loads through the application context and crops the avatar to a circle, with
            // the default round icon as both placeholder and error image.
            Glide.with(AppContextHolder.appContext)
                .load(CacheKeyGlideUrl(it.avatar))
                .placeholder(R.drawable.default_icon_round)
                .error(R.drawable.default_icon_round)
                .transform(CircleCropTransform(context))
                .into(binding?.currentAvatar!!)
            binding?.currentName?.text = it.nickname
            // charmValue is the number shown, with its unit chosen by the selected tab.
            binding?.myWinsNum?.text = getWinsStr(it.charmValue)
            // Ranks of 100 and above are capped in the text: 100 gives "No.99+", while 42 gives
            // "No.42".
            binding?.currentPkRank?.text = if (it.rank >= 100) "No.99+" else "No.${it.rank}"
            // Ranks 1 to 3 get their own colors. The else branch resets to white, so a color from
            // an earlier top-three item does not stay on the reused view.
            when (it.rank) {
                1 -> {
                    binding?.currentPkRank?.setTextColor(Color.parseColor("#FFFFC413"))
                }
                2 -> {
                    binding?.currentPkRank?.setTextColor(Color.parseColor("#FF59D6FF"))
                }
                3 -> {
                    binding?.currentPkRank?.setTextColor(Color.parseColor("#FFE66DFF"))
                }
                else -> {
                    binding?.currentPkRank?.setTextColor(Color.WHITE)
                }
            }
        }
    }

    /**
     * Page fragments, index-aligned with tabList.
     */
    var list = mutableListOf<Fragment>()

    fun initTab() {
        binding?.pkRankVp?.adapter = GiftTabPageAdapter(
            list,
            childFragmentManager,
            lifecycle
        )
        // Keeps up to two pages on each side of the current one alive, which covers both tabs.
        binding?.pkRankVp?.offscreenPageLimit = 2
        val commonNavigator = CommonNavigator(context)
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return tabList.size
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                val indicator = LinePagerIndicator(context)
                // MODE_EXACTLY draws a fixed 20 dp by 4 dp rounded line, not one sized to the
                // title.
                indicator.mode = LinePagerIndicator.MODE_EXACTLY
                indicator.lineHeight = UIUtil.dip2px(context, 4.0).toFloat()
                indicator.lineWidth = UIUtil.dip2px(context, 20.0).toFloat()
                indicator.roundRadius = UIUtil.dip2px(context, 4.0).toFloat()
                indicator.startInterpolator = AccelerateInterpolator()
                indicator.endInterpolator = DecelerateInterpolator(2.0f)
                indicator.setColors(Color.parseColor("#FFFF4444"))
                return indicator
            }

            override fun getTitleView(
                context: Context,
                index: Int
            ): IPagerTitleView {
                // The title is wrapped in a BadgePagerTitleView so that a question icon can be
                // anchored to it.
                val titleContainer = BadgePagerTitleView(context)
                val simplePagerTitleView = ScaleTransitionPagerTitleView(context)
                simplePagerTitleView.minScale = 1f
                simplePagerTitleView.text = tabList[index]
                simplePagerTitleView.normalColor = Color.parseColor("#FF999999")
                simplePagerTitleView.selectedColor = Color.WHITE
                simplePagerTitleView.textSize = 18f
                // Both typefaces are built the same way, so selected and unselected titles share
                // one font.
                val typeface = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    resources.getFont(R.font.metropolis_bold)
                } else {
                    Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD)
                }
                simplePagerTitleView.setSelectedTypeface(typeface)
                val normalTypeface = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    resources.getFont(R.font.metropolis_bold)
                } else {
                    Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD)
                }
                simplePagerTitleView.setNormalTypeface(normalTypeface)
                simplePagerTitleView.singleClick {
                    // Only moves the pager; the page callback then updates currentIndex, the
                    // footer and the indicator.
                    binding?.pkRankVp?.setCurrentItem(index)
                }
                titleContainer.innerPagerTitleView = simplePagerTitleView
                // The first tab has no left padding; the other tab gets 20 dp. Both have 18 dp on
                // the right.
                if (index == 0) {
                    simplePagerTitleView.setPadding(DensityUtils.dp2px(0f), 0, DensityUtils.dp2px(18f), 0)
                } else {
                    simplePagerTitleView.setPadding(DensityUtils.dp2px(20f), 0, DensityUtils.dp2px(18f), 0)
                }
                val badgeImageView = ImageView(context)

                // The badge is placed 15 dp to the left of the title's right edge and 11 dp below
                // its top edge.
                titleContainer.xBadgeRule =
                    BadgeRule(BadgeAnchor.RIGHT, -UIUtil.dip2px(context, 15.0))
                titleContainer.yBadgeRule =
                    BadgeRule(BadgeAnchor.TOP, UIUtil.dip2px(context, 11.0))
                titleContainer.badgeView = badgeImageView
                val layoutParams = badgeImageView.layoutParams
                // The 15 dp size is applied only if the badge already has FrameLayout params;
                // otherwise it keeps the size it is given elsewhere.
                if (layoutParams is FrameLayout.LayoutParams) {
                    layoutParams.width = DensityUtils.dp2px(15f)
                    layoutParams.height = DensityUtils.dp2px(15f)
                }
                badgeImageView.setImageResource(R.drawable.icon_pk_wins_rank_question)
                // The question badge opens the rule description of the tab
                badgeImageView.singleClick {
                    // Tab 0 shows the wins rule text and the other tab shows the points rule text.
                    // A null rule or a detached fragment shows nothing.
                    if (index == 0) {
                        val rule = CommonConfig.getInstance().getConfigData()?.livePkRankRuleDesc
                        rule?.let {
                            activity?.apply {
                                CommonTipsBottomSheetDialog.newInstance(
                                    this@PKWinsRankBottomSheetDialog.resources.getString(R.string.pk_wins_rank),
                                    it
                                ).show(supportFragmentManager, "CommonTipsBottomSheetDialog")
                            }
                        }
                    } else {
                        val rule = CommonConfig.getInstance().getConfigData()?.livePkPointRankRuleDesc
                        rule?.let {
                            activity?.apply {
                                CommonTipsBottomSheetDialog.newInstance(
                                    this@PKWinsRankBottomSheetDialog.resources.getString(R.string.pk_points_rank),
                                    it
                                ).show(supportFragmentManager, "CommonTipsBottomSheetDialog")
                            }
                        }
                    }
                }
                // Keeps the question badge visible when its tab is selected.
                titleContainer.isAutoCancelBadge = false
                return titleContainer
            }
        }
        binding?.pkRankIndicator?.setNavigator(commonNavigator)
        // The indicator is not bound to the pager directly, so this callback forwards each scroll
        // state, offset and selection to it.
        binding?.pkRankVp?.registerOnPageChangeCallback(object :
            ViewPager2.OnPageChangeCallback() {
            override fun onPageScrollStateChanged(state: Int) {
                binding?.pkRankIndicator?.onPageScrollStateChanged(state)
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                binding?.pkRankIndicator?.onPageScrolled(position, positionOffset, positionOffsetPixels)
            }

            override fun onPageSelected(position: Int) {
                // currentIndex is set before showMyRank, so the footer reads the item for the new
                // page.
                currentIndex = position
                showMyRank()
                binding?.pkRankIndicator?.onPageSelected(position)
            }
        })

        // Give the pager the height of the placeholder view once it has been laid out
        binding?.rankVpHeight?.viewTreeObserver
            ?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {

                    // The placeholder's height is read only after layout. If the binding is gone,
                    // the pager's params are left unchanged.
                    val viewHeight = binding?.rankVpHeight?.height
                    val params = binding?.pkRankVp?.layoutParams
                    viewHeight?.let { params?.height = it }

                    // Setting the params again requests a new layout; changing the height on the
                    // existing object alone would not.
                    binding?.pkRankVp?.layoutParams = params

                    // Removed after the first call, so later layout passes do not resize the
                    // pager.
                    binding?.rankVpHeight?.viewTreeObserver
                        ?.removeOnGlobalLayoutListener(this)
                }
            })
    }

    /**
     * Implemented by the host to react when the support view in the footer is tapped.
     */
    interface OnSupportClickListener {
        fun onSupportClick()
    }
}
