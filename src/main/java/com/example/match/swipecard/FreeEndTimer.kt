/*
 * Counts down from the given time in one-second ticks, writing the remaining time into the
 * fragment's countdown text; when it ends it hides the end panel, asks the presenter for a new
 * list and clears the fragment's timer reference.
 */
package com.example.match.swipecard

import android.os.CountDownTimer
import android.view.View
import com.example.config.ThreadUtil
import com.example.config.TimeUtils

class FreeEndTimer(
    millisInFuture: Long,
    private val fragment: SwipeCardFragment2
) : CountDownTimer(millisInFuture, 1000) {

    override fun onTick(millisUntilFinished: Long) {
        fragment.tv_free_count_down?.text = TimeUtils.formatTimeSpaced(millisUntilFinished)
    }

    override fun onFinish() {
        ThreadUtil.runOnMainThread { fragment.cl_free_end_root?.visibility = View.GONE }
        fragment.presenter.loadList()
        fragment.freeEndTimer = null
    }
}
