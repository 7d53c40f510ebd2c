package com.example.config.model

import com.example.config.model.gift.GiftModel
import java.io.Serializable

/**
 * One of the user's lucky-lamp draws: the lamp (its gift id, an ArrowKeyCodes value) and its name,
 * the gifts won, the coins won and when (milliseconds).
 */
data class LuckyGiftHistory(
    var giftId: Int? = null,
    var giftName: String? = null,
    var giftList: MutableList<GiftModel>? = null,
    var awardCoins: Int? = null,
    var orderTime: Long? = null,
) : Serializable
