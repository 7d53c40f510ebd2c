/*
 * Holds one read-only pair of a name and an integer value.
 */
package com.example.config.model

data class HistoryRankItem(
    val name: String,
    val value: Int,
)
