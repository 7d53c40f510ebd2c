package com.example.config.model

import java.io.Serializable

/**
 * A card inserted into the recommend feed at index: its cover, the game it opens (a GameTypes
 * value) and its link.
 */
data class FeedCardItem(
    var index: Int = 0,
    var feedCardCoverUrl: String? = null,
    var gameType: String? = null,
    var uri: String? = null,
) : Serializable
