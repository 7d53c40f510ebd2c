/*
 * Counts down once per second, writing the remaining time as minutes and seconds into the bound
 * row's price text, and tells the adapter's listener when time runs out.
 */
package com.example.other.liveroom.adapter

import android.os.CountDownTimer
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.config.R
import com.example.config.TimeUtils

public class FreeTicketTimer(
    private val holder: BaseViewHolder,
    private val adapter: ExternalGiftAdapter,
    millisUntilFinished: Long
) :
    CountDownTimer(millisUntilFinished, 1000) {
    override fun onTick(mil: Long) {
        val avilableStr = TimeUtils.formatMinuteSecond(mil)
        holder.setText(R.id.coins_tv, avilableStr)
    }

    override fun onFinish() {
        adapter.listener?.onCountdownFinished()
    }
}
