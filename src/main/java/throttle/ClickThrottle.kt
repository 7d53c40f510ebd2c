package throttle

import androidx.compose.runtime.MutableState

/**
 * The time of the last accepted click, kept in a composable's state so that a throttled click
 * compares against it and records itself.
 */
object ClickThrottle {
    @JvmStatic
    fun lastTime(state: MutableState<Long>): Long = state.value

    @JvmStatic
    fun setLastTime(state: MutableState<Long>, time: Long) {
        state.value = time
    }
}
