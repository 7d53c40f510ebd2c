/*
 * Wraps one optional uri string, which is null when none is passed.
 */
package com.example.config.model

data class HotGirlModel(
    val uri: String? = null
)
