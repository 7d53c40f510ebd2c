package com.example.config.model

import com.example.config.model.gift.GiftModel

/**
 * The prizes each lamp (gold, silver, copper) can give.
 */
data class LuckyGiftRuleModel(
    val goldLampList: List<GiftModel>? = null,
    val silverLampList: List<GiftModel>? = null,
    val copperLampList: List<GiftModel>? = null,
)
