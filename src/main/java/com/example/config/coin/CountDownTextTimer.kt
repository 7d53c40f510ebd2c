/*
 * Shows a per-second minute:second countdown in a text view, then asks the adapter to rebind every
 * row once time runs out.
 */
package com.example.config.coin

import android.os.CountDownTimer
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.config.TimeUtils

class CountDownTextTimer(millisInFuture: Long, private val textView: TextView?, private val adapter: RecyclerView.Adapter<*>) :
    CountDownTimer(millisInFuture, 1000L) {
    override fun onFinish() {
        adapter.notifyDataSetChanged()
    }

    override fun onTick(millisUntilFinished: Long) {
        // The view must be non-null here, even though the constructor accepts null.
        textView!!.text = TimeUtils.formatMinuteSecond(millisUntilFinished)
    }
}
