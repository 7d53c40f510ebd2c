package com.example.config.model

/**
 * A girl's WhatsApp number, shown only on code 0 with a non-blank data.
 */
data class WhatsAppResponse(
    val code: Int = 0,
    val msg: String? = null,
    val data: String? = null,
)
