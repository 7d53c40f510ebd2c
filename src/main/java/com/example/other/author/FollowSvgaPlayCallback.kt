/*
 * When the follow animation finishes, hides and clears it and removes the follow row. The guard
 * days then decide whether the call and guard rows are hidden or the guard button is shown.
 */
package com.example.other.author

import android.view.View
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGACallback

class FollowSvgaPlayCallback(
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
        fragment.binding?.followCl?.visibility = View.GONE
        val girl = fragment.presenter.girl
        val guardExpireDays = girl?.loveInfo?.guardExpireDays
        // For example, "7" hides both rows, while null or "0" calls showGuardBtn.
        if (!guardExpireDays.isNullOrEmpty() && Integer.parseInt(guardExpireDays) > 0) {
            fragment.binding?.videoCallCl?.visibility = View.GONE
            fragment.binding?.guardCl?.visibility = View.GONE
        } else {
            fragment.showGuardBtn()
        }
    }

    override fun onPause() {
    }
}
