package com.example.config.model.gift

import java.io.Serializable

/**
 * An entry of a girl's gift menu: the service she offers for it and the gift that buys it, by name
 * or id.
 */
data class GiftMenuModel(
    var serve: String? = null,
    var giftName: String? = null,
    var giftId: Long? = null,
) : Serializable
