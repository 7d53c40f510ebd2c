package com.example.config.model

import java.io.Serializable

/**
 * One page of a girl's swipe card: the photo or video at url, and the girl it belongs to.
 */
class SwipeDetialModel(
    private val url: String?,
    private val video: Boolean,
    val girl: Girl?,
) : Serializable {
    fun getUrl(): String? = url

    fun isVideo(): Boolean = video
}
