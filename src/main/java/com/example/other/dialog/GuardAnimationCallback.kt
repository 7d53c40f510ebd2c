/*
 * Hides and clears the guard animation when it finishes, and always hides the follow button. It
 * then decides the guard and call buttons: an active guard hides both, and otherwise the dialog's
 * showGuardBtn runs.
 */
package com.example.other.dialog

import android.view.View
import androidx.core.view.isVisible
import com.example.config.model.Girl
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGACallback

class GuardAnimationCallback(
    private val view: SVGAImageView,
    private val dialog: LiveRoomProfileBottomSheetDialog,
    private val girl: Girl?
) : SVGACallback {

    override fun onStep(frame: Int, percentage: Double) {}
    override fun onRepeat() {}
    override fun onPause() {}

    override fun onFinished() {
        view.visibility = View.INVISIBLE
        view.clear()
        dialog.binding?.followCl?.isVisible = false

        // An active guard hides the call and guard buttons
        val expireDays = girl!!.loveInfo?.guardExpireDays
        // guardExpireDays is a string, so "3" counts as active, while "0", null or empty falls
        // through to showGuardBtn.
        if (!expireDays.isNullOrEmpty() && expireDays.toInt() > 0) {
            dialog.binding?.videoCallCl?.isVisible = false
            dialog.binding?.guardCl?.isVisible = false
            return
        }
        
        dialog.showGuardBtn()
    }
}
