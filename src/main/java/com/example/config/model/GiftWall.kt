package com.example.config.model

import java.io.Serializable

/**
 * One gift on the gift wall: who sent what to whom, when, and the couple outfit it came with.
 */
data class GiftWall(
    val type: String? = null,
    val fromUser: GiftWallUser? = null,
    val toUser: GiftWallUser? = null,
    val giftInfo: GiftInfo? = null,
    val createTime: Long = 0,
    val cpOutfitId: Long? = null,
) : Serializable {
    data class GiftInfo(val name: String = "", val num: Int? = null) : Serializable
}
