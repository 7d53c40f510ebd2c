/*
 * Pairs a payload of any type T with a string type label.
 */
package com.example.config.model

data class IMCommonModel<T>(
    val data: T,
    val type: String,
)
