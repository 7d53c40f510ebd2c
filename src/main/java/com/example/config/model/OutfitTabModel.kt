package com.example.config.model

import java.io.Serializable

/**
 * One outfit tab: its name, kind and description, its outfits, and (for rides) whether all are switched off.
 */
data class OutfitTabModel(
    val tabName: String? = null,
    val tabType: String? = null,
    val tabDesc: String? = null,
    var cancelAllUse: Boolean? = null,
    val outfitList: ArrayList<OutfitItemModel>? = null,
) : Serializable
