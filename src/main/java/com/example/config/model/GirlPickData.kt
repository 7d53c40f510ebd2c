/*
 * Serializable data class carrying pick counts, time values and the Girl items offered.
 */
package com.example.config.model

import java.io.Serializable

data class GirlPickData(
    val freeExpireTime: Long,
    val pickedCount: Int,
    val maxPickCount: Int,
    val nextPickTime: Long,
    val itemList: ArrayList<Girl>,
    val count: Int
) : Serializable
