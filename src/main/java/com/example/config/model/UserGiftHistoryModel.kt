package com.example.config.model

/**
 * A gift the user sent: to which girl, what, for how much love, and when.
 */
data class UserGiftHistoryModel(
    val udid: String? = null,
    val nickname: String? = null,
    val avatar: String? = null,
    val giftName: String? = null,
    val giftImage: String? = null,
    val addLoveValue: Int? = null,
    val sendTime: Long? = null,
    val girlInfo: Girl? = null,
)
