package com.example.config.model

import java.io.Serializable

/**
 * A royal pass reward: its kind (a RewardItemKeys value), its name and title, how many, its icon,
 * for outfits the outfit it gives, and whether the user has claimed it.
 */
data class PassRewardsBean(
    val rewardType: String? = null,
    val rewardName: String? = null,
    val title: String? = null,
    val num: Int? = null,
    val icon: String? = null,
    val rewardConfig: RewardConfig? = null,
    val claimed: Boolean? = null,
) : Serializable {
    /**
     * The outfit an outfit reward gives: a ride or an avatar frame.
     */
    data class RewardConfig(
        val rideOutfitId: Int? = null,
        val avatarFrameOutfitId: Int? = null,
    ) : Serializable
}
