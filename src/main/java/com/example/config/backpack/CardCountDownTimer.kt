/*
 * Counts down a card's remaining validity in one-second steps and writes the formatted time into
 * the content view. On finish, it marks the card at its position as expired in the adapter's list
 * and shows zeros.
 */
package com.example.config.backpack

import android.os.CountDownTimer
import android.widget.TextView

import com.example.config.AppManager
import com.example.config.R
import com.example.config.TimeUtils

import app.constants.CouponStates

// CountDownTimer for card expiry
// 卡片到期倒计时
class CardCountDownTimer(
    millisInFuture: Long, private val view: TextView?,
    private val adapter: BackPackItemAdapter, private val position: Int
) : CountDownTimer(millisInFuture, 1000) {

    override fun onTick(millisUntilFinished: Long) {
        view?.text = AppManager.appContext.getResources().getString(
            R.string.backpack_dialog_tv4, TimeUtils.formatTimeSpaced(millisUntilFinished)
        )
    }

    /**
     * Changes the item's status only; no rebind is requested here.
     */
    override fun onFinish() {
        adapter.datas[position].cardStatus = CouponStates.expired
        view?.text = AppManager.appContext.getResources().getString(
            R.string.backpack_dialog_tv4, "00:00:00"
        )
    }
}
