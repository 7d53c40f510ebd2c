/*
 * Pairs a RankItem with a RankUserItem; all four values are required vals.
 */
package com.example.config.model

import java.io.Serializable

data class CPRankItem(
  val girlInfo: RankItem,
  val userInfo: RankUserItem,
  val cpValue: Int,
  val rank: Int
): Serializable
