package com.example.config.model

import java.io.Serializable

/**
 * One AI couple photo: its state, the picture (and the user's photo it came from), and the girl.
 */
data class AIPhotoHistoryModel(
    val id: Int = 0,
    val rawPhotoUrl: String? = null,
    val photoUrl: String? = null,
    val photoUrlCdn: String? = null,
    val girlUdid: String? = null,
    val girlNickname: String? = null,
    val girlAvatar: String? = null,
    val status: String? = null,
    val userAvatar: String? = null,
    val creatingTips: String? = null,
) : Serializable
