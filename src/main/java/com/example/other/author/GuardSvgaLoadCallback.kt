package com.example.other.author

import android.view.View
import com.opensource.svgaplayer.SVGAImageView
import o6.f_2
import o6.i_2

class GuardSvgaLoadCallback(
    private val svgaView: SVGAImageView,
    private val fragment: AuthorFragment
) : f_2.d_2 {
    override fun b(videoItem: i_2) {
        svgaView.visibility = View.VISIBLE
        // loops = 1 plays the animation a single time.
        svgaView.loops = 1
        svgaView.videoItem = videoItem
        svgaView.w(0, true)
    }

    /**
     * Ends in the same state as GuardSvgaPlayCallback.a(): SVGA view hidden and guardIv shown.
     */
    override fun a() {
        svgaView.visibility = View.INVISIBLE
        fragment.binding?.guardIv?.visibility = View.VISIBLE
    }
}
