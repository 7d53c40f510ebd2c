/*
 * Supplies the POPULAR recommendation tab's type and page identifiers to RecommendBaseFragment and
 * redraws the list after a BUY_PRODUCT_SUCCESS bus event.
 */
package lover.heart.date.sweet.sweetdate.meet.recommend

import app.analytics.UserSession
import android.os.Bundle
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread

/**
 * 描述：“热门”的推荐tab
 */

class RecommendPopularFragment : RecommendBaseFragment(){

    companion object {
        @JvmStatic
        fun newInstance(): RecommendPopularFragment {
            return RecommendPopularFragment().apply {
                arguments = Bundle().apply {
                }
            }
        }
    }

    override val fragmentType: FragmentType
        get() = FragmentType.POPULAR

    override val pageType: String
        get() = PageType.POPULAR.PAGE

    override val consumptionStatisticsPageType: String
        get() = UserSession.popularPageType()

    override fun getIntentData(args: Bundle?) {

    }

    @Subscribe(
        thread = EventThread.MAIN_THREAD,
        tags = [Tag("BUY_PRODUCT_SUCCESS")]
    )
    /**
     * productName is ignored, and every visible row is rebound on the main thread.
     */
    fun hasLockVip(productName: String) {
        recommendAdapter?.notifyDataSetChanged()
    }
}
