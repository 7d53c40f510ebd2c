/*
 * Shows the user's owned outfit items as swipeable tabs. Once the view exists, it fetches the
 * outfit list and turns each returned tab into a title, a type string and a child page. It then
 * builds the pager and its scrolling tab strip from those three lists. The tab type passed in at
 * creation picks the starting page, and each page selection is reported as a page-show analytics
 * event keyed by that tab's type. newTabType and the UPDATE_MY_OUTFIT_LIST bus event refetch the
 * list and post the response under UPDATE_MY_OUTFIT_ITEM instead of rebuilding the tabs.
 */
package com.example.other.outfit

import app.analytics.LogKeys
import app.analytics.UserSession
import android.annotation.SuppressLint
import android.content.Context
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
import com.example.config.AppManager
import com.example.config.DensityUtils
import com.example.config.R
import com.example.config.StatusBarHelper
import com.example.config.base.fragment.BaseJavisFragment
import com.example.config.log.umeng.log.SensorLogReporter
import com.example.config.log.umeng.log.SensorsLogSender
import com.example.config.log.umeng.log.UiLogHandler
import com.example.config.singleClick
import com.example.config.view.titles.ScaleTransitionPagerTitleView
import com.example.other.databinding.FragmentOutfitStoreBinding
import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import app.constants.CoupleItemKeys
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import app.network.ApiProvider
import org.json.JSONObject
import com.example.config.dialog.gift.GiftTabPageAdapter

class MyOutfitFragment : BaseJavisFragment() {

    /**
     * Set in onCreateView. Every access uses a safe call, so a call made while no view exists does
     * nothing.
     */
    private var binding: FragmentOutfitStoreBinding? = null

    /**
     * tabTitle, tabTypeList and fragments are filled together, one entry per tab, so position i in
     * each list refers to the same tab. The pager, the tab strip and the logging all depend on
     * that alignment.
     */
    private var tabTitle: MutableList<String> = mutableListOf()
    private var tabTypeList: MutableList<String> = mutableListOf()
    private var fragments: MutableList<Fragment> = mutableListOf()
    /**
     * Type of the tab to open first, read from the arguments in onCreate; it is "" when none was
     * given.
     */
    private var tabType: String = ""

