/*
 * Moves the covered text up or down by a fixed pixel amount, during both measuring and drawing, so
 * line metrics match what is drawn.
 */
package live.room.spans

import android.text.TextPaint
import android.text.style.MetricAffectingSpan

/**
 * 基线偏移 Span，支持垂直移动文字
 * @param verticalOffsetPx 垂直偏移量（像素），正数向下偏移，负数向上偏移
 */
class BaselineShiftSpan(private val verticalOffsetPx: Int) : MetricAffectingSpan() {
    override fun updateDrawState(tp: TextPaint) {
        // The offset is added to the current shift, so overlapping shift spans add up.
        tp.baselineShift += verticalOffsetPx
    }

    override fun updateMeasureState(tp: TextPaint) {
        tp.baselineShift += verticalOffsetPx
    }
}
