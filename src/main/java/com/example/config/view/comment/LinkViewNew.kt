package com.example.config.view.comment

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView

/**
 * "View more replies" link of the square's comment list: [prepare] shows the link, and
 * [markClicked] replaces it with a spinner once tapped, so it is not tapped twice while the
 * replies load.
 */
class LinkViewNew(context: Context) : FrameLayout(context) {

    private val link = TextView(context)
    private val pro = ProgressBar(context)

    init {
        val density = resources.displayMetrics.density
        link.apply {
            text = "View more replies"
            setTextColor(Color.parseColor("#99FFFFFF"))
            textSize = 12f
            setPadding((60 * density).toInt(), (8 * density).toInt(), 0, (8 * density).toInt())
        }
        val size = (20 * density).toInt()
        addView(link, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        addView(pro, LayoutParams(size, size, Gravity.CENTER))
        pro.visibility = View.GONE
    }

    fun prepare() {
        link.visibility = View.VISIBLE
        pro.visibility = View.GONE
        isClickable = true
    }

    fun markClicked() {
        link.visibility = View.INVISIBLE
        pro.visibility = View.VISIBLE
        isClickable = false
    }
}