    companion object {
        const val ARG_TYPE = "ARG_TYPE"

        @JvmStatic
        fun newInstance(type: String): MyOutfitFragment {
            return newFragment(type)
        }

        /**
         * The type is stored in the arguments Bundle, so it is still there when the system
         * re-creates the fragment; onCreate reads it back.
         */
        fun newFragment(tabType: String): MyOutfitFragment {
            val fragment = MyOutfitFragment()
            val args = Bundle()
            args.putString(ARG_TYPE, tabType)
            fragment.arguments = args
            return fragment

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing Bundle or a missing key both give "".
        tabType = arguments?.getString(ARG_TYPE, "") ?: ""
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentOutfitStoreBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    /**
     * Runs only from a successful load, after the three lists have been refilled, so the adapter
     * and navigator see the final tab set.
     */
    private fun initMagicIndicator() {
        val pagerAdapter = GiftTabPageAdapter(
            fragments,
            childFragmentManager,
            lifecycle
        )
        binding?.viewPager?.adapter = pagerAdapter
        // ViewPager2 rejects 0 as a page limit, so an empty tab list still gets 1. With three
        // tabs, all three pages stay alive.
        binding?.viewPager?.offscreenPageLimit = fragments.size.coerceAtLeast(1)
        val commonNavigator = CommonNavigator(context)
        commonNavigator.isAdjustMode = false
        // getCount and getTitleView read tabTitle when the navigator asks for them, so they must
        // agree with the fragments handed to the pager adapter.
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return tabTitle.size
            }

            override// 设置指示器样式
            fun getIndicator(context: Context): IPagerIndicator? {
                val indicator = LinePagerIndicator(context)
                indicator.mode = 2
                indicator.yOffset = DensityUtils.dp2px(4F).toFloat()
                indicator.lineHeight = DensityUtils.dp2px(4F).toFloat()
                indicator.lineWidth = DensityUtils.dp2px(10F).toFloat()
                indicator.roundRadius = DensityUtils.dp2px(2F).toFloat()
                indicator.startInterpolator = AccelerateInterpolator()
                indicator.endInterpolator = DecelerateInterpolator(2.0f)
                indicator.setColors(Color.parseColor("#FFFF4444"))
                return indicator
            }

            override// 设置开关样式 指示器tab名字
            fun getTitleView(context: Context, index: Int): IPagerTitleView? {
                val simplePagerTitleView = ScaleTransitionPagerTitleView(context)
                simplePagerTitleView.setNormalColor(Color.parseColor("#FF999999"))
                simplePagerTitleView.selectedColor = Color.WHITE
                simplePagerTitleView.deselectedTextSize = 14f
                simplePagerTitleView.selectedTextSize = 14f
                simplePagerTitleView.minScale = 1f
                // The normal and selected states get the same bold font. Resources.getFont needs
                // API 26, so older devices fall back to bold sans serif.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    val typeface = AppManager.appContext.resources
                        .getFont(com.example.config.R.font.metropolis_bold)
                    simplePagerTitleView.setNormalTypeface(typeface)
                } else {
                    val typeface = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD)
                    simplePagerTitleView.setNormalTypeface(typeface)
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    val typeface = AppManager.appContext.resources
                        .getFont(com.example.config.R.font.metropolis_bold)
                    simplePagerTitleView.setSelectedTypeface(typeface)

                } else {
                    val typeface = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD)
                    simplePagerTitleView.setSelectedTypeface(typeface)
                }
                simplePagerTitleView.text = tabTitle[index]
                // Tapping a title only moves the pager; the strip's highlight then updates through
                // the page callback below.
                simplePagerTitleView.singleClick {
                    binding?.viewPager?.currentItem = index
                }
                return simplePagerTitleView
            }
        }
        binding?.tabLayout?.navigator = commonNavigator
        // The tab strip is not attached to the ViewPager2 by itself, so each scroll state, offset
        // and selection is forwarded to it here. onPageSelected also sends the page-show log,
        // which means page changes made from code are logged as well.
        binding?.viewPager?.registerOnPageChangeCallback(object :
            ViewPager2.OnPageChangeCallback() {
            override fun onPageScrollStateChanged(state: Int) {
                super.onPageScrollStateChanged(state)
                binding?.tabLayout?.onPageScrollStateChanged(state)
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels)
                binding?.tabLayout?.onPageScrolled(position, positionOffset, positionOffsetPixels)
            }

            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                binding?.tabLayout?.onPageSelected(position)

                selectedLog(position)
            }
        })
        // Index -1 means the requested type was not found and 0 is already the starting page, so
        // only later tabs are switched to here; the page callback logs the switch.
        val index = tabTypeList.indexOf(tabType)
        // For example, with types [a, b, c] and a requested type of b, the index is 1, so the
        // pager opens on the second tab.
        if (index > 0 && index < tabTypeList.size) {
            binding?.viewPager?.currentItem = index
        }
        // The height of viewHeight is known only after layout. A one-shot global layout listener
        // copies it onto the pager's layout params and then unregisters itself, so later layout
        // passes do not repeat the copy.
        binding?.viewHeight?.viewTreeObserver?.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                val height = binding?.viewHeight?.height
                val layerParam: ViewGroup.LayoutParams? = binding?.viewPager?.layoutParams
                // If the binding is gone, the height is null and the params are left unchanged.
                height?.let { layerParam?.height = it }
                binding?.viewPager?.layoutParams = layerParam
                //移除监听
                binding?.viewHeight?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
            }
        })
    }


    private fun initView() {
        activity?.let {
            StatusBarHelper.fitStatusBar(it, binding?.barLayout)
        }
        binding?.myOutfit?.visibility = View.GONE
        binding?.titleBar?.text = resources.getString(R.string.my_outfit_str)
        // The tabs stay empty until the response handled in loadData arrives.
        loadData()
        binding?.back?.singleClick {
            activity?.finish()
        }
    }

    @SuppressLint("CheckResult")
    private fun loadData() {
        // Uses the four-callback subscribe: next, error, complete and subscribe. Errors and
        // completion do nothing, so a failed request leaves no tabs. The subscription is added to
        // compositeDisposable when it starts.
        ApiProvider.getApi().getMyOutfitList()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ outfitStoreModel ->
                tabTitle.clear()
                tabTypeList.clear()
                fragments.clear()
                // The three lists are cleared just above, so a repeated successful load replaces
                // the tabs rather than appending to them. A null model or a null tabList leaves
                // all three lists empty and builds zero tabs.
                outfitStoreModel?.tabList?.let { tabList ->
                    for (data in tabList) {
                        // A missing name or type becomes "", which keeps the three lists the same
                        // length.
                        tabTitle.add(data.tabName ?: "")
                        tabTypeList.add(data.tabType ?: "")
                        fragments.add(MyOutfitItemFragment.newInstance(data))
                    }
                }

                initMagicIndicator()
            }, {

            }, {

            }, {
                compositeDisposable?.add(it)
            })
    }

    /**
     * Turns the tab type at position into a tab value for the analytics event. The ride and avatar
     * frame types each have their own value, and any other type maps to otherTab.
     */
    private fun selectedLog(position: Int) {
        if (tabTypeList.isEmpty() && position >= tabTypeList.size) {
            return
        }

        val logParams = JSONObject()
        // JSONObject.put can throw JSONException. Anything thrown in this block is printed and not
        // rethrown, so logging never breaks page switching.
        try {
            when (tabTypeList[position]) {
                CoupleItemKeys.getRide() -> logParams.put(
                    LogKeys.tabKey(),
                    UserSession.rideTab()
                )

                CoupleItemKeys.getAvatarFrame() -> logParams.put(
                    LogKeys.tabKey(),
                    UserSession.avatarFrameTab()
                )

                else -> logParams.put(
                    LogKeys.tabKey(),
                    UserSession.otherTab()
                )
            }
            logParams.put(LogKeys.getPageKey(), UserSession.myOutfitPage())
            logParams.put(LogKeys.triggerPageKey(), SensorLogReporter.getTriggerPageDefault())

            // The event carries the tab value, the my-outfit page and the default trigger page.
            UiLogHandler.getInstance().reportEvent(SensorsLogSender.Events.myOutfit_pageshow, logParams)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Switches to the given tab when it is found, then refetches the list so
     * the item pages receive fresh data.
     */
    fun newTabType(tabType: String) {
        // indexOf returns -1 when the type is not present, and the current page is then kept. The
        // refetch below runs in either case.
        val index = tabTypeList.indexOf(tabType)
        if (index >= 0 && index < tabTypeList.size) {
            binding?.viewPager?.currentItem = index
            selectedLog(index)
        }
        updateLoad("")
    }

    @Subscribe(thread = EventThread.MAIN_THREAD, tags = [Tag("UPDATE_MY_OUTFIT_LIST")])
    fun updateLoad(msg: String) {
        ApiProvider.getApi().getMyOutfitList()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                RxBus.get().post("UPDATE_MY_OUTFIT_ITEM", it)
            }, {})
    }
}
