package app.constants

object GuardGirlTypes {
    @JvmStatic
    fun getUnlimited(): String = "unlimited"
    @JvmStatic
    fun getDoubleLove(): String = "double_love"
    @JvmStatic
    fun getUnlockHer(): String = "unlock_her"
    @JvmStatic
    fun getFreeCall(): String = "free_call"
    @JvmStatic
    fun getLiveConnect(): String = "live_connect"
    @JvmStatic
    fun getPrivateCall(): String = "private_call"
    @JvmStatic
    fun getGroupChat(): String = "group_chat"
    @JvmStatic
    fun getFansBadge(): String = "fans_badge"
    @JvmStatic
    fun getBadge(): String = "badge"
    @JvmStatic
    fun getGift(): String = "gift"
    @JvmStatic
    fun getGroupChatText(): String = "group_chat_text"
    const val guardType = "guard_type"
    const val GuardGirl = "guard_girl"
    @JvmStatic
    fun liveRoom(): String = "live_room"
    const val guardPrivilege = "guard_privilege"
    @JvmStatic
    fun levelEntry(): String = "level_entry"
    @JvmStatic
    fun fromChat(): String = "from_chat"
    const val guardGirlType = "guard_girl_type"
    @JvmStatic
    fun getBlurLike(): String = "blur_like"
    @JvmStatic
    fun fromLevel(): String = "from_level"
    const val guard = "guard"
    @JvmStatic
    fun profile(): String = "profile"
}
