package app.constants

object ChannelConfig {
    @JvmStatic
    fun liveRoomProfile(): String = "live_room_profile"
    @JvmStatic
    fun liveType(): String = "live_type"
    @JvmStatic
    fun videoType(): String = "video_type"
    const val channel = "channel"
}
