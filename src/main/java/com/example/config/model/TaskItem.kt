package com.example.config.model

import java.io.Serializable

/**
 * A wealth level task: its type (a TaskTypes value), title and description, the value reached
 * toward its target, the rewards it shows and its state (a ClaimStates value).
 */
data class TaskItem(
    var taskType: String? = null,
    var taskTitle: String? = null,
    var taskDesc: String? = null,
    var currentValue: Double? = null,
    var targetValue: Double? = null,
    var rewardDisplay: List<TaskRewardDisplay>? = null,
    var status: String? = null,
) : Serializable
