package app.constants

object ContextProvider {
    @JvmStatic
    fun getContext(): String = "context"
    @JvmStatic
    fun getDefault(): String = "default"
    @JvmStatic
    fun getPrivateChat(): String = "private_chat"
    @JvmStatic
    fun getImChat(): String = "im_chat"
    @JvmStatic
    fun getPk(): String = "pk"
    @JvmStatic
    fun getParty(): String = "party"
    @JvmStatic
    fun getGroup(): String = "group"
    @JvmStatic
    fun getMultiRoom(): String = "multi_room"
    const val defaultEntrance = "default_entrance"
    const val serveMenuEntrance = "serve_menu_entrance"
    const val primaryLimitedEntrance = "primary_limited_entrance"
    const val secondaryLimitedEntrance = "secondary_limited_entrance"
    const val guardOnlyEntrance = "guard_only_entrance"
    const val primaryGuardEntrance = "primary_guard_entrance"
    const val secondaryGuardEntrance = "secondary_guard_entrance"
    @JvmStatic
    fun getEntranceType(): String = "entrance_type"
    @JvmStatic
    fun getDefaultEntranceType(): String = "default_entrance_type"
    @JvmStatic
    fun getLiveEntranceType(): String = "live_entrance_type"
    const val current = "current"
    @JvmStatic
    fun get(): String = getImChat()
    @JvmStatic
    fun getPlaySource(): String = "play_source"
    const val giftSource = "gift_source"
    @JvmStatic
    fun giftPanelType(): String = "gift_panel_type"
}
