package constants

object PVideoMatchKeys {
    @JvmStatic
    fun matchKey(): String = "match_key"
}
