/*
 * Splits a drag between this SwipeRefreshLayout and its parent while touches are dispatched. On
 * down, the parent is blocked from intercepting. A move that is more horizontal than vertical
 * releases the parent, unless an earlier vertical move set beginScrolll. That flag keeps the
 * parent blocked until up or cancel clears it.
 */
package com.example.config.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import kotlin.math.abs

class ViewPager2SwipeRefreshLayout : SwipeRefreshLayout {

    private var startX = 0
    private var startY = 0
    /**
     * This turns true on the first move whose vertical distance is at least the horizontal one,
     * including a move of zero distance. Only up or cancel resets it.
     */
    private var beginScrolll = false

    constructor(context: Context) : super(context, null)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                startX = ev.x.toInt()
                startY = ev.y.toInt()
                parent.requestDisallowInterceptTouchEvent(true)
            }
            MotionEvent.ACTION_MOVE -> {
                val endX = ev.x.toInt()
                val endY = ev.y.toInt()
                val disX = abs(endX - startX)
                val disY = abs(endY - startY)
                // Horizontal drags go to the parent unless a vertical drag has already started
                if (disX > disY) {
                    if (!beginScrolll) {
                        parent.requestDisallowInterceptTouchEvent(false)
                    }
                } else {
                    beginScrolll = true
                    parent.requestDisallowInterceptTouchEvent(true)
                }
            }
            MotionEvent.ACTION_CANCEL -> {
                parent.requestDisallowInterceptTouchEvent(false)
                beginScrolll = false
            }
            MotionEvent.ACTION_UP -> {
                parent.requestDisallowInterceptTouchEvent(false)
                beginScrolll = false
            }
        }
        // The event always reaches SwipeRefreshLayout; only the parent's intercept permission
        // changes.
        return super.dispatchTouchEvent(ev)
    }
}
