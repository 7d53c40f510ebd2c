package com.example.config.model

import java.io.Serializable

/**
 * A user on a score board.
 */
data class RankUserItem(
    val nickname: String? = null,
    val avatar: String? = null,
    val age: Int? = null,
    val country: String? = null,
    val score: String? = null,
) : Serializable
