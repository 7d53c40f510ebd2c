/*
 * A pager tab title that draws its text twice in the same spot. The first pass fills the whole
 * view in textColor with normalTypeface. The second pass uses clipColor and selectedTypeface,
 * clipped to a strip whose width is progress times the view width, so the highlight sweeps across
 * the text as the page moves. onEnter and onLeave set the sweep direction and progress and then
 * redraw. onMeasure fills textBounds, which onDraw, the size calculations and the content edges
 * all reuse. init must run before any measuring or drawing, because paint starts null and every
 * use dereferences it with !!.
 */
package com.example.config.view.titles

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface

import com.example.config.DensityUtils

import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ClipPagerTitleView

class ClipPagerTitleViewNew(context: Context) : ClipPagerTitleView(context) {

    private var text: String? = null
    private var textColor = 0
    private var clipColor = 0
    private var leftToRight = false
    /**
     * Fraction of the view width covered by the highlight, from 0 to 1.
     */
    private var progress = 0f
    private var normalTypeface: Typeface? = null
    private var selectedTypeface: Typeface? = null
    /**
     * Extra horizontal shift of the drawn text, set only through init.
     */
    private var xOffset: Int = 0
    private var paint: Paint? = null
    /**
     * Filled by measureText during onMeasure, so it is empty until the first layout pass.
     */
    private val textBounds = Rect()

    /**
     * Sets a 16dp text size and 20dp left and right padding; the padding also counts toward the
     * measured width.
     */
    fun init(context: Context, xOffset: Int = 0) {
        this.xOffset = xOffset
        val textSize = DensityUtils.dip2px(context, 16.0)
        paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint!!.textSize = textSize.toFloat()
        val padding: Int = DensityUtils.dip2px(context, 20.0)
        setPadding(padding, 0, padding, 0)
    }

    override fun onDraw(c: Canvas) {
        // Centres the measured text width, then shifts it by xOffset; for example, a width of 200,
        // text of 80 and offset 0 gives 60.
        val x = (width - textBounds.width()) / 2 + xOffset
        // The font metrics top is negative and bottom is positive, so this centres the line box.
        // For example, height 100, top -20 and bottom 5 gives (100 - 5 + 20) / 2 = 57.
        val y = ((height - paint!!.fontMetrics.bottom - paint!!.fontMetrics.top) / 2).toInt()
        paint!!.setColor(textColor)
        normalTypeface?.let { paint!!.setTypeface(it) }
        c.drawText(text!!, x.toFloat(), y.toFloat(), paint!!)
        // save and restore keep the clip limited to the highlighted second draw.
        c.save()
        // With width 200 and progress 0.25, the strip is 0 to 50 from the left, or 150 to 200 from
        // the right.
        if (leftToRight) {
            c.clipRect(0f, 0f, width.toFloat() * progress, height.toFloat())
        } else {
            c.clipRect(width.toFloat() * (1 - progress), 0f, width.toFloat(), height.toFloat())
        }
        paint!!.setColor(clipColor)
        selectedTypeface?.let { paint!!.setTypeface(it) }
        c.drawText(text!!, x.toFloat(), y.toFloat(), paint!!)
        c.restore()
    }

    /**
     * Selection changes need no work, since the drawing depends only on progress and direction.
     */
    override fun onDeselected(index: Int, totalCount: Int) {}
    override fun onEnter(index: Int, totalCount: Int, enterPercent: Float, leftToRight: Boolean) {
        this.leftToRight = leftToRight
        progress = enterPercent
        invalidate()
    }

    override fun onSelected(index: Int, totalCount: Int) {}
    /**
     * Flips the direction and inverts the progress, so the highlight shrinks away from the side
     * the page leaves toward. For example, leavePercent 0.3 with leftToRight true clips 0.3w to w.
     */
    override fun onLeave(index: Int, totalCount: Int, leavePercent: Float, leftToRight: Boolean) {
        this.leftToRight = !leftToRight
        progress = 1 - leavePercent
        invalidate()
    }

    override fun getText(): String? {
        return text
    }

    /**
     * requestLayout is needed because new text changes textBounds and the measured size.
     */
    override fun setText(text: String?) {
        this.text = text
        requestLayout()
    }

    override fun getTextSize(): Float {
        return paint!!.textSize
    }

    override fun setTextSize(size: Float) {
        paint!!.setTextSize(size)
        requestLayout()
    }

    override fun getTextColor(): Int {
        return textColor
    }

    override fun setTextColor(textColor: Int) {
        this.textColor = textColor
        invalidate()
    }

    override fun getClipColor(): Int {
        return clipColor
    }

    override fun setClipColor(clipColor: Int) {
        this.clipColor = clipColor
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Must run before measureWidth and measureHeight, which read the fresh bounds.
        measureText()
        val width = measureWidth(widthMeasureSpec)
        val height = measureHeight(heightMeasureSpec)
        setMeasuredDimension(width, height)
    }

    private fun measureText() {
        // A null text is measured with a zero-length range.
        paint!!.getTextBounds(text, 0, if (text == null) 0 else text!!.length, textBounds)
    }

    private fun measureWidth(measureSpec: Int): Int {
        val specMode = MeasureSpec.getMode(measureSpec)
        val specSize = MeasureSpec.getSize(measureSpec)
        when (specMode) {
            MeasureSpec.EXACTLY -> return specSize
            // With text 80 wide and 20dp padding on each side, this gives 120, capped at specSize,
            // for example 100.
            MeasureSpec.AT_MOST -> return Math.min(textBounds.width() + paddingLeft + paddingRight, specSize)
            MeasureSpec.UNSPECIFIED -> return textBounds.width() + paddingLeft + paddingRight
        }
        return specSize
    }

    private fun measureHeight(measureSpec: Int): Int {
        val specMode = MeasureSpec.getMode(measureSpec)
        val specSize = MeasureSpec.getSize(measureSpec)
        when (specMode) {
            MeasureSpec.EXACTLY -> return specSize
            MeasureSpec.AT_MOST -> return Math.min(
                textBounds.height() + paddingTop + paddingBottom,
                specSize
            )
            MeasureSpec.UNSPECIFIED -> return textBounds.height() + paddingTop + paddingBottom
        }
        return specSize
    }

    /**
     * Left edge of the centred text, in the parent's coordinates because it adds left; xOffset is
     * not included.
     */
    override fun getContentLeft(): Int {
        val contentWidth = textBounds.width()
        return left + width / 2 - contentWidth / 2
    }

    /**
     * Uses the full font line height rather than textBounds, centred vertically in the view.
     */
    override fun getContentTop(): Int {
        val metrics = paint!!.fontMetrics
        val contentHeight = metrics.bottom - metrics.top
        return (height / 2 - contentHeight / 2).toInt()
    }

    override fun getContentRight(): Int {
        val contentWidth = textBounds.width()
        return left + width / 2 + contentWidth / 2
    }

    override fun getContentBottom(): Int {
        val metrics = paint!!.fontMetrics
        val contentHeight = metrics.bottom - metrics.top
        return (height / 2 + contentHeight / 2).toInt()
    }

    fun setTypeface(mTypeface: Typeface) {
        normalTypeface = mTypeface
        invalidate()
    }

    fun setClipTypeface(mTypeface: Typeface) {
        selectedTypeface = mTypeface
        invalidate()
    }
}
