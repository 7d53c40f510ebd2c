package com.example.config.view

import android.content.Context
import android.util.DisplayMetrics
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

/** Milliseconds a smooth scroll takes per inch, slower than the default 25. */
internal const val SMOOTH_SCROLL_MS_PER_INCH = 100f

/** The platform's default milliseconds per inch. */
private const val FAST_SCROLL_MS_PER_INCH = 25f

/** Smooth scroller shared by the speed layout managers: slower, and stops with the item at the start. */
internal fun slowScroller(context: Context, position: Int, msPerInch: Float = SMOOTH_SCROLL_MS_PER_INCH) = object : LinearSmoothScroller(context) {
    override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float =
        msPerInch / displayMetrics.densityDpi

    override fun getVerticalSnapPreference(): Int = SNAP_TO_START

    override fun getHorizontalSnapPreference(): Int = SNAP_TO_START
}.apply { targetPosition = position }

/**
 * LinearLayoutManager whose smoothScrollToPosition moves slowly, for lists that scroll
 * themselves (auto-played and looping lists), until setSpeedFast switches it to the platform's
 * speed (the slot reels when they spin).
 */
class SpeedLinearLayoutManger(context: Context?, orientation: Int, reverseLayout: Boolean) :
    LinearLayoutManager(context, orientation, reverseLayout) {

    private var msPerInch = SMOOTH_SCROLL_MS_PER_INCH

    fun setSpeedFast() {
        msPerInch = FAST_SCROLL_MS_PER_INCH
    }

    override fun smoothScrollToPosition(recyclerView: RecyclerView, state: RecyclerView.State?, position: Int) {
        startSmoothScroll(slowScroller(recyclerView.context, position, msPerInch))
    }
}
