package com.example.config.view.comment

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

/**
 * "View more replies" link under the last loaded reply of a comment. Tapping its layout
 * ([getLayout]) swaps it for a progress spinner ([getPro]) while the replies load; [reset]
 * shows the link again. The adapter keeps the link's click listener on it, so a pooled link
 * keeps its listener.
 */
class LinkView(context: Context?, inflater: LayoutInflater) : FrameLayout(context ?: inflater.context) {

    private val layout: LinearLayout
    private val pro: ProgressBar
    private var clickCallback: View.OnClickListener? = null

    init {
        val density = resources.displayMetrics.density
        layoutParams = LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        layout = LinearLayout(getContext()).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER_VERTICAL
            setPadding((60 * density).toInt(), (8 * density).toInt(), 0, (8 * density).toInt())
            addView(TextView(getContext()).apply {
                text = "View more replies"
                setTextColor(Color.parseColor("#99FFFFFF"))
                textSize = 12f
            })
        }
        pro = ProgressBar(getContext()).apply { visibility = View.GONE }
        val size = (20 * density).toInt()
        addView(layout, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        addView(pro, LayoutParams(size, size, Gravity.CENTER))
    }

    fun getLayout(): LinearLayout = layout

    fun getPro(): ProgressBar = pro

    fun getConvertViewClickCallback(): View.OnClickListener? = clickCallback

    fun setConvertViewClickCallback(callback: View.OnClickListener?) {
        clickCallback = callback
    }

    /** Back to the idle link: text shown, spinner hidden. */
    fun reset() {
        layout.visibility = View.VISIBLE
        pro.visibility = View.GONE
    }
}
