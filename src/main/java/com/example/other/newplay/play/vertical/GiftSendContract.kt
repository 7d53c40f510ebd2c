package com.example.other.newplay.play.vertical

import com.example.config.model.Girl
import com.example.config.model.gift.GiftModel

/**
 * What the vertical girl list asks of its presenter (HotGirlListPresenter): the next page of hot
 * girls, and sending a gift to one of them.
 */
interface GiftSendContract {
    fun loadHotGirls()

    fun sendGift(authorId: String, authorType: String, gift: GiftModel, index: Int, girl: Girl)
}
