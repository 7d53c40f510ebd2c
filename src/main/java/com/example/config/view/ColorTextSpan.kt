package com.example.config.view

import android.graphics.Color
import android.text.TextPaint
import android.text.style.MetricAffectingSpan

/**
 * Colours text with [color] (a "#RRGGBB" string) and sets its size to [textSize] pixels; a size
 * of zero or less keeps the text's own size.
 */
class ColorTextSpan(textSize: Number, color: String) : MetricAffectingSpan() {
    private val size = textSize.toFloat()
    private val colorInt = Color.parseColor(color)

    override fun updateDrawState(tp: TextPaint) {
        updateMeasureState(tp)
        tp.color = colorInt
    }

    override fun updateMeasureState(tp: TextPaint) {
        if (size > 0f) {
            tp.textSize = size
        }
    }
}
