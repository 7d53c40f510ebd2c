package com.example.other.play

import org.json.JSONObject

/**
 * What is known of a call when it ends (its type, length, price and partner); it goes with a
 * recharge opened from the call as the recharge's source properties.
 */
class ReportFreListModel {
    var videoCallType: String? = null
    var duration: Long = 0
    var callDuration: Long? = null
    var connectDuration: Long = 0
    var locale: String? = null
    var isVip: Boolean? = null
    var girlId: String? = null
    var authorId: String? = null
    var coins: Int = 0

    fun returnProperties(): Properties = Properties(JSONObject().apply {
        put("video_call_type", videoCallType ?: "")
        put("duration", duration)
        put("call_duration", callDuration ?: 0L)
        put("connect_duration", connectDuration)
        put("author_country", locale ?: "")
        put("is_vip", isVip ?: false)
        put("girl_id", girlId ?: "")
        put("author_id", authorId ?: "")
        put("coins", coins)
    })

    /** The properties as a JSON object. */
    class Properties(private val json: JSONObject) {
        fun toJSONString(): String = json.toString()
    }
}
