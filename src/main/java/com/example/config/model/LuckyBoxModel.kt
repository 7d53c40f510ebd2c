package com.example.config.model

import com.example.config.model.gift.GiftModel
import java.io.Serializable

/**
 * What a treasure box gave: a card, coins or free gifts, whether the winners list can be opened,
 * and the tip shown when the user must stay in the room.
 */
data class LuckyBoxModel(
    val card: AllCardList? = null,
    val coins: Int? = null,
    val freeGiftList: List<GiftModel>? = null,
    val showRewardUsers: Boolean? = null,
    val leaveRoomTips: String? = null,
) : Serializable
