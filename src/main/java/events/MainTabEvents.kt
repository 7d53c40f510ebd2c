package events

object MainTabEvents {
    @JvmStatic
    fun msgListTab(): String = "msg_list_tab"
}
