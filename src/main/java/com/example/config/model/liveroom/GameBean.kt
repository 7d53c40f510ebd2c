package com.example.config.model.liveroom

import java.io.Serializable

/**
 * A game entrance of the live room: its type (the key of its icon), its link and its icon.
 */
data class GameBean(
    var type: String? = null,
    var uri: String? = null,
    var iconUrl: String? = null,
) : Serializable
