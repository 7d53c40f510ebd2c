/*
 * Counts down a special offer once a second, showing the remaining time as a clock string. When it
 * reaches zero, it hides the offer view.
 */
package com.example.other.liveroom

import android.os.CountDownTimer
import android.view.View
import com.example.config.TimeUtils

class SpecialOfferCountDownTimer(
    millisInFuture: Long,
    private val activity: LiveRoomActivity
) : CountDownTimer(millisInFuture, 1000L) {

    override fun onTick(millisUntilFinished: Long) {
        activity.binding?.specialTime?.text = TimeUtils.formatClockUtc(millisUntilFinished)
    }

    override fun onFinish() {
        activity.binding?.specialOfferNew?.visibility = View.GONE
    }
}
