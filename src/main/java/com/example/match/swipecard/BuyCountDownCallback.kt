package com.example.match.swipecard

import com.example.config.BillingRepository
import com.hwangjr.rxbus.RxBus

/**
 * Purchase result of the VIP offer shown when the free swipes run out: a VIP purchase (type 0)
 * is announced as CHARGE_VIP, which lifts the swipe limit.
 */
class BuyCountDownCallback : BillingRepository.BuyCallBack {
    override fun buySuccess(type: Int) {
        if (type == 0) RxBus.get().post("CHARGE_VIP", "")
    }
}
