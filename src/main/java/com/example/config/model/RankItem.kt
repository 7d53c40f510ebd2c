package com.example.config.model

import java.io.Serializable

/**
 * One entry of a rank board: who it is, where they are from, their charm and level, and whether
 * a girl is online.
 */
data class RankItem(
    val udid: String = "",
    val authorId: String? = null,
    val deviceId: String? = null,
    val nickname: String? = null,
    val avatar: String? = null,
    val gender: String? = null,
    val age: Int = 0,
    val country: String? = null,
    val locale: String? = null,
    val userType: String? = null,
    val level: Int? = null,
    val userLevel: String? = null,
    val charmValue: Long = 0,
    val rank: Int = 0,
    val girlOnlineStatus: String? = null,
    val avatarFrameOutfitId: Int? = null,
    val callLimitInfo: CallLimitInfo? = null,
) : Serializable
