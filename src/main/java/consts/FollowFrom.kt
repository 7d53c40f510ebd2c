package consts

object FollowFrom {
    const val liveMatch = "live_match"
}
