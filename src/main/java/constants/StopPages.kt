package constants

object StopPages {
    @JvmStatic
    fun getConnected(): String = "connected"
}
