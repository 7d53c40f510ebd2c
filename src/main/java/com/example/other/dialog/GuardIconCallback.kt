/*
 * When the guard icon animation finishes, hides and clears the animation view and shows the static
 * guard icon in its place.
 */
package com.example.other.dialog

import android.view.View
import androidx.core.view.isVisible
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGACallback

class GuardIconCallback(
    private val view: SVGAImageView,
    private val dialog: LiveRoomProfileBottomSheetDialog
) : SVGACallback {

    override fun onStep(frame: Int, percentage: Double) {}
    override fun onRepeat() {}
    override fun onPause() {}

    override fun onFinished() {
        view.visibility = View.INVISIBLE
        view.clear()
        // GuardIconVideoCallback's parse-error path ends with the icon visible in the same way.
        dialog.binding?.guardIv?.isVisible = true
    }
}
