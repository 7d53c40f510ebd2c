package com.example.other

import com.example.config.BillingRepository

/**
 * Implements BillingRepository.BuyCallBack with empty handlers, so purchase results are ignored.
 */
class PopBuyCallback : BillingRepository.BuyCallBack {
    override fun buySuccess(type: Int) {

    }

    override fun buyFailed(reason: String) {
    }
}
