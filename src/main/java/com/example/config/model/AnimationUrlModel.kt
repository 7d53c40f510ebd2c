package com.example.config.model

/**
 * The slot machine's win animations.
 */
data class AnimationUrlModel(
    val bigWin: String? = null,
    val freeSpin: String? = null,
    val jackpotWin: String? = null,
)
