package com.example.config.model

/**
 * A viewer's contribution to a host: who, and the gems their gifts gave.
 */
data class ContributionItem(
    val nickname: String? = null,
    val avatar: String? = null,
    val sendGiftGems: Long? = null,
)
