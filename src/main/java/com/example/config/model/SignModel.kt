package com.example.config.model

/**
 * The daily sign-in board: its days, today's state and when the next sign-in opens.
 */
data class SignModel(
    val itemList: MutableList<SignItem>? = null,
    val todayStatus: String? = null,
    val nextSignTime: Long? = null,
)
