package com.example.config.model

import java.io.Serializable

/**
 * One line of the slot game's notice bar.
 */
data class TigerTopDataContent(
    var content: String? = null,
) : Serializable
