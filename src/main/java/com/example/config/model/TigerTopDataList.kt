/*
 * Serializable payload with a non-null noticeList; every other field (coin counts, flag, rule
 * text) is nullable.
 */
package com.example.config.model

import java.io.Serializable

data class TigerTopDataList (
    val noticeList: List<TigerTopDataContent>,
    val freeBetCoins: Int?,
    val freeBetCount: Int?,
    val trialCoins: Int?,
    val gameCoins: Int?,
    val showGameCoins: Boolean?,
    val gameCoinsRule : String?
): Serializable
