/*
 * Shifts the covered text vertically by a fixed pixel amount, in both measuring and drawing, so
 * layout and rendering agree.
 */
package live.room.spans

import android.text.TextPaint
import android.text.style.MetricAffectingSpan

/**
 * 基线偏移 Span：向上/向下移动文字。
 * @param verticalOffsetPx 垂直偏移（像素），正数向下，负数向上
 */
class BaselineOffsetSpan(private val verticalOffsetPx: Int) : MetricAffectingSpan() {
    override fun updateDrawState(tp: TextPaint) {
        // The offset is added rather than assigned, so shifts from nested spans add up.
        tp.baselineShift += verticalOffsetPx
    }

    override fun updateMeasureState(tp: TextPaint) {
        tp.baselineShift += verticalOffsetPx
    }
}
