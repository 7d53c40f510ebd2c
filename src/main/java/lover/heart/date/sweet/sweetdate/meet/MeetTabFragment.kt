/*
 * Hosts the Meet screen: a ViewPager whose child pages come from the account's meet-tab config,
 * two tab labels that switch between the first two pages, and a recharge button that can run an
 * offer count-down. initView runs from onViewCreated and again from onFragmentFirstVisible. It
 * fills mList once, then wires the pager through initTab. selected keeps currentSelected, the
 * pager position and the tab styling in step. RxBus events on the main thread restart the
 * count-down or stop it and close the offer popups.
 */
package lover.heart.date.sweet.sweetdate.meet

import app.analytics.LogKeys
import app.analytics.UserSession
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.example.config.CommonConfig
import com.example.config.DebugLogger
import com.example.config.StatusBarHelper
import com.example.config.ThreadUtil
import com.example.config.ViewUtils
import com.example.config.base.fragment.BaseViewPagerFragment
import com.example.config.coin.AddActivity
import com.example.config.log.umeng.log.SensorLogReporter
import com.example.config.log.umeng.log.UiLogHandler
import com.example.config.singleClick
import com.example.config.view.BuyCountDownPopNewTwo
import com.example.config.view.BuyCountdownPopup
import com.example.config.view.RechargeImageButton
import com.example.other.chat.HomeTabAdapter
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import com.brasabex.video.live.MatchStartFragment
import lover.heart.date.sweet.sweetdate.R
import lover.heart.date.sweet.sweetdate.databinding.FragmentMeetTabBinding
import lover.heart.date.sweet.sweetdate.meet.recommend.RecommendFragment
import lover.heart.date.sweet.sweetdate.meet.video.VideoVerticalFragment
import org.json.JSONObject
import lover.heart.date.sweet.sweetdate.home.HomePopBuyCallback

class MeetTabFragment : BaseViewPagerFragment() {
    /**
     * Set only between onCreateView and onDestroyView; outside that window the getter yields null,
     * so every binding?. call quietly does nothing.
     */
    private var _binding: FragmentMeetTabBinding? = null
    private val binding: FragmentMeetTabBinding?
        get() = _binding
    /**
     * Index of the highlighted tab, written only by selected and read by the recharge click log.
     */
    var currentSelected: Int = 0

    var mViewPager: ViewPager? = null
    /**
     * Child pages in pager order; list indices equal pager positions, which
     * onFragmentVisibleChange relies on when it indexes by currentItem.
     */
    val mList: ArrayList<Fragment> = ArrayList()
    /**
     * Kept as fields so updateSpecial can dismiss whichever offer popup is open.
     */
    private var buyCountDownPopPop: BuyCountdownPopup? = null
    private var buyCountDownPopPopTwo: BuyCountDownPopNewTwo? = null

    init {
        // Page name sent as page_url in click logs and passed as the source when the older offer
        // popup is built.
        PAGE = "Meet"
    }

    companion object {
        @JvmStatic
        fun newInstance(): MeetTabFragment {
            val fragment = MeetTabFragment()
            fragment.arguments = Bundle()
            return fragment
        }
    }

    private fun initTab(){
        // The adapter gets the same mList instance, so it pages over exactly the fragments built
        // in initView.
        val pagerAdapter = HomeTabAdapter(childFragmentManager,mList)
        // ViewPager clamps limits below 1 up to 1, so the neighbouring page is still created.
        mViewPager?.offscreenPageLimit = 0
        mViewPager?.adapter = pagerAdapter
        binding?.recommend?.singleClick {
            selected(1)
        }
        binding?.show?.singleClick {
            selected(0)
        }
        mViewPager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener{
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            // Keeps tab styling in step with swipes; selected then sets currentItem to the page
            // already shown, which ViewPager treats as no change.
            override fun onPageSelected(position: Int) {
                selected(position)
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })
    }

