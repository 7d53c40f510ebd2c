/*
 * Wraps a count and a CPRankItem list; only ruleList is optional and mutable.
 */
package com.example.config.model

data class CPRankListModel(
  val count: Int,
  val itemList: List<CPRankItem>,
  var ruleList: List<String>? = null
)
