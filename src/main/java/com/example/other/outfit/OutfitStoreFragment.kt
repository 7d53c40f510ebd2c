/*
 * Shows a tabbed outfit store. It requests the outfit tab list from the server, builds one
 * OutfitStoreItemFragment per tab, and puts those pages into a ViewPager2 with a custom tab strip.
 * loadData clears three parallel lists and refills them in index order on the main thread. It then
 * calls initMagicIndicator, which builds the adapter, navigator and page callback from those
 * lists. The tabType argument, or a later value passed to onNewIntent, picks the preselected tab
 * through defaultIndex. Each page selection is reported as a page-show analytics event keyed by
 * that tab's type.
 */
package com.example.other.outfit

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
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
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import app.constants.CoupleItemKeys
import app.analytics.LogKeys
import app.analytics.UserSession
import app.network.ApiProvider
import com.example.config.DensityUtils
import com.example.config.R
import com.example.config.StatusBarHelper
import com.example.config.AppManager
import com.example.config.base.fragment.BaseJavisFragment
import com.example.config.log.umeng.log.SensorLogReporter
import com.example.config.log.umeng.log.SensorsLogSender
import com.example.config.log.umeng.log.UiLogHandler
import com.example.config.singleClick
import com.example.config.view.titles.ScaleTransitionPagerTitleView
import com.example.other.databinding.FragmentOutfitStoreBinding
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import org.json.JSONObject
import com.example.config.dialog.gift.GiftTabPageAdapter

/**
 * Build instances through create or newInstance so that ARG_TAB_TYPE is present in arguments.
 */
class OutfitStoreFragment : BaseJavisFragment() {

    private var binding: FragmentOutfitStoreBinding? = null

    /**
     * Parallel lists: index i in each one refers to the same tab, so they are cleared and filled
     * together.
     */
    private var tabTitle: MutableList<String> = arrayListOf()
    private var tabTypeList: MutableList<String> = arrayListOf()
    private var fragments: MutableList<Fragment> = arrayListOf()
    /**
     * Tab type to preselect, compared with each item's tabType when data arrives.
     */
    private var tabType = ""

    /**
     * Index of the tab whose type matched tabType, or -1 when nothing matched and the pager keeps
     * its current page.
     */
    private var defaultIndex = -1

    /**
     * Kept so a rebuild can unregister the previous callback first; otherwise each reload would
     * add another listener and log every selection again.
     */
    private var pageChangeCallback: ViewPager2.OnPageChangeCallback? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing arguments bundle or key leaves tabType as an empty string.
        tabType = arguments?.getString(ARG_TAB_TYPE)?.let {
            it
        } ?: kotlin.run {
            ""
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The binding root becomes the fragment view, and later code reaches views only through
        // this nullable reference.
        binding = FragmentOutfitStoreBinding.inflate(inflater, container, false)
        return binding?.run {
            root
        } ?: kotlin.run {
            null
        }
    }

    /**
     * Lets the host switch to another tab type. It resets defaultIndex so an old match is not
     * reused, then reloads the tab list and rebuilds the pager.
     */
    fun onNewIntent(type: String) {
        tabType = type
        defaultIndex = -1
        loadData()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    private fun initView() {
        activity?.let {
            StatusBarHelper.applyTo(it, binding?.barLayout)
        }
        // Tabs appear only once the request's success callback runs; the click handlers below do
        // not wait for it.
        loadData()
        binding?.myOutfit?.singleClick {
            // Stores the current and previous page names in SensorLogReporter before
            // MyOutfitActivity is opened.
            SensorLogReporter.setTriggerPageDefault(UserSession.getPageName())
            SensorLogReporter.setPreviousPageDefault(UserSession.previousPageName())
            startActivity(Intent(context, MyOutfitActivity::class.java))
        }
        binding?.back?.singleClick {
            activity?.finish()
        }
    }

    @SuppressLint("CheckResult")
    private fun loadData() {
        // Clearing first keeps the lists from doubling when onNewIntent starts a second load.
        tabTitle.clear()
        tabTypeList.clear()
        fragments.clear()
        // The fourth subscribe callback receives the Disposable and adds it to
        // compositeDisposable, so the request is tied to the base fragment's disposal.
        ApiProvider.getApi().outfitList
            .subscribeOn(Schedulers.io())                      //请求服务端数据的操作会在IO线程进行
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { data ->
                    if (data.tabList != null) {
                        // Example: two tabs with types A and B and tabType B give two entries in
                        // each list and set defaultIndex to 1; a null name or type is stored as an
                        // empty string.
                        data.tabList!!.forEachIndexed { i, item ->
                            tabTitle.add(item.tabName ?: "")
                            tabTypeList.add(item.tabType ?: "")
                            if (item.tabType == tabType) defaultIndex = i
                            fragments.add(OutfitStoreItemFragment.create(item))
                        }
                    }
                    // Runs even when tabList is null, which leaves an empty pager and tab strip.
                    initMagicIndicator()
                },
                {},
                {},
                {
                    compositeDisposable?.add(it)
                })
    }

