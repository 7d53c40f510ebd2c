package com.example.config.model

import java.io.Serializable

/**
 * A floating entrance of the home pages (slot, spin, wealth, backpack ... a FloatEntranceTypes
 * value): its type, the link it opens and the image it shows.
 */
data class FloatEntranceData(
    var type: String? = null,
    var uri: String? = null,
    var imageUrl: String? = null,
) : Serializable
