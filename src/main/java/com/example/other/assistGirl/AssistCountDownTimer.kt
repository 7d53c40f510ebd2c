/*
 * Counts down the given duration in one-second ticks, writing the formatted remaining time into
 * the holder's countdown text view.
 */
package com.example.other.assistGirl

import android.os.CountDownTimer
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.config.TimeUtils
import com.example.other.R

class AssistCountDownTimer(duration: Long, private var holder: BaseViewHolder) : CountDownTimer(duration, 1000) {


    override fun onTick(millisUntilFinished: Long) {
        holder.setText(R.id.assist_count_down_tv, TimeUtils.formatTimeSpaced(millisUntilFinished))
    }

    /**
     * Left empty, so the text keeps the value from the last tick once the time runs out.
     */
    override fun onFinish() {
    }
}
