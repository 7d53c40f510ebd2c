package com.example.config.model

/**
 * One row of a rules table: the level text and either a value, a list of privileges, or a picture.
 */
data class RulesItem(
    val levelIndex: Int? = null,
    val minLevel: Int? = null,
    val level: String? = null,
    val value: String? = null,
    val privilegeList: MutableList<PrivilegeList>? = null,
    val imageRes: Int? = null,
)
