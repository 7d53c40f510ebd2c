package com.example.config.model

import com.example.config.model.gift.GiftModel
import java.io.Serializable

/**
 * One gift on the gift wall: who sent what to whom, when, and the couple outfit it came with.
 */
data class GiftWall(
    val type: String? = null,
    val fromUser: GiftWallUser? = null,
    val toUser: GiftWallUser? = null,
    val giftInfo: GiftModel? = null,
    val createTime: Long = 0,
    val cpOutfitId: Long? = null,
) : Serializable
