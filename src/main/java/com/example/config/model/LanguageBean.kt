package com.example.config.model

import java.io.Serializable

/**
 * A language offered in the live room's language list, and whether it is the one picked.
 */
data class LanguageBean(
    var text: String? = null,
    var isSelected: Boolean = false,
) : Serializable
