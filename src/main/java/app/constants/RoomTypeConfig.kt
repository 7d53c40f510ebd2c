package app.constants

object RoomTypeConfig {
    const val logOutType = "log_out_type"
    @JvmStatic
    fun getHangUpType(): String = "hang_up_type"
    @JvmStatic
    fun getStreamDeleted(): String = "stream_deleted"
    @JvmStatic
    fun getPublishFailed(): String = "publish_failed"
    const val logoutType = "logout_type"
    @JvmStatic
    fun appBackground(): String = "app_background"
    @JvmStatic
    fun pkCall(): String = "pk_call"
    @JvmStatic
    fun getTimeoutType(): String = "timeout_type"
    @JvmStatic
    fun getConnectType(): String = "connect_type"
    @JvmStatic
    fun getFreeZegoType(): String = "free_zego_type"
    @JvmStatic
    fun getSubZegoType(): String = "sub_zego_type"
    @JvmStatic
    fun leaveRoom(): String = "leave_room"
    @JvmStatic
    fun getPlayStreamSoundType(): String = "play_stream_sound_type"
}
