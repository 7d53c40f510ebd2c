package com.example.config.model

import java.io.Serializable

/**
 * The sale terms of an outfit: its id, the price options and the user and love levels it needs.
 */
data class OutfitItemConfig(
    var outfitId: Int? = null,
    var priceConfigList: ArrayList<OutfitPriceModel>? = null,
    var loveLevelLimit: Int? = null,
    var userLevelLimit: Int? = null,
) : Serializable
