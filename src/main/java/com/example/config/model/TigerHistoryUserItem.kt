/*
 * Immutable, Serializable history entry for one user: identity, level, bet coins and reward coins.
 */
package com.example.config.model

import java.io.Serializable

data class TigerHistoryUserItem(
    val avatar: String,
    val nickname: String,
    val deviceId: Int,
    val createTime: Long,
    val rewardCoins: Int,
    val userLevel: Int,
    val betCoins: Int,
): Serializable
