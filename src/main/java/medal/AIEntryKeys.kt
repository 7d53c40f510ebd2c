package medal

object AIEntryKeys {
    @JvmStatic
    fun getMatchX(): String = "match_x"
}
