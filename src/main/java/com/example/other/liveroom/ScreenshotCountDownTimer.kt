/*
 * Captures a screenshot of the push stream on every tick after the first. The tick interval is
 * taken from the Ref once, at construction. The total length of Int.MAX_VALUE ms, about 24.8 days,
 * makes the timer run until it is cancelled.
 */
package com.example.other.liveroom

import android.os.CountDownTimer
import com.example.config.DebugLogger
import kotlin.jvm.internal.Ref

class ScreenshotCountDownTimer(
    interval: Ref.LongRef,
    private val activity: LiveRoomActivity,
    private val screenshotCount: Ref.IntRef
) : CountDownTimer(Int.MAX_VALUE.toLong(), interval.element) {

    override fun onTick(millisUntilFinished: Long) {
        DebugLogger.info(activity.TAG, "screenshotCount:" + screenshotCount.element + "  millisUntilFinished:" + millisUntilFinished)
        //第一次tick不截图，之后截图推流地址
        if (screenshotCount.element > 0) {
            activity.saveScreenshotFromPushStream()
        }
        // The counter is shared through the Ref, so the caller can see how many ticks have passed.
        // Setting it back to 0 skips the next capture.
        screenshotCount.element++
    }

    override fun onFinish() {
    }
}
