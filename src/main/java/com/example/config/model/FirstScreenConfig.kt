package com.example.config.model

import java.io.Serializable

/**
 * The splash shown at launch: an image (type "image") at url, shown between startTime and
 * endTime for duration seconds, skippable when canSkip, opening redirectUrl on a tap.
 */
data class FirstScreenConfig(
    val type: String? = null,
    val url: String? = null,
    val duration: Int? = null,
    val canSkip: Boolean? = null,
    val redirectUrl: String? = null,
    val startTime: Long? = null,
    val endTime: Long? = null,
) : Serializable
