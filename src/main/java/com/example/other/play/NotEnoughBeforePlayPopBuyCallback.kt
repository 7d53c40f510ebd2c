/*
 * Purchase callback that ignores every success and failure result.
 */
package com.example.other.play

import com.example.config.BillingRepository

class NotEnoughBeforePlayPopBuyCallback : BillingRepository.BuyCallBack {

    override fun buyFailed(reason: String) = Unit

    override fun buySuccess(type: Int) = Unit
}
