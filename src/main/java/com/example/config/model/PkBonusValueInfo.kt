package com.example.config.model

import com.example.config.model.gift.GiftModel
import java.io.Serializable

/**
 * A boost in a live PK (a PkBonusType: user, mini or normal): how much it adds, the PK second it
 * ends at, and for a help-gift boost the gift to send and its tips.
 */
data class PkBonusValueInfo(
    var type: String? = null,
    var bonusRatio: Double? = null,
    var endTime: Int? = null,
    var limitGift: GiftModel? = null,
    var tips: String? = null,
) : Serializable
