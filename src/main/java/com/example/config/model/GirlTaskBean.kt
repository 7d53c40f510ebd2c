/*
 * Serializable data class grouping an award gem total with task and live gift lists.
 */
package com.example.config.model

import java.io.Serializable

data class GirlTaskBean(
    var awardTotalGems: Double? = null,
    var taskList: List<GirlTaskListBean>? = null,
    var liveGiftList: List<LiveGiftListBean>? = null
) : Serializable
