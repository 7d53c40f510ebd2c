package com.example.config.view

import android.content.Context
import android.graphics.Color
import android.os.CountDownTimer
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.example.config.R
import java.util.Locale

/**
 * Floating recharge button: a coin icon, a label above it for the offer ([setNewExtraCoins]) and,
 * while a limited offer runs, the time left under it ([setCountDown]).
 */
open class RechargeImageButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val labelTv = TextView(context)
    private val countDownTv = TextView(context)
    private var timer: CountDownTimer? = null

    init {
        addView(ImageView(context).apply {
            setImageResource(R.drawable.coins)
            scaleType = ImageView.ScaleType.FIT_CENTER
        }, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        labelTv.apply {
            textSize = 10f
            setTextColor(Color.WHITE)
            setBackgroundColor(Color.parseColor("#E6FF3774"))
            gravity = Gravity.CENTER
            visibility = View.GONE
        }
        countDownTv.apply {
            textSize = 10f
            setTextColor(Color.WHITE)
            setBackgroundColor(Color.parseColor("#B3000000"))
            gravity = Gravity.CENTER
            visibility = View.GONE
        }
        addView(labelTv, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP or Gravity.CENTER_HORIZONTAL))
        addView(countDownTv, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL))
    }

    /** Shows [text] (the offer's coins, or a title) above the icon. */
    fun setNewExtraCoins(text: String) {
        labelTv.text = text
        labelTv.visibility = View.VISIBLE
    }

    /**
     * Counts [millis] down under the icon as HH:MM:SS. When it runs out, the countdown and the
     * offer label are hidden. A value of zero or less stops any countdown.
     */
    fun setCountDown(millis: Long) {
        timer?.cancel()
        timer = null
        if (millis <= 0) {
            stopCountDown()
            return
        }
        countDownTv.text = format(millis)
        countDownTv.visibility = View.VISIBLE
        timer = object : CountDownTimer(millis, 1000L) {
            override fun onTick(millisUntilFinished: Long) {
                countDownTv.text = format(millisUntilFinished)
            }

            override fun onFinish() {
                timer = null
                countDownTv.visibility = View.GONE
                labelTv.visibility = View.GONE
            }
        }.start()
    }

    fun isCountingDown(): Boolean = timer != null

    /** Stops the countdown and hides it; the label stays as set. */
    fun stopCountDown() {
        timer?.cancel()
        timer = null
        countDownTv.visibility = View.GONE
    }

    private fun format(millis: Long): String {
        val total = millis / 1000
        return String.format(Locale.US, "%02d:%02d:%02d", total / 3600, total / 60 % 60, total % 60)
    }
}
