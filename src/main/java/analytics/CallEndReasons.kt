package analytics

/** Hang-up reason codes of a call that the app itself ends. */
object CallEndReasons {
    @JvmStatic
    fun getNoCoins(): Int = 3
}
