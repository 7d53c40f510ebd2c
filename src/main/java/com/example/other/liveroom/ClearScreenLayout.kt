package com.example.other.liveroom

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

/**
 * The live room's "clear screen" mode: while shown it covers the room and hides [target] (the
 * room's controls and chat), so only the stream is seen; a tap on it brings everything back.
 */
class ClearScreenLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    /** The layer hidden while the screen is cleared. */
    var target: View? = null

    val isShowing: Boolean
        get() = visibility == View.VISIBLE

    init {
        visibility = View.GONE
        setOnClickListener { hide() }
    }

    fun show() {
        visibility = View.VISIBLE
        target?.visibility = View.GONE
    }

    fun hide() {
        visibility = View.GONE
        target?.visibility = View.VISIBLE
    }
}
