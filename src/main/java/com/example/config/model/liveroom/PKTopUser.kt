package com.example.config.model.liveroom

import java.io.Serializable

/**
 * A top supporter in a PK: who, their level and the charm they gave.
 */
data class PKTopUser(
    val id: String? = null,
    val nickname: String? = null,
    val avatar: String? = null,
    val level: Int? = null,
    val charmValue: Long = 0,
) : Serializable
