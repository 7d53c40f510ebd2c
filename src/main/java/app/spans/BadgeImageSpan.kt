/*
 * Draws an inline badge: a background drawable stretched to fit a small icon plus a short label,
 * centred vertically on the surrounding text line. The constructor fixes the label, its colour,
 * the paint and a one-line StaticLayout once. getSize reports the badge width and narrows the
 * line's font metrics to the 14dp badge height. draw then paints the background, the icon bitmap
 * and the label from the same x. If the given text is empty, the label falls back to "buy".
 */
package app.spans

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.text.TextUtils
import android.text.style.ImageSpan
import androidx.core.content.res.ResourcesCompat
import com.example.config.DensityUtils
import com.example.config.R

class BadgeImageSpan(
    private val context: Context,
    text: String,
    textColor: Int,
    private val drawableResId: Int,
    verticalAlignment: Int,
    private val iconResId: Int
) : ImageSpan(context, drawableResId, verticalAlignment) {

    /**
     * These are defaults, kept when the constructor's text is empty or its colour is zero.
     */
    private var text = "buy"
    private var textColor = 0

    private val textSize: Int
    private val verticalOffset: Float

    private val textPaint: TextPaint
    private val textLayout: StaticLayout


    init {
        if (!TextUtils.isEmpty(text)) {
            this.text = text
        }
        // A zero colour leaves textColor at 0, which is fully transparent in ARGB.
        if (textColor != 0) {
            this.textColor = textColor
        }
        textSize = DensityUtils.sp2px(8f)
        // This negative offset is added before the halving in draw, so the label moves up by 1dp.
        verticalOffset = DensityUtils.dp2px(-2f).toFloat()
        textPaint = TextPaint()
        textPaint.isAntiAlias = true
        textPaint.color = this.textColor
        textPaint.textSize = textSize.toFloat()
        textPaint.typeface = ResourcesCompat.getFont(context, R.font.metropolis_extrabold)
        // The layout width is the measured label width plus one pixel, so truncation by toInt
        // cannot force a line wrap.
        val textWidth = Layout.getDesiredWidth(this.text, 0, this.text.length, textPaint).toInt() + 1
        textLayout = StaticLayout(
            this.text,
            textPaint,
            textWidth,
            Layout.Alignment.ALIGN_CENTER,
            1f, 0.0f, false
        )
    }

    override fun draw(
        canvas: Canvas, text: CharSequence, start: Int, end: Int,
        x: Float, top: Int, y: Int, bottom: Int, paint: Paint
    ) {
        // The label's tight glyph bounds, not the layout width, decide the background width.
        val textBounds = Rect()
        textPaint.getTextBounds(this.text, 0, this.text.length, textBounds)
        val textWidth = textBounds.width()
        val textHeight = textBounds.height()

        val d = drawable ?: return

        // The background width is the 14dp icon plus a 3dp left inset plus 6dp of trailing space
        // plus the label width. At density 2 with a 30px label this gives 28+6+12+30 = 76px wide
        // and 28px tall.
        d.setBounds(
            0, 0,
            (DensityUtils.dp2px(14f) + DensityUtils.dp2px(3f) + DensityUtils.dp2px(6f) + textWidth),
            DensityUtils.dp2px(14f)
        )
        canvas.save()
        var transY = y
        val fm = paint.fontMetricsInt
        // ascent is negative and descent positive relative to the baseline y, so their half-sum is
        // the text midline, and subtracting half the badge height gives its top. For example,
        // ascent -30, descent 8 and badge 28 give y + (-50)/2 = y - 25.
        transY = (transY
                + ((fm.ascent + fm.descent - d.bounds.bottom) / 2)
                )
        canvas.translate(x, transY.toFloat())
        d.draw(canvas)

        val bitmap: Bitmap =
            BitmapFactory.decodeResource(context.resources, iconResId)
        // The icon is scaled into a 14dp square that runs from 3dp to 17dp along the background's
        // left side.
        canvas.drawBitmap(bitmap, null,
                Rect(DensityUtils.dp2px(3f),
                    DensityUtils.dp2px(0f),
                    DensityUtils.dp2px(17f),
                    DensityUtils.dp2px(14f)), null)
        canvas.restore()

        canvas.save()
        var transYT = y.toFloat()
        val fmT = fm
        // The label's glyph height is centred on the same midline, then shifted by verticalOffset.
        transYT = (transYT
                + ((fmT.ascent + fmT.descent - textHeight + verticalOffset) / 2)
                )
        // The label starts right after the icon, at x plus 3dp plus 14dp.
        canvas.translate(x + DensityUtils.dp2px(3f) + DensityUtils.dp2px(14f), transYT)
        textLayout.draw(canvas)
        canvas.restore()
    }

    /**
     * Each call inflates a fresh drawable from the resource, so bounds set in draw apply only to
     * the instance fetched there.
     */
    override fun getDrawable(): Drawable? {
        return context.getDrawable(drawableResId)
    }

    @Override
    override fun getSize(
        paint: Paint, text: CharSequence, start: Int, end: Int, fm: Paint.FontMetricsInt?
    ): Int {
        val textBounds = Rect()
        textPaint.getTextBounds(this.text, 0, this.text.length, textBounds)

        val drawable = drawable
        // With no drawable, the width is the label's right bound alone and the line metrics are
        // left as they are.
        if (drawable == null) {
            return textBounds.right
        }

        // fm is non-null when the line height is being measured. Its ascent and descent become a
        // 14dp band centred on the paint's midline. For example, ascent -30 and descent 8 give
        // fontHeight 38 and centerY -11, so with a 28px badge the new ascent is -25 and the new
        // descent is 3.
        if (fm != null) {
            val fontMetricsInt = paint.fontMetricsInt
            val fontHeight = fontMetricsInt.descent - fontMetricsInt.ascent
            val drHeight = DensityUtils.dp2px(14f)
            val centerY: Int = fontMetricsInt.ascent + fontHeight / 2

            fm.ascent = centerY - drHeight / 2
            fm.descent = centerY + drHeight / 2
            fm.top = fm.ascent
            fm.bottom = fm.descent
        }


        // The reported width is the label's right bound plus 14dp, 3dp and 8dp.
        return textBounds.right + DensityUtils.dp2px(14f) + DensityUtils.dp2px(3f) + DensityUtils.dp2px(8f)
    }

}
