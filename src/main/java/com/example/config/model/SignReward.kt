package com.example.config.model

import java.io.Serializable

/**
 * A sign-in reward, what today's sign-in gave or what a day of the board offers: the kind of
 * reward (a RewardType value), the coins or VIP days it gives, the card it puts in the backpack,
 * how many, and its description.
 */
data class SignReward(
    val rewardType: String? = null,
    val rewardCoins: Int? = null,
    val rewardVipDays: Int? = null,
    val num: Int = 0,
    val description: String? = null,
    val backpackCard: AllCardList = AllCardList(),
) : Serializable
