package com.example.config.model

import java.io.Serializable

/**
 * A day of the special offer paid out in steps: the coins it gives, its texts, from when it can be
 * claimed (milliseconds, 0 for now) and its state (a ClaimActions value).
 */
data class SubstepDay(
    var coins: Int? = null,
    var title: String? = null,
    var desc: String? = null,
    var canClaimTime: Long? = null,
    var status: String? = null,
) : Serializable
