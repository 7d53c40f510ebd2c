package com.example.config.model

/**
 * The lucky-lamp board and the user's own rank and score on it.
 */
data class PrayRankList(
    val itemList: List<RankUserItem>? = null,
    val rank: Int? = null,
    val score: String? = null,
)
