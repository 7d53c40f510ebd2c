/*
 * Shows a white countdown of seconds centered over a clock icon, driven by the CountDownTimer held
 * in countDownClock. setCountDownMills starts or restarts the countdown, and release cancels it.
 */
package com.example.config.view

import android.content.Context
import android.graphics.Color
import android.os.CountDownTimer
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity

import androidx.appcompat.widget.AppCompatTextView

import com.example.config.DensityUtils
import com.example.config.R

import kotlin.jvm.JvmOverloads

class LiveClockView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    AppCompatTextView(context, attrs, defStyleAttr) {

    var countDownClock: CountDownTimer? = null


    init {
        setBackgroundResource(R.drawable.icon_clock)
        gravity = Gravity.CENTER
        setTextColor(Color.WHITE)
        setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtils.sp2px(12F).toFloat())
        // The left and top padding shift the digits within the icon background.
        setPadding(DensityUtils.dp2px(6F), DensityUtils.dp2px(8F), 0, 0)
    }

    fun setCountDownMills(remainSec: Int, onFinished: (() -> Unit)? = null) {
        // Input of zero or less returns early: no timer starts and onFinished is not called.
        if (remainSec <= 0)
            return
        text = "$remainSec"
        // Cancelling first stops an older timer, so two timers never write the text at once.
        countDownClock?.cancel()
        countDownClock = object : CountDownTimer(remainSec * 1000L, 1_000) {
            override fun onTick(millisUntilFinished: Long) {
                // Integer division truncates, so 9,999 ms left shows as 9.
                text = "${millisUntilFinished / 1_000}"
            }

            override fun onFinish() {
                visibility = INVISIBLE
                onFinished?.invoke()
            }
        }
        countDownClock?.start()


    }

    fun release() {
        // Cancelling does not run onFinish, so onFinished is not invoked.
        countDownClock?.cancel()
    }

}
