package com.example.config.view.pullloadmorerecyclerview

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import kotlin.math.abs

/**
 * [PullLoadMoreRecyclerView] for a page of a ViewPager2: while the user drags mostly
 * vertically, the pager is kept from taking the gesture, so scrolling the list does not switch
 * pages.
 */
class ViewPager2PullLoadMoreRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : PullLoadMoreRecyclerView(context, attrs) {

    interface PullLoadMoreListener : LoadMoreListener

    private var downX = 0f
    private var downY = 0f

    /** Whether the "Loading" footer shows while more items load. */
    fun setLoadUi(show: Boolean) {
        showLoadUi = show
    }

    /** Lays the list out as [spanCount] staggered columns. */
    fun setStaggeredGridLayout(spanCount: Int) {
        recyclerView.layoutManager = StaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.VERTICAL)
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = ev.x
                downY = ev.y
                parent?.requestDisallowInterceptTouchEvent(true)
            }
            MotionEvent.ACTION_MOVE -> {
                val vertical = abs(ev.y - downY) >= abs(ev.x - downX)
                parent?.requestDisallowInterceptTouchEvent(vertical)
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL ->
                parent?.requestDisallowInterceptTouchEvent(false)
        }
        return super.dispatchTouchEvent(ev)
    }
}
