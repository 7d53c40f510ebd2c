package com.brasabex.video.live.live

import com.example.config.BillingRepository
import com.example.config.log.umeng.log.SensorLogReporter

/**
 * A purchase from the WhatsApp unlock popup that fails or is cancelled leaves the unlock popup as
 * the page the user is on.
 */
class WhatsappCancelCallback : BillingRepository.BuyCallBack {
    override fun buyFailed(reason: String) {
        SensorLogReporter.setFirstPageName("unlock_whatsapp")
    }
}
