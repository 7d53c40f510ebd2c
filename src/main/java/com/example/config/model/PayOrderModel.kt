package com.example.config.model

/**
 * A created web-pay order: the page to open and the order's key and type.
 */
data class PayOrderModel(
    val url: String? = null,
    val key: String? = null,
    val type: String? = null,
)
