/*
 * Wraps an optional mutable list of Girl items with an optional description.
 */
package com.example.config.model

import java.io.Serializable

data class ThreesomeGirlList(
    val itemList: ArrayList<Girl>? = null,
    val description: String? = null
) : Serializable
