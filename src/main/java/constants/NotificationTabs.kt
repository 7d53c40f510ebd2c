package constants

/** The home tab PUSH_NOTIFICATION_INDEX_TAB selects for a live girl (the Meet tab, which holds the live list). */
object NotificationTabs {
    @JvmStatic
    fun getIndexTab(): String = medal.TabNames.meetRecommendTab()
}
