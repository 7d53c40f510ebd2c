package com.example.other.play

import android.view.View
import app.constants.BusyStatus

/**
 * Layout helpers of the call screen.
 */
object CommonUtils {

    /**
     * Where a popup tied to [view] goes on screen: for the busy popup ([BusyStatus.busyNew]) just
     * below the view, otherwise over its top; [offsetX] and [offsetY] shift it. (0, 0) while the
     * view is not laid out.
     */
    fun calculateViewXY(view: View?, status: String?, offsetX: Int, offsetY: Int): Pair<Int, Int> {
        if (view == null || view.width == 0) return Pair(0, 0)
        val location = IntArray(2)
        view.getLocationOnScreen(location)
        val x = location[0] + offsetX
        val y = if (status == BusyStatus.busyNew) location[1] + view.height + offsetY else location[1] + offsetY
        return Pair(x, y)
    }
}
