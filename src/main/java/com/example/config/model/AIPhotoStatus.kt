package com.example.config.model

/**
 * The AI photo maker: how many photos wait in the queue, the latest photo, its price and the free
 * photos left.
 */
data class AIPhotoStatus(
    val photoInQueue: Int? = null,
    var photoInfo: AIPhotoHistoryModel? = null,
    val coinsPerTime: Int? = null,
    val remainFreeCount: Int? = null,
    val tips: String? = null,
)
