package lover.heart.date.sweet.sweetdate.meet.recommend

import android.view.View
import android.widget.ImageView
import com.example.config.model.Girl
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity

/**
 * Plays the loaded follow (or unfollow) animation once over a recommend card; if it can't be
 * loaded, the card goes straight to its static icon.
 */
class LikeLoadCallback(
    private val svgaView: SVGAImageView,
    private val adapter: RecommendAdapter,
    private val girl: Girl,
    private val icon: ImageView
) : SVGAParser.ParseCompletion {
    override fun onComplete(videoItem: SVGAVideoEntity) {
        svgaView.visibility = View.VISIBLE
        svgaView.loops = 1
        svgaView.setVideoItem(videoItem)
        svgaView.stepToFrame(0, true)
    }

    override fun onError() {
        finishFollowAnimation(svgaView, adapter, girl, icon)
    }
}
