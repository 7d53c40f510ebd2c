package app.analytics

object EntranceKeys {
    @JvmStatic
    fun getFloatingMoments(): String = "floating_moments"
}
