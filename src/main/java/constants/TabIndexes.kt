package constants

object TabIndexes {
    @JvmStatic
    fun homeTab(): String = "home_tab"
    @JvmStatic
    fun chatTab(): String = "chat_tab"
}
