package constant

object MatchTabTags {
    const val videoChatTag = "video_chat_tag"
    const val videoMatchTag = "video_match_tag"
    const val swipe = "swipe"
    const val swipe3 = "swipe3"
}
