/*
 * Wraps a ViewPager2 and decides, while a drag is under way, whether the parent view may take over
 * the touch stream. onFinishInflate finds the first ViewPager2 child. onInterceptTouchEvent
 * records the down point and, on each move, passes the distances to a helper for the pager's
 * orientation. That helper calls requestDisallowInterceptTouchEvent on the parent. Both branches
 * return the superclass result, so the class only changes what the parent is allowed to do. The
 * parent gets a drag that runs across the pager's axis or pushes past its first or last page.
 */
package com.example.config.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.RelativeLayout
import androidx.viewpager2.widget.ViewPager2
import com.example.config.ViewUtils
import kotlin.math.abs

class ViewPager2Container @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : RelativeLayout(context, attrs, defStyleAttr) {

    private var viewPager: ViewPager2? = null
    private var startX = 0
    private var startY = 0
    /**
     * This stays true in the code shown, so ACTION_DOWN passes false and leaves the parent free to
     * intercept until a move decides otherwise.
     */
    private var allowParentIntercept = true

    override fun onFinishInflate() {
        super.onFinishInflate()

        for (i in 0 until childCount) {
            val childAt = getChildAt(i)
            if (childAt is ViewPager2) {
                viewPager = childAt
                break
            }
        }

        // Throws at inflation when no direct child is a ViewPager2. The touch code dereferences
        // viewPager with !!, so this view must be inflated with such a child.
        viewPager ?: throw IllegalStateException("The root child of ViewPager2Container must contains a ViewPager2")
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // Gesture handling is skipped when user input is off or the adapter holds one item or
        // none. With no adapter, the down and up steps still run, but both move helpers return
        // early.
        if (viewPager!!.isUserInputEnabled && (viewPager?.adapter == null || viewPager?.adapter!!.itemCount > 1)) {
            when (ev.action) {
                MotionEvent.ACTION_DOWN -> {
                    startX = ev.x.toInt()
                    startY = ev.y.toInt()
                    parent.requestDisallowInterceptTouchEvent(!allowParentIntercept)
                }
                MotionEvent.ACTION_MOVE -> {
                    val endX = ev.x.toInt()
                    val endY = ev.y.toInt()
                    // Absolute distances pick the dominant axis. For example, a move from
                    // (100,100) to (130,110) gives disX 30 and disY 10.
                    val disX = abs(endX - startX)
                    val disY = abs(endY - startY)
                    if (viewPager!!.orientation == ViewPager2.ORIENTATION_VERTICAL) {
                        handleVerticalSwipe(endY, disX, disY)
                    } else if (viewPager!!.orientation == ViewPager2.ORIENTATION_HORIZONTAL) {
                        handleHorizontalSwipe(endX, disX, disY)
                    }
                }
                MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                    // Up or cancel clears the request, so the parent is not left blocked for the
                    // next gesture.
                    parent.requestDisallowInterceptTouchEvent(false)
                }
            }
            return super.onInterceptTouchEvent(ev)
        } else {
            return super.onInterceptTouchEvent(ev)
        }
    }

    // Lets the parent take over only when swiping past the first or last page
    private fun handleVerticalSwipe(endY: Int, disX: Int, disY: Int) {
        viewPager?.adapter?.let {
            val currentItem = viewPager?.currentItem
            val itemCount = viewPager?.adapter!!.itemCount

            // Along the pager's axis, the parent is let in only at an edge: on page 0 when pulling
            // down, or on the last page when pulling up. For example, with 5 items on page 4 and a
            // finger moving from y=300 to y=250, false is passed. Equal distances change nothing.
            if (disY > disX) {
                if (currentItem == 0 && endY - startY > 0) {
                    parent.requestDisallowInterceptTouchEvent(false)
                } else {
                    parent.requestDisallowInterceptTouchEvent(!(currentItem == itemCount - 1 && endY - startY < 0))
                }
            } else if (disX > disY) {
                // A drag across the pager's axis goes to the parent.
                parent.requestDisallowInterceptTouchEvent(false)
            }
        }
    }

    // Same as the vertical case, with the swipe direction mirrored for right-to-left layouts
    private fun handleHorizontalSwipe(endX: Int, disX: Int, disY: Int) {
        viewPager?.adapter?.let {
            if (disX > disY) {
                val currentItem = viewPager?.currentItem
                val itemCount = viewPager?.adapter!!.itemCount

                // In RTL the sign is flipped to startX - endX, so a leftward drag on page 0
                // releases the drag to the parent. In LTR a rightward drag on page 0 does the
                // same.
                if (ViewUtils.isRTL()) {
                    if (currentItem == 0 && startX - endX > 0) {
                        parent.requestDisallowInterceptTouchEvent(false)
                    } else {
                        parent.requestDisallowInterceptTouchEvent(!(currentItem == itemCount - 1 && startX - endX < 0))
                    }
                } else {
                    if (currentItem == 0 && endX - startX > 0) {
                        parent.requestDisallowInterceptTouchEvent(false)
                    } else {
                        parent.requestDisallowInterceptTouchEvent(!(currentItem == itemCount - 1 && endX - startX < 0))
                    }
                }
            } else if (disY > disX) {
                parent.requestDisallowInterceptTouchEvent(false)
            }
        }
    }
}
