/*
 * Runs the given callback once when the countdown ends; the one-second ticks are ignored.
 */
package com.brasabex.video.live.live

import android.os.CountDownTimer
import com.example.config.DebugLogger

class FinishCallbackTimer(
    timer: Long,
    private val callback: () -> Unit) :
    CountDownTimer(timer, 1000) {
    override fun onTick(millisUntilFinished: Long) {}

    override fun onFinish() {
        DebugLogger.debug("test_progress", "onFinishTimer: ")
        callback()
    }
}
