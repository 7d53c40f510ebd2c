package com.example.config.model

import java.io.Serializable

/**
 * One line of the coin log: the kind of change ("VIP" for a VIP purchase), the coins added or
 * taken, and when (milliseconds).
 */
data class CoinItem(
    var coinType: String? = null,
    var changeCoins: Int = 0,
    var createTime: Long = 0,
) : Serializable
