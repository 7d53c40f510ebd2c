package com.example.other.play

import com.example.config.BillingRepository
import com.example.config.ViewUtils

/**
 * The recharge popup of a call, reported as two hooks: the popup was closed (the popup reports
 * code 1 for its close button) and its offer timed out.
 */
open class RechargeCustomCallback : ViewUtils.ClickCallBack, BillingRepository.BuyCallBack {

    override fun enoughClick(type: Int) {
        if (type == 1) onCloseButton()
    }

    open fun onCloseButton() {}

    /** The popup's limited offer ran out. */
    open fun onTimeFinish() {}
}
