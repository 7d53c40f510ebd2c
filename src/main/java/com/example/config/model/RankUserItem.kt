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
    /** The device the user plays from; with the girl's udid it tells rows apart. */
    val deviceId: String? = null,
    /** The outfit id of the avatar frame the user wears; null or not positive for none. */
    val avatarFrameOutfitId: Int? = null,
) : Serializable
