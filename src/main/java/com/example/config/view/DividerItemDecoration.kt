package com.example.config.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Divider between RecyclerView items. [orientation] is the list's orientation:
 * [LinearLayoutManager.HORIZONTAL] (0) draws vertical lines between columns,
 * [LinearLayoutManager.VERTICAL] (1) horizontal lines between rows, and 2 (a grid) both.
 * The divider is [dividerHeight] pixels of [dividerColor], or the theme's list divider when no
 * colour is given.
 */
class DividerItemDecoration @JvmOverloads constructor(
    context: Context?,
    private val orientation: Int,
    dividerHeight: Int = -1,
    dividerColor: Int? = null
) : RecyclerView.ItemDecoration() {

    private val divider: Drawable?
    private val size: Int

    init {
        if (dividerColor != null) {
            divider = ColorDrawable(dividerColor)
        } else {
            val a = context?.obtainStyledAttributes(intArrayOf(android.R.attr.listDivider))
            divider = a?.getDrawable(0)
            a?.recycle()
        }
        size = if (dividerHeight >= 0) dividerHeight else maxOf(
            divider?.intrinsicHeight ?: 0, divider?.intrinsicWidth ?: 0, 1
        )
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        when (orientation) {
            LinearLayoutManager.HORIZONTAL -> outRect.set(0, 0, size, 0)
            LinearLayoutManager.VERTICAL -> outRect.set(0, 0, 0, size)
            else -> outRect.set(0, 0, size, size)
        }
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val d = divider ?: return
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            val lp = child.layoutParams as RecyclerView.LayoutParams
            if (orientation != LinearLayoutManager.VERTICAL) {
                // Line to the right of the item.
                val left = child.right + lp.rightMargin
                d.setBounds(left, child.top - lp.topMargin, left + size, child.bottom + lp.bottomMargin + size)
                d.draw(c)
            }
            if (orientation != LinearLayoutManager.HORIZONTAL) {
                // Line under the item.
                val top = child.bottom + lp.bottomMargin
                d.setBounds(child.left - lp.leftMargin, top, child.right + lp.rightMargin, top + size)
                d.draw(c)
            }
        }
    }
}
