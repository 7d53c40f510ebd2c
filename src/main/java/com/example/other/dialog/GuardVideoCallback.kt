/*
 * Plays the parsed guard animation once from the first frame. If parsing fails, it hides the view
 * and the follow button, then makes the same guard and call button choice that
 * GuardAnimationCallback makes when playback ends.
 */
package com.example.other.dialog

import android.view.View
import androidx.core.view.isVisible
import com.example.config.model.Girl
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity

class GuardVideoCallback(
    private val view: SVGAImageView,
    private val dialog: LiveRoomProfileBottomSheetDialog,
    private val girl: Girl
) : SVGAParser.ParseCompletion {

    override fun onComplete(videoItem: SVGAVideoEntity) {
        view.isVisible = true
        view.loops = 1
        view.setVideoItem(videoItem)
        view.stepToFrame(0, true)
    }

    override fun onError() {
        view.visibility = View.INVISIBLE
        dialog.binding?.followCl?.isVisible = false

        // With no loveInfo the guard counts as inactive, and showGuardBtn runs.
        if (girl.loveInfo != null) {
            // An active guard hides the call and guard buttons
            val expireDays = girl.loveInfo?.guardExpireDays
            if (!expireDays.isNullOrEmpty() && expireDays.toInt() > 0) {
                dialog.binding?.videoCallCl?.isVisible = false
                dialog.binding?.guardCl?.isVisible = false
                return
            }
        }
        dialog.showGuardBtn()
    }
}