    private fun initView() {
        // rootView is null until onViewCreated assigns it, so a call before then skips building
        // pages.
        rootView?.also {root ->
            mViewPager = root.findViewById<ViewPager>(R.id.viewpager)
            // A null tab config leaves the pager without pages or an adapter.
            CommonConfig.AccountManager.getInstance().getMeetTabs()?.let {
                // Stops the second initView call from adding the pages again.
                if (mList.isNullOrEmpty()){
                    // The tab config must hold at least two names. Pages are appended in config
                    // order: "Show", "Recommend" and "VideoMatch" each add their page, other names none.
                    binding?.meetTab1?.text = it[0]
                    binding?.meetTab2?.text = it[1]
                    // Example: config ["Show", "Recommend"] gives mList [VideoVerticalFragment,
                    // RecommendFragment], with "Show" on the first label at position 0.
                    it.forEach {
                        DebugLogger.error("MeetTabFragment",it)
                        when(it){
                            "Recommend"->{
                                mList.add(RecommendFragment.newInstance())
                            }
                            "VideoMatch"->{
                                mList.add(MatchStartFragment.newInstance())
                            }
                            "Show"->{
                                mList.add(VideoVerticalFragment.newInstance())
                            }
                        }
                    }
                }
                // Runs on every pass, even when the pages already exist, so each initView call
                // sets a new adapter over the same list.
                initTab()
            }
        }
        binding?.rechargeCoin?.also {rechargeCoin ->
            // Start the offer count-down on the button once the sku carries an expiry time
            if(CommonConfig.AccountManager.getInstance().getSkuModel() != null && CommonConfig.AccountManager.getInstance().getSkuModel()?.expireTime != null && CommonConfig.AccountManager.getInstance().getSkuModel()!!.expireTime > 0){
                // After 300 ms the button counts down the time left, e.g. an expireTime 60000 ms
                // ahead of now gives 60000.
                ThreadUtil.runOnMainThreadDelayed({
                    rechargeCoin.setCountDown(CommonConfig.AccountManager.getInstance().getSkuModel()!!.expireTime - System.currentTimeMillis())
                    if (CommonConfig.AccountManager.getInstance().getSkuModel()!!.newSpecialBean != null) {
                        // The label shows baseCoins plus extraCoins, e.g. 100 + 50 gives "150"; a
                        // null in either throws here.
                        rechargeCoin.setNewExtraCoins((CommonConfig.AccountManager.getInstance().getSkuModel()!!.newSpecialBean!!.baseCoins!! + CommonConfig.AccountManager.getInstance().getSkuModel()!!.newSpecialBean!!.extraCoins!!).toString())
                    }
                }, 300)
            }
            rechargeCoin.singleClick {
                // The click is logged first; a logging failure is only printed and the tap still
                // goes on.
                val map = JSONObject()
                try {
                    map.put(LogKeys.typeKey(), "BUTTON")
                    map.put(LogKeys.elementKey(), "recharge")
                    map.put(LogKeys.actionKey(), "REDIRECT")
                    map.put("page_url", PAGE)
                    if(currentSelected == 0){
                        map.put("page_url_parameter", "title=recommend")
                    }else{
                        map.put("page_url_parameter", "title=show")
                    }
                    UiLogHandler.getInstance().reportClick(map)

                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // The offer popup opens only while the count-down runs and a sku is present;
                // otherwise the tap opens the coin purchase screen.
                if(binding?.rechargeCoin?.isCountingDown() == true && CommonConfig.AccountManager.getInstance().getSkuModel() != null){
                    // A new special offer uses the newer popup with source "match"; without one
                    // the older popup gets PAGE.
                    if(CommonConfig.AccountManager.getInstance().getSkuModel()!!.newSpecialBean != null){
                        SensorLogReporter.setSecondPageName(UserSession.getMeetPageName())
                        SensorLogReporter.setFirstPageName(UserSession.getVideoMatchPageName())
                        // activity!! throws if the fragment is no longer attached when the tap
                        // arrives.
                        buyCountDownPopPopTwo = ViewUtils.createBuyCountDownPopTwo(this.activity!!, CommonConfig.AccountManager.getInstance().getSkuModel()!!, "match", "-1", HomePopBuyCallback())
                        buyCountDownPopPopTwo?.showAtLocation(binding?.rechargeCoin!!, Gravity.CENTER, 0, 0)
                    }else{
                        buyCountDownPopPop = ViewUtils.createBuyCountDownPop(this.activity!!, CommonConfig.AccountManager.getInstance().getSkuModel()!!, PAGE, "-1", HomePopBuyCallback()) {
                        }
                        buyCountDownPopPop?.showAtLocation(binding?.rechargeCoin!!, Gravity.CENTER, 0, 0)
                    }
                }else{
                    // With no context the tap does nothing after logging.
                    context?.also {
                        SensorLogReporter.setSecondPageName(UserSession.getMeetPageName())
                        SensorLogReporter.setFirstPageName(UserSession.getCoinPageName())
                        this.startActivity(
                            Intent(
                                this.context,
                                AddActivity::class.java
                            )
                        )
                    }
                }
            }
        }
    }

    /**
     * The chosen tab gets 24sp text and a visible underline, the other 19sp and a hidden one.
     * Values other than 0 and 1 update currentSelected but change nothing on screen.
     */
    private fun selected(p: Int){
        currentSelected = p
        when(p){
            0 ->{
                mViewPager?.currentItem = 0
                binding?.meetTab2?.textSize = 19f
                binding?.meetTab1?.textSize = 24f
                binding?.meetLine2?.visibility = View.GONE
                binding?.meetLine1?.visibility = View.VISIBLE
            }
            1 ->{
                mViewPager?.currentItem = 1
                binding?.meetTab2?.textSize = 24f
                binding?.meetTab1?.textSize = 19f
                binding?.meetLine2?.visibility = View.VISIBLE
                binding?.meetLine1?.visibility = View.GONE
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        activity?.also {
            // The binding was set in onCreateView, which runs before this callback, so bar is
            // present here.
            StatusBarHelper.fitStatusBar(it, binding?.bar!!)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The fragment manager attaches the returned root itself, hence attachToParent false.
        _binding = FragmentMeetTabBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onDestroyView() {
        // The count-down is stopped before the binding is cleared, because the button can't be
        // reached afterwards.
        binding?.rechargeCoin?.stopCountDown()
        _binding = null
        super.onDestroyView()
    }

    override fun onDestroy() {
        // After onDestroyView has cleared the binding this does nothing. It only acts while the
        // binding is still set.
        binding?.rechargeCoin?.stopCountDown()
        super.onDestroy()
    }

    override fun onFragmentFirstVisible() {
        super.onFragmentFirstVisible()
        // Second call into initView; the mList check keeps the pages from doubling.
        initView()
    }

    override fun onFragmentVisibleChange(isVisible: Boolean) {
        super.onFragmentVisibleChange(isVisible)
        // A non-empty list means initView found rootView and set mViewPager, so the !! on
        // currentItem below holds.
        if (mList.isEmpty()) return
        if(isVisible){
            // Visibility is passed only to MatchStartFragment and RecommendFragment pages; a
            // VideoVerticalFragment page gets no hint.
            val currentFragment = mList[mViewPager?.currentItem!!]
            if(currentFragment is MatchStartFragment){
                currentFragment.setUserVisibleHint(true)
            }else if(currentFragment is RecommendFragment){
                currentFragment.setUserVisibleHint(true)
            }
        }else{
            val currentFragment = mList[mViewPager?.currentItem!!]
            if(currentFragment is MatchStartFragment){
                currentFragment.setUserVisibleHint(false)
            }else if(currentFragment is RecommendFragment){
                currentFragment.setUserVisibleHint(false)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must come before initView, which reads rootView to find the pager.
        rootView = view
        initView()
    }

    override fun showError() {

    }

    /**
     * The string payload is unused; after 300 ms the new expiry is read back from the sku model.
     */
    @Subscribe(tags = [Tag("NEW_EXPIRE_TIME")], thread = EventThread.MAIN_THREAD)
    fun updateCountDown(expireTime: String) {
        binding?.rechargeCoin?.also { rechargeCoin ->
            ThreadUtil.runOnMainThreadDelayed({
                 // With no sku model the count-down is left as it is.
                 CommonConfig.AccountManager.getInstance().getSkuModel()?.also {
                     rechargeCoin.setCountDown(it.expireTime - System.currentTimeMillis())
                     if (CommonConfig.AccountManager.getInstance().getSkuModel()!!.newSpecialBean != null) {
                         rechargeCoin.setNewExtraCoins((CommonConfig.AccountManager.getInstance().getSkuModel()!!.newSpecialBean!!.baseCoins!! + CommonConfig.AccountManager.getInstance().getSkuModel()!!.newSpecialBean!!.extraCoins!!).toString())
                     }
                 }
            }, 300)
        }
    }

    @Subscribe(tags = [Tag("HAS_BUY_SPECIAL")], thread = EventThread.MAIN_THREAD)
    fun updateSpecial(ignore: String) {
        // Runs only while the view is bound, so with the view destroyed the popups are not
        // dismissed here.
        binding?.rechargeCoin?.also { rechargeCoin ->
            rechargeCoin.stopCountDown()
            buyCountDownPopPop?.dismiss()
            buyCountDownPopPopTwo?.dismiss()
        }
    }
}
