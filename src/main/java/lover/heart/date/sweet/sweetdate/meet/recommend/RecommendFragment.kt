/*
 * Fills the recommended-users feed and mixes extra rows into it: a party banner, banner lists and
 * native ads. Each extra row is added to the RecommendAdapter as a placeholder Girl whose
 * recommendAdapterType picks the row kind. replaceList starts a fresh list and resets the
 * counters, and updateList appends a page. Both then call insertNativeAd, which also runs on the
 * NATIVE_AD_SUCCESS bus event. Every inserted row raises adIndex or dataNumber, so later ad
 * positions stay right. The footer offers the area filter and a VIP purchase button, and bus
 * events refresh the list, the area label and the VIP button.
 */
package lover.heart.date.sweet.sweetdate.meet.recommend

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.example.config.AdManager
import com.example.config.AppContextHolder
import com.example.config.AppLogger
import com.example.config.CommonConfig
import com.example.config.log.umeng.log.SensorsLogSender
import com.example.config.log.umeng.log.UiLogHandler
import com.example.config.model.BannerModel
import com.example.config.model.Girl
import com.example.config.singleClick
import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import com.openmediation.sdk.nativead.AdIconView
import com.openmediation.sdk.nativead.AdInfo
import com.openmediation.sdk.nativead.MediaView
import com.openmediation.sdk.nativead.NativeAd
import com.openmediation.sdk.nativead.NativeAdView
import kotlin.jvm.JvmStatic
import lover.heart.date.sweet.sweetdate.R
import org.json.JSONObject
import app.analytics.LogKeys
import app.analytics.UserSession
import app.constants.ChannelKeys
import app.constants.IntStatusCodes
import event.FollowEvent

class RecommendFragment : RecommendBaseFragment() {
    var footerView: View? = null
    var tvChooseArea: TextView? = null
    //显示购买VIP和金币弹窗
    var tv_buy_vip: TextView? = null
    /**
     * Position where the last native ad went. Before the first ad it counts the banner rows added,
     * and the first ad lands four rows after that.
     */
    var adIndex: Int = 0
    /**
     * Banner-list rows inserted since the last replaceList; updateList uses it to choose the next
     * banner position.
     */
    var bannerCount: Int = 0
    /**
     * Running row count. It is set to the page size on replace and raised for each appended girl
     * and each inserted row. Ads are inserted only once it exceeds 4.
     */
    var dataNumber: Int = 0
    /**
     * Index in AdManager.nativeAds of the ad used most recently, -1 before any. Each later ad
     * needs a list entry past it.
     */
    var adListIndex: Int = -1
    /**
     * Counter of views built by getMediaView, reset to -1 before the first ad of a list. Its value
     * is stored on each ad row as mediaIndex.
     */
    var NativeAdViewIndex: Int = -1

    override val pageType: String
        get() = PageType.HOT.PAGE

    override val consumptionStatisticsPageType: String
        get() = UserSession.recommendPageType()

    override val fragmentType: FragmentType
        get() = FragmentType.HOT

    /**
     * The fragment is created with an empty Bundle, so there are no arguments to read.
     */
    override fun getIntentData(args: Bundle?) {

    }

    override fun initView() {
        super.initView()
        // Inflated with no parent; updateList attaches it when a page comes back empty.
        footerView = LayoutInflater.from(context).inflate(R.layout.recommend_footer_view_layout, null)
        tvChooseArea = footerView?.findViewById(R.id.tv_choose_area) as? TextView
        // 初始化购买VIP和金币按钮
        tv_buy_vip = footerView?.findViewById(R.id.tv_buy_vip) as? TextView
        // 更新VIP订阅状态
        if (CommonConfig.getInstance().isVip()) {
            tv_buy_vip?.visibility = View.GONE
        } else {
            tv_buy_vip?.visibility = View.VISIBLE
        }
        // 设置点击事件
        tv_buy_vip?.singleClick {
            // 弹出弹窗显示VIP和金币购买选项
            showBuyVipAndCoins(0, 0, context?.getString(R.string.Buy_Vip_And_Coins_tv5) ?: "", "", context?.getString(R.string.Buy_Vip_And_Coins_tv5) ?: "", "UnLock beautiful girls now~", "", "", "", context?.getString(R.string.Buy_Vip_And_Coins_tv6) ?: "", 0)
        }
        
        // Tapping anywhere on the footer logs a filter click, then asks over RxBus for the feed
        // filter tab to open.
        footerView?.singleClick {
            // 发送UI日志
            try {
                val jsonObject = JSONObject()
                jsonObject.put(LogKeys.elementTypeKey(), "BUTTON")
                jsonObject.put(LogKeys.actionKey(), "REDIRECT")
                UiLogHandler.getInstance().reportEvent(
                    SensorsLogSender.Events.click_filter,
                    jsonObject
                )
            } catch (e: Exception) {
                // A failure while building or sending the log is printed and swallowed, so the
                // RxBus post below still runs.
                e.printStackTrace()
            }
            RxBus.get().post("OPEN_FEED_FILTER_TAB", "")
        }
    }

