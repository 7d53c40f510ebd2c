package com.example.other.dialog

import android.os.CountDownTimer

/**
 * Runs until the PK round ends; the help-gift offer only stands while the round is on, so the
 * dialog closes itself when the time is up.
 */
class PkCountdownTimer(
    millisInFuture: Long,
    private val dialog: LiveRoomHelpGiftBottomSheetDialog
) : CountDownTimer(millisInFuture, 1000L) {

    override fun onTick(millisUntilFinished: Long) = Unit

    override fun onFinish() {
        if (dialog.isAdded) {
            dialog.dismissAllowingStateLoss()
        }
    }
}
