package com.example.config.model

import java.io.Serializable

/**
 * The latest big slot win shown to everyone: the winner's avatar and name and the coins won.
 */
data class SlotGlobalNotice(
    var avatar: String? = null,
    var nickname: String? = null,
    var coins: Int? = null,
) : Serializable
