package com.example.other.chat.lkme

import com.example.config.BillingRepository
import com.hwangjr.rxbus.RxBus

/**
 * The purchase result of the countdown VIP offer on the "likes me" screen: a VIP purchase (type 0)
 * posts CHARGE_VIP, which unlocks the list.
 */
class BuyCountDownPopPop : BillingRepository.BuyCallBack {
    override fun buySuccess(type: Int) {
        if (type == 0) RxBus.get().post("CHARGE_VIP", "")
    }
}
