package com.example.config.model

import java.io.Serializable

/**
 * A group of royal pass tasks: its name, its tasks and when it ends (milliseconds).
 */
data class PassTaskModel(
    var groupName: String? = null,
    var endTime: Long? = null,
    var taskList: ArrayList<PassTaskItemModel>? = null,
) : Serializable