    /**
     * 插入BANNER列表
     */
    fun insertBannerList(recommendAdapter: RecommendAdapter, bannerList: ArrayList<BannerModel>, position: Int) {
        // An empty list gets no banner row, and the counters stay unchanged.
        if (recommendAdapter.data.isNullOrEmpty()) {
            return
        }
        // Placeholder row: the adapter uses only its type and bannerList.
        val girl = Girl("", "")
        girl.recommendAdapterType = IntStatusCodes.codeTwo
        girl.bannerList = bannerList
        recommendAdapter.addData(position, girl)
        // Both counters move by one, so ad positions computed later include this row.
        adIndex += 1
        dataNumber += 1
    }

    /**
     * 插入原生广告
     */
    @Subscribe(tags = [Tag("NATIVE_AD_SUCCESS")], thread = EventThread.MAIN_THREAD)
    fun insertNativeAd(value: String) {
        // Early exits: ads disabled, no loaded ads, four or fewer rows, or no adapter yet.
        if (!AdManager.isNativeEnabled) {
            return
        }
        val nativeAdList: List<AdInfo?>? = AdManager.nativeAds
        if (nativeAdList.isNullOrEmpty() || nativeAdList.size <= 0) {
            return
        }

        if (dataNumber <= 4) {
            return
        }
        val adapter = binding?.recommendRv?.adapter ?: return
        val recommendAdapter = adapter as RecommendAdapter
        //第一个原生广告
        if (adIndex < 4) {
            if (nativeAdList.size > 0) {
                adIndex = minOf(adIndex + 4, recommendAdapter.data.size)
            }
            // Restarting both indexes makes getMediaView use the first loaded ad and return view
            // index 0.
            adListIndex = 0
            NativeAdViewIndex = -1
            val girl = Girl("", "")
            girl.recommendAdapterType = IntStatusCodes.codeThree
            val mediaViewAdded: Int? = getMediaView(nativeAdList)
            girl.mediaIndex = mediaViewAdded
            recommendAdapter.addData(adIndex, girl)
            dataNumber += 1
        } else {
            // The range 1..dataNumber is fixed when the loop starts, so rows added inside do not
            // extend it. Example with userNumberUntilAds 5, adIndex 5 and dataNumber 22: i = 10
            // matches, so the ad goes at 11 and adListIndex becomes 1. The next match is i = 16,
            // at position 17, if another loaded ad is left.
            for (i in 1..dataNumber) {
                //userNumberUntilAds 每n个用户插入原生广告
                if (i - adIndex > 0 && (i - adIndex) % CommonConfig.getInstance().userNumberUntilAds() == 0 && i + 1 < dataNumber && nativeAdList.size > adListIndex + 1) {
                    adIndex = i + 1
                    adListIndex += 1
                    val girl = Girl("", "")
                    girl.recommendAdapterType = IntStatusCodes.codeThree
                    val mediaViewAdded: Int? = getMediaView(nativeAdList)
                    girl.mediaIndex = mediaViewAdded
                    recommendAdapter.addData(adIndex, girl)
                    dataNumber += 1
                }
            }
        }
    }

