package com.example.config.model

import java.io.Serializable

/**
 * A tag of a video: its name.
 */
data class Tag(
    var name: String? = null,
) : Serializable
