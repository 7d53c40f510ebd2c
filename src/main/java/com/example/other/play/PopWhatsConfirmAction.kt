package com.example.other.play

import com.example.config.ViewUtils

/**
 * The WhatsApp unlock offered during a call: once the balance covers it (type 0), the girl's
 * number is requested.
 */
class PopWhatsConfirmAction(
    private val activity: PlayVideoNewActivity
) : ViewUtils.ClickCallBack {
    override fun enoughClick(type: Int) {
        if (type != 0 || activity.isFinishing) return
        val girlId = activity.currentBean?.getGirlId() ?: return
        activity.presenter.getWhatsapp(girlId)
    }
}
