/*
 * Throttled click gate that calls onClick with null instead of an item, using the interval check
 * against lastClick.
 */
package com.example.other.wealthlevel.leveltask

import androidx.compose.runtime.MutableState
import throttle.ClickThrottle

/**
 * 点击节流：距上次触发满足间隔时以 null 回调并记录时间
 */
class ThrottledNullClickAction<T>(
    private val intervalMs: Long,
    private val lastClick: MutableState<Long>,
    private val onClick: (T?) -> Unit
) : () -> Unit {
    override fun invoke() {
        val now = System.currentTimeMillis()
        // The new time is stored only after onClick returns, so if onClick throws, no time is
        // recorded for that click.
        if (now - intervalMs >= ClickThrottle.lastTime(lastClick)) {
            onClick(null)
            ClickThrottle.setLastTime(lastClick, now)
        }
    }
}
