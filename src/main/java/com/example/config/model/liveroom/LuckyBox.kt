package com.example.config.model.liveroom

import java.io.Serializable

/**
 * A treasure box dropped in a live room: its id and kind (a BoxTypeConstants value), when it is
 * drawn (milliseconds), the comment the user must send to join it, and whether the user has joined.
 */
data class LuckyBox(
    var id: Int? = null,
    var type: String? = null,
    var drawTime: Long? = null,
    var comment: String? = null,
    var joined: Boolean = false,
) : Serializable
