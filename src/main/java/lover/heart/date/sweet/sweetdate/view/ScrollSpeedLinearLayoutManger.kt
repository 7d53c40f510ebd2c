package lover.heart.date.sweet.sweetdate.view

import android.content.Context
import android.util.DisplayMetrics
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

/**
 * Vertical layout manager of a spin reel: its smooth scrolls run at a set speed (slow while the
 * reel spins), and it can be locked so that the reel stays where it stopped.
 */
class ScrollSpeedLinearLayoutManger(context: Context?) : LinearLayoutManager(context, VERTICAL, false) {

    /** Milliseconds a smooth scroll takes per inch; the platform's default is 25. */
    private var msPerInch = DEFAULT_MS_PER_INCH
    private var canScroll = true

    fun setSpeedSlow() {
        msPerInch = SLOW_MS_PER_INCH
    }

    fun setSpeedFast() {
        msPerInch = DEFAULT_MS_PER_INCH
    }

    /** A locked reel neither scrolls by touch nor by code. */
    fun setCanScroll(canScroll: Boolean) {
        this.canScroll = canScroll
    }

    override fun canScrollVertically(): Boolean = canScroll && super.canScrollVertically()

    override fun smoothScrollToPosition(recyclerView: RecyclerView, state: RecyclerView.State?, position: Int) {
        val scroller = object : LinearSmoothScroller(recyclerView.context) {
            override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float =
                msPerInch / displayMetrics.densityDpi

            override fun getVerticalSnapPreference(): Int = SNAP_TO_START
        }
        scroller.targetPosition = position
        startSmoothScroll(scroller)
    }

    companion object {
        private const val DEFAULT_MS_PER_INCH = 25f
        private const val SLOW_MS_PER_INCH = 200f
    }
}
