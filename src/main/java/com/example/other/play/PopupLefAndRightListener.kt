package com.example.other.play

import android.view.View

/**
 * The two buttons of a call's hint popups (left and right).
 */
interface PopupLefAndRightListener {
    fun lefClick(view: View)

    fun rightClick(view: View)
}
