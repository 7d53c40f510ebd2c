package com.example.config.view

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/**
 * Ring that fills clockwise from the top: the track in the normal colour, the filled part in the
 * progress colour. [animateProgress] fills it to a value out of 100 and reports each step to the
 * listener set with [setOnChangeListener].
 */
class CircleProgressView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    fun interface OnChangeListener {
        fun onChange(value: Float, max: Float)
    }

    private val max = 100f
    private var progress = 0f
    private var listener: OnChangeListener? = null
    private var animator: ValueAnimator? = null
    private val stroke = 4f * resources.displayMetrics.density
    private val rect = RectF()
    private val normalPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = stroke
        color = Color.LTGRAY
    }
    private val progressPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = stroke
        strokeCap = Paint.Cap.ROUND
        color = Color.BLUE
    }

    fun setNormalColor(color: Int) {
        normalPaint.color = color
        invalidate()
    }

    fun setProgressColor(color: Int) {
        progressPaint.color = color
        invalidate()
    }

    fun setOnChangeListener(listener: OnChangeListener?) {
        this.listener = listener
    }

    /** Fills the ring from its current value to [target] (out of 100) in [duration] ms. */
    fun animateProgress(target: Int, duration: Int) {
        animator?.cancel()
        animator = ValueAnimator.ofFloat(progress, target.toFloat().coerceIn(0f, max)).apply {
            this.duration = duration.toLong()
            addUpdateListener {
                progress = it.animatedValue as Float
                listener?.onChange(progress, max)
                invalidate()
            }
            start()
        }
    }

    override fun onDetachedFromWindow() {
        animator?.cancel()
        super.onDetachedFromWindow()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val half = stroke / 2
        rect.set(paddingLeft + half, paddingTop + half, width - paddingRight - half, height - paddingBottom - half)
        canvas.drawArc(rect, 0f, 360f, false, normalPaint)
        canvas.drawArc(rect, -90f, 360f * progress / max, false, progressPaint)
    }
}
