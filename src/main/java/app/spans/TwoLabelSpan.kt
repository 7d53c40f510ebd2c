/*
 * Replaces its text range with a horizontal badge: a stretched background bitmap holding a left
 * label, a centre icon and a right label. Each label is drawn as an outlined fill. getSize
 * measures both labels, caches the total width and height, and forces the line metrics to that
 * height. draw reads those cached values, so it relies on getSize having run first. The text uses
 * its own paints, built from the constructor's sizes, not the host paint.
 */
package app.spans

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Typeface
import android.text.style.ReplacementSpan
import com.example.config.DensityUtils

class TwoLabelSpan(
    private val bgBitmap: Bitmap,
    private val centerBitmap: Bitmap,
    private val centerGap: Int = 18,
    private val minHeight: Int = 20,
    private val horizontalPadding: Int = 0,
    private val verticalPadding: Int = 0,
    private val iconSpacing: Int = 3,
    private val leftText: String,
    private val rightText: String,
    private val textSize: Float = 10f,
    private val typeface: Typeface? = null,
    private val fillColor: Int = Color.WHITE,
    private val strokeColor: Int = Color.BLACK,
    private val strokeWidth: Float = 1f,
) : ReplacementSpan() {

    // ----------------- 画笔 -----------------
    private val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        // The stroke paint traces the glyph outlines. draw paints it before the fill at the same
        // spot, so the fill covers the inner half of the stroke and leaves a strokeColor border.
        color = strokeColor
        style = Paint.Style.STROKE
        this.strokeWidth = DensityUtils.dp2px(this@TwoLabelSpan.strokeWidth).toFloat()
        textSize = DensityUtils.sp2px(this@TwoLabelSpan.textSize).toFloat()
        this@TwoLabelSpan.typeface?.let { this.typeface = it }
    }

    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = fillColor
        textSize = DensityUtils.sp2px(this@TwoLabelSpan.textSize).toFloat()
        style = Paint.Style.FILL
        this@TwoLabelSpan.typeface?.let { this.typeface = it }
    }

    // ----------------- 测量缓存 -----------------
    private var measuredWidth = 0
    /**
     * Both caches stay 0 until getSize runs, and draw uses them to size the background and centre
     * its contents.
     */
    private var measuredHeight = 0

    // ----------------- ReplacementSpan 实现 -----------------
    override fun getSize(
        paint: Paint,
        text: CharSequence,
        start: Int,
        end: Int,
        fm: Paint.FontMetricsInt?
    ): Int {
        // 1) 文本宽度
        val leftTextWidth = fillPaint.measureText(leftText)
        val rightTextWidth = fillPaint.measureText(rightText)

        // 2) 高度（文字高度 + 上下padding）
        val metrics = fillPaint.fontMetricsInt
        // top and bottom give the font's full extent. The larger of that and minHeight dp is kept,
        // then verticalPadding is added on each side as raw pixels. For example, 30px text, 20dp
        // at density 2 (40px) and padding 4 give 48.
        val textHeight = (metrics.bottom - metrics.top)
        val minPx = DensityUtils.dp2px(minHeight)
        measuredHeight = maxOf(textHeight, minPx) + 2 * verticalPadding

        // 3) 宽度 = 左padding + 左字 + 间距 + 中图 + 间距 + 右字 + 右padding
        measuredWidth = (horizontalPadding
                + leftTextWidth.toInt()
                + DensityUtils.dp2px(iconSpacing)
                + DensityUtils.dp2px(centerGap)
                + DensityUtils.dp2px(iconSpacing)
                + rightTextWidth.toInt()
                + horizontalPadding)

        // 4) 返回行高度 = 本span高度
        fm?.apply {
            // The line becomes a band of measuredHeight split evenly about the baseline. An odd
            // height loses one pixel to the integer halving.
            val half = measuredHeight / 2
            ascent = -half
            descent = half
            top = ascent
            bottom = descent
        }

        // Example at density 2 with horizontalPadding 0 and labels of 40px and 50px:
        // 0+40+6+36+6+50+0 = 138px. The padding is added unscaled, while the spacing and gap are
        // converted from dp.
        return measuredWidth
    }


    override fun draw(
        canvas: Canvas,
        text: CharSequence, start: Int, end: Int,
        x: Float, top: Int, y: Int, bottom: Int,
        paint: Paint
    ) {
        // 1) 背景矩形顶部（与文字垂直居中对齐）
        val metrics = fillPaint.fontMetricsInt                       // 负=上方
        // This value is the background's top edge: the text midline minus half the badge height.
        // For example, y 100, ascent -28, descent 8 and height 48 give 100 - 10 - 24 = 66.
        val baseline = y + (metrics.descent + metrics.ascent) / 2f - measuredHeight / 2f

        // 2) 背景图
        val bgRect = RectF(x, baseline, x + measuredWidth, baseline + measuredHeight)
        canvas.drawBitmap(bgBitmap, null, bgRect, null)

        // 3) 文本
        var curX = x + horizontalPadding
        // This is the spare space above the ascent-to-descent band inside the badge. Adding it and
        // subtracting ascent gives the baseline. Continuing the example, (48 - 36)/2 = 6, and 66 +
        // 6 + 28 = 100, which equals y.
        val textYOffset = (measuredHeight - (metrics.descent - metrics.ascent)) / 2f
        val drawBaselineText = baseline + textYOffset - metrics.ascent          // 文本基线

        canvas.drawText(leftText!!, curX, drawBaselineText, strokePaint)
        canvas.drawText(leftText!!, curX, drawBaselineText, fillPaint)

        // Advances by the fill paint's width of the label, the same measure getSize used.
        curX += fillPaint.measureText(leftText!!)
        curX += DensityUtils.dp2px(iconSpacing)

        // 4) 中间小图
        val iconW = DensityUtils.dp2px(16f).toFloat()
        val iconH = DensityUtils.dp2px(18f).toFloat()
        val iconY = baseline + (measuredHeight - iconH) / 2f   // 垂直按背景居中
        val centerRect = RectF(curX, iconY, curX + iconW, iconY + iconH)
        canvas.drawBitmap(centerBitmap, null, centerRect, null)

        // Moves past the icon and one spacing to where the right label starts.
        curX += iconW
        curX += DensityUtils.dp2px(iconSpacing)

        // 5) 右文字
        canvas.drawText(rightText!!, curX, drawBaselineText, strokePaint)
        canvas.drawText(rightText!!, curX, drawBaselineText, fillPaint)
    }
}
