package tracking

object TrackKeys {
    @JvmStatic
    fun freeMatchKey(): String = "free_match_key"
}
