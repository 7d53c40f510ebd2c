package com.example.config.model

/**
 * The girl who took a call: her id and stream, and the room, stream and call to join.
 */
data class NotifyGirlResult(
    val hisUdid: String? = null,
    val hisStreamId: String? = null,
    val roomId: String? = null,
    val streamId: String? = null,
    val callId: String? = null,
)
