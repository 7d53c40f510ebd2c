package com.example.config.tiger

import android.animation.AnimatorListenerAdapter
import com.example.config.BillingRepository
import com.example.config.ViewUtils
import com.hwangjr.rxbus.RxBus

/** The coin store opened from the slot machine: after the store closes, nothing else is needed. */
class TigerBuyCallbackOne : ViewUtils.ClickCallBack {
    override fun enoughClick(type: Int) {}
}

/** A purchase from the slot machine's coin store refreshes the coins shown in the game. */
class TigerBuyCallbackThree : BillingRepository.BuyCallBack {
    override fun buySuccess(type: Int) {
        RxBus.get().post("UPDATE_TASK", "")
    }
}

/** The rolling jackpot pool: no extra work when a roll starts or ends. */
class TigerRollingListener : AnimatorListenerAdapter()
