package com.example.other.call

import com.example.config.BillingRepository
import com.example.config.DebugLogger

/**
 * Purchases made from the call history's video-call popup: the popup itself refreshes on a
 * purchase, so only the outcome is logged here.
 */
class VideoCallCancelListener : BillingRepository.BuyCallBack {
    override fun buySuccess(type: Int) {
        DebugLogger.info("GirlHistoryFragment", "video call purchase done, type $type")
    }

    override fun buyFailed(reason: String) {
        DebugLogger.info("GirlHistoryFragment", "video call purchase failed: $reason")
    }
}
