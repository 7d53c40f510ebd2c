package com.example.other.chat.detail

import com.example.config.ViewUtils

/** Once the balance covers the WhatsApp unlock (type 0), the girl's number is requested. */
internal class WhatsAppPopCallback2(private val fragment: ChatFragment) : ViewUtils.ClickCallBack {
    override fun enoughClick(type: Int) {
        val girl = fragment.girl ?: return
        if (type == 0) {
            fragment.presenter?.getWhatsapp(girl.authorId.toString())
        }
    }
}
