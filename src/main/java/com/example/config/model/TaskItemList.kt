/*
 * Holds one task's name, title, type, reward, state, and target and progress counts, all as
 * nullable, mutable, serializable fields.
 */
package com.example.config.model

import java.io.Serializable

data class TaskItemList(
    var taskName: String? = null,
    var rewardType: String? = null,
    var rewardValue: String? = null,
    var state: String? = null,
    var taskType: String? = null,
    var taskTargetValue: Int? = null,
    var taskProgressValue: Int? = null,
    var taskTitle: String? = null
) : Serializable
