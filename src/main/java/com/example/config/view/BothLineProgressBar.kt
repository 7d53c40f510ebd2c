package com.example.config.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator

/**
 * Time bar made of two lines that run out from the ends towards the centre. [startProgress]
 * shrinks them over the given time and then calls the finish listener; [stopProgress] stops
 * without calling it.
 */
class BothLineProgressBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    fun interface OnBothLineProgressFinishListener {
        fun onFinish()
    }

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#FF4444") }
    /** Part of each line still left, from 1 (full) to 0. */
    private var remaining = 1f
    private var leftWeight = 1
    private var rightWeight = 1
    private var animator: ValueAnimator? = null
    private var finishListener: OnBothLineProgressFinishListener? = null

    /** Colour of the lines, as "#RRGGBB". */
    fun setPorgressColor(color: String) {
        paint.color = Color.parseColor(color)
        invalidate()
    }

    fun setOnBothLineProgressFinishListener(listener: OnBothLineProgressFinishListener?) {
        finishListener = listener
    }

    /**
     * Runs the bar down over [duration] ms. [leftWeight] and [rightWeight] share the width
     * between the left and the right line (1 and 1: half each).
     */
    fun startProgress(duration: Long, leftWeight: Int, rightWeight: Int) {
        animator?.cancel()
        this.leftWeight = leftWeight.coerceAtLeast(0)
        this.rightWeight = rightWeight.coerceAtLeast(0)
        remaining = 1f
        animator = ValueAnimator.ofFloat(1f, 0f).apply {
            this.duration = duration
            interpolator = LinearInterpolator()
            addUpdateListener {
                remaining = it.animatedValue as Float
                invalidate()
            }
            addListener(object : AnimatorListenerAdapter() {
                private var cancelled = false
                override fun onAnimationCancel(animation: Animator) {
                    cancelled = true
                }

                override fun onAnimationEnd(animation: Animator) {
                    if (!cancelled) finishListener?.onFinish()
                }
            })
            start()
        }
    }

    fun stopProgress() {
        animator?.cancel()
        animator = null
        remaining = 1f
        invalidate()
    }

    override fun onDetachedFromWindow() {
        stopProgress()
        super.onDetachedFromWindow()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val total = (leftWeight + rightWeight).takeIf { it > 0 } ?: return
        val w = width.toFloat()
        val h = height.toFloat()
        val leftLen = w * leftWeight / total * remaining
        val rightLen = w * rightWeight / total * remaining
        canvas.drawRect(0f, 0f, leftLen, h, paint)
        canvas.drawRect(w - rightLen, 0f, w, h, paint)
    }
}