    /**
     * Builds the view for nativeAdList[adListIndex], so adListIndex must point at a valid entry
     * first.
     */
    private fun getMediaView(nativeAdList: List<AdInfo?>): Int? {
        val nativeLayout = LayoutInflater.from(AppContextHolder.appContext).inflate(
            R.layout.nativead_ad_layout,
            null
        )
        val titleTextView = nativeLayout.findViewById<TextView>(R.id.native_ad_title)
        titleTextView.text = nativeAdList[adListIndex]?.title
        val bodyTextView = nativeLayout.findViewById<TextView>(R.id.native_ad_body)
        bodyTextView.text = nativeAdList[adListIndex]?.desc
        val cta =
            nativeLayout.findViewById<Button>(R.id.native_ad_call_to_action)
        cta.text = nativeAdList[adListIndex]?.callToActionText
        val adMediaView = nativeLayout.findViewById<MediaView>(R.id.native_ad_media)
        val adIconView = nativeLayout.findViewById<AdIconView>(R.id.native_ad_icon)
        val nativeAdView = NativeAdView(AppContextHolder.appContext)
        nativeAdView.addView(nativeLayout)
        nativeAdView.setTitleView(titleTextView)
        nativeAdView.setDescView(bodyTextView)
        nativeAdView.setMediaView(adMediaView)
        nativeAdView.setCallToActionView(cta)
        nativeAdView.setAdIconView(adIconView)
        // Registers the filled view with the SDK under the shared placement id for that ad.
        NativeAd.registerNativeAdView(
            AdManager.nativePlacementId,
            nativeAdView,
            nativeAdList[adListIndex]
        )

        nativeAdView.let { nativeAdView ->
            AdManager.displayedNativeAds.add(nativeAdView)
        }

        // The returned counter is kept on the row; replaceList later passes it to
        // AdManager.removeDisplayedNativeAds.
        NativeAdViewIndex += 1
        return NativeAdViewIndex
    }

    /**
     * 插入BANNER
     */
    fun insertPartyBanner(recommendAdapter: RecommendAdapter) {
        if (recommendAdapter.data.isNullOrEmpty()) {
            return
        }
        // At most one row of type codeOne is kept in the list.
        val isContainsBanner = recommendAdapter.data.any { it.recommendAdapterType == IntStatusCodes.codeOne }
        if (isContainsBanner) {
            return
        }
        val girl = Girl("", "")
        girl.recommendAdapterType = IntStatusCodes.codeOne
        // It goes at the companion bannerIndex 2, or at the end when the list is shorter; with one
        // row it lands at position 1.
        if (bannerIndex <= recommendAdapter.data.size) {
            recommendAdapter.addData(bannerIndex, girl)
        } else {
            // 数据不足，添加到末尾
            recommendAdapter.addData(recommendAdapter.data.size, girl)
        }
        adIndex += 1
        dataNumber += 1
    }

    override fun replaceList(girlList: ArrayList<Girl>, isContainsCachedVideoChatBanner: Boolean?,
                             bannerList: ArrayList<BannerModel>?) {
        super.replaceList(girlList, isContainsCachedVideoChatBanner, bannerList)
        // Counters restart from the new page, and each row inserted below raises them again.
        dataNumber = girlList.size
        adIndex = 0
        if (AdManager.isConfigAvailable()) {
            // Ads from the previous list go back to AdManager using the old counters; the first-ad
            // branch of insertNativeAd resets those counters later.
            AdManager.removeDisplayedNativeAds(NativeAdViewIndex)
            AdManager.destroyNativeAds(adListIndex)
        }
        // The party banner goes in first, then the banner list at 0, so the first native ad is
        // placed after both.
        if (isContainsCachedVideoChatBanner == true) {
            val recommendAdapter = binding?.recommendRv?.adapter as RecommendAdapter?
            recommendAdapter?.let {
                insertPartyBanner(it)
            }
        }
        if (!bannerList.isNullOrEmpty()) {
            val recommendAdapter = binding?.recommendRv?.adapter as RecommendAdapter?
            recommendAdapter?.let {
                insertBannerList(it, bannerList, 0)
                // Set to 1, not incremented, because a replaced list holds only this banner-list
                // row.
                bannerCount = 1
            }
        }
        insertNativeAd("")
        recommendAdapter?.removeAllFooterView()
    }

    /**
     * 刷新
     */
    @Subscribe(tags = [Tag("RECOMMEND_REFRESH_ITEM")], thread = EventThread.MAIN_THREAD)
    fun refresh(value: String) {
        AppLogger.info(TAG, "refresh")
        // Reloads through the presenter without changing the area filter.
        presenter.refresh()
    }
    
    /**
     * 删除party banner
     */
    fun removePartyBanner(recommendAdapter: RecommendAdapter) {
        // The row is removed only on the videoChat channel; on other channels the party banner
        // stays.
        if (CommonConfig.getInstance().getChannel() == ChannelKeys.videoChat) {
            if (recommendAdapter.data.isNullOrEmpty()) {
                return
            }
            // Nothing is removed when the list ends at or before the companion bannerIndex.
            if (recommendAdapter.data.size <= bannerIndex || bannerIndex < 0) {
                return
            }
            // All rows are searched, and only the first party banner found is
            // removed.
            for (item in recommendAdapter.data.indices) {
                if (recommendAdapter.data.get(item).recommendAdapterType == IntStatusCodes.codeOne) {
                    recommendAdapter.removeAt(item)
                    break
                }
            }
        }
    }

