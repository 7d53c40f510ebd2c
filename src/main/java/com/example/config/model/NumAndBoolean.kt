package com.example.config.model

import java.io.Serializable

/**
 * A bet count offered by the lucky gift panel, and whether it is the one picked.
 */
data class NumAndBoolean(
    var num: Int = 0,
    var isChoose: Boolean = false,
) : Serializable
