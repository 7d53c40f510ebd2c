/*
 * Carries four nullable level-related integers in an immutable, serializable data class.
 */
package com.example.config.model

import java.io.Serializable

data class LevelInfoModel(
    val currentLevel: Int? = null,
    val startValue: Int? = null,
    val currentValue: Int? = null,
    val targetValue: Int? = null,
) : Serializable
