package app.constants

object EventTags {
    @JvmStatic
    fun getMsgListEvent(): String = "msg_list_event"
    @JvmStatic
    fun msgListTab(): String = "msg_list_tab"
    const val showMsgList = "show_msg_list"
    const val pushMessage = "push_message"
    const val pushSystemMessage = "push_system_message"
    const val pushOfficialMessage = "push_official_message"
    const val pushCall = "push_call"
    const val pushMatch = "push_match"
    const val pushProfile = "push_profile"
    const val msgListJump = "msg_list_jump"
    @JvmStatic
    fun msgListPayload(): String = "msg_list_payload"
    @JvmStatic
    fun swipeTab(): String = "swipe_tab"
    @JvmStatic
    fun getMsgList(): String = "msg_list"
    @JvmStatic
    fun getMessage(): String = "message"
    const val showFollowState = "show_follow_state"
}
