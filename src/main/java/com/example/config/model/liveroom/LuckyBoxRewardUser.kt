package com.example.config.model.liveroom

import com.example.config.model.gift.GiftModel
import java.io.Serializable

/**
 * A winner of a treasure box: their avatar and name, and the coins or free gifts they got.
 */
data class LuckyBoxRewardUser(
    var avatar: String? = null,
    var nickName: String? = null,
    var coins: Int? = null,
    var freeGiftList: List<GiftModel>? = null,
) : Serializable
