package com.example.config.model

import java.io.Serializable

/**
 * One wealth-level band: its levels, the user's place in it, and its privileges.
 */
data class UserWealthLevelList(
    val minLevel: Int? = null,
    val maxLevel: Int? = null,
    val defaultSelected: Boolean? = null,
    val level: Int? = null,
    val levelStr: String? = null,
    val value: Int? = null,
    val maxValue: Int? = null,
    val progress: Double? = null,
    val privilegeList: MutableList<WealthLevelPrivilege>? = null,
) : Serializable
