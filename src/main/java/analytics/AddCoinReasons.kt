package analytics

object AddCoinReasons {
    const val ADD_COIN_REASON_FOR_RANK_VIDEO_CALL = "add_coin_reason_for_rank_video_call"
}
