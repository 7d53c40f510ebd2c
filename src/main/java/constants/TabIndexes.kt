package constants

/** Home's tabs as PUSH_NOTIFICATION_INDEX_TAB names them to HomeFragment.showTab. */
object TabIndexes {
    @JvmStatic
    fun homeTab(): String = medal.TabNames.meetRecommendTab()
    @JvmStatic
    fun chatTab(): String = medal.TabNames.messageTab()
}
