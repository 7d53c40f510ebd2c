package app.constants

object CallPathConfig {
    @JvmStatic
    fun chatPath(): String = "/chat"
    @JvmStatic
    fun livePath(): String = "live_path"
    const val videoCallPath = "video_call_path"
    @JvmStatic
    fun liveCallPathA(): String = "live_call_path_a"
    @JvmStatic
    fun liveCallPathB(): String = "live_call_path_b"
    @JvmStatic
    fun getPathA(): String = "path_a"
    @JvmStatic
    fun getPathB(): String = "path_b"
    const val aiPhotoPath = "ai_photo_path"
    @JvmStatic
    fun getZegoPath(): String = "zego_path"
    const val callPath = "call_path"
    const val liveRoomPath = "live_room_path"
}
