package com.example.config.model

/**
 * The PK board and the current host's own entry on it.
 */
data class PkRankList(
    val itemList: List<PKWinRankItem>? = null,
    val userInfo: PKWinRankItem? = null,
)
