package com.example.match.swipecard

import com.example.config.dialog.ReportPopup

/**
 * Once the author on screen is reported, the swipe page moves on to the next card, as Skip does.
 */
class ReportCallback(private val fragment: SwipeCardMainFragment) : ReportPopup.ReportCallback {
    override fun onReported() {
        fragment.switchToNext()
    }
}
