package com.example.config.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/**
 * Image of a chat bubble sent by the other side: every corner rounded except the top-left one,
 * where the bubble points at the sender's avatar.
 */
class CornerViewLeftImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    private val radius = 12f * resources.displayMetrics.density
    private val clipPath = Path()
    private val rect = RectF()

    override fun onDraw(canvas: Canvas) {
        rect.set(0f, 0f, width.toFloat(), height.toFloat())
        clipPath.reset()
        // Radii pairs: top-left, top-right, bottom-right, bottom-left.
        clipPath.addRoundRect(
            rect, floatArrayOf(0f, 0f, radius, radius, radius, radius, radius, radius), Path.Direction.CW
        )
        canvas.save()
        canvas.clipPath(clipPath)
        super.onDraw(canvas)
        canvas.restore()
    }
}
