package com.example.other.play

import android.os.CountDownTimer
import android.view.View

/**
 * Draws attention to the game entry during a call: the game icon swings once per tick for
 * [millisInFuture], then the game strip is hidden again.
 */
class GameStartTimer(
    private val activity: PlayVideoNewActivity,
    millisInFuture: Long,
    countDownInterval: Long
) : CountDownTimer(millisInFuture, countDownInterval) {

    private val swingMs = countDownInterval / 2

    override fun onTick(millisUntilFinished: Long) {
        if (activity.isFinishing || activity.isDestroyed) {
            cancel()
            return
        }
        val icon = activity.binding?.ivGame ?: return
        if (icon.visibility != View.VISIBLE) return
        icon.animate().rotation(15f).setDuration(swingMs).withEndAction {
            icon.animate().rotation(0f).setDuration(swingMs).start()
        }.start()
    }

    override fun onFinish() {
        if (activity.isFinishing || activity.isDestroyed) return
        activity.binding?.ivGame?.rotation = 0f
        activity.binding?.gameLl?.visibility = View.GONE
        PlayVideoNewActivity.setGameAnimateLastShowTm(System.currentTimeMillis())
    }
}
