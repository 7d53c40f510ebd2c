/*
 * Lays out items vertically, top to bottom, not reversed.
 */
package com.example.coin.ui.add

import android.content.Context

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * 一个取消内部滚动的 LinearLayoutManager。
 */
class NonScrollableLinearLayoutManager(context: Context) : LinearLayoutManager(context, RecyclerView.VERTICAL, false) {
        /**
         * Returning false stops this RecyclerView from scrolling vertically on its own.
         */
        override fun canScrollVertically() = false
    }
