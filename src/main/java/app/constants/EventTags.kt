package app.constants

/**
 * Payloads of the tab-switching bus events (SHOW_MSG_LIST, PUSH_NOTIFICATION_INDEX_TAB): the home
 * screen picks its tab by them, the push ones as a push message names its target.
 */
object EventTags {
    /** Switch to the message list. */
    const val showMsgList = "showMsgList"
    const val pushMessage = "pushMessage"
    const val pushSystemMessage = "pushSystemMessage"
    const val pushOfficialMessage = "pushOfficialMessage"
    const val pushCall = "pushCall"
    const val pushMatch = "pushMatch"
    const val pushProfile = "pushProfile"
    /** Show the message list's likes tab, which refreshes its list from the held likes. */
    @JvmStatic
    fun msgListTab(): String = "msgListTab"

    /** Open the swipe tab, which lives in home's Call tab (the one a match push selects). */
    @JvmStatic
    fun swipeTab(): String = pushMatch

    /** Show the follow state after a follow from the likes list. */
    const val showFollowState = "showFollowState"
}
