/*
 * Shows a two-page screen, rewards and tasks, where both pages share one RoyalPassModel fetched
 * from the network. onCreate reads the intent extras, reports a page-show event, and calls
 * initView, which wires the back button and starts loadData. The first non-null result builds both
 * fragments, the tab strip and the rules dialog. Later refreshes go through updateDate, which runs
 * from an RxBus tag or after resuming from a pause, and pushes the new model into the existing
 * fragments instead of rebuilding them. The fragments list also acts as the "already built" flag
 * that loadData, onResume and toTask read.
 */
package com.example.config.royalpass

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.view.ViewTreeObserver
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.Toast
import androidx.core.graphics.toColorInt
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import app.analytics.LogKeys
import app.network.ApiProvider
import com.example.config.AppManager
import com.example.config.DensityUtils
import com.example.config.R
import com.example.config.StatusBarHelper
import com.example.config.base.BaseActivity
import com.example.config.databinding.ActivityRoyalPassBinding
import com.example.config.dialog.CommonTipsBottomSheetDialog
import com.example.config.log.umeng.log.SensorLogReporter
import com.example.config.log.umeng.log.SensorsLogSender
import com.example.config.log.umeng.log.UiLogHandler
import com.example.config.model.RoyalPassModel
import com.example.config.singleClick
import com.example.config.view.comment.CommonVP2Adapter
import com.example.config.view.titles.ScaleTransitionPagerTitleView
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import org.json.JSONObject
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView

class RoyalPassActivity : BaseActivity() {
    /**
     * Nullable binding; every access below uses safe calls, so a missing binding turns each UI
     * step into a no-op rather than a crash.
     */
    private var binding: ActivityRoyalPassBinding? = null
    private val tabTitle: MutableList<String> = ArrayList()
    private val fragments: MutableList<Fragment> = ArrayList()
    /**
     * Tab type from the intent, read once by initMagicIndicator; only TAB_TASK selects the task
     * page, and any other value, including the empty default, selects rewards.
     */
    private var type = ""
    /**
     * Held so updateDate can push new models into the pages; it stays null until the first
     * successful loadData, so an earlier updateDate reaches no page through the safe calls.
     */
    private var royalPassRewardsFragment: RoyalPassRewardsFragment? = null
    private var royalPassTaskFragment: RoyalPassTaskFragment? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityRoyalPassBinding.inflate(layoutInflater)
        setContentView(binding?.root)

        // Missing extras become empty strings, so later comparison and logging never see null.
        type = intent.getStringExtra(ARG_TAB_TYPE) ?: ""
        val sourceChannel = intent.getStringExtra(ARG_SOURCE_CHANNEL) ?: ""
        initView()
        val jsonPage = JSONObject()
        // JSONObject.put can throw; a failure only skips this analytics event and does not stop
        // the screen from opening.
        try {
            jsonPage.put(LogKeys.getSourceChannelKey(), sourceChannel)
            jsonPage.put(LogKeys.triggerPageKey(), SensorLogReporter.getFirstPageName())
            UiLogHandler.getInstance().reportEvent(SensorsLogSender.Events.royalpass_pageshow, jsonPage)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Captured after the page-show report; onResume writes both back after a pause, so the
        // reporter again holds the page names it had when this screen opened.
        rechargePreviousPage = SensorLogReporter.getSecondPageName()
        rechargeTriggerPage = SensorLogReporter.getFirstPageName()
    }

    /**
     * Property initializers run during construction, before onCreate, so these defaults never
     * overwrite the values assigned in onCreate even though they are declared below it.
     */
    private var rechargePreviousPage = ""
    private var rechargeTriggerPage = ""

    private fun initView() {
        binding?.back?.singleClick {
            finish()
        }
        StatusBarHelper.setStatusBarPadding(this, binding?.barLayout)
        loadData()
    }

