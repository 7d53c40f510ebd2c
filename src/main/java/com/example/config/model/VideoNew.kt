/*
 * Pairs one CallVideo with a counted list of Girl entries, as a Serializable value.
 */
package com.example.config.model

import java.io.Serializable

/**
 * hasLog is the only field that can change after construction.
 */
data class VideoNew(
    val callVideo: CallVideo,
    val count: Int,
    val itemList: List<Girl>,
    var hasLog: Boolean
) : Serializable
