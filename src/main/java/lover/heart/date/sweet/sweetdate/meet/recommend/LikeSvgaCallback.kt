package lover.heart.date.sweet.sweetdate.meet.recommend

import android.view.View
import android.widget.ImageView
import com.example.config.model.Girl
import com.opensource.svgaplayer.SVGACallback
import com.opensource.svgaplayer.SVGAImageView

/**
 * Ends the follow (or unfollow) animation on a recommend card: the animation view is hidden, the
 * static icon, already set to the new state, is shown again, and the card's queued flag is cleared
 * so the next bind shows the icon without animating.
 */
class LikeSvgaCallback(
    private val svgaView: SVGAImageView,
    private val adapter: RecommendAdapter,
    private val girl: Girl,
    private val icon: ImageView
) : SVGACallback {
    override fun onPause() {}

    override fun onFinished() {
        finishFollowAnimation(svgaView, adapter, girl, icon)
    }

    override fun onRepeat() {}

    override fun onStep(frame: Int, percentage: Double) {}
}

/**
 * Shared end of the card's follow animation, used when it finishes and when it fails to load.
 * The key is the one RecommendAdapter uses: udid, or authorId when udid is empty.
 */
internal fun finishFollowAnimation(
    svgaView: SVGAImageView,
    adapter: RecommendAdapter,
    girl: Girl,
    icon: ImageView
) {
    val token = if (girl.udid.isNullOrEmpty()) girl.authorId else girl.udid
    adapter.isFollowSvga[token] = false
    svgaView.visibility = View.GONE
    icon.visibility = View.VISIBLE
}
