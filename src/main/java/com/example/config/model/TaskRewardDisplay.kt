/*
 * Pairs a reward type with a numeric Long value, both nullable.
 */
package com.example.config.model

import java.io.Serializable

data class TaskRewardDisplay(
    var rewardType: String? = null,
    var rewardValue: Long? = null
):Serializable
