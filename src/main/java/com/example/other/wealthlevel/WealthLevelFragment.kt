/*
 * Shows wealth-level privilege tiers as tabs above a ViewPager2, one page per tier. initTab
 * fetches the detail on the IO scheduler and handles it on the main thread. For each item it adds
 * an "LvX-LvY" title to tabList and a privileges page to mList. It then attaches the pager adapter
 * and the tab navigator and selects the default tab after a delay. TabTitleAdapter and the pager
 * adapter both read these two shared lists by index. RxBus events reload the tabs, and purchase
 * events are throttled through updateTime.
 */
package com.example.other.wealthlevel

import com.example.config.dialog.gift.GiftTabPageAdapter
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import app.analytics.LogKeys
import app.network.ApiProvider
import com.example.config.AppContextHolder
import com.example.config.ThreadUtil
import com.example.config.DensityUtils
import com.example.config.R
import com.example.config.base.fragment.BaseJavisFragment
import com.example.config.log.umeng.log.SensorsLogSender
import com.example.config.log.umeng.log.UiLogHandler
import com.example.config.model.UserWealthLevelBean
import com.example.config.singleClick
import com.example.config.view.titles.ClipPagerTitleViewNew
import com.example.other.databinding.FragmentWealthLevelBinding
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import me.jessyan.autosize.utils.AutoSizeUtils
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import org.json.JSONObject

class WealthLevelFragment : BaseJavisFragment() {

    /**
     * Set in onCreateView; every use goes through safe calls, so view updates are skipped while no
     * layout is inflated.
     */
    private var _binding: FragmentWealthLevelBinding? = null
    private val binding get() = _binding
    /**
     * Index of the last item whose defaultSelected is true. initTab does not reset it, so a reload
     * with no such item keeps the earlier index.
     */
    var defaultIndex: Int = 0
    /**
     * Start time of the latest initTab call, read by updateCoin to decide whether a reload is too
     * soon.
     */
    var updateTime: Long = 0

