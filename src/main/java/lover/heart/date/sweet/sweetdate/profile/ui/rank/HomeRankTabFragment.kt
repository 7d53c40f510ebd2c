/*
 * Builds a tabbed ranking screen whose tabs come from the account config's rank type list,
 * followed by a fixed PK wins tab, an optional PK points tab and a gift wall tab. initView reads
 * the fragment arguments and fills three parallel lists: titles, type keys and page fragments.
 * initTab then binds the fragments to the ViewPager2 and the titles to a MagicIndicator navigator,
 * and links the two through a page-change callback. The view binding is only valid between
 * onCreateView and onDestroyView, and initView runs inside that window from onActivityCreated.
 */
package lover.heart.date.sweet.sweetdate.profile.ui.rank

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import app.constants.HomeAloneKeys
import app.constants.RankKeys2
import com.example.config.CommonConfig
import com.example.config.DensityUtils
import com.example.config.R
import com.example.config.StatusBarHelper
import com.example.config.base.fragment.BaseJavisFragment
import com.example.config.giftwall.GiftWallFragment
import com.example.config.singleClick
import com.example.config.view.titles.ScaleTransitionPagerTitleView
import lover.heart.date.sweet.sweetdate.databinding.FragmentHomeTabLayoutBinding
import lover.heart.date.sweet.sweetdate.profile.AloneRankActivity
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import com.example.config.DisplayUtils
import org.jetbrains.anko.bottomPadding
import com.example.config.dialog.gift.GiftTabPageAdapter

class HomeRankTabFragment : BaseJavisFragment() {
   /**
    * Set in onCreateView and cleared in onDestroyView, so every access goes through the nullable
    * binding getter.
    */
   private var _binding: FragmentHomeTabLayoutBinding? = null
   private val binding get() = _binding
   var entranceType: String? = null

   var isGiftWall: Boolean = false

   var toType: String? = null
   /**
    * tabList, tabType and tabFragmentList must keep the same length and order, because one index
    * selects a title, a type key and a page together.
    */
   var tabList: ArrayList<String> = ArrayList()
   var tabType: ArrayList<String> = ArrayList()
   var tabFragmentList = ArrayList<Fragment>()


   override fun onActivityCreated(savedInstanceState: Bundle?) {
      super.onActivityCreated(savedInstanceState)
      initView()
   }

   fun initView() {
      isGiftWall = arguments?.getBoolean(IS_GIFT_WALL, false) ?: false
      // The default only applies when the key is absent; create always stores a value.
      entranceType = arguments?.getString(EntranceType, HomeAloneKeys.home)
      toType = arguments?.getString(TO_TYPE, "")

      // The non-null assertion throws if this runs while the view binding is null.
      activity?.let { StatusBarHelper.fitStatusBar(it, binding?.rankTab!!) }

      // The alone entrance shows a back button and no bottom padding; any other entrance hides the
      // button and pads the layout by 60 dp.
      if (entranceType == HomeAloneKeys.alone) {
         binding?.back?.visibility = View.VISIBLE
         binding?.clFragmentHomeTabLayout?.let { it.bottomPadding = DensityUtils.dpToPx(0f) }
         binding?.back?.singleClick {
            // The back button only finishes the host when that host is an AloneRankActivity.
            if (activity != null && activity is AloneRankActivity) {
               activity?.finish()
            }
         }

      } else {
         binding?.back?.visibility = View.GONE
         binding?.clFragmentHomeTabLayout?.let { it.bottomPadding = DensityUtils.dpToPx(60f) }
      }
      // Clearing all three lists first means a repeated call rebuilds the tabs instead of
      // appending duplicates.
      tabList.clear()
      tabType.clear()
      tabFragmentList.clear()
      // For each config type the key is appended first and then removed in the else branch if it
      // is unknown. For example, [girl, x, cp] yields tabType [girl, cp] beside titles [Girls,
      // Couple].
      CommonConfig.AccountManager.getInstance().getConfigData()?.rankTypeList?.forEach { rankType ->
         tabType.add(rankType)
         when (rankType) {
            RankKeys2.girl -> {
               tabList.add(resources.getString(R.string.girls))
               // The girls tab passes "received" and the boys tab passes "sent" rather than their
               // own type keys.
               tabFragmentList.add(RankTabFragment.newFragment("received"))
            }

            RankKeys2.newGirls -> {
               tabList.add(resources.getString(R.string.new_girls))
               tabFragmentList.add(RankTabFragment.newFragment(RankKeys2.newGirls))
            }

            RankKeys2.cp -> {
               tabList.add(resources.getString(R.string.couple))
               tabFragmentList.add(RankTabFragment.newFragment(RankKeys2.cp))
            }

            RankKeys2.boy -> {
               tabList.add(resources.getString(R.string.boys))
               tabFragmentList.add(RankTabFragment.newFragment("sent"))
            }

            else -> tabType.removeAt(tabType.lastIndex)
         }
      }
      // If the config gave no known types, a single girls tab is used so there is still a leading
      // ranking tab.
      if (tabList == null || tabList.isEmpty()) {
         tabList.add(resources.getString(R.string.girls))
         tabType.add(RankKeys2.girl)
         tabFragmentList.add(RankTabFragment.newFragment("received"))
      }
      // The PK wins tab is always added after the config tabs.
      tabList.add(resources.getString(R.string.pk_wins_str))

      tabType.add(RankKeys2.wins)
      tabFragmentList.add(RankTabFragment.newFragment(RankKeys2.wins))

      if (CommonConfig.AccountManager.getInstance().getConfigData()?.showLivePkPointRank == true) {
         tabList.add(resources.getString(R.string.pk_points_str))

         tabType.add(RankKeys2.points)
         tabFragmentList.add(RankTabFragment.newFragment(RankKeys2.points))
      }
      // The gift wall tab is always last, which is what the isGiftWall selection in initTab relies
      // on.
      tabList.add(resources.getString(R.string.gift_wall))
      tabType.add(RankKeys2.giftWall)
      tabFragmentList.add(GiftWallFragment.newInstance(false))

      // initTab sets the default page, so toTab must come after it to override that choice.
      initTab()
      if (!toType.isNullOrEmpty())
         toTab(toType)

   }

