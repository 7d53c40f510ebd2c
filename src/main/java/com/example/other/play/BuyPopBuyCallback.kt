/*
 * Reacts to a completed purchase from the billing flow by refreshing the activity's purchase popup
 * and closing the activity, but only when built with isFinish set.
 */
package com.example.other.play

import com.example.config.BillingRepository
import com.example.config.DebugLogger
import com.example.config.ThreadUtil

class BuyPopBuyCallback(
    private val isFinish: Boolean,
    private val activity: PlayVideoNewActivity
) : BillingRepository.BuyCallBack {

    override fun buyFailed(reason: String) = Unit

    override fun buySuccess(type: Int) {
        if (isFinish) {
            activity.buyVipAndCoinPopup?.refresh()
            DebugLogger.info(PlayVideoNewActivity.TAG, "isFinish")
            ThreadUtil.runOnMainThread { activity.finish() }
        }
    }
}
