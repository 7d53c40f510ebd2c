package com.example.other.chat.detail

import com.example.config.BillingRepository
import com.hwangjr.rxbus.RxBus

/** The purchase result of the video-call buy popup: a VIP purchase (type 0) posts CHARGE_VIP. */
internal class BuyPopCallBackA : BillingRepository.BuyCallBack {
    override fun buySuccess(type: Int) {
        if (type == 0) RxBus.get().post("CHARGE_VIP", "")
    }
}
