/*
 * Plays the parsed guard icon animation once from the first frame. If parsing fails, it hides the
 * animation view and shows the static guard icon instead.
 */
package com.example.other.dialog

import android.view.View
import androidx.core.view.isVisible
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity

class GuardIconVideoCallback(private val view: SVGAImageView,
                                     private val dialog: LiveRoomProfileBottomSheetDialog
) : SVGAParser.ParseCompletion {

    override fun onComplete(videoItem: SVGAVideoEntity) {
        view.isVisible = true
        view.loops = 1
        view.setVideoItem(videoItem)
        // The true argument starts playback from frame 0.
        view.stepToFrame(0, true)
    }

    override fun onError() {
        view.visibility = View.INVISIBLE
        dialog.binding?.guardIv?.isVisible = true
    }
}
