package com.example.config.view

import android.content.Context
import android.graphics.LinearGradient
import android.graphics.Shader
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * TextView whose text is painted with a left-to-right gradient of [setColors]'s colours at the
 * given stops (0 to 1 across the view's width).
 */
class GradientTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {

    private var colors: IntArray? = null
    private var positions: FloatArray? = null

    fun setColors(colors: IntArray, positions: FloatArray) {
        this.colors = colors
        this.positions = positions
        applyGradient(width)
        invalidate()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        applyGradient(w)
    }

    private fun applyGradient(w: Int) {
        val c = colors ?: return
        paint.shader = if (w > 0) {
            LinearGradient(0f, 0f, w.toFloat(), 0f, c, positions, Shader.TileMode.CLAMP)
        } else null
    }
}
