/*
 * Shows a formatted counter in tvSkillTime while the countdown runs, making the view visible on
 * the first tick and hiding it when finished.
 */
package com.brasabex.video.live.live

import android.os.CountDownTimer
import android.view.View
import com.example.config.TimeUtils
import kotlin.jvm.internal.Ref

class SkillCountDownTimer(
    private val counter: Ref.IntRef,
    private val activity: LiveActivityMatchX,
    millise: Long
) : CountDownTimer(millise, 1000) {

    override fun onTick(l: Long) {
        val text = TimeUtils.formatDuration(counter.element)
        activity.binding?.tvSkillTime?.text = text
        if (activity.binding?.tvSkillTime?.visibility == View.GONE) {
            activity.binding?.tvSkillTime?.visibility = View.VISIBLE
        }
        // The counter is decremented after display, so 10 shows 10, then 9, then 8. Because it is
        // an IntRef, the creator sees the updated value.
        counter.element--
    }

    override fun onFinish() {
        activity.binding?.tvSkillTime?.visibility = View.GONE
    }

}
