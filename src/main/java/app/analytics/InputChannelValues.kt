package app.analytics

object InputChannelValues {
    @JvmStatic
    fun recommendFragment(): String = "recommend_fragment"
    @JvmStatic
    fun recommendLive(): String = "recommend_live"
    @JvmStatic
    fun recommendLike(): String = "recommend_like"
    @JvmStatic
    fun chatList(): String = "chat_list"
    @JvmStatic
    fun profile(): String = "profile"
    @JvmStatic
    fun liveRoomActivity(): String = "live_room_activity"
    @JvmStatic
    fun partyInvite(): String = "party_invite"
}
