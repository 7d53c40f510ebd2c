/*
 * Holds one task's texts and progress numbers as mutable nullable fields, each defaulting to null,
 * in a Serializable data class.
 */
package com.example.config.model

import java.io.Serializable

data class GirlTaskListBean(
    var title: String? = null,
    var desc: String? = null,
    var taskType: String? = null,
    var questionDesc: String? = null,
    var process: Double? = null,
    var currentValue: Int? = null,
    var targetValue: Int? = null
) : Serializable
