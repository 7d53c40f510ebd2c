package medal

object LiveExtras {
    const val matchData = "match_data"
}
