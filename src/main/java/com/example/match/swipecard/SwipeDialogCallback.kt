/*
 * Callback for the report popup: once a report completes, it skips the current card through the
 * fragment's onSwipe, the same path as the skip button.
 */
package com.example.match.swipecard

import app.constants.SwipeActions
import com.example.config.dialog.ReportPopup
class SwipeDialogCallback(private val fragment: SwipeCardFragment2) : ReportPopup.ReportCallback {

    override fun onReported() {
        fragment.onSwipe(SwipeActions.skip)
    }
}
