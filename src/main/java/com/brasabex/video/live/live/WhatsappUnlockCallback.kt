package com.brasabex.video.live.live

import com.example.config.ViewUtils

/**
 * When the user has the coins to unlock the girl's WhatsApp, asks for her number so that it shows.
 */
class WhatsappUnlockCallback(private val activity: LiveActivity) : ViewUtils.ClickCallBack {
    override fun enoughClick(type: Int) {
        val girlId = activity.currentData?.girlId ?: return
        activity.presenter.getWhatsapp(girlId)
    }
}
