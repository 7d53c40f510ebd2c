package track

object ClickNames {
    const val videoMatch = "video_match"
    const val swipeCard = "swipe_card"
    const val swipeNew = "swipe_new"
}
