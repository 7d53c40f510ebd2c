/*
 * A RecyclerView that remembers where the latest ACTION_DOWN landed, in its own coordinates,
 * before normal dispatch.
 */
package com.example.other

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView

class XYRecyclerView : RecyclerView {

    // Coordinates of the last ACTION_DOWN touch
    var x: Int = 0
    var y: Int = 0

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        if (ev?.action == MotionEvent.ACTION_DOWN) {
            // Truncated toward zero, so 12.9 becomes 12. Other actions leave x and y unchanged.
            x = ev.x.toInt()
            y = ev.y.toInt()
        }
        return super.dispatchTouchEvent(ev)
    }
}
