/*
 * Shows text folded to lineLimit lines with a trailing "...Unfold" link, or in full followed by
 * "Unfold" once expanded; tapping that suffix flips isShow and forces a redraw. The visible text
 * is rebuilt lazily: setters clear isCalculated, and onDraw then calls updateText once. onMeasure
 * stores the width that updateText lays out against and shrinks the measured height in the folded
 * state. Taps on the rest of the text go to the OnTextClickListener.
 */
package com.example.config.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.text.Layout
import android.text.SpannableStringBuilder
import android.text.StaticLayout
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import com.example.config.R

/**
 * 文字展开收起
 */
@SuppressLint("AppCompatCustomView")
class ShowUnfoldTextView : TextView {

    constructor(context: Context?) : super(context, null)

    /**
     * Passes context with !!, so this constructor throws on a null context.
     */
    constructor(context: Context?, attrs: AttributeSet?) : super(context!!, attrs, 0)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    private var lineLimit = 2
    private var widthPx: Int = 0
    private var isShow: Boolean = false
    private var isCalculated: Boolean = false
    private var mOnTextOnClickListener: OnTextClickListener? = null

    /** 实际文本 */
    private var text: String = ""

    /** 切换展开收起的点击 */
    var clickableSpan: ClickableSpan = object : ClickableSpan() {
        override fun onClick(view: View) {
            isShow = !isShow
            isCalculated = false
            invalidate()
        }

        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.color = Color.parseColor("#FF443F5A")
            ds.isUnderlineText = false
        }
    }

    /** 文字点击 */
    var clickableSpan1: ClickableSpan = object : ClickableSpan() {
        override fun onClick(view: View) {
            mOnTextOnClickListener?.onTextClick(view)
        }

        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.color = resources.getColor(R.color.square_notification_name)
            ds.isUnderlineText = false
        }
    }

    fun setOnTextOnClickListener(mOnTextOnClickListener: OnTextClickListener) {
        this.mOnTextOnClickListener = mOnTextOnClickListener
    }

    /**
     * 要展示的文本
     */
    fun setTextContent(content: String) {
        isCalculated = false
        this.text = content
        setText(content)
    }

    /* 直接调用 invalidate() 方法使生效 */
    fun setIsShow(isShow: Boolean) {
        this.isShow = isShow
        isCalculated = false
        invalidate()
    }

    fun setLineCount(lineCounts: Int) {
        // Takes effect on the next recalculation; unlike setIsShow, this does not clear
        // isCalculated or redraw.
        lineLimit = lineCounts
    }

    fun setWidths(width: Int) {
        this.widthPx = width
    }

    fun getWidths(): Int {
        return widthPx
    }

    private fun updateText() {
        val layout = StaticLayout(
            text,
            paint,
            widthPx,
            Layout.Alignment.ALIGN_NORMAL,
            1f,
            0f,
            true
        )
        // Text that fits in lineLimit lines is shown unchanged, with no link.
        if (layout.lineCount <= lineLimit) {
            setText(text)
        } else {
            if (isShow) {
                // 显示全部
                val strShow = "$text" + "Unfold"
                val spannableString = SpannableStringBuilder()
                spannableString.append(strShow)
                val length: Int = strShow.length
                // "Unfold" is 6 characters, so the last 6 carry the toggle span and everything
                // before them carries the text-click span. For example, "abc" becomes "abcUnfold"
                // with the toggle on 3..9.
                spannableString.setSpan(clickableSpan, length - 6, length, 0)
                spannableString.setSpan(clickableSpan1, 0, length - 6, 0)
                movementMethod = LinkMovementMethod.getInstance()  // 使ClickableSpan可点击
                setText(spannableString, BufferType.SPANNABLE)
            } else {
                val num = layout.getLineEnd(lineLimit - 1)
                if (text.length > num - 9 && num > 9) {
                    val str: String = text.substring(0, num - 9)
                    // 部分显示且为未展开状态
                    val strShow = "$str" + "...Unfold"
                    val spannableString = SpannableStringBuilder()
                    spannableString.append(strShow)
                    val length: Int = strShow.length
                    spannableString.setSpan(clickableSpan, length - 6, length, 0)
                    spannableString.setSpan(clickableSpan1, 0, length - 6, 0)
                    movementMethod = LinkMovementMethod.getInstance()  // 使ClickableSpan可点击
                    setText(spannableString, BufferType.SPANNABLE)
                } else {
                    setText(text)
                }
            }
        }
    }

    override fun onDraw(canvas: Canvas) {
        if (!isCalculated) {
            updateText()
        }
        super.onDraw(canvas)
        // Set after drawing because the setText inside updateText schedules another draw, and this
        // flag keeps that draw from rebuilding the text again.
        isCalculated = true
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        widthPx = measuredWidth
        // In the folded state, the height is cut to that of the text up to one character before
        // the end of the last allowed line, so the view reserves space only for the folded lines.
        if (!isShow) {
            val layout = layout
            if (layout.lineCount >= lineLimit) {
                val num = layout.getLineEnd(lineLimit - 1)
                if (num > 0 && text.length > num && num > 9) {
                    val str: String = text.substring(0, num - 1)
                    val layout_tmp = StaticLayout(
                        str,
                        paint,
                        widthPx,
                        Layout.Alignment.ALIGN_NORMAL,
                        1f,
                        0f,
                        true
                    )
                    val height = layout_tmp.height
                    setMeasuredDimension(measuredWidth, height)
                }
            }
        }
    }

    interface OnTextClickListener {
        fun onTextClick(view: View)
    }
}
