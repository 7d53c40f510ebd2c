/*
 * Wraps a click handler so that repeat clicks on the same view within a time window are dropped,
 * keeping the last accepted time in a view tag.
 */
package ui.click

import android.view.View
import com.qmuiteam.qmui.R

/**
 * 防抖点击监听器（QMUI风格）
 * 使用 View.setTag 存储上次点击的时间戳
 */

/**
 * 防抖点击监听器扩展
 */
fun View.setDebouncedClickListener(debounceTimeMs: Long = 200, block: (View) -> Unit) {
    setOnClickListener(createDebouncedClickListener(debounceTimeMs, block))
}

/**
 * 创建防抖点击监听器，距上次触发超过 debounceTimeMs 才会再次回调
 */
fun createDebouncedClickListener(
    debounceTimeMs: Long,
    block: (View) -> Unit
): View.OnClickListener = object : View.OnClickListener {
    override fun onClick(v: View) {
        val currentTime = System.currentTimeMillis()
        val lastClickTime = v.getTag(R.id.qmui_click_timestamp) as? Long ?: 0L

        // With 200 ms, clicks at 1000 and 1150 give one call; the timestamp updates only on
        // accepted clicks.
        if (currentTime - lastClickTime > debounceTimeMs) {
            v.setTag(R.id.qmui_click_timestamp, currentTime)
            block(v)
        }
    }
}
