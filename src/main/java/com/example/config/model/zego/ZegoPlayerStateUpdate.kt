package com.example.config.model.zego

import im.zego.zegoexpress.constants.ZegoPlayerState
import org.json.JSONObject

/**
 * A player state change of the video engine, posted on the bus as one object: the stream, its
 * new state, the error code and the engine's extra data.
 */
class ZegoPlayerStateUpdate {
    var streamID: String? = null
    var state: ZegoPlayerState? = null
    var errorCode: Int = 0
    var extendedData: JSONObject? = null
}
