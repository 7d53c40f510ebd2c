package com.example.config.model

import java.io.Serializable

/**
 * One couple privilege: the love level that unlocks it, its type (a CoupleFeatureKeys value)
 * and its description.
 */
data class PrivilegeData(
    val level: Int? = null,
    val type: String? = null,
    val description: String? = null,
) : Serializable
