package com.example.config.view

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView

/**
 * RecyclerView (an author's photo strip) that, once [start] is called, scrolls by itself a few
 * pixels per frame until it reaches the end or leaves the window.
 */
class AutoScrollRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {

    private var running = false
    private val step = (resources.displayMetrics.density).toInt().coerceAtLeast(1)

    private val tick = object : Runnable {
        override fun run() {
            if (!running) return
            val lm = layoutManager
            val horizontal = lm?.canScrollHorizontally() ?: true
            val canMove = if (horizontal) canScrollHorizontally(1) else canScrollVertically(1)
            if (!canMove) {
                running = false
                return
            }
            if (horizontal) scrollBy(step, 0) else scrollBy(0, step)
            postOnAnimation(this)
        }
    }

    fun start() {
        if (running) return
        running = true
        postOnAnimation(tick)
    }

    override fun onDetachedFromWindow() {
        running = false
        removeCallbacks(tick)
        super.onDetachedFromWindow()
    }
}
