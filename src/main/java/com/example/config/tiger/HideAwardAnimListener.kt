/*
 * When an animation ends, this schedules the fragment's hiding of the big-award coin animation on
 * view with duration, on the main thread after delay. Cancel and repeat do nothing, so a cancelled
 * animation never triggers the hide.
 */
package com.example.config.tiger

import android.animation.Animator
import android.widget.TextView
import com.example.config.ThreadUtil

internal class HideAwardAnimListener(
    private val delay: Long,
    private val fragment: TigerFragment,
    private val view: TextView,
    private val duration: Long
) : Animator.AnimatorListener {
    override fun onAnimationStart(animation: Animator) {}
    override fun onAnimationEnd(animation: Animator) {
         ThreadUtil.runOnMainThreadDelayed({
            fragment.hideBigAwardCoinAnim(view, duration)
        }, delay)
    }

    override fun onAnimationCancel(animation: Animator) {}
    override fun onAnimationRepeat(animation: Animator) {}
}
