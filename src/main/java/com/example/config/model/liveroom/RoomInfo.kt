package com.example.config.model.liveroom

import app.constants.LiveRoomModes
import java.io.Serializable

/**
 * 房间信息
 * liveId: 直播要传递的id
 */
data class RoomInfo(
    var roomId: String,
    var streamId: String,
    var streamUrl: String,
    var liveId: Int = 0,
    var roomType: String? = LiveRoomModes.liveRoom
) : Serializable
