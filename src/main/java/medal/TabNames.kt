package medal

/**
 * Names of the tabs: the home screen's bottom tabs (lower case, as the config's tab lists name them
 * and as the home screen compares its lower-cased titles: the Home tab's title is "Meet") and the
 * sub-tabs of the recommend page as the logs name them.
 */
object TabNames {
    @JvmStatic
    fun callTab(): String = "call"

    @JvmStatic
    fun meetRecommendTab(): String = "meet"

    @JvmStatic
    fun messageTab(): String = "message"

    @JvmStatic
    fun profileTab(): String = "profile"

    @JvmStatic
    fun momentsTab(): String = "moments"

    @JvmStatic
    fun rankTab(): String = "rank"

    @JvmStatic
    fun recommendTab(): String = "recommend"

    /** The Meet feed (its Show page), in place of the Home tab: both are titled "Meet". */
    @JvmStatic
    fun meetTab(): String = "show"

    @JvmStatic
    fun loveTab(): String = "love"

    @JvmStatic
    fun spinTab(): String = "spin"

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
