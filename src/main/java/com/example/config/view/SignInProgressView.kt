package com.example.config.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.example.config.config.IEnum
import com.example.config.model.SignItem

/**
 * Progress line of the daily sign-in: one dot per day, joined by a line; the days already
 * signed and the line up to the last of them are drawn highlighted.
 */
class SignInProgressView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private var days = 0
    private var signedDays = 0
    private val density = resources.displayMetrics.density
    private val offPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#FFD8D8")
        strokeWidth = 3 * density
    }
    private val onPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#FB7676")
        strokeWidth = 3 * density
    }

    fun setData(list: List<SignItem>) {
        days = list.size
        // Days are signed in order, so the last signed day marks how far the line is filled.
        signedDays = list.indexOfLast { it.status == IEnum.SignStatus.CHECKED.status } + 1
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (days == 0) return
        val radius = 5 * density
        val cy = height / 2f
        val start = paddingLeft + radius
        val end = width - paddingRight - radius
        val step = if (days > 1) (end - start) / (days - 1) else 0f
        canvas.drawLine(start, cy, end, cy, offPaint)
        if (signedDays > 1) {
            canvas.drawLine(start, cy, start + step * (signedDays - 1), cy, onPaint)
        }
        for (i in 0 until days) {
            canvas.drawCircle(start + step * i, cy, radius, if (i < signedDays) onPaint else offPaint)
        }
    }
}
