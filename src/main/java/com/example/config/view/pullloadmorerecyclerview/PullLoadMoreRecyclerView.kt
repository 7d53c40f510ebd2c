package com.example.config.view.pullloadmorerecyclerview

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

/**
 * RecyclerView with pull-to-refresh and load-more: pulling down calls the listener's onRefresh,
 * scrolling to the last item calls onLoadMore (once, with a "Loading" footer) until
 * [stopRefreshing] reports that the page has arrived. The list itself is [recyclerView]; it
 * starts with a vertical LinearLayoutManager.
 */
open class PullLoadMoreRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    interface LoadMoreListener {
        fun onRefresh()
        fun onLoadMore()
    }

    val recyclerView: RecyclerView = RecyclerView(context)
    private val swipeRefresh = SwipeRefreshLayout(context)
    private val footer = LinearLayout(context)
    private var listener: LoadMoreListener? = null
    private var loadingMore = false
    /** Whether the footer shows while more items load. */
    protected var showLoadUi = true

    init {
        orientation = VERTICAL
        recyclerView.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        swipeRefresh.addView(recyclerView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(swipeRefresh, LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f))
        val density = resources.displayMetrics.density
        footer.apply {
            orientation = HORIZONTAL
            gravity = Gravity.CENTER
            setPadding(0, (8 * density).toInt(), 0, (8 * density).toInt())
            val size = (18 * density).toInt()
            addView(ProgressBar(context), LayoutParams(size, size))
            addView(TextView(context).apply {
                text = "Loading..."
                setTextColor(Color.GRAY)
                setPadding((6 * density).toInt(), 0, 0, 0)
            })
            visibility = View.GONE
        }
        addView(footer, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))

        swipeRefresh.setOnRefreshListener {
            if (loadingMore) {
                // One request at a time: a refresh waits until the running load-more is done.
                swipeRefresh.isRefreshing = false
            } else {
                listener?.onRefresh()
            }
        }
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(rv: RecyclerView, dx: Int, dy: Int) {
                if (dy > 0 || dx > 0) checkLoadMore()
            }
        })
    }

    fun setOnPullLoadMoreListener(listener: LoadMoreListener?) {
        this.listener = listener
    }

    /** Shows (or hides) the pull-to-refresh spinner, as while the first page loads. */
    fun setRefreshing(refreshing: Boolean) {
        swipeRefresh.isRefreshing = refreshing
    }

    /** The requested page has arrived: ends the refresh and the load-more state. */
    fun stopRefreshing() {
        swipeRefresh.isRefreshing = false
        loadingMore = false
        footer.visibility = View.GONE
    }

    private fun checkLoadMore() {
        if (loadingMore || swipeRefresh.isRefreshing || listener == null) return
        val lm = recyclerView.layoutManager ?: return
        val count = lm.itemCount
        if (count == 0) return
        val last = when (lm) {
            is LinearLayoutManager -> lm.findLastVisibleItemPosition()
            is StaggeredGridLayoutManager -> lm.findLastVisibleItemPositions(null).maxOrNull() ?: -1
            else -> -1
        }
        if (last >= count - 1) {
            loadingMore = true
            if (showLoadUi) footer.visibility = View.VISIBLE
            listener?.onLoadMore()
        }
    }
}
