package com.example.other.author

import android.view.View
import com.opensource.svgaplayer.SVGAImageView
import o6.a_2

class GuardSvgaPlayCallback(
    private val svgaView: SVGAImageView,
    private val fragment: AuthorFragment
) : a_2 {
    override fun b(frame: Int, percentage: Double) {
    }

    override fun c() {
    }

    override fun a() {
        // Swaps the SVGA view for the static guardIv image. INVISIBLE keeps its layout space.
        svgaView.visibility = View.INVISIBLE
        svgaView.h()
        fragment.binding?.guardIv?.visibility = View.VISIBLE
    }

    override fun onPause() {
    }
}
