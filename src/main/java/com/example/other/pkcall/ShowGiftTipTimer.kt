package com.example.other.pkcall

import android.os.CountDownTimer

/**
 * Shows the PK call's gift tip a while after the user has joined the call.
 */
class ShowGiftTipTimer(
    private val fragment: PKCallFragment
) : CountDownTimer(TIP_DELAY_MS, 1000L) {

    override fun onTick(millisUntilFinished: Long) = Unit

    override fun onFinish() {
        if (fragment.isAdded) {
            fragment.showGiftTipAnim()
        }
    }

    companion object {
        /** Time in the call before the tip shows. */
        private const val TIP_DELAY_MS = 10_000L
    }
}
