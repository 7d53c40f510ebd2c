package com.example.config.model

import java.io.Serializable

/**
 * The user's royal pass state in the room status: the pass type held (a PassTypes value), whether
 * the pass is offered, and the index of its product on the add-coins page (-1 for none).
 */
data class RoyalPassInfo(
    var myPassType: String? = null,
    var showRoyalPass: Boolean? = null,
    var royalPassProductIndex: Int? = null,
) : Serializable
