package lover.heart.date.sweet.sweetdate.meet.recommend

import android.os.Bundle
import app.analytics.UserSession
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import event.FollowEvent

/**
 * The "I like" tab of the recommend screen: the girls the user follows; while there are none, the
 * girls the backend recommends show in the hot girls dialog.
 */
class RecommendLikeFragment : RecommendBaseFragment() {

    companion object {
        @JvmStatic
        fun createInstance(): RecommendLikeFragment {
            return RecommendLikeFragment().apply {
                arguments = Bundle()
            }
        }
    }

    override val fragmentType: FragmentType
        get() = FragmentType.LIKE

    override val pageType: String
        get() = PageType.LIKE.PAGE

    override val consumptionStatisticsPageType: String
        get() = UserSession.likePage

    override fun getIntentData(args: Bundle?) {
    }

    @Subscribe(tags = [Tag("REPORT_AUTHOR")], thread = EventThread.MAIN_THREAD)
    fun reportAuthor(udid: String?) {
        reportAuthorBase(udid)
    }

    /** A follow or unfollow made anywhere changes this list, so it is loaded again. */
    @Subscribe(tags = [Tag("FOLLOW_EVENT")], thread = EventThread.MAIN_THREAD)
    fun onFollowChanged(followModel: FollowEvent) {
        showFollowState(followModel)
        presenter.refresh()
    }
}
