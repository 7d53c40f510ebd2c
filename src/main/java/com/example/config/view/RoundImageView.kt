package com.example.config.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/**
 * ImageView clipped to a rounded rectangle ([setCornerRadius], 8 dp until set) or, after
 * isCircle(true), to a circle.
 */
open class RoundImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    private var circle = false
    private var cornerRadius = 8f * resources.displayMetrics.density
    private val clipPath = Path()
    private val rect = RectF()

    /** Clips the image to a circle when [circle] is true, to the rounded rectangle otherwise. */
    fun isCircle(circle: Boolean) {
        this.circle = circle
        invalidate()
    }

    /** Corner radius in pixels; 0 draws square corners. */
    fun setCornerRadius(radius: Int) {
        cornerRadius = radius.toFloat()
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        rect.set(0f, 0f, width.toFloat(), height.toFloat())
        clipPath.reset()
        if (circle) {
            clipPath.addCircle(width / 2f, height / 2f, minOf(width, height) / 2f, Path.Direction.CW)
        } else {
            clipPath.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW)
        }
        canvas.save()
        canvas.clipPath(clipPath)
        super.onDraw(canvas)
        canvas.restore()
    }
}
