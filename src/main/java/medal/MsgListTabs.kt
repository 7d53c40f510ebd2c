package medal

object MsgListTabs {
    const val likeTab = "like_tab"
}