    /**
     * The returned Disposable is ignored because the fourth subscribe callback already hands it to
     * compositeDisposable.
     */
    @SuppressLint("CheckResult")
    private fun loadData() {
        // Fetches on the io scheduler and delivers on the main thread. A null result does nothing,
        // and an error shows its message as a short toast only when the message is non-null.
        ApiProvider.getApi().royalPassList
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result: RoyalPassModel? ->
                if (result != null && fragments.isEmpty()) {
                    // Titles and fragments are added in pairs, so index 0 is rewards and index 1
                    // is tasks everywhere below. These lists are only filled here, and only while
                    // empty, so a repeated loadData adds nothing.
                    tabTitle.add(resources.getString(R.string.rewards_str))
                    tabTitle.add(resources.getString(R.string.tasks_str))
                    // Both fragments receive the same model instance from this single response.
                    royalPassRewardsFragment = RoyalPassRewardsFragment.newInstance(result)
                    royalPassTaskFragment = RoyalPassTaskFragment.newInstance(result)
                    fragments.add(royalPassRewardsFragment!!)
                    fragments.add(royalPassTaskFragment!!)
                    initMagicIndicator()
                    // The listener captures this first result, so the rules text stays as first
                    // loaded even after updateDate refreshes the pages; null rules show empty
                    // text.
                    binding?.rulesTv?.singleClick {
                        val dialog = CommonTipsBottomSheetDialog.newInstance(
                            resources.getString(R.string.rules_str),
                            result.rules ?: "", false
                        )
                        dialog.show(
                            supportFragmentManager,
                            CommonTipsBottomSheetDialog::class.java.simpleName
                        )
                    }
                }
            }, { throwable: Throwable? ->
                throwable?.message?.let { Toast.makeText(this, it, Toast.LENGTH_SHORT).show() }
            }, { }, { disposable ->
                compositeDisposable?.add(disposable)
            })
    }

    override fun onPause() {
        // Set before super.onPause so onResume can tell a return from a pause apart from the first
        // resume.
        hasPause = true
        super.onPause()
    }

    private var hasPause = false
    override fun onResume() {
        super.onResume()
        // Skip the first resume after onCreate, which loadData already covers; refetch (or retry the
        // first load if no pages exist yet) and restore page names only when returning from a pause.
        if (hasPause) {
            hasPause = false
            // The empty string is ignored; updateDate only refreshes the existing pages and never
            // builds them.
            if (fragments.isEmpty()) loadData() else updateDate("")
            SensorLogReporter.setSecondPageName(rechargePreviousPage)
            SensorLogReporter.setFirstPageName(rechargeTriggerPage)
        }
    }

    @Subscribe(tags = [Tag("JUMP_TO_ROYAL_PASS_TASK")], thread = EventThread.MAIN_THREAD)
    fun toTask(msg: String?) {
        // Jumps to the task page only once both pages exist; an event that arrives before the
        // first load is dropped and not remembered.
        if (fragments.size > 1) binding?.viewPager?.currentItem = 1
    }

    @Subscribe(tags = [Tag("UPDATE_ROYAL_PASS_DATA")], thread = EventThread.MAIN_THREAD)
    @SuppressLint("CheckResult")
    fun updateDate(msg: String?) {
        // Same request as loadData, but it only updates pages that already exist, and errors are
        // silently ignored, so the pages keep their old data when a refresh fails.
        ApiProvider.getApi().royalPassList
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result: RoyalPassModel? ->
                if (result != null) {
                    royalPassRewardsFragment?.updateView(result)
                    royalPassTaskFragment?.updateView(result)
                }
            }, { throwable: Throwable? -> }, { }, { disposable ->
                compositeDisposable?.add(disposable)
            })
    }

    /**
     * Set the switching animation of the navigation bar
     */
    private fun initMagicIndicator() {
        val adapter = CommonVP2Adapter(fragments, supportFragmentManager, lifecycle)
        // The adapter takes the shared list, so its order, rewards then tasks, fixes the pager
        // indexes.
        binding?.viewPager?.setAdapter(adapter)
        // The limit equals the page count, so with two pages neither is detached while the other
        // one is shown.
        binding?.viewPager?.setOffscreenPageLimit(fragments.size)
        // Top scroll bar setting
        val commonNavigator = CommonNavigator(this)
        commonNavigator.setAdapter(object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                // Matches the pager's page count because titles and fragments are always added in
                // pairs.
                return tabTitle.size
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                val indicator = LinePagerIndicator(context)
                // MODE_EXACTLY draws the fixed 20dp lineWidth below each title, whatever the
                // title's width.
                indicator.mode = LinePagerIndicator.MODE_EXACTLY
                indicator.yOffset = DensityUtils.dp2px(4f).toFloat()
                indicator.lineHeight = DensityUtils.dp2px(4f).toFloat()
                indicator.lineWidth = DensityUtils.dp2px(20f).toFloat()
                indicator.roundRadius = DensityUtils.dp2px(2f).toFloat()
                indicator.startInterpolator = AccelerateInterpolator()
                indicator.endInterpolator = DecelerateInterpolator(2.0f)
                var indicatorStartColor = "#FF536AFF"
                indicator.setColors(indicatorStartColor.toColorInt())
                return indicator
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val colorTransitionPagerTitleView = ScaleTransitionPagerTitleView(context)

                var normalColor = "#FF999999"
                colorTransitionPagerTitleView.setNormalColor(normalColor.toColorInt())

                colorTransitionPagerTitleView.setSelectedColor(Color.WHITE)

                // Equal selected and deselected sizes with minScale 1 mean the scale transition
                // never changes size, so only the colour moves between grey and white.
                val unitSizeTextSize = 18f
                colorTransitionPagerTitleView.deselectedTextSize = unitSizeTextSize
                colorTransitionPagerTitleView.selectedTextSize = unitSizeTextSize
                colorTransitionPagerTitleView.minScale = 1f
                // Resources.getFont exists from API 26 (O); older devices fall back to bold
                // sans-serif.
                colorTransitionPagerTitleView.setNormalTypeface(
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        AppManager.appContext.resources.getFont(R.font.metropolis_bold)
                    } else {
                        Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD)
                    }
                )
                colorTransitionPagerTitleView.setSelectedTypeface(
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        AppManager.appContext.resources.getFont(R.font.metropolis_bold)
                    } else {
                        Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD)
                    }
                )
                colorTransitionPagerTitleView.text = tabTitle[index]
                // Tapping a title moves the pager to that index, and the pager callback below then
                // moves the indicator.
                colorTransitionPagerTitleView.singleClick { binding?.viewPager?.setCurrentItem(index) }
                return colorTransitionPagerTitleView
            }
        })
        binding?.tabLayout?.setNavigator(commonNavigator)
        // Forwards every pager event to the tab strip so the indicator follows swipes; it is
        // registered once, because loadData builds the pages only while the list is empty.
        binding?.viewPager?.registerOnPageChangeCallback(object :
            ViewPager2.OnPageChangeCallback() {

            /**
             * 滑动状态
             * @param state
             */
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
            }
        })
        // The page is chosen after the callback is registered, so the tab strip also receives this
        // first selection.
        if (TAB_TASK == type) {
            binding?.viewPager?.currentItem = 1
        } else {
            binding?.viewPager?.currentItem = 0
        }

        // One-shot listener: once viewHeight has been laid out, its height is copied to the
        // pager's layout params, and the listener then removes itself so later layouts do not
        // resize the pager again.
        binding?.viewHeight?.viewTreeObserver?.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                var heightInt = binding?.viewHeight?.height
                var webViewLayoutParams = binding?.viewPager?.layoutParams
                if (heightInt != null && webViewLayoutParams != null) {
                    webViewLayoutParams.height = heightInt
                }
                binding?.viewPager?.setLayoutParams(webViewLayoutParams)
                binding?.viewHeight?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
            }
        })
    }

    companion object {
        /**
         * Only TAB_TASK is compared in this class; TAB_LIST falls into the else branch like any
         * other value and opens the rewards page.
         */
        const val TAB_LIST: String = "TAB_LIST"
        const val TAB_TASK: String = "TAB_TASK"
        /**
         * Intent extra keys read in onCreate: the starting tab and the source channel used for
         * logging.
         */
        const val ARG_TAB_TYPE: String = "ARG_TAB_TYPE"
        const val ARG_SOURCE_CHANNEL: String = "ARG_SOURCE_CHANNEL"
    }
}
