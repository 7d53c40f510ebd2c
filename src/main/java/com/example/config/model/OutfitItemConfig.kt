package com.example.config.model

import java.io.Serializable

/**
 * The sale terms of an outfit: its id, the price options, the user and love levels it needs and the activity
 * that gives it.
 */
data class OutfitItemConfig(
    var outfitId: Int? = null,
    var priceConfigList: ArrayList<OutfitPriceModel>? = null,
    var loveLevelLimit: Int? = null,
    var userLevelLimit: Int? = null,
    var activityName: String? = null,
) : Serializable
