/*
 * Draws a text string centred on top of a drawable, and places the pair as one inline image
 * centred on the text line. The init block builds a centre-aligned paint and fixes the drawable's
 * size in pixels from the dp arguments. getSize narrows the line metrics to the drawable height,
 * and draw paints the drawable and then the text over its middle.
 */
package app.spans

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.text.TextPaint
import android.text.style.ImageSpan
import androidx.core.content.res.ResourcesCompat
import com.example.config.DensityUtils
import com.example.config.R

class IconTextSpan(
    private val context: Context,
    private val text: String,
    textColor: Int,
    textSize: Float,
    resId: Int,
    verticalAlignment: Int,
    drawableWidth: Float,
    drawableHeight: Float,
) : ImageSpan(context, resId, verticalAlignment) {
    private val textPaint: TextPaint
    /**
     * This is null when the resource cannot be loaded. In that case draw paints only the text at
     * the span origin, and getSize returns the text width.
     */
    private val drawable: Drawable?

    init {
        textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
            color = textColor
            this.textSize = DensityUtils.sp2px(textSize).toFloat()
            typeface = ResourcesCompat.getFont(context, R.font.metropolis_extrabold)
            // CENTER alignment makes drawText's x the horizontal centre, so passing half the
            // drawable width centres the text on it.
            textAlign = Paint.Align.CENTER
        }
        drawable = context.getDrawable(resId)?.apply {
            setBounds(0, 0, DensityUtils.dp2px(drawableWidth), DensityUtils.dp2px(drawableHeight))
        }
    }

    override fun draw(
        canvas: Canvas, text: CharSequence, start: Int, end: Int,
        x: Float, top: Int, y: Int, bottom: Int, paint: Paint,
    ) {
        canvas.run {
            save()
            val d = drawable
            val fm = paint.fontMetricsInt
            // The text midline minus half the drawable height gives the drawable's top. With no
            // drawable, the height counts as 0.
            translate(x, (y + ((fm.ascent + fm.descent - (d?.bounds?.bottom ?: 0)) / 2)).toFloat())
            d?.draw(this)
            // The y value is a baseline: half the drawable height minus the mean of descent and
            // ascent. For example, height 40, ascent -20 and descent 6 give 20 + 7 = 27.
            drawText(this@IconTextSpan.text, (d?.bounds?.run { width() } ?: 0) / 2f,
                (d?.bounds?.run { height() } ?: 0) / 2f - (textPaint.descent() + textPaint.ascent()) / 2, textPaint)
            restore()
        }
    }

    override fun getDrawable(): Drawable? = drawable

    @Override
    override fun getSize(
        paint: Paint, sequence: CharSequence?, start: Int, end: Int, fm: Paint.FontMetricsInt?,
    ): Int {
        val viewTextBounds = Rect()
        textPaint.getTextBounds(text, 0, text.length, viewTextBounds)
        val d = drawable
        d ?: return viewTextBounds.right
        // Uses the same centring as draw: ascent and descent are set half the drawable height
        // either side of the paint's midline.
        fm?.run {
            val mPaintFmInt = paint.fontMetricsInt
            val mFontHeight = mPaintFmInt.descent - mPaintFmInt.ascent
            val mDrSize = d.bounds.bottom
            val centerY: Int = mPaintFmInt.ascent + mFontHeight / 2
            ascent = centerY - mDrSize / 2
            descent = centerY + mDrSize / 2
            top = ascent
            bottom = descent
        }

        // The width is the drawable's right bound alone, so any text wider than the drawable is
        // not counted.
        return drawable?.bounds?.right ?: 0
    }

}
