package com.example.config.model

import java.io.Serializable

/*
* 上游播放场景item类型
* */
data class VideoCallListItem(
    val cover: String,
    val delayTime: Int,
    val duration: Int,
    val girlInfo: Girl,
    val height: Int,
    val playUrl: String,
    val videoId: Int,
    val width: Int
): Serializable
