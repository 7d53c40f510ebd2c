package com.example.config.model

import java.io.Serializable

/**
 * A verified store purchase: how many orders the account has now, its new wealth level, VIP expiry
 * and sub-VIP type, and the title shown for it.
 */
data class PurchaseDataModel(
    val orderNum: Int? = null,
    val levelInfo: LevelInfo? = null,
    val vipExpireTime: Long? = null,
    val subVipType: Int? = null,
    val title: String? = null,
) : Serializable {
    data class LevelInfo(val curLevel: Int? = null) : Serializable
}
