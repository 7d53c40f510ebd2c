package com.example.config.model

import java.io.Serializable

/**
 * One kind of couple outfit for sale (nickname or avatar): the outfits on offer and its
 * description.
 */
data class CpOutfitConfigItem(
    var cpOutfitList: ArrayList<OutfitItemConfig>? = null,
    var description: String? = null,
) : Serializable
