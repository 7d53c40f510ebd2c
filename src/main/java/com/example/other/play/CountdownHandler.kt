/*
 * Drives the on-screen countdown: every 1000 ms it writes the remaining time, formatted by
 * TimeUtils.formatClockUtc, into countDownTv, and on expiry tells the presenter.
 */
package com.example.other.play

import android.os.CountDownTimer
import com.example.config.TimeUtils

class CountdownHandler    // 每秒触发一次
    (seconds: Long, private val activity: PlayVideoNewActivity) : CountDownTimer(seconds, 1000) {

    override fun onTick(millisUntilFinished: Long) {
        activity.binding?.let {
            val countDownTv = it.countDownTv
            countDownTv?.let {
                it.text = TimeUtils.formatClockUtc(millisUntilFinished)
            }
        }
    }

    override fun onFinish() {
        activity.presenter?.onCountdownFinish()
    }
}
