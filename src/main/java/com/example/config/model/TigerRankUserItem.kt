/*
 * Immutable ranking entry for each user; not Serializable, and only userLevel may be null.
 */
package com.example.config.model

data class TigerRankUserItem(
    val avatar: String,
    val createTime: Long,
    val deviceId: Int,
    val nickname: String,
    val rank: Int,
    val rewardCoins: Int,
    val charmValue :Int,
    val udid :String,
    val userLevel :Int?,
)
