/*
 * Pairs a list of rank entries with one separate userInfo entry.
 */
package com.example.config.model

data class LiveGiftRankData(
    val itemList: List<RankItem>,
    val userInfo: RankItem
)
