/*
 * Shows a backpack screen as a ViewPager2 of BackPackItemFragment pages with a MagicIndicator tab
 * strip above it. Depending on the activity type argument, initView fetches either the history
 * backpack or the current one and stores the result in CommonConfig. It then fills three lists in
 * step, one tab title, one tab type and one page fragment per tab, and only after that calls
 * initTab. frType follows the selected tab and is passed on when the history screen is opened or
 * after a card is used. The two RxBus subscriber methods refetch data and post
 * BACKPACK_REFRESH_SUCCESS.
 */
package lover.heart.date.sweet.sweetdate.backpack

import android.content.Context
import android.content.Intent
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
import com.example.config.CommonConfig
import com.example.config.R
import com.example.config.ScreenUtils
import com.example.config.StatusBarHelper
import com.example.config.backpack.BackPackItemFragment
import com.example.config.base.fragment.BaseJavisFragment
import com.example.config.singleClick
import com.example.config.view.titles.ScaleTransitionPagerTitleView
import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import constants.ActivityTypes
import constants.TabTypes
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import lover.heart.date.sweet.sweetdate.databinding.FragmentAllBackPackBinding
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import app.network.ApiProvider
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import com.example.config.DensityUtils
import com.example.config.dialog.gift.GiftTabPageAdapter

class AllBackPackFragment : BaseJavisFragment() {
    companion object {
        /**
         * These keys are used both for this fragment's arguments and for the intent extras sent to
         * AllBackPackActivity from the invalid button.
         */
        const val ACTIVITYTYPE = "ACTIVITYTYPE"
        const val FRAGMENTTYPE = "FRAGMENTTYPE"
        fun newInstance(activityType: String, fragmentType: String): AllBackPackFragment =
            AllBackPackFragment().apply {
                arguments = Bundle().apply {
                    putString(ACTIVITYTYPE, activityType)
                    putString(FRAGMENTTYPE, fragmentType)
                }
            }
    }

