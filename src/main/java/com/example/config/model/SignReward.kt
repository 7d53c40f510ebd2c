package com.example.config.model

/**
 * What today's sign-in gave: the kind of reward and, for coins, how many.
 */
data class SignReward(val rewardType: String? = null, val rewardCoins: Int? = null)
