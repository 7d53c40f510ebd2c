package com.example.config.model

import java.io.Serializable

/**
 * The royal pass season: its rules and end, the user's level and pass type, the rewards of each
 * level, the preview of what buying the pass gives and the task groups that earn pass experience.
 */
data class RoyalPassModel(
    val rules: String? = null,
    val endTime: Long? = null,
    val levelInfo: LevelInfoModel? = null,
    val myPassType: String? = null,
    val passRewards: List<PassLevelRewards>? = null,
    val totalRewardPreview: PassRewardsPreviewBean? = null,
    val taskList: List<PassTaskModel>? = null,
) : Serializable {
    /**
     * The rewards of one level, for each pass type.
     */
    data class PassLevelRewards(
        val level: Int? = null,
        val freeReward: PassRewardsBean? = null,
        val eliteReward: PassRewardsBean? = null,
        val royalReward: PassRewardsBean? = null,
    ) : Serializable
}