   /**
    * Finds the index of the matching type key and jumps there without animation. Using the example
    * of tabs [girl, boy, wins, points, giftWall], "wins" selects page 2. An unknown type leaves
    * the page unchanged.
    */
   fun toTab(type: String?) {
      tabType.forEachIndexed { index, type_ ->
         if (type_ == type) {
            // The index is only used if the adapter actually holds that many pages.
            val count = binding?.rankPager?.adapter?.itemCount ?: 0
            if (count > index && index >= 0) {
               binding?.rankPager?.setCurrentItem(index, false)
            }
         }
      }


   }

   fun initTab() {
      binding?.rankPager?.adapter = GiftTabPageAdapter(tabFragmentList, childFragmentManager, lifecycle)

      // Keeps up to three pages on each side of the current one alive.
      binding?.rankPager?.offscreenPageLimit = 3
      val commonNavigator = CommonNavigator(context)
      // Titles and count are read from tabList, so the navigator matches the pager only while the
      // lists stay aligned.
      commonNavigator.adapter = object : CommonNavigatorAdapter() {
         override fun getCount(): Int {
            return tabList.size
         }

         override fun getIndicator(context: Context): IPagerIndicator {
            val indicator = LinePagerIndicator(context)
            indicator.mode = LinePagerIndicator.MODE_EXACTLY
            indicator.yOffset = DisplayUtils.dip2px(context, 5.0).toFloat()
            indicator.lineHeight = DisplayUtils.dip2px(context, 5.0).toFloat()
            indicator.lineWidth = DisplayUtils.dip2px(context, 20.0).toFloat()
            indicator.roundRadius = DisplayUtils.dip2px(context, 3.0).toFloat()
            indicator.startInterpolator = AccelerateInterpolator()
            indicator.endInterpolator = DecelerateInterpolator(2.0f)
            indicator.setColors(
                  ContextCompat.getColor(activity!!, R.color.ranking_tab_selected_text))
            return indicator
         }

         override fun getTitleView(context: Context, index: Int): IPagerTitleView {
            val colorTransitionPagerTitleView = ScaleTransitionPagerTitleView(context)
            colorTransitionPagerTitleView.text = tabList[index]
            colorTransitionPagerTitleView.setNormalColor(
                  ContextCompat.getColor(activity!!, R.color.ranking_tab_no_text))
            colorTransitionPagerTitleView.setSelectedColor(
                  ContextCompat.getColor(activity!!, R.color.ranking_tab_selected_text))
            colorTransitionPagerTitleView.textSize = 18f
            // The padding values are raw pixels, not dp.
            colorTransitionPagerTitleView.setPadding(15, 0, 15, 0)
            colorTransitionPagerTitleView.singleClick {
               // Tapping a title scrolls with the default smooth animation, unlike the
               // programmatic jumps elsewhere, which pass false.
               binding?.rankPager?.setCurrentItem(index)
            }
            return colorTransitionPagerTitleView
         }

      }
      binding?.rankTab?.navigator = commonNavigator

      // The navigator has no link of its own to the pager, so scroll, select and state events are
      // forwarded to it by hand to keep the indicator in step.
      binding?.rankPager?.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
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

      //多于一个tab时，默认选中第二个tab；礼物墙入口选中最后一个tab
      val count = binding?.rankPager?.adapter?.itemCount ?: 0
      // With five tabs, index 1 is selected first, and with isGiftWall set the selection then
      // moves to index 4.
      if (count > 1) {
         binding?.rankPager?.setCurrentItem(1, false)
         if (isGiftWall) {
            binding?.rankPager?.setCurrentItem(count - 1, false)
         }
      }
   }

   override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

      // The layout is not attached to the container here because the fragment manager attaches the
      // returned root view.
      _binding = FragmentHomeTabLayoutBinding.inflate(inflater, container, false)

      return binding?.root
   }

   override fun onDestroyView() {
      super.onDestroyView()
      // Dropping the binding avoids holding views after they are destroyed, and later binding?.
      // calls then become no-ops.
      _binding = null
   }

   companion object {

      @JvmStatic
      fun newInstance(entranceType: String, isGiftWall: Boolean, toType: String?) = create(entranceType,isGiftWall,toType)

      val EntranceType = "EntranceType"

      val IS_GIFT_WALL = "IS_GIFT_WALL"

      val TO_TYPE = "TO_TYPE"

      fun create(
         entranceType: String = HomeAloneKeys.home,
         isGiftWall: Boolean = false,
         toType: String? = null
      ) =
         HomeRankTabFragment().apply {
            arguments = Bundle().apply {
               putString(EntranceType, entranceType)
               putBoolean(IS_GIFT_WALL, isGiftWall)
               // A null toType is stored as an empty string.
               putString(TO_TYPE, toType ?: "")
            }
         }
   }
}
