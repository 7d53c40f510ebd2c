package com.example.config.view

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

/** GridLayoutManager whose smoothScrollToPosition moves slowly, like [SpeedLinearLayoutManger]. */
class SpeedGridLayoutManger(context: Context?, spanCount: Int, orientation: Int, reverseLayout: Boolean) :
    GridLayoutManager(context, spanCount, orientation, reverseLayout) {

    private var listener: (() -> Unit)? = null

    /** [listener] runs each time a layout pass has completed. */
    fun setListener(listener: (() -> Unit)?) {
        this.listener = listener
    }

    override fun onLayoutCompleted(state: RecyclerView.State?) {
        super.onLayoutCompleted(state)
        listener?.invoke()
    }

    override fun smoothScrollToPosition(recyclerView: RecyclerView, state: RecyclerView.State?, position: Int) {
        startSmoothScroll(slowScroller(recyclerView.context, position))
    }
}
