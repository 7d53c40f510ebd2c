/*
 * Posts an empty CHARGE_VIP event on RxBus after a successful purchase of type 0; everything else
 * is ignored.
 */
package com.example.other.play

import com.example.config.BillingRepository
import com.hwangjr.rxbus.RxBus

class NoCoinPopupBuyCallback : BillingRepository.BuyCallBack {

    override fun buyFailed(reason: String) = Unit

    override fun buySuccess(type: Int) {
        if (type == 0) {
            RxBus.get().post("CHARGE_VIP", "")
        }
    }
}
