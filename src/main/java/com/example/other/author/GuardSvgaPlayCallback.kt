/*
 * When the guard animation finishes, hides and clears its view and shows the static guardIv in its
 * place. Step, repeat and pause events are ignored.
 */
package com.example.other.author

import android.view.View
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGACallback

class GuardSvgaPlayCallback(
    private val svgaView: SVGAImageView,
    private val fragment: AuthorFragment
) : SVGACallback {
    override fun onStep(frame: Int, percentage: Double) {
    }

    override fun onRepeat() {
    }

    override fun onFinished() {
        svgaView.visibility = View.INVISIBLE
        svgaView.clear()
        fragment.binding?.guardIv?.visibility = View.VISIBLE
    }

    override fun onPause() {
    }
}
