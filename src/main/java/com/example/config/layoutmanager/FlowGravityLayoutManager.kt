package com.example.config.layoutmanager

import androidx.recyclerview.widget.RecyclerView

/**
 * Lays items out in rows from left to right, starting a new row when the next item does not fit;
 * with [setHorizontalCenter1] each row is centered. The list does not scroll: it is as tall as its
 * rows.
 */
class FlowGravityLayoutManager : RecyclerView.LayoutManager() {
    private var centerRows = false

    fun setHorizontalCenter1(center: Boolean) {
        centerRows = center
        requestLayout()
    }

    override fun generateDefaultLayoutParams(): RecyclerView.LayoutParams =
        RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT)

    override fun isAutoMeasureEnabled(): Boolean = true

    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        detachAndScrapAttachedViews(recycler)
        if (itemCount == 0) return
        val left = paddingLeft
        val right = width - paddingRight
        var top = paddingTop
        var index = 0
        while (index < itemCount) {
            // Measure one row: as many items as fit between the paddings (at least one).
            val row = ArrayList<android.view.View>()
            var rowWidth = 0
            var rowHeight = 0
            while (index < itemCount) {
                val view = recycler.getViewForPosition(index)
                addView(view)
                measureChildWithMargins(view, 0, 0)
                val w = getDecoratedMeasuredWidth(view)
                if (row.isNotEmpty() && rowWidth + w > right - left) {
                    detachAndScrapView(view, recycler)
                    break
                }
                row.add(view)
                rowWidth += w
                rowHeight = maxOf(rowHeight, getDecoratedMeasuredHeight(view))
                index++
            }
            var x = if (centerRows) left + (right - left - rowWidth) / 2 else left
            for (view in row) {
                val w = getDecoratedMeasuredWidth(view)
                val h = getDecoratedMeasuredHeight(view)
                layoutDecoratedWithMargins(view, x, top, x + w, top + h)
                x += w
            }
            top += rowHeight
        }
    }
}
