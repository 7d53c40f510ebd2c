package com.example.config.model

import java.io.Serializable

/**
 * A sender or receiver on the gift wall.
 */
data class GiftWallUser(
    val accountId: String? = null,
    val nickname: String? = null,
    val avatar: String? = null,
    var userType: String? = null,
) : Serializable
