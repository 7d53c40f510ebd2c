/*
 * Plays the follow animation once it has been parsed. On a parse error, it goes straight to the
 * layout that the play callback leaves when the animation ends.
 */
package com.example.other.author

import android.view.View
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity

class FollowSvgaLoadCallback(
    private val svgaView: SVGAImageView,
    private val fragment: AuthorFragment
) : SVGAParser.ParseCompletion {
    override fun onComplete(videoItem: SVGAVideoEntity) {
        svgaView.visibility = View.VISIBLE
        // With loops set to 1, the animation plays a single pass before its finish callback can
        // run.
        svgaView.loops = 1
        svgaView.videoItem = videoItem
        svgaView.stepToFrame(0, true)
    }

    /**
     * Ends in the same layout as FollowSvgaPlayCallback.onFinished(); keep the two in step.
     */
    override fun onError() {
        svgaView.visibility = View.INVISIBLE
        fragment.binding?.followCl?.visibility = View.GONE
        val girl = fragment.presenter.girl
        val guardExpireDays = girl?.loveInfo?.guardExpireDays
        // guardExpireDays is parsed as an Int: "3" hides the video-call and guard rows, while
        // null, "" or "0" shows the guard button.
        if (!guardExpireDays.isNullOrEmpty() && Integer.parseInt(guardExpireDays) > 0) {
            fragment.binding?.videoCallCl?.visibility = View.GONE
            fragment.binding?.guardCl?.visibility = View.GONE
        } else {
            fragment.showGuardBtn()
        }
    }
}
