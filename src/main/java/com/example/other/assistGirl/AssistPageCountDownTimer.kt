package com.example.other.assistGirl

import android.os.CountDownTimer
import com.example.config.TimeUtils

/**
 * Ticks every 1000 ms, writing the remaining time to countDownTv; onFinish leaves the last text
 * shown.
 */
class AssistPageCountDownTimer(
    millisInFuture: Long,
    private val fragment: AssistGirlFragment
) : CountDownTimer(millisInFuture, 1000) {

    override fun onTick(millisUntilFinished: Long) {
        fragment.binding?.countDownTv?.text = TimeUtils.formatDaysHoursMinutes(millisUntilFinished)
    }

    override fun onFinish() {
    }
}
