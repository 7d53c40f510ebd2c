package com.example.config.model

import java.io.Serializable

/**
 * One event of a couple's space: its kind, text (and a longer one to show below it) and time, whether the user made it, and the gift
 * or love level it is about.
 */
data class CoupleSpaceItem(
    val type: String? = null,
    val description: String? = null,
    val longDescription: String? = null,
    val time: Long? = null,
    val fromUser: Boolean? = null,
    val extraInfo: ExtraInfo? = null,
) : Serializable {
    data class ExtraInfo(val giftId: Long? = null, val loveLevel: Int? = null) : Serializable
}
