package com.example.other.chat.fansContent

import com.example.config.ViewUtils

/**
 * The coin popup opened when the balance is too short for a gift: once the balance is enough
 * (type 0), a send started from the gift pan opens the pan again.
 */
open class BuyAndSendPopCallback(
    private val isGiftPop: Boolean,
    private val fragment: FansContentFragment
) : ViewUtils.ClickCallBack {
    override fun enoughClick(type: Int) {
        if (type == 0 && isGiftPop && fragment.isAdded) {
            fragment.openGiftPan()
        }
    }
}
