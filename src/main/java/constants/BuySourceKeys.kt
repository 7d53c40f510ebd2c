package constants

object BuySourceKeys {
    @JvmStatic
    fun getDefaultSource(): String = "default_source"
}