    companion object WealthLevelFragmentFactory {
        const val ARG_TYPE = "ARG_TYPE"

        /**
         * The type is stored in the arguments bundle, which the Fragment framework restores when
         * the fragment is recreated.
         */
        fun newInstance(type: String): WealthLevelFragment {
            val wealthLevelFragment = WealthLevelFragment()
            val args = Bundle()
            args.putString(ARG_TYPE, type)

            wealthLevelFragment.arguments = args
            return wealthLevelFragment
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A failure while building or sending the page-show event is only printed, so fragment
        // creation still continues.
        try {
            val logJson = JSONObject()
            logJson.put(LogKeys.getPageKey(), "level_privilege")
            UiLogHandler.getInstance().reportEvent(
                SensorsLogSender.Events.PAGE_SHOW,
                logJson
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = FragmentWealthLevelBinding.inflate(inflater, container, false)

        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initView()
    }

    /**
     * tabList and mList are kept parallel: title i belongs to page i, and getTitleView indexes
     * tabList directly.
     */
    var tabList: MutableList<String> = mutableListOf()
    val mList: ArrayList<Fragment> = ArrayList()
    /**
     * Compose-observable state; bannerIndex follows the tab the user last tapped.
     */
    var bannerSize by mutableStateOf(0)
    var bannerIndex by mutableStateOf(0)
    /**
     * Does nothing beyond the super call. initTab unregisters it before registering it, so
     * repeated reloads keep a single registration.
     */
    private val pageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            super.onPageSelected(position)
        }
    }

    private fun initView() {


        initTab()

    }

    fun initTab() {
        updateTime = System.currentTimeMillis()

        // Both lists are emptied at once, but they are refilled only when the response arrives on
        // the main thread.
        tabList.clear()
        mList.clear()
        ApiProvider.getApi()
            .getWealthLevelDetail()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response: UserWealthLevelBean? ->

                response?.itemList?.forEachIndexed { index, item ->
                    val minL = item.minLevel
                    val maxL = item.maxLevel
                    // For example, minLevel 1 and maxLevel 10 give the title "Lv1-Lv10".
                    tabList.add("Lv${minL}-Lv${maxL}")
                    mList.add(WealthLevelPrivilegesFragment.create(item))
                    if (item.defaultSelected == true) {
                        defaultIndex = index
                    }
                }

                // A null response or null itemList yields 0.
                bannerSize = response?.itemList?.size ?: 0

                // Keeps every tier page alive. The minimum of 1 is needed because ViewPager2
                // rejects a limit of 0, so an empty list still gets a limit of 1.
                binding?.viewpager?.offscreenPageLimit = bannerSize.coerceAtLeast(1)
                // A new adapter is built on each reload over the refilled mList.
                binding?.viewpager?.adapter =
                    GiftTabPageAdapter(mList, childFragmentManager, lifecycle)

                val commonNavigator = CommonNavigator(context)
                commonNavigator.rightPadding = DensityUtils.dp2px(15f)
                commonNavigator.leftPadding = DensityUtils.dp2px(15f)

                // This must come after the lists are filled, because the adapter's count and
                // titles come from tabList.
                commonNavigator.adapter = TabTitleAdapter(this)
                binding?.wealthLevelTab?.navigator = commonNavigator

                // Read after the navigator is attached; the null check skips the divider setup if
                // the container is missing.
                val titleContainer = commonNavigator.titleContainer

                if (titleContainer != null) {
                    titleContainer.showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE
                    titleContainer.dividerDrawable =
                        titleContainer.resources.getDrawable(R.drawable.tab_line_width_5dp, activity?.theme)
                }

                binding?.viewpager?.unregisterOnPageChangeCallback(pageChangeCallback)
                binding?.viewpager?.registerOnPageChangeCallback(pageChangeCallback)

                // The default tab is selected 500 ms later, after the new adapter is in place. If
                // the view is gone by then, the safe calls do nothing.
                ThreadUtil.runOnMainThreadDelayed(
                    {
                        binding?.viewpager?.currentItem = defaultIndex
                    }, 500L
                )


            }, {

            }, {

            }, {
                // The fourth callback gets the subscription and adds it to compositeDisposable so
                // it can be disposed later. Errors and completion are ignored, leaving the cleared
                // lists as they are.
                compositeDisposable?.add(it)
            })

    }


    @Subscribe(
        thread = EventThread.MAIN_THREAD, tags = [
            Tag("UPDATE_WEALTH_LEVE_DATA")
        ]
    )
    /**
     * Reloads on the tag event; the string payload is not used.
     */
    fun upDateTab(wealLeveLUpdate: String) {
        initTab()
    }

    @Subscribe(
        thread = EventThread.MAIN_THREAD, tags = [
            Tag("BUY_PRODUCT_SUCCESS")
        ]
    )
    fun updateCoin(coin: String) {
        // Skip reloading when the tabs were refreshed within the last five seconds
        if (System.currentTimeMillis() - updateTime < 5* 1000) return
        // For example, with updateTime at 10000 ms, an event at 13000 ms is skipped (3000 < 5000),
        // while one at 16000 ms reloads.
        initTab()
    }

    /**
     * Holds the fragment and reads its tabList on each call, so the titles reflect the latest
     * reload.
     */
    class TabTitleAdapter(private val fragment: WealthLevelFragment) :
        CommonNavigatorAdapter() {
        override fun getCount(): Int {
            return fragment.tabList.size
        }

        override fun getIndicator(context: Context): IPagerIndicator {
            val indicator = LinePagerIndicator(context)
            // The line is 30 dp tall and its corner radius is half that height, which gives
            // pill-shaped ends.
            val height = AutoSizeUtils.dp2px(fragment.context, 30f)
            indicator.lineHeight = height.toFloat()
            indicator.roundRadius = (height / 2).toFloat()
            indicator.setColors(Color.parseColor("#1AFF4444"))
            return indicator
        }

        /**
         * Moves the pager to the tapped tab and records the index in bannerIndex.
         */
        private fun selectTab(
            fragment: WealthLevelFragment,
            index: Int,
            tagView: ClipPagerTitleViewNew
        ) {


            fragment.binding?.viewpager?.currentItem = index
            fragment.bannerIndex = index
        }

        override fun getTitleView(context: Context, index: Int): IPagerTitleView {
            val tagView = ClipPagerTitleViewNew(context)
            tagView.init(context, -10)
            tagView.text = fragment.tabList[index]

            tagView.setTextColor(Color.parseColor("#66FFFFFF"))
            tagView.setClipColor(Color.parseColor("#FFFF4444"))
            tagView.textSize = DensityUtils.sp2px(13f).toFloat()

            // Resources.getFont needs API 26. Older devices fall back to a sans-serif typeface,
            // normal for the base text and bold for the clip text below.
            val fontFamily = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                AppContextHolder.appContext.resources.getFont(R.font.metropolis_medium)
            } else {
                Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL)
            }
            tagView.setTypeface(fontFamily)

            val clipFont =
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    AppContextHolder.appContext.resources.getFont(R.font.metropolis_semibold)
                } else {
                    Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD)
                }
            tagView.setClipTypeface(clipFont)

            tagView.setBackgroundResource(R.drawable.feed_area_list_normal_bg)

            // Each title view captures its own index, so a tap selects the matching page.
            tagView.singleClick() { view ->
                selectTab(fragment, index, view)
            }
            return tagView
        }


    }
}
