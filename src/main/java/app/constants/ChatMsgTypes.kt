package app.constants

object ChatMsgTypes {
    const val itemTypes = "item_types"
    @JvmStatic
    fun getLockedMsg(): String = "locked_msg"
    @JvmStatic
    fun getGameCenterType(): String = "game_center_type"
    @JvmStatic
    fun getStrangerType(): String = "stranger_type"
    @JvmStatic
    fun getGroupType(): String = "group_type"
    const val PING = "ping"
}
