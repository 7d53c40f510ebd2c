/*
 * Billing buy callback with empty failure and success handlers.
 */
package com.example.other.author

import com.example.config.BillingRepository

class ShowUnlockPopupBuyCallback : BillingRepository.BuyCallBack {
    override fun buyFailed(reason: String) {

    }

    override fun buySuccess(type: Int) {

    }
}
