package com.example.config.model

import java.io.Serializable

/**
 * A wealth level task: its type (a TaskTypes value), title and description, the value reached
 * toward its target, the rewards it shows, its state (a ClaimStates value), the link a tap follows and the
 * lowest price of the product that link sells.
 */
data class TaskItem(
    var taskType: String? = null,
    var taskTitle: String? = null,
    var taskDesc: String? = null,
    var currentValue: Double? = null,
    var targetValue: Double? = null,
    var rewardDisplay: List<TaskRewardDisplay>? = null,
    var status: String? = null,
    var uri: String? = null,
    var productMinPrice: Double? = null,
) : Serializable
