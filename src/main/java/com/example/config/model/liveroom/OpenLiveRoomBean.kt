package com.example.config.model.liveroom

import com.example.config.model.Girl
import java.io.Serializable

/**
 * A request to open the live room: the room to open, the entrance it came from, and the girl whose
 * room it is.
 */
data class OpenLiveRoomBean(
    var liveRecommendItem: LiveRecommendItem? = null,
    var inputChanncel: String? = null,
    var girl: Girl? = null,
) : Serializable
