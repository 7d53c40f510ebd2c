package com.example.config.model

import java.io.Serializable

/**
 * A game of the game center: its type (the link it opens, and the key of its icon), its name and
 * icon, the page it runs in and the uri that starts it.
 */
data class GameInfo(
    var type: String? = null,
    var name: String? = null,
    var icon: String? = null,
    var url: String? = null,
    var initUri: String? = null,
) : Serializable
