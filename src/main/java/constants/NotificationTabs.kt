package constants

object NotificationTabs {
    @JvmStatic
    fun getIndexTab(): String = "index_tab"
}
