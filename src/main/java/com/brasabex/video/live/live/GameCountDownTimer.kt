package com.brasabex.video.live.live

import android.os.CountDownTimer

/**
 * Shows the game animation of a video chat once per [interval] for [millis]; it stops with the
 * screen.
 */
class GameCountDownTimer(
    private val activity: LiveActivity,
    millis: Long,
    interval: Long
) : CountDownTimer(millis, interval) {
    override fun onTick(millisUntilFinished: Long) {
        if (activity.isFinishing || activity.isDestroyed) {
            cancel()
            return
        }
        activity.showGameAnimate()
    }

    override fun onFinish() {}
}
