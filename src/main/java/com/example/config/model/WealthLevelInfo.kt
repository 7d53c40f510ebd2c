/*
 * Holds a wealth level with its value and maxValue; every field defaults to null.
 */
package com.example.config.model

import java.io.Serializable

/**
 * progress and hasUnclaimedRewards are var, so they can be set after construction.
 */
data class WealthLevelInfo(
    val levelStr: String? = null,
    val level: Int? = null,
    val value: Int? = null,
    val maxValue: Int? = null,

    var progress: Double? = null,
    var hasUnclaimedRewards : Boolean ? = null //是否有可领取的奖励
) : Serializable
