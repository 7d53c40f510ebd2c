package com.example.other.chat.detail

import com.example.config.ViewUtils

/**
 * The coin popup opened when the balance is too short for a gift: once the balance is enough
 * (type 0), a send started from the gift pan opens the pan again.
 */
internal class ChatFragmentSendGiftSuccess(
    private val isGiftPop: Boolean,
    private val fragment: ChatFragment
) : ViewUtils.ClickCallBack {
    override fun enoughClick(type: Int) {
        if (type == 0 && isGiftPop && fragment.isAdded) {
            fragment.openGiftPan()
        }
    }
}
