package com.example.config.model

import java.io.Serializable

/*
* 上游播放场景列表类型
* */
data class VideoCallListModel(
    val count: Int,
    val itemList: List<VideoCallListItem>
): Serializable
