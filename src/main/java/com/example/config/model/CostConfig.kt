package com.example.config.model

import java.io.Serializable

/**
 * The charging settings of the app config: the price in coins of each paid action, under the key the app charges it by
 * (CommonConfig.getPrice(key), e.g. "coinsPerWhatsapp"); null where the backend sets none.
 */
class CostConfig(
    val coinsPerChat: Int? = null,
    val coinsPerWhatsapp: Int? = null,
    val coinsPerSpin: Int? = null,
    val coinsFilterVideoCall: Int? = null,
    val coinsPerUnLock: Int? = null,
    val coinsPerUnlockPhoto: Int? = null,
    val coinsPerUnlockVideo: Int? = null,
) : Serializable
