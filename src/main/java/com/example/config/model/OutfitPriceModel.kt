package com.example.config.model

import java.io.Serializable

/**
 * One price option of an outfit: the coins it costs for so many days, its title and the discount it
 * shows.
 */
data class OutfitPriceModel(
    var coins: Int? = null,
    var days: Int? = null,
    var offPercent: Int? = null,
    var title: String? = null,
) : Serializable
