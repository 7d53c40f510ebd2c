package com.example.config.model

import com.example.config.model.gift.GiftModel
import java.io.Serializable

/**
 * The prizes each lamp (gold, silver, copper) can give, and the rules text shown with them.
 */
data class LuckyGiftRuleModel(
    val goldLampList: List<GiftModel>? = null,
    val silverLampList: List<GiftModel>? = null,
    val copperLampList: List<GiftModel>? = null,
    val ruleDetail: String? = null,
) : Serializable
