package com.example.config.model

/**
 * One rank board: its entries in order and the rule lines shown in its rules popup.
 */
data class RankListModel(
    val count: Int = 0,
    val itemList: List<RankItem>? = null,
    val ruleList: List<String>? = null,
)
