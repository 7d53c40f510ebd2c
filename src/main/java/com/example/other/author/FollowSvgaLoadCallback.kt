package com.example.other.author

import android.view.View
import com.opensource.svgaplayer.SVGAImageView
import o6.f_2
import o6.i_2

class FollowSvgaLoadCallback(
    private val svgaView: SVGAImageView,
    private val fragment: AuthorFragment
) : f_2.d_2 {
    override fun b(videoItem: i_2) {
        svgaView.visibility = View.VISIBLE
        svgaView.loops = 1
        svgaView.videoItem = videoItem
        svgaView.w(0, true)
    }

    /**
     * Ends in the same layout as FollowSvgaPlayCallback.a(); keep the two in step.
     */
    override fun a() {
        svgaView.visibility = View.INVISIBLE
        fragment.binding?.followCl?.visibility = View.GONE
        val girl = fragment.presenter.girl
        val guardExpireDays = girl?.loveInfo?.guardExpireDays
        // For example, "3" hides both buttons, while "0" or "" calls showGuardBtn.
        if (!guardExpireDays.isNullOrEmpty() && Integer.parseInt(guardExpireDays) > 0) {
            fragment.binding?.videoCallCl?.visibility = View.GONE
            fragment.binding?.guardCl?.visibility = View.GONE
        } else {
            fragment.showGuardBtn()
        }
    }
}
