package com.example.other.play

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import com.example.config.DensityUtils

/**
 * Asked when a call ends: did the call go well? The left button goes on to rate the girl, the
 * right one leaves it.
 */
class ReportHintPopup(context: Context) : PopupWindow(context) {

    private var listener: PopupLefAndRightListener? = null
    private var gravity = Gravity.CENTER

    init {
        val pad = DensityUtils.dp2px(16f)
        val root = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(pad, pad, pad, pad)
            setBackgroundColor(Color.WHITE)
        }
        root.addView(TextView(context).apply {
            text = "How was this call?"
            setTextColor(Color.BLACK)
        })
        val buttons = LinearLayout(context).apply { orientation = LinearLayout.HORIZONTAL }
        buttons.addView(button(context, "Rate her") { v ->
            dismiss()
            listener?.lefClick(v)
        })
        buttons.addView(button(context, "Later") { v ->
            dismiss()
            listener?.rightClick(v)
        })
        root.addView(buttons)
        contentView = root
        width = ViewGroup.LayoutParams.WRAP_CONTENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        isFocusable = true
        isOutsideTouchable = false
    }

    private fun button(context: Context, label: String, onClick: (View) -> Unit): TextView =
        TextView(context).apply {
            text = label
            setTextColor(Color.parseColor("#FFFF4081"))
            val pad = DensityUtils.dp2px(12f)
            setPadding(pad, pad, pad, pad)
            setOnClickListener { onClick(it) }
        }

    fun setRightButtonPressed(listener: PopupLefAndRightListener): ReportHintPopup {
        this.listener = listener
        return this
    }

    fun setPopupGravity(gravity: Int): ReportHintPopup {
        this.gravity = gravity
        return this
    }

    /** Shown over [anchor]'s window at the chosen gravity. */
    override fun showAsDropDown(anchor: View?) {
        if (anchor == null) return
        showAtLocation(anchor, gravity, 0, 0)
    }
}
