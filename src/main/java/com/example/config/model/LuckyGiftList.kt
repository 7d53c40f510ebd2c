package com.example.config.model

import com.example.config.model.gift.GiftModel
import java.io.Serializable

/**
 * The lucky-lamp gifts on offer and the latest wins across the app.
 */
data class LuckyGiftList(
    val itemList: List<PrayItem>? = null,
    val luckyNoticeList: List<LuckyNotice>? = null,
) {
    /**
     * One lamp: its gift, the bet counts its buttons offer, and whether it is picked first.
     */
    data class PrayItem(
        val giftId: Int? = null,
        val giftName: String? = null,
        val betOptions: List<Int>? = null,
        val defaultSelected: Boolean? = null,
    ) : Serializable

    /**
     * Someone's lucky win: their name and the gifts they won.
     */
    data class LuckyNotice(
        val nickName: String? = null,
        val gifts: List<GiftModel>? = null,
    ) : Serializable
}
