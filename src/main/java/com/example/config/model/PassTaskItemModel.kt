package com.example.config.model

import java.io.Serializable

/**
 * A royal pass task: its name and icon, the experience it gives, the progress toward its target,
 * its state (a TaskStatusKeys value) and the link that opens it.
 */
data class PassTaskItemModel(
    var taskName: String? = null,
    var icon: String? = null,
    var rewardExp: Int? = null,
    var progress: Long? = null,
    var target: Long? = null,
    var status: String? = null,
    var uri: String? = null,
) : Serializable
