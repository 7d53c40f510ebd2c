/*
 * Click handler that passes items[index] to onClick only when at least intervalMs has passed since
 * the time ClickThrottle reads from lastClick.
 */
package com.example.other.wealthlevel.leveltask

import androidx.compose.runtime.MutableState
import throttle.ClickThrottle

/**
 * 点击节流：距上次触发满足间隔时回调对应项并记录时间
 */
class ThrottledClickAction<T>(
    private val intervalMs: Long,
    private val lastClick: MutableState<Long>,
    private val onClick: (T?) -> Unit,
    private val items: List<T>,
    private val index: Int
) : () -> Unit {
    override fun invoke() {
        val now = System.currentTimeMillis()
        // With intervalMs 500 and a stored time of 1000, a click at 1400 is dropped, while a click
        // at 1500 fires and stores 1500.
        if (now - intervalMs >= ClickThrottle.lastTime(lastClick)) {
            onClick(items[index])
            ClickThrottle.setLastTime(lastClick, now)
        }
    }
}
