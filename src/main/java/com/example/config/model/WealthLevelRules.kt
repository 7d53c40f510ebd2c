package com.example.config.model

/**
 * The wealth-level rule tables: value per level, privileges per level, and extra coins per level.
 */
data class WealthLevelRules(
    val itemList: MutableList<RulesItem>? = null,
    val privilegeList: MutableList<RulesItem>? = null,
    val extraCoinsList: List<WealthExtraCoinsRules>? = null,
)
