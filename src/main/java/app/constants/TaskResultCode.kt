package app.constants

object TaskResultCode {
    @JvmStatic
    fun skipped(): String = "skipped"
    @JvmStatic
    fun cancelled(): String = "cancelled"
    const val GIRL_AGORA_JOIN_VIDEO_VALUE = "girl_agora_join_video_value"
    const val GIRL_AGORA_JOIN_VIDEO_SUCCESS_VALUE = "girl_agora_join_video_success_value"
    const val GIRL_AGORA_JOIN_VIDEO_ERROR_VALUE = "girl_agora_join_video_error_value"
    const val GIRL_AGORA_CREATE_CHANNEL_SUCCESS_VALUE = "girl_agora_create_channel_success_value"
    const val pending = "pending"
    const val playSuccess = "play_success"
    const val playError = "play_error"
    const val imageShown = "image_shown"
    const val offline = "offline"
}
