/*
 * Plain mutable fields, all null except liveType, which starts as LiveRoomModes.liveRoom.
 */
package com.example.config.model.liveroom

import app.constants.LiveRoomModes

/**
 * 下一个直播间
 */
class NextLiveData {
    var girlId: String? = null
    var avatar: String? = null
    var partyId: Int? = null
    var liveType: String? = LiveRoomModes.liveRoom
}
