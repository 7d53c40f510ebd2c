package medal

/**
 * Names of the tabs: the home screen's bottom tabs (their titles, also the values the bus events
 * route by) and the sub-tabs of the recommend page as the logs name them.
 */
object TabNames {
    @JvmStatic
    fun callTab(): String = "Call"

    @JvmStatic
    fun meetRecommendTab(): String = "Meet"

    @JvmStatic
    fun messageTab(): String = "Message"

    @JvmStatic
    fun profileTab(): String = "Profile"

    @JvmStatic
    fun momentsTab(): String = "Moments"

    @JvmStatic
    fun rankTab(): String = "Rank"

    @JvmStatic
    fun recommendTab(): String = "Recommend"

    @JvmStatic
    fun meetTab(): String = "Meet"

    @JvmStatic
    fun loveTab(): String = "Love"

    @JvmStatic
    fun spinTab(): String = "Spin"

    @JvmStatic
    fun hot(): String = "hot"

    @JvmStatic
    fun like(): String = "like"

    @JvmStatic
    fun live(): String = "live"

    @JvmStatic
    fun newTab(): String = "new"

    @JvmStatic
    fun other(): String = "other"
}
