package com.example.config.model

import java.io.Serializable

/**
 * What buying the royal pass gives, shown on the buy page: the rewards of the elite and royal
 * passes by kind, how many times more the royal pass gives, the page's tips and the image of the
 * upgrade pop-up.
 */
data class PassRewardsPreviewBean(
    val eliteReward: List<RewardGroup>? = null,
    val royalReward: List<RewardGroup>? = null,
    val royalRewardMultiplier: Int? = null,
    val royalPassTips: String? = null,
    val tips: String? = null,
    val upgradeRoyalPassPopImage: String? = null,
) : Serializable {
    /**
     * The rewards of one kind (a RewardItemKeys value).
     */
    data class RewardGroup(
        val type: String? = null,
        val rewardList: List<PassRewardsBean>? = null,
    ) : Serializable
}