    /**
     * 重新拉接口
     */
    @Subscribe(tags = [Tag("AREA_CHOOSE_ITEM")], thread = EventThread.MAIN_THREAD)
    fun areaRefresh(value: String) {
        val tagMap = CommonConfig.getInstance().areaTags()
        if (tagMap.isNullOrEmpty()) {
            // When no areas are selected, the label ends with "All".
            tvChooseArea?.text = "${resources.getString(R.string.recommend_footer_view_layout_tv3)} All"
        } else {
            var tagStr = ""
            var index = 0
            // Joins the showName values with commas, with none after the last: tags A and B give
            // "A,B".
            for (item in tagMap) {
                index += 1
                tagStr += if (CommonConfig.getInstance().areaTags()?.size == index) {
                    item.value.showName.toString()
                } else {
                    "${item.value.showName},"
                }
            }
            tvChooseArea?.let {
                it.text = "${resources.getString(R.string.recommend_footer_view_layout_tv3)} $tagStr"
            }
        }
        // The filter is set before the refresh so the reloaded list uses the new areas.
        presenter.applyAreaFilter(CommonConfig.getInstance().areaTags().orEmpty())
        presenter.refresh()
    }

    /**
     * 更新VIP订阅状态
     */
    @Subscribe(tags = [Tag("UPDATE_VIP")], thread = EventThread.MAIN_THREAD)
    fun updateVIPSubscriptionStatus(event: String?) {
        if (CommonConfig.getInstance().isVip()) {
            tv_buy_vip?.visibility = View.GONE
        } else {
            tv_buy_vip?.visibility = View.VISIBLE
        }
    }

    override fun updateList(girlList: ArrayList<Girl>,
                            bannerList: ArrayList<BannerModel>?) {
        val adapter = binding?.recommendRv?.adapter
        // Local variable; it hides the companion bannerIndex inside this method.
        var bannerIndex = 0
        if (adapter != null) {
            // This equals itemCount + bannerCount, and only its parity matters. With itemCount 20
            // and bannerCount 1 it is 21 (odd), giving position 21; with bannerCount 2 it is 22
            // (even), giving position 20.
            bannerIndex = adapter.itemCount - bannerCount + bannerCount * 2
            if (bannerIndex % 2 == 0) {
                bannerIndex = adapter.itemCount
            } else {
                bannerIndex = adapter.itemCount + 1
            }
        }

        // The banner position above is computed before this call appends the page.
        super.updateList(girlList, bannerList)

        if (!bannerList.isNullOrEmpty()) {
            binding?.recommendRv?.adapter?.let { recommendAdapter ->
                if (bannerIndex in 0..<(recommendAdapter.itemCount)) {
                    insertBannerList(recommendAdapter as RecommendAdapter, bannerList, bannerIndex)
                    bannerCount += 1
                }
            }
        }
        // An empty page counts as the end of the feed and shows the area-filter footer.
        if (girlList.isEmpty()) {
            footerView?.let {
                recommendAdapter!!.setFooterView(it)
            }
        } else {
            // A non-empty page raises the row count and tries to place more ads. It then asks
            // AdManager to load further native ads.
            dataNumber += girlList.size
            insertNativeAd("")
            AdManager.loadNativeAds()
        }
    }

    companion object {
        @JvmStatic fun newInstance() = create()

        val TAG = RecommendFragment::class.java.simpleName

        /**
         * Preferred position for the party banner; removePartyBanner checks against it too.
         */
        val bannerIndex = 2

        fun create() = RecommendFragment().apply {
                arguments = Bundle()
            }
    }

    /***
     * 举报用户
     */
    @Subscribe(tags = [Tag("REPORT_AUTHOR")], thread = EventThread.MAIN_THREAD)
    fun reportAuthor(udId: String?) {
        // Passes the reported user id straight to reportAuthorBase.
        reportAuthorBase(udId)
    }

    /***
     * 显示关注状态
     */
    @Subscribe(tags = [Tag("FOLLOW_EVENT")], thread = EventThread.MAIN_THREAD)
    fun showFollowStates(followModel: FollowEvent) {
        showFollowState(followModel)
    }
}
