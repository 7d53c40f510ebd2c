package com.example.config.model

/**
 * Answer of a coin-changing call: on code 0, data is the coin balance after it.
 */
data class CoinResponse(
    val code: Int = 0,
    val msg: String? = null,
    val data: Long? = null,
)
