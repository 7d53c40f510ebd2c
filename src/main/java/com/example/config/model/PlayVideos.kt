package com.example.config.model

import java.io.Serializable

/**
 * The photos and videos handed to the full-screen player, in order.
 */
data class PlayVideos(
    var videos: List<Video>? = null,
) : Serializable
