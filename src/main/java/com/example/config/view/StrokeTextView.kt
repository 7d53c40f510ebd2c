/*
 * Draws text with an outline by painting the same string once more with a stroke-style paint
 * before the normal text is drawn on top. Every constructor builds that paint, and setStrokeColor
 * changes its colour later. onDraw copies the view's current text size and typeface into the paint
 * so that the outline lines up with the fill.
 */
package com.example.config.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.example.config.dpToPx

class StrokeTextView : AppCompatTextView {
    constructor(context: Context) : super(context, null) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs, 0) {
        init()
    }
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init()
    }
    private var strokePaint: Paint? = null
    private fun init() {
        strokePaint = Paint().apply {
            style = Paint.Style.STROKE
        }
        strokePaint?.strokeWidth = 3f.dpToPx()
        strokePaint?.color = Color.WHITE
        strokePaint?.isAntiAlias = true
    }

    /** Colour of the outline drawn behind the text; white until set. */
    fun setStrokeColor(color: Int) {
        strokePaint?.color = color
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        // Draw the outline first so the regular text is painted on top of it
        strokePaint?.let {
            it.textSize = textSize
            it.typeface = typeface
            val text = text.toString()
            // The x position comes only from the view width and the measured text width, so the
            // outline is centred. For example, a width of 200 px and text 120 px wide give x = 40.
            val x = (width - it.measureText(text)) / 2
            val y = baseline.toFloat()
            canvas.drawText(text, x, y, it)
        }
        super.onDraw(canvas)
    }
}
