package com.example.config.model

import java.io.Serializable

/**
 * The user's assist-a-girl allowance in a chat: assists left, when the current assist ends
 * (milliseconds) and the share it adds.
 */
data class AssistGirlInfo(
    var assistLeftCount: Int = 0,
    var assistExpireTime: Long = 0,
    var assistRatio: Double = 0.0,
) : Serializable
