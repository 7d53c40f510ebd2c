package com.example.config.view

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * TextView showing a counter: [setNumber] counts the shown number up (or down) to the new value
 * over one second.
 */
class RunTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {

    private var shown = 0
    private var animator: ValueAnimator? = null

    fun setNumber(number: Int) {
        animator?.cancel()
        animator = ValueAnimator.ofInt(shown, number).apply {
            duration = 1000L
            addUpdateListener {
                shown = it.animatedValue as Int
                text = shown.toString()
            }
            start()
        }
    }

    override fun onDetachedFromWindow() {
        animator?.cancel()
        super.onDetachedFromWindow()
    }
}
