package constants

object LiveRoomShareUtils {
    @JvmStatic
    fun shareKey(): String = "share_key"
}
