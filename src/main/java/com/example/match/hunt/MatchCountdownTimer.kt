/*
 * Keeps CommonConfig's match-counting-down flag true on each one-second tick of a roughly
 * thirty-second timer, and false once it finishes.
 */
package com.example.match.hunt

import android.os.CountDownTimer
import com.example.config.CommonConfig

/**
 * 匹配页面专用倒计时类 (30秒)
 */
internal class MatchCountdownTimer : CountDownTimer(30001L, 1000L) {
    override fun onFinish() {
        CommonConfig.getInstance().setMatchCountingDown(false)
    }
    override fun onTick(millisUntilFinished: Long) {
        CommonConfig.getInstance().setMatchCountingDown(true)
    }
}
