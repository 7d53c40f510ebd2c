/*
 * Starts the guard animation from frame 0 for one pass once parsing completes. On a parse error,
 * it hides the animation view and shows the static guardIv instead.
 */
package com.example.other.author

import android.view.View
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity

class GuardSvgaLoadCallback(
    private val svgaView: SVGAImageView,
    private val fragment: AuthorFragment
) : SVGAParser.ParseCompletion {
    override fun onComplete(videoItem: SVGAVideoEntity) {
        svgaView.visibility = View.VISIBLE
        svgaView.loops = 1
        svgaView.videoItem = videoItem
        svgaView.stepToFrame(0, true)
    }

    /**
     * Ends in the same state as GuardSvgaPlayCallback.onFinished(): SVGA view hidden and guardIv
     * shown.
     */
    override fun onError() {
        svgaView.visibility = View.INVISIBLE
        // If binding is null, only the SVGA view is hidden.
        fragment.binding?.guardIv?.visibility = View.VISIBLE
    }
}