    private fun selectedLog(position: Int) {
        // Ignores positions past the loaded tabs, such as a page event that arrives after the
        // lists were cleared for a reload.
        if (tabTypeList.isNullOrEmpty() || position >= tabTypeList.size)
            return
        val jsonObject = JSONObject()
        try {
            run {
                // Maps the tab type to the logged value: ride and avatarFrame each get their own
                // value, and every other type gets the default one.
                if (tabTypeList[position] == CoupleItemKeys.ride) {
                    jsonObject.put(LogKeys.tabTypeKey(), UserSession.rideTabValue())
                } else if (tabTypeList[position] == CoupleItemKeys.avatarFrame) {
                    jsonObject.put(LogKeys.tabTypeKey(), UserSession.avatarFrameTabValue())
                } else {
                    jsonObject.put(LogKeys.tabTypeKey(), UserSession.defaultTabValue())
                }
            }
            jsonObject.put(LogKeys.pageNameKey(), UserSession.getPageName())
            jsonObject.put(
                LogKeys.triggerPageKey(),
                SensorLogReporter.getTriggerPageDefault())
            UiLogHandler.getInstance().reportEvent(
                SensorsLogSender.Events.outfitStore_pageshow,
                jsonObject)
        } catch (e: Exception) {
            // Failures while building or sending the event are only printed, so logging cannot
            // disturb paging.
            e.printStackTrace()
        }
    }

    // 配置Indicator
    private fun initMagicIndicator() {
        val adapter = GiftTabPageAdapter(
            fragments,
            childFragmentManager, lifecycle
        )
        this.binding?.viewPager?.adapter = adapter
        // Keeps every page alive offscreen, so three tabs give a limit of 3. ViewPager2 rejects 0,
        // so an empty list uses the default constant instead.
        this.binding?.viewPager?.offscreenPageLimit =
            if (fragments.isEmpty()) ViewPager2.OFFSCREEN_PAGE_LIMIT_DEFAULT else fragments.size
        val commonNavigator = CommonNavigator(context)
        commonNavigator.isAdjustMode = false
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return tabTitle.size
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                val indicator = LinePagerIndicator(context)
                indicator.mode = 2
                indicator.yOffset = DensityUtils.dp(4.0f).toFloat()
                indicator.lineHeight = DensityUtils.dp(4.0f).toFloat()
                indicator.lineWidth = DensityUtils.dp(10.0f).toFloat()
                indicator.roundRadius = DensityUtils.dp(2.0f).toFloat()
                indicator.startInterpolator = AccelerateInterpolator()
                indicator.endInterpolator = DecelerateInterpolator(2.0f)
                indicator.setColors(Color.parseColor("#FFFF4444"))
                return indicator
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val title = ScaleTransitionPagerTitleView(context)
                title.normalColor = Color.parseColor("#FF999999")
                title.selectedColor = Color.WHITE
                title.deselectedTextSize = 14f
                // Equal text sizes with minScale 1.0 mean selection changes only the title colour,
                // not its size.
                title.selectedTextSize = 14f
                title.minScale = 1.0f
                // resources.getFont needs API 26; older devices fall back to bold sans-serif.
                title.setNormalTypeface(if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    AppManager.appContext.resources.getFont(R.font.metropolis_bold)
                } else {
                    Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD)
                })
                title.setSelectedTypeface(if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    AppManager.appContext.resources.getFont(R.font.metropolis_bold)
                } else {
                    Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD)
                })
                title.text = tabTitle[index]
                // Tapping a title moves the pager, and the tab strip follows through the page
                // callback below.
                title.singleClick {
                    binding?.viewPager?.currentItem = index
                }
                return title
            }
        }
        binding?.tabLayout?.setNavigator(commonNavigator)

        // Forwards the pager's scroll state, offsets and selections to the tab strip so the
        // indicator tracks swipes, and logs each selected page.
        binding?.viewPager?.let {
            val callback = object : ViewPager2.OnPageChangeCallback() {
                override fun onPageScrollStateChanged(state: Int) {
                    super.onPageScrollStateChanged(state)
                    binding?.tabLayout?.onPageScrollStateChanged(state)
                }

                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int,
                ) {
                    super.onPageScrolled(position, positionOffset, positionOffsetPixels)
                    binding?.tabLayout?.onPageScrolled(position, positionOffset, positionOffsetPixels)
                }

                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    binding?.tabLayout?.onPageSelected(position)
                    selectedLog(position)
                }
            }
            pageChangeCallback?.let { old -> it.unregisterOnPageChangeCallback(old) }
            pageChangeCallback = callback
            it.registerOnPageChangeCallback(callback)
        }
        // Set after the callback is registered, so when this index differs from the current page,
        // the selection also reaches the tab strip and selectedLog.
        if (defaultIndex != -1) {
            binding?.viewPager?.currentItem = defaultIndex
        }
        // Size the pager to the placeholder view's height once it has been laid out
        binding?.viewHeight?.viewTreeObserver?.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            // Copies the placeholder's laid-out height to the pager, then removes itself so later
            // layouts do not run it again.
            override fun onGlobalLayout() {
                val height = binding?.viewHeight?.height
                val layoutParams = binding?.viewPager?.layoutParams
                if (height != null && layoutParams != null) {
                    layoutParams.height = height
                }
                binding?.viewPager?.layoutParams = layoutParams
                binding?.viewHeight?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
            }
        })
    }

    companion object {

        const val ARG_TAB_TYPE = "ARG_TAB_TYPE"

        /**
         * Puts the tab type into arguments, where onCreate reads it, including after the system
         * recreates the fragment.
         */
        fun create(tabType: String): OutfitStoreFragment {
            val fragment = OutfitStoreFragment()
            val bundle = Bundle()
            bundle.putString(ARG_TAB_TYPE, tabType)
            fragment.arguments = bundle
            return fragment
        }

        /**
         * Static alias for create, callable from Java without the Companion qualifier.
         */
        @JvmStatic
        fun newInstance(tabType: String): OutfitStoreFragment {
            return create(tabType)
        }
    }
}
