package com.example.config.model.liveroom

import com.example.config.model.FeedCardItem
import com.example.config.model.Girl
import java.io.Serializable

/**
 * A live room in the recommend lists: its streamer and room, its state (a LiveStateKeys or
 * StreamStatusKeys value), cover, title and audience count, whether it is a paid live, the party it
 * is when partying, or the feed card shown in its place.
 */
data class LiveRecommendItem(
    var streamerInfo: UserInfo? = null,
    var roomInfo: RoomInfo? = null,
    var partyInfo: Girl.PartyInfo? = null,
    var liveStatus: String? = null,
    var liveCover: String? = null,
    var liveTitle: String? = null,
    var liveUserNum: Int? = null,
    var paidLive: Boolean? = null,
    var feedCardItem: FeedCardItem? = null,
) : Serializable
