/*
 * Shows a sign-in countdown in the optional TextView, refreshing each second with the formatted
 * time left and switching to the dialog's claim text when finished.
 */
package com.example.config.signin

import android.os.CountDownTimer
import android.widget.TextView

import com.example.config.R
import com.example.config.TimeUtils

class SignInCountDownTimer(
    all: Long,
    private val countDownView: TextView?,
    private val dialog : SignInDialogNew
) : CountDownTimer(all, 1000){
    override fun onFinish() {
        countDownView?.text = dialog.resources.getString(R.string.signin_dialog_tv2)
    }

    /**
     * Runs every 1000 ms. The remaining milliseconds are formatted and inserted into the
     * signin_dialog_tv1 template.
     */
    override fun onTick(millisUntilFinished: Long) {
        countDownView?.text = dialog.resources.getString(
            R.string.signin_dialog_tv1,
           TimeUtils.formatTimeSpaced(millisUntilFinished))
    }
}
