package com.example.config.model

/**
 * The daily sign-in board: its days, today's state and when the next sign-in opens (also as seconds
 * left), whether signing in needs VIP, the tip shown under it and whether the VIP subscription was
 * cancelled.
 */
data class SignModel(
    val itemList: MutableList<SignItem>? = null,
    val todayStatus: String? = null,
    val nextSignTime: Long? = null,
    val nextSignSecsLeft: Long = 0,
    val needVipToUnlock: Boolean = false,
    val dailySignTips: String? = null,
    val cancelSubscription: Boolean? = null,
)
