package com.example.config.model.liveroom

import com.example.config.model.gift.GiftModel
import java.io.Serializable

/**
 * A treasure box dropped in a live room: its id and kind (a BoxTypeConstants value), when it is
 * drawn (milliseconds), the comment the user must send to join it, and whether the user has joined;
 * its name, the coins or free gifts it holds and how many shares it is split into, the tips shown
 * under it, the avatar of the user who sent it and the tips for leaving the room once joined.
 */
data class LuckyBox(
    var id: Int? = null,
    var type: String? = null,
    var drawTime: Long? = null,
    var comment: String? = null,
    var joined: Boolean = false,
    var name: String? = null,
    var coins: Int? = null,
    var sendCount: Int? = null,
    var freeGiftList: List<GiftModel>? = null,
    var tips: String? = null,
    var fromAvatar: String? = null,
    var leaveRoomTips: String? = null,
) : Serializable
