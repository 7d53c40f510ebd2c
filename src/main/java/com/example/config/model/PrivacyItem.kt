package com.example.config.model

/**
 * One privacy switch: which one, whether it needs VIP, and its state ("on", "off", "disabled").
 */
data class PrivacyItem(
    val type: String = "",
    val needVip: Boolean = false,
    val status: String? = null,
)
