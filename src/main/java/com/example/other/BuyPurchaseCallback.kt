/*
 * On billing success it switches to the main thread and either posts a CHARGE_VIP RxBus event
 * (type 0) or calls activity.buy(msg). Failures are ignored.
 */
package com.example.other

import com.example.config.ThreadUtil
import com.example.config.BillingRepository
import com.example.config.model.ChatItem
import com.hwangjr.rxbus.RxBus

class BuyPurchaseCallback(private val activity:ChatImageActivity,private val msg: ChatItem) : BillingRepository.BuyCallBack {
    override fun buySuccess(type: Int) {
        ThreadUtil.runOnMainThread {
            if (type==0){
                RxBus.get().post("CHARGE_VIP", "")
            }else{
                activity.buy(msg)
            }
        }
    }

    override fun buyFailed(reason: String) {
    }
}
