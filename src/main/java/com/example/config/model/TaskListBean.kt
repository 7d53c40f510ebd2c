/*
 * Groups task items into newcomer and prediction lists, each paired with its own title field, and
 * any field may be null.
 */
package com.example.config.model

import java.io.Serializable

data class TaskListBean(
    var effectDay: Int? = null, //新手任务有效期的天数
    var effectDayTaskDesc: String? = null, //新人任务标题
    var predictionDayTaskDesc: String? = null, // 每日预测任务标题
    var newcomerTaskList: List<TaskItemList>? = null,
    var predictionList: List<TaskItemList>? = null,
) : Serializable