    /**
     * Null until onCreateView runs, so every view access below goes through binding?. and does
     * nothing while it is null.
     */
    private var _binding: FragmentAllBackPackBinding? = null
    private val binding get() = _binding
    /**
     * Tab titles, read by getTitleView at the same index that tabType and tabFragmentList use for
     * that tab.
     */
    var tabList = ArrayList<String>()
    var tabType = ArrayList<String>()
    var tabFragmentList = ArrayList<Fragment>()
    var acType: String = ""
    /**
     * Type of the selected tab. It starts from the argument, then changes on tab clicks and page
     * selection.
     */
    var frType: String = TabTypes.defaultType
    private val disposables = CompositeDisposable()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The default covers a missing key, and the elvis covers a missing arguments bundle.
        acType = arguments?.getString(ACTIVITYTYPE, "") ?: ""
        frType = arguments?.getString(FRAGMENTTYPE, TabTypes.defaultType) ?: TabTypes.defaultType
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?,
    ): View? {
        _binding = FragmentAllBackPackBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    override fun onDestroyView() {
        // Cancels only the initView requests added through doOnSubscribe, so their callbacks
        // cannot build tabs on a view that is gone. The requests started in refreshBackPack and
        // updateCardUsed are not tracked here.
        disposables.clear()
        super.onDestroyView()
    }

    private fun initTab() {
        binding?.backPackPager?.adapter =
            GiftTabPageAdapter(
                tabFragmentList,
                childFragmentManager,
                lifecycle
            )
        // Keeps up to five pages on each side of the current one alive instead of recreating them
        // when swiping.
        binding?.backPackPager?.offscreenPageLimit = 5
        val commonNavigator = CommonNavigator(context)
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                // The tab strip's size comes from tabList, while the pager's size comes from
                // tabFragmentList.
                return tabList.size
            }

            override fun getIndicator(context: Context): IPagerIndicator? {
                val indicator = LinePagerIndicator(context)
                // In MODE_EXACTLY the line uses the fixed lineWidth of 10dp instead of stretching
                // to the title width.
                indicator.mode = LinePagerIndicator.MODE_EXACTLY
                indicator.lineHeight = DensityUtils.dip2px(context, 3.0).toFloat()
                indicator.lineWidth = DensityUtils.dip2px(context, 10.0).toFloat()
                indicator.roundRadius = DensityUtils.dip2px(context, 3.0).toFloat()
                indicator.startInterpolator = AccelerateInterpolator()
                indicator.endInterpolator = DecelerateInterpolator(2.0f)
                indicator.setColors(
                    ContextCompat.getColor(
                        activity!!,
                        R.color.ranking_tab_selected_text
                    )
                )
                return indicator
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val colorTransitionPagerTitleView = ScaleTransitionPagerTitleView(context)
                colorTransitionPagerTitleView.text = tabList[index]
                colorTransitionPagerTitleView.normalColor = Color.parseColor("#FF222222")
                colorTransitionPagerTitleView.selectedColor =
                    ContextCompat.getColor(activity!!, R.color.ranking_tab_selected_text)
                colorTransitionPagerTitleView.textSize = 18f
                colorTransitionPagerTitleView.setPadding(
                    ScreenUtils.dpToPx(13f), 0, ScreenUtils.dpToPx(
                        13f
                    ), 0
                )
                colorTransitionPagerTitleView.singleClick {
                    // Updates frType right away on a click. onPageSelected also sets it once the
                    // pager settles.
                    frType = tabType[index]
                    binding?.backPackPager?.setCurrentItem(index)
                }
                return colorTransitionPagerTitleView
            }
        }
        binding?.backPackTab?.navigator = commonNavigator
        // Keep the tab indicator in sync with the pager
        binding?.backPackPager?.registerOnPageChangeCallback(object :
            ViewPager2.OnPageChangeCallback() {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int,
            ) {
                // ViewPager2 callbacks are forwarded by hand so the indicator line moves with the
                // swipe.
                binding?.backPackTab?.onPageScrolled(position, positionOffset, positionOffsetPixels)
            }

            override fun onPageSelected(position: Int) {
                // Every page change, whether by swipe, click or the initial selection below,
                // updates frType so the invalid button passes the visible tab.
                frType = tabType[position]
                binding?.backPackTab?.onPageSelected(position)
            }

            override fun onPageScrollStateChanged(state: Int) {
                binding?.backPackTab?.onPageScrollStateChanged(state)
            }
        })
        // Select the tab matching the requested fragment type
        tabType?.forEachIndexed { index, s ->
            if (s == frType) {
                binding?.backPackPager?.currentItem = index
            }
        }

    }

    private fun initView() {
        // History mode. The history screen hides its own entry button, so it cannot open itself
        // again.
        if (!acType.isNullOrEmpty() && acType == ActivityTypes.invalidProps) {
            binding?.titleTv?.text = resources.getString(R.string.backpack_title2)
            binding?.invalid?.visibility = View.GONE
            ApiProvider.getApi()
                .getHistoryBackpack()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { disposables.add(it) }
                .subscribe({ backDataBean ->
                    CommonConfig
                        .getInstance()
                        .saveBackPack(backDataBean)
                    // A default tab always goes first, and TabTypes.defaultType serves as both its
                    // title and its type.
                    tabList.add(TabTypes.defaultType)
                    tabType.add(TabTypes.defaultType)
                    tabFragmentList.add(
                        BackPackItemFragment.newInstance(
                            acType,
                            TabTypes.defaultType
                        )
                    )
                    // The name and type of each server tab are added separately. A tab with a null
                    // name adds nothing to tabList, and a tab with a null type adds no type and no
                    // page.
                    backDataBean?.tabList?.forEach {
                        it?.tabName?.let { tabList.add(it) }
                        it?.tabType?.let {
                            tabType.add(it)
                            tabFragmentList.add(BackPackItemFragment.newInstance(acType, it))
                        }
                    }
                    // Tabs are built only after a successful response. The error handler is empty,
                    // so a failed request leaves an empty pager and an empty tab strip.
                    initTab()
                }, { _ ->
                })

        } else {
            // Non-history mode, which loads the current backpack. It has the same default-first
            // tab-building sequence as the branch above.
            binding?.titleTv?.text = resources.getString(R.string.backpack_title3)
            ApiProvider.getApi()
                .getMyBackpack()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { disposables.add(it) }
                .subscribe({ backDataBean ->
                    CommonConfig
                        .getInstance()
                        .saveBackPack(backDataBean)
                    tabList.add(TabTypes.defaultType)
                    tabType.add(TabTypes.defaultType)
                    tabFragmentList.add(
                        BackPackItemFragment.newInstance(
                            acType,
                            TabTypes.defaultType
                        )
                    )
                    // Same tab-building loop as the history branch, with each page created from
                    // this fragment's acType.
                    backDataBean?.tabList?.forEach {
                        it?.tabName?.let { tabList.add(it) }
                        it?.tabType?.let {
                            tabType.add(it)
                            tabFragmentList.add(BackPackItemFragment.newInstance(acType, it))
                        }
                    }
                    initTab()
                }, { _ ->
                })
        }
        activity?.let {
            // Pushes the title bar below the status bar by padding it by the status bar height.
            binding?.barCl?.setPadding(
                0,
                StatusBarHelper.getStatusBarHeight(it),
                0,
                0
            )
        }
        // Open the history backpack on the currently selected tab
        binding?.invalid?.singleClick {
            // Opens a new screen in history mode on the tab that is selected now. That screen's
            // initTab selects the matching tab through the loop at the end of initTab.
            val intent =
                Intent(activity, AllBackPackActivity::class.java).apply {
                    putExtra(ACTIVITYTYPE, ActivityTypes.invalidProps)
                    putExtra(FRAGMENTTYPE, frType)
                }
            startActivity(intent)
        }


        // Back closes the whole host activity, not just this fragment.
        binding?.back?.singleClick {
            activity?.finish()
        }

    }

    /**
     * RxBus subscriber delivered on the main thread. The bundle's activity type decides which
     * endpoint is refetched.
     */
    @Subscribe(tags = [Tag("BACKPACK_REFRESH")], thread = EventThread.MAIN_THREAD)
    fun refreshBackPack(bundle: Bundle?) {
        // A refresh event with no bundle is ignored.
        if (bundle == null) return
        if (bundle.getString(BackPackItemFragment.activityTypeKey()) == ActivityTypes.invalidProps) {
            // This request is not added to disposables, so it can finish after the view is
            // destroyed. Its callback only saves data and posts an event, and it does not touch
            // the binding.
            ApiProvider.getApi()
                .getHistoryBackpack()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ backDataBean ->
                    CommonConfig
                        .getInstance()
                        .saveBackPack(backDataBean)
                    // Replies with the fragment type taken from the request bundle, so listeners
                    // can tell which tab asked for the refresh.
                    RxBus.get()
                        .post("BACKPACK_REFRESH_SUCCESS",bundle.getString(BackPackItemFragment.fragmentTypeKey()))
                }, { _ ->
                })
        } else {
            ApiProvider.getApi()
                .getMyBackpack()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ backDataBean ->
                    CommonConfig
                        .getInstance()
                        .saveBackPack(backDataBean)
                    RxBus.get()
                        .post("BACKPACK_REFRESH_SUCCESS",bundle.getString(BackPackItemFragment.fragmentTypeKey()))
                }, { _ ->
                })
        }

    }

    @Subscribe(tags = [Tag("UPDATE_CARD_USED")], thread = EventThread.MAIN_THREAD)
    fun updateCardUsed(index: Int?) {
        ApiProvider.getApi()
            .getMyBackpack()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ backDataBean ->
                CommonConfig
                    .getInstance()
                    .saveBackPack(backDataBean)
                // Unlike refreshBackPack, this posts frType, the type of the currently selected
                // tab, as the payload.
                RxBus.get()
                    .post("BACKPACK_REFRESH_SUCCESS",frType)
            }, { _ ->
            })
    }
}
