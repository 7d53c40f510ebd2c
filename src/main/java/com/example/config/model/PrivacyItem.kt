package com.example.config.model

/**
 * One privacy switch: which one, whether it needs VIP, its state ("on", "off", "disabled") and when a timed
 * state ends (epoch ms).
 */
data class PrivacyItem(
    val type: String = "",
    val needVip: Boolean = false,
    val status: String? = null,
    val expireTime: Long? = null,
)
