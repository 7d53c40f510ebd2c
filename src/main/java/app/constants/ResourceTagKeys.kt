package app.constants

object ResourceTagKeys {
    @JvmStatic
    fun sendAvatarTag(): String = "send_avatar_tag"
    @JvmStatic
    fun girlAvatarTag(): String = "girl_avatar_tag"
    @JvmStatic
    fun sendNameTag(): String = "send_name_tag"
    @JvmStatic
    fun girlNameTag(): String = "girl_name_tag"
}
