/*
 * Counts down the free-match wait in one-second ticks, writing the remaining time into the
 * fragment's countdown label, and clears the fragment's timer reference when done.
 */
package com.brasabex.video.live

import android.os.CountDownTimer
import com.example.config.TimeUtils

class FreeEndTimer(millis: Long, private val fragment: MatchXFragment) :
        CountDownTimer(millis, 1000) {

        override fun onFinish() {
            fragment.freeEndTimer = null
        }

        override fun onTick(millisUntilFinished: Long) {
            fragment.tv_free_count_down?.text = TimeUtils.formatTimeSpaced(millisUntilFinished)
        }
    }
